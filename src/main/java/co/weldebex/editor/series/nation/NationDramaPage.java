/*
 * Edits the list of drama entries held by a NationModel, with a ListNode of DramaModel items on
 * the left and the fields of one item on the right. The page passes itself to the ListNode as its
 * observer and implements the callbacks: updateModel fills or clears the fields from one item,
 * getModification rebuilds an item from the fields, and createModel makes a new item. initial must
 * run before any other method because it creates every control they touch. load hands the nation's
 * drama list to the ListNode, and save writes the ListNode's list back into that same NationModel.
 */
package co.weldebex.editor.series.nation;

import co.weldebex.dao.common.DramaModel;
import co.weldebex.dao.series.nation.NationModel;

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

public class NationDramaPage extends EditorPage implements IListNodeObserver<DramaModel> {

    /**
     * Set only by load; save writes into it, so save before any load dereferences null.
     */
    private NationModel nationModel;
    /**
     * Created in initial; load and save both go through it, so they need initial to have run
     * first.
     */
    private ListNode<DramaModel> listNode;

    // DramaModel
    private String uuid;
    /**
     * Editors for the selected DramaModel, each mapped to one DramaModel property in both
     * getModification and updateModel; uuid above keeps the id of the item shown and is null when
     * nothing is shown.
     */
    private TextField titleField;
    private TextArea premiseArea;
    private TextArea overturnArea;
    private TextField conflict1Field;
    private TextArea reason1Area;
    private TextField conflict2Field;
    private TextArea reason2Area;
    private TextArea conjunction;

    /**
     * Builds no controls; they exist only after initial runs.
     */
    public NationDramaPage(IWindow window) {
        super(window);
    }

