/*
 * The overview page edits the organization's name, its founding and dissolution dates, summary,
 * tags and a memo, laid out in a scrollable grid. load copies these values from the model into the
 * controls, and save writes them back into the same model. OrgEditor reads the saved name and tags
 * for the export file name and the series tag map. Tab handlers chain focus from the name field to
 * the founding date. They also chain the summary to the tags and the tags to the memo, and a memo
 * editor notification brings focus back to the name.
 */
package co.weldebex.editor.series.org;

import co.weldebex.dao.series.org.OrgModel;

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

/**
 * 組織エディタ－概要ページクラス
 *
 */
public class OrgOverViewPage extends EditorPage {
    private OrgModel orgModel;
    private TextField title_field;
    private DateTimeBox startDataTimeBox;
    private DateTimeBox endDataTimeBox;
    private TextArea summaryTextArea;
    private TextField tags_field;
    private HTML2TextEditor htmlEditor;

    /**
     * コンストラクタ
     *
     * @param window ウィンドウ
     */
    public OrgOverViewPage(IWindow window) {
        super(window);
    }

    /**
     * 初期化
     *
     * @return ノード
     */
    @Override
    public Node initial() {
        ScrollPane pane = new ScrollPane();
        GridPane root = new GridPane();
        pane.setContent(root);
        root.setPadding(new Insets(10, 10, 10, 10));
        root.setPrefWidth(1150.0);
        root.setPrefHeight(770.0);
        root.setHgap(10);
        root.setVgap(10);

        // 組織名
        root.add(new Label("組織名："), 0, 0);
        this.title_field = new TextField();
        // Labels sit in column 0, and the wide fields span five columns from column 1, while the
        // date boxes span three.
        root.add(this.title_field, 1, 0, 5, 1);
        // Tab from the name field jumps straight to the founding date, and the key event is
        // consumed.
        this.title_field.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> startDataTimeBox.requestFocus());
                event.consume();
            }
        });

        // 結成日
        root.add(new Label("結成日："), 0, 1);
        this.startDataTimeBox = new DateTimeBox(this.dirtyListener, this.dirtyListener.getSeriesName(), true, true, true, false, false);
        root.add(this.startDataTimeBox.getNode(), 1, 1, 3, 1);

        // 崩壊日
        root.add(new Label("崩壊日："), 0, 2);
        this.endDataTimeBox = new DateTimeBox(this.dirtyListener, this.dirtyListener.getSeriesName(), true, true, true, false, false);
        root.add(this.endDataTimeBox.getNode(), 1, 2, 3, 1);

        // 概要
        root.add(new Label("概要："), 0, 3);
        this.summaryTextArea = new TextArea();
        this.summaryTextArea.setWrapText(true);
        // Equal preferred, minimum and maximum heights fix the summary area at 50 pixels.
        this.summaryTextArea.setPrefHeight(50.0);
        this.summaryTextArea.setMinHeight(50.0);
        this.summaryTextArea.setMaxHeight(50.0);
        root.add(this.summaryTextArea, 1, 3, 5, 1);
        this.summaryTextArea.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> tags_field.requestFocus());
                event.consume();
            }
        });

        // タグ
        root.add(new Label("タグ："), 0, 4);
        this.tags_field = new TextField();
        // The maximum preferred width makes the tag field stretch across its five-column span.
        this.tags_field.setPrefWidth(Double.MAX_VALUE);
        root.add(this.tags_field, 1, 4, 5, 1);
        this.tags_field.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> htmlEditor.requestFocus());
                event.consume();
            }
        });

        // メモ
        root.add(new Label("メモ："), 0, 5);
        this.htmlEditor = new HTML2TextEditor(this.dirtyListener);
        root.add(this.htmlEditor.getNode(), 1, 5, 5, 1);
        // Any notification from the memo editor's observers moves focus back to the name field on
        // a later pulse.
        this.htmlEditor.addObserver(() -> Platform.runLater(() -> title_field.requestFocus()));

        return pane;
    }

    /**
     * 変更通知ダーティフラグ設定
     */
    @Override
    public void setDirtyListener() {
        this.title_field.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
        this.startDataTimeBox.setDirtyListener();
        this.endDataTimeBox.setDirtyListener();
        this.summaryTextArea.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
        this.tags_field.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
        this.htmlEditor.setDirtyListener();
    }

    /**
     * ロード
     *
     * @param orgModel 組織のモデル
     */
    public void load(OrgModel orgModel) {
        this.setEnable(false);
        this.orgModel = orgModel;
        this.title_field.setText(orgModel.getTextName());
        this.startDataTimeBox.setDateTime(orgModel.getStartTime());
        this.endDataTimeBox.setDateTime(orgModel.getEndTime());
        this.summaryTextArea.setText(orgModel.getDescription());
        this.tags_field.setText(orgModel.getTags());
        // A memo load failure is only printed; the other fields stay loaded and setEnable(true)
        // still runs.
        try {
            this.htmlEditor.load(orgModel.getHtmlFlag(), orgModel.getOverview());
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.setEnable(true);
    }

    /**
     * セーブ
     */
    public void save() {
        // This name becomes the model's text name, which OrgEditor saves and uses in the export
        // file name.
        this.orgModel.setTextName(this.title_field.getText());
        this.orgModel.setStartTime(this.startDataTimeBox.getDateTime());
        this.orgModel.setEndTime(this.endDataTimeBox.getDateTime());
        this.orgModel.setDescription(this.summaryTextArea.getText());
        this.orgModel.setTags(this.tags_field.getText());
        // The HTML flag and the memo text are saved together, matching the pair that load hands to
        // the memo editor.
        this.orgModel.setHtmlFlag(this.htmlEditor.getFlag());
        this.orgModel.setOverview(this.htmlEditor.getText());
    }
}
