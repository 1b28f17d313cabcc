/*
 * Loads one target record of a series into a working model, shows it across four pages, and writes
 * it back on save. init reads the record through TargetDAO and keeps a clone; createPages builds
 * the overview, targeting, note and attachment pages, fills them from that model, and only then
 * attaches their dirty listeners. doSaveAs pulls every page's values back into the model, writes
 * the record, updates the series tag index under this file name, and refreshes the view pane.
 * importFile swaps in another file's content but keeps the current file and text names, and
 * exportFile saves first and then writes a copy to the chosen .tge path.
 */
package co.weldebex.editor.series.target;

import co.weldebex.dao.TagsDAO;
import co.weldebex.dao.TagsModel;
import co.weldebex.dao.series.target.TargetDAO;
import co.weldebex.dao.series.target.TargetModel;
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

public class TargetEditor extends EditorWindow {

    public static final String ID = "co.weldebex.editor.series.target.TargetEditor";
    public static final String EDITOR_NAME = "ターゲット";

    /**
     * Working model shared with TargetOverViewPage and TargetingPage, which hold the same
     * reference and write into it from their save methods.
     */
    private TargetModel targetModel;
    private TargetOverViewPage targetOverViewPage;
    private TargetingPage targetingPage;
    private NotePage notePage;
    private AttachPage attachPage;

    public TargetEditor() {
        super(ID);
    }

    @Override
    public void init(final EditorArgs args) {
        seriesName = args.seriesName;
        fileName = args.fileName;
        try {
            // The pages edit the result of clone(), not the object loadData returned.
            targetModel = new TargetDAO(seriesName, fileName).loadData().clone();
            textName = targetModel.getTextName();
        } catch (final Exception e) {
            e.printStackTrace();
            final String seriesPath = Utility.getSeriesPath(seriesName).toString();
            final Path path = Utility.getPath(seriesPath, "target", fileName);
            final Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("エラー");
            alert.setHeaderText(null);
            alert.setContentText(path + " が存在しないか、アクセスできません。");
            alert.showAndWait();
            exit();
            // Returning stops setWindowTitle from running against a model that never loaded.
            return;
        }
        setWindowTitle("ターゲット：" + targetModel.getTextName());
    }

    @Override
    protected void createPages() {
        // getResource resolves "building.css" relative to this class's package.
        scene.getStylesheets().add(getClass().getResource("building.css").toExternalForm());

        // createPages reads targetModel, so it relies on init having loaded it; each page's
        // initial() must build its controls before load can fill them.
        targetOverViewPage = new TargetOverViewPage(this);
        addPage("概要", targetOverViewPage.initial());
        targetingPage = new TargetingPage(this);
        addPage("ターゲティング", targetingPage.initial());
        notePage = new NotePage(this);
        addPage("ノート", notePage.initial());
        attachPage = new AttachPage(this);
        addPage("添付ファイル", attachPage.initial());

        targetOverViewPage.load(targetModel);
        targetingPage.load(targetModel);
        notePage.load(targetModel.getNoteModelItemList());
        attachPage.load(targetModel.getAttachModelItemList());

        // The listeners are attached after the load calls, so the text set during loading does not
        // reach them.
        targetOverViewPage.setDirtyListener();
        targetingPage.setDirtyListener();
        notePage.setDirtyListener();
        attachPage.setDirtyListener();
    }

    @Override
    public boolean doSaveAs() {
        // The two page saves write into targetModel, while the note and attachment lists are
        // replaced wholesale by the pages' current models.
        targetOverViewPage.save();
        targetingPage.save();
        targetModel.setNoteModelItemList(notePage.getModel());
        targetModel.setAttachModelItemList(attachPage.getModel());

        final String seriesPath = Utility.getSeriesPath(seriesName).toString();
        final Path path = Utility.getPath(seriesPath, "target", fileName);
        // When the target file has disappeared, nothing is written; the dirty state is marked done
        // so the editor can be closed, and false is returned.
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
            // A false from saveData returns before the tag index is touched and before doneDirty.
            if (!new TargetDAO(seriesName, fileName).saveData(targetModel)) {
                return false;
            }
            // The series tag map is keyed by file name, so put replaces this file's earlier tag
            // string instead of adding a second entry.
            final TagsDAO dao = new TagsDAO(seriesName);
            final TagsModel model = dao.loadData();
            model.getTags().put(fileName, targetModel.getTags());
            dao.saveData(model);
        } catch (final Exception e) {
            e.printStackTrace();
            return false;
        }
        // Reached only after both the record and the tag index were saved.
        ResourceManager.getInstance().refreshViewPane();
        doneDirty();
        return true;
    }

    @Override
    protected void importFile(final String filePath) throws Exception {
        // Only the content comes from the imported file; the file and text names stay those of the
        // record being edited, so a later save still goes to the same file.
        final TargetModel model = new TargetDAO(filePath).loadData().clone();
        model.setFileName(targetModel.getFileName());
        model.setTextName(targetModel.getTextName());
        targetOverViewPage.load(model);
        targetingPage.load(model);
        notePage.load(model.getNoteModelItemList());
        attachPage.load(model.getAttachModelItemList());
        // If loadData throws, the method exits before this point and the current model and pages
        // stay as they were.
        targetModel = model;
        // The imported content is not yet on disk, so the editor is marked dirty.
        fireDirty();
    }

    @Override
    protected void exportFile(final String filePath) throws Exception {

        // doSaveAs moves the page values into targetModel first, so the exported copy carries the
        // current edits.
        doSaveAs();
        new TargetDAO(filePath).saveData(targetModel);
    }

    @Override
    protected String getExportFileName() {
        // A text name of "Alpha" gives "Alpha.tge".
        return new StringBuilder()
                .append(targetModel.getTextName())
                .append(".")
                .append("tge").toString();
    }

    @Override
    protected FileChooser.ExtensionFilter getExtensionFilter() {
        return new FileChooser.ExtensionFilter("ターゲット files (*.tge)", "*.tge");
    }

}
