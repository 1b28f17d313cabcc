/*
 * Plain data holder for one connector line, which JAXB maps to XML under the root element
 * LineShapeModel. It stores the endpoint coordinates, a name and notes, and the IDs of the shapes
 * at each end. LineShape and RouteLineShape fill it in getModel and read it back in load.
 */
package utility.node.shape.dao;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * With field access, JAXB reads and writes the private fields directly, so the getters and setters
 * play no part in the XML mapping.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "LineShapeModel")
public class LineShapeModel implements Cloneable {

    @XmlElement(name ="uuid")
    private String uuid = ""; // 形状ID

    /**
     * Endpoint coordinates; a negative x1, as stored for a line with no end shapes, makes load
     * rebuild the line from its shapes. Getters return the boxed Double while setters take a
     * primitive double.
     */
    @XmlElement(name ="x1")
    private Double x1 = 0.0;

    @XmlElement(name ="y1")
    private Double y1 = 0.0;

    @XmlElement(name ="x2")
    private Double x2 = 0.0;

    @XmlElement(name ="y2")
    private Double y2 = 0.0;

    @XmlElement(name ="lineName")
    private String lineName = ""; // lineName名

    @XmlElement(name ="note")
    private String note = ""; // メモ

    /**
     * On load, these IDs are resolved with the canvas's getShape, so they must match the uuid of
     * rectangle shapes on that canvas.
     */
    @XmlElement(name ="sourceShapeID")
    private String sourceShapeID = "";  // startの形状ID

    @XmlElement(name ="targetShapeID")
    private String targetShapeID = ""; // endの形状ID

    @XmlElement(name ="s2tNote")
    private String s2tNote = ""; // メモ

    @XmlElement(name ="t2sNote")
    private String t2sNote = ""; // メモ

    @Override
    public LineShapeModel clone()  {
        try {
            return (LineShapeModel)super.clone();
        } catch (Exception e) {
            throw new AssertionError();
        }
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public Double getX1() {
        return x1;
    }

    public void setX1(double x1) {
        this.x1 = x1;
    }

    public Double getY1() {
        return y1;
    }

    public void setY1(double y1) {
        this.y1 = y1;
    }

    public Double getX2() {
        return x2;
    }

    public void setX2(double x2) {
        this.x2 = x2;
    }

    public Double getY2() {
        return y2;
    }

    public void setY2(double y2) {
        this.y2 = y2;
    }

    public String getLineName() {
        return lineName;
    }

    public void setLineName(String lineName) {
        this.lineName = lineName;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getSourceShapeID() {
        return sourceShapeID;
    }

    public void setSourceShapeID(String sourceShapeID) {
        this.sourceShapeID = sourceShapeID;
    }

    public String getTargetShapeID() {
        return targetShapeID;
    }

    public void setTargetShapeID(String targetShapeID) {
        this.targetShapeID = targetShapeID;
    }

    public String getS2tNote() {
        return s2tNote;
    }

    public void setS2tNote(String s2tNote) {
        this.s2tNote = s2tNote;
    }

    public String getT2sNote() {
        return t2sNote;
    }

    public void setT2sNote(String t2sNote) {
        this.t2sNote = t2sNote;
    }
}
