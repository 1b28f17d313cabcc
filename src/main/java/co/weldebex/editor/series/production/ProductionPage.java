/*
 * Content tab holding four free-text answers about a reference work, each in a titled pane stacked
 * in a single column. load stores the model reference and fills the four areas, save writes them
 * back into that same model, and setDirtyListener ties each area's text changes to fireDirty. Tab
 * moves focus through the four areas in order and goes from the last one back to the first.
 */
package co.weldebex.editor.series.production;

import co.weldebex.dao.series.production.ProductionModel;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.TextArea;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import utility.node.common.CustomTitlePane;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;
import utility.node.layout.OneColumnLayout;

public class ProductionPage extends EditorPage {
  /**
   * Set by load and used by save; save before any load would hit a null reference.
   */
  private ProductionModel productionModel; // モデルへの参照を保持

  private TextArea imitativeTextArea;
  private TextArea familiarEventTextArea;
  private TextArea feelingTextArea;
  private TextArea differencesTextArea;

  public ProductionPage(IWindow window) {
    super(window);
  }

  @Override
  public Node initial() {
    OneColumnLayout layout = new OneColumnLayout();

    // 参考作品の理由
    CustomTitlePane imitativePane = new CustomTitlePane("参考作品の理由");
    layout.addContent(imitativePane);
    imitativePane.setDescription("なぜその作品と似たものを作りたいと思いましたか？");
    // The area created inside the pane is kept in a field so the Tab handlers and save can reach
    // it.
    imitativeTextArea = imitativePane.createTextArea();
    imitativeTextArea.setOnKeyPressed(
        event -> {
          // Consuming Tab keeps it from being typed into the answer, and runLater defers the focus
          // change until this key event has been handled.
          if (event.getCode() == KeyCode.TAB) {
            Platform.runLater(() -> familiarEventTextArea.requestFocus());
            event.consume();
          }
        });

    // 身近な出来事
    CustomTitlePane familiarEventPane = new CustomTitlePane("身近な出来事");
    layout.addContent(familiarEventPane);
    familiarEventPane.setDescription("参考作品の中でユーザーが身近に感じる出来事は何ですか？");
    familiarEventTextArea = familiarEventPane.createTextArea();
    familiarEventTextArea.setOnKeyPressed(
        event -> {
          if (event.getCode() == KeyCode.TAB) {
            // Second step of the Tab cycle, from the familiar-event area to the feeling area.
            Platform.runLater(() -> feelingTextArea.requestFocus());
            event.consume();
          }
        });

    // 共感できる感情
    CustomTitlePane feelingPane = new CustomTitlePane("共感でできる感情");
    layout.addContent(feelingPane);
    feelingPane.setDescription("参考作品の中でユーザーが共感できる感情はありますか？");
    feelingTextArea = feelingPane.createTextArea();
    feelingTextArea.setOnKeyPressed(
        event -> {
          if (event.getCode() == KeyCode.TAB) {
            // Third step of the Tab cycle, leading to the last area, whose handler wraps back to
            // the first.
            Platform.runLater(() -> differencesTextArea.requestFocus());
            event.consume();
          }
        });

    // 差別化
    CustomTitlePane differencesPane = new CustomTitlePane("差別化");
    layout.addContent(differencesPane);
    differencesPane.setDescription("あなたが考えている作品との違いは何ですか？");
    differencesTextArea = differencesPane.createTextArea();
    differencesTextArea.setOnKeyPressed(
        event -> {
          if (event.getCode() == KeyCode.TAB) {
            // フォーカスを先頭のテキストエリアに戻す
            Platform.runLater(() -> imitativeTextArea.requestFocus());
            event.consume();
          }
        });

    return layout;
  }

  @Override
  public void setDirtyListener() {
    // Every call adds one more listener per area. The editor calls this once, after load, so
    // filling the areas does not mark the editor dirty.
    imitativeTextArea.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
    familiarEventTextArea
        .textProperty()
        .addListener((observable, oldValue, newValue) -> fireDirty());
    feelingTextArea.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
    differencesTextArea
        .textProperty()
        .addListener((observable, oldValue, newValue) -> fireDirty());
  }

  // モデルの値をUIにロード
  public void load(ProductionModel productionModel) {
    // The page is disabled during the fill and enabled again once all four areas are set.
    this.setEnable(false);

    this.productionModel = productionModel;
    imitativeTextArea.setText(productionModel.getImitative());
    familiarEventTextArea.setText(productionModel.getFamiliarEvent());
    feelingTextArea.setText(productionModel.getFeeling());
    differencesTextArea.setText(productionModel.getDifferences());

    this.setEnable(true);
  }

  // UIの値をモデルに保存
  public void save() {
    // Each area maps to exactly one model property, so the order of these four writes does not
    // matter.
    productionModel.setImitative(imitativeTextArea.getText());
    productionModel.setFamiliarEvent(familiarEventTextArea.getText());
    productionModel.setFeeling(feelingTextArea.getText());
    productionModel.setDifferences(differencesTextArea.getText());
  }
}
