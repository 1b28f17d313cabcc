/*
 * Builds and drives the drama tab of the gadget editor, with a list of DramaModel entries on the
 * left and text inputs on the right for the selected entry's title, premise, overturn, two
 * conflicts with reasons, and a result. The list node talks back through the IListNodeObserver
 * methods: updateModel fills the inputs from an entry, getModification turns the inputs back into
 * a new DramaModel, and createModel makes a fresh entry. load hands the GadgetryModel's drama list
 * to the list node and keeps the model, and save writes the list node's contents back into that
 * same model. Listeners added by setDirtyListener call fireDirty on every text change.
 */
package co.weldebex.editor.series.gadgetry;

import co.weldebex.dao.common.DramaModel;
import co.weldebex.dao.series.gadgetry.GadgetryModel;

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

public class GadgetryDramaPage extends EditorPage implements IListNodeObserver<DramaModel> {

    /**
     * Set by load and written by save, so load must run before save.
     */
    private GadgetryModel gadgetryModel;
    private ListNode<DramaModel> listNode;
    /**
     * Uuid of the entry shown in the inputs, or null when none is; getModification returns nothing
     * while it is null or empty.
     */
    private String uuid;

    private TextField titleField;
    private TextArea premiseArea; // 前提
    private TextArea overturnArea; // 反転
    private TextField conflict1Field;
    private TextArea reason1Area;
    private TextField conflict2Field;
    private TextArea reason2Area;
    private TextArea conjunction; // 結果

    public GadgetryDramaPage( IWindow window) {
        super(window);
    }

