/*
 * Holds one era as saved by EraDAO: text fields for names, years, description, tags, an HTML flag
 * and an overview, plus four ordered maps of chronology entries, happenings, notes and
 * attachments, all bound to XML through JAXB by field. clone copies each map and clones each
 * entry, so edits to the copy's maps or entries leave the original alone. The getters hand out the
 * live maps, so changes made through them alter this model directly.
 */
package co.weldebex.dao.series.era;

import co.weldebex.dao.common.AttachPageModel;
import co.weldebex.dao.common.NotePageModel;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "EraModel")
public class EraModel implements Cloneable{

	@XmlElement(name = "fileName")
	private String fileName = "";
	@XmlElement(name = "textName")
	private String textName = "";
	@XmlElement(name = "abbreviation")
	private String abbreviation = "";
	/**
	 * Years are kept as free text, so nothing here checks that they are numeric or that the start
	 * precedes the end.
	 */
	@XmlElement(name = "startYear")
	private String startYear = "";
	@XmlElement(name = "endYear")
	private String endYear = "";
	@XmlElement(name = "description")
	private String description = "";
	@XmlElement(name = "tags")
	private String tags = "";
	@XmlElement(name = "htmlFlag")
	private String htmlFlag = "";
	@XmlElement(name = "overview")
	private String overview = "";
	/**
	 * LinkedHashMap keeps insertion order, which clone preserves when copying; this class does not
	 * interpret the keys.
	 */
	@XmlElement(name = "chronologyModelItemList")
	private LinkedHashMap<String, EraChronologyModel> chronologyModelItemList =
			new LinkedHashMap<String, EraChronologyModel>();
	@XmlElement(name = "eraHappningList")
	private LinkedHashMap<String, EraHappningModel> eraHappningList =
			new LinkedHashMap<String, EraHappningModel>();
	@XmlElement(name = "noteModelItemList")
	private LinkedHashMap<String, NotePageModel> noteModelItemList =
			new LinkedHashMap<String, NotePageModel>();
	/**
	 * The XML element name is not the field name. Saved files use this exact element, so changing
	 * it breaks loading files already saved.
	 */
	@XmlElement(name = "AttachPageModelItemList")
	private LinkedHashMap<String, AttachPageModel> attachModelItemList =
			new LinkedHashMap<String, AttachPageModel>();


	/**
	 * cloneメソッド
	 */
	@Override
	public EraModel clone() {
		// super.clone first copies all fields, so the strings are shared and the four maps still
		// point at this model's maps until each is replaced below.
		try {

			// 浅いコピーを作成し、各リストは以下で複製する
			EraModel clone					 = (EraModel) super.clone();

			// クロノロジーのデータをCloneする
			LinkedHashMap<String, EraChronologyModel> chronologyModelItemListClone =
					new LinkedHashMap<String, EraChronologyModel>();
			// Each map is rebuilt as a new LinkedHashMap in the same key order with every value
			// cloned, so the copy shares neither maps nor entries with the original. A null map or
			// a null entry value throws here and surfaces as an AssertionError.
			for ( Map.Entry<String, EraChronologyModel> entry : this.chronologyModelItemList.entrySet() ) {
				chronologyModelItemListClone.put(
						entry.getKey(), entry.getValue().clone() );
			}
			clone.setChronologyModelItemList( chronologyModelItemListClone );

			// イベントのデータをCloneする
			LinkedHashMap<String, EraHappningModel> eraHappningListClone =
					new LinkedHashMap<String, EraHappningModel>();
			for ( Map.Entry<String, EraHappningModel> entry : this.eraHappningList.entrySet() ) {
				eraHappningListClone.put(
						entry.getKey(), entry.getValue().clone() );
			}
			clone.setEraHappningList( eraHappningListClone );

			// ノートモデルリストのデータをCloneする
			LinkedHashMap<String, NotePageModel> noteModelItemListClone =
					new LinkedHashMap<String, NotePageModel>();
			for ( Map.Entry<String, NotePageModel> entry : this.noteModelItemList.entrySet() ) {
				noteModelItemListClone.put(
						entry.getKey(), entry.getValue().clone() );
			}
			clone.setNoteModelItemList( noteModelItemListClone );

			// 添付モデルリストのデータをCloneする
			LinkedHashMap<String, AttachPageModel> attachModelItemListClone =
					new LinkedHashMap<String, AttachPageModel>();
			for ( Map.Entry<String, AttachPageModel> entry : this.attachModelItemList.entrySet() ) {
				attachModelItemListClone.put(
						entry.getKey(), entry.getValue().clone() );
			}
			clone.setAttachModelItemList( attachModelItemListClone );

			return clone;

		} catch ( Exception e ) {
			// Because EraModel implements Cloneable, super.clone does not throw here; this catch
			// turns any failure while cloning the maps into an AssertionError.
			throw new AssertionError();
		}
	}


	// ------------------------------------------------------------------------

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
		// Commas, ideographic spaces and ideographic commas all become plain spaces, so tags end
		// up space-separated: "a,b、c" becomes "a b c". A null argument throws before anything is
		// stored.
		tags = tags.replace( ",", " " );
		tags = tags.replace( "\u3000", " " );
		tags = tags.replace( "、", " " );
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

	public String getAbbreviation() {
		return abbreviation;
	}

	public void setAbbreviation(String abbreviation) {
		this.abbreviation = abbreviation;
	}

	public String getStartYear() {
		return startYear;
	}

	public void setStartYear(String startYear) {
		this.startYear = startYear;
	}

	public String getEndYear() {
		return endYear;
	}

	public void setEndYear(String endYear) {
		this.endYear = endYear;
	}

	public String getTextName() {
		return textName;
	}

	public void setTextName(String textName) {
		this.textName = textName;
	}



	public LinkedHashMap<String, EraChronologyModel> getChronologyModelItemList() {
		// Returns the live map, not a copy, so callers that add or remove entries change this
		// model.
		return chronologyModelItemList;
	}

	public void setChronologyModelItemList(
			LinkedHashMap<String, EraChronologyModel> chronologyModelItemList) {
		this.chronologyModelItemList = chronologyModelItemList;
	}

	public LinkedHashMap<String, NotePageModel> getNoteModelItemList() {
		return noteModelItemList;
	}

	public void setNoteModelItemList(
			LinkedHashMap<String, NotePageModel> noteModelItemList) {
		this.noteModelItemList = noteModelItemList;
	}

	public LinkedHashMap<String, AttachPageModel> getAttachModelItemList() {
		return attachModelItemList;
	}

	public void setAttachModelItemList(
			LinkedHashMap<String, AttachPageModel> attachModelItemList) {
		this.attachModelItemList = attachModelItemList;
	}

	public LinkedHashMap<String, EraHappningModel> getEraHappningList() {
		return eraHappningList;
	}

	public void setEraHappningList(
			LinkedHashMap<String, EraHappningModel> eraHappningList) {
		this.eraHappningList = eraHappningList;
	}


}
