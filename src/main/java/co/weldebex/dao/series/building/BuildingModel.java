/*
 * JAXB root element of a building file, which BuildingDAO reads and writes whole. It holds
 * free-text fields, start and end TimeModels, and five insertion-ordered maps keyed by string for
 * floors, history links, drama links, note pages and attachments. clone makes a deep copy of the
 * dates and all five maps, so editing a copy never alters a cached original. setTags turns several
 * separator characters into plain spaces.
 */
package co.weldebex.dao.series.building;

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
 * Fields are bound directly, so values read from XML skip the setters, including the tag cleanup
 * in setTags.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "BuildingModel")
public class BuildingModel implements Cloneable
{
  @XmlElement(name = "fileName")
  private String fileName = "";
  @XmlElement(name = "textName")
  private String textName = "";
  /**
   * The type attribute names the concrete class JAXB should build. The default is a new instance,
   * so the date is not null unless it is set to null.
   */
  @XmlElement(name = "startDate", type = TimeModel.class)
  private TimeModel startDate = new TimeModel();
  @XmlElement(name = "endDate", type = TimeModel.class)
  private TimeModel endDate = new TimeModel();
  @XmlElement(name = "description")
  private String description = "";
  @XmlElement(name = "tags")
  private String tags = "";
  /**
   * Kept as a free String; nothing here checks its value.
   */
  @XmlElement(name = "htmlFlag")
  private String htmlFlag = "";
  @XmlElement(name = "overview")
  private String overview = "";
  @XmlElement(name = "peculiarity")
  private String peculiarity = "";
  @XmlElement(name = "position")
  private String position = "";

  /** フロア詳細 */
  @XmlElement(name = "floatItemList")
  private LinkedHashMap<String, BuildingFloaModel> floatItemList = new LinkedHashMap<>();
  /** 史実との関係 */
  @XmlElement(name = "historyModelItemList")
  private LinkedHashMap<String, HistoryModel> historyModelItemList = new LinkedHashMap<>();
  /** ドラマとの関係 */
  @XmlElement(name = "dramaModelItemList")
  private LinkedHashMap<String, DramaModel> dramaModelItemList = new LinkedHashMap<>();
  /**
   * Note pages keyed by string, copied entry by entry in clone.
   */
  @XmlElement(name = "noteModelItemList")
  private LinkedHashMap<String, NotePageModel> noteModelItemList = new LinkedHashMap<>();
  /**
   * The XML element name is capitalized unlike the field, so renaming either one changes how
   * existing files map onto this field.
   */
  @XmlElement(name = "AttachPageModelItemList")
  private LinkedHashMap<String, AttachPageModel> attachModelItemList = new LinkedHashMap<>();

  @Override
  public BuildingModel clone()
  {
    try
    {
      // Cloneable is implemented directly, so super.clone succeeds and copies every String by
      // reference, which is fine because Strings are immutable.
      BuildingModel model = (BuildingModel) super.clone();

      // A null date stays null in the copy through the shallow copy above; otherwise the copy gets
      // its own TimeModel.
      if (this.startDate != null)
      {
        model.startDate = this.startDate.clone();
      }

      if (this.endDate != null)
      {
        model.endDate = this.endDate.clone();
      }

      // Each map must be non-null and hold no null values, since a null throws during copying and
      // ends in the AssertionError.
      LinkedHashMap<String, BuildingFloaModel> localFloatItemList = new LinkedHashMap<>();
      for (Map.Entry<String, BuildingFloaModel> entry : this.floatItemList.entrySet())
      {
        // Keys are shared and each floor is cloned, which in turn clones that floor's place and
        // note shapes.
        localFloatItemList.put(entry.getKey(), entry.getValue().clone());
      }
      model.setFloatItemList(localFloatItemList);

      LinkedHashMap<String, HistoryModel> localHistoryModelItemList = new LinkedHashMap<>();
      for (Map.Entry<String, HistoryModel> entry : this.historyModelItemList.entrySet())
      {
        localHistoryModelItemList.put(entry.getKey(), entry.getValue().clone());
      }
      model.setHistoryModelItemList(localHistoryModelItemList);

      LinkedHashMap<String, DramaModel> localDramaModelItemList = new LinkedHashMap<>();
      for (Map.Entry<String, DramaModel> entry : this.dramaModelItemList.entrySet())
      {
        localDramaModelItemList.put(entry.getKey(), entry.getValue().clone());
      }
      model.setDramaModelItemList(localDramaModelItemList);

      LinkedHashMap<String, NotePageModel> localNoteModelItemList = new LinkedHashMap<>();
      for (Map.Entry<String, NotePageModel> entry : this.noteModelItemList.entrySet())
      {
        localNoteModelItemList.put(entry.getKey(), entry.getValue().clone());
      }
      model.setNoteModelItemList(localNoteModelItemList);

      LinkedHashMap<String, AttachPageModel> localAttachModelItemList = new LinkedHashMap<>();
      for (Map.Entry<String, AttachPageModel> entry : this.attachModelItemList.entrySet())
      {
        localAttachModelItemList.put(entry.getKey(), entry.getValue().clone());
      }
      // After the last map is replaced, the copy and the original share no mutable object.
      model.setAttachModelItemList(localAttachModelItemList);

      return model;
    }
    catch (Exception e)
    {
      // Any exception in the deep copy, such as a null map or a null entry, becomes an
      // AssertionError with no message.
      throw new java.lang.AssertionError();
    }
  }


