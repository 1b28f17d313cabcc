/*
 * Renders one node of the tribe tree and lets file nodes be rearranged by drag and drop. A
 * directory cell shows its name and a rename menu. A file cell reads that tribe's data through
 * TribeDAO on every update and shows its name, description and clickable tags. A drag puts the
 * file's ID on the dragboard and its model in the cache map. The drop target reads the model back
 * from its own cache, so every cell of a tree needs the same map. When the drag ends, the source
 * cell writes the whole tree through TribeTreeDAO.
 */
package co.weldebex.view.series.tribe;

import co.weldebex.constant.FileType;
import co.weldebex.dao.series.tribe.TribeDAO;
import co.weldebex.dao.series.tribe.TribeModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.series.tribe.dao.TribeTreeDAO;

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
 * 種族ツリーのカスタムセル
 */
public class TribeCell extends TreeCell<TribeCellModel> {

    /**
     * Receives the search text when a tag link is double-clicked.
     */
    private TribePane subplotPane;

    private String seriesName;

    /**
     * Reused graphic for every item this cell shows: the icon and name row, the description, the
     * tag row and the drop line.
     */
    private VBox cellContainer;
    private ImageView ivCategory;
    private Text sceneName;
    private Text outline;
    private HBox tagContainer;

    /**
     * Set once the description's wrapping width is bound, so later updates do not bind it again.
     */
    private boolean bound = false;
    protected final TreeView<TribeCellModel> parentTree;
    /**
     * ID-to-model lookup filled when a drag starts and read by the drop target.
     */
    protected final Map<String, TribeCellModel> cache;
    /**
     * The item this cell currently shows, or null while the cell is empty; all the drag handlers
     * act on it. tempCell refers to this same cell once updateItem has run.
     */
    private TribeCellModel tempModel;
    private TribeCell tempCell;

    /* Dragging */
    private Path moveLine;

    /**
     * Starts a drag only from a cell showing a file; directories and empty cells never start one.
     * Only MOVE is offered, which the drop handler checks before removing the old position.
     */
    protected EventHandler<MouseEvent> onDragDetectedHandler = new EventHandler<MouseEvent>() {
        /* drag was detected, start a drag-and-drop gesture */
        @Override
        public void handle(MouseEvent event) {
            if (tempModel != null && tempModel.getFileType() == FileType.FILE) {
                // The model is cached under its ID before dragging, because the drop target
                // receives only the ID string and must get the model back from the cache.
                cache.put(tempModel.getID(), tempModel);

                if (tempModel.getID() == null)
                    return;

                /* allow move only */
                Dragboard db = startDragAndDrop(TransferMode.MOVE);

                /* put a string on dragboard */
                ClipboardContent content = new ClipboardContent();
                // The ID travels as plain text; the other handlers read it with getString().
                content.put(DataFormat.PLAIN_TEXT, tempModel.getID());
                db.setContent(content);

                event.consume();
            }
        }
    };
    /**
     * Accepts the drop and draws the red line on any non-empty cell whose ID differs from the
     * dragged one, so dropping a file onto itself is refused. The event is consumed either way.
     */
    protected EventHandler<DragEvent> onDragOverHandler = new EventHandler<DragEvent>() {

        @Override
        public void handle(DragEvent event) {
            /* data is dragged over the target */
            /*
             * accept it only if it is not dragged from the same node and if it has a
             * string data
             */

            if (event.getDragboard().hasString()) {

                String id = event.getDragboard().getString();

                if (tempModel != null && !id.equals(tempModel.getID())) {
                    tempCell.setBackColler();
                    /* allow for moving */
                    event.acceptTransferModes(TransferMode.MOVE);
                }
            }
            event.consume();
        }
    };

