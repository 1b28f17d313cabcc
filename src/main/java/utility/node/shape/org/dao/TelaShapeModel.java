/*
 * JAXB model of an organisation shape in a diagram: a UUID, a position, a size, a name, a note,
 * the IDs of connected lines and an ordered map of member character entries, each saved as an XML
 * element. Getters return the stored list and map themselves, and setters keep the reference
 * passed in, so callers share these collections. clone is the way to get an independent copy.
 */
package utility.node.shape.org.dao;

import co.weldebex.dao.common.CharListModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * xml保存時のデータモデル：組織（テラ）図形
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "TelaShapeModel")
public class TelaShapeModel implements Cloneable {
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

    /** インスタンス固有の変数：組織名 */
    @XmlElement(name = "noteName")
    private String noteName = "";

    /** インスタンス固有の変数：備考 */
    @XmlElement(name = "note")
    private String note = "";

    /** インスタンス固有の変数：線IDリスト */
    @XmlElement(name = "lineList", type = String.class)
    private ArrayList<String> lineList = new ArrayList<>();

    /** インスタンス固有の変数：所属キャラクターリスト */
    @XmlElement(name = "charListModel")
    private LinkedHashMap<String, CharListModel> charListModel = new LinkedHashMap<>();

    /**
     * インスタンスの複製
     * @return 複製したインスタンス
     */
    @Override
    public TelaShapeModel clone() {
        try {
            // super.clone copies fields only, so the copy would share lineList and charListModel;
            // both are replaced below.
            TelaShapeModel model = (TelaShapeModel)super.clone();
            model.setLineList(new ArrayList<>(lineList));
            // A new LinkedHashMap keeps the original entry order; the String keys are reused and
            // each value is copied through its own clone.
            LinkedHashMap<String, CharListModel> map = new LinkedHashMap<>();
            for (Map.Entry<String, CharListModel> entry : charListModel.entrySet()) {
                map.put(entry.getKey(), entry.getValue().clone());
            }
            model.setCharListModel(map);
            return model;
        } catch (Exception e) {
            // super.clone cannot fail while the class implements Cloneable, but this catch also
            // turns any other exception from the steps above, such as one from a null map value,
            // into an AssertionError.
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
        // Maps to the XML element hight, so saved files use that spelling, and renaming the
        // element would keep existing files from loading this value.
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
     * 組織名を取得
     * @return 組織名
     */
    public String getNoteName() {
        return noteName;
    }

    /**
     * 組織名を設定
     * @param noteName 組織名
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
        // Returns the live list, so adding or removing IDs through it changes this model.
        return lineList;
    }

    /**
     * 線IDリストを設定
     * @param lineList 線IDリスト
     */
    public void setLineList(ArrayList<String> lineList) {
        // Stores the list as given without a copy; a null stored here makes clone end in an
        // AssertionError.
        this.lineList = lineList;
    }

    /**
     * 所属キャラクターリストを取得
     * @return 所属キャラクターリスト
     */
    public LinkedHashMap<String, CharListModel> getCharListModel() {
        // Returns the live map, so changes made through it affect this model, and insertion order
        // is kept.
        return charListModel;
    }

    /**
     * 所属キャラクターリストを設定
     * @param charListModel 所属キャラクターリスト
     */
    public void setCharListModel(LinkedHashMap<String, CharListModel> charListModel) {
        this.charListModel = charListModel;
    }
}
