/*
 * Builds the city overview form: a name, founding and end dates, a summary, tags and a memo
 * editor, laid out in a GridPane inside a ScrollPane. Each label sits in column 0 of its own row,
 * rows 0 to 5, and each input spans columns 1 to 5 of that row. load copies a CityModel into the
 * controls and keeps the model; save writes the controls back into that model. For this to work,
 * initial() must run before load, and load before save. Tab moves from the name to the summary to
 * the tags to the memo, skipping both date boxes, and the memo editor's observer returns focus to
 * the name field.
 */
package co.weldebex.editor.series.city;

import co.weldebex.dao.series.city.CityModel;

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

public class CityOverViewPage extends EditorPage {
    private CityModel cityModel;
    /**
     * Holds the city name shown in row 0 and is saved as the model's text name.
     */
    private TextField title_field;
    private DateTimeBox startTimeBox;
    private DateTimeBox endTimeBox;
    private TextArea summaryTextArea;
    private TextField tags_field;
    private HTML2TextEditor htmlEditor;

    public CityOverViewPage(IWindow dirtyListener) {
        super(dirtyListener);
    }

    @Override
    public Node initial() {
        Label label;

        // spacing/padding
        final double layoutPadding = 10;
        ScrollPane scrollPane = new ScrollPane();
        GridPane gridPane = new GridPane();
        scrollPane.setContent(gridPane);
        gridPane.setPadding(new Insets(layoutPadding, layoutPadding, layoutPadding, layoutPadding));
        // When the viewport is smaller than this 1150 by 770 preferred size, the ScrollPane
        // scrolls the grid.
        gridPane.setPrefWidth(1150);
        gridPane.setPrefHeight(770);
        gridPane.setHgap(layoutPadding);
        gridPane.setVgap(layoutPadding);

        // 都市名
        label = new Label("都市名：");
        gridPane.add(label, 0, 0);
        title_field = new TextField();
        // Column 1, row 0, spanning 5 columns and 1 row; every input below uses the same span in
        // its own row.
        gridPane.add(title_field, 1, 0, 5, 1);
        title_field.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.TAB) {
                // Tab jumps straight to the summary, past both date boxes. runLater defers the
                // focus change until the key event has been handled, and consume stops the event
                // from propagating.
                Platform.runLater(() -> summaryTextArea.requestFocus());
                event.consume();
            }
        });

        // 創立日
        label = new Label("創立日：");
        gridPane.add(label, 0, 1);
        // Both date boxes get the window, its series name and identical flag arguments, so they
        // are configured the same way.
        startTimeBox = new DateTimeBox(dirtyListener, dirtyListener.getSeriesName(), true, true, true, false, false);
        gridPane.add(startTimeBox.getNode(), 1, 1, 5, 1);

        // 滅亡日
        label = new Label("滅亡日：");
        gridPane.add(label, 0, 2);
        endTimeBox = new DateTimeBox(dirtyListener, dirtyListener.getSeriesName(), true, true, true, false, false);
        gridPane.add(endTimeBox.getNode(), 1, 2, 5, 1);

        // 概要
        label = new Label("概要：");
        gridPane.add(label, 0, 3);
        summaryTextArea = new TextArea();
        summaryTextArea.setWrapText(true);
        // Setting the preferred, minimum and maximum heights all to 80 fixes the summary at 80
        // pixels high however the grid sizes its rows.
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

        // タグ
        label = new Label("タグ：");
        gridPane.add(label, 0, 4);
        tags_field = new TextField();
        tags_field.setPrefWidth(Double.MAX_VALUE);
        gridPane.add(tags_field, 1, 4, 5, 1);
        tags_field.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> htmlEditor.requestFocus());
                event.consume();
            }
        });

        // メモ
        label = new Label("メモ：");
        gridPane.add(label, 0, 5);
        htmlEditor = new HTML2TextEditor(dirtyListener);
        gridPane.add(htmlEditor.getNode(), 1, 5, 5, 1);
        // The editor's observer callback closes the Tab cycle by moving focus back to the name
        // field.
        htmlEditor.addObserver(() -> Platform.runLater(() -> title_field.requestFocus()));
        return scrollPane;
    }

    /**
     * The three plain text controls call fireDirty on any text change, including changes made by
     * load. The date boxes and the memo editor register their own listeners through their
     * setDirtyListener methods.
     */
    @Override
    public void setDirtyListener() {
        title_field.textProperty().addListener((o, ov, nv) -> fireDirty());
        startTimeBox.setDirtyListener();
        endTimeBox.setDirtyListener();
        summaryTextArea.textProperty().addListener((o, ov, nv) -> fireDirty());
        tags_field.textProperty().addListener((o, ov, nv) -> fireDirty());
        htmlEditor.setDirtyListener();
    }

    public void load(CityModel m) {
        setEnable(false);
        cityModel = m;
        title_field.setText(m.getTextName());
        startTimeBox.setDateTime(m.getStartDate());
        endTimeBox.setDateTime(m.getEndDate());
        summaryTextArea.setText(m.getDescription());
        tags_field.setText(m.getTags());
        // If the memo editor fails to load, the stack trace is printed and loading continues.
        // setEnable(true) still runs, and the other fields keep the values just set.
        try {
            htmlEditor.load(m.getHtmlFlag(), m.getOverview());
        } catch (Exception e) {
            e.printStackTrace();
        }
        setEnable(true);
    }

    /**
     * The memo is saved as a pair, the editor's flag and its text, matching the flag and overview
     * that load passes to htmlEditor.load.
     */
    public void save() {
        cityModel.setTextName(title_field.getText());
        cityModel.setStartDate(startTimeBox.getDateTime());
        cityModel.setEndDate(endTimeBox.getDateTime());
        cityModel.setDescription(summaryTextArea.getText());
        cityModel.setTags(tags_field.getText());
        cityModel.setHtmlFlag(htmlEditor.getFlag());
        cityModel.setOverview(htmlEditor.getText());
    }
}
