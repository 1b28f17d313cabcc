package co.weldebex.dao.scenario.completion;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * @memo
 *
 * 小説本文コンテンツをデータモデル上で保存、定義する役割を請け負う。<br>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name="CompletionModel")

public class CompletionModel implements Cloneable {

	// Methods - clone
	@Override
	public CompletionModel clone() {
		// A shallow copy is enough because every field is an immutable String, so the clone and
		// the original never share mutable state.
		try {
			return (CompletionModel) super.clone();
		} catch(Exception ex) {
			// The class implements Cloneable, so CloneNotSupportedException cannot occur here.
			// Reaching this line means that invariant was broken.
			throw new AssertionError();
		}
	}

////////////////////////////////////////////////////////////////////////////////

	// Constructor - Default
	/**
	 * @memo
	 * CompletionModel constructor
	 */
	public CompletionModel() {

	}

	// Private Members - Model
	/**
	 * ファイル名
	 */
	@XmlElement(name="fileName")
	private String fileName = "";
	/**
	 * テキスト名
	 */
	@XmlElement(name="textName")
	private String textName = "";

	/**
	 * 編集区分
	 */
	@XmlElement(name="editType")
	private String editType = "";
	/**
	 * 更新情報
	 */
	@XmlElement(name="updateTime")
	private String updateTime = "";
	/**
	 * テキストコメント
	 */
	@XmlElement(name="txtComment")
	private String txtComment = "";
	/**
	 * HTMLフラグ
	 */
	@XmlElement(name="htmlFlag")
	private String htmlFlag = "";
	/**
	 * 概要
	 */
	@XmlElement(name="overview")
	private String overview = "";
	/**
	 * メインテキスト
	 */
	@XmlElement(name="mainText")
	private String mainText = "";

	// Getter & Setter
	/**
	 * FileNameを提供する.<br>
	 *
	 * @return fileName
	 */
	public String getFileName() {
		// Fields start as "", so getters on a new model return "" rather than null. Setters store
		// whatever they are given, null included.
		return fileName;
	}

	/**
	 * FileNameを設定する.<br>
	 *
	 * @param fileName
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * EditTypeを提供する.<br>
	 *
	 * @return editType
	 */
	public String getEditType() {
		return editType;
	}
	/**
	 * EditTypeを設定する.<br>
	 *
	 * @param editType
	 */
	public void setEditType(String editType) {
		this.editType = editType;
	}

	/**
	 * UpdateTimeを提供する.<br>
	 *
	 * @return updateTime
	 */
	public String getUpdateTime() {
		return updateTime;
	}
	/**
	 * UpdateTimeを設定する.<br>
	 *
	 * @param updateTime
	 */
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	/**
	 * TxtCommentを提供する.<br>
	 *
	 * @return txtComment
	 */
	public String getTxtComment() {
		return txtComment;
	}
	/**
	 * TxtCommentを設定する.<br>
	 *
	 * @param txtComment
	 */
	public void setTxtComment(String txtComment) {
		this.txtComment = txtComment;
	}

	/**
	 * HtmlFlagを提供する.<br>
	 *
	 * @return htmlFlag
	 */
	public String getHtmlFlag() {
		return htmlFlag;
	}
	/**
	 * HtmlFlagを設定する.<br>
	 *
	 * @param htmlFlag
	 */
	public void setHtmlFlag(String htmlFlag) {
		this.htmlFlag = htmlFlag;
	}

	/**
	 * Overviewを提供する.<br>
	 *
	 * @return overview
	 */
	public String getOverview() {
		return overview;
	}
	/**
	 * Overviewを設定する.<br>
	 *
	 * @param overview
	 */
	public void setOverview(String overview) {
		this.overview = overview;
	}

	/**
	 * TextNameを提供する.<br>
	 *
	 * @return textName
	 */
	public String getTextName() {
		return textName;
	}
	/**
	 * TextNameを設定する.<br>
	 *
	 * @param textName
	 */
	public void setTextName(String textName) {
		this.textName = textName;
	}

	/**
	 * MainTextを提供する.<br>
	 *
	 * @return mainText
	 */
	public String getMainText() {
		return mainText;
	}
	/**
	 * MainTextを設定する.<br>
	 *
	 * @param mainText
	 */
	public void setMainText(String mainText) {
		this.mainText = mainText;
	}

}
