/*
 * Model for one node of the city tree: a folder or file type, a file name that doubles as the
 * node's ID, an editable display name and a tags string.
 */
package co.weldebex.view.series.city;

import co.weldebex.constant.FileType;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.WritableObjectValue;

import utility.node.tree.ResourceCellModel;

public class CityCellModel extends ResourceCellModel {

	private StringProperty sceneName = new SimpleStringProperty();

	private FileType fileType;

	private String fileName;

	private String tags;

	/**
	 * Default model for the tree's root: a folder whose file name and display name are both root.
	 */
	public CityCellModel() {
		this.fileType = FileType.DIRECTORY;
		this.fileName = "root";

		this.sceneName.set("root");
	}

	public CityCellModel(FileType fileType, String fileName, String name) {
		this.fileType = fileType;
		this.fileName = fileName;
		this.sceneName.set(name);
	}

	/**
	 * Exposed as a writable value so the rename menu can set the display name in place.
	 */
	public WritableObjectValue<String> sceneNameProperty() {
		return sceneName;
	}

	public FileType getFileType() {
		return this.fileType;
	}

	/**
	 * The ID is the file name, so setFileName also changes the ID used for lookups and for drag
	 * and drop.
	 */
	@Override
	public String getID() {
		return this.fileName;
	}

	@Override
	public String toString() {
		return this.sceneName.get();
	}

	public String getFileName() {
		return this.fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getName() {
		return sceneName.get();
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}
}
