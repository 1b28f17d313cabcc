/*
 * Value held by each nation tree item: a directory or file flag, a file name that also serves as
 * the item's ID, a display name in an observable property, and optional tag text.
 */
package co.weldebex.view.series.nation;

import co.weldebex.constant.FileType;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.WritableObjectValue;

import utility.node.tree.ResourceCellModel;

public class NationCellModel extends ResourceCellModel {
	/**
	 * ツリーで表示用のオブジェクト
	 */
	private StringProperty sceneName = new SimpleStringProperty();

	private FileType fileType;

	private String fileName;

	private String tags;

	/**
	 * 最外ルートコンストラクタ
	 */
	public NationCellModel() {
		this.fileType = FileType.DIRECTORY;
		this.fileName = "root";
		this.sceneName.set("root");
	}

	public NationCellModel(FileType fileType, String fileName, String name) {
		this.fileType = fileType;
		this.fileName = fileName;
		this.sceneName.set(name);;
	}

	/**
	 * Returned as writable so the rename menu in NationCell can set the display name, which
	 * toString and getName then return.
	 */
	public WritableObjectValue<String> sceneNameProperty() {
		return this.sceneName;
	}


	public FileType getFileType() { return this.fileType; }

	@Override
	public String getID() {
		return this.fileName;
	}

	@Override
	public String toString() {
		return this.sceneName.get();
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
