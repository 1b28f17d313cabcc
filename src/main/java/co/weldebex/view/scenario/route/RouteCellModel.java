/*
 * Holds one node of the route tree: whether it is a directory or a file, its identifier (kept in
 * fileName), its display name in an observable property, and a tags string. The no-argument
 * constructor builds the root node.
 */
package co.weldebex.view.scenario.route;

import co.weldebex.constant.FileType;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.WritableObjectValue;

import utility.node.tree.ResourceCellModel;

public class RouteCellModel extends ResourceCellModel {

	private StringProperty routeName = new SimpleStringProperty();
	private FileType fileType;
	private String fileName;
	private String tags;

	/**
	 * The root is a directory whose identifier and name are both "root", which matches the parent
	 * key that RouteTreeDAO writes for top-level rows.
	 */
	public RouteCellModel() {
		fileType = FileType.DIRECTORY;
		fileName = "root";
		routeName.set("root");
	}

	public RouteCellModel(final FileType fileType, final String fileName,
			final String name) {
		this.fileType = fileType;
		this.fileName = fileName;
		this.routeName.set(name);
	}

	public WritableObjectValue<String> routeNameProperty() {
		return routeName;
	}

	public FileType getFileType() {
		return fileType;
	}

	/**
	 * fileName doubles as the node's ID, and RouteTreeDAO stores it as the row identifier.
	 */
	@Override
	public String getID() {
		return this.fileName;
	}

	@Override
	public String toString() {
		return routeName.get();
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(final String fileName) {
		this.fileName = fileName;
	}

	public String getName() {
		return this.routeName.get();
	}

	public String getTags() {
		return tags;
	}

	public void setTags(final String tags) {
		this.tags = tags;
	}
}
