/*
 * Holds one city entry as a JAXB-bound record: the marshaller reads and writes the fields
 * directly, while the rest of the program uses the getters and setters. Text fields default to
 * empty strings, the two dates to fresh TimeModel objects and the six keyed collections to empty
 * insertion-ordered maps, so a newly built instance has no null fields. clone produces a deep copy
 * of the dates and of every map entry, so editing the copy leaves the original untouched. setTags
 * normalises tag separators as the value comes in.
 */
package co.weldebex.dao.series.city;

import co.weldebex.dao.TimeModel;
import co.weldebex.dao.common.AttachPageModel;
import co.weldebex.dao.common.DramaModel;
import co.weldebex.dao.common.HistoryModel;
import co.weldebex.dao.common.NotePageModel;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import utility.node.canvas.dao.NationOrgCanvasModel;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "CityModel")
public class CityModel implements Cloneable {
	/**
	 * Starts from Object.clone, which copies every field by reference. The strings can stay shared
	 * because they are immutable, but the dates and maps are then replaced with fresh copies. Each
	 * map is rebuilt by walking the source's entries in order and cloning each value, so keys and
	 * order match and no element object is shared between the two models.
	 */
	@Override
	public CityModel clone() {
		 try {
			final CityModel model = (CityModel) super.clone();
			// 初始化克隆对象
			if (startDate != null) { model.startDate = this.startDate.clone(); }
			if (endDate != null) { model.endDate = this.endDate.clone(); }
			// The rebuilt maps are installed through the setters. Without this step the copy and
			// the original would hold the same map instance, and adding or removing an entry in
			// one would show in the other.
			LinkedHashMap<String, CityMapModel> tMapItemList = new LinkedHashMap<>();
			for (Map.Entry<String, CityMapModel> entry : this.mapItemList.entrySet()) {
				tMapItemList.put(entry.getKey(), entry.getValue().clone());
			}
			model.setMapItemList(tMapItemList);
			LinkedHashMap<String, HistoryModel> tHistoryModelItemList = new LinkedHashMap<>();
			for (Map.Entry<String, HistoryModel> entry : this.historyModelItemList.entrySet()) {
				tHistoryModelItemList.put(entry.getKey(), entry.getValue().clone());
			}
			model.setHistoryModelItemList(tHistoryModelItemList);
			LinkedHashMap<String, DramaModel> tDramaModelItemList = new LinkedHashMap<>();
			for (Map.Entry<String, DramaModel> entry : this.dramaModelItemList.entrySet()) {
				tDramaModelItemList.put(entry.getKey(), entry.getValue().clone());
			}
			model.setDramaModelItemList(tDramaModelItemList);

			final LinkedHashMap<String, NationOrgCanvasModel> tNationOrgCanvasModel = new LinkedHashMap<>();
			for (Map.Entry<String, NationOrgCanvasModel> entry : this.nationOrgCanvasModel.entrySet()) {
				tNationOrgCanvasModel.put(entry.getKey(), entry.getValue().clone());
			}
			model.setNationOrgCanvasModel(tNationOrgCanvasModel);

			LinkedHashMap<String, NotePageModel> tNoteModelItemList = new LinkedHashMap<>();
			for (Map.Entry<String, NotePageModel> entry : this.noteModelItemList.entrySet()) {
				tNoteModelItemList.put(entry.getKey(), entry.getValue().clone());
			}
			model.setNoteModelItemList(tNoteModelItemList);

			LinkedHashMap<String, AttachPageModel> tAttachModelItemList = new LinkedHashMap<>();
			for (Map.Entry<String, AttachPageModel> entry : this.attachModelItemList.entrySet()) {
				tAttachModelItemList.put(entry.getKey(), entry.getValue().clone());
			}
			model.setAttachModelItemList(tAttachModelItemList);
			return model;
		} catch (final Exception e) {
			// super.clone cannot throw CloneNotSupportedException here because the class
			// implements Cloneable. Any runtime exception raised while copying, such as one from a
			// null map value or from an element's own clone, is also turned into this
			// AssertionError, and its cause is dropped.
			throw new AssertionError();
		}
	}

	@XmlElement(name = "fileName")
	private String fileName = "";
	@XmlElement(name = "startDate", type = TimeModel.class)
	private TimeModel startDate = new TimeModel();
	@XmlElement(name = "endDate", type = TimeModel.class)
	private TimeModel endDate = new TimeModel();

