/*
 * Builds the JavaFX screen that lists one series' buildings as a searchable tree and lets the user
 * open, add, group and delete them. The tree is loaded into modelRoot through a BuildingTreeDAO.
 * Every add or delete edits modelRoot's internal children and then saves the whole root back
 * through a DAO. The text in filterField feeds a predicate bound on the root, so typing re-filters
 * the tree. Double-clicking a file entry opens the building editor. The two dialog methods hand a
 * DialogData name to createDir or createScene.
 */
package co.weldebex.view.series.building;

import co.weldebex.constant.FileType;
import co.weldebex.constant.ResourceType;
import co.weldebex.dao.series.building.BuildingDAO;
import co.weldebex.dao.series.building.BuildingModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.CreatePaneArg;
import co.weldebex.view.CreatePaneManage;
import co.weldebex.view.IViewPane;
import co.weldebex.view.SeriesButtonPane;
import co.weldebex.view.series.building.dao.BuildingTreeDAO;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.value.ObservableValue;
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
 * Pane for one series. The series name fixed at construction drives every load, save and file path
 * it uses.
 */
public class BuildingPane extends AnchorPane implements IViewPane {

	 /**
     * 現在開いているシリーズ名
     */
    private String seriesName;

    /**
     * シリーズのパス
     */
    private Path scenarioPath;
    
    /**
     * 建築物一覧テキストフィルター
     */
    private TextField filterField;

    /**
     * 建築物一覧ツリー
     */
    private TreeView<BuildingCellModel> treeView;
    /**
     * Root of the tree on screen. refresh replaces it, and every insert, removal and save goes
     * through this instance.
     */
    private FilterableTreeItem<BuildingCellModel> modelRoot;
    /**
     * Created once in createTreeView and reused by refresh. It stays null if its constructor threw
     * there.
     */
    private BuildingTreeDAO treeDao;
    
    /**
     *  詳細表示のためのプルダウンペインを開いた際にキャッシュに保持しておく用
     */
    private Map<String, BuildingCellModel> cache = new HashMap<>();

    
    public BuildingPane(String seriesName) {
        // The build order below matters: createFileter must run before createTreeView, because the
        // tree's predicate binding reads filterField, which would still be null otherwise.
        super();

        // Must be set before any create method runs, since each of them reads seriesName.
        this.seriesName = seriesName;
        
        HBox hbox = new HBox();
        hbox.setSpacing(10);
        // Anchoring all four sides at 10 px makes the row fill the pane with a fixed margin.
        AnchorPane.setTopAnchor(hbox, 10.0);
        AnchorPane.setLeftAnchor(hbox, 10.0);
        AnchorPane.setRightAnchor(hbox, 10.0);
        AnchorPane.setBottomAnchor(hbox, 10.0);
        this.getChildren().add(hbox);

        hbox.getChildren().add(this.createCategoryButton());
        
        VBox rightPane = new VBox();
        rightPane.setSpacing(10.0);
        
        hbox.getChildren().add(rightPane);
        // The right column takes all spare width, so the category accordion on the left keeps its
        // preferred width.
        HBox.setHgrow(rightPane, Priority.ALWAYS);
        rightPane.getChildren().add(this.createPankuzu());
        rightPane.getChildren().add(this.createFileter());
        rightPane.getChildren().add(this.createTreeView());
        rightPane.getChildren().add(this.createActionButton());
    }

    /**
     * カテゴリーボタン生成
     * @return
     */
    private Node createCategoryButton() {
        Accordion accordion = new Accordion();
        SeriesButtonPane seriesButtonPane = new SeriesButtonPane(this.seriesName);
        // The accordion holds only the series button pane and starts with it expanded.
        accordion.getPanes().add(seriesButtonPane);
        accordion.setExpandedPane(seriesButtonPane);
        return accordion;
    }
    
