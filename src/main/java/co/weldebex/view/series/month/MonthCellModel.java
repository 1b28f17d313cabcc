/*
 * Holds one month tree node: directory or file, an ID that is also the file name, a display name
 * as a writable property, and a tag string kept separately. The no-argument constructor makes the
 * root directory, with ID and name both "root".
 */
package co.weldebex.view.series.month;

import co.weldebex.constant.FileType;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.WritableObjectValue;

import utility.node.tree.ResourceCellModel;

public class MonthCellModel extends ResourceCellModel {

	private StringProperty sceneName = new SimpleStringProperty();
	private FileType fileType;
	private String fileName;

	// タグ群を別途保持します。
	private String tags;

	public MonthCellModel() {
		this.fileType = FileType.DIRECTORY;
		this.fileName = "root";
		this.sceneName.set("root");
	}

	public MonthCellModel(FileType type, String id, String name) {
		this.fileType = type;
		this.fileName = id;
		this.sceneName.set(name);
	}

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

	public String getFileName() {
		return fileName;
	}

	/**
	 * Changing the file name also changes getID().
	 */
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
