/*
 * A JavaFX panel that shows a titled list of IModel items with add and delete buttons and
 * drag-to-reorder, and keeps one IListNodeObserver in step with it. Before each selection change,
 * add, delete, clearSelection or getList, getChangeObservers asks the observer for its pending
 * edit and writes it over the list entry with the same uuid. The newly chosen item, or null, is
 * then pushed back through updateModel. The constructor only stores the observer, so init must run
 * before any method that touches the list, label or buttons. Drag and drop carries an item's uuid
 * on the dragboard and the item itself through ResourceManager, keyed by that uuid.
 */
package utility.node.listNode;

import co.weldebex.dao.IModel;
import co.weldebex.fantasia.ResourceManager;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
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
import javafx.util.Callback;

@SuppressWarnings("unchecked")
public class SceneCharListNode<T extends IModel> extends BorderPane {

	private Label listTitleLabel;
	private ListView<T> indexList;
	private ObservableList<T> indexItems = FXCollections.observableArrayList();
	private Button attachAddButton;
	private ImageView addView;
	private Button attachDeletButton;
	private ImageView deleteView;
	private int index;

	static final DataFormat MyFormat = new DataFormat("a4b65e12b5a78e6a");
	/**
	 * Holds a single observer, and every delegating method uses it without a null check.
	 */
	private IListNodeObserver<T> observers;

	/**
	 * Replaces any earlier observer rather than adding a second one.
	 */
	public void addObserver(IListNodeObserver<T> observers) {
		this.observers = observers;
	}

	public void getChangeObservers() {
		T char1 = observers.getModification();
		// A null modification means there is nothing to write back, so the list is left as it is.
		if (char1 != null) {
			indexItemsUpdate(char1);
		}
	}

	public void updateObservers(T char1) {
		observers.updateModel(char1);
	}

	@SuppressWarnings("unchecked")
	public void createObservers() {
		// The new model is appended at the end, selected, and then handed to the observer as the
		// current item.
		T char1 = observers.createModel();
		indexItems.add(char1);
		indexList.getSelectionModel().select(char1);
		updateObservers(char1);
	}

	public void dirtyObservers() {
		observers.fireDirty();
	}

	public SceneCharListNode(IListNodeObserver<T> observer) {
		addObserver(observer);
	}

