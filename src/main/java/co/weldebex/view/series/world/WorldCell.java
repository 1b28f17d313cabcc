/*
 * Renders one node of the world tree in a TreeView and lets the user rearrange file nodes by drag
 * and drop. Directory cells show an icon and a name and offer a rename menu. File cells load their
 * world data through WorldDAO on each update and show the name, a time span with a tooltip, the
 * description and clickable tags. A drag stores the dragged model in the shared cache under its ID
 * and carries only that ID. The target cell looks the model up, moves its tree item through
 * addNextItem, and the source cell then saves the whole tree through WorldTreeDAO.
 */
package co.weldebex.view.series.world;

import co.weldebex.constant.FileType;
import co.weldebex.dao.TimeModel;
import co.weldebex.dao.series.world.WorldDAO;
import co.weldebex.dao.series.world.WorldModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.series.world.dao.WorldTreeDAO;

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

public class WorldCell extends TreeCell<WorldCellModel> {
    /**
     * Receives the search text when a tag link is double-clicked.
     */
    private WorldPane subplotPane;
    private String seriesName;
    /**
     * Root graphic of the cell, reused for every item the cell shows.
     */
    private VBox cellContainer;

    private ImageView ivCategory;
    private Text sceneName;

    private Text txtEraTime;
    /**
     * Shows the net time text when the pointer is over the era time; installed through
     * TooltipBehavior.
     */
    private Tooltip txtNetTime;
    private TooltipBehavior behavior;

    private Text outline;
    private HBox tagContainer;

    /**
     * Makes sure updateItem binds the outline's wrapping width only once.
     */
    private boolean bound = false;

    protected final TreeView<WorldCellModel> parentTree;
    /**
     * Shared across cells: the drag source puts its model here by ID, so the drop target, a
     * different cell, can get the model back from the dragboard string.
     */
    protected final Map<String, WorldCellModel> cache;

    /**
     * The item this cell currently shows, set on every updateItem; the drag handlers read it to
     * know which node they act for.
     */
    private WorldCellModel tempModel;
    /**
     * Always this cell; set in updateItem and used by the drag handlers to draw or clear the drop
     * line.
     */
    private WorldCell tempCell;
    /**
     * Red line that marks the cell a drop will land on.
     */
    private Path moveLine;

    /**
     * ドラッグが開始されたとき
     */
    protected EventHandler<MouseEvent> onDragDetectedHandler = new EventHandler<MouseEvent>() {

        @Override
        public void handle(MouseEvent event) {
            // Only file nodes can be dragged; a directory cell starts no drag and leaves the event
            // unconsumed.
            if (tempModel != null) {
                if (tempModel.getFileType() == FileType.FILE) {
                    // Stored before the ID check, so the drop target can resolve the dragboard
                    // string back to this exact model object.
                    cache.put(tempModel.getID(), tempModel);

                    if (tempModel.getID() == null) {
                        return;
                    }

                    // MOVE is the only offered mode, which the drop handler checks before removing
                    // the item from its old parent.
                    Dragboard dragBoard = startDragAndDrop(TransferMode.MOVE);
                    ClipboardContent content = new ClipboardContent();
                    content.put(DataFormat.PLAIN_TEXT, tempModel.getID());
                    dragBoard.setContent(content);

                    event.consume();
                }
            }
        }
    };

    /**
     * ドラッグ中に通過しているセルを監視しています。
     */
    protected EventHandler<DragEvent> onDragOverHandler = new EventHandler<DragEvent>() {

        @Override
        public void handle(DragEvent event) {
            if (event.getDragboard().hasString()) {
                String id = event.getDragboard().getString();

                // The cell under the pointer accepts the drop and shows the drop line, unless it
                // shows the dragged item itself.
                if (tempModel != null && !id.equals(tempModel.getID())) {
                    tempCell.setBackColler();
                    event.acceptTransferModes(TransferMode.MOVE);
                }
            }

            event.consume();
        }
    };

    /**
     * ドラッグを外れたとき
     */
    protected EventHandler<DragEvent> OnOnDragExitedHandler = new EventHandler<DragEvent>() {

        @Override
        public void handle(DragEvent event) {
            if (event.getDragboard().hasString()) {
                String id = event.getDragboard().getString();

                // Clears the line when the pointer leaves a cell, except the dragged cell's own,
                // where it was never drawn.
                if (tempModel == null || !id.equals(tempModel.getID())) {
                    tempCell.clearBackColler();
                }
            }

            event.consume();
        }
    };

