/*
 * Holds what the ideology tree shows for one node: its kind, its ID (the file name), an observable
 * display name and a tag string. toString and getName both return the display name, so renaming
 * through sceneNameProperty changes what the tree displays.
 */
package co.weldebex.view.series.ideology;

import co.weldebex.constant.FileType;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.WritableObjectValue;

import utility.node.tree.ResourceCellModel;

/**
 *  A model allows to store information related to the cell. <br>
 *  セルのアイテム情報を保持するモデル
 */
public class IdeologyCellModel extends ResourceCellModel {

    /** ツリーに表示される名前 */
    private StringProperty sceneName = new SimpleStringProperty();

    /** ファイルの種類 */
    private FileType fileType;

    /** ファイル名(ID) */
    private String fileName;

    /** 検索タグ */
    private String tags;


    /**
     * ファイル以外に使用する場合は以下のメソッドを使用する
     */
    public IdeologyCellModel() {
        // The no-argument form describes the tree root: a directory whose ID and display name are
        // both "root".
        fileType = FileType.DIRECTORY;
        fileName = "root";
        sceneName.set("root");
    }

    /**
     * コンストラクタはファイルの種類、ファイルの名前、シーン名を受け取ります。
     *
     * @param fileType
     *            ファイルの種類
     * @param Id
     *            ファイルの名前
     * @param sceneName
     *            表示する名前
     */
    public IdeologyCellModel(FileType fileType, String Id, String sceneName) {
        this.fileType = fileType;
        this.fileName = Id;
        this.sceneName.set(sceneName);
    }

    /** @return シーン名のオブジェクト. */
    public WritableObjectValue<String> sceneNameProperty() {
        // Exposed as a writable value so that callers can rename the node; toString reads the same
        // property.
        return sceneName;
    }

    /** @return このモデルのタイプ */
    public FileType getFileType() {
        return fileType;
    }

    /** @return 内部ファイルの名前 */
    @Override
    public String getID() {
        // The ID is the file name field, so getID and getFileName always return the same value.
        return fileName;
    }

    /** @return ツリービューに表示されるテキスト */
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
