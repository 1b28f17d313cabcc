/*
 * Shows one node of the foreshadow tree, either a directory or a foreshadow file entry, and
 * supports reordering file entries by drag and drop. updateItem keeps the bound model in
 * tempModel. When a drag starts, the dragged model goes into the cache map passed to the
 * constructor, keyed by its ID, and that ID goes on the dragboard. The target cell looks the model
 * up in the cache, removes its tree item from the old parent and inserts it through addNextItem.
 * The source cell's drag-done handler then saves the whole tree with ForeshadowTreeDAO. File cells
 * read their title, description and tags from ForeshadowDAO on each update, and directory cells
 * get a rename menu.
 */
package co.weldebex.view.series.foreshadow;

import co.weldebex.constant.FileType;
import co.weldebex.dao.series.foreshadow.ForeshadowDAO;
import co.weldebex.dao.series.foreshadow.ForeshadowModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.series.foreshadow.dao.ForeshadowTreeDAO;

import java.util.Iterator;
import java.util.Map;
import java.util.Optional;

import javafx.application.Platform;
import javafx.event.ActionEvent;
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
 * 伏線ツリーのセル。ドラッグ＆ドロップによる並べ替えに対応する。
 *
 */
public class ForeshadowCell extends TreeCell<ForeshadowCellModel> {

	/**
	 * 伏線viewペイン
	 */
	private ForeshadowPane subplotPane;
	/**
	 * シリーズ名
	 */
	private String seriesName;
	/**
	 * ベース
	 */
	private VBox cellContainer;

	/**
	 * カテゴリアイコン（表現用） ファイル属性に応じて、表現を変更する
	 */
	private ImageView ivCategory;

	/**
	 * Title text in the top row. For file entries it comes from the loaded foreshadow model.
	 */
	private Text sceneName;
	/**
	 * Description text below the title. It is unmanaged when empty, so it takes no layout space.
	 */
	private Text outline;
	/**
	 * Row of tag links. It is unmanaged when it has no links.
	 */
	private HBox tagContainer;

	/**
	 * Makes the outline wrapping width be bound only once, on the first updateItem. Before then
	 * the cell has no tree view to bind to.
	 */
	private boolean bound = false;

	/**
	 * セルが属するツリー
	 */
	protected final TreeView<ForeshadowCellModel> parentTree;

	/**
	 * 選択された内容を一時保存しておくキャッシュ的なMap。
	 */
	protected final Map<String, ForeshadowCellModel> cache;

	/**
	 * ツリーノードにバインドされるモデル
	 */
	private ForeshadowCellModel tempModel;
	/**
	 * Set to this cell in updateItem. The drag handlers draw and clear the drop marker through it.
	 */
	private ForeshadowCell tempCell;

	/**
	 * Red line drawn along the bottom of the cell while an acceptable drag hovers over it, marking
	 * the drop position.
	 */
	private Path moveLine;

	/**
	 * Only file entries start a drag; directories and empty cells never do.
	 */
	protected EventHandler<MouseEvent> onDragDetectedHandler = new EventHandler<MouseEvent>() {
		// ドラッグの処理

		@Override
		public void handle(MouseEvent event) {

			// ドラッグはオリジナルのセルを使って実行されるので、ドラッグの開始ノード場所はバインドしている私が持っている
			if (tempModel != null && tempModel.getFileType() == FileType.FILE) {
				// The model is put into the cache before the null-ID check, keyed by its ID. A
				// drop handler holding the same map finds it from the dragboard string.
				cache.put(tempModel.getID(), tempModel);

				if (tempModel.getID() == null)
					return;

				// 転送モードがMOVEなオリジナルのツリーのセルドラッグボード
				Dragboard db = startDragAndDrop(TransferMode.MOVE);
				ClipboardContent content = new ClipboardContent();
				// このバリューはドロップによって受け取られるので、そのIDで一致する最新のバインドモデルを手繰ることができる
				content.put(DataFormat.PLAIN_TEXT, tempModel.getID());
				db.setContent(content);

				// The event is consumed only when a drag was actually started.
				event.consume();
			}
		}
	};

	protected EventHandler<DragEvent> onDragOverHandler = new EventHandler<DragEvent>() {

		@Override
		public void handle(DragEvent event) {
			// ドロップゾーンはオリジナルのセルのバインドモデル
			if (event.getDragboard().hasString()) {
				String id = event.getDragboard().getString();

				// A move is accepted, and the marker drawn, only when this cell has a model whose
				// ID differs from the dragged one. Dropping a node onto itself is never offered.
				if (tempModel != null && !id.equals(tempModel.getID())) {
					tempCell.setBackColler();
					event.acceptTransferModes(TransferMode.MOVE);
				}
			}
			event.consume();
		}
	};

