/*
 * Renders one place tree node and lets file nodes be dragged to a new position. A directory shows
 * a folder icon, its name and a rename menu; a file loads its PlaceModel through PlaceDAO to show
 * name, description and clickable tags. Dragging puts the file's ID on the dragboard and its model
 * into the cache map shared with the tree, so the drop target can look the model up by ID. The
 * drop moves the tree item, and on drag done the whole tree is saved through PlaceTreeDAO. The
 * handlers read tempModel and tempCell, which updateItem refreshes each time the cell is reused.
 */
package co.weldebex.view.series.place;

import co.weldebex.constant.FileType;
import co.weldebex.dao.series.place.PlaceDAO;
import co.weldebex.dao.series.place.PlaceModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.series.place.dao.PlaceTreeDAO;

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

public class PlaceCell extends TreeCell<PlaceCellModel> {
	private PlacePane subplotPane;

	private String seriesName;

	private VBox cellContainer;

	private ImageView ivCategory;

	private Text sceneName;
	private Text outline;
	private HBox tagContainer;

	/**
	 * Guards the one-time wrap-width binding in updateItem.
	 */
	private boolean bound = false;

	/**
	 * 親ツリーViewです。
	 */
	protected final TreeView<PlaceCellModel> parentTree;

	/**
	 * Shared with other cells: drag start stores the dragged model here by ID and the drop reads
	 * it back using the dragboard string.
	 */
	protected final Map<String, PlaceCellModel> cache;
	/**
	 * Item currently shown by this cell, set in updateItem; null while the cell is empty.
	 */
	private PlaceCellModel tempModel;
	/**
	 * Set to this cell by every updateItem call.
	 */
	private PlaceCell tempCell;

	/**
	 * Red line under the cell that marks where a dragged item will land.
	 */
	private Path moveLine;

	private void setBackColler() {
		moveLine.getElements().clear();
		// Draws from x 5 to width minus 5, 3 pixels above the bottom; for a 200 by 40 container
		// that is (5,37) to (195,37). The elements are cleared first so repeated drag-over events
		// do not stack lines.
		moveLine.getElements().add(new MoveTo(5, cellContainer.getHeight() - 3));
		moveLine.getElements().add(new LineTo(cellContainer.getWidth() - 5, cellContainer.getHeight() - 3));
	}

	private void clearBackColler() {
		moveLine.getElements().clear();
	}
	
	/**
	 * Searches the whole tree, starting from the root of parentTree.
	 */
	private TreeItem<PlaceCellModel> search(PlaceCellModel value) {
		return this.search(parentTree.getRoot(), value);
	}
	
	private TreeItem<PlaceCellModel> search(TreeItem<PlaceCellModel> parent, PlaceCellModel value) {
		TreeItem<PlaceCellModel> result = null;
		
		// Matches by reference, not equals, so only the exact model object held by a tree item is
		// found; returns the first hit in depth-first order, or null.
		if(parent.getValue() == value) {
			result = parent;
		} else if(!parent.isLeaf()) {
			//子ノードを探します。
			for(TreeItem<PlaceCellModel> item : parent.getChildren()) {
				result = search(item, value);
				if(result != null) return result;
			}
		}

		return result;
	}
	
	/**
	 * ファイル項目のドラッグを開始します。
	 */
	protected EventHandler<MouseEvent> onDragDetectedHandler = new EventHandler<MouseEvent>() {
		@Override
		public void handle(MouseEvent event) {
			// Only file items can be dragged; directories and empty cells ignore the gesture.
			if (tempModel == null || tempModel.getFileType() != FileType.FILE)
				return;

			// Registers the model so the drop handler, which may run on another cell, can resolve
			// the dragboard ID back to it.
			cache.put(tempModel.getID(), tempModel);

			if (tempModel.getID() == null)
				return;

			Dragboard dragboard = startDragAndDrop(TransferMode.MOVE);
			ClipboardContent content = new ClipboardContent();
			// The dragboard carries only the ID as plain text; the model itself is reached through
			// cache.
			content.put(DataFormat.PLAIN_TEXT, tempModel.getID());
			dragboard.setContent(content);

			event.consume();
		}
	};

	protected EventHandler<DragEvent> onDragOverHandler = new EventHandler<DragEvent>() {
		@Override
		public void handle(DragEvent event) {
			if (event.getDragboard().hasString()) {
				String id = event.getDragboard().getString();

				// Accepts a move only over a different item, never over the dragged item itself,
				// and draws the drop marker on this cell.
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

				// Removes the marker when the pointer leaves an empty cell or a cell other than
				// the dragged one.
				if (tempModel == null || !id.equals(tempModel.getID())) {
					tempCell.clearBackColler();
				}
			}

			event.consume();
		}
	};

