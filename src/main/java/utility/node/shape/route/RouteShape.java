/*
 * Draws a resizable white rectangle node on a line canvas that shows a route's name and
 * description, loaded through RouteDAO from the file name it is given. A mouse press records the
 * screen point. Dragging the group moves it, dragging one of eight corner and edge handles resizes
 * it, and a click that barely moved asks the canvas to select it. Width and height live in two
 * properties that the rectangles, labels and handle positions are bound to, so setting them
 * reshapes everything at once. Ids of attached lines are kept in a list so each move or resize
 * asks the canvas to redraw them, and that list is saved and restored through RouteShapeModel.
 */
package utility.node.shape.route;

import co.weldebex.dao.scenario.route.RouteDAO;
import co.weldebex.dao.scenario.route.RouteModel;

import java.util.ArrayList;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.scene.Group;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Rectangle;

import utility.Utility;
import utility.node.canvas.ILineCanvas;
import utility.node.shape.editor.line.ILineShape;
import utility.node.shape.editor.rect.ILineRectShape;
import utility.node.shape.editor.rect.IRectShape;
import utility.node.shape.route.dao.RouteShapeModel;

/**
 * ルートを描画する図形.
 */
public class RouteShape extends Group implements ILineRectShape {

	/** 親キャンバス. */
	private ILineCanvas canvas;

	/** 図形の四角形部分. */
	private Rectangle baseRect;

	/** 選択状態の図形の四角形部分. */
	private Rectangle selectRect;

	/** 初期幅. */
	private double initWidth = 100;

	/** 初期高さ.*/
	private double initHight = 70;

	/** 図形の一番上ラベル部分.*/
	private Label routeLabel;

	/** 図形の内容テキスト部分. */
	private Label routeText;

	/** サイズ拡大縮小用の○. */
	private Circle circle1;

	/** サイズ拡大縮小用の○. */
	private Circle circle2;

	/** サイズ拡大縮小用の○. */
	private Circle circle3;

	/** サイズ拡大縮小用の○. */
	private Circle circle4;

	/** サイズ拡大縮小用の○. */
	private Circle circle5;

	/** サイズ拡大縮小用の○. */
	private Circle circle6;

	/** サイズ拡大縮小用の○. */
	private Circle circle7;

	/** サイズ拡大縮小用の○. */
	private Circle circle8;

	/** 図形の一位識別ID. */
	private String uuid;

	/** 図形の幅プロパティ. */
	private DoubleProperty widthProperty;

	/** 図形の高さプロパティ.　*/
	private DoubleProperty hightProperty;

	/** ルートファイル名.　*/
	private String routeFileName;

	/** 繋がっている線名リスト.　*/
	private ArrayList<String> lineList = new ArrayList<>();

	/** 開始X座標. */
	private double sX = 0;

	/** 開始Y座標. */
	private double sY = 0;

	/** 現在X座標. */
	private double pX = 0;

	/** 現在Y座標. */
	private double pY = 0;

	/**
	 * コンストラクタ.
	 * @param canvas 親キャンバス.
	 */
	public RouteShape(ILineCanvas canvas) {
		// Delegates to the main constructor with a fresh id from Utility.getUUID(6); shapes
		// restored from a saved model get their id later from load.
		this(Utility.getUUID(6), canvas);
	}

