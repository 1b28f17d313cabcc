/*
 * Provides the tribe editor window, which loads one tribe file and spreads it over eight tabbed
 * pages. Every page reads from and writes into a single shared TribeModel. init must run first to
 * load that model, and createPages then builds the pages, fills them and attaches their change
 * listeners. doSaveAs gathers each page's fields back into the model, writes the tribe file, and
 * updates the series tag map. Import and export reuse the same load and save paths with a file the
 * user picks.
 */
package co.weldebex.editor.series.tribe;

import co.weldebex.dao.TagsDAO;
import co.weldebex.dao.TagsModel;
import co.weldebex.dao.series.tribe.TribeDAO;
import co.weldebex.dao.series.tribe.TribeModel;
import co.weldebex.editor.common.AttachPage;
import co.weldebex.editor.common.NotePage;
import co.weldebex.fantasia.ResourceManager;

import java.nio.file.Files;
import java.nio.file.Path;

import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.stage.FileChooser;

import utility.Utility;
import utility.node.editor.EditorArgs;
import utility.node.editor.EditorWindow;

/**
 * Custom Window class containing multiple pages.
 */
public class TribeEditor extends EditorWindow {
  public static final String ID = "co.weldebex.editor.series.tribe.TribeEditor";
  public static final String EDITOR_NAME = "種族";
  
  /**
   * The one model instance that every page loads from and saves into; importFile replaces it with
   * the imported model.
   */
  private TribeModel tribeModel;

  private TribeOverViewPage tribeOverViewPage;
  private TribeBeginsPage tribeBeginsPage;
  private TribeAbilityPage tribeAbilityPage;
  private TribeSocietyPage tribeSocietyPage;
  private TribeHappeningPage tribeHappeningPage;
  private TribeDramaPage tribeDramaPage;
  private NotePage notePage;
  private AttachPage attachPage;

  public TribeEditor() {
    super(ID);
  }

  @Override
  public void init(final EditorArgs args) {
    this.seriesName = args.seriesName;
    this.fileName = args.fileName;

    try {
      this.tribeModel = new TribeDAO(this.seriesName, this.fileName).loadData().clone();
      this.textName = this.tribeModel.getTextName();

    } catch (final Exception e) {
      e.printStackTrace();

      final String seriesPath = Utility.getSeriesPath(this.seriesName).toString();
      final Path path = Utility.getPath(seriesPath, "tribe", this.fileName);

      final Alert alert = new Alert(AlertType.ERROR);
      alert.setTitle("エラー");
      alert.setHeaderText(null);
      alert.setContentText(path + " が存在しないか、アクセスできません。");
      alert.showAndWait();

      exit();
      // Returning here skips setWindowTitle, which reads the name from a model that may never have
      // been assigned.
      return;
    }

    setWindowTitle("種族：" + this.tribeModel.getTextName());
  }

  @Override
  protected void createPages() {

    this.scene.getStylesheets().add(getClass().getResource("building.css").toExternalForm());

    this.tribeOverViewPage = new TribeOverViewPage(this);
    addPage("概要", this.tribeOverViewPage.initial());

    this.tribeBeginsPage = new TribeBeginsPage(this);
    addPage("興亡史", this.tribeBeginsPage.initial());

    this.tribeAbilityPage = new TribeAbilityPage(this);
    addPage("能力", this.tribeAbilityPage.initial());

    this.tribeSocietyPage = new TribeSocietyPage(this);
    addPage("社会環境", this.tribeSocietyPage.initial());

    this.tribeHappeningPage = new TribeHappeningPage(this);
    addPage("歴史", this.tribeHappeningPage.initial());

    this.tribeDramaPage = new TribeDramaPage(this);
    addPage("ドラマ", this.tribeDramaPage.initial());

    this.notePage = new NotePage(this);
    addPage("ノート", this.notePage.initial());

    this.attachPage = new AttachPage(this);
    addPage("添付ファイル", this.attachPage.initial());

    this.tribeOverViewPage.load(this.tribeModel);
    this.tribeBeginsPage.load(this.tribeModel);
    this.tribeAbilityPage.load(this.tribeModel);
    this.tribeSocietyPage.load(this.tribeModel);
    this.tribeHappeningPage.load(this.tribeModel);
    this.tribeDramaPage.load(this.tribeModel);
    this.notePage.load(this.tribeModel.getNoteModelItemList());
    this.attachPage.load(this.tribeModel.getAttachModelItemList());

    this.tribeOverViewPage.setDirtyListener();
    this.tribeBeginsPage.setDirtyListener();
    this.tribeAbilityPage.setDirtyListener();
    this.tribeSocietyPage.setDirtyListener();
    this.tribeHappeningPage.setDirtyListener();
    this.tribeDramaPage.setDirtyListener();
    this.notePage.setDirtyListener();
    this.attachPage.setDirtyListener();

  }

