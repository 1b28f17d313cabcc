/*
 * Renders one node of the main plot tree and lets the user reorder file nodes by drag and drop.
 * Each cell keeps the model it currently shows, which the drag handlers use as the source when a
 * drag starts and as the target when something is dragged over or dropped on it. The dragged model
 * travels as its ID on the dragboard and is resolved through the cache map; on drop the tree items
 * are moved, and on drag done the source cell saves the whole tree. Directory cells show a name
 * and a rename menu; file cells reload name, outline and tags from MainPlotDAO on each update.
 */
package co.weldebex.view.title.mainplot;

import co.weldebex.constant.FileType;
import co.weldebex.dao.title.mainplot.MainPlotDAO;
import co.weldebex.dao.title.mainplot.MainPlotModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.title.mainplot.dao.MainplotTreeDAO;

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

public class MainplotCell extends TreeCell<MainplotCellModel> {

	private MainplotPane subplotPane;

	private String seriesName;
	private String titleName;

	private VBox cellContainer;
	private ImageView ivCategory;
	private Text sceneName;
	private Text outline;
	private HBox tagContainer;
	private boolean bound = false;
	/**
	 * Drops search this tree from its root, and saves write that root.
	 */
	protected final TreeView<MainplotCellModel> parentTree;
	/**
	 * Maps a model's ID to the model; dragDetected fills it so the drop handler can turn the
	 * dragboard string back into a model.
	 */
	protected final Map<String, MainplotCellModel> cache;

	/**
	 * Replaced on every updateItem; the drag handlers read it as drag source or drop target.
	 */
	private MainplotCellModel tempModel;
	private MainplotCell tempCell;

	private Path moveLine; // DnD時の罫線

	// dragDetected
	protected EventHandler<MouseEvent> onDragDetectedHandler = new EventHandler<MouseEvent>() {
		@Override
		public void handle(MouseEvent event) {
			// DnD対象はファイルのみ
			if (tempModel != null && tempModel.getFileType() == FileType.FILE) {
				// Only file nodes start a drag. The plain-text dragboard content is the ID under
				// which the model was just put into cache.
				cache.put(tempModel.getID(), tempModel);
				if (tempModel.getID() == null) {
					return;
				}

				Dragboard db = startDragAndDrop(TransferMode.MOVE);
				ClipboardContent clipboardContent = new ClipboardContent();
				clipboardContent.put(DataFormat.PLAIN_TEXT, tempModel.getID());
				db.setContent(clipboardContent);
				event.consume();
			}
		}
	};

	// dragOver [ターゲットセル(this)]
	protected EventHandler<DragEvent> onDragOverHandler = new EventHandler<DragEvent>() {
		@Override
		public void handle(DragEvent event) {
			// cellからのDrag
			if (event.getDragboard().hasString()) {
				// MOVE is accepted, and the red line drawn, only over a cell showing a different
				// model than the one dragged, so a node is never offered a drop onto itself.
				String tempID = event.getDragboard().getString();

				// 自分に関しては移動を許さない方針で
				if (tempModel != null && !tempID.equals(tempModel.getID())) {
					// 挿入位置の罫線を表示
					tempCell.setBackColler();
					event.acceptTransferModes(TransferMode.MOVE);
				}
			}
			event.consume();
		}
	};

	// ターゲットセルから外れたときの処理
	protected EventHandler<DragEvent> OnOnDragExitedHandler = new EventHandler<DragEvent>() {
		@Override
		public void handle(DragEvent event) {
			// cellからのDrag
			if (event.getDragboard().hasString()) {
				String tempID = event.getDragboard().getString();
				// 自分に関しては移動を許さない方針で
				if (tempModel != null && tempID.equals(tempModel.getID())) {

				} else {
					// The source cell never drew a line, since dragOver skips it, so only other
					// cells clear theirs.
					tempCell.clearBackColler();
				}
			}
			event.consume();
		}
	};

	// dragdrop
	protected EventHandler<DragEvent> onDragDroppedHandler = new EventHandler<DragEvent>() {
		@Override
		public void handle(DragEvent event) {
			// ターゲットDrop
			if (tempModel.getID() == null) {
				return;
			}
			MainplotCellModel model = cache.get(event.getDragboard().getString());

			if (tempModel.getID().equals(model.getID())) {
				// 自分に関しては移動を許さない方針で
				return;
			}

			// Both items are found by identity from the root. If the dragged model is not in the
			// tree, a new TreeItem wraps it; having no parent, it is only inserted, not removed.
			TreeItem<MainplotCellModel> dragItem = search(parentTree.getRoot(), model);
			if (dragItem == null) {
				dragItem = new TreeItem<>(model);
			}
			// For MOVE the dragged item is first removed from its old parent by ID. It is then
			// passed to addNextItem with the target's ID: on the target's parent when the target
			// is a file, on the target itself when it is a directory.
			TreeItem<MainplotCellModel> dropItem = search(parentTree.getRoot(), tempModel);
			{
				// 移動
				if (event.getTransferMode() == TransferMode.MOVE) {
					// 元セル ファイルの場合の削除
					if (dragItem.getParent() != null) {
						((FilterableTreeItem<MainplotCellModel>) dragItem.getParent())
								.deleteItem(model.getID());
					}
				}

				// 移動先indexの調整
				if (dropItem.getValue().getFileType() == FileType.FILE) {
					// 対象のセルがファイル
					((FilterableTreeItem<MainplotCellModel>) dropItem.getParent())
							.addNextItem(tempModel.getID(), dragItem);
				}
				else if (dropItem.getValue().getFileType() == FileType.DIRECTORY) {
					// 対象のセルがディレクトリ
										((FilterableTreeItem<MainplotCellModel>) dropItem).addNextItem(tempModel.getID(), dragItem);

				}
			}

			event.setDropCompleted(true);
			event.consume();
		}
	};

