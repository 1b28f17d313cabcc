/*
 * Renders one row of the happening tree and lets rows be renamed and rearranged. updateItem fills
 * a VBox with an icon-and-name bar, an era-time line whose tooltip shows the net time, an outline,
 * and clickable tag links. Folder rows hide everything but the name and get a rename menu, while
 * file rows load their data through HappeningDAO on each update. Drag and drop spans two cells:
 * the source puts the dragged model in the shared cache and its id on the dragboard, and the
 * target looks the model up and moves its tree item relative to itself. The source then saves the
 * whole tree through HappeningTreeDAO; renaming a folder saves the same way and then refreshes the
 * view pane.
 */
package co.weldebex.view.series.happening;

import co.weldebex.constant.FileType;
import co.weldebex.dao.TimeModel;
import co.weldebex.dao.series.happening.HappeningDAO;
import co.weldebex.dao.series.happening.HappeningModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.series.happening.dao.HappeningTreeDAO;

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

/**
 * ツリーセルクラス
 *
 */
public class HappeningCell extends TreeCell<HappeningCellModel> {
	/** ペインのクラス */
	private HappeningPane subplotPane;
	/** ユーザー指定のシリーズ名 */
	private String seriesName;
	/** セルコンテナ */
	private VBox cellContainer;
	/** カテゴリ画像 */
	private ImageView ivCategory;
	/** タグ格納域 */
	private HBox tagContainer;

	// ▼[time]-[bar]-[outline]
	/** 出来事名 */
	private Text sceneName;
	/** 編年時刻 */
	private Text txtEraTime;
	/** 実時刻 */
	private Tooltip txtNetTime;
	/** 時刻ホバー */
	private TooltipBehavior behavior;
	/** あらすじ */
	private Text outline;
	/** バインド */
	private boolean bound = false;

	//------------------------------------------------------------------------------------------
	//ここからDNDのフィールド
	//------------------------------------------------------------------------------------------
	/** to treeView root */
	protected final TreeView<HappeningCellModel> parentTree;
	/** 文字列からTreeModelを逆引きするキャッシュ */
	protected final Map<String,HappeningCellModel> cache;
	/** このセルのツリーデータ */
	private HappeningCellModel tempModel;
	/** 現在のセル */
	private HappeningCell tempCell;
	/** 移動先表示線 */
	private Path moveLine;
	/**
	 * D&Dでドラッグが開始されたとき
	 *
	 * 移動元ノードの取得
	 * */
	protected EventHandler<MouseEvent> onDragDetectedHandler = new EventHandler<MouseEvent>() {

		@Override
		public void handle(MouseEvent event) {
			// Only file rows can be dragged; folder rows and empty rows return without starting a
			// drag.
			if(tempModel == null || tempModel.getFileType() != FileType.FILE) return;
			// The cache is shared by the cells of the tree, so the drop target, a different cell,
			// can turn the id string back into this same model object.
			cache.put(tempModel.getID(), tempModel);
			String text = tempModel.getID();
			if(text == null) return;

			// MOVE is the only mode offered, and the drop handler checks for it before detaching
			// the item from its old parent.
			Dragboard db = startDragAndDrop(TransferMode.MOVE);

			// put a string on dragboard
			ClipboardContent content = new ClipboardContent();
			content.put(DataFormat.PLAIN_TEXT,tempModel.getID());
			db.setContent(content);

			event.consume();
		}
	};

    /**
     * D&Dで移動中のとき
     *
     * ドラッグ中ノードに対して、このノード
     * D&Dの対象となるハンドラがこのノードに受け入れできるTransferModeを指定する。
     */
    protected EventHandler<DragEvent> onDragOverHandler =new EventHandler<DragEvent>() {
        @Override
        public void handle(DragEvent event) {
           	Dragboard dragboard = event.getDragboard();

            if(dragboard.hasString()){
            	String id = event.getDragboard().getString();

            	// This branch leaves the transfer mode unaccepted, so a drop on the dragged row
            	// itself or on an empty row is refused.
            	if(tempModel == null || id.equals(tempModel.getID())){
            		//自分宛て、または空のセル
            	}else{
            		// tempCell is set to this cell in updateItem, so the red line is drawn under
            		// the row being hovered.
            		tempCell.setBackColler();
                    event.acceptTransferModes(TransferMode.MOVE);
            	}
            }

            event.consume();
        }
    };

