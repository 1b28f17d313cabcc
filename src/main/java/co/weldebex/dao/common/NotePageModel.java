/*
 * Stores a named note with its text and a string flag as an XML-bound record, using noteName as
 * the IModel label.
 */
package co.weldebex.dao.common;

import co.weldebex.dao.IModel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "NotePageModel")
public class NotePageModel implements IModel {

  @XmlElement(name = "uuid")
  private String    uuid       = "";
  @XmlElement(name = "noteName")
  private String    noteName   = "";
  /**
   * Kept as a plain String with no parsing or validation here, so whatever text is set is written
   * to and read from XML unchanged.
   */
  @XmlElement(name = "htmlFlag")
  private String    htmlFlag   = "";
  @XmlElement(name = "note")
  private String    note       = "";

  public NotePageModel() {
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
    return noteName;
  }

  public String getNoteName() {
    return noteName;
  }

  public void setNoteName(String noteName) {
    this.noteName = noteName;
  }

  public String getHtmlFlag() {
    return htmlFlag;
  }

  public void setHtmlFlag(String htmlFlag) {
    this.htmlFlag = htmlFlag;
  }

  public String getNote() {
    return note;
  }

  public void setNote(String note) {
    this.note = note;
  }

  /**
   * All four fields are immutable Strings, so super.clone yields an independent copy; any
   * exception becomes an AssertionError.
   */
  @Override
  public NotePageModel clone() {
    try {
      return (NotePageModel) super.clone();
    } catch (Exception e) {
      throw new AssertionError();
    }
  }
}
