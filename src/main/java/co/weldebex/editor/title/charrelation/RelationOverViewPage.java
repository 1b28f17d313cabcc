/*
 * Edits the overview fields of a character-relation document: name, summary, tags and a memo held
 * in an HTML2TextEditor. The fields sit in a grid inside a scroll pane. load copies model values
 * into the fields, and save copies them back into the same model object. Tab moves focus from name
 * to summary to tags to memo. The memo editor's observer sends focus back to the name field.
 */
package co.weldebex.editor.title.charrelation;

import co.weldebex.dao.title.charrelation.CharRelationModel;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;

import utility.node.common.HTML2TextEditor;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;

public class RelationOverViewPage extends EditorPage {

    private CharRelationModel charRelationModel;

    private TextField title_field;
    private TextArea summaryTextArea;
    private TextField tags_field;
    private HTML2TextEditor htmlEditor;

    public RelationOverViewPage(IWindow parent) {
        super(parent);
    }

    public Node initial() {
        ScrollPane scrollPane = new ScrollPane();
        GridPane pane = new GridPane();
        scrollPane.setContent(pane);
        pane.setPadding(new Insets(10, 10, 10, 10));
        pane.setPrefWidth(1150);
        pane.setPrefHeight(770);
        pane.setHgap(10);
        pane.setVgap(10);

        // Labels sit in column 0, and each field spans five columns from column 1. Row 1 is left
        // empty.
        pane.add(new Label("人物関係名："), 0, 0);
        title_field = new TextField();
        pane.add(title_field, 1, 0, 5, 1);
        // Tab moves focus to the summary. The request is deferred with runLater, and the event is
        // consumed so it does not pass on to parent nodes.
        title_field.setOnKeyPressed((KeyEvent event) -> {
            if (event.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> summaryTextArea.requestFocus());
                event.consume();
            }
        });
        pane.add(new Label("概要："), 0, 2);
        summaryTextArea = new TextArea();
        summaryTextArea.setWrapText(true);
        summaryTextArea.setPrefHeight(80);
        summaryTextArea.setMinHeight(80);
        summaryTextArea.setMaxHeight(80);
        pane.add(summaryTextArea, 1, 2, 5, 1);
        // The same Tab handling is used on the summary, which moves focus on to the tags field.
        summaryTextArea.setOnKeyPressed((KeyEvent event) -> {
            if (event.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> tags_field.requestFocus());
                event.consume();
            }
        });
        pane.add(new Label("タグ："), 0, 3);
        tags_field = new TextField();
        tags_field.setPrefWidth(Double.MAX_VALUE);
        pane.add(tags_field, 1, 3, 5, 1);
        // Tab on the tags field moves focus into the memo editor.
        tags_field.setOnKeyPressed((KeyEvent event) -> {
            if (event.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> htmlEditor.requestFocus());
                event.consume();
            }
        });
        pane.add(new Label("メモ："), 0, 4);
        htmlEditor = new HTML2TextEditor(dirtyListener);
        pane.add(htmlEditor.getNode(), 1, 4, 5, 1);
        // When the memo editor notifies its observers, focus returns to the name field, which
        // closes the cycle.
        htmlEditor.addObserver(() -> Platform.runLater(() -> title_field.requestFocus()));

        return scrollPane;
    }

    public void setDirtyListener() {
        // Any text change in the three plain fields calls fireDirty. The memo editor sets up its
        // own listener through the dirtyListener it was given.
        title_field.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
        summaryTextArea.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
        tags_field.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
        htmlEditor.setDirtyListener();
    }

    public void load(final CharRelationModel charRelationModel) {
        setEnable(false);

        this.charRelationModel = charRelationModel;
        title_field.setText(charRelationModel.getTextName());
        summaryTextArea.setText(charRelationModel.getDescription());
        tags_field.setText(charRelationModel.getTags());
        // An error while loading the memo is only printed. The name, summary and tags set above
        // remain, and the page is still enabled.
        try {
            htmlEditor.load(charRelationModel.getHtmlFlag(), charRelationModel.getOverview());
        } catch (Exception e) {
            e.printStackTrace();
        }
        setEnable(true);
    }

    public void save() {
        // The name field becomes the model's text name, which the editor also uses for the export
        // file name.
        charRelationModel.setTextName(title_field.getText());
        charRelationModel.setDescription(summaryTextArea.getText());
        charRelationModel.setTags(tags_field.getText());
        charRelationModel.setHtmlFlag(htmlEditor.getFlag());
        charRelationModel.setOverview(htmlEditor.getText());
    }
}
