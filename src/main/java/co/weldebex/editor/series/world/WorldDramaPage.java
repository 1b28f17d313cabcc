/*
 * Builds the editor page for a world's dramas. A list of drama entries sits on the left; on the
 * right are inputs for one drama's name, premise, overturn, two opposing parties with their
 * reasons, and a result. The ListNode is built with this page as its observer, and the overridden
 * updateModel, getModification and createModel move a single DramaModel between that list and the
 * inputs. initial must run before setDirtyListener, load or save, because it creates the list and
 * every input those methods touch.
 */
package co.weldebex.editor.series.world;

import co.weldebex.dao.common.DramaModel;
import co.weldebex.dao.series.world.WorldModel;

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

public class WorldDramaPage extends EditorPage implements IListNodeObserver<DramaModel> {

    /**
     * The world passed to load. save writes the drama list back into this same object, so it must
     * not run before load.
     */
    private WorldModel worldModel;
    private ListNode<DramaModel> listNode;

    /**
     * Id of the drama now shown in the inputs, or null when none is. getModification decides from
     * it whether there is anything to return.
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
     * Holds the result text shown to the right of the two conflicts. It is the last stop of the
     * Tab chain, which returns to titleField.
     */
    private TextArea conjunction;

    public WorldDramaPage(IWindow window) {
        super(window);
    }

