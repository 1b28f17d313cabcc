/*
 * Draws a box on a line canvas that can be dragged and resized, with a heading label and wrapped
 * body text, and keeps the ids of lines attached to it. Two size properties drive the layout: both
 * rectangles, both labels and eight handles are bound to them, so a change to width or height
 * moves every piece at once. Mouse handlers on the group and on each handle turn screen-coordinate
 * deltas into position and size changes, then ask the canvas to redraw attached lines and mark
 * itself dirty. load and getModel move state between this shape and a ThemeShapeModel.
 */
package utility.node.shape.theme;

import java.util.ArrayList;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.scene.Group;
import javafx.scene.control.Label;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Rectangle;

import utility.Utility;
import utility.node.canvas.ILineCanvas;
import utility.node.shape.editor.line.ILineShape;
import utility.node.shape.editor.rect.ILineRectShape;
import utility.node.shape.editor.rect.IRectShape;
import utility.node.shape.theme.dao.ThemeShapeModel;

/**
 * The shape's origin is its own layoutX/layoutY in the canvas, and its size lives only in
 * widthProperty and hightProperty.
 */
public class ThemeShape extends Group implements ILineRectShape {


    /**
     * Fixed theme-type strings; themeType holds whatever setThemeType or load supplies, so nothing
     * here restricts it to these values.
     */
    public static final String MAIN_THEME = "メインテーマ";

    public static final String SUB_THEME = "サブテーマ";

    public static final String ANTI_THEME = "アンチテーマ";

    public static final String MAIN_MESSAGE = "メインメッセージ";

    public static final String ANTI_MESSAGE = "アンチメッセージ";

    public static final String THEME_MESSAGE = "メッセージ";

    public static final String THEME_PLOT = "プロット";

    public static final String THEME_SCENE = "シーン";

    public static final String THEME_CHARA = "キャラクター";

    public static final String THEME_SUGGESTION = "意見";




    /**
     * Owning canvas, used for the button-select mode check, selection, dirty marking, line lookup
     * and redraw, and canvas sizing.
     */
    private ILineCanvas canvas;

    /**
     * Visible box whose fill overShape and exited swap for hover feedback.
     */
    private Rectangle baseRect;

    /**
     * Overlay of the same size with a transparent fill; setSelect changes only its stroke to show
     * selection.
     */
    private Rectangle selectRect;

    /**
     * Serves as both the starting width and the strict lower bound for resizing: a handle drag
     * must leave width above 150.
     */
    private double initWidth = 150;

    /**
     * Starting height and strict lower bound for resizing, so height always stays above 100.
     */
    private double initHight = 100;

    private Label themeLabel;


    private Label themeText;

    /**
     * Resize handles: 1 top-left, 2 top-middle, 3 top-right, 4 right-middle, 5 bottom-right, 6
     * bottom-middle, 7 bottom-left, 8 left-middle.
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
     * Plain string with no check against the constants above.
     */
    private String themeType;

    /**
     * Single source of the width; rectangles, labels and handle centres are bound to it, so code
     * should set this rather than the children.
     */
    private DoubleProperty widthProperty;

    private DoubleProperty hightProperty;

    /**
     * Ids of connected lines; lineRedraw and isLine resolve each id through the canvas.
     */
    private ArrayList<String> lineList = new ArrayList<>();

    /**
     * Screen point at mouse press, compared with the click point to tell a click from a drag.
     */
    private double sX = 0;

    private double sY = 0;

    /**
     * Screen point of the last handled mouse event; the body drag and all eight handles take their
     * deltas from it and update it afterwards.
     */
    private double pX = 0;

    private double pY = 0;



    /**
     * Gives the shape a new id from Utility.getUUID(6).
     */
    public ThemeShape(ILineCanvas canvas) {
        this(Utility.getUUID(6), canvas);
    }

