/*
 * Holds a route chart's graph: one start shape, route shapes keyed by ID and line shapes keyed by
 * ID, each map a LinkedHashMap so insertion order is kept. Routes refer to lines by ID, and
 * getChildRoute follows those IDs to the lines' target shapes. clone copies the maps and every
 * shape in them, so the copy can be edited without touching the original.
 */
package co.weldebex.dao.scenario.routechart;

import co.weldebex.dao.IModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import utility.node.shape.dao.LineShapeModel;
import utility.node.shape.route.dao.RouteShapeModel;
import utility.node.shape.route.dao.RouteStartShapeModel;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "RouteRelationModel")
public class RouteRelationModel implements IModel {
	@XmlElement(name = "uuid")
	private String uuid = "";

	@XmlElement(name = "routeStartShapeModel")
	private RouteStartShapeModel routeStartShapeModel = new RouteStartShapeModel();

	@XmlElement(name = "routeItemList")
	private LinkedHashMap<String, RouteShapeModel> routeItemList = new LinkedHashMap<String, RouteShapeModel>();

	@XmlElement(name = "lineItemList")
	private LinkedHashMap<String, LineShapeModel> lineItemList = new LinkedHashMap<String, LineShapeModel>();

	/**
	 * フィールドのコピー
	 */
	@Override
	public RouteRelationModel clone() {
		try {
			RouteRelationModel clone = (RouteRelationModel) super.clone();

			// Rebuilt rather than shared: keys are copied as is, values are cloned, and inserting
			// in iteration order keeps the original order.
			LinkedHashMap<String, RouteShapeModel> newRouteItemList = new LinkedHashMap<String, RouteShapeModel>();
			for (Map.Entry<String, RouteShapeModel> entry : routeItemList.entrySet()) {
				newRouteItemList.put(entry.getKey(), entry.getValue().clone());
			}
			clone.setRouteItemList(newRouteItemList);

			LinkedHashMap<String, LineShapeModel> newLineItemList = new LinkedHashMap<String, LineShapeModel>();
			for (Map.Entry<String, LineShapeModel> entry : lineItemList.entrySet()) {
				newLineItemList.put(entry.getKey(), entry.getValue().clone());
			}
			clone.setLineItemList(newLineItemList);

			// A null start shape stays null in the copy, as Object.clone already copied it.
			if (routeStartShapeModel != null) {
				RouteStartShapeModel newStartModel = routeStartShapeModel.clone();
				clone.setRouteStartShapeModel(newStartModel);
			}

			return clone;
		} catch (Exception e) {
			throw new AssertionError();
		}
	}

	public void init() {

	}

	@Override
	public String getUuid() {
		return uuid;
	}

	@Override
	public String getLabelName() {
		// No separate label is kept, so the UUID is used.
		return uuid;
	}

	public LinkedHashMap<String, LineShapeModel> getLineItemList() {
		return lineItemList;
	}

	public void setLineItemList(LinkedHashMap<String, LineShapeModel> lineItemList) {
		this.lineItemList = lineItemList;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public LinkedHashMap<String, RouteShapeModel> getRouteItemList() {
		return routeItemList;
	}

	public void setRouteItemList(LinkedHashMap<String, RouteShapeModel> routeItemList) {
		this.routeItemList = routeItemList;
	}

	public RouteStartShapeModel getRouteStartShapeModel() {
		return routeStartShapeModel;
	}

	public void setRouteStartShapeModel(RouteStartShapeModel routeStartShapeModel) {
		this.routeStartShapeModel = routeStartShapeModel;
	}

	/**
	 * Collects the distinct target shape IDs of the lines listed on the route, in first-seen
	 * order. Line IDs with no entry in lineItemList are skipped, as are lines whose target is the
	 * route itself. For example, lines L1→B, L2→A and L3→B on route A give [B]. routeID must be a
	 * key of routeItemList.
	 */
	public ArrayList<String> getChildRoute(String routeID) {
		ArrayList<String> childList = new ArrayList<String>();
		RouteShapeModel routeModel = routeItemList.get(routeID);
		for (String lineID : routeModel.getLineList()) {
			LineShapeModel lineModel = lineItemList.get(lineID);
			if (lineModel != null) {
				String targetID = lineModel.getTargetShapeID();
				if (!targetID.equals(routeID)) {
					// The list check keeps only the first occurrence of each target, so order
					// stays stable.
					if (!childList.contains(targetID)) {
						childList.add(targetID);
					}
				}
			}
		}
		return childList;
	}
}
