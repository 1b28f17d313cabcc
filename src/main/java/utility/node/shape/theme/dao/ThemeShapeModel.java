/*
 * Holds one theme shape's id, type, position, size, label, text and a list of line strings as a
 * JAXB record. Because access is by FIELD, each field is bound directly to the child element named
 * in its annotation under a ThemeShapeModel root. Every string starts empty and every number
 * starts at 0.0. Copies come from clone, which gives the copy its own line list.
 */
package utility.node.shape.theme.dao;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * テーマ形状モデルクラス
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "ThemeShapeModel")
public class ThemeShapeModel implements Cloneable{
  @XmlElement(name = "uuid")
  private String uuid = "";
  @XmlElement(name = "themeType")
  private String themeType = "";
  @XmlElement(name = "posX")
  private Double posX = 0.0;
  @XmlElement(name = "posY")
  private Double posY = 0.0;
  @XmlElement(name = "width")
  private Double width = 0.0;
  @XmlElement(name = "hight")
  private Double hight = 0.0;
  @XmlElement(name = "themeLabel")
  private String themeLabel = "";
  @XmlElement(name = "themeText")
  private String themeText = "";
  /**
   * Each string in the list is written and read as its own repeated lineList element.
   */
  @XmlElement(name = "lineList", type = String.class)
  private ArrayList<String> lineList = new ArrayList<>();



  @Override
  public ThemeShapeModel clone() {
    try {
      // super.clone copies every field by reference; Strings and Doubles are immutable, so only
      // the list has to be replaced.
      ThemeShapeModel model = (ThemeShapeModel) super.clone();
      ArrayList<String> list = new ArrayList<String>();
      for( String s: this.lineList ){
        list.add(s);
     }
      model.setLineList(list);

      return model;
    } catch (Exception e) {
      // Cannot be reached while the class implements Cloneable, so the checked exception becomes
      // an error instead of a declared throw.
      throw new AssertionError();
    }
  }





  public String getUuid() {
    return uuid;
  }

  public void setUuid(String uuid) {
    this.uuid = uuid;
  }


  public Double getPosX() {
    return posX;
  }

  public void setPosX(double posX) {
    this.posX = posX;
  }

  public Double getPosY() {
    return posY;
  }

  public void setPosY(double posY) {
    this.posY = posY;
  }

  public Double getWidth() {
    return width;
  }

  public void setWidth(double width) {
    this.width = width;
  }

  public Double getHight() {
    return hight;
  }

  public void setHight(double hight) {
    this.hight = hight;
  }

  /**
   * Returns the live list, so changes made through it show up in this model and in anything later
   * marshalled from it.
   */
  public ArrayList<String> getLineList() {
    return lineList;
  }

  public void setLineList(ArrayList<String> lineList) {
    this.lineList = lineList;
  }

  public String getThemeText() {
    return themeText;
  }

  public void setThemeText(String themeText) {
    this.themeText = themeText;
  }

  public String getThemeLabel() {
    return themeLabel;
  }

  public void setThemeLabel(String themeLabel) {
    this.themeLabel = themeLabel;
  }

  public String getThemeType() {
    return themeType;
  }

  public void setThemeType(String themeType) {
    this.themeType = themeType;
  }


}
