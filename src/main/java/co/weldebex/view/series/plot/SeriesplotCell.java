/*
 * Renders one entry of a series plot tree and lets the user rename directories and reorder files
 * by drag and drop. updateItem shows a directory as an icon and name with a rename menu, and a
 * file as the name, description and tag links read through SeriesPlotDAO. Dragging a file cell
 * puts its ID on the dragboard and its model in the shared cache. The target cell looks the model
 * up, finds both tree items by identity search and moves the dragged item. The source cell then
 * saves the whole tree through SeriesplotTreeDAO.
 */
package co.weldebex.view.series.plot;

import co.weldebex.constant.FileType;
import co.weldebex.dao.series.plot.SeriesPlotDAO;
import co.weldebex.dao.series.plot.SeriesPlotModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.series.plot.dao.SeriesplotTreeDAO;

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

public class SeriesplotCell extends TreeCell<SeriesplotCellModel> {
    /**
     * Pane whose search text a double-clicked tag sets.
     */
    private SeriesplotPane subplotPane;
    private String seriesName;

    private VBox cellContainer;
    private ImageView ivCategory;
    private Text sceneName;
    private Text outline;
    private HBox tagContainer;
    private boolean bound = false;
    protected final TreeView<SeriesplotCellModel> parentTree;
    /**
     * Shared by the cells of the tree: the drag source stores its model here under its ID so the
     * drop target can turn the dragboard string back into a model.
     */
    protected final Map<String, SeriesplotCellModel> cache;

    /**
     * Item this cell currently shows, replaced on every updateItem; null for an empty cell, which
     * makes the drag handlers ignore it.
     */
    private SeriesplotCellModel tempModel;// ドロップ先（移動）
    /**
     * Set to this cell by updateItem; null before the first update.
     */
    private SeriesplotCell tempCell;// ドロップ先（移動）
    /**
     * Red 5-pixel line at the bottom of the cell that marks it as a drop target during drag-over.
     */
    private Path moveLine;// ドロップ先（移動）

    /**
     * Draws the marker inset 5 pixels from each side and 3 above the bottom: for a 300x60
     * container it runs from (5,57) to (295,57). Clearing first keeps repeated drag-over events
     * from piling up segments.
     */
    private void setBackColler() {
        this.moveLine.getElements().clear();
        this.moveLine.getElements().add(new MoveTo(5, this.cellContainer.getHeight() - 3));
        this.moveLine.getElements().add(new LineTo(this.cellContainer.getWidth() - 5, this.cellContainer.getHeight() - 3));
    }

    private void clearBackColler() {
        this.moveLine.getElements().clear();
    }

    private TreeItem<SeriesplotCellModel> search(SeriesplotCellModel model) {
        return this.search(this.parentTree.getRoot(), model);
    }

    /**
     * Depth-first search that compares values by reference, not equals, and returns the first
     * matching TreeItem or null; leaves are not descended.
     */
    private TreeItem<SeriesplotCellModel> search(TreeItem<SeriesplotCellModel> root,
                                                 SeriesplotCellModel model) {
        TreeItem<SeriesplotCellModel> result = null;
        if (root.getValue() == model)
            result = root;
        else {
            if (!root.isLeaf())
                for (TreeItem<SeriesplotCellModel> child : root.getChildren()) {
                    result = this.search(child, model);
                    if (result != null)
                        break;
                }
        }
        return result;
    }

    public SeriesplotCell(SeriesplotPane subplotPane,
                          TreeView<SeriesplotCellModel> parentTree,
                          Map<String, SeriesplotCellModel> cache,
                          String seriesname) {
        this.subplotPane = subplotPane;
        this.parentTree = parentTree;
        this.cache = cache;
        this.seriesName = seriesname;

        // initComponent must run before initStyle, which styles the Text it creates. The handler
        // fields are instance initializers, so they are already set when the constructor body
        // registers them.
        this.initComponent();
        this.initStyle();

        setOnDragDetected(this.onDragDetectedHandler);
        setOnDragDone(this.onDragDoneHandler);
        setOnDragOver(this.onDragOverHandler);
        setOnDragDropped(this.onDragDroppedHandler);
        setOnDragExited(this.OnOnDragExitedHandler);
    }

