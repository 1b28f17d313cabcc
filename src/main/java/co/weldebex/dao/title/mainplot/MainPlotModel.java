/*
 * Holds the data of one episode file, which JAXB maps field by field to XML elements: text fields,
 * three fixed HakoModel boxes, and three insertion-ordered maps of notes, attachments and edit
 * boxes keyed by string. MainPlotDAO loads and saves this type and keeps it in the ResourceManager
 * cache. clone gives deep copies of the boxes and maps, so a copy can be edited without changing
 * the original's boxes or map entries. String fields start empty, so elements missing from the XML
 * read back as "".
 */
package co.weldebex.dao.title.mainplot;

import co.weldebex.dao.common.AttachPageModel;
import co.weldebex.dao.common.NotePageModel;
import co.weldebex.dao.series.plot.HakoModel;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 個別エピソードファイルのモデルクラス
 */
@XmlRootElement(name="MainPlotModel")
@XmlAccessorType(XmlAccessType.FIELD)
public class MainPlotModel implements Cloneable{

    //ファイル名
    @XmlElement(name="fileName")
    private String fileName = "";

    //テキスト名
    @XmlElement(name="textName")
    private String textName = "";

    @XmlElement(name="plotRole")
    private String plotRole = "";

    //テキスト説明
    @XmlElement(name="description")
    private String description = "";

    //タグ
    @XmlElement(name="tags")
    private String tags = "";

    //エピソード説明のHTML描画フラグ
    @XmlElement(name="htmlFlag")
    private String htmlFlag = "";

    //概説
    @XmlElement(name="overview")
    private String overview = "";

    //誰が（WHO）
    @XmlElement(name="who")
    private String who = "";

    //何を（WHAT）
    @XmlElement(name="what")
    private String what = "";

    //どこへ（To Where）
    @XmlElement(name="ending")
    private String ending = "";

    //なぜ（Why）
    @XmlElement(name="goal")
    private String goal = "";

    //ドラマ構造主要事象
    @XmlElement(name="dramaText")
    private String dramaText = "";

    @XmlElement(name="plotbox1")
    private String plotbox1 = "";

    @XmlElement(name="plotbox2")
    private String plotbox2 = "";

    @XmlElement(name="plotbox3")
    private String plotbox3 = "";

    @XmlElement(name="plotbox4")
    private String plotbox4 = "";

    @XmlElement(name="plotbox5")
    private String plotbox5 = "";

    //導入箱のイベントテキスト
    @XmlElement(name="beforHako")
    private HakoModel beforHako = new HakoModel();

    //動機箱のイベントテキスト
    @XmlElement(name="openingHako")
    private HakoModel openingHako = new HakoModel();

    //結末箱のイベントテキスト
    @XmlElement(name="endingHako")
    private HakoModel endingHako = new HakoModel();

 	//ノートモデルのリスト
    @XmlElement(name="noteModelItemList")
    private LinkedHashMap<String, NotePageModel> noteModelItemList = new LinkedHashMap<>();

 	//添付モデルのリスト
    @XmlElement(name="AttachPageModelItemList")
    private LinkedHashMap<String, AttachPageModel> attachModelItemList = new LinkedHashMap<>();

    //編集箱リスト
    @XmlElement(name="hakoList")
    private LinkedHashMap<String, MainPlotHakoModel> hakoList = new LinkedHashMap<>();


    /**
     * クローン処理
     */
    @Override
    public MainPlotModel clone(){
        // super.clone copies only references; the Strings can be shared, but the boxes and maps
        // are replaced below so the copy does not share mutable state with the original.
        try{
            MainPlotModel clone = (MainPlotModel)super.clone();

            // A null box is left null in the copy instead of being cloned.
            if(this.beforHako != null) {
            	clone.beforHako = beforHako.clone();
            }

            if(this.openingHako != null) {
            	clone.openingHako = openingHako.clone();
            }

            if(this.endingHako != null) {
            	clone.endingHako = endingHako.clone();
            }

            //編集箱リストのクローン作成処理
            LinkedHashMap<String, MainPlotHakoModel> cloneList = new LinkedHashMap<>();
            // The new map is filled in the source's iteration order, so the LinkedHashMap keeps
            // the same order of keys; a null map or null value throws, and the catch below turns
            // that into an AssertionError.
            for(Map.Entry<String, MainPlotHakoModel> list: this.hakoList.entrySet()) {
            	cloneList.put(list.getKey(), list.getValue().clone());
            }
            clone.setHakoList(cloneList);

            //ノートモデルリストのクローン作成処理
            LinkedHashMap<String, NotePageModel> cloneNoteList = new LinkedHashMap<>();
            for(Map.Entry<String, NotePageModel> list: this.noteModelItemList.entrySet()) {
            	cloneNoteList.put(list.getKey(), list.getValue().clone());
            }
            clone.setNoteModelItemList(cloneNoteList);

        	//添付モデルリストのクローン作成処理
            LinkedHashMap<String, AttachPageModel> cloneAttachModelItemList = new LinkedHashMap<>();
            for(Map.Entry<String, AttachPageModel> list: this.attachModelItemList.entrySet()) {
            	cloneAttachModelItemList.put(list.getKey(), list.getValue().clone());
            }
            clone.setAttachModelItemList(cloneAttachModelItemList);

            return clone;
        }catch(Exception e){
            // Any failure during the copy, not only CloneNotSupportedException, ends up as an
            // AssertionError.
            throw new AssertionError();
        }
    }


