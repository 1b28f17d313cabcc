/*
 * Loads one main plot file for a series and title, spreads its model across seven tabbed pages,
 * and writes it back on save. init must run before createPages, because createPages hands each
 * page the model that init loaded. The editable pages share that single model object: load fills
 * the controls from it, and save copies the controls back into it before the DAO writes it. Import
 * swaps in a model read from an outside file. Export saves first and then writes the same model to
 * the chosen path, and a save also updates the title's shared tag map keyed by file name.
 */
package co.weldebex.editor.title.mainplot;

import co.weldebex.dao.TagsDAO;
import co.weldebex.dao.TagsModel;
import co.weldebex.dao.title.mainplot.MainPlotDAO;
import co.weldebex.dao.title.mainplot.MainPlotModel;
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
 * 作品のプロットエディタ
 *
 */
public class MainplotEditor extends EditorWindow {
    public static final String ID = "co.weldebex.editor.title.mainplot.MainplotEditor";
    public static final String EDITOR_NAME = "作品のプロット";
    /**
     * The model that the pages read from and write into; importFile replaces it as a whole.
     */
    private MainPlotModel mainPlotModel;
    private MainplotOverViewPage mainplotOverViewPage;
    private MainLoglinePage mainLoglinePage;
    private MainPlotLinePage mainPlotLinePage;
    private MainHakogakiPage mainHakogakiPage;
    private RefTitleLoglinePage refTitleLoglinePage;
    private NotePage notePage;
    private AttachPage attachPage;

    public MainplotEditor() {
        super(ID);
    }

    @Override
    public void init(EditorArgs args) {
        // Series, title and file name together locate the plot file, and doSaveAs and the error
        // path rebuild the same path from them.
        seriesName = args.seriesName;
        titleName = args.titleName;
        fileName = args.fileName;

        try{
            MainPlotDAO dao = new MainPlotDAO(seriesName, titleName, fileName);
            // The pages edit the clone of what loadData returns, not the object that loadData
            // returned.
            mainPlotModel = dao.loadData().clone();
            textName = mainPlotModel.getTextName();
        }catch(Exception e){
            e.printStackTrace();

            // The path is rebuilt only to tell the user which file failed; it is the same location
            // that doSaveAs checks before writing.
            String titlePath = Utility.getTitlePath(seriesName, titleName).toString();
            Path path = Utility.getPath(titlePath, "mainplot", fileName);
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("エラー");
            alert.setHeaderText(null);
            alert.setContentText(path + " が存在しないか、アクセスできません。");
            alert.showAndWait();
            // Returning after exit skips setWindowTitle, which would otherwise read the name from
            // a model that was never loaded.
            exit();
            return;
        }

        setWindowTitle("作品プロット：" + mainPlotModel.getTextName());
    }

    //-----------------------------------------------------------------------
    // GUI
    //-----------------------------------------------------------------------
    @Override
    protected void createPages() {
        // building.css is resolved relative to this class's package.
        scene.getStylesheets().add(getClass().getResource("building.css").toExternalForm());

        mainplotOverViewPage = new MainplotOverViewPage(this);
        addPage("概要", mainplotOverViewPage.initial());

        mainLoglinePage = new MainLoglinePage(this);
        addPage("ログライン", mainLoglinePage.initial());

        mainPlotLinePage = new MainPlotLinePage(this);
        addPage("プロットライン", mainPlotLinePage.initial());

        mainHakogakiPage = new MainHakogakiPage(this);
        addPage("ハコガキ", mainHakogakiPage.initial());

        refTitleLoglinePage = new RefTitleLoglinePage(this);
        addPage("(参照)テーマ", refTitleLoglinePage.initial());

        notePage = new NotePage(this);
        addPage("ノート", notePage.initial());

        attachPage = new AttachPage(this);
        addPage("添付ファイル", attachPage.initial());

        // The pages are filled only after every page has been built and added, and the note and
        // attach pages take just their item lists rather than the whole model.
        mainplotOverViewPage.load(mainPlotModel);
        mainLoglinePage.load(mainPlotModel);
        mainPlotLinePage.load(mainPlotModel);
        mainHakogakiPage.load(mainPlotModel);
        refTitleLoglinePage.load(mainPlotModel);
        notePage.load(mainPlotModel.getNoteModelItemList());
        attachPage.load(mainPlotModel.getAttachModelItemList());

        // Listeners are attached after loading, so filling the controls above does not mark the
        // editor dirty; the reference page gets none because its controls are read-only.
        mainplotOverViewPage.setDirtyListener();
        mainLoglinePage.setDirtyListener();
        mainPlotLinePage.setDirtyListener();
        mainHakogakiPage.setDirtyListener();
        notePage.setDirtyListener();
        attachPage.setDirtyListener();
    }