	@XmlElement(name = "textName")
	private String textName = "";
	@XmlElement(name = "description")
	private String description = "";
	// 主次间分割用空格
	@XmlElement(name = "tags")
	private String tags = "";
	@XmlElement(name = "htmlFlag")
	private String htmlFlag = "";
	@XmlElement(name = "overview")
	private String overview = "";

	/**
	 * LinkedHashMap keeps entries in insertion order. clone reproduces that order because it
	 * inserts the copied entries in the source's iteration order.
	 */
	@XmlElement(name = "mapItemList")
	private LinkedHashMap<String, CityMapModel> mapItemList = new LinkedHashMap<>();
	@XmlElement(name = "historyModelItemList")
	private LinkedHashMap<String, HistoryModel> historyModelItemList = new LinkedHashMap<>();

	@XmlElement(name = "beginsTextArea")
	private String beginsTextArea = "";
	@XmlElement(name = "endTextArea")
	private String endTextArea = "";
	@XmlElement(name = "loreTextArea")
	private String loreTextArea = "";
	@XmlElement(name = "climateTextArea")
	private String climateTextArea = "";
	@XmlElement(name = "terrainTextArea")
	private String terrainTextArea = "";
	@XmlElement(name = "resourcesTextArea")
	private String resourcesTextArea = "";
	@XmlElement(name = "structureTextArea")
	private String structureTextArea = "";
	@XmlElement(name = "conventionalTextArea")
	private String conventionalTextArea = "";
	@XmlElement(name = "tabooTextArea")
	private String tabooTextArea = "";
	@XmlElement(name = "industryTextArea")
	private String industryTextArea = "";
	@XmlElement(name = "infraTextArea")
	private String infraTextArea = "";
	@XmlElement(name = "tradeTextArea")
	private String tradeTextArea = "";

	@XmlElement(name = "dramaModelItemList")
	private LinkedHashMap<String, DramaModel> dramaModelItemList = new LinkedHashMap<>();

	@XmlElement(name = "nationOrgCanvasModel")
	private LinkedHashMap<String, NationOrgCanvasModel> nationOrgCanvasModel = new LinkedHashMap<>();

	@XmlElement(name = "force")
	private String force = "";
	@XmlElement(name = "war")
	private String war = "";

	@XmlElement(name = "noteModelItemList")
	private LinkedHashMap<String, NotePageModel> noteModelItemList = new LinkedHashMap<>();
	/**
	 * The element name differs from the field name. Documents written by this class carry this
	 * name, so changing it stops earlier output from binding to the field.
	 */
	@XmlElement(name = "AttachPageModelItemList")
	private LinkedHashMap<String, AttachPageModel> attachModelItemList = new LinkedHashMap<>();

	public String getFileName() {
		return this.fileName;
	}

