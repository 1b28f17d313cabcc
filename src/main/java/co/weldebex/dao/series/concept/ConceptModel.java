/*
 * Holds the contents of one concept file as JAXB-bound fields, mostly strings, plus two
 * insertion-ordered maps of note pages and attachment pages. JAXB fills the fields directly from
 * the XML elements named in the annotations, and ConceptDAO writes them back the same way. clone
 * gives a copy whose two maps and their page models are separate, while the immutable strings are
 * shared.
 */
package co.weldebex.dao.series.concept;

import co.weldebex.dao.common.AttachPageModel;
import co.weldebex.dao.common.NotePageModel;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * With FIELD access, JAXB reads and writes the private fields themselves, so the name attributes,
 * not the getters or field names, fix the file format.
 */
@XmlRootElement(name = "ConceptModel")
@XmlAccessorType(XmlAccessType.FIELD)
public class ConceptModel implements Cloneable {

	@XmlElement(name = "description")
	private String description = "";

	/**
	 * Kept as a String rather than a boolean, so any text round-trips unchanged.
	 */
	@XmlElement(name = "htmlFlag")
	private String htmlFlag = "";

	@XmlElement(name = "note")
	private String note = "";

	@XmlElement(name = "originality")
	private String originality = "";

	@XmlElement(name = "newness")
	private String newness = "";

	@XmlElement(name = "remembrance")
	private String remembrance = "";

	@XmlElement(name = "imitation")
	private String imitation = "";

	/**
	 * Unlike most fields this one starts null, and JAXB writes no element for a null field, so a
	 * new model's file omits it.
	 */
	@XmlElement(name = "similarPoint")
	private String similarPoint;

	@XmlElement(name = "differentPoint")
	private String differentPoint;

	@XmlElement(name = "appealPoint")
	private String appealPoint = "";

	/**
	 * JAXB only sets fields whose elements appear in the file, so a file lacking this element
	 * keeps this placeholder prompt text; the same holds for target, genre, feeling, other and
	 * novelty.
	 */
	@XmlElement(name = "needs")
	private String needs = "お客が求めている何";
	@XmlElement(name = "target")
	private String target = "どんなターゲット（お客）";

	@XmlElement(name = "genre")
	private String genre = "どんなジャンル";
	@XmlElement(name = "feeling")
	private String feeling = "どんな感情";
	@XmlElement(name = "other")
	private String other = "似ている他の作品";
	@XmlElement(name = "novelty")
	private String novelty = "何が";
	@XmlElement(name = "catchcopy")
	private String catchcopy = "";

	@XmlElement(name = "tag")
	private String tag = "";

	/**
	 * LinkedHashMap keeps pages in insertion order, so the order is preserved when the file is
	 * written and read back.
	 */
	@XmlElement(name = "noteModelItemList")
	private LinkedHashMap<String, NotePageModel> noteModelItemList = new LinkedHashMap<>();

	/**
	 * The element name is capitalized and differs from the field name; existing files depend on
	 * this exact spelling.
	 */
	@XmlElement(name = "AttachPageModelItemList")
	private LinkedHashMap<String, AttachPageModel> attachModelItemList = new LinkedHashMap<>();

	@Override
	public ConceptModel clone() {
		try {
			// super.clone copies every field shallowly, so the two maps must be replaced below or
			// the copy would share them with the original.
			final ConceptModel cloned = (ConceptModel) super.clone();

			final LinkedHashMap<String, NotePageModel> clonedNoteModelItemList = new LinkedHashMap<>();
			for (final Map.Entry<String, NotePageModel> entrySet : noteModelItemList.entrySet()) {
				// Each page model is cloned under the same key in the same order; a null value
				// would make clone() throw, which ends up as the AssertionError below.
				clonedNoteModelItemList.put(entrySet.getKey(), entrySet.getValue().clone());
			}

			// Assigned through the setter, which just stores the new map.
			cloned.setNoteModelItemList(clonedNoteModelItemList);

			final LinkedHashMap<String, AttachPageModel> clonedAttachPageModelItemList = new LinkedHashMap<>();
			for (final Map.Entry<String, AttachPageModel> entrySet : attachModelItemList.entrySet()) {
				clonedAttachPageModelItemList.put(entrySet.getKey(), entrySet.getValue().clone());
			}
			cloned.setAttachModelItemList(clonedAttachPageModelItemList);

			return cloned;
		} catch (final Exception e) {
			// CloneNotSupportedException cannot occur because the class implements Cloneable; any
			// exception is rethrown with no cause attached.
			throw new AssertionError();
		}

	}


	public String getHtmlFlag() {
		return htmlFlag;
	}

	public void setHtmlFlag(String htmlFlag) {
		this.htmlFlag = htmlFlag;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getOriginality() {
		return originality;
	}

	public void setOriginality(String originality) {
		this.originality = originality;
	}

	public String getNewness() {
		return newness;
	}

	public void setNewness(String newness) {
		this.newness = newness;
	}

	public String getRemembrance() {
		return remembrance;
	}

	public void setRemembrance(String remembrance) {
		this.remembrance = remembrance;
	}

	public String getImitation() {
		return imitation;
	}

	public void setImitation(String imitation) {
		this.imitation = imitation;
	}

	public String getSimilarPoint() {
		return similarPoint;
	}

	public void setSimilarPoint(String similarPoint) {
		this.similarPoint = similarPoint;
	}

	public String getDifferentPoint() {
		return differentPoint;
	}

	public void setDifferentPoint(String differentPoint) {
		this.differentPoint = differentPoint;
	}

	public String getAppealPoint() {
		return appealPoint;
	}

	public void setAppealPoint(String appealPoint) {
		this.appealPoint = appealPoint;
	}

	public String getNeeds() {
		return needs;
	}

	public void setNeeds(String needs) {
		this.needs = needs;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getGenre() {
		return genre;
	}

	public void setGenre(String genre) {
		this.genre = genre;
	}

	public String getFeeling() {
		return feeling;
	}

	public void setFeeling(String feeling) {
		this.feeling = feeling;
	}

	public String getOther() {
		return other;
	}

	public void setOther(String other) {
		this.other = other;
	}

	public String getNovelty() {
		return novelty;
	}

	public void setNovelty(String novelty) {
		this.novelty = novelty;
	}

	public String getCatchcopy() {
		return catchcopy;
	}

	public void setCatchcopy(String catchcopy) {
		this.catchcopy = catchcopy;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}


	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Returns the live map, so changes made by the caller alter this model directly.
	 */
	public LinkedHashMap<String, NotePageModel> getNoteModelItemList() {
		return this.noteModelItemList;
	}

	/**
	 * Stores the given map itself, so the caller and this model then share it.
	 */
	public void setNoteModelItemList(final LinkedHashMap<String, NotePageModel> noteModelItemList) {
		this.noteModelItemList = noteModelItemList;
	}

	public LinkedHashMap<String, AttachPageModel> getAttachModelItemList() {
		return this.attachModelItemList;
	}

	public void setAttachModelItemList(final LinkedHashMap<String, AttachPageModel> attachModelItemList) {
		this.attachModelItemList = attachModelItemList;
	}

}
