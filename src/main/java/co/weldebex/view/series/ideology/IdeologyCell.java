/*
 * Renders one node of the ideology tree and lets the user rearrange file nodes by drag and drop.
 * updateItem shows a directory as an icon and a name with a rename menu. A file is shown with the
 * name, description and tag links read through its IdeologyDAO. The drag handlers share the cell's
 * current model and a map from the creator, where the dragged model is stored under its ID; only
 * that ID travels on the dragboard. A drop moves the dragged TreeItem next to or into the target,
 * and both the end of a drag and a rename rewrite the whole tree through IdeologyTreeDAO.
 */
package co.weldebex.view.series.ideology;

import co.weldebex.constant.FileType;
import co.weldebex.dao.series.ideology.IdeologyDAO;
import co.weldebex.dao.series.ideology.IdeologyModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.series.ideology.dao.IdeologyTreeDAO;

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
 * The cell matches the tree with the item of the ideology. <br>
 * ツリービューの項目と思想のアイテムを一致させるセルです。
 */
public class IdeologyCell extends TreeCell<IdeologyCellModel> {

    /**
     * Pane whose search text is set when a tag link is double-clicked.
     */
    private IdeologyPane subplotPane;
    private String seriesName;
    private VBox cellContainer;
    private ImageView ivCategory;
    private Text sceneName;
    private Text outline;
    private HBox tagContainer;

    /**
     * Set once the outline's wrapping width has been bound, so the binding is made only on the
     * first updateItem.
     */
    private boolean bound = false;

    protected final TreeView<IdeologyCellModel> parentTree;
    /**
     * Shared with the other cells: the drag source stores its model here and the drop target looks
     * it up by the ID read from the dragboard.
     */
    protected final Map<String, IdeologyCellModel> cache;

    /**
     * Item currently shown by this cell, set in updateItem; it is null while the cell is empty, so
     * a drag from an empty cell does nothing.
     */
    private IdeologyCellModel tempModel;
    /**
     * Set to this cell by updateItem; the drag-over and drag-exited handlers draw and clear the
     * drop line through it.
     */
    private IdeologyCell tempCell;

    /**
     * Red line along the bottom of the cell that marks where a drop will land.
     */
    private Path moveLine;

    protected EventHandler<MouseEvent> onDragDetectedHandler = new EventHandler<MouseEvent>() {

        @Override
        public void handle(MouseEvent event) {

            //ファイル以外の選択時は動作しない
            if (tempModel == null || tempModel.getFileType() != FileType.FILE) return;

            //キャッシュに保存
            cache.put(tempModel.getID(), tempModel);
            if (tempModel.getID() == null) return;

            //ドラッグの準備をする
            Dragboard db = startDragAndDrop(TransferMode.MOVE);

            //クリップボードにIDを格納
            ClipboardContent content = new ClipboardContent();
            // The dragboard carries just the ID; the drop handler turns it back into a model
            // through the cache.
            content.put(DataFormat.PLAIN_TEXT, tempModel.getID());
            db.setContent(content);
            event.consume();
        }
    };

    /**
     * ドラッグ中のアイテムがセルの上に来た時の処理.<br>
     * 別のセルならドロップ位置の線を表示する
     */
    protected EventHandler<DragEvent> onDragOverHandler = new EventHandler<DragEvent>() {

        @Override
        public void handle(DragEvent event) {

            if (event.getDragboard().hasString()) {

                String id = event.getDragboard().getString();

                //ドラッグしたセルがドラッグされたセルと違う場合ドロップを許可
                if (tempModel != null && !id.equals(tempModel.getID())) {
                    tempCell.setBackColler();
                    event.acceptTransferModes(TransferMode.MOVE);
                }
            }
            event.consume();
        }
    };

    /**
     * ドラッグ中のアイテムがセルから出た時の処理.<br>
     * ドロップ位置の線を消す
     */
    protected EventHandler<DragEvent> OnOnDragExitedHandler = new EventHandler<DragEvent>() {

        @Override
        public void handle(DragEvent event) {

            //ドラッグした結果を受け取れなかった場合lineを削除する
            if (event.getDragboard().hasString()) {
                String id = event.getDragboard().getString();
                // Clears the drop line on leaving any cell other than the one whose item is being
                // dragged.
                if(tempModel == null || !id.equals(tempModel.getID())){
                    tempCell.clearBackColler();
                }
            }
            event.consume();
        }
    };

