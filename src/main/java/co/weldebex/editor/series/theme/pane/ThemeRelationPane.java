/*
 * Runs an editor where theme rectangles are placed on a scrollable white canvas and joined by
 * relation lines, with a column of toggle buttons choosing what a canvas click does. The canvas
 * mouse handlers share state. A press records the screen point and scroll values, a drag pans the
 * view, and a move highlights the rectangle under the pointer and stretches a preview line. A
 * click picks a line's first or second rectangle, adds a shape, or clears the selection. Shapes
 * live in a uuid map plus an add-order list, and lines live in their own map. load and getModel
 * convert between these and a ThemeRelationModel, so load must run before getModel.
 */
package co.weldebex.editor.series.theme.pane;

import co.weldebex.dao.series.theme.ThemeRelationModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.ListIterator;
import java.util.Map;

import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.scene.Group;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Line;
import javafx.stage.Modality;

import utility.Utility;
import utility.node.canvas.ILineCanvas;
import utility.node.datapane.theme.ThemeDataPane;
import utility.node.editor.IWindow;
import utility.node.shape.dao.LineShapeModel;
import utility.node.shape.editor.IEditorShape;
import utility.node.shape.editor.line.ILineShape;
import utility.node.shape.editor.line.LineShape;
import utility.node.shape.editor.rect.ILineRectShape;
import utility.node.shape.theme.ThemeShape;
import utility.node.shape.theme.dao.ThemeShapeModel;

/**
 * 画面エディタペイン
 *
 */
public class ThemeRelationPane extends HBox implements ILineCanvas {
    /**
     * Parent window that receives dirty notifications and is handed to the data pane.
     */
    private IWindow listener;

    private ScrollPane rootPane;
    private Pane canvas;
    /**
     * layer1 holds theme shapes, layer3 relation lines and layer4 the preview line; they are added
     * to the canvas in that order, so lines draw above shapes and the preview draws above both.
     */
    private Group layer1, layer3, layer4;

    private ToggleButton themeButton;
    private ToggleButton lineButton;
    private Button deleteButtn;

    private ThemeRelationModel canvasModel;

    // 画面要素リスト
    private ArrayList<String> themeShapeIndexList = new ArrayList<>();
    /**
     * Shapes keyed by uuid; themeShapeIndexList holds the same uuids in the order they were added,
     * which isOnBox uses to find the topmost hit.
     */
    private LinkedHashMap<String, ILineRectShape> themeShapeMap = new LinkedHashMap<>();

    /**
     * Lines keyed by uuid; a new line uses its own uuid, while load uses the key from the model's
     * line map.
     */
    private LinkedHashMap<String, ILineShape> lineList = new LinkedHashMap<>();

    private ThemeDataPane themeDataPane;

    // UI
    private IEditorShape selectItem;
    /**
     * True from a valid first click in line mode until the line is made or cancelled; dummyLine is
     * visible for the same span.
     */
    private boolean isLineDraw = false;
    private Line dummyLine;
    private ILineRectShape sourceShape;
    private ILineRectShape targetShape;

    /**
     * Rectangle currently highlighted under the pointer in line mode, kept so exited() runs once
     * when the pointer leaves it rather than on every move.
     */
    private ILineRectShape overShape;

    /**
     * Set on press and cleared on release; dragStartX/Y and vvalue/hvalue are the screen point and
     * scroll positions captured at that press.
     */
    private boolean isScreenDrag = false;
    private double dragStartX, dragStartY;
    private double vvalue, hvalue;


