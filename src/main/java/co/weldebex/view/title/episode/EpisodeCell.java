/*
 * Draws one row of the episode tree and handles moving file rows by drag and drop. A directory row
 * shows a folder icon, its name and a rename menu. A file row loads its episode file to show the
 * title, the description and tag links; a double click on a tag sends that tag to the pane's
 * search. The drag source puts its model into the cache shared by all cells and places its ID on
 * the dragboard. The drop target finds the model again by that ID, moves its tree item next to or
 * into the target, and then the source saves the whole tree through EpisodeTreeDAO. updateItem
 * must record the current item in tempModel, because every handler reads it.
 */
package co.weldebex.view.title.episode;

import co.weldebex.constant.FileType;
import co.weldebex.dao.title.episode.EpisodeDAO;
import co.weldebex.dao.title.episode.EpisodeModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.title.episode.dao.EpisodeTreeDAO;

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

public class EpisodeCell extends TreeCell<EpisodeCellModel>{

	private EpisodePane subplotPane;
	private String seriesName;
	private String titleName;
	private VBox cellContainer;
	private ImageView ivCategory;
	private Text sceneName;
	private Text outline;
	private HBox tagContainer;

	/**
	 * Makes sure the wrapping width of the outline is bound only once, on the first updateItem.
	 */
	private boolean bound = false;

	protected final TreeView<EpisodeCellModel> parentTree;
	/**
	 * Shared between cells: the drag source stores its model here by ID so the drop target, often
	 * another cell, can look it up from the dragboard text.
	 */
	protected final Map<String, EpisodeCellModel> cache;

	private EpisodeCellModel tempModel;
	private EpisodeCell tempCell;
	private Path moveLine;

	private void setBackColler(){
		moveLine.getElements().clear();
		moveLine.getElements().add(new MoveTo(5, cellContainer.getHeight() - 3));
		moveLine.getElements().add(new LineTo(cellContainer.getWidth() - 5, cellContainer.getHeight() - 3));
	}

	private void clearBackColler(){
		moveLine.getElements().clear();
	}

	private TreeItem<EpisodeCellModel> search(EpisodeCellModel model){
		return search(parentTree.getRoot(), model);
	}

	/**
	 * Depth-first search by identity (==), not equals; returns the first match or null.
	 */
	private TreeItem<EpisodeCellModel> search(TreeItem<EpisodeCellModel> currentTree, EpisodeCellModel model){
		TreeItem<EpisodeCellModel> result = null;
		if(currentTree.getValue() == model){
			result = currentTree;
		}else if(!currentTree.isLeaf()){
			for(TreeItem<EpisodeCellModel> child : currentTree.getChildren()){
				result = search(child, model);
				if(result != null){
					break;
				}
			}
		}
		return result;
	}

	protected EventHandler<MouseEvent> onDragDetectedHandler = new EventHandler<MouseEvent>() {
		@Override
		public void handle(MouseEvent event) {
			// Only rows that hold a file can start a drag; empty rows and directories are skipped.
			if(tempModel == null){
				return;
			}
			if(tempModel.getFileType() != FileType.FILE){
				return;
			}
			cache.put(tempModel.getID(), tempModel);
			if(tempModel.getID() == null){
				return;
			}
			Dragboard db = EpisodeCell.this.startDragAndDrop(TransferMode.MOVE);
			ClipboardContent content = new ClipboardContent();
			// Only the ID travels on the dragboard; the model itself is looked up in the cache.
			content.put(DataFormat.PLAIN_TEXT, tempModel.getID());
			db.setContent(content);
			event.consume();
		}
	};

