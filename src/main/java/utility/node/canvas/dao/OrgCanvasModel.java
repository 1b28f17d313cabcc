/*
 * Stores one organization canvas as a JAXB root element: an id, a title time, and
 * insertion-ordered string-keyed maps of family shapes, tela shapes and line shapes. The no-arg
 * constructor, which JAXB needs for unmarshalling, starts a fresh instance with an empty id, a new
 * TimeModel and three empty maps. clone() takes a field-by-field copy through Object.clone. It
 * then replaces the title time with its clone and each map with a new map of cloned values, so the
 * copy's maps can be changed without touching this object's maps.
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
import utility.node.shape.org.dao.FamilyShapeModel;
import utility.node.shape.org.dao.TelaShapeModel;

/**
 * With FIELD access JAXB binds the annotated private fields directly, so the accessors below are
 * not involved in reading or writing XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name="OrgCanvasModel")
public class OrgCanvasModel implements IModel{
    @XmlElement(name="uuid")
    private String uuid;

    @XmlElement(name="titleTime")
    private TimeModel titleTime;

    @XmlElement(name="familyItemList")
    private LinkedHashMap<String,FamilyShapeModel> familyItemList;

    @XmlElement(name="telaItemList")
    private LinkedHashMap<String,TelaShapeModel> telaItemList;

    @XmlElement(name="lineItemList")
    private LinkedHashMap<String,LineShapeModel> lineItemList;

    public OrgCanvasModel(){
        uuid = "";
        titleTime = new TimeModel();
        familyItemList = new LinkedHashMap<String,FamilyShapeModel>();
        telaItemList = new LinkedHashMap<String,TelaShapeModel>();
        lineItemList = new LinkedHashMap<String,LineShapeModel>();
    }

    @Override
    public OrgCanvasModel clone(){
        try{
            OrgCanvasModel newModel = (OrgCanvasModel) super.clone();
            newModel.setTitleTime(titleTime.clone());

            LinkedHashMap<String,FamilyShapeModel> newFamilyItemList = new LinkedHashMap<String,FamilyShapeModel>();
            for( Map.Entry<String,FamilyShapeModel> entry : familyItemList.entrySet()){
                newFamilyItemList.put(entry.getKey(), entry.getValue().clone());
            }
            newModel.setFamilyItemList(newFamilyItemList);

            LinkedHashMap<String,TelaShapeModel> newTelaItemList = new LinkedHashMap<String,TelaShapeModel>();
            for( Map.Entry<String,TelaShapeModel> entry : telaItemList.entrySet()){
                newTelaItemList.put(entry.getKey(), entry.getValue().clone());
            }
            newModel.setTelaItemList(newTelaItemList);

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
        // Whatever TimeModel.toString returns becomes the canvas label, so canvases with equal
        // title times share a label.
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
    public LinkedHashMap<String,TelaShapeModel> getTelaItemList() {
        return telaItemList;
    }
    public void setTelaItemList(LinkedHashMap<String,TelaShapeModel> telaItemList) {
        this.telaItemList = telaItemList;
    }
}