    /**
     * 画面エディタ
     */
    public ThemeRelationPane(IWindow listener) {
        this.listener = listener;

        setPrefWidth(3000);
        setPrefHeight(1000);
        {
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

                // The recorded press point also serves the click handler, which compares it with
                // the click point to tell a click from the end of a pan.
                canvas.setOnMousePressed((MouseEvent event) -> {
                    // スクリーンのドラッグ制御
                    dragStartX = event.getScreenX();
                    dragStartY = event.getScreenY();

                    vvalue = rootPane.getVvalue();
                    hvalue = rootPane.getHvalue();

                    isScreenDrag = true;
                });
                canvas.setOnMouseDragged((MouseEvent event) -> {
                    // スクリーンのドラッグ制御
                    if (selectItem == null || isScreenDrag) {
                        double wh = canvas.getBoundsInLocal().getWidth();
                        double hh = canvas.getBoundsInLocal().getHeight();
                        double h = 1.8;

                        // The pointer offset is scaled by 1.8 over the canvas size. Moving up 100
                        // px on a 1000 px tall canvas gives vratio = 100 * 1.8 / 1000 = 0.18, so
                        // the view scrolls down as the content follows the pointer.
                        double vratio = (dragStartY - event.getScreenY()) * h / hh;
                        double hratio = (dragStartX - event.getScreenX()) * h / wh;

                        rootPane.setVvalue(vvalue + vratio);
                        rootPane.setHvalue(hvalue + hratio);
                    }

                    // Consumed so the drag does not also reach the enclosing HBox.
                    event.consume();
                });
                canvas.setOnMouseReleased((MouseEvent event) -> {
                    isScreenDrag = false;
                });

                canvas.setOnMouseMoved((MouseEvent event) -> {
                    if (lineButton.isSelected()) {
                        // 矩形にオンしている場合の選択枠表示
                        ILineRectShape onBox = isOnBox(event.getX(), event.getY());
                        if (onBox != null) {
                            // Skips re-highlighting while the pointer stays inside the same
                            // rectangle; moving to another one first un-highlights the old one.
                            if (!onBox.equals(overShape)) {
                                // どこか別の矩形にある場合
                                if (overShape != null) {
                                    overShape.exited();
                                }

                                onBox.overShape();
                                overShape = onBox;
                            }
                        } else {
                            // 矩形にない場合
                            if (overShape != null) {
                                overShape.exited();
                                overShape = null;
                            }
                        }

                        // While a line is being drawn, the preview's end follows the pointer.
                        if (isLineDraw) {
                            dummyLine.setEndX(event.getX());
                            dummyLine.setEndY(event.getY());
                        }
                    }
                });
                canvas.setOnMouseClicked((MouseEvent event) -> {
                    // A click more than 1 px from the last press ends a pan and is ignored. For
                    // example, press at (100,100) and release at (103,100) gives a distance of 3.
                    if (Utility.getDistance(event.getScreenX(), event.getScreenY(), dragStartX, dragStartY) > 1) {
                        return;
                    }

                    if (lineButton.isSelected()) {
                        // 線を引く
                        if (!isLineDraw) {
                            // 第一点の選択
                            sourceShape = isOnBox(event.getX(), event.getY());
                            if (sourceShape != null) {
                                // 矩形内にある場合
                                dummyLine.setVisible(true);
                                dummyLine.setStartX(event.getX());
                                dummyLine.setStartY(event.getY());
                                dummyLine.setEndX(event.getX());
                                dummyLine.setEndY(event.getY());

                                isLineDraw = true;
                            }
                        } else {
                            // 第二点の選択
                            targetShape = isOnBox(event.getX(), event.getY());
                            if (targetShape != null) {

                                // 既に線が存在している場合は除外
                                if (!sourceShape.isLine(targetShape.getUuid())) {
                                    // 線を生成
                                    LineShape shape = new LineShape(ThemeRelationPane.this);
                                    // After the line is positioned, both ends record its uuid so
                                    // removeLine and shape deletion can find it later.
                                    shape.commitLine(sourceShape, targetShape);
                                    sourceShape.addLine(shape.getUuid());
                                    targetShape.addLine(shape.getUuid());

                                    lineList.put(shape.getUuid(), shape);
                                    layer3.getChildren().add(shape);

                                    // 終了
                                    dummyLine.setVisible(false);
                                    isLineDraw = false;

                                    // 直線ボタンを外す
                                    lineButton.setSelected(false);

                                    // Drops the hover highlight left on the target by the move
                                    // handler.
                                    targetShape.exited();
                                }
                            } else {
                                // キャンセル
                                if (event.getButton().equals(MouseButton.PRIMARY)) {
                                    if (event.getClickCount() >= 2) {
                                        dummyLine.setVisible(false);
                                        isLineDraw = false;
                                    }
                                }
                            }
                        }

                    } else if (themeButton.isSelected()) {
                        // Utility.isProductVersion is given the current shape count; when it
                        // returns false, a window-modal information alert is shown and no shape is
                        // added.
                        if (!Utility.isProductVersion(themeShapeIndexList.size())) {
                            Alert alert = new Alert(Alert.AlertType.INFORMATION);
                            alert.initOwner(ThemeRelationPane.this.getScene().getWindow());

                            // ウィンドウモーダル
                            alert.initModality(Modality.WINDOW_MODAL);

                            alert.setTitle("確認");
                            alert.setContentText("ライセンスキーが登録されていないため制限がかかっています");
                            alert.showAndWait();
                            return;
                        }

                        // 要素を生成
                        ThemeShape shape = new ThemeShape(ThemeRelationPane.this);
                        // A new shape gets a default type and label, is placed at the click point
                        // and becomes the selection.
                        shape.setThemeType("メッセージ");
                        shape.setThemeLabel("メッセージ");
                        shape.setLayout(event.getX(), event.getY());

                        // 追加する
                        layer1.getChildren().add(shape);

                        // リストに追加
                        themeShapeMap.put(shape.getUuid(), shape);
                        themeShapeIndexList.add(shape.getUuid());

                        // 選択する
                        selectShape(shape);

                        // Releasing the button means each click in this mode adds at most one
                        // shape.
                        themeButton.setSelected(false);

                        // データが更新されました
                        listener.fireDirty();
                    } else {
                        // 選択を解除する
                        clearShapeClick();
                    }

                    event.consume();
                });
            }

            VBox box = new VBox();
            box.setPadding(new Insets(5, 5, 5, 5));
            box.setSpacing(5);
            box.setMinWidth(70);
            {
                themeButton = new ToggleButton("要素");
                lineButton = new ToggleButton("直線");

                // Pressing the line button drops any current selection before line picking starts.
                lineButton.setOnAction((ActionEvent event) -> {
                    clearShapeClick();
                });
                lineButton.selectedProperty().addListener((observable, oldValue, newValue) -> {
                    // Runs on any deselection, including when the ToggleGroup switches to
                    // themeButton and when setEditable clears the buttons.
                    if (!newValue) {
                        // 直線描画を中止する
                        isLineDraw = false;
                        sourceShape = null;
                        dummyLine.setVisible(false);
                    }
                });

                deleteButtn = new Button("削除");
                deleteButtn.setOnAction((ActionEvent event) -> {
                    if (selectItem instanceof ThemeShape) {
                        // 関連線を削除する
                        for (String s : new ArrayList<String>(((ThemeShape) selectItem).getRelationLine())) {
                            removeLine(s);
                        }

                        // リストから削除
                        themeShapeIndexList.remove(selectItem.getUuid());
                        themeShapeMap.remove(selectItem.getUuid());

                        // UIから削除
                        layer1.getChildren().remove(selectItem);

                        // データが更新されました
                        listener.fireDirty();
                    } else if (selectItem instanceof ILineShape) {
                        // A line is removed from both end rectangles, the line map and layer3
                        // before the selection is cleared.
                        removeLine(selectItem.getUuid());

                        // 選択を解除する
                        clearShapeClick();

                        // データが更新されました
                        listener.fireDirty();
                    }
                });

                // The group makes the two modes mutually exclusive; delete is a plain button
                // outside it.
                ToggleGroup group = new ToggleGroup();
                themeButton.setToggleGroup(group);
                lineButton.setToggleGroup(group);

                box.getChildren().addAll(themeButton, lineButton, deleteButtn);
            }

            getChildren().add(box);
        }

