/*
 * Shows an era's chronology as an editable two-column table of date and event text, with buttons
 * to add and delete entries. It keeps two collections in step: `chronologyList`, a uuid-keyed map
 * taken from the model in `load`, and `chronologyItem`, the observable rows the table displays.
 * Each cell edit, add or delete updates both by the row's uuid and then calls `fireDirty`.
 * `initial` must run first to build the view, and `load` must run before the buttons are used,
 * since only `load` sets `chronologyList`.
 */
package co.weldebex.editor.series.era;

import co.weldebex.dao.series.era.EraChronologyModel;
import co.weldebex.dao.series.era.EraModel;

import java.util.LinkedHashMap;
import java.util.Map;

import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TableColumn;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;

import utility.Utility;
import utility.node.common.CustomTitlePane;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;
import utility.node.layout.OneColumnLayout;
import utility.node.table.CustomTableColumn;
import utility.node.table.CustomTableView;
import utility.node.table.TextAreaTableCell;

/**
 * 年表ページ。
 * 
 */
public class EraChronologyPage extends EditorPage {

	/** 作成中の年表 */
	private EraModel eraModel;
	/**
	 * Holds the table in its center and the button column on its right; `creatTable` replaces the
	 * center.
	 */
	private BorderPane pane;

	/**
	 * Null until `load`; its insertion order is the order in which `load` builds the rows.
	 */
	private LinkedHashMap<String, EraChronologyModel> chronologyList;

	/**
	 * Reassigned by `creatTable`, so the delete handler always reads the selection from the table
	 * currently shown.
	 */
	private CustomTableView<MyDomain> chronologyTable;
	/**
	 * One list instance is bound to every table built here, so `load` clears and refills it rather
	 * than replacing it.
	 */
	private ObservableList<MyDomain> chronologyItem;

	/**
	 * コンストラクタ。
	 * 
	 * @param editor
	 *            エディター
	 */
	public EraChronologyPage(IWindow editor) {
		super(editor);
		// Created here so `initial` can bind it to the table before any data is loaded.
		chronologyItem = FXCollections.observableArrayList();
		
	}