    //-----------------------------------------------------------------------
    // 保存
    //-----------------------------------------------------------------------
    @Override
    public boolean doSaveAs() {
        // The pages copy their controls into the shared model first; writing before this would
        // save the values from the last load.
        mainplotOverViewPage.save();
        mainLoglinePage.save();
        mainPlotLinePage.save();
        mainHakogakiPage.save();
        mainPlotModel.setNoteModelItemList(notePage.getModel());
        mainPlotModel.setAttachModelItemList(attachPage.getModel());

        // 保存先のファイルが存在するかどうかをチェック
        String titlePath = Utility.getTitlePath(seriesName, titleName).toString();
        Path path = Utility.getPath(titlePath, "mainplot", fileName);
        // If the target file has vanished, the dirty flag is cleared before returning false, so
        // the window no longer counts as unsaved and can be closed as the message asks.
        if(Files.notExists(path)){
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("エラー");
            alert.setHeaderText(null);
            alert.setContentText(path.toString() + " が存在しないため保存できません。終了してください。");
            alert.showAndWait();
            doneDirty();
            return false;
        }

        try{
            MainPlotDAO dao = new MainPlotDAO(seriesName, titleName, fileName);
            // A false result from saveData stops here before the tags are touched, so the tag map
            // is not updated for a file that was not written.
            if (!dao.saveData(mainPlotModel)) {
                return false;
            }

            TagsDAO tagsDAO = new TagsDAO(seriesName, titleName);
            TagsModel tagsModel = tagsDAO.loadData();
            // The title's tag map is keyed by plot file name, and put replaces this file's
            // previous entry, so saving twice still leaves one entry.
            tagsModel.getTags().put(fileName, mainPlotModel.getTags());
            tagsDAO.saveData(tagsModel);
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }

        // The view is refreshed and the dirty flag cleared only after both writes succeed; the DAO
        // and exception failures above return false with the dirty flag left set.
        ResourceManager.getInstance().refreshViewPane();
        doneDirty();
        return true;
    }

    //-----------------------------------------------------------------------
    // インポート・エクスポート
    //-----------------------------------------------------------------------
    @Override
    protected void importFile(String filePath) throws Exception {
        final MainPlotDAO dao = new MainPlotDAO(filePath);
        final MainPlotModel model = dao.loadData().clone();
        // The imported content keeps this editor's file name and plot name, so a later save writes
        // to the current file under its current name rather than the import's.
        model.setFileName(mainPlotModel.getFileName());
        model.setTextName(mainPlotModel.getTextName());

        // The reference page is not reloaded, since it shows series data rather than anything from
        // the model.
        mainplotOverViewPage.load(model);
        mainLoglinePage.load(model);
        mainPlotLinePage.load(model);
        mainHakogakiPage.load(model);
        notePage.load(model.getNoteModelItemList());
        attachPage.load(model.getAttachModelItemList());

        // The new model becomes current only after every page has loaded it; fireDirty marks it
        // unsaved, and nothing reaches disk until doSaveAs runs.
        mainPlotModel = model;
        fireDirty();
    }

    @Override
    protected void exportFile(String filePath) throws Exception {
        // Saving first copies the page contents into the model, so the export carries the
        // on-screen edits; it also writes the project file.
        doSaveAs();
        new MainPlotDAO(filePath).saveData(mainPlotModel);
    }

    @Override
    protected String getExportFileName() {
        // For a plot named Outline the export name is Outline.mplt, which matches the chooser
        // filter below.
        return mainPlotModel.getTextName() + "." + "mplt";
    }

    @Override
    protected FileChooser.ExtensionFilter getExtensionFilter() {
        return new FileChooser.ExtensionFilter("作品のプロット files (*.mplt)", "*.mplt");
    }
}
