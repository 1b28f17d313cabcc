/*
 * Edits the list of dramas attached to an AreaModel. A list node on the left holds the DramaModel
 * items, and the right side is a form for one drama: its title, premise, overturn, two opposing
 * parties with their reasons, and the result. The page is the list node's observer: updateModel()
 * fills or clears the form from a given DramaModel, getModification() turns the form back into a
 * DramaModel, and createModel() supplies new items. load() hands the area's drama list to the list
 * node, and save() puts the list node's list back into the model. The form fields start read-only
 * and become editable only once updateModel() receives a non-null drama.
 */
package co.weldebex.editor.series.area;

import co.weldebex.dao.common.DramaModel;
import co.weldebex.dao.series.area.AreaModel;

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

public class AreaDramaPage
    extends EditorPage
    implements IListNodeObserver<DramaModel> {

    /**
     * Set by load() and used by save(), so save() needs load() to have run first.
     */
    private AreaModel areaModel;
    private ListNode<DramaModel> listNode;

    /**
     * UUID of the drama currently shown in the form. It is null when no drama is shown, which
     * makes getModification() return null.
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


    public AreaDramaPage(IWindow parentWindow) {
        super(parentWindow);
    }

    @Override
    public Node initial() {
        TwoColumnLayout layout = new TwoColumnLayout(0.2, 0.8);
        layout.setPadding(new Insets(10, 15, 10, 15));

        // The list node is given this page as its IListNodeObserver, whose callbacks
        // getModification(), updateModel() and createModel() are implemented below. init() runs
        // before the label is set and before the node is placed in the left column.
        listNode = new ListNode<>(this);
        listNode.init();
        listNode.setLabel("ドラマ");
        layout.addLeftContent(listNode);

        HBox titleBox = new HBox();
        titleBox.setPadding(new Insets(10, 5, 5, 10));
        titleBox.setAlignment(Pos.CENTER_LEFT);
        layout.addRightContent(titleBox);

        titleField = new TextField();
        HBox.setHgrow(titleField, Priority.ALWAYS);
        titleBox.getChildren()
            .addAll(
                new Label("ドラマ名："),
                titleField
        );

        // Tab moves focus along the form in a fixed cycle: title → premise → overturn → first
        // party → first reason → second party → second reason → result → back to title. Every
        // handler defers the focus request with Platform.runLater and consumes the event so it
        // goes no further up the scene graph.
        titleField
            .setOnKeyPressed(
                event -> {
                    if (event.getCode() == KeyCode.TAB) {
                        Platform.runLater(
                            () -> {
                                premiseArea.requestFocus();
                            }
                        );
                        event.consume();
                    }
                }
            );

        CustomTitlePane premisePane = new CustomTitlePane("前提");
        layout.addRightContent(premisePane);

        HBox premiseBox = new HBox();
        premiseBox.setSpacing(20);
        premisePane.addContent(premiseBox);

        VBox premiseLeftBox = new VBox();
        premiseBox.getChildren().add(premiseLeftBox);
        premiseArea = new TextArea();
        premiseArea.setWrapText(true);
        premiseArea.setMinHeight(100);
        // The area may shrink to 100 pixels but asks for up to 1000, so it takes whatever height
        // the premise pane gives it within that range.
        premiseArea.setPrefHeight(1000);
        premiseLeftBox.getChildren()
            .addAll(
                new Label("対立を生んでいる既存の常識（大前提）は何ですか？"),
                premiseArea
        );
        premiseArea
            .setOnKeyPressed(
                event -> {
                    if (event.getCode() == KeyCode.TAB) {
                        Platform.runLater(
                            () -> {
                                overturnArea.requestFocus();
                        });
                        event.consume();
                    }
                }
            );

        VBox premiseRightBox = new VBox();
        premiseBox.getChildren().add(premiseRightBox);
        overturnArea = new TextArea();
        overturnArea.setWrapText(true);
        overturnArea.setMinHeight(100);
        overturnArea.setPrefHeight(1000);
        premiseRightBox.getChildren()
            .addAll(
                new Label("既存の常識（大前提）を覆す内容はありますか？"),
                overturnArea
        );
        overturnArea
            .setOnKeyPressed(
                event -> {
                    if (event.getCode() == KeyCode.TAB) {
                        Platform.runLater(
                            () -> {
                                conflict1Field.requestFocus();
                        });
                        event.consume();
                    }
                }
            );

        CustomTitlePane conflictPane = new CustomTitlePane("対立");
        // A minimum height of 500 keeps room for the absolutely placed blocks. The lowest block
        // starts at y=280, and its reason area alone prefers 150 pixels on top of the field above
        // it.
        conflictPane.setMinHeight(500);
        conflictPane.setPrefHeight(1000);
        layout.addRightContent(conflictPane);
        conflictPane.setDescription("この地域の特徴を活かした対立（社会との対立、他人との対立、自分の中の対立）と、その結果はどうなりますか？");

        // A plain Pane does not position its children. Each block below is therefore placed with
        // setLayoutX/setLayoutY, and the arrows are drawn in the same coordinate space.
        Pane conflictPaneContent = new Pane();
        conflictPane.addContent(conflictPaneContent);
        VBox conflictBox = new VBox();
        conflictBox.setLayoutX(10);
        conflictBox.setLayoutY(0);
        conflictBox.setSpacing(3);
        conflictPaneContent.getChildren().add(conflictBox);

        HBox conflict1Box = new HBox();
        conflictBox.getChildren().add(conflict1Box);
        conflict1Field = new TextField();
        conflict1Field.setPrefWidth(350);
        conflict1Box.getChildren()
            .addAll(
                new Label("対立者："),
                conflict1Field
        );
        conflict1Field
            .setOnKeyPressed(
                event -> {
                    if (event.getCode() == KeyCode.TAB) {
                        Platform.runLater(
                            () -> {
                            reason1Area.requestFocus();
                        });
                        event.consume();
                    }
                }
            );

        HBox reason1Box = new HBox();
        conflictBox.getChildren().add(reason1Box);
        reason1Area = new TextArea();
        reason1Area.setWrapText(true);
        reason1Area.setPrefWidth(350);
        reason1Area.setPrefHeight(150);
        reason1Box.getChildren()
            .addAll(
                new Label("理　由："),
                reason1Area
            );
        reason1Area
            .setOnKeyPressed(
                event -> {
                    if (event.getCode() == KeyCode.TAB) {
                        Platform.runLater(
                            () -> {
                                conflict2Field.requestFocus();
                            });
                        event.consume();
                    }
                }
            );

        VBox conflict2Box = new VBox();
        conflict2Box.setLayoutX(10);
        // The second block starts at y=280, exactly where the first arrow ends. This leaves room
        // above for the first block's field and its 150-pixel reason area.
        conflict2Box.setLayoutY(280);
        conflict2Box.setSpacing(3);
        conflictPaneContent.getChildren().add(conflict2Box);

        HBox conflict2Box1 = new HBox();
        conflict2Box.getChildren().add(conflict2Box1);
        conflict2Field = new TextField();
        conflict2Field.setPrefWidth(350);
        conflict2Box1.getChildren()
            .addAll(
                new Label("対立者："),
                conflict2Field
            );
        conflict2Field
            .setOnKeyPressed(
                event -> {
                    if (event.getCode() == KeyCode.TAB) {
                        Platform.runLater(
                            () -> {
                                reason2Area.requestFocus();
                            });
                        event.consume();
                    }
                }
            );

        HBox reason2Box1 = new HBox();
        conflict2Box.getChildren().add(reason2Box1);
        reason2Area = new TextArea();
        reason2Area.setWrapText(true);
        reason2Area.setPrefWidth(350);
        reason2Area.setPrefHeight(150);
        reason2Box1.getChildren()
            .addAll(
                new Label("理　由："),
                reason2Area
            );
        reason2Area
            .setOnKeyPressed(
                event -> {
                    if (event.getCode() == KeyCode.TAB) {
                        Platform.runLater(
                            () -> {
                                conjunction.requestFocus();
                            });
                        event.consume();
                    }
                }
            );

        HBox conjunctionBox = new HBox();
        // The result box sits to the right at x=500, y=150. With a preferred height of 150, the
        // box spans y=230, the height at which the second arrow runs into it.
        conjunctionBox.setLayoutX(500);
        conjunctionBox.setLayoutY(150);
        conflictPaneContent.getChildren().add(conjunctionBox);
        conjunction = new TextArea();
        conjunction.setWrapText(true);
        conjunction.setPrefWidth(350);
        conjunction.setPrefHeight(150);
        conjunctionBox.getChildren()
            .addAll(
                new Label("結果："),
                conjunction
            );
        conjunction
            .setOnKeyPressed(
                event -> {
                    if (event.getCode() == KeyCode.TAB) {
                        Platform.runLater(
                            () -> {
                                titleField.requestFocus();
                            });
                        event.consume();
                    }
                }
            );

        // Arrow 1 runs straight down at x=230 from y=180 to y=280, linking the first party's block
        // to the second block, which starts at y=280.
        ArrowShape arrowShape1 = new ArrowShape(10.0, 5.0, 1.0, Color.BLACK, 2, 2, 1, 1);
        arrowShape1.setArrowPosition(new Point(230, 180), new Point(230, 280));
        conflictPaneContent.getChildren().add(arrowShape1);
        // Arrow 2 runs right at y=230 from x=230 to x=535. It starts between the two party blocks
        // and ends inside the result box placed at x=500.
        ArrowShape arrowShape2 = new ArrowShape(10.0, 5.0, 1.0, Color.BLACK, 1, 2, 1, 1);
        arrowShape2.setArrowPosition(new Point(230, 230), new Point(535, 230));
        conflictPaneContent.getChildren().add(arrowShape2);


        // Until updateModel() receives a drama there is nothing to edit, so every field starts
        // read-only.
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
        // Every change to any of the eight fields calls fireDirty(). This includes the setText
        // calls made by updateModel(), which happen between its noFireDirty() and setFireDirty()
        // calls.
        titleField.textProperty().addListener(
            (observable, oldValue, newValue) -> {
                fireDirty();
            }
        );
        premiseArea.textProperty().addListener(
            (observable, oldValue, newValue) -> {
                fireDirty();
            }
        );
        overturnArea.textProperty().addListener(
            (observable, oldValue, newValue) -> {
                fireDirty();
            }
        );
        conflict1Field.textProperty().addListener(
            (observable, oldValue, newValue) -> {
                fireDirty();
            }
        );
        reason1Area.textProperty().addListener(
            (observable, oldValue, newValue) -> {
                fireDirty();
            }
        );
        conflict2Field.textProperty().addListener(
            (observable, oldValue, newValue) -> {
                fireDirty();
            }
        );
        reason2Area.textProperty().addListener(
            (observable, oldValue, newValue) -> {
                fireDirty();
            }
        );
        conjunction.textProperty().addListener(
            (observable, oldValue, newValue) -> {
                fireDirty();
            }
        );
    }

    /**
     * Passes the area's drama list to the list node between setEnable(false) and setEnable(true).
     * The model is kept so that save() can write back to it.
     */
    public void load(AreaModel areaModel) {
        setEnable(false);
        this.areaModel = areaModel;

        listNode.load(areaModel.getDramaModelItemList());

        setEnable(true);
    }

    public void save() {
        // The model's current list is emptied first, and then the list node's list is set as the
        // model's drama list.
        areaModel.getDramaModelItemList().clear();
        areaModel.setDramaModelItemList(listNode.getList());
    }

    @Override
    public DramaModel getModification() {
        // A DramaModel is built from every form field, keyed by the uuid of the shown drama. With
        // no drama shown (uuid null or empty) the method returns null; for example, after
        // updateModel(null) the uuid is null, so no model is built.
        if (uuid != null && uuid.length() > 0) {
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
        return null;
    }

    @Override
    public void updateModel(DramaModel model) {
        // All field updates below happen between noFireDirty() and setFireDirty().
        noFireDirty();
        // With no drama, every field is locked, the uuid is forgotten and all text is blanked.
        // getModification() then returns null.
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
        }
        else {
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
        // New items get an id from Utility.getUUID(5) and a default name, and nothing else is set.
        // fireDirty() is called before the new model is returned.
        dramaModel.setUuid(Utility.getUUID(5));
        dramaModel.setDramaName("新しいドラマ");
        fireDirty();
        return dramaModel;
    }

}
