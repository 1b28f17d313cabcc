/*
 * Provides an editable diagram of category and organization boxes joined by lines, with a tool
 * column of toggle buttons and a delete button beside a scrolling drawing area. Mouse handlers on
 * the drawing pane either pan the scroll view or, depending on the selected toggle, create a box
 * at the click point or connect two boxes with two clicks while a preview line follows the
 * pointer. Boxes and lines are kept in uuid-keyed maps plus per-kind order lists, which must stay
 * in step with the children of the layer groups that draw them. Selecting an item shows the
 * matching data pane, load fills the canvas from a stored model, and getModel writes the current
 * shapes back into that same model object. Each call to setEditable empties the canvas, so it has
 * to come before load.
 */
package utility.node.canvas;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.ListIterator;
import java.util.Map;

import javafx.geometry.Insets;
import javafx.scene.Group;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Line;
import javafx.stage.Modality;

import utility.Utility;
import utility.node.canvas.dao.NationOrgCanvasModel;
import utility.node.datapane.LineDataPane;
import utility.node.datapane.org.FamilyDataPane;
import utility.node.datapane.org.OrgDataPane;
import utility.node.editor.IWindow;
import utility.node.shape.dao.LineShapeModel;
import utility.node.shape.editor.IEditorShape;
import utility.node.shape.editor.line.ILineShape;
import utility.node.shape.editor.line.LineShape;
import utility.node.shape.editor.rect.ILineRectShape;
import utility.node.shape.nation.OrgShape;
import utility.node.shape.nation.dao.OrgShapeModel;
import utility.node.shape.org.FamilyShape;
import utility.node.shape.org.dao.FamilyShapeModel;

/**
 * Shapes are constructed with this pane as their canvas, so the ILineCanvas methods below are what
 * they can reach through that reference.
 */
public class NationOrgCanvasPane extends HBox implements ILineCanvas {
    /**
     * Scroll view whose horizontal and vertical values the drag handler shifts to pan the canvas.
     */
    private ScrollPane rootPane;
    /**
     * Drawing surface; event coordinates from its handlers are used directly as box positions and
     * line end points.
     */
    private Pane canvas;
    /**
     * Four groups added to the canvas in this order, so each paints over the ones before it:
     * category boxes, organization boxes, lines, then the preview line on top.
     */
    private Group layer1;
    private Group layer2;
    private Group layer3;
    private Group layer4;
    /**
     * The three tool toggles share one ToggleGroup, so at most one tool is active at a time.
     */
    private ToggleButton familyButton;
    private ToggleButton orgButton;
    private ToggleButton lineButton;
    private Button deleteButtn;

    /**
     * Owning window; it is told about every edit through fireDirty and is handed to each data
     * pane.
     */
    private IWindow listener;

    /**
     * Model last passed to load; getModel replaces its three item lists and returns this same
     * object.
     */
    private NationOrgCanvasModel canvasModel;

    /**
     * 描画順を記録
     */
    private ArrayList<String> familyShapeIndexList = new ArrayList<>();
    /**
     * Category boxes by uuid; the list above holds the same uuids in creation order so isOnBox can
     * search from the newest box backwards.
     */
    private LinkedHashMap<String, ILineRectShape> familyShapeMap = new LinkedHashMap<>();
    /**
     * Organization boxes use the same pairing: uuids in creation order here, shapes by uuid in the
     * map below.
     */
    private ArrayList<String> orgShapeIndexList = new ArrayList<>();
    private LinkedHashMap<String, ILineRectShape> orgShapeMap = new LinkedHashMap<>();
    /**
     * Lines keyed by their own uuid; each box also keeps the uuids of its lines, and removeLine
     * updates both sides.
     */
    private LinkedHashMap<String, ILineShape> lineList = new LinkedHashMap<>();

    /**
     * Side panes created once in createDataPane; only the one matching the current selection is
     * made visible.
     */
    private FamilyDataPane familyDataPane;
    private OrgDataPane orgDataPane;
    private LineDataPane lineDataPane;
    /**
     * Currently selected shape or null; selectShape and clearShapeClick move the selected flag on
     * and off it.
     */
    private IEditorShape selectItem;

