/*
 * Holds all data of one episode file and is bound to XML by JAXB through field access, so
 * EpisodeDAO can load and save it whole. The data covers the basic text fields, start and end
 * times, story prompts, and four ordered maps of hako, scene, note and attachment entries. clone
 * gives the copy its own TimeModel objects and new maps whose values are cloned one by one. It
 * also gives the copy an empty list of pending SaveCommand objects. The file name doubles as the
 * episode id.
 */
package co.weldebex.dao.title.episode;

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
 * The scene map is written under the XML element name foreshadowSceneModelList, not
 * episodeSceneModelList, so files already saved use that name; changing the element name would
 * leave their scenes unread.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "EpisodeModel")
public class EpisodeModel implements Cloneable {

	/*基本情報*/

	//ファイルの名前
	@XmlElement(name = "fileName")
	private String fileName = "";

	//タイトルとして表示する文章名
	@XmlElement(name = "textName")
	private String textName = "";

	//概要文
	@XmlElement(name = "description")
	private String description = "";

	//タグ
	@XmlElement(name = "tags")
	private String tags = "";

	//プリントタイプ
	@XmlElement(name = "htmlFlag")
	private String htmlFlag = "";

	//サマリー文
	@XmlElement(name = "overview")
	private String overview = "";





	//出来事ファイルの名前
	@XmlElement(name = "happningFileName")
	private String happningFileName = "";

	//開始日時
	@XmlElement(name = "startDate", type = TimeModel.class)
	private TimeModel startDate = new TimeModel();

	//終了日時
	@XmlElement(name = "endDate", type = TimeModel.class)
	private TimeModel endDate = new TimeModel();

	//誰が（who）
	@XmlElement(name = "who")
	private String who = "";

	//何が（what）
	@XmlElement(name = "what")
	private String what = "";

	//どうなった（ending）
	@XmlElement(name = "ending")
	private String ending = "";



	//エピソードの目的
	@XmlElement(name = "purposeText")
	private String purposeText = "";

	//　ドラマツルギー
	@XmlElement(name = "dramaText")
	private String dramaText = "";

	//箱リスト
	@XmlElement(name = "episodeHakoModelList")
	private LinkedHashMap<String, EpisodeHakoModel> episodeHakoModelList = new LinkedHashMap<>();

	//場面リスト
	@XmlElement(name = "foreshadowSceneModelList")
	private LinkedHashMap<String, EpisodeSceneModel> episodeSceneModelList = new LinkedHashMap<>();

	/**
	 * Note pages keyed by a string, kept in insertion order by LinkedHashMap.
	 */
	@XmlElement(name = "noteModelItemList")
	private LinkedHashMap<String, NotePageModel> noteModelItemList = new LinkedHashMap<>();
	/**
	 * This XML element name starts with a capital A, unlike the other list elements.
	 */
	@XmlElement(name = "AttachPageModelItemList")
	private LinkedHashMap<String, AttachPageModel> attachModelItemList = new LinkedHashMap<>();

	/* SaveCommandの一時保存リスト */
	private ArrayList<SaveCommand> tempSaveList = new ArrayList<>();

