/*
 * Builds the overview tab as a scrollable grid with a name field, an editable sequence-type combo
 * box, a fixed-height summary, a tags field and an HTML/text memo editor. Pressing Tab in the
 * name, summary or tags control is consumed, and focus moves on to summary, then tags, then the
 * memo editor. A callback registered on the memo editor moves focus back to the name field. load
 * fills the controls from RouteModel and keeps the reference. save writes six values back into it,
 * including the memo editor's flag and text.
 */
package co.weldebex.editor.scenario.route;

import co.weldebex.dao.scenario.route.RouteModel;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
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

public class RouteOverViewPage extends EditorPage {

    private RouteModel routeModel;

    private TextField title_field;
    private ComboBox<String> plotTypeComboBox;
    private TextArea summaryTextArea;
    private TextField tags_field;
    private HTML2TextEditor htmlEditor;

    public RouteOverViewPage(IWindow parent) {
        super(parent);
    }

    @Override
    public Node initial() {

        // The grid sits inside a ScrollPane, so its 1150 by 770 preferred size scrolls when the
        // window is smaller.
        ScrollPane scrollPane = new ScrollPane();
        GridPane grid = new GridPane();
        scrollPane.setContent(grid);
        grid.setPadding(new Insets(10, 10, 10, 10));
        grid.setPrefWidth(1150);
        grid.setPrefHeight(770);
        grid.setHgap(10);
        grid.setVgap(10);

        grid.add(new Label("シークエンス名："), 0, 0);
        title_field = new TextField();
        // Column 0 holds the labels; the name field spans columns 1 to 5 in one row.
        grid.add(title_field, 1, 0, 5, 1);
        // Consuming Tab stops the default focus traversal from also acting. The focus request is
        // deferred with runLater, so it runs after this key event has finished.
        title_field.setOnKeyPressed((KeyEvent event) -> {
            if (event.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> {
                    summaryTextArea.requestFocus();
                });
                event.consume();
            }
        });

        grid.add(new Label("シークエンスタイプ："), 0, 1);
        // The list starts with one empty entry, and the empty entries added later split the
        // choices into three groups.
        ObservableList<String> plotType = FXCollections.observableArrayList("");
        plotType.add("物語が始まる前");
        plotType.add("オープニング");
        plotType.add("平凡な世界（日常）");
        plotType.add("冒険への誘い（きっかけ）");
        plotType.add("誘いの拒絶");
        plotType.add("ガイドとの出会い");
        plotType.add("第一関門");
        plotType.add("本当の物語が始まるきっかけ");
        plotType.add("試練");
        plotType.add("仲間");
        plotType.add("敵との遭遇");
        plotType.add("準備");
        plotType.add("危機");
        plotType.add("見せかけの絶好調");
        plotType.add("見せかけの絶不調");
        plotType.add("報酬");
        plotType.add("すべてを失う");
        plotType.add("大切な何かを失い欲しいものを得る");
        plotType.add("欲しいものをすべて得る");
        plotType.add("帰路");
        plotType.add("最終決戦");
        plotType.add("教訓を得る");
        plotType.add("教訓を得ない");
        plotType.add("帰還");
        plotType.add("エンディング");
        plotType.add("物語のその後");
        plotType.add("");
        plotType.add("依存の世界");
        plotType.add("服従の代償");
        plotType.add("輝くチャンス");
        plotType.add("衣装を着る");
        plotType.add("秘密の世界");
        plotType.add("適応不能");
        plotType.add("輝きの発覚");
        plotType.add("枷を手放す");
        plotType.add("王国の混乱");
        plotType.add("荒野をさまよう");
        plotType.add("光の選択");
        plotType.add("秩序の再構築");
        plotType.add("輝く王国");
        plotType.add("");
        plotType.add("権力の世界");
        plotType.add("執着");
        plotType.add("闇への誘い");
        plotType.add("過欲望");
        plotType.add("独裁暴君");
        plotType.add("疎外");
        plotType.add("報いと死");
        plotType.add("再生");
        plotTypeComboBox = new ComboBox<>(plotType);
        // Because the combo box is editable, its value can be any typed text, and load can show a
        // stored role that is not in the list.
        plotTypeComboBox.setEditable(true);
        plotTypeComboBox.setMinWidth(200.);
        // This control spans four columns, while the other rows span five.
        grid.add(plotTypeComboBox, 1, 1, 4, 1);

