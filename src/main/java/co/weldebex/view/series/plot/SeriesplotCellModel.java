/*
 * Holds one node of the series plot tree: its file or directory type, the file name that serves as
 * its ID, an optional tag string, and a display name in a StringProperty that renaming sets and
 * toString returns.
 */
package co.weldebex.view.series.plot;

import co.weldebex.constant.FileType;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.WritableObjectValue;

import utility.node.tree.ResourceCellModel;

public class SeriesplotCellModel extends ResourceCellModel {
    private StringProperty sceneName = new SimpleStringProperty();
    private FileType fileType;
    private String fileName;
    private String tags;

    /**
     * The default node is a directory whose file name, and so its ID, and display name are both
     * "root".
     */
    public SeriesplotCellModel() {
        this.fileType = FileType.DIRECTORY;
        this.fileName = "root";
        this.sceneName.set(this.fileName);
    }

    public SeriesplotCellModel(FileType fileType, String fileName, String Name) {
        this.fileType = fileType;
        this.fileName = fileName;
        sceneName.set(Name);
    }

    /**
     * The WritableObjectValue return type offers callers only get and set on the name.
     */
    public WritableObjectValue<String> sceneNameProperty() {
        return sceneName;
    }

    public FileType getFileType() {
        return fileType;
    }

    @Override
    public String getID() {
        return this.fileName;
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
