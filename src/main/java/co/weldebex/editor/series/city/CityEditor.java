/*
 * Edits one city record through a set of pages that all work on a single shared CityModel. init
 * loads that model from the series file named by seriesName and fileName, so it must run before
 * createPages, which builds twelve pages, fills each from the model and only then attaches their
 * dirty listeners. doSaveAs runs the other way: each page writes its controls back into the model,
 * which is then persisted along with the series tag index, and the view pane is refreshed. Import
 * swaps in a model read from any path but keeps this record's file and display names, and export
 * saves first and then writes the same model to the chosen path.
 */
package co.weldebex.editor.series.city;

import co.weldebex.dao.TagsDAO;
import co.weldebex.dao.TagsModel;
import co.weldebex.dao.series.city.CityDAO;
import co.weldebex.dao.series.city.CityModel;
import co.weldebex.editor.common.AttachPage;
import co.weldebex.editor.common.NotePage;
import co.weldebex.fantasia.ResourceManager;

import java.nio.file.Files;
import java.nio.file.Path;

import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.stage.FileChooser;

import utility.Utility;
import utility.node.editor.EditorArgs;
import utility.node.editor.EditorWindow;

/**
 * The Class CityEditor.
 */
public class CityEditor extends EditorWindow {

    /** The id. */
    public static final String ID = "co.weldebex.editor.series.city.CityEditor";

    /** The editor name. */
    public static final String EDITOR_NAME = "都市・ダンジョン";

    /** The city model. */
    private CityModel cityModel;

    /** The city over view page. */
    private CityOverViewPage cityOverViewPage;

    /** The city begins page. */
    private CityBeginsPage cityBeginsPage;

    /** The city map page. */
    private CityMapPage cityMapPage;

    /** The city system page. */
    private CitySystemPage citySystemPage;

    /** The city happening page. */
    private CityHappeningPage cityHappeningPage;

    /** The city nature page. */
    private CityNaturePage cityNaturePage;

    /** The city society page. */
    private CitySocietyPage citySocietyPage;

    /** The city economy page. */
    private CityEconomyPage cityEconomyPage;

    /** The city military page. */
    private CityMilitaryPage cityMilitaryPage;

    /** The city drama page. */
    private CityDramaPage cityDramaPage;

    /** The note page. */
    private NotePage notePage;

    /** The attach page. */
    private AttachPage attachPage;

    /**
     * Instantiates a new city editor.
     */
    public CityEditor() {
        super(CityEditor.ID);
    }

    /* (非 Javadoc)
     * @see utility.node.editor.EditorWindow#init(utility.node.editor.EditorArgs)
     */
    @Override
    public void init(final EditorArgs args) {
        // Both names are stored first because the DAO below and the error path both need them to
        // locate the city file.
        this.seriesName = args.seriesName;
        this.fileName = args.fileName;
        try {
            // The editor keeps the object returned by clone() rather than the instance loadData
            // returned, and every page edits that kept object.
            this.cityModel = new CityDAO(seriesName, fileName).loadData().clone();
            this.textName = this.cityModel.getTextName();
        } catch (final Exception e) {
            e.printStackTrace();
            // Any load failure rebuilds the path as series folder plus "city" plus fileName, the
            // same path doSaveAs checks, so the message names the file that could not be read.
            final String seriesPath = Utility.getSeriesPath(this.seriesName).toString();
            final Path path = Utility.getPath(seriesPath, "city", this.fileName);

            final Alert alert = new Alert(AlertType.ERROR);
            alert.setTitle("エラー");
            alert.setHeaderText(null);
            alert.setContentText(path + " が存在しないか、アクセスできません。");
            alert.showAndWait();

            // Returning right after exit keeps setWindowTitle from being reached when no model was
            // loaded.
            this.exit();
            return;
        }
        this.setWindowTitle("都市：" + cityModel.getTextName());
    }

