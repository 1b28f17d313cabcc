package utility.node.shape.world.dao;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import java.util.Locale;

/**
 * xml保存時のデータモデル：場所図形
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "PlaceShapeModel")
public class PlaceShapeModel implements Cloneable {
    /** インスタンス固有の変数：UUID */
    @XmlElement(name = "uuid")
    private String uuid = "";

    /** インスタンス固有の変数：X座標 */
    @XmlElement(name = "posX")
    private String posX = "";

    /** インスタンス固有の変数：Y座標 */
    @XmlElement(name = "posY")
    private String posY = "";

    /** インスタンス固有の変数：場所ファイル名 */
    @XmlElement(name = "placeFileName")
    private String placeFileName = "";

    /**
     * インスタンスの複製
     * @return 複製したインスタンス
     */
    public PlaceShapeModel clone() {
        try {
            // A field copy is enough: every field is an immutable String, so the clone shares no
            // mutable state.
            return (PlaceShapeModel)super.clone();
        } catch (Exception e) {
            // Not reached in practice, because the class implements Cloneable.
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
    public String getPosX() {
        return posX;
    }

    /**
     * X座標を設定
     * @param posX X座標
     */
    public void setPosX(String posX) {
        this.posX = posX;
    }

    /**
     * X座標（数値）を取得
     * @return X座標（数値）
     */
    public double getX() {
        // Throws NumberFormatException while posX is still the empty default or not numeric.
        return Double.parseDouble(posX);
    }

    /**
     * X座標（数値）を設定
     * @param posX X座標（数値）
     */
    public void setX(double posX) {
        // Locale.ROOT forces a dot decimal separator so getX can parse it back. Three decimals are
        // kept, e.g. 7.00049 becomes "7.000".
        this.posX = String.format(Locale.ROOT, "%.3f", posX);
    }

    /**
     * Y座標を取得
     * @return Y座標
     */
    public String getPosY() {
        return posY;
    }

    /**
     * Y座標を設定
     * @param posY Y座標
     */
    public void setPosY(String posY) {
        this.posY = posY;
    }

    /**
     * Y座標（数値）を取得
     * @return Y座標（数値）
     */
    public double getY() {
        return Double.parseDouble(posY);
    }

    /**
     * Y座標（数値）を設定
     * @param posY Y座標（数値）
     */
    public void setY(double posY) {
        // Rounded like setX, so differences below 0.001 are lost on a round trip.
        this.posY = String.format(Locale.ROOT, "%.3f", posY);
    }

    /**
     * 場所ファイル名を取得
     * @return 場所ファイル名
     */
    public String getPlaceFileName() {
        return placeFileName;
    }

    /**
     * 場所ファイル名を設定
     * @param placeFileName 場所ファイル名
     */
    public void setPlaceFileName(String placeFileName) {
        this.placeFileName = placeFileName;
    }
}
