/*
 * JAXB-bound root object of a character-relation file: text fields, tags, an HTML flag and
 * overview, one RelationModel, and ordered maps of note and attachment pages. The constructor sets
 * every field to an empty string or empty container, so fields are not null unless a setter is
 * given null. clone gives an independent copy of the RelationModel and of every note and
 * attachment entry. setTags normalises separators on the way in.
 */
package co.weldebex.dao.title.charrelation;

import co.weldebex.dao.common.AttachPageModel;
import co.weldebex.dao.common.NotePageModel;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * FIELD access makes JAXB read and write the private fields directly, so setter logic such as the
 * tag normalisation in setTags is not applied when a file is loaded.
 */
@XmlAccessorType(value = XmlAccessType.FIELD)
@XmlRootElement(name = "CharRelationModel")
public class CharRelationModel implements Cloneable {

	@XmlElement(name = "fileName")
	private String fileName;

	@XmlElement(name = "textName")
	private String textName;

	/** 内容 */
	@XmlElement(name = "description")
	private String description;

	@XmlElement(name = "tags")
	private String tags;

	@XmlElement(name = "htmlFlag")
	private String htmlFlag;

	@XmlElement(name = "overview")
	private String overview;

	@XmlElement(name = "relationModel")
	private RelationModel relationModel;

	@XmlElement(name = "noteModelItemList")
	private LinkedHashMap<String, NotePageModel> noteModelItemList;

	/**
	 * The XML element name differs from the field name in case and wording; renaming either side
	 * stops existing files from loading this map.
	 */
	@XmlElement(name = "AttachPageModelItemList")
	private LinkedHashMap<String, AttachPageModel> attachModelItemList;

	/**
	 * 【概要】 人物関係モデルのクローンを作成する
	 * 
	 * *cloneで作成したmodelの、listのデータ同士は完全に別物☆（＾～＾）
	 * */
	@Override
	public CharRelationModel clone() {

		try {
			// super.clone copies every field by reference; the strings are immutable, so only the
			// mutable members below need replacing.
			CharRelationModel model = (CharRelationModel) super.clone();

			// A null relationModel stays null in the copy instead of failing.
			if (relationModel != null) {
				model.setRelationModel(this.relationModel.clone());
			}

			// noteModelItemListのリストをクローンします☆（＾～＾）
			LinkedHashMap<String, NotePageModel> noteList = new LinkedHashMap<String, NotePageModel>();
			// Both maps must be non-null; a null one throws here and ends up as the AssertionError
			// below. Keys are shared, values are cloned, and insertion order is kept.
			for (Map.Entry<String, NotePageModel> entry : this.noteModelItemList.entrySet()) {
				noteList.put(entry.getKey(), entry.getValue().clone());
			}
			model.setNoteModelItemList(noteList);

			// attachModelItemListのリストをクローンします☆（＾～＾）
			LinkedHashMap<String, AttachPageModel> attachList = new LinkedHashMap<String, AttachPageModel>();
			for (Map.Entry<String, AttachPageModel> entry : this.attachModelItemList.entrySet()) {
				attachList.put(entry.getKey(), entry.getValue().clone());
			}
			model.setAttachModelItemList(attachList);

			return model;
		} catch (Exception exp) {
			// Any failure inside clone, not only CloneNotSupportedException, becomes an
			// AssertionError with no cause attached.
			throw new AssertionError();
		}
	}

	public CharRelationModel() {

		// 【お作法】フィールド定義の決まり：変数名とxmlElementのnameと set・get 内のプロパティ名
		// 英数字のみ
		this.fileName = "";

		// 【お作法】フィールド定義の決まり：変数名とxmlElementのnameと set・get 内のプロパティ名
		// 日本語使用可能
		this.textName = "";

		// 内容
		this.description = "";

		// タグ
		this.tags = "";

		// HTMLCheckBoxのチェック状態
		this.htmlFlag = "";

		// 概要
		this.overview = "";

		// An empty RelationModel, not null, so clone and callers can use it straight away.
		this.relationModel = new RelationModel();

		// 注釈
		this.noteModelItemList = new LinkedHashMap<String, NotePageModel>();

		// 添付ファイル
		this.attachModelItemList = new LinkedHashMap<String, AttachPageModel>();
	}

	/**
	 * 【概要】
	 * ファイル名
	 *         
	 */
	public String getFileName() {

		return this.fileName;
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

	// 【お作法】組み込み系は同じ引数使いまわすのやめて、わざわざ書き直したほういいな☆（＾～＾）
	public void setTags(String tags) {
		// Commas, full-width spaces and ideographic commas all become plain spaces, so "a,b、c" is
		// stored as "a b c". tags must not be null.
		String value2 = tags.replace(",", " ");

		String value3 = value2.replace("　", " ");

		String value4 = value3.replace("、", " ");
		this.tags = value4;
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

	/** 表示名（日本語使用可能） */
	public String getTextName() {

		return this.textName;
	}

	public void setTextName(String textName) {

		this.textName = textName;
	}

	/**
	 * 【概要】
	 * ノート
	 *         
	 */
	public LinkedHashMap<String, NotePageModel> getNoteModelItemList() {

		return this.noteModelItemList;
	}

	public void setNoteModelItemList(LinkedHashMap<String, NotePageModel> noteModelItemList) {

		this.noteModelItemList = noteModelItemList;
	}

	/**
	 * 【概要】
	 * 添付ファイル
	 *         
	 */
	public LinkedHashMap<String, AttachPageModel> getAttachModelItemList() {

		return this.attachModelItemList;
	}

	public void setAttachModelItemList(LinkedHashMap<String, AttachPageModel> attachModelItemList) {

		this.attachModelItemList = attachModelItemList;
	}

	public RelationModel getRelationModel() {

		return this.relationModel;
	}

	public void setRelationModel(RelationModel relationModel) {

		this.relationModel = relationModel;
	}

}
