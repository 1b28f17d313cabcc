/*
 * Holds one epoch's data: names, start and end times, free-text fields, and insertion-ordered maps
 * of note and attachment pages keyed by string. JAXB maps it by field access to an EpochsModel
 * root element. Every field starts non-null, as an empty string, a new TimeModel or an empty map.
 * clone produces a copy whose dates and map values are cloned too, so edits to the copy's dates or
 * pages do not reach the original.
 */
package co.weldebex.dao.series.epochs;

import co.weldebex.dao.TimeModel;
import co.weldebex.dao.common.AttachPageModel;
import co.weldebex.dao.common.NotePageModel;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Field access means JAXB reads and writes the private fields directly, not through the setters,
 * so setTags' normalization is not applied to tags loaded from a file.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name="EpochsModel")
public class EpochsModel implements Cloneable {
    @XmlElement(name = "fileName" )
    private String fileName = "";

    @XmlElement(name = "textName" )
    private String textName = "";

    @XmlElement(name = "startDate", type = TimeModel.class )
    private TimeModel startDate = new TimeModel();

    @XmlElement(name = "endDate", type = TimeModel.class)
    private TimeModel endDate = new TimeModel();

    @XmlElement(name = "description")
    private String description = "";        // 詳細

    @XmlElement(name = "tags")
    private String tags = "";               // タグ

    @XmlElement(name = "htmlFlag" )
    private String htmlFlag = "";

    @XmlElement(name =  "overview" )
    private String overview = "";

    @XmlElement(name = "classification" )
    private String classification = "";

    @XmlElement(name =  "special" )
    private String special = "";

    @XmlElement(name = "noteModelItemList" )
    private LinkedHashMap<String, NotePageModel> noteModelItemList = new LinkedHashMap<>();

    /**
     * The XML element name differs from the field name; changing either the annotation or the
     * stored files breaks reading existing data.
     */
    @XmlElement(name =  "AttachPageModelItemList"  )
    private LinkedHashMap<String, AttachPageModel> attachModelItemList = new LinkedHashMap<String, AttachPageModel>();   // 添付ファイル


    /**
     * Starts from a shallow Object.clone, then replaces both dates and both maps with copies.
     * Strings are immutable, so sharing them needs no copy. Any exception, including a null map or
     * a null map value, becomes an AssertionError.
     */
    @Override
    public EpochsModel clone() {
        try {
            EpochsModel tempModel = (EpochsModel)super.clone();

            // A null date stays null in the copy, because the shallow clone has already copied the
            // reference.
            if (startDate != null) {
                tempModel.startDate = startDate.clone();
            }

            if (endDate != null) {
                tempModel.endDate = endDate.clone();
            }

            // noteModelItemList
            LinkedHashMap noteMap = new LinkedHashMap<String, NotePageModel>();
            for (Map.Entry<String, NotePageModel> entry : noteModelItemList.entrySet()) {
                noteMap.put(entry.getKey(), entry.getValue().clone());
            }
            tempModel.setNoteModelItemList(noteMap);

            // attachModelItemList
            LinkedHashMap attachMap = new LinkedHashMap<String, AttachPageModel>();
            for (Map.Entry<String, AttachPageModel> entry2 : attachModelItemList.entrySet()) {
                attachMap.put(entry2.getKey(), entry2.getValue().clone());
            }
            tempModel.setAttachModelItemList(attachMap);

            return tempModel;

        } catch (Exception e) {
            throw new AssertionError();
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

    /**
     * For example "sea,war、old" becomes "sea war old". Runs of separators are not collapsed, so
     * "a, b" becomes "a  b" with two spaces.
     */
    public void setTags(String tags) {
        // カンマ・全角スペース・読点を半角空白に置換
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

    public TimeModel getStartDate() {
        return startDate;
    }

    /**
     * Stores the given object itself, and null is accepted; clone then leaves the copy's date null
     * too.
     */
    public void setStartDate(TimeModel startDate) {
        this.startDate = startDate;
    }

    public TimeModel getEndDate() {
        return endDate;
    }

    public void setEndDate(TimeModel endDate) {
        this.endDate = endDate;
    }

    public String getTextName() {
        return textName;
    }

    public void setTextName(String textName) {
        this.textName = textName;
    }

    public String getClassification() {
        return classification;
    }

    public void setClassification(String classification) {
        this.classification = classification;
    }

    public String getSpecial() {
        return special;
    }

    public void setSpecial(String special) {
        this.special = special;
    }

    /**
     * Returns the live map, so changes made by callers modify this model directly.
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
     * Stores the given map itself rather than a copy; clone uses this to install its copied map.
     */
    public void setAttachModelItemList(LinkedHashMap<String, AttachPageModel> attachModelItemList) {
        this.attachModelItemList = attachModelItemList;
    }

}