    /**
     * パンくず生成
     * @return
     */
    private Node createPankuzu() {
        HBox layout = new HBox();
        // Negative top and bottom padding tightens the breadcrumb row against its neighbours.
        layout.setPadding(new Insets(-5.0, 0.0, -5.0, 0.0));
        layout.setAlignment(Pos.CENTER_LEFT);
        layout.setSpacing(3.0);
        
        String realName = this.seriesName;
        Hyperlink pankuzu1 = new Hyperlink(realName);
        // Names longer than 17 characters get a negative right padding to close the gap before the
        // ">" label. The 150 px max width keeps long names from widening the row.
        if (realName.length() > 17) {
            pankuzu1.setPadding(new Insets(0.0, -4.0, 0.0, 0.0));
        }
        pankuzu1.setFont(new Font(10));
        pankuzu1.setMaxWidth(150);
        // Clicking the series name replaces the centre content with the TITLE_LIST pane for the
        // same series.
        pankuzu1.setOnMouseClicked(e -> {
            Node node = CreatePaneManage.createPane(new CreatePaneArg(ResourceType.TITLE_LIST, this.seriesName));
            ResourceManager.getInstance().changeCenterContent(node);
        });
        layout.getChildren().add(pankuzu1);
        
        Label pankuzuName2 = new Label(">");
        pankuzuName2.setFont(new Font(10));
        layout.getChildren().add(pankuzuName2);
        
        Label pankuzuName3 = new Label("建築物");
        pankuzuName3.setFont(new Font(12));
        // The last crumb is the current screen, shown in red and slightly larger.
        pankuzuName3.setTextFill(Color.RED);
        layout.getChildren().add(pankuzuName3);
        
        return layout;
    }

    /**
     * タイトルリストフィルター生成
     * @return
     */
    private Node createFileter() {
        HBox layout = new HBox();
        layout.setAlignment(Pos.CENTER);
        
        Label label = new Label("検索：");
        layout.getChildren().add(label);
        
        // Kept as a field because setSearchText, the predicate binding and noticeSearch all read
        // it.
        this.filterField = new TextField();
        HBox.setHgrow(this.filterField, Priority.ALWAYS);
        layout.getChildren().add(this.filterField);
        
        return layout;
    }

    /**
     * Setting the text fires the filter binding, so the tree re-filters at once. It must only be
     * called after construction, when filterField exists.
     */
    public void setSearchText(String text) {
        this.filterField.setText(text);
    }

    /**
     * タイトルリスト生成
     * @return
     */
    private Node createTreeView() {
        this.treeView = new TreeView<>();
        // The root is hidden, so its children appear as the first level.
        this.treeView.setShowRoot(false);
        VBox.setVgrow(this.treeView, Priority.ALWAYS);
        
        // 存在するタイトルをロード
        try {
        	// On any load failure the stack trace is printed and an empty root with a null value
        	// is used, so the pane still builds.
        	this.treeDao = new BuildingTreeDAO(this.seriesName);
        	modelRoot = treeDao.loadData();
        } catch (Exception e) {
            e.printStackTrace();
            modelRoot = new FilterableTreeItem<>(null);
        }
        
        // フィルターをセット
        modelRoot.predicateProperty().bind((ObservableValue<? extends TreeItemPredicate<BuildingCellModel>>) Bindings.createObjectBinding(
                () -> this.searchTreeItemPredicate(),
                this.filterField.textProperty())
        );
        // The root has to be expanded for its children to be listed while the root itself is
        // hidden.
        modelRoot.setExpanded(true);
        treeView.setRoot(modelRoot);
        this.treeView.setCellFactory((TreeView<BuildingCellModel> p) -> {
            // Every cell receives this pane, its tree view, the same shared cache map and the
            // series name.
            return new BuildingCell(this, p, cache, this.seriesName);
        });
        
        this.treeView.setOnMouseClicked(e -> {
            // Only the primary button counts, and any click count of two or more qualifies, so a
            // triple click also opens.
            boolean doubleClick = e.getButton().equals(MouseButton.PRIMARY) && e.getClickCount() >= 2;
            if (doubleClick && this.treeView.getSelectionModel().getSelectedItem() != null) {
                BuildingCellModel cellModel = this.treeView.getSelectionModel().getSelectedItem().getValue();
                // Folder entries are ignored. A FILE entry opens the editor named by class string
                // with its file name, for example "a1b2c3d.bid".
                if (cellModel.getFileType() == FileType.FILE) {
                    // ファイルを開く
                    EditorArgs args = new EditorArgs("co.weldebex.editor.series.building.BuildingEditor", this.seriesName, cellModel.getFileName());
                    ResourceManager.getInstance().createEditor(args);
                }
            }
            // The click is consumed whether or not anything opened.
            e.consume();
        });
        
        return this.treeView;
    }
    
