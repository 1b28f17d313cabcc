/*
 * Holds a character's ability data: a free-text field and an insertion-ordered map of
 * AbilityListModel entries keyed by string, with fields bound straight to XML. clone gives a copy
 * that has its own map, filled with each entry's clone, so changing the copy's map leaves the
 * original's map untouched.
 */
package co.weldebex.dao.series.character;

import co.weldebex.dao.IModel;
import co.weldebex.dao.common.AbilityListModel;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "CharAbilityModel")
@XmlAccessorType(XmlAccessType.FIELD)
public class CharAbilityModel implements IModel {

    /*
    UUID
     */
    @XmlElement(name = "uuid")
    private String uuid = "";


    /*
    能力数据
     */
    @XmlElement(name = "abilityText")
    private String abilityText = "";
    /*
    能力数据
     */
    @XmlElement(name = "abilityItemList")
    private LinkedHashMap<String, AbilityListModel> abilityItemList = new LinkedHashMap<>();

    /*
    Clone
     */
    @Override
    public CharAbilityModel clone() {
        try {
            // Object.clone copies field references. The strings can be shared, but the map must be
            // swapped for a new one below.
            CharAbilityModel copyForm = (CharAbilityModel) super.clone();

            LinkedHashMap<String, AbilityListModel> copyAbilityItemList = new LinkedHashMap<>();
            for (Map.Entry<String, AbilityListModel> entry: abilityItemList.entrySet()) {
                // Keys are reused as they are. A null value throws here and ends up as the
                // AssertionError below.
                copyAbilityItemList.put(entry.getKey(), entry.getValue().clone());
            }
            copyForm.setAbilityItemList(copyAbilityItemList);

            return copyForm;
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
        return uuid;
    }

    public LinkedHashMap<String, AbilityListModel> getAbilityItemList() {
        // Returns the live map, not a copy, so a caller's edits change this model.
        return abilityItemList;
    }

    public void setAbilityItemList(LinkedHashMap<String, AbilityListModel> abilityItemList) {
        this.abilityItemList = abilityItemList;
    }

    public String getAbilityText() {
        return abilityText;
    }

    public void setAbilityText(String abilityText) {
        this.abilityText = abilityText;
    }

}
