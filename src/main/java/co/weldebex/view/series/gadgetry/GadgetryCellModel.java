/*
 * Holds one gadgetry tree node: its type, a file name that serves as its ID, an observable display
 * name and a tag string. The no-argument constructor builds a root directory named "root".
 */
package co.weldebex.view.series.gadgetry;

import co.weldebex.constant.FileType;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.WritableObjectValue;

import utility.node.tree.ResourceCellModel;

public class GadgetryCellModel extends ResourceCellModel {
	private StringProperty sceneName = new SimpleStringProperty();
	private FileType fileType;
	private String fileName;
	private String tags;

	public GadgetryCellModel() {
		fileType = FileType.DIRECTORY;
		fileName = "root";
		sceneName.set("root");
	}

	public GadgetryCellModel(FileType type, String fileName, String name) {
		this.fileType = type;
		this.fileName = fileName;
		sceneName.set(name);
	}

	/**
	 * Returned as writable so callers can change the display name that toString and getName
	 * return.
	 */
	public WritableObjectValue<String> sceneNameProperty() {
		return sceneName;
	}

	public FileType getFileType() {
		return fileType;
	}

	/**
	 * <div class="ja">
	 * このモデルに対応するIDを取得します。
	 * </div>
	 */
	@Override
	public String getID() {
		// The ID is the file name, so setFileName also changes the ID.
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
		return sceneName.get();
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}
}
