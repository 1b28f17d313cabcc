/*
 * Renders one node of the scene tree and handles drag-and-drop reordering and folder renaming.
 * updateItem shows a directory as an icon and name with a rename context menu, and shows a file by
 * loading its scene through SceneDAO to fill in name, time text, outline and tag links. A drag
 * puts the dragged model's ID on the dragboard and into the shared cache. The drop handler looks
 * that ID up, moves the matching TreeItem beside or into the target, and drag-done then saves the
 * whole root tree through SceneTreeDAO.
 */
package co.weldebex.view.scenario.scene;

import co.weldebex.constant.FileType;
import co.weldebex.dao.TimeModel;
import co.weldebex.dao.scenario.scene.SceneDAO;
import co.weldebex.dao.scenario.scene.SceneModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.scenario.scene.dao.SceneTreeDAO;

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

public class SceneCell extends TreeCell<SceneCellModel> {

	/**
	 * Receives the tag text when a tag link is double-clicked.
	 */
	private ScenePane scenePane;

	/* メンバ変数 */
	private String seriesName;
	private String titleName;
	private String scenarioName;

	/**
	 * The graphic shown for non-empty cells: a header row, the time text, the outline, the tag row
	 * and the drop-indicator path, stacked top to bottom.
	 */
	private VBox cellContainer;

	private ImageView ivCategory;
	private Text sceneName;
	private Text txtEraTime;
	private Tooltip txtNetTime;
	private TooltipBehavior behavior;
	private Text outline;
	private HBox  tagContainer;

	/**
	 * Ensures the outline wrapping width is bound to the tree width only on the first updateItem
	 * call.
	 */
	private boolean bound = false;

	protected final TreeView<SceneCellModel> parentTree;
	/**
	 * Maps model IDs (file names) to models so the drop handler can turn the dragboard string back
	 * into the dragged model.
	 */
	protected final Map<String, SceneCellModel> cache;

	/* DnD関係 */
	private SceneCellModel tempModel;
	private SceneCell tempCell;


	/**
	 * A red 5-pixel line along the bottom of the cell, drawn while a drag hovers over it to show
	 * where the drop will land.
	 */
	private Path moveLine;

	/**
	 * Only file nodes can be dragged: the model is cached and its ID is placed on the dragboard as
	 * plain text for a MOVE transfer.
	 */
	protected EventHandler<MouseEvent> onDragDetectedHandler =
			new EventHandler<MouseEvent>() {

		public void handle(MouseEvent event) {

			if(tempModel != null && tempModel.getFileType() == FileType.FILE) {
				cache.put(tempModel.getID(), tempModel);

				if(tempModel.getID() == null) {
					return;
				}
				Dragboard dragboard = startDragAndDrop(TransferMode.MOVE);
				ClipboardContent content = new ClipboardContent();
				content.put(DataFormat.PLAIN_TEXT, tempModel.getID());
				dragboard.setContent(content);


				event.consume();
			}


		}
	};
	/**
	 * Accepts the drag, and draws the indicator line, only when the dragged ID differs from this
	 * cell's own ID, so a node cannot be dropped on itself.
	 */
	protected EventHandler<DragEvent> onDragOverHandler =
			new EventHandler<DragEvent>() {

				public void handle(DragEvent event) {
					if (event.getDragboard().hasString()) {
						String id = event.getDragboard().getString();

						if (tempModel != null && !id.equals(tempModel.getID())) {

							tempCell.setBackColler();
							event.acceptTransferModes(TransferMode.MOVE);
						}
					}

					event.consume();
		}
	};
	/**
	 * Removes the indicator line when the drag leaves, unless the dragged ID is this cell's own.
	 */
	protected EventHandler<DragEvent> OnOnDragExitedHandler =
			new EventHandler<DragEvent>() {

		public void handle(DragEvent event) {
			if (event.getDragboard().hasString()) {

				String id = event.getDragboard().getString();
				if(tempModel == null || !id.equals(tempModel.getID())){
					tempCell.clearBackColler();
				}
			}

			event.consume();
		}
	};