    public String getFileName() {
        return fileName;
    }


    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getDescription() {
        return description;
    }


    public void setDescription(String description) {
        this.description = description;
    }


    public String getTags() {
        return tags;
    }


    public void setTags(String tags) {
        // Commas, ideographic spaces and ideographic commas all become ASCII spaces, so "a,b、c" is
        // stored as "a b c"; the argument must not be null.
        this.tags = tags.replace(",", " ").replace("\u3000", " ").replace("\u3001", " ");
    }


	public String getHtmlFlag() {
		return htmlFlag;
	}


	public void setHtmlFlag(String htmlFlag) {
		this.htmlFlag = htmlFlag;
	}


	public String getOverview() {
		return overview;
	}


	public void setOverview(String overview) {
		this.overview = overview;
	}


	public String getTextName() {
		return textName;
	}


	public void setTextName(String textName) {
		this.textName = textName;
	}


	public String getWho() {
		return who;
	}


	public void setWho(String who) {
		this.who = who;
	}


	public String getWhat() {
		return what;
	}


	public void setWhat(String what) {
		this.what = what;
	}


	public String getEnding() {
		return ending;
	}


	public void setEnding(String ending) {
		this.ending = ending;
	}


	public String getGoal() {
		return goal;
	}


	public void setGoal(String goal) {
		this.goal = goal;
	}


	public String getPlotRole() {
		return plotRole;
	}


	public void setPlotRole(String plotRole) {
		this.plotRole = plotRole;
	}


	/**
	 * Getters return the stored object itself, so changes made through it change this model.
	 */
	public HakoModel getBeforHako() {
		return beforHako;
	}


	public void setBeforHako(HakoModel beforHako) {
		this.beforHako = beforHako;
	}


	public HakoModel getOpeningHako() {
		return openingHako;
	}


	public void setOpeningHako(HakoModel openingHako) {
		this.openingHako = openingHako;
	}


	public HakoModel getEndingHako() {
		return endingHako;
	}


	public void setEndingHako(HakoModel endingHako) {
		this.endingHako = endingHako;
	}


	public String getDramaText() {
		return dramaText;
	}

	public void setDramaText(String dramaText) {
		this.dramaText = dramaText;
	}


	public String getPlotbox1() {
		return plotbox1;
	}


	public void setPlotbox1(String plotbox1) {
		this.plotbox1 = plotbox1;
	}


	public String getPlotbox2() {
		return plotbox2;
	}


	public void setPlotbox2(String plotbox2) {
		this.plotbox2 = plotbox2;
	}


	public String getPlotbox3() {
		return plotbox3;
	}


	public void setPlotbox3(String plotbox3) {
		this.plotbox3 = plotbox3;
	}


	public String getPlotbox4() {
		return plotbox4;
	}


	public void setPlotbox4(String plotbox4) {
		this.plotbox4 = plotbox4;
	}


	public String getPlotbox5() {
		return plotbox5;
	}


	public void setPlotbox5(String plotbox5) {
		this.plotbox5 = plotbox5;
	}


	/**
	 * This is the live map, not a copy; adding to it or removing from it changes this model, and
	 * clone is needed for an independent copy.
	 */
	public LinkedHashMap<String, MainPlotHakoModel> getHakoList() {
		return hakoList;
	}


	/**
	 * The map is stored as given, without copying, so the caller and this model share it
	 * afterwards.
	 */
	public void setHakoList(LinkedHashMap<String, MainPlotHakoModel> hakoList) {
		this.hakoList = hakoList;
	}


	public LinkedHashMap<String, NotePageModel> getNoteModelItemList() {
		return noteModelItemList;
	}


	public void setNoteModelItemList(LinkedHashMap<String, NotePageModel> noteModelItemList) {
		this.noteModelItemList = noteModelItemList;
	}


	public LinkedHashMap<String, AttachPageModel> getAttachModelItemList() {
		return attachModelItemList;
	}


	public void setAttachModelItemList(LinkedHashMap<String, AttachPageModel> attachModelItemList) {
		this.attachModelItemList = attachModelItemList;
	}

}
