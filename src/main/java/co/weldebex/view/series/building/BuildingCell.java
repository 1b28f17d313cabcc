/*
 * Draws one node of the building tree and lets the user rearrange and rename nodes. Directories
 * show an icon, their name and a rename menu; files load their BuildingDAO record to show title,
 * description and clickable tags. Dragging moves a file node: the drag carries its id as plain
 * text, and the shared cache map supplies the model when it is dropped. The drop rearranges the
 * tree, and the source cell then saves the whole tree through BuildingTreeDAO. A red line at the
 * bottom of a cell marks the drop target while a drag hovers.
 */
package co.weldebex.view.series.building;

import co.weldebex.constant.FileType;
import co.weldebex.dao.series.building.BuildingDAO;
import co.weldebex.dao.series.building.BuildingModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.series.building.dao.BuildingTreeDAO;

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

public class BuildingCell extends TreeCell<BuildingCellModel> {

	private BuildingPane subplotPane;
	private String seriesName;
	private VBox cellContainer;
	private ImageView ivCategory;
	private Text sceneName;
	private Text outline;
	private HBox tagContainer;
	/**
	 * The wrapping-width binding needs getTreeView, which is only reached from updateItem; this
	 * flag keeps it to one binding per cell.
	 */
	private boolean bound = false;
	protected final TreeView<BuildingCellModel> parentTree;
	protected final Map<String, BuildingCellModel> cache;
	/**
	 * Item the cell currently shows, refreshed in updateItem and null for empty cells; the drag
	 * handlers read it as the source or target model.
	 */
	private BuildingCellModel tempModel;
	private BuildingCell tempCell;
	/**
	 * Drop indicator, empty except while a drag hovers over this cell.
	 */
	private Path moveLine;

	/**
	 * Only file nodes can be dragged. The model is put in cache under its id before the drag
	 * starts, so the drop handler, which may run on another cell, can find it from the plain-text
	 * id.
	 */
	protected EventHandler<MouseEvent> onDragDetectedHandler = new EventHandler<MouseEvent>() {
		public void handle(MouseEvent event) {
			if (tempModel == null) {
				return;
			}
			if (tempModel.getFileType() != FileType.FILE) {
				return;
			}

			cache.put(tempModel.getID(), tempModel);

			if (tempModel.getID() == null) {
				return;
			}

			Dragboard db = startDragAndDrop(TransferMode.MOVE);
			ClipboardContent content = new ClipboardContent();
			content.put(DataFormat.PLAIN_TEXT, tempModel.getID());
			db.setContent(content);

			event.consume();
		}
	};

	/**
	 * Accepts a move and draws the indicator only over a non-empty cell whose id differs from the
	 * dragged one, so a node is never accepted onto itself.
	 */
	protected EventHandler<DragEvent> onDragOverHandler = new EventHandler<DragEvent>() {
		public void handle(DragEvent event) {
			if (event.getDragboard().hasString()) {
				String tmpID = event.getDragboard().getString();

				if (tempModel != null && !tmpID.equals(tempModel.getID())) {
					tempCell.setBackColler();
					event.acceptTransferModes(TransferMode.MOVE);
				}
			}
			event.consume();
		};
	};

	/**
	 * Clears the indicator on leaving; this also runs for empty cells, where tempModel is null.
	 */
	protected EventHandler<DragEvent> OnOnDragExitedHandler = new EventHandler<DragEvent>() {
		public void handle(DragEvent event) {
			if (event.getDragboard().hasString()) {
				String tmpID = event.getDragboard().getString();

				if (tempModel == null || !tmpID.equals(tempModel.getID())) {// 別のItemに一瞬、移動します。
					tempCell.clearBackColler();
				}
			}
			event.consume();
		};
	};

