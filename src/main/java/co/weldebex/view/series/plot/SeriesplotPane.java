/*
 * Shows one series' plot entries as a searchable tree of folders and plot files, with buttons to
 * add folders, add plots and delete entries. The constructor stacks a series button accordion, a
 * breadcrumb, a search field, the tree and an action-button row. The tree model comes from
 * SeriesplotTreeDAO, and its root's filter predicate is bound to the search field's text.
 * createDir and createScene add a node under the current selection, deleteFile removes one, and
 * each then writes the whole tree back through SeriesplotTreeDAO.saveData(modelRoot). refresh
 * reloads the tree from storage and binds the filter to the new root again.
 */
package co.weldebex.view.series.plot;

import co.weldebex.constant.FileType;
import co.weldebex.constant.ResourceType;
import co.weldebex.dao.series.plot.SeriesPlotDAO;
import co.weldebex.dao.series.plot.SeriesPlotModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.CreatePaneArg;
import co.weldebex.view.CreatePaneManage;
import co.weldebex.view.IViewPane;
import co.weldebex.view.SeriesButtonPane;
import co.weldebex.view.series.plot.dao.SeriesplotTreeDAO;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.event.ActionEvent;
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
import javafx.scene.input.MouseEvent;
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
 * シリーズプロットペインのコンテンツを表します。
 *
 */
public class SeriesplotPane extends AnchorPane implements IViewPane {

    /**
     * Series whose plots are shown; it builds the breadcrumb link, the DAOs, the on-disk paths and
     * the editor arguments.
     */
    private String seriesName;

    /**
     * Series directory; deleteFile sets it before deletTreeItem reads it, so deletTreeItem relies
     * on deleteFile having run first.
     */
    private Path scenarioPath;
    
    /**
     * テキストフィルタ
     */
    private TextField filterField;
    
    /**
     * ツリービューのルート要素です。
     * 
     * ツリービューはここに格納されます。
     *
     */
    private TreeView<SeriesplotCellModel> treeView;

    /**
     * ツリーモデルのルートです。
     */
    private FilterableTreeItem<SeriesplotCellModel> modelRoot;
    
    /**
     * Tree DAO created in createTreeView; refresh reuses it to reload the tree.
     */
    private SeriesplotTreeDAO treeDao;
    
    /**
     * キャッシュ, キーはID
     */
    private Map<String, SeriesplotCellModel> cache = new HashMap<>();


    /**
     * SeriesplotPane を構築します。
     * @param seriesName シリーズ名
     */
    public SeriesplotPane(String seriesName) {
        // Assigned before any builder runs, because createCategoryButton, createPankuzu and
        // createTreeView all read seriesName.
        this.seriesName = seriesName;

        // Outer row anchored 10 px from every edge, so it fills the pane and resizes with it.
        HBox box = new HBox();
        box.setSpacing(10);
        AnchorPane.setTopAnchor(box, 10.0);
        AnchorPane.setLeftAnchor(box, 10.0);
        AnchorPane.setRightAnchor(box, 10.0);
        AnchorPane.setBottomAnchor(box, 10.0);
        this.getChildren().add(box);
        
        // シリーズ呼び出しボタン
        box.getChildren().add(createCategoryButton());
        
        VBox contentBox = new VBox();
        contentBox.setSpacing(10);
        box.getChildren().add(contentBox);
        // Lets the content column take all width the accordion does not use.
        HBox.setHgrow(contentBox, Priority.ALWAYS);

        // The order matters beyond layout: createFileter must run before createTreeView, because
        // the tree's predicate binding reads filterField.textProperty().
        contentBox.getChildren().add(createPankuzu());
        contentBox.getChildren().add(createFileter());
        contentBox.getChildren().add(createTreeView());
        contentBox.getChildren().add(createActionButton());
    }
    
    /**
     * Wraps a single SeriesButtonPane in an accordion and expands it at once, so the series
     * buttons are visible on open.
     */
    private Node createCategoryButton() {
        Accordion accordion = new Accordion();
        
        SeriesButtonPane pane = new SeriesButtonPane(seriesName);
        accordion.getPanes().add(pane);
        accordion.setExpandedPane(pane);

        return accordion;
    }
    