    /**
     * Removes the drop line when the pointer leaves, unless the cell holds the dragged item
     * itself, which never had a line drawn.
     */
    protected EventHandler<DragEvent> OnOnDragExitedHandler = new EventHandler<DragEvent>() {

        @Override
        public void handle(DragEvent event) {
            if (event.getDragboard().hasString()) {

                String id = event.getDragboard().getString();

                if (tempModel == null || !id.equals(tempModel.getID())) {
                    tempCell.clearBackColler();
                }
            }
            event.consume();
        }
    };
    /**
     * Runs on the target cell. Dropping onto the same ID returns without marking the drop as
     * complete.
     */
    protected EventHandler<DragEvent> onDragDroppedHandler = new EventHandler<DragEvent>() {

        @Override
        public void handle(DragEvent event) {

            /* data dropped */
            /* read the string data on dragboard and use it */

            if (tempModel.getID() == null) {
                return;
            }

            // The dragboard carries only the ID, so the model must have been cached by the source
            // cell's drag-detected handler.
            TribeCellModel model = cache.get(event.getDragboard().getString());

            if (tempModel.getID().equals(model.getID())) {
                return;
            }

            // 移動処理。ファイルタイプがD or Fによって異なる
            TreeItem<TribeCellModel> dragItem = search(parentTree.getRoot(), model);
            // search compares by identity, so the dragged item is found only while the cached
            // instance is still the one in the tree. Otherwise a new, unattached TreeItem wraps
            // the model and no old position is removed.
            if (dragItem == null) {
                dragItem = new TreeItem<TribeCellModel>(model);
            }

            // The target item is found the same way, starting from the tree root.
            TreeItem<TribeCellModel> dropItem = search(parentTree.getRoot(), tempModel);

            if (event.getTransferMode() == TransferMode.MOVE) {
                // Delete Old Position
                if (dragItem.getParent() != null) {
                    ((FilterableTreeItem<TribeCellModel>) dragItem.getParent()).deleteItem(model.getID());
                }
            }

            // A file target passes the dragged item to its parent's addNextItem together with the
            // target's ID. A directory target receives it through its own addNextItem. Removal
            // from the old parent happens before this insertion.
            if (dropItem.getValue().getFileType() == FileType.FILE) {
                ((FilterableTreeItem<TribeCellModel>) dropItem.getParent()).addNextItem(tempModel.getID(), dragItem);
            } else if (dropItem.getValue().getFileType() == FileType.DIRECTORY) {
                ((FilterableTreeItem<TribeCellModel>) dropItem).addNextItem(tempModel.getID(), dragItem);
            }

            event.setDropCompleted(true);

            event.consume();
        }
    };

    /* save the tree when the drag is done */
    protected EventHandler<DragEvent> onDragDoneHandler = new EventHandler<DragEvent>() {

        // Fires on the source cell after the gesture and rewrites the tree file from the current
        // root. A cell with a model but no ID skips the save. A failed save prints the trace and
        // leaves the event unconsumed.
        @Override
        public void handle(DragEvent event) {
            if (tempModel != null && tempModel.getID() == null) {
                return;
            }
            try {
                TribeTreeDAO dao = new TribeTreeDAO(seriesName);
                dao.saveData((FilterableTreeItem<TribeCellModel>) parentTree.getRoot());
            } catch (Exception ex) {
                ex.printStackTrace();
                return;
            }
            event.consume();
        }
    };

    private void setBackColler() {
        this.moveLine.getElements().clear();
        this.moveLine.getElements().add(new MoveTo(5, this.cellContainer.getHeight() - 3));
        this.moveLine.getElements().add(new LineTo(this.cellContainer.getWidth() - 5, this.cellContainer.getHeight() - 3));
    }

    /**
     * Empties the path so nothing is drawn, while the node stays in the container.
     */
    private void clearBackColler() {
        this.moveLine.getElements().clear();
    }

    private TreeItem<TribeCellModel> search(TribeCellModel model) {
        return this.search(this.parentTree.getRoot(), model);
    }