    /**
     * ドロップされたとき
     */
    protected EventHandler<DragEvent> onDragDroppedHandler = new EventHandler<DragEvent>() {

        @Override
        public void handle(DragEvent event) {
            // Runs on the target cell, so tempModel is the item dropped onto.
            if (tempModel.getID() == null) {
                return;
            }

            WorldCellModel model = cache.get(event.getDragboard().getString());

            // Dropping an item onto itself changes nothing.
            if (tempModel.getID().equals(model.getID())) {
                return;
            }

            // search compares models by reference, so it finds the item holding exactly the cached
            // object; if none holds it, a new item wraps it.
            TreeItem<WorldCellModel> dragItem = search(parentTree.getRoot(), model);

            if (dragItem == null) {
                dragItem = new TreeItem<WorldCellModel>(model);

            }

            TreeItem<WorldCellModel> dropItem = search(parentTree.getRoot(), tempModel);

            // 場所をかえる
            if (event.getTransferMode() == TransferMode.MOVE && dragItem.getParent() != null) {
                ((FilterableTreeItem<WorldCellModel>) (dragItem.getParent())).deleteItem(model.getID());
            }

            // After the dragged item leaves its old parent, a file target passes it with its own
            // ID to its parent's addNextItem, while a directory target calls addNextItem on
            // itself.
            if (dropItem.getValue().getFileType() == FileType.FILE) {
                ((FilterableTreeItem<WorldCellModel>) dropItem.getParent()).addNextItem(tempModel.getID(), dragItem);
            } else if (dropItem.getValue().getFileType() == FileType.DIRECTORY) {
                ((FilterableTreeItem<WorldCellModel>) dropItem).addNextItem(tempModel.getID(), dragItem);
            }

            // Reports the drop as completed to the drag source.
            event.setDropCompleted(true);

            event.consume();
        }
    };

