/*
 * Renders one row of the week tree and implements drag-and-drop moves of file rows within it. A
 * directory row shows an icon, its name and a rename context menu. A file row shows the title,
 * description and space-separated tags read from WeekDAO each time the cell is updated. Drag start
 * puts the dragged model into the shared cache under its ID and puts only the ID on the dragboard.
 * A drop looks the model up again, detaches it from its old parent and hands it to addNextItem
 * beside the target; drag done saves the whole tree through WeekTreeDAO.
 */
package co.weldebex.view.series.week;

import co.weldebex.dao.series.week.WeekDAO;
import co.weldebex.dao.series.week.WeekModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.series.week.dao.WeekTreeDAO;

import java.util.Map;
import java.util.Optional;

import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Dialog;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.ImageView;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DataFormat;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.util.Callback;

import utility.node.tree.FilterableTreeItem;

/**
 * 週のtreeview に適用されている
 * セルの作成
 */

public class WeekCell extends TreeCell<WeekCellModel> {
	/**
	 * Receives the search text when a tag link is double-clicked.
	 */
	private WeekPane weekPane;
	/**
	 * Selects the files read by WeekDAO and written by WeekTreeDAO.
	 */
	private String seriesName;

	// セルの下に描画するそれぞれのコンポーネント
	private VBox cellContainer;
	private ImageView ivCategory;
	private Text sceneName;
	private Text outline;
	private HBox tagContainer;
	
	// 幅がバインドされているか
	private boolean bound = false;

	/*
	 * ドラッグ処理で使用するデータ
	 */
	// TreeCell で保存しているWeekCellModel
	private WeekCellModel tempModel;
	// TreeCell 自体
	private WeekCell tempCell;

	/*
	 * cell の下に表示されている 移動線
	 */
	private Path moveLine;

	// このセルを持つtreeview
	protected final TreeView<WeekCellModel> parentTree;
	/**
	 * Supplied by the caller; filled at drag start and read on drop, because the dragboard carries
	 * only the ID string.
	 */
	protected final Map<String, WeekCellModel> cache;


	/*
	 * event handler
	 */
	// drag が始まったとき
	protected EventHandler<MouseEvent> onDragDetectedHandler = new EventHandler<MouseEvent>() {
		// Directories and empty cells cannot be dragged; only file items start a move.
		@Override
		public void handle(MouseEvent event) {

			// ファイルが選択されていなかったら処理を行わない
			if (tempModel == null || tempModel.getFileType() != co.weldebex.constant.FileType.FILE) {
				return;
			}

			cache.put(tempModel.getID(), tempModel);
			// IDがnull nullpointer が発生しそれをのがすため
			if (tempModel.getID() == null) {
				return;
			}

			// Only MOVE is offered, which onDragOverHandler also requires.
			Dragboard dragboard = startDragAndDrop(TransferMode.MOVE);
			ClipboardContent content = new ClipboardContent();// clipboardContentを得る
			content.put(DataFormat.PLAIN_TEXT, tempModel.getID());// idを追加する
			dragboard.setContent(content);// 登録

			event.consume();
		}
	};

	// dragover したとき
	protected EventHandler<DragEvent> onDragOverHandler = new EventHandler<DragEvent>() {
		// Empty cells (tempModel null) and the dragged item's own cell never accept the drop.
		@Override
		public void handle(DragEvent event) {

			if (event.getDragboard().hasString()) {// ドラッグ元の情報が文章かどうか
				// ドロップされた物の情報をcacheから取得する => 移動
				String id = event.getDragboard().getString();

				// 移動先とおなじ場合は処理を行わない
				if (tempModel != null && !id.equals(tempModel.getID())) {

					// tempCell is this cell, set in updateItem, so the red line appears under the
					// hovered row.
					tempCell.setBackColler();// 移動先のセルに線を表示
					// 移動属性だけを許可する
					event.acceptTransferModes(TransferMode.MOVE);
				}
			}
			event.consume();
		}
	};

