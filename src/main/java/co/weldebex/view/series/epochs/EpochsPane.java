/*
 * Shows one series' epoch entries as a filterable tree of folders and entry files, with a
 * breadcrumb, a search field and buttons to add a folder, add an entry or delete the selection.
 * The tree is loaded through EpochsTreeDAO, and after each change the whole tree is saved back by
 * passing the root to saveData. Entry contents are written separately, as ".epoch" files under the
 * series' "epochs" directory, through EpochsDAO. The search field's text feeds a predicate bound
 * to the root item, so typing re-filters the tree. Double-clicking a file entry opens its editor
 * through ResourceManager.
 */
package co.weldebex.view.series.epochs;

import co.weldebex.constant.FileType;
import co.weldebex.constant.ResourceType;
import co.weldebex.dao.series.epochs.EpochsDAO;
import co.weldebex.dao.series.epochs.EpochsModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.CreatePaneArg;
import co.weldebex.view.CreatePaneManage;
import co.weldebex.view.IViewPane;
import co.weldebex.view.SeriesButtonPane;
import co.weldebex.view.series.epochs.dao.EpochsTreeDAO;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Accordion;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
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
 * ビューコンポーネント
 * 
 */
public class EpochsPane extends AnchorPane implements IViewPane {

    /** ツリーのルート（非表示） */
    private FilterableTreeItem<EpochsCellModel> modelRoot;

    /** ツリービュー */
    private TreeView<EpochsCellModel> treeView;

    /**
     * フィルタ入力欄
     */
    private TextField filterField;

    /** シリーズのパス */
    private Path scenarioPath;

    /**
     * Shared with every EpochsCell made by the cell factory; this pane only passes it on and never
     * reads or writes it itself.
     */
    private Map<String, EpochsCellModel> cache = new HashMap<>();

    /**
     * Passed to every DAO, path lookup, breadcrumb link and editor argument, so it must be set
     * before any of the create methods run.
     */
    private String seriesName;

    /**
     * Kept so refresh can reload the tree; if its construction throws in createTreeView it stays
     * null.
     */
    private EpochsTreeDAO treeDao;

    /**
     * コンストラクタ
     * 
     * @param seriesName シリーズ名
     */
    public EpochsPane(String seriesName) {
        // Assigned first because createCategoryButton, createPankuzu and createTreeView all read
        // seriesName.
        this.seriesName = seriesName;
        // 全体のレイアウトを作成
        HBox box = new HBox();
        box.setSpacing(10);
        // Anchoring all four sides with a 10-pixel inset makes the row stretch and shrink with
        // this pane.
        AnchorPane.setTopAnchor(box, 10.0);
        AnchorPane.setLeftAnchor(box, 10.0);
        AnchorPane.setRightAnchor(box, 10.0);
        AnchorPane.setBottomAnchor(box, 10.0);
        this.getChildren().add(box);

        // The row has two columns: the category accordion on the left and, in box2, everything
        // else on the right.
        box.getChildren().add(createCategoryButton());

        VBox box2 = new VBox();
        box2.setSpacing(10);
        box.getChildren().add(box2);
        HBox.setHgrow(box2, Priority.ALWAYS);

        // Order matters: createFileter must run before createTreeView, because the tree's
        // predicate binding reads filterField.textProperty() and would find the field still null
        // if the order were swapped.
        box2.getChildren().add(createPankuzu());
        box2.getChildren().add(createFileter());
        box2.getChildren().add(createTreeView());
        box2.getChildren().add(createActionButton());
    }

    /**
     * シナリオカテゴリ選択ボタン
     * 
     * @return カテゴリ選択ボタン
     */
    private Node createCategoryButton() {
        Accordion accordion = new Accordion();

        // シナリオカテゴリボタン
        TitledPane titledPane = new SeriesButtonPane(seriesName);

        accordion.getPanes().add(titledPane);
        // The accordion holds only this pane, so it is expanded at once to show the category
        // buttons.
        accordion.setExpandedPane(titledPane);

        return accordion;
    }

