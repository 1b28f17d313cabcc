/*
 * Draws a straight connector between two rectangle shapes on a canvas, with an optional arrowed
 * note for each direction. Four DoubleProperty endpoints drive both a thin black visible line and
 * a wide transparent click line, so setting them moves both. load or commitLine lead to setLine,
 * which derives the endpoints from the rectangles and then calls setText to place the labels at
 * the midpoint. getModel saves the state into a LineShapeModel, and load restores it, resolving
 * shape IDs through the canvas.
 */
package utility.node.shape.editor.line;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.geometry.Point2D;
import javafx.scene.Group;
import javafx.scene.paint.Color;
import javafx.scene.shape.Line;

import utility.Utility;
import utility.math.Vector2D;
import utility.node.canvas.ILineCanvas;
import utility.node.common.CustomLabel;
import utility.node.shape.dao.LineShapeModel;
import utility.node.shape.editor.rect.ILineRectShape;

public class LineShape extends Group implements ILineShape {

    private ILineCanvas canvas;

    private Line baseLine;
    /**
     * A 7-unit-wide transparent copy of the line bound to the same endpoints, so clicks near the
     * thin line still hit it.
     */
    private Line selectLine;
    private CustomLabel s2tLabel;
    private CustomLabel t2sLabel;

    private String uuid;
    private String lineName;
    private String note;
    /**
     * Both lines bind to these; the value -1 in all four marks a line with no end shapes.
     */
    private DoubleProperty  x1;
    private DoubleProperty  y1;
    private DoubleProperty  x2;
    private DoubleProperty  y2;

    private ILineRectShape sourceShape;
    private String s2tNote = "";
    private ILineRectShape targetShape;
    private String t2sNote = "";

    /**
     * Centers of the source and target rectangles from the last setLine; setText compares xx1 with
     * xx2 to choose the arrow directions.
     */
    private double xx1;
    private double xx2;
    private double yy1;
    private double yy2;

    public LineShape(ILineCanvas canvas) {
        this(Utility.getUUID(5), canvas);
    }

    public LineShape(String uuid, ILineCanvas canvas) {
        this.canvas = canvas;
        this.uuid = uuid;

        this.x1 = new SimpleDoubleProperty(0.0);
        this.y1 = new SimpleDoubleProperty(0.0);
        this.x2 = new SimpleDoubleProperty(0.0);
        this.y2 = new SimpleDoubleProperty(0.0);

        this.baseLine = new Line(0,0,0,0);
        this.baseLine.startXProperty().bind(x1);
        this.baseLine.startYProperty().bind(y1);
        this.baseLine.endXProperty().bind(x2);
        this.baseLine.endYProperty().bind(y2);
        this.baseLine.setStroke(Color.BLACK);

        this.getChildren().add(baseLine);

        this.selectLine = new Line(0,0,0,0);
        this.selectLine.setStrokeWidth(7.0);
        this.selectLine.startXProperty().bind(x1);
        this.selectLine.startYProperty().bind(y1);
        this.selectLine.endXProperty().bind(x2);
        this.selectLine.endYProperty().bind(y2);
        this.selectLine.setStyle("-fx-stroke:" + "  rgba(0 , 0, 0, 0)  ;");

        this.getChildren().add(selectLine);

        this.s2tLabel = new CustomLabel("");
        this.s2tLabel.setLeftLayout(-10, -10);
        this.getChildren().add(s2tLabel);

        this.t2sLabel = new CustomLabel("");
        this.t2sLabel.setLeftLayout(-10, -10);
        this.getChildren().add(t2sLabel);

        // Clicks are ignored in button-select mode; otherwise the canvas selects this line, and
        // the event is consumed so it goes no further.
        this.selectLine.setOnMouseClicked((e)-> {
            if(canvas.isButtonSelect()){
                return;
            }

            this.canvas.selectShape(this);

            e.consume();
        });
    }

    public void setSelect(boolean isSelect) {
        if(isSelect){
            this.selectLine.setStyle("-fx-stroke:rgba(255 , 105, 180, 0.2) ;");
        }
        else{
            this.selectLine.setStyle("-fx-stroke:  rgba(0 , 0, 0, 0)  ;");
        }
    }

    public String getS2tNote() {
        return s2tNote;
    }

    /**
     * Both note setters redraw at once through setLine, so both end shapes must already be set.
     */
    public void setS2tNote(String s2tNote) {
        this.s2tNote = s2tNote;
        setLine();
    }

    public String getT2sNote() {
        return t2sNote;
    }

    public void setT2sNote(String t2sNote) {
        this.t2sNote = t2sNote;
        setLine();
    }

    public String getSourceShapeLabel() {
        return sourceShape.getLabel();
    }

    public String getTargetShapeLabel() {
        return targetShape.getLabel();
    }