    /**
     * ドラッグが終わったとき
     */
    protected EventHandler<DragEvent> onDragDoneHandler = new EventHandler<DragEvent>() {

        @Override
        public void handle(DragEvent event) {
            // Runs on the source cell when the gesture ends, and the whole tree is saved even when
            // nothing was dropped.
            if (tempModel != null && tempModel.getID() == null) {
                return;
            }

            try {
                // Saving from the tree root writes every node, so the file takes on the moved
                // item's new position.
                new WorldTreeDAO(seriesName).saveData((FilterableTreeItem<WorldCellModel>) parentTree.getRoot());

            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            event.consume();
        }
    };

    /**
     * 動かしてるイメージ
     *
     */
    private void setBackColler() {
        // Rebuilt on each call so it follows the container's current size: for a 300 by 60
        // container it runs from (5, 57) to (295, 57).
        moveLine.getElements().clear();
        moveLine.getElements().add(new MoveTo(5, cellContainer.getHeight() - 3));
        moveLine.getElements().add(new LineTo(cellContainer.getWidth() - 5, cellContainer.getHeight() - 3));
    }

    /**
     * ドラッグ解除
     */
    private void clearBackColler() {
        moveLine.getElements().clear();
    }

    /**
     * アイテム検索（ツリービュー）
     *
     * @param data
     */
    private TreeItem<WorldCellModel> search(WorldCellModel data) {
        return search(parentTree.getRoot(), data);
    }

    /**
     * アイテム検索
     */
    private TreeItem<WorldCellModel> search(TreeItem<WorldCellModel> currentRoot, WorldCellModel model) {
        // Depth-first search that matches values by reference; returns the first matching item, or
        // null when none matches.
        TreeItem<WorldCellModel> result = null;

        if (currentRoot.getValue() == model) {
            result = currentRoot;
        } else if (!currentRoot.isLeaf()) {
            for (TreeItem<WorldCellModel> child : currentRoot.getChildren()) {

                result = search(child, model);
                if (result != null) {
                    break;
                }
            }
        }

        return result;
    }

    public WorldCell(WorldPane subplotPane, TreeView<WorldCellModel> parentTree,
            Map<String, WorldCellModel> cache, String seriesName) {
        this.subplotPane = subplotPane;
        this.parentTree = parentTree;
        this.cache = cache;
        this.seriesName = seriesName;

        // Components must exist before initStyle sets the font and before updateItem fills them.
        initComponent();

        initStyle();

        // Every cell registers all five handlers, so it can act as drag source and as drop target.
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

        HBox nameContainer = new HBox();
        VBox.setVgrow(nameContainer, Priority.NEVER);
        nameContainer.setStyle("-fx-spacing: 3;");
        cellContainer.getChildren().add(nameContainer);

        ivCategory = new ImageView();
        nameContainer.getChildren().add(ivCategory);

        sceneName = new Text();
        VBox.setVgrow(sceneName, Priority.NEVER);
        nameContainer.getChildren().add(sceneName);

        txtEraTime = new Text();
        VBox.setVgrow(txtEraTime, Priority.ALWAYS);
        cellContainer.getChildren().add(txtEraTime);
        behavior = new TooltipBehavior();

        txtNetTime = new Tooltip();
        behavior.install(txtEraTime, txtNetTime);

        outline = new Text();
        VBox.setVgrow(outline, Priority.ALWAYS);
        cellContainer.getChildren().add(outline);

        tagContainer = new HBox();
        VBox.setVgrow(tagContainer, Priority.NEVER);
        cellContainer.getChildren().add(tagContainer);

        // Added last, after the tag row, so the drop line appears below the rest of the cell's
        // content.
        moveLine = new Path();

        moveLine.setFill(null);
        moveLine.setStroke(Color.RED);
        moveLine.setStrokeWidth(5);

        cellContainer.getChildren().add(moveLine);
    }

    /**
     * TreeView reuses cells for different items, so each branch resets the parts it does not show;
     * setManaged(false) takes hidden parts out of the layout so the cell shrinks.
     */
    @Override
    protected void updateItem(WorldCellModel item, boolean empty) {
        super.updateItem(item, empty);

        tempModel = item;
        tempCell = this;

        if (!bound) {
            // The outline wraps 25 pixels short of the tree's width and follows its resizes.
            outline.wrappingWidthProperty().bind(getTreeView().widthProperty().subtract(25));
            bound = true;
        }

        if (empty) {
            setText(null);
            setGraphic(null);
        } else {
            if (item.getFileType() == FileType.DIRECTORY) {
                ivCategory.setImage(ResourceManager.getInstance().getDirImage());

                sceneName.setText(item.toString());

                txtEraTime.setText("");
                txtEraTime.setManaged(false);

                outline.setText("");
                outline.setManaged(false);

                tagContainer.getChildren().clear();
                tagContainer.setManaged(false);

                // Only directory cells get the rename menu.
                setContextMenu(getMenu(item));

            } else if (item.getFileType() == FileType.FILE) {
                ivCategory.setImage(ResourceManager.getInstance().getFileImage());

                try {
                    // The world data is read through WorldDAO on every update of a file cell.
                    WorldDAO dao = new WorldDAO(seriesName, item.getFileName());
                    WorldModel model = dao.loadData();

                    if (model != null) {
                        sceneName.setText(model.getTextName());

                        TimeModel start = model.getStartDate();
                        TimeModel end = model.getEndDate();

                        CalcTimeModel calcModel = new CalcTimeModel(seriesName, start, end);

                        txtEraTime.setText(calcModel.getTimeTxt());
                        txtNetTime.setText(calcModel.getNetTimeTxt());
                        txtEraTime.setManaged(true);

                        outline.setText(model.getDescription());

                        tagContainer.getChildren().clear();

                        if (model.getTags() != null) {
                            // Splitting on single spaces with -1 turns doubled spaces into empty
                            // tokens, which are skipped: "sea  city" gives ["sea", "", "city"] and
                            // two links.
                            String[] tags = model.getTags().split(" ", -1);

                            for (int i = 0; i < tags.length; i++) {
                                if (tags[i].length() > 0) {
                                    Hyperlink tag = createTagLink(tags[i]);
                                    tagContainer.getChildren().add(tag);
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
                        // Without loaded data the cell shows the file name; if the file itself is
                        // missing, the outline shows a message asking to delete the entry.
                        sceneName.setText(item.getFileName());
                        outline.setText("");
                        outline.setManaged(false);
                        tagContainer.getChildren().clear();
                        tagContainer.setManaged(false);
                        txtEraTime.setText("");

                        if (!dao.existsFile()) {
                            outline.setManaged(true);
                            outline.setText("ファイルがありませんので削除してください");
                        }

                    }
                } catch (Exception e) {
                    // A failed load only prints the trace; the cell keeps whatever was set before
                    // the failure.
                    e.printStackTrace();
                }

                // File cells have no context menu; this also removes a menu left over from a
                // directory this cell showed before.
                setContextMenu(null);

            }

            setGraphic(cellContainer);
        }
    }

    /**
     * A double click with the primary button puts the tag into the pane's search text.
     */
    private Hyperlink createTagLink(String tagName) {
        final Hyperlink link = new Hyperlink(tagName);
        link.setTextFill(Color.PALEVIOLETRED);

        link.setOnMouseClicked((event) -> {
            if (event.getButton().equals(MouseButton.PRIMARY)) {
                if (event.getClickCount() >= 2) {
                    try {
                        subplotPane.setSearchText(tagName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        return link;
    }

    /**
     * コンテキストメニュー取得
     */
    public ContextMenu getMenu(WorldCellModel model) {
        ContextMenu contextMenu = new ContextMenu();

        final MenuItem dirModify = new MenuItem("　世界名の変更　");
        dirModify.setOnAction(e -> {
            // Hidden while the dialog is open and shown again afterwards, whether or not the name
            // changed.
            dirModify.setVisible(false);

            Optional<DialogData> result = displayDirDialog();

            if (result.isPresent()) {
                // An empty name is ignored, and a cancelled dialog gives an empty Optional, so
                // neither saves anything.
                if (result.get().getName().length() > 0) {
                    // Changes the model in place; saving from the tree root then writes the new
                    // name, and refreshViewPane redraws the view.
                    model.sceneNameProperty().set(result.get().getName());

                    try {
                        new WorldTreeDAO(seriesName).saveData(
                                (FilterableTreeItem<WorldCellModel>) parentTree.getRoot());
                        ResourceManager.getInstance().refreshViewPane();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }

            dirModify.setVisible(true);
        });

        contextMenu.getItems().add(dirModify);

        return contextMenu;
    }

    /**
     * 世界名の変更ダイアログ
     */
    private Optional<DialogData> displayDirDialog() {
        Dialog<DialogData> dialog = new Dialog<>();
        // Placed 200 to the right of and 300 below the position ResourceManager reports.
        dialog.setX(ResourceManager.getInstance().getX() + 200);
        dialog.setY(ResourceManager.getInstance().getY() + 300);
        dialog.setTitle("フォルダ名の変更");
        dialog.setHeaderText(
                "フォルダ名を変更します。 \n" +
                        "フォルダ名を入力してください。");

        dialog.setResizable(true);
        dialog.getDialogPane().setPrefSize(480, 320);

        GridPane grid = new GridPane();
        grid.setAlignment(Pos.CENTER);
        grid.setHgap(10);
        grid.setVgap(10);
        grid.setPadding(new Insets(20, 35, 20, 35));
        dialog.getDialogPane().setContent(grid);

        Label label1 = new Label("フォルダ名: ");
        final TextField text1 = new TextField();
        // Deferred so the focus request runs after the dialog is shown.
        Platform.runLater(() -> text1.requestFocus());
        text1.setPrefWidth(300);
        grid.add(label1, 1, 1);
        grid.add(text1, 2, 1);

        ButtonType buttonTypeCancel = new ButtonType("キャンセル", ButtonBar.ButtonData.CANCEL_CLOSE);
        ButtonType buttonTypeOk = new ButtonType("決定", ButtonBar.ButtonData.OK_DONE);

        dialog.getDialogPane().getButtonTypes().addAll(buttonTypeCancel, buttonTypeOk);

        dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
            @Override
            public DialogData call(ButtonType b) {
                // Only the OK button yields a result; any other button or closing the dialog
                // returns null, which showAndWait turns into an empty Optional.
                if (b == buttonTypeOk) {
                    return new DialogData(text1.getText());
                }

                return null;
            }
        });

        return dialog.showAndWait();

    }

    @SuppressWarnings("unused")
    private class DialogData {
        private String name;

        DialogData(String name) {
            this.name = name;
        }

        public String getName() {
            return this.name;
        }
    }
}
