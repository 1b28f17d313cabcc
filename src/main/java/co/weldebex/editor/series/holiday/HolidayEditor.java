/*
 * Editor window for one holiday file in a series. init reads the HolidayModel through HolidayDAO
 * and clones it, and createPages builds the overview, note and attachment tabs and fills them from
 * that copy. doSaveAs copies the pages back into the model, checks that the file still exists,
 * writes it, and records its tags under the file name. Import swaps in a model read from another
 * file but keeps the current file and text names. Export saves first, then writes the model to the
 * chosen path.
 */
package co.weldebex.editor.series.holiday;

import co.weldebex.dao.TagsDAO;
import co.weldebex.dao.TagsModel;
import co.weldebex.dao.series.holiday.HolidayDAO;
import co.weldebex.dao.series.holiday.HolidayModel;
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

public class HolidayEditor extends EditorWindow {

    public static final String ID = "co.weldebex.editor.series.holiday.HolidayEditor";
    public static final String EDITOR_NAME = "祝日";

    /**
     * Working copy that the pages edit. importFile replaces it.
     */
    private HolidayModel holidayModel;

    private HolidayOverViewPage holidayOverViewPage;
    private NotePage notePage;
    private AttachPage attachPage;

    public HolidayEditor() {
        super(ID);
    }

    @Override
    public void init(EditorArgs args) {

        this.seriesName = args.seriesName;
        this.fileName = args.fileName;

        try {
            // The clone of the loaded data is what the pages edit and what saving writes out.
            holidayModel = new HolidayDAO(seriesName, fileName).loadData().clone();
            textName = holidayModel.getTextName();
        } catch (Exception e) {
            // If loading fails, the expected file path is shown in an error dialog and the window
            // exits.
            e.printStackTrace();
            String seriesPath = Utility.getSeriesPath(seriesName).toString();
            Path path = Utility.getPath(seriesPath, "holiday", fileName);
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("エラー");
            alert.setHeaderText(null);
            alert.setContentText(path + " が存在しないか、アクセスできません。");
            alert.showAndWait();
            exit();
        }
        setWindowTitle("祝日：" + holidayModel.getTextName());
    }

    @Override
    protected void createPages() {

        holidayOverViewPage = new HolidayOverViewPage(this);
        addPage("概要", holidayOverViewPage.initial());

        notePage = new NotePage(this);
        addPage("ノート", notePage.initial());

        attachPage = new AttachPage(this);
        addPage("添付ファイル", attachPage.initial());

        // Pages are loaded before their dirty listeners are attached, so filling in the first
        // values does not mark the editor dirty.
        holidayOverViewPage.load(holidayModel);
        notePage.load(holidayModel.getNoteModelItemList());
        attachPage.load(holidayModel.getAttachModelItemList());

        holidayOverViewPage.setDirtyListener();
        notePage.setDirtyListener();
        attachPage.setDirtyListener();
    }

    @Override
    public boolean doSaveAs() {

        // Page values must be copied into holidayModel before it is written.
        holidayOverViewPage.save();
        holidayModel.setNoteModelItemList(
                notePage.getModel()
        );
        holidayModel.setAttachModelItemList(
                attachPage.getModel()
        );

        String seriesPath = Utility.getSeriesPath(seriesName).toString();
        Path filePath = Utility.getPath(seriesPath, "holiday", fileName);

        // If the file has gone, saving is refused with a dialog. The dirty state is cleared and
        // false is returned.
        if (Files.notExists(filePath)) {
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("エラー");
            alert.setHeaderText(null);
            alert.setContentText(filePath.toString() + " が存在しないため保存できません。終了してください。");
            alert.showAndWait();
            doneDirty();
            return false;
        }

        try {
            // ファイル保存
            if (!new HolidayDAO(seriesName, fileName).saveData(holidayModel)) {
                return false;
            }

            // タグの保存
            TagsDAO tagsDAO = new TagsDAO(seriesName);
            // The series tag map is keyed by file name, so this entry overwrites any earlier tags
            // for this holiday.
            TagsModel tagsModel = tagsDAO.loadData();
            tagsModel.getTags().put(fileName, holidayModel.getTags());
            tagsDAO.saveData(tagsModel);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // The view pane is refreshed only after both the file and the tags have been saved.
        ResourceManager.getInstance().refreshViewPane();

        doneDirty();
        return true;
    }

    @Override
    protected void importFile(String filePath) throws Exception {
        HolidayModel importModel = new HolidayDAO(filePath).loadData().clone();
        // Keeping the current file and text names means the next save still goes to this series
        // file, not the imported one.
        importModel.setFileName(holidayModel.getFileName());
        importModel.setTextName(holidayModel.getTextName());

        holidayOverViewPage.load(importModel);
        notePage.load(importModel.getNoteModelItemList());
        attachPage.load(importModel.getAttachModelItemList());

        // The model is replaced after the pages load. fireDirty marks the imported content as
        // unsaved.
        holidayModel = importModel;

        fireDirty();
    }

    @Override
    protected void exportFile(String filePath) throws Exception {
        // doSaveAs copies the page values into holidayModel, so the exported file matches what is
        // on screen.
        doSaveAs();
        new HolidayDAO(filePath).saveData(holidayModel);
    }

    @Override
    protected String getExportFileName() {
        // For example, a text name "Founding Day" gives "Founding Day.holi".
        return holidayModel.getTextName() + "." + "holi";
    }

    @Override
    protected FileChooser.ExtensionFilter getExtensionFilter() {
        return new FileChooser.ExtensionFilter("祝日 files (*.holi)", "*.holi");
    }
}