    /**
     * D&Dでドラッグ中ノードがこのノード上の退出時
     *
     * ドラッグ中ノードのグラフィックスを元に戻す。
     */
    protected EventHandler<DragEvent> OnOnDragExitedHandler = new EventHandler<DragEvent>() {
            @Override
            public void handle(DragEvent event) {
                Dragboard dragboard = event.getDragboard();

                if(dragboard.hasString()){
                	String id = event.getDragboard().getString();

                	// Clears the line on every cell except the dragged one; when tempModel is null
                	// the check short-circuits before the ids are compared.
                	if(tempModel == null || !id.equals(tempModel.getID()) ){
                		//自分以外
                    	tempCell.clearBackColler();
                	}
                }

            	event.consume();
            }
       };


    /**
     * D&Dでドラッグ中ノードがこのノードにドロップ時
     *
     * ドラッグ中ノードをこのノードの次に移動する。
     */
    protected EventHandler<DragEvent> onDragDroppedHandler =new EventHandler<DragEvent>() {
        @Override
        public void handle(DragEvent event) {
        	if(tempModel.getID() == null) return;

        	HappeningCellModel model = cache.get(event.getDragboard().getString());
        	// Dropping on the dragged row itself changes nothing.
        	if(tempModel.getID().equals(model.getID())){
        		return;
        	}

        	@SuppressWarnings("unchecked")
			TreeItem<HappeningCellModel> dragItem = search(parentTree.getRoot(), model);
        	// If the model is not found in the tree, a new item is wrapped around it; having no
        	// parent, that item skips the detach step below.
        	if(dragItem == null) dragItem = new TreeItem<HappeningCellModel>(model);

			//移動先
        	@SuppressWarnings("unchecked")
			TreeItem<HappeningCellModel> dropItem = search(parentTree.getRoot(), tempModel);

			//移動処理
			if( event.getTransferMode() == TransferMode.MOVE){
				if(dragItem.getParent() != null){
					FilterableTreeItem<HappeningCellModel> parent = (FilterableTreeItem<HappeningCellModel>) dragItem.getParent();
					// The item is taken out of its old parent by id before being inserted again,
					// so it is not listed twice.
					parent.deleteItem(model.getID());
				}
			}

			//ファイルの場合
			if(dropItem.getValue().getFileType() == FileType.FILE){
				// On a file row, the dragged item goes into that row's parent, placed using the
				// row's id; on a folder row, the folder itself is the container.
				FilterableTreeItem<HappeningCellModel> parent = (FilterableTreeItem<HappeningCellModel>) dropItem.getParent();
				parent.addNextItem(tempModel.getID(), dragItem);
			}else if(dropItem.getValue().getFileType() == FileType.DIRECTORY){
				FilterableTreeItem<HappeningCellModel> parent = (FilterableTreeItem<HappeningCellModel>) dropItem;
				parent.addNextItem(tempModel.getID(), dragItem);
			}

			event.setDropCompleted(true);

			event.consume();
        }
    };

    /**
     * D&Dでドラッグ中ノードがこのノードにドロップ後
     *
     * ツリーデータをファイルに保存する。
     */
    protected EventHandler<DragEvent> onDragDoneHandler = new EventHandler<DragEvent>() {
        @Override
        public void handle(DragEvent event) {
        	// Runs on the source cell after the drop; it returns only when the row has a model
        	// whose id is null, so a null model still saves.
        	if(tempModel != null && tempModel.getID() == null) return;

        	try {
        		//ツリーデータをファイルに保存
				HappeningTreeDAO dao = new HappeningTreeDAO(seriesName);
				// The whole tree is rewritten from its root, not just the moved item.
				dao.saveData((FilterableTreeItem<HappeningCellModel>) parentTree.getRoot());
			} catch (Exception e) {
				e.printStackTrace();
				// When saving fails, the stack trace is printed and the event is left unconsumed.
				return;
			}
        	event.consume();
        }
    };

