/*
 * Builds the JavaFX pane that lists one series' battle entries as a tree of folders and battle
 * files, with a breadcrumb link back to the title list, a text filter, and buttons to add a
 * folder, add a battle or delete the selection. BattleTreeDAO loads the tree into modelRoot, and
 * the filter field's text is bound to the root's predicate, so typing re-filters the tree. Every
 * edit changes modelRoot's internal children first and then saves the whole root through a
 * BattleTreeDAO. Battle data files are written with BattleDAO and removed with Files. The filter
 * field must exist before the tree is built, and scenarioPath must be set before the recursive
 * delete reads it.
 */
package co.weldebex.view.series.battle;

import co.weldebex.constant.FileType;
import co.weldebex.constant.ResourceType;
import co.weldebex.dao.series.battle.BattleDAO;
import co.weldebex.dao.series.battle.BattleModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.CreatePaneArg;
import co.weldebex.view.CreatePaneManage;
import co.weldebex.view.IViewPane;
import co.weldebex.view.SeriesButtonPane;
import co.weldebex.view.series.battle.dao.BattleTreeDAO;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Accordion;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.stage.Modality;
import javafx.util.Callback;

import utility.Utility;
import utility.node.editor.EditorArgs;
import utility.node.tree.FilterableTreeItem;
import utility.node.tree.SearchText;
import utility.node.tree.TreeItemPredicate;
import utility.tooltip.TooltipBehavior;

/**
 * refresh is the IViewPane method here; it reloads the tree through the same treeDao that
 * createTreeView created.
 */
public class BattlePane extends AnchorPane implements IViewPane {
    private String seriesName;
    /**
     * Assigned only in deleteFile and read by deletTreeItem, so deletTreeItem relies on deleteFile
     * having set it first.
     */
    private Path scenarioPath;
    private TextField filterField;
    private TreeView<BattleCellModel> treeView;
    /**
     * The root shown by treeView; refresh replaces both this field and the view's root, and every
     * create or delete saves this whole root.
     */
    private FilterableTreeItem<BattleCellModel> modelRoot;
    /**
     * Created in createTreeView and reused by refresh; if the BattleTreeDAO constructor throws it
     * stays null, and refresh's call then fails inside its own catch and is only printed.
     */
    private BattleTreeDAO treeDao;

    /**
     * Shared map handed to every BattleCell the cell factory creates; this class itself never
     * reads or writes it.
     */
    private Map<String, BattleCellModel> cache = new HashMap<>();

    public BattlePane(String seriesName) {
        this.seriesName = seriesName;
        HBox root = new HBox();
        root.setSpacing(10);
        AnchorPane.setTopAnchor(root, 10d);
        AnchorPane.setLeftAnchor(root, 10d);
        AnchorPane.setRightAnchor(root, 10d);
        AnchorPane.setBottomAnchor(root, 10d);
        this.getChildren().add(root);
        root.getChildren().add(createCategoryButton());
        {
            VBox rightPanel = new VBox();
            rightPanel.setSpacing(10);
            root.getChildren().add(rightPanel);
            HBox.setHgrow(rightPanel, Priority.ALWAYS);
            // The order of these calls matters: createFileter must run before createTreeView,
            // because createTreeView binds the tree predicate to filterField.textProperty().
            rightPanel.getChildren().add(createPankuzu());
            rightPanel.getChildren().add(createFileter());
            rightPanel.getChildren().add(createTreeView());
            rightPanel.getChildren().add(createActionButton());
        }
    }

    private Node createCategoryButton() {
        Accordion accordion = new Accordion();
        SeriesButtonPane seriesButtonPane = new SeriesButtonPane(seriesName);
        accordion.getPanes().add(seriesButtonPane);
        // Expanded from the start so the series buttons are visible without a click.
        accordion.setExpandedPane(seriesButtonPane);
        return accordion;
    }