  public String getFileName()
  {
    return fileName;
  }

  public void setFileName(String fileName)
  {
    this.fileName = fileName;
  }


  public String getDescription()
  {
    return description;
  }

  public void setDescription(String description)
  {
    this.description = description;
  }

  public String getTags()
  {
    return tags;
  }

  public void setTags(String tags)
  {
    // Commas, ideographic spaces (U+3000) and Japanese commas become ASCII spaces, so "a,b、c"
    // becomes "a b c". Each character is replaced on its own, so "a, b" becomes "a  b" with two
    // spaces. The argument must not be null.
    tags = tags.replace(",", " ").replace("\u3000", " ").replace("、", " ");

    this.tags = tags;
  }

  public String getHtmlFlag()
  {
    return htmlFlag;
  }

  public void setHtmlFlag(String htmlFlag)
  {
    this.htmlFlag = htmlFlag;
  }

  public String getOverview()
  {
    return overview;
  }

  public void setOverview(String overview)
  {
    this.overview = overview;
  }

  public String getTextName()
  {
    return textName;
  }

  public void setTextName(String textName)
  {
    this.textName = textName;
  }

  public String getPeculiarity()
  {
    return peculiarity;
  }

  public void setPeculiarity(String peculiarity)
  {
    this.peculiarity = peculiarity;
  }

  public String getPosition()
  {
    return position;
  }

  public void setPosition(String position)
  {
    this.position = position;
  }

  /**
   * Returns the live map, not a copy, so the caller's changes go straight into this model and into
   * the DAO cache if it is cached.
   */
  public LinkedHashMap<String, BuildingFloaModel> getFloatItemList()
  {
    return floatItemList;
  }

  public void setFloatItemList(LinkedHashMap<String, BuildingFloaModel> floatItemList)
  {
    this.floatItemList = floatItemList;
  }

  public LinkedHashMap<String, HistoryModel> getHistoryModelItemList()
  {
    return historyModelItemList;
  }

  public void setHistoryModelItemList(LinkedHashMap<String, HistoryModel> historyModelItemList)
  {
    this.historyModelItemList = historyModelItemList;
  }

  public LinkedHashMap<String, DramaModel> getDramaModelItemList()
  {
    return dramaModelItemList;
  }

  public void setDramaModelItemList(LinkedHashMap<String, DramaModel> dramaModelItemList)
  {
    this.dramaModelItemList = dramaModelItemList;
  }

  public TimeModel getStartDate()
  {
    return startDate;
  }

  /**
   * Stores the reference as given; only clone makes a separate copy of it.
   */
  public void setStartDate(TimeModel startDate)
  {
    this.startDate = startDate;
  }

  public TimeModel getEndDate()
  {
    return endDate;
  }

  public void setEndDate(TimeModel endDate)
  {
    this.endDate = endDate;
  }

  public LinkedHashMap<String, NotePageModel> getNoteModelItemList()
  {
    return noteModelItemList;
  }

  public void setNoteModelItemList(LinkedHashMap<String, NotePageModel> noteModelItemList)
  {
    this.noteModelItemList = noteModelItemList;
  }

  public LinkedHashMap<String, AttachPageModel> getAttachModelItemList()
  {
    return attachModelItemList;
  }

  public void setAttachModelItemList(LinkedHashMap<String, AttachPageModel> attachModelItemList)
  {
    this.attachModelItemList = attachModelItemList;
  }
}
