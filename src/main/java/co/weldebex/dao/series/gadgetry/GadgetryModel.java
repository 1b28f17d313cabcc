/*
 * Holds one gadgetry entry as text fields plus three ordered maps of attached drama, note and
 * attachment pages, and is mapped to and from XML by JAXB. Field access is used, so JAXB reads and
 * writes the fields directly and bypasses the setters, including the separator handling in
 * setTags. The constructor gives every field an empty value. clone copies the object and rebuilds
 * each map with cloned values, so the copy's maps can change without affecting the original's.
 */
package co.weldebex.dao.series.gadgetry;

import co.weldebex.dao.common.AttachPageModel;
import co.weldebex.dao.common.DramaModel;
import co.weldebex.dao.common.NotePageModel;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "GadgetryModel")
public class GadgetryModel implements Cloneable{

	@XmlElement(name = "fileName")
	private String fileName;

	@XmlElement(name = "textName")
	private String textName;

	@XmlElement(name = "description")
	private String description;

	@XmlElement(name = "tags")
	private String tags;

	/**
	 * Kept as a String rather than a boolean; this class places no rule on its values and starts
	 * it empty.
	 */
	@XmlElement(name = "htmlFlag")
	private String htmlFlag;

	@XmlElement(name = "overview")
	private String overview;

	@XmlElement(name = "effect")
	private String effect;

	@XmlElement(name = "source")
	private String source;

	@XmlElement(name = "compensation")
	private String compensation;

	@XmlElement(name = "origin")
	private String origin;

	@XmlElement(name = "myth")
	private String myth;

	@XmlElement(name = "history")
	private String history;

	/** ドラマモデルリスト */
	@XmlElement(name = "dramaModelItemList")
	private LinkedHashMap<String, DramaModel> dramaModelItemList;

	/** 雑記モデルリスト */
	@XmlElement(name = "noteModelItemList")
	private LinkedHashMap<String, NotePageModel> noteModelItemList;

	/** 関連モデルリスト */
	@XmlElement(name = "AttachPageModelItemList")
	private LinkedHashMap<String, AttachPageModel> attachModelItemList;

	/**
	 * Every String field starts as an empty string and each map as an empty LinkedHashMap, so a
	 * new model holds no nulls, and clone relies on the three maps being non-null. LinkedHashMap
	 * keeps entries in insertion order, which clone preserves when it copies them.
	 */
	public GadgetryModel(){

		fileName = "";

		textName = "";

		description = "";

		tags = "";

		htmlFlag = "";

		overview = "";

		effect = "";

		source = "";

		compensation = "";

		origin = "";

		myth = "";

		history = "";

		dramaModelItemList = new LinkedHashMap<>();

		noteModelItemList = new LinkedHashMap<>();

		attachModelItemList = new LinkedHashMap<>();
	}

	@Override
	public GadgetryModel clone() {
		try {
			// Object.clone makes a shallow copy: the immutable String fields can be shared, but
			// the maps would be shared too, so each one is rebuilt below. Because the class
			// implements Cloneable, super.clone does not throw CloneNotSupportedException, and the
			// catch turns any other exception, including one from a value's clone, into an
			// AssertionError.
			final GadgetryModel copy = (GadgetryModel) super.clone();

			// ドラマシーンリストのディープコピー
			final LinkedHashMap<String, DramaModel> dramaModelItemListCopy = new LinkedHashMap<>();
			for (final Map.Entry<String, DramaModel> entry : this.dramaModelItemList.entrySet()) {
				// Each value is replaced by its own clone() result under the same key, so a null
				// value in the map would throw here and surface as an AssertionError.
				dramaModelItemListCopy.put(entry.getKey(), entry.getValue().clone());
			}
			copy.setDramaModelItemList(dramaModelItemListCopy);

			// 雑記ページのディープコピー
			final LinkedHashMap<String, NotePageModel> noteModelItemListCopy = new LinkedHashMap<>();
			for (final Map.Entry<String, NotePageModel> entry : this.noteModelItemList.entrySet()) {
				noteModelItemListCopy.put(entry.getKey(), entry.getValue().clone());
			}
			copy.setNoteModelItemList(noteModelItemListCopy);

			// 関連ページのディープコピー
			final LinkedHashMap<String, AttachPageModel> attachPageModelItemListCopy = new LinkedHashMap<>();
			for (final Map.Entry<String, AttachPageModel> entry : this.attachModelItemList.entrySet()) {
				attachPageModelItemListCopy.put(entry.getKey(), entry.getValue().clone());
			}
			copy.setAttachModelItemList(attachPageModelItemListCopy);

			return copy;
		} catch (Exception e) {
			// 基本的に発生しない
			throw new AssertionError();
		}
	}

	/**
	 * ファイルネームを返します。
	 * @return fileName
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * ファイルネームを設定します。
	 * @param fileName
	 * 				設定する fileName
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}


	/**
	 * 説明を返します。
	 * @return description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * 説明を設定します。
	 * @param description
	 * 				設定する description
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * タグを返します。
	 * @return tags
	 */
	public String getTags() {
		return tags;
	}

