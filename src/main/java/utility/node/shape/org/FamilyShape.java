/*
 * A JavaFX group drawn as a white box with a title label over a divider line; it sits on an
 * ILineCanvas and keeps the IDs of the connector lines attached to it. The constructor binds the
 * rectangles, divider and handles to widthProperty and hightProperty, so one size change moves
 * them all, then installs handlers for moving and clicking. initCircle adds eight handles that
 * resize the box. The press handler stores the pointer in pX/pY and sX/sY, and every drag handler,
 * including the handles', reads and then advances pX/pY. After any move or resize, linked lines
 * are redrawn through the canvas and fireDirty is called; load and getModel copy state to and from
 * a FamilyShapeModel.
 */
package utility.node.shape.org;

import java.util.ArrayList;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.scene.Group;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Line;
import javafx.scene.shape.Rectangle;

import utility.Utility;
import utility.node.canvas.ILineCanvas;
import utility.node.common.CustomLabel;
import utility.node.shape.editor.line.ILineShape;
import utility.node.shape.editor.rect.ILineRectShape;
import utility.node.shape.editor.rect.IRectShape;
import utility.node.shape.org.dao.FamilyShapeModel;

/**
 * ファミリー用図形
 *
 */
public class FamilyShape extends Group implements ILineRectShape {

	/** キャンバス */
	private ILineCanvas canvas;

	/** 矩形 */
	private Rectangle baseRect;
	/** 選択用矩形 */
	private Rectangle selectRect;
	/** ラベル */
	private CustomLabel label;
	/**
	 * Divider under the label, fixed 18 from the top, its end bound to the width.
	 */
	private Line line;

	/** 調整用丸1 */
	private Circle circle1;
	/**
	 * Remaining handles, clockwise from the top middle: top middle, top right, right, bottom
	 * right, bottom, bottom left and left.
	 */
	private Circle circle2;
	private Circle circle3;
	private Circle circle4;
	private Circle circle5;
	private Circle circle6;
	private Circle circle7;
	private Circle circle8;

	/** UUID */
	private String uuid;

	/** 幅 */
	private DoubleProperty widthProperty;
	/** 高さ */
	private DoubleProperty hightProperty;

	/**
	 * Shown in the label, returned by getLabel, and saved as the model's note name.
	 */
	private String familyName;
	private String note;

	/**
	 * IDs of connected lines, resolved through the canvas; getRelationLine hands out this live
	 * list, and load replaces it with the model's list object.
	 */
	private ArrayList<String> lineList = new ArrayList<String>();

	/**
	 * sX/sY keep the press point for click detection; pX/pY keep the last pointer position, so
	 * each drag applies only the step since the previous event.
	 */
	private double sX = 0;
	private double sY = 0;
	private double pX = 0;
	private double pY = 0;

	/**
	 * ファミリー図形
	 *
	 * @param canvas
	 *            キャンバス
	 */
	public FamilyShape(ILineCanvas canvas) {
		this(Utility.getUUID(5), canvas);
	}

