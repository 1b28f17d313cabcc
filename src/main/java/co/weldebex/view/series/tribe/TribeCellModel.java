/*
 * Value for one tribe tree node: its type, a file name that doubles as the node's ID, and a
 * display name held in a string property so it can be renamed in place. toString() returns the
 * display name, which TribeCell shows for directories.
 */
package co.weldebex.view.series.tribe;

import co.weldebex.constant.FileType;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.WritableObjectValue;

import utility.node.tree.ResourceCellModel;

public class TribeCellModel extends ResourceCellModel {

    private StringProperty sceneName = new SimpleStringProperty();

    private FileType fileType;

    private String fileName;

    /** タグ文字列 */
    private String tags;

    /**
     * Represents the tree root: a directory whose ID and display name are both "root".
     */
    public TribeCellModel() {
        super();
        this.fileType = FileType.DIRECTORY;
        this.fileName = "root";
        this.sceneName.set("root");
    }

    public TribeCellModel(FileType fileType, String fileName, String sceneName) {
        super();
        this.fileType = fileType;
        this.fileName = fileName;
        this.sceneName.set(sceneName);
    }

    /**
     * Exposed as writable so that TribeCell's rename can change the name that toString() and
     * getName() return.
     */
    public WritableObjectValue<String> sceneNameProperty() {
        return this.sceneName;
    }

    public FileType getFileType() {
        return this.fileType;
    }

    @Override
    public String getID() {
        return this.fileName;
    }

    @Override
    public String toString() {
        return this.sceneName.get();
    }

    public String getFileName() {
        return this.fileName;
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
