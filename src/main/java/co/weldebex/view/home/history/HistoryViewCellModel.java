/*
 * Holds the values one history row shows and the arguments needed to reopen its editor. Every
 * value is fixed at construction except the display name, which is an observable property. The
 * editor's readable name is looked up once from the editor ID through EditorNameManager.
 */
package co.weldebex.view.home.history;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import utility.EditorNameManager;
import utility.node.tree.ResourceCellModel;

public class HistoryViewCellModel extends ResourceCellModel{
	private String fileName;
	private String seriesName;
	private String titleName;
	private String scenarioName;
	private String editorName;
	private String editorID;
	private StringProperty textName=new SimpleStringProperty();

	public HistoryViewCellModel(String fileName,String displayName, String seriesName, String titleName, String scenarioName,String editorID) {
		super();
		this.fileName = fileName;
		this.seriesName = seriesName;
		this.titleName = titleName;
		this.scenarioName = scenarioName;
		this.editorID = editorID;
		EditorNameManager editorNameManager = new EditorNameManager();
		// The name is resolved once here, so a later change in the lookup does not reach an
		// existing model.
		this.editorName = editorNameManager.getEditorName(editorID);
		this.textName.set(displayName);
	}

	public StringProperty textNameProperty(){
		return textName;
	}

	public String getFileName() {
		return fileName;
	}

	/**
	 * The file name doubles as the resource ID.
	 */
	@Override
	public String getID() {
		return this.fileName;
	}

	@Override
	public String toString() {
		// The display name is returned so any plain text rendering of the model shows it.
		return this.textName.get();
	}

	public String getSeriesName() {
		return seriesName;
	}

	public String getTitleName() {
		return titleName;
	}

	public String getScenarioName() {
		return scenarioName;
	}

	public String getEditorName() {
		return editorName;
	}

	public String getEditorID() {
		return editorID;
	}

}
