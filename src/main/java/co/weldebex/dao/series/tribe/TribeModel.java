/*
 * Holds one tribe entry as a JAXB-bound bean that is read from and written to XML under the root
 * element TribeModel. Because access is by field, JAXB fills and reads the private fields
 * directly, so the setters run only when application code calls them; this includes the tag
 * normalization in setTags. Free-form text fields describe the tribe. Four insertion-ordered maps
 * keyed by string hold histories, dramas, notes and attachments. clone returns a copy whose maps
 * and map values can be edited without touching the source.
 */
package co.weldebex.dao.series.tribe;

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
 * TribeModelを管理するJAXBのクラス
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "TribeModel")
public class TribeModel implements Cloneable {

	/**
	 * Each string field starts as an empty string rather than null. A model built by the no-arg
	 * constructor therefore marshals every element, empty ones included, and its getters return
	 * null only if null is set.
	 */
	@XmlElement(name = "fileName")
	private String fileName = "";
	/** プロットテキストの名前 */
	@XmlElement(name = "textName")
	private String textName = "";
	/** 概要 */
	@XmlElement(name = "description")
	private String description = "";
	/** タグ */
	@XmlElement(name = "tags")
	private String tags = "";
	/** HTML用フラグ */
	@XmlElement(name = "htmlFlag")
	private String htmlFlag = "";
	/** 概要 */
	@XmlElement(name = "overview")
	private String overview = "";

	/** 冒頭テキスト */
	@XmlElement(name = "beginsTextArea")
	private String beginsTextArea = "";
	/** 結末テキスト */
	@XmlElement(name = "endTextArea")
	private String endTextArea = "";
	/** 部族の歴史、由来、御伽噺など */
	@XmlElement(name = "loreTextArea")
	private String loreTextArea = "";

	/** 身体的特徴 */
	@XmlElement(name = "physical")
	private String physical = "";
	/** 知能・性格 */
	@XmlElement(name = "intellectual")
	private String intellectual = "";
	/** 神秘・超常・特殊な能力 */
	@XmlElement(name = "mysterious")
	private String mysterious = "";

	/** 社会・政略などの構造 */
	@XmlElement(name = "structure")
	private String structure = "";
	/** 慣習・流儀 */
	@XmlElement(name = "conventional")
	private String conventional = "";
	/** タブー · 忌み */
	@XmlElement(name = "taboo")
	private String taboo = "";

	/** 歴史 */
	@XmlElement(name = "historyModelItemList")
	private LinkedHashMap<String, HistoryModel> historyModelItemList = new LinkedHashMap<>();

	/** ドラマリスト */
	@XmlElement(name = "dramaModelItemList")
	private LinkedHashMap<String, DramaModel> dramaModelItemList = new LinkedHashMap<>();

	/** シーノ―ト */
	@XmlElement(name = "noteModelItemList")
	private LinkedHashMap<String, NotePageModel> noteModelItemList = new LinkedHashMap<>();
	/** 添付資料 */
	@XmlElement(name = "AttachPageModelItemList")
	private LinkedHashMap<String, AttachPageModel> attachModelItemList = new LinkedHashMap<>();

	/**
	 * JAXB needs this no-arg constructor to create the instance before it fills the fields during
	 * unmarshalling; every default comes from the field initializers.
	 */
	public TribeModel() {

	}

