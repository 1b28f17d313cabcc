package co.weldebex.view.series.gadgetry;

import co.weldebex.constant.FileType;
import co.weldebex.dao.series.gadgetry.GadgetryDAO;
import co.weldebex.dao.series.gadgetry.GadgetryModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.series.gadgetry.dao.GadgetryTreeDAO;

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
 * Tree cell that shows a gadgetry item and lets files be dragged to a new position. The whole tree
 * is saved after each drag.
 */
public class GadgetryCell extends TreeCell<GadgetryCellModel> {
	private GadgetryPane subplotPane;
	private String seriesName;
	private VBox cellContainer;
	private ImageView ivCategory;
	// Scene name
	private Text sceneName;
	// Outline
	private Text outline;
	private HBox tagContainer;

	// Text bound
	private boolean bound = false;

	////////////////////////////////////////////////////////////////////////////////////
	protected final TreeView<GadgetryCellModel> parentTree;
	/**
	 * Shared map from ID to model, filled when a drag starts. The drop target resolves the
	 * dragboard string through this map.
	 */
	protected final Map<String, GadgetryCellModel> cache;
	/**
	 * The item this cell currently shows, reset on every updateItem. tempCell is always this cell.
	 */
	private GadgetryCellModel tempModel;
	private GadgetryCell tempCell;
	private Path moveLine;
	/**
	 * ドラッグ開始のタイミングで呼ばれます。
	 * 動作としては、ドラッグ対象をキャッシュに保存し、そのIDをドラッグボードに設定します。<br>
	 * なお、セルの種類がフォルダの場合はドラッグ移動やコピーアンドペーストをさせないようにします。
	 */
	protected EventHandler<MouseEvent> onDragDetectedHandler = new EventHandler<MouseEvent>() {
		@Override
		public void handle(MouseEvent event) {
			// Only files can be dragged. Directories never start a drag.
			if ((tempModel != null) && (tempModel.getFileType() == FileType.FILE)) {
				cache.put(tempModel.getID(), tempModel);
				if (tempModel.getID() == null) {
					return;
				}
				Dragboard db = startDragAndDrop(TransferMode.MOVE);
				ClipboardContent cc = new ClipboardContent();
				cc.put(DataFormat.PLAIN_TEXT, tempModel.getID());
				db.setContent(cc);
				event.consume();
			}
		}
	};

	private void setBackColler() {
		moveLine.getElements().clear();
		moveLine.getElements().add(new MoveTo(5, cellContainer.getHeight() - 3));
		moveLine.getElements().add(new LineTo(cellContainer.getWidth() - 5, cellContainer.getHeight() - 3));
	}

	private void clearBackColler() {
		moveLine.getElements().clear();
	}

	/**
	 * ドラッグ中のオブジェクトがドラッグ操作の有効範囲に入った場合に呼ばれます。
	 * 動作としては、ドロップを受け付けるようにその旨を引数のイベントに設定します。<br>
	 */
	protected EventHandler<DragEvent> onDragOverHandler = new EventHandler<DragEvent>() {
		@Override
		public void handle(DragEvent event) {
			//nullが渡されるケースがあるため、チェックする。
			if (event.getDragboard().hasString()) {
				//IDを取得
				String draggingItemId = event.getDragboard().getString();
				//移動先のTreeCellのIDが移動元のTreeCellのIDと異なる場合
				if ((tempModel != null) && !draggingItemId.equals(tempModel.getID())) {
					// A drop is accepted only when the target differs from the dragged item.
					tempCell.setBackColler();
					//ドロップを受け付ける旨を設定
					event.acceptTransferModes(TransferMode.MOVE);
				}
			}
			//引数のイベントを消費し、他の処理には伝播させないようにします。
			event.consume();
		}
	};

