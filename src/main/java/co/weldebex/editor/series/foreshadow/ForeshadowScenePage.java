/*
 * Shows, read-only, the scenes in which a foreshadow appears. A list on the left holds the model's
 * ForeshadowSceneModel entries, and the right pane shows the selected entry's product, scenario,
 * scene, type and how the scene expresses it. The page is the list's observer, so the list asks it
 * for new entries (createModel), reports selections (updateModel) and reads the current entry
 * (getModification). Every display goes through setListNodeModel, which loads the entry's scene
 * through SceneDAO and looks up the entry's foreshadow key in it. load fills the list from a
 * model, and save puts the list's entries back into that model.
 */
package co.weldebex.editor.series.foreshadow;

import co.weldebex.dao.scenario.scene.SceneDAO;
import co.weldebex.dao.scenario.scene.SceneForeshadowModel;
import co.weldebex.dao.scenario.scene.SceneModel;
import co.weldebex.dao.series.foreshadow.ForeshadowModel;
import co.weldebex.dao.series.foreshadow.ForeshadowSceneModel;
import co.weldebex.fantasia.ResourceManager;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import utility.Utility;
import utility.node.common.CustomTitlePane;
import utility.node.editor.EditorArgs;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;
import utility.node.layout.TwoColumnLayout;
import utility.node.listNode.IListNodeObserver;
import utility.node.listNode.ListNode;
import utility.tooltip.TooltipBehavior;

public class ForeshadowScenePage extends EditorPage implements IListNodeObserver<ForeshadowSceneModel> {
  private ForeshadowModel foreshadowModel;

  /**
   * Left-hand list; save writes its entries back to foreshadowModel.
   */
  private ListNode<ForeshadowSceneModel> listNode;

  /**
   * Entry shown on the right, or null when nothing is shown; only setListNodeModel sets it.
   */
  private ForeshadowSceneModel currentModel;

  private Label productNameField;
  private Label scenarioNameField;
  private Hyperlink sceneNameField;
  private Label tyepField;
  private TextArea contetTextArea;

  public ForeshadowScenePage(IWindow window) {
    super(window);
  }

  @Override
  public Node initial() {
    TwoColumnLayout twoColumnLayout = new TwoColumnLayout(0.2, 0.8);
    twoColumnLayout.setPadding(new Insets(10, 15, 10, 15));

    listNode = new ListNode<ForeshadowSceneModel>(this);
    listNode.init();
    listNode.setLabel("登場作品");
    twoColumnLayout.addLeftContent(listNode);
    TooltipBehavior tooltipBehavior = new TooltipBehavior();
    Tooltip tooltip = new Tooltip("作品にキャラクターを登録することで反映されます");
    tooltipBehavior.install(listNode.getCenter(), tooltip);
    listNode.setButtonManaged(false);

    CustomTitlePane rightPane = new CustomTitlePane("作品に登場するキャラクター設定");
    rightPane.setPrefHeight(100);
    rightPane.setCollapsible(false);
    twoColumnLayout.addRightContent(rightPane);

    VBox rightBox = new VBox();
    rightBox.setSpacing(5);
    rightPane.addContent(rightBox);

    HBox productBox = new HBox();
    productBox.setAlignment(Pos.CENTER_LEFT);
    rightBox.getChildren().add(productBox);
    Label productLabel = new Label("作品名：");
    productBox.getChildren().add(productLabel);
    productNameField = new Label();
    productNameField.setPrefWidth(400);
    HBox.setHgrow(productNameField, Priority.ALWAYS);
    productBox.getChildren().add(productNameField);

    HBox scenarioBox = new HBox();
    scenarioBox.setAlignment(Pos.CENTER_LEFT);
    rightBox.getChildren().add(scenarioBox);
    Label scenarioLabel = new Label("シナリオ名：");
    scenarioBox.getChildren().add(scenarioLabel);
    scenarioNameField = new Label();
    scenarioNameField.setPrefWidth(400);
    HBox.setHgrow(scenarioNameField, Priority.ALWAYS);
    scenarioBox.getChildren().add(scenarioNameField);

    HBox sceneBox = new HBox();
    sceneBox.setAlignment(Pos.CENTER_LEFT);
    rightBox.getChildren().add(sceneBox);
    Label sceneLabel = new Label("シーン名：");
    sceneBox.getChildren().add(sceneLabel);
    sceneNameField = new Hyperlink();
    sceneNameField.setPrefWidth(400);
    HBox.setHgrow(sceneNameField, Priority.ALWAYS);
    sceneBox.getChildren().add(sceneNameField);

    HBox typeBox = new HBox();
    typeBox.setAlignment(Pos.CENTER_LEFT);
    rightBox.getChildren().add(typeBox);
    Label typeLabel = new Label("種類：");
    typeBox.getChildren().add(typeLabel);
    tyepField = new Label();
    tyepField.setPrefWidth(400);
    HBox.setHgrow(tyepField, Priority.ALWAYS);
    typeBox.getChildren().add(tyepField);

    VBox detailBox = new VBox();
    rightBox.getChildren().add(detailBox);
    detailBox.setPrefHeight(1000);
    detailBox.setAlignment(Pos.TOP_LEFT);
    detailBox.setSpacing(10);

    Label contentLabel = new Label("シーン内でどのように表現されていますか？");
    detailBox.getChildren().add(contentLabel);
    contetTextArea = new TextArea();
    contetTextArea.setEditable(false);
    contetTextArea.setPrefWidth(1000);
    contetTextArea.setMinHeight(500);
    detailBox.getChildren().add(contetTextArea);

    // The page starts with an empty detail pane and no current entry.
    setListNodeModel(null);

    return twoColumnLayout;
  }

