/*
 * Edits a building's basic fields, namely name, completion and collapse dates, summary, tags and a
 * memo, laid out on a grid inside a scroll pane. load copies the model into the controls while the
 * enable flag is off, save writes every control back into that same model, and setDirtyListener
 * makes each control mark the window dirty. TAB handlers pass focus from name to summary to tags
 * to the memo editor, and the memo editor's observer sends focus back to the name field.
 */
package co.weldebex.editor.series.building;

import co.weldebex.dao.series.building.BuildingModel;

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

public class BuildingOverViewPage extends EditorPage {

    /**
     * Set by load and written by save, so load must run first.
     */
    private BuildingModel buildingModel;

    private TextField title_field;
    private TextArea summaryTextArea;

    private DateTimeBox startTimeBox;
    private DateTimeBox endTimeBox;
    private TextField tags_field;
    private HTML2TextEditor htmlEditor;

    public BuildingOverViewPage(IWindow dirtyListener) {
        super(dirtyListener);
    }

    @Override
    public Node initial() {

        ScrollPane scrollPane = new ScrollPane();

        GridPane content = new GridPane();
        scrollPane.setContent(content);

        content.setPadding(new Insets(10, 10, 10, 10));
        // Preferred size of the grid; the surrounding scroll pane lets it scroll when the window
        // is smaller.
        content.setPrefWidth(1150);
        content.setPrefHeight(770);
        content.setHgap(10);
        content.setVgap(10);

        // 建物名
        content.add(new Label("建物名："), 0, 0);
        title_field = new TextField();
        // Each input spans five columns in its row, next to its label in column 0.
        content.add(title_field, 1, 0, 5, 1);

        // runLater moves focus only after the key event has been handled, and consuming the event
        // stops the default TAB handling so focus lands on the summary.
        title_field.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> {
                    summaryTextArea.requestFocus();
                });
                event.consume();
            }
        });

        content.add(new Label("完成日："), 0, 1);
        // Both date boxes use the same flag set, with the third flag true, unlike the history
        // page's date box.
        startTimeBox = new DateTimeBox(dirtyListener,
                dirtyListener.getSeriesName(), true, true, true, false, false);
        content.add(startTimeBox.getNode(), 1, 1, 5, 1);

        content.add(new Label("崩壊日："), 0, 2);
        endTimeBox = new DateTimeBox(dirtyListener,
                dirtyListener.getSeriesName(), true, true, true, false, false);
        content.add(endTimeBox.getNode(), 1, 2, 5, 1);

        // 概要
        content.add(new Label("概要："), 0, 3);
        summaryTextArea = new TextArea();
        summaryTextArea.setWrapText(true);
        // Pref, min and max are all 80, so the summary area keeps a fixed height of 80.
        summaryTextArea.setPrefHeight(80);
        summaryTextArea.setMinHeight(80);
        summaryTextArea.setMaxHeight(80);
        content.add(summaryTextArea, 1, 3, 5, 1);

        // In a JavaFX TextArea, TAB would normally insert a tab character; consuming it here makes
        // TAB move focus to the tags field.
        summaryTextArea.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> {
                    tags_field.requestFocus();
                });
                event.consume();
            }
        });

        content.add(new Label("タグ："), 0, 4);
        tags_field = new TextField();
        // Double.MAX_VALUE lets the tags field grow to fill its five-column span.
        tags_field.setPrefWidth(Double.MAX_VALUE);
        content.add(tags_field, 1, 4, 5, 1);

        tags_field.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> {
                    htmlEditor.requestFocus();
                });
                event.consume();
            }
        });

        // メモ
        content.add(new Label("メモ："), 0, 5);
        htmlEditor = new HTML2TextEditor(dirtyListener);
        content.add(htmlEditor.getNode(), 1, 5, 5, 1);

        // When the memo editor notifies its observers, focus goes back to the name field, which
        // closes the TAB loop.
        htmlEditor.addObserver(() -> {
            Platform.runLater(() -> {
                title_field.requestFocus();
            });
        });

        return scrollPane;
    }

    @Override
    public void setDirtyListener() {
        title_field.textProperty().addListener(
                (observable, oldValue, newValue) -> fireDirty());

        startTimeBox.setDirtyListener();
        endTimeBox.setDirtyListener();

        summaryTextArea.textProperty()
                .addListener((observable, oldValue, newValue) -> fireDirty());
        tags_field.textProperty()
                .addListener((observable, oldValue, newValue) -> fireDirty());

        htmlEditor.setDirtyListener();
    }

    /**
     * 建物モデルをロードする
     *
     * @param buildingModel 建物モデル
     */
    public void load(BuildingModel buildingModel) {

        // フラグを折る
        setEnable(false);

        this.buildingModel = buildingModel;

        title_field.setText(buildingModel.getTextName());
        startTimeBox.setDateTime(buildingModel.getStartDate());
        endTimeBox.setDateTime(buildingModel.getEndDate());
        summaryTextArea.setText(buildingModel.getDescription());
        tags_field.setText(buildingModel.getTags());
        // A failure while loading the memo is printed and then ignored, so the remaining fields
        // stay filled and setEnable(true) still runs.
        try {
            htmlEditor.load(buildingModel.getHtmlFlag(),
                    buildingModel.getOverview());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // フラグを立てる
        setEnable(true);
    }

    /**
     * データを保存する
     */
    public void save() {

        buildingModel.setTextName(title_field.getText());
        buildingModel.setStartDate(startTimeBox.getDateTime());
        buildingModel.setEndDate(endTimeBox.getDateTime());
        buildingModel.setDescription(summaryTextArea.getText());
        buildingModel.setTags(tags_field.getText());

        // The flag and the text are both read from the editor, so the saved memo keeps the format
        // it was edited in.
        buildingModel.setHtmlFlag(htmlEditor.getFlag());
        buildingModel.setOverview(htmlEditor.getText());
    }
}