    /**
     * True from the first click on a source box until the line is completed or abandoned.
     */
    private boolean isLineDraw = false;
    /**
     * Preview line from the first click to the pointer, hidden whenever no line is being drawn.
     */
    private Line dummyLine;
    private ILineRectShape sourceShape;
    private ILineRectShape targetShape;
    /**
     * Box highlighted under the pointer while the line tool is on, kept so its highlight can be
     * removed when the pointer leaves it.
     */
    private ILineRectShape overShape;

    /**
     * Pan state captured on press: screen point and scroll values at that moment, so each drag
     * step is measured from the press rather than from the previous drag event.
     */
    private boolean isScreenDrag = false;
    private double dragStartX;
    private double dragStartY;
    private double vvalue;
    private double hvalue;

    /**
     * Builds the scroll area and its handlers, then the tool column, the data panes and the layer
     * groups. The handlers refer to buttons and layers created further down; they only run on
     * events arriving after construction. The closing setEditable(false) leaves a new pane empty
     * and read-only.
     */
    public NationOrgCanvasPane(IWindow listener) {
        this.listener = listener;
        setPrefWidth(3000);
        setPrefHeight(1000);

        rootPane = new ScrollPane();
        getChildren().add(rootPane);
        rootPane.setPrefWidth(3000);
        rootPane.setPrefHeight(1000);
        {
            canvas = new Pane();
            rootPane.setContent(canvas);
            canvas.setStyle("-fx-background-color: white;");
            canvas.setPrefWidth(3000);
            canvas.setPrefHeight(1000);
            // Every press arms panning and records the point that the click handler later uses to
            // tell a click from a drag.
            canvas.setOnMousePressed(event -> {
                dragStartX = event.getScreenX();
                dragStartY = event.getScreenY();
                vvalue = rootPane.getVvalue();
                hvalue = rootPane.getHvalue();
                isScreenDrag = true;
            });
            canvas.setOnMouseDragged(event -> {
                // The press handler sets isScreenDrag on every press it receives, so selectItem
                // only matters for drags whose press that handler did not see.
                if (selectItem == null || isScreenDrag == true) {
                    // 画面をドラッグ
                    double dragX = (dragStartX - event.getScreenX()) * 1.8 / canvas.getBoundsInLocal().getWidth();
                    // Screen movement since the press is scaled by 1.8 over the canvas size and
                    // added to the saved scroll values, so moving the mouse left or up scrolls
                    // right or down. Example: on a 3000-wide canvas, a press at x=500 dragged to
                    // x=400 gives (500-400)*1.8/3000 = 0.06 added to hvalue.
                    double dragY = (dragStartY - event.getScreenY()) * 1.8 / canvas.getBoundsInLocal().getHeight();
                    rootPane.setVvalue(vvalue + dragY);
                    rootPane.setHvalue(hvalue + dragX);
                }
                // Consumed so parents of the canvas do not also handle the drag.
                event.consume();
            });
            canvas.setOnMouseReleased(event -> {
                // Only disarms panning; the press point stays for the click handler's distance
                // check.
                isScreenDrag = false;
            });
            canvas.setOnMouseMoved(event -> {
                // Pointer movement only matters with the line tool on: the box under the pointer
                // is highlighted and, while a line is being drawn, the preview's end follows the
                // pointer.
                if (lineButton.isSelected()) {
                    ILineRectShape onBox = isOnBox(event.getX(), event.getY());
                    if (onBox != null) {
                        // The highlight changes only when the pointer reaches a different box, so
                        // moving inside one box does not repeat overShape().
                        if (!onBox.equals(overShape)) {
                            if (overShape != null) {
                                overShape.exited();
                            }
                            onBox.overShape();
                            overShape = onBox;
                        }
                    } else {
                        if (overShape != null) {
                            overShape.exited();
                            overShape = null;
                        }
                    }
                    if (isLineDraw) {
                        dummyLine.setEndX(event.getX());
                        dummyLine.setEndY(event.getY());
                    }
                }
            });
            canvas.setOnMouseClicked(event -> {
                // A click whose screen position lies more than 1.0 from the press point, as
                // measured by Utility.getDistance, ends a pan and triggers no tool action.
                if (Utility.getDistance(event.getScreenX(), event.getScreenY(), dragStartX, dragStartY) > 1.0) {
                    return;
                }

                if (lineButton.isSelected()) {
                    // 線分描画
                    if (isLineDraw == false) {
                        // First click: a line starts only if it lands on a box, with the preview
                        // anchored at the click point at zero length.
                        sourceShape = isOnBox(event.getX(), event.getY());
                        if (sourceShape != null) {
                            dummyLine.setVisible(true);
                            dummyLine.setStartX(event.getX());
                            dummyLine.setStartY(event.getY());
                            dummyLine.setEndX(event.getX());
                            dummyLine.setEndY(event.getY());
                            isLineDraw = true;
                        }
                    } else {
                        // Second click on a box: a line is committed between the two boxes and its
                        // uuid is registered with both ends and in lineList, so later redraws and
                        // deletes can find it.
                        targetShape = isOnBox(event.getX(), event.getY());
                        if (targetShape != null) {
                            LineShape shape = new LineShape(this);
                            shape.commitLine(sourceShape, targetShape);
                            sourceShape.addLine(shape.getUuid());
                            targetShape.addLine(shape.getUuid());
                            lineList.put(shape.getUuid(), shape);
                            layer3.getChildren().add(shape);
                            dummyLine.setVisible(false);
                            isLineDraw = false;
                            // Turning the tool off ends line mode; the selected-property listener
                            // also resets isLineDraw, sourceShape and the preview.
                            lineButton.setSelected(false);
                            // With the tool now off the move handler no longer manages hover, so
                            // the target's highlight is cleared here.
                            targetShape.exited();
                        } else {
                            // A click off any box keeps waiting for a target, except a
                            // primary-button double click, which abandons the line while the line
                            // tool stays selected.
                            boolean doubleClick = (event.getButton().equals(MouseButton.PRIMARY) && event.getClickCount() >= 2);
                            if (doubleClick) {
                                dummyLine.setVisible(false);
                                isLineDraw = false;
                            }
                        }
                    }
                } else if (familyButton.isSelected()) {
                    // カテゴリ図形作成
                    if (!Utility.isProductVersion(familyShapeIndexList.size())) {
                        // Reached when Utility.isProductVersion rejects the current category
                        // count: a window-modal notice blocks until dismissed and the click
                        // creates nothing.
                        Alert alert = new Alert(Alert.AlertType.INFORMATION);
                        alert.initOwner(getScene().getWindow());
                        alert.initModality(Modality.WINDOW_MODAL);
                        alert.setTitle("確認");
                        alert.setContentText("ライセンスキーが登録されていないため制限がかかっています");
                        alert.showAndWait();
                        return;
                    }
                    // The new box is placed at the click point, registered in both map and order
                    // list, and selected; the tool is switched off so each press of the button
                    // creates one box.
                    FamilyShape shape = new FamilyShape(this);
                    shape.setLayout(event.getX(), event.getY());
                    layer1.getChildren().add(shape);
                    familyShapeMap.put(shape.getUuid(), shape);
                    familyShapeIndexList.add(shape.getUuid());
                    selectShape(shape);
                    familyButton.setSelected(false);
                    listener.fireDirty();
                } else if (orgButton.isSelected()) {
                    // 組織図形作成
                    if (!Utility.isProductVersion(orgShapeIndexList.size())) {
                        // Same check and notice as for categories, but given the organization
                        // count.
                        Alert alert = new Alert(Alert.AlertType.INFORMATION);
                        alert.initOwner(getScene().getWindow());
                        alert.initModality(Modality.WINDOW_MODAL);
                        alert.setTitle("確認");
                        alert.setContentText("ライセンスキーが登録されていないため制限がかかっています");
                        alert.showAndWait();
                        return;
                    }
                    // Organization boxes go into layer2, above every category box.
                    OrgShape shape = new OrgShape(this);
                    shape.setLayout(event.getX(), event.getY());
                    layer2.getChildren().add(shape);
                    orgShapeMap.put(shape.getUuid(), shape);
                    orgShapeIndexList.add(shape.getUuid());
                    selectShape(shape);
                    orgButton.setSelected(false);
                    listener.fireDirty();
                } else {
                    // A click with no tool selected clears the selection and hides the data panes.
                    clearShapeClick();
                }
                event.consume();
            });
        }

        // Tool column placed to the right of the scroll area.
        VBox box = new VBox();
        {
            box.setPadding(new Insets(5, 5, 5, 5));
            box.setSpacing(5);
            box.setMinWidth(70);
            familyButton = new ToggleButton("カテゴリ");
            orgButton = new ToggleButton("組織");
            lineButton = new ToggleButton("直線");
            // Each press of the line button, turning it on or off, first clears the current
            // selection.
            lineButton.setOnAction(action -> {
                clearShapeClick();
            });
            // Runs however the tool gets switched off: by the user, by choosing another tool in
            // the group, after a completed line, or from setEditable.
            lineButton.selectedProperty().addListener((observable, oldValue, newValue) -> {
                if (!newValue) {
                    // 直線描画を中止する
                    isLineDraw = false;
                    sourceShape = null;
                    dummyLine.setVisible(false);
                }
            });
            deleteButtn = new Button("削除");
            // For a box, each attached line is removed first by iterating a copy of its line list,
            // because removeLine makes the box drop that uuid from the list itself.
            deleteButtn.setOnAction(action -> {
                if (selectItem instanceof FamilyShape) {
                    for (String uuid : new ArrayList<String>(((FamilyShape) selectItem).getRelationLine())) {
                        removeLine(uuid);
                    }
                    familyShapeIndexList.remove(selectItem.getUuid());
                    familyShapeMap.remove(selectItem.getUuid());
                    layer1.getChildren().remove(selectItem);
                    listener.fireDirty();
                } else if (selectItem instanceof OrgShape) {
                    for (String uuid : new ArrayList<String>(((OrgShape) selectItem).getRelationLine())) {
                        removeLine(uuid);
                    }
                    orgShapeIndexList.remove(selectItem.getUuid());
                    orgShapeMap.remove(selectItem.getUuid());
                    layer2.getChildren().remove(selectItem);
                    listener.fireDirty();
                } else if (selectItem instanceof ILineShape) {
                    // Deleting a line also clears the selection, since the selected line is gone.
                    removeLine(selectItem.getUuid());
                    clearShapeClick();
                    listener.fireDirty();
                }
            });

            // Tools are mutually exclusive; the delete button is not part of the group.
            ToggleGroup group = new ToggleGroup();
            familyButton.setToggleGroup(group);
            orgButton.setToggleGroup(group);
            lineButton.setToggleGroup(group);
            box.getChildren().addAll(familyButton, orgButton, lineButton, deleteButtn);
        }
        getChildren().add(box);

        // Panes are created before the layers; the constructor's final setEditable call needs the
        // buttons and layers to exist.
        createDataPane();

        layer1 = new Group();
        canvas.getChildren().add(layer1);
        layer2 = new Group();
        canvas.getChildren().add(layer2);
        layer3 = new Group();
        canvas.getChildren().add(layer3);
        layer4 = new Group();
        canvas.getChildren().add(layer4);

        // The preview line lives in layer4, so it draws over every box and line.
        dummyLine = new Line();
        dummyLine.setVisible(false);
        layer4.getChildren().add(dummyLine);

        setEditable(false);
    }

