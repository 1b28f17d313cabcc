/*
 * Renders each note tree node as a cell with an icon, a bold name, an optional wrapped outline and
 * tag links, and lets file nodes be dragged to a new place in the tree. Directory cells show the
 * model's name and offer a rename menu; file cells read their note through NoteDAO on every
 * update. updateItem records the shown model in tempModel, which the drag handlers read to know
 * which node the cell holds. A drag puts the dragged model in the shared cache and its id on the
 * dragboard; the target cell looks the model up by that id and moves its tree item, and the source
 * cell then saves the whole tree through NoteTreeDAO.
 */
package co.weldebex.view.series.note;

import co.weldebex.constant.FileType;
import co.weldebex.dao.series.note.NoteDAO;
import co.weldebex.dao.series.note.NoteModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.series.note.dao.NoteTreeDAO;

import java.util.Map;
import java.util.Optional;

import javafx.application.Platform;
import javafx.beans.binding.DoubleBinding;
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

public class NoteCell extends TreeCell<NoteCellModel> {

	private NotePane subplotPane;
	private String seriesName;
	private VBox cellContainer;
	private ImageView ivCategory;
	private Text sceneName;
	private Text outline;
	private HBox tagContainer;
	/**
	 * Guards the one-time binding of the outline's wrap width in updateItem.
	 */
	private boolean bound = false;
	protected final TreeView<NoteCellModel> parentTree;
	/**
	 * Map shared by the cells of one tree, keyed by model id, through which a drop target finds
	 * the model the source cell dragged.
	 */
	protected final Map<String, NoteCellModel> cache;
	/**
	 * The item this cell currently shows, set by updateItem and null while the cell is empty.
	 */
	private NoteCellModel tempModel;
	private NoteCell tempCell;
	/**
	 * Line drawn at the bottom of the cell while a drag hovers over it, marking where the item
	 * will land.
	 */
	private javafx.scene.shape.Path moveLine;

	
	// D&D用ハンドラー
	protected EventHandler<MouseEvent> onDragDetectedHandler = new EventHandler <MouseEvent>() {
		@Override
		public void handle(MouseEvent event) {
			// Only file nodes can be dragged; directories and empty cells ignore the gesture.
			if (tempModel != null && tempModel.getFileType() == FileType.FILE) {
				// Registered before the drag starts so that another cell's drop handler can
				// resolve the dragboard id back to this model object.
				cache.put(tempModel.getID(), tempModel);
				
				// ルートで実行させないようにする。
				if (tempModel.getID() == null) return;
				
				// ドラッグ開始
				Dragboard dragboard = startDragAndDrop(TransferMode.MOVE);
				ClipboardContent content = new ClipboardContent();
				// Only the id travels on the dragboard; the model itself is passed through the
				// cache.
				content.put(DataFormat.PLAIN_TEXT, tempModel.getID());
				dragboard.setContent(content);
				event.consume();
			}
		}
	};
	
	
	// D&D用ハンドラー
	protected EventHandler <DragEvent> onDragOverHandler = new EventHandler <DragEvent> (){
		@Override
		public void handle(DragEvent event) {
			if(event.getDragboard().hasString()){
				String id			= event.getDragboard().getString();
				
				// Accepts a move only over a different item than the one dragged, and draws the
				// drop line on this cell.
				if (tempModel != null && !id.equals(tempModel.getID())) {						
					tempCell.setBackColler();
					event.acceptTransferModes(TransferMode.MOVE);
				}
			}
			event.consume();
		}
	};
	
	
	// D&D用ハンドラー
	protected EventHandler <DragEvent> OnOnDragExitedHandler = new EventHandler <DragEvent> (){
		@Override
		public void handle(DragEvent event) {
			if(event.getDragboard().hasString()){
				String id			= event.getDragboard().getString();
					
				// Removes the drop line when the drag leaves, unless the cell shows the dragged
				// item itself.
				if (tempModel == null || !(id.equals(tempModel.getID()))) {						
					tempCell.clearBackColler();
				}
			}
			event.consume();
		}
	};
	

	private void setBackColler() {
		moveLine.getElements().clear();
		moveLine.getElements().add(new MoveTo(5, cellContainer.getHeight() - 3));
		moveLine.getElements().add(new LineTo(cellContainer.getWidth() - 5, cellContainer.getHeight() - 3));
	}
	
	
	private void clearBackColler() {
		moveLine.getElements().clear();
	}
	
	
	/** TreeItemの検索。 <br>
	 * 再帰処理で実行する。
	 * */
	private TreeItem<NoteCellModel> search(NoteCellModel model) {
		NoteCellModel value = model;
		return search(this.parentTree.getRoot(), value);
	}

