/*
 * Holds one production note as plain strings plus two insertion-ordered maps of note pages and
 * attachments, bound to XML by JAXB through its fields. Because field access is used, the XML
 * element names come from the field annotations and not from the getters; the attachment map is
 * written as "AttachPageModelItemList", so renaming that annotation changes the file format. Every
 * string defaults to empty, so a freshly built model has no null text. clone produces an
 * independent copy whose two maps and their page objects are duplicated.
 */
package co.weldebex.dao.series.production;

import co.weldebex.dao.common.AttachPageModel;
import co.weldebex.dao.common.NotePageModel;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 制作著作に役立とう用のクラス
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "ProductionModel")
public class ProductionModel implements Cloneable {

	/** ファイル名 */
	@XmlElement(name = "fileName")
	private String fileName = "";

	/** テキスト表示名 */
	@XmlElement(name = "textName")
	private String textName = "";

	/** 説明文 */
	@XmlElement(name = "description")
	private String description = "";

	/** ファイルのタグ */
	@XmlElement(name = "tags")
	private String tags = "";

	/** HTMLフラグ */
	@XmlElement(name = "htmlFlag")
	private String htmlFlag = "";

	/** 概略 */
	@XmlElement(name = "overview")
	private String overview = "";

	/** 模倣 */
	@XmlElement(name = "imitative")
	private String imitative = "";

	/** 思い出 */
	@XmlElement(name = "familiarEvent")
	private String familiarEvent = "";

	/** フィーリング */
	@XmlElement(name = "feeling")
	private String feeling = "";

	/** 相違点 */
	@XmlElement(name = "differences")
	private String differences = "";

	/**注釈リスト*/
	@XmlElement(name = "noteModelItemList")
	private LinkedHashMap<String, NotePageModel> noteModelItemList = new LinkedHashMap<>();

	/**添付リスト*/
	@XmlElement(name = "AttachPageModelItemList")
	private LinkedHashMap<String, AttachPageModel> attachModelItemList = new LinkedHashMap<>();

	/**
	 * super.clone copies all fields shallowly, which is enough for the immutable strings, but the
	 * two maps would then still be shared, so each is rebuilt below.
	 */
	@Override
	public ProductionModel clone() {

		try {

			ProductionModel newModel = (ProductionModel) super.clone();

			// A new LinkedHashMap filled in iteration order keeps the original key order, and each
			// page is cloned so edits to the copy do not reach this model.
			LinkedHashMap<String, NotePageModel> newNoteModelItemList = new LinkedHashMap<>();
			for (Map.Entry<String, NotePageModel> entry : noteModelItemList.entrySet()) {
				newNoteModelItemList.put(entry.getKey(), entry.getValue().clone());
			}
			newModel.setNoteModelItemList(newNoteModelItemList);

			LinkedHashMap<String, AttachPageModel> newAttachModelItemList = new LinkedHashMap<>();
			for (Map.Entry<String, AttachPageModel> entry : attachModelItemList.entrySet()) {
				newAttachModelItemList.put(entry.getKey(), entry.getValue().clone());
			}
			newModel.setAttachModelItemList(newAttachModelItemList);

			return newModel;
		} catch (Exception e) {
			// CloneNotSupportedException cannot occur because the class implements Cloneable, but
			// the catch also covers runtime failures such as a null map value, and all of these
			// become an AssertionError.
			throw new AssertionError();
		}
	}

	/**
	 * ファイル名を取得します。
	 * @return fileName ファイル名
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * ファイル名をセットします。
	 * @param fileName ファイル名
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * 説明文を取得します。
	 * @return description 説明文
	 */
	public String getDescription() {
		return description;
	}


	/**
	 * 説明文をセットします。
	 * @param description 説明文
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * タグを取得します。
	 * @return tags タグ
	 */
	public String getTags() {
		return tags;
	}

	/**
	 * タグをセットします。
	 * @param tags タグ
	 */
	public void setTags(String tags) {
		// セット時に,を半角スペースに置換
		tags = tags.replace(",", " ");
		// セット時に全角スペースを半角に置換
		tags = tags.replace("　", " ");
		// セット時に、を半角スペースに置換
		tags = tags.replace("、", " ");
		// Commas, full-width spaces and "、" each become a half-width space, so "a,b、c" is stored
		// as "a b c"; tags must not be null, because replace is called on it.
		this.tags = tags;
	}

	/**
	 * HTMLフラグを取得します。
	 * @return htmlFlag HTMLフラグ
	 */
	public String getHtmlFlag() {
		return htmlFlag;
	}

	/**
	 * HTMLフラグをセットします。
	 * @param htmlFlag HTMLフラグ
	 */
	public void setHtmlFlag(String htmlFlag) {
		this.htmlFlag = htmlFlag;
	}

	/**
	 * 概略を取得します。
	 * @return overview 概略
	 */
	public String getOverview() {
		return overview;
	}

	/**
	 * 概略をセットします。
	 * @param overview 概略
	 */
	public void setOverview(String overview) {
		this.overview = overview;
	}

	/**
	 * 模倣を取得します。
	 * @return imitative 模倣
	 */
	public String getImitative() {
		return imitative;
	}

	/**
	 * 模倣をセットします。
	 * @param imitative 模倣
	 */
	public void setImitative(String imitative) {
		this.imitative = imitative;
	}

	/**
	 * 思い出を取得します。
	 * @return familiarEvent 思い出
	 */
	public String getFamiliarEvent() {
		return familiarEvent;
	}

	/**
	 * 思い出をセットします。
	 * @param familiarEvent 思い出
	 */
	public void setFamiliarEvent(String familiarEvent) {
		this.familiarEvent = familiarEvent;
	}

	/**
	 * フィーリングを取得します。
	 * @return feeling フィーリング
	 */
	public String getFeeling() {
		return feeling;
	}

	/**
	 * フィーリングをセットします。
	 * @param feeling フィーリング
	 */
	public void setFeeling(String feeling) {
		this.feeling = feeling;
	}

	/**
	 * 相違点を取得します。
	 * @return differences 相違点
	 */
	public String getDifferences() {
		return differences;
	}

	/**
	 * 相違点をセットします。
	 * @param differences 相違点
	 */
	public void setDifferences(String differences) {
		this.differences = differences;
	}

	/**
	 * テキスト表示名を取得します。
	 * @return textName テキスト表示名
	 */
	public String getTextName() {
		return textName;
	}

	/**
	 * テキスト表示名をセットします。
	 * @param textName テキスト表示名
	 */
	public void setTextName(String textName) {
		this.textName = textName;
	}

	/**
	 * This returns the live map, so callers that change it change this model directly.
	 */
	public LinkedHashMap<String, NotePageModel> getNoteModelItemList() {
		return noteModelItemList;
	}

	/**
	 * The map reference is stored as given, and clone uses this setter to install its rebuilt
	 * copy.
	 */
	public void setNoteModelItemList(LinkedHashMap<String, NotePageModel> noteModelItemList) {
		this.noteModelItemList = noteModelItemList;
	}

	public LinkedHashMap<String, AttachPageModel> getAttachModelItemList() {
		return attachModelItemList;
	}

	/**
	 * The map reference is stored as given, and clone uses this setter to install its rebuilt
	 * attachment copy.
	 */
	public void setAttachModelItemList(LinkedHashMap<String, AttachPageModel> attachModelItemList) {
		this.attachModelItemList = attachModelItemList;
	}
}