	/**
	 * 	クローン
	 */
	@Override
	public EpisodeModel clone() {
		try {
			// super.clone copies every field by reference, so the steps below replace the mutable
			// ones, while the strings can stay shared.
			EpisodeModel result = (EpisodeModel) super.clone() ;
			if (this.startDate != null)
				result.startDate = this.startDate.clone() ;
			if (this.endDate != null)
				result.endDate = this.endDate.clone() ;

			// Each map is rebuilt in the same key order with cloned values. A null value would
			// throw inside the loop and end as an AssertionError.
			LinkedHashMap<String, EpisodeHakoModel> hako_newMap = new LinkedHashMap<>();
			for(Map.Entry<String, EpisodeHakoModel> hako : this.episodeHakoModelList.entrySet()) {
				hako_newMap.put(hako.getKey(), hako.getValue().clone());
			}
			result.setEpisodeHakoModelList(hako_newMap);

			LinkedHashMap<String, EpisodeSceneModel> scene_newMap = new LinkedHashMap<>();
			for(Map.Entry<String, EpisodeSceneModel> scene : this.episodeSceneModelList.entrySet()) {
				scene_newMap.put(scene.getKey(), scene.getValue().clone());
			}
			result.setEpisodeSceneModelList(scene_newMap);

			LinkedHashMap<String, NotePageModel> note_newMap = new LinkedHashMap<>();
			for(Map.Entry<String, NotePageModel> note : this.noteModelItemList.entrySet()) {
				note_newMap.put(note.getKey(), note.getValue().clone());
			}
			result.setNoteModelItemList(note_newMap);

			LinkedHashMap<String, AttachPageModel> attach_newMap = new LinkedHashMap<>();
			for(Map.Entry<String, AttachPageModel> attach : this.attachModelItemList.entrySet()) {
				attach_newMap.put(attach.getKey(), attach.getValue().clone());
			}
			result.setAttachModelItemList(attach_newMap);
			// Pending SaveCommand entries are not carried over, so the copy starts with an empty
			// list.
			result.setTempSaveList(new ArrayList<>());

			return result;
		} catch(Exception e) {
			// Turns any failure during copying into an unchecked AssertionError, so clone declares
			// no exception.
			throw new AssertionError();
		}
	}

	/*基本情報*/
	//ファイルの名前をuuidとして返す
	public String getUuid() {
		// With the default empty file name the id is empty too, and two models with the same file
		// name have the same id.
		return fileName;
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
		String text = tags.replace(",", " ").replace("　", " ").replace("、", " ");
		this.tags = text;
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

	public String getWho() {
		return who;
	}

	public void setWho(String who) {
		this.who = who;
	}

	public String getWhat() {
		return what;
	}

	public void setWhat(String what) {
		this.what = what;
	}

	public String getEnding() {
		return ending;
	}

	public void setEnding(String ending) {
		this.ending = ending;
	}

	public TimeModel getStartDate() {
		return startDate;
	}

	/**
	 * Stores the given TimeModel itself, not a copy, so later changes to it show through this
	 * model.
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

	public String getHappningFileName() {
		return happningFileName;
	}

	public void setHappningFileName(String happningFileName) {
		this.happningFileName = happningFileName;
	}

	public String getPurposeText() {
		return purposeText;
	}

	public void setPurposeText(String purposeText) {
		this.purposeText = purposeText;
	}

	public String getDramaText() {
		return dramaText;
	}

	public void setDramaText(String dramaText) {
		this.dramaText = dramaText;
	}

	public LinkedHashMap<String, NotePageModel> getNoteModelItemList() {
		return noteModelItemList;
	}

	/**
	 * Replaces the whole map reference; clone uses these setters to attach its newly built maps.
	 */
	public void setNoteModelItemList(LinkedHashMap<String, NotePageModel> noteModelItemList) {
		this.noteModelItemList = noteModelItemList;
	}

	public LinkedHashMap<String, AttachPageModel> getAttachModelItemList() {
		return attachModelItemList;
	}

	public void setAttachModelItemList(LinkedHashMap<String, AttachPageModel> attachModelItemList) {
		this.attachModelItemList = attachModelItemList;
	}

	public LinkedHashMap<String, EpisodeHakoModel> getEpisodeHakoModelList() {
		return episodeHakoModelList;
	}

	public void setEpisodeHakoModelList(LinkedHashMap<String, EpisodeHakoModel> episodeHakoModelList) {
		this.episodeHakoModelList = episodeHakoModelList;
	}

	public LinkedHashMap<String, EpisodeSceneModel> getEpisodeSceneModelList() {
		return episodeSceneModelList;
	}

	public void setEpisodeSceneModelList(LinkedHashMap<String, EpisodeSceneModel> episodeSceneModelList) {
		this.episodeSceneModelList = episodeSceneModelList;
	}

	/**
	 * Returns the live list, so adding to it changes this model directly.
	 */
	public ArrayList<SaveCommand> getTempSaveList() {
		return tempSaveList;
	}

	public void setTempSaveList(ArrayList<SaveCommand> tempSaveList) {
		this.tempSaveList = tempSaveList;
	}


}
