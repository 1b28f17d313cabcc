/*
 * Shows a series' places as a filterable tree inside a JavaFX pane and keeps that tree and the
 * place files on disk in step. The constructor builds the layout, and createFileter must run
 * before createTreeView because the tree root's filter predicate is bound to the filter field's
 * text. Adding a folder or a place opens a dialog and inserts a node next to the current
 * selection. Every change then saves the whole tree from modelRoot through a new PlaceTreeDAO.
 * Deleting removes the node from its parent, deletes the matching files, saves the tree and clears
 * the selection.
 */
package co.weldebex.view.series.place;

import co.weldebex.constant.FileType;
import co.weldebex.constant.ResourceType;
import co.weldebex.dao.series.place.PlaceDAO;
import co.weldebex.dao.series.place.PlaceModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.CreatePaneArg;
import co.weldebex.view.CreatePaneManage;
import co.weldebex.view.IViewPane;
import co.weldebex.view.SeriesButtonPane;
import co.weldebex.view.series.place.dao.PlaceTreeDAO;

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

//<-------------------------------------------------------------------->
public class PlacePane extends AnchorPane implements IViewPane {
//<-------------------------------------------------------------------->
// 属性値
//<-------------------------------------------------------------------->
    private String seriesName;
    /**
     * Assigned only in deleteFile, just before deletTreeItem reads it, so the recursive helper
     * depends on deleteFile having set it first.
     */
    private Path scenarioPath; // シナリオのあるサブディレクトリ

