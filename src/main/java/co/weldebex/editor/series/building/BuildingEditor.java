/*
 * A window that edits one building file. init loads and clones the BuildingModel for the series
 * and file name. createPages builds seven pages, feeds each the model or one of its lists, and
 * only then attaches the dirty listeners. doSaveAs pulls every page's values back into the model,
 * writes it over the existing file, records the building's tags under its file name and refreshes
 * the view pane. importFile swaps in a model read from another path but keeps the current file and
 * text names. exportFile saves first and then writes the model to the chosen path.
 */
package co.weldebex.editor.series.building;

import co.weldebex.dao.TagsDAO;
import co.weldebex.dao.TagsModel;
import co.weldebex.dao.series.building.BuildingDAO;
import co.weldebex.dao.series.building.BuildingModel;
import co.weldebex.editor.common.AttachPage;
import co.weldebex.editor.common.NotePage;
import co.weldebex.fantasia.ResourceManager;

import java.nio.file.Files;
import java.nio.file.Path;

import javafx.scene.control.Alert;
import javafx.stage.FileChooser;

import utility.Utility;
import utility.node.editor.EditorArgs;
import utility.node.editor.EditorWindow;

/**
 * 世界の建物の作成・編集画面
 */
public class BuildingEditor extends EditorWindow {
    //エディタID
    public static final String ID = "co.weldebex.editor.series.building.BuildingEditor";
    //エディタ名前
    public static final String EDITOR_NAME = "建築物";

    /**
     * The working copy being edited. It is cloned from the loaded data, and pages write into it on
     * save.
     */
    private BuildingModel buildingModel;

    // 各ページ
    private BuildingOverViewPage placeOverViewPage; //概要ページ
    private BuildingFunctionPage buildingFunctionPage;  //特徴・所在地
    private BuildingFloaMapPage buildingFloaMapPage; //フロアマップページ
    private BuildingHappeningPage buildingHappeningPage; //歴史page
    private BuildingDramaPage buildingDramaPage; //drama page
    private NotePage notePage; //ノートページ
    private AttachPage attachPage; // 添付ファイルページ

    /**
     * コンストラクタ
     */
    public BuildingEditor() {
        super(ID);
    }


    /**
     * If loading fails for any reason, it shows the expected building file path in an error alert,
     * calls exit and returns before the window title is set.
     */
    @Override
    public void init(EditorArgs editorArgs) {
        try {
            this.buildingModel = new BuildingDAO(this.seriesName, this.fileName).loadData().clone();
            this.textName = this.buildingModel.getTextName();
        } catch (Exception e) {
            e.printStackTrace();
            String path = Utility.getSeriesPath(this.seriesName).toString();
            Path xmlFilePath = Utility.getPath(path, "building", this.fileName);
            Alert alert = new Alert(Alert.AlertType.ERROR); //アラートウィンドウ
            alert.setTitle("エラー");
            alert.setHeaderText(null);
            alert.setContentText(xmlFilePath + " が存在しないか、アクセスできません。");
            alert.showAndWait();
            exit();
            return;
        }
        //タイトルバー
        String title = "建築物：" + this.buildingModel.getTextName();
        setWindowTitle(title);
    }


    /**
     * The order matters. Each page's initial must run before its load, and load runs before
     * setDirtyListener, so filling the pages from the model does not fire dirty events.
     */
    @Override
    protected void createPages() {
        scene.getStylesheets().add(getClass().getResource("building.css").toExternalForm());// 建築物ページスタイルを読込

        //概要ページ
        this.placeOverViewPage = new BuildingOverViewPage(this);
        addPage("概要", this.placeOverViewPage.initial());
        //特色ページ
        this.buildingFunctionPage = new BuildingFunctionPage(this);
        addPage("特徴・所在地", this.buildingFunctionPage.initial());
        //フロアマップページ
        this.buildingFloaMapPage = new BuildingFloaMapPage(this);
        addPage("フロアマップ", this.buildingFloaMapPage.initial());
        //歴史ページ
        this.buildingHappeningPage = new BuildingHappeningPage(this);
        addPage("歴史", this.buildingHappeningPage.initial());
        // ドラマページ
        this.buildingDramaPage = new BuildingDramaPage(this);
        addPage("ドラマ", this.buildingDramaPage.initial());
        //ノートページ
        this.notePage = new NotePage(this);
        addPage("ノート", this.notePage.initial());
        //添付ファイル
        this.attachPage = new AttachPage(this);
        addPage("添付ファイル", this.attachPage.initial());

        //データをロード
        this.placeOverViewPage.load(this.buildingModel);
        this.buildingFunctionPage.load(this.buildingModel);
        this.buildingFloaMapPage.load(this.buildingModel);
        this.buildingHappeningPage.load(this.buildingModel);
        this.buildingDramaPage.load(this.buildingModel);
        this.notePage.load(this.buildingModel.getNoteModelItemList());
        this.attachPage.load(this.buildingModel.getAttachModelItemList());

        // 変更検知のためのリスナーを設定する
        this.placeOverViewPage.setDirtyListener();
        this.buildingFunctionPage.setDirtyListener();
        this.buildingFloaMapPage.setDirtyListener();
        this.buildingHappeningPage.setDirtyListener();
        this.buildingDramaPage.setDirtyListener();
        this.notePage.setDirtyListener();
        this.attachPage.setDirtyListener();
    }