    @Override
    public void setEditable(boolean editable) {
        layer1.getChildren().clear();
        layer2.getChildren().clear();
        layer3.getChildren().clear();
        familyShapeIndexList.clear();
        familyShapeMap.clear();
        orgShapeIndexList.clear();
        orgShapeMap.clear();
        lineList.clear();

        familyButton.setSelected(false);
        orgButton.setSelected(false);
        lineButton.setSelected(false);
        if (editable) {
            familyButton.setDisable(false);
            orgButton.setDisable(false);
            lineButton.setDisable(false);
            deleteButtn.setDisable(false);
        } else {
            familyButton.setDisable(true);
            orgButton.setDisable(true);
            lineButton.setDisable(true);
            deleteButtn.setDisable(true);
        }
    }

    /**
     * Hit test for line end points: organization boxes are tried before category boxes, newest
     * first within each kind, matching the paint order so the box drawn on top wins where boxes
     * overlap. Returns null when the point lies in no box.
     */
    private ILineRectShape isOnBox(double x, double y) {
        // 後ろに入っているものを優先（後ろから検索）
        ListIterator it = orgShapeIndexList.listIterator(orgShapeIndexList.size());
        while (it.hasPrevious()) {
            // 後ろに描画されている要素のIDを取得
            String id = (String) it.previous();
            ILineRectShape rect = orgShapeMap.get(id);
            // The instanceof test also skips a null entry for an id missing from the map.
            if ((rect instanceof OrgShape) && rect.contains(x, y)) {
                return rect;
            }
        }

        it = familyShapeIndexList.listIterator(familyShapeIndexList.size());
        while (it.hasPrevious()) {
            String id = (String) it.previous();
            ILineRectShape rect = familyShapeMap.get(id);
            if ((rect instanceof FamilyShape) && rect.contains(x, y)) {
                return rect;
            }
        }
        return null;
    }

