/*
 * Edits one manuscript file of a scenario in a two-tab window, an overview tab and a text tab, and
 * both tabs are bound to the shared manuscriptModel. init loads the model through ManuscriptDAO,
 * and createPages builds the tabs and fills them from it. doSaveAs makes the pages write back into
 * the model before persisting it. A manuscript whose edit type is "コミット日：" is not overwritten:
 * saving it writes a new file under a fresh name and adds that file at the top of the scenario's
 * script tree. Import and export exchange whole .mns files through the same model.
 */
package co.weldebex.editor.scenario.script;

import co.weldebex.constant.FileType;
import co.weldebex.dao.scenario.script.ManuscriptDAO;
import co.weldebex.dao.scenario.script.ManuscriptModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.scenario.script.ScriptCellModel;
import co.weldebex.view.scenario.script.dao.ScriptTreeDAO;

import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import javafx.scene.control.Alert;
import javafx.stage.FileChooser;

import utility.Utility;
import utility.node.editor.EditorArgs;
import utility.node.editor.EditorWindow;
import utility.node.tree.FilterableTreeItem;

public class ScriptEditor extends EditorWindow {

    public static final String ID = "co.weldebex.editor.scenario.script.ScriptEditor";

    public static final String EDITOR_NAME = "原稿";

    /**
     * Model shared with both pages. importFile replaces it wholesale, so the pages are reloaded
     * with each new model.
     */
    public ManuscriptModel manuscriptModel;

    private ScriptOverViewPage scriptOverViewPage;

    private ScriptPage scriptPage;

    public ScriptEditor() {
        super(ID);
    }

    public void init( EditorArgs args ) {
        seriesName   = args.seriesName;
        titleName    = args.titleName;
        scenarioName = args.scenarioName;
        fileName     = args.fileName;

        try {
            ManuscriptDAO manuscriptDAO = new ManuscriptDAO( seriesName, titleName, scenarioName, fileName );
            ManuscriptModel model = manuscriptDAO.loadData();
            // コミット版は複製して編集する
            if ( model.getEditType().equals("コミット日：") ) {
                manuscriptModel = model.clone();
            } else {
                manuscriptModel = model;
            }

            textName = manuscriptModel.getTextName();
        } catch (Exception e) {
            // Any failure to load, including a missing or unreadable file, shows the expected path
            // (scenario folder, then "manuscript", then fileName) and closes the window. The
            // return skips setting the title, because manuscriptModel may not have been assigned.
            e.printStackTrace();
            String scenarioPath = Utility.getScenarioPath( seriesName, titleName, scenarioName ).toString();
            Path path = Utility.getPath( scenarioPath, "manuscript", fileName );
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("エラー");
            alert.setHeaderText(null);
            alert.setContentText(path + " が存在しないか、アクセスできません。");

            alert.showAndWait();

            exit();
            return;
        }

        setWindowTitle( "原稿：" + manuscriptModel.getTextName() );
    }

    protected void createPages() {
        scriptOverViewPage = new ScriptOverViewPage( this );
        addPage("概要", scriptOverViewPage.initial() );

        scriptPage = new ScriptPage( this );
        addPage("原稿", scriptPage.initial() );

        // The pages are filled before their dirty listeners are attached, so the text set during
        // the first load does not pass through those listeners.
        scriptOverViewPage.load( manuscriptModel );
        scriptPage.load( manuscriptModel );

        scriptOverViewPage.setDirtyListener();
        scriptPage.setDirtyListener();
    }

    public boolean doSaveAs() {
        try {
            // Both pages first copy their widget contents into manuscriptModel; the branches below
            // only persist it.
            scriptOverViewPage.save();
            scriptPage.save();

            // An edit type matching neither string writes nothing, yet the method still refreshes
            // the view, clears dirty and returns true.
            if ( manuscriptModel.getEditType().equals( "最終更新日：" ) ) {
                new ManuscriptDAO( seriesName, titleName, scenarioName, fileName ).saveData( manuscriptModel );
            } else if ( manuscriptModel.getEditType().equals( "コミット日：" ) ) {
                // For a committed version, a new file is named from Utility.getUUID(7) plus
                // ".mns". fileName and the edit type are switched, so the next save overwrites
                // that new file through the first branch instead of creating another.
                final String uuid = Utility.getUUID( 7 );
                final String newFileName = uuid + "." + "mns";

                fileName = newFileName;
                manuscriptModel.setFileName( newFileName );
                manuscriptModel.setEditType( "最終更新日：" );

                LocalDateTime time = LocalDateTime.now();
                manuscriptModel.setUpdateTime( DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm").format( time ) );

                new ManuscriptDAO( seriesName, titleName, scenarioName, newFileName ).saveData( manuscriptModel );

                ScriptTreeDAO scriptTreeDAO = new ScriptTreeDAO( seriesName, titleName, scenarioName );
                FilterableTreeItem item = scriptTreeDAO.loadData();

                ScriptCellModel model = new ScriptCellModel( FileType.FILE, newFileName, manuscriptModel.getTextName() );
                FilterableTreeItem newItem = new FilterableTreeItem<>( model );

                // Index 0 puts the new copy first among the tree root's children before the tree
                // is written back.
                item.getInternalChildren().add( 0, newItem );
                scriptTreeDAO.saveData( item );
            }

        } catch (Exception e) {
            // Any exception returns false without refreshing the view or calling doneDirty.
            e.printStackTrace();
            return false;
        }

        ResourceManager.getInstance().refreshViewPane();

        doneDirty();
        return true;
    }

    public String getSeriesName() {
        return seriesName; 
    }

    public String getTitleName() {
        return titleName; 
    }

    public String getScenarioName() {
        return scenarioName; 
    }

    protected void importFile( String filePath ) throws Exception {
        // The imported file's content replaces the model, but the current file name and text name
        // are kept, so a later save writes to this editor's file under its own title. The edit
        // type comes from the imported file and decides which branch doSaveAs takes.
        ManuscriptModel model = new ManuscriptDAO( filePath ).loadData().clone();

        model.setFileName( manuscriptModel.getFileName() );
        model.setTextName( manuscriptModel.getTextName() );

        scriptOverViewPage.load( model );
        scriptPage.load( model );

        manuscriptModel = model;

        fireDirty();
    }

    protected void exportFile( String filePath ) throws Exception {
        // Saving first pushes the page contents into manuscriptModel, so the exported file matches
        // what is on screen.
        doSaveAs();

        new ManuscriptDAO( filePath ).saveData( manuscriptModel );
    }

    protected String getExportFileName() {
        // For example, a text name of "第一話" gives "第一話.mns".
        return manuscriptModel.getTextName() + "." + "mns";
    }

    protected FileChooser.ExtensionFilter getExtensionFilter() {
        return new FileChooser.ExtensionFilter("原稿 files (*.mns)", "*.mns");
    }
}
