/*
 * Draws one character as a movable, resizable box on a line canvas, with a text label and a list
 * of IDs for the lines attached to it. Width and height live in two properties. The rectangles and
 * most handle circles are bound to them, so a resize only has to change a property. Mouse handlers
 * on the group record a press point, then move the box on drag or select it on a click that did
 * not move. Each handle circle's drag handler resizes from its own edge or corner. After every
 * move or resize the code redraws the attached lines and tells the canvas that something changed.
 * The shape's state can be saved to a CharShapeModel with getModel and restored with load.
 */
package utility.node.shape.character;

import co.weldebex.dao.series.character.CharacterDAO;
import co.weldebex.dao.series.character.CharacterModel;

import java.util.ArrayList;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.scene.Group;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Rectangle;

import utility.Utility;
import utility.node.canvas.ILineCanvas;
import utility.node.common.CustomLabel;
import utility.node.shape.character.dao.CharShapeModel;
import utility.node.shape.editor.line.ILineShape;
import utility.node.shape.editor.rect.ILineRectShape;
import utility.node.shape.editor.rect.IRectShape;

//キャラを表現するクラス
//拡大縮小、移動ができる。直線を引くことができる。
public class CharShape extends Group implements ILineRectShape{
    /**
     * The canvas is used for selection mode, line lookup and redraw, dirty notices, canvas sizing
     * and the window's series name.
     */
    private ILineCanvas canvas;	//キャンバスへの参照
    private Rectangle baseRect;	//基礎となるrect
    private Rectangle selectRect;	//選択時のrect
    /**
     * These starting sizes also act as the lower limit for resizing: every handle accepts a new
     * size only if it is strictly greater than them.
     */
    private double initWidth =70;	//デフォルトの幅
    private double initHight =50;	//デフォルトの高さ
    private CustomLabel label;	//テキスト

    /**
     * Eight resize handles placed clockwise from the top-left corner: corner, top middle, top
     * right, right middle, bottom right, bottom middle, bottom left, left middle.
     */
    private Circle circle1;
    private Circle circle2;
    private Circle circle3;
    private Circle circle4;
    private Circle circle5;
    private Circle circle6;
    private Circle circle7;
    private Circle circle8;

    private String uuid;
    /**
     * These two properties hold the size; both rectangles and the bound handle centers follow
     * them.
     */
    private DoubleProperty widthProperty;	//幅のプロパティ
    private DoubleProperty hightProperty;	//高さのプロパティ
    private String charFileName; //キャラクターの参照ファイル

    /**
     * IDs of the lines attached to this shape; the canvas resolves each ID to the actual line.
     */
    private ArrayList<String> lineList= new ArrayList<>(); //線への参照

    /**
     * sX/sY hold the screen point where the press started. pX/pY hold the last pointer position
     * and are updated on every drag event, so each dx/dy is only the step since the previous
     * event.
     */
    private double sX=0.0d;
    private double sY=0.0d;
    private double pX=0.0d;
    private double pY=0.0d;

    public CharShape(ILineCanvas canvas ) {
        // Delegates with an ID from Utility.getUUID(6).
        this(Utility.getUUID(6),canvas);
    }