	/**
	 * ドラッグ中のオブジェクトがドラッグ操作の有効範囲から出た場合に呼ばれます。
	 * 動作としては、移動先を示す線を消去します。<br>
	 */
	protected EventHandler<DragEvent> OnOnDragExitedHandler = new EventHandler<DragEvent>() {
		@Override
		public void handle(DragEvent event) {
			//nullが渡されるケースがあるため、チェックする。
			if (event.getDragboard().hasString()) {
				//IDを取得
				String draggingItemId = event.getDragboard().getString();
				// The line is cleared unless this cell is the dragged item itself.
				if ((tempModel == null) || (!draggingItemId.equals(tempModel.getID()))) {
					tempCell.clearBackColler();
				}
			}
			event.consume();
		}
	};

	//キャッシュからドロップされたTreeCellを取得する
	protected EventHandler<DragEvent> onDragDroppedHandler = new EventHandler<DragEvent>() {
		@Override
		public void handle(DragEvent event) {
			if (tempModel.getID() == null) {
				return;
			}
			GadgetryCellModel model = cache.get(event.getDragboard().getString());
			//移動対象と、移動先のIDが同じ場合は処理しないようにします。
			// ignore next step if dragged are af the same
			if (tempModel.getID().equals(model.getID())) {
				return;
			}
			//移動元のTreeItemを取得します。
			TreeItem<GadgetryCellModel> dragItem = search(parentTree.getRoot(), model);
			if (dragItem == null) {
				dragItem = new TreeItem<>(model);
			}
			//移動先のTreeItemを取得します。
			TreeItem<GadgetryCellModel> dropItem = search(parentTree.getRoot(), tempModel);
			//移動元のTreeItemを削除します。
			// remove from prvious place
			if (event.getTransferMode() == TransferMode.MOVE) {
				// For a move, the item is removed from its old parent before it is inserted again.
				if (dragItem.getParent() != null) {
					((FilterableTreeItem<GadgetryCellModel>) dragItem.getParent()).deleteItem(model.getID());
				}
			}
			// add to new place
			if (dropItem.getValue().getFileType() == FileType.FILE) {
				((FilterableTreeItem<GadgetryCellModel>) dropItem.getParent()).addNextItem(tempModel.getID(),
						dragItem);
			} else if (dropItem.getValue().getFileType() == FileType.DIRECTORY) {
				((FilterableTreeItem<GadgetryCellModel>) dropItem).addNextItem(tempModel.getID(), dragItem);
			}
			//ドロップが完了した旨を設定します。
			event.setDropCompleted(true);
			//引数のイベントを消費し、他の処理には伝播させないようにします。
			event.consume();
		}
	};

	private TreeItem<GadgetryCellModel> search(GadgetryCellModel value) {
		return search(parentTree.getRoot(), value);
	}

	// 検索します
	private TreeItem<GadgetryCellModel> search(final TreeItem<GadgetryCellModel> currentNode,
			final GadgetryCellModel value) {
		// 検索した値を入れる変数を作成します
		TreeItem<GadgetryCellModel> result = null;

		// 見つかったかを判断します
		if (currentNode.getValue() == value) {
			// 見つかりました。result に currentNode を入れます
			result = currentNode;

		} else if (!currentNode.isLeaf()) {
			for (TreeItem<GadgetryCellModel> child : currentNode.getChildren()) {
				result = search(child, value);

				if (result != null) {
					// 見つかったので終了
					break;
				}
			}
		}

		return result;
	}

	protected EventHandler<DragEvent> onDragDoneHandler = new EventHandler<DragEvent>() {
		@Override
		public void handle(DragEvent event) {
			// Skips saving when the current item has a null ID. Otherwise the whole tree is saved
			// when the drag ends.
			if (tempModel != null && tempModel.getID() == null) {
				return;
			}
			try {
				new GadgetryTreeDAO(seriesName).saveData((FilterableTreeItem<GadgetryCellModel>) parentTree.getRoot());
			} catch (Exception e1) {
				e1.printStackTrace();
				return;
			}
			event.consume();
		}
	};