	/**
	 * ファミリー図形
	 *
	 * @param uuid
	 *            ID
	 * @param canvas
	 *            キャンバス
	 */
	public FamilyShape(String uuid, ILineCanvas canvas) {
		this.canvas = canvas;
		this.uuid = uuid;

		// 初期の幅、高さ
		widthProperty = new SimpleDoubleProperty(200);
		// Starting size 200 by 200; handle resizes apply only when the result stays above 200, so
		// a newly created shape cannot shrink below this size.
		hightProperty = new SimpleDoubleProperty(200);

		baseRect = new Rectangle();
		baseRect.setLayoutX(0);
		baseRect.setLayoutY(0);
		baseRect.widthProperty().bind(widthProperty);
		baseRect.heightProperty().bind(hightProperty);
		baseRect.setFill(Color.WHITE);
		baseRect.setStroke(Color.BLACK);
		this.getChildren().add(baseRect);

		selectRect = new Rectangle();
		selectRect.setLayoutX(0);
		selectRect.setLayoutY(0);
		selectRect.widthProperty().bind(widthProperty);
		selectRect.heightProperty().bind(hightProperty);
		selectRect.setFill(Color.TRANSPARENT);
		// Fully transparent stroke until setSelect(true) swaps in a pink highlight.
		selectRect.setStyle("-fx-stroke:  rgba(0 , 0, 0, 0)  ;");
		this.getChildren().add(selectRect);

		label = new CustomLabel("カテゴリ");
		familyName = "カテゴリ";
		label.setLeftLayout(5, 1);
		this.getChildren().add(label);

		line = new Line();
		line.setStartX(0);
		line.setStartY(18);
		line.endXProperty().bind(widthProperty);
		line.setEndY(18);
		this.getChildren().add(line);

		// When canvas.isButtonSelect() is true these handlers neither act nor consume, so the
		// event continues to the canvas.
		this.setOnMousePressed((event) -> {
			if (!canvas.isButtonSelect()) {
				pX = event.getScreenX();
				pY = event.getScreenY();
				sX = event.getScreenX();
				sY = event.getScreenY();
				event.consume();
			}
		});

		this.setOnMouseDragged((event) -> {
			if (!canvas.isButtonSelect()) {
				double dx = event.getScreenX() - pX;
				double dy = event.getScreenY() - pY;

				// Negative positions clamp to 0; pX/pY still follow the pointer, so the lost
				// distance is not applied later. Example: layoutX 3 and dx -10 give -7, which
				// becomes 0.
				double x = this.getLayoutX() + dx;
				double y = this.getLayoutY() + dy;
				if (x < 0) {
					x = 0;
				}
				if (y < 0) {
					y = 0;
				}
				// setLayout, not setLayoutX/Y, so the canvas is also asked to fit the moved box.
				this.setLayout(x, y);

				pX = event.getScreenX();
				pY = event.getScreenY();

				// 関連線を再描画
				lineRedraw();

				canvas.fireDirty();
				event.consume();
			}
		});

		this.setOnMouseClicked((event) -> {
			if (!canvas.isButtonSelect()) {
				// A release less than one pixel from the press point counts as a click and selects
				// the shape; any real drag does not.
				if (Utility.getDistance(sX, sY, event.getScreenX(),
						event.getScreenY()) < 1.0) {
					canvas.selectShape(this);
					event.consume();
				}
			}
		});

		// Handles must exist before setSelect(false), which hides every one of them.
		initCircle();
		setSelect(false);
	}