	// dragdone
	protected EventHandler<DragEvent> onDragDoneHandler = new EventHandler<DragEvent>() {
		@Override
		public void handle(DragEvent event) {
			// 保存処理
			if (tempModel != null && tempModel.getID() == null) {
				return;
			}
			else {
				// Runs on the source cell when its drag ends and saves the whole tree whether or
				// not a drop completed; a source with a null ID skips saving. A failed save prints
				// the trace and leaves the event unconsumed.
				try {
					MainplotTreeDAO dao = new MainplotTreeDAO(seriesName, titleName);
					dao.saveData((FilterableTreeItem<MainplotCellModel>) parentTree.getRoot());
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			}
			event.consume();
		}
	};

	/**
	 * Draws the insertion line near the cell's bottom edge: on a 300 by 60 container it runs from
	 * (5,57) to (295,57).
	 */
	private void setBackColler() {
		moveLine.getElements().clear();
		moveLine.getElements().add(new MoveTo(5, cellContainer.getHeight() - 3));
		moveLine.getElements().add(new LineTo(cellContainer.getWidth() - 5, cellContainer.getHeight() - 3));
	}

	private void clearBackColler() {
		moveLine.getElements().clear();
	}

	private TreeItem<MainplotCellModel> search(MainplotCellModel myModel) {
		return search(parentTree.getRoot(), myModel);
	}

	/**
	 * Depth-first search for the item whose value is this exact object (==, not equals); returns
	 * the first match or null.
	 */
	private TreeItem<MainplotCellModel> search(TreeItem<MainplotCellModel> currentItem,
			MainplotCellModel myModel) {

		TreeItem<MainplotCellModel> result = null;

		if (currentItem.getValue() == myModel) {
			result = currentItem;
		} else {
			if (!currentItem.isLeaf()) {
				for (TreeItem<MainplotCellModel> item : currentItem.getChildren()) {
					result = search(item, myModel);
					if (result != null) {
						break;
					}
				}
			}
		}
		return result;
	}

	// コンストラクタ
	public MainplotCell(MainplotPane subplotPane, TreeView<MainplotCellModel> parentTree,
			Map<String, MainplotCellModel> cache, String seriesName, String titleName) {
		this.subplotPane = subplotPane;
		this.parentTree = parentTree;
		this.cache = cache;
		this.seriesName = seriesName;
		this.titleName = titleName;
		// componentを初期化
		initComponent();
		// 表示書式を初期化
		initStyle();

		// onDragHandlerを設定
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
	 * Builds the nodes once per cell: icon and scene name in a top row, outline text, a tag row,
	 * then the initially empty red path used as the insertion line. updateItem refills these nodes
	 * on each reuse.
	 */
	private void initComponent() {
		cellContainer = new VBox();
		HBox titleContainer = new HBox();
		VBox.setVgrow(titleContainer, Priority.NEVER);
		titleContainer.setStyle("-fx-spacing: 3;");
		cellContainer.getChildren().add(titleContainer);
		ivCategory = new ImageView();
		titleContainer.getChildren().add(ivCategory);
		sceneName = new Text();
		VBox.setVgrow(sceneName, Priority.NEVER);
		titleContainer.getChildren().add(sceneName);
		outline = new Text();
		VBox.setVgrow(outline, Priority.ALWAYS);
		cellContainer.getChildren().add(outline);
		tagContainer = new HBox();
		VBox.setVgrow(tagContainer, Priority.NEVER);
		cellContainer.getChildren().add(tagContainer);

		moveLine = new Path();
		moveLine.setFill(null);
		moveLine.setStroke(Color.RED);
		moveLine.setStrokeWidth(5);
		cellContainer.getChildren().add(moveLine);
	}

	@Override
	protected void updateItem(MainplotCellModel mainPlotCellModel, boolean empty) {
		super.updateItem(mainPlotCellModel, empty);
		// Cells are reused, so these must follow whatever item the cell shows now for the drag
		// handlers to act on the right node.
		tempModel = mainPlotCellModel;
		tempCell = this;
		// Bound once, on the first update: a 400-pixel-wide tree wraps outlines at 375.
		if (!this.bound) {
			this.outline.wrappingWidthProperty().bind(this.getTreeView().widthProperty().subtract(25));
			this.bound = true;
		}

		if (empty) {
			setText(null);
			setGraphic(null);
		} else {
			// Outline and tags are emptied and unmanaged so the VBox gives them no space for a
			// directory.
			if (mainPlotCellModel.getFileType() == FileType.DIRECTORY) {
				// ディレクトリの場合
				this.ivCategory.setImage(ResourceManager.getInstance().getDirImage());
				this.sceneName.setText(mainPlotCellModel.toString());
				this.outline.setText("");
				this.outline.setManaged(false);
				this.tagContainer.getChildren().clear();
				this.tagContainer.setManaged(false);

				// コンテキストメニューの設定
				setContextMenu(getMenu(mainPlotCellModel));
			} else if (mainPlotCellModel.getFileType() == FileType.FILE) {
				// ファイルの場合
				this.ivCategory.setImage(ResourceManager.getInstance().getFileImage());
				try {
					MainPlotDAO dao = new MainPlotDAO(this.seriesName, this.titleName,
							mainPlotCellModel.getFileName());
					MainPlotModel model = dao.loadData();
					if (model != null) {
						this.sceneName.setText(model.getTextName());
						this.outline.setText(model.getDescription());
						this.tagContainer.getChildren().clear();
						if (model.getTags() != null) {
							// Empty pieces from repeated spaces are skipped: "a  b" splits into a,
							// empty, b and yields two links.
							String[] tags = model.getTags().split(" ", -1);
							for (int i = 0; i < tags.length; i++) {
								if (tags[i].length() > 0) {
									this.tagContainer.getChildren().add(this.createTagLink(tags[i]));
								}
							}
						}
						if (this.outline.getText().length() > 0) {
							this.outline.setManaged(true);
						} else {
							this.outline.setManaged(false);
						}
						if (this.tagContainer.getChildren().size() > 0) {
							this.tagContainer.setManaged(true);
						} else {
							this.tagContainer.setManaged(false);
						}
					} else {
						// With no loaded data the file name becomes the heading, and a missing
						// file adds a message asking to delete the node.
						this.sceneName.setText(mainPlotCellModel.getFileName());
						this.outline.setText("");
						this.outline.setManaged(false);
						this.tagContainer.getChildren().clear();
						this.tagContainer.setManaged(false);

						// ファイルがない場合
						if (dao.existsFile() == false) {
							this.outline.setManaged(true);
							this.outline.setText("ファイルがありませんので削除してください");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Clears any rename menu this reused cell set while it showed a directory.
				setContextMenu(null);
			}
			setGraphic(cellContainer);
		}
	}

	private Hyperlink createTagLink(final String tagStr) {
		Hyperlink link = new Hyperlink(tagStr);
		link.setTextFill(Color.PALEVIOLETRED);
		// Only a primary-button click with a click count of 2 or more sends the tag to the pane's
		// search text.
		link.setOnMouseClicked(event -> {
			if (event.getButton().equals(MouseButton.PRIMARY) && event.getClickCount() >= 2) {
				try {
					this.subplotPane.setSearchText(tagStr);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return link;
	}

	/**
	 * ツリーの右クリック用
	 */
	public ContextMenu getMenu(MainplotCellModel model) {
		ContextMenu menu = new ContextMenu();
		MenuItem item = new MenuItem("　サブプロット名の変更　");
		item.setOnAction(e -> {
			item.setVisible(false);

			Optional<DialogData> result = displayDirDialog();
			// Cancelling or entering an empty name changes nothing; otherwise the name is set on
			// the model, the tree saved and the view refreshed.
			if (result.isPresent() && result.get().getName().length() > 0) {
				model.sceneNameProperty().set(result.get().getName());
				try {
					MainplotTreeDAO dao = new MainplotTreeDAO(seriesName, titleName);
					dao.saveData((FilterableTreeItem<MainplotCellModel>) parentTree.getRoot());
					ResourceManager.getInstance().refreshViewPane();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}

			item.setVisible(true);
		});
		menu.getItems().add(item);
		return menu;
	}

	/**
	 * Blocks until closed; the converter yields DialogData only for the OK button, and its null
	 * for other buttons makes showAndWait return an empty Optional.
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

		Label lblGroupName = new Label("フォルダ名: ");
		final TextField tfName = new TextField();
		Platform.runLater(() -> tfName.requestFocus());
		tfName.setPrefWidth(300);
		grid.add(lblGroupName, 1, 1);
		grid.add(tfName, 2, 1);

		ButtonType buttonTypeCancel = new ButtonType("キャンセル", ButtonBar.ButtonData.CANCEL_CLOSE);
		ButtonType buttonTypeOk = new ButtonType("決定", ButtonBar.ButtonData.OK_DONE);
		dialog.getDialogPane().getButtonTypes().addAll(buttonTypeCancel, buttonTypeOk);

		dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
			@Override
			public DialogData call(ButtonType b) {
				if (b == buttonTypeOk) {
					return new DialogData(tfName.getText());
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
			return this.name;
		}
	}

}
