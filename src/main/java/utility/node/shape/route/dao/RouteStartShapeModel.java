/*
 * JAXB model of a route start shape with a UUID, a position and at most one connected line ID,
 * which is null while nothing is connected.
 */
package utility.node.shape.route.dao;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * xml保存時のデータモデル：ルート開始図形
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "RouteStartShapeModel")
public class RouteStartShapeModel implements Cloneable {
    /** インスタンス固有の変数：UUID */
    @XmlElement(name = "uuid")
    private String uuid = "";

    /** インスタンス固有の変数：X座標 */
    @XmlElement(name = "posX")
    private Double posX = 0.0;

    /** インスタンス固有の変数：Y座標 */
    @XmlElement(name = "posY")
    private Double posY = 0.0;

    /** インスタンス固有の変数：繋がっている線ID（未接続ならnull） */
    @XmlElement(name = "lineList")
    private String lineList = null;

    /**
     * インスタンスの複製
     * @return 複製したインスタンス
     */
    @Override
    public RouteStartShapeModel clone() {
        try {
            // A shallow copy is independent here because every field holds an immutable String or
            // Double.
            return (RouteStartShapeModel)super.clone();
        } catch (Exception e) {
            throw new AssertionError();
        }
    }

    /**
     * UUIDを取得
     * @return UUID
     */
    public String getUuid() {
        return uuid;
    }

    /**
     * UUIDを設定
     * @param uuid UUID
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * X座標を取得
     * @return X座標
     */
    public Double getPosX() {
        // The position uses the boxed Double, so a null passed to the setter is stored and
        // returned as null.
        return posX;
    }

    /**
     * X座標を設定
     * @param posX X座標
     */
    public void setPosX(Double posX) {
        this.posX = posX;
    }

    /**
     * Y座標を取得
     * @return Y座標
     */
    public Double getPosY() {
        return posY;
    }

    /**
     * Y座標を設定
     * @param posY Y座標
     */
    public void setPosY(Double posY) {
        this.posY = posY;
    }

    /**
     * 繋がっている線IDを取得
     * @return 繋がっている線ID
     */
    public String getLineList() {
        // Despite the list name this is a single ID, and callers must handle null for an
        // unconnected start.
        return lineList;
    }

    /**
     * 繋がっている線IDを設定
     * @param lineList 繋がっている線ID
     */
    public void setLineList(String lineList) {
        // Passing null marks the start as unconnected, and JAXB by default then writes no lineList
        // element.
        this.lineList = lineList;
    }
}
