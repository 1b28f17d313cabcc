/*
 * Holds the data behind one battle tree node: its kind (directory or file), a file name that also
 * serves as its ID, a display name kept in an observable property, and a tag string.
 */
package co.weldebex.view.series.battle;

import co.weldebex.constant.FileType;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.WritableObjectValue;

import utility.node.tree.ResourceCellModel;

/**
 *
 * battleの概要を格納するためのtreeCellのモデル
 *
 */
public class BattleCellModel extends ResourceCellModel {
	/**
	 * 表示名（シーン名）
	 */
	private StringProperty	 sceneName = new SimpleStringProperty();
	/**
	 * ファイルタイプ（ディレクトリor ファイル）
	 */
	private FileType fileType;
	/**
	 * ファイル名
	 */
	private String fileName;
	/**
	 * タグ
	 */
	private String tags;

	/**
	 * root用の引数なしコンストラクタ
	 */
	public BattleCellModel() {
		super();
		// A root is a directory whose ID and display name are both root.
		this.fileType = FileType.DIRECTORY;
		this.fileName = "root";
        this.sceneName.set("root");
	}
	/**
	 * コンストラクタ
	 * @param p_fileType ファイルタイプ（ディレクトリor ファイル）
	 * @param p_fileName ファイル名
	 * @param p_sceneName 表示名　シーン名
	 */
	public BattleCellModel(FileType p_fileType, String p_fileName,String p_sceneName) {
		super();
		this.fileType = p_fileType;
		this.fileName = p_fileName;
        this.sceneName.set(p_sceneName);
	}

	/**
	 * Exposed as a writable value so the rename menu can change the name in place; toString and
	 * getName both read from it.
	 */
	public WritableObjectValue<String> sceneNameProperty() {
		return sceneName;
	}

	public FileType getFileType() {
		return fileType;
	}

	/**
	 * 識別に使うID　今回はUUID
	 * @return fileName　UUID
	 */
	@Override
	public String getID() {
		// The file name is the identifier, so setFileName also changes the key under which drag
		// handling caches this model.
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
	/**
	 * @return tags
	 */
	public String getTags() {
		return tags;
	}
	/**
	 * @param tags セットする tags
	 */
	public void setTags(String tags) {
		this.tags = tags;
	}

}
