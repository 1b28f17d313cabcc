/*
 * Renders one node of the flag tree and lets the user reorder files in it by drag and drop. JavaFX
 * reuses a cell for different nodes, so updateItem stores the shown item in tempModel and refills
 * the name, outline, tags and context menu on each call. Folders show their name with a rename
 * menu; files show name, description and tag links loaded through FlagDAO. A drag puts the dragged
 * model into a map shared by the tree's cells and carries its ID on the dragboard, the target cell
 * resolves that ID and moves the tree item, and the source cell then saves the whole tree through
 * FlagTreeDAO.
 */
package co.weldebex.view.title.flag;

import co.weldebex.constant.FileType;
import co.weldebex.dao.title.flag.FlagDAO;
import co.weldebex.dao.title.flag.FlagModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.title.flag.dao.FlagTreeDAO;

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

public class FlagCell extends TreeCell<FlagCellModel> {

	/**
	 * Receives the search text when a tag link is double-clicked.
	 */
	private FlagPane subplotPane;

	private String seriesName;
	private String titleName;

	private VBox cellContainer;
	private ImageView ivCategory;
	private Text sceneName;
	private Text outline;
	private HBox tagContainer;
	/**
	 * Set once the outline wrap width is bound, so the binding is made only on the first
	 * updateItem call.
	 */
	private boolean bound = false;
	// ツリー
	protected final TreeView<FlagCellModel> parentTree;
	// キャッシュマップ
	protected final Map<String, FlagCellModel> cache;
	// モデルクラス（TreeCell専用）
	private FlagCellModel tempModel;
	// TreeCell
	private FlagCell tempCell;
	// 移動先バー
	private Path moveLine;

