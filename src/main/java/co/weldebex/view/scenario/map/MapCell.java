/*
 * Renders each node of a map tree as a card with an icon, a bold name, a wrapped outline and
 * clickable tag links, and loads a file node's details through MapDAO each time the cell is
 * updated. The cell also drives drag-and-drop reordering. Drag detection caches the dragged model
 * by its ID and puts that ID on the dragboard, and drag-over draws a red underline on the target.
 * Drop takes the dragged item out of its parent and reinserts it through addNextItem, and
 * drag-done saves the whole tree with MapTreeDAO. Every handler reads tempModel, which updateItem
 * resets, so it acts on whatever item the cell currently shows.
 */
package co.weldebex.view.scenario.map;

import co.weldebex.constant.FileType;
import co.weldebex.dao.scenario.map.MapDAO;
import co.weldebex.dao.scenario.map.MapModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.scenario.map.dao.MapTreeDAO;

import java.util.Iterator;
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

/**
 * The TreeView reuses one cell for different items, so nothing here may assume a fixed item;
 * folder rows also get a rename menu.
 */
public class MapCell extends TreeCell<MapCellModel> {

	private MapPane mapPane;

	private String seriesName;
	private String titleName;
	private String scenarioName;

	protected final TreeView<MapCellModel> parentTree;
	/**
	 * The dragboard carries only an ID string, so the drop handler finds the dragged model here,
	 * where the drag source stored it.
	 */
	protected final Map<String, MapCellModel> cache;
	/**
	 * Makes sure the outline's wrapping width is bound only once, on the first update, even though
	 * updateItem runs many times.
	 */
	private boolean bound = false;

	/**
	 * Item currently shown by this cell, or null while the cell is empty; handlers treat it as the
	 * drag source or drop target.
	 */
	private MapCellModel tempModel;
	/**
	 * Set to this cell on every update; the drag-over and drag-exited handlers draw and clear the
	 * line through it.
	 */
	private MapCell tempCell;
	private VBox cellContainer;

	private ImageView ivCategory;
	/**
	 * Red 5-pixel path, last child of the container; it holds segments only while a drag hovers
	 * this cell.
	 */
	private Path moveLine;
	private Text sceneName; // シーン上部に表示する名前
	private Text outline; // シーンの概要

	private HBox tagContainer;

	/**
	 * Clearing first keeps repeated drag-over events from stacking segments; a 300×60 container
	 * gets a line from (5,57) to (295,57).
	 */
	private void setBackColler() {
		this.moveLine.getElements().clear();
		this.moveLine.getElements()
				.add(new MoveTo(5, this.cellContainer.getHeight() - 3));
		this.moveLine.getElements()
				.add(new LineTo(this.cellContainer.getWidth() - 5,
						this.cellContainer.getHeight() - 3));
	}

	private void clearBackColler() {
		this.moveLine.getElements().clear();
	}

	/**
	 * Searches from the tree root and returns null when no item holds this exact instance.
	 */
	private TreeItem<MapCellModel> search(final MapCellModel model) {
		return this.search(this.parentTree.getRoot(), model);
	}

