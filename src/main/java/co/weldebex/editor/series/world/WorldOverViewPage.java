/*
 * Shows the world's general information in a grid inside a scroll pane: name, creation and
 * collapse dates, summary, tags and a memo editor. load fills each control from the model, and
 * save writes them back into the same model instance. The memo is stored as a pair of a flag and
 * text taken from HTML2TextEditor. Tab leads from the name to the summary, the tags and the memo,
 * skipping the two date boxes. A memo-editor notification returns the focus to the name field,
 * closing the loop.
 */
package co.weldebex.editor.series.world;

import co.weldebex.dao.series.world.WorldModel;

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

public class WorldOverViewPage extends EditorPage {
    // 模型
    private WorldModel worldModel;
    // 组件
    private TextField title_field;
    private DateTimeBox startTimeBox;
    private DateTimeBox endTimeBox;
    private TextArea summaryTextArea;
    private TextField tags_field;
    private HTML2TextEditor htmlEditor;

    public WorldOverViewPage(IWindow dirtyListener) {
        super(dirtyListener);
    }

    @Override
    public Node initial() {
        ScrollPane scrollPane = new ScrollPane();
        GridPane gridPane = new GridPane();
        scrollPane.setContent(gridPane);
        gridPane.setPadding(new Insets(10,10,10,10));
        // The grid's preferred size is fixed at 1150 by 770, and the scroll pane scrolls whatever
        // does not fit.
        gridPane.setPrefWidth(1150);
        gridPane.setPrefHeight(770);
        gridPane.setHgap(10);
        gridPane.setVgap(10);

        gridPane.add(new Label("世界名："), 0, 0);
        title_field = new TextField();
        // The label sits in column 0, and every input spans the five columns 1 to 5 of its row.
        gridPane.add(title_field, 1, 0, 5, 1);
        // The deferred focus move and consume follow the same Tab pattern as the other fields.
        title_field.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> {
                    summaryTextArea.requestFocus();
                });
                event.consume();
            }
        });

        gridPane.add(new Label("創世日："), 0, 1);
        // Both date boxes are built with identical flags and differ only in the model field they
        // are bound to.
        startTimeBox = new DateTimeBox(dirtyListener, dirtyListener.getSeriesName(), true, false,
                false, false, false);
        gridPane.add(startTimeBox.getNode(), 1, 1, 5, 1);
        gridPane.add(new Label("崩壊日："), 0, 2);
        endTimeBox = new DateTimeBox(dirtyListener, dirtyListener.getSeriesName(), true, false,
                false, false, false);
        gridPane.add(endTimeBox.getNode(), 1, 2, 5, 1);

        gridPane.add(new Label("概要："), 0, 3);
        summaryTextArea = new TextArea();
        summaryTextArea.setWrapText(true);
        // The summary is pinned to 80 pixels high by equal preferred, minimum and maximum heights.
        summaryTextArea.setPrefHeight(80);
        summaryTextArea.setMinHeight(80);
        summaryTextArea.setMaxHeight(80);
        gridPane.add(summaryTextArea, 1, 3, 5, 1);
        summaryTextArea.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> {
                    tags_field.requestFocus();
                });
                event.consume();
            }
        });

        gridPane.add(new Label("タグ："), 0, 4);
        tags_field = new TextField();
        tags_field.setPrefWidth(Double.MAX_VALUE);
        gridPane.add(tags_field, 1, 4, 5, 1);
        tags_field.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> {
                    htmlEditor.requestFocus();
                });
                event.consume();
            }
        });

        gridPane.add(new Label("メモ："), 0, 5);
        htmlEditor = new HTML2TextEditor(dirtyListener);
        gridPane.add(htmlEditor.getNode(),1,5,5,1);
        // When htmlEditor notifies its observers, the focus goes back to the name field.
        htmlEditor.addObserver(() -> Platform.runLater(() -> {
            title_field.requestFocus();
        }));
        return scrollPane;
    }

    @Override
    public void setDirtyListener() {
        title_field.textProperty().addListener((ob, ov, nv) -> fireDirty());
        startTimeBox.setDirtyListener();
        endTimeBox.setDirtyListener();
        summaryTextArea.textProperty().addListener((ob, ov, nv) -> fireDirty());
        tags_field.textProperty().addListener((ob, ov, nv) -> fireDirty());
        // The date boxes and the memo editor attach their own listeners, while the three text
        // controls are hooked directly.
        htmlEditor.setDirtyListener();
    }

    public void load(WorldModel model) {
        setEnable(false);
        worldModel = model;
        title_field.setText(model.getTextName());
        startTimeBox.setDateTime(model.getStartDate());
        endTimeBox.setDateTime(model.getEndDate());
        summaryTextArea.setText(model.getDescription());
        tags_field.setText(model.getTags());
        // A failing memo load is only printed; the fields above stay filled and setEnable(true)
        // still runs.
        try {
            htmlEditor.load(model.getHtmlFlag(), model.getOverview());
        } catch (Exception e) {
            e.printStackTrace();
        }
        setEnable(true);
    }

    public void save() {
        // The name edited here becomes the model's text name, which the editor later uses as the
        // default export file name.
        worldModel.setTextName(title_field.getText());
        worldModel.setStartDate(startTimeBox.getDateTime());
        worldModel.setEndDate(endTimeBox.getDateTime());
        worldModel.setDescription(summaryTextArea.getText());
        worldModel.setTags(tags_field.getText());
        // The flag and the text are saved as a pair, matching the pair that load passes back to
        // htmlEditor.load.
        worldModel.setHtmlFlag(htmlEditor.getFlag());
        worldModel.setOverview(htmlEditor.getText());
    }
}
