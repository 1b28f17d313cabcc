/*
 * Renders one node of the ability tree and handles manual drag-and-drop reordering. A directory
 * shows its name and a context menu that renames it. A file's cell loads its AbilityModel from
 * disk to show a name, a description and clickable tags. Dragging a file puts its model into a
 * cache shared by the cells and its ID onto the dragboard. The drop target looks that model up,
 * detaches its tree item and reinserts it next to or inside the target, and the source cell then
 * saves the whole tree through AbilityTreeDAO. tempModel and tempCell, refreshed by every
 * updateItem call, tell the handlers which item this cell currently shows.
 */
package co.weldebex.view.series.ability;

import co.weldebex.constant.FileType;
import co.weldebex.dao.series.ability.AbilityDAO;
import co.weldebex.dao.series.ability.AbilityModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.series.ability.dao.AbilityTreeDAO;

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
 * 能力シナリオ用 Cell クラス．
 */
public class AbilityCell extends TreeCell<AbilityCellModel> {

    /**
     * Double-clicking a tag link passes the tag text to this pane's setSearchText.
     */
    private AbilityPane subplotPane;

    private String seriesName;

    /** セルコンテナ **/
    private VBox cellContainer;

    /** カテゴリ画像 フォルダかファイルか **/
    private ImageView ivCategory;

    /** シーン名表示テキストノード **/
    private Text sceneName;

    /** 概要表示テキストノード **/
    private Text outline;

    /** タグ表示ラベル **/
    private HBox tagContainer;

    /**
     * The wrapping-width binding needs getTreeView(), so it is made on the first updateItem call
     * and guarded by this flag so that it happens once per cell.
     */
    private boolean bound = false;

    /**
     * The root of this tree is searched when an item is dropped and passed to AbilityTreeDAO when
     * it is saved.
     */
    protected final TreeView<AbilityCellModel> parentTree;

    /**
     * The drag source stores its model here under its ID and the drop target reads it back by the
     * dragboard string, so every cell of a tree must be given the same map.
     */
    protected final Map<String, AbilityCellModel> cache;

    /** 一時メモリ */
    private AbilityCellModel tempModel;

    /** 一時メモリ */
    private AbilityCell tempCell;

    /**
     * A red 5-pixel line that setBackColler draws along the bottom of the cell to mark where a
     * dragged item will land.
     */
    private Path moveLine;

    /**
     * ドラッグ開始時のイベントハンドラ。
     */
    protected EventHandler<MouseEvent> onDragDetectedHandler = new EventHandler<MouseEvent>() {
        @Override
        public void handle(MouseEvent event) {
            // Only file items can be dragged; empty cells and directories start no drag.
            if (tempModel == null) { return; }
            if (tempModel.getFileType() != FileType.FILE) { return; }
            cache.put(tempModel.getID(), tempModel);

            if (tempModel.getID() == null) return;

            // Only MOVE is offered, which the drop handler checks before removing the item from
            // its old parent.
            final Dragboard db = startDragAndDrop(TransferMode.MOVE);

            final ClipboardContent content = new ClipboardContent();
            content.put(DataFormat.PLAIN_TEXT, tempModel.getID());

            db.setContent(content);

            event.consume();
        }
    };

    /**
     * ドラッグ時のイベントハンドラ。
     */
    protected EventHandler<DragEvent> onDragOverHandler = new EventHandler<DragEvent>() {
        @Override
        public void handle(DragEvent event) {
            if (event.getDragboard().hasString()) {
                final String id = event.getDragboard().getString();
                // A drop is accepted only over a non-empty cell other than the one being dragged,
                // and that cell shows the insertion line.
                if (tempModel != null && !id.equals(tempModel.getID())) {
                    tempCell.setBackColler();
                    event.acceptTransferModes(TransferMode.MOVE);
                }
            }
            event.consume();
        }
    };

    /**
     * ドラッグが離れた時のイベントハンドラ。
     */
    protected EventHandler<DragEvent> OnOnDragExitedHandler = new EventHandler<DragEvent>() {
        @Override
        public void handle(DragEvent event) {
            if (event.getDragboard().hasString()) {
                final String id = event.getDragboard().getString();
                if (tempModel == null) {
                } else if (!id.equals(tempModel.getID())) {
                    tempCell.clearBackColler();
                }
            }
            event.consume();
        }
    };

