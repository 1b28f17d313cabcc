/*
 * Runs a tabbed editor window for one world record in a series. init loads the record through
 * WorldDAO and keeps a clone of it. createPages builds eleven pages, fills them from that model
 * and only then attaches their change listeners. doSaveAs has every page write its edits back into
 * the model, stores the model, then updates the series tag table. importFile swaps in a model read
 * from another path, and exportFile first has doSaveAs push the pages into the model before
 * writing the copy.
 */
package co.weldebex.editor.series.world;

import co.weldebex.dao.TagsDAO;
import co.weldebex.dao.TagsModel;
import co.weldebex.dao.series.world.WorldDAO;
import co.weldebex.dao.series.world.WorldModel;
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

public class WorldEditor extends EditorWindow {
    /**
     * Passed to the EditorWindow constructor as this editor's identifier.
     */
    public static final String ID = "co.weldebex.editor.series.world.WorldEditor";
    public static final String EDITOR_NAME = "世界";
    // Model
    private WorldModel worldModel;
    // Page
    private WorldOverViewPage worldOverViewPage;
    private WorldBeginsPage worldBeginsPage;
    private WorldMapPage worldMapPage;
    private WorldHappeningPage worldHappeningPage;
    private WorldPrinciplePage worldPrinciplePage;
    private WorldNaturePage worldNaturePage;
    private WorldSocietyPage worldSocietyPage;
    private WorldEconomyPage worldEconomyPage;
    private WorldDramaPage worldDramaPage;
    /**
     * Unlike the world pages, the note and attachment pages are loaded from, and read back into,
     * single lists on the model rather than the whole model.
     */
    private NotePage notePage;
    private AttachPage attachPage;

    public WorldEditor() {
        super(ID);
    }

    @Override
    public void init(EditorArgs args) {
        // Both names are stored first because the DAO and the error path each build the file
        // location from them.
        this.seriesName = args.seriesName;
        this.fileName = args.fileName;
        try {
            WorldDAO dao = new WorldDAO(seriesName, fileName);
            // Pages edit the clone, not the object loadData returned.
            worldModel = dao.loadData().clone();
            textName = this.worldModel.getTextName();
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the path is rebuilt from the series folder, "world" and the file
            // name, only to show it in the error message.
            String path = Utility.getSeriesPath(seriesName).toString();
            Path filePath = Utility.getPath(path, "world",fileName);
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("エラー");
            alert.setHeaderText(null);
            alert.setContentText(filePath+" が存在しないか、アクセスできません。");
            alert.showAndWait();
            exit();
            // The return keeps the window title below from reading a worldModel that was never
            // set.
            return;
        }
        setWindowTitle("世界："+worldModel.getTextName());
    }

    @Override
    protected void createPages() {
        // 将 css 加入到场景
        scene.getStylesheets().add(this.getClass().getResource("building.css").toExternalForm());
        // 创建页面实例
        worldOverViewPage = new WorldOverViewPage(this);
        // Tabs appear in the order of these addPage calls, and each page must run initial before
        // load, since load fills the controls initial creates.
        this.addPage("概要", worldOverViewPage.initial());
        worldBeginsPage = new WorldBeginsPage(this);
        this.addPage("興亡史", worldBeginsPage.initial());
        worldMapPage = new WorldMapPage(this);
        this.addPage("マップ", worldMapPage.initial());
        worldHappeningPage = new WorldHappeningPage(this);
        this.addPage("歴史", worldHappeningPage.initial());
        worldPrinciplePage = new WorldPrinciplePage(this);
        this.addPage("原理", worldPrinciplePage.initial());
        worldNaturePage = new WorldNaturePage(this);
        this.addPage("自然環境", worldNaturePage.initial());
        worldSocietyPage = new WorldSocietyPage(this);
        this.addPage("社会環境", worldSocietyPage.initial());
        worldEconomyPage = new WorldEconomyPage(this);
        this.addPage("経済・技術", worldEconomyPage.initial());
        worldDramaPage = new WorldDramaPage(this);
        this.addPage("ドラマ", worldDramaPage.initial());
        notePage = new NotePage(this);
        this.addPage("ノート", notePage.initial());
        attachPage = new AttachPage(this);
        this.addPage("添付ファイル", attachPage.initial());
        // 初期化页面数据
        worldOverViewPage.load(worldModel);
        worldBeginsPage.load(worldModel);
        worldMapPage.load(worldModel);
        worldHappeningPage.load(worldModel);
        worldPrinciplePage.load(worldModel);
        worldNaturePage.load(worldModel);
        worldSocietyPage.load(worldModel);
        worldEconomyPage.load(worldModel);
        worldDramaPage.load(worldModel);
        notePage.load(worldModel.getNoteModelItemList());
        attachPage.load(worldModel.getAttachModelItemList());
        // 变更加入监听
        worldOverViewPage.setDirtyListener();
        worldMapPage.setDirtyListener();
        worldHappeningPage.setDirtyListener();
        worldBeginsPage.setDirtyListener();
        worldPrinciplePage.setDirtyListener();
        worldNaturePage.setDirtyListener();
        worldSocietyPage.setDirtyListener();
        worldEconomyPage.setDirtyListener();
        worldDramaPage.setDirtyListener();
        notePage.setDirtyListener();
        attachPage.setDirtyListener();
    }