    /**
     * Breadcrumb row: the series name as a link, then ">", then a red title label. The -5 top and
     * bottom padding tightens the row vertically.
     */
    private Node createPankuzu() {
        HBox box = new HBox();
        box.setPadding(new Insets(-5, 0, -5, 0));
        box.setAlignment(Pos.CENTER_LEFT);
        box.setSpacing(3);

        Hyperlink hyperlink = new Hyperlink(seriesName);
        // Names longer than 8 characters get their right padding cut by 4 px; a 9-character name
        // is trimmed this way, while an 8-character one is not. The link's width is also capped at
        // 70.
        if (seriesName.length() > 8) {
            hyperlink.setPadding(new Insets(0, -4, 0, 0));
        }
        
        hyperlink.setFont(new Font(10));
        hyperlink.setMaxWidth(70);
        // Clicking the series name swaps the main window's center for the title list pane of the
        // same series.
        hyperlink.setOnMouseClicked((event)->{
            Node node = CreatePaneManage.createPane(new CreatePaneArg(ResourceType.TITLE_LIST, seriesName));
            ResourceManager.getInstance().changeCenterContent(node);
        });
        box.getChildren().add(hyperlink);

        Label label = new Label(">");
        label.setFont(new Font(10));
        box.getChildren().add(label);

        Label titleLabel = new Label("シリーズプロット");
        titleLabel.setFont(new Font(12));
        titleLabel.setTextFill(Color.RED);
        box.getChildren().add(titleLabel);
        

        return box;
    }
    
    /**
     * Builds the search row and assigns filterField, which searchTreeItemPredicate and
     * noticeSearch read later. The field grows with the width while the label keeps its size.
     */
    private Node createFileter() {
        HBox box = new HBox();
        box.setAlignment(Pos.CENTER);
        
        // テキストフィルタ(横幅可変、以外固定)
        Label label = new Label("検索：");
        box.getChildren().add(label);
        filterField = new TextField();
        HBox.setHgrow(filterField, Priority.ALWAYS);
        box.getChildren().add(filterField);
        
        return box;
    }
    
    /**
     * Setting the text fires the predicate binding, so the tree filters at once; it needs the
     * constructor to have created filterField.
     */
    public void setSearchText(String searchText) {
        filterField.setText(searchText);
    }
    
    /**
     * シリーズプロット ツリービューを生成します。
     * @return
     */
    private Node createTreeView() {
        
        // The root is hidden, so its children are shown as the top level.
        treeView = new TreeView<>();
        treeView.setShowRoot(false);
        VBox.setVgrow(treeView, Priority.ALWAYS);
 
        // If loading fails, an empty root with a null value is used instead, so the binding,
        // setRoot and later additions still have a root to work on.
        try {
            treeDao = new SeriesplotTreeDAO(seriesName);
            modelRoot = treeDao.loadData();
        }catch(Exception e) {
            e.printStackTrace();
            modelRoot = new FilterableTreeItem<>((SeriesplotCellModel) null);
        }
        
        // The predicate is rebuilt each time the search text changes.
        modelRoot.predicateProperty().bind(
                Bindings.createObjectBinding(this::searchTreeItemPredicate, filterField.textProperty()));
        modelRoot.setExpanded(true);
        treeView.setRoot(modelRoot);

        // Each cell gets this pane, the view, the series name and the same cache map, so all cells
        // share one cache.
        treeView.setCellFactory(view -> {
            return new SeriesplotCell(this, view, cache, seriesName);
        });
        
        // ダブルクリックでシリーズプロットのエディタを開きます。
        treeView.setOnMouseClicked((event -> {
            // A click count of 2 or more counts, so a triple click also opens the editor.
            boolean doubleClick = event.getButton().equals(MouseButton.PRIMARY) &&
                                            event.getClickCount() >= 2;
            if(doubleClick && treeView.getSelectionModel().getSelectedItem() != null ) {
                SeriesplotCellModel model = treeView.getSelectionModel().getSelectedItem().getValue();
                // Only FILE entries open an editor. The editor class is given by its fully
                // qualified name together with the series and the file name.
                if(model.getFileType() == FileType.FILE) {
                    EditorArgs args = new EditorArgs("co.weldebex.editor.series.plot.SeriesplotEditor", seriesName, model.getFileName());
                    ResourceManager.getInstance().createEditor(args);
                }
            }
            // Consumed whether or not an editor was opened.
            event.consume();
        }));

        return treeView;
    }

