/*
 * Combines a TimeModel title, a detail text and an ordered map of HappeningListModel entries into
 * one XML-bound record. getLabelName derives the display label from the title time, and clone
 * copies deeply by cloning the TimeModel and every map value while reusing keys.
 */
package co.weldebex.dao.common;

import co.weldebex.dao.IModel;
import co.weldebex.dao.TimeModel;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "HistoryModel")
public class HistoryModel implements IModel {

  @XmlElement(name = "uuid")
  private String                            uuid              = "";
  @XmlElement(name = "titleTime")
  private TimeModel                         titleTime         = new TimeModel();
  @XmlElement(name = "detail")
  private String                            detail            = "";
  @XmlElement(name = "happeningItemList")
  private LinkedHashMap<String, HappeningListModel> happeningItemList =
    new LinkedHashMap<String, HappeningListModel>();

  public HistoryModel() {
  }

  @Override
  public String getUuid() {
    return uuid;
  }

  @Override
  public String getLabelName() {
    // A fixed placeholder is returned only when titleTime is null, e.g. after setTitleTime(null);
    // otherwise the label is whatever TimeModel.toString yields.
    String titleTimeStr = "年代";
    if (titleTime != null) {
      titleTimeStr = titleTime.toString();
    }
    return titleTimeStr;
  }

  public String getDetail() {
    return detail;
  }

  public void setDetail(String detail) {
    this.detail = detail;
  }

  /**
   * Returns the live map, so callers adding or removing entries change this record directly, and
   * those changes carry into later clones.
   */
  public LinkedHashMap<String, HappeningListModel> getHappeningItemList() {
    return happeningItemList;
  }

  public void setHappeningItemList(LinkedHashMap<String, HappeningListModel> happeningItemList) {
    this.happeningItemList = happeningItemList;
  }

  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  public TimeModel getTitleTime() {
    return titleTime;
  }

  public void setTitleTime(TimeModel titleTime) {
    this.titleTime = titleTime;
  }

  @Override
  public HistoryModel clone() {
    try {
      HistoryModel model = (HistoryModel) super.clone();
      // Unlike getLabelName, clone has no null check: a null titleTime or a null map value makes
      // clone() throw, and the catch reports it as an AssertionError.
      model.setTitleTime(this.titleTime.clone());
      LinkedHashMap<String, HappeningListModel> happeningItemList =
        new LinkedHashMap<String, HappeningListModel>();
      for (Map.Entry<String, HappeningListModel> entry : this.happeningItemList.entrySet()) {
        happeningItemList.put(entry.getKey(), entry.getValue().clone());
      }
      model.setHappeningItemList(happeningItemList);
      return model;
    } catch (Exception e) {
      throw new AssertionError();
    }
  }
}
