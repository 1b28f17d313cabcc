/*
 * Records one identifier and file name as an XML-bound list entry that HistoryModel stores in its
 * happening map and clones per entry; the label is the file name.
 */
package co.weldebex.dao.common;

import co.weldebex.dao.IModel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "HappeningListModel")
public class HappeningListModel implements IModel {

  @XmlElement(name = "uuid")
  private String    uuid              = "";
  @XmlElement(name = "happeningFileName")
  private String    happeningFileName = "";

  /**
   * JAXB needs this no-argument constructor to create instances while unmarshalling.
   */
  public HappeningListModel() {
  }

  @Override
  public String getUuid() {
    return uuid;
  }

  @Override
  public String getLabelName() {
    return happeningFileName;
  }

  public String getHappeningFileName() {
    return happeningFileName;
  }

  public void setHappeningFileName(String happeningFileName) {
    this.happeningFileName = happeningFileName;
  }

  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  /**
   * Both fields are Strings, so the shallow super.clone result shares nothing mutable with the
   * original; failures become an AssertionError.
   */
  @Override
  public HappeningListModel clone() {
    try {
      return (HappeningListModel) super.clone();
    } catch (Exception e) {
      throw new AssertionError();
    }
  }
}