    /**
     * Builds the node tree once and returns its root. The inputs are kept in fields because
     * updateModel, getModification and the dirty listeners reach them later.
     */
    @Override
    public Node initial() {

        TwoColumnLayout layout = new TwoColumnLayout(0.2, 0.8);
        layout.setPadding(new Insets(10, 15, 10, 15));

        // The page passes itself as observer so the list node can call this page's
        // IListNodeObserver methods.
        listNode =  new ListNode<DramaModel>(this);
        listNode.init();
        listNode.setLabel("ドラマ");
        layout.addLeftContent(listNode);

        HBox titleHBox = new HBox();
        titleHBox.setPadding(new Insets(10, 5, 5, 10));
        titleHBox.setAlignment(Pos.CENTER_LEFT);
        layout.addRightContent(titleHBox);
        Label titleLabel = new Label("ドラマ名：");
        titleField = new TextField();
        HBox.setHgrow(titleField, Priority.ALWAYS);
        titleHBox.getChildren().addAll(titleLabel, titleField);
        // Each input handles Tab itself. Consuming the event stops a text area from inserting a
        // tab character, and runLater moves focus afterwards. Together the handlers give the fixed
        // cycle title, premise, overturn, first conflict, first reason, second conflict, second
        // reason, result, then back to title.
        titleField.setOnKeyPressed(event -> {
            if( event.getCode() == KeyCode.TAB ) {
                Platform.runLater(()->{premiseArea.requestFocus();});
                event.consume();
            }
        });

        CustomTitlePane premisePane = new CustomTitlePane("前提");
        layout.addRightContent(premisePane);
        HBox premiseHBox = new HBox();
        premiseHBox.setSpacing(20);
        premisePane.addContent(premiseHBox);
        VBox premiseVBox = new VBox();
        premiseHBox.getChildren().add(premiseVBox);
        premiseArea = new TextArea();
        premiseArea.setWrapText(true);
        // The large preferred height lets the area take as much room as the pane offers, with 100
        // pixels as the floor.
        premiseArea.setMinHeight(100);
        premiseArea.setPrefHeight(1000);
        premiseVBox.getChildren().addAll(new Label("対立を生んでいる既存の常識（大前提）は何ですか？"), premiseArea);
        premiseArea.setOnKeyPressed(event -> {
            if( event.getCode() == KeyCode.TAB ) {
                Platform.runLater(()->{overturnArea.requestFocus();});
                event.consume();
            }
        });
        VBox overturnVBox = new VBox();
        premiseHBox.getChildren().add(overturnVBox);
        overturnArea = new TextArea();
        overturnArea.setWrapText(true);
        overturnArea.setMinHeight(100);
        overturnArea.setPrefHeight(1000);
        overturnVBox.getChildren().addAll(new Label("既存の常識（大前提）を覆す内容はありますか？"), overturnArea);
        overturnArea.setOnKeyPressed(event -> {
            if( event.getCode() == KeyCode.TAB ) {
                Platform.runLater(()->{conflict1Field.requestFocus();});
                event.consume();
            }
        });

        CustomTitlePane conflictPane = new CustomTitlePane("対立");
        conflictPane.setMinHeight(500);
        conflictPane.setPrefHeight(1000);
        layout.addRightContent(conflictPane);
        conflictPane.setDescription("この道具の特徴を活かした対立（社会との対立、他人との対立、自分の中の対立）と、その結果はどうなりますか？");
        // A plain Pane only places children at their own layout coordinates. The two conflict
        // boxes, the result box and both arrows are therefore positioned by hand and must be moved
        // together.
        Pane conflictPane1 = new Pane();
        conflictPane.addContent(conflictPane1);
        VBox conflictLeftVBox = new VBox();
        conflictLeftVBox.setLayoutX(10);
        conflictLeftVBox.setLayoutY(0);
        conflictLeftVBox.setSpacing(3);
        conflictPane1.getChildren().add(conflictLeftVBox);
        HBox conflict1HBox = new HBox();
        conflictLeftVBox.getChildren().add(conflict1HBox);
        conflict1Field = new TextField();
        conflict1Field.setPrefWidth(350);
        conflict1HBox.getChildren().addAll(new Label("対立者："), conflict1Field);
        conflict1Field.setOnKeyPressed(event -> {
            if( event.getCode() == KeyCode.TAB ) {
                Platform.runLater(()->{reason1Area.requestFocus();});
                event.consume();
            }
        });
        HBox reason1HBox = new HBox();
        conflictLeftVBox.getChildren().add(reason1HBox);
        reason1Area = new TextArea();
        reason1Area.setWrapText(true);
        reason1Area.setPrefWidth(350);
        reason1Area.setPrefHeight(150);
        reason1HBox.getChildren().addAll(new Label("理　由："), reason1Area);
        reason1Area.setOnKeyPressed(event -> {
            if( event.getCode() == KeyCode.TAB ) {
                Platform.runLater(()->{conflict2Field.requestFocus();});
                event.consume();
            }
        });
        // Placed at x 10, y 280, directly below the first conflict box on the same column rather
        // than beside it.
        VBox conflictRightVBox = new VBox();
        conflictRightVBox.setLayoutX(10);
        conflictRightVBox.setLayoutY(280);
        conflictRightVBox.setSpacing(3);
        conflictPane1.getChildren().add(conflictRightVBox);
        HBox conflict2HBox = new HBox();
        conflictRightVBox.getChildren().add(conflict2HBox);
        conflict2Field = new TextField();
        conflict2Field.setPrefWidth(350);
        conflict2HBox.getChildren().addAll(new Label("対立者："), conflict2Field);
        conflict2Field.setOnKeyPressed(event -> {
            if( event.getCode() == KeyCode.TAB ) {
                Platform.runLater(()->{reason2Area.requestFocus();});
                event.consume();
            }
        });
        HBox reason2HBox = new HBox();
        conflictRightVBox.getChildren().add(reason2HBox);
        reason2Area = new TextArea();
        reason2Area.setWrapText(true);
        reason2Area.setPrefWidth(350);
        reason2Area.setPrefHeight(150);
        reason2HBox.getChildren().addAll(new Label("理　由："), reason2Area);
        reason2Area.setOnKeyPressed(event -> {
            if( event.getCode() == KeyCode.TAB ) {
                Platform.runLater(()->{conjunction.requestFocus();});
                event.consume();
            }
        });
        HBox conjunctionHBox = new HBox();
        // At x 500, y 150, to the right of both conflict boxes and vertically between them.
        conjunctionHBox.setLayoutX(500);
        conjunctionHBox.setLayoutY(150);
        conflictPane1.getChildren().add(conjunctionHBox);
        conjunction = new TextArea();
        conjunction.setWrapText(true);
        conjunction.setPrefWidth(350);
        conjunction.setPrefHeight(150);
        conjunctionHBox.getChildren().addAll(new Label("結果："), conjunction);
        conjunction.setOnKeyPressed(event -> {
            if( event.getCode() == KeyCode.TAB ) {
                Platform.runLater(()->{titleField.requestFocus();});
                event.consume();
            }
        });

        // Vertical arrow at x 230 from y 180 down to y 280, where the second conflict box starts.
        ArrowShape arrow1 =  new ArrowShape(10,5,1,  Color.BLACK,2,2,1,1);
        arrow1.setArrowPosition(new Point(230,180), new Point(230,280));
        conflictPane1.getChildren().add(arrow1);

        // Horizontal arrow at y 230, between the two conflict boxes, from x 230 to x 535, ending
        // inside the result box that begins at x 500.
        ArrowShape arrow2 =  new ArrowShape(10,5,1,  Color.BLACK,1,2,1,1);
        arrow2.setArrowPosition(new Point(230,230), new Point(535,230));
        conflictPane1.getChildren().add(arrow2);


        // No entry is selected yet, so every input stays read-only until updateModel receives a
        // non-null model.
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

    /**
     * Any text change, typed or set by code, calls fireDirty. The editor registers these listeners
     * only after load has run.
     */
    @Override
    public void setDirtyListener() {
        titleField.textProperty().addListener((observable, oldValue, newValue) -> {
            fireDirty();
        });

        premiseArea.textProperty().addListener((observable, oldValue, newValue) -> {
            fireDirty();
        });
        overturnArea.textProperty().addListener((observable, oldValue, newValue) -> {
            fireDirty();
        });
        conflict1Field.textProperty().addListener((observable, oldValue, newValue) -> {
            fireDirty();
        });
        reason1Area.textProperty().addListener((observable, oldValue, newValue) -> {
            fireDirty();
        });
        conflict2Field.textProperty().addListener((observable, oldValue, newValue) -> {
            fireDirty();
        });
        reason2Area.textProperty().addListener((observable, oldValue, newValue) -> {
            fireDirty();
        });
        conjunction.textProperty().addListener((observable, oldValue, newValue) -> {
            fireDirty();
        });

    }

    /**
     * Hands the model's drama list to the list node between setEnable(false) and setEnable(true),
     * and keeps the model for save.
     */
    public void load(GadgetryModel model) {
        setEnable(false);
        gadgetryModel = model;
        listNode.load(model.getDramaModelItemList());
        setEnable(true);
    }

    /**
     * Empties the stored model's drama list, then sets the list to whatever the list node returns.
     */
    public void save() {
        gadgetryModel.getDramaModelItemList().clear();
        gadgetryModel.setDramaModelItemList(listNode.getList());
    }

    /**
     * Returns null when no entry is loaded, as after updateModel(null). Otherwise it builds a new
     * DramaModel with the kept uuid and the current text of all eight inputs. Any other DramaModel
     * property stays as a new instance has it.
     */
    @Override
    public DramaModel getModification() {
        if (uuid == null || uuid.length() <= 0) {
            return null;
        } else {
            DramaModel model = new DramaModel();
            model.setUuid(uuid);
            model.setDramaName(titleField.getText());
            model.setPremise(premiseArea.getText());
            model.setOverturn(overturnArea.getText());

            model.setConflict1(conflict1Field.getText());
            model.setReason1(reason1Area.getText());
            model.setConflict2(conflict2Field.getText());
            model.setReason2(reason2Area.getText());
            model.setConjunction(conjunction.getText());

            return model;
        }
    }

    /**
     * A null model locks and blanks every input and forgets the uuid. A real model unlocks the
     * inputs and copies its uuid and eight texts in. Each setText can trigger the listeners from
     * setDirtyListener, which is why all of it runs between noFireDirty and setFireDirty.
     */
    @Override
    public void updateModel(DramaModel model) {
        noFireDirty();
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

    /**
     * Makes an entry with a uuid from Utility.getUUID(5) and the default name, leaving its other
     * texts unset, and calls fireDirty before returning it.
     */
    @Override
    public DramaModel createModel() {
        DramaModel dramaModel = new DramaModel();
        dramaModel.setUuid(Utility.getUUID(5));
        dramaModel.setDramaName("新しいドラマ");
        fireDirty();
        return dramaModel;
    }

}
