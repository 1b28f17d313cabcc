/*
 * Holds one nation's record as a JAXB-mapped bean: text fields for names, tags and free-text
 * sections, two TimeModel bounds, and insertion-ordered maps of reigns, maps, organisation
 * canvases, histories, dramas, notes and attachments. JAXB reads and writes the fields directly,
 * so side effects in setters, such as tag normalisation, apply only when code calls them. The
 * constructor gives non-null strings and dates. clone builds a copy whose dates and maps can be
 * edited without touching the source. Getters hand out the live maps, not copies, and setters
 * store the given object itself.
 */
package co.weldebex.dao.series.nation;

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

import utility.node.canvas.dao.NationOrgCanvasModel;

/**
 * FIELD access makes JAXB bind the fields rather than the getters and setters. Each XmlElement
 * name fixes the XML tag, so renaming a Java field alone does not change the format of saved
 * files.
 */
@XmlAccessorType(value = XmlAccessType.FIELD)
@XmlRootElement(name = "NationModel")
public class NationModel implements Cloneable {
    @XmlElement(name = "fileName")
    private String fileName;

    @XmlElement(name = "textName")
    private String textName;

    @XmlElement(name = "startDate", type = TimeModel.class)
    private TimeModel startDate;

    @XmlElement(name = "endDate", type = TimeModel.class)
    private TimeModel endDate;

    @XmlElement(name = "description")
    private String description;

    @XmlElement(name = "tags")
    private String tags;

    @XmlElement(name = "htmlFlag")
    private String htmlFlag;

    @XmlElement(name = "overview")
    private String overview;

    /**
     * LinkedHashMap keeps entries in insertion order, and clone preserves that order by copying
     * entry by entry. Creating the maps at declaration means a new model starts with empty maps
     * rather than null.
     */
    @XmlElement(name = "reignModelItemList")
    private LinkedHashMap<String, NationReignModel> reignModelItemList = new LinkedHashMap<>();

    @XmlElement(name = "mapItemList")
    private LinkedHashMap<String, NationMapModel> mapItemList = new LinkedHashMap<>();

    /**
     * Despite the singular name this is a map of NationOrgCanvasModel entries, and clone copies
     * and replaces it like the other maps.
     */
    @XmlElement(name = "nationOrgCanvasModel")
    private LinkedHashMap<String, NationOrgCanvasModel> nationOrgCanvasModel = new LinkedHashMap<>();

    @XmlElement(name = "historyModelItemList")
    private LinkedHashMap<String, HistoryModel> historyModelItemList = new LinkedHashMap<>();

    @XmlElement(name = "beginsTextArea")
    private String beginsTextArea;

    @XmlElement(name = "endTextArea")
    private String endTextArea;

    @XmlElement(name = "loreTextArea")
    private String loreTextArea;

    @XmlElement(name = "climateTextArea")
    private String climateTextArea;

    @XmlElement(name = "terrainTextArea")
    private String terrainTextArea;

    @XmlElement(name = "resourcesTextArea")
    private String resourcesTextArea;

    @XmlElement(name = "structureTextArea")
    private String structureTextArea;

    @XmlElement(name = "conventionalTextArea")
    private String conventionalTextArea;

    @XmlElement(name = "tabooTextArea")
    private String tabooTextArea;

    @XmlElement(name = "industryTextArea")
    private String industryTextArea;

    @XmlElement(name = "infraTextArea")
    private String infraTextArea;

    @XmlElement(name = "tradeTextArea")
    private String tradeTextArea;

    @XmlElement(name = "dramaModelItemList")
    private LinkedHashMap<String, DramaModel> dramaModelItemList = new LinkedHashMap<>();

    @XmlElement(name = "force")
    private String force;

    @XmlElement(name = "war")
    private String war;

    @XmlElement(name = "noteModelItemList")
    private LinkedHashMap<String, NotePageModel> noteModelItemList = new LinkedHashMap<>();

    /**
     * The XML element name starts with a capital letter, unlike the Java field and the other
     * elements, so saved files use AttachPageModelItemList for this map.
     */
    @XmlElement(name = "AttachPageModelItemList")
    private LinkedHashMap<String, AttachPageModel> attachModelItemList = new LinkedHashMap<>();