    public CharShape(String uuid , ILineCanvas canvas ) {
        this.canvas=canvas;

        this.uuid =uuid; //ID
        widthProperty = new SimpleDoubleProperty(initWidth); //長さ
        hightProperty = new SimpleDoubleProperty(initHight); //高さ

        //四角作成
        baseRect = new Rectangle();
        baseRect.setLayoutX(0);
        baseRect.setLayoutY(0);
        // Binding keeps the box in step with the size properties, so resize handlers never touch
        // the rectangle directly.
        baseRect.widthProperty().bind(widthProperty);
        baseRect.heightProperty().bind(hightProperty);
        baseRect.setFill(Color.WHITE);
        baseRect.setStroke(Color.BLACK);
        getChildren().add(baseRect);

        //選択時の表示
        selectRect = new Rectangle();
        selectRect.setLayoutX(0);
        selectRect.setLayoutY(0);
        selectRect.widthProperty().bind(widthProperty);
        selectRect.heightProperty().bind(hightProperty);
        selectRect.setFill(Color.TRANSPARENT);
        // The selection outline starts fully transparent; setSelect swaps this style to show or
        // hide the highlight.
        selectRect.setStyle("-fx-stroke:  rgba(0 , 0, 0, 0)  ;");

        getChildren().add(selectRect);

        //キャラのテキスト作成
        label = new CustomLabel("キャラ");
        charFileName=null;
        // Centers the label for the starting 70x50 box, at (35, 25).
        label.setCenterLayout(widthProperty.get()/2, hightProperty.get()/2);
        getChildren().add(label);


        // When the canvas is not in button-select mode, a press stores its start point and
        // consumes the event. Presses on the handle circles bubble up to this group, so this
        // handler also sets the pX/pY that the handle drags read.
        setOnMousePressed((MouseEvent t) -> {
            if(canvas.isButtonSelect()==false){
                pX = t.getScreenX();
                pY = t.getScreenY();
                sX = t.getScreenX();
                sY = t.getScreenY();
                t.consume();
            }
        });
        setOnMouseDragged((MouseEvent t) -> {
            if(canvas.isButtonSelect()==false){
                // Moves by the step since the last event. The position is clamped at zero: with
                // layoutX 5 and dx -12, tx is -7 and becomes 0, so the box never leaves the
                // top-left of the canvas.
                double dx = t.getScreenX() - pX;
                double dy = t.getScreenY() - pY;
                double tx = getLayoutX() + dx;
                double ty = getLayoutY() + dy;
                if (tx < 0)
                    tx = 0;
                if (ty< 0)
                    ty = 0;
                // Goes through setLayout rather than setLayoutX/Y, so the canvas is also told
                // about the box's new far corner.
                setLayout(tx, ty);
                pX = t.getScreenX();
                pY = t.getScreenY();
                lineRedraw();
                canvas.fireDirty();
                t.consume();
            }
        });
        setOnMouseClicked((MouseEvent t) -> {
            if(canvas.isButtonSelect()==false){
                // Selects only if the release point is less than one pixel from the press point,
                // so a drag that ends a click does not also select.
                if(Utility.getDistance(sX, sY, t.getScreenX(), t.getScreenY())<1){
                    canvas.selectShape(this);
                    t.consume();
                }
            }
        });


        //サイズ変更用
        initCircle();
        setSelect(false);
    }


