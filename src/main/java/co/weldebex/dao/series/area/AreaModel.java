/*
 * Holds one area's data as a JAXB-bound object: text fields that each start as an empty string,
 * and five insertion-ordered maps from string keys to nested models for map items, history, drama,
 * notes and attachments. Because access is by field, JAXB reads and writes the fields directly and
 * bypasses the setters, so the tag normalisation in setTags applies only to values set through
 * code. clone gives a copy whose five maps are new LinkedHashMaps filled with clones of each
 * value. The strings are shared with the copy, which is harmless because Strings are immutable.
 */
package co.weldebex.dao.series.area;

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

/**
 * エリアモデル
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name="AreaModel")
public class AreaModel implements Cloneable{

	/**
	 * Every String field starts as an empty string rather than null, so a freshly built model
	 * returns non-null text from each getter until a setter stores null.
	 */
	@XmlElement(name="fileName")
	private String fileName = "";

	@XmlElement(name="textName")
	private String textName = "";

	@XmlElement(name="description")
	private String description = "";

	@XmlElement(name="tags")
	private String tags = "";

	@XmlElement(name="htmlFlag")
	private String htmlFlag = "";

	@XmlElement(name="overview")
	private String overview = "";

	/**
	 * Keys are strings, and the LinkedHashMap keeps insertion order, which clone preserves because
	 * it copies the entries in entrySet order.
	 */
	@XmlElement(name="mapItemList")
	private LinkedHashMap<String, AreaMapModel> mapItemList = new LinkedHashMap<String, AreaMapModel>();

	@XmlElement(name="historyModelItemList")
	private LinkedHashMap<String, HistoryModel> historyModelItemList = new LinkedHashMap<String, HistoryModel>();

	@XmlElement(name="beginsTextArea")
	private String beginsTextArea = "";

	@XmlElement(name="endTextArea")
	private String endTextArea = "";

	@XmlElement(name="loreTextArea")
	private String loreTextArea = "";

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
	private LinkedHashMap<String, DramaModel> dramaModelItemList = new LinkedHashMap<String, DramaModel>();

	@XmlElement(name="noteModelItemList")
	private LinkedHashMap<String, NotePageModel> noteModelItemList = new LinkedHashMap<String, NotePageModel>();

	/**
	 * The XML element name begins with an upper-case letter and differs from the field name; JAXB
	 * writes and expects the element name, so changing that string changes the file format.
	 */
	@XmlElement(name="AttachPageModelItemList")
	private LinkedHashMap<String, AttachPageModel> attachModelItemList = new LinkedHashMap<String, AttachPageModel>();


	/**
	 * 保持するマップの要素もクローンします。
	 */
	@Override
	public AreaModel clone(){

		// 自身をクローン
		AreaModel model = null;

		// super.clone copies every field shallowly, so until the setters below run, the copy
		// shares all five maps with this object.
		try{
			model = (AreaModel) super.clone();

			// マップのクローンを格納する用。
			LinkedHashMap<String, AreaMapModel> mapCloneItemList = new LinkedHashMap<String, AreaMapModel>();

			// マップのモデルをクローンします。
			for(Map.Entry<String, AreaMapModel> entry : mapItemList.entrySet()){
				// Each value is copied through its own clone(); a null value would throw
				// NullPointerException here, which the catch below turns into AssertionError.
				mapCloneItemList.put(entry.getKey(), entry.getValue().clone());
			}
			// Replacing the map reference is what separates the copy from the original; without
			// it, putting into or removing from the copy's map would change this object's map.
			model.setMapItemList(mapCloneItemList);

			// 歴史のクローンを格納する用。
			LinkedHashMap<String, HistoryModel> historyModelCloneItemList = new LinkedHashMap<String, HistoryModel>();

			// 歴史のモデルをクローンします。
			for(Map.Entry<String, HistoryModel> entry : historyModelItemList.entrySet()){
				historyModelCloneItemList.put(entry.getKey(), entry.getValue().clone());
			}
			model.setHistoryModelItemList(historyModelCloneItemList);


			// ドラマのクローンを格納する用。
			LinkedHashMap<String, DramaModel> dramaCloneItemList = new LinkedHashMap<String, DramaModel>();

			// ドラマのモデルをクローンします。
			for(Map.Entry<String, DramaModel> entry : dramaModelItemList.entrySet()){
				dramaCloneItemList.put(entry.getKey(), entry.getValue().clone());
			}
			model.setDramaModelItemList(dramaCloneItemList);

			// メモのクローンを格納する用。
			LinkedHashMap<String, NotePageModel> noteCloneItemList = new LinkedHashMap<String, NotePageModel>();

			// メモのモデルをクローンします。
			for(Map.Entry<String, NotePageModel> entry : noteModelItemList.entrySet()){
				noteCloneItemList.put(entry.getKey(), entry.getValue().clone());
			}
			model.setNoteModelItemList(noteCloneItemList);

			// 添付のクローンを格納する用。
			LinkedHashMap<String, AttachPageModel> attachItemList = new LinkedHashMap<String, AttachPageModel>();

			// 添付ファイルのモデルをクローンします。
			for(Map.Entry<String, AttachPageModel> entry : attachModelItemList.entrySet()){
				attachItemList.put(entry.getKey(), entry.getValue().clone());
			}
			// The attachment map is copied last, in the same way as the others; a map left out of
			// this sequence would stay shared between the copy and the original.
			model.setAttachModelItemList(attachItemList);


		}catch(Exception e){
			// The catch covers CloneNotSupportedException, which cannot occur because the class
			// implements Cloneable, and any exception from the element clones; all of them become
			// an AssertionError that carries no cause.
			throw new AssertionError();
		}

		return model;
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
		// Commas, full-width spaces and the Japanese comma are each turned into an ASCII space, so
		// "森,川、山" is stored as "森 川 山"; runs of separators are not merged, so "a, b" becomes "a
		// b" with two spaces. A null argument throws NullPointerException.
		this.tags = tags.replace(",", " ").replace("　", " ").replace("、", " ");
	}

	public String getHtmlFlag() {
		return htmlFlag;
	}

	public void setHtmlFlag(String htmlFlag) {
		this.htmlFlag = htmlFlag;
	}


	public String getOverview(){
		return overview;
	}

	public void setOverview(String overview){
		this.overview = overview;
	}

	public String getTextName() {
		return textName;
	}

	public void setTextName(String textName) {
		this.textName = textName;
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

	/**
	 * The getters return the live map, so callers that add or remove entries change this model
	 * directly.
	 */
	public LinkedHashMap<String, AreaMapModel> getMapItemList() {
		return mapItemList;
	}

	/**
	 * The setters store the given map as is, without copying it, so the caller and this model
	 * share it afterwards.
	 */
	public void setMapItemList(LinkedHashMap<String, AreaMapModel> mapItemList) {
		this.mapItemList = mapItemList;
	}

	public LinkedHashMap<String, HistoryModel> getHistoryModelItemList() {
		return historyModelItemList;
	}

	public void setHistoryModelItemList(LinkedHashMap<String, HistoryModel> historyModelItemList) {
		this.historyModelItemList = historyModelItemList;
	}

	public LinkedHashMap<String, DramaModel> getDramaModelItemList() {
		return dramaModelItemList;
	}

	public void setDramaModelItemList(LinkedHashMap<String, DramaModel> dramaModelItemList) {
		this.dramaModelItemList = dramaModelItemList;
	}

	public LinkedHashMap<String, NotePageModel> getNoteModelItemList() {
		return noteModelItemList;
	}

	public void setNoteModelItemList(LinkedHashMap<String, NotePageModel> noteModelItemList) {
		this.noteModelItemList = noteModelItemList;
	}

	public LinkedHashMap<String, AttachPageModel> getAttachModelItemList() {
		return attachModelItemList;
	}

	public void setAttachModelItemList(LinkedHashMap<String, AttachPageModel> attachModelItemList) {
		this.attachModelItemList = attachModelItemList;
	}


}