    /**
     * All three panes share the window listener and start hidden.
     */
    private void createDataPane() {
        familyDataPane = new FamilyDataPane(listener);
        familyDataPane.setPaneVisible(false);
        orgDataPane = new OrgDataPane(listener);
        orgDataPane.setPaneVisible(false);
        lineDataPane = new LineDataPane(listener);
        lineDataPane.setPaneVisible(false);
    }

    private void hideDataPane() {
        familyDataPane.setPaneVisible(false);
        orgDataPane.setPaneVisible(false);
        lineDataPane.setPaneVisible(false);
    }

    /**
     * Drops the selection, clearing its selected flag first, and hides every data pane.
     */
    private void clearShapeClick() {
        if (selectItem != null) {
            selectItem.setSelect(false);
        }
        selectItem = null;
        hideDataPane();
    }

    public FamilyDataPane getFamilyDataPane() {
        return familyDataPane;
    }

    public OrgDataPane getTelaDataPane() {
        return orgDataPane;
    }

    public LineDataPane getLineDataPane() {
        return lineDataPane;
    }

    /**
     * Detaches a line from the box at each end, looking each end id up in the category map and
     * then the organization map, then drops it from lineList and layer3. An end id found in
     * neither map is skipped. The uuid must belong to a line in lineList.
     */
    private void removeLine(String uuid) {
        ILineShape lineShape = lineList.get(uuid);
        ILineRectShape source = null;
        if (familyShapeMap.containsKey(lineShape.getSourceShapeID())) {
            source = familyShapeMap.get(lineShape.getSourceShapeID());
            if (source != null) {
                source.removeLine(uuid);
            }
        } else if (orgShapeMap.containsKey(lineShape.getSourceShapeID())) {
            source = orgShapeMap.get(lineShape.getSourceShapeID());
            if (source != null) {
                source.removeLine(uuid);
            }
        }

        ILineRectShape target = null;
        if (familyShapeMap.containsKey(lineShape.getTargetShapeID())) {
            target = familyShapeMap.get(lineShape.getTargetShapeID());
            if (target != null) {
                target.removeLine(uuid);
            }
        } else if (orgShapeMap.containsKey(lineShape.getTargetShapeID())) {
            target = orgShapeMap.get(lineShape.getTargetShapeID());
            if (target != null) {
                target.removeLine(uuid);
            }
        }

        lineList.remove(lineShape.getUuid());
        layer3.getChildren().remove(lineShape);
    }

