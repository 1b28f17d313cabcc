/*
 * Runs one foreshadow-and-mystery record in an editor window with five tabbed pages. init reads
 * the record for a series and file name through ForeshadowDAO, and createPages builds the pages
 * and fills each one from that model. doSaveAs pulls every page's state back into the model before
 * writing it and updating the series tag index. Import and export reuse the same DAO with an
 * outside file path, and the page loads in importFile mirror those in createPages.
 */
package co.weldebex.editor.series.foreshadow;

import co.weldebex.dao.TagsDAO;
import co.weldebex.dao.TagsModel;
import co.weldebex.dao.series.foreshadow.ForeshadowDAO;
import co.weldebex.dao.series.foreshadow.ForeshadowModel;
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

public class ForeshadowEditor extends EditorWindow {

    public static final String ID = "co.weldebex.editor.series.foreshadow.ForeshadowEditor";
    public static final String EDITOR_NAME = "伏線・謎";

    /**
     * Working model shared by every page, replaced as a whole by importFile.
     */
    private ForeshadowModel foreshadowModel;

    private ForeshadowOverViewPage foreshadowOverViewPage;
    private ForeshadowDesignPage foreshadowDesignPage;
    private ForeshadowScenePage foreshadowScenePage;
    private NotePage notePage;
    private AttachPage attachPage;

    public ForeshadowEditor() {
        super(ID);
    }

    @Override
    public void init(EditorArgs args) {
        this.seriesName = args.seriesName;
        this.fileName = args.fileName;
        try {
            // Works on the clone of what loadData returns; any failure shows an error naming the
            // expected path under the series' foreshadow folder and then calls exit.
            this.foreshadowModel = new ForeshadowDAO(seriesName, fileName).loadData().clone();
            this.textName = foreshadowModel.getTextName();
        } catch (Exception e) {
            e.printStackTrace();
            String seriesPath = Utility.getSeriesPath(seriesName).toString();
            Path path = Utility.getPath(seriesPath, "foreshadow", fileName);
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("エラー");
            alert.setHeaderText(null);
            alert.setContentText(path + " が存在しないか、アクセスできません。");
            alert.showAndWait();
            exit();
        }
        setWindowTitle("伏線＆謎：" + foreshadowModel.getTextName());
    }

    @Override
    protected void createPages() {
        foreshadowOverViewPage = new ForeshadowOverViewPage(this);
        addPage("概要", foreshadowOverViewPage.initial());

        foreshadowDesignPage = new ForeshadowDesignPage(this);
        addPage("伏線・謎", foreshadowDesignPage.initial());

        foreshadowScenePage = new ForeshadowScenePage(this);
        addPage("シーン", foreshadowScenePage.initial());

        notePage = new NotePage(this);
        addPage("ノート", notePage.initial());
        attachPage = new AttachPage(this);
        addPage("添付ファイル", attachPage.initial());
        foreshadowOverViewPage.load(foreshadowModel);
        foreshadowDesignPage.load(foreshadowModel);
        foreshadowScenePage.load(foreshadowModel);
        notePage.load(foreshadowModel.getNoteModelItemList());
        attachPage.load(foreshadowModel.getAttachModelItemList());

        // Dirty listeners are attached only after every page has been loaded; foreshadowScenePage
        // gets no setDirtyListener call here.
        foreshadowOverViewPage.setDirtyListener();
        foreshadowDesignPage.setDirtyListener();
        notePage.setDirtyListener();
        attachPage.setDirtyListener();
    }

    @Override
    public boolean doSaveAs() {
        // Each page writes its edits into foreshadowModel first, with the note and attachment
        // lists set from their pages, so the model is complete before the file check and the
        // write.
        foreshadowOverViewPage.save();
        foreshadowDesignPage.save();
        foreshadowScenePage.save();
        foreshadowModel.setNoteModelItemList(notePage.getModel());
        foreshadowModel.setAttachModelItemList(attachPage.getModel());

        String seriesPath = Utility.getSeriesPath(seriesName).toString();
        Path path = Utility.getPath(seriesPath, "foreshadow", fileName);
        // A record file missing on disk is not recreated: the user is told to close the window,
        // doneDirty is called and false is returned.
        if (Files.notExists(path)) {
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("エラー");
            alert.setHeaderText(null);
            alert.setContentText(path.toString() + " が存在しないため保存できません。終了してください。");
            alert.showAndWait();

            doneDirty();
            return false;
        }

        try {
            // If saveData reports false or anything throws, the method returns false before the
            // tag update, refreshViewPane and doneDirty.
            if (!new ForeshadowDAO(seriesName, fileName).saveData(foreshadowModel)) {
                return false;
            }
            TagsDAO tagsDao = new TagsDAO(seriesName);
            TagsModel tags = tagsDao.loadData();
            // The series tag index is keyed by file name, so put replaces this record's earlier
            // tags.
            tags.getTags().put(fileName, foreshadowModel.getTags());
            tagsDao.saveData(tags);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        ResourceManager.getInstance().refreshViewPane();
        doneDirty();
        return true;
    }

    @Override
    protected void importFile(String filePath) throws Exception {
        // The imported data takes this record's file name and text name, read from the old model
        // before it is replaced below, so a later save writes to the current file under the
        // current title.
        ForeshadowModel foreshadowModel = new ForeshadowDAO(filePath).loadData().clone();
        foreshadowModel.setFileName(this.foreshadowModel.getFileName());
        foreshadowModel.setTextName(this.foreshadowModel.getTextName());
        foreshadowOverViewPage.load(foreshadowModel);
        foreshadowDesignPage.load(foreshadowModel);
        foreshadowScenePage.load(foreshadowModel);
        notePage.load(foreshadowModel.getNoteModelItemList());
        attachPage.load(foreshadowModel.getAttachModelItemList());
        this.foreshadowModel = foreshadowModel;
        // Nothing is written to disk here; fireDirty is called so the window treats the imported
        // model as an unsaved change.
        fireDirty();
    }

    @Override
    protected void exportFile(String filePath) throws Exception {
        // doSaveAs runs first so the pages' edits are copied into foreshadowModel, which is then
        // written to filePath.
        doSaveAs();
        new ForeshadowDAO(filePath).saveData(foreshadowModel);
    }

    @Override
    protected String getExportFileName() {
        // For example, a text name of Clue gives Clue.fsd, matching the *.fsd filter below.
        return foreshadowModel.getTextName() + "." + "fsd";
    }

    @Override
    protected FileChooser.ExtensionFilter getExtensionFilter() {
        return new FileChooser.ExtensionFilter("伏線・謎 files (*.fsd)", "*.fsd");
    }
}
