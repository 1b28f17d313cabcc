/*
 * Holds one holiday tree node: whether it is a directory or a file, its file name, which also
 * serves as its ID, an observable display name, and its tags. The no-argument form builds the root
 * directory, whose ID and name are both root.
 */
package co.weldebex.view.series.holiday;

import co.weldebex.constant.FileType;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.WritableObjectValue;

import utility.node.tree.ResourceCellModel;

public class HolidayCellModel extends ResourceCellModel {

	private StringProperty sceneName;
	private FileType fileType;
	private String tags;

	private String fileName;

	public HolidayCellModel() {
		super();

		this.sceneName = new SimpleStringProperty();
		this.fileName = "root";
		this.fileType = FileType.DIRECTORY;

		this.sceneName.set("root");
	}

	public HolidayCellModel(FileType fileType, String fileName, String displayName) {
		super();
		this.sceneName = new SimpleStringProperty();

		this.fileType = fileType;
		this.fileName = fileName;

		this.sceneName.set(displayName);
	}

	/**
	 * Returned as a writable value so the rename menu can set the name; the cast holds because a
	 * StringProperty is a WritableObjectValue of String.
	 */
	public WritableObjectValue<String> sceneNameProperty() {
		return (WritableObjectValue<String>) sceneName;
	}

	public FileType getFileType() {
		return fileType;
	}

	@Override
	public String getID() {
		return this.fileName;
	}

	/**
	 * Returns the display name, which the cell shows for directories.
	 */
	@Override
	public String toString() {
		return sceneName.get();
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getName() {
		return this.sceneName.get();
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

}