    /**
     * Recreates shapes in the order the model's maps yield them: categories into layer1,
     * organizations into layer2, lines into layer3. Lines are keyed by the model's map key, boxes
     * by the uuid of the loaded shape. Nothing is cleared first, so it expects the empty canvas
     * setEditable leaves.
     */
    public void load(NationOrgCanvasModel model) {
        canvasModel = model;
        for (Map.Entry<String, FamilyShapeModel> entry : canvasModel.getFamilyItemList().entrySet()) {
            FamilyShape shape = new FamilyShape(this);
            shape.load(entry.getValue());
            layer1.getChildren().add(shape);
            familyShapeMap.put(shape.getUuid(), shape);
            familyShapeIndexList.add(shape.getUuid());
        }
        for (Map.Entry<String, OrgShapeModel> entry : canvasModel.getOrgItemList().entrySet()) {
            OrgShape shape = new OrgShape(this);
            shape.load(entry.getValue());
            layer2.getChildren().add(shape);
            orgShapeMap.put(shape.getUuid(), shape);
            orgShapeIndexList.add(shape.getUuid());
        }
        for (Map.Entry<String, LineShapeModel> entry : canvasModel.getLineItemList().entrySet()) {
            LineShape shape = new LineShape(this);
            shape.load(entry.getValue());
            lineList.put(entry.getKey(), shape);
            layer3.getChildren().add(shape);
        }
    }