	/**
	 * ドロップ時に項目を移動します。
	 */
	protected EventHandler<DragEvent> onDragDroppedHandler = new EventHandler<DragEvent>() {
		@Override
		public void handle(DragEvent event) {
			if(tempModel.getID() == null)
				return;

			// Resolves the dragged model through the shared cache, using the ID on the dragboard.
			PlaceCellModel model = cache.get(event.getDragboard().getString());

			if (tempModel.getID().equals(model.getID()))
				return;

			//ドラッグ元（子）
			TreeItem<PlaceCellModel> dragItem = search(model);
			// A model that is no longer in the tree is wrapped in a fresh item so it can still be
			// inserted.
			if(dragItem == null) {
				dragItem = new TreeItem<PlaceCellModel>(model);
			}

			//ドラッグ先（親）
			TreeItem<PlaceCellModel> dropItem = search(tempModel);
			
			//ドラッグ元を親から削除します。
			if (event.getTransferMode() == TransferMode.MOVE && dragItem.getParent() != null) {
				FilterableTreeItem<PlaceCellModel> parent = (FilterableTreeItem<PlaceCellModel>)dragItem.getParent();
				parent.deleteItem(model.getID());
			}

			// Dropping on a file inserts into that file's parent, keyed by the target's ID;
			// dropping on a directory inserts into the directory itself with the same key.
			if(dropItem.getValue().getFileType() == FileType.FILE) {
				FilterableTreeItem<PlaceCellModel> parent = (FilterableTreeItem<PlaceCellModel>)dropItem.getParent();
				parent.addNextItem(tempModel.getID(), dragItem);
			} else if(dropItem.getValue().getFileType() == FileType.DIRECTORY) {
				((FilterableTreeItem<PlaceCellModel>)dropItem).addNextItem(tempModel.getID(), dragItem);
			}
			
			event.setDropCompleted(true);

			event.consume();
		}
	};