    @Override
    public Node initial() {
        //ページレイアウト
        TwoColumnLayout twoColumnLayout = new TwoColumnLayout(0.2, 0.8);
        twoColumnLayout.setPadding(new Insets(10, 15, 10, 15));

        //ドラマ一覧リスト
        listNode = new ListNode<>(this);
        listNode.init();
        listNode.setLabel("ドラマ");

        //リストレイアウト
        twoColumnLayout.addLeftContent(listNode);

        //右側--------------------------------

        //ドラマ名
        HBox titleHBox = new HBox();
        titleHBox.setPadding(new Insets(10, 5, 5, 10));
        titleHBox.setAlignment(Pos.CENTER_LEFT);

        twoColumnLayout.addRightContent(titleHBox);

        titleField = new TextField();
        HBox.setHgrow(titleField, Priority.ALWAYS);
        titleHBox.getChildren().addAll(new Label("ドラマ名："), titleField);

        // Tab is consumed so the key only moves focus, and for the text areas this also keeps a
        // tab character from being typed. The focus request is deferred with runLater so it runs
        // after the current key event finishes. The chain runs title, premise, overturn, first
        // party, first reason, second party, second reason, result, and back to title.
        titleField.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> premiseArea.requestFocus());
                event.consume();
            }
        });

        //前提
        CustomTitlePane pleTitlePane = new CustomTitlePane("前提");
        twoColumnLayout.addRightContent(pleTitlePane);

        HBox pleBox = new HBox();
        pleBox.setSpacing(20);
        pleTitlePane.addContent(pleBox);

        VBox pleLeftBox = new VBox();
        pleBox.getChildren().add(pleLeftBox);

        premiseArea = new TextArea();
        premiseArea.setWrapText(true);
        premiseArea.setMinHeight(100);
        // A large preferred height asks for as much room as the layout will give, while the
        // minimum keeps each area at least 100 pixels tall.
        premiseArea.setPrefHeight(1000);
        pleLeftBox.getChildren().addAll(new Label("対立を生んでいる既存の常識（大前提）は何ですか？"), premiseArea);

        //大前提へのイベントTab処理：覆す言葉へ移動
        premiseArea.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> overturnArea.requestFocus());
                event.consume();
            }
        });

        VBox pleRightBox = new VBox();
        pleBox.getChildren().add(pleRightBox);

        overturnArea = new TextArea();
        overturnArea.setWrapText(true);
        overturnArea.setMinHeight(100);
        overturnArea.setPrefHeight(1000);
        pleRightBox.getChildren().addAll(new Label("既存の常識（大前提）を覆す内容はありますか？"), overturnArea);

        //覆す言葉へイベントTab処理：対立1へ移動
        overturnArea.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> conflict1Field.requestFocus());
                event.consume();
            }
        });

        //対立--------------------------------

        CustomTitlePane conflictCTPane = new CustomTitlePane("対立");
        // The minimum height of 500 keeps room for the absolutely placed blocks and arrows inside,
        // which reach down past y 280.
        conflictCTPane.setMinHeight(500);
        conflictCTPane.setPrefHeight(1000);

        twoColumnLayout.addRightContent(conflictCTPane);

        conflictCTPane.setDescription("この世界の特徴を活かした対立（社会との対立、他人との対立、自分の中の対立）と、その結果はどうなりますか？");

        // A plain Pane does no layout of its own, so the blocks below are placed by setLayoutX and
        // setLayoutY, and the arrows further down are drawn at coordinates that match them.
        Pane conflictPane = new Pane();
        conflictCTPane.addContent(conflictPane);

        VBox c1VBox = new VBox();
        c1VBox.setLayoutX(10);
        c1VBox.setLayoutY(0);
        c1VBox.setSpacing(3);
        conflictPane.getChildren().add(c1VBox);

        HBox c1HBox = new HBox();
        c1VBox.getChildren().add(c1HBox);

        conflict1Field = new TextField();
        conflict1Field.setPrefWidth(350);
        c1HBox.getChildren().addAll(new Label("対立者："), conflict1Field);

        conflict1Field.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> reason1Area.requestFocus());
                event.consume();
            }
        });

        HBox r1HBox = new HBox();
        c1VBox.getChildren().add(r1HBox);

        reason1Area = new TextArea();
        reason1Area.setWrapText(true);
        reason1Area.setPrefWidth(350);
        reason1Area.setPrefHeight(150);
        r1HBox.getChildren().addAll(new Label("理　由："), reason1Area);

        reason1Area.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> conflict2Field.requestFocus());
                event.consume();
            }
        });

        VBox c2VBox = new VBox();
        c2VBox.setLayoutX(10);
        // Placed at y 280, exactly where the downward arrow ends, so that arrow points at this
        // second party block.
        c2VBox.setLayoutY(280);
        c2VBox.setSpacing(3);
        conflictPane.getChildren().add(c2VBox);

        HBox c2HBox = new HBox();
        c2VBox.getChildren().add(c2HBox);

        conflict2Field = new TextField();
        conflict2Field.setPrefWidth(350);
        c2HBox.getChildren().addAll(new Label("対立者："), conflict2Field);

        conflict2Field.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> reason2Area.requestFocus());
                event.consume();
            }
        });

        HBox r2HBox = new HBox();
        c2VBox.getChildren().add(r2HBox);

        reason2Area = new TextArea();
        reason2Area.setWrapText(true);
        reason2Area.setPrefWidth(350);
        reason2Area.setPrefHeight(150);
        r2HBox.getChildren().addAll(new Label("理　由："), reason2Area);

        reason2Area.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.TAB) {
                // The second reason hands focus to the result area.
                Platform.runLater(() -> conjunction.requestFocus());
                event.consume();
            }
        });

        HBox endHBox = new HBox();
        // The result block sits to the right at x 500, y 150. The horizontal arrow drawn at y 230
        // ends at x 535, inside this block.
        endHBox.setLayoutX(500);
        endHBox.setLayoutY(150);
        conflictPane.getChildren().add(endHBox);

        conjunction = new TextArea();
        conjunction.setWrapText(true);
        conjunction.setPrefWidth(350);
        conjunction.setPrefHeight(150);
        endHBox.getChildren().addAll(new Label("結果："), conjunction);

        conjunction.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> titleField.requestFocus());
                event.consume();
            }
        });

        //Arrow
        ArrowShape conflict1ArrowShape = new ArrowShape(10, 5, 1, Color.BLACK, 2, 2, 1, 1);
        conflict1ArrowShape.setArrowPosition(new Point(230, 180), new Point(230, 280));
        conflictPane.getChildren().add(conflict1ArrowShape);

        ArrowShape conflict2ArrowShape = new ArrowShape(10, 5, 1, Color.BLACK, 1, 2, 1, 1);
        conflict2ArrowShape.setArrowPosition(new Point(230, 230), new Point(535, 230));
        conflictPane.getChildren().add(conflict2ArrowShape);

        // All inputs start read-only and stay that way until updateModel is given a non-null
        // model.
        titleField.setEditable(false);
        premiseArea.setEditable(false);
        overturnArea.setEditable(false);
        conflict1Field.setEditable(false);
        reason1Area.setEditable(false);
        conflict2Field.setEditable(false);
        reason2Area.setEditable(false);
        conjunction.setEditable(false);

        return twoColumnLayout;
    }

    @Override
    public void setDirtyListener() {
        // These listeners also run on setText calls made in code. updateModel places its setText
        // calls between noFireDirty and setFireDirty, so those updates happen inside that window.
        titleField.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
        premiseArea.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
        overturnArea.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
        conflict1Field.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
        reason1Area.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
        conflict2Field.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
        reason2Area.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
        conjunction.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
    }

    public void load(WorldModel worldModel) {
        // The list load is bracketed by setEnable(false) and setEnable(true), and the list
        // receives the world's own drama list object.
        setEnable(false);

        this.worldModel = worldModel;

        listNode.load(worldModel.getDramaModelItemList());

        setEnable(true);
    }

    /**
     * Replaces the world's drama list with the list the ListNode now holds, reading the worldModel
     * kept by load.
     */
    public void save() {
        worldModel.getDramaModelItemList().clear();
        worldModel.setDramaModelItemList(listNode.getList());
    }

    @Override
    public DramaModel getModification() {
        // A null or empty uuid means no drama is shown, so null is returned instead of a model.
        if (uuid == null || uuid.length() <= 0) return null;

        // A fresh DramaModel is built on each call from the current input texts. For example, if
        // only the name has been typed, the result carries the kept uuid, that name, and whatever
        // text the other inputs hold.
        DramaModel dramaModel = new DramaModel();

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
    }

    @Override
    public void updateModel(DramaModel model) {
        noFireDirty();
        // A null model clears every input, drops the uuid so getModification returns null, and
        // makes the inputs read-only. A non-null model makes them editable and copies each of its
        // fields in.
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

            // The uuid is kept so getModification can give the edited copy the same id.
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
        // Only the id and a default name are set here; every other field keeps whatever value
        // DramaModel starts with.
        dramaModel.setUuid(Utility.getUUID(5));
        dramaModel.setDramaName("新しいドラマ");
        // Marks the page dirty at once, so creating an entry counts as a change even before any
        // text is typed.
        fireDirty();

        return dramaModel;
    }
}