	/**
	 * ドラッグ開始メソッド
	 */
	protected EventHandler<MouseEvent> onDragDetectedHandler = new EventHandler<MouseEvent>() {

		// Only file nodes can be dragged. The model goes into the shared cache under its ID
		// because the dragboard carries just the ID string, and the drop handler on another cell
		// needs the model itself.
		@Override
        public void handle(MouseEvent event) {

			// ファイルのみドラッグを許可する
			if(tempModel == null || tempModel.getFileType() != FileType.FILE) {
				return;
			}

			// キャッシュに追加
			cache.put(tempModel.getID(), tempModel);
			// 取得できなければ無視
			if(tempModel.getID() == null) {
				return;
			}

			// ドラッグアンドドロップイベント開始
			Dragboard db = startDragAndDrop(TransferMode.MOVE);

			ClipboardContent content = new ClipboardContent();
			// The ID travels as plain text, which the over, exited and drop handlers read back
			// with getString.
			content.put(DataFormat.PLAIN_TEXT, tempModel.getID());
            db.setContent(content);

            event.consume();
		}
	};
	/**
	 * ドロップ中メソッド
	 */
	protected EventHandler<DragEvent> onDragOverHandler = new EventHandler<DragEvent>() {

		@Override
		public void handle(DragEvent event) {
			// A move is accepted only over a cell holding an item other than the dragged one, and
			// the red bar marks it as the target; empty cells and the dragged cell accept nothing.
			if(event.getDragboard().hasString()) {
				String id = event.getDragboard().getString();
				// 自分自身にはコピーさせない。
				if(tempModel != null && id.equals(tempModel.getID()) == false) {
					tempCell.setBackColler();
					event.acceptTransferModes(TransferMode.MOVE);
				}
			}
			event.consume();
		}
	};
	/**
	 * ドロップ退避メソッド
	 */
	protected EventHandler<DragEvent> OnOnDragExitedHandler = new EventHandler<DragEvent>() {

		@Override
		public void handle(DragEvent event) {
			if(event.getDragboard().hasString()) {
				String id = event.getDragboard().getString();
				// 自分自身の場合は何もしない
				if(tempModel == null || id.equals(tempModel.getID()) == false) {
					tempCell.clearBackColler();
				}
			}
			event.consume();
		}
	};
	/**
	 * ドロップメソッド
	 */
	protected EventHandler<DragEvent> onDragDroppedHandler = new EventHandler<DragEvent>() {

		@Override
		public void handle(DragEvent event) {
			// The dragged model is taken from the cache by the dragboard ID, and dropping a node
			// onto itself does nothing.
			if(tempModel.getID() == null) {
				return;
			}
			// 自分自身にはコピーさせない。
			FlagCellModel model = cache.get(event.getDragboard().getString());
			if(tempModel.getID().equals(model.getID())) {
				return;
			}
			// ドラッグしているモデルを保持
			TreeItem<FlagCellModel> dragItem = search(parentTree.getRoot(), model);
			if(dragItem == null) {
				dragItem = new TreeItem<FlagCellModel>(model);
			}
			// 転送先を取得
			TreeItem<FlagCellModel> dropItem = search(parentTree.getRoot(), tempModel);
			// ドロップモデルが移動の場合はもとの情報を削除
			if(event.getTransferMode() == TransferMode.MOVE) {
				// For a move the item is first removed from its old parent by ID so it does not
				// appear twice; dropping on a file then inserts it into that file's parent, and
				// dropping on a folder inserts it into the folder, both passing the target's ID.
				if(dragItem.getParent() != null) {
					((FilterableTreeItem<FlagCellModel>)dragItem.getParent()).deleteItem(model.getID());
				}
			}
			// ツリーに追加
			if(dropItem.getValue().getFileType() == FileType.FILE) {
				((FilterableTreeItem<FlagCellModel>)dropItem.getParent()).addNextItem(tempModel.getID(), dragItem);
			} else if(dropItem.getValue().getFileType() == FileType.DIRECTORY) {
				((FilterableTreeItem<FlagCellModel>)dropItem).addNextItem(tempModel.getID(), dragItem);
			}
			// ドロップ完了を通知
			event.setDropCompleted(true);
            event.consume();
		}
	};
	/**
	 * ドロップ完了メソッド
	 */
	protected EventHandler<DragEvent> onDragDoneHandler = new EventHandler<DragEvent>() {

		@Override
		public void handle(DragEvent event) {
			// Runs on the source cell after the drop and saves the whole tree from its root, so
			// the new order reaches the file; on a save error the trace is printed and the event
			// is left unconsumed.
			if(tempModel != null && tempModel.getID() == null) {
				return;
			}
			try {
				FlagTreeDAO dao = new FlagTreeDAO(seriesName, titleName);
				dao.saveData((FilterableTreeItem<FlagCellModel>) parentTree.getRoot());
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			event.consume();
		}
	};

	/**
	 * ドラッグ中のセルに移動先バーを表示
	 */
	private void setBackColler() {
		// Draws a horizontal bar 3 pixels above the cell's bottom edge, inset 5 pixels from each
		// side; for a 200 by 60 cell it runs from (5, 57) to (195, 57). Clearing first keeps it to
		// one bar.
		moveLine.getElements().clear();
		moveLine.getElements().add(new MoveTo(5, cellContainer.getHeight() - 3));
		moveLine.getElements().add(new LineTo(cellContainer.getWidth() - 5 , cellContainer.getHeight() - 3));
	}
	/**
	 * 移動先バーを消去
	 */
	private void clearBackColler() {
		// The path stays in the layout with no elements, so nothing is drawn.
		moveLine.getElements().clear();
	}

	/**
	 * ツリー検索
	 */
	private TreeItem<FlagCellModel> search(FlagCellModel searchKey) {
		// Searches the whole tree starting at its root.
		return search(parentTree.getRoot(), searchKey);
	}

	/**
	 * 検索本体
	 */
	private TreeItem<FlagCellModel> search(TreeItem<FlagCellModel> parentItem, FlagCellModel searchKey) {
		// Depth-first search that compares values by reference and returns the first match, or
		// null when none matches; the given item must not be null.
		TreeItem<FlagCellModel> result = null;
		if(parentItem.getValue() == searchKey) {
			result = parentItem;
		} else if(parentItem.isLeaf() == false) {
			for (TreeItem<FlagCellModel> childItem : parentItem.getChildren()) {
				result = search(childItem, searchKey);
				if(result != null)
					break;
			}
		}
		return result;
	}

	public FlagCell(FlagPane subplotPane, TreeView<FlagCellModel> tree,
										Map<String, FlagCellModel> map,
										String seriesName,
										String titleName) {
		// Shared state is stored before the nodes are built, and each cell registers its own
		// handler objects, which act on that cell's tempModel.
		super();
		this.subplotPane = subplotPane;
		this.parentTree = tree;
		this.cache = map;
		this.seriesName = seriesName;
		this.titleName = titleName;
		// コンポーネント初期化
		initComponent();
		// スタイル初期化
		initStyle();

		// ドラッグロジック設定
		setOnDragDetected(onDragDetectedHandler);
		setOnDragDone(onDragDoneHandler);
		setOnDragOver(onDragOverHandler);
		setOnDragDropped(onDragDroppedHandler);
		setOnDragExited(OnOnDragExitedHandler);
	}

	private void initStyle() {
		this.sceneName.setFont(new Font("System Bold", 18));
	}

	private void initComponent() {
		// Builds the cell's graphic once: a header row with icon and name, an outline text that
		// takes spare height, a tag row, and the red move bar at the bottom; updateItem only
		// fills, shows or hides these nodes.
		cellContainer = new VBox();
		{
			HBox sceneNameHbox = new HBox();
			cellContainer.getChildren().add(sceneNameHbox);
			VBox.setVgrow(sceneNameHbox, Priority.NEVER);// 高さ固定
			sceneNameHbox.setStyle("-fx-spacing: 3;");
			{
				ivCategory = new ImageView();
				sceneNameHbox.getChildren().add(ivCategory);
			}
			{
				sceneName = new Text();
				sceneNameHbox.getChildren().add(sceneName);
				VBox.setVgrow(sceneName, Priority.NEVER);// 高さ固定
			}
		}
		{
			outline = new Text();
			cellContainer.getChildren().add(outline);
			VBox.setVgrow(outline, Priority.ALWAYS);
		}
		{
			tagContainer = new HBox();
			cellContainer.getChildren().add(tagContainer);
			VBox.setVgrow(tagContainer, Priority.NEVER);// 高さ固定
		}
		{
			moveLine = new Path();
			// No fill, so only the stroked bar shows.
			moveLine.setFill(null);
			moveLine.setStroke(Color.RED);
			moveLine.setStrokeWidth(5D);
			cellContainer.getChildren().add(moveLine);
		}
	}

	@Override
	protected void updateItem(FlagCellModel item, boolean empty) {
		super.updateItem(item, empty);
		// ドラッグアンドドロップ用
		this.tempModel = item;
		// Both fields are refreshed on every call so the drag handlers act on whatever item this
		// cell shows now.
		tempCell = this;
		// 横幅を設定
		if(bound == false) {
			// Wrap width follows the tree width minus 25; a 400-pixel tree gives 375.
			this.outline.wrappingWidthProperty().bind(getTreeView().widthProperty().subtract(25));
			bound = true;
		}
		// Empty cells show nothing, and tempModel is now null, which the drag handlers check.
		if(empty) {
			setText(null);
			setGraphic(null);
		} else {

			if(item.getFileType() == FileType.DIRECTORY) {
				ivCategory.setImage(ResourceManager.getInstance().getDirImage());
				this.sceneName.setText(item.toString());
				this.outline.setText("");
				// Unmanaged nodes take no layout space, so a folder cell is only as tall as its
				// header row.
				this.outline.setManaged(false);
				this.tagContainer.getChildren().clear();
				this.tagContainer.setManaged(false);
				this.setContextMenu(getMenu(item));
			} else if(item.getFileType() == FileType.FILE) {
				ivCategory.setImage(ResourceManager.getInstance().getFileImage());
				try {
					// Flag data is read from storage on every update of a file cell.
					FlagDAO dao = new FlagDAO(seriesName, titleName, item.getFileName());
					FlagModel flagModel = dao.loadData();
					if(flagModel != null) {
						this.sceneName.setText(flagModel.getTextName());
						this.outline.setText(flagModel.getDescription());
						this.tagContainer.getChildren().clear();
						if(flagModel.getTags() != null) {
							// Tags are split on single spaces and empty pieces skipped; "a  b"
							// gives a, an empty piece and b, so two links.
							String[] tags = flagModel.getTags().split(" ", -1);
							for (int i = 0; i < tags.length; i++) {
								String tagName = tags[i];
								if(tagName.length() > 0) {
									this.tagContainer.getChildren().add(createTagLink(tagName));
								}
							}
						}
						// The outline and the tag row take space only when they have content.
						if(outline.getText().length() > 0) {
							this.outline.setManaged(true);
						} else {
							this.outline.setManaged(false);
						}
						if(tagContainer.getChildren().size() > 0) {
							this.tagContainer.setManaged(true);
						} else {
							this.tagContainer.setManaged(false);
						}
					} else {
						// Without flag data the file name is shown, and a missing file is reported
						// in the outline.
						this.sceneName.setText(item.getFileName());
						this.outline.setText("");
						this.outline.setManaged(false);
						this.tagContainer.getChildren().clear();
						this.tagContainer.setManaged(false);
						if(dao.existsFile() == false) {
							this.outline.setManaged(true);
							this.outline.setText("ファイルがありませんので削除してください");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// File cells have no context menu, which also drops a menu left over from a folder
				// this cell showed earlier.
				this.setContextMenu(null);
			}
			setGraphic(cellContainer);
		}
	}

	private Hyperlink createTagLink(final String tagName) {
		Hyperlink link = new Hyperlink(tagName);
		link.setTextFill(Color.PALEVIOLETRED);
		link.setOnMouseClicked(event -> {
				// Only a primary-button click with a click count of 2 or more starts a search.
				boolean isDoubleClickLink = event.getButton().equals(MouseButton.PRIMARY) && (event.getClickCount() >= 2);
				if(isDoubleClickLink) {
					try {
						subplotPane.setSearchText(tagName);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		return link;
	}

	/**
	 * The single entry renames the node: it is hidden while the dialog is open, a cancelled or
	 * empty name changes nothing, and otherwise the model's name property is set, the whole tree
	 * saved and the view pane refreshed.
	 */
	public ContextMenu getMenu(final FlagCellModel model) {
		ContextMenu menu = new ContextMenu();

		{
			MenuItem rename = new MenuItem("　フラグ名の変更　");
			rename.setOnAction(event -> {
				rename.setVisible(false);
				Optional<DialogData> dialogData = displayDirDialog();
				if(dialogData.isPresent() && dialogData.get().getName().length() > 0) {
					DialogData data = dialogData.get();
					model.sceneNameProperty().set(data.getName());
					try {
						FlagTreeDAO dao = new FlagTreeDAO(seriesName, titleName);
						dao.saveData((FilterableTreeItem<FlagCellModel>) parentTree.getRoot());
						ResourceManager.getInstance().refreshViewPane();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				rename.setVisible(true);
			});
			menu.getItems().add(rename);
		}

		return menu;
	}

	private Optional<DialogData> displayDirDialog() {
		// ダイアログを生成
		Dialog<DialogData> dialog = new Dialog<>();
		// Places the dialog 200 pixels right of and 300 pixels below the position ResourceManager
		// reports.
		dialog.setX(ResourceManager.getInstance().getX() + 200);
		dialog.setY(ResourceManager.getInstance().getY() + 300);
		dialog.setTitle("フォルダ名の変更");
		dialog.setHeaderText("フォルダ名を変更します。 " + "\n" + "フォルダ名を入力してください。");
		dialog.setResizable(true);
		dialog.getDialogPane().setPrefSize(480, 320);

		// ダイアログのレイアウトを設定
		GridPane grid = new GridPane();
		grid.setAlignment(Pos.CENTER);
		grid.setHgap(10);
		grid.setVgap(10);
		grid.setPadding(new Insets(20, 35, 20, 35));
		dialog.getDialogPane().setContent(grid);

		// 入力欄を設定
		Label nameLabel = new Label("フォルダ名: ");
		TextField nameField = new TextField();
		// runLater defers the focus request until the dialog has been built and shown.
		Platform.runLater(() -> nameField.requestFocus());
		nameField.setPrefWidth(300);
		grid.add(nameLabel, 1, 1);
		grid.add(nameField, 2, 1);

		// ダイアログのボタンを設定
		ButtonType cancelButtonType = new ButtonType("キャンセル", ButtonBar.ButtonData.CANCEL_CLOSE);
		ButtonType buttonTypeOk = new ButtonType("決定", ButtonBar.ButtonData.OK_DONE);
		dialog.getDialogPane().getButtonTypes().addAll(cancelButtonType, buttonTypeOk);

		// ダイアログのボタン押下時の処理を定義
		dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
			@Override
			public DialogData call(ButtonType b) {

				// Only the OK button yields data; any other button returns null, which showAndWait
				// turns into an empty Optional.
				if (b == buttonTypeOk) {
					return new DialogData(
							nameField.getText()
							);
				}
				return null;
			}

		});

		return dialog.showAndWait();
	}

	/**
	 * Carries the name typed into the dialog.
	 */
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
