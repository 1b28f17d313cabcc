/*
 * Holds one world's data as a JAXB-bound bean: a set of text fields, a start and an end TimeModel,
 * and five String-keyed, insertion-ordered maps of map, history, drama, note and attach page
 * models. JAXB reads and writes the private fields directly, so the getters and setters serve
 * other code rather than the XML binding. clone() makes a copy whose dates and map contents are
 * fresh clones, while the String fields stay shared. Every setter stores its argument as given
 * except setTags, which rewrites separators first.
 */
package co.weldebex.dao.series.world;

import co.weldebex.dao.TimeModel;
import co.weldebex.dao.common.AttachPageModel;
import co.weldebex.dao.common.DramaModel;
import co.weldebex.dao.common.HistoryModel;
import co.weldebex.dao.common.NotePageModel;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map.Entry;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * With FIELD access JAXB binds every non-static, non-transient field and sets it directly, so
 * setters never run while loading; setTags's separator cleanup, for example, is not applied to
 * tags read from a file.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "WorldModel")
public class WorldModel implements Cloneable{

	/**
	 * JAXB needs this no-argument constructor to create instances while unmarshalling; the field
	 * initializers then give every field its default.
	 */
	public WorldModel() {
		super();
	}

	/**
	 * super.clone() copies every field by reference, and the steps below then replace both dates
	 * and all five maps with new objects so the copy does not share those containers with the
	 * original.
	 */
	@Override
	public WorldModel clone()
	{
		try {
			WorldModel model = (WorldModel)super.clone();

			// A null date stays null in the copy, because super.clone() has already copied the
			// null reference.
			if( startDate != null ) {
				model.startDate = startDate.clone();
			}
			if( endDate != null ) {
				model.endDate = endDate.clone();
			}

			// Rebuilding into a new LinkedHashMap keeps the original entry order; String keys are
			// reused while each value is cloned, so entries "a" then "b" give a copy holding "a"
			// then "b" with two new value objects.
			LinkedHashMap<String, WorldMapModel> mapList = new LinkedHashMap<>();
			Iterator<Entry<String, WorldMapModel>> ite = mapItemList.entrySet().iterator();
			while( ite.hasNext() ){
				Entry<String, WorldMapModel> entry = ite.next();
				mapList.put(entry.getKey(), entry.getValue().clone() );
			}
			// Going through the setter points the copy at the new map; skipping it would leave the
			// copy sharing the original's map from super.clone().
			model.setMapItemList(mapList);

			// The history, drama, note and attach maps follow the same rebuild-and-set pattern.
			LinkedHashMap<String, HistoryModel> hisList = new LinkedHashMap<>();
			Iterator<Entry<String, HistoryModel>> ite2 = historyModelItemList.entrySet().iterator();
			while( ite2.hasNext() ){
				Entry<String, HistoryModel> entry = ite2.next();
				hisList.put(entry.getKey(), entry.getValue().clone() );
			}
			model.setHistoryModelItemList(hisList);

			LinkedHashMap<String, DramaModel> dramaList = new LinkedHashMap<>();
			Iterator<Entry<String, DramaModel>> ite3 = dramaModelItemList.entrySet().iterator();
			while( ite3.hasNext() ){
				Entry<String, DramaModel> entry = ite3.next();
				dramaList.put(entry.getKey(), entry.getValue().clone() );
			}
			model.setDramaModelItemList(dramaList);

			LinkedHashMap<String, NotePageModel> noteList = new LinkedHashMap<>();
			Iterator<Entry<String, NotePageModel>> ite5 = noteModelItemList.entrySet().iterator();
			while( ite5.hasNext() ){
				Entry<String, NotePageModel> entry = ite5.next();
				noteList.put(entry.getKey(), entry.getValue().clone() );
			}
			model.setNoteModelItemList(noteList);

			LinkedHashMap<String, AttachPageModel> attachList = new LinkedHashMap<>();
			Iterator<Entry<String, AttachPageModel>> ite6 = attachModelItemList.entrySet().iterator();
			while( ite6.hasNext() ){
				Entry<String, AttachPageModel> entry = ite6.next();
				attachList.put(entry.getKey(), entry.getValue().clone() );
			}
			model.setAttachModelItemList(attachList);

			return model;
		} catch (Exception e) {
			// The class implements Cloneable, so super.clone() does not throw here; what reaches
			// this catch comes from the later steps, such as a NullPointerException from a null
			// map or null map value, and it is rethrown as an AssertionError with no message or
			// cause.
			throw new AssertionError();
		}
	}

