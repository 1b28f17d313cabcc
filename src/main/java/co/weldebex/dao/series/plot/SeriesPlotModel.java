/*
 * SeriesPlotModel is the JAXB root of a series-level plot file. It holds free-text fields plus
 * three insertion-ordered maps of HakoModel, NotePageModel and AttachPageModel values keyed by
 * string. Binding is by field, so the annotation element names fix the on-disk format, and every
 * string starts empty, so elements missing from a file read back as empty strings. clone returns a
 * copy whose maps and map values are separate from the source. setTags is the only setter that
 * rewrites its value before storing it.
 */
package co.weldebex.dao.series.plot;

import co.weldebex.dao.common.AttachPageModel;
import co.weldebex.dao.common.NotePageModel;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 
 * シリーズレベルプロットの管理ファイル
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name="SeriesPlotModel")
public class SeriesPlotModel implements Cloneable{
	
	/**
	 * ファイル名を格納するフィールド
	 */
	@XmlElement(name = "fileName")
	private String fileName = "";
	
	/**
	 * ファイル名のエイリアスを格納するフィールド
	 */
	@XmlElement(name = "textName")
	private String textName = "";

	/**
	 * テーマファイル名
	 */
	@XmlElement(name = "themeFileName")
	private String themeFileName = "";
	
	/**
	 * 説明文を管理するフィールド
	 */
	@XmlElement(name = "description")
	private String description = "";
	
	/**
	 * タグを管理するフィールド(スペース区切り)
	 */
	@XmlElement(name = "tags")
	private String tags = "";
	
	/**
	 * htmlのソースフラグを管理するフィールド
	 */
	@XmlElement(name = "htmlFlag")
	private String htmlFlag = "";
	
	/**
	 * あらすじ
	 */
	@XmlElement(name = "overview")
	private String overview = "";
	
	/**
	 * このシリーズ全編の主人公
	 */
	@XmlElement(name = "who")
	private String who = "";

	/**
	 * このシリーズ全編の中心的な出来事、事件
	 */
	@XmlElement(name = "what")
	private String what = "";

	/**
	 * このシリーズ全編の最終的な結末
	 */
	@XmlElement(name = "ending")
	private String ending = "";

	/**
	 * このシリーズ全編の目標
	 */
	@XmlElement(name = "goal")
	private String goal = "";

	/**
	 * このシリーズ全編の内包的な疑問文
	 */
	@XmlElement(name = "question")
	private String question = "";

	/**
	 * このシリーズ全編の内包的な答え
	 */
	@XmlElement(name = "answer")
	private String answer = "";

	/**
	 * このシリーズ全編のプロットボックス1
	 */
	@XmlElement(name = "plotbox1")
	private String plotbox1 = "";

	/**
	 * このシリーズ全編のプロットボックス2
	 */
	@XmlElement(name = "plotbox2")
	private String plotbox2 = "";

	/**
	 * このシリーズ全編のプロットボックス3
	 */
	@XmlElement(name = "plotbox3")
	private String plotbox3 = "";

	/**
	 * このシリーズ全編のプロットボックス4
	 */
	@XmlElement(name = "plotbox4")
	private String plotbox4 = "";

	/**
	 * このシリーズ全編のプロットボックス5
	 */
	@XmlElement(name = "plotbox5")
	private String plotbox5 = "";

    /**
     * 箱を管理するフィールド
     */
	@XmlElement(name = "hakoList")
    private LinkedHashMap<String, HakoModel> hakoList = new LinkedHashMap<>();

	/**
	 * テキストエリア表示データを管理するフィールド
	 */
    @XmlElement(name = "noteModelItemList")
    private LinkedHashMap<String, NotePageModel> noteModelItemList = new LinkedHashMap<String, NotePageModel>();
    
	/**
	 * 添付資料を管理するフィールド
	 */
    @XmlElement(name = "AttachPageModelItemList")
    private LinkedHashMap<String, AttachPageModel> attachModelItemList = new LinkedHashMap<String, AttachPageModel>();
		
