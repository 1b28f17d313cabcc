/*
 * Draws a draggable, resizable rectangle with a centred text label on a line canvas, and keeps the
 * ids of the lines attached to it. Width and height live in two DoubleProperty values. The base
 * rectangle, the selection outline and the handle positions are bound to them, so setting them
 * resizes everything at once. A mouse press records screen coordinates. Dragging the body moves
 * the group, and each of eight handle circles resizes from its side or corner. Every move or
 * resize redraws attached lines and marks the canvas dirty. load and getModel copy state from and
 * to a TelaShapeModel.
 */
package utility.node.shape.org;

import co.weldebex.dao.common.CharListModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.scene.Group;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Rectangle;

import utility.Utility;
import utility.node.canvas.ILineCanvas;
import utility.node.common.CustomLabel;
import utility.node.shape.editor.line.ILineShape;
import utility.node.shape.editor.rect.ILineRectShape;
import utility.node.shape.editor.rect.IRectShape;
import utility.node.shape.org.dao.TelaShapeModel;

public class TelaShape extends Group implements ILineRectShape {

	private ILineCanvas canvas;

	private Rectangle baseRect;
	private Rectangle selectRect;
	/**
	 * Starting size and also the lower bound for handle resizing: a handle drag is applied only if
	 * the resulting width or height stays strictly greater than these values.
	 */
	private double initWidth = 70;
	private double initHight = 50;

	private CustomLabel label;

	private Circle circle1;
	private Circle circle2;
	private Circle circle3;
	private Circle circle4;
	private Circle circle5;
	private Circle circle6;
	private Circle circle7;
	private Circle circle8;

	private String uuid;
	/**
	 * Every node that follows the shape's size is bound to these two properties, so only these
	 * properties need to be changed.
	 */
	private DoubleProperty widthProperty;
	private DoubleProperty hightProperty;

	private String telaName;
	private String note;

	/**
	 * Ids of the lines connected to this shape, resolved through the canvas when redrawing or
	 * checking connections; load replaces this list with the model's list.
	 */
	private ArrayList<String> lineList = new ArrayList<String>();
	private LinkedHashMap<String, CharListModel> charListModel = new LinkedHashMap<String, CharListModel>();

	// マウスクリックイベント用
	private double sX = 0;
	/**
	 * Screen position at mouse press, compared on click to tell a click from a drag.
	 */
	private double sY = 0;

	// マウスドラッグイベント用
	private double pX = 0;
	/**
	 * Last screen position seen, updated after each drag step so that dx and dy are increments.
	 * The body drag and all handles share it; press events on a handle bubble up to the group's
	 * press handler, which sets it.
	 */
	private double pY = 0;

	public TelaShape(ILineCanvas canvas) {
		this(Utility.getUUID(6), canvas);
	}

	public TelaShape(String uuid, ILineCanvas canvas) {
		this.canvas = canvas;

		this.uuid = uuid;

		widthProperty = new SimpleDoubleProperty(initWidth);
		hightProperty = new SimpleDoubleProperty(initHight);

		baseRect = new Rectangle();
		baseRect.setLayoutX(0);
		baseRect.setLayoutY(0);
		baseRect.widthProperty().bind(widthProperty);
		baseRect.heightProperty().bind(hightProperty);
		baseRect.setFill(Color.WHITE);
		baseRect.setStroke(Color.BLACK);
		getChildren().add(baseRect);

		selectRect = new Rectangle();
		selectRect.setLayoutX(0);
		selectRect.setLayoutY(0);
		selectRect.widthProperty().bind(widthProperty);
		selectRect.heightProperty().bind(hightProperty);
		selectRect.setFill(Color.TRANSPARENT);

		// A fully transparent stroke hides the selection outline until setSelect(true) restyles
		// it.
		selectRect.setStyle("-fx-stroke:  rgba(0 , 0, 0, 0)  ;");
		getChildren().add(selectRect);

		label = new CustomLabel("組織");
		this.telaName = "組織";
		// The label is positioned once rather than bound, so every later size or text change must
		// re-centre it.
		label.setCenterLayout(widthProperty.get() / 2, hightProperty.get() / 2);

		getChildren().add(label);

		setOnMousePressed(event -> {
			// In the canvas's button-select mode nothing is recorded or consumed, so the event
			// reaches other handlers.
			if (!canvas.isButtonSelect()) {
				pX = event.getScreenX();
				pY = event.getScreenY();

				sX = event.getScreenX();
				sY = event.getScreenY();
				event.consume();
			}
		});

		setOnMouseDragged(event -> {
			if (!canvas.isButtonSelect()) {
				// Example: with layoutX 40, a drag from screen x 300 to 305 gives dx 5 and newX
				// 45.
				double dx = event.getScreenX() - pX;
				double dy = event.getScreenY() - pY;

				double newX = getLayoutX() + dx;
				double newY = getLayoutY() + dy;

				// Clamp at zero so the shape cannot be dragged left of or above the canvas origin.
				if (newX < 0) {
					newX = 0;
				}
				if (newY < 0) {
					newY = 0;
				}

				// setLayout is used instead of setLayoutX/Y so the canvas grows to hold the
				// shape's new right and bottom edges.
				setLayout(newX, newY);

				pX = event.getScreenX();
				pY = event.getScreenY();

				lineRedraw();
				canvas.fireDirty();

				event.consume();
			}
		});

		setOnMouseClicked(event -> {
			if (!canvas.isButtonSelect()) {
				// A distance under one pixel between press and click means no movement, so a drag
				// of a pixel or more does not select the shape.
				if (Utility.getDistance(sX, sY, event.getScreenX(), event.getScreenY()) < 1) {
					canvas.selectShape(this);

					event.consume();
				}
			}
		});

		// 周囲の丸
		initCircle();

		setSelect(false);

	}

