package co.weldebex.view.scenario.completion;

import co.weldebex.constant.FileType;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.WritableObjectValue;

import utility.node.tree.ResourceCellModel;

/**
 * Tree value for the completion view: a FILE or DIRECTORY entry whose file name serves as its ID
 * and whose script name is what toString shows. The no-argument constructor builds the root
 * directory, with "root" as both file name and script name.
 */
public class CompletionCellModel extends ResourceCellModel {

	private StringProperty scriptName = new SimpleStringProperty();
	private FileType fileType;
	private String fileName;

	public CompletionCellModel() {
		fileType = FileType.DIRECTORY;
		fileName = "root";
		scriptName.set("root");
	}

	public CompletionCellModel(FileType fileType, String fileName,
			String scriptName) {
		this.fileType = fileType;
		this.fileName = fileName;
		this.scriptName.set(scriptName);
	}

	// 台本ファイル名を返す
	public WritableObjectValue<String> scriptNameProperty() {
		return scriptName;
	}

	// ファイルタイプで返す
	public FileType getFileType() {
		return fileType;
	}

	// ファイル名で返す
	@Override
	public String getID() {
		// The file name is the key the cell uses on the dragboard and in the drag cache.
		return fileName;
	}

	@Override
	public String toString() {
		return scriptName.get();
	}

	// ファイル名を返す
	public String getFileName() {
		return fileName;
	}
}