    @Override
    public Node initial() {
        // The ListNode goes in the left column, and the right column stacks the title row, the
        // premise pane and the conflict pane in the order they are added.
        TwoColumnLayout rootFrame = new TwoColumnLayout(0.2, 0.8);
        rootFrame.setPadding(new Insets(10, 15, 10, 15));

        // list node
        listNode = new ListNode<>(this);
        // The ListNode receives this page as its observer, so its callbacks arrive in the
        // IListNodeObserver methods at the bottom of this class.
        listNode.init();
        listNode.setLabel("ドラマ");
        rootFrame.addLeftContent(listNode);

        // title
        HBox titleBox = new HBox();
        titleBox.setPadding(new Insets(10, 5, 5, 10));
        titleBox.setAlignment(Pos.CENTER_LEFT);
        rootFrame.addRightContent(titleBox);
        {
            titleField = new TextField();
            HBox.setHgrow(titleField, Priority.ALWAYS);
            Label titleLabel = new Label("ドラマ名：");
            titleBox.getChildren().addAll(titleLabel, titleField);

            // Tab is taken over on every field to walk a fixed loop: title, premise, overturn,
            // conflict 1, reason 1, conflict 2, reason 2, result, then back to title. The focus
            // change is queued with runLater so it happens after this key event is handled, and
            // the event is consumed so the control's own Tab handling does not also run.
            titleField.setOnKeyPressed(event -> {
                if (event.getCode() == KeyCode.TAB) {
                    Platform.runLater(() -> {
                        premiseArea.requestFocus();
                    });
                    event.consume();
                }
            });
        }

        // premise and overturn
        CustomTitlePane premiseOverturnBox = new CustomTitlePane("前提");
        rootFrame.addRightContent(premiseOverturnBox);
        {
            HBox lrBox = new HBox();
            lrBox.setSpacing(20);
            premiseOverturnBox.addContent(lrBox);
            {
                VBox premiseBox = new VBox();
                lrBox.getChildren().add(premiseBox);
                {
                    premiseArea = new TextArea();
                    premiseArea.setWrapText(true);
                    premiseArea.setMinHeight(100);
                    // A preferred height far above the 100 minimum lets the area take whatever
                    // height the pane gives it without shrinking below 100.
                    premiseArea.setPrefHeight(1000);
                    Label premiseLabel = new Label("対立を生んでいる既存の常識（大前提）は何ですか？");
                    premiseBox.getChildren().addAll(premiseLabel, premiseArea);

                    premiseArea.setOnKeyPressed(event -> {
                        if (event.getCode() == KeyCode.TAB) {
                            Platform.runLater(() -> {
                                // Continues the Tab loop from premise to overturn.
                                overturnArea.requestFocus();
                            });
                            event.consume();
                        }
                    });
                }

                VBox overturnBox = new VBox();
                lrBox.getChildren().add(overturnBox);
                {
                    overturnArea = new TextArea();
                    overturnArea.setWrapText(true);
                    overturnArea.setMinHeight(100);
                    overturnArea.setPrefHeight(1000);
                    Label overturnLabel = new Label("既存の常識（大前提）を覆す内容はありますか？");
                    overturnBox.getChildren().addAll(overturnLabel, overturnArea);

                    overturnArea.setOnKeyPressed(event -> {
                        if (event.getCode() == KeyCode.TAB) {
                            Platform.runLater(() -> {
                                // Continues the Tab loop from the premise pane into the conflict
                                // diagram.
                                conflict1Field.requestFocus();
                            });
                            event.consume();
                        }
                    });
                }
            }
        }

        // conflict
        CustomTitlePane conflictBox = new CustomTitlePane("対立");
        // Same sizing idea as the text areas: never below 500, otherwise as tall as the layout
        // allows.
        conflictBox.setMinHeight(500);
        conflictBox.setPrefHeight(1000);
        rootFrame.addRightContent(conflictBox);
        {
            conflictBox.setDescription("この国家の特徴を活かした対立（社会との対立、他人との対立、自分の中の対立）と、その結果はどうなりますか？");

            // A plain Pane does no layout, so the two conflict boxes, the result box and both
            // arrows are placed by absolute pixel coordinates. Moving or resizing any box means
            // the arrow endpoints below must be changed to match.
            Pane anchorPane = new Pane();
            conflictBox.addContent(anchorPane);
            {
                // First conflict box, pinned at (10, 0): a name field over a 150-high reason area,
                // both 350 wide.
                VBox editAreaHBox1 = new VBox();
                editAreaHBox1.setLayoutX(10);
                editAreaHBox1.setLayoutY(0);
                editAreaHBox1.setSpacing(3);
                anchorPane.getChildren().add(editAreaHBox1);
                {
                    HBox conflictLine1 = new HBox();
                    editAreaHBox1.getChildren().add(conflictLine1);
                    {
                        conflict1Field = new TextField();
                        conflict1Field.setPrefWidth(350);
                        Label label = new Label("対立者：");
                        conflictLine1.getChildren().addAll(label, conflict1Field);

                        conflict1Field.setOnKeyPressed(event -> {
                            if (event.getCode() == KeyCode.TAB) {
                                Platform.runLater(() -> {
                                    reason1Area.requestFocus();
                                });
                                event.consume();
                            }
                        });
                    }

                    HBox conflictLine2 = new HBox();
                    editAreaHBox1.getChildren().add(conflictLine2);
                    {
                        reason1Area = new TextArea();
                        reason1Area.setWrapText(true);
                        reason1Area.setPrefWidth(350);
                        reason1Area.setPrefHeight(150);
                        Label label2 = new Label("理　由：");
                        conflictLine2.getChildren().addAll(label2, reason1Area);

                        reason1Area.setOnKeyPressed(event -> {
                            if (event.getCode() == KeyCode.TAB) {
                                Platform.runLater(() -> {
                                    // Continues the Tab loop from the first reason to the second
                                    // conflict name.
                                    conflict2Field.requestFocus();
                                });
                                event.consume();
                            }
                        });
                    }
                }

                // Second conflict box, pinned at (10, 280); y = 280 is where arrow1 ends, so the
                // arrow meets this box's top edge.
                VBox editAreaHBox2 = new VBox();
                editAreaHBox2.setLayoutX(10);
                editAreaHBox2.setLayoutY(280);
                editAreaHBox2.setSpacing(3);
                anchorPane.getChildren().add(editAreaHBox2);
                {
                    HBox conflictLine3 = new HBox();
                    editAreaHBox2.getChildren().add(conflictLine3);
                    {
                        conflict2Field = new TextField();
                        conflict2Field.setPrefWidth(350);
                        Label label3 = new Label("対立者：");
                        conflictLine3.getChildren().addAll(label3, conflict2Field);

                        conflict2Field.setOnKeyPressed(event -> {
                            if (event.getCode() == KeyCode.TAB) {
                                Platform.runLater(() -> {
                                    reason2Area.requestFocus();
                                });
                                event.consume();
                            }
                        });
                    }

                    HBox conflictLine4 = new HBox();
                    editAreaHBox2.getChildren().add(conflictLine4);
                    {
                        reason2Area = new TextArea();
                        reason2Area.setWrapText(true);
                        reason2Area.setPrefWidth(350);
                        reason2Area.setPrefHeight(150);
                        Label label4 = new Label("理　由：");
                        conflictLine4.getChildren().addAll(label4, reason2Area);

                        reason2Area.setOnKeyPressed(event -> {
                            if (event.getCode() == KeyCode.TAB) {
                                Platform.runLater(() -> {
                                    // Continues the Tab loop from the second reason into the
                                    // result area.
                                    conjunction.requestFocus();
                                });
                                event.consume();
                            }
                        });
                    }
                }

                // Result box, pinned at (500, 150) to the right of both conflict boxes; arrow2
                // ends at x = 535, a little inside this box's left edge at x = 500.
                HBox conjunctionBox = new HBox();
                conjunctionBox.setLayoutX(500);
                conjunctionBox.setLayoutY(150);
                anchorPane.getChildren().add(conjunctionBox);
                {
                    conjunction = new TextArea();
                    conjunction.setWrapText(true);
                    conjunction.setPrefWidth(350);
                    conjunction.setPrefHeight(150);
                    Label conjunctionLabel = new Label("結果：");
                    conjunctionBox.getChildren().addAll(conjunctionLabel, conjunction);

                    conjunction.setOnKeyPressed(event -> {
                        if (event.getCode() == KeyCode.TAB) {
                            Platform.runLater(() -> {
                                // Closes the Tab loop by returning to the title field.
                                titleField.requestFocus();
                            });
                            event.consume();
                        }
                    });
                }

                // arrow
                {
                    // arrow1 runs straight down at x = 230 from y = 180 to y = 280, linking the
                    // first conflict box to the second. arrow2 starts at the same x, at y = 230,
                    // halfway between those two ends, and runs right to x = 535 into the result
                    // box.
                    ArrowShape arrow1 = new ArrowShape(10, 5, 1, Color.BLACK, 2, 2, 1, 1);
                    arrow1.setArrowPosition(new Point(230, 180), new Point(230, 280));
                    anchorPane.getChildren().add(arrow1);

                    ArrowShape arrow2 = new ArrowShape(10, 5, 1, Color.BLACK, 1, 2, 1, 1);
                    arrow2.setArrowPosition(new Point(230, 230), new Point(535, 230));
                    anchorPane.getChildren().add(arrow2);
                }
            }
        }

        // All fields start read-only because no item is shown yet; updateModel makes them editable
        // once it is given a non-null item.
        titleField.setEditable(false);
        premiseArea.setEditable(false);
        overturnArea.setEditable(false);
        conflict1Field.setEditable(false);
        reason1Area.setEditable(false);
        conflict2Field.setEditable(false);
        reason2Area.setEditable(false);
        conjunction.setEditable(false);
        return rootFrame;
    }

