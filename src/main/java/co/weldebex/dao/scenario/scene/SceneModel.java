/*
 * Holds one scene's data as a JAXB-mapped bean: identity strings, start and end times, free-text
 * and classification fields, and ordered maps of characters, scripts, foreshadowing, notes and
 * attachments, plus a list of conflicts. Every field starts at a non-null default, so a newly
 * built or partly filled instance is usable at once, and elements missing from read XML keep those
 * defaults. clone returns a copy whose times, collections and collection entries are separate
 * objects, so editing the copy leaves the original unchanged. tempSaveList is not copied and
 * starts empty in every clone.
 */
package co.weldebex.dao.scenario.scene;

import co.weldebex.dao.IModel;
import co.weldebex.dao.TimeModel;
import co.weldebex.dao.common.AttachPageModel;
import co.weldebex.dao.common.NotePageModel;
import co.weldebex.dao.common.SaveCommand;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * FIELD access makes JAXB read and write the private fields directly, so the setters are bypassed
 * when XML is loaded. The tag normalisation in setTags is therefore not applied to tags read from
 * a file.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "SceneModel")
public class SceneModel implements IModel {

	/**
	 * Returned by getUuid, so it is also the scene's identity for IModel callers.
	 */
	@XmlElement(name = "fileName")
	private String fileName = "";

	/**
	 * Returned by getLabelName as the display label.
	 */
	@XmlElement(name = "textName")
	private String textName = "";

	@XmlElement(name = "episodeFileName")
	private String episodeFileName = "";

	/**
	 * clone replaces this with its own clone. A null set through setStartTime stays null in the
	 * copy.
	 */
	@XmlElement(name = "startTime",type = TimeModel.class)
	private TimeModel startTime = new TimeModel();

	@XmlElement(name = "endTime",type = TimeModel.class)
	private TimeModel endTime = new TimeModel();

	@XmlElement(name = "description")
	private String description = "";

	@XmlElement(name = "tags")
	private String tags = "";

	@XmlElement(name = "htmlFlag")
	private String htmlFlag = "";

	@XmlElement(name = "overview")
	private String overview = "";

	/**
	 * LinkedHashMap keeps insertion order, and clone rebuilds the map in that same order.
	 */
	@XmlElement(name = "sceneCharItemList")
	private LinkedHashMap<String,SceneCharacterModel> sceneCharItemList = new LinkedHashMap<String,SceneCharacterModel>();

	/**
	 * Stored as a string whose default is "0" rather than empty, unlike the other text fields.
	 */
	@XmlElement(name = "conflictversion")
	private String conflictversion = "0";

	@XmlElement(name = "sceneConflicts",type = SceneConflictModel.class)
	private ArrayList<SceneConflictModel> sceneConflicts = new ArrayList<SceneConflictModel>();

	@XmlElement(name = "mainType")
	private String mainType = "";

	@XmlElement(name = "subType")
	private String subType = "";

	@XmlElement(name = "emotion")
	private String emotion = "";

	@XmlElement(name = "information")
	private String information = "";

	/**
	 * The field name differs from the XML element name "triggerScene". Files are read and written
	 * by the element name, so changing the annotation would stop existing files from filling this
	 * field.
	 */
	@XmlElement(name = "triggerScene")
	private String triggerSceneFileName = "";

	@XmlElement(name = "sceneStart")
	private String sceneStart = "";

	@XmlElement(name = "transaction")
	private String transaction = "";

	@XmlElement(name = "resultCombo")
	private String resultCombo = "";

	@XmlElement(name = "achievementCombo")
	private String achievementCombo = "";

	@XmlElement(name = "endText")
	private String endText = "";

	@XmlElement(name = "currentScript")
	private String currentScript = "";

	@XmlElement(name = "scriptItemList")
	private LinkedHashMap<String,SceneScriptModel> scriptItemList = new LinkedHashMap<String,SceneScriptModel>();

	@XmlElement(name = "foreshadowModelList")
	private LinkedHashMap<String,SceneForeshadowModel> foreshadowModelList = new LinkedHashMap<String,SceneForeshadowModel>();

	@XmlElement(name = "noteModelItemList")
	private LinkedHashMap<String,NotePageModel> noteModelItemList = new LinkedHashMap<String,NotePageModel>();