	@Override
	public Node initial() {
		final OneColumnLayout column = new OneColumnLayout();
		final CustomTitlePane titliPane = new CustomTitlePane("年表");
		column.addContent(titliPane);

		pane = new BorderPane();
		titliPane.addContent(pane);

		// ==============================
		// 年表
		// ==============================
		chronologyTable = new CustomTableView<>();
		chronologyTable.getTableView().setEditable(true);
		chronologyTable.setPrefHeight(900);
		// A negative fixed cell size turns fixed row height off, letting rows grow to fit
		// multi-line text-area content.
		chronologyTable.getTableView().setFixedCellSize(-1);

		// 年月日
		CustomTableColumn<MyDomain, String> datingCol = new CustomTableColumn<>("年月日");
		datingCol.setPercentWidth(10);
		// `PropertyValueFactory` finds `datingProperty()` on `MyDomain` by reflection, so the
		// string must match that method's prefix.
		datingCol.setCellValueFactory(new PropertyValueFactory<MyDomain, String>("dating"));
		datingCol.setCellFactory(TextAreaTableCell.<MyDomain> forTableColumn());

		datingCol.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<MyDomain, String>>() {
			@Override
			public void handle(TableColumn.CellEditEvent<MyDomain, String> t) {
				try {
					// The model is updated before the row; if the uuid is not in the map, `get`
					// returns null, the exception is printed, and neither the row nor the dirty
					// flag changes.
					chronologyList.get(t.getRowValue().getUUID()).setDating(t.getNewValue());
					getItem(t.getRowValue().getUUID()).datingProperty().set(t.getNewValue());
					fireDirty();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// 出来事
		CustomTableColumn<MyDomain, String> eventCol = new CustomTableColumn<>("出来事");
		eventCol.setPercentWidth(90);
		eventCol.setCellValueFactory(new PropertyValueFactory<MyDomain, String>("event"));
		eventCol.setCellFactory(TextAreaTableCell.<MyDomain> forTableColumn());

		eventCol.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<MyDomain, String>>() {
			@Override
			public void handle(TableColumn.CellEditEvent<MyDomain, String> t) {
				try {
					chronologyList.get(t.getRowValue().getUUID()).setEvent(t.getNewValue());
					getItem(t.getRowValue().getUUID()).eventProperty().set(t.getNewValue());
					fireDirty();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// The initial layout splits width 10% for dates and 90% for events.
		chronologyTable.getTableView().getColumns().addAll(datingCol, eventCol);
		chronologyTable.getTableView().setItems(chronologyItem);

		pane.setCenter(chronologyTable);

		final VBox vbox = new VBox();
		pane.setRight(vbox);
		vbox.setStyle("-fx-padding: 3 3 3 3; -fx-spacing: 3;");

		// 追加ボタン
		final Button addBtn = new Button();
		final Image upImg = new Image(getClass().getResource("/assets/image/common/plus.png").toString());
		addBtn.setGraphic(new ImageView(upImg));
		addBtn.setStyle("-fx-padding: 3 3 3 3;");
		vbox.getChildren().add(addBtn);
		// The new entry gets one id used both as the map key and as the row's uuid, with the same
		// placeholder texts in row and model.
		addBtn.setOnAction(e -> {
			String uuid = Utility.getUUID(8);

			MyDomain tmp = new MyDomain(uuid, "年月日", "新しい出来事");
			chronologyItem.add(tmp);

			EraChronologyModel chronologyModel = new EraChronologyModel();
			chronologyModel.setUuid(uuid);
			chronologyModel.setDating("年月日");
			chronologyModel.setEvent("新しい出来事");

			// `put` appends to the end of the `LinkedHashMap`, matching the row appended to the
			// list, so a later `load` keeps this order.
			chronologyList.put(uuid, chronologyModel);

			creatTable();
			fireDirty();
		});

		// 削除ボタン
		final Button delBtn = new Button();
		final Image upImg2 = new Image(getClass().getResource("/assets/image/common/delete.png").toString());
		delBtn.setGraphic(new ImageView(upImg2));
		delBtn.setStyle("-fx-padding: 3 3 3 3;");
		vbox.getChildren().add(delBtn);
		delBtn.setOnAction(e -> {

			// With no selected row, nothing is removed and the page is not marked dirty.
			if (chronologyTable.getTableView().getSelectionModel() != null) {
				MyDomain selected = chronologyTable.getTableView().getSelectionModel().getSelectedItem();
				if (selected != null) {
					chronologyItem.remove(selected);
					// Removing by uuid keeps the map and the row list in step.
					chronologyList.remove(selected.getUUID());

					creatTable();
					fireDirty();
				}
			}
		});

		return column;
	}

	/**
	 * 項目一覧欄作成。
	 */
	private void creatTable() {

		// Builds a new table on each call and drops the old one when the center is replaced; here
		// both columns get 43% width.
		chronologyTable = new CustomTableView<>();
		chronologyTable.getTableView().setEditable(true);
		chronologyTable.setPrefHeight(900);
		chronologyTable.getTableView().setFixedCellSize(-1);

		// 年月日
		CustomTableColumn<MyDomain, String> datingCol = new CustomTableColumn<>("年月日");
		datingCol.setPercentWidth(43);
		datingCol.setCellValueFactory(new PropertyValueFactory<MyDomain, String>("dating"));
		datingCol.setCellFactory(TextAreaTableCell.<MyDomain> forTableColumn());

		datingCol.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<MyDomain, String>>() {
			@Override
			public void handle(TableColumn.CellEditEvent<MyDomain, String> t) {
				try {
					chronologyList.get(t.getRowValue().getUUID()).setDating(t.getNewValue());
					getItem(t.getRowValue().getUUID()).datingProperty().set(t.getNewValue());
					fireDirty();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// 出来事
		CustomTableColumn<MyDomain, String> eventCol = new CustomTableColumn<>("出来事");
		eventCol.setPercentWidth(43);
		eventCol.setCellValueFactory(new PropertyValueFactory<MyDomain, String>("event"));
		eventCol.setCellFactory(TextAreaTableCell.<MyDomain> forTableColumn());

		eventCol.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<MyDomain, String>>() {
			@Override
			public void handle(TableColumn.CellEditEvent<MyDomain, String> t) {
				try {
					chronologyList.get(t.getRowValue().getUUID()).setEvent(t.getNewValue());
					getItem(t.getRowValue().getUUID()).eventProperty().set(t.getNewValue());
					fireDirty();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		chronologyTable.getTableView().getColumns().addAll(datingCol, eventCol);
		chronologyTable.getTableView().setItems(chronologyItem);

		pane.setCenter(chronologyTable);
	}

	/**
	 * テーブルアイテム取得。
	 * 
	 * @param uuid 項目のUUID
	 */
	public MyDomain getItem(String uuid) {
		// Linear scan returning the first row whose uuid matches, or null when none does.
		for (final MyDomain item : chronologyItem) {
			if (item.getUUID().equals(uuid)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Left empty because the edit, add and delete handlers call `fireDirty` themselves.
	 */
	@Override
	public void setDirtyListener() {

	}

	/**
	 * リストから年表データをロードする。
	 * 
	 * @param eraModel 年表データ
	 */
	public void load(EraModel eraModel) {

		setEnable(false);
		this.eraModel = eraModel;
		// Keeps the model's map itself, so later edits, adds and deletes write into it; this is
		// why `save` has nothing to do.
		this.chronologyList = eraModel.getChronologyModelItemList();
		// Cleared in place so the table bound to this list sees the reload.
		chronologyItem.clear();

		// A failing entry is printed and skipped; the remaining entries still load.
		for (Map.Entry<String, EraChronologyModel> entry : chronologyList.entrySet()) {
			try {

				MyDomain tmp = new MyDomain(entry.getValue().getUuid(), entry.getValue().getDating(),
						entry.getValue().getEvent());

				chronologyItem.add(tmp);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		setEnable(true);
	}

	/**
	 * 何もしない。変更は編集時にモデルへ直接反映される。
	 */
	public void save() {

	}

	/**
	 * テーブルのデータ。
	 * 
	 * 
	 */
	public class MyDomain {
		/**
		 * The row's key into `chronologyList`; it has no setter, so it stays fixed for the row's
		 * life.
		 */
		private String uuid;
		private SimpleStringProperty dating = new SimpleStringProperty();
		private SimpleStringProperty event = new SimpleStringProperty();

		public MyDomain(String uuid, String dating, String event) {
			super();
			this.uuid = uuid;

			this.dating.set(dating);
			this.event.set(event);
		}

		public String getUUID() {
			return uuid;
		}

		public String getDating() {
			return dating.get();
		}

		public SimpleStringProperty datingProperty() {
			return dating;
		}

		public String getEvent() {
			return event.get();
		}

		public SimpleStringProperty eventProperty() {
			return event;
		}
	}
}
