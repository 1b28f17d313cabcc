/*
 * Holds one nation map as a JAXB-mapped object: an id, an image file name, a TimeModel used as its
 * label, and four insertion-ordered maps from string keys to city, building, place and note
 * shapes. clone builds a copy whose TimeModel and every shape value are cloned, so editing the
 * copy's shapes leaves the original's untouched. The getters hand out the live maps and the
 * setters store the given maps as they are.
 */
package co.weldebex.dao.series.nation;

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

/**
 * With FIELD access, JAXB reads and writes the private fields directly, and the element names come
 * from these annotations rather than from the getters.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "NationMapModel")
public class NationMapModel implements IModel
{
	@XmlElement(name = "uuid")
	private String uuid = "";		// ユニークID(uuid)
    @XmlElement(name = "imageFileName")
    private String imageFileName = "";	// 画像ファイル名
    @XmlElement(name = "titleTime")
    private TimeModel titleTime = new TimeModel();
	/**
	 * LinkedHashMap keeps insertion order, so marshalling, iteration and clone all keep the order
	 * in which shapes were added.
	 */
	@XmlElement(name = "cityItemList")
	private LinkedHashMap<String, CityShapeModel> cityItemList
		= new LinkedHashMap<String, CityShapeModel>();
	@XmlElement(name = "buildingItemList")
	private LinkedHashMap<String, BuildingShapeModel> buildingItemList
		= new LinkedHashMap<String, BuildingShapeModel>();
	@XmlElement(name = "placeItemList")
	private LinkedHashMap<String, PlaceShapeModel> placeItemList
		= new LinkedHashMap<String, PlaceShapeModel>();
	@XmlElement(name = "noteItemList")
	private LinkedHashMap<String, NoteShapeModel> noteItemList
		= new LinkedHashMap<String, NoteShapeModel>();
	
	@Override
	public String getUuid() {
		return uuid;
	}

	/**
	 * The label is derived from titleTime, so changing the time changes the label.
	 */
	@Override
	public String getLabelName() {
		return titleTime.toString();
	}

	@Override
	public NationMapModel clone(){
		try {
			// super.clone copies every field shallowly. The uuid and imageFileName strings stay
			// shared and the clone keeps the same uuid. The reference fields are replaced below.
			NationMapModel model = (NationMapModel)super.clone();
			
			// If titleTime or any map value is null, the exception is caught below and rethrown as
			// AssertionError.
			model.setTitleTime(this.titleTime.clone());
		
			//都市のリストをクローンする
			LinkedHashMap<String, CityShapeModel> cityItemMap
				= new LinkedHashMap<String, CityShapeModel>();
			for(Map.Entry<String, CityShapeModel> curItem: cityItemList.entrySet())
			{
				// Keys are reused and values are cloned, in the same order; for example {a: c1, b:
				// c2} becomes {a: copy of c1, b: copy of c2}.
				cityItemMap.put(curItem.getKey(), curItem.getValue().clone());
			}
			// This replaces the map that super.clone left shared with the original.
			model.setCityItemList(cityItemMap);
			
			//建物のリストをクローンする
			LinkedHashMap<String, BuildingShapeModel> buildingItemMap
				= new LinkedHashMap<String, BuildingShapeModel>();
			for(Map.Entry<String, BuildingShapeModel> curItem: buildingItemList.entrySet())
			{
				buildingItemMap.put(curItem.getKey(), curItem.getValue().clone());
			}
			model.setBuildingItemList(buildingItemMap);
			
			//場所のリストをクローンする
			LinkedHashMap<String, PlaceShapeModel> placeItemMap
				= new LinkedHashMap<String, PlaceShapeModel>();
			for(Map.Entry<String, PlaceShapeModel> curItem: placeItemList.entrySet())
			{
				placeItemMap.put(curItem.getKey(), curItem.getValue().clone());
			}
			model.setPlaceItemList(placeItemMap);
			
			//メモのリストをクローンする
			LinkedHashMap<String, NoteShapeModel> noteItemMap
				= new LinkedHashMap<String, NoteShapeModel>();
			for(Map.Entry<String, NoteShapeModel> curItem: noteItemList.entrySet())
			{
				noteItemMap.put(curItem.getKey(), curItem.getValue().clone());
			}
			model.setNoteItemList(noteItemMap);
			
			return model;
		} catch (Exception e) {
            // Any failure during cloning, including a CloneNotSupportedException from super.clone,
            // ends as an AssertionError with no message.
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
		this.imageFileName = imageFileName;
	}

	/**
	 * Returns the live map, so changes made through it alter this model directly.
	 */
	public LinkedHashMap<String, PlaceShapeModel> getPlaceItemList() {
		return placeItemList;
	}

	/**
	 * Stores the given map without copying it, so the caller and this model share it.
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
}
