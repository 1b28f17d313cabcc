/*
 * Shows one series' abilities as a filterable tree of folders and ability files, and lets the user
 * add folders, add abilities, delete entries and open an ability in its editor. The constructor
 * builds the layout top to bottom. The tree is loaded once through AbilityTreeDAO, and the filter
 * field's text drives the root's predicate through a binding. Each add or delete first changes the
 * in-memory FilterableTreeItem tree and then saves the whole modelRoot through a new
 * AbilityTreeDAO. Ability files live in the series path's "ability" folder and are named uuid plus
 * ".abi".
 */
package co.weldebex.view.series.ability;

import co.weldebex.constant.FileType;
import co.weldebex.constant.ResourceType;
import co.weldebex.dao.series.ability.AbilityDAO;
import co.weldebex.dao.series.ability.AbilityModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.CreatePaneArg;
import co.weldebex.view.CreatePaneManage;
import co.weldebex.view.IViewPane;
import co.weldebex.view.SeriesButtonPane;
import co.weldebex.view.series.ability.dao.AbilityTreeDAO;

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
 * 能力のペインクラス
 */
public class AbilityPane extends AnchorPane implements IViewPane {
    // シリーズ名
    private String seriesName;
    // シリーズフォルダのパス
    private Path scenarioPath;
    // フィルタTextBox
    private TextField filterField;
    /**
     * The root row is hidden, so the top-level folders and abilities appear as the first rows.
     */
    private TreeView<AbilityCellModel> treeView;
    /**
     * The root item is replaced on refresh. Any new root must have its predicate bound again, or
     * filtering stops working.
     */
    private FilterableTreeItem<AbilityCellModel> modelRoot;
    /**
     * Kept only so that refresh can reload the tree. Create, save and delete each build their own
     * AbilityTreeDAO.
     */
    private AbilityTreeDAO treeDao;
    // 行のキャッシュデータ
    private Map<String, AbilityCellModel> cache = new HashMap<>();
    
    /**
     * コンストラクタ
     */
    public AbilityPane(String seriesName) {
        // Must be set before the create helpers below run, since each of them reads seriesName.
        this.seriesName = seriesName;
        HBox box = new HBox();
        box.setSpacing(10);
        // The four 10 px anchors make the box fill the pane, leaving a 10 px margin on every side.
        AnchorPane.setTopAnchor(box, 10.0);
        AnchorPane.setLeftAnchor(box, 10.0);
        AnchorPane.setRightAnchor(box, 10.0);
        AnchorPane.setBottomAnchor(box, 10.0);
        this.getChildren().add(box);

        // カテゴリボタン
        box.getChildren().add(this.createCategoryButton());
        // 右カラム
        VBox column = new VBox();
        column.setSpacing(10);
        box.getChildren().add(column);
        // The right column takes all extra width, so the category accordion keeps its preferred
        // width. The filter must be created before the tree view, because createTreeView binds the
        // tree's predicate to filterField's text.
        HBox.setHgrow(column, Priority.ALWAYS);
        // パンくずリスト
        column.getChildren().add(this.createPankuzu());
        // 検索テキストボックス
        column.getChildren().add(this.createFileter());
        // ツリービュー
        column.getChildren().add(this.createTreeView());
        // アクションボタン
        column.getChildren().add(this.createActionButton());
    }

    /**
     * Wraps a single SeriesButtonPane in an accordion and expands it from the start, so the
     * category buttons are visible at once.
     */
    private Node createCategoryButton() {
        Accordion accordion = new Accordion();
        SeriesButtonPane pane = new SeriesButtonPane(this.seriesName);
        accordion.getPanes().add(pane);
        accordion.setExpandedPane(pane);
        return accordion;
    }