	private void initCircle() {
		// 左上の点
		circle1 = new Circle(0, 0, 7);
		circle1.setStroke(Color.BLUE);
		circle1.setFill(Color.TRANSPARENT);
		this.getChildren().add(circle1);
		circle1.setOnMouseDragged((event) -> {

			// Top-left handle: the origin moves by the drag while the size shrinks by the same
			// amount, keeping the right and bottom edges fixed. Example: layoutX 100, width 250,
			// dx 20 gives layoutX 120 and width 230; dx 60 would leave 190, so the X change is
			// skipped entirely.
			double dx = event.getScreenX() - pX;
			double dy = event.getScreenY() - pY;

			double x = this.getLayoutX() + dx;
			double y = this.getLayoutY() + dy;

			// Each axis is checked on its own, so a blocked X change does not stop the Y change.
			if (x >= 0) {
				if (widthProperty.get() - dx > 200) {
					this.setLayoutX(x);
					widthProperty.set(widthProperty.get() - dx);
				}
			}

			if (y >= 0) {
				if (hightProperty.get() - dy > 200) {
					this.setLayoutY(y);
					hightProperty.set(hightProperty.get() - dy);
				}
			}

			pX = event.getScreenX();
			pY = event.getScreenY();

			// 関連線を再描画
			lineRedraw();

			canvas.fireDirty();
			// Consuming stops the group's own drag handler from also moving the whole shape; the
			// press that set pX/pY came from the group's press handler as the event bubbled up.
			event.consume();
		});

		// 上の点
		circle2 = new Circle();
		circle2.setRadius(7);
		circle2.centerXProperty().bind(widthProperty.divide(2));
		circle2.setCenterY(0);
		circle2.setStroke(Color.BLUE);
		circle2.setFill(Color.TRANSPARENT);
		this.getChildren().add(circle2);
		circle2.setOnMouseDragged((event) -> {

			// Top handle: vertical only, same origin-and-height rule as the top-left handle.
			double dy = event.getScreenY() - pY;

			double y = this.getLayoutY() + dy;

			if (y >= 0) {
				if (hightProperty.get() - dy > 200) {
					this.setLayoutY(y);
					hightProperty.set(hightProperty.get() - dy);
				}
			}

			pY = event.getScreenY();

			// 関連線を再描画
			lineRedraw();

			canvas.fireDirty();
			event.consume();
		});

		// 右上の点
		circle3 = new Circle();
		circle3.setRadius(7);
		circle3.centerXProperty().bind(widthProperty);
		circle3.setCenterY(0);
		circle3.setStroke(Color.BLUE);
		circle3.setFill(Color.TRANSPARENT);
		this.getChildren().add(circle3);
		circle3.setOnMouseDragged((event) -> {

			double dx = event.getScreenX() - pX;
			double dy = event.getScreenY() - pY;

			double y = this.getLayoutY() + dy;

			// Right edge grows or shrinks directly with dx, the origin staying put; the top edge
			// follows the top-left rule.
			if (widthProperty.get() + dx > 200) {
				widthProperty.set(widthProperty.get() + dx);
			}

			if (y >= 0) {
				if (hightProperty.get() - dy > 200) {
					this.setLayoutY(y);
					hightProperty.set(hightProperty.get() - dy);
				}
			}

			pX = event.getScreenX();
			pY = event.getScreenY();

			// 関連線を再描画
			lineRedraw();

			canvas.fireDirty();
			event.consume();
		});

		// 右の点
		circle4 = new Circle();
		circle4.setRadius(7);
		circle4.centerXProperty().bind(widthProperty);
		circle4.centerYProperty().bind(hightProperty.divide(2));
		circle4.setStroke(Color.BLUE);
		circle4.setFill(Color.TRANSPARENT);
		this.getChildren().add(circle4);
		circle4.setOnMouseDragged((event) -> {

			double dx = event.getScreenX() - pX;

			// Right handle changes only the width.
			if (widthProperty.get() + dx > 200) {
				widthProperty.set(widthProperty.get() + dx);
			}

			pX = event.getScreenX();

			// 関連線を再描画
			lineRedraw();

			canvas.fireDirty();
			event.consume();
		});

		// 右下の点
		circle5 = new Circle();
		circle5.setRadius(7);
		circle5.centerXProperty().bind(widthProperty);
		circle5.centerYProperty().bind(hightProperty);
		circle5.setStroke(Color.BLUE);
		circle5.setFill(Color.TRANSPARENT);
		this.getChildren().add(circle5);
		circle5.setOnMouseDragged((event) -> {

			double dx = event.getScreenX() - pX;
			double dy = event.getScreenY() - pY;

			// Bottom-right handle: both sizes follow the pointer and the origin never moves.
			if (widthProperty.get() + dx > 200) {
				widthProperty.set(widthProperty.get() + dx);
			}

			if (hightProperty.get() + dy > 200) {
				hightProperty.set(hightProperty.get() + dy);
			}

			pX = event.getScreenX();
			pY = event.getScreenY();

			// 関連線を再描画
			lineRedraw();

			canvas.fireDirty();
			event.consume();
		});

		// 下の点
		circle6 = new Circle();
		circle6.setRadius(7);
		circle6.centerXProperty().bind(widthProperty.divide(2));
		circle6.centerYProperty().bind(hightProperty);
		circle6.setStroke(Color.BLUE);
		circle6.setFill(Color.TRANSPARENT);
		this.getChildren().add(circle6);
		circle6.setOnMouseDragged((event) -> {

			// Bottom handle changes only the height.
			double dy = event.getScreenY() - pY;

			if (hightProperty.get() + dy > 200) {
				hightProperty.set(hightProperty.get() + dy);
			}

			pY = event.getScreenY();

			// 関連線を再描画
			lineRedraw();

			canvas.fireDirty();
			event.consume();
		});

		// 左下の点
		circle7 = new Circle();
		circle7.setRadius(7);
		circle7.setCenterX(0);
		circle7.centerYProperty().bind(hightProperty);
		circle7.setStroke(Color.BLUE);
		circle7.setFill(Color.TRANSPARENT);
		this.getChildren().add(circle7);
		circle7.setOnMouseDragged((event) -> {

			double dy = event.getScreenY() - pY;
			// Bottom-left handle: X follows the left-edge rule, Y the bottom-edge rule.
			double dx = event.getScreenX() - pX;

			double x = this.getLayoutX() + dx;

			if (x >= 0) {
				if (widthProperty.get() - dx > 200) {
					this.setLayoutX(x);
					widthProperty.set(widthProperty.get() - dx);
				}
			}

			if (hightProperty.get() + dy > 200) {
				hightProperty.set(hightProperty.get() + dy);
			}

			pX = event.getScreenX();
			pY = event.getScreenY();

			// 関連線を再描画
			lineRedraw();

			canvas.fireDirty();
			event.consume();
		});

		// 左の点
		circle8 = new Circle();
		circle8.setRadius(7);
		circle8.setCenterX(0);
		circle8.centerYProperty().bind(hightProperty.divide(2));
		circle8.setStroke(Color.BLUE);
		circle8.setFill(Color.TRANSPARENT);
		this.getChildren().add(circle8);
		circle8.setOnMouseDragged((event) -> {

			// Left handle: origin and width change together, keeping the right edge fixed.
			double dx = event.getScreenX() - pX;

			double x = this.getLayoutX() + dx;

			if (x >= 0) {
				if (widthProperty.get() - dx > 200) {
					this.setLayoutX(x);
					widthProperty.set(widthProperty.get() - dx);
				}
			}

			pX = event.getScreenX();

			// 関連線を再描画
			lineRedraw();

			canvas.fireDirty();
			event.consume();
		});
	}

