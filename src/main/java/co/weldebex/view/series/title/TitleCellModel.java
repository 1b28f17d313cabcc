/*
 * Holds one title-tree entry: its kind, directory or file, a file name that also serves as its ID,
 * and an observable title that toString returns for display. The no-argument constructor makes a
 * root directory entry with "root" as both its name and its title.
 */
package co.weldebex.view.series.title;

import co.weldebex.constant.FileType;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import utility.node.tree.ResourceCellModel;

public class TitleCellModel extends ResourceCellModel {

	// ファイルのタイプ
	private FileType fileType;

	// ファイル名
	private String fileName;

	// タイトル名
	private StringProperty titleName = new SimpleStringProperty();

	public TitleCellModel() {
		this.fileType = FileType.DIRECTORY;
		this.fileName = "root";
		this.titleName.set("root");
	}

	/**
	 * assign data
	 *
	 * @param fileName
	 *            source filename
	 */
	public TitleCellModel(final FileType fileType, final String fileName, final String title) {
		super();

		this.fileType = fileType;
		this.fileName = fileName;
		this.titleName.set(title);
	}

	public StringProperty titleNameProperty() {
		return this.titleName;
	}

	@Override
	public String getID() {
		// Drag-and-drop and the shared cache key on this value, so changing the title never
		// changes the ID.
		return fileName;
	}

	@Override
	public String toString() {
		return this.titleName.get();
	}

	public String getFileName() {
		return this.fileName;
	}

	/**
	 * ディレクトリかファイルかの種別を返す
	 */
	public FileType getFileType() {
		return this.fileType;
	}
}