    /**
     * Created by createFileter; createTreeView and refresh bind the root predicate to its text, so
     * it must exist before either of them runs.
     */
    private TextField filterField;
    private TreeView<PlaceCellModel> treeView;
    /**
     * Hidden root of the tree (showRoot is false), so its children show as the top level; saves
     * always write the whole tree starting here, and refresh replaces it.
     */
    private FilterableTreeItem<PlaceCellModel> modelRoot;
    /**
     * Kept for refresh to reload the tree; the create and delete methods build their own
     * PlaceTreeDAO each time instead of using this one.
     */
    private PlaceTreeDAO treeDao;
    /**
     * One map instance handed to every PlaceCell the cell factory creates, so all cells of this
     * tree share it.
     */
    private Map<String,PlaceCellModel> cache = new HashMap<>();

//<-------------------------------------------------------------------->
// コンストラクタ
//<-------------------------------------------------------------------->
    public PlacePane(String seriesName) {

        this.seriesName = seriesName;

        // Form Layout
        HBox box = new HBox();
        // The outer row is anchored 10 px from every edge, so it fills the pane with a fixed
        // margin.
        box.setSpacing(10);
        AnchorPane.setTopAnchor(box, 10.0);
        AnchorPane.setLeftAnchor(box, 10.0);
        AnchorPane.setRightAnchor(box, 10.0);
        AnchorPane.setBottomAnchor(box, 10.0);
        this.getChildren().add(box);

        // The series accordion sits on the left; the breadcrumb, filter, tree and buttons are
        // stacked in the column that grows to fill the rest.
        box.getChildren().add(createCategoryButton());

        VBox box2 = new VBox();
        box2.setSpacing(10);
        box.getChildren().add(box2);
        HBox.setHgrow(box2, Priority.ALWAYS);

        box2.getChildren().add(createPankuzu());
        // The order is required: the filter field built here is read by the binding set up inside
        // createTreeView.
        box2.getChildren().add(createFileter());
        box2.getChildren().add(createTreeView());
        box2.getChildren().add(createActionButton());

    }

//<-------------------------------------------------------------------->
// カテゴリボタンを生成する
//<-------------------------------------------------------------------->
    private Node createCategoryButton() {
        Accordion accordion = new Accordion();

        SeriesButtonPane seriesPane = new SeriesButtonPane(seriesName);
        accordion.getPanes().add(seriesPane);
        // Opened on start so the series buttons are visible without a click.
        accordion.setExpandedPane(seriesPane);

        return accordion;
    }

//<-------------------------------------------------------------------->
// パンくずを生成する
//<-------------------------------------------------------------------->
    private Node createPankuzu() {
        HBox box = new HBox();
        // Negative top and bottom padding pulls the breadcrumb row tighter against its neighbours.
        box.setPadding(new Insets(-5,0,-5,0));
        box.setAlignment(Pos.CENTER_LEFT);
        box.setSpacing(3);

        Hyperlink hyperlink = new Hyperlink(seriesName);
        // Names longer than 17 characters (18 or more) get a -4 right padding to sit closer to the
        // ">" label, while the link is also capped at 150 px wide.
        if( seriesName.length() > 17) {
            hyperlink.setPadding(new Insets(0,-4,0,0));
        }
        hyperlink.setFont(new Font(10));
        hyperlink.setMaxWidth(150);
        // Clicking the series name builds the series title list pane and puts it in the main
        // window's center area.
        hyperlink.setOnMouseClicked(event -> {
            CreatePaneArg arg = new CreatePaneArg(ResourceType.TITLE_LIST, seriesName);
            Node node = CreatePaneManage.createPane(arg);
            ResourceManager.getInstance().changeCenterContent(node);
        });
        box.getChildren().add(hyperlink);

        Label pankuzuLabel = new Label(">");
        pankuzuLabel.setFont(new Font(10));
        box.getChildren().add(pankuzuLabel);

        Label currentLabel = new Label("場所");
        currentLabel.setFont(new Font(12));
        currentLabel.setTextFill(Color.RED);
        box.getChildren().add(currentLabel);

        return box;
    }

//<-------------------------------------------------------------------->
// フィルターを生成する
//<-------------------------------------------------------------------->
    private Node createFileter() {
        HBox box = new HBox();
        box.setAlignment(Pos.CENTER);

        Label filterLabel = new Label("検索：");
        box.getChildren().add(filterLabel);

        filterField = new TextField();
        HBox.setHgrow(filterField, Priority.ALWAYS);
        box.getChildren().add(filterField);

        return box;
    }

//<-------------------------------------------------------------------->
// 検索バーにテキストの設定を行う
//<-------------------------------------------------------------------->
    public void setSearchText(String tag) {
        // Changing the text fires the predicate binding, so the tree is filtered at once by the
        // new text.
        filterField.setText(tag);
    }

//<-------------------------------------------------------------------->
// ツリービューを作成する
//<-------------------------------------------------------------------->
    private Node createTreeView() {
        treeView = new TreeView<>();
        treeView.setShowRoot(false);
        VBox.setVgrow(treeView, Priority.ALWAYS);

        try {
            treeDao = new PlaceTreeDAO(seriesName);
            // The loaded tree becomes the root; the filter binding and the cell factory below are
            // attached to whichever root is used.
            modelRoot = treeDao.loadData();
        }
        catch( Exception e ) {
            e.printStackTrace();
            // If loading fails, an empty root with a null value is used so the pane still shows,
            // just with no items.
            modelRoot = new FilterableTreeItem<PlaceCellModel>(null);
        }

        // Filter
        modelRoot.predicateProperty().bind(Bindings.createObjectBinding(
                this::searchTreeItemPredicate,
                filterField.textProperty()));

        // Root
        modelRoot.setExpanded(true);

        // TreeViewにSet
        treeView.setRoot(modelRoot);
        // Each cell gets this pane, the view, the shared cache and the series name.
        treeView.setCellFactory(( TreeView<PlaceCellModel> view ) -> {
            return new PlaceCell( this, view, cache, seriesName );
        });
        // Event
        treeView.setOnMouseClicked(event -> {
            // Only a primary-button double click counts; single clicks just select.
            if( event.getButton().equals( MouseButton.PRIMARY ) &&
                event.getClickCount() >= 2 ) {
                // A double click on empty space can leave nothing selected, so this guard avoids
                // reading a missing item.
                if( treeView.getSelectionModel().getSelectedItem() != null ) {
                    TreeItem<PlaceCellModel> selectionItem = treeView.getSelectionModel().getSelectedItem();
                    PlaceCellModel cellModel = selectionItem.getValue();
                    // Only place files open an editor; double-clicking a folder does nothing here.
                    if( cellModel.getFileType() == FileType.FILE ) {
                        // The editor is named by class name and given the series and the place
                        // file name to open.
                        EditorArgs args = new EditorArgs("co.weldebex.editor.series.place.PlaceEditor", seriesName, cellModel.getFileName());
                        ResourceManager.getInstance().createEditor(args);
                    }
                }
            }
            // The click is consumed on every path, whether or not an editor was opened.
            event.consume();
        });

        return treeView;
    }

//<-------------------------------------------------------------------->
// 検索フィルタ設定
// フィルターするかの関するか否かを判定する
//<-------------------------------------------------------------------->
    private TreeItemPredicate<PlaceCellModel> searchTreeItemPredicate() {
        // A null predicate means no filtering, so null or empty text shows the full tree.
        if (filterField.getText() == null || filterField.getText().isEmpty()) {
            return null;
        }
        // The binding re-runs this method whenever the text changes; noticeSearch reads the live
        // field text on each call.
        return this::noticeSearch;
    }

//<-------------------------------------------------------------------->
// 検索フィルタ設定
// 対象の文字列に検索文字が含まれているかを判定する
//<-------------------------------------------------------------------->
    private boolean noticeSearch(TreeItem<PlaceCellModel> parent, PlaceCellModel cellModel) {
        // The name test ignores case, so the filter "cas" matches a place named "Castle".
        String filterText = filterField.getText();
        if (cellModel.getName().toLowerCase().contains(filterText.toLowerCase())) {
            return true;
        }
        // If the name does not match, the tags are tested against the raw filter text through
        // SearchText.expr starting at position 0; this test is not lowercased.
        return new SearchText().expr( cellModel.getTags(), filterField.getText(), 0);
    }

//<-------------------------------------------------------------------->
// 画面下側のアクションボタンの作成
//<-------------------------------------------------------------------->
    private Node createActionButton() {
        HBox box = new HBox();
        box.setPadding(new Insets(10,10,10,10));
        box.setSpacing(10);

        Button createDirButton = new Button();
        // Button icons are loaded from classpath resources under /assets/image.
        Image dirImage = new Image(getClass().getResource("/assets/image/common/folder_add.png").toString());
        createDirButton.setGraphic( new ImageView(dirImage));
        createDirButton.setStyle("-fx-padding: 3 3 3 3;");
        new TooltipBehavior().install( createDirButton, new Tooltip("フォルダを追加します"));
        createDirButton.setPrefWidth(200);
        createDirButton.setPrefHeight(50);
        createDirButton.setOnAction(event -> {
            // An empty Optional means the dialog was cancelled, and then nothing is created.
            Optional<DialogData> reply = displayDirDialog();
            if( reply.isPresent() ) {
                DialogData data = reply.get();
                createDir( data );
            }
            event.consume();
        });

        Button createPlaceButton = new Button();
        Image placeImage = new Image(getClass().getResource("/assets/image/common/page_add.png").toString());
        createPlaceButton.setGraphic( new ImageView(placeImage));
        createPlaceButton.setStyle("-fx-padding: 3 3 3 3;");
        new TooltipBehavior().install( createPlaceButton, new Tooltip("新しい場所を追加します"));
        createPlaceButton.setPrefWidth(200);
        createPlaceButton.setPrefHeight(50);
        createPlaceButton.setOnAction(event -> {
            // Checks the count of top-level children only. If Utility.isProductVersion rejects it,
            // a notice is shown and the handler returns before the dialog and before consume.
            if( !Utility.isProductVersion(modelRoot.getChildren().size()) ) {
                Alert alert = new Alert(Alert.AlertType.INFORMATION);
                alert.initOwner(this.getScene().getWindow());
                alert.initModality(Modality.WINDOW_MODAL);
                alert.setTitle("確認");
                alert.setContentText("ライセンスキーが登録されていないため制限がかかっています");
                alert.showAndWait();
                return;
            }

            // On OK, createScene writes the new place file first and then adds it to the tree.
            Optional<DialogData> reply = displayDialog();
            if( reply.isPresent() ) {
                DialogData data = reply.get();
                createScene( data );
            }
            event.consume();
        });

        Button deleteButton = new Button();
        Image deleteImage = new Image(getClass().getResource("/assets/image/scenario/script/delete.png").toString());
        deleteButton.setGraphic( new ImageView(deleteImage));
        deleteButton.setStyle("-fx-padding: 3 3 3 3;");
        new TooltipBehavior().install(deleteButton, new Tooltip("場所を削除します"));
        deleteButton.setPrefWidth(200);
        deleteButton.setPrefHeight(50);
        deleteButton.setOnAction(event -> {
            // 何も選択されていない場合は何もしない
            if( treeView.getSelectionModel().isEmpty() ) {
                return;
            }
            // 確認
            Alert alert = new Alert( Alert.AlertType.CONFIRMATION );
            alert.setTitle( "削除確認");
            alert.setContentText("本当に削除してよろしいですか？");
            alert.initOwner(this.getScene().getWindow());
            alert.initModality(Modality.WINDOW_MODAL);
            Optional<ButtonType> reply = alert.showAndWait();
            // Only the OK button deletes; any other answer leaves the tree and files as they are.
            if( reply.get() == ButtonType.OK ) {
                deleteFile();
            }
            event.consume();
        });

        // They are added in the order place, folder, delete, which differs from the order they
        // were built.
        box.getChildren().addAll( createPlaceButton, createDirButton, deleteButton );

        return box;

    }

//<-------------------------------------------------------------------->
// DialogDataを作成するダイアログを表示する
//<-------------------------------------------------------------------->
    private Optional<DialogData> displayDialog() {

        Dialog<DialogData> dialog = new Dialog<>();
        // The dialog is placed 200 px right of and 300 px below the position ResourceManager
        // reports.
        dialog.setX(ResourceManager.getInstance().getX() + 200 );
        dialog.setY(ResourceManager.getInstance().getY() + 300 );
        dialog.setTitle("新規場所の作成");
        dialog.setHeaderText("新しい場所を作成します。 \n場所名を入力してください。");
        dialog.setResizable(true);
        dialog.getDialogPane().setPrefSize(480,320);

        GridPane grid = new GridPane();
        grid.setAlignment(Pos.CENTER);
        grid.setHgap(10);
        grid.setVgap(10);
        grid.setPadding(new Insets(20, 35, 20, 35));
        dialog.getDialogPane().setContent(grid);

        Label label = new Label("場所名: ");
        final TextField textField = new TextField("新規場所");
        // Focus is requested after the current pulse, once the dialog is showing, so the user can
        // type the name at once.
        Platform.runLater( () -> textField.requestFocus());
        textField.setPrefWidth(300);
        grid.add( label, 1, 1 );
        grid.add( textField, 2, 1 );

        // ボタンの作成
        ButtonType cancelButtonType = new ButtonType("キャンセル", ButtonBar.ButtonData.CANCEL_CLOSE );
        ButtonType okButtonType = new ButtonType("決定", ButtonBar.ButtonData.OK_DONE );
        dialog.getDialogPane().getButtonTypes().addAll(cancelButtonType, okButtonType);
        // OK turns into a DialogData with the field text; cancel gives null, which showAndWait
        // returns as an empty Optional.
        dialog.setResultConverter(new Callback<ButtonType,PlacePane.DialogData>() {
            @Override
            public PlacePane.DialogData call(ButtonType buttonType) {
                if( buttonType == okButtonType ) {
                    return new PlacePane.DialogData( textField.getText());
                }
                return null;
            }
        });
        // Window-modal with this pane's window as owner, so only that window is blocked while the
        // dialog is open.
        dialog.initOwner(this.getScene().getWindow());
        dialog.initModality(Modality.WINDOW_MODAL);
        return dialog.showAndWait();
    }

//<-------------------------------------------------------------------->
// ディレクトリを作成するためのダイアログを表示する
//<-------------------------------------------------------------------->
    private Optional<DialogData> displayDirDialog() {

        // Same layout and result handling as displayDialog; only the title, header, label and
        // default text differ.
        Dialog<DialogData> dialog = new Dialog<>();
        dialog.setX(ResourceManager.getInstance().getX() + 200 );
        dialog.setY(ResourceManager.getInstance().getY() + 300 );
        dialog.setTitle("フォルダの作成");
        dialog.setHeaderText("新しいフォルダを作成します。 \nフォルダ名を入力してください。");
        dialog.setResizable(true);
        dialog.getDialogPane().setPrefSize(480,320);

        GridPane grid = new GridPane();
        grid.setAlignment(Pos.CENTER);
        grid.setHgap(10);
        grid.setVgap(10);
        grid.setPadding(new Insets(20, 35, 20, 35));
        dialog.getDialogPane().setContent(grid);

        Label label = new Label("フォルダ名: ");
        final TextField textField = new TextField("新規フォルダ");
        Platform.runLater( () -> textField.requestFocus());
        textField.setPrefWidth(300);
        grid.add( label, 1, 1 );
        grid.add( textField, 2, 1 );

        // ボタンの作成
        ButtonType cancelButtonType = new ButtonType("キャンセル", ButtonBar.ButtonData.CANCEL_CLOSE );
        ButtonType okButtonType = new ButtonType("決定", ButtonBar.ButtonData.OK_DONE );
        dialog.getDialogPane().getButtonTypes().addAll(cancelButtonType, okButtonType);
        dialog.setResultConverter(new Callback<ButtonType,PlacePane.DialogData>() {
            @Override
            public PlacePane.DialogData call(ButtonType buttonType) {
                if( buttonType == okButtonType ) {
                    return new PlacePane.DialogData( textField.getText());
                }
                return null;
            }
        });
        dialog.initOwner(this.getScene().getWindow());
        dialog.initModality(Modality.WINDOW_MODAL);
        return dialog.showAndWait();
    }

//<-------------------------------------------------------------------->
// DialogData構造体
//<-------------------------------------------------------------------->
    private class DialogData {

