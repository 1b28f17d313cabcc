/*
 * Shows one series' item tree in a searchable, filterable tree view and lets the user add folders,
 * add item files and delete entries. The tree comes from GadgetryTreeDAO, and every structural
 * change is written back by saving the whole tree from modelRoot. Each new item also gets its own
 * file written through GadgetryDAO. Deleting removes tree entries first and then the matching
 * files under the series' gadgetry directory. The filter field's text drives a predicate bound
 * onto the root, so typing refilters the tree, and double-clicking an item file opens it in an
 * editor through ResourceManager.
 */
package co.weldebex.view.series.gadgetry;

import co.weldebex.constant.FileType;
import co.weldebex.constant.ResourceType;
import co.weldebex.dao.series.gadgetry.GadgetryDAO;
import co.weldebex.dao.series.gadgetry.GadgetryModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.CreatePaneArg;
import co.weldebex.view.CreatePaneManage;
import co.weldebex.view.IViewPane;
import co.weldebex.view.SeriesButtonPane;
import co.weldebex.view.series.gadgetry.dao.GadgetryTreeDAO;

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
 * アイテムツリーを表示します。
 *
 */
public class GadgetryPane extends AnchorPane implements IViewPane {
    /** シリーズ名 */
    private String seriesName;
    /** シナリオディレクトリパス */
    private Path scenarioPath;
    /** 検索フィルタテキストフィールド  */
    private TextField filterField;
    /** ツリー */
    private TreeView<GadgetryCellModel> treeView;
    /** ツリーモデルルート */
    private FilterableTreeItem<GadgetryCellModel> modelRoot;
    /** アイテムツリーDAO */
    private GadgetryTreeDAO treeDao;

    /**
     * Map shared with every GadgetryCell the cell factory creates; the pane itself only hands it
     * over and never reads or clears it.
     */
    private Map<String, GadgetryCellModel> cache = new HashMap<>();

    /**
     * コンストラクタ
     */
    public GadgetryPane(String seriesName) {
        // The field must be set before the create methods run, because the category button,
        // breadcrumb and tree DAO all read it.
        this.seriesName = seriesName;

        // ----------------------------------------
        // フレームワーク
        // ----------------------------------------
        // 左がカテゴリボタン
        HBox box1 = new HBox();
        box1.setSpacing(10);
        AnchorPane.setTopAnchor(box1, 10.0);
        AnchorPane.setLeftAnchor(box1, 10.0);
        AnchorPane.setRightAnchor(box1, 10.0);
        AnchorPane.setBottomAnchor(box1, 10.0);
        getChildren().add(box1);
        // カテゴリ
        box1.getChildren().add(createCategoryButton());

        VBox box2 = new VBox();
        box2.setSpacing(10);
        box1.getChildren().add(box2);
        HBox.setHgrow(box2, Priority.ALWAYS);

        // Order matters here: createFileter assigns filterField, and createTreeView then binds the
        // root's predicate to that field's text, so swapping these two calls would hit a null
        // field.
        box2.getChildren().add(createPankuzu());
        // 検索欄、ツリー、各ボタン
        box2.getChildren().add(createFileter());
        box2.getChildren().add(createTreeView());
        box2.getChildren().add(createActionButton());
    }

    /**
     * カテゴリボタンを作成します。
     * @return ノード
     */
    private Node createCategoryButton() {
        // The single series pane is added and expanded at once, so the accordion always opens
        // showing the category buttons.
        Accordion accordion = new Accordion();
        SeriesButtonPane pane = new SeriesButtonPane(seriesName);
        accordion.getPanes().add(pane);
        accordion.setExpandedPane(pane);
        return accordion;
    }