	/**
	 * Object.clone leaves the copy sharing the three maps with the source, so each map is rebuilt
	 * here. A new LinkedHashMap keeps the key order, keys are reused because strings are
	 * immutable, and each value is replaced by its own clone. The text fields need no extra work
	 * for the same reason.
	 */
	@Override
	public SeriesPlotModel clone(){
		SeriesPlotModel result = null;
		try{
			result = (SeriesPlotModel) super.clone();
			//箱のハッシュマップ
			LinkedHashMap<String, HakoModel> newHakoHashMap = new LinkedHashMap<>();
			// A null map or a null value in any of the three maps throws NullPointerException
			// here, and the catch below turns it into an AssertionError.
			for (Map.Entry<String, HakoModel> entry : this.hakoList.entrySet()){
				newHakoHashMap.put(entry.getKey(), entry.getValue().clone());
			}
			// The new map goes in through the setter, so the source object keeps its original map
			// untouched.
			result.setHakoList(newHakoHashMap);
			//ノートのハッシュマップ
			LinkedHashMap<String, NotePageModel> newNoteHashMap = new LinkedHashMap<>();
			for (Map.Entry<String, NotePageModel> entry : this.noteModelItemList.entrySet()){
				// How deep each note copy goes is decided by NotePageModel.clone.
				newNoteHashMap.put(entry.getKey(), entry.getValue().clone());
			}
			result.setNoteModelItemList(newNoteHashMap);
			//添付資料のハッシュマップ
			LinkedHashMap<String, AttachPageModel> newFileHashMap = new LinkedHashMap<>();
			for (Map.Entry<String, AttachPageModel> entry : this.attachModelItemList.entrySet()){
				newFileHashMap.put(entry.getKey(), entry.getValue().clone());
			}
			result.setAttachModelItemList(newFileHashMap);
			
		}
		catch (Exception e){
			// Every failure ends up here as an AssertionError with no message.
			// CloneNotSupportedException cannot be the cause, because the class implements
			// Cloneable.
			throw new AssertionError();
		}
		return result;
	}
	
	/**
	 * @return fileName
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * @param fileName セットする fileName
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * @return description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description セットする description
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return tags
	 */
	public String getTags() {
		return tags;
	}
	
	/**
	 * 区切り文字(カンマ、全角スペース、読点)を半角スペースに置き換えて格納する
	 * @param tags セットする tags
	 */
	public void setTags(String tags) {
		String replaceText = tags.replace(",", " ");
		replaceText = replaceText.replace("　", " ");
		replaceText = replaceText.replace("、", " ");
		this.tags = replaceText;
	}

	/**
	 * @return htmlFlag
	 */
	public String getHtmlFlag() {
		return htmlFlag;
	}

	/**
	 * @param htmlFlag セットする htmlFlag
	 */
	public void setHtmlFlag(String htmlFlag) {
		this.htmlFlag = htmlFlag;
	}


	/**
	 * @return overview
	 */
	public String getOverview() {
		return overview;
	}

	/**
	 * @param overview セットする overview
	 */
	public void setOverview(String overview) {
		this.overview = overview;
	}

	/**
	 * @return textName
	 */
	public String getTextName() {
		return textName;
	}

	/**
	 * @param textName セットする textName
	 */
	public void setTextName(String textName) {
		this.textName = textName;
	}

	/**
	 * @return hakoList
	 */
	public LinkedHashMap<String, HakoModel> getHakoList() {
		// Returns the live map, not a copy, so changes made through it alter this model directly.
		return hakoList;
	}

	/**
	 * @param hakoList セットする hakoList
	 */
	public void setHakoList(LinkedHashMap<String, HakoModel> hakoList) {
		// Stores the given map itself, so later changes the caller makes to that map show up in
		// this model.
		this.hakoList = hakoList;
	}