	protected EventHandler<DragEvent> OnOnDragExitedHandler = new EventHandler<DragEvent>() {

		@Override
		public void handle(DragEvent event) {
			// ドロップゾーンはオリジナルのセルのバインドモデル
			if (event.getDragboard().hasString()) {
				String id = event.getDragboard().getString();
				// The marker is cleared under the opposite condition, covering every case in which
				// onDragOver could have drawn it.
				if (tempModel == null || !id.equals(tempModel.getID())) {
					tempCell.clearBackColler();
				}
			}
			event.consume();
		}
	};

	protected EventHandler<DragEvent> onDragDroppedHandler = new EventHandler<DragEvent>() {

		@Override
		public void handle(DragEvent event) {
			// ドラッグを開始したときに目的ノードと指示されたモデル
			if (tempModel.getID() == null)
				return;
			// ClipBoardのオブジェクトを元に、ドラッグしたセルモデルを取得
			ForeshadowCellModel model = cache.get(event.getDragboard().getString());

			// 移動させようとした先が自分と同じ場合は処理を中断。同一ノード移動不可
			if (tempModel.getID().equals(model.getID()))
				return;

			// The search compares models by reference from the tree root. If the cached model is
			// not in the tree, a plain TreeItem is made for it.
			TreeItem<ForeshadowCellModel> dragItem = search(parentTree.getRoot(), model);
			if (dragItem == null) {
				// ツリーに見つからない場合は、新たなノードを作成する
				dragItem = new TreeItem<>(model);
			}
			TreeItem<ForeshadowCellModel> dropItem = search(parentTree.getRoot(), tempModel);
			// 転送モードがmoveの場合、移動可能ノードへの削除処理を施す

			if (event.getTransferMode() == TransferMode.MOVE) {
				// Removing the item from its old parent first prevents it from being in two places
				// after the insert.
				if (dragItem.getParent() != null) {
					((FilterableTreeItem<ForeshadowCellModel>) dragItem.getParent()).deleteItem(model.getID());
				}
			}
			// A file target puts the dragged item among the target's siblings through the parent.
			// A directory target puts it into that directory. Both are keyed by the target's ID.
			if (dropItem.getValue().getFileType() == FileType.FILE) {
				((FilterableTreeItem<ForeshadowCellModel>) dropItem.getParent()).addNextItem(tempModel.getID(), dragItem);
			} else if (dropItem.getValue().getFileType() == FileType.DIRECTORY) {
				((FilterableTreeItem<ForeshadowCellModel>) dropItem).addNextItem(tempModel.getID(), dragItem);
			}

			event.setDropCompleted(true);

			event.consume();
		}
	};

