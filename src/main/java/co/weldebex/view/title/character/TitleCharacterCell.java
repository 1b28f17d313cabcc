/*
 * Renders each node of a title's character tree and lets the user reorder file nodes by drag and
 * drop. updateItem shows a directory as an icon and name with a rename menu. It shows a file by
 * loading its character data through CharacterDAO to display its name, description and clickable
 * tags. The drag handlers cooperate through the cache map shared by the cells: the source cell
 * stores the dragged model under its id, the target cell reads it back on drop and moves the tree
 * item, and the drag-done handler saves the whole tree with TitleCharacterTreeDAO. tempModel and
 * tempCell, set on every update, tell the handlers which item this cell currently shows.
 */
package co.weldebex.view.title.character;

import co.weldebex.constant.FileType;
import co.weldebex.dao.series.character.CharacterDAO;
import co.weldebex.dao.series.character.CharacterModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.title.character.dao.TitleCharacterTreeDAO;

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

public class TitleCharacterCell extends TreeCell<TitleCharacterCellModel> {

    private TitleCharacterPane subplotPane;

    private String seriesName;
    private String titleName;

    private VBox cellContainer;
    private ImageView ivCategory;
    private Text sceneName;
    private Text outline;
    private HBox tagContainer;

    /**
     * Set once the outline wrapping width has been bound, so the binding is made only on the first
     * update.
     */
    private boolean bound = false;

    protected final TreeView<TitleCharacterCellModel> parentTree;
    /**
     * Shared with the other cells of the tree, so the cell receiving a drop can find the model
     * that another cell started dragging; entries are keyed by item id.
     */
    protected final Map<String, TitleCharacterCellModel> cache;

    /**
     * Item and cell of the latest updateItem call; tempModel is null for an empty cell, which the
     * drag handlers test before acting.
     */
    private TitleCharacterCellModel tempModel;
    private TitleCharacterCell tempCell;
    /**
     * Red line drawn along the bottom of the cell while a drag hovers over it, marking the drop
     * position.
     */
    private Path moveLine;

    /**
     * Only file items can be dragged. The model is cached before the id check, and only its id
     * travels on the dragboard, as plain text in MOVE mode.
     */
    protected EventHandler<MouseEvent> onDragDetectedHandler = new EventHandler<MouseEvent>() {
        public void handle(MouseEvent event) {
            if (tempModel != null && tempModel.getFileType() == FileType.FILE) {
                TitleCharacterCell.this.cache.put(tempModel.getID(), tempModel);
                if (tempModel.getID() == null) {
                    return;
                }
                Dragboard db = startDragAndDrop(TransferMode.MOVE);
                ClipboardContent content = new ClipboardContent();
                content.put(DataFormat.PLAIN_TEXT, tempModel.getID());
                db.setContent(content);
                event.consume();
            }
        }
    };

    protected EventHandler<DragEvent> onDragOverHandler = new EventHandler<DragEvent>() {

        public void handle(final DragEvent event) {
            if (event.getDragboard().hasString()) {
                Object data = event.getDragboard().getString();
                // A drop is offered only when the dragged id differs from this cell's own id, so
                // an item cannot be dropped on itself. tempCell is this cell, so the marker
                // appears here.
                if (tempModel != null && !data.equals(tempModel.getID())) {
                    tempCell.setBackColler();
                    event.acceptTransferModes(TransferMode.MOVE);
                }
            }
            event.consume();
        }
    };

    /**
     * Removes the marker when the pointer leaves, except over the cell showing the dragged item,
     * where no marker was drawn.
     */
    protected EventHandler<DragEvent> OnOnDragExitedHandler = new EventHandler<DragEvent>() {

        public void handle(final DragEvent event) {
            if (event.getDragboard().hasString()) {
                Object data = event.getDragboard().getString();
                if (tempModel == null || !data.equals(tempModel.getID())) {
                    tempCell.clearBackColler();
                }
            }
            event.consume();
        }
    };

