/*
 * An editor window for one reference-work entry of a series. init reads the entry's model through
 * the DAO and keeps a clone, and createPages builds four tab pages, fills each from that model and
 * only then attaches dirty listeners. Saving pulls every page's input back into the shared model,
 * writes it through the DAO and copies its tag string into the series-wide tags store under this
 * file name. Import swaps in a model read from an outside file but keeps the current file name and
 * title, and export saves first and then writes the model to the chosen path.
 */
package co.weldebex.editor.series.production;

import co.weldebex.dao.TagsDAO;
import co.weldebex.dao.TagsModel;
import co.weldebex.dao.series.production.ProductionDAO;
import co.weldebex.dao.series.production.ProductionModel;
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

public class ProductionEditor extends EditorWindow {
  public static final String ID =
      "co.weldebex.editor.series.production.ProductionEditor";
  public static final String EDITOR_NAME = "参考作品";

  private ProductionModel productionModel;

  private ProductionOverViewPage productionOverViewPage;
  private ProductionPage productionPage;
  private NotePage notePage;
  private AttachPage attachPage;

  public ProductionEditor() {
    super(ID);
  }

  @Override
  public void init(EditorArgs args) {
    seriesName = args.seriesName;
    fileName = args.fileName;
    try {
      // The clone returned here is the model the pages edit and the one doSaveAs writes back.
      productionModel = new ProductionDAO(seriesName, fileName).loadData().clone();
      textName = productionModel.getTextName();
    } catch (Exception e) {
      e.printStackTrace();
      String seriesPath = Utility.getSeriesPath(seriesName).toString();
      Path path = Utility.getPath(seriesPath, "production", fileName);

      Alert alert = new Alert(Alert.AlertType.ERROR);
      alert.setTitle("エラー");
      alert.setHeaderText(null);
      alert.setContentText(path + " が存在しないか、アクセスできません。");
      alert.showAndWait();

      super.exit();
      return;
    }
    setWindowTitle("参考作品：" + productionModel.getTextName());
  }

  @Override
  protected void createPages() {
    scene
        .getStylesheets()
        .add(
            this.getClass()
                .getResource("building.css")
                .toExternalForm());

    productionOverViewPage = new ProductionOverViewPage(this);
    addPage("概要", productionOverViewPage.initial());

    productionPage = new ProductionPage(this);
    addPage("参考内容", productionPage.initial());

    notePage = new NotePage(this);
    addPage("ノート", notePage.initial());

    attachPage = new AttachPage(this);
    addPage("添付ファイル", attachPage.initial());

    // モデルから値をロード
    productionOverViewPage.load(productionModel);
    // Values are loaded before the dirty listeners below are registered, so filling the fields
    // does not mark the editor as modified.
    productionPage.load(productionModel);
    notePage.load(productionModel.getNoteModelItemList());
    attachPage.load(productionModel.getAttachModelItemList());

    // ダーティーリスナーを設定
    productionOverViewPage.setDirtyListener();
    productionPage.setDirtyListener();
    notePage.setDirtyListener();
    attachPage.setDirtyListener();
  }

  @Override
  public boolean doSaveAs() {
    // 入力値をモデルに保存
    productionOverViewPage.save();
    // The two form pages write into the model they were loaded with, which is productionModel,
    // while the note and attachment lists are taken from their pages and set on it.
    productionPage.save();
    productionModel.setNoteModelItemList(notePage.getModel());
    productionModel.setAttachModelItemList(attachPage.getModel());

    String seriesPath = Utility.getSeriesPath(seriesName).toString();
    Path path = Utility.getPath(seriesPath, "production", fileName);
    // If the series file has gone since opening, nothing is written, doneDirty still clears the
    // modified state and false is returned.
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
      // ファイルに保存
      if (!new ProductionDAO(seriesName, fileName).saveData(productionModel)) {
        // A false result from the DAO ends the save before the tags store is touched and leaves
        // the editor dirty.
        return false;
      }
      TagsDAO dao = new TagsDAO(seriesName);
      TagsModel model = dao.loadData();
      // The tags map is keyed by file name, so saving replaces any earlier entry for this file;
      // for fileName "a" with tags "x,y" the map gets "a" mapped to "x,y".
      model.getTags().put(fileName, productionModel.getTags());
      dao.saveData(model);
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }

    // The view pane is refreshed and the dirty state cleared only after both writes succeed.
    ResourceManager.getInstance().refreshViewPane();
    doneDirty();
    return true;
  }

  @Override
  protected void importFile(String filePath) throws Exception {
    ProductionModel model = new ProductionDAO(filePath).loadData().clone();
    // The imported model takes this entry's file name and title, so the title field keeps showing
    // the current title, not the one stored in the imported file.
    model.setFileName(productionModel.getFileName());
    model.setTextName(productionModel.getTextName());

    // ロードしたモデルから値をUIにセット
    productionOverViewPage.load(model);
    productionPage.load(model);
    notePage.load(model.getNoteModelItemList());
    attachPage.load(model.getAttachModelItemList());

    // The model is replaced only after every page has loaded it, and fireDirty marks the import as
    // unsaved because nothing is written until the next save.
    productionModel = model;
    fireDirty();
  }

  /**
   * Export runs doSaveAs first, so the series file is updated as well; its result is ignored and
   * the outside file is written from the model either way.
   */
  @Override
  protected void exportFile(String filePath) throws Exception {
    // 最新データを保存
    doSaveAs();

    // 外部ファイルとして保存
    new ProductionDAO(filePath).saveData(productionModel);
  }

  @Override
  protected String getExportFileName() {
    // The export name is the title plus ".oth", so a title "Foo" gives "Foo.oth", which matches
    // the filter below.
    return productionModel.getTextName() + "." + "oth";
  }

  @Override
  protected FileChooser.ExtensionFilter getExtensionFilter() {
    return new FileChooser.ExtensionFilter(
        "参考作品 files (*.oth)",
        "*.oth");
  }
}
