/*
 * Holds one stand picture entry, made of a UUID, a display name and an image file name, bound to
 * XML through JAXB, with the picture name used as its label.
 */
package co.weldebex.dao.series.character;

import co.weldebex.dao.IModel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * FIELD access makes JAXB bind the private fields directly. Because they start as empty strings, a
 * fresh instance writes empty elements rather than leaving them out.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "StandPictListModel")
public class StandPictListModel implements IModel {

    /** このオブジェクトのUUID */
    @XmlElement(name = "uuid")
    private String uuid = "";

    /** このオブジェクトの画像名 */
    @XmlElement(name = "pictureName")
    private String pictureName = "";

    /** このオブジェクトの画像のファイル名 */
    @XmlElement(name = "pictureFileName")
    private String pictureFileName = "";

    @Override
    public String getUuid() {
        return this.uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * The IModel label is the picture name, not the file name.
     */
    @Override
    public String getLabelName() {
        return this.pictureName;
    }

    @Override
    public StandPictListModel clone() {
        try {
            // super.clone copies the fields shallowly, and since all of them are immutable
            // Strings, the copy shares no mutable state. Any failure is turned into an
            // AssertionError.
            return (StandPictListModel) super.clone();
        } catch (Exception e) {
            throw new AssertionError();
        }
    }

    public String getPictureName() {
        return pictureName;
    }

    public void setPictureName(String pictureName) {
        this.pictureName = pictureName;
    }

    public String getPictureFileName() {
        return pictureFileName;
    }

    public void setPictureFileName(String pictureFileName) {
        this.pictureFileName = pictureFileName;
    }
}
