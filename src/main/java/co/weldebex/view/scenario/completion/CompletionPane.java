/*
 * Builds a screen showing one scenario's completed-draft entries as a tree, with an accordion of
 * series, title and scenario button panes beside it, a row of links that switch the center content
 * to each parent level, and a delete button. The tree is loaded through CompletionTreeDAO in the
 * constructor, and refresh() reloads it with the DAO kept in treeDao. Double-clicking an entry
 * asks ResourceManager to open an editor on its file name. Deleting removes the entry from its
 * parent item, deletes its file under the scenario's "finaldraft" folder, and writes all of
 * modelRoot back to the tree file.
 */
package co.weldebex.view.scenario.completion;

import co.weldebex.constant.ResourceType;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.CreatePaneArg;
import co.weldebex.view.CreatePaneManage;
import co.weldebex.view.IViewPane;
import co.weldebex.view.ScenarioButtonPane;
import co.weldebex.view.SeriesButtonPane;
import co.weldebex.view.TitleButtonPane;
import co.weldebex.view.scenario.completion.dao.CompletionTreeDAO;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Accordion;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeView;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.AnchorPane;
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
import utility.tooltip.TooltipBehavior;

public class CompletionPane extends AnchorPane implements IViewPane {
    private String seriesName;
    private String titleName;
    private String scenarioName;
    private TreeView<CompletionCellModel> treeView;
    private FilterableTreeItem<CompletionCellModel> modelRoot;
    private CompletionTreeDAO treeDao;
    /**
     * One map handed to every CompletionCell the cell factory creates, so all cells share this
     * same instance.
     */
    private Map<String, CompletionCellModel> cache = new HashMap<String, CompletionCellModel>();
    
