/*
 * Builds a tab that holds a role text area, a three-row logline of who, what and ending fields,
 * and a drama text area, stacked in one column. load shows five RouteModel properties in these
 * controls and keeps the model reference. save writes the same five properties back into that kept
 * model, so load must run before save. setDirtyListener makes any text change in the five controls
 * call fireDirty; RouteEditor adds these listeners only after the first load.
 */
package co.weldebex.editor.scenario.route;

import co.weldebex.dao.scenario.route.RouteModel;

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

public class RouteLoglinePage extends EditorPage {

    /**
     * This is the model that load last received, and save writes into it; it stays null until load
     * runs.
     */
    private RouteModel routeModel;

    private TextField whoField;
    private TextField whatField;
    private TextField endingField;
    private TextArea purposeTextArea;
    private TextArea dramaTextArea;

    public RouteLoglinePage(IWindow parent) {
        super(parent);
    }

    @Override
    public Node initial() {

        OneColumnLayout layout = new OneColumnLayout();

        // 役割
        CustomTitlePane purposePane = new CustomTitlePane("役割");
        layout.addContent(purposePane);
        purposePane.setDescription("このシークエンスは、この物語の中でどのような役目を持っていますか？");
        // A fixed preferred height of 210 keeps the role pane short, so the logline and drama
        // panes stay on screen.
        purposePane.setPrefHeight(210);

        // load and save reach the role text through this area, which the pane creates.
        purposeTextArea = purposePane.createTextArea();

        // シークエンスのログライン
        CustomTitlePane loglinePane = new CustomTitlePane("シークエンスのログライン");
        layout.addContent(loglinePane);
        loglinePane.setDescription("このシークエンスでは、「誰が」「何をして」「どうなる」？");

        VBox loglineBox = new VBox();
        loglinePane.setContent(loglineBox);
        // The padding is top 5, right 10, bottom 5, left 10, and the rows are 5 pixels apart.
        loglineBox.setPadding(new Insets(5, 10, 5, 10));
        loglineBox.setSpacing(5);

        HBox whoBox = new HBox();
        // The maximum preferred width lets each row stretch to the full width of the pane.
        whoBox.setPrefWidth(Double.MAX_VALUE);
        whoBox.setAlignment(Pos.CENTER);
        whoBox.setSpacing(10);

        Label whoLabel = new Label("誰が：");
        // All three labels are 65 wide, so the who, what and ending fields start at the same x
        // position.
        whoLabel.setPrefWidth(65);

        whoField = new TextField();
        // ALWAYS growth gives the field all the row width the label does not use.
        HBox.setHgrow(whoField, Priority.ALWAYS);

        whoBox.getChildren().addAll(whoLabel, whoField);

        loglineBox.getChildren().add(whoBox);

        HBox whatBox = new HBox();
        whatBox.setPrefWidth(Double.MAX_VALUE);
        whatBox.setAlignment(Pos.CENTER);
        whatBox.setSpacing(10);

        Label whatLabel = new Label("何をして：");
        whatLabel.setPrefWidth(65);

        whatField = new TextField();
        HBox.setHgrow(whatField, Priority.ALWAYS);

        whatBox.getChildren().addAll(whatLabel, whatField);

        loglineBox.getChildren().add(whatBox);

        HBox endingBox = new HBox();
        endingBox.setPrefWidth(Double.MAX_VALUE);
        endingBox.setAlignment(Pos.CENTER);
        endingBox.setSpacing(10);

        Label endingLabel = new Label("どうなる：");
        endingLabel.setPrefWidth(65);

        endingField = new TextField();
        HBox.setHgrow(endingField, Priority.ALWAYS);

        endingBox.getChildren().addAll(endingLabel, endingField);

        loglineBox.getChildren().add(endingBox);

        // ドラマ
        CustomTitlePane dramaPane = new CustomTitlePane("ドラマ");
        layout.addContent(dramaPane);
        dramaPane.setDescription("このシークエンスで中心となるドラマは何ですか？");

        dramaTextArea = dramaPane.createTextArea();

        return layout;
    }

    @Override
    public void setDirtyListener() {
        // Each listener fires on any change, including setText calls from a later load, such as an
        // import.
        whoField.textProperty().addListener((v, oldValue, newValue) -> fireDirty());
        whatField.textProperty().addListener((v, oldValue, newValue) -> fireDirty());
        endingField.textProperty().addListener((v, oldValue, newValue) -> fireDirty());
        purposeTextArea.textProperty().addListener((v, oldValue, newValue) -> fireDirty());
        dramaTextArea.textProperty().addListener((v, oldValue, newValue) -> fireDirty());
    }

    public void load(RouteModel routeModel) {
        this.setEnable(false);
        // The reference is kept so that save writes into this same object; after an import, that
        // is the imported model.
        this.routeModel = routeModel;

        // These setText calls trigger the dirty listeners if they are already registered.
        whoField.setText(routeModel.getWho());
        whatField.setText(routeModel.getWhat());
        endingField.setText(routeModel.getEnding());

        purposeTextArea.setText(routeModel.getPurposeText());
        dramaTextArea.setText(routeModel.getDramaText());

        this.setEnable(true);
    }

    public void save() {
        // The values are copied as they are, with no trimming or validation; empty fields store
        // empty strings.
        routeModel.setWho(whoField.getText());
        routeModel.setWhat(whatField.getText());
        routeModel.setEnding(endingField.getText());
        routeModel.setPurposeText(purposeTextArea.getText());
        routeModel.setDramaText(dramaTextArea.getText());
    }
}