    private Node createPankuzu() {
        HBox pankuzu = new HBox();
        pankuzu.setPadding(new Insets(-5, 0, -5, 0));
        pankuzu.setAlignment(Pos.CENTER_LEFT);
        pankuzu.setSpacing(3d);
        Hyperlink titleLink = new Hyperlink(seriesName);
        // Names over 17 characters get a right padding of -4 so the following ">" label sits
        // closer to the link.
        if ( seriesName.length() > 17 ) {
            titleLink.setPadding(new Insets(0, -4, 0, 0));
        }
        titleLink.setFont(new Font(10));
        titleLink.setMaxWidth(150);
        // Clicking the series name replaces the main center content with a new TITLE_LIST pane for
        // the same series.
        titleLink.setOnMouseClicked((ev) -> {
            CreatePaneArg arg = new CreatePaneArg(ResourceType.TITLE_LIST, seriesName);
            Node node = CreatePaneManage.createPane(arg);
            ResourceManager.getInstance().changeCenterContent(node);
        });
        pankuzu.getChildren().add(titleLink);
        Label label = new Label(">");
        label.setFont(new Font(10));
        pankuzu.getChildren().add(label);
        Label specLabel = new Label("戦争");
        specLabel.setFont(new Font(12));
        specLabel.setTextFill(Color.RED);
        pankuzu.getChildren().add(specLabel);
        return pankuzu;
    }

    private Node createFileter() {
        HBox hBox = new HBox();
        hBox.setAlignment(Pos.CENTER);
        Label label = new Label("検索：");
        hBox.getChildren().add(label);
        filterField = new TextField();
        HBox.setHgrow(filterField, Priority.ALWAYS);
        hBox.getChildren().add(filterField);
        return hBox;
    }

    /**
     * Setting the text fires the predicate binding, so the tree filters at once; this works only
     * after the constructor has built filterField.
     */
    public void setSearchText(String text) {
        filterField.setText(text);
    }

    private Node createTreeView() {
        treeView = new TreeView<>();
        treeView.setShowRoot(false);
        VBox.setVgrow(treeView, Priority.ALWAYS);
        try {
            treeDao = new BattleTreeDAO(seriesName);
            // On any failure the tree gets an empty root with a null value, so the view shows
            // nothing, but the filter binding and the handlers below are still installed.
            modelRoot = treeDao.loadData();
        } catch (Exception e) {
            e.printStackTrace();
            modelRoot = new FilterableTreeItem<BattleCellModel>(null);
        }
        // The binding recomputes searchTreeItemPredicate every time the filter text changes.
        modelRoot.predicateProperty().bind(Bindings.createObjectBinding(
                this::searchTreeItemPredicate,
                filterField.textProperty())
        );
        modelRoot.setExpanded(true);
        treeView.setRoot(modelRoot);
        treeView.setCellFactory(view -> {
            return new BattleCell(this, view, cache, seriesName);
        });
        treeView.setOnMouseClicked(ev -> {
            // Only a primary-button double click on a FILE entry opens an editor, named by class
            // string and given the series and file name; directories and empty selections do
            // nothing, and the event is always consumed.
            boolean doubleClick = ev.getButton().equals(MouseButton.PRIMARY)
                    && ev.getClickCount() >= 2;
            if ( doubleClick && treeView.getSelectionModel().getSelectedItem() != null) {
                BattleCellModel cellModel = treeView.getSelectionModel().getSelectedItem().getValue();
                if ( cellModel.getFileType() == FileType.FILE ) {
                    EditorArgs editorArgs = new EditorArgs(
                            "co.weldebex.editor.series.battle.BattleEditor",
                            seriesName, cellModel.getFileName());
                    ResourceManager.getInstance().createEditor(editorArgs);
                }
            }
            ev.consume();
        });
        return treeView;
    }

    /**
     * 検索用の述語
     */
    private TreeItemPredicate<BattleCellModel> searchTreeItemPredicate() {
        // Null or empty text yields a null predicate rather than a predicate that matches
        // everything.
        if ( filterField.getText() != null && !filterField.getText().isEmpty() ) {
            return this::noticeSearch;
        }
        return null;
    }

    /**
     * 検索処理
     */
    private boolean noticeSearch(TreeItem<BattleCellModel> parent, BattleCellModel cellModel) {
        // An entry matches when its name contains the filter text, ignoring case; for example,
        // name "Siege" matches filter "SIE". Otherwise the result comes from SearchText.expr over
        // the entry's tags with the raw filter text.
        final String filterText = filterField.getText();
        if (cellModel.getName().toLowerCase().contains(filterText.toLowerCase())) {
            return true;
        }
        if ( new SearchText().expr(cellModel.getTags(), filterField.getText(), 0) ) {
            return true;
        }
        return false;
    }

