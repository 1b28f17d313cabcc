/*
 * Holds the three display strings for one series row as JavaFX string properties, each set once in
 * the constructor.
 */
package co.weldebex.view.home;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import utility.node.tree.ResourceCellModel;

public class SeriesCellModel extends ResourceCellModel {
  private StringProperty seriesName;
  private StringProperty updateTime;
  private StringProperty comment;

  /**
   * コンストラクタ
   */
  public SeriesCellModel(String seriesName, String updateTime, String comment) {
    // 変数定義
    this.seriesName = new SimpleStringProperty();
    this.updateTime = new SimpleStringProperty();
    this.comment = new SimpleStringProperty();

    // 引数セット
    this.seriesName.set(seriesName);
    this.updateTime.set(updateTime);
    this.comment.set(comment);
  }

  public StringProperty seriesNameProperty() {
    return this.seriesName;
  }

  public StringProperty commentProperty() {
    return this.comment;
  }

  public StringProperty updateTimeProperty() {
    return this.updateTime;
  }

  /**
   * シリーズ名をIDとして返す
   */
  @Override
  public String getID() {
    // The series name serves as the identifier, so two entries with the same name share an ID.
    return this.seriesName.get();
  }

  @Override
  public String toString() {
    // Lets default list rendering and debugging output show the series name.
    return this.seriesName.get();
  }
}