	public GadgetryCell(GadgetryPane subplotPane, TreeView<GadgetryCellModel> treeView,
			Map<String, GadgetryCellModel> map, String seriesName) {
		this.subplotPane = subplotPane;
		this.parentTree = treeView;
		this.cache = map;
		this.seriesName = seriesName;
		initComponent();
		initStyle();
		//ドラッグ開始時
		setOnDragDetected(onDragDetectedHandler);
		//ドラッグ終了時
		setOnDragDone(onDragDoneHandler);
		//ドロップオブジェクトがドラッグ、ドロップ操作の有効範囲に入ってきたとき
		setOnDragOver(onDragOverHandler);
		//マウスドロップ時
		setOnDragDropped(onDragDroppedHandler);
		//ドロップオブジェクトドラッグ、ドロップ操作の有効範囲から出たとき
		setOnDragExited(OnOnDragExitedHandler);
	}

	private void initStyle() {
		sceneName.setFont(new Font("System Bold", 18));
	}

	private void initComponent() {
		cellContainer = new VBox();
		//Scene name + category image
		HBox hbox = new HBox();
		VBox.setVgrow(hbox, Priority.NEVER);
		String style = "-fx-spacing: 3;";
		hbox.setStyle(style);
		cellContainer.getChildren().add(hbox);

		ivCategory = new ImageView();
		hbox.getChildren().add(ivCategory);

		sceneName = new Text();
		VBox.setVgrow(sceneName, Priority.NEVER);
		hbox.getChildren().add(sceneName);

		outline = new Text();
		VBox.setVgrow(outline, Priority.ALWAYS);
		cellContainer.getChildren().add(outline);

		tagContainer = new HBox();
		VBox.setVgrow(tagContainer, Priority.NEVER);
		cellContainer.getChildren().add(tagContainer);

		moveLine = new Path();
		moveLine.setFill(null);
		moveLine.setStroke(Color.RED);
		moveLine.setStrokeWidth(5.0);

		cellContainer.getChildren().add(moveLine);
	}

