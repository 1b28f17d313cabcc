/*
 * Renders one theme tree node as a cell, lets the user reorder file nodes by drag and drop, and
 * lets them rename directory nodes from a context menu. updateItem records the shown model in
 * tempModel, which every drag handler reads to know which node this cell is. The cache map passed
 * in links the two ends of a drag: the source puts its model there under its ID, and the drop
 * target looks up the dragged ID to get the model back. After a drag ends or a rename, the whole
 * tree from the tree view's root is saved through ThemeTreeDAO.
 */
package co.weldebex.view.series.theme;

import co.weldebex.constant.FileType;
import co.weldebex.dao.series.theme.ThemeDAO;
import co.weldebex.dao.series.theme.ThemeModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.series.theme.dao.ThemeTreeDAO;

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

public class ThemeCell extends TreeCell<ThemeCellModel> {

	private ThemePane subplotPane;
	private String seriesName;
	private VBox cellContainer;
	private ImageView ivCategory;
	private Text sceneName;

	private Text outline;
	private HBox tagContainer;
	/**
	 * Set after the first updateItem so the outline's wrap-width binding is made only once per
	 * cell.
	 */
	private boolean bound = false;

	protected final TreeView<ThemeCellModel> parentTree;
	protected final Map<String, ThemeCellModel> cache;

	private ThemeCellModel tempModel;
	private ThemeCell tempCell;
	/**
	 * Red line drawn at the bottom of the cell while a drag hovers over it, marking it as the drop
	 * target.
	 */
	private Path moveLine;

	/**
	 * Only file nodes with an ID can be dragged. The dragboard carries just the ID as plain text,
	 * and the model goes into cache so the drop target can recover it.
	 */
	protected EventHandler<MouseEvent> onDragDetectedHandler = new EventHandler<MouseEvent>() {
		@Override
		public void handle(MouseEvent event) {

			if(ThemeCell.this.tempModel == null) {
				return;
			}
			if(ThemeCell.this.tempModel.getFileType() != FileType.FILE) {
				return;
			}

			cache.put(tempModel.getID(), tempModel);
			if(tempModel.getID() == null) {
				return;
			}
			Dragboard db = ThemeCell.this.startDragAndDrop(TransferMode.MOVE);
			ClipboardContent content = new ClipboardContent();

			content.put(DataFormat.PLAIN_TEXT, tempModel.getID());
			db.setContent(content);
			event.consume();
		}
	};
	/**
	 * Accepts a move and shows the marker only when the dragged ID differs from this cell's own,
	 * so a node is not dropped onto itself.
	 */
	protected EventHandler<DragEvent> onDragOverHandler = new EventHandler<DragEvent>() {
		@Override
		public void handle(DragEvent event) {

			if(event.getDragboard().hasString()) {
				String id = event.getDragboard().getString();

				if(tempModel != null && ! id.equals(tempModel.getID())) {
					tempCell.setBackColler();
					event.acceptTransferModes(TransferMode.MOVE);
				}
			}

			event.consume();
		}
	};
	/**
	 * Removes the marker when the drag leaves. Unlike onDragOverHandler, an empty cell also clears
	 * it.
	 */
	protected EventHandler<DragEvent> OnOnDragExitedHandler = new EventHandler<DragEvent>() {
		@Override
		public void handle(DragEvent event) {
			if(event.getDragboard().hasString()) {
				String id = event.getDragboard().getString();

				if(tempModel == null || ! id.equals(tempModel.getID())) {
					tempCell.clearBackColler();
				}
			}
			event.consume();
		}
	};
	/**
	 * Finds the dragged node's tree item by identity, or wraps the model in a new item if it is
	 * not in the tree. For a move it is first removed from its old parent. It is then inserted
	 * with addNextItem: within the target's parent for a file target, or inside a directory
	 * target.
	 */
	protected EventHandler<DragEvent> onDragDroppedHandler = new EventHandler<DragEvent>() {
		@Override
		public void handle(DragEvent event) {

			if(tempModel.getID() == null) {
				return;
			}
			ThemeCellModel model = cache.get(event.getDragboard().getString());

			if(tempModel.getID().equals(model.getID())) {
				return;
			}

			TreeItem<ThemeCellModel> dragItem = search(model);
			if(dragItem == null) {
				dragItem = new TreeItem<ThemeCellModel>(model);
			}

			TreeItem<ThemeCellModel> dropItem = search(tempModel);

			if(event.getTransferMode() == TransferMode.MOVE) {
				if(dragItem.getParent() != null) {
					((FilterableTreeItem<ThemeCellModel>) dragItem.getParent()).deleteItem(model.getID());
				}
			}

			if(dropItem.getValue().getFileType() == FileType.FILE) {
				((FilterableTreeItem<ThemeCellModel>) dropItem.getParent()).addNextItem(tempModel.getID(), dragItem);
			} else if(dropItem.getValue().getFileType() == FileType.DIRECTORY) {
				((FilterableTreeItem<ThemeCellModel>) dropItem).addNextItem(tempModel.getID(), dragItem);
			}


			event.setDropCompleted(true);
			event.consume();

		}
	};

