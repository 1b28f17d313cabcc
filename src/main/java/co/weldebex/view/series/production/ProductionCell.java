/*
 * Renders one node of the production tree and lets file nodes be reordered by drag and drop. A
 * directory shows its name and a rename context menu; a file loads its stored record to show a
 * title, a description and tag links. Dragging puts the file's ID on the dragboard and its model
 * in a cache shared by the cells. The drop finds the tree items, moves the dragged one beside or
 * into the target, and the drag-done handler saves the whole tree to disk. A red line at the
 * bottom of a hovered cell marks the drop position.
 */
package co.weldebex.view.series.production;

import co.weldebex.constant.FileType;
import co.weldebex.dao.series.production.ProductionDAO;
import co.weldebex.dao.series.production.ProductionModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.series.production.dao.ProductionTreeDAO;

import java.util.Map;
import java.util.Optional;

import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.ButtonBar.ButtonData;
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

public class ProductionCell extends TreeCell<ProductionCellModel> {

	private ProductionPane subplotPane;
	private String seriesName;
	private VBox cellContainer;
	private ImageView ivCategory;
	private Text sceneName;
	private Text outline;
	private HBox tagContainer;
	private boolean bound = false;
	protected final TreeView<ProductionCellModel> parentTree;
	/**
	 * Shared by every cell of the tree. The dragboard carries only the ID text, so the drop target
	 * uses this map to get the dragged model back.
	 */
	protected final Map<String, ProductionCellModel> cache;
	/**
	 * The item this cell currently shows, reset on every updateItem because the TreeView reuses
	 * cells for different items.
	 */
	private ProductionCellModel tempModel;
	private ProductionCell tempCell;
	/**
	 * The drop indicator line: drawn while a drag is over this cell and cleared when the drag
	 * leaves.
	 */
	private Path moveLine;

	protected EventHandler<MouseEvent> onDragDetectedHandler = new EventHandler<MouseEvent>() {
		public void handle(MouseEvent event) {
			if (tempModel == null) {
				return;
			}
			// Only file entries can be dragged; directories and empty cells start no drag.
			if (tempModel.getFileType() != FileType.FILE) {
				return;
			}
			cache.put(tempModel.getID(), tempModel);
			if (tempModel.getID() == null) {
				return;
			}
			Dragboard tempDragboard = startDragAndDrop(TransferMode.MOVE);
			ClipboardContent content = new ClipboardContent();
			content.put(DataFormat.PLAIN_TEXT, tempModel.getID());
			tempDragboard.setContent(content);
			event.consume();
		}
	};

	protected EventHandler<DragEvent> onDragOverHandler = new EventHandler<DragEvent>() {
		public void handle(DragEvent event) {
			if (event.getDragboard().hasString()) {
				String draggedNodeId = event.getDragboard().getString();

				// A cell never accepts a drop of its own item. Any other cell draws the indicator
				// and accepts a move.
				if (tempModel != null && !draggedNodeId.equals(tempModel.getID())) {
					tempCell.setBackColler();
					event.acceptTransferModes(TransferMode.MOVE);
				}
			}
			event.consume();
		}
	};

	protected EventHandler<DragEvent> OnOnDragExitedHandler = new EventHandler<DragEvent>() {
		public void handle(DragEvent event) {
			if (event.getDragboard().hasString()) {
				String draggedNodeId = event.getDragboard().getString();
				if (tempModel == null) {
					// don't do anything
				} else if (!draggedNodeId.equals(tempModel.getID())) {
					tempCell.clearBackColler();
				}
			}
			event.consume();
		}
	};

