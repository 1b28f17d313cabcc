/*
 * Holds one edit box of an episode: its id, display name, role, linked episode file name and text,
 * mapped field by field to XML elements by JAXB. Every field starts as an empty string, so an
 * element missing from the XML reads back as "" and not null.
 */
package co.weldebex.dao.title.mainplot;

import co.weldebex.dao.IModel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * メインプロット箱モデルクラス
 */
@XmlRootElement(name="MainPlotHakoModel")
@XmlAccessorType(XmlAccessType.FIELD)
public class MainPlotHakoModel implements IModel{

    //箱UUID
    @XmlElement(name="uuid")
    private String uuid = "";

    //箱の名前
    @XmlElement(name="hakoName")
    private String hakoName = "";

    // 役割
    @XmlElement(name="role")
    private String role = "";

    //箱が関連付けられているエピソードファイル
    @XmlElement(name="episodeFileName")
    private String episodeFileName = "";

    //テキスト内容
    @XmlElement(name="hakoText")
    private String hakoText = "";

    /**
     * クローン処理
     */
    @Override
    public MainPlotHakoModel clone(){
        // A shallow copy is enough because every field is a String, and Strings are immutable.
        try {
            return (MainPlotHakoModel)super.clone();
        }catch(Exception e){
            // Any failure of super.clone becomes an unchecked AssertionError, so callers need no
            // try block.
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


    /**
     * The box name serves as the label.
     */
    @Override
    public String getLabelName(){
        return this.hakoName;
    }


    public String getHakoName() {
        return hakoName;
    }


    public void setHakoName(String hakoName) {
        this.hakoName = hakoName;
    }


    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getHakoText() {
        return hakoText;
    }


    public void setHakoText(String hakoText) {
        this.hakoText = hakoText;
    }


    public String getEpisodeFileName() {
        return episodeFileName;
    }

    public void setEpisodeFileName(String episodeFileName) {
        this.episodeFileName = episodeFileName;
    }

}
