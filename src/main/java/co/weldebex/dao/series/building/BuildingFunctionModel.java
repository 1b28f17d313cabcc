/*
 * JAXB-bound record of a building function holding a uuid, a file name and a text name; clone is a
 * plain field copy, which is enough because every field is an immutable String.
 */
package co.weldebex.dao.series.building;

import co.weldebex.dao.IModel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "BuildingFunctionModel")
public class BuildingFunctionModel implements IModel
{
  /**
   * There is no setter for this field, so only the empty default or JAXB sets it.
   */
  @XmlElement(name = "uuid")
  private String uuid = "";
  @XmlElement(name = "fileName")
  private String fileName = "";
  @XmlElement(name = "textName")
  private String textName = "";

  @Override
  public String getUuid()
  {
    return this.uuid;
  }

  @Override
  public String getLabelName()
  {
    // The label is the file name, not the text name.
    return this.fileName;
  }

  @Override
  public BuildingFunctionModel clone()
  {
    try
    {
      return (BuildingFunctionModel) super.clone();
    }
    catch (Exception e)
    {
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

  public String getTextName()
  {
    return textName;
  }

  public void setTextName(String textName)
  {
    this.textName = textName;
  }
}