	protected EventHandler<DragEvent> onDragOverHandler = new EventHandler<DragEvent>() {
		@Override
		public void handle(DragEvent event) {
			if (event.getDragboard().hasString()) {
				String dragID = event.getDragboard().getString();
				// The move is accepted only over a row whose ID differs from the dragged one, so a
				// row cannot be dropped on itself and empty rows accept nothing.
				if(tempModel != null && !dragID.equals(tempModel.getID())){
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
				String dragID = event.getDragboard().getString();
				// Removes the drop marker when the pointer leaves; the row being dragged is
				// excluded because no marker is drawn on it.
				if(tempModel == null || !dragID.equals(tempModel.getID())){
					tempCell.clearBackColler();
				}
			}
			event.consume();
		}
	};

	@SuppressWarnings("unchecked")
	protected EventHandler<DragEvent> onDragDroppedHandler = new EventHandler<DragEvent>() {
		@Override
		public void handle(DragEvent event) {
			if(tempModel.getID() == null){
				return;
			}
			EpisodeCellModel model = cache.get(event.getDragboard().getString());

			//ドロップ対象チェック
			if(tempModel.getID().equals(model.getID())){
				return;
			}

			//ツリー検索
			TreeItem<EpisodeCellModel> dragItem = search(parentTree.getRoot(), model);
			if(dragItem == null){
				dragItem = new TreeItem<EpisodeCellModel>(model);
			}
			// dropItem is the tree item of the row under the pointer, found by its model.
			TreeItem<EpisodeCellModel> dropItem = search(parentTree.getRoot(), tempModel);

			if(event.getTransferMode() == TransferMode.MOVE){
				// The item is removed from its old parent before it is inserted, so it never has
				// two parents.
				if(dragItem.getParent() != null){
					((FilterableTreeItem)dragItem.getParent()).deleteItem(model.getID());
				}
			}

			// Dropping on a file passes the file's parent to addNextItem; dropping on a directory
			// passes the directory itself. Both use the target's ID.
			if(dropItem.getValue().getFileType() == FileType.FILE){
				((FilterableTreeItem)dropItem.getParent()).addNextItem(tempModel.getID(), dragItem);
			}else if(dropItem.getValue().getFileType() == FileType.DIRECTORY){
				((FilterableTreeItem)dropItem).addNextItem(tempModel.getID(), dragItem);
			}

			event.setDropCompleted(true);
			event.consume();
		}
	};

	protected EventHandler<DragEvent> onDragDoneHandler = new EventHandler<DragEvent>() {
		@Override
		public void handle(DragEvent event) {
			// Runs on the drag source: the whole tree is written to disk after every completed
			// drag.
			if(tempModel != null && tempModel.getID() == null){
				return;
			}
			try {
				EpisodeTreeDAO tdao = new EpisodeTreeDAO(seriesName, titleName);
				tdao.saveData((FilterableTreeItem<EpisodeCellModel>)parentTree.getRoot());
			} catch (Exception e) {
				// A failed save is only printed; the event is then left unconsumed.
				e.printStackTrace();
				return;
			}
			event.consume();
		}
	};

	public EpisodeCell(EpisodePane subplotPane, TreeView<EpisodeCellModel> parentTree, Map<String,EpisodeCellModel> cache, String seriesName, String titleName){
		super();
		this.subplotPane = subplotPane;
		this.parentTree = parentTree;
		this.cache = cache;
		this.seriesName = seriesName;
		this.titleName = titleName;
		initComponent();
		initStyle();
		// The same cell serves as both drag source and drop target, so all five handlers are set
		// on it.
		setOnDragDetected(onDragDetectedHandler);
		setOnDragDone(onDragDoneHandler);
		setOnDragOver(onDragOverHandler);
		setOnDragDropped(onDragDroppedHandler);
		setOnDragExited(OnOnDragExitedHandler);
	}

	private void initStyle(){
		sceneName.setFont(new Font("System Bold", 18));
	}

	private void initComponent(){
		cellContainer = new VBox();

		HBox header = new HBox();
		VBox.setVgrow(header, Priority.NEVER);
		header.setStyle("-fx-spacing: 3;");
		cellContainer.getChildren().add(header);

		ivCategory = new ImageView();
		header.getChildren().add(ivCategory);

		sceneName = new Text();
		VBox.setVgrow(sceneName, Priority.NEVER);
		header.getChildren().add(sceneName);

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
	protected void updateItem(EpisodeCellModel item, boolean empty) {
		super.updateItem(item, empty);
		// Handlers read tempModel and tempCell, so they always refer to the item this cell is
		// showing now.
		tempModel = item;
		tempCell = this;
		if(!bound){
			// Outline text wraps at the tree width minus 25 px; getTreeView() must be set by the
			// first update.
			outline.wrappingWidthProperty().bind(getTreeView().widthProperty().subtract(25));
			bound = true;
		}
		if(empty){
			setText(null);
			setGraphic(null);
		}else{
			if(item.getFileType() == FileType.DIRECTORY){
				ivCategory.setImage(ResourceManager.getInstance().getDirImage());
				sceneName.setText(item.toString());
				outline.setText("");
				// setManaged(false) takes the empty outline and tag row out of the layout, so a
				// directory row uses only its header's height.
				outline.setManaged(false);
				tagContainer.getChildren().clear();
				tagContainer.setManaged(false);
				setContextMenu(getMenu(item));
			}else if(item.getFileType() == FileType.FILE){
				ivCategory.setImage(ResourceManager.getInstance().getFileImage());
				try{
					// The episode file is read again each time a file row is updated, so the row
					// shows what is saved on disk.
					EpisodeDAO dao = new EpisodeDAO(seriesName, titleName, item.getFileName());
					EpisodeModel model = dao.loadData();
					if(model != null){
						sceneName.setText(model.getTextName());
						outline.setText(model.getDescription());
						tagContainer.getChildren().clear();
						if(model.getTags() != null){
							// Tags are separated by single spaces; empty pieces are skipped, so "a
							// b" gives ["a","","b"] and two links.
							String[] tags = model.getTags().split(" ", -1);
							for(int i = 0; tags.length > i; i++){
								if(tags[i].length() > 0){
									tagContainer.getChildren().add(createTagLink(tags[i]));
								}
							}
						}
						if(outline.getText().length() > 0){
							outline.setManaged(true);
						}else{
							outline.setManaged(false);
						}
						if(tagContainer.getChildren().size() > 0){
							tagContainer.setManaged(true);
						}else{
							tagContainer.setManaged(false);
						}
					}else{
						// Without episode data the file name is shown instead; if the file itself
						// is missing, a notice asks the user to delete the entry.
						sceneName.setText(item.getFileName());
						outline.setText("");
						outline.setManaged(false);
						tagContainer.getChildren().clear();
						tagContainer.setManaged(false);
						if(!dao.existsFile()){
							outline.setManaged(true);
							outline.setText("ファイルがありませんので削除してください");
						}
					}
				}catch(Exception ex){
					// Errors are only printed; the row is still shown with whatever was filled in
					// before the failure.
					ex.printStackTrace();
				}
				// File rows get no context menu; only directories can be renamed.
				setContextMenu(null);
			}
			setGraphic(cellContainer);
		}
	}

	private Hyperlink createTagLink(String tag) {
		final Hyperlink tagLink = new Hyperlink(tag);
		tagLink.setTextFill(Color.PALEVIOLETRED);
		tagLink.setOnMouseClicked(e -> {
			// Only a double click with the primary button starts the tag search.
			boolean doubleClick = e.getButton().equals(MouseButton.PRIMARY)
					&& e.getClickCount() >= 2;
			if (doubleClick) {
				try {
					subplotPane.setSearchText(tag);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		return tagLink;
	}

	public ContextMenu getMenu(EpisodeCellModel model){
		ContextMenu cm = new ContextMenu();
		MenuItem changeName = new MenuItem("　エピソード名の変更　");
		changeName.setOnAction(event -> {
			// The menu item is hidden while the dialog is open and shown again afterwards.
			changeName.setVisible(false);
			Optional<DialogData> result = displayDirDialog();
			// A cancelled dialog or an empty name leaves the model unchanged.
			if(result.isPresent() && result.get().getName().length() > 0){
				model.sceneNameProperty().set(result.get().getName());
				try {
					EpisodeTreeDAO tdao = new EpisodeTreeDAO(seriesName, titleName);
					// The whole tree is saved so the new name lasts, then the view is refreshed.
					tdao.saveData((FilterableTreeItem<EpisodeCellModel>)parentTree.getRoot());
					ResourceManager.getInstance().refreshViewPane();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			changeName.setVisible(true);
		});
		cm.getItems().add(changeName);
		return cm;
	}

	private Optional<DialogData> displayDirDialog(){
		Dialog<DialogData> dialog = new Dialog<>();
		// Places the dialog at a fixed offset (200, 300) from the coordinates ResourceManager
		// gives.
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

		Label labelDirJpName = new Label("フォルダ名: ");
		final TextField txtDirJpName = new TextField();
		// The focus request is deferred until the dialog is shown, because the field has no window
		// yet.
		Platform.runLater(() -> txtDirJpName.requestFocus());

		txtDirJpName.setPrefWidth(300);

		grid.add(labelDirJpName, 1, 1);
		grid.add(txtDirJpName, 2, 1);

		ButtonType cancel = new ButtonType("キャンセル", ButtonBar.ButtonData.CANCEL_CLOSE);
		ButtonType buttonTypeOk = new ButtonType("決定", ButtonBar.ButtonData.OK_DONE);
		dialog.getDialogPane().getButtonTypes().addAll(cancel, buttonTypeOk);

		dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
		    @Override
		    public DialogData call(ButtonType b) {

		        // Only OK produces data; cancel returns null, so showAndWait gives an empty
		        // Optional.
		        if (b == buttonTypeOk) {
		            return new DialogData(txtDirJpName.getText());
		        }
		        return null;
		    }
		});
		return dialog.showAndWait();
	}

	/**
	 * Holds the name entered in the rename dialog.
	 */
	private class DialogData{
		private String name;
		DialogData(String name){
			this.name = name;
		}

		public String getName() {
			return name;
		}

	}
}
