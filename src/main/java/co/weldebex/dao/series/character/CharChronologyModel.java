/*
 * Records one major event in a character's timeline: its name, a file name, the age it starts at,
 * an overview and its impact, all as strings bound to XML by field. Since every field is an
 * immutable String, the shallow Object.clone is enough to give an independent copy.
 */
package co.weldebex.dao.series.character;

import co.weldebex.dao.IModel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "CharChronologyModel")
@XmlAccessorType(XmlAccessType.FIELD)
public class CharChronologyModel implements IModel {

    /*
    UUID
     */
    @XmlElement(name = "uuid")
    private String uuid = "";
    /*
    大事件名称
     */
    @XmlElement(name = "happeningName")
    private String happeningName = "";

    /*
    大事件文件名
     */
    @XmlElement(name = "happeningFileName")
    private String happeningFileName = "";

    /*
    开始年龄
     */
    @XmlElement(name = "startAge")
    private String startAge = "";


    /*
    概述
     */
    @XmlElement(name = "overviewText")
    private String overviewText = "";

    /*
    影响
     */
    @XmlElement(name = "impactText")
    private String impactText = "";

    /*
    Clone
     */
    @Override
    public CharChronologyModel clone() {
        try {
            return (CharChronologyModel) super.clone();
        } catch (Exception e) {
            // If the class does not implement Cloneable, Object.clone throws
            // CloneNotSupportedException, which becomes an AssertionError here.
            throw new AssertionError();
        }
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
        // The event name doubles as the label, unlike the models that label themselves by uuid.
        return happeningName;
    }

    public String getHappeningName() {
        return happeningName;
    }

    public void setHappeningName(String happeningName) {
        this.happeningName = happeningName;
    }

    public String getHappeningFileName() {
        // Only the file name is kept. Nothing in this class reads or checks that file.
        return happeningFileName;
    }

    public void setHappeningFileName(String happeningFileName) {
        this.happeningFileName = happeningFileName;
    }


    public String getOverviewText() {
        return overviewText;
    }

    public void setOverviewText(String overviewText) {
        this.overviewText = overviewText;
    }

    public String getImpactText() {
        return impactText;
    }

    public void setImpactText(String impactText) {
        this.impactText = impactText;
    }

    public String getStartAge() {
        // The start age is text, so any comparison or sorting by age has to parse it first.
        return startAge;
    }

    public void setStartAge(String startAge) {
        this.startAge = startAge;
    }


}
