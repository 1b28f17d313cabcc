/*
 * Shows IModel items in a list by label name, with add and delete buttons on the right and
 * drag-and-drop reordering inside the same list. It keeps its items in step with one
 * IListNodeObserver. Before the selection changes or the list is read, getChangeObservers pulls
 * the observer's edited item and writes it over the entry with the same UUID. Afterwards,
 * updateModel receives the newly selected item or null. The constructor only stores the observer,
 * so init must run before load, setLabel, getList or setButtonManaged, because init creates the
 * controls they use. During a drag, the dragboard carries the item's UUID while ResourceManager
 * holds the item itself under that key until the gesture ends.
 */
package utility.node.listNode;

import co.weldebex.dao.IModel;
import co.weldebex.fantasia.ResourceManager;

import java.util.LinkedHashMap;
import java.util.Map;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DataFormat;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.stage.Modality;
import javafx.util.Callback;

import utility.Utility;

public class ListNode<T extends IModel> extends BorderPane {

	// ////////////////////////////////
	// ListNode当クラス
	// ////////////////////////////////

	private Label listTitleLabel;

	/**
	 * Created in init and null until then.
	 */
	private ListView<T> indexList;


	/**
	 * Backing list that indexList displays; adds, removes, replacements and drag moves all act on
	 * this same list.
	 */
	private ObservableList<T> indexItems = FXCollections.observableArrayList();

	private Button attachAddButton;

	private ImageView addView;

	private Button attachDeletButton;

	private ImageView deleteView;

	/**
	 * Position of the current selection, or -1 when there is none; it is set on click, create and
	 * delete.
	 */
	private int index = -1;

	static final DataFormat MyFormat = new DataFormat("a4b65e12b5a78e6a");

	// ////////////////////////////////
	// Observer設定
	// ////////////////////////////////
	private IListNodeObserver<T> observers;

	/**
	 * Holds a single observer, so a later call replaces the earlier one.
	 */
	public void addObserver(IListNodeObserver<T> obs) {
		this.observers = obs;
	}

	/**
	 * A null modification fails the instanceof test and changes nothing; otherwise the list entry
	 * with the same UUID is replaced by it.
	 */
	public void getChangeObservers() {

		T obj = observers.getModification();

		if (obj instanceof IModel) {
			indexItemsUpdate(obj);
		}
	}

	public void updateObservers(T obj) {
		observers.updateModel(obj);
	}

	/**
	 * Appends the new model, selects it and records its position before handing it to the
	 * observer; with three items, the new one gets index 3.
	 */
	public void createObservers() {
		T obj = observers.createModel();
		indexItems.add(obj);
		indexList.getSelectionModel().select(obj);
		index = indexItems.size()-1;

		updateObservers(obj);
	}

	public void dirtyObservers() {
		observers.fireDirty();
	}

	// ////////////////////////////////
	// コンストラクタ
	// ////////////////////////////////
	public ListNode(IListNodeObserver<T> indexModel) {
		this.addObserver(indexModel);

	}

