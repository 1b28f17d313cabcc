/*
 * A month record that JAXB reads from and writes to XML: text fields that start out empty, plus
 * two insertion-ordered maps of note pages and attachment pages. clone copies the page maps
 * deeply, so a copy can be edited without changing the original.
 */
package co.weldebex.dao.series.month;

import co.weldebex.dao.common.AttachPageModel;
import co.weldebex.dao.common.NotePageModel;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * FIELD access binds the fields themselves, so setters such as setTags do not run during
 * unmarshalling and stored tags are loaded exactly as written.
 */
@XmlAccessorType ( XmlAccessType.FIELD )
@XmlRootElement ( name = "MonthModel" )
public class MonthModel implements Cloneable {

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

	@XmlElement(name = "noteModelItemList")
	private LinkedHashMap<String, NotePageModel> noteModelItemList = new LinkedHashMap<String, NotePageModel>();

	@XmlElement(name = "AttachPageModelItemList")
	private LinkedHashMap<String, AttachPageModel> attachModelItemList = new LinkedHashMap<String, AttachPageModel>();

	// super.clone copies the strings by reference, which is fine because strings are immutable.
	// The maps are then rebuilt with each value cloned and the keys shared, preserving insertion
	// order.
	public MonthModel clone() {
		try {
			MonthModel ret = (MonthModel) super.clone();

			LinkedHashMap<String, NotePageModel> noteCopy = new LinkedHashMap<String, NotePageModel>();
			for (Map.Entry<String, NotePageModel> e : noteModelItemList.entrySet()) {
				noteCopy.put(e.getKey(), e.getValue().clone());
			}
			ret.setNoteModelItemList(noteCopy);

			// 添付ファイルページモデルのディープコピー処理
			LinkedHashMap<String, AttachPageModel> attachCopy = new LinkedHashMap<String, AttachPageModel>();
			for (Map.Entry<String, AttachPageModel> e : attachModelItemList.entrySet()) {
				attachCopy.put(e.getKey(), e.getValue().clone());
			}
			ret.setAttachModelItemList(attachCopy);

			return ret;
		} catch (Exception e) {
			// Any exception in the copy loops also ends up here, for example a null map value
			// causing a NullPointerException on clone().
			throw new AssertionError(); // due to Cloneable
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

	// Normalizes separators to ASCII spaces: commas, ideographic spaces (U+3000) and "、". For
	// example, "a,b、c" becomes "a b c". A null argument throws a NullPointerException.
	public void setTags(String tags) {
		tags = tags.replace(",", " ");
		tags = tags.replace("\u3000", " ");
		tags = tags.replace("、", " ");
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

	// Returns the live map, so changes made through it alter this model directly.
	public LinkedHashMap < String, NotePageModel > getNoteModelItemList() {
		return noteModelItemList;
	}

	// Stores the given map itself, not a copy; clone relies on this to install its freshly built
	// map.
	public void setNoteModelItemList(LinkedHashMap < String, NotePageModel > noteModelItemList) {
		this.noteModelItemList = noteModelItemList;
	}

	public LinkedHashMap < String, AttachPageModel > getAttachModelItemList() {
		return attachModelItemList;
	}

	public void setAttachModelItemList(LinkedHashMap < String, AttachPageModel > attachModelItemList) {
		this.attachModelItemList = attachModelItemList;
	}

}
