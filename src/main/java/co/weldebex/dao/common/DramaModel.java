/*
 * Holds a titled set of free-text string fields bound to XML by field, with dramaName doubling as
 * the IModel label. Every setter stores its argument unchecked and no field depends on another, so
 * the fields can be filled in any order.
 */
package co.weldebex.dao.common;

import co.weldebex.dao.IModel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Element names are given explicitly, so renaming a Java field leaves the XML format unchanged,
 * but changing a name attribute leaves existing files' old elements unread, keeping the empty
 * default.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "DramaModel")
public class DramaModel implements IModel {

  /**
   * Each field starts as an empty string; JAXB builds the object through the no-argument
   * constructor and sets only elements present, so absent ones stay empty rather than null.
   */
  @XmlElement(name = "uuid")
  private String    uuid         = "";
  @XmlElement(name = "dramaName")
  private String    dramaName    = "";
  @XmlElement(name = "premise")
  private String    premise      = "";
  @XmlElement(name = "overturn")
  private String    overturn     = "";
  @XmlElement(name = "conflict1")
  private String    conflict1    = "";
  @XmlElement(name = "reason1")
  private String    reason1      = "";
  @XmlElement(name = "conflict2")
  private String    conflict2    = "";
  @XmlElement(name = "reason2")
  private String    reason2      = "";
  @XmlElement(name = "conjunction")
  private String    conjunction  = "";

  public DramaModel() {
  }

  @Override
  public String getUuid() {
    return uuid;
  }

  @Override
  public String getLabelName() {
    return dramaName;
  }

  public String getDramaName() {
    return dramaName;
  }

  public void setDramaName(String dramaName) {
    this.dramaName = dramaName;
  }

  public String getPremise() {
    return premise;
  }

  public void setPremise(String premise) {
    this.premise = premise;
  }

  public String getOverturn() {
    return overturn;
  }

  public void setOverturn(String overturn) {
    this.overturn = overturn;
  }

  public String getConflict1() {
    return conflict1;
  }

  public void setConflict1(String conflict1) {
    this.conflict1 = conflict1;
  }

  public String getReason1() {
    return reason1;
  }

  public void setReason1(String reason1) {
    this.reason1 = reason1;
  }

  public String getConflict2() {
    return conflict2;
  }

  public void setConflict2(String conflict2) {
    this.conflict2 = conflict2;
  }

  public String getReason2() {
    return reason2;
  }

  public void setReason2(String reason2) {
    this.reason2 = reason2;
  }

  public String getConjunction() {
    return conjunction;
  }

  public void setConjunction(String conjunction) {
    this.conjunction = conjunction;
  }

  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  /**
   * Shallow copying is complete here because every field is an immutable String.
   */
  @Override
  public DramaModel clone() {
    try {
      return (DramaModel) super.clone();
    } catch (Exception e) {
      throw new AssertionError();
    }
  }
}