	@Override
	protected void updateItem(GadgetryCellModel item, boolean empty) {
		super.updateItem(item, empty);
		this.tempModel = item;
		tempCell = this;
		// The binding is made only once per cell, because cells are reused. Text wraps at the tree
		// width minus 25.
		if (!bound) {
			//Bind text fields to tree view width
			outline.wrappingWidthProperty().bind(getTreeView().widthProperty().subtract(25));
			bound = true;
		}

		if (empty) {
			setText(null);
			setGraphic(null);

		} else {
			if (item.getFileType() == FileType.DIRECTORY) {
				ivCategory.setImage(ResourceManager.getInstance().getDirImage());
				sceneName.setText(item.toString());
				outline.setText("");
				// Unmanaged nodes take no layout space, so directories show only the icon and
				// name.
				outline.setManaged(false);
				tagContainer.getChildren().clear();
				tagContainer.setManaged(false);

				//Set context menu
				setContextMenu(getMenu(item));
			} else if (item.getFileType() == FileType.FILE) {
				ivCategory.setImage(ResourceManager.getInstance().getFileImage());

				try {
					GadgetryDAO dao = new GadgetryDAO(seriesName, item.getFileName());
					GadgetryModel model = dao.loadData();
					if (model != null) {
						sceneName.setText(model.getTextName());
						outline.setText(model.getDescription());
						tagContainer.getChildren().clear();
						if (model.getTags() != null) {
							// Tags are separated by spaces. Empty pieces are skipped, so "a  b"
							// gives two links, not three.
							String[] tagsArray = model.getTags().split(" ", -1);
							for(int i=0; i<tagsArray.length; i++) {
								if (tagsArray[i].length()>0) {
									tagContainer.getChildren().add(createTagLink(tagsArray[i]));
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
						sceneName.setText(item.getFileName());
						outline.setText("");
						outline.setManaged(false);
						tagContainer.getChildren().clear();
						tagContainer.setManaged(false);
						// When the file is missing, a message asking to delete the entry replaces
						// the outline.
						if (!dao.existsFile()) {
							outline.setManaged(true);
							outline.setText("ファイルがありませんので削除してください");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Because cells are reused, the menu must be cleared here. Only directories get
				// the rename menu.
				setContextMenu(null);
			}

			setGraphic(cellContainer);
		}
	}

	private Hyperlink createTagLink(String tag) {
		Hyperlink hyperlink = new Hyperlink(tag);
		hyperlink.setTextFill(Color.PALEVIOLETRED);
		hyperlink.setOnMouseClicked(event -> {
			// A double click with the primary button searches for the tag.
			if (event.getButton().equals(MouseButton.PRIMARY) && event.getClickCount() >= 2) {
				try{
					subplotPane.setSearchText(tag);
				}catch(Exception e) {
					e.printStackTrace();
				}
			}
		});
		return hyperlink;
	}

	/**
	 * <div class="ja">
	 * ツリーセルのコンテキストメニューを取得します <br/>
	 * アイテム名の変更メニューを提供します。 <br/>
	 *</div>
	 *
	 * <div class="en">
	 *Get the context menu of the tree cell. <br/>
	 *It provides a menu item for renaming the item. <br/>
	 *</div>
	 *
	 * @param model <div class="ja">対象セルのモデル。</div>
	 * <div class="en">The model of the target cell.</div>
	 * @return <div class="ja">コンテキストメニュー</div>
	 * <div class="en">Context menu</div>
	 */
	public ContextMenu getMenu(GadgetryCellModel model) {
		ContextMenu contextMenu = new ContextMenu();
		MenuItem updateFolderName = new MenuItem("　アイテム名の変更　");
		// The menu item is hidden while the dialog is open. An empty or cancelled name changes
		// nothing. Otherwise the tree is saved and the view refreshed.
		updateFolderName.setOnAction((ActionEvent actionEvent) -> {
			updateFolderName.setVisible(false);
			Optional<GadgetryCell.DialogData> optValue = displayDirDialog();
			if (optValue.isPresent() && optValue.get().getName().length() > 0) {
				//フォルダ名の更新処理
				model.sceneNameProperty().set(optValue.get().getName());
				try {
					new GadgetryTreeDAO(seriesName).saveData((FilterableTreeItem<GadgetryCellModel>) parentTree.getRoot());
					ResourceManager.getInstance().refreshViewPane();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			updateFolderName.setVisible(true);
		});

		contextMenu.getItems().add(updateFolderName);
		return contextMenu;
	}

	private Optional<GadgetryCell.DialogData> displayDirDialog() {
		Dialog<GadgetryCell.DialogData> dialog = new Dialog<>();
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

		Label label1 = new Label("フォルダ名: ");
		final TextField text1 = new TextField();
		// Focus is deferred so it is requested after the dialog is shown.
		Platform.runLater(() -> text1.requestFocus());
		text1.setPrefWidth(300);

		grid.add(label1, 1, 1);
		grid.add(text1, 2, 1);

		ButtonType buttonTypeCancel = new ButtonType("キャンセル", ButtonBar.ButtonData.CANCEL_CLOSE);
		ButtonType buttonTypeOk = new ButtonType("決定", ButtonBar.ButtonData.OK_DONE);
		dialog.getDialogPane().getButtonTypes().addAll(buttonTypeCancel, buttonTypeOk);

		dialog.setResultConverter(new Callback<ButtonType, GadgetryCell.DialogData>() {
			@Override
			public GadgetryCell.DialogData call(ButtonType b) {

				if (b == buttonTypeOk) {
					return new DialogData(text1.getText());
				}
				// Any button other than OK yields null, so showAndWait returns an empty Optional.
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