	/**
	 * Moves the dragged node to the target. A file target puts it next to that file in the file's
	 * parent. A directory target calls addNextItem on the directory item itself. Both cases key on
	 * the target's ID.
	 */
	protected EventHandler<DragEvent> onDragDroppedHandler =
			new EventHandler<DragEvent>() {

		@SuppressWarnings("unchecked")
		public void handle(DragEvent event) {
			if (tempModel.getID() == null) {
				return;
			}

			// ドラッグ元のModel
			SceneCellModel model = cache.get(event.getDragboard().getString());

			// Dropping a node onto itself leaves the tree unchanged.
			if(tempModel.getID().equals(model.getID())) {
				return;
			}
			// ドラッグ元のTreeItem
			TreeItem<SceneCellModel> dragItem = search(parentTree.getRoot(), model);

			// A model found in the cache but not in the tree is wrapped in a new TreeItem, so it
			// is added rather than moved.
			if(dragItem == null) {
				dragItem = new TreeItem<SceneCellModel>(model);
			}

			// ドロップ先のTreeItem
			TreeItem<SceneCellModel> dropItem = search(parentTree.getRoot(), tempModel);

			// 移動かつ親がいるアイテムはツリーから削除
			if (event.getTransferMode() == TransferMode.MOVE && dragItem.getParent() != null) {
				((FilterableTreeItem<SceneCellModel>) dragItem.getParent()).deleteItem(model.getID());
			}

			if(dropItem.getValue().getFileType() == FileType.FILE) {
				((FilterableTreeItem<SceneCellModel>) dropItem.getParent()).addNextItem(tempModel.getID(), dragItem);
			} else if (dropItem.getValue().getFileType() == FileType.DIRECTORY){
				((FilterableTreeItem<SceneCellModel>) dropItem).addNextItem(tempModel.getID(), dragItem);
			}

			event.setDropCompleted(true);

			event.consume();
		}
	};

	/**
	 * Saves the root tree after the drag ends. Each move is saved once here, by the source cell,
	 * rather than by the drop handler.
	 */
	protected EventHandler<DragEvent> onDragDoneHandler =
			new EventHandler<DragEvent>() {

				@SuppressWarnings("unchecked")
				public void handle(DragEvent event) {
					if (tempModel != null && tempModel.getID() == null) {
						return;
					}

					try {
						SceneTreeDAO dao = new SceneTreeDAO(seriesName,
								titleName, scenarioName);
						dao.saveData((FilterableTreeItem<SceneCellModel>)parentTree.getRoot());
					} catch (Exception ex) {
						ex.printStackTrace();
						return;
					}


					event.consume();
				}
			};

	/**
	 * Redraws the indicator from x=5 to width-5, 3 pixels above the bottom. For a 300x60 container
	 * that is (5,57) to (295,57).
	 */
	private void setBackColler() {
		moveLine.getElements().clear();
		moveLine.getElements().add(new MoveTo(5, cellContainer.getHeight()-3));
		moveLine.getElements().add(new LineTo(cellContainer.getWidth()-5, cellContainer.getHeight()-3));

	}
	private void clearBackColler() {
		moveLine.getElements().clear();
	}

	private TreeItem<SceneCellModel> search(SceneCellModel model) {
		return search(parentTree.getRoot(), model);
	}

	/**
	 * Depth-first search that compares models by reference, not by equals. It returns the first
	 * matching item, or null when no item in the subtree holds that exact instance.
	 */
	private TreeItem<SceneCellModel> search(TreeItem<SceneCellModel> parentItem, SceneCellModel model)  {

		TreeItem<SceneCellModel> retItem = null;

		if (parentItem.getValue() == model) {
			retItem = parentItem;
		} else if (!parentItem.isLeaf()) {

			for (TreeItem<SceneCellModel> item : parentItem.getChildren()) {
				retItem = search(item, model);
				if (retItem != null) {
					break;
				}
			}
		}
		return retItem;
	}

	/**
	 * The handlers are plain fields initialised before this body runs, so they already exist when
	 * they are registered here.
	 */
	public SceneCell(ScenePane scenePane, TreeView<SceneCellModel> parentTree,
			Map<String, SceneCellModel> cache,
			String seriesName, String titleName, String scenarioName) {
		super();

		this.scenePane = scenePane;
		this.parentTree = parentTree;
		this.cache = cache;
		this.seriesName = seriesName;
		this.titleName = titleName;
		this.scenarioName = scenarioName;
		initComponent();
		initStyle();

		setOnDragDetected(onDragDetectedHandler);
		setOnDragDone(onDragDoneHandler);
		setOnDragOver(onDragOverHandler);
		setOnDragDropped(onDragDroppedHandler);
		setOnDragExited(OnOnDragExitedHandler);
	}