    public CompletionPane(String series, String title, String scenario) {
        //保持
        this.seriesName = series;
        this.titleName = title;
        this.scenarioName = scenario;
        
        //***** HOLDERに表示 *****
        HBox holder = new HBox();
        holder.setSpacing(10);
        // Anchoring 10 on all four sides makes the holder stretch with this pane.
        setTopAnchor(holder, 10.0);
        setLeftAnchor(holder, 10.0);
        setRightAnchor(holder, 10.0);
        setBottomAnchor(holder, 10.0);
        getChildren().add(holder);
        
        //***** ボタンパネルを格納するアコーディオンを作成 *****        
        //アコーディオン作成
        Accordion accoArea = new Accordion();
        //シリーズ->タイトル->シナリオパネルを追加
        SeriesButtonPane seriesPane = new SeriesButtonPane(series);
        accoArea.getPanes().add(seriesPane);
        TitleButtonPane titlePane = new TitleButtonPane(series, title);
        accoArea.getPanes().add(titlePane);
        ScenarioButtonPane scenarioPane = new ScenarioButtonPane(series, title, scenario);
        accoArea.getPanes().add(scenarioPane);
        // The scenario pane is the one shown open, since this screen sits at scenario level.
        accoArea.setExpandedPane(scenarioPane);
        //アコーディオンを表示
        holder.getChildren().add(accoArea);
        
        //***** 本体エリア（ツリー・ボタン）を配置 *****
        //エリア作成
        VBox bodyArea = new VBox();
        bodyArea.setSpacing(10);
        holder.getChildren().add(bodyArea);
        // The body takes whatever width the accordion leaves.
        HBox.setHgrow(bodyArea, Priority.ALWAYS);
        
        //***** 階層リンク部（パネルのリンク）の作成 *****
        //入れ物
        HBox navArea = new HBox();
        // Negative top and bottom padding pulls the link row tighter against its neighbours.
        navArea.setPadding(new Insets(-5, 0, -5, 0));
        navArea.setAlignment(Pos.CENTER_LEFT);
        navArea.setSpacing(3);
        
        //シリーズ
        Hyperlink hl1 = new Hyperlink(series);
        // A 7-character name gets right padding of -4, pulling the ">" after it closer; a name of
        // 6 characters or fewer keeps the default padding.
        if(series.length() > 6) {hl1.setPadding(new Insets(0, -4, 0, 0));}//文字数により位置補正
        hl1.setFont(new Font(10));
        // Each link is capped at 50 wide, so all three levels fit on one row.
        hl1.setMaxWidth(50);
        // Clicking the series link replaces the center content with that series' title list.
        hl1.setOnMouseClicked(e -> {
            Node n = CreatePaneManage.createPane(new CreatePaneArg(ResourceType.TITLE_LIST, series));
            ResourceManager.getInstance().changeCenterContent(n);
        });
        navArea.getChildren().add(hl1);
        Label sep1 = new Label(">");
        sep1.setFont(new Font(10));
        navArea.getChildren().add(sep1);
        
        //タイトル
        Hyperlink hl2 = new Hyperlink(title);
        if(title.length() > 6) {hl2.setPadding(new Insets(0, -4, 0, 0));}//文字数により位置補正
        hl2.setFont(new Font(10));
        hl2.setMaxWidth(50);
        hl2.setOnMouseClicked(e -> {
            // The title link goes to the scenario list for this series and title.
            Node n = CreatePaneManage.createPane(new CreatePaneArg(ResourceType.SCENARIO_LIST, series, title));
            ResourceManager.getInstance().changeCenterContent(n);
        });
        navArea.getChildren().add(hl2);
        Label sep2 = new Label(">");
        sep2.setFont(new Font(10));
        navArea.getChildren().add(sep2);
        
        //シナリオ
        Hyperlink hl3 = new Hyperlink(scenario);
        if(scenario.length() > 6) {hl3.setPadding(new Insets(0, -4, 0, 0));}//文字数により位置補正
        hl3.setFont(new Font(10));
        hl3.setMaxWidth(50);
        hl3.setOnMouseClicked(e -> {
            // The scenario link goes to the ROUTE view of this scenario.
            Node n = CreatePaneManage.createPane(new CreatePaneArg(ResourceType.ROUTE, series, title, scenario));
            ResourceManager.getInstance().changeCenterContent(n);
        });
        navArea.getChildren().add(hl3);
        Label sep3 = new Label(">");
        sep3.setFont(new Font(10));
        navArea.getChildren().add(sep3);
        
        //自分の位置
        Label currentLabel = new Label("完成稿");
        currentLabel.setFont(new Font(12));
        currentLabel.setTextFill(Color.RED);
        navArea.getChildren().add(currentLabel);
        
        bodyArea.getChildren().add(navArea);
        
        //***** ツリービューの作成 *****
        //ツリービュー初期化
        treeView = new TreeView<CompletionCellModel>();
        // The root is an empty model that loadData creates, so it is hidden and its children
        // appear as the top level.
        treeView.setShowRoot(false);
        //ツリービューを表示
        bodyArea.getChildren().add(treeView);
        VBox.setVgrow(treeView, Priority.ALWAYS);
        
        // If the tree file is missing (the constructor throws) or reading fails, the error is
        // printed and modelRoot stays null, leaving the tree empty.
        try {
            //ツリー情報の読み込み
            treeDao = new CompletionTreeDAO(series, title, scenario);
            modelRoot = treeDao.loadData();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // The guard is needed because modelRoot can be null after a failed load.
        if(modelRoot != null) {modelRoot.setExpanded(true);}
        //ツリーモデル追加
        treeView.setRoot(modelRoot);
        treeView.setCellFactory(new Callback<TreeView<CompletionCellModel>, TreeCell<CompletionCellModel>> () {
            @Override
            public TreeCell<CompletionCellModel> call(TreeView<CompletionCellModel> param) {
                // Every cell gets the shared cache and the three names.
                return new CompletionCell(param, cache, series, title, scenario);
            }
        });
        //クリックイベント追加
        treeView.setOnMouseClicked(e -> {
            if(e.getButton().equals(MouseButton.PRIMARY)) {
                // Only a primary-button click with a count of 2 or more and a selected item opens
                // an editor.
                if(e.getClickCount() >= 2 && !treeView.getSelectionModel().isEmpty()) {
                    CompletionCellModel selectModel = treeView.getSelectionModel().getSelectedItem().getValue();//選択項目
                    // The editor is named by its class-name string and gets the three names plus
                    // the selected entry's file name.
                    EditorArgs arg = new EditorArgs("co.weldebex.editor.scenario.completion.CompletionEditor", series, title, scenario, selectModel.getFileName());
                    ResourceManager.getInstance().createEditor(arg);
                    
                }
            }
            // Every click on the tree is consumed, including non-primary ones.
            e.consume();
        });
        
        //***** 機能表示領域エリアの作成 *****
        HBox btnArea = new HBox();
        btnArea.setPadding(new Insets(10,10,10,10));
        btnArea.setSpacing(10);
        
        //完成稿を消す
        Button btn = new Button("削除");
        btn.setAlignment(Pos.CENTER);
        TooltipBehavior tooltipBehavior = new TooltipBehavior();
        Tooltip tooltip = new Tooltip("完成稿を削除します");
        tooltipBehavior.install(btn, tooltip);
        btn.setPrefWidth(250);
        btn.setPrefHeight(50);
        // Order: confirm, remove the item from the model, delete the file, then rewrite the tree
        // file from modelRoot.
        btn.setOnAction(e -> {
            //空選択は処理しない
            if(treeView.getSelectionModel().isEmpty()) {return;}
            
            //確認
            Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
            alert.setTitle("削除確認");
            alert.setContentText("本当に削除してよろしいですか？");
            alert.initOwner(getScene().getWindow());
            alert.initModality(Modality.WINDOW_MODAL);
            Optional<ButtonType> result = alert.showAndWait();
            // Any outcome other than OK cancels, and nothing is changed.
            if(result.get() != ButtonType.OK) {e.consume(); return;}
            
            CompletionCellModel selectModel = treeView.getSelectionModel().getSelectedItem().getValue();//選択項目
            ((FilterableTreeItem<CompletionCellModel>) treeView.getSelectionModel().getSelectedItem().getParent()).deleteItem(selectModel.getID());//項目削除
            // Resolves to the scenario folder, then "finaldraft", then the entry's file name.
            Path targetPath = Utility.getPath(Utility.getScenarioPath(series, title, scenario), "finaldraft", selectModel.getFileName());//ファイルパス
            //ファイル削除
            try {
                Files.delete(targetPath);
                // A new DAO is built here, and its constructor checks again that the tree file
                // exists.
                CompletionTreeDAO dao = new CompletionTreeDAO(series, title, scenario);
                // The whole tree is written again, not just the removed line.
                dao.saveData(modelRoot);
            } catch (Exception e2) {
                e2.printStackTrace();
                Alert errorAlert = new Alert(Alert.AlertType.ERROR);
                errorAlert.setTitle("エラー");
                errorAlert.setHeaderText(null);
                errorAlert.setContentText(targetPath.toString() + " が削除できませんでした。");
                errorAlert.initOwner(getScene().getWindow());
                errorAlert.initModality(Modality.WINDOW_MODAL);
                errorAlert.showAndWait();
            }
            //選択状況破棄
            treeView.getSelectionModel().clearSelection();
            e.consume();
        });
        btnArea.getChildren().addAll(btn);
        bodyArea.getChildren().add(btnArea);
    }
    @Override
    public void refresh() {
        try {
            //ツリー情報の読み込み
            modelRoot = treeDao.loadData();
            //ツリーモデル追加
            treeView.setRoot(modelRoot);
        } catch (Exception e1) {
            e1.printStackTrace();
        }  
    }
}