    /**
     * ドロップ時のイベントハンドラ。
     */
    protected EventHandler<DragEvent> onDragDroppedHandler = new EventHandler<DragEvent>() {
        @Override
        public void handle(DragEvent event) {
            if (tempModel.getID() == null) return;

            // The dragboard carries only the ID, so the full model comes from the shared cache,
            // where the drag source placed it.
            final AbilityCellModel model = cache.get(event.getDragboard().getString());
            if (tempModel.getID().equals(model.getID())) return;

            // search compares by identity, so the cached model must be the same object held by a
            // tree item; if none is found, a fresh TreeItem wraps the model.
            TreeItem<AbilityCellModel> dragItem = search(parentTree.getRoot(), model);
            if (dragItem == null) {
                dragItem = new TreeItem<AbilityCellModel>(model);
            }
            final TreeItem<AbilityCellModel> dropItem = search(parentTree.getRoot(), tempModel);;

            // 親ディレクトリから情報を削除
            if (event.getTransferMode() == TransferMode.MOVE) {
                // The dragged item is detached from its current parent before it is reinserted, so
                // it ends up in one place only.
                if (dragItem.getParent() != null) {
                    ((FilterableTreeItem<AbilityCellModel>) dragItem.getParent()).deleteItem(model.getID());
                }
            }

            // Dropping on a file inserts into that file's parent with the file's ID, for example
            // dragging b onto d in the same folder calls addNextItem("d", b) on the folder.
            // Dropping on a directory calls addNextItem on the directory itself with its own ID.
            if (dropItem.getValue().getFileType() == FileType.FILE) {
                ((FilterableTreeItem<AbilityCellModel>) dropItem.getParent()).addNextItem(tempModel.getID(), dragItem);
            } else if (dropItem.getValue().getFileType() == FileType.DIRECTORY) {
                ((FilterableTreeItem<AbilityCellModel>) dropItem).addNextItem(tempModel.getID(), dragItem);
            }

            event.setDropCompleted(true);
            event.consume();
        }
    };

    /**
     * ドロップ終了時のイベントハンドラ。
     */
    protected EventHandler<DragEvent> onDragDoneHandler = new EventHandler<DragEvent>() {
        @Override
        public void handle(DragEvent event) {
            // This runs on the source cell once the drag ends. It returns early only when the cell
            // shows a model without an ID; otherwise the whole tree is saved, whether or not the
            // drop completed.
            if (tempModel != null && tempModel.getID() == null) return;

            AbilityTreeDAO dao;
            try {
                // A save failure is only printed, and the event is then left unconsumed.
                dao = new AbilityTreeDAO(seriesName);
                dao.saveData((FilterableTreeItem<AbilityCellModel>) parentTree.getRoot());
            } catch (Exception ex) {
                ex.printStackTrace();
                return;
            }
            event.consume();
        }
    };

    private void setBackColler() {
        moveLine.getElements().clear();
        // The line sits 3 pixels above the container's bottom edge and 5 pixels in from each side;
        // for a 200 by 40 cell it runs from (5, 37) to (195, 37).
        moveLine.getElements().add(new MoveTo(5, cellContainer.getHeight() - 3));
        moveLine.getElements().add(new LineTo(cellContainer.getWidth() - 5, cellContainer.getHeight() - 3));
        return;
    }

    private void clearBackColler() {
        moveLine.getElements().clear();
        return;
    }

    private TreeItem<AbilityCellModel> search(final AbilityCellModel model) {
        final TreeItem<AbilityCellModel> root = parentTree.getRoot();
        return search(root, model);
    }

    private TreeItem<AbilityCellModel> search(final TreeItem<AbilityCellModel> treeItem,
            final AbilityCellModel model) {
        TreeItem<AbilityCellModel> result = null;
        // Items are matched by reference, not by ID, and the walk is depth-first, returning the
        // first match or null.
        if (treeItem.getValue() == model) { return treeItem; }
        if (!treeItem.isLeaf()) {
            for (TreeItem<AbilityCellModel> item : treeItem.getChildren()) {
                result = search(item, model);
                if (result != null) { return result; }
            }
        }
        return result;
    }

    public AbilityCell(AbilityPane subplotPane, TreeView<AbilityCellModel> parentTree,
            Map<String, AbilityCellModel> cache, String seriesName) {

        this.subplotPane = subplotPane;
        this.parentTree = parentTree;
        this.cache = cache;
        this.seriesName = seriesName;

        // Components must exist before initStyle sets the name font and before any drag handler
        // touches moveLine.
        initComponent();
        initStyle();

        setOnDragDetected(onDragDetectedHandler);
        setOnDragDone(onDragDoneHandler);
        setOnDragOver(onDragOverHandler);
        setOnDragDropped(onDragDroppedHandler);
        setOnDragExited(OnOnDragExitedHandler);
    }

    /**
     * スタイル設定
     */
    private void initStyle() {
        sceneName.setFont(new Font("System Bold", 18));
    }

