/*
 * Shows and edits the tribe's name, short description, tags and HTML-capable memo in a scrollable
 * grid. load copies these values from the model into the controls, and save writes them back,
 * including the memo editor's HTML flag. Tab handlers pass focus from name to description to tags
 * to memo, and the memo editor's observer sends focus back to the name.
 */
package co.weldebex.editor.series.tribe;

import co.weldebex.dao.series.tribe.TribeModel;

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

public class TribeOverViewPage extends EditorPage {
	
	  private TribeModel			tribeModel;
	  private TextField title_field;
	  private TextArea summaryTextArea;
	  private TextField tags_field;
	  private HTML2TextEditor htmlEditor;

	  public TribeOverViewPage(final IWindow window) {
	    super(window);
	  }

  @Override
  public Node initial() {
    final ScrollPane pane = new ScrollPane();
    final GridPane pane1 = new GridPane();
    pane.setContent(pane1);
    pane1.setPadding(new Insets(10, 10, 10, 10));
    pane1.setPrefWidth(1150);
    pane1.setPrefHeight(770);
    pane1.setHgap(10);
    pane1.setVgap(10);

    pane1.add(new Label("種族名："), 0, 0);
    this.title_field = new TextField();
    pane1.add(this.title_field, 1, 0, 5, 1);
    // Tab is consumed so its default handling does not also run, and the focus request is deferred
    // with runLater until the key event has finished.
    this.title_field.setOnKeyPressed(event -> {
		if (event.getCode() == KeyCode.TAB) {
			Platform.runLater(() -> this.summaryTextArea.requestFocus());
			event.consume();
		}
	});
 
    pane1.add(new Label("概要："), 0, 1);
    this.summaryTextArea = new TextArea();
    this.summaryTextArea.setWrapText(true);
    this.summaryTextArea.setPrefHeight(80);
    this.summaryTextArea.setMinHeight(80);
    this.summaryTextArea.setMaxHeight(80);
    pane1.add(this.summaryTextArea, 1, 1, 5, 1);
    // In the description area, consuming Tab also keeps a tab character from being typed into the
    // text.
    this.summaryTextArea.setOnKeyPressed(event -> {
		if (event.getCode() == KeyCode.TAB) {
			Platform.runLater(() ->  this.tags_field.requestFocus());
			event.consume();
		}
	});

    pane1.add(new Label("タグ："), 0, 2);
    this.tags_field = new TextField();
    this.tags_field.setPrefWidth(Double.MAX_VALUE);
    pane1.add(this.tags_field, 1, 2, 5, 1);
    this.tags_field.setOnKeyPressed(event -> {
		if (event.getCode() == KeyCode.TAB) {
			Platform.runLater(() -> this.htmlEditor.requestFocus());
			event.consume();
		}
	});
    
    pane1.add(new Label("メモ："), 0, 3);
    this.htmlEditor = new HTML2TextEditor(this.dirtyListener);
    pane1.add(this.htmlEditor.getNode(), 1, 3, 5, 1);
    // Whenever the memo editor notifies its observers, focus returns to the name field, which
    // closes the Tab cycle.
    this.htmlEditor.addObserver(() -> Platform.runLater(() -> this.title_field.requestFocus()));

    return pane;
  }

  @Override
  public void setDirtyListener() {
	    this.title_field.textProperty().addListener(
	            (observable, oldValue, newValue) -> {
	              fireDirty();
	            });

	    this.summaryTextArea.textProperty().addListener(
	            (observable, oldValue, newValue) -> {
	              fireDirty();
	            });
	    
	    this.tags_field.textProperty().addListener(
	            (observable, oldValue, newValue) -> {
	              fireDirty();
	            });
	    
	    this.htmlEditor.setDirtyListener();
  }

  public void load(final TribeModel tribeModel) {
    setEnable(false);
    this.tribeModel = tribeModel;
    this.title_field.setText(tribeModel.getTextName());
    this.summaryTextArea.setText(tribeModel.getDescription());
    this.tags_field.setText(tribeModel.getTags());
    
	// A failure while loading the memo is only printed, so the other fields keep their values and
	// setEnable(true) still runs.
	try {
		this.htmlEditor.load(tribeModel.getHtmlFlag(), tribeModel.getOverview());
	} catch (Exception e) {
		e.printStackTrace();
	}

    setEnable(true);
  }

  public void save() {
    // The name field becomes the model's text name, which the editor also uses for the export file
    // name, for example Elf.tri.
    this.tribeModel.setTextName(this.title_field.getText());
    this.tribeModel.setDescription(this.summaryTextArea.getText());
    this.tribeModel.setTags(this.tags_field.getText());
    this.tribeModel.setHtmlFlag(this.htmlEditor.getFlag());
    this.tribeModel.setOverview(this.htmlEditor.getText());
  }

}
