/*
 * One floor of a building, bound to XML by JAXB through its fields: an id, an image file name, a
 * floor name, and two insertion-ordered maps of place shapes and note shapes keyed by string.
 * clone returns a copy that has new maps and cloned shapes, so editing shapes on the copy leaves
 * the original untouched.
 */
package co.weldebex.dao.series.building;

import co.weldebex.dao.IModel;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import utility.node.shape.world.dao.NoteShapeModel;
import utility.node.shape.world.dao.PlaceShapeModel;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "BuildingFloaModel")
public class BuildingFloaModel implements IModel
{
  /**
   * With field access, JAXB reads and writes these fields directly and the setters are bypassed.
   */
  @XmlElement(name = "uuid")
  private String uuid = "";
  @XmlElement(name = "imageFileName")
  private String imageFileName = "";
  @XmlElement(name = "floaName")
  private String floaName = "";
  /**
   * A LinkedHashMap keeps insertion order, so iterating over places follows the order in which
   * they were added.
   */
  @XmlElement(name = "placeItemList")
  private LinkedHashMap<String, PlaceShapeModel> placeItemList = new LinkedHashMap<>();
  @XmlElement(name = "noteItemList")
  private LinkedHashMap<String, NoteShapeModel> noteItemList = new LinkedHashMap<>();

  @Override
  public String getUuid()
  {
    return this.uuid;
  }

  @Override
  public String getLabelName()
  {
    // The floor name doubles as the label shown for this model.
    return this.floaName;
  }

  @Override
  public BuildingFloaModel clone()
  {
    try
    {
      // super.clone copies every field shallowly, so both maps are replaced below to avoid sharing
      // them with the original.
      BuildingFloaModel model = (BuildingFloaModel) super.clone();

      LinkedHashMap<String, PlaceShapeModel> localPlaceItemList = new LinkedHashMap<>();

      for (Map.Entry<String, PlaceShapeModel> entry : this.placeItemList.entrySet())
      {
        // Keys are shared strings and each value is cloned. A null map or null value throws here
        // and ends in the AssertionError below.
        localPlaceItemList.put(entry.getKey(), entry.getValue().clone());
      }
      model.setPlaceItemList(localPlaceItemList);

      LinkedHashMap<String, NoteShapeModel> localNoteItemList = new LinkedHashMap<>();
      for (Map.Entry<String, NoteShapeModel> entry : this.noteItemList.entrySet())
      {
        localNoteItemList.put(entry.getKey(), entry.getValue().clone());
      }
      model.setNoteItemList(localNoteItemList);

      return model;
    }
    catch (Exception e)
    {
      throw new java.lang.AssertionError();
    }
  }

  public String getFloaName()
  {
    return floaName;
  }

  public void setFloaName(String floaName)
  {
    this.floaName = floaName;
  }

  public void setUuid(String uuid)
  {
    this.uuid = uuid;
  }

  public String getImageFileName()
  {
    return imageFileName;
  }

  public void setImageFileName(String imageFileName)
  {
    this.imageFileName = imageFileName;
  }

  /**
   * Returns the live map, so changes made by the caller alter this model directly.
   */
  public LinkedHashMap<String, PlaceShapeModel> getPlaceItemList()
  {
    return placeItemList;
  }

  public void setPlaceItemList(LinkedHashMap<String, PlaceShapeModel> placeItemList)
  {
    this.placeItemList = placeItemList;
  }

  public LinkedHashMap<String, NoteShapeModel> getNoteItemList()
  {
    return noteItemList;
  }

  public void setNoteItemList(LinkedHashMap<String, NoteShapeModel> noteItemList)
  {
    this.noteItemList = noteItemList;
  }
}
