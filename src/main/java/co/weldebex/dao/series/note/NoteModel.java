/*
 * Holds one note file's content and maps it to XML through JAXB, so each @XmlElement name is the
 * element name in the stored file. Every field starts empty, and clone yields a copy whose page
 * maps are independent of the original.
 */
package co.weldebex.dao.series.note;

import co.weldebex.dao.common.AttachPageModel;
import co.weldebex.dao.common.NotePageModel;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * With field access, JAXB reads and writes the fields directly, so setTags's normalisation is not
 * applied to tags loaded from XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name="NoteModel")
public class NoteModel implements Cloneable {

	/** ファイル名 */
	@XmlElement(name="fileName")
	private String fileName;
	/** テキスト名(システム内に表示されるファイル名) */
	@XmlElement(name="textName")
	private String textName;
	/** テキストの説明 */
	@XmlElement(name="description")
	private String description;
	/** タグ */
	@XmlElement(name="tags")
	private String tags;
	/** html生成 */
	@XmlElement(name="htmlFlag")
	private String htmlFlag;
	/** 概要 */
	@XmlElement(name="overview")
	private String overview;
	/** 素材の内容 */
	@XmlElement(name="noteModelItemList")
	private LinkedHashMap<String, NotePageModel> noteModelItemList;
	/** 付箋 */
	@XmlElement(name="AttachPageModelItemList")
	private LinkedHashMap<String, AttachPageModel> attachModelItemList;

	/**
	 * コンストラクタ
	 */
	public NoteModel() {
		// Starting every field empty keeps the getters from returning null on a new model.
		textName = "";
		description = "";
		tags = "";
		htmlFlag = "";
		overview = "";
		fileName = "";
		noteModelItemList = new LinkedHashMap<>();
		attachModelItemList = new LinkedHashMap<>();
	}

	/**
	 * 素材FileModelアイテムのコピーメソッド
	 */
	@Override
	public NoteModel clone() {

		NoteModel cloneModel;

		try {
			// super.clone copies fields shallowly. Sharing strings is harmless, but the maps would
			// be shared too, so they are replaced below.
			NoteModel copyModel = (NoteModel) super.clone();

			// 素材Pageモデルリストのコピー
			LinkedHashMap<String, NotePageModel> copyList = new LinkedHashMap<>();
			for (Map.Entry<String, NotePageModel> entry : noteModelItemList.entrySet()) {
				// Each value is cloned under the same key in insertion order, so the copy's pages
				// are separate objects.
				copyList.put(entry.getKey(), entry.getValue().clone());
			}
			copyModel.setNoteModelItemList(copyList);

			// 付箋リストのコピー
			LinkedHashMap<String, AttachPageModel> copyAttachList = new LinkedHashMap<>();
			for (Map.Entry<String, AttachPageModel> entry : attachModelItemList.entrySet()) {
				copyAttachList.put(entry.getKey(), entry.getValue().clone());
			}
			copyModel.setAttachModelItemList(copyAttachList);

			cloneModel = copyModel;

		} catch (Exception e) {
			// 発生しない
			throw new AssertionError();
		}

		return cloneModel;
	}

	/** Getter/Setterメソッド　郡 */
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
		// For example, "a,b、c" is stored as "a b c". Runs are not collapsed, so "a, b" becomes "a
		// b".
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

	public LinkedHashMap<String, AttachPageModel> getAttachModelItemList() {
		return attachModelItemList;
	}

	public void setAttachModelItemList(LinkedHashMap<String, AttachPageModel> attachModelItemList) {
		// The map is stored as given, which is how clone installs its fresh copies.
		this.attachModelItemList = attachModelItemList;
	}

	public LinkedHashMap<String, NotePageModel> getNoteModelItemList() {
		return noteModelItemList;
	}

	public void setNoteModelItemList(LinkedHashMap<String, NotePageModel> noteModelItemList) {
		this.noteModelItemList = noteModelItemList;
	}

}
