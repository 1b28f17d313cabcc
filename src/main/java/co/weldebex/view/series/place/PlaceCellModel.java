/*
 * Holds one node of the place tree: its kind, its file name and a display name kept in a JavaFX
 * string property. The file name doubles as the node ID, and toString returns the display name.
 * The no-argument constructor builds the root directory, whose file name and display name are both
 * root.
 */
package co.weldebex.view.series.place;

import co.weldebex.constant.FileType;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.WritableObjectValue;

import utility.node.tree.ResourceCellModel;

public class PlaceCellModel extends ResourceCellModel {
	private StringProperty sceneName = new SimpleStringProperty();

	private FileType fileType;
	private String fileName;
	private String tags;

	public PlaceCellModel() {
		fileType = FileType.DIRECTORY;
		fileName = "root";
		sceneName.set("root");
	}

	public PlaceCellModel(FileType fileType, String fileName, String sceneName) {
		this.fileType = fileType;
		this.fileName = fileName;
		this.sceneName.set(sceneName);
	}

	/**
	 * Returned as a writable value so the rename menu can set the display name.
	 */
	public WritableObjectValue<String> sceneNameProperty() {
		return sceneName;
	}

	public FileType getFileType() {
		return fileType;
	}
	
	@Override
	public String getID() {
		return this.fileName;
	}

	@Override
	public String toString() {
		return sceneName.get();
	}

	/**
	 * @return the fileName
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * @param fileName the fileName to set
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getName() {
		return this.sceneName.get();
	}

	/**
	 * @return the tags
	 */
	public String getTags() {
		return tags;
	}

	/**
	 * @param tags the tags to set
	 */
	public void setTags(String tags) {
		this.tags = tags;
	}
}