    /**
     * ぱんくずを作成します。
     * @return ノード
     */
    private Node createPankuzu() {
        HBox box = new HBox();
        // Negative top and bottom padding pulls the breadcrumb row tighter against its neighbours
        // in the VBox.
        box.setPadding(new Insets(-5, 0, -5, 0));
        box.setAlignment(Pos.CENTER_LEFT);
        box.setSpacing(3);

        Hyperlink hyperlink = new Hyperlink(seriesName);
        // Names longer than 17 characters get a negative right inset, which pulls the ">"
        // separator closer to the 150-pixel-capped link.
        if(seriesName.length()>17) {
            hyperlink.setPadding(new Insets(0, -4, 0, 0));
        }
        hyperlink.setFont(new Font(10));
        hyperlink.setMaxWidth(150);
        // クリックイベント
        hyperlink.setOnMouseClicked(e -> {
            // Clicking the series link swaps the centre content for the title-list pane of the
            // same series, which acts as the "back" step of the breadcrumb.
            CreatePaneArg arg = new CreatePaneArg(ResourceType.TITLE_LIST, seriesName);
            Node content = CreatePaneManage.createPane(arg);
            ResourceManager rm = ResourceManager.getInstance();
            rm.changeCenterContent(content);
        });
        box.getChildren().add(hyperlink);
        Label label = new Label(">");
        label.setFont(new Font(10));
        box.getChildren().add(label);

        Label currentLabel = new Label("アイテム");
        currentLabel.setFont(new Font(12));
        currentLabel.setTextFill(Color.RED);
        box.getChildren().add(currentLabel);

        return box;
    }

    /**
     * フィルター欄を作成します。
     * @return ノード
     */
    private Node createFileter() {
        HBox box = new HBox();
        box.setAlignment(Pos.CENTER);

        Label label = new Label("検索：");
        box.getChildren().add(label);

        // Kept as a field because searchTreeItemPredicate and noticeSearch read its text each time
        // the filter is re-evaluated.
        filterField = new TextField();
        HBox.setHgrow(filterField, Priority.ALWAYS);
        box.getChildren().add(filterField);

        return box;
    }
    /**
     * テキスト検索を設定します。
     * @param txt テキスト
     */
    public void setSearchText(String txt) {
        // Changing the text fires the predicate binding on modelRoot, so calling this filters the
        // tree right away, just as typing would.
        filterField.setText(txt);
    }

