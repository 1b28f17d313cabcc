/*
 * Holds one theme tree node: whether it is a file or a directory, its file name, which also serves
 * as its ID, and a display name kept in a string property.
 */
package co.weldebex.view.series.theme;

import co.weldebex.constant.FileType;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.WritableObjectValue;

import utility.node.tree.ResourceCellModel;

public class ThemeCellModel extends ResourceCellModel {
			
	private StringProperty sceneName = new SimpleStringProperty();
	private FileType fileType;
	private String fileName;
	private String tags;
	
	/**
	 * The default node is the root: a directory whose file name and display name are both "root".
	 */
	public ThemeCellModel() {
		super();
		this.fileType = FileType.DIRECTORY;
		this.fileName = "root";
		this.sceneName.set("root");
	}
	
	public ThemeCellModel(
			FileType fileType,
			String fileName,
			String sceneName) {
		super();
		
		this.fileType= fileType;
		this.fileName = fileName;
		this.sceneName.set(sceneName);
	}
	
	/**
	 * Exposes the display name for writing so a rename changes it in place; toString and getName
	 * read the same value.
	 */
	public WritableObjectValue<String> sceneNameProperty() {
		return (WritableObjectValue<String>) sceneName;
	}
	
	public FileType getFileType() {
		return fileType;
	}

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

	public void setTags(String tags) {
		this.tags = tags;
	}
}
