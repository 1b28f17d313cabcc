/*
 * Holds four text fields about a character's life (income, social, personal and private notes)
 * plus a uuid. All are bound to XML by field, so JAXB reads and writes the fields directly without
 * going through the setters.
 */
package co.weldebex.dao.series.character;

import co.weldebex.dao.IModel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "CharLifeModel")
@XmlAccessorType(XmlAccessType.FIELD)
public class CharLifeModel implements IModel {

    /*
    UUID
     */
    @XmlElement(name = "uuid")
    private String uuid = "";

    /*
    收入
     */
    @XmlElement(name = "income")
    private String income = "";
    /*
    社交生活
     */
    @XmlElement(name = "socialLife")
    private String socialLife = "";

    /*
    个人生活
     */
    @XmlElement(name = "personalLife")
    private String personalLife = "";

    /*
    私有生活
     */
    @XmlElement(name = "privateText")
    private String privateText = "";

    /*
    Clone
     */
    @Override
    public CharLifeModel clone() {
        try {
            // All fields are strings, so the field-by-field copy from Object.clone already gives a
            // copy whose later setter calls do not affect the original.
            return (CharLifeModel) super.clone();
        } catch (Exception e) {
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
        // The label falls back to the uuid, as there is no name field here.
        return uuid;
    }

    public String getIncome() {
        return income;
    }

    public void setIncome(String income) {
        this.income = income;
    }

    public String getSocialLife() {
        return socialLife;
    }

    public void setSocialLife(String socialLife) {
        this.socialLife = socialLife;
    }

    public String getPersonalLife() {
        return personalLife;
    }

    public void setPersonalLife(String personalLife) {
        this.personalLife = personalLife;
    }

    /**
     * Returns the text stored under the privateText element, which starts as the empty default.
     */
    public String getPrivateText() {
        return privateText;
    }

    public void setPrivateText(String privateText) {
        this.privateText = privateText;
    }
}
