/*
 * Keeps a character's stand picture entries, an insertion-ordered map of StandPictListModel keyed
 * by string, plus a uuid, bound to XML by field. clone rebuilds the map from each entry's clone,
 * so the copy's map is its own.
 */
package co.weldebex.dao.series.character;

import co.weldebex.dao.IModel;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "CharFacesModel")
@XmlAccessorType(XmlAccessType.FIELD)
public class CharFacesModel implements IModel {

    /*
    UUID
     */
    @XmlElement(name = "uuid")
    private String uuid = "";

    /*
    立牌数据
     */
    @XmlElement(name = "standPictItemList")
    private LinkedHashMap<String, StandPictListModel> standPictItemList = new LinkedHashMap<>();


    /*
    Clone
     */
    @Override
    public CharFacesModel clone() {
        try {
            CharFacesModel copyForm = (CharFacesModel) super.clone();

            // A new LinkedHashMap is filled rather than the old one reused. Entries are inserted
            // in the order the source iterates, so the order is kept.
            LinkedHashMap<String, StandPictListModel> copyStandPictItemList = new LinkedHashMap<>();
            for (Map.Entry<String, StandPictListModel> entry: standPictItemList.entrySet()) {
                copyStandPictItemList.put(entry.getKey(), entry.getValue().clone());
            }
            copyForm.setStandPictItemList(copyStandPictItemList);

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
        // No name field exists, so the uuid serves as the label.
        return uuid;
    }

    public LinkedHashMap<String, StandPictListModel> getStandPictItemList() {
        return standPictItemList;
    }

    public void setStandPictItemList(LinkedHashMap<String, StandPictListModel> standPictItemList) {
        // The map is stored as given, so the caller and this model then share it.
        this.standPictItemList = standPictItemList;
    }

}