	/**
	 * コンストラクタ.
	 * @param canvas 親キャンバス.
	 * @param uuid ユニークID.
	 */
	public RouteShape(String uuid, ILineCanvas canvas) {

		// The canvas is kept because the handlers below call back into it for selection mode,
		// redraws, canvas sizing, selection and line lookup.
		this.canvas = canvas;

		this.uuid = uuid;

		//幅のプロパティを作成
		widthProperty = new SimpleDoubleProperty(initWidth);

		//高さのプロパティを作成
		hightProperty = new SimpleDoubleProperty(initHight);

		//基本の四角形を作成
		baseRect = new Rectangle();
		baseRect.setLayoutX(0);
		baseRect.setLayoutY(0);
		// Binding to the shared properties means a handle drag only has to set widthProperty or
		// hightProperty and the rectangle follows, starting at 100 by 70.
		baseRect.widthProperty().bind(widthProperty);
		baseRect.heightProperty().bind(hightProperty);
		baseRect.setFill(Color.WHITE);
		baseRect.setStroke(Color.BLACK);
		getChildren().add(baseRect);

		//選択状態のときの四角を作成
		selectRect = new Rectangle();
		selectRect.setLayoutX(0);
		selectRect.setLayoutY(0);
		selectRect.widthProperty().bind(widthProperty);
		selectRect.heightProperty().bind(hightProperty);
		selectRect.setFill(Color.TRANSPARENT);
		// selectRect sits on top with a transparent fill and an invisible stroke; setSelect swaps
		// this style to show a wide translucent pink outline.
		selectRect.setStyle("-fx-stroke:  rgba(0 , 0, 0, 0)  ;");
		getChildren().add(selectRect);

		//ラベルを作成
		routeLabel = new Label();
		routeLabel.setWrapText(false);
		// The heading spans the full width on a single line, inset 3 pixels from the top-left
		// corner.
		routeLabel.prefWidthProperty().bind(widthProperty);
		routeLabel.setLayoutX(3);
		routeLabel.setLayoutY(3);
		getChildren().add(routeLabel);

		//内容部分を作成
		routeText = new Label("内容");
		routeText.setWrapText(true);
		// The description fills the area under the heading: for a 100 by 70 shape it is 97 wide
		// and 52 tall, starting at y 18, and wraps inside it.
		routeText.prefWidthProperty().bind(widthProperty.subtract(3));
		routeText.prefHeightProperty().bind(hightProperty.subtract(18));
		routeText.setLayoutX(3);
		routeText.setLayoutY(18);
		getChildren().add(routeText);

		//マウスクリックイベントを設定する.
		setOnMousePressed((MouseEvent event) -> {
			// While the canvas is in button-selection mode the press is ignored and not consumed.
			// sX/sY keep the press point for the click test, and pX/pY are the moving reference
			// used by drags here and by the resize handles, whose presses bubble up to this
			// handler.
			if (!canvas.isButtonSelect()) {
				pX = event.getScreenX();
				pY = event.getScreenY();
				sX = event.getScreenX();
				sY = event.getScreenY();
				event.consume();
			}
		});

		//マウスドラッグイベントを設定する.
		setOnMouseDragged((MouseEvent event) -> {
			if (!canvas.isButtonSelect()) {
				// Movement is the screen-space change since the last event, not since the press,
				// so pX/pY must be refreshed after every step.
				double dX = event.getScreenX() - pX;
				double dY = event.getScreenY() - pY;
				double newX = getLayoutX() + dX;
				double newY = getLayoutY() + dY;
				// Clamps to the canvas origin; for example, at x 5 a drag of -12 gives -7, which
				// becomes 0.
				if (newX < 0) {
					newX = 0;
				}

				if (newY < 0) {
					newY = 0;
				}
				// setLayout also passes the new bottom-right corner to the canvas, e.g. (130, 110)
				// for a 100 by 70 shape moved to (30, 40).
				setLayout(newX, newY);
				pX = event.getScreenX();
				pY = event.getScreenY();
				// Attached lines are redrawn before the canvas is marked dirty so their ends
				// follow the shape.
				lineRedraw();

				//親キャンバスを再描画.
				canvas.fireDirty();
				event.consume();
			}
		});

		//マウスクリックイベント.
		setOnMouseClicked((MouseEvent event) -> {
			if (!canvas.isButtonSelect()) {
				// A click event comes after both a plain click and a drag; only one whose screen
				// point lies under 1 pixel from the press point counts as a selection, so ending a
				// move does not select.
				if (Utility.getDistance(sX, sY, event.getScreenX(), event.getScreenY()) < 1) {
					canvas.selectShape(this);
					event.consume();
				}
			}
		});

		// Handles must exist before setSelect(false) runs, because it hides all eight circles.
		initCircle();

		//図形を選択状態解除.
		setSelect(false);
	}