	/**
	 * Builds eight handles of radius 7 at the corners and edge midpoints. Their centres are bound
	 * to the size properties, except coordinates fixed at zero on the top and left edges. Handle
	 * drags do not check the canvas's button-select mode.
	 */
	private void initCircle() {
		// 左上
		circle1 = new Circle(0, 0, 7);
		circle1.setStroke(Color.BLUE);
		circle1.setFill(Color.TRANSPARENT);
		getChildren().add(circle1);

		// The top-left handle moves the origin and shrinks the size by the same amount, so the
		// bottom-right corner stays put. Example: width 100 at layoutX 20, drag dx -10 gives newX
		// 10 and width 110. Each axis is checked on its own, so one can change while the other is
		// rejected.
		circle1.setOnMouseDragged(event -> {
			// マウスの移動量計算
			double dx = event.getScreenX() - pX;
			double dy = event.getScreenY() - pY;

			// TelaShapeの移動先の位置を計算
			double newX = getLayoutX() + dx;
			double newY = getLayoutY() + dy;

			if (newX >= 0 && widthProperty.get() - dx > initWidth) {

				setLayoutX(newX);
				widthProperty.set(widthProperty.get() - dx);
			}

			if (newY >= 0 && hightProperty.get() - dy > initHight) {
				setLayoutY(newY);
				hightProperty.set(hightProperty.get() - dy);
			}

			// Updated even when a change was rejected, so rejected movement is discarded rather
			// than built up.
			pX = event.getScreenX();
			pY = event.getScreenY();

			// TelaShapeに伴い移動の線を再描画
			lineRedraw();
			label.setCenterLayout(widthProperty.get() / 2, hightProperty.get() / 2);
			canvas.fireDirty();

			event.consume();
		});

		// 上
		circle2 = new Circle();
		circle2.setRadius(7);
		// Bound to half the width so the top handle stays centred as the shape resizes.
		circle2.centerXProperty().bind(widthProperty.divide(2));
		circle2.setCenterY(0);
		circle2.setStroke(Color.BLUE);
		circle2.setFill(Color.TRANSPARENT);
		getChildren().add(circle2);

		circle2.setOnMouseDragged(event -> {
			// マウスの移動量計算
			double dy = event.getScreenY() - pY;

			// TelaShapeの移動先の位置を計算
			double newY = getLayoutY() + dy;

			if (newY >= 0 && hightProperty.get() - dy > initHight) {

				setLayoutY(newY);

				hightProperty.set(hightProperty.get() - dy);
			}

			pY = event.getScreenY();

			// TelaShapeに伴い移動の線を再描画
			lineRedraw();
			label.setCenterLayout(widthProperty.get() / 2, hightProperty.get() / 2);
			canvas.fireDirty();

			event.consume();
		});

		// 右上
		circle3 = new Circle();
		circle3.setRadius(7);
		circle3.centerXProperty().bind(widthProperty);
		circle3.setCenterY(0);
		circle3.setStroke(Color.BLUE);
		circle3.setFill(Color.TRANSPARENT);
		getChildren().add(circle3);

		circle3.setOnMouseDragged(event -> {
			// マウスの移動量計算
			double dx = event.getScreenX() - pX;
			double dy = event.getScreenY() - pY;

			// TelaShapeの移動先の位置を計算
			double newY = getLayoutY() + dy;

			// The right edge grows or shrinks without moving the origin, so only the minimum width
			// is checked, not the position.
			if (widthProperty.get() + dx > initWidth) {
				widthProperty.set(widthProperty.get() + dx);
			}

			if (newY >= 0 && hightProperty.get() - dy > initHight) {

				setLayoutY(newY);

				hightProperty.set(hightProperty.get() - dy);
			}

			pX = event.getScreenX();
			pY = event.getScreenY();

			// TelaShapeに伴い移動の線を再描画
			lineRedraw();
			label.setCenterLayout(widthProperty.get() / 2, hightProperty.get() / 2);
			canvas.fireDirty();

			event.consume();
		});

		// 右
		circle4 = new Circle();
		circle4.setRadius(7);
		circle4.centerXProperty().bind(widthProperty);
		circle4.centerYProperty().bind(hightProperty.divide(2));
		circle4.setStroke(Color.BLUE);
		circle4.setFill(Color.TRANSPARENT);
		getChildren().add(circle4);

		circle4.setOnMouseDragged(event -> {
			// マウスの移動量計算
			double dx = event.getScreenX() - pX;

			// Example: width 80 with dx -15 would give 65, which is not above 70, so the width is
			// unchanged.
			if (widthProperty.get() + dx > initWidth) {
				widthProperty.set(widthProperty.get() + dx);
			}

			pX = event.getScreenX();

			// TelaShapeに伴い移動の線を再描画
			lineRedraw();

			label.setCenterLayout(widthProperty.get() / 2, hightProperty.get() / 2);
			canvas.fireDirty();

			event.consume();
		});

		// 右下

		circle5 = new Circle();
		circle5.setRadius(7);
		circle5.centerXProperty().bind(widthProperty);
		circle5.centerYProperty().bind(hightProperty);
		circle5.setStroke(Color.BLUE);
		circle5.setFill(Color.TRANSPARENT);
		getChildren().add(circle5);

		circle5.setOnMouseDragged(event -> {
			// マウスの移動量計算
			double dx = event.getScreenX() - pX;
			double dy = event.getScreenY() - pY;

			if (widthProperty.get() + dx > initWidth) {
				widthProperty.set(widthProperty.get() + dx);
			}
			// The bottom-right handle only changes size; the origin never moves, so no position
			// check is needed.
			if (hightProperty.get() + dy > initHight) {
				hightProperty.set(hightProperty.get() + dy);
			}

			pX = event.getScreenX();
			pY = event.getScreenY();

			// TelaShapeに伴い移動の線を再描画
			lineRedraw();

			label.setCenterLayout(widthProperty.get() / 2, hightProperty.get() / 2);
			canvas.fireDirty();

			event.consume();
		});

		// 下
		circle6 = new Circle();
		circle6.setRadius(7);
		circle6.centerXProperty().bind(widthProperty.divide(2));
		circle6.centerYProperty().bind(hightProperty);
		circle6.setStroke(Color.BLUE);
		circle6.setFill(Color.TRANSPARENT);
		getChildren().add(circle6);

		circle6.setOnMouseDragged(event -> {
			// マウスの移動量計算
			double dy = event.getScreenY() - pY;

			if (hightProperty.get() + dy > initHight) {
				hightProperty.set(hightProperty.get() + dy);
			}

			pY = event.getScreenY();

			// TelaShapeに伴い移動の線を再描画
			lineRedraw();
			label.setCenterLayout(widthProperty.get() / 2, hightProperty.get() / 2);
			canvas.fireDirty();

			event.consume();
		});

		// 左下
		circle7 = new Circle();
		circle7.setRadius(7);
		circle7.setCenterX(0);
		circle7.centerYProperty().bind(hightProperty);
		circle7.setStroke(Color.BLUE);
		circle7.setFill(Color.TRANSPARENT);
		getChildren().add(circle7);

		circle7.setOnMouseDragged(event -> {
			// マウスの移動量計算
			double dx = event.getScreenX() - pX;
			double dy = event.getScreenY() - pY;

			double newX = getLayoutX() + dx;

			// The left side behaves like the top-left handle on the x axis, while the height grows
			// downward like the bottom handle.
			if (newX >= 0 && widthProperty.get() - dx > initWidth) {

				setLayoutX(newX);

				widthProperty.set(widthProperty.get() - dx);
			}
			if (hightProperty.get() + dy > initHight) {
				hightProperty.set(hightProperty.get() + dy);
			}

			pX = event.getScreenX();
			pY = event.getScreenY();

			// TelaShapeに伴い移動の線を再描画
			lineRedraw();
			label.setCenterLayout(widthProperty.get() / 2, hightProperty.get() / 2);
			canvas.fireDirty();

			event.consume();
		});

		// 左
		circle8 = new Circle();
		circle8.setRadius(7);
		circle8.setCenterX(0);
		circle8.centerYProperty().bind(hightProperty.divide(2));
		circle8.setStroke(Color.BLUE);
		circle8.setFill(Color.TRANSPARENT);
		getChildren().add(circle8);

		circle8.setOnMouseDragged(event -> {
			// マウスの移動量計算
			double dx = event.getScreenX() - pX;

			double newX = getLayoutX() + dx;

			if (newX >= 0 && widthProperty.get() - dx > initWidth) {

				setLayoutX(newX);

				widthProperty.set(widthProperty.get() - dx);
			}

			pX = event.getScreenX();

			// TelaShapeに伴い移動の線を再描画
			lineRedraw();
			label.setCenterLayout(widthProperty.get() / 2, hightProperty.get() / 2);
			canvas.fireDirty();

			event.consume();
		});
	}

