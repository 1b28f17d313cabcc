/*
 * Pairs an identifier with a file name for XML binding; getLabelName and getCharFileName return
 * the same field, so setting the file name changes both.
 */
package co.weldebex.dao.common;

import co.weldebex.dao.IModel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "CharListModel")
public class CharListModel implements IModel {

  @XmlElement(name = "uuid")
  private String    uuid         = "";

  @XmlElement(name = "charFileName")
  private String    charFileName = "";

  public CharListModel() {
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
    return charFileName;
  }

  public String getCharFileName() {
    return charFileName;
  }

  public void setCharFileName(String charFileName) {
    this.charFileName = charFileName;
  }

  /**
   * A shallow super.clone suffices since both fields are immutable Strings; the catch converts any
   * failure into an AssertionError instead of a checked exception.
   */
  @Override
  public CharListModel clone() {
    try {
      return (CharListModel) super.clone();
    } catch (Exception e) {
      throw new AssertionError();
    }
  }
}