	/** TreeItem<NoteCellModel> をスタート地点として、NoteCellModelを検索する。
	 */
	private TreeItem<NoteCellModel> search(TreeItem<NoteCellModel> item, NoteCellModel value) {
		// Depth-first search that compares values by identity, not equals, and returns the first
		// matching item, or null when none matches.
		TreeItem<NoteCellModel> result = null;
		if(item.getValue() == value){
			result = item;
		}else if(!item.isLeaf()){
			for (TreeItem<NoteCellModel> child: item.getChildren()){
				result = search(child, value);
				if (result != null) {
					break;
				}
			}
		}
		return result;
	}

	
	/** コンストラクタ */
	public NoteCell(NotePane subplotPane, TreeView<NoteCellModel> tree, Map<String, NoteCellModel> cache, String seriesName) {
		this.subplotPane = subplotPane;
		this.parentTree = tree;
		this.cache = cache;
		this.seriesName = seriesName;
		
		// initComponent must run first, since initStyle sets the font of the name text it creates.
		initComponent();
		initStyle();
		
		// D&Dハンドラーセット
		this.setOnDragDetected(this.onDragDetectedHandler);
		// The done and dropped handlers are declared further down, but as field initializers they
		// are assigned before this constructor body runs.
		this.setOnDragDone(this.onDragDoneHandler);
		this.setOnDragOver(this.onDragOverHandler);
		this.setOnDragDropped(this.onDragDroppedHandler);
		this.setOnDragExited(this.OnOnDragExitedHandler);
	}
	
	
	/** スタイルの初期化 */
	private void initStyle() {
		this.sceneName.setFont(new Font("System Bold", 18));
	}
	
	/** コンポーネント初期化 */
	private void initComponent() {
		this.cellContainer = new VBox();		// セル全体(VBOX)
		
		// １行目を定義 HBoxで行う。
		HBox hbox = new HBox();
		VBox.setVgrow(hbox, Priority.NEVER);
		hbox.setStyle("-fx-spacing: 3;");
		this.cellContainer.getChildren().add(hbox);
	
		// カテゴリー
		this.ivCategory = new ImageView();
		hbox.getChildren().add(this.ivCategory);
		
		// シーン名
		this.sceneName = new Text();
		VBox.setVgrow(this.sceneName, Priority.NEVER);
		hbox.getChildren().add(this.sceneName);
		
		// アウトライン
		this.outline = new Text();
		VBox.setVgrow(this.outline, Priority.ALWAYS);
		this.cellContainer.getChildren().add(this.outline);
		
		// タグ 
		this.tagContainer = new HBox();
		VBox.setVgrow(this.tagContainer, Priority.NEVER);

		this.cellContainer.getChildren().add(this.tagContainer);
		
		
		// ドロップ位置を示すラインを追加
        this.moveLine = new javafx.scene.shape.Path();
        this.moveLine.setFill(null);
        this.moveLine.setStroke(Color.RED);
        this.moveLine.setStrokeWidth(5);
        // Added as the last child of the container; it has no path elements until a drag hovers
        // over the cell.
        this.cellContainer.getChildren().add(this.moveLine);
	}
	