    protected EventHandler<DragEvent> onDragDroppedHandler = new EventHandler<DragEvent>() {
        public void handle(DragEvent event) {
            if (tempModel.getID() != null) {
                // The dragged model is taken from the shared cache by the id on the dragboard;
                // dropping onto the same id ends the handler without completing the drop.
                TitleCharacterCellModel model = cache.get(event.getDragboard().getString());
                if (tempModel.getID().equals(model.getID())) {
                    return;
                }
                // search matches by reference, so it finds the item holding the very instance the
                // source cell cached; if none is found, a new item is wrapped around the model.
                TreeItem<TitleCharacterCellModel> dragItem = search(parentTree.getRoot(), model);

                if (dragItem == null) {
                    dragItem = new TreeItem<>(model);
                }

                TreeItem<TitleCharacterCellModel> dropItem = search(parentTree.getRoot(), tempModel);

                // The old parent is read and the item removed from it by id before the item is
                // inserted anywhere else.
                if (event.getTransferMode() == TransferMode.MOVE && dragItem.getParent() != null) {
                    ((FilterableTreeItem<TitleCharacterCellModel>) dragItem.getParent())
                            .deleteItem(model.getID());// 削除
                }

                // A drop on a file passes the file's id to its parent's addNextItem, while a drop
                // on a directory calls addNextItem on that directory with the directory's own id.
                if (dropItem.getValue().getFileType() == FileType.FILE) {
                    ((FilterableTreeItem<TitleCharacterCellModel>) dropItem.getParent())
                            .addNextItem(tempModel.getID(), dragItem);
                } else if (dropItem.getValue().getFileType() == FileType.DIRECTORY) {
                    ((FilterableTreeItem<TitleCharacterCellModel>) dropItem).addNextItem(tempModel.getID(), dragItem);
                }

                event.setDropCompleted(true);
                event.consume();
            }
        }
    };

