/*
 * Shows IModel items in a list by label name with add and delete buttons, kept in step with one
 * IListNodeObserver. Before the selection changes or the list is read, getChangeObservers writes
 * the observer's edited item back over the entry with the same UUID. updateModel then receives the
 * clicked item, or null after a delete. init must run before the other methods that use the
 * controls. load appends to the current items rather than replacing them.
 */
package utility.node.listNode;

import co.weldebex.dao.IModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.util.Callback;

public class ListNode2<T extends IModel> extends BorderPane {

	// ////////////////////////////////
	// ListNode当クラス
	// ////////////////////////////////

	private Label listTitleLabel;

	private ListView<T> indexList;

	private ObservableList<T> indexItems = FXCollections.observableArrayList();

	/**
	 * Saved selection position, read only inside the click handler.
	 */
	private int index;

	// ////////////////////////////////
	// Observer設定
	// ////////////////////////////////
	private IListNodeObserver<T> observers;

	public void addObserver(IListNodeObserver<T> obs) {
		this.observers = obs;
	}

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
	 * Appends and selects the new model without passing it to updateModel.
	 */
	public void createObservers() {
		T obj = observers.createModel();
		indexItems.add(obj);
		indexList.getSelectionModel().select(obj);
	}

	// ////////////////////////////////
	// コンストラクタ
	// ////////////////////////////////
	public ListNode2(IListNodeObserver<T> indexModel) {
		this.addObserver(indexModel);

	}

	public void init() {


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
				ListCell<T> cell = new ListCell<T>() {

					@Override
					protected void updateItem(T item, boolean empty) {
						super.updateItem(item, empty);

						if (item != null && !empty) {
							if (item != null) {
								setText(item.getLabelName());
							}
						} else {
							setText("");
						}
					}

				};
				return cell;
			}

		});

		// The observer gets the selected item first; the saved index is then selected again in
		// case getChangeObservers replaced that entry.
		indexList.setOnMouseClicked(e -> {

			index = indexList.getSelectionModel().getSelectedIndex();
			this.getChangeObservers();
			updateObservers(indexList.getSelectionModel().getSelectedItem());

			indexList.getSelectionModel().select(index);

		});

		// ボタンで使う
		VBox buttons = new VBox();
		this.setRight(buttons);
		buttons.setStyle("-fx-padding: 3 3 3 3; -fx-spacing: 3;");
		// 追加ボタン
		Button attachAddButton = new Button();
		Image addImage = new Image(getClass().getResource("/assets/image/common/plus.png").toString());
		attachAddButton.setGraphic(new ImageView(addImage));
		attachAddButton.setStyle("-fx-padding: 3 3 3 3;");

		buttons.getChildren().add(attachAddButton);

		// Pending edits are written back before the new item is added.
		attachAddButton.setOnAction(e -> {

			this.getChangeObservers();
			this.createObservers();

		});

		// 削除ボタン
		Button attachDeletButton = new Button();
		Image deletImage = new Image(getClass().getResource("/assets/image/common/delete.png").toString());
		attachDeletButton.setGraphic(new ImageView(deletImage));
		attachDeletButton.setStyle("-fx-padding: 3 3 3 3;");

		buttons.getChildren().add(attachDeletButton);

		attachDeletButton.setOnAction(e -> {
			this.getChangeObservers();

			// Removal is by item, so the first entry equal to it is removed; with nothing
			// selected, only the null update below happens.
			T delete = indexList.getSelectionModel().getSelectedItem();
			if (delete != null) {
				indexItems.remove(delete);
				indexList.getSelectionModel().clearSelection();
			}
			updateObservers(null);

		});

	}

	/**
	 * Replaces only the first entry with a matching UUID; with no match, nothing changes and
	 * nothing is added.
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
		listTitleLabel.setText(label);

	}

	/**
	 * リストに追加する
	 *
	 * @param linkedHashMap
	 */
	public void load(LinkedHashMap<String, T> linkedHashMap) {

		// Appends without clearing, so loading twice duplicates entries; a null map throws
		// NullPointerException in the loop.
		for (Map.Entry<String, T> entry : linkedHashMap.entrySet()) {
			indexItems.add(entry.getValue());
		}
	}

	/**
	 * Appends the list's items in order, also without clearing.
	 */
	public void load(ArrayList<T> list) {

		for (T s : list) {
			indexItems.add(s);
		}
	}

	/**
	 * リストを取得する
	 *
	 * @return UUIDをキーとした一覧
	 */

	public LinkedHashMap<String, T> getList() {

		// The map is keyed by UUID in list order once pending edits have been written back.
		this.getChangeObservers();

		LinkedHashMap<String, T> linkedList = new LinkedHashMap<String, T>();
		for (T t : indexItems) {
			linkedList.put(t.getUuid(), t);
		}
		return linkedList;
	}

}
