/*
 * Value held by each node of the character tree: a file or directory type, a file name that
 * doubles as the node's id, a display name in a string property, and a tag string. The no-argument
 * constructor builds the root directory, with file name and display name both "root".
 */
package co.weldebex.view.title.character;

import co.weldebex.constant.FileType;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.WritableObjectValue;

import utility.node.tree.ResourceCellModel;

public class TitleCharacterCellModel extends ResourceCellModel {

	private StringProperty charaName = new SimpleStringProperty();
	private FileType fileType;
	private String fileName;

	public TitleCharacterCellModel() {
		fileType = FileType.DIRECTORY;
		fileName = "root";
		charaName.set("root");
	}

	public TitleCharacterCellModel(FileType fileType, final String fileName, final String name) {
		this.fileType = fileType;
		this.fileName = fileName;
		charaName.set(name);
	}

	/**
	 * Returns the property itself, so setting it renames the item and changes toString.
	 */
	public WritableObjectValue<String> sceneNameProperty() {
		return charaName;
	}

	public FileType getFileType() {
		return fileType;
	}

	public String getID() {
		return fileName;
	}

	public String toString() {
		return charaName.get();
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getName() {
		return charaName.get();
	}

	private String tags;

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}
}