    @Override
    public boolean doSaveAs() {
        // 保存页内容到Model中
        worldOverViewPage.save();
        worldBeginsPage.save();
        worldMapPage.save();
        worldHappeningPage.save();
        worldPrinciplePage.save();
        worldNaturePage.save();
        worldSocietyPage.save();
        worldEconomyPage.save();
        worldDramaPage.save();
        // The note and attachment pages hand back whole lists, which replace the model's lists.
        worldModel.setNoteModelItemList(notePage.getModel());
        worldModel.setAttachModelItemList(attachPage.getModel());

        String path = Utility.getSeriesPath(seriesName).toString();
        Path filePath = Utility.getPath(path, "world",fileName);
        // The record file must still exist: a missing file is reported and the save is refused
        // without writing anything, and doneDirty is still called first.
        if (Files.notExists(filePath)) {
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("エラー");
            alert.setHeaderText(null);
            alert.setContentText(filePath.toString()+" が存在しないため保存できません。終了してください。");
            alert.showAndWait();
            doneDirty();
            return false;
        }

        try {
            // A false result stops before the tag update, so the tag table is only changed after
            // the record itself was written.
            if (!new WorldDAO(seriesName, fileName).saveData(worldModel)) {
                return false;
            }
            // 更新tags表中本文件的项目
            TagsDAO dao = new TagsDAO(seriesName);
            TagsModel model = dao.loadData();
            model.getTags().put(fileName, worldModel.getTags());
            dao.saveData(model);
        } catch (Exception e) {
            // An exception from either write returns false without reaching doneDirty, even when
            // the world file was already written and only the tag update failed.
            e.printStackTrace();
            return false;
        }

        // The view refresh and doneDirty run only when both writes succeeded.
        ResourceManager.getInstance().refreshViewPane();
        doneDirty();
        return true;
    }

    @Override
    protected void importFile(String filePath) throws Exception {
        // The file and text names are overwritten with the current ones, so the imported content
        // stays bound to this record's file and title.
        WorldModel model = new WorldDAO(filePath).loadData().clone();
        model.setFileName(worldModel.getFileName());
        model.setTextName(worldModel.getTextName());
        // Listeners are already attached at this point, and fireDirty at the end marks the window
        // dirty whatever the loads did.
        worldOverViewPage.load(model);
        worldBeginsPage.load(model);
        worldMapPage.load(model);
        worldHappeningPage.load(model);
        worldPrinciplePage.load(model);
        worldNaturePage.load(model);
        worldSocietyPage.load(model);
        worldEconomyPage.load(model);
        worldDramaPage.load(model);
        notePage.load(model.getNoteModelItemList());
        attachPage.load(model.getAttachModelItemList());
        // The field is replaced after the loads, and each page's load has already pointed that
        // page at this same new model, so a later save writes into it.
        worldModel = model;
        fireDirty();
    }

    @Override
    protected void exportFile(String filePath) throws Exception {
        // The pages are copied into the model in doSaveAs's first steps, before any of its checks,
        // so the export carries the current edits even when doSaveAs returns false.
        this.doSaveAs(); // 将界面数据更新到模型内
        new WorldDAO(filePath).saveData(worldModel);
    }

    @Override
    protected String getExportFileName() {
        // A text name of "Avalon" gives the suggested name "Avalon.wld".
        return this.worldModel.getTextName()+"."+"wld";
    }

    @Override
    protected FileChooser.ExtensionFilter getExtensionFilter() {
        // Matches the extension that getExportFileName appends.
        return new FileChooser.ExtensionFilter("世界 files (*.wld)", "*.wld");
    }
}
