/*
 * Holds one week entry as a JAXB-bound bean under the root element WeekModel. It has name,
 * description, tag, HTML flag and overview strings, plus two insertion-ordered maps for notes and
 * attachments. With field access, JAXB reads and writes the private fields directly, so the
 * normalization in setTags applies only to calls from code. WeekDAO marshals instances to XML and
 * keeps them in ResourceManager. clone produces a copy whose maps can change independently of the
 * source.
 */
package co.weldebex.dao.series.week;

import co.weldebex.dao.common.AttachPageModel;
import co.weldebex.dao.common.NotePageModel;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * WeekModelを管理するJAXBのクラス
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "WeekModel")
public class WeekModel implements Cloneable {

	/**
	 * Strings default to empty, so a fresh model marshals every element and its getters return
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

	/** シーノ―ト */
	@XmlElement(name = "noteModelItemList")
	private LinkedHashMap<String, NotePageModel> noteModelItemList = new LinkedHashMap<>();
	/** 添付資料 */
	@XmlElement(name = "AttachPageModelItemList")
	private LinkedHashMap<String, AttachPageModel> attachModelItemList = new LinkedHashMap<>();

	/**
	 * JAXB requires this constructor to instantiate the bean before filling its fields.
	 */
	public WeekModel() {

	}

	/**
	 * クローンの生成
	 */
	@Override
	public WeekModel clone() {

		try {
			// super.clone leaves the maps shared with the source, so both are rebuilt with each
			// value cloned. Keys stay shared strings, and LinkedHashMap keeps the original order.
			WeekModel model = (WeekModel) super.clone();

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
			// A null value in either map makes entry.getValue().clone() throw, and that surfaces
			// as an AssertionError with no message or cause.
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
		// Each comma, full-width space or Japanese comma becomes one space, so "週1、週2" gives "週1
		// 週2". Adjacent separators stay as separate spaces, and null throws NullPointerException.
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

	/**
	 * Returns the live map; edits made through it change this model and the next save.
	 */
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
	 * The element name AttachPageModelItemList differs from the field name, and existing XML files
	 * depend on it.
	 */
	public void setAttachModelItemList(LinkedHashMap<String, AttachPageModel> attachModelItemList) {
		this.attachModelItemList = attachModelItemList;
	}
}
