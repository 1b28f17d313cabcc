/*
 * Builds the scrollable overview form for a target: a name field, a fixed-height summary area, a
 * tags field and an HTML2TextEditor memo, laid out as label and control rows in a grid. Tab moves
 * focus from name to summary to tags to memo, and the memo's observer sends focus back to the name
 * field. load keeps the model it is given and copies its fields into the controls, and save writes
 * the controls back into that same object, so initial must run before load and load before save.
 */
package co.weldebex.editor.series.target;

import co.weldebex.dao.series.target.TargetModel;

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

public class TargetOverViewPage extends EditorPage {

    /**
     * Set by load; save writes into this object, which is the editor's shared model.
     */
    private TargetModel targetModel;
    private TextField title_field;
    private TextArea summaryTextArea;
    private TextField tags_field;
    private HTML2TextEditor htmlEditor;

    public TargetOverViewPage(final IWindow window) {
        super(window);
    }

    @Override
    public Node initial() {

        final ScrollPane scrollPane = new ScrollPane();

        final GridPane gridPane = new GridPane();
        scrollPane.setContent(gridPane);
        gridPane.setPadding(new Insets(10, 10, 10, 10));
        gridPane.setPrefWidth(1150);
        gridPane.setPrefHeight(770);
        gridPane.setHgap(10);
        gridPane.setVgap(10);

        // Labels sit in column 0 and each control starts in column 1 spanning five columns, one
        // row per field.
        final int COLUMN_TITLE = 0;
        final int COLUMN_COMPONENT = 1;
        final int COLUMN_SPAN = 5;

        gridPane.add(new Label("ターゲット名："), COLUMN_TITLE, 0);
        title_field = new TextField();
        gridPane.add(title_field, COLUMN_COMPONENT, 0, COLUMN_SPAN, 1);
        // consume() marks the Tab press handled, and runLater moves focus only after the current
        // key event has been processed.
        title_field.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> summaryTextArea.requestFocus());
                event.consume();
            }
        });

        gridPane.add(new Label("概要："), COLUMN_TITLE, 1);
        summaryTextArea = new TextArea();
        summaryTextArea.setWrapText(true);
        summaryTextArea.setPrefHeight(80);
        summaryTextArea.setMinHeight(80);
        summaryTextArea.setMaxHeight(80);
        gridPane.add(summaryTextArea, COLUMN_COMPONENT, 1, COLUMN_SPAN, 1);
        summaryTextArea.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> tags_field.requestFocus());
                event.consume();
            }
        });

        gridPane.add(new Label("タグ："), COLUMN_TITLE, 2);
        tags_field = new TextField();
        tags_field.setPrefWidth(Double.MAX_VALUE);
        gridPane.add(tags_field, COLUMN_COMPONENT, 2, COLUMN_SPAN, 1);
        tags_field.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> htmlEditor.requestFocus());
                event.consume();
            }
        });

        gridPane.add(new Label("メモ："), COLUMN_TITLE, 3);
        // The memo editor receives the page's dirtyListener at construction, while the other
        // controls only get listeners in setDirtyListener.
        htmlEditor = new HTML2TextEditor(dirtyListener);
        gridPane.add(htmlEditor.getNode(), COLUMN_COMPONENT, 3, COLUMN_SPAN, 1);
        // Whenever the memo editor notifies its observers, focus returns to the name field,
        // closing the Tab cycle.
        htmlEditor.addObserver(() -> Platform.runLater(() -> title_field.requestFocus()));

        return scrollPane;
    }

    @Override
    public void setDirtyListener() {

        // Each text change fires dirty, with no comparison of old and new values.
        title_field.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());

        summaryTextArea.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());

        tags_field.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());

        htmlEditor.setDirtyListener();

    }

    public void load(final TargetModel targetModel) {

        // The page is disabled while its fields are filled and enabled again afterwards.
        setEnable(false);

        this.targetModel = targetModel;

        title_field.setText(targetModel.getTextName());
        summaryTextArea.setText(targetModel.getDescription());
        tags_field.setText(targetModel.getTags());
        // A failure in the memo load is only printed, so the other fields stay loaded and the page
        // is still re-enabled.
        try {
            htmlEditor.load(targetModel.getHtmlFlag(), targetModel.getOverview());
        } catch (final Exception e) {
            e.printStackTrace();
        }

        setEnable(true);
    }

    public void save() {
        // Control values are copied without validation, and empty text is stored as empty text.
        targetModel.setTextName(title_field.getText());
        targetModel.setDescription(summaryTextArea.getText());
        targetModel.setTags(tags_field.getText());
        targetModel.setHtmlFlag(htmlEditor.getFlag());
        targetModel.setOverview(htmlEditor.getText());
    }
}