	/**
	 * サイズの○を初期化.
	 */
	private void initCircle() {

		//左上の○.
		circle1 = new Circle(0, 0, 7);
		circle1.setStroke(Color.BLUE);
		circle1.setFill(Color.TRANSPARENT);
		getChildren().add(circle1);
		// Top-left handle: moves the left and top edges while the right and bottom edges stay put,
		// by shifting the layout by the delta and shrinking the size by the same amount.
		circle1.setOnMouseDragged((MouseEvent event) -> {
			double dX = event.getScreenX() - pX;
			double dY = event.getScreenY() - pY;
			double newX = getLayoutX() + dX;
			double newY = getLayoutY() + dY;
			// Each axis applies only if the edge stays at or right of 0 and the size stays
			// strictly above the initial 100 by 70; e.g. width 120 with dX 25 would give 95, so
			// that step is dropped, and since pX is still updated below, that pointer movement is
			// not applied later.
			if (newX >= 0 && (widthProperty.get() - dX) > initWidth) {
				setLayoutX(newX);
				widthProperty.set(widthProperty.get() - dX);
			}

			if (newY >= 0 && (hightProperty.get() - dY) > initHight) {
				setLayoutY(newY);
				hightProperty.set(hightProperty.get() - dY);
			}

			pX = event.getScreenX();
			pY = event.getScreenY();
			lineRedraw();

			//親キャンバスを再描画.
			canvas.fireDirty();
			event.consume();
		});

		//上の○
		circle2 = new Circle();
		circle2.setRadius(7);
		// Top-centre handle, kept at half the width by binding; it changes only the height and the
		// y position.
		circle2.centerXProperty().bind(widthProperty.divide(2));
		circle2.setCenterY(0);
		circle2.setStroke(Color.BLUE);
		circle2.setFill(Color.TRANSPARENT);
		getChildren().add(circle2);
		circle2.setOnMouseDragged((MouseEvent event) -> {
			double dY = event.getScreenY() - pY;
			double newY = getLayoutY() + dY;
			if (newY >= 0  && (hightProperty.get() - dY) > initHight) {
				setLayoutY(newY);
				hightProperty.set(hightProperty.get() - dY);
			}

			pY = event.getScreenY();
			lineRedraw();

			//親キャンバスを再描画.
			canvas.fireDirty();
			event.consume();
		});

		//右上の○
		circle3 = new Circle();
		circle3.setRadius(7);
		circle3.centerXProperty().bind(widthProperty);
		circle3.setCenterY(0);
		circle3.setStroke(Color.BLUE);
		circle3.setFill(Color.TRANSPARENT);
		getChildren().add(circle3);
		// Top-right handle: the right edge follows dX without moving the layout, while the top
		// edge uses the same rule as the top-left handle.
		circle3.setOnMouseDragged((MouseEvent event) -> {
			double dX = event.getScreenX() - pX;
			double dY = event.getScreenY() - pY;
			double newY = getLayoutY() + dY;

			// No lower bound on x is checked here because the left edge does not move.
			if ((widthProperty.get() + dX) > initWidth) {
				widthProperty.set(widthProperty.get() + dX);
			}

			if (newY >= 0 && (hightProperty.get() - dY) > initHight) {
				setLayoutY(newY);
				hightProperty.set(hightProperty.get() - dY);
			}

			pX = event.getScreenX();
			pY = event.getScreenY();
			lineRedraw();

			//親キャンバスを再描画.
			canvas.fireDirty();
			event.consume();
		});

		//右の○
		circle4 = new Circle();
		circle4.setRadius(7);
		circle4.centerXProperty().bind(widthProperty);
		circle4.centerYProperty().bind(hightProperty.divide(2));
		circle4.setStroke(Color.BLUE);
		circle4.setFill(Color.TRANSPARENT);
		getChildren().add(circle4);
		// Right-centre handle changes only the width; e.g. width 100 with dX 5 gives 105, but a
		// later drag of -5 back to exactly 100 is refused by the strict test.
		circle4.setOnMouseDragged((MouseEvent event) -> {
			double dX = event.getScreenX() - pX;
			if ((widthProperty.get() + dX) > initWidth) {
				widthProperty.set(widthProperty.get() + dX);
			}

			pX = event.getScreenX();
			lineRedraw();

			//親キャンバスを再描画.
			canvas.fireDirty();
			event.consume();
		});

		//右下の○
		circle5 = new Circle();
		circle5.setRadius(7);
		circle5.centerXProperty().bind(widthProperty);
		circle5.centerYProperty().bind(hightProperty);
		circle5.setStroke(Color.BLUE);
		circle5.setFill(Color.TRANSPARENT);
		getChildren().add(circle5);
		// Bottom-right handle grows or shrinks both sizes from the fixed top-left corner, so the
		// layout position is untouched.
		circle5.setOnMouseDragged((MouseEvent event) -> {
			double dX = event.getScreenX() - pX;
			double dY = event.getScreenY() - pY;
			if ((widthProperty.get() + dX) > initWidth) {
				widthProperty.set(widthProperty.get() + dX);
			}

			if ((hightProperty.get() + dY) > initHight) {
				hightProperty.set(hightProperty.get() + dY);
			}

			pX = event.getScreenX();
			pY = event.getScreenY();
			lineRedraw();

			//親キャンバスを再描画.
			canvas.fireDirty();
			event.consume();
		});

		//下の○
		circle6 = new Circle();
		circle6.setRadius(7);
		circle6.centerXProperty().bind(widthProperty.divide(2));
		circle6.centerYProperty().bind(hightProperty);
		circle6.setStroke(Color.BLUE);
		circle6.setFill(Color.TRANSPARENT);
		getChildren().add(circle6);
		// Bottom-centre handle changes only the height, with the same minimum of more than 70.
		circle6.setOnMouseDragged((MouseEvent event) -> {
			double dY = event.getScreenY() - pY;
			if ((hightProperty.get() + dY) > initHight) {
				hightProperty.set(hightProperty.get() + dY);
			}
			pY = event.getScreenY();
			lineRedraw();

			//親キャンバスを再描画.
			canvas.fireDirty();
			event.consume();
		});

		//左下の○
		circle7 = new Circle();
		circle7.setRadius(7);
		circle7.setCenterX(0);
		circle7.centerYProperty().bind(hightProperty);
		circle7.setStroke(Color.BLUE);
		circle7.setFill(Color.TRANSPARENT);
		getChildren().add(circle7);
		// Bottom-left handle combines the left-edge rule of the top-left handle with the
		// bottom-edge rule of the bottom handle.
		circle7.setOnMouseDragged((MouseEvent event) -> {
			double dX = event.getScreenX() - pX;
			double dY = event.getScreenY() - pY;
			double newX = getLayoutX() + dX;

			if (newX >= 0 && (widthProperty.get() - dX) > initWidth) {
				setLayoutX(newX);
				widthProperty.set(widthProperty.get() - dX);
			}

			if ((hightProperty.get() + dY) > initHight) {
				hightProperty.set(hightProperty.get() + dY);
			}

			pX = event.getScreenX();
			pY = event.getScreenY();
			lineRedraw();

			//親キャンバスを再描画.
			canvas.fireDirty();
			event.consume();
		});

		//左の○
		circle8 = new Circle();
		circle8.setRadius(7);
		circle8.setCenterX(0);
		circle8.centerYProperty().bind(hightProperty.divide(2));
		circle8.setStroke(Color.BLUE);
		circle8.setFill(Color.TRANSPARENT);
		getChildren().add(circle8);
		// Left-centre handle moves the left edge only, under the same x ≥ 0 and width above 100
		// limits.
		circle8.setOnMouseDragged((MouseEvent event) -> {
			double dX = event.getScreenX() - pX;
			double newX = getLayoutX() + dX;
			if (newX >= 0 && (widthProperty.get() - dX) > initWidth) {
				setLayoutX(newX);
				widthProperty.set(widthProperty.get() - dX);
			}

			pX = event.getScreenX();
			lineRedraw();

			//親キャンバスを再描画.
			canvas.fireDirty();
			event.consume();
		});
	}