	public void init() {
		setStyle("-fx-background-color: white;");
		listTitleLabel = new Label();
		listTitleLabel.setPadding(new Insets(5, 5, 3, 5));
		listTitleLabel.setFont(new Font(14));
		setTop(listTitleLabel);
		indexList = new ListView<>();
		indexList.setPrefHeight(1000.0);
		indexList.setPrefWidth(1000.0);
		indexList.setItems(indexItems);
		setCenter(indexList);

		// The ListView reuses cells, so updateItem clears the text for empty or null rows instead
		// of leaving a previous label behind.
		indexList.setCellFactory(new Callback<ListView<T>, ListCell<T>>() {
			@Override
			public ListCell<T> call(ListView<T> listView) {
				final ListCell<T> cell = new ListCell<T>() {
					@Override
					protected void updateItem(T char1, boolean empty) {
						super.updateItem(char1, empty);
						if (char1 != null && !empty) {
							if (char1 != null) {
								this.setText(char1.getLabelName());
							}
						} else {
							this.setText("");
						}
					}

				};
				cell.setOnDragDetected(new EventHandler<MouseEvent>() {

					@Override
					public void handle(MouseEvent arg0) {
						myDragDetected(arg0, cell);
					}

				});

				cell.setOnDragOver(new EventHandler<DragEvent>() {

					@Override
					public void handle(DragEvent arg0) {
						myDragOver(arg0, cell);
					}

				});

				cell.setOnDragDropped(new EventHandler<DragEvent>() {

					@Override
					public void handle(DragEvent arg0) {
						boolean result = myDragDrop(arg0, cell);
						// Reports the move result to the drag source so the gesture ends as
						// completed or not.
						arg0.setDropCompleted(result);
						arg0.consume();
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

		indexList.setOnMouseClicked((event) -> {
			// The clicked index is captured before the merge and selected again after it, so the
			// observer receives the item now stored at that row, including any edit just merged
			// in.
			index = indexList.getSelectionModel().getSelectedIndex();
			getChangeObservers();
			indexList.getSelectionModel().select(index);
			updateObservers(indexList.getSelectionModel().getSelectedItem());
		});

		VBox box = new VBox();
		setRight(box);
		box.setStyle("-fx-padding: 3 3 3 3; -fx-spacing: 3;");
		attachAddButton = new Button();
		Image plusIcon = new Image(getClass().getResource("/assets/image/common/plus.png").toString());
		addView = new ImageView(plusIcon);
		attachAddButton.setGraphic(addView);
		attachAddButton.setStyle("-fx-padding: 3 3 3 3;");
		box.getChildren().add(attachAddButton);

		attachAddButton.setOnAction((event) -> {
			// Pending edits to the current item are saved before a new item is created and
			// selected.
			getChangeObservers();
			createObservers();
		});

		attachDeletButton = new Button();
		Image deleteIcon = new Image(getClass().getResource("/assets/image/common/delete.png").toString());
		deleteView = new ImageView(deleteIcon);
		attachDeletButton.setGraphic(deleteView);
		attachDeletButton.setStyle("-fx-padding: 3 3 3 3;");
		box.getChildren().add(attachDeletButton);

		attachDeletButton.setOnAction((event) -> {
			// Captured before the merge; -1 means nothing is selected, in which case nothing is
			// removed but the observer is still given null and marked dirty.
			index = indexList.getSelectionModel().getSelectedIndex();
			getChangeObservers();
			if (index != -1) {
				indexItems.remove(index);
				indexList.getSelectionModel().clearSelection();
			}
			updateObservers(null);
			dirtyObservers();
		});
	}

	public void clearSelection() {
		getChangeObservers();
		indexList.getSelectionModel().clearSelection();
	}

	/**
	 * Linear search by uuid: only the first matching entry is replaced, and an item whose uuid is
	 * not in the list is ignored rather than appended. For example, with uuids A, B, C and a
	 * modified B, the entry at index 1 is replaced.
	 */
	public void indexItemsUpdate(T char1) {

		for (int i = 0; i < indexItems.size(); i++) {
			if ((indexItems.get(i)).getUuid().equals(char1.getUuid())) {
				indexItems.set(i, char1);
				break;
			}
		}
	}

	public void setLabel(String string) {
		// A null title takes the label out of layout instead of setting its text.
		if (string != null) {
			listTitleLabel.setText(string);
		} else {
			listTitleLabel.setManaged(false);
		}
	}

	/**
	 * Rebuilds the list from the map's values in insertion order; the keys are not read, and a
	 * null map leaves the list empty.
	 */
	public void load(LinkedHashMap<String, T> sceneNodeMap) {
		indexItems.clear();
		if (sceneNodeMap == null) {
			indexList.setItems(indexItems);
		} else {
			for (Map.Entry<String, T> data : sceneNodeMap.entrySet()) {
				indexItems.add(data.getValue());
			}
			indexList.setItems(indexItems);
		}
	}

	/**
	 * Pending edits are merged first so the returned map reflects them. Keys are each item's uuid
	 * in list order; if two items share a uuid, the later value overwrites the earlier one but
	 * keeps the earlier position.
	 */
	public LinkedHashMap<String, T> getList() {
		getChangeObservers();
		LinkedHashMap<String, T> itemMap = new LinkedHashMap<>();
		Iterator<T> itr = indexItems.iterator();
		while (itr.hasNext()) {
			T data = itr.next();
			itemMap.put(data.getUuid(), data);
		}
		return itemMap;
	}

	private void myDragDetected(MouseEvent event, final ListCell<T> cell) {
		// Empty rows cannot start a drag.
		if (cell.getItem() == null) {
			return;
		}
		Dragboard db = cell.startDragAndDrop(TransferMode.MOVE);
		ClipboardContent cc = new ClipboardContent();
		cc.putString(cell.getItem().getUuid());
		db.setContent(cc);
		ResourceManager.getInstance().putDragDropObject(cell.getItem().getUuid(), cell.getItem());

		event.consume();
	}

	private void myDragOver(DragEvent event, final ListCell<T> cell) {
		System.out.println("ターゲットのセル" + (cell.getItem() != null ? cell.getItem().getLabelName() : ""));
		// Only MOVE is accepted, and only over a non-empty cell, so an item cannot be dropped on
		// the blank space below the last row.
		if (event.getDragboard().hasString() && cell != null && !cell.isEmpty() && event.getDragboard().getString() != null) {
			event.acceptTransferModes(TransferMode.MOVE);
		}
		event.consume();
	}

	private boolean myDragDrop(DragEvent event, final ListCell<T> cell) {
		int idx;
		if (event != null && cell != null) {
			boolean dragCompleted = false;

			// The target index is taken before the dragged item is removed, so the item ends up at
			// the target's old index. With A, B, C, dropping A on C gives idx 2 and then B, C, A;
			// dropping C on A gives idx 0 and then C, A, B.
			idx = cell.getListView().getItems().indexOf(cell.getItem());
			// Drops whose source cell belongs to another ListView are refused and return false.
			boolean isSameListView = ((ListCell) event.getGestureSource()).getListView() == cell.getListView();
			if (isSameListView && event.getDragboard().hasString()) {
				String value = event.getDragboard().getString();
				T item = (T) ResourceManager.getInstance().getDragDropObject(value);

				cell.getListView().getItems().remove(item);
				cell.getListView().getItems().add(idx, item);
				dragCompleted = true;

			}
			return dragCompleted;
		} else {
			return false;
		}
	}

	@SuppressWarnings("unused")
	private void myDragDone(DragEvent event, final ListCell<T> cell) {
		if (event != null) {
			// Removes the ResourceManager entry stored by myDragDetected once the gesture ends,
			// whether or not the drop succeeded.
			Dragboard db = event.getDragboard();
			if (db.hasString()) {
				String value = db.getString();
				ResourceManager.getInstance().removeDragDropObject(value);
			}
		}
		event.consume();
	}

	/**
	 * Unmanaged nodes stop taking layout space; their visibility is not changed here.
	 */
	public void setButtonManaged(boolean b) {
		attachAddButton.setManaged(b);
		addView.setManaged(b);
		attachDeletButton.setManaged(b);
		deleteView.setManaged(b);
	}
}
