/*
 * Holds the data of one route for JAXB XML binding: text fields about the route plus three
 * insertion-ordered maps of scene links, notes and attachments. Fields are bound directly, each
 * under its @XmlElement name, so the getters and setters play no part in the XML. The file name
 * serves as the model's identifier and the display text as its label. clone produces a copy whose
 * three maps are new LinkedHashMaps holding clones of each value, so adding, removing or replacing
 * entries in a copy leaves the original's maps as they were.
 */
package co.weldebex.dao.scenario.route;

import co.weldebex.dao.IModel;
import co.weldebex.dao.common.AttachPageModel;
import co.weldebex.dao.common.NotePageModel;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 *
 * ルートデータモデル
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name="RouteModel")

public class RouteModel implements IModel {

    @Override
    public RouteModel clone() {
        // 更新対象だけ、クローンする。
        RouteModel cloneModel;
        try {
            // super.clone copies every field shallowly, so the String fields are shared and the
            // three map references still point at this object's maps until the setters below
            // replace them.
            cloneModel = (RouteModel) super.clone();
            // RouteSceneModel
            LinkedHashMap<String, RouteSceneModel> routeSceneMap
                    = new LinkedHashMap<String, RouteSceneModel>();
            // Each rebuilt map keeps the original key order, because entries are copied in
            // iteration order and LinkedHashMap preserves insertion order.
            for (Map.Entry<String, RouteSceneModel> elem : this.routeSceneList.entrySet()) {
                routeSceneMap.put(elem.getKey(), elem.getValue().clone());
            }
            cloneModel.setRouteSceneList(routeSceneMap);
            // NoteModel
            LinkedHashMap<String, NotePageModel> noteMap
                    = new LinkedHashMap<String, NotePageModel>();
            for (Map.Entry<String, NotePageModel> elem : this.noteModelItemList.entrySet()) {
                noteMap.put(elem.getKey(), elem.getValue().clone());
            }
            cloneModel.setNoteModelItemList(noteMap);
            // AttachModel
            LinkedHashMap<String, AttachPageModel> attachMap
                    = new LinkedHashMap<String, AttachPageModel>();
            for (Map.Entry<String, AttachPageModel> elem : this.attachModelItemList.entrySet()) {
                attachMap.put(elem.getKey(), elem.getValue().clone());
            }
            cloneModel.setAttachModelItemList(attachMap);
        } catch (Exception e) {
            // Any exception, including a NullPointerException from a null map or a null map value,
            // becomes an AssertionError without the original cause.
            throw new AssertionError();
        }
        return cloneModel;
    }

    /**
     * ファイル名
     */
    @XmlElement(name="fileName")
    private String fileName = "";

    /**
     * 表示されるテキスト名
     */
    @XmlElement(name="textName")
    private String textName  = "";

    /**
     * 視点役
     */
    @XmlElement(name="role")
    private  String role  = "";

    /**
     * 説明
     */
    @XmlElement(name="description")
    private String description = "";

    /**
     * タグ、空白区切り
     */
    @XmlElement(name="tags")
    private String tags = "";

    /**
     * HTML出力フラグ
     */
    @XmlElement(name="htmlFlag")
    private String htmlFlag = "";

    /**
     * 概要
     */
    @XmlElement(name="overview")
    private String overview = "";

    /**
     * 誰が
     */
    @XmlElement(name="who")
    private String who = "";


    /**
     * なにを
     */
    @XmlElement(name="what")
    private String what = "";

    /**
     * 結末
     */
    @XmlElement(name="ending")
    private String ending = "";

    /**
     * 目的テキスト
     */
    @XmlElement(name="purposeText")
    private String purposeText = "";

    /**
     * ドラマテキスト
     */
    @XmlElement(name="dramaText")
    private String dramaText = "";

    /**
     * シーンリスト
     */
    @XmlElement(name="routeSceneList")
    private LinkedHashMap<String, RouteSceneModel> routeSceneList
         = new LinkedHashMap<String, RouteSceneModel>();


    /**
     * ノート
     */
    @XmlElement(name="noteModelItemList")
    private LinkedHashMap<String, NotePageModel> noteModelItemList
                = new LinkedHashMap<String, NotePageModel>();

    /**
     * 添付ファイル
     */
    @XmlElement(name="AttachPageModelItemList")
    private LinkedHashMap<String, AttachPageModel> attachModelItemList
                = new LinkedHashMap<String, AttachPageModel>();

    /**
     * The file name is the identifier, so two routes with the same fileName report the same uuid.
     */
    @Override
    public String getUuid() {
        return this.fileName;
    }

    /**
     * The label is textName, which RouteDAO.create sets to a default text for new files.
     */
    @Override
    public String getLabelName() {
        return this.textName;
    }

    /**
     * Returns the same value as getUuid.
     */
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
     * Commas, ideographic spaces and Japanese commas become ASCII spaces, but runs are not
     * collapsed, so "a, b" becomes "a  b" with two spaces; a null argument throws
     * NullPointerException.
     */
    public void setTags(String tags) {
        // 「,」、全角空白、「、」を半角空白に置き換える
        this.tags = tags.replace(",", " ").replace("　", " ").replace("、", " ");
    }

    /**
     * htmlFlag is held as a String and, like the other text fields, defaults to empty.
     */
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

    /**
     * Returns the stored map itself, so callers edit this model's scene list in place.
     */
    public LinkedHashMap<String, RouteSceneModel> getRouteSceneList() {
        return routeSceneList;
    }

    /**
     * The map is stored as given; clone needs it and its values to be non-null.
     */
    public void setRouteSceneList(LinkedHashMap<String, RouteSceneModel> routeSceneList) {
        this.routeSceneList = routeSceneList;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getWho() {
        return who;
    }

    public void setWho(String who) {
        this.who = who;
    }
    public String getWhat() {
        return this.what;
    }

    public void setWhat(String what) {
        this.what = what;
    }
    public String getEnding() {
        return this.ending;
    }

    public void setEnding(String ending) {
        this.ending = ending;
    }

    public String getPurposeText() {
        return purposeText;
    }

    public void setPurposeText(String purposeText) {
        this.purposeText = purposeText;
    }

    public String getDramaText() {
        return dramaText;
    }

    public void setDramaText(String dramaText) {
        this.dramaText = dramaText;
    }

    /**
     * Like getRouteSceneList, this returns the stored map itself rather than a new one.
     */
    public LinkedHashMap<String, NotePageModel> getNoteModelItemList() {
        return noteModelItemList;
    }

    public void setNoteModelItemList(LinkedHashMap<String, NotePageModel> noteModelItemList) {
        this.noteModelItemList = noteModelItemList;
    }

    /**
     * Returns the stored attachment map, which is bound under the element name
     * AttachPageModelItemList rather than the field name.
     */
    public LinkedHashMap<String, AttachPageModel> getAttachModelItemList() {
        return attachModelItemList;
    }

    public void setAttachModelItemList(LinkedHashMap<String, AttachPageModel>  attachModelItemList) {
        this.attachModelItemList = attachModelItemList;
    }
}
