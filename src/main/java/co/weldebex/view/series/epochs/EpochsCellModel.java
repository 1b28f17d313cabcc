/*
 * Value held by each node of the epochs tree: whether it is a file or a folder, the file name that
 * doubles as its ID, a display name kept in a StringProperty, and a tag string. The no-argument
 * constructor builds the root folder, whose ID and name are both "root". Tags stay null until
 * setTags is called.
 */
package co.weldebex.view.series.epochs;

import co.weldebex.constant.FileType;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.WritableObjectValue;

import utility.node.tree.ResourceCellModel;

public class EpochsCellModel extends ResourceCellModel {

  private StringProperty sceneName = new SimpleStringProperty();
  private FileType fileType;
  private String fileName;
  private String tags; //表示・格納用

  /**
   * コンストラクタ
   */
  public EpochsCellModel() {
    this.fileType = FileType.DIRECTORY;
    this.fileName = "root";
    this.sceneName.set("root");
  }

  public EpochsCellModel(FileType type, String fileName, String sceneName) {
    this.fileType = type;
    this.fileName = fileName;
    this.sceneName.set(sceneName);
  }

  /**
   * Returns the property itself, so a rename through it changes what toString and getName return.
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
    return this.sceneName.get();
  }

  public String getFileName() { return this.fileName; }

  public void setFileName(String fileName) {this.fileName = fileName; }

  public String getName() {
    return this.sceneName.get();
  }

  public String getTags() {
    return this.tags;
  }
  public void setTags(String tags) {
    this.tags = tags;
  }

}
