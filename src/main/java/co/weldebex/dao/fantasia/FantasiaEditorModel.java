/*
 * Holds one editor-history entry as a JAXB-mapped XML element. It keeps the workspace, class,
 * series, title, scenario, file name and file title as strings. Every field starts as an empty
 * string, so an entry read from XML that lacks an element keeps "" rather than null. The class
 * name serves as both the UUID and the label that IModel exposes, so it alone identifies an entry.
 */
package co.weldebex.dao.fantasia;

import co.weldebex.dao.IModel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * ワークスペース内のエディタの履歴を保存するクラス<br>
 * クラス名･ファイル名･ファイルタイトルなどを保持する
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "FantasiaEditorModel")
public class FantasiaEditorModel implements IModel {

	/**ワークスペース名*/
	@XmlElement(name = "workspaceName")
	private String workspaceName;

	/**クラス名*/
	@XmlElement(name = "className")
	private String className;

	/**シリーズ名*/
	@XmlElement(name = "seriesName")
	private String seriesName;

	/**タイトル名*/
	@XmlElement(name = "titleName")
	private String titleName;

	/**シナリオ名*/
	@XmlElement(name = "scenarioName")
	private String scenarioName;

	/**ファイル名*/
	@XmlElement(name = "fileName")
	private String fileName;

	/**ファイルのタイトル*/
	@XmlElement(name = "fileTitle")
	private String fileTitle;

	/**
	 * デフォルトコンストラクタ
	 */
	public FantasiaEditorModel() {
		// Empty strings let callers compare or display values without null checks, until a setter
		// or the XML supplies null.
		this.className = "";
		this.workspaceName = "";
		this.seriesName = "";
		this.titleName = "";
		this.scenarioName = "";
		this.fileName = "";
		this.fileTitle = "";
	}

	/**
	 * This is a shallow copy through Object.clone. All fields are Strings, which are immutable, so
	 * the copy shares no mutable state with the original. Any exception from super.clone is
	 * rethrown as an AssertionError, so callers need no checked exception handling.
	 */
	@Override
	public FantasiaEditorModel clone() {
        try {
            return (FantasiaEditorModel) super.clone();
        } catch (Exception e) {
            throw new AssertionError();
        }
	}

	/**
	 * Identity rests on the class name alone. Two entries with the same class name but different
	 * workspaces, series or files therefore share a UUID.
	 */
	@Override
	public String getUuid() {
		return className;
	}

	/**
	 * Returns the same value as getUuid. Changing one method without the other makes the label and
	 * the identity diverge.
	 */
	@Override
	public String getLabelName() {
		return className;
	}

	/**
	 * クラス名を返す
	 * @return className
	 */
	public String getClassName() {
		return className;
	}
	/**
	 * クラス名をセットする
	 * @param className
	 */
	public void setClassName(String className) {
		this.className = className;
	}

	/**
	 * シリーズ名を返す
	 * @return seriesName
	 */
	public String getSeriesName() {
		return seriesName;
	}
	/**
	 * シリーズ名をセットする
	 * @param seriesName
	 */
	public void setSeriesName(String seriesName) {
		this.seriesName = seriesName;
	}

	/**
	 * タイトル名を返す
	 * @return titleName
	 */
	public String getTitleName() {
		return titleName;
	}
	/**
	 * タイトル名をセットする
	 * @param titleName
	 */
	public void setTitleName(String titleName) {
		this.titleName = titleName;
	}

	/**
	 * シナリオ名を返す
	 * @return scenarioName
	 */
	public String getScenarioName() {
		return scenarioName;
	}
	/**
	 * シナリオ名をセットする
	 * @param scenarioName
	 */
	public void setScenarioName(String scenarioName) {
		this.scenarioName = scenarioName;
	}

	/**
	 * ファイル名を返す
	 * @return fileName
	 */
	public String getFileName() {
		return fileName;
	}
	/**
	 * ファイル名をセットする
	 * @param fileName
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * ファイルのタイトルを返す
	 * @return fileTitle
	 */
	public String getFileTitle() {
		return fileTitle;
	}
	/**
	 * ファイルのタイトルをセットする
	 * @param fileTitle
	 */
	public void setFileTitle(String fileTitle) {
		this.fileTitle = fileTitle;
	}

	/**
	 * ワークスペース名を返す
	 * @return workspaceName
	 */
	public String getWorkspaceName() {
		return workspaceName;
	}
	/**
	 * ワークスペース名をセットする
	 * @param workspaceName
	 */
	public void setWorkspaceName(String workspaceName) {
		this.workspaceName = workspaceName;
	}

}
