/*
 * Holds one entry's identifier and file name as a JAXB-mapped record, with getLabelName reusing
 * the file name so the label and getAbilityFileName always agree.
 */
package co.weldebex.dao.common;

import co.weldebex.dao.IModel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * FIELD access makes JAXB read and write the private fields directly, so the explicit element
 * names, not the accessor names, fix the XML layout.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "AbilityListModel")
public class AbilityListModel implements IModel {

  @XmlElement(name = "uuid")
  private String    uuid            = "";
  @XmlElement(name = "abilityFileName")
  private String    abilityFileName = "";

  public AbilityListModel() {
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
    return abilityFileName;
  }

  public String getAbilityFileName() {
    return abilityFileName;
  }

  public void setAbilityFileName(String abilityFileName) {
    this.abilityFileName = abilityFileName;
  }

  @Override
  public AbilityListModel clone() {
    try {
      return (AbilityListModel) super.clone();
    } catch (Exception e) {
      throw new AssertionError();
    }
  }
}
