/*
 * Builds a collapsible pane for an organization shape that holds a name, a note and a list of
 * characters. Name and note edits are copied into the bound TelaShape and reported through
 * fireDirty. The add button reloads the series' character tree and shows it in a popup;
 * double-clicking a file entry there adds it under a new key, both to the list and to the shape's
 * map. The delete button removes the selected entry from both, and double-clicking a list row
 * opens that character in an editor. load binds the shape and rebuilds the list from its map, so
 * it must run before any control is used.
 */
package utility.node.datapane.org;

import co.weldebex.constant.FileType;
import co.weldebex.dao.common.CharListModel;
import co.weldebex.dao.series.character.CharacterDAO;
import co.weldebex.dao.series.character.CharacterModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.popup.CharPopupCell;
import co.weldebex.view.series.character.CharacterCellModel;
import co.weldebex.view.series.character.dao.CharacterTreeDAO;

import java.util.LinkedHashMap;
import java.util.Map;

import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.stage.Popup;
import javafx.util.Callback;

import utility.Utility;
import utility.node.editor.EditorArgs;
import utility.node.editor.IWindow;
import utility.node.layout.TwoColumnLayout;
import utility.node.shape.org.TelaShape;

public class TelaDataPane extends TitledPane {
	private IWindow dirtyListener;

	/* TitlePane ノード */
	private Label titlePaneLabel;

	/* Content */
	private VBox content;
	private TextField name;
	private TextArea note;
	/**
	 * Starts empty; load replaces it with the map returned by the shape's getCharListModel, and
	 * the add handler puts new entries into it.
	 */
	private LinkedHashMap<String, CharListModel> charListModel;
	private ListView<CharListModel> indexList;
	/**
	 * Backs indexList: rows follow the map's iteration order at load, then the order in which
	 * characters are added.
	 */
	private ObservableList<CharListModel> indexItems = FXCollections.observableArrayList();

	private TelaShape telaShape;

	private static final String DEFAULT_STYLE_CLASS = "combo-box-popup";

	// ツリー表示用
	Popup popup = new Popup();
	TreeView<CharacterCellModel> treeView;
	TreeItem<CharacterCellModel> treeRoot;

	/**
	 * Screen coordinates of the last primary click on the add button, where the popup opens.
	 */
	private double popupXlocation = 0, popupYlocation = 0;