    @Override
    public void setDirtyListener() {
        // Every text change calls fireDirty, including changes made by setText, which is why
        // updateModel places its setText calls between noFireDirty and setFireDirty. The fields
        // must already exist, so initial has to come first.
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
     * The ListNode load is placed between setEnable(false) and setEnable(true), and the model is
     * kept so that save can write into it later.
     */
    public void load(NationModel nationModel) {
        setEnable(false);
        this.nationModel = nationModel;
        listNode.load(nationModel.getDramaModelItemList());
        setEnable(true);
    }

    public void save() {
        // The model's current list is emptied first, then replaced by the list the ListNode now
        // holds.
        nationModel.getDramaModelItemList().clear();
        nationModel.setDramaModelItemList(listNode.getList());
    }

    @Override
    public DramaModel getModification() {
        // uuid is null or empty only when no item is shown, as after updateModel(null), and then
        // there is nothing to report. After updateModel with an item whose uuid is "ab12c", the
        // same check passes and the built model carries "ab12c".
        if (uuid == null || uuid.length() <= 0) {
            return null;
        }

        // A new DramaModel is built on every call from the current text of each field. The stored
        // uuid is the only link back to the listed item.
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
        // The setText calls below trigger each text listener from setDirtyListener, so they run
        // between this call and setFireDirty at the end.
        noFireDirty();

        // A null model clears the editor: the fields become read-only and empty, and uuid becomes
        // null, so getModification returns null until another item is loaded.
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
            // A real item makes every field editable, fills each one from the matching getter, and
            // stores its uuid for getModification.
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
        // The id comes from Utility.getUUID and the name is a default; every other field is left
        // as DramaModel sets it.
        dramaModel.setUuid(Utility.getUUID(5));
        dramaModel.setDramaName("新しいドラマ");
        // Adding an entry changes the list even though no field was typed in, so the page is
        // marked dirty here.
        fireDirty();
        return dramaModel;
    }
}
