/*
 * An editor page that lists a building's dramas on the left and shows the selected drama's fields
 * on the right: a title, a premise and what overturns it, two opposing parties each with a reason,
 * and a result. load gives the building's drama list to a ListNode, which is built with this page
 * as its observer. createModel, getModification and updateModel are the observer methods: they
 * create a new entry, read the form back into a DramaModel, and fill or clear the form. save
 * copies the list node's list back into the building model, and setDirtyListener links every
 * field's text changes to fireDirty.
 */
package co.weldebex.editor.series.building;

import co.weldebex.dao.common.DramaModel;
import co.weldebex.dao.series.building.BuildingModel;

import java.awt.Point;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

import utility.Utility;
import utility.node.common.CustomTitlePane;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;
import utility.node.layout.TwoColumnLayout;
import utility.node.listNode.IListNodeObserver;
import utility.node.listNode.ListNode;
import utility.node.shape.ArrowShape;

/**
 * 建物のドラマ。
 */
public class BuildingDramaPage extends EditorPage implements IListNodeObserver<DramaModel> {

    /**
     * The building whose dramas are shown. It is set by load and written to by save, so save must
     * not run before load.
     */
    private BuildingModel buildingModel;

    /**
     * Holds the drama entries. It is created in initial, so initial must run before load or save.
     */
    private ListNode<DramaModel> listNode;

    /**
     * The uuid of the drama shown in the form. updateModel sets it to null when nothing is
     * selected, and getModification then returns null.
     */
    private String uuid;

    private TextField titleField;
    private TextArea premiseArea;
    private TextArea overturnArea;

    private TextField conflict1Field;
    private TextArea reason1Area;

    private TextField conflict2Field;
    private TextArea reason2Area;

    /**
     * The result text area. It sits to the right of both conflict boxes, where the horizontal
     * arrow ends.
     */
    private TextArea conjunction;

    public BuildingDramaPage(IWindow editorWindow) {
        super(editorWindow);
    }