    /**
     * アイテムツリーを作成します。
     * @return ノード
     */
    private Node createTreeView() {
        treeView = new TreeView<GadgetryCellModel>();
        // ハイディングモード
        treeView.setShowRoot(false);

        VBox.setVgrow(treeView, Priority.ALWAYS);

        // If the DAO constructor or loadData throws, the stack trace is printed and modelRoot
        // stays null, which the next check handles.
        try {
            // ツリーモデルを読み込みます。
            treeDao = new GadgetryTreeDAO(seriesName);
            modelRoot = treeDao.loadData();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // A root with a null value keeps the view usable when loading fails, and because the root
        // is hidden this shows as an empty tree.
        if (modelRoot == null) {
            // 読み込めない場合は空のツリーで表示します。
            modelRoot = new FilterableTreeItem<>(null);
        }
        // 検索フィルタ実装
        modelRoot.predicateProperty().bind(
                Bindings.createObjectBinding(this::searchTreeItemPredicate,
            filterField.textProperty()));
        modelRoot.setExpanded(true);
        treeView.setRoot(modelRoot);
        // セルファクトリを設定。
        treeView.setCellFactory(p -> new GadgetryCell(this, p, cache, seriesName));
        // ツリービューにイベントを設定。
        treeView.setOnMouseClicked(e -> {
            // Only a primary-button click with a count of two or more counts, and an item must be
            // selected before the value is read.
            boolean doubleClick = (e.getButton().equals(MouseButton.PRIMARY)
                    && e.getClickCount() >= 2);

            if (doubleClick && treeView.getSelectionModel().getSelectedItem() != null) {
                GadgetryCellModel model = treeView.getSelectionModel().
                        getSelectedItem().getValue();

                // Folders fall through and do nothing on double-click; only file entries open the
                // editor, identified by this series and the entry's file name.
                if(model.getFileType() == FileType.FILE) {
                    // エディタを開きます。
                    EditorArgs args = new EditorArgs(
                            "co.weldebex.editor.series.gadgetry.GadgetryEditor",
                            seriesName,
                            model.getFileName());
                    ResourceManager.getInstance().createEditor(args);
                }
            }
            // The click is consumed in every case, including single clicks and folders, so it does
            // not travel further up the scene graph.
            e.consume();
        });
        return treeView;
    }

    /**
     * Called by the binding each time the filter text changes; a null or empty text yields a null
     * predicate, and otherwise the same method reference is returned, so the actual matching
     * happens in noticeSearch.
     */
    private TreeItemPredicate<GadgetryCellModel> searchTreeItemPredicate() {
        if(filterField.getText() == null) {
            return null;
        }
        if(filterField.getText().isEmpty()) {
            return null;
        }
        return this::noticeSearch;
    }
    /**
     * Matches when the model's name contains the filter text ignoring case; for example, the
     * filter "SWORD" matches a name "Long sword" because both sides are lower-cased before
     * contains is checked.
     */
    private boolean noticeSearch(TreeItem<GadgetryCellModel> parent, GadgetryCellModel model ) {
        // 名前をチェックします。
        String txt = filterField.getText();

        // 名前（大文字小文字を区別しない）
        if(model.getName().toLowerCase().contains(txt.toLowerCase())) {
            return true;
        }
        // A name miss falls back to SearchText.expr over the model's tags, starting from index 0
        // and using the same filter text.
        return new SearchText().expr(model.getTags(), filterField.getText(), 0);
    }

    /**
     * アクションボタンを作成します。
     * @return ノード
     */
    private Node createActionButton() {
        // 追加
        HBox box = new HBox();
        // Three buttons share one look (icon graphic, 3-pixel padding, 200 by 50 preferred size,
        // tooltip) and are added in the order add item, add folder, delete.
        box.setPadding(new Insets(10, 10, 10, 10));
        box.setSpacing(10);
        // フォルダ作成
        Button folderButton = new Button();
        // The icon is loaded as a classpath resource, so the image path must exist inside the
        // packaged assets.
        Image folderImage = new Image(getClass().getResource(
                "/assets/image/common/folder_add.png").toString());
        folderButton.setGraphic(new ImageView(folderImage));
        folderButton.setStyle("-fx-padding: 3 3 3 3;");
        TooltipBehavior tp = new TooltipBehavior();
        tp.install(folderButton, new Tooltip("フォルダを追加します"));
        folderButton.setPrefWidth(200);
        folderButton.setPrefHeight(50);
        // An empty Optional means the user cancelled, so only a confirmed name reaches createDir.
        folderButton.setOnAction(e -> {
            // ダイアログを表示します。
            Optional<DialogData> optionalResult = displayDirDialog();
            if(optionalResult.isPresent()) {
                DialogData data = optionalResult.get();
                createDir(data);
            }
            e.consume();
        });
        // アイテム作成
        Button addButton = new Button();
        Image addImage = new Image(getClass().getResource(
                "/assets/image/common/page_add.png").toString());
        addButton.setGraphic(new ImageView(addImage));
        addButton.setStyle("-fx-padding: 3 3 3 3;");
        TooltipBehavior tp2 = new TooltipBehavior();
        tp2.install(addButton, new Tooltip("新しいアイテムを追加します"));
        addButton.setPrefWidth(200);
        addButton.setPrefHeight(50);
        addButton.setOnAction(e -> {
            // The current number of top-level children is passed to Utility.isProductVersion; when
            // it returns false an information alert is shown and the handler returns before the
            // item dialog opens.
            if(!Utility.isProductVersion(modelRoot.getChildren().size())) {
                Alert alert = new Alert(Alert.AlertType.INFORMATION);
                alert.initOwner(getScene().getWindow());
                alert.initModality(Modality.WINDOW_MODAL);
                alert.setTitle("確認");
                alert.setContentText("ライセンスキーが登録されていないため制限がかかっています");
                // ＯＫをクリック時
                alert.showAndWait();
                return;
            }

            // ダイアログを表示します。
            Optional<DialogData> optionalResult = displayDialog();
            // As with folders, only a confirmed dialog leads to createScene, which writes the item
            // file before touching the tree.
            if(optionalResult.isPresent()) {
                DialogData data = optionalResult.get();
                createScene(data);
            }
            e.consume();
        });
        // 削除
        Button deleteBtn = new Button();
        Image deleteImage = new Image(getClass().getResource(
                "/assets/image/scenario/script/delete.png").toString());
        deleteBtn.setGraphic(new ImageView(deleteImage));
        deleteBtn.setStyle("-fx-padding: 3 3 3 3;");
        TooltipBehavior tp3 = new TooltipBehavior();
        tp3.install(deleteBtn, new Tooltip("アイテムを削除します"));
        deleteBtn.setPrefWidth(200);
        deleteBtn.setPrefHeight(50);
        deleteBtn.setOnAction(e -> {
            // With nothing selected there is no target to delete, so the handler returns before
            // asking for confirmation.
            if(treeView.getSelectionModel().isEmpty()) {
                // 何も無いので処理しない
                return;
            }
            // 確認ダイアログを表示します。
            Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
            alert.setTitle("削除確認");
            alert.setContentText("本当に削除してよろしいですか？");
            alert.initOwner(getScene().getWindow());
            alert.initModality(Modality.WINDOW_MODAL);
            Optional<ButtonType> result = alert.showAndWait();
            // Deletion runs only when the user presses OK; any other button leaves the tree and
            // the files untouched.
            if(result.get() == ButtonType.OK) {
                deleteFile();
            }
            e.consume();
        });

        // 追加します。
        box.getChildren().addAll(addButton, folderButton, deleteBtn);
        return box;
    }

    /**
     * 新規アイテムダイアログを表示します。
     * @return ダイアログ情報
     */
    private Optional<DialogData> displayDialog() {
        // ----------------------------------------
        // ダイアログ
        // ----------------------------------------
        // ダイアログインスタンスを作成します。
        Dialog<DialogData> dialog = new Dialog<>();
        // The dialog is placed at an offset of 200 and 300 from the coordinates ResourceManager
        // reports, not centred on the owner window.
        dialog.setX(ResourceManager.getInstance().getX() + 200);
        dialog.setY(ResourceManager.getInstance().getY() + 300);
        dialog.setTitle("新規アイテムの作成");
        dialog.setHeaderText("新しいアイテムを作成します。 \n"
                + "アイテム名を入力してください。");
        dialog.setResizable(true);
        dialog.getDialogPane().setPrefSize(480, 320);


        // ----------------------------------------
        // ダイアログ内配置
        // ----------------------------------------
        // ラベルとテキストフィールドを作成します。
        GridPane grid = new GridPane();
        grid.setAlignment(Pos.CENTER);
        grid.setHgap(10);
        grid.setVgap(10);
        grid.setPadding(new Insets(20, 35, 20, 35));

        dialog.getDialogPane().setContent(grid);

        Label nameLab = new Label("アイテム名: ");
        TextField nameText = new TextField("新規アイテム");
        // Focus is requested later on the FX thread because the field is not yet in a showing
        // window at this point, so an immediate request would have no effect.
        Platform.runLater(()-> nameText.requestFocus());
        nameText.setPrefWidth(300);
        // グリッドに追加
        grid.add(nameLab, 1, 1);
        grid.add(nameText, 2, 1);
        // ボタンを追加
        ButtonType buttonTypeCancel = new ButtonType("キャンセル", ButtonBar.ButtonData.CANCEL_CLOSE);
        ButtonType buttonTypeOk = new ButtonType("決定", ButtonBar.ButtonData.OK_DONE);
        dialog.getDialogPane().getButtonTypes().addAll(buttonTypeCancel, buttonTypeOk);
        // 戻り値に値をセットします。
        dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
            @Override
            public DialogData call(ButtonType b) {
                // Only the 決定 button produces a DialogData; cancel or closing returns null, which
                // showAndWait turns into an empty Optional.
                if(b == buttonTypeOk) {
                    String name = nameText.getText();
                    // 値を返却します。
                    return new DialogData(name);
                }
                return null;
            }
        });
        // Owning and modality come from this pane's window, so the pane must already be in a scene
        // when the dialog opens.
        dialog.initOwner(getScene().getWindow());
        dialog.initModality(Modality.WINDOW_MODAL);

