/*
 * Holds one node of the world tree: its type, its file name (which serves as the node's ID) and an
 * observable display name. The no-argument constructor makes the root directory, named "root".
 */
package co.weldebex.view.series.world;

import co.weldebex.constant.FileType;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.WritableObjectValue;

import utility.node.tree.ResourceCellModel;

public class WorldCellModel extends ResourceCellModel {
    /** 名前 */
    private StringProperty sceneName = new SimpleStringProperty();
    /** タイプ */
    private FileType fileType;

    /** ファイル名 */
    private String fileName;
    /** タグ */
    private String tags;

    public WorldCellModel() {
        this.fileType = FileType.DIRECTORY;
        this.fileName = "root";
        sceneName.set("root");
    }

    public WorldCellModel(FileType fileType, String fileName, String txt) {
        this.fileType = fileType;
        this.fileName = fileName;
        this.sceneName.set(txt);
    }

    /**
     * Returned as a writable value so a rename can set the name in place; toString and getName
     * read the same property.
     */
    public WritableObjectValue<String> sceneNameProperty() {
        return sceneName;
    }

    public FileType getFileType() {
        return fileType;
    }

    @Override
    public String getID() {
        // The file name doubles as the ID: it is the drag cache key and the key for finding,
        // deleting and inserting items in the tree.
        return fileName;
    }

    @Override
    public String toString() {
        // WorldCell shows this text as a directory's name.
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
