/*
 * Editor window for one ideology file. init loads the file through IdeologyDAO into ideologyModel
 * and sets the window title. createPages builds six pages, fills them from that model and then
 * attaches dirty listeners. doSaveAs gathers every page back into the model, writes the file and
 * updates the series tag index. importFile swaps in the data of another file while keeping this
 * file's names. exportFile saves and then writes a copy to the chosen path. createPages depends on
 * init having set ideologyModel.
 */
package co.weldebex.editor.series.ideology;

import co.weldebex.dao.TagsDAO;
import co.weldebex.dao.TagsModel;
import co.weldebex.dao.series.ideology.IdeologyDAO;
import co.weldebex.dao.series.ideology.IdeologyModel;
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

public class IdeologyEditor extends EditorWindow {
    /**
     * Passed to the superclass constructor as this window's id.
     */
    public static final String ID = "co.weldebex.editor.series.ideology.IdeologyEditor";
    public static final String EDITOR_NAME = "思想";
    private IdeologyModel ideologyModel;
    private IdeologyOverViewPage ideologyOverViewPage;
    private IdeologyPage ideologyPage;
    private IdeologyHappeningPage ideologyHappeningPage;
    private IdeologyDramaPage ideologyDramaPage;
    private NotePage notePage;
    private AttachPage attachPage;

    public IdeologyEditor() {
        super(ID);
    }

    @Override
    public void init(EditorArgs args) {
        seriesName = args.seriesName;
        fileName = args.fileName;

        try {
            // The editor works on the clone of the model returned by loadData.
            ideologyModel = new IdeologyDAO(seriesName, fileName).loadData().clone();

            textName = ideologyModel.getTextName();
        } catch (Exception e) {
            e.printStackTrace();
            final String seriesPath = Utility.getSeriesPath(seriesName).toString();
            Path path = Utility.getPath(seriesPath, "ideology", fileName);
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("エラー");
            alert.setHeaderText(null);
            alert.setContentText(path + " が存在しないか、アクセスできません。");
            alert.showAndWait();
            exit();
            return;
        }

        setWindowTitle("思想：" + ideologyModel.getTextName());
    }

    @Override
    protected void createPages() {
        scene.getStylesheets().add(getClass().getResource("building.css").toExternalForm());
        ideologyOverViewPage = new IdeologyOverViewPage(this);
        addPage("概要", ideologyOverViewPage.initial());
        ideologyPage = new IdeologyPage(this);
        addPage("思想", ideologyPage.initial());
        ideologyHappeningPage = new IdeologyHappeningPage(this);
        addPage("歴史", ideologyHappeningPage.initial());
        ideologyDramaPage = new IdeologyDramaPage(this);
        addPage("ドラマ", ideologyDramaPage.initial());
        notePage = new NotePage(this);
        addPage("ノート", notePage.initial());
        attachPage = new AttachPage(this);
        addPage("添付ファイル", attachPage.initial());

        // Pages are filled only after all six are built. Dirty listeners are added after these
        // loads, so the first filling of the fields does not trigger them.
        ideologyOverViewPage.load(ideologyModel);
        ideologyPage.load(ideologyModel);
        ideologyHappeningPage.load(ideologyModel);
        ideologyDramaPage.load(ideologyModel);
        notePage.load(ideologyModel.getNoteModelItemList());
        attachPage.load(ideologyModel.getAttachModelItemList());

        ideologyOverViewPage.setDirtyListener();
        ideologyPage.setDirtyListener();
        ideologyHappeningPage.setDirtyListener();
        ideologyDramaPage.setDirtyListener();
        notePage.setDirtyListener();
        attachPage.setDirtyListener();
    }

    @Override
    public boolean doSaveAs() {
        // Each page first writes its data into ideologyModel, so the DAO below saves the state the
        // user sees.
        ideologyOverViewPage.save();
        ideologyPage.save();
        ideologyHappeningPage.save();
        ideologyDramaPage.save();
        ideologyModel.setNoteModelItemList(notePage.getModel());
        ideologyModel.setAttachModelItemList(attachPage.getModel());

        final String seriesPath = Utility.getSeriesPath(seriesName).toString();
        Path path = Utility.getPath(seriesPath, "ideology", fileName);

        // If the target file is missing, the error is shown, doneDirty is called and false is
        // returned without writing anything.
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
            // A false result from saveData returns false before the tag index is touched.
            if (!new IdeologyDAO(seriesName, fileName).saveData(ideologyModel)) {
                return false;
            }

            TagsDAO tagsDAO = new TagsDAO(seriesName);
            TagsModel tagsModel = tagsDAO.loadData();
            // Read-modify-write of the series tag map: this file's entry, keyed by fileName, is
            // replaced with the model's current tags.
            tagsModel.getTags().put(fileName, ideologyModel.getTags());
            tagsDAO.saveData(tagsModel);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // Reached only after both the file and the tags were written.
        ResourceManager.getInstance().refreshViewPane();

        doneDirty();
        return true;
    }

    @Override
    protected void importFile(String filePath) throws Exception {
        IdeologyDAO ideologyDAO = new IdeologyDAO(filePath);
        IdeologyModel model = ideologyDAO.loadData().clone();
        // The imported data keeps this editor's file name and text name, so a later save writes to
        // this editor's own file.
        model.setFileName(ideologyModel.getFileName());
        model.setTextName(ideologyModel.getTextName());

        ideologyOverViewPage.load(model);
        ideologyPage.load(model);
        ideologyHappeningPage.load(model);
        ideologyDramaPage.load(model);
        notePage.load(model.getNoteModelItemList());
        attachPage.load(model.getAttachModelItemList());

        // The field is replaced only after every page has loaded the new model. fireDirty marks
        // the import as unsaved.
        ideologyModel = model;
        fireDirty();
    }

    @Override
    protected void exportFile(String filePath) throws Exception {
        // Gathers the pages into ideologyModel and saves the editor's own file first, so the
        // export writes the same data.
        doSaveAs();

        IdeologyDAO ideologyDAO = new IdeologyDAO(filePath);
        ideologyDAO.saveData(ideologyModel);
    }

    @Override
    protected String getExportFileName() {
        // For example, a text name of "A" gives "A.idg", which matches the filter below.
        return ideologyModel.getTextName() + "." + "idg";
    }

    @Override
    protected FileChooser.ExtensionFilter getExtensionFilter() {
        return new FileChooser.ExtensionFilter("思想 files (*.idg)", "*.idg");
    }
}