	/**
	 * クローンの生成
	 */
	@Override
	public TribeModel clone() {

		// super.clone copies every field by reference. That is enough for the immutable strings,
		// but the four maps would still be shared with the source, so each one is rebuilt below.
		try {
			TribeModel model = (TribeModel) super.clone();

			// Entries are copied in iteration order, so the new LinkedHashMap keeps the source's
			// order. Keys are shared strings and each value is replaced by its own clone; for a
			// map holding keys a then b, the copy holds a then b with distinct value objects.
			LinkedHashMap<String, HistoryModel> historyModelItemList_clone = new LinkedHashMap<>();
			for (Map.Entry<String, HistoryModel> entry : historyModelItemList.entrySet()) {
				historyModelItemList_clone.put(entry.getKey(), entry.getValue().clone());
			}
			model.setHistoryModelItemList(historyModelItemList_clone);

			LinkedHashMap<String, DramaModel> dramaModelItemList_clone = new LinkedHashMap<>();
			for (Map.Entry<String, DramaModel> entry : dramaModelItemList.entrySet()) {
				dramaModelItemList_clone.put(entry.getKey(), entry.getValue().clone());
			}
			model.setDramaModelItemList(dramaModelItemList_clone);

			LinkedHashMap<String, NotePageModel> noteModelItemList_clone = new LinkedHashMap<>();
			for (Map.Entry<String, NotePageModel> entry : noteModelItemList.entrySet()) {
				noteModelItemList_clone.put(entry.getKey(), entry.getValue().clone());
			}
			model.setNoteModelItemList(noteModelItemList_clone);

			LinkedHashMap<String, AttachPageModel> attachModelItemList_clone = new LinkedHashMap<>();
			for (Map.Entry<String, AttachPageModel> entry : attachModelItemList.entrySet()) {
				attachModelItemList_clone.put(entry.getKey(), entry.getValue().clone());
			}
			model.setAttachModelItemList(attachModelItemList_clone);

			return model;
		} catch (Exception e) {
			// Cloneable is implemented, so super.clone does not fail here. A null map value,
			// however, makes entry.getValue().clone() throw NullPointerException, which this turns
			// into an AssertionError with no message or cause.
			throw (new AssertionError());
		}
	}

	/**
	 * ファイル名の取得
	 * @return ファイル名
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * ファイル名の設定
	 * @param fileName ファイル名
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * 概要の取得
	 * @return 概要
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * 概要の設定
	 * @param description 概要
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * タグの取得
	 * @return タグ
	 */
	public String getTags() {
		return tags;
	}

	/**
	 * タグの設定	半角コンマ、読点と全角スペースを半角スペースに統一
	 * @param tags タグ
	 */
	public void setTags(String tags) {
		// Each ASCII comma, full-width space and Japanese comma is replaced with one space, so
		// "剣,魔法、竜" becomes "剣 魔法 竜". Runs are not collapsed, so "a, b" becomes "a  b" with two
		// spaces. A null argument throws NullPointerException.
		this.tags = tags.replace(",", " ").replace("　", " ").replace("、", " ");
	}

	/**
	 * HTML用フラグの取得
	 * @return HTML用フラグ
	 */
	public String getHtmlFlag() {
		return htmlFlag;
	}

	/**
	 * HTML用フラグの設定
	 * @param htmlFlag HTML用フラグ
	 */
	public void setHtmlFlag(String htmlFlag) {
		this.htmlFlag = htmlFlag;
	}

	/**
	 * 概要の取得
	 * @return 概要
	 */
	public String getOverview() {
		return overview;
	}

	/**
	 * 概要の設定
	 * @param overview 概要
	 */
	public void setOverview(String overview) {
		this.overview = overview;
	}

	/**
	 * テキストファイルの取得
	 * @return テキストファイル
	 */
	public String getTextName() {
		return textName;
	}

	/**
	 * テキストファイルの設定
	 * @param textName テキストファイル
	 */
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

	public String getPhysical() {
		return physical;
	}

	public void setPhysical(String physical) {
		this.physical = physical;
	}

	public String getIntellectual() {
		return intellectual;
	}

	public void setIntellectual(String intellectual) {
		this.intellectual = intellectual;
	}

	public String getMysterious() {
		return mysterious;
	}

	public void setMysterious(String mysterious) {
		this.mysterious = mysterious;
	}

	/**
	 * Returns the live map, not a copy, so changes made through it alter this model and whatever
	 * is marshalled next.
	 */
	public LinkedHashMap<String, HistoryModel> getHistoryModelItemList() {
		return historyModelItemList;
	}

	/**
	 * Stores the given reference as is; clone relies on this to attach the maps it built.
	 */
	public void setHistoryModelItemList(LinkedHashMap<String, HistoryModel> historyModelItemList) {
		this.historyModelItemList = historyModelItemList;
	}

	public String getStructure() {
		return structure;
	}

	public void setStructure(String structure) {
		this.structure = structure;
	}

	public String getConventional() {
		return conventional;
	}

	public void setConventional(String conventional) {
		this.conventional = conventional;
	}

	public String getTaboo() {
		return taboo;
	}

	public void setTaboo(String taboo) {
		this.taboo = taboo;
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

	/**
	 * The XML element for this map is AttachPageModelItemList, which differs from the field name.
	 * If the annotation is renamed, existing files would load with an empty attachment map.
	 */
	public void setAttachModelItemList(LinkedHashMap<String, AttachPageModel> attachModelItemList) {
		this.attachModelItemList = attachModelItemList;
	}
}
