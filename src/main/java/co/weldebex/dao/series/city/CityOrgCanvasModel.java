/*
 * Holds one dated organisation diagram for a city: keyed family shapes, organisation shapes and
 * connecting lines, kept in insertion-ordered maps and bound to XML through JAXB field access.
 * Through IModel it exposes an identifier and a label, and the label is derived from titleTime
 * rather than stored. clone deep-copies the title time and every shape in the three maps, so a
 * copy can be edited without changing the source diagram.
 */
package co.weldebex.dao.series.city;

import co.weldebex.dao.IModel;
import co.weldebex.dao.TimeModel;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import utility.node.shape.dao.LineShapeModel;
import utility.node.shape.nation.dao.OrgShapeModel;
import utility.node.shape.org.dao.FamilyShapeModel;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "CityOrgCanvasModel")
public class CityOrgCanvasModel implements IModel {
	/**
	 * 深度拷贝
	 */
	@Override
	public CityOrgCanvasModel clone() {
		 try {
			final CityOrgCanvasModel model = (CityOrgCanvasModel) super.clone();
			// Unlike the dates in CityModel, titleTime is cloned without a null check, so it must
			// be non-null here. A null title time throws inside the try and surfaces as the
			// AssertionError below.
			model.setTitleTime(this.titleTime.clone());
			LinkedHashMap<String, FamilyShapeModel> tFamilyItemList = new LinkedHashMap<>();
			for (Map.Entry<String, FamilyShapeModel> entry : this.familyItemList.entrySet()) {
				tFamilyItemList.put(entry.getKey(), entry.getValue().clone());
			}
			model.setFamilyItemList(tFamilyItemList);
			LinkedHashMap<String, OrgShapeModel> tOrgItemList = new LinkedHashMap<>();
			for (Map.Entry<String, OrgShapeModel> entry : this.orgItemList.entrySet()) {
				tOrgItemList.put(entry.getKey(), entry.getValue().clone());
			}
			model.setOrgItemList(tOrgItemList);
			LinkedHashMap<String, LineShapeModel> tLineItemList = new LinkedHashMap<>();
			for (Map.Entry<String, LineShapeModel> entry : this.lineItemList.entrySet()) {
				tLineItemList.put(entry.getKey(), entry.getValue().clone());
			}
			model.setLineItemList(tLineItemList);
			return model;
		} catch (final Exception e) {
			// Any exception raised during copying, including one from an element's clone, is
			// reported as an AssertionError without its cause.
			throw new AssertionError();
		}
	}

	/**
	 * Stays empty until setUuid is called; nothing in this class generates an identifier.
	 */
	@XmlElement(name = "uuid")
	private String uuid = "";
	// 标题显示的时间,用作标签名
	@XmlElement(name = "titleTime")
	private TimeModel titleTime = new TimeModel();

	@XmlElement(name = "familyItemList")
	private LinkedHashMap<String, FamilyShapeModel> familyItemList = new LinkedHashMap<>();

	@XmlElement(name = "orgItemList")
	private LinkedHashMap<String, OrgShapeModel> orgItemList = new LinkedHashMap<>();

	@XmlElement(name = "lineItemList")
	private LinkedHashMap<String, LineShapeModel> lineItemList = new LinkedHashMap<>();

	@Override
	public String getUuid() { return this.uuid; }
	/**
	 * The label is computed on every call from titleTime.toString(), so mutating the title time or
	 * replacing it with setTitleTime changes the label at once; nothing is cached.
	 */
	@Override
	public String getLabelName() { return this.titleTime.toString(); }

	public LinkedHashMap<String, FamilyShapeModel> getFamilyItemList() {
		return this.familyItemList;
	}

	public void setFamilyItemList(final LinkedHashMap<String, FamilyShapeModel> familyItemList) {
		this.familyItemList = familyItemList;
	}

	public LinkedHashMap<String, LineShapeModel> getLineItemList() {
		return this.lineItemList;
	}

	public void setLineItemList(final LinkedHashMap<String, LineShapeModel> lineItemList) {
		this.lineItemList = lineItemList;
	}

	public void setUuid(final String uuid) {
		this.uuid = uuid;
	}

	public TimeModel getTitleTime() {
		return this.titleTime;
	}

	public void setTitleTime(final TimeModel titleTime) {
		this.titleTime = titleTime;
	}

	public LinkedHashMap<String, OrgShapeModel> getOrgItemList() {
		return this.orgItemList;
	}

	public void setOrgItemList(final LinkedHashMap<String, OrgShapeModel> orgItemList) {
		this.orgItemList = orgItemList;
	}
}