    //円の設定
    private void initCircle(){
        circle1 = new Circle(0, 0, 7);
        circle1.setStroke(Color.BLUE);
        circle1.setFill(Color.TRANSPARENT);
        getChildren().add(circle1);
        circle1.setOnMouseDragged((MouseEvent t) -> {
            double dx = t.getScreenX() - pX;
            double dy = t.getScreenY() - pY;
            double tx = getLayoutX() + dx;
            double ty = getLayoutY() + dy;
            // Top-left handle: the left edge moves and the width changes the other way, so the
            // right edge stays put. Example: layoutX 100, width 80, dx -10 gives layoutX 90 and
            // width 90, and the right edge stays at 180. The step is rejected if it would push the
            // box past zero or make the width 70 or less.
            if ((tx >= 0) && ((widthProperty.get() - dx) > initWidth)) {
                setLayoutX(tx);
                widthProperty.set(widthProperty.get() - dx);
            }
            if ((ty >= 0) && ((hightProperty.get() - dy) > initHight)) {
                setLayoutY(ty);
                hightProperty.set(hightProperty.get() - dy);
            }
            pX = t.getScreenX();
            pY = t.getScreenY();
            lineRedraw();
            label.setCenterLayout(widthProperty.get()/2, hightProperty.get()/2);
            canvas.fireDirty();
            t.consume();
        });


        circle2 = new Circle();
        circle2.setRadius(7);
        // Bound to half the width so the handle stays at the top-middle of the box through every
        // resize.
        circle2.centerXProperty().bind(widthProperty.divide(2));
        circle2.setCenterY(0);
        circle2.setStroke(Color.BLUE);
        circle2.setFill(Color.TRANSPARENT);
        getChildren().add(circle2);
        circle2.setOnMouseDragged((MouseEvent t) -> {
            double dy = t.getScreenY() - pY;
            double ty = getLayoutY() + dy;
            // Top-middle handle changes only the height, moving the top edge while the bottom edge
            // stays fixed.
            if ((ty >= 0) && ((hightProperty.get() - dy) > initHight)) {
                setLayoutY(ty);
                hightProperty.set(hightProperty.get() - dy);
            }
            pY = t.getScreenY();
            lineRedraw();
            label.setCenterLayout(widthProperty.get()/2, hightProperty.get()/2);
            canvas.fireDirty();
            t.consume();
        });

        circle3 = new Circle();
        circle3.setRadius(7);
        circle3.centerXProperty().bind(widthProperty);
        circle3.setCenterY(0);
        circle3.setStroke(Color.BLUE);
        circle3.setFill(Color.TRANSPARENT);
        getChildren().add(circle3);
        circle3.setOnMouseDragged((MouseEvent t) -> {
            double dx = t.getScreenX() - pX;
            double dy = t.getScreenY() - pY;
            double ty = getLayoutY() + dy;
            // Top-right handle: the width grows to the right with no layout change, while the top
            // edge works like the top-left handle.
            if ((widthProperty.get() + dx) > initWidth)
                widthProperty.set(widthProperty.get() + dx);
            if ((ty >= 0) && ((hightProperty.get() - dy) > initHight)) {
                setLayoutY(ty);
                hightProperty.set(hightProperty.get() - dy);
            }
            pX = t.getScreenX();
            pY = t.getScreenY();
            lineRedraw();
            label.setCenterLayout(widthProperty.get()/2, hightProperty.get()/2);
            canvas.fireDirty();
            t.consume();
        });

        circle4 = new Circle();
        circle4.setRadius(7);
        circle4.centerXProperty().bind(widthProperty);
        circle4.centerYProperty().bind(hightProperty.divide(2));
        circle4.setStroke(Color.BLUE);
        circle4.setFill(Color.TRANSPARENT);
        getChildren().add(circle4);
        circle4.setOnMouseDragged((MouseEvent t) -> {
            double dx = t.getScreenX() - pX;
            // Right-middle handle only adds dx to the width. Example: width 72 and dx -5 would
            // give 67, which is not over 70, so the change is ignored.
            if ((widthProperty.get() + dx) > initWidth)
                widthProperty.set(widthProperty.get() + dx);
            pX = t.getScreenX();
            lineRedraw();
            label.setCenterLayout(widthProperty.get()/2, hightProperty.get()/2);
            canvas.fireDirty();
            t.consume();
        });

        circle5 = new Circle();
        circle5.setRadius(7);
        circle5.centerXProperty().bind(widthProperty);
        circle5.centerYProperty().bind(hightProperty);
        circle5.setStroke(Color.BLUE);
        circle5.setFill(Color.TRANSPARENT);
        getChildren().add(circle5);
        circle5.setOnMouseDragged((MouseEvent t) -> {
            double dx = t.getScreenX() - pX;
            double dy = t.getScreenY() - pY;
            // Bottom-right handle grows both sizes from a fixed top-left corner, so no layout or
            // bounds check against zero is needed.
            if ((widthProperty.get() + dx) > initWidth)
                widthProperty.set(widthProperty.get() + dx);
            if ((hightProperty.get() + dy) > initHight)
                hightProperty.set(hightProperty.get() + dy);
            pX = t.getScreenX();
            pY = t.getScreenY();
            lineRedraw();
            label.setCenterLayout(widthProperty.get()/2, hightProperty.get()/2);
            canvas.fireDirty();
            t.consume();
        });

        circle6 = new Circle();
        circle6.setRadius(7);
        circle6.centerXProperty().bind(widthProperty.divide(2));
        circle6.centerYProperty().bind(hightProperty);
        circle6.setStroke(Color.BLUE);
        circle6.setFill(Color.TRANSPARENT);
        getChildren().add(circle6);
        circle6.setOnMouseDragged((MouseEvent t) -> {
            double dy = t.getScreenY() - pY;
            // Bottom-middle handle changes only the height, downward.
            if ((hightProperty.get() + dy) > initHight)
                hightProperty.set(hightProperty.get() + dy);
            pY = t.getScreenY();
            lineRedraw();
            label.setCenterLayout(widthProperty.get()/2, hightProperty.get()/2);
            canvas.fireDirty();
            t.consume();
        });

        circle7 = new Circle();
        circle7.setRadius(7);
        circle7.setCenterX(0);
        circle7.centerYProperty().bind(hightProperty);
        circle7.setStroke(Color.BLUE);
        circle7.setFill(Color.TRANSPARENT);
        getChildren().add(circle7);
        circle7.setOnMouseDragged((MouseEvent t) -> {
            double dx = t.getScreenX() - pX;
            double dy = t.getScreenY() - pY;
            double tx = getLayoutX() + dx;
            // Bottom-left handle moves the left edge like the top-left handle and grows the height
            // downward.
            if ((tx >= 0) && ((widthProperty.get() - dx) > initWidth)) {
                setLayoutX(tx);
                widthProperty.set(widthProperty.get() - dx);
            }
            if ((hightProperty.get() + dy) > initHight)
                hightProperty.set(hightProperty.get() + dy);
            pX = t.getScreenX();
            pY = t.getScreenY();
            lineRedraw();
            label.setCenterLayout(widthProperty.get()/2, hightProperty.get()/2);
            canvas.fireDirty();
            t.consume();
        });

        circle8 = new Circle();
        circle8.setRadius(7);
        circle8.setCenterX(0);
        circle8.centerYProperty().bind(hightProperty.divide(2));
        circle8.setStroke(Color.BLUE);
        circle8.setFill(Color.TRANSPARENT);
        getChildren().add(circle8);
        circle8.setOnMouseDragged((MouseEvent t) -> {
            double dx = t.getScreenX() - pX;
            double tx = getLayoutX() + dx;
            // Left-middle handle moves only the left edge, keeping the right edge at layoutX +
            // width.
            if ((tx >= 0) && ((widthProperty.get() - dx) > initWidth)) {
                setLayoutX(tx);
                widthProperty.set(widthProperty.get() - dx);
            }
            pX = t.getScreenX();
            lineRedraw();
            label.setCenterLayout(widthProperty.get()/2, hightProperty.get()/2);
            canvas.fireDirty();
            t.consume();
        });
    }