    /**
     * パンくずリスト
     * 
     * @return パンくずリスト
     */
    private Node createPankuzu() {
        HBox box = new HBox();
        box.setPadding(new Insets(-5, 0, -5, 0));
        box.setAlignment(Pos.CENTER_LEFT);
        box.setSpacing(3);

        // 　一覧へ
        Hyperlink hyperlink = new Hyperlink(seriesName);
        // Names longer than 17 characters get a right padding of -4, pulling the ">" label closer,
        // while setMaxWidth below caps the link at 150 pixels.
        if (seriesName.length() > 17) {
            hyperlink.setPadding(new Insets(0, -4, 0, 0));
        }
        hyperlink.setFont(new Font(10));
        hyperlink.setMaxWidth(150);
        hyperlink.setOnMouseClicked(event -> {
            // Clicking the series name replaces the center content with this series' title list
            // pane.
            Node view = CreatePaneManage
                    .createPane(new CreatePaneArg(ResourceType.TITLE_LIST, seriesName));
            ResourceManager.getInstance().changeCenterContent(view);
        });
        box.getChildren().add(hyperlink);
        // ＞
        Label label = new Label(">");
        label.setFont(new Font(10));
        box.getChildren().add(label);
        Label label2 = new Label("時代区分");
        label2.setFont(new Font(12));
        label2.setTextFill(Color.RED);
        box.getChildren().add(label2);
        return box;
    }

    /**
     * フィルタコントロールを作成する。
     * 
     * @return フィルタコントロール
     */
    private Node createFileter() {
        HBox box = new HBox();
        box.setAlignment(Pos.CENTER);

        Label label = new Label("検索：");
        box.getChildren().add(label);
        // Kept in a field because searchTreeItemPredicate and noticeSearch read its current text
        // each time they run.
        filterField = new TextField();
        HBox.setHgrow(filterField, Priority.ALWAYS);
        box.getChildren().add(filterField);
        return box;
    }

    /**
     * フィルタコントロールに指定文字列を設定する。
     * 
     * @param str 指定文字列
     */
    public void setSearchText(String str) {
        // Changing the text fires the binding on modelRoot's predicate, so the tree re-filters
        // just as if the user had typed.
        filterField.setText(str);
    }

    /**
     * ツリー表示領域
     * 
     * @return ツリー表示領域
     */
    private Node createTreeView() {
        treeView = new TreeView<>();
        // With the root hidden, its children appear as the top level of the tree.
        treeView.setShowRoot(false);
        VBox.setVgrow(treeView, Priority.ALWAYS);

        // If building the DAO or loading throws, an empty root holding a null value is used
        // instead, so the binding and setRoot below still have a node to work on.
        try {
            treeDao = new EpochsTreeDAO(seriesName);
            modelRoot = treeDao.loadData();
        } catch (Exception e) {
            e.printStackTrace();
            modelRoot = new FilterableTreeItem<>(null);
        }

        // createObjectBinding recomputes searchTreeItemPredicate on every change of the filter
        // text and pushes the result into the root's predicate property.
        modelRoot.predicateProperty().bind(Bindings.createObjectBinding(this::searchTreeItemPredicate,
                filterField.textProperty()));

        // The root is expanded so that its children are listed even though the root row itself is
        // hidden.
        modelRoot.setExpanded(true);
        treeView.setRoot(modelRoot);

        // Every cell receives this pane, the tree view, the shared cache and the series name.
        treeView.setCellFactory(treeView -> new EpochsCell(this, treeView, cache, seriesName));

        treeView.setOnMouseClicked(event -> {
            // Only primary-button clicks with a count of 2 or more pass; a triple click (count 3)
            // also opens the editor.
            boolean doubleClick = event.getButton().equals(MouseButton.PRIMARY) && event.getClickCount() >= 2;
            if (doubleClick) {
                if (treeView.getSelectionModel().getSelectedItem() != null) {
                    TreeItem<EpochsCellModel> item = treeView.getSelectionModel().getSelectedItem();
                    EpochsCellModel model = item.getValue();

                    // Folders are ignored here; a FILE entry opens the editor class named in the
                    // string, with the series and the entry's file name.
                    if (model.getFileType() == FileType.FILE) {
                        EditorArgs args = new EditorArgs("co.weldebex.editor.series.epochs.EpochsEditor", seriesName,
                                model.getFileName());
                        ResourceManager.getInstance().createEditor(args);
                    }
                }
            }
            // Every click is consumed, single clicks included, not only the double clicks that
            // open an editor.
            event.consume();
        });

        return treeView;
    }