    /**
     * ドラッグ＆ドロップのドロップメソッド.<br>
     * ドラッグしたアイテムをドロップ先へ移動する
     */
    protected EventHandler<DragEvent> onDragDroppedHandler = new EventHandler<DragEvent>() {

        @SuppressWarnings("unchecked")
        @Override
        public void handle(DragEvent event) {

            if (tempModel.getID() == null) return;

            //ドラッグしたセルのIDを取得
            IdeologyCellModel model = cache.get(event.getDragboard().getString());

            //同じセルだったらスキップ
            if (tempModel.getID().equals(model.getID())) return;

            //ドラッグしたアイテムの所在を探す
            TreeItem<IdeologyCellModel> dragItem = search(parentTree.getRoot(), model);
            if(dragItem == null) {
                dragItem = new TreeItem<IdeologyCellModel>(model);
            }

            //ドラッグされたセルの所在をさがす
            TreeItem<IdeologyCellModel> dropItem = search(parentTree.getRoot(),tempModel);

            //draggedCellItemをもとの位置から削除する
            if (event.getTransferMode() == TransferMode.MOVE && dragItem.getParent() != null) {

                //親がいるなら削除
                FilterableTreeItem<IdeologyCellModel> parent = (FilterableTreeItem<IdeologyCellModel>) dragItem.getParent();
                parent.deleteItem(model.getID());
            }

            //ドロップ先がファイルの場合、親の配下に入れる
            if (dropItem.getValue().getFileType() == FileType.FILE) {

                ((FilterableTreeItem<IdeologyCellModel>) dropItem.getParent()).addNextItem(tempModel.getID(), dragItem);

            } else if (dropItem.getValue().getFileType() == FileType.DIRECTORY) {

                ((FilterableTreeItem<IdeologyCellModel>) dropItem).addNextItem(tempModel.getID(), dragItem);
            }

            //ドロップ完了を通知する
            event.setDropCompleted(true);
            event.consume();

        }
    };

