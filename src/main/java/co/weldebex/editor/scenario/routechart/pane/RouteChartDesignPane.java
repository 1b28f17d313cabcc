/*
 * Implements an editor pane for route charts: a large scrollable white canvas and a vertical
 * toolbar for placing route boxes, joining them with lines and deleting the selected item.
 * Dragging on the canvas pans it. Nodes live in themeShapeMap by uuid, with themeShapeIndexList
 * keeping their insertion order, and lines live in lineList; each node also records the ids of the
 * lines attached to it, so deletes and redraws update both sides. A line takes two clicks, source
 * then target, while the line toggle is on. load rebuilds everything from a RouteRelationModel and
 * stores it in canvasModel, and getModel writes the current nodes and lines back into that same
 * object, so getModel relies on load having run first.
 */
package co.weldebex.editor.scenario.routechart.pane;

import co.weldebex.dao.scenario.routechart.RouteRelationModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.ListIterator;
import java.util.Map;

import javafx.geometry.Insets;
import javafx.scene.Group;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Line;
import javafx.stage.Modality;

import utility.Utility;
import utility.node.canvas.ILineCanvas;
import utility.node.datapane.route.RouteDataPane;
import utility.node.editor.IWindow;
import utility.node.shape.dao.LineShapeModel;
import utility.node.shape.editor.IEditorShape;
import utility.node.shape.editor.line.ILineShape;
import utility.node.shape.editor.line.RouteLineShape;
import utility.node.shape.editor.rect.ILineRectShape;
import utility.node.shape.route.RouteShape;
import utility.node.shape.route.RouteStartShape;
import utility.node.shape.route.dao.RouteShapeModel;
import utility.tooltip.TooltipBehavior;

public class RouteChartDesignPane extends HBox implements ILineCanvas {

	private IWindow listener;


	// スクロール枠
	private ScrollPane rootPane;
	// 描画領域
	private Pane canvas;
	
	// モデル
	private RouteRelationModel canvasModel;

	// 登録ノードID順番
	private ArrayList<String> themeShapeIndexList = new ArrayList<>();
	/**
	 * Nodes keyed by uuid, paired with themeShapeIndexList; the list gives the draw and hit-test
	 * order, and the two are always added to or removed from together.
	 */
	private LinkedHashMap<String, ILineRectShape> themeShapeMap = new LinkedHashMap<>();
	// 直線一覧
	private LinkedHashMap<String, ILineShape> lineList = new LinkedHashMap<>();

	// ルートデータ入力用
	private RouteDataPane routeDataPane;
	// 選択した要素
	private IEditorShape selectItem;

	/**
	 * True between the first click that picks a source node and the click that finishes or cancels
	 * the line.
	 */
	private boolean isLineDraw = false;

	// 仮線表示用
	private Line dummyLine;

	// 始点
	private ILineRectShape sourceShape;
	// 終点
	private ILineRectShape targetShape;

	/**
	 * Node currently highlighted under the pointer in line mode; exited() is called on it when the
	 * pointer leaves it or moves onto another node.
	 */
	private ILineRectShape overShape;

	/**
	 * Pan state captured on mouse press: the screen position and the scroll values at that moment,
	 * which the drag handler offsets from.
	 */
	private boolean isScreenDrag = false;
	private double dragStartX;
	private double dragStartY;
	private double vvalue;
	private double hvalue;

	// ツールバー
	private ToggleButton routeButton;
	private ToggleButton lineButton;
	private Button deleteButtn;

	// 画像、線、仮線の階層
	private Group layer1;
	private Group layer3;
	private Group layer4;

