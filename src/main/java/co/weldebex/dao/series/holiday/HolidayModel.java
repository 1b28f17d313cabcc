/*
 * Holds the contents of one holiday file for JAXB: name, title, description, a TimeModel for the
 * holiday, tags, a flag string, an overview, and insertion-ordered maps of note pages and
 * attachment pages. HolidayDAO creates, loads and saves it. clone produces a copy that shares none
 * of the mutable parts: the TimeModel and every page are cloned, and the two maps are rebuilt.
 * setTags normalizes separators as it stores, while the map setters keep the caller's map object
 * as it is.
 */
package co.weldebex.dao.series.holiday;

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
 * JAXB binds the private fields directly; the XML element for the attachment map is named
 * AttachPageModelItemList, while the field name starts with lowercase.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "HolidayModel")
public class HolidayModel implements Cloneable
{
    /**
     * ファイル名
     */
	@XmlElement(name = "fileName")
    private String fileName = "";

    /**
     * ファイル概要
     */
	@XmlElement(name = "textName")
    private String textName = "";

    /**
     * ファイル説明
     */
	@XmlElement(name = "description")
    private String description = "";
    
    /**
     * 休日
     */
	@XmlElement(name = "holiday",type = TimeModel.class)
    private TimeModel holiday = new TimeModel();
    
    /**
     * タグ
     */
	@XmlElement(name = "tags")
    private String tags = "";

    /**
     * ハイライトフラグ
     */
	@XmlElement(name = "htmlFlag")
    private String htmlFlag = "";

    /**
     * 概要
     */
	@XmlElement(name = "overview")
    private String overview = "";

    /**
     * メモモデルアイテムリスト
     */
	@XmlElement(name = "noteModelItemList")
	private LinkedHashMap<String,NotePageModel> noteModelItemList = new LinkedHashMap<>();

    /**
     * 添付資料モデルアイテムリスト
     */
	@XmlElement(name = "AttachPageModelItemList")
	private LinkedHashMap<String,AttachPageModel> attachModelItemList = new LinkedHashMap<>();
    
    /**
     * The copy is deep where it matters: the holiday and each page are cloned, and new maps keep
     * the original key order.
     */
    @Override
    public HolidayModel clone()
    {
        try
        {
        	// super.clone copies the String fields, and sharing them is harmless because they are
        	// immutable. The holiday and the two maps are still shared at this point, and the
        	// steps below replace them.
        	HolidayModel clone = (HolidayModel)super.clone();

        	// holiday
            if (this.holiday != null)
                clone.holiday = this.holiday.clone();
            
            // メモ
            LinkedHashMap<String, NotePageModel> noteList = new LinkedHashMap<>();
            // Each value must be non-null, since clone is called on it. A null page value would
            // throw and surface as an AssertionError.
            for(Map.Entry<String,NotePageModel> entry :this.noteModelItemList.entrySet())
            {
            	noteList.put(entry.getKey(),entry.getValue().clone());
            }
            clone.setNoteModelItemList(noteList);
            
            // 添付資料
            LinkedHashMap<String, AttachPageModel> attachList = new LinkedHashMap<>();
            for(Map.Entry<String,AttachPageModel> entry :this.attachModelItemList.entrySet())
            {
            	attachList.put(entry.getKey(),entry.getValue().clone());
            }
            clone.setAttachModelItemList(attachList);

            // クローン
            return clone;
        }
        catch (Exception exp)
        {
            // Every exception thrown inside the copy, including one from a page's clone, is turned
            // into an AssertionError with no message.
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
        // Commas, full-width spaces and Japanese commas all become plain spaces, so "a,b、c" is
        // stored as "a b c". A null argument throws NullPointerException.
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

    public TimeModel getHoliday() {
        return holiday;
    }

    public void setHoliday(TimeModel holiday) {
        this.holiday = holiday;
    }

    public LinkedHashMap<String, NotePageModel> getNoteModelItemList() {
        return noteModelItemList;
    }

    public void setNoteModelItemList(LinkedHashMap<String, NotePageModel> noteModelItemList) {
        // The given map itself is stored, not a copy, so later changes to it by the caller show up
        // in this model.
        this.noteModelItemList = noteModelItemList;
    }

    public LinkedHashMap<String, AttachPageModel> getAttachModelItemList() {
        return attachModelItemList;
    }

    public void setAttachModelItemList(LinkedHashMap<String, AttachPageModel> attachModelItemList) {
        this.attachModelItemList = attachModelItemList;
    }
    
    /**
     * 休日のテキスト表示
     * @return 休日のテキスト表示
     */
    public String getHolidayTxt(){

        // The text is whatever TimeModel.toString produces. A holiday set to null through
        // setHoliday makes this throw NullPointerException.
        return this.holiday.toString();
    }
}