	/**
	 * Unlike the other elements, this element name starts with a capital letter. It must match
	 * exactly for existing XML to load into this map.
	 */
	@XmlElement(name = "AttachPageModelItemList")
	private LinkedHashMap<String,AttachPageModel> attachModelItemList = new LinkedHashMap<String,AttachPageModel>();

	private ArrayList<SaveCommand> tempSaveList = new ArrayList<SaveCommand>();

	/**
	 * JAXB uses this to create instances before filling fields. Every field keeps its initial
	 * default until then.
	 */
	public SceneModel() {

	}

	/**
	 * Sets only the identity and the label. Every other field keeps its default.
	 */
	public SceneModel(String fileName,String textName) {
		this.fileName = fileName;
		this.textName = textName;
	}

	@Override
	public String getUuid() {
		return fileName;
	}

	@Override
	public String getLabelName() {
		return textName;
	}

	@Override
	public SceneModel clone() {
		SceneModel clone;
		try {
			// super.clone copies every field by reference. The String fields can stay shared
			// because strings are immutable, while each mutable member is replaced below.
			clone = (SceneModel)super.clone();

			// A null time is left as the null reference copied by super.clone instead of being
			// dereferenced.
			if(startTime != null) {
				clone.startTime = startTime.clone();
			}

			if(endTime != null) {
				clone.endTime = endTime.clone();
			}

			// Each map is rebuilt by walking the original in insertion order and cloning every
			// value. For example, a script map with keys a and b becomes a new map with keys a and
			// b holding two new SceneScriptModel objects. A null value would throw here.
			LinkedHashMap<String,SceneScriptModel> scriptTempList = new LinkedHashMap<String,SceneScriptModel>();
			for(Map.Entry<String,SceneScriptModel> item : scriptItemList.entrySet()) {
				String key = item.getKey();
				SceneScriptModel tempItem = item.getValue();

				scriptTempList.put(key, tempItem.clone());
			}
			clone.setScriptItemList(scriptTempList);

			LinkedHashMap<String,SceneCharacterModel> characterTempList = new LinkedHashMap<String,SceneCharacterModel>();
			for(Map.Entry<String,SceneCharacterModel> item : sceneCharItemList.entrySet()) {
				String key = item.getKey();
				SceneCharacterModel tempItem = item.getValue();

				characterTempList.put(key, tempItem.clone());
			}
			clone.setSceneCharItemList(characterTempList);

			// Conflicts are cloned one element at a time, which keeps the list order.
			ArrayList<SceneConflictModel> conflictTempList = new ArrayList<SceneConflictModel>();
			for(SceneConflictModel item : sceneConflicts) {
				conflictTempList.add(item.clone());
			}
			clone.setSceneConflicts(conflictTempList);

			LinkedHashMap<String,NotePageModel> noteModelItemTempList = new LinkedHashMap<String,NotePageModel>();
			for(Map.Entry<String,NotePageModel> item : noteModelItemList.entrySet()) {
				String key = item.getKey();
				NotePageModel tempItem = item.getValue();

				noteModelItemTempList.put(key, tempItem.clone());
			}
			clone.setNoteModelItemList(noteModelItemTempList);

			LinkedHashMap<String,AttachPageModel> attachModelItemTempList = new LinkedHashMap<String,AttachPageModel>();
			for(Map.Entry<String,AttachPageModel> item : attachModelItemList.entrySet()) {
				String key = item.getKey();
				AttachPageModel tempItem = item.getValue();

				attachModelItemTempList.put(key, tempItem.clone());
			}
			clone.setAttachModelItemList(attachModelItemTempList);

			LinkedHashMap<String,SceneForeshadowModel> foreshadowModelTempList = new LinkedHashMap<String, SceneForeshadowModel>();
			for(Map.Entry<String,SceneForeshadowModel> item : foreshadowModelList.entrySet()) {
				String key = item.getKey();
				SceneForeshadowModel tempItem = item.getValue();

				foreshadowModelTempList.put(key, tempItem.clone());
			}
			clone.setForeshadowModelList(foreshadowModelTempList);

			// The pending save list is not copied: the clone gets an empty one, so commands queued
			// on the original do not carry over.
			clone.setTempSaveList(new ArrayList<SaveCommand>());

			return clone;
		} catch (Exception e) {
			throw new AssertionError();
		}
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
		// Turns ASCII commas, full-width spaces and ideographic commas into ordinary spaces, so
		// "red,blue、green" is stored as "red blue green". Runs of separators are not merged, so
		// "a, b" becomes "a  b" with two spaces. A null argument throws NullPointerException.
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

	public TimeModel getStartTime() {
		return startTime;
	}

	public void setStartTime(TimeModel startTime) {
		this.startTime = startTime;
	}

	public TimeModel getEndTime() {
		return endTime;
	}

	public void setEndTime(TimeModel endTime) {
		this.endTime = endTime;
	}

	/**
	 * Returns the live map, not a copy, as the other collection getters do. Changes made through
	 * it alter this model directly.
	 */
	public LinkedHashMap<String,SceneScriptModel> getScriptItemList() {
		return scriptItemList;
	}

	/**
	 * Stores the given map by reference. clone relies on this and the other collection setters to
	 * install its fresh copies.
	 */
	public void setScriptItemList(LinkedHashMap<String,SceneScriptModel> scriptItemList) {
		this.scriptItemList = scriptItemList;
	}

	public String getCurrentScript() {
		return currentScript;
	}

	public void setCurrentScript(String currentScript) {
		this.currentScript = currentScript;
	}

	public String getMainType() {
		return mainType;
	}

	public void setMainType(String mainType) {
		this.mainType = mainType;
	}

	public String getSubType() {
		return subType;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}

	public String getEmotion() {
		return emotion;
	}

	public void setEmotion(String emotion) {
		this.emotion = emotion;
	}

	public String getInformation() {
		return information;
	}

	public void setInformation(String information) {
		this.information = information;
	}

	public String getTriggerSceneFileName() {
		return triggerSceneFileName;
	}

	public void setTriggerSceneFileName(String triggerSceneFileName) {
		this.triggerSceneFileName = triggerSceneFileName;
	}

	public String getSceneStart() {
		return sceneStart;
	}

	public void setSceneStart(String sceneStart) {
		this.sceneStart = sceneStart;
	}

	public String getTransaction() {
		return transaction;
	}

	public void setTransaction(String transaction) {
		this.transaction = transaction;
	}

	public String getResultCombo() {
		return resultCombo;
	}

	public void setResultCombo(String resultCombo) {
		this.resultCombo = resultCombo;
	}

	public String getAchievementCombo() {
		return achievementCombo;
	}

	public void setAchievementCombo(String achievementCombo) {
		this.achievementCombo = achievementCombo;
	}

	public String getEndText() {
		return endText;
	}

	public void setEndText(String endText) {
		this.endText = endText;
	}

	public LinkedHashMap<String,SceneCharacterModel> getSceneCharItemList() {
		return sceneCharItemList;
	}

	public void setSceneCharItemList(LinkedHashMap<String,SceneCharacterModel> sceneCharItemList) {
		this.sceneCharItemList = sceneCharItemList;
	}

	public ArrayList<SceneConflictModel> getSceneConflicts() {
		return sceneConflicts;
	}

	public void setSceneConflicts(ArrayList<SceneConflictModel> sceneConflicts) {
		this.sceneConflicts = sceneConflicts;
	}

	public String getConflictversion() {
		return conflictversion;
	}

	public void setConflictversion(String conflictversion) {
		this.conflictversion = conflictversion;
	}

	public String getEpisodeFileName() {
		return episodeFileName;
	}

	public void setEpisodeFileName(String episodeFileName) {
		this.episodeFileName = episodeFileName;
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

	public LinkedHashMap<String,SceneForeshadowModel> getForeshadowModelList() {
		return foreshadowModelList;
	}

	public void setForeshadowModelList(LinkedHashMap<String,SceneForeshadowModel> foreshadowModelList) {
		this.foreshadowModelList = foreshadowModelList;
	}

	/**
	 * Returns the live list, so callers can append commands to it directly.
	 */
	public ArrayList<SaveCommand> getTempSaveList() {
		return tempSaveList;
	}

	public void setTempSaveList(ArrayList<SaveCommand> tempSaveList) {
		this.tempSaveList = tempSaveList;
	}

}