  @Override
  public void setDirtyListener() {
  }

  public void load(ForeshadowModel foreshadowModel) {
    this.setEnable(false);

    this.foreshadowModel = foreshadowModel;

    listNode.load(foreshadowModel.getForeshadowSceneModelList());

    this.setEnable(true);
  }

  public void save() {
    foreshadowModel.getForeshadowSceneModelList().clear();
    foreshadowModel.setForeshadowSceneModelList(listNode.getList());
  }

  @Override
  public ForeshadowSceneModel getModification() {
    // Equivalent to returning currentModel: the entry on display, or null when there is none.
    if (currentModel != null) {
      return currentModel;
    }

    return null;
  }

  @Override
  public void updateModel(ForeshadowSceneModel model) {
    // Showing a selected entry is not an edit, so the display update runs between noFireDirty and
    // setFireDirty. createModel, by contrast, calls fireDirty because it adds an entry.
    noFireDirty();
    setListNodeModel(model);
    setFireDirty();
  }

  @Override
  public ForeshadowSceneModel createModel() {
    ForeshadowSceneModel model = new ForeshadowSceneModel();
    // A new entry gets a generated id and a placeholder product name but no scene file, so
    // setListNodeModel shows only the product and leaves the scene fields empty.
    model.setUuid(Utility.getUUID(5));
    model.setProductName("新しい作品");
    setListNodeModel(model);
    this.fireDirty();
    return model;
  }

  private void setListNodeModel(ForeshadowSceneModel model) {
    if (model == null) {
      currentModel = null;
      productNameField.setText("");
      scenarioNameField.setText("");
      sceneNameField.setText("");
      tyepField.setText("");
      contetTextArea.setText("");
      return;
    }

    currentModel = model;

    productNameField.setText(model.getProductName());

    scenarioNameField.setText(model.getScenarioName());

    // Scene-derived fields are cleared first so that an entry with no scene file, or whose
    // foreshadow key finds nothing, does not keep the previous entry's values.
    sceneNameField.setText("");
    tyepField.setText("");
    contetTextArea.setText("");

    String sceneFile = model.getSceneFile();
    // With a null or empty scene file there is nothing to load, so only the product and scenario
    // are shown.
    if (sceneFile == null || sceneFile.length() <= 0) {
      return;
    }

    // The scene is read from storage on every display. It is addressed by the series name from
    // dirtyListener plus the entry's product, scenario and scene file.
    String seriesName = this.dirtyListener.getSeriesName();
    SceneDAO sceneDAO = new SceneDAO(seriesName, model.getProductName(), model.getScenarioName(), sceneFile);
    SceneModel sceneModel = sceneDAO.loadData();

    sceneNameField.setText(sceneModel.getTextName());

    // Type and detail text come from the scene's own foreshadow record for this entry's key, not
    // from fields stored on the entry.
    SceneForeshadowModel sceneForeshadowModel = sceneModel.getForeshadowModelList()
        .get(model.getForeshadowKey());
    if (sceneForeshadowModel != null) {
      tyepField.setText(sceneForeshadowModel.getForeshadowType());
      contetTextArea.setText(sceneForeshadowModel.getDetailText());
    }

    // Clicking the scene name opens the scene editor
    sceneNameField.setOnMouseClicked(e -> {
      // The scene editor is named by its class and opened through ResourceManager with the same
      // four location values that SceneDAO used above.
      String className = "co.weldebex.editor.scenario.scene.SceneEditor";

      EditorArgs args = new EditorArgs(className, this.dirtyListener.getSeriesName(),
          model.getProductName(), model.getScenarioName(), model.getSceneFile());
      ResourceManager.getInstance().createEditor(args);

      e.consume();
    });
  }
}
