/*
 * Plain data bean for one manuscript, read and written through ManuscriptDAO. Each of its eight
 * string fields defaults to empty and is bound by JAXB to an element of the same name. clone makes
 * a shallow copy, which is independent because every field is an immutable String.
 */
package co.weldebex.dao.scenario.script;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 *
 * 原稿データのモデル
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "ManuscriptModel")
public class ManuscriptModel implements Cloneable {

	@XmlElement(name = "fileName")
	private String fileName = "";

	@XmlElement(name = "textName")
	private String textName = "";

	@XmlElement(name = "editType")
	private String editType = "";

	@XmlElement(name = "updateTime")
	private String updateTime = "";

	@XmlElement(name = "txtComment")
	private String txtComment = "";

	@XmlElement(name = "htmlFlag")
	private String htmlFlag = "";

	@XmlElement(name = "overview")
	private String overview = "";

	/**
	 * Holds the body text. It defaults to an empty string rather than null, so an element missing
	 * from the XML still leaves a usable value.
	 */
	@XmlElement(name = "mainText")
	private String mainText = "";


	/**
	 * Overrides the protected Object.clone as public and returns the subtype, so callers need no
	 * cast. The class implements Cloneable, so super.clone does not throw
	 * CloneNotSupportedException, and the AssertionError branch covers only unexpected failures.
	 */
	@Override
	public ManuscriptModel clone() {
		try {
			return (ManuscriptModel)super.clone();
		} catch (Exception e) {
			throw new AssertionError();
		}
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getEditType() {
		return editType;
	}

	public void setEditType(String editType) {
		this.editType = editType;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getTxtComment() {
		return txtComment;
	}

	public void setTxtComment(String txtComment) {
		this.txtComment = txtComment;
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

	public String getMainText() {
		return mainText;
	}

	public void setMainText(String mainText) {
		this.mainText = mainText;
	}

}
