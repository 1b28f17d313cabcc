/*
 * Describes one map-tree node: an observable display name, a file-or-folder type, a file name and
 * a tag string. getID returns the file name, so the file name is the key that the tree cell's
 * cache and drag-and-drop code use.
 */
package co.weldebex.view.scenario.map;

import co.weldebex.constant.FileType;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.WritableObjectValue;

import utility.node.tree.ResourceCellModel;

public class MapCellModel extends ResourceCellModel {

	private StringProperty sceneName;
	private FileType fileType;
	private String fileName;
	private String tags;

	/**
	 * Builds the root folder node, whose ID and name are both "root".
	 */
	public MapCellModel() {

		this.sceneName = new SimpleStringProperty();
		this.fileType = FileType.DIRECTORY;
		this.fileName = "root";
		this.sceneName.set("root");
	}

	/**
	 * The id argument becomes the file name and therefore also the ID.
	 */
	public MapCellModel(FileType fileType, String id, String text) {
		this.sceneName = new SimpleStringProperty();
		this.fileType = fileType;
		this.fileName = id;
		this.sceneName.set(text);
	}

	/**
	 * Returned as a writable value so a rename can set it; toString and getName read it, so the
	 * tree label shows the new name.
	 */
	public WritableObjectValue<String> sceneNameProperty() {
		return this.sceneName;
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
		return this.sceneName.get();
	}

	public String getFileName() {
		return this.fileName;
	}

	/**
	 * Changing the file name also changes the ID.
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getName() {
		return this.sceneName.get();
	}

	/**
	 * Null until setTags is called, since neither constructor sets it.
	 */
	public String getTags() {
		return this.tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

}