    /**
     * Builds the breadcrumb row: a link with the series name, a ">" label and a red label for the
     * current ability page.
     */
    private Node createPankuzu() {
        HBox box = new HBox();
        // Negative top and bottom insets shrink the row's vertical footprint inside the column's
        // 10 px spacing.
        box.setPadding(new Insets(-5.0, 0, -5.0, 0));
        box.setAlignment(Pos.CENTER_LEFT);
        box.setSpacing(3);
        // ハイパーリンク
        Hyperlink hyperlink = new Hyperlink(this.seriesName);
        // Names longer than 17 characters get a negative right inset, which pulls the ">" closer.
        // The 150 px max width below truncates long names.
        if (this.seriesName.length() > 17) {
            hyperlink.setPadding(new Insets(0, -4.0, 0, 0));
        }
        hyperlink.setFont(new Font(10));
        hyperlink.setMaxWidth(150);
        hyperlink.setOnMouseClicked((event) -> {
            // Clicking builds a fresh title list pane for this series and swaps it into the main
            // window's center.
            Node node = CreatePaneManage.createPane(new CreatePaneArg(ResourceType.TITLE_LIST, this.seriesName));
            ResourceManager.getInstance().changeCenterContent(node);
        });
        box.getChildren().add(hyperlink);
        // ラベル「>」
        Label label = new Label(">");
        label.setFont(new Font(10));
        box.getChildren().add(label);
        // ラベル
        Label abilityLabel = new Label("能力");
        abilityLabel.setFont(new Font(12));
        abilityLabel.setTextFill(Color.RED);
        box.getChildren().add(abilityLabel);
        return box;
    }

    /**
     * Search TextField
     * @return Node
     */
    private Node createFileter() {
        HBox box = new HBox();
        box.setAlignment(Pos.CENTER);
        Label label = new Label("検索：");
        box.getChildren().add(label);
        // Assigned here and then read by searchTreeItemPredicate, noticeSearch and setSearchText.
        filterField = new TextField();
        HBox.setHgrow(filterField, Priority.ALWAYS);
        box.getChildren().add(filterField);
        return box;
    }

    /**
     * Setting the text fires the predicate binding, so the tree re-filters immediately.
     */
    public void setSearchText(String text) {
        this.filterField.setText(text);
    }

    private Node createTreeView() {
        treeView = new TreeView<>();
        treeView.setShowRoot(false);
        VBox.setVgrow(treeView, Priority.ALWAYS);
        // If loading fails, the pane still opens with an empty root whose value is null. That root
        // is never shown, because showRoot is false.
        try {
            treeDao = new AbilityTreeDAO(this.seriesName);
            modelRoot = treeDao.loadData();
        } catch (Exception e) {
            e.printStackTrace();
            modelRoot = new FilterableTreeItem<>(null);
        }
        // Recomputes the predicate on every change to the filter text. An empty or null text
        // yields a null predicate, otherwise a reference to noticeSearch.
        modelRoot.predicateProperty().bind(Bindings.createObjectBinding(this::searchTreeItemPredicate, this.filterField.textProperty()));
        modelRoot.setExpanded(true);
        this.treeView.setRoot(modelRoot);
        // 各セルの表示内容・挙動を決めているクラスを挟み込む
        treeView.setCellFactory(view -> new AbilityCell(this, view, this.cache, this.seriesName));
        // マウスダブルクリック
        treeView.setOnMouseClicked(event -> {
            // A primary click with a count of 2 or more counts as a double click, so a third rapid
            // click opens the editor again.
            boolean doubleClick = event.getButton().equals(MouseButton.PRIMARY) && event.getClickCount() >= 2;
            // ダブルクリック処理
            if (doubleClick) {
                // A double click on empty space can leave nothing selected, so the selection is
                // checked before use.
                if (this.treeView.getSelectionModel().getSelectedItem() != null) {
                    final AbilityCellModel cell = this.treeView.getSelectionModel().getSelectedItem().getValue();
                    // Only FILE rows open an editor; double-clicking a folder does nothing here.
                    if (cell.getFileType() == FileType.FILE) {
                        // The editor is named by its fully qualified class name. It is given the
                        // series name and the ability's file name so it can locate the file.
                        EditorArgs args = new EditorArgs("co.weldebex.editor.series.ability.AbilityEditor", this.seriesName, cell.getFileName());
                        ResourceManager.getInstance().createEditor(args);
                    }
                }
            }
            // Every click on the tree is consumed, not just double clicks.
            event.consume();
        });
        return treeView;
    }