    /**
     * Children are added in order base box, selection overlay, labels, then handles, so the
     * handles paint on top and stay clickable.
     */
    public ThemeShape(String uuid,ILineCanvas canvas){

        this.canvas = canvas;

        this.uuid = uuid;

        this.widthProperty = new SimpleDoubleProperty(initWidth);

        this.hightProperty = new SimpleDoubleProperty(initHight);

        this.baseRect = new Rectangle();
        this.baseRect.setLayoutX(0);
        this.baseRect.setLayoutY(0);
        // Binding keeps the box equal to the shape size, so resizing only has to change the two
        // properties.
        this.baseRect.widthProperty().bind(this.widthProperty);
        this.baseRect.heightProperty().bind(this.hightProperty);
        this.baseRect.setFill(Color.WHITE);
        this.baseRect.setStroke(Color.BLACK);
        this.getChildren().add(baseRect);

        this.selectRect = new Rectangle();
        this.selectRect.setLayoutX(0);
        this.selectRect.setLayoutY(0);
        this.selectRect.widthProperty().bind(this.widthProperty);
        this.selectRect.heightProperty().bind(this.hightProperty);
        this.selectRect.setFill(Color.TRANSPARENT);
        // Starts with an invisible stroke; setSelect(false) at the end of construction sets the
        // same style again.
        this.selectRect.setStyle("-fx-stroke:  rgba(0 , 0, 0, 0)  ;");
        this.getChildren().add(selectRect);

        //テーマラベル
        this.themeLabel = new Label();
        this.themeLabel.setWrapText(false);
        this.themeLabel.prefWidthProperty().bind(this.widthProperty);
        this.themeLabel.setLayoutX(3);
        this.themeLabel.setLayoutY(3);
        this.getChildren().add(this.themeLabel);

        


        //テーマメッセージ
        this.themeText = new Label("内容");
        this.themeText.setWrapText(true);
        // The body text sits 18 pixels down, below the heading; at the default 150 by 100 its area
        // is 147 by 82.
        this.themeText.prefWidthProperty().bind(this.widthProperty.subtract(3));
        this.themeText.prefHeightProperty().bind(this.hightProperty.subtract(18));
        this.themeText.setLayoutX(3);
        this.themeText.setLayoutY(18);
        this.getChildren().add(this.themeText);




        // A press on a handle bubbles up to this handler, so it also records the starting point
        // that the handle drags use, unless the canvas is in button-select mode.
        this.setOnMousePressed(event -> {
            if (!canvas.isButtonSelect()) {

                pX = event.getScreenX();
                pY = event.getScreenY();

                sX = event.getScreenX();
                sY = event.getScreenY();

                // Consuming stops the press from also reaching the canvas behind the shape.
                event.consume();
            }
        });

        this.setOnMouseDragged(event -> {
            if (!canvas.isButtonSelect()) {
                //マウスで図形を移動
                double dx = event.getScreenX() - pX;
                double dy = event.getScreenY() - pY;

                double newX = this.getLayoutX() + dx;
                double newY = this.getLayoutY() + dy;



                // Clamps to the canvas origin: at layoutX 5, a 20-pixel drag left gives newX -15,
                // which becomes 0.
                if (newX < 0){
                    newX = 0;
                }
                if (newY < 0){
                    newY = 0;
                }




                // Goes through setLayout rather than setLayoutX/Y so the canvas is also told the
                // shape's new far corner.
                this.setLayout(newX,newY);



                // Updated after moving so the next event's delta starts from here.
                pX = event.getScreenX();

                pY = event.getScreenY();

                // Attached lines are redrawn after every step so their ends follow the box.
                lineRedraw();

                canvas.fireDirty();

                event.consume();
            }
        });

        this.setOnMouseClicked(event -> {
            if (!canvas.isButtonSelect()) {
                // Selection happens only when press and click are less than one pixel apart, so
                // finishing a drag does not select the shape.
                if (Utility.getDistance(sX, sY, event.getScreenX(), event.getScreenY()) < 1) {

                    canvas.selectShape(this);

                    event.consume();
                }
            }
        });


        // Must run before setSelect(false), which uses all eight circles.
        initCircle();

        this.setSelect(false);
    }