	/**
	 * Builds the scroll pane, canvas, mouse handlers and toolbar, then the three layers and the
	 * dummy line, and finally clears all content through setEditable.
	 */
	public RouteChartDesignPane(IWindow listener) {
		super();

		// 親の登録
		this.listener = listener;
		
		setPrefWidth(3000);
		setPrefHeight(1000);

		// スクロールエリアの作成
		rootPane = new ScrollPane();
		this.getChildren().add(rootPane);
		rootPane.setPrefWidth(3000);
		rootPane.setPrefHeight(1000);

		canvas = new Pane();
		rootPane.setContent(canvas);
		canvas.setStyle("-fx-background-color: white;"); 
		canvas.setPrefWidth(3000);
		canvas.setPrefHeight(1000);

		canvas.setOnMousePressed((e) -> {
			dragStartX = e.getScreenX();
			dragStartY = e.getScreenY();
			vvalue = rootPane.getVvalue();
			hvalue = rootPane.getHvalue();
			isScreenDrag = true;
		});

		canvas.setOnMouseDragged((e) -> {

			// Pans when nothing is selected or a press on the canvas started a drag.
			if (selectItem == null || isScreenDrag) {
				double sx = dragStartX - e.getScreenX();
				double sy = dragStartY - e.getScreenY();
				double wi = canvas.getBoundsInLocal().getWidth();
				double he = canvas.getBoundsInLocal().getHeight();

				// The pixel offset is scaled by 1.8 over the canvas size to give a scroll-value
				// change; dragging the mouse up 100 px on a 1000 px tall canvas gives sy = 100 and
				// raises vvalue by 100 × 1.8 / 1000 = 0.18.
				double tvalue = vvalue + (sy * 1.8) / he;
				double hvalue = this.hvalue + (sx * 1.8) / wi;
				
				rootPane.setVvalue(tvalue);
				rootPane.setHvalue(hvalue);
			}

			// Consumed so the drag is not handled again by parent nodes.
			e.consume();

		});


		canvas.setOnMouseReleased((e) -> {
			isScreenDrag = false;
		});


		// マウスイベント（マウスが移動）
		canvas.setOnMouseMoved(e -> {
			// Hover highlighting only happens in line mode: before the first click both start and
			// route nodes qualify, afterwards only route nodes, matching what a click would
			// accept.
			if (lineButton.isSelected()) {
				ILineRectShape re = null;
				if (isLineDraw == false) {
					re = this.isStartOnBox(e.getX(), e.getY());
				} else {
					re = isEndOnBox(e.getX(), e.getY());
				}

				if (re != null) {
					if (!re.equals(overShape)) {
						if (overShape != null) {
							overShape.exited();
						}
						re.overShape();
						overShape = re;
					}
				} else {
					if (overShape != null) {
						overShape.exited();
						overShape = null;
					}
				}

				// While a line is in progress the dummy line's end follows the pointer.
				if (isLineDraw) {
					dummyLine.setEndX(e.getX());
					dummyLine.setEndY(e.getY());
				}
			}
		});

		// マウスイベント（クリック）
		canvas.setOnMouseClicked(e -> {
			
			// マウスが移動している場合処理をしない
			double dis = Utility.getDistance(e.getScreenX(), e.getScreenY(), dragStartX, dragStartY);
			// A click whose screen position is more than 1 px from the last press is treated as
			// the end of a pan and does nothing, so panning never places a node or ends a line.
			if (dis > 1) {
				return;
			}

			if (lineButton.isSelected()) {
				if (isLineDraw == false) {
					// First click: the node under the pointer becomes the source, and the dummy
					// line starts as a zero-length segment at that point.
					sourceShape = isStartOnBox(e.getX(), e.getY());
					if (sourceShape != null) {
						dummyLine.setVisible(true);

						dummyLine.setStartX(e.getX());
						dummyLine.setStartY(e.getY());
						dummyLine.setEndX(e.getX());
						dummyLine.setEndY(e.getY());
						isLineDraw = true;
					}
				} else {
					targetShape = isEndOnBox(e.getX(), e.getY());
					if (targetShape != null) {
						// The line is built and committed before the checks below; if a check
						// returns early, it is never registered or added to a layer, and drawing
						// mode stays on so another target can be clicked.
						RouteLineShape r = new RouteLineShape(this);
						r.commitLine(sourceShape, targetShape);

						// スタートからの線は一本だけ
						if (sourceShape instanceof RouteStartShape) {
							// 既存のラインが存在する場合削除する
							for (String idx : sourceShape.getRelationLine()) {
								// A start node keeps a single outgoing line, so any line already
								// attached to it is removed before the new one is registered.
								removeLine(idx);
							}
						} else if (targetShape instanceof RouteShape) {
							// A route node cannot be joined to itself.
							if (targetShape.getUuid().equals(sourceShape.getUuid())) {
								e.consume();
								return;
							}

							// Rejects a duplicate connection: if any line already attached to the
							// source has the target at either end, the click is dropped.
							for (String idx : sourceShape.getRelationLine()) {
								ILineShape cs = this.lineList.get(idx);
								ILineRectShape shape = null;
								if (cs != null) {
									// ソースIDでオブジェクトを検索
									if (this.themeShapeMap.containsKey(cs.getSourceShapeID())) {
										shape = this.themeShapeMap.get(cs.getSourceShapeID());
										if (targetShape.getUuid().equals(shape.getUuid())) {
											e.consume();
											return;
										}
									}
									shape = null;

									// ターゲットIDでオブジェクトを検索
									if (this.themeShapeMap.containsKey(cs.getTargetShapeID())) {
										shape = this.themeShapeMap.get(cs.getTargetShapeID());
										if (targetShape.getUuid().equals(shape.getUuid())) {
											e.consume();
											return;
										}
									}
								}
							}
						}

						// Both ends record the line id; removeLine and lineRedraw depend on this
						// to find the line from either node.
						sourceShape.addLine(r.getUuid());
						targetShape.addLine(r.getUuid());

						// LINE一覧へ登録
						lineList.put(r.getUuid(), r);
						
						layer3.getChildren().add(r);
						
						

						dummyLine.setVisible(false);
						isLineDraw = false;

						// Turning off the toggle also triggers the selectedProperty listener,
						// which clears sourceShape.
						lineButton.setSelected(false);
						// Removes the hover highlight left on the target.
						targetShape.exited();
					} else {
						// ダブルクリック時処理をやめる
						if (e.getButton().equals(MouseButton.PRIMARY)) {
							// A primary double click on empty space cancels the line in progress,
							// while line mode stays selected.
							if (e.getClickCount() >= 2) {
								dummyLine.setVisible(false);
								isLineDraw = false;
							}
						}
					}
				}
			} else if (routeButton.isSelected()) {
				// プロダクト版以外の場合追加制限をかける
				int size = themeShapeIndexList.size();
				// Utility.isProductVersion is given the current node count; when it refuses, a
				// modal information dialog is shown and no node is added.
				if (!Utility.isProductVersion(size)) {
					Alert alert = new Alert(Alert.AlertType.INFORMATION);
					alert.initOwner(routeButton.getScene().getWindow());
					alert.initModality(Modality.WINDOW_MODAL);
					alert.setTitle("確認");
					alert.setContentText("ライセンスキーが登録されていないため制限がかかっています");
					alert.showAndWait();
					return;
				}

				// The new route node is placed at the click point and appended last to the order
				// list, so hit tests check it before older nodes.
				RouteShape re = new RouteShape(this);
				re.setLayout(e.getX(), e.getY());
				layer1.getChildren().add(re);
				
				// ノード登録処理
				this.themeShapeMap.put(re.getUuid(), re);
				this.themeShapeIndexList.add(re.getUuid());

				// 選択イベントだけ発火させて、親のイベントはトリガーしない
				this.selectShape((IEditorShape)re);
				
				// One node per click: route mode switches off after placing it.
				routeButton.setSelected(false);
				// 編集したのでDirtyをTrue
				listener.fireDirty();
			} else {
				// 他の選択を解除する
				clearShapeClick();
			}

			// Consumed so the click does not reach parent nodes.
			e.consume();
		});

		// ボタン用VBox
		VBox buttonPane = new VBox();
		buttonPane.setPadding(new Insets(5, 5, 5, 5));
		buttonPane.setSpacing(5);

		// シークエンスボックス用
		routeButton = new ToggleButton("");
		Image rOpe = new Image(getClass().getResource("/assets/image/button/note_pin.png").toString());
		routeButton.setGraphic(new ImageView(rOpe));
		routeButton.setStyle("-fx-padding: 3 3 3 3;");
		TooltipBehavior tr = new TooltipBehavior();
		Tooltip rTip = new Tooltip("シークエンス");
		tr.install(routeButton, rTip);

		// 直線用
		lineButton = new ToggleButton();
		Image ope = new Image(getClass().getResource("/assets/image/button/node_design.png").toString());
		lineButton.setGraphic(new ImageView(ope));
		lineButton.setStyle("-fx-padding: 3 3 3 3;");
		TooltipBehavior t = new TooltipBehavior();
		Tooltip tip = new Tooltip("直線");
		t.install(lineButton, tip);
		lineButton.setOnAction(e -> {
			// 他の選択を解除する
			clearShapeClick();
		});
		// Whenever line mode turns off, whether by the user, by the toggle group switching to
		// route mode, or by code, any line in progress is aborted.
		lineButton.selectedProperty().addListener((observable, oldValue, newValue) -> {
			if (!newValue) {
				// 直線描画を中止する
				isLineDraw = false;
				sourceShape = null;
				dummyLine.setVisible(false);
			}
		});


		deleteButtn = new Button("");
		Image opeDeLete = new Image(getClass().getResource("/assets/image/button/delete32.png").toString());

		deleteButtn.setGraphic(new ImageView(opeDeLete));
		deleteButtn.setStyle("-fx-padding: 3 3 3 3;");
		TooltipBehavior tt = new TooltipBehavior();
		Tooltip ttip = new Tooltip("直線");
		tt.install(deleteButtn, ttip);

		// 削除ボタンイベント
		deleteButtn.setOnAction(e -> {
			// Only route nodes and lines are deleted here; a route node loses all its lines first
			// so no line keeps pointing at a missing node.
			if (selectItem instanceof RouteShape) {
				// 削除中に関連ライン一覧が変わるため複製する
				ArrayList<String> list = new ArrayList<String>();
				for (String k : ((RouteShape)selectItem).getRelationLine()) {
					list.add(k);
				}
				
				for (String k : list) {
					this.removeLine(k);
				}

				// ノードの削除
				this.themeShapeIndexList.remove(selectItem.getUuid());
				this.themeShapeMap.remove(selectItem.getUuid());
				layer1.getChildren().remove(selectItem);

				// 編集したのでDirtyをTrue
				listener.fireDirty();
			} else if (selectItem instanceof ILineShape) {
				this.removeLine(selectItem.getUuid());
				clearShapeClick();

				// 編集したのでDirtyをTrue
				listener.fireDirty();
			}

		});

		// The toggle group allows at most one of route mode and line mode at a time.
		ToggleGroup group = new ToggleGroup();
		routeButton.setToggleGroup(group);
		lineButton.setToggleGroup(group);

		buttonPane.getChildren().addAll(
			routeButton,
			lineButton,
			deleteButtn
		);

		this.getChildren().add(buttonPane);
		
		// routeDataPane is not added to this pane's children; callers reach it through
		// getFamilyDataPane.
		createDataPane();

		// レイヤーの追加
		layer1 = new Group();
		canvas.getChildren().add(layer1);

		layer3 = new Group();
		canvas.getChildren().add(layer3);
		
		layer4 = new Group();
		canvas.getChildren().add(layer4);
		
		// 仮線表示用
		dummyLine = new Line();
		dummyLine.setVisible(false);
		layer4.getChildren().add(dummyLine);

		// Empties all layers and registries and deselects both toggles; the dummy line survives
		// because it sits in layer4.
		setEditable(false);
	}

