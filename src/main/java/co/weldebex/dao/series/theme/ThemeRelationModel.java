/*
 * Holds a diagram of theme shapes and the lines joining them, each map keyed by the item's own id
 * and bound to XML through its fields. init seeds four shapes (main theme, main message, anti
 * theme, anti message) and three lines. Each line's id is recorded twice: on the line as source
 * and target shape ids, and in the line lists of both shapes it joins. clone gives the copy fresh
 * maps that hold each entry's own clone(), so the copy's maps can be edited without touching the
 * source's maps.
 */
package co.weldebex.dao.series.theme;

import co.weldebex.dao.IModel;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import utility.Utility;
import utility.node.shape.dao.LineShapeModel;
import utility.node.shape.theme.dao.ThemeShapeModel;

/**
 * テーマ間のつながりに対するマッピングクラス。
 *
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "ThemeRelationModel")
public class ThemeRelationModel implements IModel {
    /**
     * Empty string after construction; getUuid and getLabelName both return it.
     */
    @XmlElement(name = "uuid")
    private String uuid;

    /**
     * Keyed by shape uuid; LinkedHashMap keeps insertion order, so iteration follows the order in
     * which shapes were put.
     */
    @XmlElement(name = "themeItemList")
    private LinkedHashMap<String, ThemeShapeModel> themeItemList;

    /**
     * Keyed by line uuid; each line names its two shapes by their keys in themeItemList.
     */
    @XmlElement(name = "lineItemList")
    private LinkedHashMap<String, LineShapeModel> lineItemList;

    public ThemeRelationModel() {
        uuid = "";

        themeItemList = new LinkedHashMap<>();
        lineItemList = new LinkedHashMap<>();
    }

    @Override
    public ThemeRelationModel clone() {
        try {
            // super.clone copies fields one by one, so at this point the copy still shares both
            // maps with this object; the two loops below replace them.
            ThemeRelationModel cloneModel = (ThemeRelationModel) super.clone();

            LinkedHashMap<String, ThemeShapeModel> themeListClone = new LinkedHashMap<>();
            for (Map.Entry<String, ThemeShapeModel> theme : themeItemList.entrySet()) {
                // A null value here would throw NullPointerException, which the catch below turns
                // into an AssertionError.
                themeListClone.put(theme.getKey(), theme.getValue().clone());
            }
            cloneModel.setThemeItemList(themeListClone);

            LinkedHashMap<String, LineShapeModel> lineListClone = new LinkedHashMap<>();
            for (Map.Entry<String, LineShapeModel> line : lineItemList.entrySet()) {
                lineListClone.put(line.getKey(), line.getValue().clone());
            }
            cloneModel.setLineItemList(lineListClone);

            return cloneModel;
        } catch (Exception e) {
            // Any failure, including CloneNotSupportedException from super.clone, ends as an
            // AssertionError with no message.
            throw new AssertionError();
        }
    }

    /**
     * Adds to the existing maps without clearing them; the shape ids are fixed strings, so a
     * second call replaces those four shapes, while line keys come from Utility.getUUID.
     */
    public void init() {
        // ４つのテーマ形状を作成
        // テーマ：メインテーマ
        ThemeShapeModel theme1 = new ThemeShapeModel();
        theme1.setUuid("メインテーマ");
        theme1.setThemeType("メインテーマ");
        // Layout: the main pair sits at x=440 and the anti pair at x=690, 250 apart; themes are at
        // y=450 and messages at y=260, every shape 150 wide and 100 high.
        theme1.setPosX(440);
        theme1.setPosY(450);
        theme1.setWidth(150);
        theme1.setHight(100);
        theme1.setThemeLabel("メインテーマ"); //$NON-NLS-1$

        // テーマ：メインテーマに対して
        themeItemList.put(theme1.getUuid(), theme1);
        ThemeShapeModel message1 = new ThemeShapeModel();
        message1.setUuid("メインメッセージ");
        message1.setThemeType("メインメッセージ");
        message1.setPosX(440);
        message1.setPosY(260);
        message1.setWidth(150);
        message1.setHight(100);
        message1.setThemeLabel("メインメッセージ");

        // テーマ：アンチテーマ
        ThemeShapeModel theme2 = new ThemeShapeModel();
        theme2.setUuid("アンチテーマ");
        theme2.setThemeType("アンチテーマ");
        theme2.setPosX(690);
        theme2.setPosY(450);
        theme2.setWidth(150);
        theme2.setHight(100);
        theme2.setThemeLabel("アンチテーマ"); //$NON-NLS-1$

        // テーマ：アンチテーマに対して
        ThemeShapeModel message2 = new ThemeShapeModel();
        message2.setUuid("アンチメッセージ");
        message2.setThemeType("アンチメッセージ");
        message2.setPosX(690);
        message2.setPosY(260);
        message2.setWidth(150);
        message2.setHight(100);
        message2.setThemeLabel("アンチメッセージ");

        // テーマ同士のつながりを作成
        // メインテーマとメインメッセージ
        LineShapeModel line1 = new LineShapeModel();
        line1.setUuid(Utility.getUUID(5));
        // All four endpoint coordinates are -1; what ties the line to shapes is the source and
        // target ids set next.
        line1.setX1(-1);
        line1.setY1(-1);
        line1.setX2(-1);
        line1.setY2(-1);
        line1.setSourceShapeID(theme1.getUuid());
        line1.setTargetShapeID(message1.getUuid());
        // The line id goes into both endpoint shapes' lists; anything that removes a line or shape
        // must update both sides to keep them consistent.
        theme1.getLineList().add(line1.getUuid());
        message1.getLineList().add(line1.getUuid());

        // メインテーマとアンチテーマ
        LineShapeModel line2 = new LineShapeModel();
        line2.setUuid(Utility.getUUID(5));
        line2.setX1(-1);
        line2.setY1(-1);
        line2.setX2(-1);
        line2.setY2(-1);
        line2.setSourceShapeID(theme1.getUuid());
        line2.setTargetShapeID(theme2.getUuid());
        theme1.getLineList().add(line2.getUuid());
        theme2.getLineList().add(line2.getUuid());

        // アンチテーマとアンチメッセージ
        LineShapeModel line3 = new LineShapeModel();
        line3.setUuid(Utility.getUUID(5));
        line3.setX1(-1);
        line3.setY1(-1);
        line3.setX2(-1);
        line3.setY2(-1);
        line3.setSourceShapeID(theme2.getUuid());
        line3.setTargetShapeID(message2.getUuid());
        theme2.getLineList().add(line3.getUuid());
        message2.getLineList().add(line3.getUuid());

        // モデルにセット
            // メインメッセージ
        themeItemList.put(message1.getUuid(), message1);
            // アンチテーマ
        themeItemList.put(theme2.getUuid(), theme2);
            // アンチメッセージ
        themeItemList.put(message2.getUuid(), message2);
            // line1
        lineItemList.put(line1.getUuid(), line1);
            // line2
        lineItemList.put(line2.getUuid(), line2);
            // line3
        lineItemList.put(line3.getUuid(), line3);
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    @Override
    public String getLabelName() {
        return uuid;
    }

    public LinkedHashMap<String, LineShapeModel> getLineItemList() {
		return lineItemList;
	}

	/**
	 * Stores the given map itself, not a copy; clone relies on this to install its new map.
	 */
	public void setLineItemList(LinkedHashMap<String, LineShapeModel> lineItemList) {
		this.lineItemList = lineItemList;
	}

	public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public LinkedHashMap<String, ThemeShapeModel> getThemeItemList() {
        return themeItemList;
    }

	/**
	 * Stores the given map itself, not a copy; clone relies on this to install its new map.
	 */
	public void setThemeItemList(LinkedHashMap<String, ThemeShapeModel> themeItemList) {
		this.themeItemList = themeItemList;
	}
}
