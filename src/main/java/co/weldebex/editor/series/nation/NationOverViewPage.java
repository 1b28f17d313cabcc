/*
 * Lets the user edit a nation's headline data: the name, start and end dates, a summary, tags, and
 * a memo held in an HTML-capable editor. initial lays these out in a scrolling grid, with labels
 * in column 0 and each control spanning five columns. The date boxes and the memo editor are given
 * the inherited dirtyListener and wire their own change reporting in setDirtyListener, while the
 * plain text controls use text-property listeners. load copies model values into the controls, and
 * save writes them back to the same model. Focus cycles name, summary, tags, memo, then back to
 * name.
 */
package co.weldebex.editor.series.nation;

import co.weldebex.dao.series.nation.NationModel;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.GridPane;

import utility.node.common.DateTimeBox;
import utility.node.common.HTML2TextEditor;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;

public class NationOverViewPage extends EditorPage {

    public NationOverViewPage(IWindow window) {
        super(window);
    }

    private NationModel nationModel;

    private TextField title_field;
    private DateTimeBox startTimeBox;
    private DateTimeBox endTimeBox;
    private TextArea summaryTextArea;
    private TextField tags_field;

    private HTML2TextEditor htmlEditor;

    @Override
    public Node initial() {

        ScrollPane pane = new ScrollPane();

        GridPane gridPane = new GridPane();
        pane.setContent(gridPane);
        gridPane.setPadding(new Insets(10, 10, 10, 10));
        // The grid has a fixed preferred size inside the ScrollPane, so a window smaller than this
        // scrolls instead of squeezing the fields.
        gridPane.setPrefWidth(1150);
        gridPane.setPrefHeight(770);
        gridPane.setHgap(10);
        gridPane.setVgap(10);

        gridPane.add(new Label("国家名："), 0, 0);
        title_field = new TextField();
        // GridPane.add here places the field at column 1, row 0, spanning five columns and one
        // row. The later rows use the same span.
        gridPane.add(title_field, 1, 0, 5, 1);
        title_field.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.TAB) {
                // Tab from the name goes straight to the summary, so the two date boxes are not
                // part of the Tab cycle.
                Platform.runLater(() -> summaryTextArea.requestFocus());
                event.consume();
            }
        });

        gridPane.add(new Label("建国日："), 0, 1);
        // Each date box receives the dirty listener and its series name, so the box reports its
        // own edits once its setDirtyListener is called.
        startTimeBox = new DateTimeBox(dirtyListener, dirtyListener.getSeriesName(), true, true, true, false, false);
        gridPane.add(startTimeBox.getNode(), 1, 1, 5, 1);

        gridPane.add(new Label("滅亡日："), 0, 2);
        endTimeBox = new DateTimeBox(dirtyListener, dirtyListener.getSeriesName(), true, true, true, false, false);
        gridPane.add(endTimeBox.getNode(), 1, 2, 5, 1);

        gridPane.add(new Label("概要："), 0, 3);
        summaryTextArea = new TextArea();
        summaryTextArea.setWrapText(true);
        // Min, pref and max are all 80, which pins the summary height so the grid row cannot grow
        // or shrink it.
        summaryTextArea.setPrefHeight(80);
        summaryTextArea.setMinHeight(80);
        summaryTextArea.setMaxHeight(80);
        gridPane.add(summaryTextArea, 1, 3, 5, 1);
        summaryTextArea.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> tags_field.requestFocus());
                event.consume();
            }
        });

        gridPane.add(new Label("タグ："), 0, 4);
        tags_field = new TextField();
        // Double.MAX_VALUE as the preferred width lets the tags field take all the width its span
        // allows.
        tags_field.setPrefWidth(Double.MAX_VALUE);
        gridPane.add(tags_field, 1, 4, 5, 1);
        tags_field.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.TAB) {
                // Tab from tags hands focus to the memo editor. The editor's observer below sends
                // focus back to the name field.
                Platform.runLater(() -> htmlEditor.requestFocus());
                event.consume();
            }
        });

        gridPane.add(new Label("メモ："), 0, 5);
        htmlEditor = new HTML2TextEditor(dirtyListener);
        gridPane.add(htmlEditor.getNode(), 1, 5, 5, 1);

        // leaving the editor sends focus back to the first field
        htmlEditor.addObserver(() -> Platform.runLater(() -> title_field.requestFocus()));

        return pane;
    }

    @Override
    public void setDirtyListener() {
        title_field.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
        // The date boxes and the memo editor attach their own listeners instead of text-property
        // listeners here.
        startTimeBox.setDirtyListener();
        endTimeBox.setDirtyListener();
        summaryTextArea.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
        tags_field.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
        htmlEditor.setDirtyListener();
    }

    public void load(NationModel nationModel) {

        setEnable(false);

        this.nationModel = nationModel;
        title_field.setText(nationModel.getTextName());
        startTimeBox.setDateTime(nationModel.getStartDate());
        endTimeBox.setDateTime(nationModel.getEndDate());
        summaryTextArea.setText(nationModel.getDescription());
        tags_field.setText(nationModel.getTags());

        // If the memo editor fails to load, the stack trace is printed and loading continues.
        // setEnable(true) still runs, and the fields set above keep their values.
        try {
            htmlEditor.load(nationModel.getHtmlFlag(), nationModel.getOverview());
        } catch (Exception e) {
            e.printStackTrace();
        }

        setEnable(true);

    }

    public void save() {
        nationModel.setTextName(title_field.getText());
        nationModel.setStartDate(startTimeBox.getDateTime());
        nationModel.setEndDate(endTimeBox.getDateTime());
        nationModel.setDescription(summaryTextArea.getText());
        nationModel.setTags(tags_field.getText());
        // The flag and the text are saved as the same pair that load passes to htmlEditor.load.
        nationModel.setHtmlFlag(htmlEditor.getFlag());
        nationModel.setOverview(htmlEditor.getText());
    }

}