    /**
     * ドラッグ終了時の処理.<br>
     * ツリーを保存する
     */
    protected EventHandler<DragEvent> onDragDoneHandler = new EventHandler<DragEvent>() {

        @Override
        public void handle(DragEvent event) {

            // Skips saving only when the cell has a model without an ID; otherwise the whole tree
            // from the root is saved. A failed save is printed and leaves the event unconsumed.
            if (tempModel != null && tempModel.getID() == null) return;

            //ドラッグ終了後にデータを保存する
            try {
                IdeologyTreeDAO dao = new IdeologyTreeDAO(seriesName);
                dao.saveData((FilterableTreeItem<IdeologyCellModel>)parentTree.getRoot());
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            event.consume();
        }
    };

    /**
     * ドロップ位置の線を描画する
     */
    private void setBackColler() {

        moveLine.getElements().clear();
        moveLine.getElements().add(new MoveTo(5, (cellContainer.getHeight() - 3)));
        moveLine.getElements().add(new LineTo((cellContainer.getWidth() -5), (cellContainer.getHeight()) - 3));

    }

    private void clearBackColler() {

        moveLine.getElements().clear();
    }

    private TreeItem<IdeologyCellModel> search(IdeologyCellModel model) {
        return search(parentTree.getRoot(), model);
    }

    /**
     * Depth-first search from item that compares values with == rather than equals and returns the
     * first matching TreeItem or null. It walks getChildren, not getInternalChildren.
     */
    private TreeItem<IdeologyCellModel> search(TreeItem<IdeologyCellModel> item, IdeologyCellModel model) {
        TreeItem<IdeologyCellModel> found = null;
        if (item.getValue() == model) {
            // found
            found = item;
        } else if (item.isLeaf()) {
            // do nothing
        } else {
            for (TreeItem<IdeologyCellModel> child : item.getChildren()) {
                found = search(child, model);
                if (found != null) {
                    break;
                }
            }
        }
        return found;
    }

    public IdeologyCell(IdeologyPane subplotPane, final TreeView<IdeologyCellModel> parentTree,
            final Map<String, IdeologyCellModel> cache, String seriesName){

        this.subplotPane = subplotPane;
        this.parentTree = parentTree;
        this.cache = cache;
        this.seriesName = seriesName;
        // The components are built before the handlers are registered, because the handlers draw
        // on the cellContainer and moveLine created here.
        initComponent();
        initStyle();

        // add drag and drop event handler
        setOnDragDetected(onDragDetectedHandler);
        setOnDragDone(onDragDoneHandler);
        setOnDragOver(onDragOverHandler);
        setOnDragDropped(onDragDroppedHandler);
        setOnDragExited(OnOnDragExitedHandler);

    }


    /**
     * スタイルを設定する
     */
    private void initStyle() {

        //シーン名をセット
        sceneName.setFont(new Font("System Bold", 18));
    }

    /**
     * コンポーネントを作成する
     */
    private void initComponent() {

        // Built once per cell and reused for every item: a row with the icon and the name, then
        // the outline, the tags and the drop line.
        cellContainer = new VBox();

        final HBox hbox = new HBox();
        VBox.setVgrow(hbox, Priority.NEVER);
        hbox.setStyle("-fx-spacing: 3;");
        cellContainer.getChildren().add(hbox);
        // category icon
        ivCategory = new ImageView();
        hbox.getChildren().add(ivCategory);

        //シーン名
        sceneName = new Text();
        VBox.setVgrow(sceneName, Priority.NEVER);
        hbox.getChildren().add(sceneName);

        //概要
        outline = new Text();
        VBox.setVgrow(outline, Priority.ALWAYS);
        cellContainer.getChildren().add(outline);

        //Tag
        tagContainer = new HBox();
        VBox.setVgrow(tagContainer, Priority.NEVER);
        cellContainer.getChildren().add(tagContainer);

        //ドロップ位置を示す線
        moveLine = new Path();
        moveLine.setFill(null);
        moveLine.setStroke(Color.RED);
        moveLine.setStrokeWidth(5);
        // The path starts with no elements, so it draws nothing until setBackColler adds segments.
        cellContainer.getChildren().add(moveLine);
    }

    @Override
    protected void updateItem(IdeologyCellModel item, boolean empty) {

        super.updateItem(item, empty);
        // Remembered for the drag handlers, which run later and need the item this cell currently
        // shows.
        tempModel = item;
        tempCell = this;

        // always resize
        if (!bound) {
            // The outline wraps at the tree's width minus 25 pixels and follows later resizes of
            // the tree; a 400-pixel tree wraps it at 375.
            this.outline.wrappingWidthProperty().bind(this.getTreeView().widthProperty().subtract(25));
            bound = true;
        }

        if (empty) {

            setText(null);
            setGraphic(null);

        } else {

            // Directories show only the icon and name; setManaged(false) on the outline and tag
            // row makes them take no layout space.
            if (item.getFileType() == FileType.DIRECTORY) {

                ivCategory.setImage(ResourceManager.getInstance().getDirImage());

                sceneName.setText(item.toString());

                outline.setText("");
                outline.setManaged(false);

                tagContainer.getChildren().clear();
                tagContainer.setManaged(false);

                ContextMenu menu = this.getMenu(item);
                setContextMenu(menu);

            } else if (item.getFileType() == FileType.FILE){

                ivCategory.setImage(ResourceManager.getInstance().getFileImage());

                try {
                    // File details are read through the DAO on every update of the cell, keyed by
                    // the node's file name.
                    IdeologyDAO dao = new IdeologyDAO(seriesName, item.getFileName());
                    IdeologyModel model = dao.loadData();

                     // データがあった場合
                    if(null != model) {

                        sceneName.setText(model.getTextName());

                        outline.setText(model.getDescription());

                        tagContainer.getChildren().clear();
                        if (model.getTags() != null) {
                            // Tags are separated by spaces. The -1 limit keeps empty pieces, which
                            // are then skipped, so "war  peace" yields two links.
                            String[] tags = model.getTags().split(" ", -1);
                            for (int i = 0; i < tags.length; i++) {
                                if (tags[i].length() > 0) {
                                    tagContainer.getChildren().add(createTagLink(tags[i]));
                                }
                            }
                        }

                        // The outline and the tag row take layout space only when they have
                        // content.
                        if (outline.getText().length() > 0) {
                            outline.setManaged(true);
                        } else {
                            outline.setManaged(false);
                        }

                        if (tagContainer.getChildren().size() > 0) {
                            tagContainer.setManaged(true);
                        } else {
                            tagContainer.setManaged(false);
                        }

                    } else {
                        //データがなかった場合 ファイル名を設定する
                        sceneName.setText(item.getFileName());
                        outline.setText("");
                        outline.setManaged(false);
                        tagContainer.getChildren().clear();
                        tagContainer.setManaged(false);

                        //ファイルがない場合は削除を促す文字を表示する
                        if(!dao.existsFile()){
                            outline.setManaged(true);
                            outline.setText("ファイルがありませんので削除してください");
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Files get no context menu; renaming is offered only for directories.
                setContextMenu(null);

            }

            setGraphic(cellContainer);
        }
    }

    private Hyperlink createTagLink(String tag) {
        Hyperlink link = new Hyperlink(tag);
        link.setTextFill(Color.PALEVIOLETRED);
        link.setOnMouseClicked(e -> {
            // Only a double click with the primary button starts a search for the tag.
            boolean shouldActivate = e.getButton().equals(MouseButton.PRIMARY) && e.getClickCount() >= 2;
            if (shouldActivate) {
                try {
                    subplotPane.setSearchText(tag);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });
        return link;
    }


    /**
     * Gets the context menu for a folder. <br>
     * フォルダの名前を変更する
     *
     * @param model
     * @return
     */
    public ContextMenu getMenu(final IdeologyCellModel model) {
        ContextMenu menu = new ContextMenu();
        final MenuItem rename = new MenuItem("　思想名の変更　");
        rename.setOnAction(e -> {

            // The menu item is hidden while the dialog is open and shown again afterwards,
            // whatever the outcome.
            rename.setVisible(false);
            Optional<DialogData> result = displayDirDialog();
            // Cancel or an empty name leaves the model as it is. Otherwise the name is changed in
            // the model, the whole tree is rewritten and the view pane is refreshed.
            if (result.isPresent() && (result.get().getName().length()) > 0) {
                model.sceneNameProperty().set(result.get().getName());

                //変更してファイルを保存する
                try {
                    //再書き込み
                    IdeologyTreeDAO dao = new IdeologyTreeDAO(seriesName);
                    dao.saveData((FilterableTreeItem<IdeologyCellModel>)parentTree.getRoot());
                    // 左パネルをリフレッシュします。
                    ResourceManager.getInstance().refreshViewPane();

                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            rename.setVisible(true);
        });
        menu.getItems().add(rename);
        return menu;
    }

    /**
     * Displays a dialog to rename a folder. <br>
     * フォルダ名を変更するダイアログを表示する
     *
     * @return new folder name <br>
     *         新しいフォルダ名
     */
    private Optional<DialogData> displayDirDialog() {
        final Dialog<DialogData> dialog = new Dialog<DialogData>();
        // Places the dialog 200 pixels to the right of and 300 below the coordinates reported by
        // ResourceManager.
        dialog.setX(ResourceManager.getInstance().getX() + 200);
        dialog.setY(ResourceManager.getInstance().getY() + 300);
        dialog.setTitle("フォルダ名の変更");
        dialog.setHeaderText("フォルダ名を変更します。 \nフォルダ名を入力してください。");
        dialog.setResizable(true);
        dialog.getDialogPane().setPrefSize(480, 320);
        final GridPane grid = new GridPane();
        grid.setAlignment(Pos.CENTER);
        grid.setHgap(10);
        grid.setVgap(10);
        grid.setPadding(new Insets(20, 35, 20, 35));
        dialog.getDialogPane().setContent(grid);
        final Label label = new Label("フォルダ名: ");
        final TextField text = new TextField();
        // Deferred with runLater, so the field asks for focus once the dialog is showing rather
        // than while it is still being built.
        Platform.runLater(() -> text.requestFocus());
        text.setPrefWidth(300);
        grid.add(label, 1, 1);
        grid.add(text, 2, 1);
        final ButtonType cancelButtonType = new ButtonType("キャンセル", ButtonBar.ButtonData.CANCEL_CLOSE);
        final ButtonType buttonTypeOk = new ButtonType("決定", ButtonBar.ButtonData.OK_DONE);
        dialog.getDialogPane().getButtonTypes().addAll(cancelButtonType, buttonTypeOk);
        dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
            @Override
            public DialogData call(ButtonType b) {

                // Only the OK button produces a result; any other button maps to null, which
                // showAndWait returns as an empty Optional.
                if (b == buttonTypeOk) {

                    return new DialogData(text.getText());
                }
                return null;
            }
        });
        // Blocks until the dialog closes and returns the converted result.
        return dialog.showAndWait();
    }

    /**
     * Holds the text entered in the rename dialog.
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
