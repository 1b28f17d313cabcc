/*
 * Holds everything stored for one happening and is the root element written to and read from its
 * XML file. JAXB binds the fields directly, so strings start empty and the maps start as empty
 * LinkedHashMaps, which keep their entries in insertion order. clone rebuilds the dates and the
 * five keyed collections from clones of their entries, so editing the copy leaves the original
 * untouched. The getters return the stored objects themselves, so callers change this model in
 * place.
 */
package co.weldebex.dao.series.happening;

import co.weldebex.dao.TimeModel;
import co.weldebex.dao.common.AttachPageModel;
import co.weldebex.dao.common.DramaModel;
import co.weldebex.dao.common.NotePageModel;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 1つのハプニングが持つデータ要素を定義するモデルクラス
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "HappeningModel")
public class HappeningModel implements Cloneable {

    // 物語の基本情報を管理

    @XmlElement(name = "fileName")
    private String fileName = "";

    /**
     * Display title; HappeningDAO.create sets a default one for new files.
     */
    @XmlElement(name = "textName")
    private String textName = "";

    @XmlElement(name = "parentFileName")
    private String parentFileName = "";

    /**
     * Starts as a fresh TimeModel, so a new happening has dates rather than null; clone copies a
     * date only when it is not null.
     */
    @XmlElement(name = "startDate", type = TimeModel.class)
    private TimeModel startDate = new TimeModel();

    @XmlElement(name = "endDate", type = TimeModel.class)
    private TimeModel endDate = new TimeModel();

    @XmlElement(name = "description")
    private String description = "";

    /**
     * setTags stores tags separated by spaces. A value read from XML is written straight to the
     * field, so it skips that normalizing.
     */
    @XmlElement(name = "tags")
    private String tags = "";

    // 詳細情報を管理

    @XmlElement(name = "htmlFlag")
    private String htmlFlag = "";

    @XmlElement(name = "overview")
    private String overview = "";

    @XmlElement(name = "triggerFileName")
    private String triggerFileName = "";

    /**
     * For trigger, background, conflict, positive, negative and AttachPageModelItemList, the XML
     * element name differs from the field name. Files on disk must match the element names, not
     * the field names.
     */
    @XmlElement(name = "trigger")
    private String triggerText = "";

    @XmlElement(name = "background")
    private String backgroundText = "";

    @XmlElement(name = "happeningText")
    private String happeningText = "";

    @XmlElement(name = "conflict")
    private String conflictText = "";

    @XmlElement(name = "endingText")
    private String endingText = "";

    @XmlElement(name = "changeText")
    private String changeText = "";

    @XmlElement(name = "positive")
    private String positiveText = "";

    @XmlElement(name = "negative")
    private String negativeText = "";

    // ドラマリストを管理

    @XmlElement(name = "problemModelItemList")
    private LinkedHashMap<String, ProblemModel> problemModelItemList = new LinkedHashMap<>();

    @XmlElement(name = "dramaModelItemList")
    private LinkedHashMap<String, DramaModel> dramaModelItemList = new LinkedHashMap<>();

    @XmlElement(name = "happeningEpisodeModelList")
    private LinkedHashMap<String, HapEpisodeModel> happeningEpisodeModelList = new LinkedHashMap<>();

    // リソースを管理

    @XmlElement(name = "noteModelItemList")
    private LinkedHashMap<String, NotePageModel> noteModelItemList = new LinkedHashMap<>();

    @XmlElement(name = "AttachPageModelItemList")
    private LinkedHashMap<String, AttachPageModel> attachModelItemList = new LinkedHashMap<>();

    // コンストラクタ

    public HappeningModel() {
        super();
    }