	/**
	 * この図形と連結している線を再描画.
	 */
	public void lineRedraw() {
		// Asks the canvas to redraw each attached line by id, in list order; called after every
		// move or resize step.
		for (String line : lineList) {
			canvas.lineRedraw(line);
		}
	}

	/**
	 * 図形の選択状態を設定する.
	 * @param selected 選択するならtrue.
	 */
	@Override
	public void setSelect(boolean selected) {
		// Selection shows the pink outline and all eight handles; deselection hides them again.
		// Each circle's managed flag is set to match its visibility.
		if (selected) {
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
	 * ルートファイル名を取得する.
	 * @return ルートファイル名
	 */
	public String getRouteFileName() {
		return routeFileName;
	}

	/**
	 * ルートファイル名を設定する.
	 * @param routeFileName ルートファイル名
	 */
	public void setRouteFileName(String routeFileName) {
		// The name is stored even when null or empty, but only a non-empty name triggers a load.
		// The heading and description then come from the RouteModel read through RouteDAO, located
		// by the window's series, title and scenario names.
		this.routeFileName = routeFileName;
		if (this.routeFileName != null && this.routeFileName.length() > 0) {
			RouteModel model = new RouteDAO(canvas.getWindow().getSeriesName(), canvas.getWindow().getTitleName(), canvas.getWindow().getScenarioName(), this.routeFileName).loadData();
			routeLabel.setText(model.getTextName());
			routeText.setText(model.getDescription());
		}
	}

	/**
	 * 図形をロードする.
	 * @param model 図形の情報
	 */
	public void load(RouteShapeModel model) {
		// Restores id, position and size from a saved model; the size is set directly, so it is
		// not checked against the 100 by 70 minimum the handles keep.
		uuid = model.getUuid();
		setLayoutX(model.getPosX());
		setLayoutY(model.getPosY());
		widthProperty.set(model.getWidth());
		hightProperty.set(model.getHight());

		// The model's list becomes the live list that addLine, removeLine and lineRedraw work on.
		lineList = model.getLineList();

		//ルート名からテキストと名前を設定
		if (model.getRouteFileName() != null && model.getRouteFileName().length() > 0) {
			routeFileName = model.getRouteFileName();
			RouteModel routeModel = new RouteDAO(canvas.getWindow().getSeriesName(), canvas.getWindow().getTitleName(), canvas.getWindow().getScenarioName(), routeFileName).loadData();
			routeLabel.setText(routeModel.getTextName());
			routeText.setText(routeModel.getDescription());
		}
	}

	/**
	 * 図形のモデルを取得する.
	 * @return 図形のモデル
	 */
	public RouteShapeModel getModel() {
		// Mirrors load: collects id, position, size, file name and line list so load can rebuild
		// the shape.
		RouteShapeModel model = new RouteShapeModel();
		model.setUuid(uuid);
		model.setPosX(getLayoutX());
		model.setPosY(getLayoutY());
		model.setWidth(widthProperty.get());
		model.setHight(hightProperty.get());
		model.setRouteFileName(routeFileName);
		model.setLineList(lineList);
		return model;
	}

	/**
	 * 図形のユニークIDを取得する.
	 * @return 図形のユニークID.
	 */
	@Override
	public String getUuid() {
		return uuid;
	}

	/**
	 * 図形のラベルを取得する.
	 * @return 図形のラベル.
	 */
	@Override
	public String getLabel() {
		return routeLabel.getText();
	}

	/**
	 * 位置を設定.
	 * @param x X座標.
	 * @param y Y座標.
	 */
	@Override
	public void setLayout(double x, double y) {
		setLayoutX(x);
		setLayoutY(y);
		// The corner passed to the canvas is layout plus current size.
		canvas.setCanvasSize(x + widthProperty.get(), y + hightProperty.get());
	}

	/**
	 * 図形の幅を返す.
	 * @return 幅.
	 */
	@Override
	public double getWidth() {
		return widthProperty.get();
	}

	/**
	 * 図形の高さを返す.
	 * @return 高さ.
	 */
	@Override
	public double getHight() {
		return hightProperty.get();
	}

	/**
	 * 繋がっている線のUUIDリストを取得する.
	 * @return 繋がっている線のUUIDリスト.
	 */
	@Override
	public ArrayList<String> getRelationLine() {
		// Returns the list itself, so changes made by the caller affect this shape.
		return lineList;
	}

	/**
	 * 線を追加する.
	 * @param lineUuid 追加する線のID.
	 */
	@Override
	public void addLine(String lineUuid) {
		// Ids are not checked for duplicates; adding one twice makes lineRedraw redraw that line
		// twice.
		lineList.add(lineUuid);
	}

	/**
	 *  線を削除する.
	 *  @param lineUuid 削除する線のID.
	 */
	@Override
	public void removeLine(String lineUuid) {
		// Removes the first equal id only; an id that is not present leaves the list unchanged.
		lineList.remove(lineUuid);
	}

	/**
	 * オブジェクト上にマウスが乗った時の振る舞い.
	 */
	@Override
	public void overShape() {
		baseRect.setFill(Color.AQUAMARINE);
	}

	/**
	 * オブジェクト上からマウスが出た時の振る舞い.
	 */
	@Override
	public void exited() {
		baseRect.setFill(Color.WHITE);
	}

	/**
	 * オブジェクト上にポイントがあるかどうかを判定する.
	 * @param x X座標
	 * @param y Y座標
	 * @return 含まれるならtrue.
	 */
	@Override
	public boolean contains(double x, double y) {
		// x and y are in the parent's coordinates; subtracting the layout offset maps them into
		// baseRect's local space, where it spans 0 to width by 0 to height.
		return baseRect.contains(x - getLayoutX(), y - getLayoutY());
	}

	/**
	 * 引数の四角形が接しているかを判定する.
	 * @param shape 判定する図形.
	 * @return 接しているならtrue.
	 */
	@Override
	public boolean intersects(IRectShape shape) {
		// Builds a temporary rectangle in parent coordinates from this shape's layout and size and
		// tests it against the other shape's box.
		return new Rectangle(getLayoutX(), getLayoutY(), getWidth(), getHight()).intersects(
			shape.getLayoutX(), shape.getLayoutY(), shape.getWidth(), shape.getHight());
	}

	/**
	 * 指定UUIDの図形と線が繋がっているかを判定する.
	 * @param uuid 判定するUUID.
	 * @return 線で繋がっていればtrue.
	 */
	@Override
	public boolean isLine(String uuid) {

		// A line links the two shapes in either direction: this shape as source and the given one
		// as target, or the reverse. Ids for which the canvas returns no line are skipped.
		for (String line : lineList) {
			ILineShape iLine = canvas.getLine(line);
			if (iLine != null) {
				if (this.uuid.equals(iLine.getSourceShapeID()) && uuid.equals(iLine.getTargetShapeID())) {
					return true;
				}
				if (uuid.equals(iLine.getSourceShapeID()) && this.uuid.equals(iLine.getTargetShapeID())) {
					return true;
				}
			}
		}
		return false;
	}
}