	public void setFileName(final String fileName) {
		this.fileName = fileName;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(final String description) {
		this.description = description;
	}

	public String getTags() {
		return this.tags;
	}

	/**
	 * Turns ASCII commas, ideographic spaces and ideographic commas into ASCII spaces, so "a,b、c"
	 * becomes "a b c". Consecutive separators are not collapsed: "a, b" becomes "a  b" with two
	 * spaces. A null argument throws NullPointerException from replace. JAXB bypasses this method,
	 * so unmarshalled tags are kept exactly as stored.
	 */
	public void setTags(final String tags) {
		this.tags = tags.replace(",", " ").replace("　", " ").replace("、", " ");
	}

	public String getHtmlFlag() {
		return this.htmlFlag;
	}

	public void setHtmlFlag(final String htmlFlag) {
		this.htmlFlag = htmlFlag;
	}

	public String getOverview() {
		return this.overview;
	}

	public void setOverview(final String overview) {
		this.overview = overview;
	}

	public String getTextName() {
		return this.textName;
	}

	public void setTextName(final String textName) {
		this.textName = textName;
	}

	public String getBeginsTextArea() {
		return this.beginsTextArea;
	}

	public void setBeginsTextArea(final String beginsTextArea) {
		this.beginsTextArea = beginsTextArea;
	}

	public String getEndTextArea() {
		return this.endTextArea;
	}

	public void setEndTextArea(final String endTextArea) {
		this.endTextArea = endTextArea;
	}

	public String getLoreTextArea() {
		return this.loreTextArea;
	}

	public void setLoreTextArea(final String loreTextArea) {
		this.loreTextArea = loreTextArea;
	}

	public String getClimateTextArea() {
		return this.climateTextArea;
	}

	public void setClimateTextArea(final String climateTextArea) {
		this.climateTextArea = climateTextArea;
	}

	public String getTerrainTextArea() {
		return this.terrainTextArea;
	}

	public void setTerrainTextArea(final String terrainTextArea) {
		this.terrainTextArea = terrainTextArea;
	}

	public String getResourcesTextArea() {
		return this.resourcesTextArea;
	}

	public void setResourcesTextArea(final String resourcesTextArea) {
		this.resourcesTextArea = resourcesTextArea;
	}

	public String getStructureTextArea() {
		return this.structureTextArea;
	}

	public void setStructureTextArea(final String structureTextArea) {
		this.structureTextArea = structureTextArea;
	}

	public String getConventionalTextArea() {
		return this.conventionalTextArea;
	}

	public void setConventionalTextArea(final String conventionalTextArea) {
		this.conventionalTextArea = conventionalTextArea;
	}

	public String getTabooTextArea() {
		return this.tabooTextArea;
	}

	public void setTabooTextArea(final String tabooTextArea) {
		this.tabooTextArea = tabooTextArea;
	}

	public String getIndustryTextArea() {
		return this.industryTextArea;
	}

	public void setIndustryTextArea(final String industryTextArea) {
		this.industryTextArea = industryTextArea;
	}

	public String getInfraTextArea() {
		return this.infraTextArea;
	}

	public void setInfraTextArea(final String infraTextArea) {
		this.infraTextArea = infraTextArea;
	}

	public String getTradeTextArea() {
		return this.tradeTextArea;
	}

	public void setTradeTextArea(final String tradeTextArea) {
		this.tradeTextArea = tradeTextArea;
	}

	/**
	 * Returns the live map, not a copy, so changes made through it alter this model directly. The
	 * setter likewise stores the given map without copying it.
	 */
	public LinkedHashMap<String, CityMapModel> getMapItemList() {
		return this.mapItemList;
	}

	public void setMapItemList(final LinkedHashMap<String, CityMapModel> mapItemList) {
		this.mapItemList = mapItemList;
	}

	public LinkedHashMap<String, HistoryModel> getHistoryModelItemList() {
		return this.historyModelItemList;
	}

	public void setHistoryModelItemList(final LinkedHashMap<String, HistoryModel> historyModelItemList) {
		this.historyModelItemList = historyModelItemList;
	}

	/**
	 * The dates are handed out and stored by reference, like the maps; only clone makes separate
	 * copies.
	 */
	public TimeModel getStartDate() {
		return this.startDate;
	}

	public void setStartDate(final TimeModel startDate) {
		this.startDate = startDate;
	}

	public TimeModel getEndDate() {
		return this.endDate;
	}

	public void setEndDate(final TimeModel endDate) {
		this.endDate = endDate;
	}

	public LinkedHashMap<String, DramaModel> getDramaModelItemList() {
		return this.dramaModelItemList;
	}

	public void setDramaModelItemList(final LinkedHashMap<String, DramaModel> dramaModelItemList) {
		this.dramaModelItemList = dramaModelItemList;
	}

	public LinkedHashMap<String, NationOrgCanvasModel> getNationOrgCanvasModel() {
		return this.nationOrgCanvasModel;
	}

	public void setNationOrgCanvasModel(final LinkedHashMap<String, NationOrgCanvasModel> nationOrgCanvasModel) {
		this.nationOrgCanvasModel = nationOrgCanvasModel;
	}

	public String getForce() {
		return this.force;
	}

	public void setForce(final String force) {
		this.force = force;
	}

	public String getWar() {
		return this.war;
	}

	public void setWar(final String war) {
		this.war = war;
	}

	public LinkedHashMap<String, NotePageModel> getNoteModelItemList() {
		return this.noteModelItemList;
	}

	public void setNoteModelItemList(final LinkedHashMap<String, NotePageModel> noteModelItemList) {
		this.noteModelItemList = noteModelItemList;
	}

	public LinkedHashMap<String, AttachPageModel> getAttachModelItemList() {
		return this.attachModelItemList;
	}

	public void setAttachModelItemList(final LinkedHashMap<String, AttachPageModel> attachModelItemList) {
		this.attachModelItemList = attachModelItemList;
	}
}