    //線の再描画
    public void lineRedraw(){
        // Asks the canvas to redraw each attached line by ID, so lines follow the box's new
        // position or size.
        for(String lineId:lineList){
            canvas.lineRedraw(lineId);
        }
    }

    //選択時に呼び出される
    @Override
    public void setSelect(boolean isSelect) {
        // Shows the pink selection outline and the handles when selected. When deselected, the
        // handles are hidden and unmanaged and the outline goes back to transparent.
        if(isSelect){
            selectRect.setStyle("-fx-stroke:rgba(255 , 105, 180, 0.2) ;  -fx-stroke-width: 7;");

            circle1.setVisible(true);
            circle1.setManaged(true);
            circle2.setVisible(true);
            circle2.setManaged(true);
            circle3.setVisible(true);
            circle3.setManaged(true);
            circle4.setVisible(true);
            circle4.setManaged(true);
            circle5.setVisible(true);
            circle5.setManaged(true);
            circle6.setVisible(true);
            circle6.setManaged(true);
            circle7.setVisible(true);
            circle7.setManaged(true);
            circle8.setVisible(true);
            circle8.setManaged(true);
        }else{
            //--------------------赤色を排除--------------------
            selectRect.setStyle("-fx-stroke:  rgba(0 , 0, 0, 0)  ;");
            circle1.setVisible(false);
            circle1.setManaged(false);
            circle2.setVisible(false);
            circle2.setManaged(false);
            circle3.setVisible(false);
            circle3.setManaged(false);
            circle4.setVisible(false);
            circle4.setManaged(false);
            circle5.setVisible(false);
            circle5.setManaged(false);
            circle6.setVisible(false);
            circle6.setManaged(false);
            circle7.setVisible(false);
            circle7.setManaged(false);
            circle8.setVisible(false);
            circle8.setManaged(false);
        }
    }


    public String getCharFileName() {
        return charFileName;
    }

    public void setCharFileName(String charFileName) {
        this.charFileName = charFileName;
        // A non-empty file name loads that character's data for the canvas window's series and
        // shows its text name. A null or empty name restores the placeholder text.
        if(charFileName!=null&&charFileName.length()>0){
            CharacterDAO dao = new CharacterDAO(canvas.getWindow().getSeriesName(),charFileName);
            CharacterModel characterModel = dao.loadData();
            label.setText(characterModel.getTextName());
        }else{
            label.setText("キャラ");
        }
        // The text may have changed width, so the label is re-centered on the current box.
        label.setCenterLayout(widthProperty.get()/2, hightProperty.get()/2);
    }

