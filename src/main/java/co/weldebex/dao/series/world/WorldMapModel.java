/*
 * Holds one world map as a JAXB bean with field access: a uuid, an image file name, a TimeModel,
 * and five string-keyed, insertion-ordered maps of area, city, building, place and note shapes,
 * each saved as an XML element. A new model starts with empty strings, a new TimeModel and empty
 * maps. clone makes a deep copy: the time and every shape are cloned into new maps, so editing the
 * copy leaves the original untouched. Getters and setters hand over the live objects themselves.
 */
package co.weldebex.dao.series.world;

import co.weldebex.dao.IModel;
import co.weldebex.dao.TimeModel;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import utility.node.shape.world.dao.AreaShapeModel;
import utility.node.shape.world.dao.BuildingShapeModel;
import utility.node.shape.world.dao.CityShapeModel;
import utility.node.shape.world.dao.NoteShapeModel;
import utility.node.shape.world.dao.PlaceShapeModel;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "WorldMapModel")
public class WorldMapModel implements IModel {
	//WorldMap固有のUUIDです
	@XmlElement(name = "uuid")
	private String uuid = "";
	//画像ファイル名です
	@XmlElement(name = "imageFileName")
	private String imageFileName = "";
	
	//作品のいずれかの時間を表します
	@XmlElement(name = "titleTime")
	private TimeModel titleTime = new TimeModel();
	
	//エリアのデータを格納しています
	@XmlElement(name = "areaItemList")
	private LinkedHashMap<String, AreaShapeModel> areaItemList = new LinkedHashMap<>();
	//都市のデータを格納しています
	@XmlElement(name = "cityItemList")
	private LinkedHashMap<String, CityShapeModel> cityItemList = new LinkedHashMap<>();
	//建物のデータを格納しています
	@XmlElement(name = "buildingItemList")
	private LinkedHashMap<String, BuildingShapeModel> buildingItemList = new LinkedHashMap<>();
	//地名のデータを格納しています
	@XmlElement(name = "placeItemList")
	private LinkedHashMap<String, PlaceShapeModel> placeItemList = new LinkedHashMap<>();
	//メモのデータを格納しています
	@XmlElement(name = "noteItemList")
	private LinkedHashMap<String, NoteShapeModel> noteItemList = new LinkedHashMap<>();
	
	/**
	 * JAXB needs this no-argument constructor to create the object when reading XML.
	 */
	public WorldMapModel() {}
	
	@Override
	public String getUuid() {
		return uuid;
	}
	
	@Override
	public String getLabelName() {
		// The label is the TimeModel's text, not the uuid or the image name.
		return titleTime.toString();
	}
	
	@Override
	public WorldMapModel clone() {
		try {
			// super.clone is shallow: the two strings can stay shared because they are immutable,
			// but the time and the maps would still be shared, so each is replaced below.
			WorldMapModel newModel = (WorldMapModel) super.clone();
			newModel.setTitleTime(titleTime.clone());
			//Areaのデータを複製して別のマップに格納
			LinkedHashMap<String, AreaShapeModel> newArea = new LinkedHashMap<>();
			// Keys are reused and values cloned, and LinkedHashMap keeps insertion order: for
			// example, {a→A1, b→B1} becomes {a→copy of A1, b→copy of B1} in the same order.
			for(Map.Entry<String, AreaShapeModel> entry:areaItemList.entrySet()) {
				newArea.put(entry.getKey(), entry.getValue().clone());
			}
			newModel.setAreaItemList(newArea);
			//cityのデータを複製して別のマップに格納
			LinkedHashMap<String, CityShapeModel> newCity = new LinkedHashMap<>();
			for(Map.Entry<String, CityShapeModel> entry:cityItemList.entrySet()) {
				newCity.put(entry.getKey(), entry.getValue().clone());
			}
			newModel.setCityItemList(newCity);
			//Buildingのデータを複製して別のマップに格納
			LinkedHashMap<String, BuildingShapeModel> newBuilding = new LinkedHashMap<>();
			for(Map.Entry<String, BuildingShapeModel> entry:buildingItemList.entrySet()) {
				newBuilding.put(entry.getKey(), entry.getValue().clone());
			}
			newModel.setBuildingItemList(newBuilding);
			//Placeのデータを複製して別のマップに格納
			LinkedHashMap<String, PlaceShapeModel> newPlace = new LinkedHashMap<>();
			for(Map.Entry<String, PlaceShapeModel> entry:placeItemList.entrySet()) {
				newPlace.put(entry.getKey(), entry.getValue().clone());
			}
			newModel.setPlaceItemList(newPlace);
			//noteのデータを複製して別のマップに格納
			LinkedHashMap<String, NoteShapeModel> newNote = new LinkedHashMap<>();
			for(Map.Entry<String, NoteShapeModel> entry:noteItemList.entrySet()) {
				newNote.put(entry.getKey(), entry.getValue().clone());
			}
			newModel.setNoteItemList(newNote);
			// The returned copy shares no time object, map or shape with this model.
			return newModel;
		} catch(Exception e) {
			//ここに入ることは無い
			throw new AssertionError();
		}
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getImageFileName() {
		return imageFileName;
	}

	public void setImageFileName(String imageFileName) {
		this.imageFileName = imageFileName;
	}
	
	/**
	 * Returns the live map rather than a copy, so changes made through it change this model.
	 */
	public LinkedHashMap<String, PlaceShapeModel> getPlaceItemList() {
		return placeItemList;
	}

	/**
	 * Stores the given map itself; later changes the caller makes to that map show up here.
	 */
	public void setPlaceItemList(LinkedHashMap<String, PlaceShapeModel> placeItemList) {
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

	public LinkedHashMap<String, AreaShapeModel> getAreaItemList() {
		return areaItemList;
	}

	public void setAreaItemList(LinkedHashMap<String, AreaShapeModel> areaItemList) {
		this.areaItemList = areaItemList;
	}
	public TimeModel getTitleTime() {
		return titleTime;
	}

	public void setTitleTime(TimeModel titleTime) {
		this.titleTime = titleTime;
	}
}