    /**
     * フィルター条件生成
     * @return
     */
    private TreeItemPredicate<BuildingCellModel> searchTreeItemPredicate() {
        // A null or empty filter yields a null predicate, so the bound root predicate becomes
        // null.
        if (this.filterField.getText() == null || this.filterField.getText().isEmpty()) {
            return null;
        }
        // The method reference reads filterField on each call, so it always tests the current
        // text.
        return this::noticeSearch;
    }
    
    /**
     * フィルター条件による表示確認
     * @param parent
     * @param value
     * @return
     */
    private boolean noticeSearch(TreeItem<BuildingCellModel> parent, BuildingCellModel value) {
        String text = this.filterField.getText();
        // Case-insensitive substring match on the display name: the filter "TOWER" matches the
        // name "Old tower". Otherwise the entry's tags are tested by SearchText.expr with the
        // filter text, starting at 0.
        if (value.getName().toLowerCase().contains(text.toLowerCase())) {
            return true;
        }
        return new SearchText().expr(value.getTags(), this.filterField.getText(), 0);
    }
    
    /**
     * 各種ボタン生成
     * @return
     */
    private Node createActionButton() {
        HBox layout = new HBox();
        // Row holding the add-building, add-folder and delete buttons.
        layout.setPadding(new Insets(10.0, 10.0, 10.0, 10.0));
        layout.setSpacing(10.0);
        
        // フォルダ追加
        Button addDirButton = new Button();
        // The icon is looked up on the classpath. getResource returns null when the file is
        // absent, and toString would then throw.
        Image imageAddDir = new Image(this.getClass().getResource("/assets/image/common/folder_add.png").toString());
        addDirButton.setGraphic(new ImageView(imageAddDir));
        addDirButton.setStyle("-fx-padding: 3 3 3 3;");
        new TooltipBehavior().install(addDirButton, new Tooltip("フォルダを追加します"));
        addDirButton.setPrefWidth(200.0);
        addDirButton.setPrefHeight(50.0);
        addDirButton.setOnAction((ActionEvent event) -> {
        	// An empty Optional means the dialog was cancelled, and nothing is created.
        	Optional<DialogData> result = this.displayDirDialog();
            if (result.isPresent()) {
            	this.createDir(result.get());
            }
            event.consume();
        });
        
        // 建築物追加
        Button addButton = new Button();
        Image imageAdd = new Image(this.getClass().getResource("/assets/image/common/page_add.png").toString());
        addButton.setGraphic(new ImageView(imageAdd));
        addButton.setStyle("-fx-padding: 3 3 3 3;");
        new TooltipBehavior().install(addButton, new Tooltip("新しい建築物を追加します"));
        addButton.setPrefWidth(200.0);
        addButton.setPrefHeight(50.0);
        addButton.setOnAction((ActionEvent event) -> {
        	
        	// ライセンスチェック
    		if (!Utility.isProductVersion(modelRoot.getChildren().size())) {
        		// The gate passes the number of direct children of modelRoot. When
        		// Utility.isProductVersion rejects that count, this notice is shown and no dialog
        		// opens.
        		Alert alert = new Alert(Alert.AlertType.INFORMATION);
        		alert.initOwner(this.getScene().getWindow());
        		alert.initModality(Modality.WINDOW_MODAL);
        		alert.setTitle("確認");
        		alert.setContentText("ライセンスキーが登録されていないため制限がかかっています");
        		alert.showAndWait();
        		return;
        	}
        	
            Optional<DialogData> result = this.displayDialog();
            if (result.isPresent()) {
            	// createScene writes the building file first and only then adds the entry to the
            	// tree.
            	this.createScene(result.get());
            }
            event.consume();
            
        });
        
        // ファイル削除
        Button deleteButton = new Button();
        Image imageDelete = new Image(this.getClass().getResource("/assets/image/scenario/script/delete.png").toString());
        deleteButton.setGraphic(new ImageView(imageDelete));
        deleteButton.setStyle("-fx-padding: 3 3 3 3;");
        new TooltipBehavior().install(deleteButton, new Tooltip("建築物を削除します"));
        deleteButton.setPrefWidth(200.0);
        deleteButton.setPrefHeight(50.0);
        deleteButton.setOnAction((ActionEvent event) -> {
        	// With nothing selected the button does nothing, which keeps deleteFile's precondition
        	// of a selection.
        	if (this.treeView.getSelectionModel().isEmpty()) {
        		return;
        	}
        	
        	Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        	
        	alert.setTitle("削除確認");
            alert.setContentText("本当に削除してよろしいですか？");
            alert.initOwner(this.getScene().getWindow());
            alert.initModality(Modality.WINDOW_MODAL);
            
            // Only an explicit OK deletes. Any other button leaves the tree and the disk
            // untouched.
            if (alert.showAndWait().get() == ButtonType.OK) {
            	this.deleteFile();
            }
            event.consume();
        });
        // Display order is add building, add folder, delete, which differs from the order the
        // buttons were built.
        layout.getChildren().addAll(addButton, addDirButton, deleteButton);
        
        return layout;
    }
    /**
     * Asks for a new building name. The dialog is placed 200 px right and 300 px below the
     * position reported by ResourceManager, and the field is prefilled.
     */
    private Optional<DialogData> displayDialog() {
        Dialog<DialogData> dialog = new Dialog<>();
        double x = ResourceManager.getInstance().getX() + 200;
        double y = ResourceManager.getInstance().getY() + 300;
        dialog.setX(x);
        dialog.setY(y);
        dialog.setTitle("新規建築物の作成");
        dialog.setHeaderText("新しい建築物を作成します。 \n建築物名を入力してください。");
        dialog.setResizable(true);
        dialog.getDialogPane().setPrefSize(480, 320);
        
        GridPane grid = new GridPane();
        grid.setAlignment(Pos.CENTER);
        grid.setHgap(10);
        grid.setVgap(10);
        grid.setPadding(new Insets(20, 35, 20, 35));
        dialog.getDialogPane().setContent(grid);

        Label label = new Label("建築物名: ");
        final TextField text = new TextField("新規建築物");
        // Focus is requested later because the field can only take focus once the dialog is
        // showing.
        Platform.runLater(text::requestFocus);
        text.setPrefWidth(300);
        
        grid.add(label, 1, 1);
        grid.add(text, 2, 1);

        ButtonType cancelButton = new ButtonType("キャンセル", ButtonBar.ButtonData.CANCEL_CLOSE);
        final ButtonType buttonTypeOk = new ButtonType("決定", ButtonBar.ButtonData.OK_DONE);
        dialog.getDialogPane().getButtonTypes().addAll(cancelButton, buttonTypeOk);

        dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
            @Override
            public DialogData call(ButtonType buttonType) {
                // Only the OK button produces a DialogData. Returning null for cancel or close
                // makes showAndWait return an empty Optional.
                if (buttonType == buttonTypeOk) {
                    return new DialogData(text.getText());
                } else {
                    return null;
                }
            }
        });
        // Needs this pane to be attached to a scene, because getScene() would otherwise be null
        // here.
        dialog.initOwner(this.getScene().getWindow());
        dialog.initModality(Modality.WINDOW_MODAL);
        return dialog.showAndWait();
    }
    
    /**
     * Same layout and result rules as displayDialog, with folder wording and a folder default
     * name.
     */
    private Optional<DialogData> displayDirDialog() {
        Dialog<DialogData> dialog = new Dialog<>();
        double x = ResourceManager.getInstance().getX() + 200;
        double y = ResourceManager.getInstance().getY() + 300;
        dialog.setX(x);
        dialog.setY(y);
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
        final TextField text = new TextField("新規フォルダ");
        Platform.runLater(text::requestFocus);
        text.setPrefWidth(300);
        
        grid.add(label, 1, 1);
        grid.add(text, 2, 1);

        ButtonType cancelButton = new ButtonType("キャンセル", ButtonBar.ButtonData.CANCEL_CLOSE);
        final ButtonType buttonTypeOk = new ButtonType("決定", ButtonBar.ButtonData.OK_DONE);
        dialog.getDialogPane().getButtonTypes().addAll(cancelButton, buttonTypeOk);

        dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
            @Override
            public DialogData call(ButtonType buttonType) {
                if (buttonType == buttonTypeOk) {
                    return new DialogData(text.getText());
                } else {
                    return null;
                }
            }
        });
        dialog.initOwner(this.getScene().getWindow());
        dialog.initModality(Modality.WINDOW_MODAL);
        return dialog.showAndWait();
    }
    
    @Override
    public void refresh() {
    	try {
            modelRoot = treeDao.loadData();
            modelRoot.predicateProperty().bind((ObservableValue<? extends TreeItemPredicate<BuildingCellModel>>) Bindings.createObjectBinding(
                    () -> this.searchTreeItemPredicate(),
                    this.filterField.textProperty())
            );
            treeView.setRoot(modelRoot);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * フォルダ作成
     * @param dialogData
     * @return
     */
    private BuildingCellModel createDir(DialogData dialogData) {
    	// Creates a DIRECTORY entry whose ID comes from Utility.getUUID(7). A selected file puts
    	// it beside that file, a selected folder puts it inside, and no selection puts it at top
    	// level. A save failure is only printed, and the model is still returned.
    	String textName = dialogData.getName();
    	
        // ツリービューに追加
		String id = Utility.getUUID(7);
		BuildingCellModel model = new BuildingCellModel(FileType.DIRECTORY, id, textName);
		FilterableTreeItem<BuildingCellModel> item = new FilterableTreeItem<BuildingCellModel>(model);
        try {
        	// A fresh DAO for the series is used rather than the treeDao field.
        	BuildingTreeDAO treeDao = new BuildingTreeDAO(this.seriesName);
        	if (!this.treeView.getSelectionModel().isEmpty()) {
                FilterableTreeItem<BuildingCellModel> current = (FilterableTreeItem<BuildingCellModel>)this.treeView.getSelectionModel().getSelectedItem();
                if (current.getValue().getFileType() == FileType.FILE) {
                    // A top-level file's parent is modelRoot, so the folder then lands at top
                    // level.
                    FilterableTreeItem<BuildingCellModel> parent = (FilterableTreeItem<BuildingCellModel>)current.getParent();
                    parent.getInternalChildren().add(item);
                } else {
                	current.getInternalChildren().add(item);
                }
            } else {
            	modelRoot.getInternalChildren().add(item);
            }
            // The whole tree is saved, not just the new node.
            treeDao.saveData(modelRoot);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }
    
    /**
     * 建築物オブジェクト作成
     * @param dialogData
     * @return
     */
    private BuildingCellModel createScene(DialogData dialogData) {
    	// Two steps: write the building file, then insert and save the tree entry. A failure in
    	// the first step shows an error and returns null. A failure in the second deletes the
    	// just-written file.
    	String textName = dialogData.getName();
    	String id = Utility.getUUID(7);
    	// The file name is the ID plus ".bid": an ID of "a1b2c3d" gives "a1b2c3d.bid".
    	String fileName = id + "." + "bid";
		BuildingCellModel model = new BuildingCellModel(FileType.FILE, fileName, textName);
		
		String seriesPath = Utility.getSeriesPath(this.seriesName).toString();
		// Path under the series' "building" folder. It is used for error messages and to remove
		// the file if the tree save fails.
		Path filePath = Utility.getPath(seriesPath, "building", fileName);
        // ファイル情報を保存
		try {
    		// A new building starts with an empty description and the entered name.
    		BuildingModel buildingModel = new BuildingModel();
    		buildingModel.setFileName(fileName);
    		buildingModel.setTextName(textName);
    		buildingModel.setDescription("");
        	BuildingDAO dao = new BuildingDAO(this.seriesName, fileName);
        	dao.saveData(buildingModel);
        } catch (Exception e) {
        	e.printStackTrace();
        	// ファイルが作成できません！
    		Alert alert = new Alert(Alert.AlertType.ERROR);
    		
    		alert.setTitle("エラー");
    		alert.setHeaderText(null);
    		alert.setContentText(filePath.toString() + " が作成できませんでした。\nディレクトリが無いかアクセス権が無いか確認してください。");
    		alert.initOwner(this.getScene().getWindow());
    		alert.initModality(Modality.WINDOW_MODAL);
    		alert.showAndWait();
        	return null;
        }
		
        // ツリービューに追加
        try {
        	BuildingTreeDAO treeDao = new BuildingTreeDAO(this.seriesName);
            // Same placement rule as createDir: beside a selected file, inside a selected folder,
            // or at top level.
            FilterableTreeItem<BuildingCellModel> item = new FilterableTreeItem<BuildingCellModel>(model);
            
            if (!this.treeView.getSelectionModel().isEmpty()) {
                FilterableTreeItem<BuildingCellModel> current = (FilterableTreeItem<BuildingCellModel>)this.treeView.getSelectionModel().getSelectedItem();
                if (current.getValue().getFileType() == FileType.FILE) {
                    FilterableTreeItem<BuildingCellModel> parent = (FilterableTreeItem<BuildingCellModel>)current.getParent();
                    parent.getInternalChildren().add(item);
                } else {
                	current.getInternalChildren().add(item);
                }
            } else {
            	modelRoot.getInternalChildren().add(item);
            }
            treeDao.saveData(modelRoot);

        } catch (Exception e) {
        	try {
	        	e.printStackTrace();
	        	// Undo of the first step, so no file is left without a tree entry. If this delete
	        	// itself fails, the user is asked to remove the file by hand.
	        	Files.delete(filePath);
	        	// ファイルが作成できません！
	    		Alert alert = new Alert(Alert.AlertType.ERROR);
	    		
	    		alert.setTitle("エラー");
	    		alert.setHeaderText(null);
	    		alert.setContentText(filePath + " が作成できませんでした。\nディレクトリが無いかアクセス権が無いか確認してください。");
	    		alert.initOwner(this.getScene().getWindow());
	    		alert.initModality(Modality.WINDOW_MODAL);
	    		alert.showAndWait();
            } catch (Exception e2) {
            	e.printStackTrace();
            	// 手動で削除してください
	    		Alert alert = new Alert(Alert.AlertType.ERROR);
	    		
	    		alert.setTitle("エラー");
	    		alert.setHeaderText(null);
	    		alert.setContentText(filePath + "の作成に失敗しました。\n手動で削除してください。");
	    		alert.initOwner(this.getScene().getWindow());
	    		alert.initModality(Modality.WINDOW_MODAL);
	    		alert.showAndWait();
            }
        }
        // The model is returned even when the tree save failed and the file was rolled back.
        return model;
    }
    
    /**
     * 建築物削除処理
     */
    public void deleteFile() {
        // Precondition: an item must be selected. The item is unlinked from its parent by ID
        // before any disk work, so it leaves the tree even if file deletion then fails.
        FilterableTreeItem<BuildingCellModel> current = (FilterableTreeItem<BuildingCellModel>)this.treeView.getSelectionModel().getSelectedItem();
        BuildingCellModel cellModel = this.treeView.getSelectionModel().getSelectedItem().getValue();
        FilterableTreeItem<BuildingCellModel> parent = (FilterableTreeItem<BuildingCellModel>)this.treeView.getSelectionModel().getSelectedItem().getParent();
        parent.deleteItem(cellModel.getID());
        if (cellModel.getFileType() == FileType.FILE) {
        	// Stored in the field because deletTreeItem reads scenarioPath.
        	scenarioPath = Utility.getSeriesPath(this.seriesName);
        	Path targetPath = Utility.getPath(scenarioPath, "building", cellModel.getFileName());
        	// A file already missing from disk is not an error, and the tree is still saved.
        	if (Files.exists(targetPath)) {
		        try {
		        	Files.delete(targetPath);
		        	BuildingTreeDAO treeDao = new BuildingTreeDAO(this.seriesName);
		            treeDao.saveData(modelRoot);
		        } catch (Exception e) {
		        	e.printStackTrace();
		        	// ファイルが削除できません！
		    		Alert alert = new Alert(Alert.AlertType.ERROR);
		    		
		    		alert.setTitle("エラー");
		    		alert.setHeaderText(null);
		    		alert.setContentText(targetPath + " が削除できませんでした。");
		    		alert.initOwner(this.getScene().getWindow());
		    		alert.initModality(Modality.WINDOW_MODAL);
		    		alert.showAndWait();
		        }
	        } else {
	        	try {
		            BuildingTreeDAO treeDao = new BuildingTreeDAO(this.seriesName);
		            treeDao.saveData(modelRoot);
	        	} catch (Exception e) {
	        		e.printStackTrace();
	        	}
	        }
        } else {
        	scenarioPath = Utility.getSeriesPath(this.seriesName);
        	try {
                // The removed folder item still holds its children, so its files can be deleted
                // from disk after it has been unlinked.
                for (TreeItem<BuildingCellModel> item : current.getInternalChildren()) {
                	deletTreeItem(item);
                }
	        	BuildingTreeDAO treeDao = new BuildingTreeDAO(this.seriesName);
	            treeDao.saveData(modelRoot);
            } catch (Exception e) {
            	e.printStackTrace();
            	// フォルダが削除できません！
	    		Alert alert = new Alert(Alert.AlertType.ERROR);
	    		
	    		alert.setTitle("エラー");
	    		alert.setHeaderText(null);
	    		alert.setContentText(current.getValue().getName() + " が削除できませんでした。");
	    		alert.initOwner(this.getScene().getWindow());
	    		alert.initModality(Modality.WINDOW_MODAL);
	    		alert.showAndWait();
            }
        }

        // Selection is cleared so later actions don't target the removed item.
        this.treeView.getSelectionModel().clearSelection();
    }
    
    /**
     * ツリー内削除
     * @param item
     * @throws IOException 
     */
    private void deletTreeItem(TreeItem<BuildingCellModel> item) throws IOException {
    	
    	// Walks a subtree depth-first and deletes each FILE entry's file. deleteIfExists skips
    	// files that are already gone. The first IOException stops the walk and propagates to
    	// deleteFile.
    	if (item.getValue().getFileType() == FileType.FILE) {
    		Files.deleteIfExists(Utility.getPath(scenarioPath, "building", item.getValue().getFileName()));
    	} else {
    		// Assumes every folder node is a FilterableTreeItem, since it reads internal rather
    		// than visible children.
    		for (TreeItem<BuildingCellModel> child : ((FilterableTreeItem<BuildingCellModel>) item).getInternalChildren()) {
    			deletTreeItem(child);
            }
    	}
    }
    /**
     * ダイアログデータ
     */
    private class DialogData {

        /**
         * 入力された名前
         */
        private String name;

        /**
         * ダイアログデータ
         * @param name 入力された名前
         */
        DialogData(String name) {
            this.name = name;
        }

        /**
         * Returns the name exactly as typed, without trimming or checks, so an empty name reaches
         * createDir or createScene.
         */
        public String getName() {
            return name;
        }
    }
}