	private void initStyle() {

		// Uses an 18-point bold system font for the scene name.
		sceneName.setFont(new Font("System Bold",18));
	}

	private void initComponent() {
		cellContainer = new VBox();

		HBox hbox = new HBox();
		VBox.setVgrow(hbox, Priority.NEVER);
		hbox.setStyle("-fx-spacing: 3;");
		cellContainer.getChildren().add(hbox);

		ivCategory = new ImageView();
		hbox.getChildren().addAll(ivCategory);

		sceneName = new Text();
		VBox.setVgrow(sceneName, Priority.NEVER);
		hbox.getChildren().addAll(sceneName);

		txtEraTime = new Text();
		VBox.setVgrow(txtEraTime, Priority.ALWAYS);
		cellContainer.getChildren().addAll(txtEraTime);

		behavior = new TooltipBehavior();
		txtNetTime = new Tooltip();
		// The tooltip for the time text holds the net-time text and is shown through
		// TooltipBehavior.
		behavior.install(txtEraTime, txtNetTime);

		outline = new Text();
		VBox.setVgrow(outline, Priority.ALWAYS);
		cellContainer.getChildren().addAll(outline);

		tagContainer = new HBox();
		VBox.setVgrow(tagContainer, Priority.NEVER);
		cellContainer.getChildren().addAll(tagContainer);

		moveLine = new Path();
		moveLine.setFill(null);
		moveLine.setStroke(Color.RED);
		moveLine.setStrokeWidth(5);
		cellContainer.getChildren().add(moveLine);

	}

	@Override
	protected void updateItem(SceneCellModel item, boolean empty) {
		super.updateItem(item, empty);

		tempModel = item;
		tempCell = this;

		if(!bound) {
			// Bound here and not in the constructor because getTreeView() is only set once the
			// cell is attached. A 300-pixel-wide tree wraps the outline at 275 pixels.
			outline.wrappingWidthProperty().bind(getTreeView().widthProperty().subtract(25));
			bound = true;
		}

		// Empty cells drop their graphic, so a reused cell shows nothing stale.
		if (empty) {
			setText(null);
			setGraphic(null);
		} else {
			if (item.getFileType() == FileType.DIRECTORY) { //ディレクトリ表示

				ivCategory.setImage(ResourceManager.getInstance().getDirImage());
				sceneName.setText(item.toString());
				txtEraTime.setText("");
				txtNetTime.setText("");

				outline.setText("");
				// Unmanaged nodes take no layout space, so directory rows collapse to the header
				// line.
				outline.setManaged(false);
				tagContainer.getChildren().clear();
				tagContainer.setManaged(false);

				setContextMenu(getMenu(item));



			} else if (item.getFileType() == FileType.FILE) {//ファイル表示
				ivCategory.setImage(ResourceManager.getInstance().getFileImage());

				// The scene file is read again on every updateItem, so changes on disk show up
				// whenever the cell refreshes.
				SceneDAO dao = new SceneDAO(seriesName, titleName, scenarioName,
						item.getFileName());
				SceneModel scene = dao.loadData();

				if(scene != null) {
					sceneName.setText(scene.getTextName());

					TimeModel start = scene.getStartTime();
					TimeModel end = scene.getEndTime();

					CalcTimeModel calctime = new CalcTimeModel(seriesName, start, end);

					txtEraTime.setText(calctime.getTimeTxt());
					txtNetTime.setText(calctime.getNetTimeTxt());

					outline.setText(scene.getDescription());

					tagContainer.getChildren().clear();
					if(scene.getTags() != null) {
						// Splitting on single spaces with limit -1 keeps empty pieces, which the
						// length check then skips. For "a  b" the split gives ["a","","b"], which
						// makes two links.
						String[] tags = scene.getTags().split(" ",-1);
						for(int i=0; i<tags.length; i++) {
							if(tags[i].length() > 0) {
								tagContainer.getChildren().add(createTagLink(tags[i]));
							}
						}
						// Outline and tag row take layout space only when they have content. This
						// check runs only when the scene has a tags string.
						if(outline.getText().length() > 0) {
							outline.setManaged(true);
						}else {
							outline.setManaged(false);
						}
						if(tagContainer.getChildren().size() > 0) {
							tagContainer.setManaged(true);
						}else {
							tagContainer.setManaged(false);
						}
					}
				}else {
					// When loading fails, the cell falls back to the file name and shows an error
					// message in the outline.
					sceneName.setText(item.getFileName());
					outline.setText("ファイルが読み込めませんでした");
					outline.setManaged(true);
					tagContainer.getChildren().clear();
					tagContainer.setManaged(false);
					txtEraTime.setText("");
				}


				// File nodes get no context menu; renaming is offered only for directories.
				setContextMenu(null);

			}
			setGraphic(cellContainer);

		}



	}
	private Hyperlink createTagLink(String text) {

		Hyperlink link = new Hyperlink(text);

		link.setTextFill(Color.PALEVIOLETRED);
		// A primary-button double-click passes the tag text to the scene pane's search. Single
		// clicks do nothing.
		link.setOnMouseClicked((event) -> {

	        boolean doubleClick =  event.getButton().equals(MouseButton.PRIMARY) &&
	                event.getClickCount() >= 2;

	        if (doubleClick) {
	            try {
	            	scenePane.setSearchText(text);
	            }catch (Exception ex) {
					ex.printStackTrace();
				}

	        }

		});


		return link;
	}