    /**
     * 検索バーでの入力のための function
     * @return
     */
    private TreeItemPredicate<AbilityCellModel> searchTreeItemPredicate() {
        // A null predicate stands for no filtering. The returned noticeSearch reads the field text
        // again on each call, so the same reference stays correct as the text changes.
        if (this.filterField.getText() == null || this.filterField.getText().isEmpty()) {
            return null;
        } else {
            return this::noticeSearch;
        }
    }

    /**
     * A row matches if its name contains the filter text, ignoring case, or if SearchText.expr
     * accepts its tags. Example: the filter "FIRE" matches the name "Fireball" because both sides
     * are lowercased.
     */
    private boolean noticeSearch(TreeItem<AbilityCellModel> parent, AbilityCellModel value) {
        String text = this.filterField.getText();
        if ((value.getName()).toLowerCase().contains(text.toLowerCase())) {
            return true;
        }
        // The tag test receives the filter text in its original case, starting at offset 0. How
        // the text is parsed against the tags is decided inside SearchText.
        if (new SearchText().expr(value.getTags(), this.filterField.getText(), 0)) {
            return true;
        }
        return false;
    }

    /**
     * Builds three equal 200x50 icon buttons. They are added as add-ability, add-folder and
     * delete, which differs from the order they are created here.
     */
    private Node createActionButton() {
        HBox box = new HBox();
        box.setPadding(new Insets(10, 10, 10, 10));
        box.setSpacing(10);

        // 新しいフォルダ
        final Button folderButton = new Button();
        // The icon is loaded from the classpath, and its URL string is passed to Image.
        final Image folderImage = new Image(this.getClass().getResource("/assets/image/common/folder_add.png").toString());
        folderButton.setGraphic(new ImageView(folderImage));
        folderButton.setStyle("-fx-padding: 3 3 3 3;");
        new TooltipBehavior().install(folderButton, new Tooltip("フォルダを追加します"));
        folderButton.setPrefWidth(200);
        folderButton.setPrefHeight(50);
        folderButton.setOnAction(actionEvent -> {
            // Cancel or closing the dialog gives an empty Optional, because the result converter
            // returns null, so no folder is created.
            final Optional<DialogData> optional = this.displayDirDialog();
            if (optional.isPresent()) {
                this.createDir(optional.get());
            }
            actionEvent.consume();
        });
        
        // 新しい能力
        final Button pageButton = new Button();
        final Image pageImage = new Image(this.getClass().getResource("/assets/image/common/page_add.png").toString());
        pageButton.setGraphic(new ImageView(pageImage));
        pageButton.setStyle("-fx-padding: 3 3 3 3;");
        new TooltipBehavior().install(pageButton, new Tooltip("新しい能力を追加します"));
        pageButton.setPrefWidth(200);
        pageButton.setPrefHeight(50);
        pageButton.setOnAction(actionEvent -> {
            // Utility.isProductVersion gets the number of top-level tree entries only. When it
            // returns false, an information alert is shown and nothing is created.
            if (!Utility.isProductVersion(this.modelRoot.getChildren().size())) {
                Alert alert = new Alert(Alert.AlertType.INFORMATION);
                alert.initOwner(this.getScene().getWindow());
                alert.initModality(Modality.WINDOW_MODAL);
                alert.setTitle("確認");
                alert.setContentText("ライセンスキーが登録されていないため制限がかかっています");
                alert.showAndWait();
                return;
            }
            final Optional<DialogData> optional = this.displayDialog();
            if (optional.isPresent()) {
                this.createScene(optional.get());
            }
            actionEvent.consume();
        });
        
        // 削除ボタン
        final Button deleteButton = new Button();
        final Image deleteImage = new Image(this.getClass().getResource("/assets/image/scenario/script/delete.png").toString());
        deleteButton.setGraphic(new ImageView(deleteImage));
        deleteButton.setStyle("-fx-padding: 3 3 3 3;");
        new TooltipBehavior().install(deleteButton, new Tooltip("能力を削除します"));
        deleteButton.setPrefWidth(200);
        deleteButton.setPrefHeight(50);
        deleteButton.setOnAction(actionEvent -> {
            // With no row selected the button does nothing.
            if (this.treeView.getSelectionModel().isEmpty()) {
                return ;
            }
            final Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
            alert.setTitle("削除確認");
            alert.setContentText("本当に削除してよろしいですか？");
            alert.initOwner(this.getScene().getWindow());
            alert.initModality(Modality.WINDOW_MODAL);
            // The file is deleted only when the confirmation returns OK.
            if (alert.showAndWait().get() == ButtonType.OK) {
                this.deleteFile();
            }
            actionEvent.consume();
        });
        box.getChildren().addAll(pageButton, folderButton, deleteButton);
        return box;
    }