	@Override
	protected void updateItem(NoteCellModel item, boolean empty) {
		super.updateItem(item, empty);
		this.tempModel = item;
		// tempCell always refers to this cell; the drag handlers use it to reach the drop line
		// helpers.
		this.tempCell = this;
		// 初回のみアウトラインの折り返し幅をTreeViewの幅にバインド
		if (!this.bound) {
			// Bound on the first update, when the tree view is known; the outline wraps 25 pixels
			// narrower than the tree, so a 300-pixel tree wraps it at 275.
			final DoubleBinding subtraction = this.getTreeView().widthProperty().subtract(25);
			this.outline.wrappingWidthProperty().bind(subtraction);
            this.bound = true;
        }

		if (empty) {
			super.setText(null);
			super.setGraphic(null);
		} else {
			if (item.getFileType() == FileType.DIRECTORY) {
    	        this.ivCategory.setImage(ResourceManager.getInstance().getDirImage());
    	    	this.sceneName.setText(item.toString());
    	        this.outline.setText("");
    	        // Unmanaged nodes take no space in the layout, so a directory cell shows a single
    	        // line.
    	        this.outline.setManaged(false);
    	        this.tagContainer.getChildren().clear();
				this.tagContainer.setManaged(false);
				// Only directories get the rename menu; file cells clear theirs further down.
				this.setContextMenu(this.getMenu(item));
			} 
			else if (item.getFileType() == FileType.FILE) {
				this.ivCategory.setImage(ResourceManager.getInstance().getFileImage());
				try {
		    		// ノートデータを読み込み
		        	final NoteDAO dao = new NoteDAO(this.seriesName, item.getFileName());
		    		// The note is read from disk on every update of a file cell, so its name,
		    		// outline and tags follow the stored note.
		    		final NoteModel model = dao.loadData();

		    		if (model!=null) {
			    		this.sceneName.setText(model.getTextName());
			        	this.outline.setText(model.getDescription());
			
						// タグの調整を行う。
			        	this.tagContainer.getChildren().clear();	// Nodeグループ内の全ノードを削除
			        	if (model.getTags() != null) {
							// Tags are separated by single spaces; empty pieces from repeated
							// spaces are skipped, so "a  b" yields two links.
							String[] tags = model.getTags().split(" ", -1);
							for (int i=0; i<tags.length; i++) {
								if (tags[i].length()>0) {
									this.tagContainer.getChildren().add(createTagLink(tags[i]));
								}
							}
			        	}

			        	// The outline and the tag row take space only when they have content.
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
		    			// Without note data the cell falls back to the file name, and if the file
		    			// is missing it shows a message asking for deletion.
		    			this.sceneName.setText(item.getFileName());
		    			this.outline.setText("");
		    			this.outline.setManaged(false);
		    			this.tagContainer.getChildren().clear();
		    			this.tagContainer.setManaged(false);
		    			if (!dao.existsFile()) {
		        			this.outline.setManaged(true);
		        			this.outline.setText("ファイルがありませんので削除してください");
		    			}
		    		}
		
				} catch (Exception e) {
					// A failed load is only printed; the name, outline and tags keep whatever they
					// held before.
					e.printStackTrace();
				}
		    	this.setContextMenu(null);
			}
			
			// The same container is reused across updates; only its contents change.
			super.setGraphic(this.cellContainer);
		}
	}
	
	
	/** タグプロットパネル遷移リンク */
	private Hyperlink createTagLink(String tag) {
		Hyperlink link = new Hyperlink(tag);
		link.setTextFill(Color.PALEVIOLETRED);
		
		// タグをダブルクリックしたとき、そのタグで検索する
		link.setOnMouseClicked(e -> {
			// A double primary click on a tag hands it to the owning pane as its search text.
			if(e.getButton().equals(MouseButton.PRIMARY)){
		        if(e.getClickCount() >= 2) {
			 		try {
						this.subplotPane.setSearchText(tag);
				 	} catch (Exception e2) {
					 	e2.printStackTrace();
				 	}
		        }
			}
		});
				
		return link;
	}
	
	
	/** リネーム選択　*/
	public ContextMenu getMenu(NoteCellModel item) {
		// Builds the rename menu for a directory item; a confirmed non-empty name updates the
		// model's display name, saves the whole tree and refreshes the view.
		final ContextMenu menu = new ContextMenu();

		// 右クリックでノート名を変更可能にする。
		final MenuItem changeName = new MenuItem("　ノート名の変更　");
		changeName.setOnAction(ev -> {
			// The menu item is hidden while the dialog is open and shown again afterwards,
			// whatever the outcome.
			changeName.setVisible(false);
			// 各変更項目を新規ダイアログに通す
			final Optional<DialogData> result = displayDirDialog();

			DialogData data;
			if (result.isPresent()) {
				data = result.get();
				// An empty name leaves the model unchanged and nothing is saved.
				if (data.getName().length()>0) {
					item.sceneNameProperty().set(data.getName());
					
					try {
						final NoteTreeDAO dao = new NoteTreeDAO(this.seriesName);
						// The whole tree is written, not only the renamed node.
						dao.saveData((FilterableTreeItem<NoteCellModel>) this.parentTree.getRoot());
						
						ResourceManager.getInstance().refreshViewPane();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			changeName.setVisible(true);
		});

		menu.getItems().add(changeName);
		return menu;
	}
	
	/** フォルダの名前を決めるダイアログ　*/
	private Optional<DialogData> displayDirDialog() {
		final Dialog<DialogData> dialog = new Dialog<>();
		// Placed 200 pixels right of and 300 pixels below the position ResourceManager reports.
		dialog.setX(ResourceManager.getInstance().getX() + 200);
		dialog.setY(ResourceManager.getInstance().getY() + 300);
		dialog.setTitle("フォルダ名の変更");
		dialog.setHeaderText("フォルダ名を変更します。 \nフォルダ名を入力してください。");
		dialog.setResizable(true);
		
		final GridPane grid = new GridPane();
		dialog.getDialogPane().setPrefSize(480, 320);
		grid.setAlignment(Pos.CENTER);
		grid.setHgap(10);
		grid.setVgap(10);
		grid.setPadding(new Insets(20, 35, 20, 35));
		dialog.getDialogPane().setContent(grid);

		// create controls
		final Label label = new Label("フォルダ名: ");
		final TextField text = new TextField(); // For Name
		// Deferred with runLater so the focus request runs after the current handler, by which
		// time showAndWait has opened the dialog.
		Platform.runLater(() -> text.requestFocus());
		text.setPrefWidth(300);

		grid.add(label, 1, 1); grid.add(text, 2, 1);

		// create buttons　カスタムボタン
		final ButtonType cancel = new ButtonType("キャンセル", ButtonBar.ButtonData.CANCEL_CLOSE);
		final ButtonType buttonTypeOk = new ButtonType("決定", ButtonBar.ButtonData.OK_DONE);
		dialog.getDialogPane().getButtonTypes().addAll(cancel, buttonTypeOk);

		// 決定ボタンのときだけ入力値を返す
		dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
			@Override
			public DialogData call(ButtonType buttonType) {
				// Any other button, including cancel or closing the window, yields null, which
				// showAndWait reports as an empty Optional.
				if (buttonType == buttonTypeOk) {
		    		return new DialogData(text.getText());
		    	}
				return null;
			}
		});


		return dialog.showAndWait();
	}
	
	// ダイアログに設定するmodel 内部クラス
	private class DialogData {
		/**
		 * The name entered in the dialog, passed out through the result converter.
		 */
		private String name;
		
		DialogData(String name) {
			this.name = name;
		}
		
		public String getName() {
			return this.name;
		}
	}
	
	// D&D用ハンドラー
	protected EventHandler <DragEvent> onDragDroppedHandler = new EventHandler <DragEvent> (){
		@Override
		public void handle(DragEvent event) {
			
			// 移動出来ないようにする。
			if (tempModel.getID() == null) return;
			
			// tempModel here is the model of the cell under the drop; the dragged model is fetched
			// from the cache by the id the source cell put on the dragboard.
			NoteCellModel model = cache.get(event.getDragboard().getString());

			// 同一モデルの場合は移動しない。
			if (tempModel.getID().equals(model.getID())) return;
			
			// Items are matched by identity, so the cached model must be the very object held in
			// the tree; otherwise a new detached item is made for it.
			TreeItem<NoteCellModel> dragItem	= search(parentTree.getRoot(), model);
			if (dragItem == null) {
				dragItem	= new TreeItem<NoteCellModel>(model);
			}
			// Dropping on a file inserts the dragged item into that file's parent with the file's
			// id as the anchor; dropping on a directory inserts it into the directory itself with
			// the directory's id as the anchor.
			TreeItem<NoteCellModel> dropItem		= search(tempModel);

			// 移動の場合は元の親から削除する
			if (event.getTransferMode() == TransferMode.MOVE) {
				// For a move the dragged item is first removed by id from its current parent, so
				// it is not held twice.
				if(dragItem.getParent() != null){
					((FilterableTreeItem<NoteCellModel>) dragItem.getParent()).deleteItem(model.getID());
				}
			}
			
			// 受け取るindexの位置を決める。
			if (dropItem.getValue().getFileType() == FileType.FILE) {
				((FilterableTreeItem<NoteCellModel>) dropItem.getParent()).addNextItem(tempModel.getID(), dragItem);			// テンプモデルのIDを基準に追加する
			} else if (dropItem.getValue().getFileType() == FileType.DIRECTORY){
				((FilterableTreeItem<NoteCellModel>) dropItem).addNextItem(tempModel.getID(), dragItem);			// テンプモデルのIDを基準に追加する
			}
			

			// ドロップ完了
			event.setDropCompleted(true);
			
			event.consume();
		}
	};
	
	
	// D&D用ハンドラー
	protected EventHandler <DragEvent> onDragDoneHandler = new EventHandler <DragEvent> (){
		@Override
		public void handle(DragEvent event) {
			// DAOでツリーデータを保存する。
			// 移動出来ないようにする。
			if (tempModel != null && tempModel.getID() == null) return;
			
			// Runs on the source cell when the gesture ends and saves the whole tree, whether or
			// not a drop took place; if saving fails the event is left unconsumed.
			try {
				NoteTreeDAO dao = new NoteTreeDAO(seriesName);
				dao.saveData((FilterableTreeItem<NoteCellModel>) parentTree.getRoot());
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			event.consume();
		}
	};
}