	/**
	 * Clears nodes, lines and tool modes without looking at the argument.
	 */
	@Override
	public void setEditable(boolean flg) {

		// 一度画像と直線のレイヤーを消す
		layer1.getChildren().clear();
		layer3.getChildren().clear();

		themeShapeIndexList.clear();
		themeShapeMap.clear();

		// リストを初期化する
		lineList.clear();

		// 各ボタンの選択を解除する
		routeButton.setSelected(false);
		lineButton.setSelected(false);
	}

	// クリック時シークエンスボックスの先端要素を取得
	private ILineRectShape isStartOnBox(double x, double y) {
		// Walks the order list from the newest node backwards, so where nodes overlap, the one
		// added last (drawn on top) wins; returns a route or start node containing the point, or
		// null.
		ListIterator<String> iter = themeShapeIndexList.listIterator(themeShapeIndexList.size());
		while (iter.hasPrevious()) {
			String e = iter.previous();
			ILineRectShape shape = this.themeShapeMap.get(e);
			if (shape instanceof RouteShape) {
				if (shape.contains(x, y)) {
					return shape;
				}
			} else if (shape instanceof RouteStartShape){
				if (shape.contains(x, y)) {
					return shape;
				}
			}
		}
		return null;
	}

	// クリック時シークエンスボックスの終端要素を取得
	private ILineRectShape isEndOnBox(double x, double y) {
		// Same backward search, but only route nodes qualify, so a start node can never be a
		// line's target.
		ListIterator<String> iter = themeShapeIndexList.listIterator(themeShapeIndexList.size());
		while (iter.hasPrevious()) {
			String e = iter.previous();
			ILineRectShape shape = this.themeShapeMap.get(e);
			if (shape instanceof RouteShape) {
				if (shape.contains(x, y)) {
					return shape;
				}
			}
		}
		return null;
	}