	/**
	 * 関連線を再描画
	 */
	public void lineRedraw() {
		// Each stored ID is passed to the canvas, which looks up and redraws that line.
		for (String lineUuid : lineList) {
			canvas.lineRedraw(lineUuid);
		}
	}

	/**
	 * 選択中にする
	 *
	 * @param flag
	 *            true 選択中
	 */
	@Override
	public void setSelect(boolean flag) {
		// Handles are visible and managed only while selected; the pink stroke on selectRect marks
		// the selection.
		if (flag) {
			selectRect
					.setStyle("-fx-stroke:rgba(255 , 105, 180, 0.2) ;  -fx-stroke-width: 7;");
			circle1.setVisible(true);
			circle1.setManaged(true);
			circle2.setVisible(true);
			circle2.setManaged(true);
			circle3.setVisible(true);
			circle3.setManaged(true);
			circle4.setVisible(true);
			circle4.setManaged(true);
			circle5.setVisible(true);
			circle5.setManaged(true);
			circle6.setVisible(true);
			circle6.setManaged(true);
			circle7.setVisible(true);
			circle7.setManaged(true);
			circle8.setVisible(true);
			circle8.setManaged(true);
		} else {
			selectRect.setStyle("-fx-stroke:  rgba(0 , 0, 0, 0)  ;");
			circle1.setVisible(false);
			circle1.setManaged(false);
			circle2.setVisible(false);
			circle2.setManaged(false);
			circle3.setVisible(false);
			circle3.setManaged(false);
			circle4.setVisible(false);
			circle4.setManaged(false);
			circle5.setVisible(false);
			circle5.setManaged(false);
			circle6.setVisible(false);
			circle6.setManaged(false);
			circle7.setVisible(false);
			circle7.setManaged(false);
			circle8.setVisible(false);
			circle8.setManaged(false);
		}
	}

	/**
	 * ファミリー名を設定
	 *
	 * @param familyName
	 *            ファミリー名
	 */
	public void setFamilyName(String familyName) {
		this.familyName = familyName;
		label.setText(familyName);
		// Left layout is reapplied after the text changes.
		label.setLeftLayout(5, 1);
	}

	/**
	 * ファミリー名を取得
	 *
	 * @return ファミリー名
	 */
	public String getFamilyName() {
		return familyName;
	}

	/**
	 * 備考を設定
	 *
	 * @param note
	 *            備考
	 */
	public void setNote(String note) {
		this.note = note;
	}

