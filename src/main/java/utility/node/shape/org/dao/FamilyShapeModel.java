package utility.node.shape.org.dao;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * xml保存時のデータモデル：ファミリー図形
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "FamilyShapeModel")
public class FamilyShapeModel implements Cloneable {
    /** インスタンス固有の変数：UUID */
    @XmlElement(name = "uuid")
    private String uuid = "";

    /** インスタンス固有の変数：X座標 */
    @XmlElement(name = "posX")
    private Double posX = 0.0;

    /** インスタンス固有の変数：Y座標 */
    @XmlElement(name = "posY")
    private Double posY = 0.0;

    /** インスタンス固有の変数：幅 */
    @XmlElement(name = "width")
    private Double width = 0.0;

    /** インスタンス固有の変数：高さ */
    @XmlElement(name = "hight")
    private Double hight = 0.0;

    /** インスタンス固有の変数：ファミリー名 */
    @XmlElement(name = "noteName")
    private String noteName = "";

    /** インスタンス固有の変数：備考 */
    @XmlElement(name = "note")
    private String note = "";

    /** インスタンス固有の変数：線IDリスト */
    @XmlElement(name = "lineList", type = String.class)
    private ArrayList<String> lineList = new ArrayList<>();

    /**
     * インスタンスの複製
     * @return 複製したインスタンス
     */
    @Override
    public FamilyShapeModel clone() {
        try {
            FamilyShapeModel model = (FamilyShapeModel)super.clone();
            model.setLineList(new ArrayList<>(lineList));
            return model;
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
     * 幅を取得
     * @return 幅
     */
    public Double getWidth() {
        return width;
    }

    /**
     * 幅を設定
     * @param width 幅
     */
    public void setWidth(Double width) {
        this.width = width;
    }

    /**
     * 高さを取得
     * @return 高さ
     */
    public Double getHight() {
        return hight;
    }

    /**
     * 高さを設定
     * @param hight 高さ
     */
    public void setHight(Double hight) {
        this.hight = hight;
    }

    /**
     * ファミリー名を取得
     * @return ファミリー名
     */
    public String getNoteName() {
        return noteName;
    }

    /**
     * ファミリー名を設定
     * @param noteName ファミリー名
     */
    public void setNoteName(String noteName) {
        this.noteName = noteName;
    }

    /**
     * 備考を取得
     * @return 備考
     */
    public String getNote() {
        return note;
    }

    /**
     * 備考を設定
     * @param note 備考
     */
    public void setNote(String note) {
        this.note = note;
    }

    /**
     * 線IDリストを取得
     * @return 線IDリスト
     */
    public ArrayList<String> getLineList() {
        return lineList;
    }

    /**
     * 線IDリストを設定
     * @param lineList 線IDリスト
     */
    public void setLineList(ArrayList<String> lineList) {
        this.lineList = lineList;
    }
}
