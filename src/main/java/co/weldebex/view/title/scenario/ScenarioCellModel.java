package co.weldebex.view.title.scenario;

import co.weldebex.constant.FileType;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import utility.node.tree.ResourceCellModel;

/**
 * Tree node model for one scenario; its ID and its displayed text are both the scenario name.
 */
public class ScenarioCellModel extends ResourceCellModel {

	/**
	 * ファイル種別
	 */
	private FileType fileType;

	/**
	 * 対象のシナリオ名
	 */
	private StringProperty scenarioName = new SimpleStringProperty();

	/**
	 * コンストラクタ
	 */
	public ScenarioCellModel() {
		// The no-argument form always makes a directory node named "root".
		this.fileType = FileType.DIRECTORY;
		this.scenarioName.set("root");
	}

	/**
	 * コンストラクタ
	 * 
	 * @param fileType
	 *            ファイル種別
	 * @param name
	 *            シナリオ名
	 */
	public ScenarioCellModel(FileType fileType, String name) {
		this.fileType = fileType;
		this.scenarioName.set(name);
	}

	/**
	 * 対象のシナリオ名を返します
	 * 
	 * @return シナリオ名
	 */
	public StringProperty scenarioNameProperty() {
		return scenarioName;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see utility.node.tree.ResourceCellModel#getID()
	 */
	@Override
	public String getID() {
		// The ID is the name itself, so two entries with the same name share one ID.
		return this.scenarioName.get();
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {

		return this.scenarioName.get();

	}

	/**
	 * ファイルタイプを返します
	 * 
	 * @return the fileType
	 */
	public FileType getFileType() {
		return fileType;
	}

}
