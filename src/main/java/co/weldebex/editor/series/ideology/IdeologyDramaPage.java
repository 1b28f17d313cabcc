/*
 * Builds a JavaFX page for editing the drama entries of an ideology model. The left column holds a
 * list of entries, and the right column holds a form: a title, premise and overturn areas, two
 * opponent/reason pairs and a result area, joined by arrows. The page passes itself to the
 * ListNode. Its DramaModel methods move data between the chosen entry and the form: updateModel
 * fills or clears the fields, getModification builds a DramaModel from them, and createModel makes
 * a new entry. load hands the model's drama list to the list node, and save writes the list node's
 * list back. initial must run before load, setDirtyListener or updateModel, because they all use
 * the controls it creates.
 */
package co.weldebex.editor.series.ideology;

import co.weldebex.dao.common.DramaModel;
import co.weldebex.dao.series.ideology.IdeologyModel;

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

public class IdeologyDramaPage extends EditorPage implements IListNodeObserver<DramaModel> {
    /**
     * Set only by load and read by save, so load must run before save.
     */
    private IdeologyModel ideologyModel;
    private ListNode<DramaModel> listNode;
    /**
     * Id of the entry currently in the form; it is null when no entry is shown, and
     * getModification then returns null.
     */
    private String uuid;
    private TextField titleField;
    private TextArea premiseArea;
    private TextArea overturnArea;
    private TextField conflict1Field;
    private TextArea reason1Area;
    private TextField conflict2Field;
    private TextArea reason2Area;
    private TextArea conjunction;

    public IdeologyDramaPage(IWindow editorWindow) {
        super(editorWindow);
    }

