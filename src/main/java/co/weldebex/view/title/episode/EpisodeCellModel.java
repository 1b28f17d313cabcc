/*
 * Holds one node of the episode tree: its type (file or directory), a file name that serves as the
 * node's ID, a display name kept in a JavaFX string property, and a tag string. The no-argument
 * form builds the root node, a directory with file name and display name both "root"; toString
 * returns the display name, so tree cells and savers show and store that name.
 */
package co.weldebex.view.title.episode;

import co.weldebex.constant.FileType;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.WritableObjectValue;

import utility.node.tree.ResourceCellModel;

public class EpisodeCellModel extends ResourceCellModel{

	private StringProperty sceneName = new SimpleStringProperty();
	private FileType fileType;					//ファイル種別
	private String fileName;					//ファイル名
	private String tags;

	public EpisodeCellModel(){
		super();
		this.fileType = FileType.DIRECTORY;
		this.fileName = "root";
		sceneName.set("root");
	}

	/**
	 * コンストラクタ
	 * @param fileType ファイル種別
	 * @param fileName ファイル名
	 * @param sceneName 場面名
	 */
	public EpisodeCellModel(FileType fileType, String fileName, String sceneName){
		super();
		this.fileType = fileType;
		this.fileName = fileName;
		this.sceneName.set(sceneName);
	}

	/**
	 * Exposes the name property as writable, so the rename menu can change what toString returns.
	 */
	public WritableObjectValue<String> sceneNameProperty(){
		return (WritableObjectValue<String>) sceneName;
	}

	public FileType getFileType(){
		return this.fileType;
	}

	@Override
	public String getID(){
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

	public String getName(){
		return sceneName.get();
	}

	public String getTags() {
		return this.tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}
}
