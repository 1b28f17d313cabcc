/*
 * Edits a list of drama entries. A ListNode on the left holds the entries in a string-keyed map.
 * The right side shows the selected entry as a title, two premise text areas, and a diagram of two
 * conflicting parties with their reasons leading to a result, joined by arrows. updateModel fills
 * or clears all eight text controls and switches their editability together, getModification
 * copies them into a new DramaModel, and createModel starts a fresh entry. Tab moves focus through
 * the controls in a fixed cycle that ends back at the title, and the uuid field is null while no
 * entry is shown.
 */
package co.weldebex.editor.common;

import co.weldebex.dao.common.DramaModel;

import java.awt.Point;
import java.util.LinkedHashMap;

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

public class DramaPage extends EditorPage implements IListNodeObserver<DramaModel> {

    /**
     * Holds every entry of the page, and both load and getModel go through it.
     */
    private ListNode<DramaModel> listNode;
    /**
     * Key of the entry now in the controls. It is set only by updateModel, and while it is null or
     * empty getModification returns null.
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
     * The result area, which is the last stop of the Tab cycle before focus returns to the title.
     */
    private TextArea conjunction;

    public DramaPage(IWindow window) {
        super(window);
    }

    @Override
    public Node initial() {
        TwoColumnLayout parent = new TwoColumnLayout(0.2, 0.8);
        parent.setPadding(new Insets(10, 15, 10, 15));

        // Passing this makes the page the list's observer, and init is called before the label is
        // set and the node is placed.
        this.listNode = new ListNode<>(this);
        this.listNode.init();
        this.listNode.setLabel("ドラマ");
        parent.addLeftContent(this.listNode);

        HBox titleHBox = new HBox();
        titleHBox.setPadding(new Insets(10, 5, 5, 10));
        titleHBox.setAlignment(Pos.CENTER_LEFT);
        parent.addRightContent(titleHBox);
        {
            titleField = new TextField();
            HBox.setHgrow(titleField, Priority.ALWAYS);
            titleHBox.getChildren().addAll(new Label("ドラマ名："), titleField);
            // This handler starts the Tab cycle: title, premise, overturn, first party, first
            // reason, second party, second reason, result, then title again. Each handler names
            // the next control, so adding a control means rewiring its neighbour's handler.
            // runLater defers the focus request until the key event has been handled, and consume
            // stops the default Tab handling.
            titleField.setOnKeyPressed(event -> {
                if(event.getCode() == KeyCode.TAB){
                    Platform.runLater(() -> premiseArea.requestFocus());
                    event.consume();
                }
            });
        }

        CustomTitlePane premise = new CustomTitlePane("前提");
        parent.addRightContent(premise);
        {
            // The two premise questions sit side by side in this HBox, 20 px apart.
            HBox content = new HBox();
            content.setSpacing(20);
            premise.addContent(content);
            {
                VBox vBox = new VBox();
                content.getChildren().add(vBox);
                {
                    premiseArea = new TextArea();
                    premiseArea.setWrapText(true);
                    // The minimum height keeps each premise area at least 100 px tall, however the
                    // pane is squeezed.
                    premiseArea.setMinHeight(100);
                    premiseArea.setPrefHeight(1000);
                    vBox.getChildren().addAll(new Label("対立を生んでいる既存の常識（大前提）は何ですか？"), premiseArea);
                    premiseArea.setOnKeyPressed(event -> {
                        if(event.getCode() == KeyCode.TAB){
                            Platform.runLater(() -> overturnArea.requestFocus());
                            event.consume();
                        }
                    });
                }

                VBox overturnVBox = new VBox();
                content.getChildren().add(overturnVBox);
                {
                    overturnArea = new TextArea();
                    overturnArea.setWrapText(true);
                    overturnArea.setMinHeight(100);
                    overturnArea.setPrefHeight(1000);
                    overturnVBox.getChildren().addAll(new Label("既存の常識（大前提）を覆す内容はありますか？"), overturnArea);
                    overturnArea.setOnKeyPressed(event -> {
                        if(event.getCode() == KeyCode.TAB){
                            Platform.runLater(() -> conflict1Field.requestFocus());
                            event.consume();
                        }
                    });
                }
            }
        }

        CustomTitlePane conflictPane = new CustomTitlePane("対立");
        // The minimum height of 500 leaves room for the diagram below, whose second block starts
        // at y = 280 and includes an area with a preferred height of 150 px.
        conflictPane.setMinHeight(500);
        conflictPane.setPrefHeight(1000);
        parent.addRightContent(conflictPane);
        {
            // アドバイスを追加
            conflictPane.setDescription("対立（社会との対立、他人との対立、自分の中の対立）と、その結果はどうなりますか？");

            // A plain Pane does not arrange its children, so each block is placed with
            // setLayoutX/Y and the arrows use fixed coordinates. Moving a block means updating the
            // arrow points as well.
            Pane drama = new Pane();
            conflictPane.addContent(drama);
            {
                {
                    // The first party's block sits at (10, 0), with its name field and reason area
                    // stacked 3 px apart.
                    VBox vBox = new VBox();
                    vBox.setLayoutX(10);
                    vBox.setLayoutY(0);
                    vBox.setSpacing(3);
                    drama.getChildren().add(vBox);

                    // conflict
                    {
                        HBox vBox1 = new HBox();
                        vBox.getChildren().add(vBox1);
                        {
                            // The first party's name field and the reason area below it both ask
                            // for a width of 350 px.
                            conflict1Field = new TextField();
                            conflict1Field.setPrefWidth(350);
                            vBox1.getChildren().addAll(new Label("対立者："), conflict1Field);
                            conflict1Field.setOnKeyPressed(event -> {
                                if(event.getCode() == KeyCode.TAB){
                                    Platform.runLater(() -> reason1Area.requestFocus());
                                    event.consume();
                                }
                            });
                        }

                        HBox vBox2 = new HBox();
                        vBox.getChildren().add(vBox2);
                        {
                            reason1Area = new TextArea();
                            reason1Area.setWrapText(true);
                            reason1Area.setPrefWidth(350);
                            reason1Area.setPrefHeight(150);
                            vBox2.getChildren().addAll(new Label("理　由："), reason1Area);
                            reason1Area.setOnKeyPressed(event -> {
                                if(event.getCode() == KeyCode.TAB){
                                    Platform.runLater(() -> conflict2Field.requestFocus());
                                    event.consume();
                                }
                            });
                        }
                    }

                    // conflict
                    {
                        // The second party's block shares x = 10 with the first block and starts
                        // lower at y = 280, so the two blocks stack vertically with a gap between
                        // them.
                        VBox vbox = new VBox();
                        vbox.setLayoutX(10);
                        vbox.setLayoutY(280);
                        vbox.setSpacing(3);
                        drama.getChildren().add(vbox);
                        {
                            HBox vBox1 = new HBox();
                            vbox.getChildren().add(vBox1);
                            {
                                this.conflict2Field = new TextField();
                                this.conflict2Field.setPrefWidth(350);
                                vBox1.getChildren().addAll(new Label("対立者："), this.conflict2Field);
                                this.conflict2Field.setOnKeyPressed(event -> {
                                    if(event.getCode() == KeyCode.TAB){
                                        Platform.runLater(() -> reason2Area.requestFocus());
                                        event.consume();
                                    }
                                });
                            }

                            HBox vBox2 = new HBox();
                            vbox.getChildren().add(vBox2);
                            {
                                reason2Area = new TextArea();
                                reason2Area.setWrapText(true);
                                reason2Area.setPrefWidth(350);
                                reason2Area.setPrefHeight(150);
                                vBox2.getChildren().addAll(new Label("理　由："), reason2Area);
                                reason2Area.setOnKeyPressed(event -> {
                                    if(event.getCode() == KeyCode.TAB){
                                        Platform.runLater(() -> conjunction.requestFocus());
                                        event.consume();
                                    }
                                });
                            }
                        }
                    }

                    // conjunction
                    {
                        // The result box sits at (500, 150), to the right of the two blocks and
                        // vertically between their tops at y = 0 and y = 280.
                        HBox conjunctionHBox = new HBox();
                        conjunctionHBox.setLayoutX(500);
                        conjunctionHBox.setLayoutY(150);
                        drama.getChildren().add(conjunctionHBox);
                        {
                            conjunction = new TextArea();
                            conjunction.setWrapText(true);
                            conjunction.setPrefWidth(350);
                            conjunction.setPrefHeight(150);
                            conjunctionHBox.getChildren().addAll(new Label("結果："), conjunction);
                            conjunction.setOnKeyPressed(event -> {
                                if(event.getCode() == KeyCode.TAB){
                                    Platform.runLater(() -> titleField.requestFocus());
                                    event.consume();
                                }
                            });
                        }
                    }

                }

                // Both points have x = 230 and run from y = 180 to y = 280, so this arrow is
                // vertical and meets the top of the second block.
                ArrowShape arrowShape = new ArrowShape(10.0, 5.0, 1.0, Color.BLACK, 2, 2, 1, 1);
                arrowShape.setArrowPosition(new Point(230, 180), new Point(230, 280));
                drama.getChildren().add(arrowShape);

                ArrowShape arrowShape2 = new ArrowShape(10.0, 5.0, 1.0, Color.BLACK, 1, 2, 1, 1);
                // This arrow stays on y = 230, which falls in the gap between the two blocks, and
                // runs from x = 230 to x = 535, past the result box's left edge at 500.
                arrowShape2.setArrowPosition(new Point(230, 230), new Point(535, 230));
                drama.getChildren().add(arrowShape2);
            }
        }

        // 初期状態はフィールドが操作不可
        titleField.setEditable(false);
        premiseArea.setEditable(false);
        overturnArea.setEditable(false);
        conflict1Field.setEditable(false);
        reason1Area.setEditable(false);
        conflict2Field.setEditable(false);
        reason2Area.setEditable(false);
        conjunction.setEditable(false);

        return parent;
    }