	/**
	 * Asks the canvas to redraw each attached line by id, in list order. It must run after any
	 * move or resize so the line ends follow the shape.
	 */
	public void lineRedraw() {
		for (String lineId : lineList) {
			canvas.lineRedraw(lineId);
		}

	}

	@Override
	public void setSelect(boolean select) {
		if (select) {
			selectRect.setStyle("-fx-stroke:rgba(255 , 105, 180, 0.2) ;  -fx-stroke-width: 7;");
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
	 * Re-centres after the text changes, since the label's size depends on its text.
	 */
	public void setTelaName(String telaName) {
		this.telaName = telaName;
		label.setText(telaName);
		label.setCenterLayout(widthProperty.get() / 2, hightProperty.get() / 2);
	}

	public String getTelaName() {
		return telaName;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getNote() {
		return note;
	}

	public LinkedHashMap<String, CharListModel> getCharListModel() {
		return charListModel;
	}

	public void setCharListModel(LinkedHashMap<String, CharListModel> charListModel) {
		this.charListModel = charListModel;
	}

	/**
	 * Sizes are set through the properties, so the rectangles and handles follow. Position is set
	 * directly, so unlike setLayout this does not resize the canvas.
	 */
	public void load(TelaShapeModel model) {
		// 引数のmodelをオブジェクトに戻す
		this.uuid = model.getUuid();
		setLayoutX(model.getPosX());
		setLayoutY(model.getPosY());

		widthProperty.set(model.getWidth());
		hightProperty.set(model.getHight());

		// The model's note-name field carries this shape's label text.
		telaName = model.getNoteName();
		label.setText(telaName);
		note = model.getNote();

		this.lineList = model.getLineList();
		this.charListModel = model.getCharListModel();

		label.setCenterLayout(widthProperty.get() / 2, hightProperty.get() / 2);

	}

	/**
	 * Mirrors load field for field, so a shape rebuilt from this model through load gets the same
	 * id, position, size, name, note, lines and map.
	 */
	public TelaShapeModel getModel() {
		// オブジェクトをmodelにする
		TelaShapeModel model = new TelaShapeModel();
		model.setUuid(uuid);
		model.setPosX(getLayoutX());
		model.setPosY(getLayoutY());
		model.setWidth(widthProperty.get());
		model.setHight(hightProperty.get());

		model.setNoteName(telaName);
		model.setNote(note);
		model.setLineList(lineList);
		model.setCharListModel(charListModel);

		return model;
	}

	@Override
	public String getUuid() {
		return uuid;
	}

	@Override
	public String getLabel() {
		return telaName;
	}

	@Override
	public void setLayout(double x, double y) {
		setLayoutX(x);
		setLayoutY(y);
		canvas.setCanvasSize(x + widthProperty.get(), y + hightProperty.get());

	}

	@Override
	public double getWidth() {
		return widthProperty.get();
	}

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
		// ArrayList.remove(Object) drops only the first matching id if the same line was added
		// twice.
		lineList.remove(lineUuid);
	}

	// マウスオーバー時呼び出す
	@Override
	public void overShape() {
		baseRect.setFill(Color.AQUAMARINE);
	}

	// マウス外れたとき呼び出す
	@Override
	public void exited() {
		baseRect.setFill(Color.WHITE);
	}

	// マウスセレクションを囲む時に呼び出す
	@Override
	public boolean contains(double x, double y) {
		return (baseRect.contains(x - getLayoutX(), y - getLayoutY()));
	}

	@Override
	public boolean intersects(IRectShape shape) {
		return (new Rectangle(getLayoutX(), getLayoutY(), getWidth(), getHight()).intersects(shape.getLayoutX(), shape.getLayoutY(), shape.getWidth(), shape.getHight()));
	}

	@Override
	public boolean isLine(String uuid) {
		for (String lineUuid : lineList) {
			ILineShape line = canvas.getLine(lineUuid);
			if (line != null) {
				if (this.uuid.equals(line.getSourceShapeID())) {
					if (uuid.equals(line.getTargetShapeID())) {
						return true;
					}
				}
				if (uuid.equals(line.getSourceShapeID())) {
					if (this.uuid.equals(line.getTargetShapeID())) {
						return true;
					}
				}

			}
		}
		return false;
	}
}