    /**
     * Every String field starts as an empty string and both dates as fresh TimeModel instances, so
     * callers see non-null values until a setter stores null. The maps are already created by
     * their declarations.
     */
    public NationModel() {
        fileName = "";
        textName = "";
        startDate = new TimeModel();
        endDate = new TimeModel();
        description = "";
        tags = "";
        htmlFlag = "";
        overview = "";

        beginsTextArea = "";
        endTextArea = "";
        loreTextArea = "";
        climateTextArea = "";
        terrainTextArea = "";
        resourcesTextArea = "";
        structureTextArea = "";
        conventionalTextArea = "";
        tabooTextArea = "";
        industryTextArea = "";
        infraTextArea = "";
        tradeTextArea = "";

        force = "";
        war = "";
    }

    @Override
    public NationModel clone() {
        try {
            // super.clone copies every field by reference. Strings are immutable, so sharing them
            // is harmless, but the dates and maps are replaced below; otherwise edits to the copy
            // would reach the source's objects.
            NationModel clone = (NationModel) super.clone();

            // setStartDate and setEndDate accept null, so the checks are needed; a null date stays
            // null in the copy.
            if (startDate != null)
                clone.startDate = startDate.clone();

            if (endDate != null)
                clone.endDate = endDate.clone();

            // Each map is rebuilt as a new LinkedHashMap with the same keys in the same order and
            // a clone of each value. For example, a reign map {k1→A, k2→B} becomes {k1→A', k2→B'}.
            // A null value or a null map throws here and ends in the AssertionError below.
            LinkedHashMap<String, NationReignModel> mapReignModelItemList = new LinkedHashMap<>();
            for (Map.Entry<String, NationReignModel> e : reignModelItemList.entrySet()) {
                mapReignModelItemList.put(e.getKey(), e.getValue().clone());
            }
            // Going through the setter replaces the reference that super.clone copied, so the copy
            // no longer shares the source's map object.
            clone.setReignModelItemList(mapReignModelItemList);

            LinkedHashMap<String, NationMapModel> mapMapItemList = new LinkedHashMap<>();
            for (Map.Entry<String, NationMapModel> e : mapItemList.entrySet()) {
                mapMapItemList.put(e.getKey(), e.getValue().clone());
            }
            clone.setMapItemList(mapMapItemList);

            LinkedHashMap<String, NationOrgCanvasModel> mapOrgCanvasModel = new LinkedHashMap<>();
            for (Map.Entry<String, NationOrgCanvasModel> e : nationOrgCanvasModel.entrySet()) {
                mapOrgCanvasModel.put(e.getKey(), e.getValue().clone());
            }
            clone.setNationOrgCanvasModel(mapOrgCanvasModel);

            LinkedHashMap<String, HistoryModel> mapHistoryModel = new LinkedHashMap<>();
            for (Map.Entry<String, HistoryModel> e : historyModelItemList.entrySet()) {
                mapHistoryModel.put(e.getKey(), e.getValue().clone());
            }
            clone.setHistoryModelItemList(mapHistoryModel);

            LinkedHashMap<String, DramaModel> mapDramaModel = new LinkedHashMap<>();
            for (Map.Entry<String, DramaModel> e : dramaModelItemList.entrySet()) {
                mapDramaModel.put(e.getKey(), e.getValue().clone());
            }
            clone.setDramaModelItemList(mapDramaModel);

            LinkedHashMap<String, NotePageModel> mapNoteModel = new LinkedHashMap<>();
            for (Map.Entry<String, NotePageModel> e : noteModelItemList.entrySet()) {
                mapNoteModel.put(e.getKey(), e.getValue().clone());
            }
            clone.setNoteModelItemList(mapNoteModel);

            LinkedHashMap<String, AttachPageModel> mapAttachModel = new LinkedHashMap<>();
            for (Map.Entry<String, AttachPageModel> e : attachModelItemList.entrySet()) {
                mapAttachModel.put(e.getKey(), e.getValue().clone());
            }
            clone.setAttachModelItemList(mapAttachModel);

            return clone;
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

    public void setTags(String tags) {
        // The comma, the ideographic space and the ideographic comma each become an ASCII space,
        // so "sea,mountain、river" is stored as "sea mountain river". Runs are not collapsed: "a,
        // b" becomes "a  b" with two spaces. A null argument throws NullPointerException. JAXB
        // sets the field directly when loading, so tags read from XML keep their separators until
        // this setter is called.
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

    public String getTextName() {
        return textName;
    }

    public void setTextName(String textName) {
        this.textName = textName;
    }

    /** 起源 */
    public String getBeginsTextArea() {
        return beginsTextArea;
    }

    public void setBeginsTextArea(String beginsTextArea) {
        this.beginsTextArea = beginsTextArea;
    }

    /** 结局 */
    public String getEndTextArea() {
        return endTextArea;
    }

    public void setEndTextArea(String endTextArea) {
        this.endTextArea = endTextArea;
    }

    public String getLoreTextArea() {
        return loreTextArea;
    }

    public void setLoreTextArea(String loreTextArea) {
        this.loreTextArea = loreTextArea;
    }

    public String getClimateTextArea() {
        return climateTextArea;
    }

    public void setClimateTextArea(String climateTextArea) {
        this.climateTextArea = climateTextArea;
    }

    public String getTerrainTextArea() {
        return terrainTextArea;
    }

    public void setTerrainTextArea(String terrainTextArea) {
        this.terrainTextArea = terrainTextArea;
    }

    public String getResourcesTextArea() {
        return resourcesTextArea;
    }

    public void setResourcesTextArea(String resourcesTextArea) {
        this.resourcesTextArea = resourcesTextArea;
    }

    public String getStructureTextArea() {
        return structureTextArea;
    }

    public void setStructureTextArea(String structureTextArea) {
        this.structureTextArea = structureTextArea;
    }

    public String getConventionalTextArea() {
        return conventionalTextArea;
    }

    public void setConventionalTextArea(String conventionalTextArea) {
        this.conventionalTextArea = conventionalTextArea;
    }

    public String getTabooTextArea() {
        return tabooTextArea;
    }

    public void setTabooTextArea(String tabooTextArea) {
        this.tabooTextArea = tabooTextArea;
    }

    public String getIndustryTextArea() {
        return industryTextArea;
    }

    public void setIndustryTextArea(String industryTextArea) {
        this.industryTextArea = industryTextArea;
    }

    public String getInfraTextArea() {
        return infraTextArea;
    }

    public void setInfraTextArea(String infraTextArea) {
        this.infraTextArea = infraTextArea;
    }

    /** 贸易 */
    public String getTradeTextArea() {
        return tradeTextArea;
    }

    public void setTradeTextArea(String tradeTextArea) {
        this.tradeTextArea = tradeTextArea;
    }

    /**
     * Returns the live map, so adding or removing entries changes this model directly.
     */
    public LinkedHashMap<String, NationMapModel> getMapItemList() {
        return mapItemList;
    }

    /**
     * Stores the given map itself, not a copy, so later changes the caller makes to it show up in
     * this model. clone relies on this to install its freshly built maps.
     */
    public void setMapItemList(LinkedHashMap<String, NationMapModel> mapItemList) {
        this.mapItemList = mapItemList;
    }

    public LinkedHashMap<String, HistoryModel> getHistoryModelItemList() {
        return historyModelItemList;
    }

    public void setHistoryModelItemList(LinkedHashMap<String, HistoryModel> historyModelItemList) {
        this.historyModelItemList = historyModelItemList;
    }

    public LinkedHashMap<String, NationOrgCanvasModel> getNationOrgCanvasModel() {
        return nationOrgCanvasModel;
    }

    public void setNationOrgCanvasModel(LinkedHashMap<String, NationOrgCanvasModel> nationOrgCanvasModel) {
        this.nationOrgCanvasModel = nationOrgCanvasModel;
    }

    public LinkedHashMap<String, NationReignModel> getReignModelItemList() {
        return reignModelItemList;
    }

    public void setReignModelItemList(LinkedHashMap<String, NationReignModel> reignModelItemList) {
        this.reignModelItemList = reignModelItemList;
    }

    public TimeModel getStartDate() {
        return startDate;
    }

    /**
     * The reference is stored as given. Null is accepted, and clone then leaves the copy's start
     * date null.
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

    public LinkedHashMap<String, DramaModel> getDramaModelItemList() {
        return dramaModelItemList;
    }

    public void setDramaModelItemList(LinkedHashMap<String, DramaModel> dramaModelItemList) {
        this.dramaModelItemList = dramaModelItemList;
    }

    public String getForce() {
        return force;
    }

    public void setForce(String force) {
        this.force = force;
    }

    public String getWar() {
        return war;
    }

    public void setWar(String war) {
        this.war = war;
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