	protected EventHandler<DragEvent> onDragDroppedHandler = new EventHandler<DragEvent>() {
		public void handle(DragEvent event) {
			if (tempModel.getID() == null) {
				return;
			}
			ProductionCellModel model = cache.get(event.getDragboard().getString());

			// Dropping an item onto itself changes nothing.
			if (tempModel.getID().equals(model.getID())) {
				return;
			}

			// Tree items are found by identity of the cell model. If the dragged model is no
			// longer in the tree, a fresh item wraps it.
			TreeItem<ProductionCellModel> dragItem = search(parentTree.getRoot(), model);
			if (dragItem == null) {
				dragItem = new TreeItem<ProductionCellModel>(model);
			}

			TreeItem<ProductionCellModel> dropItem = search(parentTree.getRoot(), tempModel);
			// For a move, the item is first taken out of its old parent by ID, so it is not listed
			// twice after insertion.
			if (event.getTransferMode() == TransferMode.MOVE) {
				if (dragItem.getParent() != null) {
					((FilterableTreeItem<ProductionCellModel>) dragItem.getParent())
							.deleteItem(model.getID());
				}
			}

			// On a file, the dragged item goes into the target's parent next to the target. On a
			// directory, it is passed to the directory itself, with the directory's own ID.
			if (dropItem.getValue().getFileType() == FileType.FILE) {
				((FilterableTreeItem<ProductionCellModel>) dropItem.getParent()).addNextItem(tempModel.getID(),
						dragItem);
			} else if (dropItem.getValue().getFileType() == FileType.DIRECTORY) {
				((FilterableTreeItem<ProductionCellModel>) dropItem).addNextItem(tempModel.getID(),
						dragItem);
			}
			event.setDropCompleted(true);
			event.consume();
		}
	};

