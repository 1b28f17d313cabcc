/*
 * Describes one age stage of a character: a stage name, start and end ages kept as text, and five
 * nested models for overview, life, appearance, ability and relations, all bound to XML by field.
 * Each nested model starts as a new empty instance, but a setter can still store null. clone
 * copies the stage and replaces each non-null nested model with that model's own clone, so a
 * copied stage can be edited without touching the source stage's nested objects.
 */
package co.weldebex.dao.series.character;

import co.weldebex.dao.IModel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "CharAgeModel")
@XmlAccessorType(XmlAccessType.FIELD)
public class CharAgeModel implements IModel {

    /*
    UUID
     */
    @XmlElement(name = "uuid")
    private String uuid = "";

    /*
    年龄段名称
     */
    @XmlElement(name = "stageName")
    private String stageName = "";
    /*
    开始年龄
     */
    @XmlElement(name = "startAge")
    private String startAge = "";

    /*
    结束年龄
     */
    @XmlElement(name = "endAge")
    private String endAge = "";

    /*
    描述数据
     */
    @XmlElement(name = "charOverModel")
    private CharOverModel charOverModel = new CharOverModel();

    /*
    生活
     */
    @XmlElement(name = "charLifeModel")
    private CharLifeModel charLifeModel = new CharLifeModel();

    /*
    样子
     */
    @XmlElement(name = "charFacesModel")
    private CharFacesModel charFacesModel = new CharFacesModel();

    /*
    能力
     */
    @XmlElement(name = "charAbilityModel")
    private CharAbilityModel charAbilityModel = new CharAbilityModel();

    /*
    关系
     */
    @XmlElement(name = "charRelationModel")
    private CharRelationModel charRelationModel = new CharRelationModel();

    /*
    Clone
     */
    @Override
    public CharAgeModel clone() {
        try {
            // The shallow copy still holds the source's nested references. Each check below swaps
            // one of them for its clone, and a null stays null in the copy because there is
            // nothing to clone.
            CharAgeModel copyForm = (CharAgeModel) super.clone();
            if(charOverModel != null) {
                copyForm.setCharOverModel( charOverModel.clone() );
            }
            if(charLifeModel != null) {
                copyForm.setCharLifeModel( charLifeModel.clone() );
            }
            if(charFacesModel != null) {
                copyForm.setCharFacesModel( charFacesModel.clone() );
            }
            if(charAbilityModel != null) {
                copyForm.setCharAbilityModel( charAbilityModel.clone() );
            }
            if(charRelationModel != null) {
                copyForm.setCharRelationModel( charRelationModel.clone() );
            }

            return copyForm;
        } catch (Exception e) {
            // Any exception is rethrown as an AssertionError with no message or cause. This
            // includes CloneNotSupportedException from Object.clone and anything thrown by a
            // nested clone.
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
        // Uses the stage name as the display label, so an unset stage name gives the empty
        // default.
        return stageName;
    }

    public CharLifeModel getCharLifeModel() {
        return charLifeModel;
    }

    public void setCharLifeModel(CharLifeModel charLifeModel) {
        this.charLifeModel = charLifeModel;
    }

    public CharFacesModel getCharFacesModel() {
        return charFacesModel;
    }

    public void setCharFacesModel(CharFacesModel charFacesModel) {
        this.charFacesModel = charFacesModel;
    }

    public CharAbilityModel getCharAbilityModel() {
        return charAbilityModel;
    }

    public void setCharAbilityModel(CharAbilityModel charAbilityModel) {
        this.charAbilityModel = charAbilityModel;
    }

    public CharRelationModel getCharRelationModel() {
        return charRelationModel;
    }

    public void setCharRelationModel(CharRelationModel charRelationModel) {
        this.charRelationModel = charRelationModel;
    }

    public String getStageName() {
        return stageName;
    }

    public void setStageName(String stageName) {
        this.stageName = stageName;
    }

    public String getStartAge() {
        // Ages are stored as text. Nothing here checks that they are numeric or that the start
        // comes before the end.
        return startAge;
    }

    public void setStartAge(String startAge) {
        this.startAge = startAge;
    }

    public String getEndAge() {
        return endAge;
    }

    public void setEndAge(String endAge) {
        this.endAge = endAge;
    }

    public CharOverModel getCharOverModel() {
        return charOverModel;
    }

    public void setCharOverModel(CharOverModel charOverModel) {
        // Stores the given instance itself, so setters share references. Only clone separates two
        // stages.
        this.charOverModel = charOverModel;
    }
}
