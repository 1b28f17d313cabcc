/*
 * Opens one character-relation document, named by series, title and file name, and shows it on
 * four tab pages: overview, relation diagram, notes and attachments. All four pages write into one
 * shared CharRelationModel. init loads that model through CharRelationDAO and leaves the editor if
 * loading fails. createPages builds the pages and fills them from the model. doSaveAs writes the
 * page state back into the model, then saves it to disk and into the title's tag table. Import and
 * export move the same model to and from a chosen .crel file.
 */
package co.weldebex.editor.title.charrelation;

import co.weldebex.dao.TagsDAO;
import co.weldebex.dao.TagsModel;
import co.weldebex.dao.title.charrelation.CharRelationDAO;
import co.weldebex.dao.title.charrelation.CharRelationModel;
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

public class CharaRelationEditor extends EditorWindow {

    public static final String ID = "co.weldebex.editor.title.charrelation.CharaRelationEditor";
    public static final String EDITOR_NAME = "人間関係図";

    private CharRelationModel charRelationModel;
    private RelationOverViewPage relationOverViewPage;
    private CharaRelationPage charaRelationPage;
    private NotePage notePage;
    private AttachPage attachPage;

    public CharaRelationEditor() {
        super(ID);
    }

    @Override
    public void init(EditorArgs args) {
        seriesName = args.seriesName;
        titleName = args.titleName;
        fileName = args.fileName;

        try {
            // Only the result of clone() is kept as the editor's model. The text name read from it
            // is stored for the window.
            charRelationModel = new CharRelationDAO(seriesName, titleName, fileName).loadData().clone();
            textName = charRelationModel.getTextName();
        } catch (Exception e) {
            e.printStackTrace();
            // The path is rebuilt only for the message. It has the same form doSaveAs checks: the
            // file name inside a "chararelation" folder under the title path.
            String titlePath = Utility.getTitlePath(seriesName, titleName).toString();
            final Path path = Utility.getPath(titlePath, "chararelation", fileName);
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("エラー");
            alert.setHeaderText(null);
            alert.setContentText(path + " が存在しないか、アクセスできません。");
            alert.showAndWait();
            // When loading throws, the model field is not assigned. Returning here keeps
            // setWindowTitle from reading it.
            exit();
            return;
        }
        setWindowTitle("人間関係：" + charRelationModel.getTextName());
    }

    @Override
    protected void createPages() {
        scene.getStylesheets().add(getClass().getResource("building.css").toExternalForm());
        //概要ページ
        relationOverViewPage = new RelationOverViewPage(this);
        addPage("概要",relationOverViewPage.initial());
        //関係図ページ
        charaRelationPage = new CharaRelationPage(this);
        addPage("関係図",charaRelationPage.initial());
        //ノートページ
        notePage = new NotePage(this);
        addPage("ノート",notePage.initial());
        //添付ファイルページ
        attachPage = new AttachPage(this);
        addPage("添付ファイル",attachPage.initial());

        // Loading waits until all four pages exist. Each page reads its part of the one shared
        // model.
        relationOverViewPage.load(charRelationModel);
        charaRelationPage.load(charRelationModel);
        notePage.load(charRelationModel.getNoteModelItemList());
        attachPage.load(charRelationModel.getAttachModelItemList());
        // The dirty listeners are attached only after the pages are filled. The loads above
        // therefore run before these listeners are in place.
        relationOverViewPage.setDirtyListener();
        charaRelationPage.setDirtyListener();
        notePage.setDirtyListener();
        attachPage.setDirtyListener();
    }

    @Override
    public boolean doSaveAs() {

        // Each page copies its fields into the shared model before the write. The note and
        // attachment lists are taken whole from their pages.
        relationOverViewPage.save();
        charaRelationPage.save();
        charRelationModel.setNoteModelItemList(notePage.getModel());
        charRelationModel.setAttachModelItemList(attachPage.getModel());
        //ファイル保存
        final String titlePath = Utility.getTitlePath(seriesName, titleName).toString();
        final Path path = Utility.getPath(titlePath, "chararelation", fileName);
        // If the file has been removed, nothing is written. The dirty state is still cleared, and
        // false is returned after the message tells the user to close.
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
            // A false result from the DAO stops the save before the tag table is touched.
            if (!new CharRelationDAO(seriesName, titleName, fileName).saveData(charRelationModel)) {
                return false;
            }

            // Tags are also kept in a title-wide table keyed by file name. put replaces any
            // earlier entry for this file, so each file has one entry.
            final TagsDAO dao = new TagsDAO(seriesName, titleName);
            final TagsModel model = dao.loadData();
            model.getTags().put(fileName, charRelationModel.getTags());
            dao.saveData(model);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // The view pane is refreshed only after both the document and the tag table are written.
        ResourceManager.getInstance().refreshViewPane();
        doneDirty();
        return true;
    }

    @Override
    protected void importFile(String filePath) throws Exception {
        // The imported file supplies the content, but it keeps this document's file name and text
        // name. Later saves still go to the current file.
        final CharRelationModel model = new CharRelationDAO(filePath).loadData().clone();
        model.setFileName(charRelationModel.getFileName());
        model.setTextName(charRelationModel.getTextName());

        relationOverViewPage.load(model);
        charaRelationPage.load(model);
        notePage.load(model.getNoteModelItemList());
        attachPage.load(model.getAttachModelItemList());

        // The model is swapped only after all pages have loaded it. fireDirty then marks the
        // import as an unsaved change.
        charRelationModel = model;
        fireDirty();
    }

    @Override
    protected void exportFile(String filePath) throws Exception {
        // The document is saved to its own file first, and the return value is ignored. The same
        // model is then written to the chosen path.
        doSaveAs();
        new CharRelationDAO(filePath).saveData(charRelationModel);
    }

    @Override
    protected String getExportFileName() {
        // A text name of "Family" gives "Family.crel".
        return charRelationModel.getTextName() + "." + "crel";
    }

    @Override
    protected FileChooser.ExtensionFilter getExtensionFilter() {
        return new FileChooser.ExtensionFilter("人間関係図 files (*.crel)", "*.crel");
    }
}