	public void init() {

		this.setStyle("-fx-background-color: white;");

		// タイトルラベル
		listTitleLabel = new Label();
		listTitleLabel.setPadding(new Insets(5, 5, 3, 5));
		listTitleLabel.setFont(new Font(14));
		this.setTop(listTitleLabel);

		// インデックス用リスト
		indexList = new ListView<T>();
		indexList.setPrefHeight(1000.0);
		indexList.setPrefWidth(1000.0);
		indexList.setItems(indexItems);
		this.setCenter(indexList);

		indexList.setCellFactory(new Callback<ListView<T>, ListCell<T>>() {

			@Override
			public ListCell<T> call(ListView<T> arg0) {
				final ListCell<T> cell = new ListCell<T>() {

					@Override
					protected void updateItem(T item, boolean empty) {
						super.updateItem(item, empty);

						// Empty or reused cells get an empty label so they do not show a previous
						// item's text.
						if (item != null && !empty) {
							if (item != null) {
								setText(item.getLabelName());
							}
						} else {
							setText("");
						}
					}

				};
				// Handlers are attached to each cell so every drag step knows which row it started
				// on or is over.
				cell.setOnDragDetected(new EventHandler<MouseEvent>() {

					@Override
					public void handle(MouseEvent event) {

						myDragDetected(event, cell);

					}
				});

				cell.setOnDragOver(new EventHandler<DragEvent>() {

					@Override
					public void handle(DragEvent event) {

						myDragOver(event, cell);
					}
				});

				cell.setOnDragDropped(new EventHandler<DragEvent>() {

					@Override
					public void handle(DragEvent event) {
						/* data dropped */
						/* if there is a string data on dragboard, read it and use it */
						boolean success = myDragDrop(event, cell);
						/*
						 * let the source know whether the string was successfully transferred and used
						 */
						event.setDropCompleted(success);

						event.consume();
					}
				});

				cell.setOnDragDone(new EventHandler<DragEvent>() {

					@Override
					public void handle(DragEvent event) {

						myDragDone(event, cell);
					}
				});

				return cell;
			}

		});

		// The clicked position is saved before getChangeObservers may replace an entry, and that
		// position is selected again so the observer receives the clicked row.
		indexList.setOnMouseClicked(e -> {

			index = indexList.getSelectionModel().getSelectedIndex();
			this.getChangeObservers();

			indexList.getSelectionModel().select(index);
			updateObservers(indexList.getSelectionModel().getSelectedItem());

		});

		// ボタンで使う
		VBox buttons = new VBox();
		this.setRight(buttons);
		buttons.setStyle("-fx-padding: 3 3 3 3; -fx-spacing: 3;");
		// 追加ボタン
		attachAddButton = new Button();
		Image addImage = new Image(getClass().getResource("/assets/image/common/plus.png").toString());
		addView = new ImageView(addImage);
		attachAddButton.setGraphic(addView);
		attachAddButton.setStyle("-fx-padding: 3 3 3 3;");
		buttons.getChildren().add(attachAddButton);

		attachAddButton.setOnAction(e -> {
			// ライセンス未登録時は件数に制限をかける
			if(!Utility.isProductVersion(indexItems.size())){
				Alert alert = new Alert(Alert.AlertType.INFORMATION);
				alert.initOwner(getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				alert.setTitle("確認");
				alert.setContentText("ライセンスキーが登録されていないため制限がかかっています");
				alert.showAndWait();
				return;
			}
			// Pending edits are written back before the new item takes the selection.
			this.getChangeObservers();
			this.createObservers();

		});

		// 削除ボタン
		attachDeletButton = new Button();
		Image deletImage = new Image(getClass().getResource("/assets/image/common/delete.png").toString());
		deleteView = new ImageView(deletImage);
		attachDeletButton.setGraphic(deleteView);
		attachDeletButton.setStyle("-fx-padding: 3 3 3 3;");

		buttons.getChildren().add(attachDeletButton);

		attachDeletButton.setOnAction(e -> {
		// The index is read before getChangeObservers, which may replace the selected entry.
		index = indexList.getSelectionModel().getSelectedIndex();
		this.getChangeObservers();

			if (index != -1) {
				indexItems.remove(index);
				indexList.getSelectionModel().clearSelection();
				index = -1;
			}
			// The observer is sent null and marked dirty even when nothing was selected and
			// nothing was removed.
			updateObservers(null);
			dirtyObservers();

		});



	}

	/**
	 * Writes pending edits back before the selection is cleared.
	 */
	public void clearSelection(){
		this.getChangeObservers();
		indexList.getSelectionModel().clearSelection();
	}

	/**
	 * Scans in order and replaces only the first entry whose UUID equals obj's; with no match the
	 * list is unchanged, so this never adds items.
	 */
	public void indexItemsUpdate(T obj) {
		for (int i = 0; i < indexItems.size(); i++) {
			if (indexItems.get(i).getUuid().equals(obj.getUuid())) {
				indexItems.set(i, obj);
				break;
			}
		}
	}

	// ////////////////////////////////
	// フィールドとListview関連メソッド
	// ////////////////////////////////

	/**
	 * タイトルをセットする
	 *
	 * @param label
	 */
	public void setLabel(String label) {
		// A null title takes the label out of layout instead of setting its text.
		if (label != null){
			listTitleLabel.setText(label);
		} else {
			listTitleLabel.setManaged(false);
		}

	}

	/**
	 * リストを設定する
	 *
	 * @param linkedHashMap
	 */
	public void load(LinkedHashMap<String, T> linkedHashMap) {

		// Clearing first makes load replace the items rather than append to them. Values are added
		// in the map's iteration order and keys are ignored, and a null map leaves the list empty.
		indexItems.clear();
		if (linkedHashMap == null) {
			indexList.setItems(indexItems);
		} else {
			for (Map.Entry<String, T> entry : linkedHashMap.entrySet()) {
				indexItems.add(entry.getValue());
			}
			indexList.setItems(indexItems);
		}

	}

	/**
	 * リストを取得する
	 *
	 * @return UUIDをキーとした一覧
	 */

	public LinkedHashMap<String, T> getList() {

		// Keys are UUIDs in list order; if two items share a UUID, the later value replaces the
		// earlier one but keeps the earlier position.
		this.getChangeObservers();

		LinkedHashMap<String, T> linkedList = new LinkedHashMap<String, T>();
		for (T t : indexItems) {
			linkedList.put(((IModel) t).getUuid(), t);
		}
		return linkedList;
	}

	/**
	 * Empty cells start no drag. The UUID string goes on the dragboard, and the item itself is
	 * stored in ResourceManager under that UUID so the drop can fetch the same object.
	 */
	private void myDragDetected(MouseEvent event, ListCell<T> cell) {
		/* drag was detected, start drag-and-drop gesture */
		/* allow only the move transfer mode */

		if (cell.getItem() == null) {
			return;
		}

		Dragboard db = cell.startDragAndDrop(TransferMode.MOVE);

		/* put a string on dragboard */
		ClipboardContent content = new ClipboardContent();
		content.putString(((IModel) cell.getItem()).getUuid());

		db.setContent(content);

		ResourceManager.getInstance().putDragDropObject(((IModel) cell.getItem()).getUuid(), cell.getItem());
		event.consume();
	}

	/**
	 * Accepts a move whenever the dragboard holds a string; whether the source is this list is
	 * checked only on drop.
	 */
	private void myDragOver(DragEvent event, ListCell<T> cell) {
		/* data is dragged over the target */
		/* accept it only if it has a string data */


		if (event.getDragboard().hasString() && cell != null && event.getDragboard().getString() != null) {
				/* allow moving only */
				event.acceptTransferModes(TransferMode.MOVE);
		}

		event.consume();
	}

	private boolean myDragDrop(DragEvent event, ListCell<T> cell) {
		/* no event or no cell object so no work needs to be done */
		if (event == null || cell == null){
			return false;
		}

	    boolean sucsecc = false;

	    // Taken before the dragged item is removed, so dropping lower in the list lands after the
	    // target. In [A,B,C], A dropped on C gives [B,C,A], and C dropped on A gives [C,A,B].
	    int dropIndex = cell.getListView().getItems().indexOf(cell.getItem());// レシーバの位置を取得する

	    // 同じリスト内のドラッグのみ受け付ける
	    if (((ListCell<?>) event.getGestureSource()).getListView() == cell.getListView()) {

	      if (event.getDragboard().hasString()) {
	        String blockId = event.getDragboard().getString();
	        @SuppressWarnings("unchecked")
			T block = (T) ResourceManager.getInstance().getDragDropObject(blockId);
	        cell.getListView().getItems().remove(block);// 受け取り側から削除
	        // An empty target cell yields -1, so the item is appended at the end.
	        if (dropIndex < 0){
	        	dropIndex = cell.getListView().getItems().size();
	        }
	        cell.getListView().getItems().add(dropIndex, block);
	        sucsecc = true;
	      }
	    }

	    return sucsecc;
	}

	/**
	 * Releases the stored object by UUID once the gesture ends, whether or not the drop succeeded.
	 */
	private void myDragDone(DragEvent event, ListCell<T> cell) {
		if (event != null){
			/*
			 * the drag and drop gesture ended. release the stored drag object.
			 */
			Dragboard db = event.getDragboard();

			if (db.hasString()) {
				String blockId = db.getString();
				ResourceManager.getInstance().removeDragDropObject(blockId);
			}
		}

		event.consume();
	}

	/**
	 * false takes both buttons and their images out of layout; true puts them back.
	 */
	public void setButtonManaged(boolean flag) {
		attachAddButton.setManaged(flag);
		addView.setManaged(flag);
		attachDeletButton.setManaged(flag);
		deleteView.setManaged(flag);
	}

}
