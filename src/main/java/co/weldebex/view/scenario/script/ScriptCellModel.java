/*
 * Holds one entry of the script tree: whether it is a file or a directory, its file name, which
 * also serves as its ID, and a display name returned by toString.
 */
package co.weldebex.view.scenario.script;

import co.weldebex.constant.FileType;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.WritableObjectValue;

import utility.node.tree.ResourceCellModel;

public class ScriptCellModel extends ResourceCellModel {
	private StringProperty scriptName = new SimpleStringProperty();// 原稿名（書き換えられる場合を想定）
	private FileType fileType; //F:ファイル D:ディレクトリ
	private String fileName;  // ファイルortディレクトリの名前

	/**
	 * The no-argument form builds the root entry, a directory whose file name and display name are
	 * both "root".
	 */
	public ScriptCellModel() {
		super();
		fileType = FileType.DIRECTORY;
		fileName = "root";
		scriptName.set("root");
	}

	public ScriptCellModel(FileType fileType, String fileName, String scriptName) {
		super();
		this.fileType = fileType;
		this.fileName = fileName;
		this.scriptName.set(scriptName);
	}

	/**
	 * The name is exposed as writable so it can change after construction.
	 */
	public WritableObjectValue<String> scriptNameProperty() {
		return scriptName;
	};

	public FileType getFileType() {
		return fileType;
	}

	@Override
	public String getID() {
		return fileName;
	}

	@Override
	public String toString() {
		return scriptName.get();
	}

	public String getFileName() {
		return fileName;
	}



}
