/*
 * Holds what one character tree node shows: its kind, its display name, its tags and a file name
 * that doubles as its ID.
 */
package co.weldebex.view.series.character;

import co.weldebex.constant.FileType;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.WritableObjectValue;

import utility.node.tree.ResourceCellModel;

/**
 * キャラクターツリーのセル用データクラス
 *
 */
public class CharacterCellModel extends ResourceCellModel {

	/** 表示名 */
	private StringProperty sceneName = new SimpleStringProperty();

	/** ファイルタイプ */
	private FileType fileType;

	/** テンプレートタグ */
	private String tags;

	/** ファイル名 */
	private String fileName;

	/**
	 * ディレクトリ時に作成
	 */
	public CharacterCellModel() {
		// Builds the directory node used as the root, whose ID and display name are both root.
		this.fileType = FileType.DIRECTORY;
		this.fileName = "root";
		this.sceneName.set("root");
	}

	/**
	 * ファイル、ディレクトリを生成
	 *
	 * @param type
	 * @param file
	 *            ファイルの場合一時ファイル名 ディレクトリはUUID
	 * @param name
	 */
	public CharacterCellModel(FileType type, String file, String name) {
		this.fileType = type;
		this.fileName = file;
		this.sceneName.set(name);
	}

	/**
	 * Exposes the name for writing, as the rename menu does; toString and getName read the same
	 * value.
	 */
	public WritableObjectValue<String> sceneNameProperty() {
		return this.sceneName;
	}

	public FileType getFileType() {
		return this.fileType;
	}

	@Override
	public String getID() {
		// The ID is the file name, so setFileName also changes the key under which drag and drop
		// caches this model.
		return this.fileName;
	}

	@Override
	public String toString() {
		return this.sceneName.get();
	}

	/**
	 * ファイル名(拡張子を除く)を取得
	 *
	 * @return
	 */
	public String getFileName() {
		return this.fileName;
	}

	/**
	 * ファイル名(拡張子を除く)を設定
	 * @param fileName
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getName() {
		return this.sceneName.get();
	}

	public String getTags() {
		return this.tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

}
