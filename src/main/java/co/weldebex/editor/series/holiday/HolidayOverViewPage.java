/*
 * Form page for one HolidayModel: its name, date, summary, tags and memo. load pushes the model's
 * values into the controls and keeps a reference to it, and save writes the controls back into
 * that same object, so load must come before save. Tab moves focus from title to summary, tags and
 * memo, skipping the date box. An observer on the memo editor moves focus back to the title.
 * setDirtyListener wires the text fields directly and the date box and memo editor through their
 * own setDirtyListener.
 */
package co.weldebex.editor.series.holiday;

import co.weldebex.dao.series.holiday.HolidayModel;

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

public class HolidayOverViewPage extends EditorPage {

    private HolidayModel holidayModel;

    private TextField title_field;
    private DateTimeBox holidayBox;
    private TextArea summaryTextArea;
    private TextField tags_field;
    private HTML2TextEditor htmlEditor;

    public HolidayOverViewPage(IWindow window) {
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

        gridPane.add(new Label("祝日名："), 0, 0);
        title_field = new TextField();
        // Each input spans five columns to the right of its label in column 0.
        gridPane.add(title_field, 1, 0, 5, 1);
        // Tab is caught and focus moves to the summary area after the event is handled. consume
        // stops the default focus change.
        title_field.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> summaryTextArea.requestFocus());
                event.consume();
            }
        });

        gridPane.add(new Label("祝日："), 0, 1);
        holidayBox = new DateTimeBox(dirtyListener, dirtyListener.getSeriesName(), false, true, true, false, false);
        gridPane.add(holidayBox.getNode(), 1, 1, 5, 1);

        gridPane.add(new Label("概要："), 0, 2);
        summaryTextArea = new TextArea();
        summaryTextArea.setWrapText(true);
        summaryTextArea.setPrefHeight(80);
        summaryTextArea.setMinHeight(80);
        summaryTextArea.setMaxHeight(80);
        gridPane.add(summaryTextArea, 1, 2, 5, 1);
        // Without consume, Tab in a TextArea would insert a tab character and not move focus.
        summaryTextArea.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> tags_field.requestFocus());
                event.consume();
            }
        });

        gridPane.add(new Label("タグ："), 0, 3);
        tags_field = new TextField();
        // A maximum preferred width makes the tag field ask for the full width of its spanned
        // columns.
        tags_field.setPrefWidth(Double.MAX_VALUE);
        gridPane.add(tags_field, 1, 3, 5, 1);
        tags_field.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> htmlEditor.requestFocus());
                event.consume();
            }
        });

        gridPane.add(new Label("メモ："), 0, 4);
        htmlEditor = new HTML2TextEditor(dirtyListener);
        gridPane.add(htmlEditor.getNode(), 1, 4, 5, 1);
        // When the memo editor notifies its observers, focus returns to the title, which closes
        // the Tab cycle.
        htmlEditor.addObserver(() -> {
            Platform.runLater(() -> title_field.requestFocus());
        });

        return scrollPane;
    }

    @Override
    public void setDirtyListener() {
        title_field.textProperty().addListener((observable, oldValue, newValue) -> {
            fireDirty();
        });
        holidayBox.setDirtyListener();
        summaryTextArea.textProperty().addListener((observable, oldValue, newValue) -> {
            fireDirty();
        });
        tags_field.textProperty().addListener((observable, oldValue, newValue) -> {
            fireDirty();
        });
        htmlEditor.setDirtyListener();
    }

    public void load(HolidayModel holidayModel) {
        setEnable(false);
        this.holidayModel = holidayModel;

        title_field.setText(holidayModel.getTextName());
        holidayBox.setDateTime(holidayModel.getHoliday());
        summaryTextArea.setText(holidayModel.getDescription());
        tags_field.setText(holidayModel.getTags());
        // If the memo fails to load, the error is printed and ignored, so the other fields stay
        // filled and setEnable(true) still runs.
        try {
            htmlEditor.load(holidayModel.getHtmlFlag(), holidayModel.getOverview());
        } catch (Exception e) {
            e.printStackTrace();
        }

        setEnable(true);
    }

    public void save() {
        holidayModel.setTextName(title_field.getText());
        holidayModel.setHoliday(holidayBox.getDateTime());
        holidayModel.setDescription(summaryTextArea.getText());
        holidayModel.setTags(tags_field.getText());
        // The flag and text are stored together because load passes both back to htmlEditor.load
        // to rebuild the memo.
        holidayModel.setHtmlFlag(htmlEditor.getFlag());
        holidayModel.setOverview(htmlEditor.getText());
    }
}