	/**
	 * @return who
	 */
	public String getWho() {
		return who;
	}

	/**
	 * @param who セットする who
	 */
	public void setWho(String who) {
		this.who = who;
	}

	/**
	 * @return what
	 */
	public String getWhat() {
		return what;
	}

	/**
	 * @param what セットする what
	 */
	public void setWhat(String what) {
		this.what = what;
	}

	/**
	 * @return ending
	 */
	public String getEnding() {
		return ending;
	}

	/**
	 * @param ending セットする ending
	 */
	public void setEnding(String ending) {
		this.ending = ending;
	}

	/**
	 * @return goal
	 */
	public String getGoal() {
		return goal;
	}

	/**
	 * @param goal セットする goal
	 */
	public void setGoal(String goal) {
		this.goal = goal;
	}

	/**
	 * @return question
	 */
	public String getQuestion() {
		return question;
	}

	/**
	 * @param question セットする question
	 */
	public void setQuestion(String question) {
		this.question = question;
	}

	/**
	 * @return answer
	 */
	public String getAnswer() {
		return answer;
	}

	/**
	 * @param answer セットする answer
	 */
	public void setAnswer(String answer) {
		this.answer = answer;
	}

	/**
	 * @return plotbox1
	 */
	public String getPlotbox1() {
		return plotbox1;
	}

	/**
	 * @param plotbox1 セットする plotbox1
	 */
	public void setPlotbox1(String plotbox1) {
		this.plotbox1 = plotbox1;
	}

	/**
	 * @return plotbox2
	 */
	public String getPlotbox2() {
		return plotbox2;
	}

	/**
	 * @param plotbox2 セットする plotbox2
	 */
	public void setPlotbox2(String plotbox2) {
		this.plotbox2 = plotbox2;
	}

	/**
	 * @return plotbox3
	 */
	public String getPlotbox3() {
		return plotbox3;
	}

	/**
	 * @param plotbox3 セットする plotbox3
	 */
	public void setPlotbox3(String plotbox3) {
		this.plotbox3 = plotbox3;
	}

	/**
	 * @return plotbox4
	 */
	public String getPlotbox4() {
		return plotbox4;
	}

	/**
	 * @param plotbox4 セットする plotbox4
	 */
	public void setPlotbox4(String plotbox4) {
		this.plotbox4 = plotbox4;
	}

	/**
	 * @return plotbox5
	 */
	public String getPlotbox5() {
		return plotbox5;
	}

	/**
	 * @param plotbox5 セットする plotbox5
	 */
	public void setPlotbox5(String plotbox5) {
		this.plotbox5 = plotbox5;
	}

	/**
	 * @return themeFileName
	 */
	public String getThemeFileName() {
		return themeFileName;
	}

	/**
	 * @param themeFileName セットする themeFileName
	 */
	public void setThemeFileName(String themeFileName) {
		this.themeFileName = themeFileName;
	}

	/**
	 * @return noteModelItemList
	 */
	public LinkedHashMap<String, NotePageModel> getNoteModelItemList() {
		// Like getHakoList, this returns the live map rather than a copy.
		return noteModelItemList;
	}

	/**
	 * @param noteModelItemList セットする noteModelItemList
	 */
	public void setNoteModelItemList(LinkedHashMap<String, NotePageModel> noteModelItemList) {
		this.noteModelItemList = noteModelItemList;
	}

	/**
	 * @return attachModelItemList
	 */
	public LinkedHashMap<String, AttachPageModel> getAttachModelItemList() {
		// This map is written under the element name AttachPageModelItemList, not the field name.
		// The field can be renamed without breaking existing files, but changing that element name
		// would stop them from reading back into this map.
		return attachModelItemList;
	}

	/**
	 * @param attachModelItemList セットする attachModelItemList
	 */
	public void setAttachModelItemList(LinkedHashMap<String, AttachPageModel> attachModelItemList) {
		this.attachModelItemList = attachModelItemList;
	}

}