	/**
	 * Every String field starts empty rather than null, so its getter returns a non-null value
	 * unless a setter is later passed null.
	 */
	@XmlElement(name = "fileName")
	private String fileName = "";

	@XmlElement(name = "textName")
	private String textName = "";

	/**
	 * Each instance gets its own TimeModel, so a fresh model has non-null dates; the setters may
	 * still store null here, which clone() allows for.
	 */
	@XmlElement(name = "startDate", type = TimeModel.class)
	private TimeModel startDate = new TimeModel();

	@XmlElement(name = "endDate", type = TimeModel.class)
	private TimeModel endDate = new TimeModel();

	@XmlElement(name="description")
	private String description = "";

	@XmlElement(name="tags")
	private String tags = "";

	@XmlElement(name="htmlFlag")
	private String htmlFlag = "";

	@XmlElement(name="overview")
	private String overview = "";

	/**
	 * Keys map to WorldMapModel values in insertion order; clone() copies the values in that same
	 * order.
	 */
	@XmlElement(name="mapItemList")
	private LinkedHashMap<String,WorldMapModel> mapItemList = new LinkedHashMap<>();

	@XmlElement(name="historyModelItemList")
	private LinkedHashMap<String,HistoryModel> historyModelItemList = new LinkedHashMap<>();

	/**
	 * Free-text sections, each bound to an element of its own name; clone() leaves them shared
	 * because String is immutable.
	 */
	@XmlElement(name="beginsTextArea")
	private String beginsTextArea = "";

	@XmlElement(name="endTextArea")
	private String endTextArea = "";

	@XmlElement(name="loreTextArea")
	private String loreTextArea = "";

	@XmlElement(name="lifeTextArea")
	private String lifeTextArea = "";

	@XmlElement(name="physicsTextArea")
	private String physicsTextArea = "";

	@XmlElement(name="mysteryTextArea")
	private String mysteryTextArea = "";

	@XmlElement(name="climateTextArea")
	private String climateTextArea = "";

	@XmlElement(name="terrainTextArea")
	private String terrainTextArea = "";

	@XmlElement(name="resourcesTextArea")
	private String resourcesTextArea = "";

	@XmlElement(name="structureTextArea")
	private String structureTextArea = "";

	@XmlElement(name="conventionalTextArea")
	private String conventionalTextArea = "";

	@XmlElement(name="tabooTextArea")
	private String tabooTextArea = "";

	@XmlElement(name="industryTextArea")
	private String industryTextArea = "";

	@XmlElement(name="infraTextArea")
	private String infraTextArea = "";

	@XmlElement(name="tradeTextArea")
	private String tradeTextArea = "";

	@XmlElement(name="dramaModelItemList")
	private LinkedHashMap<String,DramaModel> dramaModelItemList = new LinkedHashMap<>();

	@XmlElement(name="noteModelItemList")
	private LinkedHashMap<String,NotePageModel> noteModelItemList = new LinkedHashMap<>();

	/**
	 * The element name starts with a capital A, unlike the field name, so files written by this
	 * class use AttachPageModelItemList, and changing it changes which element is read back.
	 */
	@XmlElement(name="AttachPageModelItemList")
	private LinkedHashMap<String,AttachPageModel> attachModelItemList = new LinkedHashMap<>();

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