    /**
     * このツリーの表示をフィルタリングする {@link Predicate} を作成します。
     *
     * @return フィルタリング用のの {@link Predicate}。テキストフィルタがnullまたは空の場合は null を返します。
     */
    private TreeItemPredicate<SeriesplotCellModel> searchTreeItemPredicate() {
        // Empty or null search text gives a null predicate. Otherwise noticeSearch is returned,
        // and it reads the field's current text on each call.
        if (filterField.getText() == null || filterField.getText().isEmpty()) {
            return null;
        }else {
            return this::noticeSearch;
        }
    }


    /**
     * SeriesplotCellModelの内部のnameとtagsに対して指定したクエリを走査します。
     * @param treeItem
     * @param model
     * @return
     */
    private boolean noticeSearch(TreeItem<SeriesplotCellModel> treeItem, SeriesplotCellModel model) {
        // Name match is a case-insensitive substring test: the text "act" matches the name "Final
        // Act". Tags are checked only when the name does not match.
        String text = filterField.getText();
        
        // 名前のみ検索
        boolean nameAnswer = model.getName().toLowerCase().contains(text.toLowerCase());
        if(nameAnswer) {
            return true;
        }
        
        // tagsのみ検索
        return new SearchText().expr(model.getTags(), filterField.getText(), 0);
    }


    /**
     * Buttons are built folder, page, delete, but they are added to the row as page, folder,
     * delete.
     */
    private Node createActionButton() {
        HBox box = new HBox();
        box.setPadding(new Insets(10, 10, 10, 10));
        box.setSpacing(10);

        // フォルダを作成
        Button folderButton = new Button();
        Image folderImage = new Image(this.getClass().getResource("/assets/image/common/folder_add.png").toString());
        folderButton.setGraphic(new ImageView(folderImage));
        folderButton.setStyle("-fx-padding: 3 3 3 3;");
        TooltipBehavior bh = new TooltipBehavior();
        bh.install(folderButton, new Tooltip("フォルダを追加します"));
        folderButton.setPrefWidth(200);
        folderButton.setPrefHeight(50);
        folderButton.setOnAction((ActionEvent event) -> {
            // createDir runs only when the dialog returns data, that is when OK was pressed.
            Optional<DialogData> result = displayDirDialog();
            if(result.isPresent()) {
                createDir(result.get());
            }
            event.consume();
        });

        // シリーズプロットを作成
        Button pageButton = new Button();
        Image pageImage = new Image(this.getClass().getResource("/assets/image/common/page_add.png").toString());
        pageButton.setGraphic(new ImageView(pageImage));
        pageButton.setStyle("-fx-padding: 3 3 3 3;");
        TooltipBehavior bh2 = new TooltipBehavior();
        bh2.install(pageButton, new Tooltip("新しいシリーズプロットを追加します"));
        pageButton.setPrefWidth(200);
        pageButton.setPrefHeight(50);
        pageButton.setOnAction((ActionEvent event) -> {
            // The limit check uses the number of the root's children, so entries nested inside
            // folders are not counted.
            int count = modelRoot.getChildren().size();

            // 製品版でない場合は作成数に制限があります
            if(!Utility.isProductVersion(count)) {
                Alert alert = new Alert(Alert.AlertType.INFORMATION);
                alert.initOwner(this.getScene().getWindow());
                alert.initModality(Modality.WINDOW_MODAL);
                alert.setTitle("確認");
                alert.setContentText("ライセンスキーが登録されていないため制限がかかっています");
                alert.showAndWait();
                return;
            }
            
            Optional<DialogData> result = displayDialog();
            if(result.isPresent()) {
                createScene(result.get());
            }
            event.consume();
        });

        // シリーズプロットを削除
        Button deleteButton = new Button();
        Image deleteImage = new Image(this.getClass().getResource("/assets/image/scenario/script/delete.png").toString());
        deleteButton.setGraphic(new ImageView(deleteImage));
        deleteButton.setStyle("-fx-padding: 3 3 3 3;");
        TooltipBehavior bh3 = new TooltipBehavior();
        bh3.install(deleteButton, new Tooltip("シリーズプロットを削除します"));
        deleteButton.setPrefWidth(200);
        deleteButton.setPrefHeight(50);
        deleteButton.setOnAction((ActionEvent event) -> {
            // Nothing happens with no selection; deleteFile depends on this check because it reads
            // the selected item straight away.
            if(treeView.getSelectionModel().isEmpty()) {
                return;
            }
            Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
            alert.setTitle("削除確認");
            alert.setContentText("本当に削除してよろしいですか？");
            alert.initOwner(this.getScene().getWindow());
            alert.initModality(Modality.WINDOW_MODAL);
            
            // Deletion runs only when the user confirms with OK.
            if(alert.showAndWait().get() == ButtonType.OK) {
                deleteFile();
            }
            event.consume();
        });

        box.getChildren().addAll(pageButton, folderButton, deleteButton);
        return box;
    }