    /**
     * フレーム初期化
     */
    private void initComponent() {
        // //
        // フレームの各コンポーネントの整理
        //
        cellContainer = new VBox();

        // カテゴリ
        HBox box = new HBox();
        VBox.setVgrow(box, Priority.NEVER);
        box.setStyle("-fx-spacing: 3;");
        cellContainer.getChildren().add(box);

        ivCategory = new ImageView();
        box.getChildren().add(ivCategory);

        sceneName = new Text();

        VBox.setVgrow(sceneName, Priority.NEVER); // シーン名は1行
        box.getChildren().add(sceneName);

        // アウトライン
        outline = new Text();
        VBox.setVgrow(outline, Priority.ALWAYS); // アウトラインは2行以上の可能性があるためとりま最大限の領域を与える
        cellContainer.getChildren().add(outline);

        // タグコンテナ
        tagContainer = new HBox();
        VBox.setVgrow(tagContainer, Priority.NEVER); // タグは1行

        cellContainer.getChildren().add(tagContainer);

        // //
        // 以下手動ドラッグ＆ドロップ関係
        // ドラッグ＆ドロップでの移動を示すライン
        moveLine = new Path();
        moveLine.setFill(null);
        moveLine.setStroke(Color.RED);
        moveLine.setStrokeWidth(5);
        cellContainer.getChildren().add(moveLine);

        // ここまで手動ドラッグ＆ドロップ関係
        // //
    }

    @Override
    protected void updateItem(final AbilityCellModel cellModel, boolean empty) {
        super.updateItem(cellModel, empty);
        // Both fields are set before the empty check, so on an empty cell the handlers see the
        // model passed in for it, normally null.
        tempModel = cellModel;
        tempCell = this;
        if (!bound) {
            outline.wrappingWidthProperty().bind(getTreeView().widthProperty().subtract(25));
            bound = true;
        }

        // An empty cell shows nothing but keeps whatever context menu it was last given.
        if (empty) {
            setText(null);
            setGraphic(null);
        } else {
            if (cellModel.getFileType() == FileType.DIRECTORY) {
                ivCategory.setImage(ResourceManager.getInstance().getDirImage());

                // シーン名
                sceneName.setText(cellModel.toString());

                // アウトライン
                outline.setText("");
                // Unmanaged nodes get no layout space in the VBox, so a directory cell shrinks to
                // its name row.
                outline.setManaged(false);
                tagContainer.getChildren().clear();
                tagContainer.setManaged(false);

                // コンテキストメニュー
                setContextMenu(getMenu(cellModel));
            } else if (cellModel.getFileType() == FileType.FILE) {
                ivCategory.setImage(ResourceManager.getInstance().getFileImage());

                // The ability file is read from disk on every updateItem call for a file cell.
                AbilityDAO dao = new AbilityDAO(seriesName, cellModel.getFileName());
                AbilityModel abilityModel = dao.loadData();
                if (abilityModel != null) {

                    // シーン名
                    sceneName.setText(abilityModel.getTextName());

                    // アウトライン
                    outline.setText(abilityModel.getDescription());

                    tagContainer.getChildren().clear();
                    if (abilityModel.getTags() != null) {
                        // Tags are split on single spaces and empty pieces are skipped, so "fire
                        // ice " gives links for fire and ice only.
                        String[] tags = abilityModel.getTags().split(" ", -1);

                        for (int index = 0; index < tags.length; index++) {
                            if (tags[index].length() > 0) {
                                tagContainer.getChildren().add(createTagLink(tags[index]));
                            }
                        }
                    }
                    // The outline and tag rows take layout space only when they have content.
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
                    // シーン名
                    sceneName.setText(cellModel.getFileName());
                    outline.setText("");
                    outline.setManaged(false);
                    tagContainer.getChildren().clear();
                    tagContainer.setManaged(false);

                    // When no model could be loaded and the file is also missing, the outline is
                    // managed again so that the message in the next line is shown.
                    if (!dao.existsFile()) {
                        // アウトライン
                        outline.setManaged(true);
                        outline.setText("\u30d5\u30a1\u30a4\u30eb\u304c\u3042\u308a\u307e\u305b\u3093\u306e\u3067\u524a\u9664\u3057\u3066\u304f\u3060\u3055\u3044");
                    }
                }

                // コンテキストメニュー
                setContextMenu(null);
            }
            // The same container is reused for every item this cell shows; only its contents
            // change.
            setGraphic(cellContainer);
        }
    }