	/**
	 * 備考を取得
	 *
	 * @return 備考
	 */
	public String getNote() {
		return note;
	}

	/**
	 * FamilyShapeModelからロード
	 *
	 * @param model
	 *            FamilyShapeModel
	 */
	public void load(FamilyShapeModel model) {
		// Replaces the ID and all sizes as stored; the 200 minimum of the handles does not apply
		// here, and the label's left layout is not reapplied.
		this.uuid = model.getUuid();
		this.setLayoutX(model.getPosX());
		this.setLayoutY(model.getPosY());
		this.widthProperty.set(model.getWidth());
		this.hightProperty.set(model.getHight());
		this.familyName = model.getNoteName();
		this.label.setText(familyName);
		this.note = model.getNote();
		this.lineList = model.getLineList();
	}

	/**
	 * FamilyShapeModelを取得
	 *
	 * @return FamilyShapeModel
	 */
	public FamilyShapeModel getModel() {

		// The model receives the lineList object itself, not a new list.
		FamilyShapeModel model = new FamilyShapeModel();

		model.setUuid(uuid);
		model.setPosX(this.getLayoutX());
		model.setPosY(this.getLayoutY());
		model.setWidth(this.widthProperty.get());
		model.setHight(this.hightProperty.get());
		model.setNoteName(familyName);
		model.setNote(note);
		model.setLineList(lineList);

		return model;
	}

	/**
	 * UUIDを取得
	 *
	 * @return UUIDを返す
	 */
	@Override
	public String getUuid() {
		return uuid;
	}

	/**
	 * ラベルを取得
	 *
	 * @return ラベルを返す
	 */
	@Override
	public String getLabel() {
		return familyName;
	}

	@Override
	public void setLayout(double x, double y) {
		this.setLayoutX(x);
		this.setLayoutY(y);
		// Canvas size requested is the box's bottom-right corner: layout 300,50 with size 200,250
		// asks for 500 by 300.
		canvas.setCanvasSize(x + widthProperty.get(), y + hightProperty.get());
	}

	/**
	 * 横幅
	 *
	 * @return 横幅
	 */
	@Override
	public double getWidth() {
		return widthProperty.get();
	}

	/**
	 * 高さ
	 *
	 * @return 高さ
	 */
	@Override
	public double getHight() {
		return hightProperty.get();
	}

	@Override
	public ArrayList<String> getRelationLine() {
		return lineList;
	}

	@Override
	public void addLine(String lineUuid) {
		lineList.add(lineUuid);
	}

	@Override
	public void removeLine(String lineUuid) {
		// ArrayList.remove(Object) drops only the first matching ID.
		lineList.remove(lineUuid);
	}

	@Override
	public void overShape() {
		// Hover highlight, undone by exited.
		baseRect.setFill(Color.AQUAMARINE);
	}

	@Override
	public void exited() {
		baseRect.setFill(Color.WHITE);
	}

	@Override
	public boolean contains(double x, double y) {
		// x and y are in the parent's coordinates and are shifted into this group's space.
		// Example: layout 100,100 and point 150,110 test 50,10 on baseRect.
		return baseRect.contains(x - this.getLayoutX(), y - this.getLayoutY());
	}

	@Override
	public boolean intersects(IRectShape shape) {
		// Both boxes are compared by layout position and stored size in parent coordinates; any
		// transform on either node is not considered.
		Rectangle rect = new Rectangle(this.getLayoutX(), this.getLayoutY(),
				this.getWidth(), this.getHight());
		return rect.intersects(shape.getLayoutX(), shape.getLayoutY(),
				shape.getWidth(), shape.getHight());
	}

	@Override
	public boolean isLine(String targetUuid) {
		// True when any linked line joins this shape and the target in either direction; IDs the
		// canvas cannot resolve are skipped.
		for (String lineUuid : lineList) {
			ILineShape line = canvas.getLine(lineUuid);
			if (line == null) {
				continue;
			}
			if (this.uuid.equals(line.getSourceShapeID())
					&& targetUuid.equals(line.getTargetShapeID())) {
				return true;
			}
			if (targetUuid.equals(line.getSourceShapeID())
					&& this.uuid.equals(line.getTargetShapeID())) {
				return true;
			}
		}
		return false;
	}

}
