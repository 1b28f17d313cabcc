/*
 * A TreeView cell for TargetCellModel items. Directories show an icon, a name and a rename menu;
 * files load their TargetModel and show its title, description and tag links. Each cell also
 * handles drag-and-drop of files. The source puts the file's ID on the dragboard and puts the
 * model in the shared cache. The target draws a red underline while hovered. The drop moves the
 * item next to the target file or into the target directory, and drag-done saves the whole tree
 * through TargetTreeDAO. The handlers rely on tempModel and tempCell, which updateItem refreshes
 * each time the cell is reused.
 */
package co.weldebex.view.series.target;

import co.weldebex.constant.FileType;
import co.weldebex.dao.series.target.TargetDAO;
import co.weldebex.dao.series.target.TargetModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.series.target.dao.TargetTreeDAO;

import java.util.Map;
import java.util.Optional;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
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

public class TargetCell extends TreeCell<TargetCellModel> {
	private TargetPane subplotPane;
	private String seriesName;
	// ここから下にGUI Component
	private VBox cellContainer;
	private ImageView ivCategory;
	private Text sceneName;
	private Text outline;
	private HBox tagContainer;

	private boolean bound = false;
	/**
	 * Used to search for tree items and to get the root that is saved.
	 */
	protected final TreeView<TargetCellModel> parentTree;
	/**
	 * Shared between cells: the source cell stores its model by ID so the drop target, usually
	 * another cell, can map the dragboard string back to the model.
	 */
	protected final Map<String, TargetCellModel> cache;

