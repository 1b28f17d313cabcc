/*
 * Opens one gadget file of a series for editing across six tabs and saves it back. init loads the
 * GadgetryModel through GadgetryDAO by series and file name. createPages builds the pages, fills
 * them from that model, and only then attaches dirty listeners. doSaveAs has each page write into
 * the model, writes the file, and records the model's tags in the series tag index. Import and
 * export use the same DAO with a chosen path.
 */
package co.weldebex.editor.series.gadgetry;

import co.weldebex.dao.TagsDAO;
import co.weldebex.dao.TagsModel;
import co.weldebex.dao.series.gadgetry.GadgetryDAO;
import co.weldebex.dao.series.gadgetry.GadgetryModel;
import co.weldebex.editor.common.AttachPage;
import co.weldebex.editor.common.NotePage;
import co.weldebex.fantasia.ResourceManager;

import java.nio.file.Files;
import java.nio.file.Path;

import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.stage.FileChooser;

import utility.Utility;
import utility.node.editor.EditorArgs;
import utility.node.editor.EditorWindow;

public class GadgetryEditor extends EditorWindow {
    public static final String ID = "co.weldebex.editor.series.gadgetry.GadgetryEditor";
    public static final String EDITOR_NAME =  "道具";

    /**
     * Shared by all pages: the four gadget pages keep it through load, while doSaveAs copies notes
     * and attachments in. importFile replaces it.
     */
    private GadgetryModel gadgetryModel;
    private GadgetryOverViewPage gadgetryOverViewPage;
    private GadgetryPurposePage gadgetryPurposePage;
    private GadgetryOriginPage gadgetryOriginPage;
    private GadgetryDramaPage gadgetryDramaPage;
    private NotePage notePage;
    private AttachPage attachPage;

    public GadgetryEditor() {
        super(ID);
    }

    /**
     * If loading fails, it prints the trace, shows an error naming the expected path, then calls
     * exit().
     */
    @Override
    public void init(EditorArgs args) {
        seriesName = args.seriesName;
        fileName = args.fileName;

        try {
            // Pages edit the result of clone() rather than the object loadData returns.
            gadgetryModel = new GadgetryDAO(seriesName, fileName).loadData().clone();
            textName = gadgetryModel.getTextName();
        }
        catch (Exception e) {
            e.printStackTrace();
            String seriesPath = Utility.getSeriesPath(seriesName).toString();
            Path path = Utility.getPath(seriesPath, "gadgetry", fileName );
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("エラー");
            alert.setHeaderText(null);
            alert.setContentText(path + " が存在しないか、アクセスできません。");
            alert.showAndWait();
            exit();
        }

        setWindowTitle("アイテム："+gadgetryModel.getTextName());
    }

    @Override
    protected void createPages() {
        scene.getStylesheets().add(getClass().getResource("building.css").toExternalForm());

        gadgetryOverViewPage = new GadgetryOverViewPage(this);
        Node gadgetryOverview = gadgetryOverViewPage.initial();
        addPage("概要", gadgetryOverview);

        gadgetryPurposePage = new GadgetryPurposePage(this);
        Node gadgetryPurpose = gadgetryPurposePage.initial();
        addPage("スペック", gadgetryPurpose);

        gadgetryOriginPage = new GadgetryOriginPage(this);
        Node gadgetryOriginNode = gadgetryOriginPage.initial();
        addPage("由来", gadgetryOriginNode);

        gadgetryDramaPage = new GadgetryDramaPage(this);
        Node gadgetryDramaNode = gadgetryDramaPage.initial();
        addPage("ドラマ", gadgetryDramaNode);


        notePage = new NotePage(this);
        Node noteNode = notePage.initial();
        addPage("ノート", noteNode);

        attachPage = new AttachPage(this);
        Node attachNode = attachPage.initial();
        addPage("添付ファイル", attachNode);

        // Listeners are attached only after every page is loaded, so values set during loading do
        // not pass through them.
        gadgetryOverViewPage.load(gadgetryModel);
        gadgetryPurposePage.load(gadgetryModel);
        gadgetryOriginPage.load(gadgetryModel);
        gadgetryDramaPage.load(gadgetryModel);
        notePage.load(gadgetryModel.getNoteModelItemList());
        attachPage.load(gadgetryModel.getAttachModelItemList());

        gadgetryOverViewPage.setDirtyListener();
        gadgetryPurposePage.setDirtyListener();
        gadgetryOriginPage.setDirtyListener();
        gadgetryDramaPage.setDirtyListener();

        notePage.setDirtyListener();
        attachPage.setDirtyListener();
    }

    @Override
    public boolean doSaveAs() {
        gadgetryOverViewPage.save();
        gadgetryPurposePage.save();
        gadgetryOriginPage.save();
        gadgetryDramaPage.save();

        gadgetryModel.setNoteModelItemList(notePage.getModel());
        gadgetryModel.setAttachModelItemList(attachPage.getModel());

        String seriesPath = Utility.getSeriesPath(seriesName).toString();
        Path path = Utility.getPath(seriesPath, "gadgetry", fileName );

        // A missing target file stops the save with an error; doneDirty is called before returning
        // false.
        if (Files.notExists(path) ) {
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("エラー");
            alert.setHeaderText(null);
            alert.setContentText(path.toString() + " が存在しないため保存できません。終了してください。");
            alert.showAndWait();
            doneDirty();
            return false;
        }

        try {
            // A false result from saveData returns here, before the tag index is touched.
            if (!new GadgetryDAO(seriesName, fileName).saveData(gadgetryModel)) {
                return false;
            }
            // The series tag index is keyed by file name; this file's entry is replaced with the
            // model's tags and the index saved.
            TagsDAO dao = new TagsDAO(seriesName);
            TagsModel model = dao.loadData();
            model.getTags().put(fileName, gadgetryModel.getTags());
            dao.saveData(model);
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // Reached only when both writes succeeded.
        ResourceManager.getInstance().refreshViewPane();
        doneDirty();
        return true;
    }

    /**
     * Loads another gadget file but keeps this file's name and text name, so the imported content
     * takes the current identity. Pages are reloaded before the field is swapped, and fireDirty
     * follows because nothing has been written yet.
     */
    @Override
    protected void importFile(String filePath) throws Exception {
        GadgetryModel model =  new GadgetryDAO(filePath).loadData().clone();
        model.setFileName(gadgetryModel.getFileName());
        model.setTextName(gadgetryModel.getTextName());

        gadgetryOverViewPage.load(model);
        gadgetryPurposePage.load(model);
        gadgetryOriginPage.load(model);
        gadgetryDramaPage.load(model);

        notePage.load(model.getNoteModelItemList());
        attachPage.load(model.getAttachModelItemList());

        gadgetryModel = model;
        fireDirty();
    }

    /**
     * Saves to the series file first, ignoring its result, so the pages' edits are in
     * gadgetryModel; then that same model is written to filePath.
     */
    @Override
    protected void exportFile(String filePath) throws Exception {

        doSaveAs();
        new GadgetryDAO(filePath).saveData(gadgetryModel);
    }

    /**
     * A text name Sword gives Sword.gad, matching the extension filter below.
     */
    @Override
    protected String getExportFileName() {
        return gadgetryModel.getTextName() + "." + "gad";
    }

    @Override
    protected FileChooser.ExtensionFilter getExtensionFilter() {
        return new FileChooser.ExtensionFilter("道具 files (*.gad)", "*.gad");
    }

}