	/**
	 * 登場人物データ用パネル
	 * 
	 * @param dl
	 */
	public TelaDataPane(IWindow dl) {
		this.dirtyListener = dl;
		charListModel = new LinkedHashMap<>();

		// TitlePaneのヘッダー
		HBox titleHBox = new HBox();
		titleHBox.getStyleClass().add("titleHBox");
		this.setGraphic(titleHBox);

		// タイトル
		titlePaneLabel = new Label("組織");
		titlePaneLabel.getStyleClass().add("titlePaneLabel");
		titleHBox.getChildren().addAll(titlePaneLabel);

		// TitlePanelのコンテント
		content = new VBox();
		content.getStyleClass().add("content");

		TwoColumnLayout twoColumnLayout = new TwoColumnLayout();
		twoColumnLayout.setPrefHeight(300.0);
		content.getChildren().add(twoColumnLayout);

		VBox leftBox = new VBox();
		twoColumnLayout.addLeftContent(leftBox);

		// 組織名
		HBox nameHBox = new HBox();
		nameHBox.setAlignment(Pos.CENTER_LEFT);
		nameHBox.setSpacing(3.0);
		Label titleLabel = new Label("組織名：");
		name = new TextField();
		HBox.setHgrow(name, Priority.ALWAYS);
		name.textProperty().addListener((ChangeListener<String>) (o, oldVal, newVal) -> {
			telaShape.setTelaName(newVal);
			dl.fireDirty();
		});
		nameHBox.getChildren().addAll(titleLabel, name);
		leftBox.getChildren().add(nameHBox);

		// ノート
		note = new TextArea();
		note.setWrapText(true);
		note.setPrefWidth(1000.0);
		note.setMinHeight(130.0);
		note.textProperty().addListener((ChangeListener<String>) (o, oldVal, newVal) -> {
			telaShape.setNote(newVal);
			dl.fireDirty();
		});
		leftBox.getChildren().add(note);

		BorderPane rightBorderPane = new BorderPane();
		twoColumnLayout.addRightContent(rightBorderPane);

		Label rightTopLabel = new Label("キャラクター");
		rightTopLabel.setPadding(new Insets(5, 5, 3, 5));
		rightTopLabel.setFont(new Font(14.0));
		rightBorderPane.setTop(rightTopLabel);

		indexList = new ListView<>();
		indexList.setPrefHeight(1000.0);
		indexList.setPrefWidth(1000.0);
		indexList.setItems(indexItems);
		rightBorderPane.setCenter(indexList);

		indexList.setCellFactory(new Callback<ListView<CharListModel>, ListCell<CharListModel>>() {
			@Override
			public ListCell<CharListModel> call(ListView<CharListModel> listView) {
				return new ListCell<CharListModel>() {
					@Override
					protected void updateItem(CharListModel model, boolean empty) {
						super.updateItem(model, empty);
						// Cells are reused, so an empty cell must clear text left from a previous
						// item.
						if (model == null || empty) {
							setText("");
						} else {
							if (model != null) {
								// The shown text is the character's name, read through
								// CharacterDAO each time the cell updates rather than stored in
								// the list model.
								CharacterDAO dao = new CharacterDAO(dl.getSeriesName(), model.getLabelName());
								CharacterModel characterModel = dao.loadData();
								setText(characterModel.getTextName());
							}
						}
					}
				};
			}
		});

		// リストのダブルクリックイベント
		indexList.setOnMouseClicked((MouseEvent event) -> {
			// Only a primary double-click on a selected row opens an editor, given the editor
			// class name, the series and the entry's character file.
			CharListModel cmodel = indexList.getSelectionModel().getSelectedItem();
			if (cmodel != null) {
				if (event.getButton().equals(MouseButton.PRIMARY)) {
					if (event.getClickCount() >= 2) {
						EditorArgs args = new EditorArgs("co.weldebex.editor.series.character.CharacterEditor",
								dl.getSeriesName(), cmodel.getCharFileName());
						ResourceManager.getInstance().createEditor(args);
					}
				}
			}
		});

		// Tree表示のセットアップ
		treeView = new TreeView<CharacterCellModel>();
		treeView.setCellFactory((TreeView<CharacterCellModel> tv) -> {
			return new CharPopupCell(dl.getSeriesName());
		});
		// The root returned by CharacterTreeDAO is hidden, so its children appear as top-level
		// entries.
		treeView.setShowRoot(false);
		treeView.setOnMouseClicked((MouseEvent event) -> {
			if (event.getButton().equals(MouseButton.PRIMARY)) {
				if (event.getClickCount() >= 2) {
					TreeItem<CharacterCellModel> selected = treeView.getSelectionModel().getSelectedItem();
					if (selected == null) {
						return;
					}
					CharacterCellModel cmodel = selected.getValue();
					// Only FILE entries can be added; double-clicking any other entry does nothing
					// and leaves the popup open.
					if (cmodel.getFileType() == FileType.FILE) {
						String file_name = cmodel.getFileName();

						// キャラクターリストに追加
						CharListModel clist = new CharListModel();
						// Each addition gets a new key from Utility.getUUID, so the same character
						// file can be added twice and shows as two separate rows.
						clist.setUuid(Utility.getUUID(5));
						clist.setCharFileName(file_name);
						charListModel.put(clist.getUuid(), clist);
						indexItems.add(clist);
						indexList.getSelectionModel().select(clist);

						// Shapeクラスにセットして、リンクをセットする
						telaShape.getCharListModel().put(clist.getUuid(), clist);

						dl.fireDirty();

						popup.hide();
					}
				}
			}
		});
		// Leaving the tree with the mouse closes the popup, so it stays open only while the
		// pointer is over it.
		treeView.setOnMouseExited((MouseEvent event) -> {
			popup.hide();
		});

		// リスト右側のボタン
		VBox rightBox = new VBox();
		rightBorderPane.setRight(rightBox);
		rightBox.setStyle("-fx-padding: 3 3 3 3; -fx-spacing: 3;");
		Button addButton = new Button();
		Image addImage = new Image(this.getClass().getResource("/assets/image/common/plus.png").toString());
		addButton.setGraphic(new ImageView(addImage));
		addButton.setStyle("-fx-padding: 3 3 3 3;");
		rightBox.getChildren().add(addButton);
		// Any click reloads the tree so it matches the series' current characters; a load failure
		// is only printed, and the previous root stays.
		addButton.setOnMouseClicked((MouseEvent event) -> {
			try {
				CharacterTreeDAO ctreedao = new CharacterTreeDAO(dl.getSeriesName());
				treeRoot = ctreedao.loadData();
				treeRoot.setExpanded(true);
				treeView.setRoot(treeRoot);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The popup opens only on a primary click, at the pointer's screen position.
			if (event.getButton() == MouseButton.PRIMARY) {
				popupXlocation = event.getScreenX();
				popupYlocation = event.getScreenY();

				createPopupTree();
			}
		});

		// 削除ボタン
		Button deleteButton = new Button();
		Image deleteImage = new Image(this.getClass().getResource("/assets/image/common/delete.png").toString());
		deleteButton.setGraphic(new ImageView(deleteImage));
		deleteButton.setStyle("-fx-padding: 3 3 3 3;");
		rightBox.getChildren().add(deleteButton);
		deleteButton.setOnAction((ActionEvent event) -> {
			CharListModel cmodel = indexList.getSelectionModel().getSelectedItem();
			if (cmodel != null) {
				// Removes the row and the shape's entry by its UUID key, then clears the selection
				// so a second press deletes nothing.
				indexItems.remove(cmodel);
				telaShape.getCharListModel().remove(cmodel.getUuid());
				dl.fireDirty();
				indexList.getSelectionModel().clearSelection();
			}
		});

		this.setContent(content);
	}

	private void createPopupTree() {
		// A new Popup each call, shown over the window that holds this pane; content is in a scene
		// by then, because the add button that triggers this lives inside it.
		popup = new Popup();
		popup.setX(popupXlocation);
		popup.setY(popupYlocation);
		popup.getContent().add(treeView);
		popup.show(content.getScene().getWindow());
	}

	/**
	 * Binds a TelaShape; name, note and the character list are all filled from it between
	 * noFireDirty and setFireDirty.
	 */
	public void load(TelaShape telaShape) {
		dirtyListener.noFireDirty();
		// Cleared before the shape is swapped so rows from the previous shape never mix with the
		// new ones.
		indexItems.clear();
		this.telaShape = telaShape;
		// The shape is assigned first, so the name and note listeners fired by these setText calls
		// write into the new shape.
		name.setText(telaShape.getTelaName());
		note.setText(telaShape.getNote());

		charListModel = telaShape.getCharListModel();
		for (Map.Entry<String, CharListModel> entry : charListModel.entrySet()) {
			indexItems.add(entry.getValue());
		}
		dirtyListener.setFireDirty();
	}

	public void setPaneVisible(boolean b) {
		this.setManaged(b);
		this.setVisible(b);
	}
}