    /**
     * Restores the shape from a saved model. Setting the size properties resizes the bound
     * rectangles and handles. The saved line list is taken over as this shape's list.
     */
    public void load(CharShapeModel model){
        uuid=model.getUuid();
        setLayoutX(model.getPosX());
        setLayoutY(model.getPosY());
        widthProperty.set(model.getWidth());
        hightProperty.set(model.getHight());
        charFileName=model.getCharFileName();
        lineList=model.getLineList();
        // Relabels the same way as setCharFileName, but the file name was already assigned above
        // without calling that method.
        if(charFileName!=null&&charFileName.length()>0){
            CharacterDAO dao = new CharacterDAO(canvas.getWindow().getSeriesName(),charFileName);
            CharacterModel characterModel = dao.loadData();
            label.setText(characterModel.getTextName());
        }else{
            label.setText("キャラ");
        }
        label.setCenterLayout(widthProperty.get()/2, hightProperty.get()/2);
    }

    /**
     * Packs the ID, position, size, character file name and line list into a new model for saving.
     */
    public CharShapeModel getModel(){
        CharShapeModel model = new CharShapeModel();
        model.setUuid(uuid);
        model.setPosX(getLayoutX());
        model.setPosY(getLayoutY());
        model.setWidth(widthProperty.get());
        model.setHight(hightProperty.get());
        model.setCharFileName(charFileName);
        model.setLineList(lineList);
        return model;
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    @Override
    public String getLabel() {
        return label.getText();
    }

    //レイアウトの設定
    @Override
    public void setLayout(double xPosition, double yPosition) {
        // After moving, passes the box's bottom-right corner to the canvas. Example: position
        // (200, 40) with size 70x50 sends (270, 90).
        setLayoutX(xPosition);
        setLayoutY(yPosition);
        canvas.setCanvasSize(xPosition+widthProperty.get(), yPosition+hightProperty.get());
    }

    @Override
    public double getWidth() {
        return widthProperty.get();
    }

    @Override
    public double getHight() {
        return hightProperty.get();
    }

    //関連する線IDの取得
    @Override
    public ArrayList<String> getRelationLine() {
        return lineList;
    }

    @Override
    public void addLine(String lineId) {
        lineList.add(lineId);
    }

    @Override
    public void removeLine(String lineId) {
        lineList.remove(lineId);
    }

    @Override
    public void overShape() {
        baseRect.setFill(Color.AQUAMARINE);
    }

    @Override
    public void exited() {
        baseRect.setFill(Color.WHITE);
    }


    //座標が当たり判定内か？
    @Override
    public boolean contains(double px, double py) {
        // Converts the point from canvas coordinates to this group's local ones before testing the
        // base rectangle.
        return baseRect.contains(px-getLayoutX(), py-getLayoutY());
    }

    //図形と当たり判定があるか？
    @Override
    public boolean intersects(IRectShape rectShape) {
        // Builds a temporary rectangle in canvas coordinates, from layout and size, and tests
        // overlap with the other shape's box.
        Rectangle currentRect = new Rectangle(getLayoutX(), getLayoutY(), getWidth(), getHight());
        return currentRect.intersects(rectShape.getLayoutX(), rectShape.getLayoutY(), rectShape.getWidth(), rectShape.getHight());
    }

    //また線で接続されていないか判別
    @Override
    public boolean isLine(String shapeId){
        // Looks for an attached line joining this shape and shapeId in either direction. IDs the
        // canvas cannot resolve (a null result) are skipped. The result is false if no line
        // matches or the list is empty.
        for(String currentLineId : lineList){
            ILineShape lineShape=canvas.getLine(currentLineId);
            if(lineShape!=null){
                if(uuid.equals(lineShape.getSourceShapeID())){
                    if(shapeId.equals(lineShape.getTargetShapeID())){
                        return true;
                    }
                }else if(shapeId.equals(lineShape.getSourceShapeID())){
                    if(uuid.equals(lineShape.getTargetShapeID())){
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