    /**
     * 作成するメインプロットのﾌｧｲﾙ名を入力させるダイアログを表示します。
     * @return ウィンドウ操作で入力されたデータ
     */
    private Optional<DialogData> displayDialog()
    {
        // The dialog is placed 200 px right and 300 px down from the main window position given by
        // ResourceManager.
        Dialog<DialogData> dialog = new Dialog<>();
        
        // 中央に表示
        dialog.setX(ResourceManager.getInstance().getX() + 200.0);
        dialog.setY(ResourceManager.getInstance().getY() + 300.0);
        
        dialog.setTitle("新規メインプロットの作成");
        dialog.setHeaderText("新しいメインプロットを作成します。 \nメインプロット名を入力してください。");
        dialog.setResizable(true);
        dialog.getDialogPane().setPrefSize(480, 320);

        GridPane grid = new GridPane();
        grid.setAlignment(Pos.CENTER);
        grid.setHgap(10);
        grid.setVgap(10);
        grid.setPadding(new Insets(20, 35, 20, 35));

        dialog.getDialogPane().setContent(grid);

        Label label = new Label("メインプロット名: ");
        TextField nameField = new TextField("新規メインプロット");
        // Deferred with runLater, so focus is requested after the dialog is shown rather than
        // before the field is on screen.
        Platform.runLater(() -> nameField.requestFocus());
        nameField.setPrefWidth(300);

        grid.add(label, 1, 1);
        grid.add(nameField, 2, 1);

        ButtonType cancelButtonType = new ButtonType("キャンセル", ButtonBar.ButtonData.CANCEL_CLOSE);
        ButtonType buttonTypeOk = new ButtonType("決定", ButtonBar.ButtonData.OK_DONE);
        dialog.getDialogPane().getButtonTypes().addAll(cancelButtonType, buttonTypeOk);

        // Only the OK button yields DialogData; any other button returns null, which makes
        // showAndWait return an empty Optional.
        dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
            @Override
            public DialogData call(ButtonType b) {

                if (b == buttonTypeOk) {
                    return new DialogData(nameField.getText());
                }
                return null;
            }
        });
        
        // Window-modal with this pane's window as owner, so the main window is blocked until the
        // dialog closes.
        dialog.initOwner(this.getScene().getWindow());
        dialog.initModality(Modality.WINDOW_MODAL);
        return dialog.showAndWait();
    }

    /**
     * 作成するディレクトリのディレクトリ名を入力させるダイアログを表示します。
     * @return ウィンドウ操作で入力されたデータ
     */
    private Optional<DialogData> displayDirDialog()
    {
        // Same layout, placement and result handling as displayDialog; only the title, header,
        // label and default text differ.
        Dialog<DialogData> dialog = new Dialog<>();

        // 中央に表示
        dialog.setX(ResourceManager.getInstance().getX() + 200.0);
        dialog.setY(ResourceManager.getInstance().getY() + 300.0);
        
        dialog.setTitle("フォルダの作成");
        dialog.setHeaderText("新しいフォルダを作成します。 \nフォルダ名を入力してください。");
        dialog.setResizable(true);
        dialog.getDialogPane().setPrefSize(480, 320);

        GridPane grid = new GridPane();
        grid.setAlignment(Pos.CENTER);
        grid.setHgap(10);
        grid.setVgap(10);
        grid.setPadding(new Insets(20, 35, 20, 35));

        dialog.getDialogPane().setContent(grid);

        Label label = new Label("フォルダ名: ");
        TextField nameField = new TextField("新規フォルダ");
        nameField.setPrefWidth(300);

        grid.add(label, 1, 1);
        grid.add(nameField, 2, 1);
        // Focus is deferred with runLater here too, so it takes effect once the dialog is visible.
        Platform.runLater(() -> nameField.requestFocus());

        ButtonType cancelButtonType = new ButtonType("キャンセル", ButtonBar.ButtonData.CANCEL_CLOSE);
        ButtonType buttonTypeOk = new ButtonType("決定", ButtonBar.ButtonData.OK_DONE);
        dialog.getDialogPane().getButtonTypes().addAll(cancelButtonType, buttonTypeOk);

        dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
            @Override
            public DialogData call(ButtonType b) {

                if (b == buttonTypeOk) {
                    return new DialogData(nameField.getText());
                }
                return null;
            }
        });
        
        dialog.initOwner(this.getScene().getWindow());
        dialog.initModality(Modality.WINDOW_MODAL);
        return dialog.showAndWait();
    }


    /*****************************************
     * IViewPane method                      *
     *****************************************/

    @Override
    public void refresh() {
        // Reloads the tree and binds the predicate to the new root, since the old binding belongs
        // to the replaced root. If loading fails, the tree shown before is kept.
        try {
            modelRoot = treeDao.loadData();
            
            modelRoot.predicateProperty().bind(
                    Bindings.createObjectBinding(this::searchTreeItemPredicate, filterField.textProperty()));
            treeView.setRoot(modelRoot);
        }catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    /*****************************************
     * File create method                    *
     *****************************************/
    
    /**
     * SeriesplotCellModel を生成して modelRoot に格納します。
     * @param result
     * @return
     */
    private SeriesplotCellModel createDir(DialogData data) {
        // A folder exists only as a tree entry: nothing is created on disk, only the tree file is
        // saved. The dialog text is used as given, so an empty name is accepted.
        String name = data.getName();
        
        String uuid = Utility.getUUID(7);
        SeriesplotCellModel model = new SeriesplotCellModel(FileType.DIRECTORY, uuid, name);
        
        FilterableTreeItem<SeriesplotCellModel> item = new FilterableTreeItem<>(model);
        try {
            //ツリーファイルの読み込み & 更新
            // ツリーファイルの保存
            SeriesplotTreeDAO treeDao = new SeriesplotTreeDAO(seriesName);
            // Placement rule: with a FILE selected, the new node becomes its sibling; with a
            // folder selected, its child; with no selection, a top-level entry. For example,
            // selecting plot "a" inside folder "X" puts the new folder in "X".
            if(!treeView.getSelectionModel().isEmpty()){
                // 選択中
                FilterableTreeItem<SeriesplotCellModel> treeItem = (FilterableTreeItem<SeriesplotCellModel>) treeView.getSelectionModel().getSelectedItem();
                if(treeItem.getValue().getFileType() == FileType.FILE) { 
                    // ファイルを選択している場合、ファイルと同じ階層に作成
                    FilterableTreeItem<SeriesplotCellModel> parent = (FilterableTreeItem<SeriesplotCellModel>) treeItem.getParent();
                    parent.getInternalChildren().add(item);
                }else {
                    // それ以外はそのフォルダの直下に作成
                    treeItem.getInternalChildren().add(item);
                }
            }else {
                modelRoot.getInternalChildren().add(item);
            }

            // The whole tree is written from modelRoot, whichever node was added to.
            treeDao.saveData(modelRoot);
        }catch(Exception e) {
            e.printStackTrace();
          }
          
          // The model is returned even if saving failed; the button handler ignores the return
          // value.
          return model;
    }

    /**
     * SeriesplotCellModel を生成して modelRoot に格納します。
     * @param data
     * @return
     */
    private SeriesplotCellModel createScene(DialogData data) {
        // Works in two steps: it writes the plot file first, then the tree. If the tree step
        // fails, the plot file is deleted again so no orphan file is left.
        String name = data.getName();
        
        String uuid = Utility.getUUID(7);
        // The generated file name is passed to the model where createDir passes the bare uuid.
        String fileName = uuid + "." + "seplt";
        SeriesplotCellModel model = new SeriesplotCellModel(FileType.FILE, fileName, name);

        // outfile points to seriesplot/<fileName> under the series directory, the same path
        // deleteFile removes. Here it is used only in error messages and for the rollback delete,
        // since SeriesPlotDAO does the writing.
        String path = Utility.getSeriesPath(this.seriesName).toString();
        Path outfile = Utility.getPath(path, "seriesplot", fileName);

        try {
            // シリーズプロットデータを作成します。
            SeriesPlotModel plotModel = new SeriesPlotModel();
            plotModel.setFileName(fileName);
            plotModel.setTextName(name);
            // New plots start with an empty description.
            plotModel.setDescription("");

            // プロットファイルを作成します。
            SeriesPlotDAO dao = new SeriesPlotDAO(this.seriesName, fileName);
            dao.saveData(plotModel);

        }catch(Exception e) {
            e.printStackTrace();
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("エラー");
            alert.setHeaderText(null);
            alert.setContentText(outfile.toString() + " が作成できませんでした。\n"
                    + "ディレクトリが無いかアクセス権が無いか確認してください。");
            alert.initOwner(this.getScene().getWindow());
            alert.initModality(Modality.WINDOW_MODAL);
            
            alert.showAndWait();
            // Returns before touching the tree, so a failed file write leaves the tree as it was.
            return null;
        }
        try {
            //ツリーファイルの読み込み & 更新
            // ツリーファイルの保存
            SeriesplotTreeDAO treeDao = new SeriesplotTreeDAO(this.seriesName);
            
            FilterableTreeItem<SeriesplotCellModel> item = new FilterableTreeItem<>(model);

            // Uses the same placement rule as createDir: sibling of a selected file, child of a
            // selected folder, top level when nothing is selected.
            if(!treeView.getSelectionModel().isEmpty()){
                // 選択中
                FilterableTreeItem<SeriesplotCellModel> treeItem = (FilterableTreeItem<SeriesplotCellModel>) treeView.getSelectionModel().getSelectedItem();
                if(treeItem.getValue().getFileType() == FileType.FILE) { 
                    // ファイルを選択している場合、ファイルと同じ階層に作成
                    FilterableTreeItem<SeriesplotCellModel> parent = (FilterableTreeItem<SeriesplotCellModel>) treeItem.getParent();
                    parent.getInternalChildren().add(item);
                }else {
                    // それ以外はそのフォルダの直下に作成
                    treeItem.getInternalChildren().add(item);
                }
            }else {
                modelRoot.getInternalChildren().add(item);
            }

            treeDao.saveData(modelRoot);
        }catch(Exception e) {
           // Rollback: the plot file written earlier is deleted and a failure alert is shown. If
           // that delete also throws, a different alert asks the user to remove the file by hand.
           try {
            // ツリーファイルの更新に失敗したらファイルを削除
            e.printStackTrace();
            Files.delete(outfile);
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("エラー");
            alert.setHeaderText(null);
            alert.setContentText(outfile + " が作成できませんでした。\n"
                    + "ディレクトリが無いかアクセス権が無いか確認してください。");
            alert.initOwner(this.getScene().getWindow());
            alert.initModality(Modality.WINDOW_MODAL);
            
            alert.showAndWait();
           }catch(Exception e2) {
               e.printStackTrace();
               Alert alert = new Alert(Alert.AlertType.ERROR);
               alert.setTitle("エラー");
               alert.setHeaderText(null);
               alert.setContentText(outfile + "の作成に失敗しました。\n手動で削除してください。");
               alert.initOwner(this.getScene().getWindow());
               alert.initModality(Modality.WINDOW_MODAL);
               
               alert.showAndWait();
           }
        }

        // Also returned after a failed tree save, even though the file was rolled back.
        return model;
    }
    
    /*****************************************
     * DirOper                               *
     *****************************************/
    /**
     * 選択されたファイルを削除します。
     */
    public void deleteFile() {
        // Needs a non-empty selection, which the delete button checks. The item is first removed
        // from its parent by ID in memory, and the files and tree file are handled after that.
        FilterableTreeItem<SeriesplotCellModel> treeItem = (FilterableTreeItem<SeriesplotCellModel>) treeView.getSelectionModel().getSelectedItem();
        SeriesplotCellModel model = treeView.getSelectionModel().getSelectedItem().getValue();
        
        FilterableTreeItem<SeriesplotCellModel> parent = (FilterableTreeItem<SeriesplotCellModel>) treeView.getSelectionModel().getSelectedItem().getParent();
        parent.deleteItem(model.getID());

        // Set here for deletTreeItem, which builds its paths from this field.
        scenarioPath = Utility.getSeriesPath(this.seriesName);
        if(model.getFileType() == FileType.FILE) {
            //ファイルの削除
            Path path = Utility.getPath(scenarioPath, "seriesplot", model.getFileName());
        
            // For a file present on disk, the tree file is saved only after the delete succeeds;
            // if either step throws, an error alert names the path.
            if(Files.exists(path)) {
                try {
                    Files.delete(path);
                    
                    SeriesplotTreeDAO treeDao = new SeriesplotTreeDAO(this.seriesName);
                    treeDao.saveData(modelRoot);
                }catch(Exception e) {
                    e.printStackTrace();

                    Alert alert = new Alert(Alert.AlertType.ERROR);
                    alert.setTitle("エラー");
                    alert.setHeaderText(null);
                    alert.setContentText(path + " が削除できませんでした。");
                    alert.initOwner(this.getScene().getWindow());
                    alert.initModality(Modality.WINDOW_MODAL);
                    
                    alert.showAndWait();
                }
            }else {
                // 存在しなくてもツリーファイルは更新
                try {
                    // A plot file already missing from disk does not block removing the entry from
                    // the saved tree.
                    SeriesplotTreeDAO treeDao = new SeriesplotTreeDAO(this.seriesName);
                    treeDao.saveData(modelRoot);
                }catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }else {
            // ディレクトリの場合、配下のファイルを全削除
            try {
                // Deletes every plot file anywhere below the folder; folders themselves have no
                // file. The first IOException ends the loop and skips the tree save.
                for(TreeItem<SeriesplotCellModel> item : treeItem.getInternalChildren()) {
                    deletTreeItem(item);
                }
                // ツリーファイルの更新
                SeriesplotTreeDAO treeDao = new SeriesplotTreeDAO(this.seriesName);
                treeDao.saveData(modelRoot);
            }catch(Exception e) {
                e.printStackTrace();
                
                Alert alert = new Alert(Alert.AlertType.ERROR);
                alert.setTitle("エラー");
                alert.setHeaderText(null);
                alert.setContentText(treeItem.getValue().getName() + " が削除できませんでした。");
                alert.initOwner(this.getScene().getWindow());
                alert.initModality(Modality.WINDOW_MODAL);
                
                alert.showAndWait();
            }
        }
        // Clears the selection, so the next delete needs a new choice.
        treeView.getSelectionModel().clearSelection();
    }
    
    /**
     * 選択されたファイル, または選択されたディレクトリ内の全ファイルを削除します。
     * 
     * @param item
     * @throws IOException
     */
    private void deletTreeItem(TreeItem<SeriesplotCellModel> item) throws IOException {
        // Files are removed with deleteIfExists, so a file already missing is skipped without
        // error. Folders recurse through getInternalChildren, so every level below is visited.
        if(item.getValue().getFileType() == FileType.FILE) {
            // file delete
            Path path = Utility.getPath(scenarioPath, "seriesplot", item.getValue().getFileName());
            Files.deleteIfExists(path);
        }else {
            // dir delete
            for(TreeItem<SeriesplotCellModel> child : ((FilterableTreeItem<SeriesplotCellModel>) item).getInternalChildren()) {
                deletTreeItem(child);
            }
        }
       
    }
    
    /**
     * ダイアログのデータ格納 格納クラス。
     *
     */
    private class DialogData {
     
        /**
         * 名前
         */
        private String name;
     
        /**
         * Holds the text typed in a dialog, unchanged and not validated.
         */
        DialogData(String name) {
            this.name = name;
        }
     
        /**
         * 名前を取得します
         * @return 名前
         */
        public String getName() {
            return name;
        }
    }
}