	/**
	 * Turns each comma, ideographic space and ideographic comma into an ASCII space, so "a,b、c" is
	 * stored as "a b c"; a null argument throws NullPointerException at the first replace call.
	 */
	public void setTags(String tags) {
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

	/**
	 * Returns the model's own map, not a copy, so changes made through it alter this model.
	 */
	public LinkedHashMap<String,WorldMapModel> getMapItemList() {
		return mapItemList;
	}

	/**
	 * Stores the given map itself; a null map is accepted here but makes a later clone() end in an
	 * AssertionError.
	 */
	public void setMapItemList(LinkedHashMap<String,WorldMapModel> mapItemList) {
		this.mapItemList = mapItemList;
	}

	public LinkedHashMap<String,HistoryModel> getHistoryModelItemList() {
		return historyModelItemList;
	}

	public void setHistoryModelItemList(LinkedHashMap<String,HistoryModel> historyModelItemList) {
		this.historyModelItemList = historyModelItemList;
	}

	public String getBeginsTextArea() {
		return beginsTextArea;
	}

	public void setBeginsTextArea(String beginsTextArea) {
		this.beginsTextArea = beginsTextArea;
	}

	public String getEndTextArea() {
		return endTextArea;
	}

	public void setEndTextArea(String endTextArea) {
		this.endTextArea = endTextArea;
	}

	public String getLoreTextArea() {
		return loreTextArea;
	}

	public void setLoreTextArea(String loreTextArea) {
		this.loreTextArea = loreTextArea;
	}

	public String getClimateTextArea() {
		return climateTextArea;
	}

	public void setClimateTextArea(String climateTextArea) {
		this.climateTextArea = climateTextArea;
	}

	public String getTerrainTextArea() {
		return terrainTextArea;
	}

	public void setTerrainTextArea(String terrainTextArea) {
		this.terrainTextArea = terrainTextArea;
	}

	public String getResourcesTextArea() {
		return resourcesTextArea;
	}

	public void setResourcesTextArea(String resourcesTextArea) {
		this.resourcesTextArea = resourcesTextArea;
	}

	public String getStructureTextArea() {
		return structureTextArea;
	}

	public void setStructureTextArea(String structureTextArea) {
		this.structureTextArea = structureTextArea;
	}

	public String getConventionalTextArea() {
		return conventionalTextArea;
	}

	public void setConventionalTextArea(String conventionalTextArea) {
		this.conventionalTextArea = conventionalTextArea;
	}

	public String getTabooTextArea() {
		return tabooTextArea;
	}

	public void setTabooTextArea(String tabooTextArea) {
		this.tabooTextArea = tabooTextArea;
	}

	public String getIndustryTextArea() {
		return industryTextArea;
	}

	public void setIndustryTextArea(String industryTextArea) {
		this.industryTextArea = industryTextArea;
	}

	public String getInfraTextArea() {
		return infraTextArea;
	}

	public void setInfraTextArea(String infraTextArea) {
		this.infraTextArea = infraTextArea;
	}

	public String getTradeTextArea() {
		return tradeTextArea;
	}

	public void setTradeTextArea(String tradeTextArea) {
		this.tradeTextArea = tradeTextArea;
	}

	public String getLifeTextArea() {
		return lifeTextArea;
	}

	public void setLifeTextArea(String lifeTextArea) {
		this.lifeTextArea = lifeTextArea;
	}

	public String getPhysicsTextArea() {
		return physicsTextArea;
	}

	public void setPhysicsTextArea(String physicsTextArea) {
		this.physicsTextArea = physicsTextArea;
	}

	public String getMysteryTextArea() {
		return mysteryTextArea;
	}

	public void setMysteryTextArea(String mysteryTextArea) {
		this.mysteryTextArea = mysteryTextArea;
	}

	public TimeModel getStartDate() {
		return startDate;
	}

	/**
	 * Keeps the passed TimeModel itself, so later changes to that object show through this model.
	 */
	public void setStartDate(TimeModel startDate) {
		this.startDate = startDate;
	}

	public TimeModel getEndDate() {
		return endDate;
	}

	public void setEndDate(TimeModel endDate) {
		this.endDate = endDate;
	}

	public LinkedHashMap<String,DramaModel> getDramaModelItemList() {
		return dramaModelItemList;
	}

	public void setDramaModelItemList(LinkedHashMap<String,DramaModel> dramaModelItemList) {
		this.dramaModelItemList = dramaModelItemList;
	}

	public LinkedHashMap<String,NotePageModel> getNoteModelItemList() {
		return noteModelItemList;
	}

	public void setNoteModelItemList(LinkedHashMap<String,NotePageModel> noteModelItemList) {
		this.noteModelItemList = noteModelItemList;
	}

	public LinkedHashMap<String,AttachPageModel> getAttachModelItemList() {
		return attachModelItemList;
	}

	public void setAttachModelItemList(LinkedHashMap<String,AttachPageModel> attachModelItemList) {
		this.attachModelItemList = attachModelItemList;
	}

}
