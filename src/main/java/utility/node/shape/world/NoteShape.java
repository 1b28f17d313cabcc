/*
 * Shows a note node on a canvas as a 40 by 40 box with a white base rectangle, a selection overlay
 * and a label, and keeps a note name and note text on the shape. Mouse press records the screen
 * point; each drag moves the group by the change since the last event, held at zero or above, and
 * routes the move through setLayout so canvas.fireDirty is called. save copies the id, layout
 * position, name and text into a NoteShapeModel, and load reads the same fields back. Size is
 * fixed and not saved.
 */
package utility.node.shape.world;

import javafx.scene.Group;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

import utility.Utility;
import utility.node.canvas.ICanvas;
import utility.node.common.CustomLabel;
import utility.node.shape.editor.rect.IRectShape;
import utility.node.shape.world.dao.NoteShapeModel;

/**
 * ノート形状クラス
 *
 */
public class NoteShape extends Group implements IRectShape {

  private ICanvas canvas;

  /** UUID */
  private String uuid;

  private double width = 40;
  private double hight = 40;

  /** 形状 */
  private Rectangle baseRect;
  private Rectangle selectRect;

  /** ラベル */
  private CustomLabel label;

  /** メモの名前（タイトル）情報。 */
  private String noteName;

  /** メモ。 */
  private String note;

  /**
   * Last screen position seen by the press or drag handler, the reference for the next delta.
   */
  private double pX = 0;
  private double pY = 0;

  /**
   * コンストラクタ
   *
   * @param canvas キャンバス
   */
  public NoteShape(ICanvas canvas) {
    this(Utility.getUUID(5), canvas);
  }

  /**
   * コンストラクタ
   *
   * @param uuid UUID
   * @param canvas キャンバス
   */
  public NoteShape(String uuid, ICanvas canvas) {
    this.canvas = canvas;
    this.uuid = uuid;

    /** 形状 */
    baseRect = new Rectangle(0, 0, width, hight);
    baseRect.setFill(Color.WHITE);
    baseRect.setStroke(Color.BLACK);
    this.getChildren().add(baseRect);

    /** 選択用 */
    selectRect = new Rectangle(0, 0, width, hight);
    selectRect.setFill(Color.TRANSPARENT);
    selectRect.setStyle("-fx-stroke:  rgba(0 , 0, 0, 0)  ;");
    this.getChildren().add(selectRect);

    /** ラベル */
    label = new CustomLabel("ノート");
    label.setLabelNodeCenter(20, 15);
    this.getChildren().add(label);

    this.setOnMousePressed(event -> {
      pX = event.getScreenX();
      pY = event.getScreenY();
      event.consume();
    });

    this.setOnMouseDragged(event -> {

      // Screen coordinates are used so the delta does not change as the group moves under the
      // pointer; e.g. press at (10,10) then drag to (14,7) moves the box by (4,-3).
      double dx = event.getScreenX() - pX;
      double dy = event.getScreenY() - pY;

      double newX = this.getLayoutX() + dx;
      double newY = this.getLayoutY() + dy;
      if (newX < 0) {
        newX = 0;
      }
      if (newY < 0) {
        newY = 0;
      }

      this.setLayout(newX, newY);

      // Updated after every move, including clamped ones, so each delta counts only movement since
      // the last event.
      pX = event.getScreenX();
      pY = event.getScreenY();
      event.consume();
    });

  }

  /**
   * 表示座標を設定する。
   *
   * @param x X座標 @param y Y座標
   */
  @Override
  public void setLayout(double x, double y) {
    setLayoutX(x);
    setLayoutY(y);
    // Called on every drag step, so the canvas hears about each intermediate position, not just
    // the final one.
    canvas.fireDirty();

  }

  /**
   * 選択状態* @param select 選択有無
   */
  @Override
  public void setSelect(boolean select) {
    if (select) {
      selectRect.setStyle("-fx-stroke:rgba(255 , 105, 180, 0.2) ;  -fx-stroke-width: 7;");
    } else {
      selectRect.setStyle("-fx-stroke:  rgba(0 , 0, 0, 0)  ;");
    }
  }

  /**
   * ノードモデルから本ノードを読み込む。
   *
   * @param model ノードモデル */
  public void load(NoteShapeModel model) {
    this.uuid = model.getUuid();
    // Layout is set directly, so unlike a drag this raises no fireDirty.
    this.setLayoutX(model.getX());
    this.setLayoutY(model.getY());
    this.noteName = model.getNoteName();
    this.note = model.getNote();
  }


  /**
   * メモ名前を取得します。
   *
   * @return メモ名前 */
  public String getNoteName() {
    return noteName;
  }

  /**
   * メモを取得します。
   *
   * @return メモ */
  public String getNote() {
    return note;
  }

  /**
   * メモを設定します。
   *
   * @param note メモ
   */
  public void setNote(String note) {
    this.note = note;
  }

  /**
   * メモ名前を設定します。
   *
   * @param noteName メモ名前 */
  public void setNoteName(String noteName) {
    this.noteName = noteName;
  }

  /**
   * 本ノード情報をノードモデルで保存する。
   *
   * @return ノードモデル */
  public NoteShapeModel save() {
    // Name and text are copied as the shape holds them, including null if neither was loaded or
    // set.
    NoteShapeModel model = new NoteShapeModel();
    model.setUuid(this.uuid);
    model.setX(this.getLayoutX());
    model.setY(this.getLayoutY());
    model.setNoteName(this.noteName);
    model.setNote(this.note);

    return model;
  }

  @Override
  public boolean contains(double x, double y) {
    // Only the base rectangle decides containment, using coordinates local to this group.
    return this.baseRect.contains(x, y);
  }

  @Override
  public String getUuid() {
    return this.uuid;
  }

  @Override
  public double getWidth() {
    return this.width;
  }

  @Override
  public double getHight() {
    return this.hight;
  }
}
