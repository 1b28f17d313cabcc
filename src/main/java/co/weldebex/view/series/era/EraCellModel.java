/*
 * Holds one era tree node: its file type, a file name that doubles as the node ID, a display name
 * in a StringProperty, and an optional tag string.
 */
package co.weldebex.view.series.era;

import co.weldebex.constant.FileType;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.WritableObjectValue;

import utility.node.tree.ResourceCellModel;

/**
 * <pre>
 * 仕様:
 *  年号用のセルモデル.
 * </pre>
 */
public class EraCellModel extends ResourceCellModel {

	/**
	 * シーン名.
	 */
	private StringProperty sceneName = new SimpleStringProperty();
	/**
	 * ファイル区分.
	 */
	private FileType fileType;
	/**
	 * ファイル名.
	 */
	private String fileName;
	/**
	 * タグ.
	 */
	private String tags;

	/**
	 * The no-argument form builds the root node, a directory whose ID and name are both root.
	 */
	public EraCellModel() {
		super();
		fileType = FileType.DIRECTORY;
		fileName = "root";
		sceneName.set("root");
	}

	public EraCellModel(FileType fileType, String fileName, String name) {
		super();
		this.fileType = fileType;
		this.fileName = fileName;
		sceneName.set(name);
	}

	/**
	 * The writable view lets EraCell's rename set the display name in place.
	 */
	public WritableObjectValue<String> sceneNameProperty() {
		return sceneName;
	}

	/**
	 * ファイル区分を取得.
	 * @return ファイル区分
	 */
	public FileType getFileType() {
		return fileType;
	}

	/**
	 * The ID is the file name, so setFileName also changes the ID used by the drag cache and the
	 * dragboard.
	 */
	@Override
	public String getID() {
		return fileName;
	}

	/**
	 * toString returns the display name, which EraCell shows for directories.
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
