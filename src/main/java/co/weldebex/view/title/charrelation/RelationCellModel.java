/*
 * Holds the data of one relation tree node: a display name kept in a StringProperty, a file or
 * directory type, a file name that also serves as the node's id, and a tag string. The no-argument
 * constructor builds the root directory node, whose id and name are both "root".
 */
package co.weldebex.view.title.charrelation;

import co.weldebex.constant.FileType;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.WritableObjectValue;

import utility.node.tree.ResourceCellModel;

public class RelationCellModel extends ResourceCellModel {
	// シーン名
	private StringProperty sceneName;
	private FileType fileType;
	private String fileName;
	// タグ
	private String tags;

	public RelationCellModel() {
		super();
		this.sceneName = new SimpleStringProperty();
		this.fileType = FileType.DIRECTORY;
		this.fileName = "root";
		this.sceneName.set("root");
	}

	public RelationCellModel(FileType fileType, String fileName, String sceneName) {
		super();
		this.sceneName = new SimpleStringProperty();
		this.fileType = fileType;
		this.fileName = fileName;
		this.sceneName.set(sceneName);
	}

	public WritableObjectValue<String> sceneNameProperty() {
		// StringProperty is a WritableObjectValue of String, so this cast cannot fail. Writing
		// through it changes what toString and getName return.
		return (WritableObjectValue<String>) sceneName;
	}

	public FileType getFileType() {
		return fileType;
	}

	@Override
	public String getID() {
		return fileName;
	}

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