    /**
     * Runs on the source cell after the drop. Unless this cell's item has a null id, the whole
     * tree from the root is saved; a save error is printed and leaves the event unconsumed.
     */
    protected EventHandler<DragEvent> onDragDoneHandler = new EventHandler<DragEvent>() {

        public void handle(final DragEvent event) {
            if (tempModel != null && tempModel.getID() == null) {
                return;
            }

            try {
                new TitleCharacterTreeDAO(seriesName, titleName).saveData((FilterableTreeItem<TitleCharacterCellModel>) parentTree
                        .getRoot());
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            event.consume();
        }
    };

    /**
     * ドラッグ画面をセットする
     */
    private void setBackColler() {
        // Draws the marker 3 pixels above the container's bottom edge, inset 5 pixels on each
        // side: a 200 by 60 container gives a line from (5, 57) to (195, 57). Clearing first keeps
        // a single segment however often drag-over fires.
        moveLine.getElements().clear();
        moveLine.getElements().add(new MoveTo(5, cellContainer.getHeight() - 3));
        moveLine.getElements().add(new LineTo(cellContainer.getWidth() - 5, cellContainer.getHeight() - 3));
    }

    /**
     * Empties the path so nothing is drawn; the Path node itself stays in the container.
     */
    private void clearBackColler() {
        moveLine.getElements().clear();
    }

    private TreeItem<TitleCharacterCellModel> search(final TitleCharacterCellModel model) {
        return search(parentTree.getRoot(), model);
    }

    /**
     * Depth-first search from currentNode for the item whose value is the same instance as model,
     * returning the first match or null; leaf items are not descended into.
     */
    private TreeItem<TitleCharacterCellModel> search(final TreeItem<TitleCharacterCellModel> currentNode, final TitleCharacterCellModel model) {
        TreeItem<TitleCharacterCellModel> retNode = null;
        if (currentNode.getValue() == model) {
            retNode = currentNode;
        } else if (!currentNode.isLeaf()) {
            for (TreeItem<TitleCharacterCellModel> child : currentNode.getChildren()) {
                retNode = search(child, model);
                if (retNode != null) {
                    break;
                }
            }
        }
        return retNode;
    }

    /**
     * Builds the cell's nodes once and registers the five drag handlers; the same nodes are reused
     * for every item the cell later shows.
     */
    public TitleCharacterCell(final TitleCharacterPane subplotPane, final TreeView<TitleCharacterCellModel> parentTree,
            final Map<String, TitleCharacterCellModel> cache, final String seriesName, final String titleName) {
        this.subplotPane = subplotPane;
        this.parentTree = parentTree;
        this.cache = cache;
        this.seriesName = seriesName;
        this.titleName = titleName;

        initComponent();

        initStyle();

        this.setOnDragDetected(onDragDetectedHandler);
        this.setOnDragDone(onDragDoneHandler);
        this.setOnDragOver(onDragOverHandler);
        this.setOnDragDropped(onDragDroppedHandler);
        this.setOnDragExited(OnOnDragExitedHandler);

    }

    private void initStyle() {
        sceneName.setFont(new Font("System Bold", 18.0));
    }

    /**
     * Layout from top to bottom: a head line with the category icon and name, then the outline
     * text, the tag links and the drop marker path.
     */
    private void initComponent() {
        cellContainer = new VBox();
        HBox headLine = new HBox();
        VBox.setVgrow(headLine, Priority.NEVER);
        headLine.setStyle("-fx-spacing: 3;");
        cellContainer.getChildren().add(headLine);
        ivCategory = new ImageView();
        headLine.getChildren().add(ivCategory);
        sceneName = new Text();
        VBox.setVgrow(sceneName, Priority.NEVER);
        headLine.getChildren().add(sceneName);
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
    protected void updateItem(final TitleCharacterCellModel item, final boolean empty) {
        super.updateItem(item, empty);

        // Set before the empty check so that an emptied cell sets tempModel to null.
        tempModel = item;
        tempCell = this;

        // The tree view is assigned to the cell after construction, so the outline width is bound
        // here on the first update, 25 pixels narrower than the tree.
        if (!bound) {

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
                outline.setText("");

                // setManaged(false) takes the outline and tag row out of layout, so a directory
                // cell is only as tall as its head line.
                outline.setManaged(false);
                tagContainer.getChildren().clear();
                tagContainer.setManaged(false);
                setContextMenu(getMenu(item));
            } else if (item.getFileType() == FileType.FILE) {
                ivCategory.setImage(ResourceManager.getInstance().getFileImage());
                try {
                    // A CharacterDAO is opened on every update for the item's file name; if it
                    // throws, the error is printed and the context menu is still cleared below.
                    CharacterDAO dao = new CharacterDAO(seriesName, item.getFileName());
                    CharacterModel model = dao.loadData();
                    if (model != null) {
                        sceneName.setText(model.getTextName());
                        outline.setText(model.getDescription());
                        tagContainer.getChildren().clear();
                        if (model.getTags() != null) {
                            // Tags are separated by single spaces; the -1 limit keeps empty
                            // pieces, which the length check drops, so "hero  villain" yields two
                            // links.
                            String[] tags = model.getTags().split(" ", -1);
                            for (int n = 0; n < tags.length; n++) {
                                if (tags[n].length() > 0) {
                                    tagContainer.getChildren().add(createTagLink(tags[n]));
                                }
                            }
                        }

                        // The outline and tag row take layout space only when they hold content.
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
                        // With no character data the file name is shown, and if the file does not
                        // exist a notice is put in the outline.
                        sceneName.setText(item.getFileName());
                        outline.setText("");
                        outline.setManaged(false);
                        tagContainer.getChildren().clear();
                        tagContainer.setManaged(false);
                        if (!dao.existsFile()) {
                            outline.setManaged(true);
                            outline.setText("ファイルがありませんので削除してください");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // File items get no context menu, so only directories can be renamed here.
                setContextMenu(null);
            }
            setGraphic(cellContainer);
        }
    }

    /**
     * A primary double-click passes the tag text to the pane through setSearchText; single clicks
     * do nothing.
     */
    private Hyperlink createTagLink(final String text) {
        Hyperlink link = new Hyperlink(text);
        link.setTextFill(Color.PALEVIOLETRED);
        link.setOnMouseClicked(event -> {
            boolean doubleClick = false;
            doubleClick = event.getButton().equals(MouseButton.PRIMARY) && event.getClickCount() >= 2;
            if (doubleClick) {
                try {
                    subplotPane.setSearchText(text);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return link;
    }

    /**
     * The rename entry is hidden while its dialog is open and shown again afterwards. A cancelled
     * dialog or an empty name changes nothing. Otherwise the new name is written into the item's
     * name property, the whole tree is saved and the views are refreshed. Errors are printed.
     */
    public ContextMenu getMenu(final TitleCharacterCellModel item) {
        ContextMenu menu = new ContextMenu();

        MenuItem changeName = new MenuItem("　キャラクター名の変更　");
        changeName.setOnAction(event -> {
            changeName.setVisible(false);

            Optional<DialogData> result = displayDirDialog();

            try {
                if (result.isPresent()) {
                    if (result.get().getName().length() > 0) {
                        item.sceneNameProperty().set(result.get().getName());
                        new TitleCharacterTreeDAO(seriesName, titleName).saveData((FilterableTreeItem<TitleCharacterCellModel>) parentTree.getRoot());
                        ResourceManager.getInstance().refreshViewPane();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            changeName.setVisible(true);

        });

        menu.getItems().add(changeName);

        return menu;
    }

    /**
     * Shows a modal dialog offset 200 and 300 pixels from the position ResourceManager reports.
     * The result converter returns DialogData only for the OK button, so cancelling or closing the
     * dialog yields an empty Optional.
     */
    private Optional<DialogData> displayDirDialog() {
        Dialog<DialogData> dialog = new Dialog<>();
        dialog.setX(ResourceManager.getInstance().getX() + 200.0D);
        dialog.setY(ResourceManager.getInstance().getY() + 300.0D);
        dialog.setTitle("フォルダ名の変更");
        dialog.setHeaderText("フォルダ名を変更します。 \nフォルダ名を入力してください。");
        dialog.setResizable(true);
        dialog.getDialogPane().setPrefSize(480.0D, 320.0D);

        GridPane grid = new GridPane();
        grid.setAlignment(Pos.CENTER);
        grid.setHgap(10);
        grid.setVgap(10);
        grid.setPadding(new Insets(20, 35, 20, 35));

        dialog.getDialogPane().setContent(grid);

        Label dirNameLabel = new Label("フォルダ名: ");
        TextField dirNameField = new TextField();
        // Focus is requested later on the FX thread, once the dialog is showing and the field can
        // take it.
        Platform.runLater(() -> dirNameField.requestFocus());

        dirNameField.setPrefWidth(300.0);

        grid.add(dirNameLabel, 1, 1);
        grid.add(dirNameField, 2, 1);

        ButtonType cancel = new ButtonType("キャンセル", ButtonBar.ButtonData.CANCEL_CLOSE);
        ButtonType okType = new ButtonType("決定", ButtonBar.ButtonData.OK_DONE);
        dialog.getDialogPane().getButtonTypes().addAll(cancel, okType);

        dialog.setResultConverter(new Callback<ButtonType, TitleCharacterCell.DialogData>() {

            @Override
            public DialogData call(final ButtonType buttonType) {
                DialogData dirData = null;
                if (buttonType == okType) {
                    dirData = new DialogData(dirNameField.getText());
                }
                return dirData;
            }

        });

        return dialog.showAndWait();
    }

    /**
     * Carries the text entered in the rename dialog.
     */
    private class DialogData {
        private String name;

        DialogData(final String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