  @Override
  public boolean doSaveAs() {

    this.tribeOverViewPage.save();
    this.tribeBeginsPage.save();
    this.tribeAbilityPage.save();
    this.tribeSocietyPage.save();
    this.tribeHappeningPage.save();
    this.tribeDramaPage.save();

    this.tribeModel.setNoteModelItemList(this.notePage.getModel());

    this.tribeModel.setAttachModelItemList(this.attachPage.getModel());

    final String seriesPath = Utility.getSeriesPath(this.seriesName).toString();
    final Path path = Utility.getPath(seriesPath, "tribe", this.fileName);

    // Files.notExists is true only when the file is confirmed missing, so an existing file, or one
    // whose status cannot be determined, goes on to be saved.
    if (!Files.notExists(path)) {
      try {

        if (!new TribeDAO(this.seriesName, this.fileName).saveData(this.tribeModel)) {
          return false;
        }

        // Reads the series-wide tag file, replaces this tribe's entry (keyed by its file name)
        // with the current tag string, and writes the whole map back.
        final TagsDAO dao = new TagsDAO(this.seriesName);
        final TagsModel model = dao.loadData();
        model.getTags().put(this.fileName, this.tribeModel.getTags());
        dao.saveData(model);

      } catch (final Exception e) {
        e.printStackTrace();
        return false;
      }
    } else {
      // A file confirmed missing is not recreated: the user is told to close the editor, the dirty
      // state is cleared and false is returned.
      final Alert alert = new Alert(AlertType.ERROR);
      alert.setTitle("エラー");
      alert.setHeaderText(null);
      alert.setContentText(path.toString() + " が存在しないため保存できません。終了してください。");
      alert.showAndWait();

      doneDirty();
      return false;
    }

    // Only a save that got through both writes reaches this point and refreshes the shared view
    // pane.
    ResourceManager.getInstance().refreshViewPane();

    doneDirty();
    return true;
  }

  @Override
  protected void importFile(final String filePath) throws Exception {
    final TribeModel model = new TribeDAO(filePath).loadData().clone();
    model.setFileName(this.tribeModel.getFileName());
    model.setTextName(this.tribeModel.getTextName());

    this.tribeOverViewPage.load(model);
    this.tribeBeginsPage.load(model);
    this.tribeAbilityPage.load(model);
    this.tribeSocietyPage.load(model);
    this.tribeHappeningPage.load(model);
    this.tribeDramaPage.load(model);
    this.notePage.load(model.getNoteModelItemList());
    this.attachPage.load(model.getAttachModelItemList());

    this.tribeModel = model;
    fireDirty();
  }

  @Override
  protected void exportFile(final String filePath) throws Exception {
    // Runs the normal save first, so the model holds the current page contents before that same
    // model is written to the chosen path.
    doSaveAs();

    new TribeDAO(filePath).saveData(this.tribeModel);
  }

  @Override
  protected String getExportFileName() {
    // For a tribe named Elf this yields Elf.tri, which matches the filter below.
    return this.tribeModel.getTextName() + "." + "tri";
  }

  @Override
  protected FileChooser.ExtensionFilter getExtensionFilter() {
    return new FileChooser.ExtensionFilter("種族 files (*.tri)", "*.tri");
  }
}