    /**
     * Every page copies its values into buildingModel before anything is written. If the target
     * file no longer exists, it alerts, clears the dirty state with doneDirty and returns false
     * without writing.
     */
    @Override
    public boolean doSaveAs() {
        //値を取得
        this.placeOverViewPage.save();
        this.buildingFunctionPage.save();
        this.buildingFloaMapPage.save();
        this.buildingHappeningPage.save();
        this.buildingDramaPage.save();
        this.buildingModel.setNoteModelItemList(notePage.getModel());
        this.buildingModel.setAttachModelItemList(attachPage.getModel());

        // 該当ファイルが存在するかをチェック
        String seriesPath = Utility.getSeriesPath(this.seriesName).toString();
        Path xmlFilePath = Utility.getPath(seriesPath, "building", this.fileName);
        if (Files.notExists(xmlFilePath)) {
            Alert alert = new Alert(Alert.AlertType.ERROR); //アラートウィンドウ
            alert.setTitle("エラー");
            alert.setHeaderText(null);
            alert.setContentText(xmlFilePath.toString() + " が存在しないため保存できません。終了してください。");
            alert.showAndWait();
            doneDirty();
            return false;
        } else {
            try {
                // 上書き保存する
                if (!new BuildingDAO(this.seriesName, this.fileName).saveData(this.buildingModel)) {
                    return false;
                }
                // タグ情報を更新
                TagsDAO tagsDAO = new TagsDAO(this.seriesName);
                TagsModel tagsModel = tagsDAO.loadData();
                tagsModel.getTags().put(fileName, buildingModel.getTags());
                tagsDAO.saveData(tagsModel);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            //ViewPaneを更新
            ResourceManager.getInstance().refreshViewPane();
        }
        doneDirty();
        return true;
    }


    /**
     * The imported file's data replaces the pages' content, but it keeps this editor's file name
     * and text name, so a later save still goes to the current file. fireDirty marks the result as
     * unsaved.
     */
    @Override
    protected void importFile(String path) throws Exception {
        //指定ファイルから読込
        BuildingModel model = new BuildingDAO(path).loadData().clone();
        //ファイル名
        model.setFileName(this.buildingModel.getFileName());
        //テキスト名
        model.setTextName(this.buildingModel.getTextName());

        //データをロード
        this.placeOverViewPage.load(model);
        this.buildingFunctionPage.load(model);
        this.buildingFloaMapPage.load(model);
        this.buildingHappeningPage.load(model);
        this.buildingDramaPage.load(model);
        this.notePage.load(model.getNoteModelItemList());
        this.attachPage.load(model.getAttachModelItemList());

        // The field is reassigned only after all pages have loaded the new model.
        this.buildingModel = model;

        //ダーティ状態へ
        fireDirty();
    }

    /**
     * doSaveAs runs first so that the model holds the pages' latest values, and it also saves the
     * current file, before the model is written to the export path.
     */
    @Override
    protected void exportFile(String path) throws Exception {
        //最新の状態にする
        doSaveAs();
        //次に書き出し
        new BuildingDAO(path).saveData(this.buildingModel);
    }

    /**
     * Builds the name from the text name plus the bid extension. For example, a text name of
     * "Tower" gives "Tower.bid", which matches the filter below.
     */
    @Override
    protected String getExportFileName() {
        return this.buildingModel.getTextName() + "." + "bid";
    }

    @Override
    protected FileChooser.ExtensionFilter getExtensionFilter() {
        return new FileChooser.ExtensionFilter("建築物 files (*.bid)", "*.bid");
    }


}
