/*
 * Holds the contents of a scenario.conf file as JAXB-mapped strings. They are an update time, a
 * comment, an HTML flag, an overview, a title-plot file name and a set of story-structure answers
 * such as who, what, goal, ending, question and answer. Every field defaults to an empty string,
 * so elements missing from the XML read back as "" rather than null. Mapping is by field, so the
 * getters and setters have no effect on what is written.
 */
package co.weldebex.dao.scenario;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * シナリオファイルのデータモデル
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name="ScenarioModel")
public class ScenarioModel implements Cloneable {

	/**更新日時*/
	@XmlElement(name="updateTime")
	private String updateTime = "";

	/**コメント*/
	@XmlElement(name="comment")
	private String comment = "";

	/**HTMLフラグ*/
	@XmlElement(name="htmlFlag")
	private String htmlFlag = "";

	/**概説*/
	@XmlElement(name="overview")
	private String overview = "";

	/**タイトルプロットのファイル名*/
	@XmlElement(name="titlePlotFileName")
	private String titlePlotFileName = "";

	/**誰が*/
	@XmlElement(name = "who")
	private String who = "";

	/**何を*/
	@XmlElement(name = "what")
	private String what = "";

	/**決着*/
	@XmlElement(name="ending")
	private String ending = "";

	/**ゴール*/
	@XmlElement(name = "goal")
	private String goal = "";

	/**達成*/
	@XmlElement(name = "attainment")
	private String attainment = "";

	/**得る*/
	@XmlElement(name = "obtain")
	private String obtain = "";

	/**失う*/
	@XmlElement(name = "lose")
	private String lose = "";

	/** 問い */
	@XmlElement(name="question")
	private String question = "";

	/** 答え */
	@XmlElement(name="answer")
	private String answer = "";

	/**
	 * No-argument constructor that JAXB needs when reading XML. It leaves every field at "".
	 */
	public ScenarioModel() {}

	/**
	 * Sets only the update time and the comment, and every other field stays "". Null arguments
	 * are stored as given.
	 */
	public ScenarioModel(String updateTime, String comment) {
		this.updateTime = updateTime;
		this.comment = comment;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * Stored as text rather than as a boolean, and nothing in this class checks which values it
	 * holds.
	 */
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

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getGoal() {
		return goal;
	}

	public void setGoal(String goal) {
		this.goal = goal;
	}

	public String getAttainment() {
		return attainment;
	}

	public void setAttainment(String attainment) {
		this.attainment = attainment;
	}

	public String getObtain() {
		return obtain;
	}

	public void setObtain(String obtain) {
		this.obtain = obtain;
	}

	public String getLose() {
		return lose;
	}

	public void setLose(String lose) {
		this.lose = lose;
	}

	/**
	 * Holds only the file name. Nothing in this class checks that such a file exists.
	 */
	public String getTitlePlotFileName() {
		return titlePlotFileName;
	}

	public void setTitlePlotFileName(String titlePlotFileName) {
		this.titlePlotFileName = titlePlotFileName;
	}

}