        // データペインを生成する
        createDataPane();

        // The layers are created after the handlers are registered; this works because the
        // handlers only run on later events.
        layer1 = new Group();
        canvas.getChildren().add(layer1);
        layer3 = new Group();
        canvas.getChildren().add(layer3);
        layer4 = new Group();
        canvas.getChildren().add(layer4);

        // ドラッグダミーの線を生成する
        dummyLine = new Line();
        dummyLine.setVisible(false);
        layer4.getChildren().add(dummyLine);

        // クリア
        setEditable(false);
    }

    @Override
    public void setEditable(boolean editable) {
        // Only layer1 and layer3 are cleared, so the preview line in layer4 survives.
        layer1.getChildren().clear();
        layer3.getChildren().clear();

        themeShapeIndexList.clear();
        themeShapeMap.clear();
        lineList.clear();

        // 選択をクリアする
        themeButton.setSelected(false);
        lineButton.setSelected(false);

    }

    /*
     * 指定座標にある要素を取得する
     */
    private ILineRectShape isOnBox(double x, double y) {
        // Walks from the last added uuid backwards. With shapes A then B overlapping at the point,
        // the list is [A, B], so B is tested first and returned. Only ThemeShape entries are
        // hit-tested; null means the point is on no rectangle.
        ListIterator<String> iterator = themeShapeIndexList.listIterator(themeShapeIndexList.size());

        while (iterator.hasPrevious()) {
            String s = iterator.previous();
            ILineRectShape shape = themeShapeMap.get(s);

            if (shape instanceof ThemeShape) {
                if (shape.contains(x, y)) {
                    return shape;
                }
            }
        }

        return null;
    }

    /*
     * プロパティ用のデータペインを生成する
     */
    private void createDataPane() {
        // Built hidden; the parent gets it through getFamilyDataPane and it is shown only when a
        // theme shape is selected.
        themeDataPane = new ThemeDataPane(listener);
        themeDataPane.setPaneVisible(false);
    }

    /*
     * プロパティ用のデータペインを非表示にする
     */
    private void hideDataPane() {
        themeDataPane.setPaneVisible(false);
    }

    /*
     * 画面・処理要素の選択クリア
     */
    private void clearShapeClick() {
        // Leaves the delete button's enabled state unchanged; only the selection and the data pane
        // are reset.
        if (selectItem != null) {
            selectItem.setSelect(false);
        }
        selectItem = null;
        hideDataPane();
    }

    /**
     * プロパティ用のデータペインを取得する
     */
    public ThemeDataPane getFamilyDataPane() {
        return themeDataPane;
    }

    /**
     * 処理線の削除
     */
    private void removeLine(String s) {
        // Each end is detached only if its uuid is still in the shape map, then the line leaves
        // lineList and layer3.
        ILineShape shape = lineList.get(s);

        // 画面要素、処理要素から削除
        ILineRectShape sourceShape = null;
        if (themeShapeMap.containsKey(shape.getSourceShapeID())) {
            sourceShape = themeShapeMap.get(shape.getSourceShapeID());
            if (sourceShape != null) {
                sourceShape.removeLine(s);
            }
        }

        ILineRectShape targetShape = null;
        if (themeShapeMap.containsKey(shape.getTargetShapeID())) {
            targetShape = themeShapeMap.get(shape.getTargetShapeID());
            if (targetShape != null) {
                targetShape.removeLine(s);
            }
        }

        // 線の削除
        lineList.remove(shape.getUuid());

        // UIから消す
        layer3.getChildren().remove(shape);
    }

    /**
     * 指定モデルからペインをロード
     */
    public void load(ThemeRelationModel canvasModel) {
        // The model is kept so getModel can write back into the same object later.
        this.canvasModel = canvasModel;

        // Replaces all current content: shapes are registered before any line is built, and both
        // keep the model map's iteration order.
        layer1.getChildren().clear();
        themeShapeMap.clear();
        themeShapeIndexList.clear();
        layer3.getChildren().clear();
        lineList.clear();

        // 画面要素を展開する
        for (Map.Entry<String, ThemeShapeModel> entryItem : this.canvasModel.getThemeItemList().entrySet()) {
            ThemeShape shape = new ThemeShape(this);
            shape.load(entryItem.getValue());
            layer1.getChildren().add(shape);
            themeShapeMap.put(shape.getUuid(), shape);
            themeShapeIndexList.add(shape.getUuid());

        }

        // 処理線を展開する
        for (Map.Entry<String, LineShapeModel> entryItem : this.canvasModel.getLineItemList().entrySet()) {
            LineShape shape = new LineShape(this);
            shape.load(entryItem.getValue());

            lineList.put(entryItem.getKey(), shape);
            layer3.getChildren().add(shape);
        }
    }

    /**
     * 指定ペインからモデルを取得
     */
    public ThemeRelationModel getModel() {
        // Maps are rebuilt from the live shapes and keyed by each model's own uuid, replaced on
        // the stored model, and the same model object is returned.
        LinkedHashMap<String, ThemeShapeModel> themeItemMap = new LinkedHashMap<>();
        for (Map.Entry<String, ILineRectShape> entryItem : themeShapeMap.entrySet()) {
            if (entryItem.getValue() instanceof ThemeShape) {
                ThemeShapeModel model = ((ThemeShape) entryItem.getValue()).getModel();
                themeItemMap.put(model.getUuid(), model);
            }
        }
        canvasModel.setThemeItemList(themeItemMap);

        LinkedHashMap<String, LineShapeModel> lineItemMap = new LinkedHashMap<>();
        for (Map.Entry<String, ILineShape> entryItem : lineList.entrySet()) {
            if (entryItem.getValue() instanceof LineShape) {
                LineShapeModel model = ((LineShape) entryItem.getValue()).getModel();
                lineItemMap.put(model.getUuid(), model);
            }
        }
        canvasModel.setLineItemList(lineItemMap);

        return this.canvasModel;
    }

    /**
     * リサイズ処理
     */
    @Override
    public void setCanvasSize(double width, double height) {

        // Only grows the canvas. With a width of 3000, asking for 2500 changes nothing, while
        // asking for 3200 sets the preferred width to 3200; height works the same way.
        double nextWidth = width;
        double nextHeight = height;

        if (nextWidth > canvas.getWidth()) {
            canvas.setPrefWidth(nextWidth);
        }

        if (nextHeight > canvas.getHeight()) {
            canvas.setPrefHeight(nextHeight);
        }
    }

    /**
     * シェイプの選択
     */
    @Override
    public void selectShape(IEditorShape selectItem) {
        // データペインを非表示にする
        hideDataPane();

        // The previous selection is cleared first so at most one item shows as selected.
        if (this.selectItem != null) {
            this.selectItem.setSelect(false);
        }
        this.selectItem = selectItem;
        this.selectItem.setSelect(true);

        // 削除を押せるようにしておく
        deleteButtn.setDisable(false);

        // 画面要素の場合
        if (this.selectItem instanceof ThemeShape) {
            themeDataPane.setPaneVisible(true);
            themeDataPane.load((ThemeShape) this.selectItem);

            // 固定要素の場合は、削除を押せなくする
            ThemeShape selectTheme = (ThemeShape) this.selectItem;
            // These four fixed uuids mark theme shapes that cannot be deleted, so delete stays
            // disabled until something else is selected.
            if (selectTheme.getUuid().equals("メインテーマ")) {
                deleteButtn.setDisable(true);
            } else if (selectTheme.getUuid().equals("メインメッセージ")) {
                deleteButtn.setDisable(true);
            } else if (selectTheme.getUuid().equals("アンチテーマ")) {
                deleteButtn.setDisable(true);
            } else if (selectTheme.getUuid().equals("アンチメッセージ")) {
                deleteButtn.setDisable(true);
            }
        }
    }

    /**
     * 親のイベントハンドラの参照を取得します
     */
    @Override
    public IWindow getWindow() {
        return listener;
    }

    /**
     * 親のイベントハンドラからデータが更新されたことを親に通知
     */
    @Override
    public void fireDirty() {
        listener.fireDirty();
    }

    /**
     * ボタンが選択されているか否か
     */
    @Override
    public boolean isButtonSelect() {
        // True while either creation mode is active.
        if (lineButton.isSelected() || themeButton.isSelected()) {
            return true;
        }
        return false;
    }

    /**
     * 直線のマウスキャプチャーが行われているか否か
     */
    @Override
    public boolean isLineDraw() {
        // True only between a valid first click and the end or cancel of line drawing.
        if (isLineDraw) {
            return true;
        }
        return false;
    }

    /**
     * 線の再描画
     */
    @Override
    public void lineRedraw(String s) {
        // Unknown ids are ignored.
        ILineShape shape = lineList.get(s);
        if (shape == null) {
            return;
        }

        ILineRectShape sourceShape = null;
        if (themeShapeMap.containsKey(shape.getSourceShapeID())) {
            sourceShape = themeShapeMap.get(shape.getSourceShapeID());
        }
        ILineRectShape targetShape = null;
        if (themeShapeMap.containsKey(shape.getTargetShapeID())) {
            targetShape = themeShapeMap.get(shape.getTargetShapeID());
        }

        // The line is drawn only when its source exists and does not overlap the target;
        // overlapping or missing ends call commitLine(null, null), which hides it.
        if ((sourceShape != null && !sourceShape.intersects(targetShape))) {
            shape.commitLine(sourceShape, targetShape);
        } else {
            // NULLをセットして非表示にする
            shape.commitLine(null, null);
        }

    }

    @Override
    public ILineRectShape getShape(String s) {
        // Null for an id not in the shape map, as for a deleted shape.
        if (themeShapeMap.containsKey(s)) {
            return themeShapeMap.get(s);
        }
        return null;
    }

    @Override
    public ILineShape getLine(String s) {
        // Null for an id not in the line map.
        if (lineList.containsKey(s)) {
            return lineList.get(s);
        }
        return null;
    }
}
