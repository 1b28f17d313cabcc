/*
 * Holds one ideology document and is mapped to XML by JAXB through its private fields, each stored
 * under the element name given in its annotation. Every string field starts empty and every date
 * or map starts as a new instance, so a freshly built model marshals without null elements. clone
 * returns a deep copy of the dates and of the values in the four maps, so edits to the copy do not
 * reach the original. setTags normalizes tag separators to plain spaces.
 */
package co.weldebex.dao.series.ideology;

import co.weldebex.dao.TimeModel;
import co.weldebex.dao.common.AttachPageModel;
import co.weldebex.dao.common.DramaModel;
import co.weldebex.dao.common.HistoryModel;
import co.weldebex.dao.common.NotePageModel;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * With FIELD access, JAXB reads and writes the fields directly and does not call the setters, so
 * the normalization in setTags is not applied to tags read from XML.
 */
@XmlAccessorType(value = XmlAccessType.FIELD)
@XmlRootElement(name = "IdeologyModel")
public class IdeologyModel implements Cloneable {
    /** ファイル名 */
    @XmlElement(name = "fileName")
    private String fileName = "";
    /**
     * IdeologyDAO.create() sets a placeholder here when it builds a new document.
     */
    @XmlElement(name = "textName")
    private String textName = "";

    @XmlElement(name = "proposal")
    private String proposal = "";
    @XmlElement(name = "proposalFileName")
    private String proposalFileName = "";
    /** 開始日時 */
    @XmlElement(name = "startDate", type = TimeModel.class)
    private TimeModel startDate = new TimeModel();
    /** 終了日時 */
    @XmlElement(name = "endDate", type = TimeModel.class)
    private TimeModel endDate = new TimeModel();
    @XmlElement(name = "description")
    private String description = "";
    @XmlElement(name = "tags")
    private String tags = "";
    @XmlElement(name = "htmlFlag")
    private String htmlFlag = "";
    @XmlElement(name = "overview")
    private String overview = "";
    /**
     * LinkedHashMap keeps insertion order, so entries keep their order when written, read and
     * cloned.
     */
    @XmlElement(name = "dramaModelItemList")
    private LinkedHashMap<String, DramaModel> dramaModelItemList = new LinkedHashMap<>();
    @XmlElement(name = "historyModelItemList")
    private LinkedHashMap<String, HistoryModel> historyModelItemList = new LinkedHashMap<>();

    @XmlElement(name = "idea")
    private String idea = "";
    @XmlElement(name = "convention")
    private String convention = "";
    @XmlElement(name = "taboo")
    private String taboo = "";
    @XmlElement(name = "noteModelItemList")
    private LinkedHashMap<String, NotePageModel> noteModelItemList = new LinkedHashMap<>();
    /**
     * Unlike the other elements, this name starts with a capital letter, and the XML must use
     * exactly this name for the map to be bound.
     */
    @XmlElement(name = "AttachPageModelItemList")
    private LinkedHashMap<String, AttachPageModel> attachModelItemList = new LinkedHashMap<>();

    
    @Override
    public IdeologyModel clone() {
        try {
            // super.clone copies every field by reference; sharing the strings is harmless because
            // they are immutable, while the dates and maps are replaced below.
            IdeologyModel clone = (IdeologyModel) super.clone();
            // The dates can be set to null through their setters, so each one is cloned only when
            // present.
            if (this.startDate!=null) clone.startDate = this.startDate.clone();
            if (this.endDate!=null) clone.endDate = this.endDate.clone();

            // Each map is rebuilt in iteration order with a clone of every value, while the string
            // keys are shared; the same pattern repeats for all four maps.
            LinkedHashMap<String,DramaModel> dramaClone = new LinkedHashMap<>();
            for( Map.Entry<String , DramaModel> item : this.dramaModelItemList.entrySet() ){
                dramaClone.put(item.getKey(), item.getValue().clone());
            }
            clone.setDramaModelItemList(dramaClone);

            LinkedHashMap<String,HistoryModel> historyClone = new LinkedHashMap<>();
            for( Map.Entry<String , HistoryModel> item : this.historyModelItemList.entrySet() ){
                historyClone.put(item.getKey(), item.getValue().clone());
            }
            clone.setHistoryModelItemList(historyClone);

            LinkedHashMap<String,NotePageModel> noteClone = new LinkedHashMap<>();
            for( Map.Entry<String , NotePageModel> item : this.noteModelItemList.entrySet() ){
                noteClone.put(item.getKey(), item.getValue().clone());
            }
            clone.setNoteModelItemList(noteClone);

            LinkedHashMap<String,AttachPageModel> attachClone = new LinkedHashMap<>();
            for( Map.Entry<String , AttachPageModel> item : this.attachModelItemList.entrySet() ){
                attachClone.put(item.getKey(), item.getValue().clone());
            }
            clone.setAttachModelItemList(attachClone);

            return clone;
        } catch (Exception e) {
            // Any exception raised while copying is turned into an AssertionError.
            // CloneNotSupportedException itself cannot occur because the class implements
            // Cloneable.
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
     * タグの区切り文字はホワイトスペースに統一する。
     */
    public void setTags(String tags) {
        tags = tags.replace(",", " ").replace("　", " ").replace("、"," ");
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

    public void setTextName(String textName){
        this.textName = textName;
    }

    /**
     * Returns the live map, so changes made by a caller modify this model directly; the other map
     * getters behave the same way.
     */
    public LinkedHashMap<String, DramaModel> getDramaModelItemList() {
        return dramaModelItemList;
    }

    /**
     * Stores the given map itself rather than a copy, which is how clone installs its fresh maps.
     */
    public void setDramaModelItemList(LinkedHashMap<String, DramaModel> dramaModelItemList) {
        this.dramaModelItemList = dramaModelItemList;
    }

    public LinkedHashMap<String, HistoryModel> getHistoryModelItemList() {
        return historyModelItemList;
    }

    public void setHistoryModelItemList(LinkedHashMap<String, HistoryModel> historyModelItemList) {
        this.historyModelItemList = historyModelItemList;
    }

    public TimeModel getStartDate() {
        return startDate;
    }

    public void setStartDate(TimeModel startDate) {
        this.startDate = startDate;
    }

    public TimeModel getEndDate() {
        return endDate;
    }

    public void setEndDate(TimeModel endDate) {
        this.endDate = endDate;
    }

    public String getProposal() {
        return proposal;
    }

    public void setProposal(String proposal) {
        this.proposal = proposal;
    }

    public String getProposalFileName() {
        return proposalFileName;
    }

    public void setProposalFileName(String proposalFileName) {
        this.proposalFileName = proposalFileName;
    }

    public String getIdea() {
        return idea;
    }

    public void setIdea(String idea) {
        this.idea = idea;
    }

    public String getConvention() {
        return convention;
    }

    public void setConvention(String convention) {
        this.convention = convention;
    }

    public String getTaboo() {
        return taboo;
    }

    public void setTaboo(String taboo) {
        this.taboo = taboo;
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