    /**
     * ツリービュー用フィルタリング
     * 
     * @return 対象の有無
     */
    private TreeItemPredicate<EpochsCellModel> searchTreeItemPredicate() {
        // Null text and empty text both turn filtering off: the binding then gets null instead of
        // a predicate.
        boolean filterEnabled = filterField.getText() != null && !filterField.getText().isEmpty();
        if (filterEnabled) {
            // The method reference does not capture the text; noticeSearch reads filterField at
            // the moment it is called.
            return this::noticeSearch;
        } else {
            return null;
        }
    }

    /**
     * ノードの表示/非表示を判定する
     * @param parent ノードの親
     * @param model ノードの内容
     * 
     * @return 対象の有無
     */
    private boolean noticeSearch(TreeItem<EpochsCellModel> parent, EpochsCellModel model) {

        String search = filterField.getText();

        // The name is checked first with a case-insensitive substring match, so "edo" matches
        // "Late Edo"; if it does not match, the tags are handed to SearchText together with the
        // raw filter text.
        if (model.getName().toLowerCase().contains(search.toLowerCase())) {
            return true;
        }
        return new SearchText().expr(model.getTags(), filterField.getText(), 0);
    }

    /**
     * アクションボタンを作成する。
     * 
     * @return アクションボタン
     */
    private Node createActionButton() {
        HBox box = new HBox();
        box.setPadding(new Insets(10, 10, 10, 10));
        box.setSpacing(10);
        
        Button folderButton = new Button();
        // The icon must be on the classpath; getResource returns null for a missing resource, and
        // toString on it then throws during construction.
        Image folderImg = new Image(this.getClass().getResource("/assets/image/common/folder_add.png").toString());
        folderButton.setGraphic(new ImageView(folderImg));
        folderButton.setStyle("-fx-padding: 3 3 3 3;");
        TooltipBehavior folderBehavior = new TooltipBehavior();
        Tooltip folderTooltip = new Tooltip("フォルダを追加します");
        folderBehavior.install(folderButton, folderTooltip);
        folderButton.setPrefWidth(200);
        folderButton.setPrefHeight(50);
        // The folder is created only when the dialog returns a value, which happens only on the OK
        // button.
        folderButton.setOnAction(event -> {
            Optional<DialogData> data = displayDirDialog();
            if (data.isPresent()) {
                createDir(data.get());
            }
            event.consume();
        });

        Button createButton = new Button();
        Image createImg = new Image(this.getClass().getResource("/assets/image/common/page_add.png").toString());
        createButton.setGraphic(new ImageView(createImg));
        createButton.setStyle("-fx-padding: 3 3 3 3;");
        TooltipBehavior createBehavior = new TooltipBehavior();
        Tooltip createTooltip = new Tooltip("新しい時代区分を追加します");
        createBehavior.install(createButton, createTooltip);
        createButton.setPrefWidth(200);
        createButton.setPrefHeight(50);
        createButton.setOnAction(event -> {
            // スターター版の場合制限をかける
            if (!Utility.isProductVersion(modelRoot.getChildren().size())) {
                Alert alert = new Alert(AlertType.INFORMATION);
                alert.initOwner(getScene().getWindow());
                alert.initModality(Modality.WINDOW_MODAL);
                alert.setTitle("確認");
                alert.setContentText("ライセンスキーが登録されていないため制限がかかっています");
                alert.showAndWait();
                // Returning here skips the dialog, so no entry is created.
                return;
            }
            Optional<DialogData> data = displayDialog();
            if (data.isPresent()) {
                createScene(data.get());
            }
            event.consume();
        });

        Button deleteButton = new Button();
        Image deleteImg = new Image(this.getClass().getResource("/assets/image/scenario/script/delete.png").toString());
        deleteButton.setGraphic(new ImageView(deleteImg));
        deleteButton.setStyle("-fx-padding: 3 3 3 3;");
        TooltipBehavior deleteBehavior = new TooltipBehavior();
        Tooltip deleteTooltip = new Tooltip("時代区分を削除します");
        deleteBehavior.install(deleteButton, deleteTooltip);
        deleteButton.setPrefWidth(200);
        deleteButton.setPrefHeight(50);
        deleteButton.setOnAction(event -> {
            // With nothing selected the button does nothing and shows no alert.
            if(treeView.getSelectionModel().isEmpty()) {
                return;
            } 
            Alert alert = new Alert(AlertType.CONFIRMATION);
            alert.setTitle("削除確認");
            alert.setContentText("本当に削除してよろしいですか？");
            alert.initOwner(getScene().getWindow());
            alert.initModality(Modality.WINDOW_MODAL);
            Optional<ButtonType> result = alert.showAndWait();
            // deleteFile runs only after the user confirms with OK.
            if(result.get() == ButtonType.OK) {
                deleteFile();
            }
            event.consume();
        });

        // The buttons appear left to right as create, folder, delete, which is not the order they
        // are built in.
        box.getChildren().addAll(createButton, folderButton, deleteButton);
        return box;
    }
    
