/*
 * Builds the overview tab of the main plot editor: a grid holding plot name, role, summary, tags
 * and a memo editor, and moves values between these controls and the shared plot model. initial
 * must run first to create the controls. After that, load fills them from a model and keeps that
 * model, and save later writes the controls back into the same model. Tab presses are intercepted
 * so that focus walks the fields in a fixed ring and returns from the memo editor to the plot
 * name.
 */
package co.weldebex.editor.title.mainplot;

import co.weldebex.dao.title.mainplot.MainPlotModel;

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

/**
 * 作品のプロットの概要ページを表すパネル
 *
 */
public class MainplotOverViewPage extends EditorPage {
    /**
     * Set by load and written by save, so save relies on a load having happened first.
     */
    private MainPlotModel mainPlotModel;
    private TextField title_field;
    private TextField role_field;
    private TextArea summaryTextArea;
    private TextField tags_field;
    private HTML2TextEditor htmlEditor;

    public MainplotOverViewPage(IWindow parent) {
        super(parent);
    }

    @Override
    public Node initial() {
        ScrollPane scrollPane = new ScrollPane();
        GridPane grid = new GridPane();
        scrollPane.setContent(grid);
        grid.setPadding(new Insets(10, 10, 10, 10));
        grid.setPrefWidth(1150.0);
        grid.setPrefHeight(770.0);
        grid.setHgap(10.0);
        grid.setVgap(10.0);

        grid.add(new Label("プロット名："), 0, 0);
        title_field = new TextField();
        grid.add(title_field, 1, 0, 5, 1);
        // Tab moves focus to the role field; the request is deferred with runLater so it runs
        // after this key event finishes, and consume keeps the control's own Tab handling from
        // running.
        title_field.setOnKeyPressed(e->{
            if(e.getCode() == KeyCode.TAB) {
                Platform.runLater(()->{ role_field.requestFocus(); });
                e.consume();
            }
        });

        grid.add(new Label("プロットの役割："), 0, 1);
        role_field = new TextField();
        role_field.setPrefWidth(500.0);
        grid.add(role_field, 1, 1, 3, 1);
        role_field.setOnKeyPressed(e->{
            if(e.getCode() == KeyCode.TAB) {
                Platform.runLater(()->{ summaryTextArea.requestFocus(); });
                e.consume();
            }
        });

        grid.add(new Label("概要："), 0, 2);
        summaryTextArea = new TextArea();
        summaryTextArea.setWrapText(true);
        summaryTextArea.setPrefHeight(80.0);
        summaryTextArea.setMinHeight(80.0);
        summaryTextArea.setMaxHeight(80.0);
        grid.add(summaryTextArea, 1, 2, 5, 1);
        // In a TextArea, consuming Tab also stops a tab character being inserted into the summary.
        summaryTextArea.setOnKeyPressed(e->{
            if(e.getCode() == KeyCode.TAB) {
                Platform.runLater(()->{ tags_field.requestFocus(); });
                e.consume();
            }
        });

        grid.add(new Label("タグ："), 0, 3);
        tags_field = new TextField();
        tags_field.setPrefWidth(Double.MAX_VALUE);
        grid.add(tags_field, 1, 3, 5, 1);
        tags_field.setOnKeyPressed(e->{
            if(e.getCode() == KeyCode.TAB) {
                Platform.runLater(()->{ htmlEditor.requestFocus(); });
                e.consume();
            }
        });

        grid.add(new Label("メモ："), 0, 4);
        // The memo editor receives the dirtyListener at construction and reports its own edits
        // once its setDirtyListener is called.
        htmlEditor = new HTML2TextEditor(dirtyListener);
        grid.add(htmlEditor.getNode(), 1, 4, 5, 1);
        // The memo editor's observer closes the focus ring by sending focus back to the plot name
        // field.
        htmlEditor.addObserver(()->{ Platform.runLater(()->{ title_field.requestFocus(); }); });

        return scrollPane;
    }

    @Override
    public void setDirtyListener() {
        // Any text change fires the dirty flag, including one made by a later load during import.
        title_field.textProperty().addListener((observable, oldValue, newValue) -> { fireDirty(); });
        role_field.textProperty().addListener((observable, oldValue, newValue) -> { fireDirty(); });
        summaryTextArea.textProperty().addListener((observable, oldValue, newValue) -> { fireDirty(); });
        tags_field.textProperty().addListener((observable, oldValue, newValue) -> { fireDirty(); });
        htmlEditor.setDirtyListener();
    }

    /**
     * GUIにデータをセット
     *
     * @param model 表示するプロットのデータ
     */
    public void load(MainPlotModel model) {
        setEnable(false);
        // The stored model becomes the one that save writes into, so an import that calls load
        // redirects later saves to the imported model.
        this.mainPlotModel = model;

        title_field.setText(model.getTextName());
        role_field.setText(model.getPlotRole());
        summaryTextArea.setText(model.getDescription());
        tags_field.setText(model.getTags());

        // A memo that fails to load is only logged; the other fields stay filled and
        // setEnable(true) still runs.
        try {
            htmlEditor.load(model.getHtmlFlag(), model.getOverview());
        } catch (Exception e) {
            e.printStackTrace();
        }

        setEnable(true);
    }

    /**
     * GUIからデータを取得
     */
    public void save() {
        mainPlotModel.setTextName(title_field.getText());
        mainPlotModel.setPlotRole(role_field.getText());
        mainPlotModel.setDescription(summaryTextArea.getText());
        mainPlotModel.setTags(tags_field.getText());
        // The flag is saved with the text so that the next load hands both back to the memo editor
        // together.
        mainPlotModel.setHtmlFlag(htmlEditor.getFlag());
        mainPlotModel.setOverview(htmlEditor.getText());
    }
}
