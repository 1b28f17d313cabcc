/*
 * Draws the fixed-size start node of a route graph: a 100 by 70 white rectangle with a centred
 * CustomLabel, which can be moved by dragging and selected by a click that barely moved. Unlike
 * the route shape it has no resize handles and holds at most one attached line id, which addLine
 * overwrites and removeLine clears. Its default id is the constant startRoute. The saved model
 * carries the id, the position and that single line id, but no size.
 */
package utility.node.shape.route;

import java.util.ArrayList;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.scene.Group;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

import utility.Utility;
import utility.node.canvas.ILineCanvas;
import utility.node.common.CustomLabel;
import utility.node.shape.editor.line.ILineShape;
import utility.node.shape.editor.rect.ILineRectShape;
import utility.node.shape.editor.rect.IRectShape;
import utility.node.shape.route.dao.RouteStartShapeModel;

/**
 * ルートの開始を描画する図形.
 */
public class RouteStartShape extends Group implements ILineRectShape {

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

	/** 図形の一位識別ID. */
	private String uuid = "startRoute";

	/** 図形の幅プロパティ. */
	private DoubleProperty widthProperty;

	/** 図形の高さプロパティ.　*/
	private DoubleProperty hightProperty;

	/** 繋がっているライン名.　*/
	private String lineList;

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
	public RouteStartShape(ILineCanvas canvas) {
		// Each start shape built through this constructor gets the same id, startRoute.
		this("startRoute", canvas);
	}

	/**
	 * コンストラクタ.
	 * @param canvas 親キャンバス.
	 * @param uuid ユニークID.
	 */
	public RouteStartShape(String uuid, ILineCanvas canvas) {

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
		selectRect.setStyle("-fx-stroke:  rgba(0 , 0, 0, 0)  ;");
		getChildren().add(selectRect);

		//ラベルを作成
		CustomLabel label = new CustomLabel("開始");
		// The label is centred once from the initial size; widthProperty and hightProperty are
		// never changed in this class, so the centre stays at (50, 35).
		label.setCenterLayout(initWidth / 2, initHight / 2);
		getChildren().add(label);

		//マウスクリックイベントを設定する.
		setOnMousePressed((MouseEvent event) -> {
			// Same press, drag and click handling as the route shape: pX/pY track the last pointer
			// point and sX/sY the press point.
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
				double dX = event.getScreenX() - pX;
				double dY = event.getScreenY() - pY;
				double newX = getLayoutX() + dX;
				double newY = getLayoutY() + dY;
				// Clamps to 0 so the shape cannot be dragged above or left of the canvas origin.
				if (newX < 0) {
					newX = 0;
				}

				if (newY < 0) {
					newY = 0;
				}
				setLayout(newX, newY);
				pX = event.getScreenX();
				pY = event.getScreenY();
				lineRedraw();

				//親キャンバスを再描画.
				canvas.fireDirty();
				event.consume();
			}
		});

		//マウスクリックイベント.
		setOnMouseClicked((MouseEvent event) -> {
			if (!canvas.isButtonSelect()) {
				// Selects only when the click point is under 1 pixel from the press point, so
				// finishing a drag does not select.
				if (Utility.getDistance(sX, sY, event.getScreenX(), event.getScreenY()) < 1) {
					canvas.selectShape(this);
					event.consume();
				}
			}
		});

		//図形を選択状態解除.
		setSelect(false);
	}

	/**
	 * この図形と連結している線を再描画.
	 */
	public void lineRedraw() {
		// Redraws the one attached line, passing the stored id to the canvas as it is.
		canvas.lineRedraw(lineList);
	}

	/**
	 * 図形の選択状態を設定する.
	 * @param selected 選択するならtrue.
	 */
	@Override
	public void setSelect(boolean selected) {
		// Only the outline changes, because there are no handles to show.
		if (selected) {
			selectRect.setStyle("-fx-stroke:rgba(255 , 105, 180, 0.2) ;  -fx-stroke-width: 7;");
		} else {
			selectRect.setStyle("-fx-stroke:  rgba(0 , 0, 0, 0)  ;");
		}
	}

	/**
	 * 図形をロードする.
	 * @param model 図形の情報
	 */
	public void load(RouteStartShapeModel model) {
		// The id and size are not read back; the shape keeps the id it was built with and its 100
		// by 70 size.
		setLayoutX(model.getPosX());
		setLayoutY(model.getPosY());
		lineList = model.getLineList();
	}

	/**
	 * 図形のモデルを取得する.
	 * @return 図形のモデル
	 */
	public RouteStartShapeModel getModel() {
		RouteStartShapeModel model = new RouteStartShapeModel();
		model.setUuid(uuid);
		model.setPosX(getLayoutX());
		model.setPosY(getLayoutY());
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
		return "開始";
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
		// Wraps the single id in a new one-element list to fit the interface; changes to that list
		// do not reach this shape.
		ArrayList<String> list = new ArrayList<>();
		list.add(lineList);
		return list;
	}

	/**
	 * 線を追加する.
	 * @param lineUuid 追加する線のID.
	 */
	@Override
	public void addLine(String lineUuid) {
		// A start shape holds one line, so adding replaces any earlier id.
		this.lineList = lineUuid;
	}

	/**
	 *  線を削除する.
	 *  @param lineUuid 削除する線のID.
	 */
	@Override
	public void removeLine(String lineUuid) {
		// Clears the stored id whatever id is passed in.
		lineList = null;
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
		return baseRect.contains(x - getLayoutX(), y - getLayoutY());
	}

	/**
	 * 引数の四角形が接しているかを判定する.
	 * @param shape 判定する図形.
	 * @return 接しているならtrue.
	 */
	@Override
	public boolean intersects(IRectShape shape) {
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

		// Looks up the single line and reports a link when it joins this shape and the given one,
		// in either direction.
		ILineShape line = canvas.getLine(lineList);
			if (line != null) {
				if (this.uuid.equals(line.getSourceShapeID()) && uuid.equals(line.getTargetShapeID())) {
					return true;
				}
				if (uuid.equals(line.getSourceShapeID()) && this.uuid.equals(line.getTargetShapeID())) {
					return true;
				}
			}
		return false;
	}
}
