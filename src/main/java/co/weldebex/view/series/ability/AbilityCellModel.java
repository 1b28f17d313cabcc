/*
 * Models one node of the ability tree: its type, a file name that also serves as its ID, a display
 * name held in a writable property, and optional tags. The no-argument constructor builds the root
 * directory, whose file name and display name are both "root". Renaming goes through
 * sceneNameProperty, and toString and getName then return the new display name.
 */
package co.weldebex.view.series.ability;

import co.weldebex.constant.FileType;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.WritableObjectValue;

import utility.node.tree.ResourceCellModel;

/** TreeView の 1つの Cell に相当するモデルオブジェクト・クラス． */
public class AbilityCellModel extends ResourceCellModel {

    /** シーン名 **/
    private StringProperty sceneName = new SimpleStringProperty();

    /** ファイルタイプ **/
    private FileType fileType;

    /** ファイル名 */
    private String fileName;

    /** タグ */
    private String tags;

    /**
     * {@link AbilityCellModel} オブジェクトを生成します．
     */
    public AbilityCellModel() {
        // The root is always a directory, and its file name doubles as its ID through getID.
        fileType = FileType.DIRECTORY;
        this.fileName = "root";
        this.sceneName.set("root");
    }

    /**
     * {@link AbilityCellModel} オブジェクトを生成します．
     * 
     * @param fileType
     * @param fileName
     * @param name
     */
    public AbilityCellModel(FileType fileType, String fileName, String name) {
        this.fileType = fileType;
        this.fileName = fileName;
        this.sceneName.set(name);
    }

    /**
     * The property is returned as writable so that a rename in AbilityCell changes what toString
     * and getName return.
     */
    public WritableObjectValue<String> sceneNameProperty() {
        return sceneName;
    }

    /**
     * @return filetype
     */
    public FileType getFileType() {
        return fileType;
    }

    @Override
    public String getID() {
        // The file name is the ID used for the drag cache, the dragboard and the tree operations
        // in AbilityCell, so it should be unique within a tree.
        return fileName;
    }

    @Override
    public String toString() {
        // The tree view and AbilityCell show this value as the node's name.
        return this.sceneName.get();
    }

    /**
     * @return fileName
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * @param fileName
     *            セットする fileName
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * @return sceneName
     */
    public String getName() {
        return this.sceneName.get();
    }

    /**
     * @return tags
     */
    public String getTags() {
        return tags;
    }

    /**
     * @param tags
     *            セットする tags
     */
    public void setTags(String tags) {
        this.tags = tags;
    }
}