    /**
     * Creates the eight handles; each drag handler changes only the edges its handle touches and
     * applies the same minimum-size rule.
     */
    private void initCircle(){

        // Top-left handle stays at the group origin, which moves with layoutX/Y, so it needs no
        // binding.
        this.circle1 = new Circle(0,0,7);
        this.circle1.setStroke(Color.BLUE);
        this.circle1.setFill(Color.TRANSPARENT);
        this.getChildren().add(this.circle1);

        this.circle1.setOnMouseDragged(event ->{
            double dx = event.getScreenX() - pX;
            double dy = event.getScreenY() - pY;
            double newX = this.getLayoutX() + dx;
            double newY = this.getLayoutY() + dy;

            // Moves the left edge while keeping the right edge fixed: at width 200, dx 10 shifts
            // the origin right by 10 and width becomes 190; at width 155 the result 145 is not
            // above 150, so nothing changes on that axis.
            if ((newX >= 0) && ((this.widthProperty.get() - dx) > initWidth)){

                this.setLayoutX(newX);
                this.widthProperty.set(this.widthProperty.get() - dx);

            }

            if ((newY >= 0) && ((this.hightProperty.get() - dy) > initHight)){

                this.setLayoutY(newY);
                this.hightProperty.set(this.hightProperty.get() - dy);

            }

            // Updated even when a change was rejected, so motion beyond the limit is dropped
            // rather than stored up.
            pX = event.getScreenX();
            pY = event.getScreenY();

            lineRedraw();

            canvas.fireDirty();

            event.consume();
        });


        this.circle2 = new Circle();
        this.circle2.setRadius(7);
        // Bound to half the width so it stays centred on the top edge when the box resizes.
        this.circle2.centerXProperty().bind(this.widthProperty.divide(2));
        this.circle2.setCenterY(0);
        this.circle2.setStroke(Color.BLUE);
        this.circle2.setFill(Color.TRANSPARENT);
        this.getChildren().add(this.circle2);

        this.circle2.setOnMouseDragged(event ->{
            double dy = event.getScreenY() - pY;
            double newY = this.getLayoutY() + dy;

            // Top edge only: moving down by dy shrinks the height by the same amount so the bottom
            // stays put.
            if ((newY >= 0) && ((this.hightProperty.get() - dy) > initHight)){

                this.setLayoutY(newY);
                this.hightProperty.set(this.hightProperty.get() - dy);

            }

            pY = event.getScreenY();

            lineRedraw();

            canvas.fireDirty();

            event.consume();
        });

        this.circle3 = new Circle();
        this.circle3.setRadius(7);
        this.circle3.centerXProperty().bind(this.widthProperty);
        this.circle3.setCenterY(0);
        this.circle3.setStroke(Color.BLUE);
        this.circle3.setFill(Color.TRANSPARENT);
        this.getChildren().add(this.circle3);

        this.circle3.setOnMouseDragged(event ->{
            double dx = event.getScreenX() - pX;
            double dy = event.getScreenY() - pY;
            double newY = this.getLayoutY() + dy;

            // Right side grows by dx with no change of origin, as long as width stays above 150.
            if ((this.widthProperty.get() + dx) > initWidth){

                this.widthProperty.set(this.widthProperty.get() + dx);

            }

            if ((newY >= 0) && ((this.hightProperty.get() - dy) > initHight)){

                this.setLayoutY(newY);
                this.hightProperty.set(this.hightProperty.get() - dy);

            }

            pX = event.getScreenX();
            pY = event.getScreenY();

            lineRedraw();

            canvas.fireDirty();

            event.consume();
        });

        this.circle4 = new Circle();
        this.circle4.setRadius(7);
        this.circle4.centerXProperty().bind(this.widthProperty);
        // Bound to half the height, keeping it centred on the right edge.
        this.circle4.centerYProperty().bind(this.hightProperty.divide(2));
        this.circle4.setStroke(Color.BLUE);
        this.circle4.setFill(Color.TRANSPARENT);
        this.getChildren().add(this.circle4);

        this.circle4.setOnMouseDragged(event ->{
            double dx = event.getScreenX() - pX;

            if ((this.widthProperty.get() + dx) > initWidth){

                this.widthProperty.set(this.widthProperty.get() + dx);

            }

            pX = event.getScreenX();

            lineRedraw();

            canvas.fireDirty();

            event.consume();
        });

        this.circle5 = new Circle();
        this.circle5.setRadius(7);
        this.circle5.centerXProperty().bind(this.widthProperty);
        this.circle5.centerYProperty().bind(this.hightProperty);
        this.circle5.setStroke(Color.BLUE);
        this.circle5.setFill(Color.TRANSPARENT);
        this.getChildren().add(this.circle5);

        // Bottom-right handle only grows or shrinks width and height, so the origin never moves
        // and no zero clamp is needed.
        this.circle5.setOnMouseDragged(event ->{
            double dx = event.getScreenX() - pX;
            double dy = event.getScreenY() - pY;

            if ((this.widthProperty.get() + dx) > initWidth){

                this.widthProperty.set(this.widthProperty.get() + dx);

            }

            if ((this.hightProperty.get() + dy) > initHight){

                this.hightProperty.set(this.hightProperty.get() + dy);

            }

            pX = event.getScreenX();

            pY = event.getScreenY();

            lineRedraw();

            canvas.fireDirty();

            event.consume();
        });

        this.circle6 = new Circle();
        this.circle6.setRadius(7);
        this.circle6.centerXProperty().bind(this.widthProperty.divide(2));
        this.circle6.centerYProperty().bind(this.hightProperty);
        this.circle6.setStroke(Color.BLUE);
        this.circle6.setFill(Color.TRANSPARENT);
        this.getChildren().add(this.circle6);

        this.circle6.setOnMouseDragged(event ->{
            double dy = event.getScreenY() - pY;

            // Bottom edge moves by dy with a fixed origin, limited only by the 100 minimum.
            if ((this.hightProperty.get() + dy) > initHight){

                this.hightProperty.set(this.hightProperty.get() + dy);

            }

            pY = event.getScreenY();

            lineRedraw();

            canvas.fireDirty();

            event.consume();
        });


        this.circle7 = new Circle();
        this.circle7.setRadius(7);
        this.circle7.setCenterX(0);
        this.circle7.centerYProperty().bind(this.hightProperty);
        this.circle7.setStroke(Color.BLUE);
        this.circle7.setFill(Color.TRANSPARENT);
        this.getChildren().add(this.circle7);

        this.circle7.setOnMouseDragged(event ->{
            double dx = event.getScreenX() - pX;
            double dy = event.getScreenY() - pY;
            // Combines the left-edge rule of the top-left handle with the bottom-edge rule of the
            // bottom-middle handle.
            double newX = this.getLayoutX() + dx;

            if ((newX >= 0) && ((this.widthProperty.get() - dx) > initWidth)){

                this.setLayoutX(newX);
                this.widthProperty.set(this.widthProperty.get() - dx);

            }

            if ((this.hightProperty.get() + dy) > initHight){

                this.hightProperty.set(this.hightProperty.get() + dy);

            }

            pX = event.getScreenX();
            pY = event.getScreenY();

            lineRedraw();

            canvas.fireDirty();

            event.consume();
        });


        this.circle8 = new Circle();
        this.circle8.setRadius(7);
        this.circle8.setCenterX(0);
        this.circle8.centerYProperty().bind(this.hightProperty.divide(2));
        this.circle8.setStroke(Color.BLUE);
        this.circle8.setFill(Color.TRANSPARENT);
        this.getChildren().add(this.circle8);

        this.circle8.setOnMouseDragged(event ->{
            double dx = event.getScreenX() - pX;
            double newX = this.getLayoutX() + dx;

            // Left edge only: the origin moves by dx while width changes by -dx, and newX may not
            // fall below 0.
            if ((newX >= 0) && ((this.widthProperty.get() - dx) > initWidth)){

                // Resize handles call setLayoutX/Y directly, so setCanvasSize is not invoked while
                // resizing.
                this.setLayoutX(newX);
                this.widthProperty.set(this.widthProperty.get() - dx);

            }

            pX = event.getScreenX();

            lineRedraw();

            canvas.fireDirty();

            event.consume();
        });


    }


