/*
 * Holds every field of one organization record and is marshalled to and from XML by field through
 * JAXB, with each element name fixed by its @XmlElement annotation. Every field starts non-null,
 * with strings and maps empty, so a freshly constructed model can be saved and read without null
 * checks. clone produces an independent copy: the two TimeModel fields and the values of all five
 * maps are cloned entry by entry into new LinkedHashMaps that keep insertion order. The accessors
 * are plain field reads and writes, except setTags, which normalizes separators.
 */
package co.weldebex.dao.series.org;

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

import utility.node.canvas.dao.OrgCanvasModel;

/**
 * FIELD access makes JAXB read and write the private fields directly, so the getters and setters
 * below play no part in the XML form; the root element name matches the class name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "OrgModel")
public class OrgModel implements Cloneable {
    /**
     * The element names in these annotations are what appear in the saved file, so changing one
     * changes the file format and how existing files map onto fields; renaming a Java field alone
     * does not.
     */
    @XmlElement(name = "fileName")
    private String fileName = "";

    @XmlElement(name = "textName")
    private String textName = ""; // 名前。表示用

    /**
     * Start and end hold TimeModel objects, which clone copies separately rather than sharing.
     */
    @XmlElement(name = "startTime")
    private TimeModel startTime = new TimeModel();

    @XmlElement(name = "endTime")
    private TimeModel endTime = new TimeModel();

    @XmlElement(name = "description")
    private String description = ""; // 短い説明文

    @XmlElement(name = "tags")
    private String tags = ""; // スペース区切りのタグ

    @XmlElement(name = "htmlFlag")
    private String htmlFlag = "";

    @XmlElement(name = "overview")
    private String overview = "";

    /**
     * Keyed maps use LinkedHashMap so that iteration, including the copy made by clone, follows
     * insertion order.
     */
    @XmlElement(name = "historyModelItemList")
    private LinkedHashMap<String, HistoryModel> historyModelItemList = new LinkedHashMap<>();

    // キャンバスリストを定義
    @XmlElement(name = "orgCanvasList")
    private LinkedHashMap<String, OrgCanvasModel> orgCanvasList = new LinkedHashMap<>();

    /**
     * The text-area strings from here to tradeTextArea are independent free-text fields; their
     * setters accept any value, including null, which then replaces the empty default.
     */
    @XmlElement(name = "beginsTextArea")
    private String beginsTextArea = "";

    @XmlElement(name = "endTextArea")
    private String endTextArea = "";

    @XmlElement(name = "loreTextArea")
    private String loreTextArea = "";

    @XmlElement(name = "goalTextArea")
    private String goalTextArea = "";

    @XmlElement(name = "motivationTextArea")
    private String motivationTextArea = "";

    @XmlElement(name = "communicationTextArea")
    private String communicationTextArea = "";

    @XmlElement(name = "structureTextArea")
    private String structureTextArea = "";

    @XmlElement(name = "conventionalTextArea")
    private String conventionalTextArea = "";

    @XmlElement(name = "tabooTextArea")
    private String tabooTextArea = "";

    @XmlElement(name = "industryTextArea")
    private String industryTextArea = "";

    @XmlElement(name = "infraTextArea")
    private String infraTextArea = "";

    @XmlElement(name = "tradeTextArea")
    private String tradeTextArea = "";


    @XmlElement(name = "dramaModelItemList")
    private LinkedHashMap<String, DramaModel> dramaModelItemList = new LinkedHashMap<>();

    @XmlElement(name = "force")
    private String force = "";

    @XmlElement(name = "war")
    private String war = "";

    /**
     * The attachment map below is written under the element name AttachPageModelItemList, which
     * differs from its field name; that element name is the one the file format depends on.
     */
    @XmlElement(name = "noteModelItemList")
    private LinkedHashMap<String, NotePageModel> noteModelItemList = new LinkedHashMap<>();

    // アタッチファイルリストを定義
    @XmlElement(name = "AttachPageModelItemList")
    private LinkedHashMap<String, AttachPageModel> attachModelItemList = new LinkedHashMap<>();

    /**
     * Strings are immutable, so sharing them between the original and the copy needs no extra
     * step; only the TimeModel and map fields are replaced.
     */
    @Override
    public OrgModel clone() {
        try {
            // 参照型のフィールドは浅いコピーになる
            OrgModel cloned = (OrgModel)super.clone();

            // なので参照型のフィールドはここでコピーする
            cloned.setStartTime(this.startTime.clone());
            cloned.setEndTime(this.endTime.clone());

            // Each value is cloned and put under the same key, so the copy has the same keys in
            // the same order but no shared values. For example, {"a"→h1, "b"→h2} becomes {"a"→copy
            // of h1, "b"→copy of h2}, with the string keys shared.
            LinkedHashMap<String, HistoryModel> historyMap = new LinkedHashMap<>();
            for(Map.Entry<String, HistoryModel> e : this.historyModelItemList.entrySet())
                historyMap.put(e.getKey(), e.getValue().clone());
            cloned.setHistoryModelItemList(historyMap);

            LinkedHashMap<String, OrgCanvasModel> orgCanvasMap = new LinkedHashMap<>();
            for(Map.Entry<String, OrgCanvasModel> e : this.orgCanvasList.entrySet())
                orgCanvasMap.put(e.getKey(), e.getValue().clone());
            cloned.setOrgCanvasList(orgCanvasMap);

            LinkedHashMap<String, DramaModel> dramaMap = new LinkedHashMap<>();
            for(Map.Entry<String, DramaModel> e : this.dramaModelItemList.entrySet())
                dramaMap.put(e.getKey(), e.getValue().clone());
            cloned.setDramaModelItemList(dramaMap);

            LinkedHashMap<String, NotePageModel> noteMap = new LinkedHashMap<>();
            for(Map.Entry<String, NotePageModel> e : this.noteModelItemList.entrySet())
                noteMap.put(e.getKey(), e.getValue().clone());
            cloned.setNoteModelItemList(noteMap);

            LinkedHashMap<String, AttachPageModel> attachMap = new LinkedHashMap<>();
            for(Map.Entry<String, AttachPageModel> e : this.attachModelItemList.entrySet())
                attachMap.put(e.getKey(), e.getValue().clone());
            cloned.setAttachModelItemList(attachMap);
            // The copy's startTime, endTime and five maps are all new objects, so editing them
            // leaves this model unchanged.
            return cloned;
        } catch (Exception e) {
            // CloneNotSupportedException cannot occur because the class implements Cloneable.
            // However, any other exception is turned into an AssertionError with no message, so a
            // null TimeModel, map or map value surfaces here rather than as a
            // NullPointerException.
            throw new AssertionError();
        }
    }


    //-----------------------------------------------------------------------------------------------------------

    // ファイル名
    public String getFileName() {
        return fileName;
    }

    /**
     * Setters store the given value as is, without copying or null checks.
     */
    public void setFileName(String name) {
        fileName = name;
    }

    // 説明文
    public String getDescription() {
        return description;
    }

    public void setDescription(String strDescription) {
        description = strDescription;
    }

    // タグ
    public String getTags() {
        return tags;
    }

    public void setTags(String strTags) {
        tags = strTags.replace(",", " ").replace("　", " ").replace("、", " ");
    }

    // HTMLフラグ
    public String getHtmlFlag() {
        // The flag is stored as a string, and nothing in this class interprets its value.
        return htmlFlag;
    }

    public void setHtmlFlag(String flag) {
        htmlFlag = flag;
    }

    // 概略説明文
    public String getOverview() {
        return overview;
    }

    public void setOverview(String strDescription) {
        overview = strDescription;
    }

    // 名前（表示用）
    public String getTextName() {
        return textName;
    }

    public void setTextName(String strName) {
        textName = strName;
    }

    //------------------------------------------------------------------------------------------
    // 始まり領
    public String getBeginsTextArea() {
        return beginsTextArea;
    }

    public void setBeginsTextArea(String description) {
        beginsTextArea = description;
    }

    // 終わり領
    public String getEndTextArea() {
        return endTextArea;
    }

    public void setEndTextArea(String description) {
        endTextArea = description;
    }

    // 伝説・説話
    public String getLoreTextArea() {
        return loreTextArea;
    }

    public void setLoreTextArea(String description) {
        loreTextArea = description;
    }

    // 世代リスト
    public LinkedHashMap<String, HistoryModel> getHistoryModelItemList() {
        // Returns the live map, not a copy, so entries a caller adds or removes change this model
        // and any later save of it.
        return historyModelItemList;
    }

    public void setHistoryModelItemList(LinkedHashMap<String, HistoryModel>  list) {
        // Keeps the caller's map itself; clone relies on this to install its fresh copies.
        historyModelItemList = list;
    }

    // 構造
    public String getStructureTextArea() {
        return structureTextArea;
    }

    public void setStructureTextArea(String description) {
        structureTextArea = description;
    }

    // 慣習
    public String getConventionalTextArea() {
        return conventionalTextArea;
    }

    public void setConventionalTextArea(String description) {
        conventionalTextArea = description;
    }

    // 禁忌
    public String getTabooTextArea() {
        return tabooTextArea;
    }

    public void setTabooTextArea(String description) {
        tabooTextArea = description;
    }

    // 産業
    public String getIndustryTextArea() {
        return industryTextArea;
    }

    public void setIndustryTextArea(String description) {
        industryTextArea = description;
    }

    // インフラ
    public String getInfraTextArea() {
        return infraTextArea;
    }

    public void setInfraTextArea(String description) {
        infraTextArea = description;
    }

    // 貿易
    public String getTradeTextArea() {
        return tradeTextArea;
    }

    public void setTradeTextArea(String description) {
        tradeTextArea = description;
    }

    //------------------------------------------------------------------------------------------
    // ゴール
    public String getGoalTextArea() {
        return goalTextArea;
    }

    public void setGoalTextArea(String description) {
        goalTextArea = description;
    }

    // 動機
    public String getMotivationTextArea() {
        return motivationTextArea;
    }

    public void setMotivationTextArea(String description) {
        motivationTextArea = description;
    }

    // 意思疎通
    public String getCommunicationTextArea() {
        return communicationTextArea;
    }

    public void setCommunicationTextArea(String description) {
        communicationTextArea = description;
    }

    // キャンバスリスト
    public LinkedHashMap<String, OrgCanvasModel> getOrgCanvasList() {
        // This is the same live-map access as the history list; its OrgCanvasModel values are
        // copied one by one in clone.
        return orgCanvasList;
    }

    public void setOrgCanvasList(LinkedHashMap<String, OrgCanvasModel> list) {
        orgCanvasList = list;
    }

    // start time
    public TimeModel getStartTime(){
        // Returns the shared TimeModel instance, so changes through it affect this model but not a
        // clone, which holds its own copy.
        return startTime;
    }

    public void setStartTime(TimeModel time){
        startTime = time;
    }

    // end time
    public TimeModel getEndTime(){
        return endTime;
    }

    public void setEndTime(TimeModel time){
        endTime = time;
    }

    //------------------------------------------------------------------------------------------
    // プロット
    public LinkedHashMap<String, DramaModel> getDramaModelItemList() {
        // This is a live map, like the other lists; a null DramaModel value stored here makes
        // clone fail.
        return dramaModelItemList;
    }

    public void setDramaModelItemList(LinkedHashMap<String, DramaModel> list) {
        dramaModelItemList = list;
    }

    // 武力
    public String getForce() {
        return force;
    }

    public void setForce(String name) {
        force = name;
    }

    // 抗争
    public String getWar() {
        return war;
    }

    public void setWar(String name) {
        war = name;
    }

    //------------------------------------------------------------------------------------------
    // ノートリスト
    public LinkedHashMap<String, NotePageModel> getNoteModelItemList() {
        // This is a live map, which clone deep-copies entry by entry.
        return noteModelItemList;
    }

    public void setNoteModelItemList(LinkedHashMap<String, NotePageModel> list) {
        noteModelItemList = list;
    }

    // アタッチファイルリスト
    public LinkedHashMap<String, AttachPageModel> getAttachModelItemList() {
        // Returns the map serialized as AttachPageModelItemList; like the others, it is the live
        // instance.
        return attachModelItemList;
    }

    public void setAttachModelItemList(LinkedHashMap<String, AttachPageModel> list) {
        // Passing null here makes a later clone fail with an AssertionError, since clone iterates
        // this map.
        attachModelItemList = list;
    }

}
