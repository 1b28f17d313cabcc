/*
 * Renders one entry of the battle tree and lets the user move file entries by drag and drop.
 * Directory entries show an icon and a name, and offer a rename menu. File entries load their
 * record through BattleDAO on every update and show its name, description and clickable tags. A
 * drag carries only the dragged model's ID; the shared cache, filled when the drag starts, lets
 * the drop target turn that ID back into the same model instance, which search then finds in the
 * tree by identity. After a drag ends or a rename, the whole tree is written back through
 * BattleTreeDAO.
 */
package co.weldebex.view.series.battle;

import co.weldebex.constant.FileType;
import co.weldebex.dao.series.battle.BattleDAO;
import co.weldebex.dao.series.battle.BattleModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.series.battle.dao.BattleTreeDAO;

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

public class BattleCell extends TreeCell<BattleCellModel> {

    /**
     * Pane whose search text is set when a tag link is double-clicked.
     */
    private BattlePane subplotPane;

    private String seriesName;

    private VBox cellContainer;

    private ImageView ivCategory;
    private Text sceneName;
    private Text outline;
    private HBox tagContainer;

    /**
     * Set after the first updateItem so the outline's wrapping width is bound only once per cell,
     * even though cells are reused.
     */
    private boolean bound = false;

    /**
     * Item currently shown by this cell, or null when the cell is empty. Every drag handler reads
     * it to know which tree node the cell stands for.
     */
    private BattleCellModel tempModel;
    /**
     * Always this cell once updateItem has run; the handlers use it to draw or clear the drop
     * line.
     */
    private BattleCell tempCell;

    /**
     * Line indicating the drop position
     */
    private Path moveLine;

    /**
     * Used to reach the current root, both for searching and for saving.
     */
    protected final TreeView<BattleCellModel> parentTree;
    /**
     * Shared by the cells of one tree and keyed by ID. The drag source stores its model here so
     * the drop target cell can look it up from the dragboard text.
     */
    protected final Map<String, BattleCellModel> cache;

    /**
     * 各種DragEventの変数 ドラッグ開始時
     */
    protected EventHandler<MouseEvent> onDragDetectedHandler = new EventHandler<MouseEvent>() {
        @Override
        public void handle(MouseEvent event) {
            
            // ファイル以外のドラッグ＆ドロップを許可しない
            if (tempModel == null) {
                // Empty cells start no drag.
                return;
            }
            // Only file entries can be dragged; directories stay where they are.
            if(tempModel.getFileType() != FileType.FILE) {
                return;
            }
            // Stored before the drag starts, because the drop is handled by another cell that
            // receives only the ID string.
            cache.put(tempModel.getID(), tempModel);
            String uuid = tempModel.getID();
            if (uuid == null) {
                return;
            }
            // MOVE is the only mode offered, and the drop handler checks for it before detaching
            // the item from its old parent.
            Dragboard db = startDragAndDrop(TransferMode.MOVE);

            ClipboardContent clipboardContent = new ClipboardContent();
            clipboardContent.put(DataFormat.PLAIN_TEXT, tempModel.getID());

            db.setContent(clipboardContent);

            event.consume();
        }
    };
    
