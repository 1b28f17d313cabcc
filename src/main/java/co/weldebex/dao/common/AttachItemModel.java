/*
 * Stores one attached file's identifier and file name for XML binding, exposing the file name as
 * the IModel label.
 */
package co.weldebex.dao.common;

import co.weldebex.dao.IModel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "AttachItemModel")
public class AttachItemModel implements IModel {

  /**
   * Unmarshalling keeps this empty default when the element is absent.
   */
  @XmlElement(name = "uuid")
  private String uuid     = "";
  @XmlElement(name = "fileName")
  private String fileName = "";

  public AttachItemModel() {
  }

  public String getFileName() {
    return fileName;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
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
    return fileName;
  }

  /**
   * super.clone copies both fields shallowly, which is enough because Strings are immutable; any
   * exception, including CloneNotSupportedException, is rethrown as an AssertionError.
   */
  @Override
  public AttachItemModel clone() {
    try {
      return (AttachItemModel) super.clone();
    } catch (Exception e) {
      throw new AssertionError();
    }
  }
}