    /**
     * 線の再描画
     */
    public void lineRedraw(){

        // Asks the canvas to redraw each attached line by id; with an empty list it does nothing.
        for(String lineId : lineList){

            canvas.lineRedraw(lineId);

        }

    }

    @Override
    public void setSelect(boolean select) {

        // Selection shows a translucent pink stroke 7 pixels wide on the overlay and makes all
        // eight handles visible and managed; deselection reverses both.
        if (select){
            this.selectRect.setStyle("-fx-stroke:rgba(255 , 105, 180, 0.2) ;  -fx-stroke-width: 7;");
            this.circle1.setVisible(true);
            this.circle1.setManaged(true);
            this.circle2.setVisible(true);
            this.circle2.setManaged(true);
            this.circle3.setVisible(true);
            this.circle3.setManaged(true);
            this.circle4.setVisible(true);
            this.circle4.setManaged(true);
            this.circle5.setVisible(true);
            this.circle5.setManaged(true);
            this.circle6.setVisible(true);
            this.circle6.setManaged(true);
            this.circle7.setVisible(true);
            this.circle7.setManaged(true);
            this.circle8.setVisible(true);
            this.circle8.setManaged(true);

        }else{
            //図形の選択を解除
            this.selectRect.setStyle("-fx-stroke:  rgba(0 , 0, 0, 0)  ;");
            this.circle1.setVisible(false);
            this.circle1.setManaged(false);
            this.circle2.setVisible(false);
            this.circle2.setManaged(false);
            this.circle3.setVisible(false);
            this.circle3.setManaged(false);
            this.circle4.setVisible(false);
            this.circle4.setManaged(false);
            this.circle5.setVisible(false);
            this.circle5.setManaged(false);
            this.circle6.setVisible(false);
            this.circle6.setManaged(false);
            this.circle7.setVisible(false);
            this.circle7.setManaged(false);
            this.circle8.setVisible(false);
            this.circle8.setManaged(false);
        }
    }

    public String getThemeLabel() {
        return themeLabel.getText();
    }

