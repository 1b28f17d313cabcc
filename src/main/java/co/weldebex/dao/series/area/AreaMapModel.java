/*
 * Holds one area map for XML binding: an id, an image file name, a title time, and four maps of
 * shapes for towns, buildings, places and notes, each keyed by a string. Field access means JAXB
 * reads and writes the fields directly, so each element name comes from the annotation on its
 * field. LinkedHashMap keeps entries in insertion order, and clone builds a copy that keeps that
 * order while holding new shape objects.
 */
package co.weldebex.dao.series.area;

import co.weldebex.dao.IModel;
import co.weldebex.dao.TimeModel;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import utility.node.shape.world.dao.BuildingShapeModel;
import utility.node.shape.world.dao.CityShapeModel;
import utility.node.shape.world.dao.NoteShapeModel;
import utility.node.shape.world.dao.PlaceShapeModel;

//エリアマップのデータ格納クラス
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "AreaMapModel")
public class AreaMapModel implements IModel {


    //UUID
    @XmlElement(name = "uuid")
    private String uuid = "";


    //画像ファイル名
    @XmlElement(name="imageFileName")
    private String imageFileName = "";


    //タイトル
    @XmlElement(name = "titleTime")
    private TimeModel titleTime = new TimeModel();

    //町
    @XmlElement(name = "cityItemList")
    private LinkedHashMap<String, CityShapeModel> cityItemList = new LinkedHashMap<>();

    //建物
    @XmlElement(name = "buildingItemList")
    private LinkedHashMap<String, BuildingShapeModel> buildingItemList = new LinkedHashMap<>();

    //場所
    @XmlElement(name = "placeItemList")
    private LinkedHashMap<String, PlaceShapeModel> placeItemList = new LinkedHashMap<>();

    //付箋
    @XmlElement(name = "noteItemList")
    private LinkedHashMap<String, NoteShapeModel> noteItemList = new LinkedHashMap<>();



    @Override
    public String getUuid() {
        // The field defaults to the empty string, not null, when no id has been set.
        return this.uuid;
    }

    @Override
    public String getLabelName() {
        // The label is whatever the title time's toString returns, so a null titleTime would throw
        // here.
        return titleTime.toString();
    }

    @Override
    public AreaMapModel clone() {
        try {

            // super.clone copies the fields shallowly; the two strings stay shared as immutable
            // values, while the time model and all four maps are replaced below.
            AreaMapModel clone = (AreaMapModel) super.clone();

            //時間モデル
            clone.setTitleTime(this.titleTime.clone());

            //町リスト
            LinkedHashMap<String, CityShapeModel> clonecityItemList = new LinkedHashMap<>();
            // Each value is cloned into a new map under the same key; for example, entries "a"
            // then "b" come out as "a" then "b" with copied shapes, so the clone and this model
            // hold different shape objects.
            for (Map.Entry<String, CityShapeModel> entry : cityItemList.entrySet()) {
                clonecityItemList.put(entry.getKey(), entry.getValue().clone());
            }
            clone.setCityItemList(clonecityItemList);

            //建物リスト
            LinkedHashMap<String, BuildingShapeModel> cloneBuildingItemList = new LinkedHashMap<>();
            for (Map.Entry<String, BuildingShapeModel> entry : buildingItemList.entrySet()) {
                cloneBuildingItemList.put(entry.getKey(), entry.getValue().clone());
            }
            clone.setBuildingItemList(cloneBuildingItemList);

            //場所リスト
            LinkedHashMap<String, PlaceShapeModel> clonePlaceItemList = new LinkedHashMap<>();
            for (Map.Entry<String, PlaceShapeModel> entry : placeItemList.entrySet()) {
                clonePlaceItemList.put(entry.getKey(), entry.getValue().clone());
            }
            clone.setPlaceItemList(clonePlaceItemList);

            //付箋リスト
            LinkedHashMap<String, NoteShapeModel> clonenoteItemList = new LinkedHashMap<>();
            for (Map.Entry<String, NoteShapeModel> entry : noteItemList.entrySet()) {
                clonenoteItemList.put(entry.getKey(), entry.getValue().clone());
            }
            clone.setNoteItemList(clonenoteItemList);


            return clone;

        } catch (Exception e) {
            // Any exception is turned into an AssertionError with no message, including a
            // NullPointerException from a null map, a null map value or a null titleTime.
            throw new AssertionError();
        }
    }


    public TimeModel getTitleTime() {
        return titleTime;
    }

    public void setTitleTime(TimeModel titleTime) {
        this.titleTime = titleTime;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getImageFileName() {
        return imageFileName;
    }

    public void setImageFileName(String imageFileName) {
        // The name is stored exactly as given, with no check.
        this.imageFileName = imageFileName;
    }

    public LinkedHashMap<String, PlaceShapeModel> getPlaceItemList() {
        // The getters return the live map, so a caller that adds or removes entries changes this
        // model directly.
        return placeItemList;
    }

    public void setPlaceItemList(LinkedHashMap<String, PlaceShapeModel> placeItemList) {
        // The setters store the given reference without copying it; clone relies on them to attach
        // its new maps.
        this.placeItemList = placeItemList;
    }

    public LinkedHashMap<String, NoteShapeModel> getNoteItemList() {
        return noteItemList;
    }

    public void setNoteItemList(LinkedHashMap<String, NoteShapeModel> noteItemList) {
        this.noteItemList = noteItemList;
    }

    public LinkedHashMap<String, BuildingShapeModel> getBuildingItemList() {
        return buildingItemList;
    }

    public void setBuildingItemList(LinkedHashMap<String, BuildingShapeModel> buildingItemList) {
        this.buildingItemList = buildingItemList;
    }

    public LinkedHashMap<String, CityShapeModel> getCityItemList() {
        return cityItemList;
    }

    public void setCityItemList(LinkedHashMap<String, CityShapeModel> cityItemList) {
        this.cityItemList = cityItemList;
    }
}