	/**
	 * Both the dragged and target items are found by identity in the tree, and a dragged model not
	 * found is wrapped in a new TreeItem. Under MOVE the item is first deleted from its old
	 * parent. Then addNextItem is called with the target id: on the target's parent when the
	 * target is a file, on the target itself when it is a directory.
	 */
	protected EventHandler<DragEvent> onDragDroppedHandler = new EventHandler<DragEvent>() {
		public void handle(DragEvent event) {
			if (tempModel.getID() == null) {
				return;
			}

			BuildingCellModel model = cache
					.get(event.getDragboard().getString());

			if (tempModel.getID().equals(model.getID())) {// dropped onto itself
				return;
			}

			TreeItem<BuildingCellModel> dragItem = search(
					parentTree.getRoot(), model);
			if (dragItem == null) {
				dragItem = new TreeItem<BuildingCellModel>(model);
			}

			TreeItem<BuildingCellModel> dropItem = search(parentTree.getRoot(),
					tempModel);

			if (event.getTransferMode() == TransferMode.MOVE) {
				if (dragItem.getParent() != null) {
					((FilterableTreeItem) dragItem.getParent())
							.deleteItem(model.getID());
				}
			}
			if (dropItem.getValue().getFileType() == FileType.FILE) {
				((FilterableTreeItem) dropItem.getParent()).addNextItem(
						tempModel.getID(), dragItem);
			} else if (dropItem.getValue().getFileType() == FileType.DIRECTORY) {
				((FilterableTreeItem) dropItem).addNextItem(tempModel.getID(),
						dragItem);
			}
			event.setDropCompleted(true);

			event.consume();
		};
	};

	/**
	 * Runs on the source cell once the drag ends and saves the whole tree from its root, whether
	 * or not a drop happened; a save error is printed and the event is left unconsumed.
	 */
	protected EventHandler<DragEvent> onDragDoneHandler = new EventHandler<DragEvent>() {
		public void handle(DragEvent event) {
			if (tempModel != null && tempModel.getID() == null) {
				return;
			}

			BuildingTreeDAO dao;
			try {
				dao = new BuildingTreeDAO(seriesName);
				dao.saveData((FilterableTreeItem<BuildingCellModel>) parentTree
						.getRoot());
			} catch (Exception e1) {
				e1.printStackTrace();
				return;
			}

			event.consume();
		};
	};

	private void setBackColler() {
		moveLine.getElements().clear();
		moveLine.getElements().add(
				new MoveTo(5, cellContainer.getHeight() - 3));
		moveLine.getElements().add(
				new LineTo(cellContainer.getWidth() - 5, cellContainer
						.getHeight() - 3));
	}

	private void clearBackColler() {
		moveLine.getElements().clear();
	}

	private TreeItem<BuildingCellModel> search(BuildingCellModel model) {
		return search(parentTree.getRoot(), model);
	}

	/**
	 * Depth-first search comparing values by reference, not equals; it returns the first match or
	 * null. The parameter shadows the parentTree field.
	 */
	private TreeItem<BuildingCellModel> search(
			TreeItem<BuildingCellModel> parentTree, BuildingCellModel model) {
		TreeItem<BuildingCellModel> result = null;
		if (parentTree.getValue() == model) {
			result = parentTree;
		} else if (!parentTree.isLeaf()) {
			for (TreeItem<BuildingCellModel> child : parentTree.getChildren()) {
				result = search(child, model);
				if (result != null) {
					break;
				}
			}
		}
		return result;

	}

	public BuildingCell(BuildingPane subplotPane,
			TreeView<BuildingCellModel> tree,
			Map<String, BuildingCellModel> cache, String seriesName) {
		super();

		this.subplotPane = subplotPane;
		this.parentTree = tree;
		this.cache = cache;
		this.seriesName = seriesName;

		// Nodes are built before the handlers are set, since the handlers draw on moveLine and
		// cellContainer.
		initComponent();
		initStyle();

		setOnDragDetected(onDragDetectedHandler);
		setOnDragDone(onDragDoneHandler);
		setOnDragOver(onDragOverHandler);
		setOnDragDropped(onDragDroppedHandler);
		setOnDragExited(OnOnDragExitedHandler);
	}

	private void initStyle() {
		sceneName.setFont(new Font("System Bold", 18));
	}

