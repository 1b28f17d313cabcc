/*
 * Relation diagram data held by a CharRelationModel: family, character and line shape models, each
 * in an insertion-ordered map keyed by string. The fields are bound to XML elements of the same
 * name through field access. The uuid serves as both its id and its label for IModel. clone
 * replaces all three maps with new ones whose values are cloned, so edits to the copy do not reach
 * the original's shapes.
 */
package co.weldebex.dao.title.charrelation;

import co.weldebex.dao.IModel;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import utility.node.shape.character.dao.CharShapeModel;
import utility.node.shape.dao.LineShapeModel;
import utility.node.shape.org.dao.FamilyShapeModel;

@XmlAccessorType(value = XmlAccessType.FIELD)
@XmlRootElement(name = "RelationModel")
public class RelationModel implements IModel {

	/**
	 * Starts as an empty string and is only changed through setUuid.
	 */
	@XmlElement(name = "uuid")
	private String uuid;

	@XmlElement(name = "familyItemList")
	private LinkedHashMap<String, FamilyShapeModel> familyItemList;

	@XmlElement(name = "charItemList")
	private LinkedHashMap<String, CharShapeModel> charItemList;

	@XmlElement(name = "lineItemList")
	private LinkedHashMap<String, LineShapeModel> lineItemList;

	/**
	 * 【概要】 関係モデルのクローンを作成する
	 * 
	 * * clone で作成したモデルの List のデータ同士は完全に別物☆（＾～＾）
	 * */
	@Override
	public RelationModel clone() {

		try {
			// Shallow copy first; the three maps are then swapped for fresh ones, each needing a
			// non-null source map.
			RelationModel model = (RelationModel) super.clone();

			// familyItemList のリストをクローンします☆（＾～＾）
			{
				LinkedHashMap<String, FamilyShapeModel> list = new LinkedHashMap<String, FamilyShapeModel>();
				// Rebuilding into a LinkedHashMap keeps the source's insertion order; keys are
				// shared and each shape value is cloned.
				for (Map.Entry<String, FamilyShapeModel> entry : this.familyItemList.entrySet()) {
					list.put(entry.getKey(), entry.getValue().clone());
				}
				model.setFamilyItemList(list);
			}

			// charItemList のリストをクローンします☆（＾～＾）
			{
				LinkedHashMap<String, CharShapeModel> list = new LinkedHashMap<String, CharShapeModel>();
				for (Map.Entry<String, CharShapeModel> entry : this.charItemList.entrySet()) {
					list.put(entry.getKey(), entry.getValue().clone());
				}
				model.setCharItemList(list);
			}

			// lineItemList のリストをクローンします☆（＾～＾）
			{
				LinkedHashMap<String, LineShapeModel> list = new LinkedHashMap<String, LineShapeModel>();
				for (Map.Entry<String, LineShapeModel> entry : this.lineItemList.entrySet()) {
					list.put(entry.getKey(), entry.getValue().clone());
				}
				model.setLineItemList(list);
			}

			return model;
		} catch (Exception exp) {
			// Any failure here, including a null map, becomes an AssertionError with no cause.
			throw new AssertionError();
		}
	}

	public RelationModel() {

		// UUID（不変）
		// 【お作法】フィールド定義の決まり：変数名とxmlElementのnameと set・get 内のプロパティ名
		this.uuid = "";

		// 【お作法】フィールド定義の決まり：変数名とxmlElementのnameと set・get 内のプロパティ名
		this.familyItemList = new LinkedHashMap<String, FamilyShapeModel>();

		// 【お作法】フィールド定義の決まり：変数名とxmlElementのnameと set・get 内のプロパティ名
		this.charItemList = new LinkedHashMap<String, CharShapeModel>();

		// 【お作法】フィールド定義の決まり：変数名とxmlElementのnameと set・get 内のプロパティ名
		this.lineItemList = new LinkedHashMap<String, LineShapeModel>();
	}

	/**
	 * 【概要】
	 * uuid（不変）
	 */
	@Override
	public String getUuid() {

		return this.uuid;
	}

	/**
	 * ＵＵＩＤ
	 * */
	@Override
	public String getLabelName() {
		// The label is the uuid itself, so it is empty until setUuid is called.
		return this.uuid;
	}

	public LinkedHashMap<String, FamilyShapeModel> getFamilyItemList() {
		return this.familyItemList;
	}

	public void setFamilyItemList(LinkedHashMap<String, FamilyShapeModel> familyItemList) {

		this.familyItemList = familyItemList;
	}

	public LinkedHashMap<String, LineShapeModel> getLineItemList() {

		return this.lineItemList;
	}

	public void setLineItemList(LinkedHashMap<String, LineShapeModel> lineItemList) {

		this.lineItemList = lineItemList;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public LinkedHashMap<String, CharShapeModel> getCharItemList() {
		return charItemList;
	}

	public void setCharItemList(LinkedHashMap<String, CharShapeModel> charItemList) {
		this.charItemList = charItemList;
	}
}
