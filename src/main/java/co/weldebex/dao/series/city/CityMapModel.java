/*
 * Holds one city map for JAXB XML binding: a uuid, an image file name, a TimeModel title time and
 * three insertion-ordered maps of building, place and note shapes keyed by string. Access type
 * FIELD binds the fields directly, so the mapping does not go through the getters and setters. The
 * label shown for a map is the text of its title time. clone gives a deep copy in which the time
 * and every shape value are cloned, while keys and strings are shared because they are immutable.
 */
package co.weldebex.dao.series.city;

import co.weldebex.dao.IModel;
import co.weldebex.dao.TimeModel;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import utility.node.shape.world.dao.BuildingShapeModel;
import utility.node.shape.world.dao.NoteShapeModel;
import utility.node.shape.world.dao.PlaceShapeModel;

/**
 * 都市マップのデータ、XMLのスキーマ情報を持つ。
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "CityMapModel")
public class CityMapModel implements IModel {

	/**
	 * Starts as an empty string rather than null, so a freshly built model has a uuid value before
	 * setUuid is called.
	 */
	@XmlElement(name = "uuid")
	private String uuid = "";

	@XmlElement(name = "imageFileName")
	private String imageFileName = "";

	@XmlElement(name = "titleTime")
	private TimeModel titleTime = new TimeModel();

	/**
	 * LinkedHashMap keeps entries in insertion order, which is the order used when iterating and
	 * cloning.
	 */
	@XmlElement(name = "buildingItemList")
	private LinkedHashMap<String, BuildingShapeModel> buildingItemList = new LinkedHashMap<>();

	@XmlElement(name = "placeItemList")
	private LinkedHashMap<String, PlaceShapeModel> placeItemList = new LinkedHashMap<>();

	@XmlElement(name = "noteItemList")
	private LinkedHashMap<String, NoteShapeModel> noteItemList = new LinkedHashMap<>();

	@Override
	public String getUuid() {
		return uuid;
	}

	@Override
	public String getLabelName() {
		// Delegates to TimeModel.toString(), so two maps with equal title times show the same
		// label.
		return titleTime.toString();
	}

	@Override
	public CityMapModel clone() {
		try {
			// super.clone copies fields shallowly, leaving the time and the three maps shared with
			// the source; each one is replaced below with a fresh copy.
			CityMapModel clone = (CityMapModel)super.clone();
			clone.setTitleTime(this.titleTime.clone());

			LinkedHashMap<String, BuildingShapeModel> buildingItemCloneList = new LinkedHashMap<>();
			for (Map.Entry<String, BuildingShapeModel> entry : this.buildingItemList.entrySet()) {
				// Keys are reused and values are cloned. The new map is filled in the source's
				// iteration order, so shape order is preserved.
				buildingItemCloneList.put(entry.getKey(), entry.getValue().clone());
			}
			clone.setBuildingItemList(buildingItemCloneList);

			LinkedHashMap<String, PlaceShapeModel> placeItemCloneList = new LinkedHashMap<>();
			for (Map.Entry<String, PlaceShapeModel> entry : this.placeItemList.entrySet()) {
				placeItemCloneList.put(entry.getKey(), entry.getValue().clone());
			}
			clone.setPlaceItemList(placeItemCloneList);

			LinkedHashMap<String, NoteShapeModel> noteItemCloneList = new LinkedHashMap<>();
			for (Map.Entry<String, NoteShapeModel> entry : this.noteItemList.entrySet()) {
				noteItemCloneList.put(entry.getKey(), entry.getValue().clone());
			}
			clone.setNoteItemList(noteItemCloneList);

			return clone;

		} catch (Exception e) {
			// Any failure is turned into an unchecked AssertionError, so callers never handle a
			// checked exception. This includes CloneNotSupportedException and a
			// NullPointerException from a null time or shape value.
			throw new AssertionError();
		}
	}

	/**
	 * Returns the live object, not a copy, so changing it alters this model and its label.
	 */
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
	 * Returns the live map, so callers add or remove place shapes in place. The same holds for the
	 * note and building getters below.
	 */
	public LinkedHashMap<String, PlaceShapeModel> getPlaceItemList() {
		return placeItemList;
	}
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

}
