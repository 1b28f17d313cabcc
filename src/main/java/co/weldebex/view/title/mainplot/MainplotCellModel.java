/*
 * Holds one main plot tree node: file or directory, the file name that serves as its ID, an
 * observable display name and a tag string. The no-argument constructor builds the root directory,
 * whose ID and name are both root. toString returns the display name, which a rename through
 * sceneNameProperty changes.
 */
package co.weldebex.view.title.mainplot;

import co.weldebex.constant.FileType;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.WritableObjectValue;

import utility.node.tree.ResourceCellModel;

public class MainplotCellModel extends ResourceCellModel{

	private StringProperty sceneName = new SimpleStringProperty();
	private FileType fileType;
	private String fileName;
	private String tags;

	public MainplotCellModel() {
		this.fileType = FileType.DIRECTORY;
		this.fileName = "root";
		this.sceneName.set("root");
	}

	public MainplotCellModel(FileType type, String fileName, String name) {
		this.fileType = type;
		this.fileName = fileName;
		this.sceneName.set(name);
	}

	public WritableObjectValue<String> sceneNameProperty() {
		return sceneName;
	}

	public FileType getFileType() {
		return this.fileType;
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