	/**
	 * ドラッグ完了時にツリー構造を保存します。
	 */
	protected EventHandler<DragEvent> onDragDoneHandler = new EventHandler<DragEvent>() {
		@Override
		public void handle(DragEvent event) {
			// Drag done runs on the source cell; the save is skipped only when that cell shows a
			// model with no ID.
			if(tempModel != null && tempModel.getID() == null)
				return;

			try {
				PlaceTreeDAO dao = new PlaceTreeDAO(seriesName);
				// Saves the entire tree from the root, not only the moved item; on failure the
				// error is logged and the event is left unconsumed.
				dao.saveData((FilterableTreeItem<PlaceCellModel>) parentTree.getRoot());
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			
			event.consume();
		}
	};

	/**
	 * コンストラクタです。
	 * 
	 * @param subplotPane
	 * @param parentTree
	 * @param cache
	 * @param seriesName
	 */
	public PlaceCell(PlacePane subplotPane, TreeView<PlaceCellModel> parentTree, Map<String, PlaceCellModel> cache,
			String seriesName) {
		this.subplotPane = subplotPane;
		this.parentTree = parentTree;
		this.cache = cache;
		this.seriesName = seriesName;

		// initComponent must run before initStyle, which sets the font on the sceneName node that
		// initComponent creates.
		this.initComponent();
		this.initStyle();
		this.setOnDragDetected(onDragDetectedHandler);
		this.setOnDragDone(onDragDoneHandler);
		this.setOnDragOver(onDragOverHandler);
		this.setOnDragDropped(onDragDroppedHandler);
		this.setOnDragExited(OnOnDragExitedHandler);
	}

	private void initStyle() {
		sceneName.setFont(new Font("System Bold", 18));
	}

	private void initComponent() {
		cellContainer = new VBox();

		HBox header = new HBox();
		cellContainer.getChildren().add(header);
		VBox.setVgrow(header, Priority.NEVER);
		header.setStyle("-fx-spacing: 3;");
		
		ivCategory = new ImageView();
		header.getChildren().add(ivCategory);

		sceneName = new Text();
		VBox.setVgrow(sceneName, Priority.NEVER);
		header.getChildren().add(sceneName);

		outline = new Text();
		// The outline text is the only part of the cell allowed to grow vertically; the header and
		// the tag row keep their preferred height.
		VBox.setVgrow(outline, Priority.ALWAYS);
		cellContainer.getChildren().add(outline);

		tagContainer = new HBox();
		VBox.setVgrow(tagContainer, Priority.NEVER);
		cellContainer.getChildren().add(tagContainer);

		// drop position marker
		moveLine = new Path();
		moveLine.setFill(null);
		moveLine.setStroke(Color.RED);
		moveLine.setStrokeWidth(5);
		// Added last, so the marker sits below the tag row.
		cellContainer.getChildren().add(this.moveLine);
	}

	@Override
	protected void updateItem(PlaceCellModel item, boolean empty) {
		super.updateItem(item, empty);

		// The drag handlers read these fields, so they are refreshed before any branch, empty
		// cells included.
		tempModel = item;
		tempCell = this;

		// Binds once per cell: the outline wraps at the tree width minus 25, for example 375 for a
		// 400-pixel tree.
		if(!bound) {
			outline.wrappingWidthProperty()
			.bind(getTreeView().widthProperty().subtract(25));
			bound = true;
		}
		
		if (empty) {
			setText(null);
			setGraphic(null);

		} else {
			if(item.getFileType() == FileType.DIRECTORY) {
				ivCategory.setImage(ResourceManager.getInstance().getDirImage());
				sceneName.setText(item.toString());
				outline.setText("");
				// Unmanaged nodes take no layout space, so a directory row shows only its header.
				outline.setManaged(false);
				tagContainer.getChildren().clear();
				tagContainer.setManaged(false);
				
				// Only directories get the rename menu; file rows clear it further down.
				this.setContextMenu(getMenu(item));
			} else if (item.getFileType() == FileType.FILE) {
				ivCategory.setImage(ResourceManager.getInstance().getFileImage());

				PlaceModel model;
				
				try {
					// The file item's name selects which place data is loaded.
					PlaceDAO dao = new PlaceDAO(seriesName, item.getFileName());
					model = dao.loadData();
					
					if (model != null) {
						sceneName.setText(model.getTextName());
						outline.setText(model.getDescription());
						
						tagContainer.getChildren().clear();
						if (model.getTags() != null) {
							// Tags are separated by single spaces; the -1 limit keeps the empty
							// tokens, which are then skipped, so a and b joined by two spaces give
							// two links.
							String[] tags = model.getTags().split(" ", -1);

							for (int i = 0; i < tags.length; i++) {
								if (tags[i].length() > 0)
									tagContainer.getChildren().add(createTagLink(tags[i]));
							}
						}
						// The description and the tag row take space only when they have content.
						if (outline.getText().length() > 0) {
							outline.setManaged(true);
						} else
							outline.setManaged(false);

						if (tagContainer.getChildren().size() > 0) {
							tagContainer.setManaged(true);
						} else
							tagContainer.setManaged(false);
					} else {
						//ファイル名を表示
						sceneName.setText(item.getFileName());
						outline.setText("");
						outline.setManaged(false);
						tagContainer.getChildren().clear();
						tagContainer.setManaged(false);
						// When the place file itself is missing, the row asks the user to delete
						// the entry.
						if(!dao.existsFile()) {
							outline.setManaged(true);
							outline.setText("ファイルがありませんので削除してください");
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				this.setContextMenu(null);
			}

			setGraphic(cellContainer);
		}
	}

	/**
	 * 検索用のタグ情報を表示します。
	 * 
	 * @param text
	 * @return
	 */
	private Hyperlink createTagLink(String text) {
		// The link text is the tag itself, which the click handler also passes on as the search
		// text.
		final Hyperlink link = new Hyperlink(text);
		link.setTextFill(Color.PALEVIOLETRED);

		link.setOnMouseClicked(event -> {
			// Only a primary-button double click fills the pane's search field with this tag.
			boolean doubleClick = (event.getButton().equals(MouseButton.PRIMARY) && event.getClickCount() >= 2);
			if (doubleClick) {
				try {
					subplotPane.setSearchText(text);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		return link;
	}

	public ContextMenu getMenu(PlaceCellModel model) {
		ContextMenu contextMenu = new ContextMenu();

		MenuItem item1 = new MenuItem("　場所名の変更　");

		item1.setOnAction(event -> {
			// The menu item is hidden while the dialog is open and shown again afterwards.
			item1.setVisible(false);

			Optional<DialogData> result = displayDirDialog();
			// An empty name or a cancelled dialog changes nothing.
			if (result.isPresent() && result.get().getName().length() > 0) {
				// The new name goes into the model's property, then the whole tree is saved and
				// the view pane refreshed.
				model.sceneNameProperty().set(result.get().getName());
				
				try {
					PlaceTreeDAO treeDAO = new PlaceTreeDAO(seriesName);
					treeDAO.saveData(((FilterableTreeItem<PlaceCellModel>) parentTree.getRoot()));
					
					ResourceManager.getInstance().refreshViewPane();
				} catch(Exception e) {
					e.printStackTrace();
				}
			}

			item1.setVisible(true);
		});
		
		contextMenu.getItems().add(item1);
		
		return contextMenu;
	}
	
	private Optional<DialogData> displayDirDialog() {
		Dialog<DialogData> dialog = new Dialog<>();
		// Placed 200 to the right of and 300 below the position reported by ResourceManager.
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
		TextField text1 = new TextField();

		// Deferred so the focus request runs after the dialog has been shown.
		Platform.runLater(() -> text1.requestFocus());
		text1.setPrefWidth(300);
		grid.add(label1, 1, 1);
		grid.add(text1, 2, 1);

		ButtonType buttonCancel = new ButtonType("キャンセル", ButtonBar.ButtonData.CANCEL_CLOSE);
		ButtonType buttonTypeOk = new ButtonType("決定", ButtonBar.ButtonData.OK_DONE);

		dialog.getDialogPane().getButtonTypes().addAll(buttonCancel, buttonTypeOk);

		dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
			@Override
			public DialogData call(ButtonType b) {

				// OK yields the entered text; cancel yields null, which showAndWait reports as an
				// empty Optional.
				if (b == buttonTypeOk) {
					return new DialogData(text1.getText());
				}
				return null;
			}
		});

		return dialog.showAndWait();
	}

	/**
	 * Carries the name typed into the rename dialog.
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