    /**
     * Rebuilds the three item lists from the live shapes, keyed by each shape model's uuid in map
     * insertion order, and stores them on the model from load. load must have run first, since
     * canvasModel is only set there.
     */
    public NationOrgCanvasModel getModel() {
        LinkedHashMap<String, FamilyShapeModel> familyItemList = new LinkedHashMap<>();
        for (Map.Entry<String, ILineRectShape> entry : familyShapeMap.entrySet()) {
            if (entry.getValue() instanceof FamilyShape) {
                FamilyShapeModel shapeModel = ((FamilyShape) entry.getValue()).getModel();
                familyItemList.put(shapeModel.getUuid(), shapeModel);
            }
        }
        canvasModel.setFamilyItemList(familyItemList);

        LinkedHashMap<String, OrgShapeModel> telaItemList = new LinkedHashMap<>();
        for (Map.Entry<String, ILineRectShape> entry : orgShapeMap.entrySet()) {
            if (entry.getValue() instanceof OrgShape) {
                OrgShapeModel shapeModel = ((OrgShape) entry.getValue()).getModel();
                telaItemList.put(shapeModel.getUuid(), shapeModel);
            }
        }
        canvasModel.setOrgItemList(telaItemList);

        LinkedHashMap<String, LineShapeModel> lineItemList = new LinkedHashMap<>();
        for (Map.Entry<String, ILineShape> entry : lineList.entrySet()) {
            if (entry.getValue() instanceof LineShape) {
                LineShapeModel shapeModel = ((LineShape) entry.getValue()).getModel();
                lineItemList.put(shapeModel.getUuid(), shapeModel);
            }
        }
        canvasModel.setLineItemList(lineItemList);

        return canvasModel;
    }

    @Override
    public void setCanvasSize(double pictureWidth, double pictureHeight) {
        // Only grows the canvas: a size larger than the current laid-out width or height raises
        // the preferred size, a smaller one is ignored. Example: a 2500-wide picture on a
        // 3000-wide canvas changes nothing, a 4000-wide one sets the preferred width to 4000.
        if (pictureWidth > canvas.getWidth()) {
            canvas.setPrefWidth(pictureWidth);
        }
        if (pictureHeight > canvas.getHeight()) {
            canvas.setPrefHeight(pictureHeight);
        }
    }

    @Override
    public void selectShape(IEditorShape selectItem) {
        hideDataPane();
        if (this.selectItem != null) {
            this.selectItem.setSelect(false);
        }
        this.selectItem = selectItem;
        this.selectItem.setSelect(true);
        if (this.selectItem instanceof FamilyShape) {
            familyDataPane.setPaneVisible(true);
            familyDataPane.load((FamilyShape) this.selectItem);
        } else if (this.selectItem instanceof OrgShape) {
            orgDataPane.setPaneVisible(true);
            orgDataPane.load((OrgShape) this.selectItem);
        } else if (this.selectItem instanceof LineShape) {
            lineDataPane.setPaneVisible(true);
            lineDataPane.load((LineShape) this.selectItem);
        }
    }

    @Override
    public IWindow getWindow() {
        return listener;
    }

    @Override
    public void fireDirty() {
        listener.fireDirty();
    }

    @Override
    public boolean isButtonSelect() {
        if (lineButton.isSelected() || orgButton.isSelected() || familyButton.isSelected()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isLineDraw() {
        if (isLineDraw) {
            return true;
        }
        return false;
    }

    @Override
    public void lineRedraw(String uuid) {
        ILineShape lineShape = lineList.get(uuid);
        ILineRectShape source = null;
        if (familyShapeMap.containsKey(lineShape.getSourceShapeID())) {
            source = familyShapeMap.get(lineShape.getSourceShapeID());
        } else if (orgShapeMap.containsKey(lineShape.getSourceShapeID())) {
            source = orgShapeMap.get(lineShape.getSourceShapeID());
        }
        ILineRectShape target = null;
        if (familyShapeMap.containsKey(lineShape.getTargetShapeID())) {
            target = familyShapeMap.get(lineShape.getTargetShapeID());
        } else if (orgShapeMap.containsKey(lineShape.getTargetShapeID())) {
            target = orgShapeMap.get(lineShape.getTargetShapeID());
        }
        if (source != null && !source.intersects(target)) {
            lineShape.commitLine(source, target);
        } else {
            lineShape.commitLine(null, null);
        }
    }

    @Override
    public ILineRectShape getShape(String uuid) {
        if (familyShapeMap.containsKey(uuid)) {
            return familyShapeMap.get(uuid);
        } else if (orgShapeMap.containsKey(uuid)) {
            return orgShapeMap.get(uuid);
        }
        return null;
    }

    @Override
    public ILineShape getLine(String uuid) {
        if (lineList.containsKey(uuid)) {
            return lineList.get(uuid);
        }
        return null;
    }
}