    private void initStyle() {
        this.sceneName.setFont(new Font("System Bold", 18));
    }

    /**
     * Builds the cell graphic once for reuse by every item: an icon-and-name row, the outline text
     * that may grow vertically, a tag row and the drop marker path.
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

        //ここから移動用
        this.moveLine = new Path();
        this.moveLine.setFill(null);
        this.moveLine.setStroke(Color.RED);
        this.moveLine.setStrokeWidth(5);
        this.cellContainer.getChildren().add(this.moveLine);
    }

    @Override
    protected void updateItem(SeriesplotCellModel item, boolean empty) {
        super.updateItem(item, empty);

        this.tempModel = item;//ドロップ先（移動）
        this.tempCell = this;//ドロップ先（移動）

        // The outline wraps at the tree width minus 25 pixels; the bound flag makes the binding
        // happen only on the first update, which needs getTreeView to be set by then.
        if (!this.bound) {
            this.outline.wrappingWidthProperty().bind(this.getTreeView().widthProperty().subtract(25));
            this.bound = true;
        }
        if (empty) {
            this.setText(null);
            this.setGraphic(null);
        } else {

            // Directories blank the outline and tags and take them out of layout with
            // setManaged(false), so the cell shrinks to the name row; only directory cells get the
            // rename menu.
            if (item.getFileType() == FileType.DIRECTORY) {
                ivCategory.setImage(ResourceManager.getInstance().getDirImage());
                this.sceneName.setText(item.toString());
                this.outline.setText("");
                this.outline.setManaged(false);
                this.tagContainer.getChildren().clear();
                this.tagContainer.setManaged(false);
                this.setContextMenu(this.getMenu(item));
            } else if (item.getFileType() == FileType.FILE) {
                ivCategory.setImage(ResourceManager.getInstance().getFileImage());
                // The plot file is read from disk on each update of a file cell; any exception is
                // only printed and the graphic is still set afterwards.
                try {
                    SeriesPlotDAO dao = new SeriesPlotDAO(this.seriesName, item.getFileName());
                    SeriesPlotModel model = dao.loadData();

                    if (model != null) {//ファイルが存在した場合
                        this.sceneName.setText(model.getTextName());
                        this.outline.setText(model.getDescription());
                        this.tagContainer.getChildren().clear();
                        if (model.getTags() != null) {
                            // Tags are separated by single spaces; the -1 limit keeps empty
                            // pieces, which the length check then skips, so "a  b" yields links
                            // for a and b only.
                            String[] tags = model.getTags().split(" ", -1);
                            for (int i = 0; i < tags.length; i++) {
                                if (tags[i].length() > 0) {
                                    Hyperlink link = this.createTagLink(tags[i]);
                                    this.tagContainer.getChildren().add(link);
                                }
                            }
                        }

                        // An empty outline or tag row leaves layout so no blank gap appears under
                        // the name.
                        if (outline.getText().length() > 0)
                            this.outline.setManaged(true);
                        else
                            this.outline.setManaged(false);

                        if (tagContainer.getChildren().size() > 0)
                            this.tagContainer.setManaged(true);
                        else
                            this.tagContainer.setManaged(false);
                    }

                    else {//ファイルが存在しない場合
                        // Without a loaded model the file name is shown as the title, and when the
                        // file itself is gone the outline shows a message asking for the entry to
                        // be deleted.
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
                    e.printStackTrace();
                }
                // File cells get no context menu, so renaming applies only to directories.
                this.setContextMenu(null);
            }
            this.setGraphic(this.cellContainer);
        }
    }

    /**
     * Builds one tag link; a primary double click puts the tag into the pane's search text.
     */
    private Hyperlink createTagLink(final String tag) {
        Hyperlink link = new Hyperlink(tag);
        link.setTextFill(Color.PALEVIOLETRED);
        link.setOnMouseClicked(event -> {
            boolean doubleClick = event.getButton().equals(MouseButton.PRIMARY) && event.getClickCount() >= 2;
            if (doubleClick) {
                try {
                    this.subplotPane.setSearchText(tag);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return link;
    }

    /**
     * The menu item hides itself while the dialog is open. A non-empty name is written into the
     * model's property, then the whole tree from the root is saved and the view refreshed; an
     * empty or cancelled entry changes nothing.
     */
    public ContextMenu getMenu(SeriesplotCellModel model) {
        ContextMenu menu = new ContextMenu();

        final MenuItem itemNodeName = new MenuItem("　サブプロット名の変更　");
        itemNodeName.setOnAction(event -> {
            itemNodeName.setVisible(false);
            Optional<SeriesplotCell.DialogData> result = this.displayDirDialog();
            if (result.isPresent() && result.get().getName().length() > 0) {
                model.sceneNameProperty().set(result.get().getName());
                try {
                    new SeriesplotTreeDAO(this.seriesName).saveData(((FilterableTreeItem<SeriesplotCellModel>) this.parentTree.getRoot()));
                    ResourceManager.getInstance().refreshViewPane();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            itemNodeName.setVisible(true);
        });
        menu.getItems().add(itemNodeName);

        return menu;
    }

    /**
     * Shows a modal rename dialog offset 200 and 300 pixels from the ResourceManager position. The
     * converter returns null for any button but OK, which showAndWait turns into an empty
     * Optional.
     */
    private Optional<DialogData> displayDirDialog() {
        // Create the custom dialog.
        Dialog<DialogData> dialog = new Dialog<>();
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

        Label label = new Label("フォルダ名: ");
        final TextField nameField = new TextField();
        // Focus is requested through runLater so it happens after the dialog is on screen.
        Platform.runLater(() -> nameField.requestFocus());
        nameField.setPrefWidth(300);

        grid.add(label, 1, 1);
        grid.add(nameField, 2, 1);

        // Set the button types.
        ButtonType buttonTypeCancel = new ButtonType("キャンセル", ButtonBar.ButtonData.CANCEL_CLOSE);
        ButtonType buttonTypeOk = new ButtonType("決定", ButtonBar.ButtonData.OK_DONE);
        dialog.getDialogPane().getButtonTypes().addAll(buttonTypeCancel, buttonTypeOk);
        dialog.setResultConverter(new Callback<ButtonType, DialogData>() {

            @Override
            public DialogData call(ButtonType b) {

                if (b == buttonTypeOk) {
                    return new DialogData(nameField.getText());
                }

                return null;
            }
        });

        return dialog.showAndWait();
    }

    /**
     * Carries the entered name out of the result converter.
     */
    private class DialogData {
        private String name;

        DialogData(String name) {
            this.name = name;
        }

        public String getName() {
            return this.name;
        }
    }

    /**
     * Only file cells start a drag; directories and empty cells return early. The model is cached
     * under its ID, and the ID alone goes on the dragboard as plain text, with MOVE as the only
     * offered mode.
     */
    protected EventHandler<MouseEvent> onDragDetectedHandler = new EventHandler<MouseEvent>() {

        @Override
        public void handle(MouseEvent event) {
            if (tempModel == null || tempModel.getFileType() != FileType.FILE)
                return;
            cache.put(tempModel.getID(), tempModel);
            if (tempModel.getID() == null) {
                return;
            }
            Dragboard db = startDragAndDrop(TransferMode.MOVE);
            ClipboardContent content = new ClipboardContent();
            content.put(DataFormat.PLAIN_TEXT, tempModel.getID());
            db.setContent(content);

            event.consume();
        }
    };

    /**
     * Accepts the drop and draws the marker only over a non-empty cell whose item is not the
     * dragged one, so a file cannot be dropped on itself or on blank rows.
     */
    protected EventHandler<DragEvent> onDragOverHandler = new EventHandler<DragEvent>() {
        @Override
        public void handle(DragEvent event) {
            if (event.getDragboard().hasString()) {
                String id = event.getDragboard().getString();
                if (tempModel != null && !id.equals(tempModel.getID())) {
                    tempCell.setBackColler();
                    event.acceptTransferModes(TransferMode.MOVE);
                }

            }
            event.consume();
        }
    };

    /**
     * Removes the marker when the drag leaves this cell, empty cells included.
     */
    protected EventHandler<DragEvent> OnOnDragExitedHandler = new EventHandler<DragEvent>() {
        @Override
        public void handle(DragEvent event) {
            if (event.getDragboard().hasString()) {
                String id = event.getDragboard().getString();//moveするID
                if (tempModel == null || !id.equals(tempModel.getID())) {
                    tempCell.clearBackColler();
                }
            }
            event.consume();
        }
    };

    /**
     * Runs on the target cell, whose tempModel is set because drag-over accepts only over
     * non-empty cells; the dragged model comes from the cache by the dragboard ID.
     */
    protected EventHandler<DragEvent> onDragDroppedHandler = new EventHandler<DragEvent>() {
        @Override
        public void handle(DragEvent event) {
            if (tempModel.getID() == null) {//移動対象がnullのときは何もしない
                return;
            }
            SeriesplotCellModel model = cache.get(event.getDragboard().getString());//moveするItem

            //移動対象と移動先が同じなら何もしない
            if (tempModel.getID().equals(model.getID()))
                return;

            //移動アイテムツリー検索
            //移動するアイテムがTreeから登録されていれば既存のを、なければTreeItemを新規生成する
            TreeItem<SeriesplotCellModel> dragItem = search(parentTree.getRoot(), model);
            TreeItem<SeriesplotCellModel> moveItem;
            if (dragItem != null) {//既に登録済みの場合
                moveItem = dragItem;
            } else {
                moveItem = new TreeItem<SeriesplotCellModel>(model);
            }

            //移動先アイテムツリー検索
            //移動先のアイテムはtreeから登録されている（必ず既存）
            TreeItem<SeriesplotCellModel> dropItem = search(parentTree.getRoot(), tempModel);

            //移動モードの場合元のアイテムを削除
            if (event.getTransferMode() == TransferMode.MOVE && moveItem.getParent() != null) {
                ((FilterableTreeItem<SeriesplotCellModel>) moveItem.getParent()).deleteItem(model.getID());
            }

            //移動先がファイルの場合
            if (dropItem.getValue().getFileType() == FileType.FILE) {
                // For a file target the item goes into the target's parent through addNextItem
                // with the target's ID; for a directory target addNextItem is called on the
                // directory itself with its own ID. The old position was removed first, so the
                // item is not in two lists at once.
                FilterableTreeItem<SeriesplotCellModel> parent = (FilterableTreeItem<SeriesplotCellModel>) dropItem.getParent();
                parent.addNextItem(tempModel.getID(), moveItem);
            }
            //移動先がフォルダの場合
            else if (dropItem.getValue().getFileType() == FileType.DIRECTORY) {
                FilterableTreeItem<SeriesplotCellModel> selectedItem = (FilterableTreeItem<SeriesplotCellModel>) dropItem;
                selectedItem.addNextItem(tempModel.getID(), moveItem);
            }

            // Marks the drop as done; saving is left to the source cell's drag-done handler.
            event.setDropCompleted(true);

            event.consume();
        }
    };

    /**
     * Runs on the source cell after the gesture ends and writes the whole tree from the root,
     * whether or not the drop completed; a save failure is printed and the event left unconsumed.
     */
    protected EventHandler<DragEvent> onDragDoneHandler = new EventHandler<DragEvent>() {
        @Override
        public void handle(DragEvent event) {
            if (tempModel != null && tempModel.getID() == null) {//移動対象がnullのときは何もしない
                return;
            }
            SeriesplotTreeDAO dao;
            try {
                dao = new SeriesplotTreeDAO(seriesName);
                dao.saveData(((FilterableTreeItem<SeriesplotCellModel>) parentTree.getRoot()));
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            event.consume();
        }

    };
}