	/**
	 * Runs on the source cell after the drop and writes the entire tree from its root. If saving
	 * fails, the error is printed and the event is left unconsumed.
	 */
	protected EventHandler<DragEvent> onDragDoneHandler = new EventHandler<DragEvent>() {
		@Override
		public void handle(DragEvent event) {
			if (tempModel != null && tempModel.getID() == null) {
				return;
			}
			try {
				ProductionTreeDAO seriesTreeDAO = new ProductionTreeDAO(seriesName);
				seriesTreeDAO.saveData((FilterableTreeItem<ProductionCellModel>) parentTree.getRoot());
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			event.consume();
		}
	};

	private void setBackColler() {
		moveLine.getElements().clear();
		moveLine.getElements().add(new MoveTo(5.0, cellContainer.getHeight() - 3));
		moveLine.getElements().add(new LineTo(cellContainer.getWidth() - 5, cellContainer.getHeight() - 3));
	}

	private void clearBackColler() {
		moveLine.getElements().clear();
	}

	private TreeItem<ProductionCellModel> search(ProductionCellModel item) {
		return search(parentTree.getRoot(), item);
	}

	/**
	 * Depth-first search by reference equality. It returns the first item whose value is exactly
	 * this model object, or null when none matches.
	 */
	private TreeItem<ProductionCellModel> search(TreeItem<ProductionCellModel> currentNode,
			ProductionCellModel itemToFind) {
		TreeItem<ProductionCellModel> result = null;

		if (currentNode.getValue() == itemToFind) {
			result = currentNode;
		} else if (!currentNode.isLeaf()) {
			for (TreeItem<ProductionCellModel> child : currentNode.getChildren()) {
				result = search(child, itemToFind);
				if (result != null) {
					break;
				}

			}
		}
		return result;
	}

	/**
	 * Builds the cell's nodes once and registers the drag handlers; later updateItem calls only
	 * change their contents.
	 */
	public ProductionCell(ProductionPane subplotPane, TreeView<ProductionCellModel> parentTree,
			Map<String, ProductionCellModel> cache, String seriesName) {
		this.subplotPane = subplotPane;
		this.parentTree = parentTree;
		this.cache = cache;
		this.seriesName = seriesName;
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

		HBox titleBox = new HBox();
		VBox.setVgrow(titleBox, Priority.NEVER);
		titleBox.setStyle("-fx-spacing: 3;");
		cellContainer.getChildren().add(titleBox);

		ivCategory = new ImageView();
		titleBox.getChildren().add(ivCategory);

		sceneName = new Text();
		VBox.setVgrow(sceneName, Priority.NEVER);
		titleBox.getChildren().add(sceneName);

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
	protected void updateItem(ProductionCellModel item, boolean empty) {
		super.updateItem(item, empty);
		tempModel = item;
		tempCell = this;
		// The description wrap width is bound once to the tree width minus 25 (a 400 px tree wraps
		// at 375 px); the flag stops it being rebound on every update.
		if (!bound) {
			outline.wrappingWidthProperty().bind(getTreeView().widthProperty().subtract(25));
			bound = true;
		}

		// Cells are reused, so an empty cell must drop the graphic left from its last item.
		if (empty) {
			setText(null);
			setGraphic(null);
		} else {
			if (item.getFileType() == FileType.DIRECTORY) {
				ivCategory.setImage(ResourceManager.getInstance().getDirImage());
				sceneName.setText(item.toString());
				outline.setText("");
				// Unmanaged nodes take no space in the VBox, so a directory row is only as tall as
				// its title.
				outline.setManaged(false);
				tagContainer.getChildren().clear();
				tagContainer.setManaged(false);
				setContextMenu(getMenu(item));
			} else if (item.getFileType() == FileType.FILE) {
				ivCategory.setImage(ResourceManager.getInstance().getFileImage());
				try {
					// The file's record is read from disk on every update of the cell.
					ProductionDAO dao = new ProductionDAO(seriesName, item.getFileName());
					ProductionModel model = dao.loadData();
					if (model != null) {
						sceneName.setText(model.getTextName());
						outline.setText(model.getDescription());
						tagContainer.getChildren().clear();
						if (model.getTags() != null) {
							// Tags are separated by spaces, and empty pieces are skipped. For
							// example, "a  b" splits into "a", "" and "b", which gives two links.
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
						// With no record, the file name is shown as the title. If the file is
						// missing as well, a message is shown in the outline asking the user to
						// delete the entry.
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
				// File rows get no context menu. Clearing it matters because a reused cell may
				// still hold a directory's menu.
				setContextMenu(null);
			}
			setGraphic(cellContainer);
		}
	}

	private Hyperlink createTagLink(String tagName) {
		Hyperlink link = new Hyperlink(tagName);
		link.setTextFill(Color.PALEVIOLETRED);
		// A double click with the primary button puts the tag into the pane's search text.
		link.setOnMouseClicked(event -> {
			boolean doubleClick = event.getButton().equals(MouseButton.PRIMARY) && event.getClickCount() >= 2;
			if (doubleClick) {
				try {
					subplotPane.setSearchText(tagName);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return link;
	}

	public ContextMenu getMenu(ProductionCellModel item) {
		ContextMenu contextMenu = new ContextMenu();
		final MenuItem changeName = new MenuItem("　参考作品名の変更　");
		// The menu item is hidden while the dialog is open. Only a non-empty name is applied; the
		// whole tree is then saved and the view refreshed.
		changeName.setOnAction(a -> {
			changeName.setVisible(false);
			Optional<DialogData> result = displayDirDialog();
			if (result.isPresent()) {
				if (result.get().getName().length() > 0) {
					item.sceneNameProperty().set(result.get().getName());
					try {
						new ProductionTreeDAO(seriesName).saveData((FilterableTreeItem<ProductionCellModel>) parentTree.getRoot());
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

		final TextField nameField = new TextField();
		final Label labelName = new Label("フォルダ名: ");
		// Deferred with runLater so the field gets focus after the dialog is shown.
		Platform.runLater(() -> nameField.requestFocus());
		nameField.setPrefWidth(300);

		grid.add(labelName, 1, 1);
		grid.add(nameField, 2, 1);

		final ButtonType buttonTypeCancel = new ButtonType("キャンセル", ButtonData.CANCEL_CLOSE);
		final ButtonType buttonTypeOk = new ButtonType("決定", ButtonData.OK_DONE);

		dialog.getDialogPane().getButtonTypes().addAll(buttonTypeCancel, buttonTypeOk);
		// Only the OK button produces a DialogData; cancel or closing yields null, which
		// showAndWait turns into an empty Optional.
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
