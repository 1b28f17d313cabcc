/*
 * Edits one organization record of a series in a window of tabbed pages. init loads the record
 * through OrgDAO and keeps a clone of it. createPages builds eleven pages and hands each the same
 * model, or just its note and attachment lists. Saving first has every page write its fields back
 * into that shared model, then writes the model to the file and copies its tags into the
 * series-wide tag map. Import and export reuse the same page load and save steps with another file
 * path.
 */
package co.weldebex.editor.series.org;

import co.weldebex.dao.TagsDAO;
import co.weldebex.dao.TagsModel;
import co.weldebex.dao.series.org.OrgDAO;
import co.weldebex.dao.series.org.OrgModel;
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
 * 組織エディタークラス
 *
 */
public class OrgEditor extends EditorWindow {
    /**
     * The class name serves as the window identifier; the constructor passes it to the base
     * window.
     */
    public static final String ID = OrgEditor.class.getName();
    public static final String EDITOR_NAME = "組織";
    /**
     * The single model that all pages read from and write into; importFile replaces it as a whole.
     */
    private OrgModel orgModel;
    private OrgOverViewPage orgOverViewPage;
    private OrgBeginsPage orgBeginsPage;
    private OrgPurposePage orgPurposePage;
    private OrgSystemPage orgSystemPage;
    private OrgHappeningPage orgHappeningPage;
    private OrgSocietyPage orgSocietyPage;
    private OrgEconomyPage orgEconomyPage;
    private OrgMilitaryPage orgMilitaryPage;
    private OrgDramaPage orgDramaPage;
    private NotePage notePage;
    private AttachPage attachPage;

    /**
     * コンストラクタ
     */
    public OrgEditor() {
        super(ID);
    }

    /**
     * 初期化
     *
     * @param args 引数
     */
    @Override
    public void init(EditorArgs args) {
        this.seriesName = args.seriesName;
        this.fileName = args.fileName;

        try {
            // The pages edit a clone of the loaded data, and the window title is taken from that
            // clone's text name.
            this.orgModel = new OrgDAO(this.seriesName, this.fileName).loadData().clone();
            this.textName = this.orgModel.getTextName();
        } catch (Exception e) {
            e.printStackTrace();
            // The path is rebuilt only for the message, the same way doSaveAs builds it: series
            // path, then "org", then the file name.
            String seriesPath = Utility.getSeriesPath(this.seriesName).toString();
            Path path = Utility.getPath(seriesPath, "org", this.fileName);
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("エラー");
            alert.setHeaderText(null);
            alert.setContentText(path + " が存在しないか、アクセスできません。");
            alert.showAndWait();
            this.exit();
            // The early return is needed because orgModel may still be null here, and the title
            // line below would dereference it.
            return;
        }

        this.setWindowTitle("組織：" + this.orgModel.getTextName());
    }

    /**
     * ページ作成
     */
    @Override
    protected void createPages() {
        // スタイルを適用
        this.scene.getStylesheets().add(getClass().getResource("building.css").toExternalForm());

        // 概要ページ
        this.orgOverViewPage = new OrgOverViewPage(this);
        // Tabs appear in the order of these addPage calls, and each page must be built by
        // initial() before load is called on it.
        addPage("概要", this.orgOverViewPage.initial());

        // 興亡史ページ
        this.orgBeginsPage = new OrgBeginsPage(this);
        addPage("興亡史", this.orgBeginsPage.initial());

        // 目的ページ
        this.orgPurposePage = new OrgPurposePage(this);
        addPage("目的", this.orgPurposePage.initial());

        // 組織関連図ページ
        this.orgSystemPage = new OrgSystemPage(this);
        addPage("組織関連図", this.orgSystemPage.initial());

        // 歴史ページ
        this.orgHappeningPage = new OrgHappeningPage(this);
        addPage("歴史", this.orgHappeningPage.initial());

        // 社会環境ページ
        this.orgSocietyPage = new OrgSocietyPage(this);
        addPage("社会環境", this.orgSocietyPage.initial());

        // 経済・技術ページ
        this.orgEconomyPage = new OrgEconomyPage(this);
        addPage("経済・技術", this.orgEconomyPage.initial());

        // 軍事ページ
        this.orgMilitaryPage = new OrgMilitaryPage(this);
        addPage("軍事", this.orgMilitaryPage.initial());

        // ドラマページ
        this.orgDramaPage = new OrgDramaPage(this);
        addPage("ドラマ", this.orgDramaPage.initial());

        // ノートページ
        this.notePage = new NotePage(this);
        addPage("ノート", this.notePage.initial());

        // 添付ファイルページ
        this.attachPage = new AttachPage(this);
        addPage("添付ファイル", this.attachPage.initial());

        // 各ページにモデルを読み込み、変更通知を設定
        this.orgOverViewPage.load(this.orgModel);
        this.orgBeginsPage.load(this.orgModel);
        this.orgPurposePage.load(this.orgModel);
        this.orgSystemPage.load(this.orgModel);
        this.orgHappeningPage.load(this.orgModel);
        this.orgSocietyPage.load(this.orgModel);
        this.orgEconomyPage.load(this.orgModel);
        this.orgMilitaryPage.load(this.orgModel);
        this.orgDramaPage.load(this.orgModel);
        // The note and attachment pages receive only their lists and never hold the model;
        // doSaveAs copies their lists back explicitly.
        this.notePage.load(this.orgModel.getNoteModelItemList());
        this.attachPage.load(this.orgModel.getAttachModelItemList());

        this.orgOverViewPage.setDirtyListener();
        this.orgBeginsPage.setDirtyListener();
        this.orgPurposePage.setDirtyListener();
        this.orgSystemPage.setDirtyListener();
        this.orgHappeningPage.setDirtyListener();
        this.orgSocietyPage.setDirtyListener();
        this.orgEconomyPage.setDirtyListener();
        this.orgMilitaryPage.setDirtyListener();
        this.orgDramaPage.setDirtyListener();
        this.notePage.setDirtyListener();
        this.attachPage.setDirtyListener();
    }