    private Node createActionButton() {
        HBox actionBox = new HBox();
        actionBox.setPadding(new Insets(10, 10, 10, 10));
        actionBox.setSpacing(10);
        {
            Button addDirButton = new Button();
            Image image = new Image(getClass().getResource("/assets/image/common/folder_add.png").toString());
            addDirButton.setGraphic(new ImageView(image));
            addDirButton.setStyle("-fx-padding: 3 3 3 3;");
            TooltipBehavior tooltipBehavior = new TooltipBehavior();
            tooltipBehavior.install(addDirButton, new Tooltip("フォルダを追加します"));
            addDirButton.setPrefWidth(200);
            addDirButton.setPrefHeight(50);
            // A folder is created only when the dialog returns a value, which happens only on the
            // 決定 button.
            addDirButton.setOnAction(event -> {
                Optional<DialogData> dialogResult = displayDirDialog();
                if (dialogResult.isPresent()) {
                    createDir(dialogResult.get());
                }
                event.consume();
            });
            Button addButton = new Button();
            Image addImage = new Image(getClass().getResource("/assets/image/common/page_add.png").toString());
            addButton.setGraphic(new ImageView(addImage));
            addButton.setStyle("-fx-padding: 3 3 3 3;");
            TooltipBehavior tooltipBehaviorAdd = new TooltipBehavior();
            tooltipBehaviorAdd.install(addButton, new Tooltip("新しい戦争を追加します"));
            addButton.setPrefWidth(200);
            addButton.setPrefHeight(50);
            addButton.setOnAction(event -> {
                // Utility.isProductVersion gets the count of modelRoot's children; when it returns
                // false, an information alert shows and no battle is created.
                if ( Utility.isProductVersion(modelRoot.getChildren().size()) == false ) {
                    Alert alert = new Alert(Alert.AlertType.INFORMATION);
                    alert.initOwner(getScene().getWindow());
                    alert.initModality(Modality.WINDOW_MODAL);
                    alert.setTitle("確認");
                    alert.setContentText("ライセンスキーが登録されていないため制限がかかっています");
                    alert.showAndWait();
                    return;
                }
                Optional<DialogData> dialogResult = displayDialog();
                if (dialogResult.isPresent()) {
                    createScene(dialogResult.get());
                }
                event.consume();
            });

            Button deleteButton = new Button();
            Image deleteImage = new Image(getClass().getResource("/assets/image/scenario/script/delete.png").toString());
            deleteButton.setGraphic(new ImageView(deleteImage));
            deleteButton.setStyle("-fx-padding: 3 3 3 3;");
            TooltipBehavior tooltipBehaviorDelete = new TooltipBehavior();
            tooltipBehaviorDelete.install(deleteButton, new Tooltip("戦争を削除します"));
            deleteButton.setPrefWidth(200);
            deleteButton.setPrefHeight(50);
            deleteButton.setOnAction(event -> {
                // With nothing selected the button does nothing.
                if ( treeView.getSelectionModel().isEmpty() ) {
                    return;
                }
                Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                alert.setTitle("削除確認");
                alert.setContentText("本当に削除してよろしいですか？");
                alert.initOwner(getScene().getWindow());
                alert.initModality(Modality.WINDOW_MODAL);
                Optional<ButtonType> action = alert.showAndWait();
                // Only OK deletes; any other choice leaves the tree and the files untouched.
                if ( action.get() == ButtonType.OK ) {
                    deleteFile();
                }
                event.consume();
            });

            // The buttons are shown in the order add battle, add folder, delete, which is not the
            // order they are built in.
            actionBox.getChildren().addAll(addButton, addDirButton, deleteButton);
        }
        return actionBox;
    }

