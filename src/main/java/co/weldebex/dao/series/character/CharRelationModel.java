/*
 * Holds a character's relation data as three insertion-ordered maps keyed by string (family
 * shapes, character shapes and connecting line shapes) plus a uuid, bound to XML by field. clone
 * gives the copy three new maps filled with each entry's own clone, so the copy's maps can be
 * changed without altering the source's maps.
 */
package co.weldebex.dao.series.character;

import co.weldebex.dao.IModel;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import utility.node.shape.character.dao.CharShapeModel;
import utility.node.shape.dao.LineShapeModel;
import utility.node.shape.org.dao.FamilyShapeModel;

@XmlRootElement(name = "CharRelationModel")
@XmlAccessorType(XmlAccessType.FIELD)
public class CharRelationModel implements IModel {

    /*
    UUID
     */
    @XmlElement(name = "uuid")
    private String uuid = "";

    /*
    家庭数据
     */
    @XmlElement(name = "familyItemList")
    private LinkedHashMap<String, FamilyShapeModel> familyItemList = new LinkedHashMap<>();

    /*
    人物数据
     */
    @XmlElement(name = "charItemList")
    private LinkedHashMap<String, CharShapeModel> charItemList = new LinkedHashMap<>();

    /*
    线数据
     */
    @XmlElement(name = "lineItemList")
    private LinkedHashMap<String, LineShapeModel> lineItemList = new LinkedHashMap<>();
    /*
    Clone
     */
    @Override
    public CharRelationModel clone() {
        try {
            // The shallow copy starts out sharing all three maps with the source. Each block below
            // replaces one of them.
            CharRelationModel copyForm = (CharRelationModel) super.clone();

            // FamilyShapeModel
            LinkedHashMap<String, FamilyShapeModel> copyFamilyItemList = new LinkedHashMap<>();
            for (Map.Entry<String, FamilyShapeModel> entry: familyItemList.entrySet()) {
                // A null value or a failing clone of a shape throws, and the catch below reports
                // it as an AssertionError.
                copyFamilyItemList.put(entry.getKey(), entry.getValue().clone());
            }
            copyForm.setFamilyItemList(copyFamilyItemList);

            // CharShapeModel
            LinkedHashMap<String, CharShapeModel> copyCharItemList = new LinkedHashMap<>();
            for (Map.Entry<String, CharShapeModel> entry: charItemList.entrySet()) {
                copyCharItemList.put(entry.getKey(), entry.getValue().clone());
            }
            copyForm.setCharItemList(copyCharItemList);

            // LineShapeModel
            LinkedHashMap<String, LineShapeModel> copyLineItemList = new LinkedHashMap<>();
            for (Map.Entry<String, LineShapeModel> entry: lineItemList.entrySet()) {
                // Keys are kept as they are in every map, so lookups by key work the same in the
                // copy as in the source.
                copyLineItemList.put(entry.getKey(), entry.getValue().clone());
            }
            copyForm.setLineItemList(copyLineItemList);

            return copyForm;
        } catch (Exception e) {
            throw new AssertionError();
        }
    }


    @Override
    public String getUuid() {
        return uuid;
    }


    @Override
    public String getLabelName() {
        // The uuid is the label, as this model has no name field.
        return uuid;
    }


    public LinkedHashMap<String, FamilyShapeModel> getFamilyItemList() {
        // The getters hand out the live maps. Code that edits them changes this model and gets
        // none of the isolation a clone gives.
        return familyItemList;
    }

    public void setFamilyItemList(LinkedHashMap<String, FamilyShapeModel> familyItemList) {
        this.familyItemList = familyItemList;
    }

    public LinkedHashMap<String, LineShapeModel> getLineItemList() {
        return lineItemList;
    }

    public void setLineItemList(LinkedHashMap<String, LineShapeModel> lineItemList) {
        this.lineItemList = lineItemList;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public LinkedHashMap<String, CharShapeModel> getCharItemList() {
        return charItemList;
    }

    public void setCharItemList(LinkedHashMap<String, CharShapeModel> charItemList) {
        this.charItemList = charItemList;
    }

}