	// 移動未定のセルを外したとき
	protected EventHandler<DragEvent> OnOnDragExitedHandler = new EventHandler<DragEvent>() {
		// Clears the line when the pointer leaves a cell that drew it.
		@Override
		public void handle(DragEvent event) {

			if (event.getDragboard().hasString()) {
				String id = event.getDragboard().getString();
				if (tempModel == null || !id.equals(tempModel.getID())) {
					tempCell.clearBackColler();
				}
			}
			event.consume();
		}
	};

	/**
	 * Runs on the target cell, where tempModel is the row being dropped onto.
	 */
	protected EventHandler<DragEvent> onDragDroppedHandler = new EventHandler<DragEvent>() {
		@Override
		public void handle(DragEvent event) {

			// IDがなければ処理を行わない
			if (tempModel.getID() == null) {
				return;
			}

			// 移動させるデータ
			WeekCellModel model = cache.get(event.getDragboard().getString());
			if (tempModel.getID().equals(model.getID())) {
				return;
			}

			// search compares by identity, and the cache holds the same instance put at drag
			// start, so a row from this tree is found; otherwise it is wrapped in a new TreeItem.
			TreeItem<WeekCellModel> dragItem = search(parentTree.getRoot(), model);

			// 移動できるもの
			if (dragItem == null) {
				// 新しいオブジェクトで上書する
				dragItem = new TreeItem<WeekCellModel>(model);
			}

			// 残されるもの（移動先のツリーブ）dropItem
			TreeItem<WeekCellModel> dropItem = search(tempModel);

			// 移動元から取り除く
			if (event.getTransferMode() == TransferMode.MOVE) {
				// The old parent is only changed for a MOVE transfer, and deleteItem removes the
				// child by ID.
				if (dragItem.getParent() != null) {

					TreeItem<WeekCellModel> movedParent = dragItem.getParent();
					((FilterableTreeItem<WeekCellModel>) movedParent).deleteItem(model.getID());

				}
			}

			/*
			 * 移動先がファイルなら その親に、ディレクトリなら その中に追加する
			 */
			if (dropItem.getValue().getFileType() == co.weldebex.constant.FileType.FILE) {
				((FilterableTreeItem<WeekCellModel>)dropItem.getParent()).addNextItem(tempModel.getID(), dragItem);
			}else if(dropItem.getValue().getFileType() == co.weldebex.constant.FileType.DIRECTORY) {
				((FilterableTreeItem<WeekCellModel>)dropItem).addNextItem(tempModel.getID(), dragItem);
			}

			event.setDropCompleted(true);

			event.consume();
		}
	};