        /**
         * The raw field text, with no trimming or check, so it may be empty.
         */
        private String name;
        DialogData( String name ) {
            this.name = name;
        }
        public String getName() {
            return this.name;
        }

    }

//<-------------------------------------------------------------------->
// 画面更新
//<-------------------------------------------------------------------->
    @Override
    public void refresh() {
        try {
            // Reloads from disk and builds a new root, so the filter binding has to be attached
            // again before the root is swapped into the view.
            modelRoot = treeDao.loadData();
            modelRoot.predicateProperty().bind(Bindings.createObjectBinding(
                    this::searchTreeItemPredicate,
                    filterField.textProperty()));
            treeView.setRoot(modelRoot);
        }
        catch( Exception e ) {
            e.printStackTrace();
        }
    }

//<-------------------------------------------------------------------->
// ディレクトリを作成する
//<-------------------------------------------------------------------->
    private PlaceCellModel createDir(DialogData dialogData) {
        String name = dialogData.getName();
        // A folder stores the 7-character id from Utility.getUUID where a file stores its file
        // name, since a folder has no file on disk.
        String uuid = Utility.getUUID(7);
        PlaceCellModel model = new PlaceCellModel(FileType.DIRECTORY,uuid,name);
        FilterableTreeItem<PlaceCellModel> treeItem = new FilterableTreeItem<PlaceCellModel>(model);
        try {
            PlaceTreeDAO treeDao = new PlaceTreeDAO(seriesName);
            // Placement rule: with a file selected, the new item becomes its sibling; with a
            // folder selected, its child; with nothing selected, a top-level item.
            if( !treeView.getSelectionModel().isEmpty() ) {
                FilterableTreeItem<PlaceCellModel> selectItem = (FilterableTreeItem<PlaceCellModel>)treeView.getSelectionModel().getSelectedItem();
                if( selectItem.getValue().getFileType() == FileType.FILE ) {
                    FilterableTreeItem<PlaceCellModel> parent = (FilterableTreeItem<PlaceCellModel>)selectItem.getParent();
                    // getInternalChildren is the full child list, not the filtered view, so the
                    // item is kept even while a filter hides it.
                    parent.getInternalChildren().add(treeItem);
                }
                else {
                    selectItem.getInternalChildren().add(treeItem);
                }
            }
            else {
                modelRoot.getInternalChildren().add(treeItem);
            }
            // The whole tree is saved from the root, not just the changed branch.
            treeDao.saveData(modelRoot);
        }
        catch( Exception e ) {
            e.printStackTrace();
        }
        // The model is returned even when saving failed; the button handler ignores the result.
        return model;
    }

//<-------------------------------------------------------------------->
// ファイルを作成する
//<-------------------------------------------------------------------->
    private PlaceCellModel createScene(DialogData dialogData) {

        String name = dialogData.getName();
        String uuid = Utility.getUUID(7);
        // The place file is named "<id>.plc", and that name is both the tree model's file name and
        // the name PlaceDAO writes under.
        String fileName = uuid + "." + "plc";
        PlaceCellModel model = new PlaceCellModel(FileType.FILE, fileName, name);

        // 情報の作成
        String seriesPath = Utility.getSeriesPath(seriesName).toString();
        // This path is used only in error messages and to delete the file again if adding it to
        // the tree fails.
        Path path = Utility.getPath(seriesPath, "place", fileName);

        // Fileを作成
        try {
            PlaceModel placeModel = new PlaceModel();
            placeModel.setFileName(fileName);
            placeModel.setTextName(name);
            placeModel.setDescription("");

            PlaceDAO placeDao = new PlaceDAO(seriesName, fileName);
            // The file is written before the tree is touched, so a failed write leaves the tree
            // unchanged.
            placeDao.saveData(placeModel);
        }
        // 作成に失敗した場合終了
        catch( Exception e ) {
            e.printStackTrace();
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("エラー");
            alert.setHeaderText(null);
            alert.setContentText( path.toString() + " が作成できませんでした。\nディレクトリが無いかアクセス権が無いか確認してください。");
            alert.initOwner(this.getScene().getWindow());
            alert.initModality(Modality.WINDOW_MODAL);
            alert.showAndWait();
            // Returning null here skips the tree update completely.
            return null;
        }


        // 作成されたデータを追加
        try {
            PlaceTreeDAO treeDao = new PlaceTreeDAO(seriesName);
            FilterableTreeItem<PlaceCellModel> treeItem = new FilterableTreeItem<PlaceCellModel>(model);
            // 何かアイテムが選択されている場合
            if( !treeView.getSelectionModel().isEmpty() ) {
                FilterableTreeItem<PlaceCellModel> selectItem = (FilterableTreeItem<PlaceCellModel>)treeView.getSelectionModel().getSelectedItem();
                // 選択されたアイテムがファイルの場合親のフォルダ階層へ追加する
                if( selectItem.getValue().getFileType() == FileType.FILE ) {
                    FilterableTreeItem<PlaceCellModel> parent = (FilterableTreeItem<PlaceCellModel>)selectItem.getParent();
                    parent.getInternalChildren().add(treeItem);
                }
                // 選択されたアイテムがフォルダの場合選択されたフォルダへ追加する
                else {
                    selectItem.getInternalChildren().add(treeItem);
                }
            }
            // 何も選択されていない場合ルートへ追加する
            else {
                modelRoot.getInternalChildren().add(treeItem);
            }
            treeDao.saveData(modelRoot);
        }
        // 登録に失敗した場合
        catch( Exception e ) {
            try {
                e.printStackTrace();
                // 作成したファイルを削除しておく
                Files.delete(path);
                Alert alert = new Alert(Alert.AlertType.ERROR);
                alert.setTitle("エラー");
                alert.setHeaderText(null);
                alert.setContentText( path + " が作成できませんでした。\nディレクトリが無いかアクセス権が無いか確認してください。");
                alert.initOwner(this.getScene().getWindow());
                alert.initModality(Modality.WINDOW_MODAL);
                alert.showAndWait();
            }
            // 削除に失敗した場合
            catch( Exception e2 ) {

                e.printStackTrace();
                Alert alert = new Alert(Alert.AlertType.ERROR);
                alert.setTitle("エラー");
                alert.setHeaderText(null);
                alert.setContentText( path + "の作成に失敗しました。\n手動で削除してください。");
                alert.initOwner(this.getScene().getWindow());
                alert.initModality(Modality.WINDOW_MODAL);
                alert.showAndWait();
            }
        }

        // Reached after a rollback too, so a model is returned even when nothing was added.
        return model;
    }

//<-------------------------------------------------------------------->
// 選択したアイテムを削除する
//<-------------------------------------------------------------------->
    public void deleteFile() {
        // currentItem and selection are the same selected item, one cast to FilterableTreeItem for
        // its internal children and one kept as a plain TreeItem.
        FilterableTreeItem<PlaceCellModel> currentItem = (FilterableTreeItem<PlaceCellModel>)treeView.getSelectionModel().getSelectedItem();
        TreeItem<PlaceCellModel> selection = treeView.getSelectionModel().getSelectedItem();
        PlaceCellModel cellModel = selection.getValue();
        ((FilterableTreeItem<PlaceCellModel>)selection.getParent()).deleteItem(cellModel.getID());
        // Set before the branch below because deletTreeItem reads this field to build file paths.
        scenarioPath = Utility.getSeriesPath(seriesName);
        // A file deletes one place file; a folder deletes every file in its subtree.
        if( cellModel.getFileType() == FileType.FILE ) {
            Path delPath = Utility.getPath(scenarioPath, "place", cellModel.getFileName());
            // ファイルが存在しない場合はツリーのみ保存する
            if( !Files.exists(delPath)) {
                try {
                    PlaceTreeDAO treeDao = new PlaceTreeDAO(seriesName);
                    treeDao.saveData(modelRoot);
                }
                // 保存に失敗
                catch( Exception e ) {
                    e.printStackTrace();
                }
            }
            else {
                try {
                    // The node has already been removed from the in-memory tree; if the delete
                    // throws, the error is shown and the tree save is skipped.
                    Files.delete(delPath);
                    PlaceTreeDAO treeDao = new PlaceTreeDAO(seriesName);
                    treeDao.saveData(modelRoot);
                }
                // 削除に失敗した場合はエラーを表示する
                catch( Exception e ) {
                    e.printStackTrace();
                    Alert alert = new Alert(Alert.AlertType.ERROR);
                    alert.setTitle("エラー");
                    alert.setHeaderText(null);
                    alert.setContentText( delPath + " が削除できませんでした。");
                    alert.initOwner(this.getScene().getWindow());
                    alert.initModality(Modality.WINDOW_MODAL);
                    alert.showAndWait();
                }
            }
        }
        else {
            // The folder was detached from its parent above, but currentItem still holds its
            // children, so the subtree can be walked here.
            try {
                // 内部の全アイテムを削除
                for( TreeItem item : currentItem.getInternalChildren()) {
                    deletTreeItem(item);
                }
                // 保存
                PlaceTreeDAO treeDao = new PlaceTreeDAO(seriesName);
                treeDao.saveData(modelRoot);
            }
            // 削除に失敗した場合はエラーを表示する
            catch( Exception e ) {
                e.printStackTrace();
                Alert alert = new Alert(Alert.AlertType.ERROR);
                alert.setTitle("エラー");
                alert.setHeaderText(null);
                alert.setContentText( currentItem.getValue().getName() + " が削除できませんでした。");
                alert.initOwner(this.getScene().getWindow());
                alert.initModality(Modality.WINDOW_MODAL);
                alert.showAndWait();
            }
        }
        // Cleared so that no later action uses the removed item.
        treeView.getSelectionModel().clearSelection();
    }

//<-------------------------------------------------------------------->
// TreeItemを削除する
//<-------------------------------------------------------------------->
    private void deletTreeItem( TreeItem<PlaceCellModel> treeItem ) throws IOException {
        // Walks depth-first: files are deleted with deleteIfExists so missing ones don't throw,
        // and folders recurse into their internal children; an IOException stops the walk and goes
        // back to deleteFile's catch.
        if( treeItem.getValue().getFileType() == FileType.FILE ) {
            Path delPath = Utility.getPath(scenarioPath, "place", treeItem.getValue().getFileName());
            Files.deleteIfExists( delPath );
        }
        else {
            for( TreeItem<PlaceCellModel> item : ((FilterableTreeItem<PlaceCellModel>) treeItem).getInternalChildren() ) {
                deletTreeItem(item);
            }
        }
    }

}
