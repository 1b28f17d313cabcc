/*
 * Holds one row of the happening tree: its kind, its file name, which also serves as the id, its
 * display name in a property, and its tags. Renaming through sceneNameProperty changes what
 * toString and getName return.
 */
package co.weldebex.view.series.happening;

import co.weldebex.constant.FileType;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.WritableObjectValue;

import utility.node.tree.ResourceCellModel;

/**
 * ツリーセルモデル
 *
 */
public class HappeningCellModel extends ResourceCellModel {
	/** ツリーの表示名 */
	private StringProperty sceneName = new SimpleStringProperty();
	/** ファイル種 */
	private FileType fileType;
	/** ファイル名 */
	private String fileName;
	/** タグ */
	private String tags;

	/**
	 * コンストラクタ
	 */
	public HappeningCellModel(){
		// The no-argument form builds the root, a folder whose id and name are both "root".
		this.fileType = FileType.DIRECTORY;
		this.fileName = "root";
		sceneName.set("root");
	}

	/**
	 * コンストラクタ
	 */
	public HappeningCellModel(FileType fileType, String fileName, String sceneName){
		this.fileType = fileType;
		this.fileName = fileName;
		this.sceneName.set(sceneName);
	}

	/**
	 * Typed as WritableObjectValue, so through this method callers can only get and set the name.
	 */
	public WritableObjectValue<String> sceneNameProperty() {
		return sceneName;
	}

	/**
	 * ファイル種別を取得する
	 *
	 * @return FileType
	 */
	public FileType getFileType(){
		return fileType;
	}

	/**
	 * ファイル名を取得する
	 *
	 * @return ファイル名
	 */
	@Override
	public String getID(){
		// The id is the file name, so setFileName changes the id as well.
		return fileName;
	}

	/**
	 * Treeのアイテム名を取得する
	 * @return ツリーのアイテム名
	 */
	@Override
	public String toString(){
		return sceneName.get();
	}

	/**
	 * ファイル名を取得する
	 *
	 * @return ファイル名
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * ファイル名を設定する
	 *
	 * @param fileName ファイル名
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * Treeのアイテム名を取得する
	 *
	 * @return ツリー名
	 */
	public String getName() {
		return sceneName.get();
	}

	/**
	 * タグを取得する
	 *
	 * @return タグ
	 */
	public String getTags() {
		return tags;
	}

	/**
	 * タグを設定する
	 *
	 * @param tags タグ
	 */
	public void setTags(String tags) {
		this.tags = tags;
	}

}