    /**
     * Shows a window-modal dialog offset 200 and 300 from ResourceManager's X and Y. The Optional
     * holds the entered name on 決定 and is empty on cancel. The name is not checked, so an empty
     * string is accepted.
     */
    private Optional<DialogData> displayDialog() {
        // Create the custom dialog.
        Dialog<DialogData> dialog = new Dialog<>();
        dialog.setX(ResourceManager.getInstance().getX() + 200);
        dialog.setY(ResourceManager.getInstance().getY() + 300);
        dialog.setTitle("新規戦争の作成");
        dialog.setHeaderText("新しい戦争を作成します。 \n" +
                             "戦争名を入力してください。");
        dialog.setResizable(true);
        dialog.getDialogPane().setPrefSize(480, 320);

        GridPane grid = new GridPane();
        grid.setAlignment(Pos.CENTER);
        grid.setHgap(10);
        grid.setVgap(10);
        grid.setPadding(new Insets(20, 35, 20, 35));
        dialog.getDialogPane().setContent(grid);

        Label labelName = new Label("戦争名: ");
        final TextField nameField = new TextField("新規戦争");
        // Deferred with runLater so the focus request runs after showAndWait has put the field on
        // screen.
        Platform.runLater(() -> nameField.requestFocus());
        nameField.setPrefWidth(300);

        grid.add(labelName, 1, 1);
        grid.add(nameField, 2, 1);

        // Button types.
        ButtonType cancelButton = new ButtonType("キャンセル", ButtonBar.ButtonData.CANCEL_CLOSE);
        ButtonType buttonTypeOk = new ButtonType("決定", ButtonBar.ButtonData.OK_DONE);
        dialog.getDialogPane().getButtonTypes().addAll(cancelButton, buttonTypeOk);
        // Convert the result to the entered name when the OK button is clicked.
        dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
            @Override
            public DialogData call(ButtonType b) {
                // The identity check works because buttonTypeOk is the same instance that was
                // added to the dialog pane.
                if (b == buttonTypeOk) {
                    return new DialogData(nameField.getText());
                }
                return null;
            }
        });

        dialog.initOwner(getScene().getWindow());
        dialog.initModality(Modality.WINDOW_MODAL);
        return dialog.showAndWait();
    }

    /**
     * Same dialog as displayDialog with folder texts; it returns the entered folder name on 決定 and
     * empty on cancel.
     */
    private Optional<DialogData> displayDirDialog() {
        // Create the custom dialog.
        Dialog<DialogData> dialog = new Dialog<>();
        dialog.setX(ResourceManager.getInstance().getX() + 200);
        dialog.setY(ResourceManager.getInstance().getY() + 300);
        dialog.setTitle("フォルダの作成");
        dialog.setHeaderText("新しいフォルダを作成します。 \n" +
                "フォルダ名を入力してください。");
        dialog.setResizable(true);
        dialog.getDialogPane().setPrefSize(480, 320);

        GridPane grid = new GridPane();
        grid.setAlignment(Pos.CENTER);
        grid.setHgap(10);
        grid.setVgap(10);
        grid.setPadding(new Insets(20, 35, 20, 35));
        dialog.getDialogPane().setContent(grid);

        Label labelName = new Label("フォルダ名: ");
        final TextField nameField = new TextField("新規フォルダ");
        Platform.runLater(() -> nameField.requestFocus());
        nameField.setPrefWidth(300);

        grid.add(labelName, 1, 1);
        grid.add(nameField, 2, 1);

        // Button types.
        ButtonType cancelButton = new ButtonType("キャンセル", ButtonBar.ButtonData.CANCEL_CLOSE);
        ButtonType buttonTypeOk = new ButtonType("決定", ButtonBar.ButtonData.OK_DONE);
        dialog.getDialogPane().getButtonTypes().addAll(cancelButton, buttonTypeOk);
        // Convert the result to the entered name when the OK button is clicked.
        dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
            @Override
            public DialogData call(ButtonType b) {
                if (b == buttonTypeOk) {
                    return new DialogData(nameField.getText());
                }
                return null;
            }
        });

        dialog.initOwner(getScene().getWindow());
        dialog.initModality(Modality.WINDOW_MODAL);
        return dialog.showAndWait();
    }

    @Override
    public void refresh() {
        try {
            modelRoot = treeDao.loadData();
            modelRoot.predicateProperty().bind(Bindings.createObjectBinding(
                    this::searchTreeItemPredicate,
                    filterField.textProperty())
            );
            treeView.setRoot(modelRoot);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Folders exist only as tree nodes: nothing is created on disk, and the node gets the string
     * from getUUID(7) as its second constructor value, where createScene passes a file name
     * instead.
     */
    private BattleCellModel createDir(DialogData dialogData) {
        String newName = dialogData.getName();
        String uuid = Utility.getUUID(7);
        BattleCellModel createdCell = new BattleCellModel(FileType.DIRECTORY, uuid, newName);

        FilterableTreeItem<BattleCellModel> treeItem = new FilterableTreeItem<BattleCellModel>(createdCell);
        try {
            BattleTreeDAO dao = new BattleTreeDAO(seriesName);
            // Placement rule, shared with createScene: if a FILE is selected, the new node becomes
            // its sibling under the same parent; if a DIRECTORY is selected, it becomes a child of
            // it; with no selection, it goes to the top level.
            if (!treeView.getSelectionModel().isEmpty()) {
                FilterableTreeItem<BattleCellModel> selectItem = (FilterableTreeItem<BattleCellModel>) treeView.getSelectionModel().getSelectedItem();
                BattleCellModel cellModel = selectItem.getValue();
                if (cellModel.getFileType() == FileType.FILE) {
                    ((FilterableTreeItem<BattleCellModel>) selectItem.getParent()).getInternalChildren().add(treeItem);
                } else {
                    selectItem.getInternalChildren().add(treeItem);
                }
            } else {
                modelRoot.getInternalChildren().add(treeItem);
            }
            // A save failure is only printed; the node stays in the visible tree, and the cell is
            // returned either way.
            dao.saveData(modelRoot);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return createdCell;
    }

    /**
     * Works in two steps: it writes the battle data file first and then inserts the node and saves
     * the tree. If the first step fails, it shows an alert and returns null. If the second fails,
     * it deletes cellFile and alerts, and if that delete also fails, it asks the user to remove
     * the file by hand.
     */
    private BattleCellModel createScene(DialogData dialogData) {
        String newName = dialogData.getName();
        String uuid = Utility.getUUID(7);
        // The file name is the getUUID(7) string plus ".bte", and it is used both as the tree
        // entry's file value and as the BattleDAO file name.
        String fileName = uuid + "." + "bte";
        BattleCellModel createdCell = new BattleCellModel(FileType.FILE, fileName, newName);

        //データファイルの作成
        String seriesPath = Utility.getSeriesPath(seriesName).toString();
        // This path is used only for the error messages and for the rollback delete below.
        Path cellFile = Utility.getPath(seriesPath, "battle", fileName);
        try {
            BattleModel model = new BattleModel();
            model.setFileName(fileName);
            model.setTextName(newName);
            // A new battle starts with an empty description.
            model.setDescription("");

            BattleDAO battleDAO = new BattleDAO(seriesName, fileName);
            battleDAO.saveData(model);
        } catch (Exception e) {
            e.printStackTrace();
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("エラー");
            alert.setHeaderText(null);
            alert.setContentText(cellFile.toString() + " が作成できませんでした。\n" +
                    "ディレクトリが無いかアクセス権が無いか確認してください。");
            alert.initOwner(getScene().getWindow());
            alert.initModality(Modality.WINDOW_MODAL);
            alert.showAndWait();
            return null;
        }

        try {
            BattleTreeDAO treeDao = new BattleTreeDAO(seriesName);
            FilterableTreeItem<BattleCellModel> treeItem = new FilterableTreeItem<BattleCellModel>(createdCell);
            if (!treeView.getSelectionModel().isEmpty()) {
                FilterableTreeItem<BattleCellModel> selectItem = (FilterableTreeItem<BattleCellModel>) treeView.getSelectionModel().getSelectedItem();
                BattleCellModel cellModel = selectItem.getValue();
                if (cellModel.getFileType() == FileType.FILE) {
                    ((FilterableTreeItem<BattleCellModel>) selectItem.getParent()).getInternalChildren().add(treeItem);
                } else {
                    selectItem.getInternalChildren().add(treeItem);
                }
            } else {
                modelRoot.getInternalChildren().add(treeItem);
            }
            treeDao.saveData(modelRoot);
        } catch (Exception e) {
            try {
                e.printStackTrace();
                // Rollback: removes the file at cellFile when the tree could not be updated or
                // saved.
                Files.delete(cellFile);
                Alert alert = new Alert(Alert.AlertType.ERROR);
                alert.setTitle("エラー");
                alert.setHeaderText(null);
                alert.setContentText(cellFile + " が作成できませんでした。\n" +
                        "ディレクトリが無いかアクセス権が無いか確認してください。");
                alert.initOwner(getScene().getWindow());
                alert.initModality(Modality.WINDOW_MODAL);
                alert.showAndWait();
            } catch (Exception e2) {
                e.printStackTrace();
                Alert alert = new Alert(Alert.AlertType.ERROR);
                alert.setTitle("エラー");
                alert.setHeaderText(null);
                alert.setContentText(cellFile +"の作成に失敗しました。\n" +
                        "手動で削除してください。");
                alert.initOwner(getScene().getWindow());
                alert.initModality(Modality.WINDOW_MODAL);
                alert.showAndWait();
            }
        }
        return createdCell;
    }

    /**
     * Requires a selection whose parent is a FilterableTreeItem; the delete button checks the
     * selection first. The node is removed from its parent by ID before any disk work, then files
     * are cleaned up according to the node's type, the tree is saved, and the selection is
     * cleared.
     */
    public void deleteFile() {
        FilterableTreeItem<BattleCellModel> deleteTree = (FilterableTreeItem<BattleCellModel>) treeView.getSelectionModel().getSelectedItem();
        BattleCellModel cellModel = treeView.getSelectionModel().getSelectedItem().getValue();
        ((FilterableTreeItem<BattleCellModel>) treeView.getSelectionModel().getSelectedItem().getParent()).deleteItem(cellModel.getID());
        if (cellModel.getFileType() == FileType.FILE) {
            scenarioPath = Utility.getSeriesPath(seriesName);
            Path cellFile = Utility.getPath(scenarioPath, "battle", cellModel.getFileName());
            // Files.delete and the tree save share one try, so if the delete throws, the save is
            // skipped and an alert shows while the node is already gone from the view.
            if (Files.exists(cellFile)) {
                try {
                    Files.delete(cellFile);
                    BattleTreeDAO treeDao = new BattleTreeDAO(seriesName);
                    treeDao.saveData(modelRoot);
                } catch (Exception e) {
                    e.printStackTrace();
                    Alert alert = new Alert(Alert.AlertType.ERROR);
                    alert.setTitle("エラー");
                    alert.setHeaderText(null);
                    alert.setContentText(cellFile + " が削除できませんでした。");
                    alert.initOwner(getScene().getWindow());
                    alert.initModality(Modality.WINDOW_MODAL);
                    alert.showAndWait();
                }
            } else {
                // A FILE entry whose file is already missing only needs the tree saved.
                try {
                    BattleTreeDAO treeDao = new BattleTreeDAO(seriesName);
                    treeDao.saveData(modelRoot);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Set before the loop because deletTreeItem resolves each file path from scenarioPath;
            // deleteTree still holds its children even after being removed from its parent.
            scenarioPath = Utility.getSeriesPath(seriesName);
            try {
                for(TreeItem<BattleCellModel> deleteItem : deleteTree.getInternalChildren()) {
                    deletTreeItem(deleteItem);
                }
                BattleTreeDAO treeDao = new BattleTreeDAO(seriesName);
                treeDao.saveData(modelRoot);
            } catch (Exception e) {
                e.printStackTrace();
                Alert alert = new Alert(Alert.AlertType.ERROR);
                alert.setTitle("エラー");
                alert.setHeaderText(null);
                alert.setContentText(deleteTree.getValue().getName() + " が削除できませんでした。");
                alert.initOwner(getScene().getWindow());
                alert.initModality(Modality.WINDOW_MODAL);
                alert.showAndWait();
            }
        }
        treeView.getSelectionModel().clearSelection();
    }

    /**
     * Walks the subtree depth first and deletes each FILE entry's data file if it exists;
     * directories have no disk file and are only descended. For example, folder A holding x.bte
     * and folder B with y.bte deletes x.bte and y.bte. The first IOException stops the walk, and
     * the remaining files stay on disk.
     */
    private void deletTreeItem(TreeItem< BattleCellModel> deleteItem) throws IOException {
        if ( deleteItem.getValue().getFileType() == FileType.FILE ) {
            Files.deleteIfExists(Utility.getPath(scenarioPath, "battle", deleteItem.getValue().getFileName()));
        } else {
            for(TreeItem< BattleCellModel> cellItem : ((FilterableTreeItem<BattleCellModel>) deleteItem).getInternalChildren()) {
                deletTreeItem(cellItem);
            }
        }
    }

    /**
     * Carries the name entered in either dialog to createDir or createScene.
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