    /**
     * 各種DragEventの変数 Dragしている移動中
     */
    protected EventHandler<DragEvent> onDragOverHandler = new EventHandler<DragEvent>() {
        @Override
        public void handle(DragEvent event) {
            // A drop is accepted only over a non-empty cell other than the dragged one, and that
            // cell draws the drop line. Over an empty cell or the source cell nothing is accepted,
            // so no drop can land there.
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
     * 各種DragEventの変数 ドラッグの移動先から出る
     */
    protected EventHandler<DragEvent> OnOnDragExitedHandler = new EventHandler<DragEvent>() {
        @Override
        public void handle(DragEvent event) {

            if (event.getDragboard().hasString()) {
                final String id = event.getDragboard().getString();

                // The line is cleared on empty cells and on other cells; the dragged entry's own
                // cell never drew it.
                if(tempModel == null || !id.equals(tempModel.getID())) {
                    tempCell.clearBackColler();
                }
            }
            event.consume();
        }
    };

    /**
     * 各種DragEventの変数 Mouseのドラッグが離れたとき
     */
    protected EventHandler<DragEvent> onDragDroppedHandler = new EventHandler<DragEvent>() {
        @Override
        public void handle(DragEvent event) {
            // 空白行は元に戻る
            if (tempModel.getID() == null) {
                return;
            }
            // Resolves the dragged ID back to the model instance the source cell cached.
            final BattleCellModel model = cache.get(event.getDragboard().getString());

            // ドラッグしているものが中断される
            if (tempModel.getID().equals(model.getID())) {
                // Dropping an entry onto itself changes nothing.
                return;
            }
            // 動かす対象を検索

            TreeItem<BattleCellModel> dragItem = search(parentTree.getRoot(), model);
            // search compares by identity. If the cached model is not in the current tree, it is
            // wrapped in a new item, which is then only inserted, not detached.
            if(dragItem == null) {
                dragItem = new TreeItem<>(model);
            } 
            TreeItem<BattleCellModel> dropItem = search(parentTree.getRoot(), tempModel);

            // The item is detached from its old parent, named to deleteItem by its ID, before it
            // is added at the target. Dropping file B on file A inside directory X adds B to X
            // with A's ID as the anchor; dropping it on directory Y adds it into Y with Y's ID as
            // the anchor.
            if (TransferMode.MOVE.equals(event.getTransferMode())  && dragItem.getParent() != null) {
                // 動かす対象の親のItemから対象を削除
                ((FilterableTreeItem<BattleCellModel>)dragItem.getParent()).deleteItem(model.getID());
            }

            // Dropにより動かす対象のTreeの下に新しく移動
            if (dropItem.getValue().getFileType() == FileType.FILE) {
                ((FilterableTreeItem<BattleCellModel>) dropItem.getParent()).addNextItem(tempModel.getID(), dragItem);
            } else if (dropItem.getValue().getFileType() == FileType.DIRECTORY) {
                ((FilterableTreeItem<BattleCellModel>) dropItem).addNextItem(tempModel.getID(), dragItem);
            }

            event.setDropCompleted(true);

            event.consume();
        }
    };

    /**
     * 各種DragEventの変数 ドラッグが終了時
     */
    protected EventHandler<DragEvent> onDragDoneHandler = new EventHandler<DragEvent>() {
        @Override
        public void handle(DragEvent event) {
            // Runs on the source cell when the gesture ends. Unless this cell's model has a null
            // ID, the whole tree is saved, so a move is persisted even though the drop handler
            // changed only the in-memory tree. A drag that ends without a drop also saves the
            // tree.
            if(tempModel != null && tempModel.getID() == null) {
                return;
            }
            // 変更をファイルに保存する。
            try {
				new BattleTreeDAO(seriesName).saveData((FilterableTreeItem<BattleCellModel>) parentTree.getRoot());
			} catch (Exception e) {
				e.printStackTrace();
                // If saving fails, the stack trace is printed and the event is left unconsumed.
                return;
			}
            event.consume();
        }
    };

    /**
     * Draws the line indicating the drop position
     */
    private void setBackColler() {
        // Clearing first keeps repeated drag-over events from adding more segments. The line runs
        // from 5 px inside each side, 3 px above the container's bottom, using the container's
        // current size.
        moveLine.getElements().clear(); // 最初に線をなくす
        MoveTo moveTo = new MoveTo(5, cellContainer.getHeight() - 3);
        moveLine.getElements().add(moveTo);
        LineTo lineTo = new LineTo(cellContainer.getWidth() - 5, cellContainer.getHeight() - 3);
        moveLine.getElements().add(lineTo);
    }

    /**
     * Clears the line indicating the drop position
     */
    private void clearBackColler() {
        // 線をなくす
        moveLine.getElements().clear();
    }

    /**
     * ツリー全体からmodelのTreeItemを検索するメソッド
     * 
     * @param model 検索するModel
     * @return 見つかった場合はそのTreeItem 見つからなければnull
     */
    private TreeItem<BattleCellModel> search(BattleCellModel model) {
        TreeItem<BattleCellModel> rootItem = parentTree.getRoot();

        return search(rootItem, model);
    }

    /**
     * Depth-first search that compares values by reference rather than equals and returns the
     * first matching item, or null. The model must therefore be the very instance held in the
     * tree.
     */
    private TreeItem<BattleCellModel> search(TreeItem<BattleCellModel> rootItem, BattleCellModel model) {
        TreeItem<BattleCellModel> result = null;
        // 自らのmodelと一致しているかを調べる
        if (rootItem.getValue() == model) {
            result = rootItem;
        }
        // 葉なのであればnullを返す
        else if (rootItem.isLeaf()) {
            ;
        } else {
            for (TreeItem<BattleCellModel> childItem : rootItem.getChildren()) {
                result = search(childItem, model);
                if (result != null) {
                    return result;
                }
            }
        }
        return result;
    }

    public BattleCell(BattlePane subplotPane, TreeView<BattleCellModel> tree,
    		final Map<String, BattleCellModel> cache, String seriesName) {
    	super();
        this.subplotPane = subplotPane;
        this.parentTree = tree;
        this.cache = cache;
        this.seriesName = seriesName;
        // initComponent must run before initStyle, which sets the font on the name node that
        // initComponent creates.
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
     * Builds the cell's graphic once. updateItem later changes only the contents of these nodes
     * and whether they take up layout space.
     */
    private void initComponent() {
        cellContainer = new VBox();

        // Node 1層目
        HBox header = new HBox();
        VBox.setVgrow(header, Priority.NEVER);
        header.setStyle("-fx-spacing: 3;");
        cellContainer.getChildren().add(header);

        // HeaderのImage小物
        ivCategory = new ImageView();
        header.getChildren().add(ivCategory);

        // シーン名
        sceneName = new Text();
        VBox.setVgrow(sceneName, Priority.NEVER);
        header.getChildren().add(sceneName);
        // シーン名ここまで

        // アウトライン本文
        outline = new Text();
        VBox.setVgrow(outline, Priority.ALWAYS);
        cellContainer.getChildren().add(outline);

        // タグ類
        tagContainer = new HBox();
        VBox.setVgrow(tagContainer, Priority.NEVER);
        cellContainer.getChildren().add(tagContainer);

        // Line indicating the drop position
        moveLine = new Path();
        moveLine.setFill(null);
        moveLine.setStroke(Color.RED);
        moveLine.setStrokeWidth(5.0);
        // Added last, so the drop line sits below the tag row.
        cellContainer.getChildren().add(moveLine);
    }

    @Override
    protected void updateItem(BattleCellModel item, boolean empty) {
        super.updateItem(item, empty);
        this.tempModel = item;
        this.tempCell = this;
        // The binding waits until here because getTreeView() is set only once the cell belongs to
        // a tree. The outline then wraps at the tree's width minus 25.
        if(!bound) {
            outline.wrappingWidthProperty().bind(getTreeView().widthProperty().subtract(25));
            bound = true;
        }

        // Empty cells show no graphic, but the reused nodes keep their old contents until the next
        // non-empty update.
        if (empty) {
            setText(null);
            setGraphic(null);
        } else {
            if (item.getFileType() == FileType.DIRECTORY) {
            	ivCategory.setImage(ResourceManager.getInstance().getDirImage());
                sceneName.setText(item.toString());
                outline.setText("");
                // Unmanaged nodes take no space, so a directory shows only its header row.
                outline.setManaged(false);
                tagContainer.getChildren().clear();
                tagContainer.setManaged(false);
                setContextMenu(getMenu(item));
            } else if (item.getFileType() == FileType.FILE) {
                ivCategory.setImage(ResourceManager.getInstance().getFileImage());

                BattleDAO dao;
				try {
					// The record is read from disk on every update of a file cell, using the file
					// name, which is also the entry's ID.
					dao = new BattleDAO(seriesName, item.getFileName());
					BattleModel model = dao.loadData();
					if (model != null) {
						// 表記を整える
						sceneName.setText(model.getTextName());
						outline.setText(model.getDescription());
		                tagContainer.getChildren().clear();
		                if (model.getTags() != null) {
		                    // Tags are separated by single spaces. The -1 limit together with the
		                    // length check skips empty pieces, so "a  b" gives exactly two links.
		                    String[] tagArray = model.getTags().split(" ", -1);
		                    for (int i = 0;i< tagArray.length; i++) {
		                        if(tagArray[i].length() <= 0) {
		                            continue;
		                        }
		                        tagContainer.getChildren().add(createTagLink(tagArray[i]));
		                    }
		                }
		                // The outline and the tag row take layout space only when they have
		                // something to show.
		                if(outline.getText().length() > 0) {
		                    outline.setManaged(true);
		                } else {
		                    outline.setManaged(false);
		                }
		                if(tagContainer.getChildren().size() > 0) {
		                	tagContainer.setManaged(true);
		                } else {
		                	tagContainer.setManaged(false);
		                }						
					} else {
						// When no record is loaded, the file name is used as the title. If the
						// file itself is missing, a message asking for deletion takes the place of
						// the outline.
						sceneName.setText(item.getFileName());
						outline.setText("");
						outline.setManaged(false);
						tagContainer.getChildren().clear();
						tagContainer.setManaged(false);
						if(!dao.existsFile()) {
							outline.setManaged(true);
							outline.setText("ファイルがありませんので削除してください");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

                // File entries get no context menu; renaming is offered for directories only.
                setContextMenu(null);
            }
            setGraphic(cellContainer);
        }
    }

	/**
	 * ハッシュタグのQuickLinkを作る。
	 * 左ダブルクリックによってview側にハッシュタグで検索する。
	 * 基本的にポップアップ・コンテキストメニューなし。
	 * @param tag tagになる文字列
	 * @return Hyperlink tag
	 */
	private Hyperlink createTagLink(String tag) {
		Hyperlink link = new Hyperlink(tag);
        link.setTextFill(Color.PALEVIOLETRED);
		link.setOnMouseClicked(event -> {
            // Only a primary-button click with a count of two or more triggers the search; single
            // clicks do nothing.
            Boolean doubleClick = event.getButton().equals(MouseButton.PRIMARY);
            doubleClick = doubleClick && (event.getClickCount() >= 2);
            
            if (doubleClick) {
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
     *
     * コンテクストメニューの作成 戦争名の変更
     *
     * @param cellModel 対象のモデル
     * @return 作成したメニュー
     */
    public ContextMenu getMenu(BattleCellModel cellModel) {
        ContextMenu returnMenu = new ContextMenu();
        MenuItem changeName = new MenuItem("　戦争名の変更　");
        changeName.setOnAction(actionEvent -> {
            // The menu item is hidden while the dialog is open and shown again afterwards,
            // whatever the result.
            changeName.setVisible(false);
            Optional<DialogData> result = displayDirDialog();
            // A cancelled dialog or an empty name leaves the model unchanged.
            if (result.isPresent() && result.get().getName().length() > 0) {
            	// The property is changed in place, so toString and the saved tree pick up the new
            	// name.
            	cellModel.sceneNameProperty().set(result.get().getName());
				try {
					BattleTreeDAO dao = new BattleTreeDAO(seriesName);
					// Saves the whole tree from its root, then asks the main view to refresh.
					dao.saveData((FilterableTreeItem<BattleCellModel>) parentTree.getRoot());
		        	ResourceManager.getInstance().refreshViewPane();
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
            changeName.setVisible(true);
        });

        // 最終追加
        returnMenu.getItems().add(changeName);

        return returnMenu;
    }

    /**
     * ディレクトリ名を変更するダイアログ
     *
     * @return 入力結果
     */
    private Optional<DialogData> displayDirDialog() {
        // ダイアログ作成
        Dialog<DialogData> dialog = new Dialog<>();
        // 表示位置
        dialog.setX(ResourceManager.getInstance().getX() + 200);
        // Placed at fixed offsets from the coordinates that ResourceManager reports.
        dialog.setY(ResourceManager.getInstance().getY() + 300);
        // タイトル
        dialog.setTitle("フォルダ名の変更");
        // ヘッダー部のメッセージ
        dialog.setHeaderText("フォルダ名を変更します。 \n" + "フォルダ名を入力してください。");
        // リサイズ
        dialog.setResizable(true);

        dialog.getDialogPane().setPrefSize(480, 320);
        // レイアウト作成
        GridPane grid = new GridPane();
        // 中央寄せ
        grid.setAlignment(Pos.CENTER);
        grid.setHgap(10);
        grid.setVgap(10);
        // 余白設定
        grid.setPadding(new Insets(20, 35, 20, 35));
        // ダイアログにレイアウトを設定
        dialog.getDialogPane().setContent(grid);

        // ラベルとテキストボックスを作成
        Label label1 = new Label("フォルダ名: ");
        TextField text1 = new TextField();
        // Focus is requested after the current event so that it takes effect once the dialog is
        // shown.
        Platform.runLater(() -> text1.requestFocus());
        text1.setPrefWidth(300);

        // レイアウトに配置（左から、 (2,1)の位置）
        grid.add(label1, 1, 1);
        grid.add(text1, 2, 1);

        // ボタンを作成
        ButtonType buttonTypeCancel = new ButtonType("キャンセル", ButtonBar.ButtonData.CANCEL_CLOSE);
        ButtonType buttonTypeOk = new ButtonType("決定", ButtonBar.ButtonData.OK_DONE);

        // ボタンを設定
        dialog.getDialogPane().getButtonTypes().addAll(buttonTypeCancel, buttonTypeOk);

        // 押されたボタンから結果を作る
        dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
            @Override
            public DialogData call(ButtonType b) {

                // Only the OK button yields data. Cancel or closing returns null, which
                // showAndWait reports as an empty Optional.
                if (b == buttonTypeOk) {
                    return new DialogData(text1.getText());
                }

                return null;
            }
        });

        return dialog.showAndWait();
    }

    // ダイアログに表示する入力フォームをカプセル化したデータクラス
    private class DialogData {

        /**
         * Text entered in the field when OK was pressed.
         */
        private String name;

        DialogData(String p1) {
            this.name = p1;
        }

        public String getName() {
            return this.name;
        }
    }

}