	/**
	 * オリジナルセル自身のリスナー
	 */
	protected EventHandler<DragEvent> onDragDoneHandler = new EventHandler<DragEvent>() {

		@Override
		public void handle(DragEvent event) {
			// Runs on the source cell after a drag it started ends, whether or not a drop
			// completed. The whole tree is rewritten from the current root. If the save fails, the
			// error is printed and the event is not consumed.
			if (tempModel != null && tempModel.getID() == null)
				return;

			try {
				new ForeshadowTreeDAO(seriesName).saveData((FilterableTreeItem<ForeshadowCellModel>) parentTree.getRoot());
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			event.consume();
		}
	};

	private void setBackColler() {
		moveLine.getElements().clear();
		// The line runs 3 px above the bottom edge, inset 5 px at each side. A 200×40 container
		// gives a line from (5,37) to (195,37).
		moveLine.getElements().add(new MoveTo(5, cellContainer.getHeight() - 3));
		moveLine.getElements().add(new LineTo(cellContainer.getWidth() - 5, cellContainer.getHeight() - 3));
	}

	private void clearBackColler() {
		moveLine.getElements().clear();
	}

	private TreeItem<ForeshadowCellModel> search(ForeshadowCellModel searchModel) {
		return search(parentTree.getRoot(), searchModel);
	}

	/**
	 * 木から検索モデルを返します。
	 *
	 * @param item
	 * @param searchModel
	 * @return
	 */
	private TreeItem<ForeshadowCellModel> search(TreeItem<ForeshadowCellModel> item, ForeshadowCellModel searchModel) {
		// Depth-first search by reference equality that returns the first matching item, or null
		// when no node holds the model.
		TreeItem<ForeshadowCellModel> foundItem = null;
		if (item.getValue() == searchModel) {
			foundItem = item;
		} else if (!item.isLeaf()) {
			Iterator<TreeItem<ForeshadowCellModel>> items = item.getChildren().iterator();

			while (items.hasNext()) {
				foundItem = search(items.next(), searchModel);
				if (foundItem != null)
					break;
			}
		}
		return foundItem;
	}

	/**
	 * ForeshadowPaneのツリーにセットするセルのオブジェクト
	 *
	 * @param subplotPane
	 * @param parentTree
	 *            セルが属するツリー
	 * @param cache
	 */
	public ForeshadowCell(ForeshadowPane subplotPane, TreeView<ForeshadowCellModel> parentTree,
			Map<String, ForeshadowCellModel> cache, String seriesName) {
		this.subplotPane = subplotPane;
		this.parentTree = parentTree;
		this.cache = cache;
		this.seriesName = seriesName;
		initComponent();

		// initComponent must run first, because initStyle sets the font on the sceneName it
		// creates.
		initStyle();

		this.setOnDragDetected(onDragDetectedHandler);
		this.setOnDragDone(onDragDoneHandler);
		this.setOnDragOver(onDragOverHandler);
		this.setOnDragDropped(onDragDroppedHandler);
		this.setOnDragExited(OnOnDragExitedHandler);

	}

	private void initStyle() {
		sceneName.setFont(new Font("System Bold", 18));
	}

	/**
	 * The layout stacks a top row of icon and title, the outline text, the tag row and finally the
	 * drop-marker path.
	 */
	private void initComponent() {
		cellContainer = new VBox();
		HBox topPane = new HBox();
		VBox.setVgrow(topPane, Priority.NEVER);
		topPane.setStyle("-fx-spacing: 3;");
		cellContainer.getChildren().add(topPane);

		this.ivCategory = new ImageView();
		topPane.getChildren().add(ivCategory);

		// 1行目：先頭の大見出し部分
		this.sceneName = new Text();
		VBox.setVgrow(sceneName, Priority.NEVER);
		topPane.getChildren().add(sceneName);

		outline = new Text();
		VBox.setVgrow(outline, Priority.ALWAYS);
		cellContainer.getChildren().add(outline);

		this.tagContainer = new HBox();
		VBox.setVgrow(tagContainer, Priority.NEVER);
		cellContainer.getChildren().add(tagContainer);

		moveLine = new Path();
		moveLine.setFill(null);
		moveLine.setStroke(Color.RED);
		moveLine.setStrokeWidth(5);
		cellContainer.getChildren().add(moveLine);
	}

	@Override
	protected void updateItem(ForeshadowCellModel item, boolean empty) {
		super.updateItem(item, empty);
		// The handlers always act on whatever model this reused cell currently shows.
		tempModel = item;
		tempCell = this;

		if (!bound) {
			outline.wrappingWidthProperty().bind(getTreeView().widthProperty().subtract(25));
			bound = true;
		}
		if (empty) {
			setText(null);
			setGraphic(null);
		} else {
			// The outline and tags are unmanaged for directories, so a directory cell is only its
			// top row.
			if (item.getFileType() == FileType.DIRECTORY) {
				ivCategory.setImage(ResourceManager.getInstance().getDirImage());
				sceneName.setText(item.toString());
				outline.setText("");
				outline.setManaged(false);
				tagContainer.getChildren().clear();
				tagContainer.setManaged(false);

				setContextMenu(getMenu(item));

			} else if (item.getFileType() == FileType.FILE) {
				ivCategory.setImage(ResourceManager.getInstance().getFileImage());
				try {
					// The foreshadow file is read from disk on every update of a file cell, so
					// edits to it show on the next refresh.
					ForeshadowDAO dao = new ForeshadowDAO(seriesName, item.getFileName());
					ForeshadowModel model = dao.loadData();
					if (model != null) {
						sceneName.setText(model.getTextName());
						outline.setText(model.getDescription());
						tagContainer.getChildren().clear();
						if (model.getTags() != null) {
							// Tags are separated by single spaces. Empty parts are skipped, so "a
							// b" gives ["a","","b"] and two links.
							String[] tags = model.getTags().split(" ",-1);
							for (int index = 0; index < tags.length; index++) {
                                if (tags[index].length()>0) {
                                    tagContainer.getChildren().add(createTagLink(tags[index]));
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
						// When no model is loaded, the file name is used as the title. If the file
						// itself is missing, the outline is re-managed to show a prompt to delete
						// the entry.
						sceneName.setText(item.getFileName());
						outline.setText("");
						outline.setManaged(false);
						tagContainer.getChildren().clear();
						tagContainer.setManaged(false);
						if (dao.existsFile() == false) {
							outline.setManaged(true);
							outline.setText("ファイルがありませんので削除してください");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				//ファイルモデルの場合は、メニューをセットさせない
				setContextMenu(null);
			}
			setGraphic(cellContainer);
		}
	}

	/**
	 * タグのリンクを作成します。
	 *
	 * @param tag
	 * @return
	 */
	private Hyperlink createTagLink(String tag) {
		Hyperlink link = new Hyperlink(tag);
		link.setTextFill(Color.PALEVIOLETRED);
		link.setOnMouseClicked(event -> {

			// Only a double click with the primary button acts, copying the tag into the pane's
			// search text.
			boolean doubleClicked = event.getButton().equals(MouseButton.PRIMARY) && event.getClickCount() >= 2;
			if (doubleClicked) {
				try {
					subplotPane.setSearchText(tag);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return link;
	}

	/**
	 * 名前変更用のコンテキストメニューを作成します。
	 *
	 * @param item
	 */
	public ContextMenu getMenu(ForeshadowCellModel item) {
		ContextMenu contextMenu = new ContextMenu();

		MenuItem changeName = new MenuItem("　伏線＆謎名の変更　");
		changeName.setOnAction((ActionEvent event) -> {
			// 名前変更ダイアログを表示し、入力された名前で保存する
			changeName.setVisible(false);
			Optional<DialogData> result = displayDirDialog();
			if (result.isPresent()) {
				// A cancelled dialog gives an empty Optional, and an empty name is ignored. Only a
				// non-empty name changes the model, saves the whole tree and refreshes the view.
				if (result.get().getName().length() > 0) {
					item.sceneNameProperty().set(result.get().getName());
					try {
						ForeshadowTreeDAO dao = new ForeshadowTreeDAO(this.seriesName);
						dao.saveData((FilterableTreeItem<ForeshadowCellModel>) this.parentTree.getRoot());
						ResourceManager.getInstance().refreshViewPane();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			changeName.setVisible(true);
		});
		contextMenu.getItems().add(changeName);

		return contextMenu;
	}

	/**
	 * 入力フォームを表示し、入力された名前を保持して返す。
	 *
	 * @return
	 */
	private Optional<DialogData> displayDirDialog() {
		Dialog<DialogData> dialog = new Dialog<DialogData>();
		// The dialog is placed 200 px right of and 300 px below the position reported by
		// ResourceManager.
		dialog.setX(ResourceManager.getInstance().getX() + 200);
		dialog.setY(ResourceManager.getInstance().getY() + 300);
		dialog.setTitle("フォルダ名の変更");
		dialog.setHeaderText("フォルダ名を変更します。 \n" + "フォルダ名を入力してください。");
		dialog.setResizable(true);
		dialog.getDialogPane().setPrefSize(480, 320);
		GridPane grid = new GridPane();
		grid.setAlignment(Pos.CENTER);
		grid.setHgap(10);
		grid.setVgap(10);
		grid.setPadding(new Insets(20, 35, 20, 35));

		dialog.getDialogPane().setContent(grid);

		Label label1 = new Label("フォルダ名: ");
		final TextField text1 = new TextField();
		// The focus request is deferred with runLater so that it runs after the dialog is shown.
		Platform.runLater(() -> text1.requestFocus());
		// ダイアログ表示後にテキストフィールドへフォーカスを当てる

		text1.setPrefWidth(300);

		grid.add(label1, 1, 1);
		grid.add(text1, 2, 1);

		// ButtonTypeを作成
		ButtonType buttonCancel = new ButtonType("キャンセル", ButtonBar.ButtonData.CANCEL_CLOSE);
		ButtonType buttonTypeOk = new ButtonType("決定", ButtonBar.ButtonData.OK_DONE);
		dialog.getDialogPane().getButtonTypes().addAll(buttonCancel, buttonTypeOk);

		// 入力データ型（DialogData）の初期値とData型オブジェクトにデータをセットするメソッドを作成
		dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
			@Override
			public DialogData call(ButtonType b) {
				// Any button other than OK returns null, which showAndWait turns into an empty
				// Optional.
				if (b == buttonTypeOk) {
					return new DialogData(text1.getText());
				}
				return null;
			}
		});

		// ダイアログを表示し、入力されるのを待機
		return dialog.showAndWait();
	}

	/**
	 * Holds the name entered in the rename dialog.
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