    /**
     * Builds the whole page and returns its root. The fields are created here but stay read-only
     * until updateModel receives a non-null drama.
     */
    @Override
    public Node initial() {
        TwoColumnLayout twoColumnLayout = new TwoColumnLayout(0.2, 0.8);
        twoColumnLayout.setPadding(new Insets(10, 15, 10, 15));

        // The page passes itself as observer, so the list node works with this page's createModel,
        // getModification and updateModel.
        this.listNode = new ListNode<>(this);
        this.listNode.init();
        this.listNode.setLabel("ドラマ");
        twoColumnLayout.addLeftContent(this.listNode);

        HBox hBox = new HBox();
        hBox.setPadding(new Insets(10, 5, 5, 10));
        hBox.setAlignment(Pos.CENTER_LEFT);
        twoColumnLayout.addRightContent(hBox);
        this.titleField = new TextField();
        HBox.setHgrow(this.titleField, Priority.ALWAYS);
        hBox.getChildren().addAll(new Label("ドラマ名："), this.titleField);
        // Each field's Tab handler moves focus to the next field in a fixed cycle: title, premise,
        // overturn, conflict 1, reason 1, conflict 2, reason 2, result, then back to title. The
        // focus change is posted with Platform.runLater. Consuming the event stops the control's
        // default Tab handling, which in a TextArea would insert a tab character.
        this.titleField.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> this.premiseArea.requestFocus());
                event.consume();
            }
        });

        CustomTitlePane situationPane = new CustomTitlePane("前提");
        twoColumnLayout.addRightContent(situationPane);

        HBox situationBox = new HBox();
        situationBox.setSpacing(20);
        situationPane.addContent(situationBox);

        //Situation
        VBox premiseBox = new VBox();
        situationBox.getChildren().add(premiseBox);
        this.premiseArea = new TextArea();
        this.premiseArea.setWrapText(true);
        this.premiseArea.setMinHeight(100);
        this.premiseArea.setPrefHeight(1000);
        premiseBox.getChildren().addAll(new Node[] {new Label("対立を生んでいる既存の常識（大前提）は何ですか？"), this.premiseArea});
        this.premiseArea.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> this.overturnArea.requestFocus());
                event.consume();
            }
        });

        //Overturn
        VBox overturnBox = new VBox();
        situationBox.getChildren().add(overturnBox);
        this.overturnArea = new TextArea();
        this.overturnArea.setWrapText(true);
        this.overturnArea.setMinHeight(100);
        this.overturnArea.setPrefHeight(1000);
        overturnBox.getChildren().addAll(new Node[] {new Label("既存の常識（大前提）を覆す内容はありますか？"), this.overturnArea});
        this.overturnArea.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> this.conflict1Field.requestFocus());
                event.consume();
            }
        });



        //Conflict
        CustomTitlePane conflictPane = new CustomTitlePane("対立");
        conflictPane.setMinHeight(500);
        conflictPane.setPrefHeight(1000);
        twoColumnLayout.addRightContent(conflictPane);
        conflictPane.setDescription("この建物の特徴を活かした対立（社会との対立、他人との対立、自分の中の対立）と、その結果はどうなりますか？");

        // A plain Pane does no layout of its own, so the two conflict boxes, the result box and
        // the arrows are placed by absolute layoutX/layoutY and point coordinates. Moving one of
        // them means adjusting the arrow points too.
        Pane conflictContentPane = new Pane();
        conflictPane.addContent(conflictContentPane);

        VBox conflict1Box = new VBox();
        conflict1Box.setLayoutX(10);
        conflict1Box.setLayoutY(0);
        conflict1Box.setSpacing(3);
        conflictContentPane.getChildren().add(conflict1Box);

        HBox conflict1Box1 = new HBox();
        conflict1Box.getChildren().add(conflict1Box1);
        this.conflict1Field = new TextField();
        this.conflict1Field.setPrefWidth(350);
        conflict1Box1.getChildren().addAll(new Node[] {new Label("対立者："), this.conflict1Field});
        this.conflict1Field.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> this.reason1Area.requestFocus());
                event.consume();
            }
        });

        HBox conflict1Box2 = new HBox();
        conflict1Box.getChildren().add(conflict1Box2);
        this.reason1Area = new TextArea();
        this.reason1Area.setWrapText(true);
        this.reason1Area.setPrefWidth(350);
        this.reason1Area.setPrefHeight(150);
        conflict1Box2.getChildren().addAll(new Node[] {new Label("理　由："), this.reason1Area});
        this.reason1Area.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> this.conflict2Field.requestFocus());
                event.consume();
            }
        });


        VBox conflict2Box = new VBox();
        conflict2Box.setLayoutX(10);
        // Placed 280 pixels below the first box, so the vertical arrow that ends at y 280 touches
        // the top of this box.
        conflict2Box.setLayoutY(280);
        conflict2Box.setSpacing(3);
        conflictContentPane.getChildren().add(conflict2Box);

        HBox conflict2Box1 = new HBox();
        conflict2Box.getChildren().add(conflict2Box1);
        this.conflict2Field = new TextField();
        this.conflict2Field.setPrefWidth(350);
        conflict2Box1.getChildren().addAll(new Node[] {new Label("対立者："), this.conflict2Field});
        this.conflict2Field.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> this.reason2Area.requestFocus());
                event.consume();
            }
        });

        HBox conflict2Box2 = new HBox();
        conflict2Box.getChildren().add(conflict2Box2);
        this.reason2Area = new TextArea();
        this.reason2Area.setWrapText(true);
        this.reason2Area.setPrefWidth(350);
        this.reason2Area.setPrefHeight(150);
        conflict2Box2.getChildren().addAll(new Node[] {new Label("理　由："), this.reason2Area});
        this.reason2Area.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> this.conjunction.requestFocus());
                event.consume();
            }
        });

        HBox conjunctionBox = new HBox();
        // The box starts at x 500 and y 150, to the right of the conflict boxes. The horizontal
        // arrow at y 230 runs into this box.
        conjunctionBox.setLayoutX(500);
        conjunctionBox.setLayoutY(150);
        conflictContentPane.getChildren().add(conjunctionBox);
        this.conjunction = new TextArea();
        this.conjunction.setWrapText(true);
        this.conjunction.setPrefWidth(350);
        this.conjunction.setPrefHeight(150);
        conjunctionBox.getChildren().addAll(new Node[] {new Label("結果："), this.conjunction});
        this.conjunction.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> this.titleField.requestFocus());
                event.consume();
            }
        });

        // A vertical arrow at x 230, from y 180 down to y 280, running from the first conflict box
        // to the second.
        ArrowShape path1 = new ArrowShape(10,5,1,Color.BLACK,2,2,1,1);
        path1.setArrowPosition(new Point(230, 180), new Point(230, 280));
        conflictContentPane.getChildren().add(path1);

        // A horizontal arrow at y 230, from x 230 to x 535, running from between the conflict
        // boxes past the result box's left edge at 500.
        ArrowShape path2 = new ArrowShape(10,5,1,Color.BLACK,1,2,1,1);
        path2.setArrowPosition(new Point(230, 230), new Point(535, 230));
        conflictContentPane.getChildren().add(path2);

        // All fields start read-only because no drama is selected yet. updateModel switches them
        // on and off as the selection changes.
        this.titleField.setEditable(false);

        this.premiseArea.setEditable(false);
        this.overturnArea.setEditable(false);

        this.conflict1Field.setEditable(false);
        this.reason1Area.setEditable(false);

        this.conflict2Field.setEditable(false);
        this.reason2Area.setEditable(false);

        this.conjunction.setEditable(false);

        return twoColumnLayout;
    }

    /**
     * Each of the eight text fields calls fireDirty on any text change. BuildingEditor calls this
     * only after load, so the first fill of the data does not mark the editor dirty.
     */
    @Override
    public void setDirtyListener() {
        this.titleField.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());

        this.premiseArea.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
        this.overturnArea.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());

        this.conflict1Field.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
        this.reason1Area.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());

        this.conflict2Field.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
        this.reason2Area.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());

        this.conjunction.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
    }

    /**
     * Loads the building's drama list into the list node. The calls are wrapped in
     * setEnable(false) and setEnable(true), and the model is kept for a later save.
     */
    public void load(BuildingModel buildingModel) {
        setEnable(false);
        this.buildingModel = buildingModel;
        this.listNode.load(buildingModel.getDramaModelItemList());
        setEnable(true);
    }

    /**
     * Replaces the building model's drama list with the list node's current list. Edits in the
     * form reach the model only through the list node's entries.
     */
    public void save() {
        this.buildingModel.getDramaModelItemList().clear();
        this.buildingModel.setDramaModelItemList(this.listNode.getList());;
    }

    /**
     * Makes a new drama with a generated uuid from Utility.getUUID(5) and the default name
     * "新しいドラマ". It calls fireDirty because adding an entry changes the building.
     */
    @Override
    public DramaModel createModel() {
        DramaModel dramaModel = new DramaModel();
        dramaModel.setUuid(Utility.getUUID(5));
        dramaModel.setDramaName("新しいドラマ");
        fireDirty();
        return dramaModel;
    }

    /**
     * Builds a new DramaModel from the current uuid and the text of all eight fields. It returns
     * null when no drama is loaded in the form.
     */
    @Override
    public DramaModel getModification() {
        // A null or empty uuid means updateModel last received null or has not run, so the form
        // holds no drama to report.
        if (this.uuid == null || this.uuid.length() <= 0) {
            return null;
        }

        DramaModel dramaModel = new DramaModel();
        dramaModel.setUuid(this.uuid);
        dramaModel.setDramaName(this.titleField.getText());

        dramaModel.setPremise(this.premiseArea.getText());
        dramaModel.setOverturn(this.overturnArea.getText());
        dramaModel.setConflict1(this.conflict1Field.getText());
        dramaModel.setReason1(this.reason1Area.getText());
        dramaModel.setConflict2(this.conflict2Field.getText());
        dramaModel.setReason2(this.reason2Area.getText());
        dramaModel.setConjunction(this.conjunction.getText());

        return dramaModel;
    }

    /**
     * Fills the form from the given drama and makes it editable. For null, it clears every field,
     * makes them read-only and resets uuid to null.
     */
    @Override
    public void updateModel(DramaModel dramaModel) {
        // The setText calls below fire the textProperty listeners added in setDirtyListener, so
        // they are wrapped between noFireDirty and setFireDirty.
        noFireDirty();
        if (dramaModel == null) {
            this.titleField.setEditable(false);

            this.premiseArea.setEditable(false);
            this.overturnArea.setEditable(false);

            this.conflict1Field.setEditable(false);
            this.reason1Area.setEditable(false);

            this.conflict2Field.setEditable(false);
            this.reason2Area.setEditable(false);

            this.conjunction.setEditable(false);

            this.uuid = null;
            this.titleField.setText("");

            this.premiseArea.setText("");
            this.overturnArea.setText("");
            this.conflict1Field.setText("");
            this.reason1Area.setText("");
            this.conflict2Field.setText("");
            this.reason2Area.setText("");
            this.conjunction.setText("");
        } else {
            this.titleField.setEditable(true);

            this.premiseArea.setEditable(true);
            this.overturnArea.setEditable(true);

            this.conflict1Field.setEditable(true);
            this.reason1Area.setEditable(true);

            this.conflict2Field.setEditable(true);
            this.reason2Area.setEditable(true);

            this.conjunction.setEditable(true);

            // The uuid is stored so that getModification can tag the edited values with the same
            // entry's identity.
            this.uuid = dramaModel.getUuid();
            this.titleField.setText(dramaModel.getDramaName());

            this.premiseArea.setText(dramaModel.getPremise());
            this.overturnArea.setText(dramaModel.getOverturn());
            this.conflict1Field.setText(dramaModel.getConflict1());
            this.reason1Area.setText(dramaModel.getReason1());
            this.conflict2Field.setText(dramaModel.getConflict2());
            this.reason2Area.setText(dramaModel.getReason2());
            this.conjunction.setText(dramaModel.getConjunction());
        }
        setFireDirty();
    }
}
