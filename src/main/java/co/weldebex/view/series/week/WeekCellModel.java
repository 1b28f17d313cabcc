/*
 * Holds one week-tree node: its file type, a fileName that also serves as its ID, a display name
 * kept in a StringProperty and returned by toString and getName, and a tags string. The
 * no-argument constructor makes the root directory, whose file name and display name are both
 * "root".
 */
package co.weldebex.view.series.week;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.WritableObjectValue;

import utility.node.tree.ResourceCellModel;

/**
 * 週のtreeview に適用されている
 * セルのGUIモデル
 */

public class WeekCellModel extends ResourceCellModel {

	private StringProperty sceneName = new SimpleStringProperty();
	private co.weldebex.constant.FileType fileType;
	private String fileName;
	private String tags;

	public WeekCellModel() {
		this.fileType = co.weldebex.constant.FileType.DIRECTORY;
		this.fileName = "root";
		sceneName.set("root");
	}

	public WeekCellModel(co.weldebex.constant.FileType fileType, String fileName, String sceneName) {
		this.fileType = fileType;
		this.fileName = fileName;
		this.sceneName.set(sceneName);
	}

	/**
	 * Writable so a rename writes straight into the value toString returns.
	 */
	public WritableObjectValue<String> sceneNameProperty() {
		return sceneName;
	}

	public co.weldebex.constant.FileType getFileType() {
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
		return this.sceneName.get();
	}
	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}
}