        // ダイアログを表示します。
        return dialog.showAndWait();
    }
    /**
     * 新規ディレクトリダイアログを表示します。
     * @return ダイアログ情報
     */
    private Optional<DialogData> displayDirDialog() {
        // ----------------------------------------
        // ダイアログ
        // ----------------------------------------
        // ダイアログインスタンスを作成します。
        Dialog<DialogData> dialog = new Dialog<>();
        // Same layout and result handling as displayDialog; only the title, header, label and
        // default text differ.
        dialog.setX(ResourceManager.getInstance().getX() + 200);
        dialog.setY(ResourceManager.getInstance().getY() + 300);
        dialog.setTitle("フォルダの作成");
        dialog.setHeaderText("新しいフォルダを作成します。 \n"
                + "フォルダ名を入力してください。");
        dialog.setResizable(true);
        dialog.getDialogPane().setPrefSize(480, 320);


        // ----------------------------------------
        // ダイアログ内配置
        // ----------------------------------------
        // ラベルとテキストフィールドを作成
        GridPane grid = new GridPane();
        grid.setAlignment(Pos.CENTER);
        grid.setHgap(10);
        grid.setVgap(10);
        grid.setPadding(new Insets(20, 35, 20, 35));

        dialog.getDialogPane().setContent(grid);

        Label nameLab = new Label("フォルダ名: ");
        TextField nameText = new TextField("新規フォルダ");
        Platform.runLater(()-> nameText.requestFocus());
        nameText.setPrefWidth(300);
        // グリッドに追加
        grid.add(nameLab, 1, 1);
        grid.add(nameText, 2, 1);
        // ボタンを追加
        ButtonType buttonTypeCancel = new ButtonType("キャンセル", ButtonBar.ButtonData.CANCEL_CLOSE);
        ButtonType buttonTypeOk = new ButtonType("決定", ButtonBar.ButtonData.OK_DONE);
        dialog.getDialogPane().getButtonTypes().addAll(buttonTypeCancel, buttonTypeOk);
        // 戻り値に値をセットします。
        dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
            @Override
            public DialogData call(ButtonType b) {
                // The name is passed on as typed; an empty string still gives a present Optional.
                if(b == buttonTypeOk) {
                    String name = nameText.getText();
                    // 値を返却します。
                    return new DialogData(name);
                }
                return null;
            }
        });
        dialog.initOwner(getScene().getWindow());
        dialog.initModality(Modality.WINDOW_MODAL);

        // ダイアログを表示します。
        return dialog.showAndWait();
    }

    /**
     * Reloads the tree from the DAO; the predicate is bound again because loadData returns a new
     * root object, and the old root's binding does not carry over.
     */
    @Override
    public void refresh() {
        try {
            modelRoot = treeDao.loadData();
         // 検索フィルタ実装
            modelRoot.predicateProperty().bind(
                    Bindings.createObjectBinding(this::searchTreeItemPredicate,
                filterField.textProperty()));
            // The new root replaces the old one in the view, so the previous selection and
            // expansion state are not kept.
            treeView.setRoot(modelRoot);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * ディレクトリを作成します。
     *
     * @param data ダイアログから取得した値
     * @return アイテム
     */
    private GadgetryCellModel createDir(DialogData data) {
        // This local shadows the field: it holds the folder name the user typed, while
        // this.seriesName still names the series for the DAO.
        String seriesName = data.getName();
        // ファイルアイテムを作成します。
        String uuid = Utility.getUUID(7);
        // A folder has no file on disk, so a fresh seven-argument UUID call fills the slot that
        // holds the file name for item files.
        GadgetryCellModel model = new GadgetryCellModel(FileType.DIRECTORY, uuid, seriesName);

        FilterableTreeItem<GadgetryCellModel> newItem = new FilterableTreeItem<>(model);

        try {
            // The new folder is placed by selection, using the same rule as createScene: file
            // selected goes to its parent, folder selected goes inside it, nothing selected goes
            // to the root.
            GadgetryTreeDAO dao = new GadgetryTreeDAO(this.seriesName);
            // ツリービューにアイテムを反映させます。
            if(!treeView.getSelectionModel().isEmpty()) {
                // 選択時はそのアイテムに追加します。
                @SuppressWarnings("unchecked")
                FilterableTreeItem<GadgetryCellModel> selectedItem
                = (FilterableTreeItem<GadgetryCellModel>)treeView.getSelectionModel().getSelectedItem();
                // Files cannot hold children; for example, with "a.gad" selected inside folder F,
                // the new folder becomes F's child, a sibling of "a.gad".
                if(selectedItem.getValue().getFileType() == FileType.FILE) {
                    // ファイルが選択されいれば親に追加します。
                    @SuppressWarnings("unchecked")
                    FilterableTreeItem<GadgetryCellModel> parent
                    = (FilterableTreeItem<GadgetryCellModel>)selectedItem.getParent();
                    parent.getInternalChildren().add(newItem);
                } else {
                    selectedItem.getInternalChildren().add(newItem);
                }
            } else {
                // 選択していない場合はrootに追加します。
                modelRoot.getInternalChildren().add(newItem);
            }
            // 保存します。
            dao.saveData(modelRoot);
        } catch(Exception e) {
            // A failure is only printed; no alert is shown, and the model is still returned even
            // if the tree was not saved.
            e.printStackTrace();
        }
        // Callers in this class ignore the returned model.
        return model;
    }

    /**
     * アイテムを作成します。
     *
     * @param data ダイアログから取得した値
     * @return アイテム
     */
    private GadgetryCellModel createScene(DialogData data) {
        // Shadows the field as in createDir; here the name typed by the user becomes both the tree
        // label and the item's text name.
        String seriesName = data.getName();
        // ファイルアイテムを作成します。
        String uuid = Utility.getUUID(7);
        // The file name is the UUID plus a ".gad" extension, so a UUID "k3f9a2b" gives
        // "k3f9a2b.gad", and the same string identifies the tree entry.
        String fileName = uuid + "." + "gad";

        GadgetryCellModel model = new GadgetryCellModel(FileType.FILE, fileName, seriesName);
        // ファイルを作成します。
        Path seriesPath = Utility.getSeriesPath(this.seriesName);
        // The path is built separately from GadgetryDAO's own write and is used only in the error
        // messages and to roll back the file.
        Path path = Utility.getPath(seriesPath.toString(), "gadgetry", fileName);
        try {
            // A new item starts with an empty description, and its file name links the stored
            // model to the tree entry.
            GadgetryModel gadgetryModel = new GadgetryModel();
            gadgetryModel.setFileName(fileName);
            gadgetryModel.setTextName(seriesName);
            gadgetryModel.setDescription("");
            GadgetryDAO dao2 = new GadgetryDAO(this.seriesName, fileName);
            // The item file is written first, so the tree never references a file that failed to
            // be created.
            dao2.saveData(gadgetryModel);
        } catch (Exception e) {
            e.printStackTrace();
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("エラー");
            alert.setHeaderText(null);
            alert.setContentText(path.toString() +" が作成できませんでした。\n"
                    + "ディレクトリが無いかアクセス権が無いか確認してください。");
            alert.initOwner(getScene().getWindow());
            alert.initModality(Modality.WINDOW_MODAL);
            // ＯＫをクリック時
            alert.showAndWait();
            // On a file write failure the tree is left untouched and null is returned after the
            // error alert.
            return null;
        }

        // ファイル作成に成功したら、ツリーを保存します。
        try {
            // This second phase runs only after the file exists and inserts the entry using the
            // same placement rule as createDir.
            GadgetryTreeDAO dao = new GadgetryTreeDAO(this.seriesName);
            // ツリービューに追加します。
            FilterableTreeItem<GadgetryCellModel> newItem = new FilterableTreeItem<>(model);
            // ツリービューにアイテムを反映させます。
            if(!treeView.getSelectionModel().isEmpty()) {
                // 選択時はそのアイテムに追加します。
                @SuppressWarnings("unchecked")
                FilterableTreeItem<GadgetryCellModel> selectedItem
                = (FilterableTreeItem<GadgetryCellModel>)treeView.getSelectionModel().getSelectedItem();
                if(selectedItem.getValue().getFileType() == FileType.FILE) {
                    // ファイルが選択されいれば親に追加します。
                    @SuppressWarnings("unchecked")
                    FilterableTreeItem<GadgetryCellModel> parent
                    = (FilterableTreeItem<GadgetryCellModel>)selectedItem.getParent();
                    parent.getInternalChildren().add(newItem);
                } else {
                    selectedItem.getInternalChildren().add(newItem);
                }
            } else {
                // 選択していない場合はrootに追加します。
                modelRoot.getInternalChildren().add(newItem);
            }
            // 保存します。
            dao.saveData(modelRoot);
        } catch(Exception e) {
            // If saving the tree fails, the just-written item file is deleted so no orphan file
            // remains on disk.
            try {
                e.printStackTrace();
                Files.delete(path);
                Alert alert = new Alert(Alert.AlertType.ERROR);
                alert.setTitle("エラー");
                alert.setHeaderText(null);
                alert.setContentText(path +" が作成できませんでした。\n"
                        + "ディレクトリが無いかアクセス権が無いか確認してください。");
                alert.initOwner(getScene().getWindow());
                alert.initModality(Modality.WINDOW_MODAL);
                // ＯＫをクリック時
                alert.showAndWait();
            } catch (Exception e1) {
                // Reached when the rollback delete itself fails; the alert asks the user to remove
                // the file by hand.
                e.printStackTrace();
                Alert alert = new Alert(Alert.AlertType.ERROR);
                alert.setTitle("エラー");
                alert.setHeaderText(null);
                alert.setContentText(path +"の作成に失敗しました。\n"
                        + "手動で削除してください。");
                alert.initOwner(getScene().getWindow());
                alert.initModality(Modality.WINDOW_MODAL);
                // ＯＫをクリック時
                alert.showAndWait();
            }
        }
        // The model is returned even when the tree save failed and was rolled back.
        return model;
    }

    /**
     * 選択されたファイルを削除します。
     */
    @SuppressWarnings("unchecked")
    public void deleteFile() {
        // The caller must ensure a selection exists; the delete button checks isEmpty before
        // confirming.
        FilterableTreeItem<GadgetryCellModel> selItem
        = (FilterableTreeItem<GadgetryCellModel>) treeView
        .getSelectionModel().getSelectedItem();
        // 選択されたモデルを取得します。
        GadgetryCellModel model = treeView.getSelectionModel().getSelectedItem().getValue();
        // ツリービューから該当IDを削除します。
        FilterableTreeItem<GadgetryCellModel> parent
        = (FilterableTreeItem<GadgetryCellModel>)treeView.getSelectionModel().getSelectedItem().getParent();
        // The entry is unlinked from its parent by ID before any file work, so the tree view
        // changes even if a file delete later fails.
        parent.deleteItem(model.getID());
        // scenarioのパスを取得します。
        scenarioPath = Utility.getSeriesPath(seriesName);
        // scenarioPath is refreshed just above from the series name; deletTreeItem depends on that
        // field being set first.
        if(model.getFileType() == FileType.FILE) {
            Path path = Utility.getPath(scenarioPath, "gadgetry", model.getFileName());
            // When the file exists, the tree is saved only after the delete succeeds, so a failed
            // delete shows an alert and leaves the saved tree still listing the entry.
            if(Files.exists(path)) {
                try {
                    // ファイルを削除します。
                    Files.delete(path);
                    GadgetryTreeDAO dao = new GadgetryTreeDAO(seriesName);
                    // The whole tree is saved from modelRoot, which no longer contains the removed
                    // entry.
                    dao.saveData(modelRoot);
                } catch (Exception e) {
                    e.printStackTrace();
                    Alert alert = new Alert(Alert.AlertType.ERROR);
                    alert.setTitle("エラー");
                    alert.setHeaderText(null);
                    alert.setContentText(path +" が削除できませんでした。");
                    alert.initOwner(getScene().getWindow());
                    alert.initModality(Modality.WINDOW_MODAL);
                    // ＯＫをクリック時
                    alert.showAndWait();
                }
            } else {
                // ファイルが無い場合
                try {
                    // ツリーを保存します。
                    GadgetryTreeDAO dao = new GadgetryTreeDAO(seriesName);
                    // A file that is already gone is not an error; the tree is simply saved
                    // without the entry.
                    dao.saveData(modelRoot);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                // selItem still holds its children after being unlinked from its parent, so this
                // walks the folder's full subtree and deletes every item file inside it.
                for(TreeItem<GadgetryCellModel> child : selItem.getInternalChildren()) {
                    TreeItem<GadgetryCellModel> item = child;
                    deletTreeItem(item);
                }
                // The tree is saved only if every file delete in the subtree succeeded; the first
                // IOException skips the save and shows the alert.
                GadgetryTreeDAO dao = new GadgetryTreeDAO(seriesName);
                dao.saveData(modelRoot);
            } catch (Exception e) {
                e.printStackTrace();
                Alert alert = new Alert(Alert.AlertType.ERROR);
                alert.setTitle("エラー");
                alert.setHeaderText(null);
                alert.setContentText(selItem.getValue().getName() +" が削除できませんでした。");
                alert.initOwner(getScene().getWindow());
                alert.initModality(Modality.WINDOW_MODAL);
                // ＯＫをクリック時
                alert.showAndWait();
            }
        }

        // The selection is cleared in every branch so the next delete or add does not target the
        // removed entry.
        treeView.getSelectionModel().clearSelection();
    }
    /**
     * ツリーアイテムを削除します。
     * @param item ツリーアイテム
     * @throws IOException 例外
     */
    private void deletTreeItem(TreeItem<GadgetryCellModel> item) throws IOException {
        // Recurses through folders and deletes only item files; folder entries have nothing on
        // disk, and files already missing are skipped by deleteIfExists.
        if(item.getValue().getFileType() == FileType.FILE) {
            // ファイル削除
            Files.deleteIfExists(Utility.getPath(scenarioPath, "gadgetry",
                    item.getValue().getFileName()));
        } else {
            // The cast assumes every folder node is a FilterableTreeItem, which holds for items
            // built by this class.
            for(TreeItem<GadgetryCellModel> child : ((FilterableTreeItem<GadgetryCellModel>) item).getInternalChildren()) {
                TreeItem<GadgetryCellModel> childItem = child;
                deletTreeItem(childItem);
            }
        }
    }

    /**
     * ダイアログ情報
     *
     */
    private class DialogData {
        /**
         * Carries the single name typed in either dialog from the result converter to the button
         * handler.
         */
        private String name;

        /**
         * コンストラクタ
         * @param name 名前
         */
        DialogData(String name) {
            this.name = name;
        }

        /**
         * May return an empty string if the user cleared the field before confirming.
         */
        public String getName() {
            return name;
        }
    }

}
