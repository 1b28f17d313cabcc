/*
 * Provides a JavaFX editor for an organization chart: a scrollable white canvas sits beside a
 * column of toggles that create family boxes, tela boxes and connecting lines, plus a delete
 * button. Canvas mouse handlers pan the view by dragging, place a new box where the user clicks,
 * or build a line with one click on a source box and one on a target box. Boxes are kept in
 * uuid-keyed maps plus uuid lists in creation order, and lines in a uuid-keyed map. Shapes call
 * back through the ILineCanvas methods to select themselves, mark the window dirty, look up peers
 * and redraw attached lines. load fills the collections from an OrgCanvasModel and getModel writes
 * them back into that same object; setEditable empties the canvas, so calling it after load
 * discards what was loaded.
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
import utility.node.canvas.dao.OrgCanvasModel;
import utility.node.datapane.LineDataPane;
import utility.node.datapane.org.FamilyDataPane;
import utility.node.datapane.org.TelaDataPane;
import utility.node.editor.IWindow;
import utility.node.shape.dao.LineShapeModel;
import utility.node.shape.editor.IEditorShape;
import utility.node.shape.editor.line.ILineShape;
import utility.node.shape.editor.line.LineShape;
import utility.node.shape.editor.rect.ILineRectShape;
import utility.node.shape.org.FamilyShape;
import utility.node.shape.org.TelaShape;
import utility.node.shape.org.dao.FamilyShapeModel;
import utility.node.shape.org.dao.TelaShapeModel;

public class OrgCanvasPane extends HBox implements ILineCanvas {
    /**
     * Owning window; it receives fireDirty after each change and is handed to the three data
     * panes.
     */
    private IWindow listener;
    private ScrollPane rootPane;
    private Pane canvas;
    /**
     * The layers are added to the canvas in order 1 to 4, so lines (layer3) draw over family boxes
     * (layer1) and tela boxes (layer2), and the preview line (layer4) draws over everything.
     */
    private Group layer1;
    private Group layer2;
    private Group layer3;
    private Group layer4;
    private ToggleButton familyButton;
    private ToggleButton telaButton;
    private ToggleButton lineButton;
    private Button deleteButtn;
    /**
     * Set by load and reused by getModel, which overwrites its three item lists and returns the
     * same object.
     */
    private OrgCanvasModel canvasModel;
    // 編集するアイテムリスト
    private ArrayList<String> familyShapeIndexList = new ArrayList<>();
    /**
     * Every family box appears here and in familyShapeIndexList under the same uuid; the list
     * keeps creation order, which isOnBox walks backwards. The tela pair follows the same rule.
     */
    private LinkedHashMap<String, ILineRectShape> familyShapeMap = new LinkedHashMap<>();
    private ArrayList<String> telaShapeIndexList = new ArrayList<>();
    private LinkedHashMap<String, ILineRectShape> telaShapeMap = new LinkedHashMap<>();
    /**
     * Each box also records its line uuids through addLine, so both sides must change together, as
     * line creation and removeLine do.
     */
    private LinkedHashMap<String, ILineShape> lineList = new LinkedHashMap<>();

    private FamilyDataPane familyDataPane;
    private TelaDataPane telaDataPane;
    private LineDataPane lineDataPane;
    /**
     * Currently selected shape or null; only its data pane is visible.
     */
    private IEditorShape selectItem;
    // 線用の情報
    private boolean isLineDraw = false;
    /**
     * Preview line running from the first click to the pointer, visible only while isLineDraw is
     * true.
     */
    private Line dummyLine;
    /**
     * Start box picked by the first click in line mode; targetShape is the end box and overShape
     * is the box currently highlighted under the pointer.
     */
    private ILineRectShape sourceShape;
    private ILineRectShape targetShape;
    private ILineRectShape overShape;
    // 画面の移動を行っているか
    private boolean isScreenDrag = false;
    /**
     * Screen position at the last press; the click handler also uses it to tell a click from the
     * end of a pan. vvalue and hvalue hold the scroll positions at that press.
     */
    private double dragStartX;
    private double dragStartY;
    private double vvalue;
    private double hvalue;


    public OrgCanvasPane(IWindow listener) {
        this.listener = listener;

        setPrefWidth(3000);
        setPrefHeight(1000);

        rootPane = new ScrollPane();
        this.getChildren().add(rootPane);
        rootPane.setPrefWidth(3000);
        rootPane.setPrefHeight(1000);

        canvas = new Pane();
        rootPane.setContent(canvas);
        canvas.setStyle("-fx-background-color: white;");
        // The canvas starts at 3000 by 1000 and is only enlarged through setCanvasSize.
        canvas.setPrefWidth(3000);
        canvas.setPrefHeight(1000);
        canvas.setOnMousePressed(e -> {
            // The press stores the pan baseline, and the drag handler offsets from it.
            dragStartX = e.getScreenX();
            dragStartY = e.getScreenY();
            vvalue = rootPane.getVvalue();
            hvalue = rootPane.getHvalue();
            isScreenDrag = true;
        });
        canvas.setOnMouseDragged(e -> {
            // isScreenDrag is set by every press that reaches this canvas handler, so a drag begun
            // there always pans.
            if (selectItem == null || isScreenDrag) {
                // The screen offset is scaled by 1.8 over the canvas size. Moving the mouse 500
                // pixels left on a 3000-wide canvas gives h = 500 * 1.8 / 3000 = 0.3, so hvalue
                // rises by 0.3 of its range.
                double h = (dragStartX - e.getScreenX()) * 1.8 / canvas.getBoundsInLocal().getWidth();
                double v = (dragStartY - e.getScreenY()) * 1.8 / canvas.getBoundsInLocal().getHeight();
                rootPane.setVvalue(vvalue + v);
                rootPane.setHvalue(hvalue + h);
            }

            // Stops the drag from propagating to parent nodes.
            e.consume();
        });
        canvas.setOnMouseReleased(e -> {
            isScreenDrag = false;
        });

        canvas.setOnMouseMoved(e -> {
            if (lineButton.isSelected()) {
                ILineRectShape onBox = isOnBox(e.getX(), e.getY());
                if (onBox != null) {
                    // The old box is exited before the new one is highlighted, so at most one box
                    // carries the hover state.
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
                    dummyLine.setEndX(e.getX());
                    dummyLine.setEndY(e.getY());
                }
            }
        });
        canvas.setOnMouseClicked(e -> {
            // A click whose point is more than 1.0 from the press point is the end of a pan, not a
            // click, and is ignored.
            if (Utility.getDistance(e.getScreenX(), e.getScreenY(), dragStartX, dragStartY) > 1.0) {
                return;
            }

            if (lineButton.isSelected()) {
                if (!isLineDraw) {
                    // Only a click inside a box starts a line, and the preview begins at the click
                    // point. Clicks on empty canvas do nothing.
                    sourceShape = isOnBox(e.getX(), e.getY());
                    if (sourceShape != null) {
                        dummyLine.setVisible(true);
                        dummyLine.setStartX(e.getX());
                        dummyLine.setStartY(e.getY());
                        dummyLine.setEndX(e.getX());
                        dummyLine.setEndY(e.getY());
                        isLineDraw = true;
                    }
                } else {
                    targetShape = isOnBox(e.getX(), e.getY());
                    if (targetShape != null) {
                        // The new line is connected to both boxes, registered on both sides and in
                        // lineList, and placed on layer3 above the boxes.
                        LineShape shape = new LineShape(this);
                        shape.commitLine(sourceShape, targetShape);
                        sourceShape.addLine(shape.getUuid());
                        targetShape.addLine(shape.getUuid());
                        lineList.put(shape.getUuid(), shape);
                        layer3.getChildren().add(shape);

                        dummyLine.setVisible(false);
                        isLineDraw = false;
                        // Releasing the toggle fires the selectedProperty listener, which also
                        // clears sourceShape.
                        lineButton.setSelected(false);
                        targetShape.exited();
                    } else {
                        // A click off any box keeps the preview alive, except a primary double
                        // click, which cancels it.
                        if (e.getButton().equals(MouseButton.PRIMARY)) {
                            if (e.getClickCount() >= 2) {
                                dummyLine.setVisible(false);
                                isLineDraw = false;
                            }
                        }
                    }
                }
            } else if (familyButton.isSelected()) {
                // ライセンス未登録時は作成数を制限する
                if (!Utility.isProductVersion(familyShapeIndexList.size())) {
                    Alert alert = new Alert(Alert.AlertType.INFORMATION);
                    alert.initOwner(getScene().getWindow());
                    alert.initModality(Modality.WINDOW_MODAL);
                    alert.setTitle("確認");
                    alert.setContentText("ライセンスキーが登録されていないため制限がかかっています");
                    alert.showAndWait();
                    return;
                }

                FamilyShape shape = new FamilyShape(this);
                // The box is placed at the click point and selected so its data pane opens. The
                // toggle is released so the next click does not create another box.
                shape.setLayout(e.getX(), e.getY());
                layer1.getChildren().add(shape);
                familyShapeMap.put(shape.getUuid(), shape);
                familyShapeIndexList.add(shape.getUuid());
                selectShape(shape);
                familyButton.setSelected(false);
                listener.fireDirty();
            } else if (telaButton.isSelected()) {
                // ライセンス未登録時は作成数を制限する
                if (!Utility.isProductVersion(telaShapeIndexList.size())) {
                    Alert alert = new Alert(Alert.AlertType.INFORMATION);
                    alert.initOwner(getScene().getWindow());
                    alert.initModality(Modality.WINDOW_MODAL);
                    alert.setTitle("確認");
                    alert.setContentText("ライセンスキーが登録されていないため制限がかかっています");
                    alert.showAndWait();
                    return;
                }

                TelaShape shape = new TelaShape(this);
                shape.setLayout(e.getX(), e.getY());
                layer2.getChildren().add(shape);
                telaShapeMap.put(shape.getUuid(), shape);
                telaShapeIndexList.add(shape.getUuid());
                selectShape(shape);
                telaButton.setSelected(false);
                listener.fireDirty();
            } else {
                // A click with no toggle active clears the selection and hides the data panes.
                clearShapeClick();
            }
            e.consume();
        });

        VBox box = new VBox();
        box.setPadding(new Insets(5, 5, 5, 5));
        box.setSpacing(5);
        box.setMinWidth(70);
        familyButton = new ToggleButton("カテゴリ");
        telaButton = new ToggleButton("組織");
        lineButton = new ToggleButton("直線");
        // Starting line mode drops any current selection.
        lineButton.setOnAction(e -> {
            clearShapeClick();
        });
        lineButton.selectedProperty().addListener((observable, oldValue, newValue) -> {
            // Any deselection cancels a line in progress, whether it comes from another toggle in
            // the group, from completing a line, or from setEditable.
            if (!newValue) {
                // 直線描画を中止する
                isLineDraw = false;
                sourceShape = null;
                dummyLine.setVisible(false);
            }
        });
        deleteButtn = new Button("削除");
        deleteButtn.setOnAction(e -> {
            if (selectItem instanceof FamilyShape) {
                // Attached lines are removed first, over a copy of the id list, because removeLine
                // asks this box to drop each id.
                for (String lineID : new ArrayList<String>(((FamilyShape)selectItem).getRelationLine())) {
                    removeLine(lineID);
                }
                familyShapeIndexList.remove(selectItem.getUuid());
                familyShapeMap.remove(selectItem.getUuid());
                layer1.getChildren().remove(selectItem);
                listener.fireDirty();
            } else if (selectItem instanceof TelaShape){
                for (String lineID : new ArrayList<String>(((TelaShape)selectItem).getRelationLine())) {
                    removeLine(lineID);
                }
                telaShapeIndexList.remove(selectItem.getUuid());
                telaShapeMap.remove(selectItem.getUuid());
                layer2.getChildren().remove(selectItem);
                listener.fireDirty();
            } else if (selectItem instanceof ILineShape){
                removeLine(selectItem.getUuid());
                // Deleting a line also clears the selection and hides its data pane.
                clearShapeClick();
                listener.fireDirty();
            }
        });
        // The group makes the three toggles mutually exclusive, so at most one creation mode is
        // active. All three may be off.
        ToggleGroup group = new ToggleGroup();
        familyButton.setToggleGroup(group);
        telaButton.setToggleGroup(group);
        lineButton.setToggleGroup(group);
        box.getChildren().addAll(familyButton, telaButton, lineButton, deleteButtn);
        this.getChildren().add(box);

        // The data panes take the listener, so this runs after it is assigned.
        createDataPane();

        layer1 = new Group();
        canvas.getChildren().add(layer1);
        layer2 = new Group();
        canvas.getChildren().add(layer2);
        layer3 = new Group();
        canvas.getChildren().add(layer3);
        layer4 = new Group();
        canvas.getChildren().add(layer4);
        dummyLine = new Line();
        dummyLine.setVisible(false);
        layer4.getChildren().add(dummyLine);

        // The pane starts read-only; this call needs the layers and buttons created above.
        setEditable(false);
    }

    @Override
    public void setEditable(boolean edit) {
        layer1.getChildren().clear();
        layer2.getChildren().clear();
        layer3.getChildren().clear();
        familyShapeIndexList.clear();
        familyShapeMap.clear();
        telaShapeIndexList.clear();
        telaShapeMap.clear();
        lineList.clear();
        familyButton.setSelected(false);
        telaButton.setSelected(false);
        lineButton.setSelected(false);
        if (edit) {
            familyButton.setDisable(false);
            telaButton.setDisable(false);
            lineButton.setDisable(false);
            deleteButtn.setDisable(false);
        } else {
            familyButton.setDisable(true);
            telaButton.setDisable(true);
            lineButton.setDisable(true);
            deleteButtn.setDisable(true);
        }
    }

    /**
     * Hit test that tries tela boxes newest first, then family boxes newest first, and returns the
     * first box containing the point. A tela box lying over a family box therefore wins. Returns
     * null when no box contains the point.
     */
    private ILineRectShape isOnBox(double x, double y) {
        for(ListIterator itr = telaShapeIndexList.listIterator(telaShapeIndexList.size());itr.hasPrevious();){
            String key = (String)itr.previous();
            ILineRectShape shape = telaShapeMap.get(key);
            if (shape instanceof TelaShape) {
                if (shape.contains(x, y)) {
                    return shape;
                }
            }
        }
        for(ListIterator itr = familyShapeIndexList.listIterator(familyShapeIndexList.size());itr.hasPrevious();){
            String key = (String)itr.previous();
            ILineRectShape shape = familyShapeMap.get(key);
            if (shape instanceof FamilyShape) {
                if (shape.contains(x, y)) {
                    return shape;
                }
            }
        }
        return null;
    }

    /**
     * Each pane is created hidden and exposed through the getters below. selectShape shows one at
     * a time.
     */
    private void createDataPane() {
        familyDataPane = new FamilyDataPane(listener);
        familyDataPane.setPaneVisible(false);
        telaDataPane = new TelaDataPane(listener);
        telaDataPane.setPaneVisible(false);
        lineDataPane = new LineDataPane(listener);
        lineDataPane.setPaneVisible(false);
    }

    private void hideDataPane() {
        familyDataPane.setPaneVisible(false);
        telaDataPane.setPaneVisible(false);
        lineDataPane.setPaneVisible(false);
    }

    /**
     * Deselects the current shape, forgets it and hides all data panes.
     */
    private void clearShapeClick() {
        if (selectItem != null) {
            selectItem.setSelect(false);
        }
        selectItem = null;
        hideDataPane();
    }

    public FamilyDataPane getFamilyDataPane(){
        return familyDataPane;
    }
    public TelaDataPane getTelaDataPane(){
        return telaDataPane;
    }
    public LineDataPane getLineDataPane(){
        return lineDataPane;
    }

    /**
     * Precondition: lineID is in lineList. Each endpoint is looked up in the family map first,
     * then the tela map, and is told to drop the line. An endpoint found in neither map is
     * skipped. Finally the line leaves lineList and layer3.
     */
    private void removeLine(String lineID) {
        ILineShape lineShape = lineList.get(lineID);

        ILineRectShape source = null;
        if (familyShapeMap.containsKey(lineShape.getSourceShapeID())) {
            source = familyShapeMap.get(lineShape.getSourceShapeID());
            if (source != null) {
                source.removeLine(lineID);
            }
        } else if (telaShapeMap.containsKey(lineShape.getSourceShapeID())) {
            source = telaShapeMap.get(lineShape.getSourceShapeID());
            if (source != null) {
                source.removeLine(lineID);
            }
        }

        ILineRectShape target = null;
        if (familyShapeMap.containsKey(lineShape.getTargetShapeID())) {
            target = familyShapeMap.get(lineShape.getTargetShapeID());
            if (target != null) {
                target.removeLine(lineID);
            }
        } else if (telaShapeMap.containsKey(lineShape.getTargetShapeID())) {
            target = telaShapeMap.get(lineShape.getTargetShapeID());
            if (target != null) {
                target.removeLine(lineID);
            }
        }

        lineList.remove(lineShape.getUuid());
        layer3.getChildren().remove(lineShape);
    }

    //---------------------------------------------------------------------------
    // Model Data Get/Set
    //---------------------------------------------------------------------------
    public void load(OrgCanvasModel model) {
        canvasModel = model;

        for (Map.Entry<String, FamilyShapeModel> entry:canvasModel.getFamilyItemList().entrySet()) {
            FamilyShape shape = new FamilyShape(this);
            shape.load(entry.getValue());
            layer1.getChildren().add(shape);
            familyShapeMap.put(shape.getUuid(), shape);
            familyShapeIndexList.add(shape.getUuid());
        }
        for (Map.Entry<String, TelaShapeModel> entry:canvasModel.getTelaItemList().entrySet()) {
            TelaShape shape = new TelaShape(this);
            shape.load(entry.getValue());
            layer2.getChildren().add(shape);
            telaShapeMap.put(shape.getUuid(), shape);
            telaShapeIndexList.add(shape.getUuid());
        }
        for (Map.Entry<String, LineShapeModel> entry:canvasModel.getLineItemList().entrySet()) {
            LineShape shape = new LineShape(this);
            shape.load(entry.getValue());
            lineList.put(entry.getKey(), shape);
            layer3.getChildren().add(shape);
        }
    }

    // 更新用に情報を取得する
    public OrgCanvasModel getModel() {
        LinkedHashMap<String, FamilyShapeModel> familyItemList = new LinkedHashMap<>();
        for (Map.Entry<String, ILineRectShape> entry:familyShapeMap.entrySet()) {
            if (entry.getValue() instanceof FamilyShape) {
                FamilyShapeModel itemModel = ((FamilyShape) entry.getValue()).getModel();
                familyItemList.put(itemModel.getUuid(), itemModel);
            }
        }
        canvasModel.setFamilyItemList(familyItemList);
        LinkedHashMap<String, TelaShapeModel> telaItemList = new LinkedHashMap<>();
        for (Map.Entry<String, ILineRectShape> entry:telaShapeMap.entrySet()) {
            if (entry.getValue() instanceof TelaShape) {
                TelaShapeModel itemModel = ((TelaShape) entry.getValue()).getModel();
                telaItemList.put(itemModel.getUuid(), itemModel);
            }
        }
        canvasModel.setTelaItemList(telaItemList);
        LinkedHashMap<String, LineShapeModel> lineItemList = new LinkedHashMap<>();
        for (Map.Entry<String, ILineShape> entry:lineList.entrySet()) {
            if (entry.getValue() instanceof LineShape) {
                LineShapeModel itemModel = ((LineShape) entry.getValue()).getModel();
                lineItemList.put(itemModel.getUuid(), itemModel);
            }
        }
        canvasModel.setLineItemList(lineItemList);
        return canvasModel;
    }

    @Override
    public void setCanvasSize(double w, double h) {
        if (w > canvas.getWidth()) {
            canvas.setPrefWidth(w);
        }
        if (h > canvas.getHeight()) {
            canvas.setPrefHeight(h);
        }
    }

    @Override
    public void selectShape(IEditorShape shape) {
        hideDataPane();
        if (selectItem != null) {
            selectItem.setSelect(false);
        }
        selectItem = shape;
        selectItem.setSelect(true);
        if (selectItem instanceof FamilyShape) {
            familyDataPane.setPaneVisible(true);
            familyDataPane.load((FamilyShape) selectItem);
        } else if (selectItem instanceof TelaShape){
            telaDataPane.setPaneVisible(true);
            telaDataPane.load((TelaShape) selectItem);
        } else if (selectItem instanceof LineShape){
            lineDataPane.setPaneVisible(true);
            lineDataPane.load((LineShape) selectItem);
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
        if (lineButton.isSelected() || telaButton.isSelected() || familyButton.isSelected()) {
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
    public void lineRedraw( String lineID) {
        ILineShape lineShape = lineList.get(lineID);

        ILineRectShape source = null;
        if (familyShapeMap.containsKey(lineShape.getSourceShapeID())) {
            source = familyShapeMap.get(lineShape.getSourceShapeID());
        } else if (telaShapeMap.containsKey(lineShape.getSourceShapeID())) {
            source = telaShapeMap.get(lineShape.getSourceShapeID());
        }
        ILineRectShape target = null;
        if (familyShapeMap.containsKey(lineShape.getTargetShapeID())) {
            target = familyShapeMap.get(lineShape.getTargetShapeID());
        } else if (telaShapeMap.containsKey(lineShape.getTargetShapeID())) {
            target = telaShapeMap.get(lineShape.getTargetShapeID());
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
        } else if (telaShapeMap.containsKey(uuid)) {
            return telaShapeMap.get(uuid);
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
