/*
 * JAXB-mapped root of a route chart file with field access, so each private field is written under
 * the element name in its annotation. Every field has a non-null default, so a freshly built
 * instance can be saved as is. Route graph data lives in a RouteRelationModel, which clone copies
 * deeply.
 */
package co.weldebex.dao.scenario.routechart;

import co.weldebex.dao.IModel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import utility.node.shape.route.dao.RouteStartShapeModel;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "RouteChartModel")
public class RouteChartModel implements IModel {
	@XmlElement(name = "fileName")
	private String fileName = "";

	@XmlElement(name = "textName")
	private String textName = "";

	@XmlElement(name = "description")
	private String description = "";

	@XmlElement(name = "tags")
	private String tags = "";

	@XmlElement(name = "htmlFlag")
	private String htmlFlag = "";

	@XmlElement(name = "overview")
	private String overview = "";

	@XmlElement(name = "routeRelationModel")
	private RouteRelationModel routeRelationModel = new RouteRelationModel();

	/**
	 * フィールドのコピー
	 */
	@Override
	public RouteChartModel clone() {
		try {
			// Object.clone copies every field by reference; the strings are immutable, so only the
			// relation model needs replacing.
			RouteChartModel clone = (RouteChartModel) super.clone();
			if (routeRelationModel != null) {
				RouteRelationModel newModel = routeRelationModel.clone();
				clone.setRouteRelationModel(newModel);
			}
			return clone;
		} catch (Exception e) {
			// Any exception from the copy, including CloneNotSupportedException, becomes an
			// AssertionError.
			throw new AssertionError();
		}
	}

	public void init() {
		// Places a new start shape at x 450, y 15, replacing the one in the relation model.
		RouteStartShapeModel model = new RouteStartShapeModel();
		model.setPosX(450.0);
		model.setPosY(15.0);
		routeRelationModel.setRouteStartShapeModel(model);
	}

	@Override
	public String getUuid() {
		// The file name doubles as the model's identifier.
		return fileName;
	}

	@Override
	public String getLabelName() {
		return textName;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		// Normalizes separators to half-width spaces: commas, full-width spaces and ideographic
		// commas. For example "a,b、c" becomes "a b c".
		this.tags = tags.replace(",", " ").replace("　", " ").replace("、", " ");
	}

	public String getHtmlFlag() {
		return htmlFlag;
	}

	public void setHtmlFlag(String htmlFlag) {
		this.htmlFlag = htmlFlag;
	}

	public String getOverview() {
		return overview;
	}

	public void setOverview(String overview) {
		this.overview = overview;
	}

	public String getTextName() {
		return textName;
	}

	public void setTextName(String textName) {
		this.textName = textName;
	}

	public RouteRelationModel getRouteRelationModel() {
		return routeRelationModel;
	}

	public void setRouteRelationModel(RouteRelationModel routeRelationModel) {
		this.routeRelationModel = routeRelationModel;
	}
}
