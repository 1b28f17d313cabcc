/*
 * Groups a named set of AttachItemModel files with a memo into one XML-bound page. clone is the
 * only member that copies deeply: it rebuilds the file map and clones every item, whereas the
 * getter and setter hand over the live map itself.
 */
package co.weldebex.dao.common;

import co.weldebex.dao.IModel;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "AttachPageModel")
public class AttachPageModel implements IModel {

  @XmlElement(name = "uuid")
  private String                              uuid           = "";
  @XmlElement(name = "attachName")
  private String                              attachName     = "";
  /**
   * LinkedHashMap iterates in insertion order, which clone reproduces because it re-puts entries
   * in that same order.
   */
  @XmlElement(name = "attachFileList")
  private LinkedHashMap<String, AttachItemModel> attachFileList =
    new LinkedHashMap<String, AttachItemModel>();
  @XmlElement(name = "memo")
  private String                              memo           = "";

  public AttachPageModel() {
  }

  @Override
  public String getUuid() {
    return uuid;
  }

  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  @Override
  public String getLabelName() {
    return attachName;
  }

  public String getAttachName() {
    return attachName;
  }

  public void setAttachName(String attachName) {
    this.attachName = attachName;
  }

  public String getMemo() {
    return memo;
  }

  public void setMemo(String memo) {
    this.memo = memo;
  }

  public LinkedHashMap<String, AttachItemModel> getAttachFileList() {
    return attachFileList;
  }

  /**
   * Stores the caller's map by reference, so later changes the caller makes to it show up in this
   * page.
   */
  public void setAttachFileList(LinkedHashMap<String, AttachItemModel> attachFileList) {
    this.attachFileList = attachFileList;
  }

  @Override
  public AttachPageModel clone() {
    try {
      AttachPageModel model = (AttachPageModel) super.clone();
      LinkedHashMap<String, AttachItemModel> attachFileList =
        new LinkedHashMap<String, AttachItemModel>();
      // Keys are shared as-is while each value is cloned; a null value makes clone() throw, which
      // the catch turns into an AssertionError.
      for (Map.Entry<String, AttachItemModel> entry : this.attachFileList.entrySet()) {
        attachFileList.put(entry.getKey(), entry.getValue().clone());
      }
      model.setAttachFileList(attachFileList);
      return model;
    } catch (Exception e) {
      throw new AssertionError();
    }
  }
}