    /* (非 Javadoc)
     * @see utility.node.editor.EditorWindow#createPages()
     */
    @Override
    protected void createPages() {
        // css
        this.scene.getStylesheets().add(
                this.getClass().getResource("building.css").toExternalForm());

        {
            // Each block creates a page bound to this window, builds its controls with initial()
            // and registers them under a label; the block order is the page order the user sees.
            this.cityOverViewPage = new CityOverViewPage(this);
            final Node root = this.cityOverViewPage.initial();
            this.addPage("概要", root);
        }
        {
            this.cityBeginsPage = new CityBeginsPage(this);
            final Node root = this.cityBeginsPage.initial();
            this.addPage("興亡史", root);
        }
        {
            this.cityMapPage = new CityMapPage(this);
            final Node root = this.cityMapPage.initial();
            this.addPage("マップ", root);
        }
        {
            this.citySystemPage = new CitySystemPage(this);
            final Node root = this.citySystemPage.initial();
            this.addPage("組織", root);
        }
        {
            this.cityHappeningPage = new CityHappeningPage(this);
            final Node root = this.cityHappeningPage.initial();
            this.addPage("歴史", root);
        }
        {
            this.cityNaturePage = new CityNaturePage(this);
            final Node root = this.cityNaturePage.initial();
            this.addPage("自然環境", root);
        }
        {
            this.citySocietyPage = new CitySocietyPage(this);
            final Node root = this.citySocietyPage.initial();
            this.addPage("社会環境", root);
        }
        {
            this.cityEconomyPage = new CityEconomyPage(this);
            final Node root = this.cityEconomyPage.initial();
            this.addPage("経済・技術", root);
        }
        {
            this.cityMilitaryPage = new CityMilitaryPage(this);
            final Node root = this.cityMilitaryPage.initial();
            this.addPage("軍事", root);
        }
        {
            this.cityDramaPage = new CityDramaPage(this);
            final Node root = this.cityDramaPage.initial();
            this.addPage("ドラマ", root);
        }

        {
            this.notePage = new NotePage(this);
            final Node root = this.notePage.initial();
            this.addPage("ノート", root);
        }
        {
            this.attachPage = new AttachPage(this);
            final Node root = this.attachPage.initial();
            this.addPage("添付ファイル", root);
        }

        // load
        this.cityOverViewPage.load(this.cityModel);
        // Loading starts only after every initial() call because load fills controls that
        // initial() created; every page receives the same cityModel instance, so later saves all
        // write into one object.
        this.cityBeginsPage.load(this.cityModel);
        this.cityMapPage.load(this.cityModel);
        this.cityHappeningPage.load(this.cityModel);
        this.citySystemPage.load(this.cityModel);
        this.cityNaturePage.load(this.cityModel);
        this.citySocietyPage.load(this.cityModel);
        this.cityEconomyPage.load(this.cityModel);
        this.cityMilitaryPage.load(this.cityModel);
        this.cityDramaPage.load(this.cityModel);

        // The note and attach pages are given the model's item lists rather than the model itself,
        // so their edits come back only through getModel() in doSaveAs.
        this.notePage.load(this.cityModel.getNoteModelItemList());
        this.attachPage.load(this.cityModel.getAttachModelItemList());

        // listener
        this.cityOverViewPage.setDirtyListener();
        // Listeners are attached after all loads, so filling the controls above does not mark the
        // editor dirty.
        this.cityBeginsPage.setDirtyListener();
        this.cityMapPage.setDirtyListener();
        this.cityHappeningPage.setDirtyListener();
        this.citySystemPage.setDirtyListener();
        this.cityNaturePage.setDirtyListener();
        this.citySocietyPage.setDirtyListener();
        this.cityEconomyPage.setDirtyListener();
        this.cityMilitaryPage.setDirtyListener();
        this.cityDramaPage.setDirtyListener();

        this.notePage.setDirtyListener();
        this.attachPage.setDirtyListener();

    }