    /**
     * 新規追加ダイアログ
     * 
     * @return ダイアログ入力データ
     */
    private Optional<DialogData> displayDialog() {
        Dialog<DialogData> dialog = new Dialog<>();
        // The dialog is placed 200 and 300 pixels to the right of and below the position reported
        // by ResourceManager.
        dialog.setX(ResourceManager.getInstance().getX() + 200);
        dialog.setY(ResourceManager.getInstance().getY() + 300);
        dialog.setTitle("新規時代区分の作成");
        dialog.setHeaderText("新しい時代区分を作成します。 \n時代区分名を入力してください。");
        dialog.setResizable(true);
        dialog.getDialogPane().setPrefSize(480, 320);

        GridPane grid = new GridPane();
        grid.setAlignment(Pos.CENTER);
        grid.setHgap(10);
        grid.setVgap(10);
        grid.setPadding(new Insets(20, 35, 20, 35));

        dialog.getDialogPane().setContent(grid);

        Label label1 = new Label("時代区分名: ");
        // The field starts with a default name, so pressing OK at once still creates an entry with
        // that name.
        TextField text1 = new TextField("新規時代区分");

        // Request focus on the text field by default.
        Platform.runLater(() -> text1.requestFocus());

        text1.setPrefWidth(300);
        grid.add(label1, 1, 1);
        grid.add(text1, 2, 1);

        // ボタンの準備
        ButtonType cancelButtonType = new ButtonType("キャンセル", ButtonBar.ButtonData.CANCEL_CLOSE);
        ButtonType okButton = new ButtonType("決定", ButtonBar.ButtonData.OK_DONE);

        dialog.getDialogPane().getButtonTypes().addAll(cancelButtonType, okButton);

        dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
            @Override
            public DialogData call(ButtonType b) {
                // OK yields the text exactly as typed, empty included; cancel or closing yields
                // null, which makes showAndWait return an empty Optional.
                if (b == okButton) {
                    return new DialogData(text1.getText());
                }
                return null;
            }
        });

        // getScene must be non-null here, so the pane has to be in a scene before the dialog
        // opens; the owner must also be set before showing.
        dialog.initOwner(getScene().getWindow()); // 親ウィンドウを設定する
        dialog.initModality(Modality.WINDOW_MODAL); // モーダルとする

        return dialog.showAndWait();
    }

    /**
     * ディレクトリ追加ダイアログ
     * 
     * @return ダイアログ入力データ
     */
    private Optional<DialogData> displayDirDialog() {
        // Same layout and result rules as displayDialog; only the title, header, label and default
        // text differ.
        Dialog<DialogData> dialog = new Dialog<>();
        dialog.setX(ResourceManager.getInstance().getX() + 200);
        dialog.setY(ResourceManager.getInstance().getY() + 300);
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

        Label label1 = new Label("フォルダ名: ");
        TextField text1 = new TextField("新規フォルダ");

        // Request focus on the text field by default.
        Platform.runLater(() -> text1.requestFocus());

        text1.setPrefWidth(300);
        grid.add(label1, 1, 1);
        grid.add(text1, 2, 1);

        // ボタンの準備
        ButtonType cancelButtonType = new ButtonType("キャンセル", ButtonBar.ButtonData.CANCEL_CLOSE);
        ButtonType okButton = new ButtonType("決定", ButtonBar.ButtonData.OK_DONE);

        dialog.getDialogPane().getButtonTypes().addAll(cancelButtonType, okButton);

        dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
            @Override
            public DialogData call(ButtonType b) {
                if (b == okButton) {
                    // As in displayDialog, only OK produces data; an empty name is passed through
                    // unchanged.
                    return new DialogData(text1.getText());
                }
                return null;
            }
        });

        dialog.initOwner(getScene().getWindow()); // 親ウィンドウを設定する
        dialog.initModality(Modality.WINDOW_MODAL); // モーダルとする

        return dialog.showAndWait();
    }

    @Override
    public void refresh() {
        try {
            // loadData returns a new root object, so the predicate binding is made again on it;
            // otherwise filtering would keep acting on the old root, which is no longer shown.
            modelRoot = treeDao.loadData();
            modelRoot.predicateProperty().bind(Bindings.createObjectBinding(this::searchTreeItemPredicate,
                    filterField.textProperty()));

            treeView.setRoot(modelRoot);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Carries only the name entered in either dialog.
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

    /**
     * ディレクトリを追加する。
     * 
     * @param data ダイアログデータ
     */
    private EpochsCellModel createDir(DialogData data) {
        String name = data.getName();

        // The same 7-character id is passed bare to the model for a folder, whereas createScene
        // passes it with ".epoch" appended.
        String id = Utility.getUUID(7);

        // アイテムを追加
        EpochsCellModel model = new EpochsCellModel(FileType.DIRECTORY, id, name);
        FilterableTreeItem<EpochsCellModel> item = new FilterableTreeItem<>(model);

        try {
            EpochsTreeDAO dao = new EpochsTreeDAO(seriesName);
            // Placement rule: a selected file gets the new item as a sibling under its parent, a
            // selected folder gets it as a child, and with nothing selected it goes to the top
            // level.
            if (!treeView.getSelectionModel().isEmpty()) {
                FilterableTreeItem<EpochsCellModel> selectedItem = (FilterableTreeItem<EpochsCellModel>) treeView
                        .getSelectionModel().getSelectedItem();
                if (selectedItem.getValue().getFileType() == FileType.FILE) {
                    FilterableTreeItem<EpochsCellModel> parent = (FilterableTreeItem<EpochsCellModel>) selectedItem.getParent();
                    parent.getInternalChildren().add(item);
                } else {
                    selectedItem.getInternalChildren().add(item);
                }
            } else {
                modelRoot.getInternalChildren().add(item);
            }
            // The item is already in the tree when the save runs; if the save throws, the trace is
            // printed and the model is still returned.
            dao.saveData(modelRoot);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * 時代区分を追加する。
     * 
     * @param data ダイアログデータ
     */
    private EpochsCellModel createScene(DialogData data) {
        String name = data.getName();

        // ファイル名を決定する。
        String id = Utility.getUUID(7);
        // For example, the id "a1b2c3d" gives the file name "a1b2c3d.epoch", which also serves as
        // the entry's identifier in the tree.
        String fileName = id + "." + "epoch";

        // ファイルを作成
        EpochsCellModel model = new EpochsCellModel(FileType.FILE, fileName, name);

        // The path is built here only for the error messages and for the rollback below; EpochsDAO
        // does the actual write.
        String seriesPath = Utility.getSeriesPath(seriesName).toString();
        Path path = Utility.getPath(seriesPath, "epochs", fileName);
        try {
            EpochsModel eModel = new EpochsModel();
            eModel.setFileName(fileName);
            eModel.setTextName(name);
            // A new entry starts with an empty description.
            eModel.setDescription("");
            EpochsDAO dao = new EpochsDAO(seriesName, fileName);
            dao.saveData(eModel);
        } catch (Exception e) {
            e.printStackTrace();
            Alert alert = new Alert(AlertType.ERROR);
            alert.setTitle("エラー");
            alert.setHeaderText(null);
            alert.setContentText(path + " が作成できませんでした。\nディレクトリが無いかアクセス権が無いか確認してください。");
            alert.initOwner(getScene().getWindow());
            alert.initModality(Modality.WINDOW_MODAL);
            alert.showAndWait();
            // If writing the entry file fails, the tree is left untouched and null is returned.
            return null;
        }

        // Second step: insert the item into the tree and save it, using the same placement rule as
        // createDir.
        try {
            EpochsTreeDAO dao = new EpochsTreeDAO(seriesName);
            // アイテムを追加
            FilterableTreeItem<EpochsCellModel> item = new FilterableTreeItem<>(model);

            if (!treeView.getSelectionModel().isEmpty()) {
                FilterableTreeItem<EpochsCellModel> selectedItem = (FilterableTreeItem<EpochsCellModel>) treeView
                        .getSelectionModel().getSelectedItem();
                if (selectedItem.getValue().getFileType() == FileType.FILE) {
                    FilterableTreeItem<EpochsCellModel> parent = (FilterableTreeItem<EpochsCellModel>) selectedItem.getParent();
                    parent.getInternalChildren().add(item);
                } else {
                    selectedItem.getInternalChildren().add(item);
                }
            } else {
                modelRoot.getInternalChildren().add(item);
            }
            dao.saveData(modelRoot);
        } catch (Exception e) {
            // If saving the tree fails, the entry file written above is deleted so that no file is
            // left without a tree entry; if that deletion also throws, a different alert asks for
            // manual removal.
            try {
                e.printStackTrace();
                // 作成失敗したファイルを削除
                Files.delete(path);

                Alert alert = new Alert(AlertType.ERROR);
                alert.setTitle("エラー");
                alert.setHeaderText(null);
                alert.setContentText(path + " が作成できませんでした。\nディレクトリが無いかアクセス権が無いか確認してください。");
                alert.initOwner(getScene().getWindow());
                alert.initModality(Modality.WINDOW_MODAL);
                alert.showAndWait();
            } catch (Exception e2) {
                e.printStackTrace();
                Alert alert = new Alert(AlertType.ERROR);
                alert.setTitle("エラー");
                alert.setHeaderText(null);
                alert.setContentText(path + "の作成に失敗しました。\n手動で削除してください。");
                alert.initOwner(getScene().getWindow());
                alert.initModality(Modality.WINDOW_MODAL);
                alert.showAndWait();
            }
        }
        // The model is returned on success and also after the tree-save failure path.
        return model;
    }
    
    /**
     * ファイル削除
     */
    public void deleteFile() {
        // The caller only reaches this method when the selection is non-empty, so the selected
        // item is not null here.
        FilterableTreeItem<EpochsCellModel> selectedItem = (FilterableTreeItem<EpochsCellModel>) treeView
                .getSelectionModel().getSelectedItem();
        // 選択中の項目
        EpochsCellModel cellModel = treeView.getSelectionModel().getSelectedItem().getValue();

        TreeItem<EpochsCellModel> parentItem = treeView.getSelectionModel().getSelectedItem().getParent();
        FilterableTreeItem<EpochsCellModel> parent = (FilterableTreeItem<EpochsCellModel>) parentItem;

        // The item is removed from its in-memory parent by ID before any file work; for a
        // top-level item that parent is modelRoot.
        parent.deleteItem(cellModel.getID());

        // A file entry has its .epoch file deleted and then the tree saved; if the file is already
        // gone, only the tree is saved.
        if (cellModel.getFileType() == FileType.FILE) {
            // ファイル削除
            scenarioPath = Utility.getSeriesPath(seriesName);
            Path path = Utility.getPath(scenarioPath, "epochs", cellModel.getFileName());
            if (Files.exists(path)) {
                try {
                    Files.delete(path);
                    // ツリー情報保存
                    new EpochsTreeDAO(seriesName).saveData(modelRoot);
                } catch (Exception e) {
                    e.printStackTrace();
                    Alert alert = new Alert(AlertType.ERROR);
                    alert.setTitle("エラー");
                    alert.setHeaderText(null);
                    alert.setContentText(path + " が削除できませんでした。");
                    alert.initOwner(getScene().getWindow());
                    alert.initModality(Modality.WINDOW_MODAL);
                    alert.showAndWait();
                }
            } else {
                // ツリー情報保存
                try {
                    new EpochsTreeDAO(seriesName).saveData(modelRoot);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        } else {
            // Set here because deletTreeItem reads scenarioPath from the field rather than taking
            // it as an argument.
            scenarioPath = Utility.getSeriesPath(seriesName);

            try {
                ObservableList<TreeItem<EpochsCellModel>> children = selectedItem.getInternalChildren();
                // Each child of the removed folder is processed recursively; the folder itself has
                // no file on disk, only its tree node.
                for (TreeItem<EpochsCellModel> child : children) {
                    // 再帰的にファイル削除
                    deletTreeItem(child);
                }
                new EpochsTreeDAO(seriesName).saveData(modelRoot);
            } catch (Exception e) {
                e.printStackTrace();
                Alert alert = new Alert(AlertType.ERROR);
                alert.setTitle("エラー");
                alert.setHeaderText(null);
                alert.setContentText(selectedItem.getValue().getName() + " が削除できませんでした。");
                alert.initOwner(getScene().getWindow());
                alert.initModality(Modality.WINDOW_MODAL);
                alert.showAndWait();
            }
        }
        // リセット
        treeView.getSelectionModel().clearSelection();
    }

    /**
     * ツリー項目のファイルを再帰的に削除する
     * 
     * @param item 対象
     * @throws IOException IO例外
     */
    private void deletTreeItem(TreeItem<EpochsCellModel> item) throws IOException {
        // Files use deleteIfExists, so a missing file does not throw; any other IOException
        // propagates up to deleteFile's alert.
        if (item.getValue().getFileType() == FileType.FILE) {
            // ファイル削除
            Path path = Utility.getPath(scenarioPath, "epochs", item.getValue().getFileName());

            Files.deleteIfExists(path);
        } else {
            // ディレクトリの場合
            ObservableList<TreeItem<EpochsCellModel>> children = ((FilterableTreeItem<EpochsCellModel>) item).getInternalChildren();
            for (TreeItem<EpochsCellModel> child : children) {
                // 再帰的にファイル削除
                deletTreeItem(child);
            }
        }
    }
}
