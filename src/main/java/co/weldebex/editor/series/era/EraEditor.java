/*
 * Editor window for one era file in a series: `init` loads the model through `EraDAO`, and
 * `createPages` builds overview, chronology, note and attachment pages, loads them and then
 * attaches their dirty listeners. `doSaveAs` gathers page edits into the model, writes the file,
 * and updates the shared resource cache and the series tag map. Import replaces the page contents
 * with another file's data under this era's current names; export saves first and then writes the
 * same model to the chosen path.
 */
package co.weldebex.editor.series.era;

import co.weldebex.dao.TagsDAO;
import co.weldebex.dao.TagsModel;
import co.weldebex.dao.series.era.EraDAO;
import co.weldebex.dao.series.era.EraModel;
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
 * 年号のエディター。
 * 
 */
public class EraEditor extends EditorWindow {

    public final static String ID = "co.weldebex.editor.series.era.EraEditor";
    public final static String EDITOR_NAME = "年号";

    /** 編集中の年号 */
    private EraModel eraModel;

    // ページ
    /** 概要ページ */
    private EraOverViewPage eraOverViewPage;
    /** 年表ページ */
    private EraHappeningPage eraHappeningPage;
    /** ノートページ */
    private NotePage notePage;
    /** 添付ファイルページ */
    private AttachPage attachPage;

    /**
     * コンストラクタ。
     */
    public EraEditor() {
        super(ID);
    }

    @Override
    public void init(EditorArgs args) {

        // Stored in inherited fields that later build the era file path under the series folder.
        seriesName = args.seriesName;
        fileName = args.fileName;

        // 年号をロード
        try {
            final EraDAO eraDAO = new EraDAO(seriesName, fileName);
            // The editor works on a clone of the loaded model rather than the object `loadData`
            // returned.
            eraModel = eraDAO.loadData().clone();
            textName = eraModel.getTextName();
        } catch (Exception e) {
            e.printStackTrace();
            // The path is rebuilt only to name the missing file in the error message.
            final String seriesPath = Utility.getSeriesPath(seriesName).toString();
            final Path path = Utility.getPath(seriesPath, "era", fileName);
            final Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("エラー");
            alert.setHeaderText(null);
            alert.setContentText(path + " が存在しないか、アクセスできません。");
            alert.showAndWait();
            exit();
        }

        setWindowTitle("年号：" + eraModel.getTextName());
    }

    @Override
    protected void createPages() {

        // CSS指定
        scene.getStylesheets().add(getClass().getResource("building.css").toExternalForm());

        // 概要画面作成
        eraOverViewPage = new EraOverViewPage(this);
        addPage("概要", eraOverViewPage.initial());
        // 年表画面作成
        eraHappeningPage = new EraHappeningPage(this);
        addPage("年表", eraHappeningPage.initial());
        // ページ作成
        notePage = new NotePage(this);
        addPage("ノート", notePage.initial());
        attachPage = new AttachPage(this);
        addPage("添付ファイル", attachPage.initial());

        // データセット
        eraOverViewPage.load(eraModel);
        // All pages are created and added before any is loaded.
        eraHappeningPage.load(eraModel);
        notePage.load(eraModel.getNoteModelItemList());
        attachPage.load(eraModel.getAttachModelItemList());

        // Listeners are attached only after every page is loaded, so the initial load does not
        // pass through them.
        eraOverViewPage.setDirtyListener();
        eraHappeningPage.setDirtyListener();
        notePage.setDirtyListener();
        attachPage.setDirtyListener();
    }

    @Override
    public boolean doSaveAs() {
        // データ保存
        eraOverViewPage.save();
        // Each page's `save` writes its edits into `eraModel`; notes and attachments are copied
        // from their page models.
        eraHappeningPage.save();
        eraModel.setNoteModelItemList(notePage.getModel());
        eraModel.setAttachModelItemList(attachPage.getModel());

        // 保存先ファイルが存在しない場合
        final String seriesPath = Utility.getSeriesPath(seriesName).toString();
        final Path path = Utility.getPath(seriesPath, "era", fileName);
        // Nothing is written when the era file no longer exists; the method shows an error and
        // returns false.
        if (Files.notExists(path)) {
            final Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("エラー");
            alert.setHeaderText(null);
            alert.setContentText(path.toString() + " が存在しないため保存できません。終了してください。");
            alert.showAndWait();
            doneDirty();
            return false;
        }

        try {
            final EraDAO eraDAO = new EraDAO(seriesName, fileName);
            // A false result stops the save before the cache and tags are updated.
            if (!eraDAO.saveData(eraModel)) {
                return false;
            }
            // The shared cache is updated only after the file write succeeds.
            ResourceManager.getInstance().setEra(seriesName, eraModel);

            final TagsDAO tagsDAO = new TagsDAO(seriesName);
            final TagsModel tagsModel = tagsDAO.loadData();
            // The era's tags are stored under its file name, replacing any earlier entry for it.
            tagsModel.getTags().put(fileName, eraModel.getTags());
            tagsDAO.saveData(tagsModel);
        } catch (Exception ex) {
            // Any exception returns false, skipping the view refresh and `doneDirty`.
            ex.printStackTrace();
            return false;
        }

        // ビューを更新
        ResourceManager.getInstance().refreshViewPane();
        doneDirty();

        return true;
    }

    @Override
    protected void importFile(String importPath) throws Exception {
        // 設定データを取り込み
        final EraModel importModel = new EraDAO(importPath).loadData().clone();

        // 現在の名前などを保持
        importModel.setFileName(eraModel.getFileName());
        // The imported model takes on this era's file and text names, so the imported content
        // carries this era's identity.
        importModel.setTextName(eraModel.getTextName());

        // データをセットする
        eraOverViewPage.load(importModel);
        eraHappeningPage.load(importModel);
        notePage.load(importModel.getNoteModelItemList());
        attachPage.load(importModel.getAttachModelItemList());
        // `eraModel` is replaced only after all pages have loaded the imported data.
        eraModel = importModel;

        // Import only marks the editor dirty; nothing is written until a save.
        fireDirty();
    }

    @Override
    protected void exportFile(String filePath) throws Exception {
        // Saves to the series file first, then writes the same model again to the export path.
        doSaveAs();

        final EraDAO eraDAO = new EraDAO(filePath);
        eraDAO.saveData(eraModel);
    }

    @Override
    protected String getExportFileName() {
        // For a text name of "North", the suggested export name is "North.era".
        return eraModel.getTextName() + "." + "era";
    }

    @Override
    protected FileChooser.ExtensionFilter getExtensionFilter() {
        return new FileChooser.ExtensionFilter("年号 files (*.era)", "*.era");
    }

}
