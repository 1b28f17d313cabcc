/*
 * Renders one node of a city tree and lets the user move nodes by drag and drop. A folder node
 * shows an icon and its name and gets a context menu for renaming. A file node loads its city data
 * from CityDAO on every update and shows its name, its era time with a net-time tooltip, a
 * description, and tags as links that fill the pane's search text on double click. Dragging a file
 * puts its model in the cache map given to the constructor and its ID on the dragboard. The target
 * cell looks the model up and moves the tree item, and the source cell then saves the whole tree
 * through CityTreeDAO.
 */
package co.weldebex.view.series.city;

import co.weldebex.constant.FileType;
import co.weldebex.dao.TimeModel;
import co.weldebex.dao.series.city.CityDAO;
import co.weldebex.dao.series.city.CityModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.series.city.dao.CityTreeDAO;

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
import javafx.scene.control.Tooltip;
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

import utility.date.CalcTimeModel;
import utility.node.tree.FilterableTreeItem;
import utility.tooltip.TooltipBehavior;

public class CityCell extends TreeCell<CityCellModel> {
	private CityPane subplotPane;

	private String seriesName;

	private VBox cellContainer;

	private ImageView ivCategory;

	private Text sceneName;

	private Text txtEraTime;

	private Tooltip txtNetTime;

	private TooltipBehavior behavior;

	private Text outline;

	private HBox tagContainer;

	/**
	 * Set once the outline's wrapping width is bound to the tree width, so the binding is made on
	 * the first update only.
	 */
	private boolean bound = false;

	final protected TreeView<CityCellModel> parentTree;
	/**
	 * Map from node ID to model. A drop finds the dragged model here by the ID on the dragboard,
	 * so the source and target cells need the same map.
	 */
	final protected Map<String, CityCellModel> cache;

	/**
	 * Model currently shown by this cell, or null when the cell is empty. The drag handlers use it
	 * as the source or the target.
	 */
	private CityCellModel tempModel;

	/**
	 * Set to this cell in updateItem; the drag-over and drag-exited handlers draw and clear the
	 * marker line through it.
	 */
	private CityCell tempCell;

	/**
	 * Red line drawn across the bottom of the cell while a drag hovers over it, marking the drop
	 * target.
	 */
	private Path moveLine;

	/**
	 * Redraws the marker as one segment 5 pixels in from each side and 3 pixels above the bottom
	 * of the container. For example, a 300 by 60 cell gets a line from (5, 57) to (295, 57).
	 */
	private void setBackColler() {
		moveLine.getElements().clear();

		moveLine.getElements().add(new MoveTo(5, cellContainer.getHeight()-3));
		moveLine.getElements().add(new LineTo(cellContainer.getWidth() -5, cellContainer.getHeight() -3));
	}

	private void clearBackColler() {
		moveLine.getElements().clear();
	}

	private TreeItem<CityCellModel> search(CityCellModel model) {
		return search(parentTree.getRoot(), model);
	}

	/**
	 * Depth-first search below current for the item whose value is this exact model instance,
	 * compared by reference and not by ID. Returns null when no item holds it.
	 */
	private TreeItem<CityCellModel> search(final TreeItem<CityCellModel> current, CityCellModel model) {
		TreeItem<CityCellModel> result = null;
		if (current.getValue() == model) {
			result = current;
		} else if (!current.isLeaf()) {
			for (TreeItem<CityCellModel> item : current.getChildren()) {
				result = search(item, model);
				if (result != null)
					break;
			}
		}
		return result;
	}