    @Override
    public void setDirtyListener() {
        // Each of the eight text controls calls fireDirty on any change to its text.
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

    public void load(LinkedHashMap<String, DramaModel> map) {
        // The list load runs between setEnable(false) and setEnable(true).
        setEnable(false);
        this.listNode.load(map);
        setEnable(true);
    }

    public LinkedHashMap<String, DramaModel> getModel() {
        return listNode.getList();
    }

    @Override
    public DramaModel getModification() {
        // uuidが未設定の場合はnullを返す
        if (uuid != null && uuid.length() > 0) {
            // Each call builds a new model from the eight current control values. Empty controls
            // give empty strings, not nulls.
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
        } else {
            return null;
        }
    }

    @Override
    public void updateModel(DramaModel model) {
        // Both branches run between noFireDirty() and setFireDirty(). The setText calls inside
        // them trigger the text listeners that setDirtyListener registered.
        noFireDirty();
        if(model == null) {
            // 入力不可
            titleField.setEditable(false);
            premiseArea.setEditable(false);
            overturnArea.setEditable(false);
            conflict1Field.setEditable(false);
            reason1Area.setEditable(false);
            conflict2Field.setEditable(false);
            reason2Area.setEditable(false);
            conjunction.setEditable(false);

            // データをクリア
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
            // 入力可
            titleField.setEditable(true);
            premiseArea.setEditable(true);
            overturnArea.setEditable(true);
            conflict1Field.setEditable(true);
            reason1Area.setEditable(true);
            conflict2Field.setEditable(true);
            reason2Area.setEditable(true);
            conjunction.setEditable(true);

            // The shown entry's uuid is kept so that a later getModification produces a model with
            // the same key.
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
        DramaModel model = new DramaModel();
        // A new entry gets a generated uuid and a placeholder name and leaves its text fields
        // unset. fireDirty marks its creation as an unsaved change.
        model.setUuid(Utility.getUUID(5));
        model.setDramaName("新しいドラマ");
        fireDirty();
        return model;
    }
}
