/*
 * Holds the text fields and the ordered note and attachment maps of one target, bound to XML by
 * JAXB through its fields rather than its accessors. Every string field starts as an empty string
 * and both maps start empty, so elements missing from a loaded file keep those defaults. clone
 * makes a copy whose maps and page models are new objects, while the accessors hand out and store
 * the live maps directly.
 */
package co.weldebex.dao.series.target;

import co.weldebex.dao.common.AttachPageModel;
import co.weldebex.dao.common.NotePageModel;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 *　対象の情報を扱うデータモデル
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name="TargetModel")
public class TargetModel implements Cloneable {

    /** ファイル名 */
    @XmlElement(name="fileName")
    private String fileName = "";

    /** テキスト名 */
    @XmlElement(name="textName")
    private String textName = "";

    /** 説明文 */
    @XmlElement(name="description")
    private String description = "";

    /** タグ */
    @XmlElement(name="tags")
    private String tags = "";

    /** HTMLフラグ */
    @XmlElement(name="htmlFlag")
    private String htmlFlag = "";

    /** 概要 */
    @XmlElement(name="overview")
    private String overview = "";

    /** 性格 */
    @XmlElement(name="personality")
    private String personality = "";

    /** きたい */
    @XmlElement(name="expectation")
    private String expectation = "";

    /** 憧れ */
    @XmlElement(name="admire")
    private String admire = "";

    /** 共感 */
    @XmlElement(name="empathy")
    private String empathy = "";

    /** ノート */
    @XmlElement(name="noteModelItemList")
    private LinkedHashMap<String, NotePageModel> noteModelItemList = new LinkedHashMap<String, NotePageModel>();

    /** 添付 */
    @XmlElement(name="AttachPageModelItemList")
    private LinkedHashMap<String, AttachPageModel> attachModelItemList = new LinkedHashMap<String, AttachPageModel>();

    /**
     * 自身のクローンを生成します。
     * @return データモデルのクローン
     */
    @Override
    public TargetModel clone() {
        // super.clone copies every field shallowly; that is enough for the immutable strings but
        // would leave both maps shared with the original, so each map is replaced below.
        try {
            // 自分自身
            TargetModel model = (TargetModel) super.clone();

            // NotePageModelItemList
            LinkedHashMap<String, NotePageModel> noteModelMap = new LinkedHashMap<String, NotePageModel>();
            // Each note page is cloned into a new LinkedHashMap, so the copy keeps the original
            // key order and edits to a cloned page do not reach the original; the keys themselves
            // are reused.
            for(Map.Entry<String, NotePageModel> item : this.noteModelItemList.entrySet()) {
                noteModelMap.put(item.getKey(), item.getValue().clone());
            }
            model.setNoteModelItemList(noteModelMap);

            // AttachPageModelItemList
            LinkedHashMap<String, AttachPageModel> attachModelMap = new LinkedHashMap<String, AttachPageModel>();
            // Attachments are copied the same way, so the clone gets its own map and its own page
            // objects.
            for(Map.Entry<String, AttachPageModel> item : this.attachModelItemList.entrySet()) {
                attachModelMap.put(item.getKey(), item.getValue().clone());
            }
            model.setAttachModelItemList(attachModelMap);

            return model;
        } catch (Exception e) {
            // A null value in either map makes its clone call throw, and that exception, like any
            // other here, surfaces as an AssertionError with no message or cause.
            throw new AssertionError();
        }
    }

    /**
     * ファイル名を返します。
     * @return ファイル名
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * ファイル名を設定します。
     * @param fileName ファイル名
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * 説明文を返します。
     * @return 説明文
     */
    public String getDescription() {
        return description;
    }

    /**
     * 説明文を設定します。
     * @param description 説明文
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * タグを返します。
     * @return タグ
     */
    public String getTags() {
        return tags;
    }

    /**
     * タグを設定します。区切り文字（カンマ、全角スペース、読点）は半角スペースに置き換えます。
     * @param tags タグ
     */
    public void setTags(String tags) {
        tags = tags.replace(",", " ");
        tags = tags.replace("　", " ");
        tags = tags.replace("、", " ");
        this.tags = tags;
    }

    /**
     * HTMLフラグを返します。
     * @return HTMLフラグ
     */
    public String getHtmlFlag() {
        return htmlFlag;
    }

    /**
     * HTMLフラグを設定します。
     * @param htmlFlag HTMLフラグ
     */
    public void setHtmlFlag(String htmlFlag) {
        this.htmlFlag = htmlFlag;
    }

    /**
     * 概要を返します。
     * @return 概要
     */
    public String getOverview() {
        return overview;
    }

    /**
     * 概要を設定します。
     * @param overview 概要
     */
    public void setOverview(String overview) {
        this.overview = overview;
    }

    /**
     * 性格を返します。
     * @return 性格
     */
    public String getPersonality() {
        return personality;
    }

    /**
     * 性格を設定します。
     * @param personality 性格
     */
    public void setPersonality(String personality) {
        this.personality = personality;
    }

    /**
     * きたいを返します。
     * @return きたい
     */
    public String getExpectation() {
        return expectation;
    }

    /**
     * きたいを設定します。
     * @param expectation きたい
     */
    public void setExpectation(String expectation) {
        this.expectation = expectation;
    }

    /**
     * 憧れを返します。
     * @return 憧れ
     */
    public String getAdmire() {
        return admire;
    }

    /**
     * 憧れを設定します。
     * @param admire 憧れ
     */
    public void setAdmire(String admire) {
        this.admire = admire;
    }

    /**
     * 共感を返します。
     * @return 共感
     */
    public String getEmpathy() {
        return empathy;
    }

    /**
     * 共感を設定します。
     * @param empathy 共感
     */
    public void setEmpathy(String empathy) {
        this.empathy = empathy;
    }

    /**
     * テキスト名を返します。
     * @return テキスト名
     */
    public String getTextName() {
        return textName;
    }

    /**
     * テキスト名を設定します。
     * @param textName テキスト名
     */
    public void setTextName(String textName) {
        this.textName = textName;
    }

    /**
     * ノートのコレクションを返します。
     * @return ノートページモデルのコレクション
     */
    public LinkedHashMap<String, NotePageModel> getNoteModelItemList() {
        // Returns the live map, so adding or removing entries through it changes this model
        // directly.
        return noteModelItemList;
    }

    /**
     * ノートのコレクションを設定します。
     * @param noteModelItemList ノートページモデルのコレクション
     */
    public void setNoteModelItemList(LinkedHashMap<String, NotePageModel> noteModelItemList) {
        // Stores the given map itself, which clone relies on to install its copies; later changes
        // to the passed map show up in this model.
        this.noteModelItemList = noteModelItemList;
    }

    /**
     * 添付ページのコレクションを返します。
     * @return 添付ページモデルのコレクション
     */
    public LinkedHashMap<String, AttachPageModel> getAttachModelItemList() {
        return attachModelItemList;
    }

    /**
     * 添付ページのコレクションを設定します。
     * @param attachModelItemList 添付ページモデルのコレクション
     */
    public void setAttachModelItemList(LinkedHashMap<String, AttachPageModel> attachModelItemList) {
        // The map is kept by reference as for notes; in XML it is written under the element
        // AttachPageModelItemList, not the field's name, so saved files use that element name.
        this.attachModelItemList = attachModelItemList;
    }

}