    /* (非 Javadoc)
     * @see utility.node.editor.EditorWindow#doSaveAs()
     */
    @Override
    public boolean doSaveAs() {
        // Every page first copies its controls into cityModel, so the model is up to date in
        // memory even if the existence check or the write below fails.
        this.cityOverViewPage.save();
        this.cityBeginsPage.save();
        this.cityMapPage.save();
        this.cityHappeningPage.save();
        this.citySystemPage.save();
        this.cityNaturePage.save();
        this.citySocietyPage.save();
        this.cityEconomyPage.save();
        this.cityMilitaryPage.save();
        this.cityDramaPage.save();

        // Notes and attachments are the only parts pulled back explicitly, because those pages
        // keep their own lists.
        this.cityModel.setNoteModelItemList(this.notePage.getModel());
        this.cityModel.setAttachModelItemList(this.attachPage.getModel());

        // ファイルの存在チェック　削除された場合は保存できない
        final String seriesPath = Utility.getSeriesPath(this.seriesName).toString();
        final Path path = Utility.getPath(seriesPath, "city", this.fileName);
        // A file deleted since the editor opened is not recreated; the user is told to close the
        // editor and false is returned.
        if (Files.notExists(path)) {
            final Alert alert = new Alert(AlertType.ERROR);
            alert.setTitle("エラー");
            alert.setHeaderText(null);
            alert.setContentText(path.toString()
                    + " が存在しないため保存できません。終了してください。");
            alert.showAndWait();

            this.doneDirty();
            return false;
        }

        try {
            // A false result from saveData ends the save before the tag index is touched.
            if (!new CityDAO(this.seriesName, this.fileName).saveData(this.cityModel)) {
                return false;
            }

            // tag
            final TagsDAO dao = new TagsDAO(this.seriesName);
            final TagsModel model = dao.loadData();
            model.getTags().put(this.fileName, this.cityModel.getTags());
            dao.saveData(model);

        } catch (final Exception e) {
            // An exception here, including one from the tag step after the city file was already
            // written, returns false and leaves the dirty state set.
            e.printStackTrace();
            return false;
        }

        // ビューを更新
        ResourceManager.getInstance().refreshViewPane();
        this.doneDirty();
        return true;
    }

    /* (非 Javadoc)
     * @see utility.node.editor.EditorWindow#importFile(java.lang.String)
     */
    @Override
    protected void importFile(final String filePath) throws Exception {
        // The one-argument DAO reads from an arbitrary file path instead of the series folder.
        final CityModel model = new CityDAO(filePath).loadData().clone();

        // ファイル名、表示名は変更しないように
        model.setFileName(this.cityModel.getFileName());
        model.setTextName(this.cityModel.getTextName());

        // Pages are reloaded with the new model before the field is replaced; each page keeps the
        // model it was given, so its later save writes into this new object.
        this.cityOverViewPage.load(model);
        this.cityBeginsPage.load(model);
        this.cityMapPage.load(model);
        this.cityHappeningPage.load(model);
        this.citySystemPage.load(model);
        this.cityNaturePage.load(model);
        this.citySocietyPage.load(model);
        this.cityEconomyPage.load(model);
        this.cityMilitaryPage.load(model);
        this.cityDramaPage.load(model);

        // ノートと添付ファイル関連
        this.notePage.load(model.getNoteModelItemList());
        this.attachPage.load(model.getAttachModelItemList());

        // Replacing the field keeps doSaveAs's note and attach setters on the same instance the
        // pages now hold.
        this.cityModel = model;

        // An import counts as an unsaved change even though nothing was typed.
        this.fireDirty();
    }

    /* (非 Javadoc)
     * @see utility.node.editor.EditorWindow#exportFile(java.lang.String)
     */
    @Override
    protected void exportFile(final String filePath) throws Exception {
        // doSaveAs runs first so cityModel holds the current page contents (and the series file is
        // updated) before the same model is written to filePath.
        this.doSaveAs();
        new CityDAO(filePath).saveData(this.cityModel);
    }

    /* (非 Javadoc)
     * @see utility.node.editor.EditorWindow#getExportFileName()
     */
    @Override
    protected String getExportFileName() {
        // A record named "Harbor" exports as "Harbor.cty", which matches the chooser filter below.
        return cityModel.getTextName() + "." + "cty";
    }

    /* (非 Javadoc)
     * @see utility.node.editor.EditorWindow#getExtensionFilter()
     */
    @Override
    protected FileChooser.ExtensionFilter getExtensionFilter() {
        // The filter limits the chooser to the .cty extension used by getExportFileName.
        return new FileChooser.ExtensionFilter("都市・ダンジョン files (*.cty)",
                "*.cty");
    }
}