	// ルートデータ入力欄の生成
	private void createDataPane() {
		// 親画面の追加
		routeDataPane = new RouteDataPane(listener);

		// パネルは生成した時点では非表示にしておく
		routeDataPane.setPaneVisible(false);
	}

	private void hideDataPane() {
		// パネルは基本的に非表示にしておく
		routeDataPane.setPaneVisible(false);
	}

	/**
	 * Deselects the current item and hides the data pane.
	 */
	private void clearShapeClick() {
		if (selectItem != null) {
			selectItem.setSelect(false);
		}
		selectItem = null;

		hideDataPane();
	}

	public RouteDataPane getFamilyDataPane() {
		return routeDataPane;
	}

	// IDに紐づいた線をとりのぞく
	private void removeLine(String id) {
		// Null or empty ids are ignored; any other id must be present in lineList.
		if (id == null) {
			return;
		}
		if (id.length() < 1) {
			return;
		}

		ILineShape cs = this.lineList.get(id);
		ILineRectShape shape = null;
		// ソースIDでオブジェクトを検索
		if (this.themeShapeMap.containsKey(cs.getSourceShapeID())) {
			shape = this.themeShapeMap.get(cs.getSourceShapeID());
			if (shape != null) {
				shape.removeLine(id);
			}
		}
		shape = null;

		// ターゲットIDでオブジェクトを検索
		if (this.themeShapeMap.containsKey(cs.getTargetShapeID())) {
			shape = this.themeShapeMap.get(cs.getTargetShapeID());
			if (shape != null) {
				shape.removeLine(id);
			}
		}

		this.lineList.remove(cs.getUuid());
		layer3.getChildren().remove(cs);
	}