    /**
     * 上書き保存処理
     *
     * @return 実行成功時true
     */
    @Override
    public boolean doSaveAs() {
        // Each page copies its fields into orgModel. The model is not otherwise synced with the
        // pages, so these calls must run before the DAO writes it.
        this.orgOverViewPage.save();
        this.orgBeginsPage.save();
        this.orgPurposePage.save();
        this.orgSystemPage.save();
        this.orgHappeningPage.save();
        this.orgSocietyPage.save();
        this.orgEconomyPage.save();
        this.orgMilitaryPage.save();
        this.orgDramaPage.save();
        this.orgModel.setNoteModelItemList(this.notePage.getModel());
        this.orgModel.setAttachModelItemList(this.attachPage.getModel());

        String seriesPath = Utility.getSeriesPath(this.seriesName).toString();
        Path path = Utility.getPath(seriesPath, "org", this.fileName);
        // Files.notExists is false both when the file exists and when its existence cannot be
        // determined, so the write is attempted in both cases.
        if (!Files.notExists(path)) {
            try {
                // If the DAO reports failure, the method returns before the tag map is touched and
                // the dirty flag stays set.
                if (!new OrgDAO(this.seriesName, this.fileName).saveData(this.orgModel)) {
                    return false;
                }
                // The series tag map is keyed by file name, and this entry is overwritten with the
                // tags string from the overview page.
                TagsDAO dao = new TagsDAO(this.seriesName);
                TagsModel tagsModel = dao.loadData();
                tagsModel.getTags().put(this.fileName, this.orgModel.getTags());
                dao.saveData(tagsModel);
            } catch (Exception e) {
                e.printStackTrace();
                // An exception in the tag step comes after the organization file was already
                // written, yet the result is still false and the dirty flag stays set.
                return false;
            }
        } else {
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("エラー");
            alert.setHeaderText(null);
            alert.setContentText(path.toString() + " が存在しないため保存できません。終了してください。");
            alert.showAndWait();
            // When the file is missing, the dirty flag is cleared even though nothing was written,
            // and the method returns false.
            this.doneDirty();
            return false;
        }

        // The view is refreshed and the dirty flag cleared only after both the record and the tag
        // map were written.
        ResourceManager.getInstance().refreshViewPane();
        this.doneDirty();
        return true;
    }

    /**
     * インポート処理
     *
     * @param importPath インポートするパス
     */
    @Override
    protected void importFile(String importPath) throws Exception {
        // The imported data keeps the current file name and text name, so a later save overwrites
        // this same file, and the overview page shows the current name, not the imported one.
        OrgModel model = new OrgDAO(importPath).loadData().clone();
        model.setFileName(this.orgModel.getFileName());
        model.setTextName(this.orgModel.getTextName());
        this.orgOverViewPage.load(model);
        this.orgBeginsPage.load(model);
        this.orgPurposePage.load(model);
        this.orgSystemPage.load(model);
        this.orgHappeningPage.load(model);
        this.orgSocietyPage.load(model);
        this.orgEconomyPage.load(model);
        this.orgMilitaryPage.load(model);
        this.orgDramaPage.load(model);
        this.notePage.load(model.getNoteModelItemList());
        this.attachPage.load(model.getAttachModelItemList());
        // The pages now hold the imported model through load, and orgModel points to it too, so
        // doSaveAs writes the pages' edits into it.
        this.orgModel = model;
        // The imported data reaches the disk only on a later save, so the window is marked
        // changed.
        this.fireDirty();
    }

    /**
     * エクスポート処理
     *
     * @param exportPath エクスポートするパス
     */
    @Override
    protected void exportFile(String exportPath) throws Exception {
        // Saving first copies the page contents into orgModel. Its result is ignored, so the
        // export is written even if the normal save failed.
        this.doSaveAs();
        new OrgDAO(exportPath).saveData(this.orgModel);
    }

    /**
     * エクスポートファイルの名称を取得
     *
     * @return エクスポートファイル名
     */
    @Override
    protected String getExportFileName() {
        // For example, an organization named A gives "A.onz", the extension the filter below
        // accepts.
        return this.orgModel.getTextName() + "." + "onz";
    }

    /**
     * ファイルエクスプローラーのエクステンションフィルターを取得
     *
     * @return エクステンションフィルター
     */
    @Override
    protected FileChooser.ExtensionFilter getExtensionFilter() {
        return new FileChooser.ExtensionFilter("組織 files (*.onz)", "*.onz");
    }

}