	/** 同一のモデルを持つツリーアイテムを再帰的に探します */
	private TreeItem<MapCellModel> search(final TreeItem<MapCellModel> item,
			final MapCellModel model) {
		// Identity comparison: a different instance with the same ID does not match.
		if (item.getValue() == model) {
			return item;
		}
		// Depth-first, so the first match in child order wins.
		if (!item.isLeaf()) {
			Iterator<TreeItem<MapCellModel>> children = item.getChildren().iterator();
			while (children.hasNext()) {
				TreeItem<MapCellModel> found = this.search(children.next(), model);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** ドラッグで選択したツリーセルのIDを取得します */
	protected EventHandler<MouseEvent> onDragDetectedHandler = (new EventHandler<MouseEvent>() {

		public void handle(MouseEvent event) {

			if ((tempModel == null) || (tempModel.getFileType() != FileType.FILE)) {
				return;
			}

			// キャッシュにモデルの内容を保持します
			cache.put(tempModel.getID(), tempModel);

			if (tempModel.getID() == null) {
				return;
			}
			Dragboard db = MapCell.this.startDragAndDrop(TransferMode.MOVE);

			ClipboardContent content = new ClipboardContent();
			content.put(DataFormat.PLAIN_TEXT, tempModel.getID());
			db.setContent(content);

			event.consume();
		}
	});

	/** ドラッグ中のセルと異なるセル上にあるとき、移動先の線を表示します */
	protected EventHandler<DragEvent> onDragOverHandler = (new EventHandler<DragEvent>() {

		public void handle(DragEvent event) {

			if (event.getDragboard().hasString()) {
				final String id = event.getDragboard().getString();

				// ドラッグした場所と操作されているセルが異なる場合のみ移
				// 動可能にする
				if ((tempModel != null) && !id.equals(tempModel.getID())) {
					tempCell.setBackColler();
					event.acceptTransferModes(TransferMode.MOVE);
				}
			}

			event.consume();
		}
	});

	/** マウスホバーをやめたときに、移動先の線を消します */
	protected EventHandler<DragEvent> OnOnDragExitedHandler = (new EventHandler<DragEvent>() {

		public void handle(DragEvent event) {
			if (event.getDragboard().hasString()) {
				final String id = event.getDragboard().getString();

				// ドラッグした場所と操作されているセルが異なる場合のみ線
				// を消す
				if ((tempModel == null) || !id.equals(tempModel.getID())) {
					tempCell.clearBackColler();
				}
			}

			event.consume();
		}
	});

	/** ドロップしたアイテムを、ドロップ先のセルの次に移動します */
	protected EventHandler<DragEvent> onDragDroppedHandler = (new EventHandler<DragEvent>() {

		public void handle(DragEvent event) {
			if (tempModel.getID() == null) {
				return;
			}

			// ドラッグしているアイテムのモデルと同じIDを持つ
			// MapCellModelを取得する
			final MapCellModel model = cache.get(event.getDragboard()
					.getString());
			if (tempModel.getID().equals(model.getID())) {
				return;
			}

			// If the dragged model is not found in the tree, a new item that wraps it is inserted
			// instead.
			TreeItem<MapCellModel> dragItem = search(parentTree.getRoot(),
					model);

			if (dragItem == null) {
				dragItem = new TreeItem<MapCellModel>(model);
			}

			TreeItem<MapCellModel> dropItem = search(parentTree.getRoot(),
					tempModel);

			// Removing the item from its old parent first keeps it from ending up under two
			// parents.
			if (event.getTransferMode() == TransferMode.MOVE) {
				if (dragItem.getParent() != null) {
					((FilterableTreeItem<MapCellModel>) dragItem.getParent())
							.deleteItem(model.getID());
				}
			}

			// A file target inserts the item among the target's siblings, keyed by the target ID;
			// a folder target calls addNextItem on the folder itself.
			if (dropItem.getValue().getFileType() == FileType.FILE) {
				((FilterableTreeItem<MapCellModel>) dropItem.getParent())
						.addNextItem(tempModel.getID(), dragItem);
			} else if (dropItem.getValue().getFileType() == FileType.DIRECTORY) {
				((FilterableTreeItem<MapCellModel>) dropItem).addNextItem(
						tempModel.getID(), dragItem);
			}

			// Tells the drag source that the move happened.
			event.setDropCompleted(true);

			event.consume();
		}
	});

	/** ドラッグを完了したタイミングで、新しく設定しなおしたツリーの状態を保存します */
	protected EventHandler<DragEvent> onDragDoneHandler = (new EventHandler<DragEvent>() {

		public void handle(DragEvent event) {
			if (tempModel != null && tempModel.getID() == null) {
				return;
			}

			MapTreeDAO dao = null;

			try {
				dao = new MapTreeDAO(seriesName, titleName, scenarioName);
				// ツリーの状態をDAOに保存するコード
				dao.saveData((FilterableTreeItem<MapCellModel>) parentTree
						.getRoot());
			} catch (final Exception e) {
				e.printStackTrace();
				return;
			}

			event.consume();
		}
	});

	/**
	 * Builds the node graph once and registers the five drag handlers, which share state through
	 * this cell's fields.
	 */
	public MapCell(MapPane mapPane, TreeView<MapCellModel> parentTree,
			Map<String, MapCellModel> cache, String seriesName, String titleName,
			String scenarioName) {

		this.mapPane = mapPane;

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
		sceneName.setFont(new Font("System Bold", 18));
	}

	/**
	 * Layout: a top row with icon and name, then outline, tag row and the drop-indicator line
	 * stacked vertically.
	 */
	private void initComponent() {
		this.cellContainer = new VBox();
		HBox hbox = new HBox();
		VBox.setVgrow(hbox, Priority.NEVER);
		hbox.setStyle("-fx-spacing: 3;");
		this.cellContainer.getChildren().add(hbox);

		this.ivCategory = new ImageView();
		hbox.getChildren().add(this.ivCategory);

		this.sceneName = new Text();
		VBox.setVgrow(this.sceneName, Priority.NEVER);
		hbox.getChildren().add(this.sceneName);

		this.outline = new Text();
		VBox.setVgrow(this.outline, Priority.ALWAYS);
		this.cellContainer.getChildren().add(this.outline);

		this.tagContainer = new HBox();
		VBox.setVgrow(this.tagContainer, Priority.NEVER);
		this.cellContainer.getChildren().add(this.tagContainer);

		this.moveLine = new Path();
		this.moveLine.setFill(null);
		this.moveLine.setStroke(Color.RED);
		this.moveLine.setStrokeWidth(5);
		this.cellContainer.getChildren().add(this.moveLine);
	}

	@Override
	protected void updateItem(MapCellModel item, boolean empty) {
		super.updateItem(item, empty);
		this.tempModel = item;
		this.tempCell = this;

		if (!this.bound) {
			// Outlines wrap 25 px narrower than the tree, for example at 575 px in a 600 px tree.
			this.outline.wrappingWidthProperty()
					.bind(this.getTreeView().widthProperty().subtract(25));
			this.bound = true;
		}

		if (empty) {

			this.setText(null);
			this.setGraphic(null);

		} else {
			MapModel map;
			// Folder rows show only icon and name.
			if (item.getFileType() == FileType.DIRECTORY) {
				// フォルダのとき
				this.ivCategory.setImage(ResourceManager.getInstance().getDirImage());
				this.sceneName.setText(item.toString());
				this.outline.setText("");
				// Unmanaged nodes take no layout space, so hidden parts leave no gap.
				this.outline.setManaged(false);
				this.tagContainer.getChildren().clear();
				this.tagContainer.setManaged(false);
				this.setContextMenu(this.getMenu(item));

			} else if (item.getFileType() == FileType.FILE) {
				// ファイルのとき
				this.ivCategory.setImage(ResourceManager.getInstance()
						.getFileImage());
				// Reads the map file by file name on every update of a file row.
				map = (new MapDAO(this.seriesName, this.titleName, this.scenarioName, item
						.getFileName())).loadData();

				if (map != null) {
					this.sceneName.setText(map.getTextName());
					this.outline.setText(map.getDescription());

					this.tagContainer.getChildren().clear();

					if(map.getTags()!=null){
						// A limit of -1 keeps trailing empty tokens and the length check skips
						// them, so "a  b " gives links for a and b only.
						String[] tagNames = map.getTags().split(" ", -1);
						for(int i=0; i<tagNames.length; i++)
							if(0<tagNames[i].length())
								this.tagContainer.getChildren().add(createTagLink(tagNames[i]));
					}

					// The outline takes space only when the description is not empty, and the tag
					// row only when it holds links.
					if (0 < this.outline.getText().length())
						this.outline.setManaged(true);
					else
						this.outline.setManaged(false);

					if (0 < this.tagContainer.getChildren().size())
						this.tagContainer.setManaged(true);
					else
						this.tagContainer.setManaged(false);
				}else{
					// If loading fails, the row shows the file name and a message that the file
					// could not be read.
					this.sceneName.setText(item.getFileName());
					this.outline.setText("ファイルが読み込めませんでした");
					this.outline.setManaged(true);
					this.tagContainer.getChildren().clear();
					this.tagContainer.setManaged(false);
				}

				// File rows have no context menu.
				this.setContextMenu(null);
			}
			this.setGraphic(this.cellContainer);
		}
	}

	/**
	 * Double-clicking a tag with the primary button puts the tag into the map pane's search text.
	 */
	private Hyperlink createTagLink(String tagName){
		Hyperlink link = new Hyperlink(tagName);
		link.setTextFill(Color.PALEVIOLETRED);
		link.setOnMouseClicked(e -> {
			if(e.getButton().equals(MouseButton.PRIMARY)&&e.getClickCount()>=2){
				try{
					this.mapPane.setSearchText(tagName);
				}
				catch(Exception ex){
					ex.printStackTrace();
				}
			}
		});
		return link;
	}

	/**
	 * Renaming changes the model's name property, saves the whole tree and refreshes the view
	 * pane; cancelling or entering an empty name changes nothing.
	 */
	public ContextMenu getMenu(MapCellModel model) {
		ContextMenu menu = new ContextMenu();

		MenuItem item = new MenuItem("　マップ名の変更　");
		item.setOnAction(e -> {
			// Hidden while the dialog is open and shown again afterwards, whatever the outcome.
			item.setVisible(false);
			Optional<DialogData> result = this.displayDirDialog();
			// The result converter returns null for Cancel, which leaves the Optional empty.
			if(result.isPresent()&&0<(result.get()).getName().length()){
				model.sceneNameProperty().set((result.get()).getName());
				try {
					new MapTreeDAO(this.seriesName, this.titleName, this.scenarioName)
					.saveData((FilterableTreeItem<MapCellModel>)this.parentTree.getRoot());
					ResourceManager.getInstance().refreshViewPane();
				} catch (Exception err) {
					err.printStackTrace();
				}
			}
			item.setVisible(true);
		});

		menu.getItems().add(item);

		return menu;
	}

	/**
	 * Opens modally at an offset of 200 and 300 from ResourceManager's coordinates and returns the
	 * typed name only when OK is pressed.
	 */
	private Optional<DialogData> displayDirDialog() {

        Dialog<DialogData> dialog = new Dialog<>();

        dialog.setX(ResourceManager.getInstance().getX() + 200);
        dialog.setY(ResourceManager.getInstance().getY() + 300);
        dialog.setTitle("フォルダ名の変更");
        dialog.setHeaderText("フォルダ名を変更します。 \n"
        		+ "フォルダ名を入力してください。");
        dialog.setResizable(true);
        dialog.getDialogPane().setPrefSize(480, 320);

        GridPane newGrid = new GridPane();
        newGrid.setAlignment(Pos.CENTER);
        newGrid.setHgap(10);
        newGrid.setVgap(10);
        newGrid.setPadding(new Insets(20, 35, 20, 35));

        dialog.getDialogPane().setContent(newGrid);

        Label label = new Label("フォルダ名: ");

        TextField textField = new TextField();
        // Deferred so that focus is requested after the current event is handled, when the dialog
        // is on screen.
        Platform.runLater(() -> textField.requestFocus() );

        textField.setPrefWidth(300);

        newGrid.add(label, 1, 1);
        newGrid.add(textField, 2, 1);

        ButtonType buttonTypeCancel = new ButtonType("キャンセル", ButtonBar.ButtonData.CANCEL_CLOSE);
        ButtonType buttonTypeOk = new ButtonType("決定", ButtonBar.ButtonData.OK_DONE);
        dialog.getDialogPane().getButtonTypes().addAll(buttonTypeCancel, buttonTypeOk);

        dialog.setResultConverter(new Callback<ButtonType, DialogData>() {

            @Override
            public DialogData call(ButtonType b) {
                if (b == buttonTypeOk) {
                	return new DialogData(
                    		textField.getText());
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

		DialogData(String ns) {
			this.name = ns;
		}

		public String getName() {
			return this.name;
		}

	}

}
