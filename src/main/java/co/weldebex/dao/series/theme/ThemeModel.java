/*
 * Holds the data for one theme and is mapped by JAXB field access, so each annotated field becomes
 * an element under a ThemeModel root element. Strings default to empty, and the constructor
 * creates the relation model and both ordered maps, so a new instance starts with no null members.
 * clone produces a deep copy that ThemeDAO-independent callers can edit without touching the
 * original.
 */
package co.weldebex.dao.series.theme;

import co.weldebex.dao.common.AttachPageModel;
import co.weldebex.dao.common.NotePageModel;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "ThemeModel")
@XmlAccessorType(XmlAccessType.FIELD)
public class ThemeModel implements Cloneable {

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
	@XmlElement(name = "mainTheme")
	private String mainTheme = "";
	@XmlElement(name = "mainMessage")
	private String mainMessage = "";
	@XmlElement(name = "antiTheme")
	private String antiTheme = "";
	@XmlElement(name = "antiMessage")
	private String antiMessage = "";
	@XmlElement(name = "themeRelationModel")
	private ThemeRelationModel themeRelationModel;
	@XmlElement(name = "noteModelItemList")
	private LinkedHashMap<String, NotePageModel> noteModelItemList;
	/**
	 * The element name is capitalized differently from the field and from the other map. Changing
	 * it would stop existing files from loading this map.
	 */
	@XmlElement(name = "AttachPageModelItemList")
	private LinkedHashMap<String, AttachPageModel> attachModelItemList;

	public ThemeModel() {
		themeRelationModel = new ThemeRelationModel();
		noteModelItemList = new LinkedHashMap<>();
		attachModelItemList = new LinkedHashMap<>();
	}

	@Override
	public ThemeModel clone() {
		ThemeModel theme = null;
		try {
			theme = (ThemeModel) super.clone();
			if (themeRelationModel != null) {
				theme.setThemeRelationModel(themeRelationModel.clone());
			}
			LinkedHashMap<String, NotePageModel> noteModels = new LinkedHashMap<>();
			for (Map.Entry<String, NotePageModel> item : noteModelItemList.entrySet()) {
				noteModels.put(item.getKey(), item.getValue().clone());
			}
			theme.setNoteModelItemList(noteModels);
			LinkedHashMap<String, AttachPageModel> attachModels = new LinkedHashMap<>();
			for (Map.Entry<String, AttachPageModel> item : attachModelItemList.entrySet()) {
				attachModels.put(item.getKey(), item.getValue().clone());
			}
			theme.setAttachModelItemList(attachModels);
		} catch (Exception ignore) {
			throw new AssertionError();
		}
		return theme;
	}

	/**
	 * Delegates to the relation model, so it requires that model to be non-null.
	 */
	public void initRelationModel() {
		this.themeRelationModel.init();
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

	/**
	 * Comma, ideographic space and ideographic comma all become ASCII spaces, so "a,b、c" is stored
	 * as "a b c". Passing null throws a NullPointerException.
	 */
	public void setTags(String tags) {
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

	public String getMainTheme() {
		return mainTheme;
	}

	public void setMainTheme(String mainTheme) {
		this.mainTheme = mainTheme;
	}

	public String getMainMessage() {
		return mainMessage;
	}

	public void setMainMessage(String mainMessage) {
		this.mainMessage = mainMessage;
	}

	public String getAntiTheme() {
		return antiTheme;
	}

	public void setAntiTheme(String antiTheme) {
		this.antiTheme = antiTheme;
	}

	public String getAntiMessage() {
		return antiMessage;
	}

	public void setAntiMessage(String antiMessage) {
		this.antiMessage = antiMessage;
	}

	public String getTextName() {
		return textName;
	}

	public void setTextName(String textName) {
		this.textName = textName;
	}

	public ThemeRelationModel getThemeRelationModel() {
		return themeRelationModel;
	}

	public void setThemeRelationModel(ThemeRelationModel themeRelationModel) {
		this.themeRelationModel = themeRelationModel;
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