    public void setThemeLabel(String themeLabel) {
        this.themeLabel.setText(themeLabel);
    }

    public String getThemeText() {
        return themeText.getText();
    }

    public void setThemeText(String themeText) {
        this.themeText.setText(themeText);
    }

    public String getThemeType() {
        return themeType;
    }

    public void setThemeType(String themeType) {
        this.themeType = themeType;
    }

    /**
     * Replaces id, type, position, size, line list and both texts; the size setters move the
     * rectangles, labels and handles through their bindings.
     */
    public void load(ThemeShapeModel model){

        this.uuid = model.getUuid();
        this.themeType = model.getThemeType();
        // Sets the position directly, so unlike setLayout this does not call setCanvasSize.
        this.setLayoutX(model.getPosX());
        this.setLayoutY(model.getPosY());
        this.widthProperty.set(model.getWidth());
        this.hightProperty.set(model.getHight());
        // After load, addLine and removeLine act on the list object returned by
        // model.getLineList().
        this.lineList = model.getLineList();


        this.themeLabel.setText(model.getThemeLabel());
        this.themeText.setText(model.getThemeText());

    }



    /**
     * Builds a new model holding the current origin, size, texts, type, id and line list.
     */
    public ThemeShapeModel getModel(){
        ThemeShapeModel model = new ThemeShapeModel();

        model.setUuid(this.uuid);
        model.setThemeType(this.themeType);
        model.setPosX(this.getLayoutX());
        model.setPosY(this.getLayoutY());
        model.setWidth(this.widthProperty.get());
        model.setHight(this.hightProperty.get());
        model.setThemeLabel(this.themeLabel.getText());
        model.setThemeText(this.themeText.getText());
        model.setLineList(this.lineList);

        return model;
    }


    // ***** Interface

    @Override
    public String getUuid() {
        return uuid;
    }

    @Override
    public String getLabel() {
        return this.themeLabel.getText();
    }

    /**
     * Moves the shape and passes its bottom-right corner (x plus width, y plus height) to
     * setCanvasSize; the mouse drag clamps negative values to 0 before calling it.
     */
    @Override
    public void setLayout(double x, double y) {
        this.setLayoutX(x);
        this.setLayoutY(y);
        this.canvas.setCanvasSize(x+this.widthProperty.get(), y+this.hightProperty.get());
    }

    @Override
    public double getWidth() {
        return this.widthProperty.get();
    }

    @Override
    public double getHight() {
        return this.hightProperty.get();
    }

    @Override
    public ArrayList<String> getRelationLine() {
        return lineList;
    }

    @Override
    public void addLine(String uuid) {
        this.lineList.add(uuid);
    }


    @Override
    public void removeLine(String uuid) {
        this.lineList.remove(uuid);
    }

    @Override
    public void overShape() {
        this.baseRect.setFill(Color.AQUAMARINE);
    }

    @Override
    public void exited() {
        this.baseRect.setFill(Color.WHITE);
    }

    @Override
    public boolean contains(double localX, double localY) {
        // Subtracts the shape's layout offset from the arguments before asking the base box, which
        // sits at 0,0 inside the group, whether the point lies in it.
        return this.baseRect.contains(localX-this.getLayoutX(), localY-this.getLayoutY());
    }

    @Override
    public boolean intersects(IRectShape shape) {
        // Builds a throwaway rectangle at this shape's position and size so both rectangles are
        // compared in the same parent coordinates.
        Rectangle rect = new Rectangle(this.getLayoutX(), this.getLayoutY(), this.getWidth(), this.getHight());
        return rect.intersects(shape.getLayoutX(), shape.getLayoutY(), shape.getWidth(), shape.getHight());
    }

    /**
     * 終点か始点にIDが一致したら、連結の疑いあり
     * RelationLineの接続先Idが自分の場合、一致と見なす
     * このIDにつながっているか判断する
     */
    @Override
    public boolean isLine(String uuid) {
        // Returns false for an empty list or when no attached line joins the two shapes.
        for(String lineShapeId : this.lineList) {
            ILineShape line = this.canvas.getLine(lineShapeId);

            // Ids the canvas cannot resolve are skipped.
            if (line != null) {
                // Matches a line in either direction: this shape to uuid or uuid to this shape.
                if (this.uuid.equals(line.getSourceShapeID()) && uuid.equals(line.getTargetShapeID())) {
                    return true;
                }
                if (uuid.equals(line.getSourceShapeID()) && this.uuid.equals(line.getTargetShapeID())) {
                    return true;
                }
            }
        }
        return false;
    }
}
