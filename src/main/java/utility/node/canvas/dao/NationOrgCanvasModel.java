/*
 * Holds one canvas's data as a JAXB root element: an id, a title time, and three insertion-ordered
 * maps of family shapes, organization shapes and line shapes, each keyed by string. The no-arg
 * constructor gives a fresh instance an empty id, a new TimeModel and three empty maps, and JAXB
 * also needs that constructor to unmarshal. clone() first copies the field values with
 * Object.clone. It then swaps in a cloned TimeModel and new maps whose values are each original
 * value's own clone(), so adding or removing entries in the copy leaves the original's maps
 * untouched.
 */
package utility.node.canvas.dao;

import co.weldebex.dao.IModel;
import co.weldebex.dao.TimeModel;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import utility.node.shape.dao.LineShapeModel;
import utility.node.shape.nation.dao.OrgShapeModel;
import utility.node.shape.org.dao.FamilyShapeModel;

/**
 * FIELD access makes JAXB read and write the private fields directly, so the getters and setters
 * below play no part in the XML mapping.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name="NationOrgCanvasModel")
public class NationOrgCanvasModel implements IModel{

    @XmlElement(name="uuid")
    private String uuid;

    @XmlElement(name="titleTime")
    private TimeModel titleTime;

    @XmlElement(name="familyItemList")
    private LinkedHashMap<String,FamilyShapeModel> familyItemList;

    @XmlElement(name="orgItemList")
    private LinkedHashMap<String,OrgShapeModel> orgItemList;

    @XmlElement(name="lineItemList")
    private LinkedHashMap<String,LineShapeModel> lineItemList;

    public NationOrgCanvasModel(){

        uuid = "";
        titleTime = new TimeModel();
        familyItemList = new LinkedHashMap<String,FamilyShapeModel>();
        orgItemList = new LinkedHashMap<String,OrgShapeModel>();
        lineItemList = new LinkedHashMap<String,LineShapeModel>();
    }

    @Override
    public NationOrgCanvasModel clone(){
        try{
            NationOrgCanvasModel newModel = (NationOrgCanvasModel) super.clone();
            newModel.setTitleTime(titleTime.clone());

            LinkedHashMap<String,FamilyShapeModel> newFamilyItemList = new LinkedHashMap<String,FamilyShapeModel>();
            for( Map.Entry<String,FamilyShapeModel> entry : familyItemList.entrySet()){
                newFamilyItemList.put(entry.getKey(), entry.getValue().clone());
            }
            newModel.setFamilyItemList(newFamilyItemList);

            LinkedHashMap<String,OrgShapeModel> newOrgItemList = new LinkedHashMap<String,OrgShapeModel>();
            for( Map.Entry<String,OrgShapeModel> entry : orgItemList.entrySet()){
                newOrgItemList.put(entry.getKey(), entry.getValue().clone());
            }
            newModel.setOrgItemList(newOrgItemList);

            LinkedHashMap<String,LineShapeModel> newLineItemList = new LinkedHashMap<String,LineShapeModel>();
            for( Map.Entry<String,LineShapeModel> entry : lineItemList.entrySet()){
                newLineItemList.put(entry.getKey(), entry.getValue().clone());
            }
            newModel.setLineItemList(newLineItemList);

            return newModel;
        }catch (Exception e){
            throw new AssertionError();
        }
    }
    @Override
    public String getUuid() {
        return uuid;
    }
    @Override
    public String getLabelName() {
        // The label text depends entirely on TimeModel.toString, so two canvases with equal title
        // times show the same label.
        return titleTime.toString();
    }

    public LinkedHashMap<String,FamilyShapeModel> getFamilyItemList(){
        return familyItemList;
    }
    public void setFamilyItemList(LinkedHashMap<String,FamilyShapeModel> familyItemList){
        this.familyItemList = familyItemList;
    }
    public LinkedHashMap<String,LineShapeModel> getLineItemList(){
        return lineItemList;
    }
    public void setLineItemList(LinkedHashMap<String,LineShapeModel> lineItemList){
        this.lineItemList = lineItemList;
    }
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
    public TimeModel getTitleTime() {
        return titleTime;
    }
    public void setTitleTime(TimeModel titleTime) {
        this.titleTime = titleTime;
    }
    public LinkedHashMap<String,OrgShapeModel> getOrgItemList() {
        return orgItemList;
    }
    public void setOrgItemList(LinkedHashMap<String,OrgShapeModel> orgItemList) {
        this.orgItemList = orgItemList;
    }
}