	/**
	 * Saves the whole tree once the drag ends; a failure is printed and the event is left
	 * unconsumed.
	 */
	protected EventHandler<DragEvent> onDragDoneHandler = new EventHandler<DragEvent>() {
		@Override
		public void handle(DragEvent event) {

			if(tempModel != null && tempModel.getID() == null) {
				return;
			}

			try {
				ThemeTreeDAO dao = new ThemeTreeDAO(seriesName);
				dao.saveData((FilterableTreeItem<ThemeCellModel>) parentTree.getRoot());
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			event.consume();

		}
	};

	/**
	 * Draws the marker 3 pixels above the container's bottom, inset 5 pixels at each end: a 200 by
	 * 60 container gets a line from (5, 57) to (195, 57).
	 */
	private void setBackColler() {
		moveLine.getElements().clear();

		moveLine.getElements().add(new MoveTo(5, this.cellContainer.getHeight() - 3));
		moveLine.getElements().add(new LineTo(this.cellContainer.getWidth() - 5, this.cellContainer.getHeight() - 3));

	}
	private void clearBackColler() {
		this.moveLine.getElements().clear();
	}

	private TreeItem<ThemeCellModel> search(ThemeCellModel model){
		return this.search(this.parentTree.getRoot(), model);
	}

	/**
	 * Depth-first search by reference equality, not equals. It returns the first item whose value
	 * is that exact model, or null, and walks only the lists that getChildren returns.
	 */
	private TreeItem<ThemeCellModel> search(TreeItem<ThemeCellModel> root, ThemeCellModel model){
		TreeItem<ThemeCellModel> result = null;
		if (root.getValue() == model) {
			return root;
		}
		if (!root.isLeaf()) {
			for (TreeItem<ThemeCellModel> item : root.getChildren()) {
				result = search(item, model);
				if (result != null) {
					break;
				}
			}
		}

		return result;
	}

	public ThemeCell(ThemePane subplotPane,
			TreeView<ThemeCellModel> parentTree,
			Map<String, ThemeCellModel> cache,
			String seriesName) {
		super();

		this.subplotPane = subplotPane;
		this.parentTree = parentTree;
		this.cache = cache;
		this.seriesName = seriesName;

		// Components must exist before initStyle sets the name font.
		this.initComponent();

		this.initStyle();

		this.setOnDragDetected(onDragDetectedHandler);
		this.setOnDragDone(onDragDoneHandler);
		this.setOnDragOver(onDragOverHandler);
		this.setOnDragDropped(onDragDroppedHandler);
		this.setOnDragExited(OnOnDragExitedHandler);
	}

	private void initStyle() {
		this.sceneName.setFont(new Font("System Bold", 18));
	}

	private void initComponent() {
		this.cellContainer = new VBox();

		HBox headContainer = new HBox();
		VBox.setVgrow(headContainer, Priority.NEVER);
		headContainer.setStyle("-fx-spacing: 3;");
		this.cellContainer.getChildren().add(headContainer);

		this.ivCategory = new ImageView();
		headContainer.getChildren().add(ivCategory);
		this.sceneName = new Text();
		VBox.setVgrow(sceneName, Priority.NEVER);
		headContainer.getChildren().add(sceneName);

		this.outline = new Text();
		VBox.setVgrow(outline, Priority.ALWAYS);
		this.cellContainer.getChildren().add(outline);

		this.tagContainer = new HBox();
		VBox.setVgrow(tagContainer, Priority.NEVER);
		this.cellContainer.getChildren().add(tagContainer);

        this.moveLine = new Path();
        moveLine.setFill(null);
        moveLine.setStroke(Color.RED);
        moveLine.setStrokeWidth(5);
        this.cellContainer.getChildren().add(moveLine);
	}

	@Override
	protected void updateItem(ThemeCellModel item, boolean empty) {
		super.updateItem(item, empty);

		// The drag handlers read this model to know which node the cell shows; cells are reused,
		// so it changes with each update.
		this.tempModel = item;
		this.tempCell = this;

		// The binding waits for the first update, when the cell belongs to a tree view; the wrap
		// width tracks the tree's width minus 25 pixels.
		if(! this.bound) {
			this.outline.wrappingWidthProperty().bind(this.getTreeView().widthProperty().subtract(25));
			bound = true;
		}

		if(empty) {
			this.setText(null);
			this.setGraphic(null);
		} else {
			if(item.getFileType() == FileType.DIRECTORY) {
				this.ivCategory.setImage(ResourceManager.getInstance().getDirImage());
				this.sceneName.setText(item.toString());
				this.outline.setText("");
				// Unmanaged nodes take no layout space, so a directory shows only its icon and
				// name.
				this.outline.setManaged(false);
				this.tagContainer.getChildren().clear();
				this.tagContainer.setManaged(false);

				// Only directories get the rename menu; file cells clear it below.
				this.setContextMenu(getMenu(item));

			} else if(item.getFileType() == FileType.FILE) {
				this.ivCategory.setImage(ResourceManager.getInstance().getFileImage());

				try {
					// File cells reload their theme data on each update, so the name, description
					// and tags come from the file rather than the tree model.
					ThemeDAO dao = new ThemeDAO(this.seriesName, item.getFileName());

					ThemeModel model = dao.loadData();
					if(model != null) {
						this.sceneName.setText(model.getTextName());

						this.outline.setText(model.getDescription());
						this.tagContainer.getChildren().clear();
						if(model.getTags() != null) {
							// Splitting on single spaces with limit -1 yields empty pieces for
							// repeated spaces, and these are skipped: "a  b" gives two links.
							String[] tags = model.getTags().split(" ", -1);

							for(int i = 0; i < tags.length; i ++) {
								if(tags[i].length() <= 0) {
									continue;
								}

								this.tagContainer.getChildren().add(this.createTagLink(tags[i]));
							}
						}

						// The outline and the tag row take layout space only when they have
						// content.
						if(outline.getText().length() > 0) {
							outline.setManaged(true);
						} else {
							this.outline.setManaged(false);
						}
						if(this.tagContainer.getChildren().size() > 0) {
							this.tagContainer.setManaged(true);
						} else {
							this.tagContainer.setManaged(false);
						}
					} else {
						this.sceneName.setText(item.getFileName());
						this.outline.setText("");
						this.outline.setManaged(false);
						this.tagContainer.getChildren().clear();
						this.tagContainer.setManaged(false);
						// When no model was loaded and the file is missing, the outline shows a
						// message asking the user to delete the entry.
						if(!dao.existsFile()) {
							this.outline.setManaged(true);
							this.outline.setText("ファイルがありませんので削除してください");
						}
					}
				} catch (Exception e) {
					// Load failures are printed, and the name, outline and tags keep whatever the
					// reused cell showed before.
					e.printStackTrace();
				}

				this.setContextMenu(null);
			}
			this.setGraphic(this.cellContainer);
		}
	}

	/**
	 * Double-clicking a tag with the primary button puts the tag into the pane's search text.
	 */
	private Hyperlink createTagLink(final String tagName) {
		Hyperlink hyperlink = new Hyperlink(tagName);
		hyperlink.setTextFill(Color.PALEVIOLETRED);

		hyperlink.setOnMouseClicked(event -> {
            if (event.getButton().equals(MouseButton.PRIMARY)) {
                if (event.getClickCount() >= 2) {
                	try {
                		this.subplotPane.setSearchText(tagName);
					} catch (Exception e) {
						e.printStackTrace();
					}
                }
            }

		});


		return hyperlink;
	}

	/**
	 * Renaming changes only the display name through sceneNameProperty and keeps the ID, then
	 * saves the tree and refreshes the view. An empty name or a cancel changes nothing, and the
	 * menu item stays hidden while the dialog is open.
	 */
	public ContextMenu getMenu(ThemeCellModel model) {
		ContextMenu popup = new ContextMenu();

		MenuItem menuChange = new MenuItem("　テーマ名の変更　");
		menuChange.setOnAction(event -> {

			menuChange.setVisible(false);
			Optional<DialogData> result = this.displayDirDialog();

			if(result.isPresent() && result.get().getName().length() > 0) {
				model.sceneNameProperty().set(result.get().getName());
	    		try {
	    			ThemeTreeDAO dao = new ThemeTreeDAO(seriesName);
	    			dao.saveData((FilterableTreeItem<ThemeCellModel>) parentTree.getRoot());

	    			ResourceManager.getInstance().refreshViewPane();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			menuChange.setVisible(true);
   		});

		popup.getItems().add(menuChange);

		return popup;
	}

	/**
	 * Returns an empty Optional unless OK is pressed, since the converter maps any other button to
	 * null. The dialog sits 200 and 300 pixels from ResourceManager's reported position.
	 */
	private Optional<DialogData> displayDirDialog(){
		// Create the custom dialog.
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
		final TextField text1 = new TextField();

		// Deferred with runLater so the focus request runs after the dialog is built and shown.
		Platform.runLater(() -> text1.requestFocus());

		text1.setPrefWidth(300);

		grid.add(label, 1, 1);
		grid.add(text1, 2, 1);

		ButtonType buttonTypeCancel = new ButtonType("キャンセル", ButtonBar.ButtonData.CANCEL_CLOSE);
		ButtonType buttonTypeOk = new ButtonType("決定", ButtonBar.ButtonData.OK_DONE);

		dialog.getDialogPane().getButtonTypes().addAll(buttonTypeCancel, buttonTypeOk);

		dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
			@Override
			public DialogData call(ButtonType b) {

			    if (b == buttonTypeOk) {
			    	return new DialogData(text1.getText());
			    }

				return null;

			}
		});

		return dialog.showAndWait();
	}

    private class DialogData {
    	private String name;

    	DialogData(String name){
    		this.name = name;
    	}

		public String getName() {
			return name;
		}
    }
}