    /**
     * Opens a modal dialog asking for the new ability's name, prefilled with "新規能力" and offset
     * 200, 300 from ResourceManager's X/Y. It returns a DialogData only when the OK button was
     * pressed.
     */
    private Optional<DialogData> displayDialog() {
        // ダイアログを生成
        final Dialog<DialogData> dialog = new Dialog<>();
        dialog.setX(ResourceManager.getInstance().getX() + 200);
        dialog.setY(ResourceManager.getInstance().getY() + 300);
        // タイトルを設定
        dialog.setTitle("新規世界の能力");
        // ヘッダーテキストを設定
        dialog.setHeaderText("新しい能力を作成します。 \n能力名を入力してください。");
        dialog.setResizable(true);
        dialog.getDialogPane().setPrefSize(480, 320);
        final GridPane pane = new GridPane();
        pane.setAlignment(Pos.CENTER);
        pane.setHgap(10);
        pane.setVgap(10);
        pane.setPadding(new Insets(20, 35, 20, 35));
        // ダイアログの表示部分にパネルをセット
        dialog.getDialogPane().setContent(pane);
        final Label label = new Label("能力名: ");
        // 新しい能力名を入力するテキストフィールド
        final TextField nameField = new TextField("新規能力");
        // Focus is requested after the dialog is shown. Before that the field is not yet in a
        // showing window and cannot take focus.
        Platform.runLater(() -> nameField.requestFocus());
        nameField.setPrefWidth(300);
        // 各ノードをグリッドに配置
        pane.add(label, 1, 1);
        pane.add(nameField, 2, 1);

        // OKボタン,キャンセルボタンの作成
        ButtonType buttonTypeCancel = new ButtonType("キャンセル", ButtonBar.ButtonData.CANCEL_CLOSE);
        ButtonType buttonTypeOk = new ButtonType("決定", ButtonBar.ButtonData.OK_DONE);
        // ボタンをダイアログのパネルに追加
        dialog.getDialogPane().getButtonTypes().addAll(buttonTypeCancel, buttonTypeOk);
        // 決定ボタンを押したときの挙動
        dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
            @Override
            public DialogData call(final ButtonType buttonType) {
                // Compares by identity with the ButtonType instance created in this call, so only
                // that OK button produces a result.
                if (buttonType == buttonTypeOk) {
                    return new DialogData(nameField.getText());
                }
                return null;
            }
        });
        // 親Windowの指定
        dialog.initOwner(this.getScene().getWindow());
        // モーダルで表示
        dialog.initModality(Modality.WINDOW_MODAL);
        // 表示をした後に結果が返ってくる
        return dialog.showAndWait();
    }
    
    /**
     * Works like displayDialog, but asks for a folder name prefilled with "新規フォルダ".
     */
    private Optional<DialogData> displayDirDialog() {
        // ダイアログを生成
        final Dialog<DialogData> dialog = new Dialog<>();
        dialog.setX(ResourceManager.getInstance().getX() + 200);
        dialog.setY(ResourceManager.getInstance().getY() + 300);
        // タイトルを設定
        dialog.setTitle("フォルダの作成");
        // ヘッダーテキストを設定
        dialog.setHeaderText("新しいフォルダを作成します。 \nフォルダ名を入力してください。");
        dialog.setResizable(true);
        dialog.getDialogPane().setPrefSize(480, 320);
        final GridPane pane = new GridPane();
        pane.setAlignment(Pos.CENTER);
        pane.setHgap(10);
        pane.setVgap(10);
        pane.setPadding(new Insets(20, 35, 20, 35));
        // ダイアログの表示部分にパネルをセット
        dialog.getDialogPane().setContent(pane);
        final Label label = new Label("フォルダ名: ");
        // 新しいフォルダ名を入力するテキストフィールド
        final TextField folderField = new TextField("新規フォルダ");
        Platform.runLater(() -> folderField.requestFocus());
        folderField.setPrefWidth(300);
        // 各ノードをグリッドに配置
        pane.add(label, 1, 1);
        pane.add(folderField, 2, 1);

        // OKボタン,キャンセルボタンの作成
        ButtonType buttonTypeCancel = new ButtonType("キャンセル", ButtonBar.ButtonData.CANCEL_CLOSE);
        ButtonType buttonTypeOk = new ButtonType("決定", ButtonBar.ButtonData.OK_DONE);
        // ボタンをダイアログのパネルに追加
        dialog.getDialogPane().getButtonTypes().addAll(buttonTypeCancel, buttonTypeOk);
        // 決定ボタンを押したときの挙動
        dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
            @Override
            public DialogData call(final ButtonType buttonType) {
                if (buttonType == buttonTypeOk) {
                    return new DialogData(folderField.getText());
                }
                return null;
            }
        });
        // 親Windowの指定
        dialog.initOwner(this.getScene().getWindow());
        // モーダルで表示
        dialog.initModality(Modality.WINDOW_MODAL);
        // 表示をした後に結果が返ってくる
        return dialog.showAndWait();
    }
    
    /**
     * Reloads the tree with treeDao and binds the predicate again, because the loaded root is a
     * new item without a binding. If loading fails, the old tree stays on screen.
     */
    @Override
    public void refresh() {
        try {
            this.modelRoot = this.treeDao.loadData();
            modelRoot.predicateProperty().bind(Bindings.createObjectBinding(this::searchTreeItemPredicate, this.filterField.textProperty()));
            this.treeView.setRoot(modelRoot);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * create dir
     * @param data
     * @return
     */
    private AbilityCellModel createDir(final DialogData data) {
        // The folder gets a 7-character id from Utility.getUUID. A folder exists only as a tree
        // entry; no directory is created on disk.
        final String name = data.getName();
        final String id = Utility.getUUID(7);
        final AbilityCellModel cellModel = new AbilityCellModel(FileType.DIRECTORY, id, name);
        final FilterableTreeItem<AbilityCellModel> treeItem = new FilterableTreeItem<>(cellModel);
        try {
            final AbilityTreeDAO dao = new AbilityTreeDAO(this.seriesName);
            // Placement rule: with no selection the new item goes to the top level, under a
            // selected file it goes to that file's parent, and under a selected folder it goes
            // inside that folder. Example: with ability "a.abi" selected inside folder F, the new
            // folder becomes F's child.
            if (!this.treeView.getSelectionModel().isEmpty()) {
                // ファイルの場合、その親ディレクトリに追加します。
                final FilterableTreeItem<AbilityCellModel> selectedTreeItem = (FilterableTreeItem<AbilityCellModel>) this.treeView.getSelectionModel().getSelectedItem();
                if (selectedTreeItem.getValue().getFileType() == FileType.FILE) {
                    ((FilterableTreeItem<AbilityCellModel>) selectedTreeItem.getParent()).getInternalChildren().add(treeItem);
                } else {
                    selectedTreeItem.getInternalChildren().add(treeItem);
                }
            } else {
                this.modelRoot.getInternalChildren().add(treeItem);
            }
            // The whole tree is saved, not just the new entry. The created model is returned even
            // if saving throws.
            dao.saveData(modelRoot);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cellModel;
    }

    /**
     * 能力を作成します。
     * @param data
     */
    private AbilityCellModel createScene(final DialogData data) {
        Alert alert;
        final String name = data.getName();
        // Example: an id "abc1234" gives the file name "abc1234.abi". That file name is passed in
        // the same constructor slot where createDir passes a bare id.
        final String uuid = Utility.getUUID(7);
        final String fileName = uuid + "." + "abi";
        // ファイルモデルを作成します。
        final AbilityCellModel cellModel = new AbilityCellModel(FileType.FILE, fileName, name);
        // ファイルの実態
        String path = Utility.getSeriesPath(this.seriesName).toString();
        // newPath is used only in error messages and for the rollback delete below. AbilityDAO
        // works out its own location from the series name and file name.
        final Path newPath = Utility.getPath(path, "ability", fileName);
        // ファイル(新規)を保存します。
        try {
            // Step one writes the ability file with an empty description. If this fails, an error
            // alert is shown and the method returns null before the tree is touched.
            AbilityModel model = new AbilityModel();
            model.setFileName(fileName);
            model.setTextName(name);
            model.setDescription("");
            AbilityDAO dao = new AbilityDAO(this.seriesName, fileName);
            dao.saveData(model);
        } catch (Exception e) {
            e.printStackTrace();
            alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("エラー");
            alert.setHeaderText(null);
            alert.setContentText(newPath.toString() + " が作成できませんでした。\n"
                    + "ディレクトリが無いかアクセス権が無いか確認してください。");
            alert.initOwner(this.getScene().getWindow());
            alert.initModality(Modality.WINDOW_MODAL);
            alert.showAndWait();
            return null;
        }
        // Step two inserts the entry using the same placement rule as createDir, then saves the
        // whole tree.
        try {
            //　ファイルリストを保存します (追加する場所は決定しています。)
            final AbilityTreeDAO dao = new AbilityTreeDAO(this.seriesName);
            final FilterableTreeItem<AbilityCellModel> treeItem = new FilterableTreeItem<>(cellModel);
            if (!this.treeView.getSelectionModel().isEmpty()) {
                // ファイルの場合、その親ディレクトリに追加します。
                final FilterableTreeItem<AbilityCellModel> selectedTreeItem = (FilterableTreeItem<AbilityCellModel>) this.treeView.getSelectionModel().getSelectedItem();
                if (selectedTreeItem.getValue().getFileType() == FileType.FILE) {
                    ((FilterableTreeItem<AbilityCellModel>) selectedTreeItem.getParent()).getInternalChildren().add(treeItem);
                } else {
                    selectedTreeItem.getInternalChildren().add(treeItem);
                }
            } else {
                this.modelRoot.getInternalChildren().add(treeItem);
            }
            dao.saveData(this.modelRoot);
        } catch (Exception e) {
            // If saving the tree fails, the file written in step one is deleted so no unlisted
            // file is left behind. If that delete also fails, the user is asked to remove the file
            // by hand.
            try {
                e.printStackTrace();
                // 作成したファイルを削除します。
                Files.delete(newPath);
                // アラートを表示させます
                alert = new Alert(Alert.AlertType.ERROR);
                alert.setTitle("エラー");
                alert.setHeaderText(null);
                alert.setContentText(newPath + " が作成できませんでした。\n"
                        + "ディレクトリが無いかアクセス権が無いか確認してください。");
                alert.initOwner(this.getScene().getWindow());
                alert.initModality(Modality.WINDOW_MODAL);
                alert.showAndWait();
            } catch (final Exception ex) {
                e.printStackTrace();
                alert = new Alert(Alert.AlertType.ERROR);
                alert.setTitle("エラー");
                alert.setHeaderText(null);
                alert.setContentText(newPath + "の作成に失敗しました。\n手動で削除してください。");
                alert.initOwner(this.getScene().getWindow());
                alert.initModality(Modality.WINDOW_MODAL);
                alert.showAndWait();
            }
        }
        // The model is returned even when step two failed and the file was rolled back.
        return cellModel;
    }
    
    /**
     * Requires a selected row. The entry is removed from its parent by ID first, then the files on
     * disk are deleted and the tree is saved, and finally the selection is cleared.
     */
    public void deleteFile() {
        final FilterableTreeItem<AbilityCellModel> selectedTreeItem = (FilterableTreeItem<AbilityCellModel>) this.treeView.getSelectionModel().getSelectedItem();
        // ファイル
        AbilityCellModel cellModel = selectedTreeItem.getValue();
        // 親ノードを取得
        FilterableTreeItem<AbilityCellModel> parentTreeItem = (FilterableTreeItem<AbilityCellModel>) selectedTreeItem.getParent();
        // データを削除
        parentTreeItem.deleteItem(cellModel.getID());
        
        // シリーズのパスを取得
        this.scenarioPath = Utility.getSeriesPath(this.seriesName);
        // ファイルの削除
        if (cellModel.getFileType() == FileType.FILE) {
            // An ability's file is located from the series path, the "ability" folder and the
            // entry's file name.
            Path path = Utility.getPath(this.scenarioPath, "ability", cellModel.getFileName());
            // If the file is already gone, only the tree is saved and no alert is shown.
            if (Files.exists(path)) {
                try {
                    Files.delete(path);
                    // ツリーを上書き保存
                    final AbilityTreeDAO dao = new AbilityTreeDAO(this.seriesName);
                    dao.saveData(this.modelRoot);
                } catch (Exception e) {
                    e.printStackTrace();
                    Alert alert = new Alert(Alert.AlertType.ERROR);
                    alert.setTitle("エラー");
                    alert.setHeaderText(null);
                    alert.setContentText(path + " が削除できませんでした。");
                    alert.initOwner(this.getScene().getWindow());
                    alert.initModality(Modality.WINDOW_MODAL);
                    alert.showAndWait();
                }
            } else {
                try {
                    // ツリーを上書き保存
                    final AbilityTreeDAO dao = new AbilityTreeDAO(this.seriesName);
                    dao.saveData(this.modelRoot);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // For a folder, the files of all descendants are deleted recursively; the folder
            // itself has no file. If any deletion throws, the tree save below is skipped and an
            // alert is shown.
            try {
                // 子供要素を削除
                for (TreeItem<AbilityCellModel> treeItem : selectedTreeItem.getInternalChildren()) {
                    // The detached folder still holds its children, so they can be walked after
                    // its removal from the parent.
                    this.deletTreeItem(treeItem);
                }
                // ツリーを上書き保存
                final AbilityTreeDAO dao = new AbilityTreeDAO(this.seriesName);
                dao.saveData(this.modelRoot);
            } catch (Exception e) {
                e.printStackTrace();
                Alert alert = new Alert(Alert.AlertType.ERROR);
                alert.setTitle("エラー");
                alert.setHeaderText(null);
                alert.setContentText(cellModel.getName() + " が削除できませんでした。");
                alert.initOwner(this.getScene().getWindow());
                alert.initModality(Modality.WINDOW_MODAL);
                alert.showAndWait();
            }
        }
        // Clears the selection so that a following add goes to the top level rather than under the
        // removed item.
        this.treeView.getSelectionModel().clearSelection();
    }
    
    /**
     * Depends on scenarioPath having been set by deleteFile before the call. deleteIfExists lets
     * missing files pass, but the first IOException ends the walk and goes to deleteFile's catch.
     */
    private void deletTreeItem(TreeItem<AbilityCellModel> treeItem) throws IOException {
        AbilityCellModel cellModel = treeItem.getValue();
        if (cellModel.getFileType() == FileType.FILE) {
            Path path = Utility.getPath(this.scenarioPath, "ability", cellModel.getFileName());
            Files.deleteIfExists(path);
        } else {
            // Each subfolder is entered through getInternalChildren, and the same walk repeats to
            // any depth.
            for (TreeItem<AbilityCellModel> internalTreeItem : ((FilterableTreeItem<AbilityCellModel>) treeItem).getInternalChildren()) {
                this.deletTreeItem(internalTreeItem);
            }
        }
    }
    
    /**
     * Holds the name typed in a dialog. The name may be empty and is not checked before it is
     * used.
     */
    private class DialogData {
        private String name;

        DialogData(final String name) {
            this.name = name;
        }
        
        public String getName() {
            return this.name;
        }
        
    }

}