	// モデルの読み込み
	public void load(RouteRelationModel model) {

		// 保持しておく
		canvasModel = model;

		// 一度画像と直線のレイヤーを消す
		layer1.getChildren().clear();
		// Clears the previous content before rebuilding from the model.
		themeShapeMap.clear();
		themeShapeIndexList.clear();
		layer3.getChildren().clear();

		// リストを初期化する
		lineList.clear();

		// スタート要素の生成
		RouteStartShape startShape = new RouteStartShape(this);
		// The start node is registered first, so it sits at index 0 and is checked last by the hit
		// tests.
		startShape.load(model.getRouteStartShapeModel());
		layer1.getChildren().add(startShape);
		// ノード登録処理
		this.themeShapeMap.put(startShape.getUuid(), startShape);
		this.themeShapeIndexList.add(startShape.getUuid());

		for (Map.Entry<String, RouteShapeModel> entry : canvasModel.getRouteItemList().entrySet()) {
			RouteShape routeShape = new RouteShape(this);
			routeShape.load(entry.getValue());
			layer1.getChildren().add(routeShape);

			// ノード登録処理
			this.themeShapeMap.put(routeShape.getUuid(), routeShape);
			this.themeShapeIndexList.add(routeShape.getUuid());
		}

		// Lines are keyed by the model map's keys and built after all nodes, so their endpoint ids
		// can resolve through getShape.
		for (Map.Entry<String, LineShapeModel> entry : canvasModel.getLineItemList().entrySet()) {
			RouteLineShape lineShape = new RouteLineShape(this);
			lineShape.load(entry.getValue());

			// LINE一覧へ登録
			this.lineList.put(entry.getKey(), lineShape);

			layer3.getChildren().add(lineShape);
		}

	}