    /**
     * The shapes are resolved before the x1 check because commitLine needs them; x1 below zero
     * means the line was saved unconnected, so it is rebuilt from its shapes. setLine then runs in
     * every case.
     */
    public void load(LineShapeModel model) {
        this.uuid = model.getUuid();
        this.lineName = model.getLineName();
        this.note = model.getNote();
        this.x1.set(model.getX1());
        this.y1.set(model.getY1());
        this.x2.set(model.getX2());
        this.y2.set(model.getY2());
        this.sourceShape = this.canvas.getShape(model.getSourceShapeID());
        this.targetShape = this.canvas.getShape(model.getTargetShapeID());
        this.s2tNote = model.getS2tNote();
        this.t2sNote = model.getT2sNote();

        if(x1.get() < 0){
            commitLine(this.sourceShape,  this.targetShape);
        }

        setLine();
    }

    /**
     * Both end shapes must be non-null, since their UUIDs are read here.
     */
    public LineShapeModel getModel() {
        LineShapeModel model = new LineShapeModel();
        model.setUuid(this.uuid);
        model.setX1(this.x1.get());
        model.setY1(this.y1.get());
        model.setX2(this.x2.get());
        model.setY2(this.y2.get());
        model.setLineName(this.lineName);
        model.setNote(this.note);

        model.setSourceShapeID(this.sourceShape.getUuid());
        model.setTargetShapeID(this.targetShape.getUuid());
        model.setS2tNote(this.s2tNote);
        model.setT2sNote(this.t2sNote);

        return model;
    }

    /**
     * With a missing end, the line collapses to (-1,-1) and the labels move to (-10,-10), but the
     * previously stored shapes are kept; otherwise the new shapes are stored and the line is
     * redrawn.
     */
    public void commitLine(ILineRectShape sourceShape, ILineRectShape targetShape){
        if(sourceShape == null || targetShape == null){
            this.x1.set(-1);
            this.y1.set(-1);
            this.x2.set(-1);
            this.y2.set(-1);
            this.s2tLabel.setCenterLayout(-10,-10);
            this.t2sLabel.setCenterLayout(-10,-10);
            return;
        }
        this.sourceShape = sourceShape;
        this.targetShape = targetShape;

        setLine();
    }

    /**
     * Joins the two rectangle centers and takes the point that Vector2D.intersection returns for
     * each rectangle's bounds as that end of the line. Example: a source at layout (0,0) with size
     * 100x40 has its center at (50,20).
     */
    public void setLine() {
        this.xx1 = this.sourceShape.getLayoutX() + this.sourceShape.getWidth() / 2;
        this.yy1 = this.sourceShape.getLayoutY() + this.sourceShape.getHight() / 2;
        this.xx2 = this.targetShape.getLayoutX() + this.targetShape.getWidth() / 2;
        this.yy2 = this.targetShape.getLayoutY() + this.targetShape.getHight() / 2;

        Vector2D routeVector = new Vector2D(xx1, yy1, xx2, yy2);

        Point2D sourcePoint = routeVector.intersection(this.sourceShape.getLayoutX(), this.sourceShape.getLayoutY(), this.sourceShape.getWidth(), this.sourceShape.getHight());
        Point2D targetPoint = routeVector.intersection(this.targetShape.getLayoutX(), this.targetShape.getLayoutY(), this.targetShape.getWidth(), this.targetShape.getHight());
        this.x1.set(sourcePoint.getX());
        this.y1.set(sourcePoint.getY());
        this.x2.set(targetPoint.getX());
        this.y2.set(targetPoint.getY());

        setText();
    }

    /**
     * Both branches of each if give the plain midpoint: x1=10 and x2=50 give (50-10)/2+10 = 30.
     * xShift and yShift stay 0, so the source-to-target label sits 7 units below the midpoint and
     * the reverse label 7 units above.
     */
    public void setText() {
        double centerX = 0;
        double centerY = 0;
        double xShift = 0;
        double yShift = 0;

        if(x2.get() > x1.get()){
            centerX = (x2.get() - x1.get()) / 2 + x1.get();
        }
        else{
            centerX = (x1.get() - x2.get()) / 2 + x2.get();
        }

        if(y2.get() > y1.get()){
            centerY = (y2.get() - y1.get()) / 2 + y1.get();
        }
        else{
            centerY = (y1.get() - y2.get()) / 2 + y2.get();
        }

        // When the source center lies right of the target, the source-to-target arrow points left
        // and the reverse arrow points right. An empty note leaves its label's text and position
        // unchanged.
        if(this.s2tNote.length() > 0) {
            if(xx1 > xx2){
                this.s2tLabel.setText("←" + " " +this.s2tNote);
            }
            else{
                this.s2tLabel.setText("→" + " " +this.s2tNote);
            }

            this.s2tLabel.setCenterLayout(centerX+xShift ,  centerY + 7 + yShift);
        }

        if(this.t2sNote.length() > 0) {
            if(xx1 > xx2){
                this.t2sLabel.setText("→" + " " +this.t2sNote);
            }
            else{
                this.t2sLabel.setText("←" + " " +this.t2sNote);
            }

            this.t2sLabel.setCenterLayout(centerX+xShift ,  centerY - 7 + yShift);
        }

    }

    @Override
    public String getUuid() {
        return uuid;
    }

    public String getSourceShapeID() {
        return sourceShape.getUuid();
    }

    public String getTargetShapeID() {
        return targetShape.getUuid();
    }

    /**
     * Hit-tests only the thin visible line, not the wide click line.
     */
    public boolean contains(double x, double y) {
        return baseLine.contains(x, y);
    }

}
