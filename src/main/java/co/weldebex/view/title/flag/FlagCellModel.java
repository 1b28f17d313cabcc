/*
 * Holds the value of one flag tree node: whether it is a folder or a file, its file name, which
 * also serves as its ID, a display name kept in a string property, and a tags string.
 */
package co.weldebex.view.title.flag;

import co.weldebex.constant.FileType;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.WritableObjectValue;

import utility.node.tree.ResourceCellModel;

public class FlagCellModel extends ResourceCellModel {
	private StringProperty sceneName = new SimpleStringProperty();
	private FileType fileType;
	private String fileName;
	private String tags;

	/**
	 * 作成
	 */
	public FlagCellModel() {
		super();
		// The no-argument form builds the tree's root folder, whose ID and display name are both
		// root.
		this.fileType = FileType.DIRECTORY;
		this.fileName = "root";
		this.sceneName.set("root");
	}

	/**
	 * コンストラクタ
	 * @param fileType
	 * @param FileName
	 * @param sceneName
	 */
	public FlagCellModel(FileType fileType, final String FileName, final String sceneName) {
		this.fileType = fileType;
		this.fileName = FileName;
		this.sceneName.set(sceneName);
	}

	/**
	 * Returned as writable so the rename menu can change the name in place; toString and getName
	 * read this same property, so the new name shows up wherever the model is displayed.
	 */
	public WritableObjectValue<String> sceneNameProperty() {
		return this.sceneName;
	}

	/**
	 * ファイルタイプを取得
	 * @return fileType
	 */
	public FileType getFileType() {
		return fileType;
	}


	/**
	 * @return fileName
	 */
	@Override
	public String getID() {
		return fileName;
	}

	@Override
	public String toString() {
		return sceneName.get();
	}

	/**
	 * ファイル名称を取得
	 * @return ファイル名称
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * ファイル名称を設定
	 * @param fileName ファイル名称
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * フラグ名を取得
	 * @return 　フラグ名
	 */
	public String getName() {
		return sceneName.get();
	}

	/**
	 * タグを取得
	 * @return　タグ
	 */
	public String getTags() {
		return tags;
	}

	/**
	 * タグを設定
	 * @param tags　タグ
	 */
	public void setTags(String tags) {
		this.tags = tags;
	}
}