        grid.add(new Label("概要："), 0, 2);
        summaryTextArea = new TextArea();
        summaryTextArea.setWrapText(true);
        // Equal preferred, minimum and maximum heights fix the summary at 80 pixels whatever the
        // grid does.
        summaryTextArea.setPrefHeight(80);
        summaryTextArea.setMinHeight(80);
        summaryTextArea.setMaxHeight(80);
        grid.add(summaryTextArea, 1, 2, 5, 1);
        // In a TextArea, Tab would otherwise insert a tab character; here it moves focus to the
        // tags field instead.
        summaryTextArea.setOnKeyPressed((KeyEvent event) -> {
            if (event.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> {
                    tags_field.requestFocus();
                });
                event.consume();
            }
        });

        grid.add(new Label("タグ："), 0, 3);
        tags_field = new TextField();
        tags_field.setPrefWidth(Double.MAX_VALUE);
        grid.add(tags_field, 1, 3, 5, 1);
        tags_field.setOnKeyPressed((KeyEvent event) -> {
            if (event.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> {
                    htmlEditor.requestFocus();
                });
                event.consume();
            }
        });

        grid.add(new Label("メモ："), 0, 4);
        // The memo editor receives the page's dirtyListener when it is built, but wires its own
        // change listeners only when setDirtyListener calls htmlEditor.setDirtyListener().
        htmlEditor = new HTML2TextEditor(dirtyListener);
        grid.add(htmlEditor.getNode(), 1, 4, 5, 1);
        // The observer callback sends focus back to the name field, which closes the focus cycle.
        htmlEditor.addObserver(() -> {
            Platform.runLater(() -> {
                title_field.requestFocus();
            });
        });

        return scrollPane;
    }

    @Override
    public void setDirtyListener() {
        title_field.textProperty().addListener((v, oldValue, newValue) -> fireDirty());
        // The combo box is tracked through its selected item, not its text.
        plotTypeComboBox.getSelectionModel().selectedItemProperty().addListener((v, oldValue, newValue) -> fireDirty());
        summaryTextArea.textProperty().addListener((v, oldValue, newValue) -> fireDirty());
        tags_field.textProperty().addListener((v, oldValue, newValue) -> fireDirty());
        htmlEditor.setDirtyListener();
    }

    public void load(RouteModel routeModel) {
        this.setEnable(false);
        this.routeModel = routeModel;
        title_field.setText(routeModel.getTextName());
        plotTypeComboBox.setValue(routeModel.getRole());
        summaryTextArea.setText(routeModel.getDescription());
        tags_field.setText(routeModel.getTags());

        try {
            // The stored flag and overview are passed together, so the editor gets back the same
            // pair that save wrote.
            htmlEditor.load(routeModel.getHtmlFlag(), routeModel.getOverview());
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.setEnable(true);

    }

    public void save() {
        // The name typed here becomes the text name that RouteEditor uses in the window title and
        // the export file name.
        routeModel.setTextName(title_field.getText());
        routeModel.setRole(plotTypeComboBox.getValue());
        routeModel.setDescription(summaryTextArea.getText());
        routeModel.setTags(tags_field.getText());
        // The flag and text are saved as a pair, and the next load hands both back to
        // htmlEditor.load.
        routeModel.setHtmlFlag(htmlEditor.getFlag());
        routeModel.setOverview(htmlEditor.getText());
    }
}
