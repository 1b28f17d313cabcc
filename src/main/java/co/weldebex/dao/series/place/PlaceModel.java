/*
 * Holds one place record as a JAXB-mapped bean made of plain text fields that default to empty
 * strings, plus three insertion-ordered maps keyed by string for drama, note-page and attach-page
 * entries. Because access is field-level, the element names in the annotations, not the getters,
 * fix the XML format that PlaceDAO reads and writes. clone returns a copy with new maps whose
 * values are each cloned, so adding or removing entries in the copy leaves the original's maps
 * unchanged.
 */
package co.weldebex.dao.series.place;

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
 * With XmlAccessType.FIELD, JAXB reads and writes the fields directly, so setter logic such as the
 * tag normalisation in setTags does not run when a file is loaded. The attach map is stored under
 * the element name AttachPageModelItemList, which differs from its field name. Changing any
 * element name would stop existing files from mapping to that field.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "PlaceModel")
public class PlaceModel implements Cloneable{
    //ファイル名
    @XmlElement(name = "fileName")
    private String fileName = "";
    //日本語表記名
    @XmlElement(name = "textName")
    private String textName = "";

    //概要
    @XmlElement(name = "description")
    private String description = "";

    //検索タグ
    @XmlElement(name = "tags")
    private String tags = "";

    //HTMLフラグ
    @XmlElement(name = "htmlFlag")
    private String htmlFlag = "";

    //概要
    @XmlElement(name = "overview")
    private String overview = "";

    //画像ファイル名
    @XmlElement(name = "imageFileName")
    private String imageFileName = "";

    //特殊性
    @XmlElement(name = "peculiarity")
    private String peculiarity = "";

    //機能
    @XmlElement(name = "function")
    private String function = "";

    //位置
    @XmlElement(name = "position")
    private String position = "";

    //本編項目モデルリスト
    @XmlElement(name = "dramaModelItemList")
    private LinkedHashMap<String, DramaModel> dramaModelItemList = new LinkedHashMap<>();

    //ノートページモデルリスト
    @XmlElement(name = "noteModelItemList")
    private LinkedHashMap<String, NotePageModel> noteModelItemList = new LinkedHashMap<>();

    //添付ページモデルリスト
    @XmlElement(name = "AttachPageModelItemList")
    private LinkedHashMap<String, AttachPageModel> attachModelItemList = new LinkedHashMap<>();

    /**
     * super.clone copies the String fields by reference, which is enough because strings are
     * immutable, but it would share the three maps. Each map is therefore rebuilt with cloned
     * values in the same key order and installed through its setter.
     */
    @Override
    public PlaceModel clone(){
        try {
            PlaceModel placeModel = (PlaceModel) super.clone();

            //本編項目モデルリストのコピー
            LinkedHashMap<String, DramaModel> dramaCopy = new LinkedHashMap<>();
            // Each value is copied with its own clone, so a null value in any map throws, and the
            // catch below turns that into an AssertionError.
            for (Map.Entry<String, DramaModel> entry : dramaModelItemList.entrySet()) {
                dramaCopy.put(entry.getKey(), entry.getValue().clone());
            }

            placeModel.setDramaModelItemList(dramaCopy);

            //ノートページモデルリストのコピー
            LinkedHashMap<String, NotePageModel> noteCopy = new LinkedHashMap<>();
            for (Map.Entry<String, NotePageModel> entry : noteModelItemList.entrySet()) {
                noteCopy.put(entry.getKey(), entry.getValue().clone());
            }

            placeModel.setNoteModelItemList(noteCopy);

            //添付ページモデルリストのコピー
            LinkedHashMap<String, AttachPageModel> attachCopy = new LinkedHashMap<>();
            for (Map.Entry<String, AttachPageModel> entry : attachModelItemList.entrySet()) {
                attachCopy.put(entry.getKey(), entry.getValue().clone());
            }

            placeModel.setAttachModelItemList(attachCopy);

            return placeModel;
        } catch (Exception e) {
            // Both CloneNotSupportedException, which cannot come from super.clone here because the
            // class implements Cloneable, and any failure while copying the maps surface as an
            // unchecked AssertionError.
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
     * Commas, full-width spaces and Japanese commas all become ASCII spaces, so "a,b、c" is stored
     * as "a b c". Other separators and repeated spaces are kept as given, and a null argument
     * throws.
     */
    public void setTags(String tags) {
        //タグの区切り文字を統一する
        tags = tags.replace(",", " ");
        tags = tags.replace("　", " ");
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

    public String getImageFileName() {
        return imageFileName;
    }
    public void setImageFileName(String imageFileName) {
        this.imageFileName = imageFileName;
    }

    public String getPeculiarity() {
        return peculiarity;
    }
    public void setPeculiarity(String peculiarity) {
        this.peculiarity = peculiarity;
    }

    public String getPosition() {
        return position;
    }
    public void setPosition(String position) {
        this.position = position;
    }

    public String getFunction() {
        return function;
    }
    public void setFunction(String function) {
        this.function = function;
    }

    /**
     * The map itself is returned, not a copy, so callers that add or remove entries change this
     * model directly; clone gives an independent set of maps.
     */
    public LinkedHashMap<String, DramaModel> getDramaModelItemList() {
        return dramaModelItemList;
    }
    /**
     * Stores the given map without copying it, which clone relies on to install its newly built
     * maps.
     */
    public void setDramaModelItemList(LinkedHashMap<String, DramaModel> dramaModelItemList) {
        this.dramaModelItemList = dramaModelItemList;
    }

    public LinkedHashMap<String, NotePageModel> getNoteModelItemList() {
        return noteModelItemList;
    }

    public void setNoteModelItemList(LinkedHashMap<String, NotePageModel> noteModelItemList) {
        this.noteModelItemList = noteModelItemList;
    }

    /**
     * Returns the live map read and written under the AttachPageModelItemList element.
     */
    public LinkedHashMap<String, AttachPageModel> getAttachModelItemList() {
        return attachModelItemList;
    }

    public void setAttachModelItemList(LinkedHashMap<String, AttachPageModel> attachModelItemList) {
        this.attachModelItemList = attachModelItemList;
    }
}