	/**
	 * Builds the rename menu for a directory. The item is hidden while the dialog is open and
	 * shown again afterwards. A non-empty name is written into the model, the root tree is saved,
	 * and the view pane is refreshed; a cancelled dialog or an empty name changes nothing.
	 */
	public ContextMenu getMenu(SceneCellModel model) {
		ContextMenu menu = new ContextMenu();
		MenuItem item = new MenuItem("　シーン名の変更　");
		item.setOnAction((event) -> {
			item.setVisible(false);

			Optional<DialogData> result = displayDirDialog();

			if(result.isPresent() && result.get().getName().length() > 0) {
				model.sceneNameProperty().set(result.get().getName());

				try {
					SceneTreeDAO dao = new SceneTreeDAO(seriesName,
							titleName, scenarioName);
					dao.saveData((FilterableTreeItem<SceneCellModel>)parentTree.getRoot());

					ResourceManager.getInstance().refreshViewPane();

				}catch(Exception ex) {
					ex.printStackTrace();
				}
			}

			item.setVisible(true);
		});

		menu.getItems().add(item);
		return menu;
	}

	private Optional<DialogData> displayDirDialog() {
		Dialog<DialogData> dialog = new Dialog<>();

		// Places the dialog at a fixed offset of 200 and 300 from the position ResourceManager
		// reports.
		dialog.setX(ResourceManager.getInstance().getX() + 200);
		dialog.setY(ResourceManager.getInstance().getY() + 300);

		dialog.setTitle("フォルダ名の変更");
		dialog.setHeaderText("フォルダ名を変更します。 \nフォルダ名を入力してください。");
		dialog.setResizable(true);

		//ダイアログの大きさ
		dialog.getDialogPane().setPrefSize(480, 320);

		GridPane grid = new GridPane();
		grid.setAlignment(Pos.CENTER);
		grid.setHgap(10);
		grid.setVgap(10);
		grid.setPadding(new Insets(20, 35, 20, 35));

		dialog.getDialogPane().setContent(grid);

		Label nameLabel = new Label("フォルダ名: ");
		TextField nameText = new TextField();
		// Deferred with runLater so focus is requested after the dialog is shown and the field can
		// take it.
		Platform.runLater(() -> nameText.requestFocus());
		nameText.setPrefWidth(300);

		grid.add(nameLabel, 1, 1);
		grid.add(nameText, 2, 1);


		ButtonType buttonTypeCancel = new ButtonType("キャンセル", ButtonBar.ButtonData.CANCEL_CLOSE);
		ButtonType buttonTypeOk = new ButtonType("決定", ButtonBar.ButtonData.OK_DONE);
		dialog.getDialogPane().getButtonTypes().addAll(buttonTypeCancel, buttonTypeOk);

		// Only the OK button produces a DialogData. Cancel returns null, so showAndWait yields an
		// empty Optional.
		dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
			@Override
			public DialogData call(ButtonType b) {

				if (b == buttonTypeOk) {
					return new DialogData(nameText.getText());
				}

				return null;
			}
		});

		return dialog.showAndWait();
	}


	/**
	 * Holds the name typed into the rename dialog, which may be an empty string.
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
