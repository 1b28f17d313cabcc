/*
 * Value held by each foreshadow tree node: a display name in a string property, a file type, a
 * file name that also serves as the node ID, and an optional tags string.
 */
package co.weldebex.view.series.foreshadow;

import co.weldebex.constant.FileType;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.WritableObjectValue;

import utility.node.tree.ResourceCellModel;

public class ForeshadowCellModel extends ResourceCellModel {
	/** シーン名 */
	private StringProperty sceneName;
	/** ファイルタイプ */
	private FileType fileType;
	/** ファイル名 */
	private String fileName;
	/** タグ */
	private String tags;

	/**
	 * Builds the root node as a directory whose file name and display name are both "root".
	 */
	public ForeshadowCellModel() {
		sceneName = new SimpleStringProperty();
		this.fileType = FileType.DIRECTORY;
		this.fileName = "root";
		sceneName.set("root");
	}

	/**
	 * モデルの作成。
	 *
	 * @param fileType
	 * @param fileName
	 * @param name
	 */
	public ForeshadowCellModel(FileType fileType, String fileName,String name) {
		sceneName = new SimpleStringProperty();

		this.fileType = fileType;
		this.fileName = fileName;

		sceneName.set(name);
	}

	/**
	 * 文字列プロパティを取得します。
	 *
	 * @return
	 */
	public WritableObjectValue<String> sceneNameProperty() {
		return sceneName;
	}

	/**
	 * ファイルタイプを取得します。
	 *
	 * @return
	 */
	public FileType getFileType() {
		return fileType;
	}

	/**
	 * The ID is the file name, so setFileName also changes the key under which drag and drop
	 * caches this model.
	 */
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
		return sceneName.get();
	}

	public String getTags() {
		return tags;
	}

	/**
	 * The tags string stays null until it is set.
	 */
	public void setTags(String tags) {
		this.tags = tags;
	}

}