    /**
     * Depth-first search that stops at the first item whose value is the same instance as model,
     * not merely an equal ID; returns null when nothing matches.
     */
    private TreeItem<TribeCellModel> search(TreeItem<TribeCellModel> currentItem, TribeCellModel model) {
        TreeItem<TribeCellModel> result = null;
        if (currentItem.getValue() == model) {
            result = currentItem;
        } else if (!currentItem.isLeaf()) {
            for (TreeItem<TribeCellModel> child : currentItem.getChildren()) {
                result = this.search(child, model);
                if (result != null) {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Builds the graphic nodes, then installs the five drag handlers; the cache must be the map
     * shared with the tree's other cells.
     */
    public TribeCell(TribePane subplotPane, TreeView<TribeCellModel> parentTree, Map<String, TribeCellModel> cache, String seriesName) {
        this.subplotPane = subplotPane;
        this.parentTree = parentTree;
        this.cache = cache;
        this.seriesName = seriesName;
        this.initComponent();
        this.initStyle();

        this.setOnDragDetected(this.onDragDetectedHandler);
        this.setOnDragDone(this.onDragDoneHandler);
        this.setOnDragOver(this.onDragOverHandler);
        this.setOnDragDropped(this.onDragDroppedHandler);
        this.setOnDragExited(this.OnOnDragExitedHandler);

    }

    private void initStyle() {
        sceneName.setFont(new Font("System Bold", 18));
    }

    /**
     * Builds the container once per cell: a row with the category icon and the name, then the
     * description, the tag row and the drop line. Only the description may grow vertically.
     */
    private void initComponent() {
        this.cellContainer = new VBox();

        HBox titleHBox = new HBox();
        VBox.setVgrow(titleHBox, Priority.NEVER);
        titleHBox.setStyle("-fx-spacing: 3;");

        this.cellContainer.getChildren().add(titleHBox);

        this.ivCategory = new ImageView();
        titleHBox.getChildren().add(this.ivCategory);
        this.sceneName = new Text();
        VBox.setVgrow(this.sceneName, Priority.NEVER);

        titleHBox.getChildren().add(this.sceneName);

        this.outline = new Text();
        VBox.setVgrow(this.outline, Priority.ALWAYS);

        this.cellContainer.getChildren().add(this.outline);

        this.tagContainer = new HBox();
        VBox.setVgrow(this.tagContainer, Priority.NEVER);
        this.cellContainer.getChildren().add(this.tagContainer);

        /** Drag Line */
        this.moveLine = new Path();
        // Stroke-only path, red and 5 px wide, which stays empty until a drag passes over the
        // cell.
        moveLine.setFill(null);
        moveLine.setStroke(Color.RED);
        moveLine.setStrokeWidth(5);

        this.cellContainer.getChildren().add(moveLine);
    }

    @Override
    protected void updateItem(TribeCellModel item, boolean empty) {
        super.updateItem(item, empty);

        // Recorded on every call, including empty ones, so the drag handlers see the current item,
        // or null for an empty cell.
        this.tempModel = item;
        this.tempCell = this;

        // 概要の折り返し幅をツリーの幅に合わせる
        if (!bound) {

            // Keeps the description wrapping 25 px narrower than the tree; a 400 px wide tree
            // wraps it at 375 px.
            this.outline.wrappingWidthProperty().bind(
                    this.getTreeView().widthProperty().subtract(25));
            bound = true;

        }

        // Empty cells drop their graphic; the reused container is attached again on the next
        // non-empty update.
        if (empty) {
            this.setText(null);
            this.setGraphic(null);
        } else {
            if (item.getFileType() == FileType.DIRECTORY) {
                this.ivCategory.setImage(ResourceManager.getInstance().getDirImage());
                this.sceneName.setText(item.toString());
                this.outline.setText("");
                // Unmanaged nodes take no layout space, so a directory shows only its icon and
                // name.
                this.outline.setManaged(false);
                this.tagContainer.getChildren().clear();
                this.tagContainer.setManaged(false);
                
                // Only directories get the rename menu; file cells reset the menu to null below,
                // so a reused cell loses it.
                this.setContextMenu(this.getMenu(item));
            } else if (item.getFileType() == FileType.FILE) {
                this.ivCategory.setImage(ResourceManager.getInstance().getFileImage());
                try {
                    // The tribe file is read from disk on each update of a file cell, keyed by the
                    // model's file name.
                    TribeDAO dao = new TribeDAO(this.seriesName, item.getFileName());
                    TribeModel model = dao.loadData();
                    if (model != null) {
                        this.sceneName.setText(model.getTextName());
                        this.outline.setText(model.getDescription());

                        this.tagContainer.getChildren().clear();
                        if (model.getTags() != null) {
                            // Tags are separated by single spaces, and the empty pieces left by
                            // repeated or trailing spaces are skipped, so "a  b " yields two
                            // links.
                            String[] tagNames = model.getTags().split(" ", -1);
                            for (int i = 0; i < tagNames.length; i++) {
                                if (tagNames[i].length() > 0) {
                                    this.tagContainer.getChildren().add(this.createTagLink(tagNames[i]));
                                }
                            }
                        }

                        // The description and the tag row take layout space only when they have
                        // content.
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
                        // With no data the file name is shown as the name; when the file is
                        // missing, the description shows a fixed message instead.
                        this.sceneName.setText(item.getFileName());
                        this.outline.setText("");
                        this.outline.setManaged(false);
                        this.tagContainer.getChildren().clear();
                        this.tagContainer.setManaged(false);
                        if(!dao.existsFile()) {
                            this.outline.setManaged(true);
                            this.outline.setText("\u30d5\u30a1\u30a4\u30eb\u304c\u3042\u308a\u307e\u305b\u3093\u306e\u3067\u524a\u9664\u3057\u3066\u304f\u3060\u3055\u3044");
                        }
                    }
                } catch (Exception ex) {
                    // A failure keeps whatever texts were set before it, and the container is
                    // still attached below.
                    ex.printStackTrace();
                }
                this.setContextMenu(null);
            }
            this.setGraphic(this.cellContainer);
        }
    }

    /**
     * Double-clicking with the primary button hands the tag to the pane's search; nothing else is
     * wired to the link.
     */
    private Hyperlink createTagLink(String tag) {
        Hyperlink link = new Hyperlink(tag);
        link.setTextFill(Color.PALEVIOLETRED);
        // ダブルクリックでタグを検索
        link.setOnMouseClicked(event -> {
            if (event.getButton().equals(MouseButton.PRIMARY) && event.getClickCount() >= 2) {
                try {
                    this.subplotPane.setSearchText(tag);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        return link;
    }

    /**
     * Returns a menu with one rename entry that hides itself while the dialog is open and
     * reappears afterwards. An empty or cancelled name changes nothing. Otherwise the model's name
     * property is set, the whole tree is written through TribeTreeDAO and the view pane is
     * refreshed; failures are only printed.
     */
    public ContextMenu getMenu(TribeCellModel model) {
        ContextMenu menu = new ContextMenu();
        MenuItem menuItemChangeDirName = new MenuItem("\u3000\u7a2e\u65cf\u540d\u306e\u5909\u66f4\u3000");
        menuItemChangeDirName.setOnAction(action -> {
            menuItemChangeDirName.setVisible(false);
            Optional<DialogData> result = this.displayDirDialog();
            if (result.isPresent() &&
                    result.get().getName().length() > 0) {
                model.sceneNameProperty().set(result.get().getName());
                try {
                    TribeTreeDAO dao = new TribeTreeDAO(this.seriesName);
                    dao.saveData((FilterableTreeItem<TribeCellModel>) this.parentTree.getRoot());
                    ResourceManager.getInstance().refreshViewPane();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            menuItemChangeDirName.setVisible(true);
        });
        menu.getItems().add(menuItemChangeDirName);
        return menu;
    }

    /**
     * Dialog placed 200 and 300 px from the position ResourceManager reports. Focus is requested
     * through runLater so it lands after the dialog is shown. The converter returns data only for
     * the OK button; any other close yields null, which showAndWait reports as an empty Optional.
     */
    private Optional<DialogData> displayDirDialog() {
        Dialog<DialogData> dialog = new Dialog<>();
        dialog.setX(ResourceManager.getInstance().getX() + 200);
        dialog.setY(ResourceManager.getInstance().getY() + 300);
        dialog.setTitle("\u30d5\u30a9\u30eb\u30c0\u540d\u306e\u5909\u66f4");
        dialog.setHeaderText("\u30d5\u30a9\u30eb\u30c0\u540d\u3092\u5909\u66f4\u3057\u307e\u3059\u3002 \n\u30d5\u30a9\u30eb\u30c0\u540d\u3092\u5165\u529b\u3057\u3066\u304f\u3060\u3055\u3044\u3002");
        dialog.setResizable(true);
        dialog.getDialogPane().setPrefSize(480, 320);

        GridPane grid = new GridPane();
        grid.setAlignment(Pos.CENTER);
        grid.setHgap(10);
        grid.setVgap(10);
        grid.setPadding(new Insets(20, 35, 20, 35));

        dialog.getDialogPane().setContent(grid);

        Label labelDirName = new Label("\u30d5\u30a9\u30eb\u30c0\u540d: ");
        TextField textDirName = new TextField();
        Platform.runLater(() -> textDirName.requestFocus());
        textDirName.setPrefWidth(300);

        grid.add(labelDirName, 1, 1);
        grid.add(textDirName, 2, 1);

        ButtonType buttonTypeCancel = new ButtonType("\u30ad\u30e3\u30f3\u30bb\u30eb", ButtonBar.ButtonData.CANCEL_CLOSE);
        ButtonType buttonTypeOk = new ButtonType("\u6c7a\u5b9a", ButtonBar.ButtonData.OK_DONE);
        dialog.getDialogPane().getButtonTypes().addAll(buttonTypeCancel, buttonTypeOk);

        dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
            @Override
            public DialogData call(ButtonType b) {
                if (b == buttonTypeOk) {
                    return new DialogData(
                            textDirName.getText());
                }
                return null;
            }
        });

        return dialog.showAndWait();
    }

    /**
     * Carries the entered name out of the dialog; the name may be empty, which getMenu ignores.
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
