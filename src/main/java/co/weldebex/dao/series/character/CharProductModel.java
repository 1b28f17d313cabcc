/*
 * Records a character's part in one work: the work's name, a lifeUuid string, and text on the
 * character's role, goal, achievements, gains, losses, plot and change. All of these are strings
 * bound to XML by field. Each text starts empty, and clone relies on the shallow Object.clone
 * because every field is an immutable String.
 */
package co.weldebex.dao.series.character;

import co.weldebex.dao.IModel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "CharProductModel")
@XmlAccessorType(XmlAccessType.FIELD)
public class CharProductModel implements IModel {

    /*
    UUID
     */
    @XmlElement(name = "uuid")
    private String uuid = "";
    /*
    作品名称
     */
    @XmlElement(name = "productName")
    private String productName = "";

    /*
    生活表UUID
     */
    @XmlElement(name = "lifeUuid")
    private String lifeUuid = "";


    /*
    角色概述
     */
    @XmlElement(name = "roleText")
    private String roleText = "";

    /*
    目标概述
     */
    @XmlElement(name = "goalText")
    private String goalText = "";

    /*
    所获成就
     */
    @XmlElement(name = "achievementText")
    private String achievementText = "";


    /*
    获得部分
     */
    @XmlElement(name = "obtainText")
    private String obtainText = "";

    /*
    失去部分
     */
    @XmlElement(name = "loseText")
    private String loseText = "";

    /*
    剧情概述
     */
    @XmlElement(name = "dramaText")
    private String dramaText = "";


    /*
    改变概述
     */
    @XmlElement(name = "changeText")
    private String changeText = "";



    /*
    Clone
     */
    @Override
    public CharProductModel clone() {
        try {
            // The copy shares each String reference. Since strings cannot change, a setter on the
            // copy only rebinds the copy's own field.
            return (CharProductModel) super.clone();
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
        // The work name is the label, so two entries for the same work show the same label and
        // only their uuid tells them apart.
        return productName;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getLifeUuid() {
        // Only the uuid text is stored. Nothing in this class resolves it or checks that it
        // exists.
        return lifeUuid;
    }

    public void setLifeUuid(String lifeUuid) {
        this.lifeUuid = lifeUuid;
    }

    public String getRoleText() {
        return roleText;
    }

    public void setRoleText(String roleText) {
        this.roleText = roleText;
    }

    public String getGoalText() {
        return goalText;
    }

    public void setGoalText(String goalText) {
        this.goalText = goalText;
    }

    public String getObtainText() {
        // Elements are named explicitly in @XmlElement, so renaming a field keeps the XML format.
        // Changing an element name, however, stops existing data from filling that field.
        return obtainText;
    }

    public void setObtainText(String obtainText) {
        this.obtainText = obtainText;
    }

    public String getLoseText() {
        return loseText;
    }

    public void setLoseText(String loseText) {
        this.loseText = loseText;
    }

    public String getChangeText() {
        return changeText;
    }

    public void setChangeText(String changeText) {
        this.changeText = changeText;
    }

    public String getAchievementText() {
        return achievementText;
    }

    public void setAchievementText(String achievementText) {
        this.achievementText = achievementText;
    }

    public String getDramaText() {
        return dramaText;
    }

    public void setDramaText(String dramaText) {
        this.dramaText = dramaText;
    }
}
