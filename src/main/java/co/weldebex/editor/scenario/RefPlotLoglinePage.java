/*
 * Shows a main plot's logline (who, what, ending) together with its goal and drama text in one
 * read-only column. load copies values out of a MainPlotModel into the fields, or empties them all
 * when given null. None of the controls can be edited, and both setDirtyListener and save are
 * empty, so the page never reports or stores changes.
 */
package co.weldebex.editor.scenario;

import co.weldebex.dao.title.mainplot.MainPlotModel;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import utility.node.common.CustomTitlePane;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;
import utility.node.layout.OneColumnLayout;

public class RefPlotLoglinePage extends EditorPage {
    /**
     * Model from the last call to load, or null after clearing; the fields read from it only
     * inside load.
     */
    private MainPlotModel mainPlotModel;

    private TextArea mainThemeTextArea;
    private TextArea mainMessageTextArea;

    private TextArea antiThemeTextArea;
    private TextArea antiMessageTextArea;

    private TextField whoField;
    private TextField whatField;
    private TextField endingField;

    private TextArea goalTextArea;
    private TextArea dramaTextArea;

    /*
     * コンストラクタ
     */
    public RefPlotLoglinePage(final IWindow parent) { super(parent); }

    /**
     * Adds three titled panes in order: logline, goal, drama. Each pane is built in its own brace
     * block, so the local names ctp and vbox can be reused.
     */
    @Override
    public Node initial() {
        OneColumnLayout layout = new OneColumnLayout();

        {
            CustomTitlePane ctp = new CustomTitlePane("ログライン");
            layout.addContent(ctp);

            VBox vbox = new VBox();
            ctp.setContent(vbox);
            vbox.setPadding(new Insets(5, 10, 5, 10));
            vbox.setSpacing(5);

            // Each logline row pairs a 65-wide label with a field that grows to fill the rest of
            // the row, so all three fields line up.
            HBox whoBox = new HBox();
            vbox.getChildren().add(whoBox);
            whoBox.setPrefWidth(Double.MAX_VALUE);
            whoBox.setAlignment(Pos.CENTER);
            whoBox.setSpacing(10);

            Label label = new Label("誰が：");
            label.setPrefWidth(65);

            whoField = new TextField();
            // The grey gradient background, from #aaaaaa to #cccccc, marks the field as
            // display-only.
            whoField.setEditable(false);
            whoField.setStyle("-fx-background-color: rgba(0,0,0,0.75), rgba(255,255,255,0.75), linear-gradient(to bottom,#aaaaaa 0%,#cccccc 100%); ");
            HBox.setHgrow(whoField, Priority.ALWAYS);
            whoBox.getChildren().addAll(label, whoField);

            HBox whatBox = new HBox();
            vbox.getChildren().add(whatBox);
            whatBox.setPrefWidth(Double.MAX_VALUE);
            whatBox.setAlignment(Pos.CENTER);
            whatBox.setSpacing(10);

            label = new Label("何をして：");
            label.setPrefWidth(65);

            whatField = new TextField();
            whatField.setEditable(false);
            whatField.setStyle("-fx-background-color: rgba(0,0,0,0.75), rgba(255,255,255,0.75), linear-gradient(to bottom,#aaaaaa 0%,#cccccc 100%); ");
            HBox.setHgrow(whatField, Priority.ALWAYS);
            whatBox.getChildren().addAll(label, whatField);

            HBox endingBox = new HBox();
            vbox.getChildren().add(endingBox);
            endingBox.setPrefWidth(Double.MAX_VALUE);
            endingBox.setAlignment(Pos.CENTER);
            endingBox.setSpacing(10);

            label = new Label("どうなる：");
            label.setPrefWidth(65);

            endingField = new TextField();
            endingField.setEditable(false);
            endingField.setStyle("-fx-background-color: rgba(0,0,0,0.75), rgba(255,255,255,0.75), linear-gradient(to bottom,#aaaaaa 0%,#cccccc 100%); ");
            HBox.setHgrow(endingField, Priority.ALWAYS);
            endingBox.getChildren().addAll(label, endingField);
        }

        {
            CustomTitlePane ctp = new CustomTitlePane("ゴール");
            layout.addContent(ctp);
            // The text area comes from the pane's createTextArea, gets the "no-text-area" style
            // class and is made read-only like the fields above.
            goalTextArea = ctp.createTextArea();
            goalTextArea.getStyleClass().add("no-text-area");
            goalTextArea.setEditable(false);
        }

        {
            CustomTitlePane ctp = new CustomTitlePane("ドラマ");
            layout.addContent(ctp);
            dramaTextArea = ctp.createTextArea();
            dramaTextArea.getStyleClass().add("no-text-area");
            dramaTextArea.setEditable(false);
        }

        return layout;
    }

    /**
     * Left empty because no control here accepts input, so there is nothing to mark as dirty.
     */
    @Override
    public void setDirtyListener() {
    }

    /**
     * Null empties all five controls; otherwise each control takes the matching getter's value.
     * Both cases run between setEnable(false) and setEnable(true).
     */
    public void load(final MainPlotModel mainPlotModel) {
        setEnable(false);

        this.mainPlotModel = mainPlotModel;
        if (mainPlotModel == null) {
            whoField.setText("");
            whatField.setText("");
            endingField.setText("");
            goalTextArea.setText("");
            dramaTextArea.setText("");
        }
        else {
            whoField.setText(mainPlotModel.getWho());
            whatField.setText(mainPlotModel.getWhat());
            endingField.setText(mainPlotModel.getEnding());
            goalTextArea.setText(mainPlotModel.getGoal());
            dramaTextArea.setText(mainPlotModel.getDramaText());
        }

        setEnable(true);
    }

    /**
     * Nothing to persist, since the page only displays the plot model.
     */
    public void save() { }
}