    @Override
    public Node initial() {
        // The left column takes the entry list and the right column takes the form, both added
        // below in top-to-bottom order.
        TwoColumnLayout layout = new TwoColumnLayout(0.2, 0.8);
        layout.setPadding(new Insets(10, 15, 10, 15));

        // The page passes itself as the observer, so the list node works through this page's
        // DramaModel methods.
        listNode = new ListNode<>(this);
        listNode.init();
        listNode.setLabel("ドラマ");
        layout.addLeftContent(listNode);

        HBox hbox1 = new HBox();
        hbox1.setPadding(new Insets(10, 5, 5, 10));
        hbox1.setAlignment(Pos.CENTER_LEFT);
        layout.addRightContent(hbox1);
        titleField = new TextField();
        HBox.setHgrow(titleField, Priority.ALWAYS);
        hbox1.getChildren().addAll(new Label("ドラマ名："), titleField);
        // Tab steps focus through a fixed cycle: title, premise, overturn, opponent 1, reason 1,
        // opponent 2, reason 2, result, then back to title. Consuming the event stops the
        // control's default Tab handling, such as a TextArea inserting a tab. runLater moves focus
        // only after the current key event has finished.
        titleField.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> premiseArea.requestFocus());
                event.consume();
            }
        });

        CustomTitlePane customTitlePane0 = new CustomTitlePane("前提");
        layout.addRightContent(customTitlePane0);

        HBox hbox2 = new HBox();
        hbox2.setSpacing(20);
        customTitlePane0.addContent(hbox2);

        VBox vbox1 = new VBox();
        hbox2.getChildren().add(vbox1);

        premiseArea = new TextArea();
        premiseArea.setWrapText(true);
        premiseArea.setMinHeight(100);
        // The minimum height of 100 keeps each area usable, and the large preferred height asks
        // the layout for as much height as it will give.
        premiseArea.setPrefHeight(1000);

        vbox1.getChildren().addAll(new Label("対立を生んでいる既存の常識（大前提）は何ですか？"), premiseArea);
        premiseArea.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> overturnArea.requestFocus());
                event.consume();
            }
        });

        VBox vbox2 = new VBox();
        hbox2.getChildren().add(vbox2);

        overturnArea = new TextArea();
        overturnArea.setWrapText(true);
        overturnArea.setMinHeight(100);
        overturnArea.setPrefHeight(1000);
        vbox2.getChildren().addAll(new Label("既存の常識（大前提）を覆す内容はありますか？"), overturnArea);
        overturnArea.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> conflict1Field.requestFocus());
                event.consume();
            }
        });

        CustomTitlePane customTitlePane1 = new CustomTitlePane("対立");
        customTitlePane1.setMinHeight(500);
        customTitlePane1.setPrefHeight(1000);
        layout.addRightContent(customTitlePane1);
        customTitlePane1.setDescription("この思想の特徴を活かした対立（社会との対立、他人との対立、自分の中の対立）と、その結果はどうなりますか？");

        // A plain Pane does no layout of its own, so the blocks below are placed with absolute
        // setLayoutX/Y values, in the same coordinates the arrows use.
        Pane pane1 = new Pane();
        customTitlePane1.addContent(pane1);

        //Argument 1
        VBox vbox3 = new VBox();
        vbox3.setLayoutX(10);
        vbox3.setLayoutY(0);
        vbox3.setSpacing(3);
        pane1.getChildren().add(vbox3);

        HBox hbox3 = new HBox();
        vbox3.getChildren().add(hbox3);
        conflict1Field = new TextField();
        conflict1Field.setPrefWidth(350);
        hbox3.getChildren().addAll(new Label("対立者："), conflict1Field);
        conflict1Field.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> reason1Area.requestFocus());
                event.consume();
            }
        });

        HBox hbox4 = new HBox();
        vbox3.getChildren().add(hbox4);

        reason1Area = new TextArea();
        reason1Area.setWrapText(true);
        reason1Area.setPrefWidth(350);
        reason1Area.setPrefHeight(150);
        hbox4.getChildren().addAll(new Label("理　由："), reason1Area);
        reason1Area.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> conflict2Field.requestFocus());
                event.consume();
            }
        });

        VBox vbox4 = new VBox();
        vbox4.setLayoutX(10);
        // The second block starts at y=280, below the first block's field and 150-high reason
        // area, which start at y=0.
        vbox4.setLayoutY(280);
        vbox4.setSpacing(3);
        pane1.getChildren().add(vbox4);

        HBox hbox5 = new HBox();
        vbox4.getChildren().add(hbox5);

        conflict2Field = new TextField();
        conflict2Field.setPrefWidth(350);
        hbox5.getChildren().addAll(new Label("対立者："), conflict2Field);
        conflict2Field.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> reason2Area.requestFocus());
                event.consume();
            }
        });

        HBox hbox6 = new HBox();
        vbox4.getChildren().add(hbox6);

        reason2Area = new TextArea();
        reason2Area.setWrapText(true);
        reason2Area.setPrefWidth(350);
        reason2Area.setPrefHeight(150);
        hbox6.getChildren().addAll(new Label("理　由："), reason2Area);
        reason2Area.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> conjunction.requestFocus());
                event.consume();
            }
        });

        //Result
        HBox hbox9 = new HBox();
        // The result box sits to the right at x=500, y=150, between the heights of the two blocks.
        hbox9.setLayoutX(500);
        hbox9.setLayoutY(150);
        pane1.getChildren().add(hbox9);
        conjunction = new TextArea();
        conjunction.setWrapText(true);
        conjunction.setPrefWidth(350);
        conjunction.setPrefHeight(150);
        hbox9.getChildren().addAll(new Label("結果："), conjunction);
        conjunction.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> titleField.requestFocus());
                event.consume();
            }
        });

        //Lines
        ArrowShape link1 = new ArrowShape(10, 5, 1, Color.BLACK, 2, 2, 1, 1);
        // Vertical arrow at x=230 from y=180 to y=280, running from below the first block down to
        // the top of the second block.
        link1.setArrowPosition(new Point(230, 180), new Point(230, 280));
        pane1.getChildren().add(link1);

        ArrowShape link2 = new ArrowShape(10, 5, 1, Color.BLACK, 1, 2, 1, 1);
        // Horizontal arrow at y=230 from x=230 to x=535, running from between the two blocks
        // across to the result box at x=500.
        link2.setArrowPosition(new Point(230, 230), new Point(535, 230));
        pane1.getChildren().add(link2);

        // Every control starts read-only and only becomes editable when updateModel receives a
        // non-null entry.
        titleField.setEditable(false);
        premiseArea.setEditable(false);
        overturnArea.setEditable(false);
        conflict1Field.setEditable(false);
        reason1Area.setEditable(false);
        conflict2Field.setEditable(false);
        reason2Area.setEditable(false);
        conjunction.setEditable(false);

        return layout;
    }

    @Override
    public void setDirtyListener() {
        // Each text change in any of the eight controls calls fireDirty. updateModel wraps its own
        // setText calls between noFireDirty and setFireDirty.
        titleField.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
        premiseArea.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
        overturnArea.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
        conflict1Field.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
        reason1Area.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
        conflict2Field.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
        reason2Area.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
        conjunction.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
    }

    public void load(IdeologyModel ideologyModel) {
        // Enabling is turned off while the list node takes in the model's drama list and turned
        // back on afterwards.
        setEnable(false);
        this.ideologyModel = ideologyModel;
        listNode.load(ideologyModel.getDramaModelItemList());
        setEnable(true);
    }

    public void save() {
        // Empties the model's list and then sets the list node's current list as the model's drama
        // list.
        ideologyModel.getDramaModelItemList().clear();
        ideologyModel.setDramaModelItemList(listNode.getList());
    }

    @Override
    public DramaModel getModification() {
        // Returns null unless an entry with a non-empty uuid is in the form.
        if (uuid != null && uuid.length() > 0) {
            // A new DramaModel is built on each call from the current field texts, and it carries
            // the shown entry's uuid.
            DramaModel dramaModel = new DramaModel(); // Will Not Change UUID
            dramaModel.setUuid(uuid);
            dramaModel.setDramaName(titleField.getText());
            dramaModel.setPremise(premiseArea.getText());
            dramaModel.setOverturn(overturnArea.getText());
            dramaModel.setConflict1(conflict1Field.getText());
            dramaModel.setReason1(reason1Area.getText());
            dramaModel.setConflict2(conflict2Field.getText());
            dramaModel.setReason2(reason2Area.getText());
            dramaModel.setConjunction(conjunction.getText());
            return dramaModel;
        } else {
            return null;
        }
    }

    @Override
    public void updateModel(DramaModel model) {
        // All field updates below run between noFireDirty and the closing setFireDirty call.
        noFireDirty();
        // With null, the form is made read-only and every field is blanked. Otherwise every field
        // becomes editable and is filled from the entry.
        if (model == null) {
            titleField.setEditable(false);
            premiseArea.setEditable(false);
            overturnArea.setEditable(false);
            conflict1Field.setEditable(false);
            reason1Area.setEditable(false);
            conflict2Field.setEditable(false);
            reason2Area.setEditable(false);
            conjunction.setEditable(false);

            uuid = null;
            titleField.setText("");
            premiseArea.setText("");
            overturnArea.setText("");
            conflict1Field.setText("");
            reason1Area.setText("");
            conflict2Field.setText("");
            reason2Area.setText("");
            conjunction.setText("");
        } else {
            titleField.setEditable(true);
            premiseArea.setEditable(true);
            overturnArea.setEditable(true);
            conflict1Field.setEditable(true);
            reason1Area.setEditable(true);
            conflict2Field.setEditable(true);
            reason2Area.setEditable(true);
            conjunction.setEditable(true);

            uuid = model.getUuid();
            titleField.setText(model.getDramaName());
            premiseArea.setText(model.getPremise());
            overturnArea.setText(model.getOverturn());
            conflict1Field.setText(model.getConflict1());
            reason1Area.setText(model.getReason1());
            conflict2Field.setText(model.getConflict2());
            reason2Area.setText(model.getReason2());
            conjunction.setText(model.getConjunction());
        }
        setFireDirty();

    }

    @Override
    public DramaModel createModel() {
        DramaModel dramaModel = new DramaModel();
        // A new entry gets a fresh id from Utility.getUUID and a default name. fireDirty is called
        // because adding it changes the list.
        dramaModel.setUuid(Utility.getUUID(5));
        dramaModel.setDramaName("新しいドラマ");
        fireDirty();
        return dramaModel;
    }
}