    /**
     * タグにリンクを生成
     * 
     * @param tagText
     * @return
     */
    private Hyperlink createTagLink(String tagText) {
        Hyperlink tagLink = new Hyperlink(tagText);
        tagLink.setTextFill(Color.PALEVIOLETRED);
        // Only a primary-button double click triggers the search; exceptions from the pane are
        // printed and swallowed.
        tagLink.setOnMouseClicked(e -> {
            if (e.getButton().equals(MouseButton.PRIMARY) && e.getClickCount() >= 2) {
                try {
                    subplotPane.setSearchText(tagText);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        return tagLink;
    }

    /**
     * コンテキストメニュー生成
     * 
     * @return
     */
    public ContextMenu getMenu(final AbilityCellModel cellModel) {

        ContextMenu menu = new ContextMenu();

        // 能力名の変更
        MenuItem item2 = new MenuItem("\u3000\u80fd\u529b\u540d\u306e\u5909\u66f4\u3000");
        item2.setOnAction(e -> {
            // The menu item is hidden while the dialog is open and shown again afterwards, on
            // every path through the handler.
            item2.setVisible(false);
            Optional<DialogData> result = displayDirDialog();
            if (result.isPresent()) {
                // Cancel, which yields an empty Optional, and an empty name both leave the model
                // unchanged.
                if (result.get().getName().length() > 0) {
                    cellModel.sceneNameProperty().set(result.get().getName());
                    // save
                    try {
                        // The new name is written into the model's property first, so the saved
                        // tree and the refreshed view both carry it.
                        AbilityTreeDAO dao = new AbilityTreeDAO(seriesName);
                        @SuppressWarnings("unchecked")
                        FilterableTreeItem<AbilityCellModel> data = (FilterableTreeItem<AbilityCellModel>) parentTree
                                .getRoot();
                        dao.saveData(data);
                        ResourceManager.getInstance().refreshViewPane();
                    } catch (Exception exp) {
                        exp.printStackTrace();
                    }
                }
            }
            item2.setVisible(true);
        });
        menu.getItems().add(item2);
        return menu;
    }

    /**
     * フォルダ名問い合わせダイアログ
     * 
     * @return
     */
    @SuppressWarnings("unused")
    private Optional<DialogData> displayDirDialog() {

        Dialog<DialogData> dialog = new Dialog<>();
        // The dialog is placed at an offset of 200 to the right and 300 down from the position
        // ResourceManager reports.
        dialog.setX(ResourceManager.getInstance().getX() + 200);
        dialog.setY(ResourceManager.getInstance().getY() + 300);
        dialog.setTitle("\u30d5\u30a9\u30eb\u30c0\u540d\u306e\u5909\u66f4");
        dialog.setHeaderText("\u30d5\u30a9\u30eb\u30c0\u540d\u3092\u5909\u66f4\u3057\u307e\u3059\u3002 \n\u30d5\u30a9\u30eb\u30c0\u540d\u3092\u5165\u529b\u3057\u3066\u304f\u3060\u3055\u3044\u3002");
        dialog.setResizable(true);
        dialog.getDialogPane().setPrefSize(480, 320);

        final GridPane grid = new GridPane();
        grid.setAlignment(Pos.CENTER);
        grid.setHgap(10);
        grid.setVgap(10);
        grid.setPadding(new Insets(20, 35, 20, 35));
        dialog.getDialogPane().setContent(grid);

        final Label label = new Label("\u30d5\u30a9\u30eb\u30c0\u540d: ");
        final TextField text1 = new TextField();
        // Focus is requested through runLater so that it runs after the current event is handled
        // and the dialog can be shown.
        Platform.runLater(() -> text1.requestFocus());

        text1.setPrefWidth(300);
        grid.add(label, 1, 1);
        grid.add(text1, 2, 1);

        ButtonType buttonTypeCancel = new ButtonType("\u30ad\u30e3\u30f3\u30bb\u30eb", ButtonBar.ButtonData.CANCEL_CLOSE);
        ButtonType buttonTypeOk = new ButtonType("\u6c7a\u5b9a", ButtonBar.ButtonData.OK_DONE);
        dialog.getDialogPane().getButtonTypes().addAll(buttonTypeCancel, buttonTypeOk);

        // 決定ボタン押下時は入力されたフォルダ名を返す
        dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
            @Override
            public DialogData call(ButtonType b) {

                // Only the OK button produces a result; any other button returns null, which
                // showAndWait turns into an empty Optional.
                if (b == buttonTypeOk) {
                    return new DialogData(text1.getText());
                }

                return null;
            }
        });

        return dialog.showAndWait();
    }

    /**
     * フォルダ名取得ダイアログクラス
     */
    private class DialogData {
        /** フォルダ名 */
        private String name;

        /**
         * フォルダ名取得ダイアログクラス
         * 
         * @param dirName
         */
        DialogData(String dirName) {
            // Holds the raw text field value; the caller checks whether it is empty.
            this.name = dirName;
        }

        public String getName() {
            return name;
        }
    }
}