	/**
	 * タグを設定します。
	 * @param tags
	 * 				設定する タグ
	 */
	public void setTags(String tags) {
		// Commas, full-width spaces and ideographic commas are each turned into a plain space, so
		// "a,b、c" becomes "a b c". The tags are not split or trimmed, and a null argument throws
		// NullPointerException.
		this.tags = tags.replace(",", " ").replace("　", " ").replace("、"," ");
	}

	/**
	 * htmlファイル連携フラグを返します。
	 * @return htmlFlag
	 */
	public String getHtmlFlag() {
		return htmlFlag;
	}

	/**
	 * htmlファイル連携フラグを設定します。
	 * @param htmlFlag
	 * 				設定する htmlFlag
	 */
	public void setHtmlFlag(String htmlFlag) {
		this.htmlFlag = htmlFlag;
	}

	/**
	 * 概要を返します。
	 * @return overview
	 */
	public String getOverview() {
		return overview;
	}

	/**
	 * 概要を設定します。
	 * @param overview
	 * 				設定する overview
	 */
	public void setOverview(String overview) {
		this.overview = overview;
	}

	/**
	 * @return textName
	 */
	public String getTextName() {
		return textName;
	}

	/**
	 * @param textName
	 * 				設定する textName
	 */
	public void setTextName(String textName) {
		this.textName = textName;
	}

	/**
	 * 効果を返します。
	 * @return effect
	 */
	public String getEffect() {
		return effect;
	}

	/**
	 * 効果を設定します。
	 * @param effect
	 * 				設定する effect
	 */
	public void setEffect(String effect) {
		this.effect = effect;
	}

	/**
	 * 入手経路を返します。
	 * @return source
	 */
	public String getSource() {
		return source;
	}

	/**
	 * 入手経路を設定します。
	 * @param source
	 * 				設定する source
	 */
	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * 代償を返します。
	 * @return compensation
	 */
	public String getCompensation() {
		return compensation;
	}

	/**
	 * 代償を設定します。
	 * @param compensation
	 * 				設定する compensation
	 */
	public void setCompensation(String compensation) {
		this.compensation = compensation;
	}

	/**
	 * 由来を返します。
	 * @return origin
	 */
	public String getOrigin() {
		return origin;
	}

	/**
	 * 由来を設定します。
	 * @param origin
	 * 				設定する origin
	 */
	public void setOrigin(String origin) {
		this.origin = origin;
	}

	/**
	 * 神話を返します。
	 * @return myth
	 */
	public String getMyth() {
		return myth;
	}

	/**
	 * 神話を設定します。
	 * @param myth
	 * 				設定する myth
	 */
	public void setMyth(String myth) {
		this.myth = myth;
	}

	/**
	 * 歴史を返します。
	 * @return history
	 */
	public String getHistory() {
		return history;
	}

	/**
	 * 歴史を設定します。
	 * @param history
	 * 				設定する history
	 */
	public void setHistory(String history) {
		this.history = history;
	}

	/**
	 * ドラマシーンリスト モデルを返します。
	 *
	 * @return dramaModelItemList
	 */
	public LinkedHashMap<String, DramaModel> getDramaModelItemList() {
		// Returns the map held by this model rather than a copy, so changes made through it alter
		// this model.
		return dramaModelItemList;
	}

	/**
	 * ドラマシーンリスト モデルを設定します。
	 *
	 * @param dramaModelItemList
	 *            設定する dramaModelItemList
	 */
	public void setDramaModelItemList(LinkedHashMap<String, DramaModel> dramaModelItemList) {
		// The map is stored as given; passing null would make a later clone throw.
		this.dramaModelItemList = dramaModelItemList;
	}

	/**
	 * 雑記モデルリストを返します。
	 *
	 * @return noteModelItemList
	 */
	public LinkedHashMap<String, NotePageModel> getNoteModelItemList() {
		return noteModelItemList;
	}

	/**
	 * 雑記モデルリストを設定します。
	 *
	 * @param noteModelItemList
	 *            設定する noteModelItemList
	 */
	public void setNoteModelItemList(LinkedHashMap<String, NotePageModel> noteModelItemList) {
		// Stored as given, like the drama map; a null here also breaks clone.
		this.noteModelItemList = noteModelItemList;
	}

	/**
	 * 関連モデルリストを返します。
	 *
	 * @return attachModelItemList
	 */
	public LinkedHashMap<String, AttachPageModel> getAttachModelItemList() {
		return attachModelItemList;
	}

	/**
	 * 関連モデルリストを設定します。
	 *
	 * @param attachModelItemList
	 *            設定する attachModelItemList
	 */
	public void setAttachModelItemList(LinkedHashMap<String, AttachPageModel> attachModelItemList) {
		// Stored as given; clone iterates this map, so it must not be null.
		this.attachModelItemList = attachModelItemList;
	}
}