    /**
     * 深いコピーを返す
     *
     * @return コピーモデル
     */
    @Override
    public HappeningModel clone() {

        try {
            HappeningModel output;
            // super.clone gives a shallow copy. The strings are immutable and safe to share, but
            // the dates and maps still point at the original's objects until they are replaced
            // below.
            output = (HappeningModel) super.clone();
            if (this.startDate != null) {
                output.startDate = this.startDate.clone();
            }
            if (this.endDate != null) {
                output.endDate = this.endDate.clone();
            }

            // プロブレム要素のcloneを取得する
            LinkedHashMap<String, ProblemModel> problemList = new LinkedHashMap<>();
            // Each map is rebuilt from per-entry clones in iteration order, so keys and order
            // match the original. A null map or a null entry value makes this throw, which ends in
            // AssertionError.
            for(Map.Entry item : this.problemModelItemList.entrySet()) {
                problemList.put(
                        (String) item.getKey(),
                        ((ProblemModel) item.getValue()).clone()
                );
            }
            // The setter swaps in the fresh map; without it the copy would share and edit the
            // original's entries.
            output.setProblemModelItemList(problemList);

            // ノートのcloneを格納

            LinkedHashMap<String, NotePageModel> noteList = new LinkedHashMap<>();
            for(Map.Entry item : this.noteModelItemList.entrySet()) {
                noteList.put(
                        (String) item.getKey(),
                        ((NotePageModel) item.getValue()).clone()
                );
            }
            output.setNoteModelItemList(noteList);

            // アタッチのcloneを格納

            LinkedHashMap<String, AttachPageModel> attachList = new LinkedHashMap<>();
            for(Map.Entry item : this.attachModelItemList.entrySet()) {
                attachList.put(
                        (String) item.getKey(),
                        ((AttachPageModel) item.getValue()).clone()
                );
            }
            output.setAttachModelItemList(attachList);

            // ドラマのcloneを格納

            LinkedHashMap<String, DramaModel> dramaList = new LinkedHashMap<>();
            for(Map.Entry item : this.dramaModelItemList.entrySet()) {
                dramaList.put(
                        (String) item.getKey(),
                        ((DramaModel) item.getValue()).clone()
                );
            }
            output.setDramaModelItemList(dramaList);

            // エピソードのcloneを格納

            LinkedHashMap<String, HapEpisodeModel> episodeList;
            episodeList = new LinkedHashMap<>();
            // Episode entries hold only strings, so cloning each one fully separates the copy from
            // the original.
            for(Map.Entry item : this.happeningEpisodeModelList.entrySet()) {
                episodeList.put(
                        (String) item.getKey(),
                        ((HapEpisodeModel) item.getValue()).clone()
                );
            }
            output.setHappeningEpisodeModelList(episodeList);

            return output;
        } catch (Exception e) {
            // Any exception, including one from an entry's own clone, is rethrown as an
            // AssertionError without its cause.
            throw new AssertionError();
        }

    }

    // 単一のgetter/setterメソッドを追加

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
        // Commas, ideographic spaces and ideographic commas all become ASCII spaces, so "a,b、c"
        // becomes "a b c". Runs of separators are not merged into one, and a null argument throws
        // NullPointerException.
        this.tags = (tags).replace(",", " ").replace("\u3000", " ").replace("\u3001", " ");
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

    public String getTriggerText() {
        return triggerText;
    }

    public void setTriggerText(String triggerText) {
        this.triggerText = triggerText;
    }

    public String getBackgroundText() {
        return backgroundText;
    }

    public void setBackgroundText(String backgroundText) {
        this.backgroundText = backgroundText;
    }

    public String getHappeningText() {
        return happeningText;
    }

    public void setHappeningText(String happeningText) {
        this.happeningText = happeningText;
    }

    public String getConflictText() {
        return conflictText;
    }

    public void setConflictText(String conflictText) {
        this.conflictText = conflictText;
    }

    public String getEndingText() {
        return endingText;
    }

    public void setEndingText(String endingText) {
        this.endingText = endingText;
    }

    public String getChangeText() {
        return changeText;
    }

    public void setChangeText(String changeText) {
        this.changeText = changeText;
    }

    public String getPositiveText() {
        return positiveText;
    }

    public void setPositiveText(String positiveText) {
        this.positiveText = positiveText;
    }

    public String getNegativeText() {
        return negativeText;
    }

    public void setNegativeText(String negativeText) {
        this.negativeText = negativeText;
    }

    public String getParentFileName() {
        return parentFileName;
    }

    public void setParentFileName(String parentFileName) {
        this.parentFileName = parentFileName;
    }

    public TimeModel getStartDate() {
        return startDate;
    }

    public void setStartDate(TimeModel startDate) {
        // Stores the given object itself, so later changes the caller makes to it show up in this
        // model until clone copies it.
        this.startDate = startDate;
    }

    public TimeModel getEndDate() {
        return endDate;
    }

    public void setEndDate(TimeModel endDate) {
        this.endDate = endDate;
    }

    public String getTriggerFileName() {
        return triggerFileName;
    }

    public void setTriggerFileName(String triggerFileName) {
        this.triggerFileName = triggerFileName;
    }

    // リスト要素のgetter/setterメソッドを定義する

    public LinkedHashMap<String, ProblemModel> getProblemModelItemList() {
        // Returns the live map rather than a copy, so callers add or remove entries on this model
        // directly. The other map getters below do the same.
        return problemModelItemList;
    }

    public void setProblemModelItemList(LinkedHashMap<String, ProblemModel> problemModelItemList) {
        // Replaces the whole map; clone relies on this to install its copied maps.
        this.problemModelItemList = problemModelItemList;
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

    public void setAttachModelItemList(LinkedHashMap<String, AttachPageModel> attachModelItemList){
        this.attachModelItemList = attachModelItemList;
    }

    public LinkedHashMap<String, DramaModel> getDramaModelItemList() {
        return dramaModelItemList;
    }

    public void setDramaModelItemList(LinkedHashMap<String, DramaModel> dramaModelItemList) {
        this.dramaModelItemList = dramaModelItemList;
    }

    public LinkedHashMap<String, HapEpisodeModel> getHappeningEpisodeModelList() {
        return happeningEpisodeModelList;
    }

    public void setHappeningEpisodeModelList(LinkedHashMap<String, HapEpisodeModel> happeningEpisodeModelList) {
        this.happeningEpisodeModelList = happeningEpisodeModelList;
    }

}