	/**
	 * 移動先を示す線を表示する
	 */
	private void setBackColler() {
		// Clearing first makes repeated drag-over events draw a single line rather than a stack of
		// them.
		moveLine.getElements().clear();

		//移動先表示用の線を引く
		moveLine.getElements().add(new MoveTo(5, cellContainer.getHeight() - 3 ));
		moveLine.getElements().add(new LineTo(cellContainer.getWidth() - 5, cellContainer.getHeight() - 3  ));
	}

	/**
	 * 移動先を示す線を消す
	 */
	private void clearBackColler() {
		moveLine.getElements().clear();
	}

    /**
     * HappeningCellModelからTreeItemを検索する
     *
     * @param model HappeningCellModel
     * @return TreeItem
     */
    private TreeItem<HappeningCellModel> search(HappeningCellModel model) {
    	TreeItem<HappeningCellModel> root = this.parentTree.getRoot();  // GET ROOT NODE

        // RECURSION
        return search(root, model);
    }

    /**
     * Depth-first search that compares values with ==; it returns the first item holding that
     * exact object, or null if there is none.
     */
    private TreeItem<HappeningCellModel> search(TreeItem<HappeningCellModel> currentNode, HappeningCellModel model) {
        TreeItem<HappeningCellModel> result = null;

        if ( currentNode.getValue() == model){
        	result = currentNode;
        }else if (!currentNode.isLeaf() ) {
            // RECURSION
            for( TreeItem<HappeningCellModel> child : currentNode.getChildren() ) {
                result = search( child, model );
                if( result != null ) {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * コンストラクタ
     *
     * @param subplotPane ペインのクラス
     * @param parentTree ツリー
     * @param cache キャッシュ
     * @param seriesName シリーズ名
     */
    public HappeningCell(HappeningPane subplotPane, TreeView<HappeningCellModel> parentTree, Map<String, HappeningCellModel> cache, String seriesName) {
		this.subplotPane = subplotPane;
		this.parentTree = parentTree;
		this.cache = cache;
		this.seriesName = seriesName;

		//UIのパーツを準備する
		initComponent();

		//UIにスタイルを適用する 
		initStyle();

		//D&D用ハンドラ
		setOnDragDetected(this.onDragDetectedHandler);
        // Each handler reads this cell's tempModel, which updateItem replaces whenever the cell is
        // reused for another row.
        setOnDragDone(this.onDragDoneHandler);
        setOnDragOver(this.onDragOverHandler);
        setOnDragDropped(this.onDragDroppedHandler);

        setOnDragExited(this.OnOnDragExitedHandler);
	}

	/***
	 * UIにスタイルを適用する 
	 * 
	 *
	 */
	private void initStyle(){
		sceneName.setFont(new Font("System Bold", 18));
	}

	/**
	 * UIのパーツを準備する 
	 * 
	 * 
	 */
	private void initComponent() {
		//セルを包む
		cellContainer = new VBox();

		//バー
		HBox bar = new HBox();
		VBox.setVgrow(bar, Priority.NEVER);
		bar.setStyle("-fx-spacing: 3;");
		cellContainer.getChildren().add(bar);

		ivCategory = new ImageView();
		bar.getChildren().add(ivCategory);

		//出来事名
		sceneName = new Text();
		VBox.setVgrow(sceneName,Priority.NEVER);
		bar.getChildren().add(sceneName);

		//﹅時刻
		txtEraTime = new Text();
		// The era time and the outline may grow vertically, while the bar and the tags keep their
		// size.
		VBox.setVgrow(txtEraTime,Priority.ALWAYS);
		cellContainer.getChildren().add(txtEraTime);
		this.behavior = new TooltipBehavior();
		txtNetTime = new Tooltip();
		// The net time appears as a tooltip over the era-time text, installed through
		// TooltipBehavior.
		behavior.install(txtEraTime, txtNetTime);

		//あらすじ
		outline = new Text();
		VBox.setVgrow(outline,Priority.ALWAYS);
		cellContainer.getChildren().add(outline);

		//タグ
		tagContainer = new HBox();
		VBox.setVgrow(tagContainer,Priority.NEVER);
		cellContainer.getChildren().add(tagContainer);

		//移動先表示用の線
		moveLine = new Path();
		moveLine.setFill(null);
		moveLine.setStroke(Color.RED);
		moveLine.setStrokeWidth(5.0);
		// The move line is the last child of the container, below the tags.
		cellContainer.getChildren().add(moveLine);
	}

	@Override protected void updateItem(HappeningCellModel item, boolean empty) {
		super.updateItem(item, empty);
		// Cells are reused for different rows, so the current item is stored on every update for
		// the drag handlers to read.
		tempModel = item;
		tempCell = this;

		// The width binding uses getTreeView() and is made only once per cell: a tree 400 px wide
		// wraps the outline at 375 px.
		if(!bound){
	        //横幅バインド
	        outline.wrappingWidthProperty().bind(getTreeView().widthProperty().subtract(25));
	        bound = true;
		}

		if (empty) {
			setText(null);
			setGraphic(null);
		} else {
			if(item.getFileType() == FileType.DIRECTORY) {
				//ディレクトリ
				ivCategory.setImage(ResourceManager.getInstance().getDirImage());
				sceneName.setText(item.toString());
				txtEraTime.setText("");
				// setManaged(false) takes the emptied parts out of layout, so a folder row is only
				// as tall as its bar.
				txtEraTime.setManaged(false);
				outline.setText("");
				outline.setManaged(false);
				tagContainer.getChildren().clear();
				tagContainer.setManaged(false);
				//右クリックでメニュー表示
				this.setContextMenu(getMenu(item));

			}else if(item.getFileType() == FileType.FILE){
				ivCategory.setImage(ResourceManager.getInstance().getFileImage());

				try {
					// The file is read from disk on every update, including each time scrolling
					// reuses the cell.
					HappeningDAO dao = new HappeningDAO(seriesName, item.getFileName());
					HappeningModel model = dao.loadData();

					if(model != null){
						this.sceneName.setText(model.getTextName());
						TimeModel startDate = model.getStartDate();
						TimeModel endDate = model.getEndDate();
						// CalcTimeModel turns the start and end dates into both the era-time text
						// and the net-time tooltip text.
						CalcTimeModel time = new CalcTimeModel(this.seriesName, startDate, endDate);

						this.txtEraTime.setText(time.getTimeTxt());
						this.txtNetTime.setText(time.getNetTimeTxt());
						this.txtEraTime.setManaged(true);
						this.outline.setText(model.getDescription());

						tagContainer.getChildren().clear();

						if(model.getTags() != null){

							// Tags are split on single spaces and empty pieces are skipped: "a  b
							// " gives links for a and b only.
							String[] parts = model.getTags().split(" ", -1);
							for(int i = 0;i < parts.length;i++){
								if(parts[i].length() > 0){
									tagContainer.getChildren().add(createTagLink(parts[i]));
								}
							}
						}

						// The outline and the tag row take layout space only when they have
						// content.
						if(outline.getText().length() > 0){
							this.outline.setManaged(true);
						}else{
							this.outline.setManaged(false);
						}

						if(tagContainer.getChildren().size() > 0){
							tagContainer.setManaged(true);
						}else{
							tagContainer.setManaged(false);
						}

					}else{
						// With no loaded model the row falls back to the file name; if the file is
						// also missing, the outline shows a message asking for the entry to be
						// deleted.
						this.sceneName.setText(item.getFileName());
						this.outline.setText("");
						this.outline.setManaged(false);
						this.tagContainer.getChildren().clear();
						this.tagContainer.setManaged(false);
						this.txtEraTime.setText("");

						if(!dao.existsFile()){
							this.outline.setManaged(true);
							this.outline.setText("ファイルがありませんので削除してください");
						}
					}

				} catch (Exception e) {
					// On failure the stack trace is printed and the graphic is still set below.
					e.printStackTrace();
				}

				// File rows never have a context menu; only folder rows get the rename menu.
				this.setContextMenu(null);

			}

			setGraphic(this.cellContainer);
		}
	}

	/**
	 * タグリンク作成
	 *
	 * @param tag タグ名
	 * @return タグリンク
	 */
	private Hyperlink createTagLink(String tag){

		Hyperlink link = new Hyperlink(tag);
		link.setTextFill(Color.PALEVIOLETRED);
		link.setOnMouseClicked(event -> {
			// A primary-button double click puts the tag into the pane's search through
			// setSearchText.
			if(event.getButton().equals(MouseButton.PRIMARY)){
		        if(event.getClickCount() >= 2){
					try {
						subplotPane.setSearchText(tag);
					} catch (Exception e) {
						e.printStackTrace();
					}
		        }
			}
		});

		return link;
	}

	/**
	 * 右クリックで表示されるメニュー
	 *
	 * @param model セルモデル
	 * @return コンテキストメニュー
	 */
	public ContextMenu getMenu(HappeningCellModel model) {
		final ContextMenu menu = new ContextMenu();
		final MenuItem updDir = new MenuItem("　出来事名の変更　");
		updDir.setOnAction(event -> {
        	// The item is hidden while the dialog is open and shown again afterwards, whatever the
        	// outcome.
        	updDir.setVisible(false);
        	Optional<HappeningCell.DialogData> result = displayDirDialog();

        	// Cancel or an empty name leaves the model unchanged and nothing is saved.
        	if(result.isPresent() && result.get().getName().length() > 0){
        		// Setting the property changes the model's toString and getName, which the cell
        		// shows as the row's name.
        		model.sceneNameProperty().set(result.get().getName());

            	try {
            		//ツリーデータをファイルに保存
					HappeningTreeDAO dao = new HappeningTreeDAO(seriesName);
					// The tree is saved from its root before the view pane is refreshed.
					dao.saveData((FilterableTreeItem<HappeningCellModel>) parentTree.getRoot());
					ResourceManager.getInstance().refreshViewPane();

				} catch (Exception e) {
					e.printStackTrace();
				}

        	}

        	updDir.setVisible(true);

        });

		menu.getItems().add(updDir);
		return menu;
	}

	/**
	 * フォルダ名の変更指定ダイアログの表示
	 *
	 * @return 入力されたフォルダ名
	 */
	private Optional<DialogData> displayDirDialog(){

		// 新規ダイアログを作成する
		Dialog<DialogData> dialog = new Dialog<>();

		// ダイアログの位置をプライマリウインドウから若干ずらす
		dialog.setX(ResourceManager.getInstance().getX() + 200);
		dialog.setY(ResourceManager.getInstance().getY() + 300);

		// 各種文言設定
		dialog.setTitle("フォルダ名の変更");
		dialog.setHeaderText("フォルダ名を変更します。 \nフォルダ名を入力してください。");

		//サイズ変更可
		dialog.setResizable(true);
		dialog.getDialogPane().setPrefSize(480, 320);

		//GridPaneを作成
		final GridPane pane = new GridPane();
		pane.setAlignment(Pos.CENTER);
		pane.setHgap(10);
		pane.setVgap(10);
		pane.setPadding(new Insets(20, 35, 20, 35));
		dialog.getDialogPane().setContent(pane);

		//フォルダ名
		Label label = new Label("フォルダ名: ");
		TextField text = new TextField();
		// runLater defers the focus request until after showAndWait has put the dialog on screen.
		Platform.runLater(()-> text.requestFocus());

		text.setPrefWidth(300);
		pane.add(label,1, 1);
		pane.add(text,2, 1);

		// Button設定
	    ButtonType cancelButtonType = new ButtonType("キャンセル", ButtonBar.ButtonData.CANCEL_CLOSE);
	    ButtonType okButtonType = new ButtonType("決定", ButtonBar.ButtonData.OK_DONE);

	    dialog.getDialogPane().getButtonTypes().addAll(cancelButtonType, okButtonType);

		//フォルダ名を返却用データに設定する
		dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
		    @Override
		    public DialogData call(ButtonType b) {

		        // Only the OK button yields data; any other close gives null, which showAndWait
		        // returns as an empty Optional.
		        if (b == okButtonType) {
		            return new DialogData(text.getText());
		        }

		        return null;
		    }
		});

		return dialog.showAndWait();
	}

	/**
	 * このクラスの返却用データクラス
	 *
	 */
	private class DialogData{
		/**
		 * Holds the text exactly as typed; the caller filters out an empty name.
		 */
		private String name;

		/**
		 * コンストラクタ
		 *
		 * @param name フォルダ名
		 */
		DialogData(String name){
			this.name = name;
		}

		/**
		 * フォルダ名を取得する
		 *
		 * @return フォルダ名
		 */
		public String getName() {return name;}
	}
}