	/**
	 * The drag handlers are field initialisers, which run before the constructor body, so they are
	 * already set when they are registered here.
	 */
	public CityCell(CityPane subplotPane,TreeView<CityCellModel> tree, Map<String, CityCellModel> cache,String seriesName) {
		this.subplotPane = subplotPane;

		this.parentTree = tree;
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

	/**
	 * Builds the layout once per cell, stacked vertically: a title row with icon and name, then
	 * era time, description, the tag row and the marker line. updateItem only changes their
	 * content.
	 */
	private void initComponent() {
		cellContainer = new VBox();

		HBox containTitle = new HBox();
		VBox.setVgrow(containTitle, Priority.NEVER);
		containTitle.setStyle("-fx-spacing: 3;");
		cellContainer.getChildren().add(containTitle);

		ivCategory = new ImageView();
		containTitle.getChildren().add(ivCategory);

		sceneName = new Text();
		VBox.setVgrow(sceneName, Priority.NEVER);
		containTitle.getChildren().add(sceneName);

		txtEraTime = new Text();
		VBox.setVgrow(txtEraTime, Priority.ALWAYS);
		cellContainer.getChildren().add(txtEraTime);

		behavior = new TooltipBehavior();
		txtNetTime = new Tooltip();
		this.behavior.install(txtEraTime, txtNetTime);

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

	/**
	 * Called by the tree whenever the cell is reused for another item. Nodes not needed for an
	 * item are set unmanaged so they take no room in the layout. A file's city data is read from
	 * disk on each call.
	 */
	@Override
	protected void updateItem(CityCellModel item, boolean empty) {
		super.updateItem(item, empty);

		this.tempModel = item;
		this.tempCell = this;

		if (!bound) {
			// Wraps the description 25 pixels narrower than the tree so long text breaks inside
			// the cell.
			this.outline.wrappingWidthProperty().bind(getTreeView().widthProperty().subtract(25));
			this.bound = true;
		}

		if (empty) {
			setText(null);
			setGraphic(null);

		} else {

			// Folders show only the icon and name; the other nodes are cleared and unmanaged.
			if (item.getFileType() == FileType.DIRECTORY) {
				ivCategory.setImage(ResourceManager.getInstance().getDirImage());
				sceneName.setText(item.toString());
				txtEraTime.setText("");
				txtEraTime.setManaged(false);
				outline.setText("");
				outline.setManaged(false);
				tagContainer.getChildren().clear();
				tagContainer.setManaged(false);

				// Only folders get the rename menu. File cells have it set to null below, because
				// one cell can show a folder and later a file.
				this.setContextMenu(getMenu(item));


			} else if (item.getFileType() == FileType.FILE) {
				ivCategory.setImage(ResourceManager.getInstance().getFileImage());

				try {

					CityDAO dao = new CityDAO(seriesName, item.getFileName());

					CityModel model = dao.loadData();

					// A null model leaves the cell showing the file name instead of city data.
					if (model != null) {
						sceneName.setText(model.getTextName());

						TimeModel start = model.getStartDate();
						TimeModel end = model.getEndDate();
						CalcTimeModel timeModel = new CalcTimeModel(seriesName, start, end);
						txtEraTime.setText(timeModel.getTimeTxt());
						txtNetTime.setText(timeModel.getNetTimeTxt());
						txtEraTime.setManaged(true);

						outline.setText(model.getDescription());
						tagContainer.getChildren().clear();

						if (model.getTags() != null) {
							// Tags are separated by single spaces, and empty pieces are skipped.
							// For example, "a  b" with two spaces splits into a, an empty piece
							// and b, and gives two links.
							String[] tags = model.getTags().split(" ", -1);

							for (int i = 0; i < tags.length; i++) {
								if (tags[i].length() > 0) {
									tagContainer.getChildren().add(createTagLink(tags[i]));
								}
							}
						}
						// The description and the tag row only take room when they have content.
						if (outline.getText().length() > 0)
							outline.setManaged(true);
						else
							outline.setManaged(false);

						if (tagContainer.getChildren().size() > 0)
							tagContainer.setManaged(true);
						else
							tagContainer.setManaged(false);

					} else {
						sceneName.setText(item.getFileName());
						outline.setText("");
						outline.setManaged(false);
						tagContainer.getChildren().clear();
						tagContainer.setManaged(false);
						txtEraTime.setText("");

						// When the city file itself is missing, the description shows a message
						// asking the user to delete the entry.
						if (!dao.existsFile()) {
							outline.setManaged(true);
							outline.setText("ファイルがありませんので削除してください");
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				this.setContextMenu(null);
			}
			setGraphic(cellContainer);
		}
	}

	/**
	 * Creates a link for one tag; a primary-button double click puts the tag into the pane's
	 * search text.
	 */
	private Hyperlink createTagLink(String tag) {
		Hyperlink link = new Hyperlink(tag);
		link.setTextFill(Color.PALEVIOLETRED);

		link.setOnMouseClicked(event -> {
			final boolean isDoubleClick = event.getButton().equals(MouseButton.PRIMARY) && event.getClickCount() >= 2;

			if (isDoubleClick) {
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
	 * Builds the folder context menu with a single rename entry. After a non-empty name is
	 * confirmed, the model's name property is updated, the whole tree is saved from the root
	 * through CityTreeDAO and the view pane is refreshed. Save errors are only printed.
	 */
	public ContextMenu getMenu(CityCellModel model) {

		ContextMenu menu = new ContextMenu();

		MenuItem changeName = new MenuItem("　都市名の変更　");
		changeName.setOnAction(e -> {
			// The entry is hidden while the dialog is open and shown again afterwards.
			changeName.setVisible(false);

			Optional<DialogData> result = displayDirDialog();

			if (result.isPresent() && result.get().getName().length() > 0) {
				model.sceneNameProperty().set(result.get().getName());

				try {
					new CityTreeDAO(seriesName).saveData((FilterableTreeItem<CityCellModel>) parentTree.getRoot());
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
	 * Shows a name dialog placed 200 pixels right and 300 pixels down from the ResourceManager's
	 * position, and waits for it to close. The result is present only when the OK button is
	 * pressed; cancelling or closing gives an empty Optional.
	 */
	private Optional<DialogData> displayDirDialog() {
		Dialog<DialogData> dialog = new Dialog<>();
		dialog.setX(ResourceManager.getInstance().getX() + 200);
		dialog.setY(ResourceManager.getInstance().getY() + 300);

		dialog.setTitle("フォルダ名の変更");
		dialog.setHeaderText("フォルダ名を変更します。 \nフォルダ名を入力してください。");
		dialog.setResizable(true);

		dialog.getDialogPane().setPrefSize(480, 320);

		GridPane pane = new GridPane();
		pane.setAlignment(Pos.CENTER);
		pane.setHgap(10);
		pane.setVgap(10);
		pane.setPadding(new Insets(20, 35, 20, 35));

		dialog.getDialogPane().setContent(pane);

		Label label = new Label("フォルダ名: ");

		TextField nameField = new TextField();
		// Focus is requested later on the UI thread, so it takes effect once the dialog is
		// showing.
		Platform.runLater(() -> nameField.requestFocus());

		nameField.setPrefWidth(300);

		pane.add(label, 1, 1);
		pane.add(nameField, 2, 1);

		ButtonType buttonTypeCancel = new ButtonType("キャンセル", ButtonBar.ButtonData.CANCEL_CLOSE);
		ButtonType buttonTypeOk = new ButtonType("決定", ButtonBar.ButtonData.OK_DONE);
		dialog.getDialogPane().getButtonTypes().addAll(buttonTypeCancel, buttonTypeOk);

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
	 * Holds the name typed into the dialog.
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

	/**
	 * Starts a drag only from a file cell. The model is cached under its ID before the null-ID
	 * check. The ID is put on the dragboard as plain text so the target can read it back.
	 */
	protected EventHandler<MouseEvent> onDragDetectedHandler = new EventHandler<MouseEvent>() {
		@Override
		public void handle(MouseEvent event) {

			if (tempModel == null)
				return;

			if (tempModel.getFileType() == FileType.FILE) {

				cache.put(tempModel.getID(),tempModel);

				if (tempModel.getID() == null)
					return;

				Dragboard dragboard = startDragAndDrop(TransferMode.MOVE);

				ClipboardContent content = new ClipboardContent();
				content.put(DataFormat.PLAIN_TEXT, tempModel.getID());
				dragboard.setContent(content);
				event.consume();
			}
		}
	};

	/**
	 * Accepts a move only over a cell that shows a node other than the dragged ID, and draws the
	 * marker line on that cell.
	 */
	protected EventHandler<DragEvent> onDragOverHandler = new EventHandler<DragEvent>() {
		@Override
		public void handle(DragEvent event) {

			if (event.getDragboard().hasString()) {
				final String id = event.getDragboard().getString();

				if(tempModel != null && !id.equals(tempModel.getID())) {

					tempCell.setBackColler();

					event.acceptTransferModes(TransferMode.MOVE);
				}
			}
			event.consume();
		}
	};

	/**
	 * Clears the marker when the drag leaves, unless the cell shows the dragged node itself.
	 */
	protected EventHandler<DragEvent> OnOnDragExitedHandler = new EventHandler<DragEvent>() {
		@Override
		public void handle(DragEvent event) {

			if (event.getDragboard().hasString()) {
				final String id = event.getDragboard().getString();

				if(tempModel == null || !id.equals(tempModel.getID())) {
					tempCell.clearBackColler();
				}
			}
			event.consume();
		}
	};

	/**
	 * Runs on the target cell. It finds the dragged model in the cache by the dragboard ID and
	 * ignores a drop onto the same node. It then locates both items in the tree by instance.
	 */
	protected EventHandler<DragEvent> onDragDroppedHandler = new EventHandler<DragEvent>() {
		@Override
		public void handle(DragEvent event) {
			if (tempModel.getID() == null)
				return;

			final CityCellModel model = cache.get(event.getDragboard().getString());

			if (tempModel.getID().equals(model.getID()))
				return;

			TreeItem<CityCellModel> dragItem = search(parentTree.getRoot(), model);
			// A model not found in the tree is wrapped in a new item, so it is inserted without
			// being removed from anywhere.
			if (dragItem == null) {
				dragItem = new TreeItem<>(model);
			}

			TreeItem<CityCellModel> dropItem = search(parentTree.getRoot(), tempModel);

			// For a move, the dragged item is first removed from its old parent by ID so that it
			// does not appear twice after insertion.
			if (event.getTransferMode() == TransferMode.MOVE) {
				if (dragItem.getParent() != null) {
					((FilterableTreeItem<CityCellModel>) dragItem.getParent()).deleteItem(model.getID());
				}
			}

			// Dropping on a file passes the target's ID and the item to addNextItem on the file's
			// parent; dropping on a folder calls addNextItem on the folder itself.
			if (dropItem.getValue().getFileType() == FileType.FILE) {
				((FilterableTreeItem<CityCellModel>) dropItem.getParent()).addNextItem(tempModel.getID(), dragItem);

			} else if (dropItem.getValue().getFileType() == FileType.DIRECTORY) {
				((FilterableTreeItem<CityCellModel>) dropItem).addNextItem(tempModel.getID(), dragItem);
			}

			event.setDropCompleted(true);

			event.consume();
		}
	};

	/**
	 * Runs on the source cell after the drag ends and saves the whole tree from the root through
	 * CityTreeDAO, whether or not a drop completed. A failed save is printed and the event is left
	 * unconsumed.
	 */
	protected EventHandler<DragEvent> onDragDoneHandler = new EventHandler<DragEvent>() {
		@Override
		public void handle(DragEvent event) {
			if (tempModel != null && tempModel.getID() == null)
				return;

			try {

				CityTreeDAO dao = new CityTreeDAO(seriesName);
				dao.saveData((FilterableTreeItem<CityCellModel>) parentTree.getRoot());
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			event.consume();
		}
	};
}
