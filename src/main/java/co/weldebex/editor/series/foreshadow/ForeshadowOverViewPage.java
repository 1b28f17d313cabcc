/*
 * Builds a scrollable form for a foreshadow model's title, summary, tags and rich-text memo.
 * initial creates the controls and must run before setDirtyListener, load or save, which all use
 * them. load copies a model into the controls and keeps it, and save writes the controls back into
 * that same model, so load must come first. Tab presses move focus from title to summary to tags
 * to memo, and a notification from the memo editor sends focus back to the title.
 */
package co.weldebex.editor.series.foreshadow;

import co.weldebex.dao.series.foreshadow.ForeshadowModel;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.GridPane;

import utility.node.common.HTML2TextEditor;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;

public class ForeshadowOverViewPage extends EditorPage {
  /**
   * Model from the last load call; save writes into it.
   */
  private ForeshadowModel foreshadowModel;

  private TextField title_field;
  private TextArea summaryTextArea;
  private TextField tags_field;
  private HTML2TextEditor htmlEditor;

  public ForeshadowOverViewPage(IWindow window) {
    super(window);
  }

  @Override
  public Node initial() {
    ScrollPane scrollPane = new ScrollPane();

    GridPane gridPane = new GridPane();
    scrollPane.setContent(gridPane);
    gridPane.setPadding(new Insets(10, 10, 10, 10));
    gridPane.setPrefWidth(1150);
    gridPane.setPrefHeight(770);
    gridPane.setHgap(10);
    gridPane.setVgap(10);

    // 伏線＆謎名
    gridPane.add(new Label("伏線＆謎名："), 0, 0);
    title_field = new TextField();
    gridPane.add(title_field, 1, 0, 5, 1);
    // Each field handles Tab itself so focus follows a fixed cycle. requestFocus is deferred with
    // Platform.runLater until the key event finishes, and consume stops the control's own Tab
    // handling.
    title_field.setOnKeyPressed(e -> {
      if (e.getCode() == KeyCode.TAB) {
        Platform.runLater(
            () -> {
              summaryTextArea.requestFocus();
            });

        e.consume();
      }
    });

    // 概要
    gridPane.add(new Label("概要："), 0, 1);
    summaryTextArea = new TextArea();
    summaryTextArea.setWrapText(true);
    summaryTextArea.setPrefHeight(80);
    summaryTextArea.setMinHeight(80);
    summaryTextArea.setMaxHeight(80);
    gridPane.add(summaryTextArea, 1, 1, 5, 1);
    // Without consuming Tab here, the text area would insert a tab character instead of moving
    // focus.
    summaryTextArea.setOnKeyPressed(e -> {
      if (e.getCode() == KeyCode.TAB) {
        Platform.runLater(
            () -> {
              tags_field.requestFocus();
            });

        e.consume();
      }
    });

    // タグ
    gridPane.add(new Label("タグ："), 0, 2);
    tags_field = new TextField();
    tags_field.setPrefWidth(Double.MAX_VALUE);
    gridPane.add(tags_field, 1, 2, 5, 1);
    tags_field.setOnKeyPressed(e -> {
      if (e.getCode() == KeyCode.TAB) {
        Platform.runLater(
            () -> {
              htmlEditor.requestFocus();
            });

        e.consume();
      }
    });

    // メモ
    gridPane.add(new Label("メモ："), 0, 3);
    htmlEditor = new HTML2TextEditor(this.dirtyListener);
    gridPane.add(htmlEditor.getNode(), 1, 3, 5, 1);
    // Closes the focus cycle: whenever the memo editor notifies its observers, focus returns to
    // the title field.
    htmlEditor.addObserver(
        () -> {
          Platform.runLater(
              () -> {
                title_field.requestFocus();
              });
        });

    return scrollPane;
  }

  @Override
  public void setDirtyListener() {
    // Any text change in the three plain fields calls fireDirty; the memo editor reports its own
    // changes through its setDirtyListener.
    title_field.textProperty().addListener((o, oldValue, newValue) -> {
      this.fireDirty();
    });
    summaryTextArea.textProperty().addListener((o, oldValue, newValue) -> {
      this.fireDirty();
    });
    tags_field.textProperty().addListener((o, oldValue, newValue) -> {
      this.fireDirty();
    });

    htmlEditor.setDirtyListener();
  }

  public void load(ForeshadowModel foreshadowModel) {
    this.setEnable(false);

    this.foreshadowModel = foreshadowModel;

    title_field.setText(foreshadowModel.getTextName());
    summaryTextArea.setText(foreshadowModel.getDescription());
    tags_field.setText(foreshadowModel.getTags());

    // A failure while loading the memo is only printed; the other fields stay filled and the page
    // is still re-enabled below.
    try {
      htmlEditor.load(foreshadowModel.getHtmlFlag(), foreshadowModel.getOverview());
    } catch (Exception e) {
      e.printStackTrace();
    }

    this.setEnable(true);
  }

  public void save() {
    foreshadowModel.setTextName(title_field.getText());
    foreshadowModel.setDescription(summaryTextArea.getText());
    foreshadowModel.setTags(tags_field.getText());

    // The memo is stored as two values, the editor's flag and its text, the same pair that load
    // passes to htmlEditor.load.
    foreshadowModel.setHtmlFlag(htmlEditor.getFlag());
    foreshadowModel.setOverview(htmlEditor.getText());
  }

}