	private void initComponent() {
		cellContainer = new VBox();
		HBox topLine = new HBox();
		VBox.setVgrow(topLine, Priority.NEVER);
		topLine.setStyle("-fx-spacing: 3;");
		cellContainer.getChildren().add(topLine);

		ivCategory = new ImageView();
		topLine.getChildren().add(ivCategory);

		sceneName = new Text();
		VBox.setVgrow(sceneName, Priority.NEVER);
		topLine.getChildren().add(sceneName);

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
	protected void updateItem(BuildingCellModel item, boolean empty) {
		super.updateItem(item, empty);

		// Cells are reused for different items, so each branch below resets every part of the
		// graphic.
		tempModel = item;
		tempCell = this;

		if (!bound) {
			outline.wrappingWidthProperty().bind(
					getTreeView().widthProperty().subtract(25));
			bound = true;
		}
		if (empty) {
			setText(null);
			setGraphic(null);
		} else {
			if (item.getFileType() == FileType.DIRECTORY) {
				ivCategory.setImage(ResourceManager.getInstance()
						.getDirImage());
				sceneName.setText(item.toString());
				outline.setText("");
				// Unmanaged nodes take no space in the VBox, so a directory collapses to its top
				// line.
				outline.setManaged(false);
				tagContainer.getChildren().clear();
				tagContainer.setManaged(false);
				setContextMenu(getMenu(item));
			} else if (item.getFileType() == FileType.FILE) {
				ivCategory.setImage(ResourceManager.getInstance()
						.getFileImage());
				// The record is read from disk on every update of a file cell.
				try {
					BuildingDAO dao = new BuildingDAO(seriesName,
							item.getFileName());
					BuildingModel model = dao.loadData();
					if (model != null) { // 加筆済み。
						sceneName.setText(model.getTextName());
						outline.setText(model.getDescription());
						tagContainer.getChildren().clear();
						if (model.getTags() != null) {
							// Splitting on single spaces with -1 leaves empty pieces for repeated
							// spaces, which are skipped: "a  b" gives "a", "", "b" and two links.
							String[] tagArray = model.getTags()
									.split(" ", -1);
							for (int i = 0; i < tagArray.length; i++) {
								if (tagArray[i].length() > 0) {
									Hyperlink link = createTagLink(tagArray[i]);
									tagContainer.getChildren().add(link);
								}
							}
						}

						// The outline and tag row take space only when they have content.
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
					} else { // 加筆していない。
						sceneName.setText(item.getFileName());
						outline.setText("");
						outline.setManaged(false);
						tagContainer.getChildren().clear();
						tagContainer.setManaged(false);
						// A file with no record whose file is also missing shows a notice in the
						// outline instead.
						if (!dao.existsFile()) {
							outline.setManaged(true);
							outline.setText("ファイルがありませんので削除してください");
						}
					}
				} catch (Exception e) {
					// On a read error the cell keeps whatever was set before the failure.
					e.printStackTrace();
				}
				setContextMenu(null);
			}
			setGraphic(cellContainer);
		}
	}

	private Hyperlink createTagLink(String targetWord) {
		Hyperlink link = new Hyperlink(targetWord);
		link.setTextFill(Color.PALEVIOLETRED);
		// Only a primary-button double click runs a search for this tag in the pane.
		link.setOnMouseClicked((event) -> {
			boolean isDoubleClicked = event.getButton().equals(
					MouseButton.PRIMARY)
					&& event.getClickCount() >= 2;
			if (isDoubleClicked) {
				try {
					subplotPane.setSearchText(targetWord);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});

		return link;
	}

	public ContextMenu getMenu(BuildingCellModel cellModel) {
		ContextMenu menu = new ContextMenu();

		MenuItem item = new MenuItem("　場所名の変更　");
		// The item is hidden while the dialog is open. A cancelled dialog or an empty name changes
		// nothing; otherwise the new name is set, the whole tree saved and the view refreshed.
		item.setOnAction((event) -> {
			item.setVisible(false);

			Optional<DialogData> result = displayDirDialog();
			if (result.isPresent() && result.get().getName().length() > 0) {
				cellModel.sceneNameProperty().set(result.get().getName());
				try {
					BuildingTreeDAO dao = new BuildingTreeDAO(seriesName);
					dao.saveData((FilterableTreeItem<BuildingCellModel>) parentTree
							.getRoot());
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
		final Label label = new Label("フォルダ名: ");
		final TextField nameField = new TextField();
		// runLater queues the focus request behind the current event, so it runs once the dialog
		// is showing.
		Platform.runLater(() -> nameField.requestFocus());
		nameField.setPrefWidth(300);
		grid.add(label, 1, 1);
		grid.add(nameField, 2, 1);
		ButtonType cancel = new ButtonType("キャンセル", ButtonBar.ButtonData.CANCEL_CLOSE);
		ButtonType buttonTypeOk = new ButtonType("決定", ButtonBar.ButtonData.OK_DONE);

		dialog.getDialogPane().getButtonTypes()
				.addAll(cancel, buttonTypeOk);
		// Only the OK button yields data; cancel returns null, which showAndWait turns into an
		// empty Optional.
		dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
			@Override
			public DialogData call(ButtonType b) {
				if (b == buttonTypeOk) {
					return new DialogData(nameField.getText());
				}
				return null;
			}
		});

		return dialog.showAndWait();
	}

	/**
	 * Carries the entered name out of the dialog.
	 */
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
