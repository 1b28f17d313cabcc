/*
 * Wraps a single descriptive text for a character, keyed by uuid and bound to XML by field. Its
 * shallow clone is a full copy because both fields are strings.
 */
package co.weldebex.dao.series.character;

import co.weldebex.dao.IModel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "CharOverModel")
@XmlAccessorType(XmlAccessType.FIELD)
public class CharOverModel implements IModel {

    /*
    UUID
     */
    @XmlElement(name = "uuid")
    private String uuid = "";

    /*
    描述
     */
    @XmlElement(name = "charover")
    private String charover = "";

    /*
    Clone
     */
    @Override
    public CharOverModel clone() {
        try {
            return (CharOverModel) super.clone();
        } catch (Exception e) {
            // Any exception from Object.clone, such as CloneNotSupportedException, is rethrown as
            // an AssertionError without the original cause.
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
        return uuid;
    }

    public String getCharover() {
        return charover;
    }

    public void setCharover(String charover) {
        this.charover = charover;
    }

}
