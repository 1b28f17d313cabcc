/*
 * Value of one note tree node: its kind, a file name that also serves as its id, a display name
 * held in a property, and tags. The no-argument form makes the root, a directory whose file name
 * and display name are both "root".
 */
package co.weldebex.view.series.note;

import co.weldebex.constant.FileType;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.WritableObjectValue;

import utility.node.tree.ResourceCellModel;

public class NoteCellModel extends ResourceCellModel {
	private StringProperty sceneName = new SimpleStringProperty();
	private FileType fileType;
	private String fileName;
	private String tags;
	
	/** コンストラクタ */
	public NoteCellModel() {
		this.fileType = FileType.DIRECTORY;
		this.fileName = "root";
		this.sceneName.set("root");
	}
	
	/** コンストラクタ <br>
	 * 種別・ファイル名・表示名を指定します。
	 */
	public NoteCellModel(FileType type, String fileName, String sceneName) {
		this.fileType = type;
		this.fileName = fileName;
		this.sceneName.set(sceneName);
	}
	
	  /**
	   * Exposed as writable so a rename can set the display name in place; toString and getName
	   * then return the new name.
	   */
	  public WritableObjectValue<String> sceneNameProperty(){
	        return sceneName;
	    }
	

	public FileType getFileType() {
		return this.fileType;
	}
	
	/**
	 * The id is the file name, so setFileName also changes what getID returns.
	 */
	public String getID() {
		return this.fileName;
	}
	
	public String toString(){
		return this.sceneName.get();
	}
	
	
	/*******************************
	 * Setter & Getter
	 *******************************/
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