	/**
	 * The item last passed to updateItem; it is null while the cell is empty.
	 */
	private TargetCellModel tempModel;
	private TargetCell tempCell;
	/**
	 * Red path drawn along the bottom of the cell to mark where a drop will land.
	 */
	private Path moveLine;
	protected EventHandler<MouseEvent> onDragDetectedHandler = new EventHandler<MouseEvent>() {
		@Override
		public void handle(MouseEvent event) {
			// Only files can be dragged; drags started on directories are ignored.
			if (tempModel != null && tempModel.getFileType() == FileType.FILE) {
				cache.put(tempModel.getID(), tempModel);
				// Items without an ID are not put on the dragboard.
				if (tempModel.getID() == null) {
					return;
				}
				Dragboard db = startDragAndDrop(TransferMode.MOVE);
				ClipboardContent content = new ClipboardContent();
				// The ID goes on the dragboard as plain text; the other handlers read it back with
				// getString.
				content.put(DataFormat.PLAIN_TEXT, tempModel.getID());
				db.setContent(content);
				event.consume();
			}
		}
	};
	protected EventHandler<DragEvent> onDragOverHandler = new EventHandler<DragEvent>() {
		@Override
		public void handle(DragEvent event) {
			if (event.getDragboard().hasString()) {
				String id = event.getDragboard().getString();
				// Accepts the drop only when hovering an item other than the dragged one, so an
				// item cannot be dropped on itself.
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
			if (event.getDragboard().hasString()) {
				String id = event.getDragboard().getString();
				// Removes the underline when the drag leaves this cell.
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
			// Here tempModel is the drop target, and the dragged model is found through the cache.
			if (tempModel.getID() == null) {
				return;
			}
			TargetCellModel model = cache.get(event.getDragboard().getString());
			if (tempModel.getID().equals(model.getID())) {
				return;
			}
			// search compares by reference; if the dragged model is not in the tree, it is wrapped
			// in a new item.
			TreeItem<TargetCellModel> dragItem = search(parentTree.getRoot(), model);
			if (dragItem == null) {
				dragItem = new TreeItem<TargetCellModel>(model);
			}
			TreeItem<TargetCellModel> dropItem = search(parentTree.getRoot(), tempModel);
			// Detaches the dragged item from its old parent by ID before it is inserted again.
			if (event.getTransferMode() == TransferMode.MOVE && dragItem.getParent() != null) {
				((FilterableTreeItem<TargetCellModel>) dragItem.getParent()).deleteItem(model.getID());
			}
			// On a file target, the item is added to that file's parent through addNextItem with
			// the target's ID; on a directory target, it is added to the directory itself.
			if (dropItem.getValue().getFileType() == FileType.FILE) {
				FilterableTreeItem<TargetCellModel> parentItem = (FilterableTreeItem<TargetCellModel>) dropItem
						.getParent();
				parentItem.addNextItem(tempModel.getID(), dragItem);
			} else {
				if (dropItem.getValue().getFileType() == FileType.DIRECTORY) {
					FilterableTreeItem<TargetCellModel> parentItem = (FilterableTreeItem<TargetCellModel>) dropItem;
					parentItem.addNextItem(tempModel.getID(), dragItem);
				}
			}
			// Marks the drop as completed for the source cell's drag-done handler.
			event.setDropCompleted(true);
			event.consume();
		}
	};
	protected EventHandler<DragEvent> onDragDoneHandler = new EventHandler<DragEvent>() {
		@Override
		public void handle(DragEvent event) {
			// Runs on the source cell and saves the whole tree; a failed save is printed and the
			// event is left unconsumed.
			if (tempModel != null && tempModel.getID() == null) {
				return;
			}
			try {
				new TargetTreeDAO(seriesName).saveData((FilterableTreeItem<TargetCellModel>) parentTree.getRoot());
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			event.consume();
		}
	};

	/**
	 * Draws a line from 5px in on the left to 5px in on the right, 3px above the bottom, e.g. a
	 * 200x40 container gives (5,37) to (195,37).
	 */
	private void setBackColler() {
		moveLine.getElements().clear();
		MoveTo moveTo = new MoveTo(5.0, cellContainer.getHeight() - 3.0);
		moveLine.getElements().add(moveTo);
		LineTo lineTo = new LineTo(cellContainer.getWidth() - 5, cellContainer.getHeight() - 3.0);
		moveLine.getElements().add(lineTo);
	}

	private void clearBackColler() {
		moveLine.getElements().clear();
	}

	private TreeItem<TargetCellModel> search(TargetCellModel model) {
		return search(this.parentTree.getRoot(), model);
	}

	/**
	 * Depth-first search that matches by object identity and returns the first hit, or null when
	 * nothing matches.
	 */
	private TreeItem<TargetCellModel> search(TreeItem<TargetCellModel> item, TargetCellModel model) {
		TreeItem<TargetCellModel> result = null;

		if (item.getValue() == model) {
			result = item;
		} else if (!item.isLeaf()) {
			for (TreeItem<TargetCellModel> child : item.getChildren()) {
				result = search(child, model);
				if (result != null) {
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Components are built before the drag handlers are registered, because the handlers use
	 * moveLine and cellContainer.
	 */
	public TargetCell(TargetPane subplotPane, TreeView<TargetCellModel> parentTree,
			Map<String, TargetCellModel> cache, String seriesName) {
		this.subplotPane = subplotPane;
		this.parentTree = parentTree;
		this.cache = cache;
		this.seriesName = seriesName;
		initComponent();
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
	 * Builds a top row holding the icon and the name, then the outline text, the tag row and the
	 * drop line; the local tagContainer is the top row, while the field holds the tag row.
	 */
	private void initComponent() {
		cellContainer = new VBox();
		HBox tagContainer = new HBox();
		VBox.setVgrow(tagContainer, Priority.NEVER);
		tagContainer.setStyle("-fx-spacing: 3;");
		cellContainer.getChildren().add(tagContainer);
		ivCategory = new ImageView();
		tagContainer.getChildren().add(ivCategory);
		sceneName = new Text();
		VBox.setVgrow(sceneName, Priority.NEVER);
		tagContainer.getChildren().add(sceneName);
		outline = new Text();
		VBox.setVgrow(outline, Priority.ALWAYS);
		cellContainer.getChildren().add(outline);
		this.tagContainer = new HBox();
		VBox.setVgrow(this.tagContainer, Priority.NEVER);
		cellContainer.getChildren().add(this.tagContainer);
		moveLine = new Path();
		moveLine.setFill(null);
		moveLine.setStroke(Color.RED);
		moveLine.setStrokeWidth(5);
		cellContainer.getChildren().add(moveLine);
	}

	/**
	 * Cells are reused for different items, so every shown part and the context menu are reset on
	 * each call.
	 */
	@Override
	protected void updateItem(TargetCellModel model, boolean empty) {
		super.updateItem(model, empty);
		this.tempModel = model;
		this.tempCell = this;
		// getTreeView is only set once the cell belongs to a tree, so the wrap-width binding is
		// made on the first update and the bound flag stops it from being bound again.
		if (!bound) {
			this.outline.wrappingWidthProperty().bind((ObservableValue<? extends Number>) this.getTreeView()
					.widthProperty().subtract(25));
			bound = true;
		}
		if (empty) {
			this.setText(null);
			this.setGraphic(null);
		} else {
			if (model.getFileType() == FileType.DIRECTORY) {
				ivCategory.setImage(ResourceManager.getInstance().getDirImage());
				sceneName.setText(model.toString());
				this.outline.setText("");
				// Unmanaged nodes take no layout space, so directories show only the top row.
				this.outline.setManaged(false);
				this.tagContainer.getChildren().clear();
				this.tagContainer.setManaged(false);
				this.setContextMenu(getMenu(model));
			} else if (model.getFileType() == FileType.FILE) {
				ivCategory.setImage(ResourceManager.getInstance().getFileImage());
				try {
					// Reads the target data from disk on every update of a file cell.
					TargetDAO dao = new TargetDAO(seriesName, model.getFileName());
					TargetModel targetModel = dao.loadData();
					if (targetModel != null) {
						sceneName.setText(targetModel.getTextName());
						this.outline.setText(targetModel.getDescription());
						this.tagContainer.getChildren().clear();
						if (targetModel.getTags() != null) {
							// Tags are separated by spaces, and empty pieces are skipped, e.g. "a
							// b" splits into "a", "", "b" and gives two links.
							String[] tags = targetModel.getTags().split(" ", -1);
							for (int i = 0; i < tags.length; i++) {
								if (tags[i].length() > 0) {
									Hyperlink tagLink = createTagLink(tags[i]);
									this.tagContainer.getChildren().add(tagLink);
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
						// When no data was loaded, the file name is shown instead; if the file is
						// missing too, the outline asks the user to delete the entry.
						sceneName.setText(model.getFileName());
						outline.setText("");
						outline.setManaged(false);
						tagContainer.getChildren().clear();
						tagContainer.setManaged(false);
						if (!dao.existsFile()) {
							this.outline.setManaged(true);
							this.outline.setText("ファイルがありませんので削除してください");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Files get no context menu, so a reused cell does not keep a directory's rename
				// menu.
				this.setContextMenu(null);
			}
			this.setGraphic(cellContainer);
		}
	}

	/**
	 * A double click with the primary button puts the tag into the pane's search text.
	 */
	private Hyperlink createTagLink(String tag) {
		Hyperlink tagLink = new Hyperlink(tag);
		tagLink.setTextFill(Color.PALEVIOLETRED);
		tagLink.setOnMouseClicked(event -> {
			if (event.getButton().equals(MouseButton.PRIMARY)) {
				if (event.getClickCount() >= 2) {
					try {
						subplotPane.setSearchText(tag);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		return tagLink;
	}

	/**
	 * Hides the menu entry while the dialog is open. It renames only when a non-empty name is
	 * confirmed, then saves the whole tree and refreshes the view pane.
	 */
	public ContextMenu getMenu(TargetCellModel model) {
		ContextMenu menu = new ContextMenu();
		MenuItem editItem = new MenuItem("　ターゲット名の変更　");
		editItem.setOnAction((ActionEvent event) -> {
			editItem.setVisible(false);
			Optional<DialogData> result = displayDirDialog();
			if (result.isPresent() && result.get().getName().length() > 0) {
				model.sceneNameProperty().set(result.get().getName());
				try {
					TargetTreeDAO dao = new TargetTreeDAO(seriesName);
					dao.saveData((FilterableTreeItem<TargetCellModel>) parentTree.getRoot());
					ResourceManager.getInstance().refreshViewPane();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			editItem.setVisible(true);
		});
		menu.getItems().add(editItem);
		return menu;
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

	private Optional<DialogData> displayDirDialog() {
		// Create the custom dialog.
		Dialog<DialogData> dialog = new Dialog<>();
		// Places the dialog 200px right of and 300px below the position ResourceManager reports.
		dialog.setX(ResourceManager.getInstance().getX() + 200);
		dialog.setY(ResourceManager.getInstance().getY() + 300);
		dialog.setTitle("フォルダ名の変更");
		dialog.setHeaderText("フォルダ名を変更します。 \n" + "フォルダ名を入力してください。");
		dialog.setResizable(true);
		dialog.getDialogPane().setPrefSize(480, 320);

		// Create the name label and field.
		GridPane grid = new GridPane();
		grid.setAlignment(Pos.CENTER);
		grid.setHgap(10);
		grid.setVgap(10);
		grid.setPadding(new Insets(20, 35, 20, 35));

		dialog.getDialogPane().setContent(grid);

		Label nameLabel = new Label("フォルダ名: ");
		TextField nameField = new TextField();
		// Deferred so that focus is requested after the dialog has been shown.
		Platform.runLater(() -> nameField.requestFocus());
		nameField.setPrefWidth(300.0);
		grid.add(nameLabel, 1, 1);
		grid.add(nameField, 2, 1);

		ButtonType cancelButtonType = new ButtonType("キャンセル", ButtonBar.ButtonData.CANCEL_CLOSE);
		ButtonType buttonTypeOk = new ButtonType("決定", ButtonBar.ButtonData.OK_DONE);
		dialog.getDialogPane().getButtonTypes().addAll(cancelButtonType, buttonTypeOk);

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
}