	// 配置しているノードと接続しているライン情報をモデルに保存する
	public RouteRelationModel getModel() {

		LinkedHashMap<String, RouteShapeModel> itemList = new LinkedHashMap<String, RouteShapeModel>();
		// Rebuilds the route item map in node order and stores the start node's model on
		// canvasModel directly.
		for(Map.Entry<String, ILineRectShape> entry : themeShapeMap.entrySet()) {
			if (entry.getValue() instanceof RouteShape) {
				RouteShape shape = (RouteShape) entry.getValue();
				RouteShapeModel model = shape.getModel();
				itemList.put(model.getUuid(), model);
			} else if (entry.getValue() instanceof RouteStartShape) {
				RouteStartShape shape = (RouteStartShape) entry.getValue();
				canvasModel.setRouteStartShapeModel(shape.getModel());
			}
		}
		canvasModel.setRouteItemList(itemList);

		LinkedHashMap<String, LineShapeModel> lineitemList = new LinkedHashMap<String, LineShapeModel>();
		// Only RouteLineShape entries are saved, keyed by each line model's uuid.
		for(Map.Entry<String, ILineShape> entry : lineList.entrySet()) {
			if (entry.getValue() instanceof RouteLineShape) {
				RouteLineShape shape = (RouteLineShape) entry.getValue();
				LineShapeModel model = shape.getModel();
				lineitemList.put(model.getUuid(), model);
			}
		}
		canvasModel.setLineItemList(lineitemList);

		// Returns the same object load received, now updated.
		return canvasModel;
	}

	@Override
	public void setCanvasSize(double width, double height) {

		// The canvas only grows: a request of 3500 × 800 on a 3000 × 1000 canvas raises the width
		// to 3500 and leaves the height as it is.
		if (width > canvas.getWidth()) {
			canvas.setPrefWidth(width);
		}
		if (height > canvas.getHeight()) {
			canvas.setPrefHeight(height);
		}
	}

	@Override
	public void selectShape(IEditorShape item) {
		// The data pane is hidden first and shown again only when the new selection is a route
		// node.
		hideDataPane();

		if (selectItem != null) {
			selectItem.setSelect(false);
		}

		// 選択した要素を保持する
		selectItem = item;
		selectItem.setSelect(true);

		// ボタンの活性化
		deleteButtn.setDisable(false);

		if (selectItem instanceof RouteShape) {
			// データ入力パネルの表示
			routeDataPane.setPaneVisible(true);

			// 内容の設定
			routeDataPane.load((RouteShape) selectItem);
		}
	}

	@Override
	public IWindow getWindow() {
		return listener;
	}

	@Override
	public void fireDirty() {
		listener.fireDirty();
	}

	@Override
	public boolean isButtonSelect() {
		if (lineButton.isSelected() || routeButton.isSelected()) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isLineDraw() {
		if (isLineDraw) {
			return true;
		}
		return false;
	}

	// 指定された線に再描画をかける
	@Override
	public void lineRedraw(String lineuuid) {

		// 線がまだ登録されていない場合はnullが返る
		ILineShape css = this.lineList.get(lineuuid);
		// Lines not yet registered are skipped, since the new line in the click handler is
		// committed before it is put in lineList.
		if (css == null) {
			return;
		}

		// ソースID、ターゲットIDでオブジェクトを検索
		ILineRectShape source = null;
		ILineRectShape target = null;
		if (this.themeShapeMap.containsKey(css.getSourceShapeID())) {
			source = this.themeShapeMap.get(css.getSourceShapeID());
		}

		if (this.themeShapeMap.containsKey(css.getTargetShapeID())) {
			target = this.themeShapeMap.get(css.getTargetShapeID());
		}

		// When the source node is missing or overlaps the target, the line is committed with no
		// endpoints; otherwise it is drawn between the two nodes.
		if (source != null) {
			if (source.intersects(target) == false) {
				css.commitLine(source, target);
			} else {
				css.commitLine(null, null);
			}
		} else {
			css.commitLine(null, null);
		}
	}

	/**
	 * Returns null for an unknown uuid.
	 */
	@Override
	public ILineRectShape getShape(String uuid) {
		ILineRectShape shape = null;
		if (this.themeShapeMap.containsKey(uuid)) {
			shape = this.themeShapeMap.get(uuid);
		}
		return shape;
	}

	/**
	 * Returns null for an unknown uuid.
	 */
	@Override
	public ILineShape getLine(String uuid) {
		if (this.lineList.containsKey(uuid)) {
			return this.lineList.get(uuid);
		}
		return null;
	}

}