	/**
	 * Runs on the source cell after the drag ends and saves the whole tree; if the save fails the
	 * error is printed and the event is left unconsumed.
	 */
	protected EventHandler<DragEvent> onDragDoneHandler = new EventHandler<DragEvent>() {
		@Override
		public void handle(DragEvent event) {

			if (tempModel != null && tempModel.getID() == null) {
				return;
			}

			try {
				new WeekTreeDAO(seriesName).saveData((FilterableTreeItem<WeekCellModel>) parentTree.getRoot());
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			event.consume();

		}
	};

	// セルに被せるように線を表示する
	private void setBackColler() {
		moveLine.getElements().clear();
		moveLine.getElements().add(new MoveTo(5, cellContainer.getHeight() - 3));
		moveLine.getElements().add(new LineTo(cellContainer.getWidth() - 5, cellContainer.getHeight() - 3));
	}

	// 線をけす
	private void clearBackColler() {
		moveLine.getElements().clear();
	}

	// treeを検索しオブジェクトを返す
	private TreeItem<WeekCellModel> search(WeekCellModel value) {

		return search(parentTree.getRoot(), value);
	}

	/**
	 * Depth-first search by reference, returning the first matching item or null.
	 */
	private TreeItem<WeekCellModel> search(TreeItem<WeekCellModel> item, WeekCellModel value) {

		TreeItem<WeekCellModel> result = null;

		if (item.getValue() == value) {
			result = item;
		} else if (!item.isLeaf()) {

			for (TreeItem<WeekCellModel> child : item.getChildren()) {
				result = search(child, value);

				if (result != null) {
					break;
				}
			}

		}

		return result;
	}

	/**
	 * Components are built before initStyle, which styles sceneName, and the drag handlers are
	 * registered once per cell.
	 */
	public WeekCell(WeekPane weekPane, TreeView<WeekCellModel> tree, Map<String, WeekCellModel> cache,
			String seriesName) {
		this.weekPane = weekPane;
		this.parentTree = tree;
		this.cache = cache;
		this.seriesName = seriesName;
		initComponent();
		initStyle();

		//handlerをセットする
		setOnDragDetected(onDragDetectedHandler);
		setOnDragDone(onDragDoneHandler);
		setOnDragOver(onDragOverHandler);
		setOnDragDropped(onDragDroppedHandler);
		setOnDragExited(OnOnDragExitedHandler);
	}

	private void initStyle() {
		sceneName.setFont(new Font("System Bold", 18));
	}

	/**
	 * Layout top to bottom: icon and name row, outline text, tag row, and the move line.
	 */
	private void initComponent() {
		cellContainer = new VBox();

		HBox topContainer = new HBox();
		VBox.setVgrow(topContainer, Priority.NEVER);
		topContainer.setStyle("-fx-spacing: 3;");
		cellContainer.getChildren().add(topContainer);

		ivCategory = new ImageView();
		topContainer.getChildren().add(ivCategory);
		sceneName = new Text();
		VBox.setVgrow(sceneName, Priority.NEVER);
		topContainer.getChildren().add(sceneName);
		outline = new Text();
		VBox.setVgrow(outline, Priority.ALWAYS);
		cellContainer.getChildren().add(outline);

		tagContainer = new HBox();
		VBox.setVgrow(tagContainer, Priority.NEVER);
		cellContainer.getChildren().add(tagContainer);

		// An empty path draws nothing until setBackColler adds segments.
		this.moveLine = new Path();
		moveLine.setFill(null);
		moveLine.setStroke(Color.RED);
		moveLine.setStrokeWidth(5);
		cellContainer.getChildren().add(moveLine);

	}

	/**
	 * TreeView reuses cells, so tempModel and tempCell are refreshed on every call to keep the
	 * drag handlers on the cell's current item.
	 */
	@Override
	protected void updateItem(WeekCellModel item, boolean empty) {
		super.updateItem(item, empty);

		// ドラッグ処理で使用するデータ
		tempModel = item;
		tempCell = this;

		// サイズを設定する
		if (!bound) {
			outline.wrappingWidthProperty().bind(getTreeView().widthProperty().subtract(25));
			bound = true;
		}

		if (empty) {
			setText(null);
			setGraphic(null);
		} else {
			if (item.getFileType() == co.weldebex.constant.FileType.DIRECTORY) {
				// set directory image
				ivCategory.setImage(ResourceManager.getInstance().getDirImage());
				sceneName.setText(item.toString());
				// clean
				outline.setText("");
				// Unmanaged nodes take no layout space, so a directory row collapses to its top
				// line.
				outline.setManaged(false);
				tagContainer.getChildren().clear();
				tagContainer.setManaged(false);
				setContextMenu(getMenu(item));
			} else if (item.getFileType() == co.weldebex.constant.FileType.FILE) {
				// set file image
				ivCategory.setImage(ResourceManager.getInstance().getFileImage());
				try {

					// The week file is read from disk on every update of a file row.
					WeekDAO dao = new WeekDAO(seriesName, item.getFileName());
					WeekModel model = dao.loadData();

					if (model != null) {

						sceneName.setText(model.getTextName());
						outline.setText(model.getDescription());
						tagContainer.getChildren().clear();

						if (model.getTags() != null) {
							// Split on single spaces with empty pieces skipped: "a  b " gives "a",
							// "", "b", "" and produces links for a and b only.
							String[] tags = model.getTags().split(" ", -1);
							for (int i = 0; i < tags.length; i++) {
								if (tags[i].length() > 0) {
									Hyperlink tag = createTagLink(tags[i]);
									tagContainer.getChildren().add(tag);
								}
							}
						}
						if (outline.getText().length() > 0) {
							outline.setManaged(true);
						} else {
							outline.setManaged(false);
						}
						if (tagContainer.getChildren().size() > 0) {
							tagContainer.setManaged(true);
						} else {
							tagContainer.setManaged(false);
						}
					} else {
						// Without data the file name is shown, and a warning appears only when the
						// file itself is missing.
						sceneName.setText(item.getFileName());
						outline.setText("");
						outline.setManaged(false);
						tagContainer.getChildren().clear();
						tagContainer.setManaged(false);

						if (!dao.existsFile()) {
							outline.setManaged(true);
							outline.setText("ファイルがありませんので削除してください");
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// File rows have no context menu; only directories can be renamed.
				setContextMenu(null);
			}

			setGraphic(cellContainer);
		}
	}

	private Hyperlink createTagLink(String tag) {
		Hyperlink tagLink = new Hyperlink(tag);
		tagLink.setTextFill(Color.PALEVIOLETRED);
		tagLink.setOnMouseClicked(event -> {
			// Only a primary-button double-click starts a search for the tag.
			boolean primaryDoubleClicked = event.getButton().equals(MouseButton.PRIMARY) && event.getClickCount() >= 2;
			if (primaryDoubleClicked) {
				try {
					weekPane.setSearchText(tag);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return tagLink;
	}

	/**
	 * Hides the menu item while the dialog is open; empty or cancelled input leaves the name as
	 * is, and a confirmed name is saved with the whole tree before the view is refreshed.
	 */
	public ContextMenu getMenu(WeekCellModel model) {

		ContextMenu menu = new ContextMenu();
		MenuItem changeName = new MenuItem("　曜日名の変更　");
		changeName.setOnAction(e -> {
			changeName.setVisible(false);
			Optional<DialogData> selectedInput = displayDirDialog();
			if (selectedInput.isPresent() && selectedInput.get().getName().length() > 0) {
				model.sceneNameProperty().set(selectedInput.get().getName());
				try {
					new WeekTreeDAO(seriesName).saveData((FilterableTreeItem<WeekCellModel>) parentTree.getRoot());
					ResourceManager.getInstance().refreshViewPane();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			changeName.setVisible(true);
		});
		menu.getItems().add(changeName);

		return menu;
	}

	/**
	 * Positioned 200 and 300 pixels from the coordinates ResourceManager reports; the converter
	 * returns data only for OK, so cancel or close gives an empty Optional.
	 */
	private Optional<DialogData> displayDirDialog() {

		Dialog<DialogData> dialog = new Dialog<>();
		dialog.setX(ResourceManager.getInstance().getX() + 200);
		dialog.setY(ResourceManager.getInstance().getY() + 300);
		dialog.setTitle("フォルダ名の変更");
		dialog.setHeaderText("フォルダ名を変更します。 \nフォルダ名を入力してください。");
		dialog.setResizable(true);
		dialog.getDialogPane().setPrefSize(480, 320);

		GridPane grid = new GridPane();
		grid.setAlignment(Pos.CENTER);
		grid.setHgap(10);
		grid.setVgap(10);
		grid.setPadding(new Insets(20, 35, 20, 35));
		dialog.getDialogPane().setContent(grid);

		Label label = new Label("フォルダ名: ");
		TextField text = new TextField();
		// Deferred with runLater because the field is not yet shown when the dialog is built.
		Platform.runLater(() -> text.requestFocus());
		text.setPrefWidth(300);
		grid.add(label, 1, 1);
		grid.add(text, 2, 1);

		ButtonType buttonTypeCancel = new ButtonType("キャンセル", ButtonBar.ButtonData.CANCEL_CLOSE);
		ButtonType buttonTypeOk = new ButtonType("決定", ButtonBar.ButtonData.OK_DONE);
		dialog.getDialogPane().getButtonTypes().addAll(buttonTypeCancel, buttonTypeOk);

		dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
			@Override
			public DialogData call(ButtonType b) {

				if (b == buttonTypeOk) {
					return new DialogData(text.getText());
				}

				return null;
			}
		});

		return dialog.showAndWait();
	}

	private class DialogData {
		private String name;

		DialogData(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}
}
