/*
 * Root XML document of the history file that FantasiaDAO reads and writes. It holds the current
 * workspace path and an ordered list of FantasiaEditorModel entries, and each entry is written as
 * its own historyEditorList element.
 */
package co.weldebex.dao.fantasia;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "FantasiaModel")
public class FantasiaModel {

	/**カレントワークスペースのパス*/
	@XmlElement(name = "workspacePath")
	private String workspacePath;

	/**エディタ履歴のリスト*/
	@XmlElement(name = "historyEditorList")
	private ArrayList<FantasiaEditorModel> historyEditorList;

	/** コンストラクタ */
	public FantasiaModel() {
		// These defaults read back an absent workspace path as "" and an absent list as empty. The
		// list stays non-null unless setHistoryEditorList is given null.
		this.workspacePath = "";
		this.historyEditorList = new ArrayList<>();
	}

	/**
	 * カレントワークスペースのパスを返す
	 * @return workspacePath
	 */
	public String getWorkspacePath() {
		return workspacePath;
	}

	/**
	 * カレントワークスペースのパスをセットする
	 * @param workspacePath
	 */
	public void setWorkspacePath(String workspacePath) {
		this.workspacePath = workspacePath;
	}

	/**
	 * エディタ履歴のリストを返す
	 * @return historyEditorList
	 */
	public ArrayList<FantasiaEditorModel> getHistoryEditorList() {
		// Returns the live list, not a copy, so adding or removing entries changes what a later
		// save writes.
		return historyEditorList;
	}

	/**
	 * エディタ履歴のリストをセットする
	 * @param historyEditorList
	 */
	public void setHistoryEditorList(ArrayList<FantasiaEditorModel> historyEditorList) {
		this.historyEditorList = historyEditorList;
	}

}
