/*
 * Holds the text fields and three keyed item maps of one special-ability file and maps them to XML
 * through JAXB. Field access is used, so marshalling reads and writes the annotated private fields
 * directly and bypasses the accessors, including the normalising tags setter. Every string starts
 * empty and every map starts as an empty LinkedHashMap, so a freshly constructed model holds no
 * nulls. clone gives a copy whose maps are rebuilt from cloned entries.
 */
package co.weldebex.dao.series.ability;

import co.weldebex.dao.common.AttachPageModel;
import co.weldebex.dao.common.DramaModel;
import co.weldebex.dao.common.NotePageModel;

import java.util.LinkedHashMap;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

//==============================================================================
//
// 特殊能力ファイルのデータモデルクラス
//
//==============================================================================
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "AbilityModel")
public class AbilityModel implements Cloneable {
	//******************************************************************************
	// プロパティ
	//******************************************************************************
	// 基本情報
	@XmlElement(name = "fileName")
	private String fileName = "";

	@XmlElement(name = "textName")
	private String textName = "";

	@XmlElement(name = "description")
	private String description = "";

	@XmlElement(name = "tags")
	private String tags = "";

	@XmlElement(name = "htmlFlag")
	private String htmlFlag = "";

	@XmlElement(name = "overview")
	private String overview = "";


	// 説明内容
	@XmlElement(name = "effect")
	private String effect = "";

	@XmlElement(name = "source")
	private String source = "";

	@XmlElement(name = "compensation")
	private String compensation = "";

	@XmlElement(name = "learning")
	private String learning = "";


	// 備考内容
	@XmlElement(name = "origin")
	private String origin = "";

	@XmlElement(name = "myth")
	private String myth = "";

	@XmlElement(name = "history")
	private String history = "";


	// アイテム内容
	@XmlElement(name = "dramaModelItemList")
	private LinkedHashMap<String, DramaModel> dramaModelItemList = new LinkedHashMap<String, DramaModel>();

	@XmlElement(name = "noteModelItemList")
	private LinkedHashMap<String, NotePageModel> noteModelItemList = new LinkedHashMap<String, NotePageModel>();

	/**
	 * The XML element name begins with an uppercase letter, unlike the field and the other two
	 * maps; existing files load into this field only while that name stays as it is.
	 */
	@XmlElement(name = "AttachPageModelItemList")
	private LinkedHashMap<String, AttachPageModel> attachModelItemList = new LinkedHashMap<String, AttachPageModel>();


	//******************************************************************************
	// オブジェクトのディープコピー
	//******************************************************************************
	@Override
	public AbilityModel clone() {
		try {
			// super.clone copies every field by reference; the strings are immutable, but the
			// three maps would be shared, so each is replaced below.
			AbilityModel model = (AbilityModel)super.clone();

			// アイテムリストのディープコピー
			LinkedHashMap<String, DramaModel> dramaMap = new LinkedHashMap<String, DramaModel>();
			// Each value is cloned into a new map, keys are reused as they are, and LinkedHashMap
			// keeps the source's insertion order. For example, a source with two drama entries
			// yields a new map with the same two keys in the same order, and removing one from the
			// copy leaves the source untouched.
			this.dramaModelItemList.forEach((s, m) -> dramaMap.put(s, m.clone()));
			model.setDramaModelItemList(dramaMap);

			LinkedHashMap<String, NotePageModel> noteMap = new LinkedHashMap<String, NotePageModel>();
			this.noteModelItemList.forEach((s, m) -> noteMap.put(s, m.clone()));
			model.setNoteModelItemList(noteMap);

			LinkedHashMap<String, AttachPageModel> attachMap = new LinkedHashMap<String, AttachPageModel>();
			this.attachModelItemList.forEach((s, m) -> attachMap.put(s, m.clone()));
			model.setAttachModelItemList(attachMap);

			return model;
		} catch (Exception e) {
			// The class implements Cloneable, so super.clone does not throw here; any exception,
			// including one from a value's clone, is turned into an AssertionError.
			throw new AssertionError();
		}
	}


	//******************************************************************************
	// アクセサ
	//******************************************************************************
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
		// Commas, ideographic full-width spaces and ideographic commas each become one ASCII
		// space, with no collapsing: "a,b、c" gives "a b c", while "a, b" gives "a  b" with two
		// spaces.
		tags = tags.replace(",", " ").replace("　", " ").replace("、", " ");
		this.tags = tags;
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


	public String getOrigin() {
		return origin;
	}


	public void setOrigin(String origin) {
		this.origin = origin;
	}


	public String getMyth() {
		return myth;
	}


	public void setMyth(String myth) {
		this.myth = myth;
	}


	public String getHistory() {
		return history;
	}


	public void setHistory(String history) {
		this.history = history;
	}


	public String getEffect() {
		return effect;
	}


	public void setEffect(String effect) {
		this.effect = effect;
	}


	public String getSource() {
		return source;
	}


	public void setSource(String source) {
		this.source = source;
	}


	public String getCompensation() {
		return compensation;
	}


	public void setCompensation(String compensation) {
		this.compensation = compensation;
	}


	public String getLearning() {
		return learning;
	}


	public void setLearning(String learning) {
		this.learning = learning;
	}


	public LinkedHashMap<String, DramaModel> getDramaModelItemList() {
		// Returns the live map, so changes made through it alter this model directly.
		return dramaModelItemList;
	}


	public void setDramaModelItemList(LinkedHashMap<String, DramaModel> dramaModelItemList) {
		// Stores the given map itself; clone relies on this to install its new copies.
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
