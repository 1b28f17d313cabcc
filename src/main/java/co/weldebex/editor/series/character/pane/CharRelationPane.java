/*
 * Provides an editing surface for character relations: a scrollable white canvas with four stacked
 * layers holding family boxes, character boxes, relation lines and a temporary guide line, next to
 * a column of mode buttons, with three detail panes it exposes through getters. Mouse handlers on
 * the canvas either pan the scroll pane or, depending on the selected toggle, place a new box or
 * join two boxes with a line in two clicks. Boxes are tracked by UUID in a map plus an ordered ID
 * list per kind, lines in one map, and each box records the IDs of its attached lines, so creation
 * and deletion update all of these together. load fills the canvas from a CharRelationModel and
 * getModel writes the current shapes back into that same model; setEditable wipes the canvas, so
 * calling it after load discards what load added.
 */
package co.weldebex.editor.series.character.pane;

import co.weldebex.dao.series.character.CharRelationModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.ListIterator;
import java.util.Map.Entry;

import javafx.geometry.Insets;
import javafx.scene.Group;
import javafx.scene.control.Button;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Line;

import utility.Utility;
import utility.node.canvas.ILineCanvas;
import utility.node.datapane.LineDataPane;
import utility.node.datapane.character.CharDataPane;
import utility.node.datapane.org.FamilyDataPane;
import utility.node.editor.IWindow;
import utility.node.shape.character.CharShape;
import utility.node.shape.character.dao.CharShapeModel;
import utility.node.shape.dao.LineShapeModel;
import utility.node.shape.editor.IEditorShape;
import utility.node.shape.editor.line.ILineShape;
import utility.node.shape.editor.line.LineShape;
import utility.node.shape.editor.rect.ILineRectShape;
import utility.node.shape.org.FamilyShape;
import utility.node.shape.org.dao.FamilyShapeModel;

/**
 * Shapes are constructed with this pane as their ILineCanvas, and the overridden methods below
 * (selectShape, lineRedraw, getShape, getLine, isLineDraw, isButtonSelect, fireDirty) are how they
 * reach it.
 */
public class CharRelationPane extends HBox implements ILineCanvas {

	/** 親ウィンドウ */
	private IWindow listener;

	/** ルートペイン */
	private ScrollPane rootPane;

	/** キャンバス領域 */
	private Pane canvas;

	/** 家系図用レイヤー */
	private Group layer1;

	/** キャラクター関係用レイヤー */
	private Group layer2;

	/** 関係線用レイヤー */
	private Group layer3;

	/** ダミーライン用レイヤー */
	private Group layer4;

	/** 系統ボタン */
	private ToggleButton familyButton;

	/** キャラクターボタン */
	private ToggleButton charButton;

	/** 直線ボタン */
	private ToggleButton lineButton;

	/** 削除ボタン */
	private Button deleteButtn;

	/** キャラクター関係モデル */
	private CharRelationModel canvasModel;

	/** 家系図データリストインデックス */
	private ArrayList<String> familyShapeIndexList = new ArrayList<>();

	/** 家系図情報キャッシュ */
	private LinkedHashMap<String, ILineRectShape> familyShapeMap = new LinkedHashMap<>();

	/** キャラクターデータリストインデックス */
	private ArrayList<String> charShapeIndexList = new ArrayList<>();

	/** キャラクター情報キャッシュ */
	private LinkedHashMap<String, ILineRectShape> charShapeMap = new LinkedHashMap<>();

	/** 関係線データ */
	private LinkedHashMap<String, ILineShape> lineList = new LinkedHashMap<>();

	/** 家系図データペイン */
	private FamilyDataPane familyDataPane;

	/** キャラクタデータペイン */
	private CharDataPane charDataPane;

	/** 関係線データペイン */
	private LineDataPane lineDataPane;

	/** 選択アイテム（単一選択） */
	private IEditorShape selectItem;

	/** 直線描画フラグ */
	private boolean isLineDraw = false;

	/** 直線描画用ダミーライン */
	private Line dummyLine;

	/** 直線描画開始ボックス */
	private ILineRectShape sourceShape;

	/** 直線描画終了ボックス */
	private ILineRectShape targetShape;

	/** 範囲内ボックス */
	private ILineRectShape overShape;

	/** スクリーン移動ドラッグフラグ */
	private boolean isScreenDrag = false;

	/** スクリーン移動ドラッグ開始Ｘ */
	private double dragStartX;

	/** スクリーン移動ドラッグ開始Ｙ */
	private double dragStartY;

	/** スクロールバー移動前 */
	private double vvalue;

	/** スクロールバー移動前 */
	private double hvalue;

	/**
	 * コンストラクタ
	 * @param listener 親ウィンドウリスナ
	 */
	public CharRelationPane(IWindow listener) {
		// 初期化
		this.listener = listener;
		// The HBox, the scroll pane and the canvas all start at 3000 by 1000; only the canvas can
		// later grow, through setCanvasSize.
		this.setPrefWidth(3000.0);
		this.setPrefHeight(1000.0);

		// ルートペイン
		rootPane = new ScrollPane();
		this.getChildren().add(rootPane);
		rootPane.setPrefWidth(3000.0);
		rootPane.setPrefHeight(1000.0);

		// キャンバス
		canvas = new Pane();
		rootPane.setContent(canvas);
		canvas.setStyle("-fx-background-color: white;");
		canvas.setPrefWidth(3000.0);
		canvas.setPrefHeight(1000.0);
		// The press position and the scroll values at that moment are the reference points for
		// both the drag handler and the click handler's drag test.
		canvas.setOnMousePressed(event -> {
			// ドラッグ開始
			dragStartX = event.getScreenX();
			dragStartY = event.getScreenY();
			vvalue = rootPane.getVvalue();
			hvalue = rootPane.getHvalue();
			isScreenDrag = true;
		});
		canvas.setOnMouseDragged(event -> {
			// スクリーン移動
			if (selectItem == null || isScreenDrag) {
				// ズーム補正を加える
				double scaleW = 1.8;
				// Pointer movement is converted into a scroll-value change by multiplying by 1.8
				// and dividing by the canvas's local size; for example moving the pointer 100
				// pixels left on a 3000-wide canvas adds 100 × 1.8 / 3000 = 0.06 to hvalue, and
				// moving right gives a negative change.
				double moveWidth = (dragStartX - event.getScreenX()) * scaleW / canvas.getBoundsInLocal().getWidth();
				double moveHeight = (dragStartY - event.getScreenY()) * scaleW / canvas.getBoundsInLocal().getHeight();
				rootPane.setVvalue(vvalue + moveHeight);
				rootPane.setHvalue(hvalue + moveWidth);
			}
			// Consuming the drag keeps it from also reaching the canvas's parents.
			event.consume();
		});
		// Only the flag is reset here; dragStartX and dragStartY stay as they were so the click
		// handler that follows can compare against them.
		canvas.setOnMouseReleased(event -> {
			// ドラッグ終了
			isScreenDrag = false;
		});
		// Hover highlighting and the guide line are active only in line mode.
		canvas.setOnMouseMoved(event -> {
			// キャンバスマウス移動
			if (lineButton.isSelected()) {
				// マウスがボックス内？
				ILineRectShape onBox = this.isOnBox(event.getX(), event.getY());
				if (onBox != null) {
					// exited is called on the previous box before overShape on the new one, and
					// only when the box under the pointer changes, so moving inside one box does
					// not repeat the calls.
					if (!onBox.equals(overShape)) {
						// 前回のボックスを解除
						if (overShape != null)
							overShape.exited();
						onBox.overShape();
						overShape = onBox;
					}
				} else {
					if (overShape != null) {
						overShape.exited();
						overShape = null;
					}
				}
				// While the first end is fixed, the guide line's free end follows the pointer.
				if (isLineDraw) {
					dummyLine.setEndX(event.getX());
					dummyLine.setEndY(event.getY());
				}
			}
		});
		// A click whose screen position is more than 1.0 away from the press position, as measured
		// by Utility.getDistance, ends a pan and is ignored, so panning never creates a box or
		// ends a line.
		canvas.setOnMouseClicked(event -> {
			// キャンバスマウスクリック
			if (Utility.getDistance(event.getScreenX(), event.getScreenY(), dragStartX, dragStartY) > 1.0) {
				// ドラッグ移動後はクリックアクションを無視する
				return;
			}

			// Line drawing takes two clicks: the first on a box fixes sourceShape and shows the
			// guide line, the second on a box creates the real line.
			if (lineButton.isSelected()) {
				// 直線ボタン選択時
				if (!isLineDraw) {
					// ボックスの中ですか？
					sourceShape = this.isOnBox(event.getX(), event.getY());
					// A first click outside every box leaves isLineDraw false, so nothing starts.
					if (sourceShape != null) {
						// ダミーラインを表示する
						dummyLine.setVisible(true);
						dummyLine.setStartX(event.getX());
						dummyLine.setStartY(event.getY());
						dummyLine.setEndX(event.getX());
						dummyLine.setEndY(event.getY());
						isLineDraw = true;
					}
				} else {
					// ボックスの中ですか？
					targetShape = this.isOnBox(event.getX(), event.getY());
					// The new line's UUID is stored on both endpoint boxes and in lineList;
					// removeLine and the delete button rely on those three records matching.
					if (targetShape != null) {
						// 本体ラインを書き出す
						LineShape shape = new LineShape(this);
						shape.commitLine(sourceShape, targetShape);
						sourceShape.addLine(shape.getUuid());
						targetShape.addLine(shape.getUuid());
						lineList.put(shape.getUuid(), shape);
						layer3.getChildren().add(shape);
						dummyLine.setVisible(false);
						isLineDraw = false;
						// Deselecting the toggle fires the selectedProperty listener, which also
						// clears sourceShape and hides the guide line.
						lineButton.setSelected(false);
						// exited drops the hover highlight left on the target box now that the
						// mouse-move handler no longer runs in line mode.
						targetShape.exited();
					} else if (event.getButton().equals(MouseButton.PRIMARY) && event.getClickCount() >= 2) {
						// ダブルクリックをキャンセル
						dummyLine.setVisible(false);
						// Other clicks off a box keep drawing in progress; only a primary double
						// click cancels it here, and sourceShape stays set until the line toggle
						// is deselected.
						isLineDraw = false;
					}
				}
			} else if (familyButton.isSelected()) {
				// 家系図作成
				FamilyShape shape = new FamilyShape(this);
				// The new family box is placed at the click point, registered in both the map and
				// the index list, selected so its detail pane opens, and the toggle is released so
				// each click in this mode creates only one box.
				shape.setLayout(event.getX(), event.getY());
				layer1.getChildren().add(shape);
				familyShapeMap.put(shape.getUuid(), shape);
				familyShapeIndexList.add(shape.getUuid());
				selectShape(shape);
				familyButton.setSelected(false);
				// ダーティをコール
				listener.fireDirty();
			} else if (charButton.isSelected()) {
				// キャラクター作成
				CharShape shape = new CharShape(this);
				// Same steps as for a family box, but into the character layer, map and index
				// list.
				shape.setLayout(event.getX(), event.getY());
				layer2.getChildren().add(shape);
				charShapeMap.put(shape.getUuid(), shape);
				charShapeIndexList.add(shape.getUuid());
				selectShape(shape);
				charButton.setSelected(false);
				// ダーティをコール
				listener.fireDirty();
			} else {
				// With no mode selected, a click on the empty canvas drops the current selection
				// and hides every detail pane.
				this.clearShapeClick();
			}

			event.consume();
		});

		// ボタンエリア
		VBox box = new VBox();
		box.setPadding(new Insets(5, 5, 5, 5));
		box.setSpacing(5.0);
		box.setMinWidth(70.0);
		// The family toggle is labelled with the category text rather than a family word.
		familyButton = new ToggleButton("カテゴリ");
		// キャラクターボタン
		charButton = new ToggleButton("キャラ");
		// 直線ボタン
		lineButton = new ToggleButton("直線");
		// Pressing the line toggle in either direction drops the current selection first.
		lineButton.setOnAction(event -> {
			this.clearShapeClick();
		});
		// Whenever line mode turns off, by the user, by a toggle-group switch, by setEditable or
		// after a commit, any half-drawn line is abandoned.
		lineButton.selectedProperty().addListener((observable, oldValue, newValue) -> {
			if (!newValue) {
				// 直線描画を中止する
				isLineDraw = false;
				sourceShape = null;
				dummyLine.setVisible(false);
			}
		});

		// 削除ボタン
		deleteButtn = new Button("削除");
		// Deleting a box first removes every line attached to it, so no line is left pointing at a
		// missing box; deleting a line also clears the selection.
		deleteButtn.setOnAction(event -> {
			if (selectItem instanceof FamilyShape) {
				// 直線関係の削除
				ArrayList<String> list = new ArrayList<>();
				// The IDs are copied into a local list first, so the loop runs over a list that
				// removeLine cannot touch, even though removeLine calls removeLine on this same
				// box.
				for (String id : ((FamilyShape) selectItem).getRelationLine()) {
					list.add(id);
				}
				for (String id : list) {
					// ラインの削除
					this.removeLine(id);
				}
				// 本体データの削除
				familyShapeIndexList.remove(selectItem.getUuid());
				// The box is removed from the index list, the map and its layer, so neither
				// isOnBox nor getModel sees it again.
				familyShapeMap.remove(selectItem.getUuid());
				layer1.getChildren().remove(selectItem);
				// ダーティ通知
				listener.fireDirty();
			} else if (selectItem instanceof CharShape) {
				// 直線関係の削除
				ArrayList<String> list = new ArrayList<>();
				for (String id : ((CharShape) selectItem).getRelationLine()) {
					list.add(id);
				}
				for (String id : list) {
					// ラインの削除
					this.removeLine(id);
				}
				// 本体データの削除
				charShapeIndexList.remove(selectItem.getUuid());
				charShapeMap.remove(selectItem.getUuid());
				layer2.getChildren().remove(selectItem);
				// ダーティ通知
				listener.fireDirty();
			} else if (selectItem instanceof ILineShape) {
				// ラインの削除
				this.removeLine(selectItem.getUuid());
				// Only the line branch clears the selection after deleting.
				this.clearShapeClick();
				// ダーティ通知
				listener.fireDirty();
			}
		});

		// The toggle group allows at most one of the three modes at a time; selecting one
		// deselects the others.
		ToggleGroup group = new ToggleGroup();
		familyButton.setToggleGroup(group);
		charButton.setToggleGroup(group);
		lineButton.setToggleGroup(group);
		box.getChildren().addAll(familyButton, charButton, lineButton, deleteButtn);
		this.getChildren().add(box);
		// データペイン
		this.createDataPane();

		// レイヤー作成
		layer1 = new Group();
		// Layers are added in order, so later ones paint above earlier ones: character boxes over
		// family boxes, lines over both, and the guide line on top.
		canvas.getChildren().add(layer1);
		layer2 = new Group();
		canvas.getChildren().add(layer2);
		layer3 = new Group();
		canvas.getChildren().add(layer3);
		layer4 = new Group();
		canvas.getChildren().add(layer4);

		// ダミーラインを作成する
		dummyLine = new Line();
		// The guide line is created once and reused; it is shown and hidden rather than added and
		// removed.
		dummyLine.setVisible(false);
		layer4.getChildren().add(dummyLine);

		// This must come last, after the detail panes, layers and guide line exist, because
		// setEditable clears the layers, hides the panes and triggers the line toggle listener
		// that touches dummyLine.
		this.setEditable(false);
	}

	/**
	 * エディットモードをセットする
	 * @param isEditable 編集可能ならtrue
	 */
	@Override
	public void setEditable(boolean isEditable) {
		// 初期化
		layer1.getChildren().clear();
		// layer4 is left alone so the single guide line survives every reset.
		layer2.getChildren().clear();
		layer3.getChildren().clear();
		familyShapeIndexList.clear();
		familyShapeMap.clear();
		charShapeIndexList.clear();
		charShapeMap.clear();
		lineList.clear();
		this.clearShapeClick();

		// デフォルトボタン状態
		familyButton.setSelected(false);
		charButton.setSelected(false);
		lineButton.setSelected(false);

		// Both modes start from an empty canvas; the flag only decides whether the four buttons
		// are enabled.
		if (isEditable) {
			familyButton.setDisable(false);
			charButton.setDisable(false);
			lineButton.setDisable(false);
			deleteButtn.setDisable(false);
		} else {
			familyButton.setDisable(true);
			charButton.setDisable(true);
			lineButton.setDisable(true);
			deleteButtn.setDisable(true);
		}

	}

	/**
	 * マウスボックス判定
	 * @param x マウスＸ
	 * @param y マウスＹ
	 * @return ボックスの場合はCharShape or FamilyShape 範囲外の場合は null
	 */
	private ILineRectShape isOnBox(double x, double y) {
		// キャラクターアイテムを1番優先で検索する
		for (ListIterator<String> it = charShapeIndexList.listIterator(charShapeIndexList.size()); it.hasPrevious();) {
			// Each list is walked from its end, so the most recently added box wins where boxes
			// overlap, and character boxes are tried before family boxes, matching the paint order
			// of the layers.
			String key = it.previous();
			ILineRectShape shape = charShapeMap.get(key);
			if (shape instanceof CharShape) {
				if (shape.contains(x, y))
					return shape;
			}
		}
		// 家系図アイテムを2番目に優先で検索する
		for (ListIterator<String> it = familyShapeIndexList.listIterator(familyShapeIndexList.size()); it.hasPrevious();) {
			// Family boxes are only reached when no character box contains the point.
			String key = it.previous();
			ILineRectShape shape = familyShapeMap.get(key);
			if (shape instanceof FamilyShape) {
				if (shape.contains(x, y))
					return shape;
			}
		}

		// null means the point lies outside every box.
		return null;
	}

	/**
	 * データペインの作成
	 */
	private void createDataPane() {
		// 家系図ペイン
		familyDataPane = new FamilyDataPane(listener);
		// All three detail panes start hidden; selectShape shows the one matching the selected
		// shape.
		familyDataPane.setPaneVisible(false);
		// キャラクタペイン
		charDataPane = new CharDataPane(listener);
		charDataPane.setPaneVisible(false);
		// 直線ペイン
		lineDataPane = new LineDataPane(listener);
		lineDataPane.setPaneVisible(false);
	}

	/**
	 * 各データペインを非表示にする
	 */
	private void hideDataPane() {
		familyDataPane.setPaneVisible(false);
		charDataPane.setPaneVisible(false);
		lineDataPane.setPaneVisible(false);
	}

	/**
	 * 何もない場所をクリック
	 */
	private void clearShapeClick() {
		// setSelect(false) is called before the reference is dropped, so the shape can clear its
		// own selected look.
		if (selectItem != null)
			selectItem.setSelect(false);
		selectItem = null;
		this.hideDataPane();
	}

	/**
	 * @return the familyDataPane
	 */
	public FamilyDataPane getFamilyDataPane() {
		return familyDataPane;
	}

	/**
	 * @return the charDataPane
	 */
	public CharDataPane getCharDataPane() {
		return charDataPane;
	}

	/**
	 * @return the lineDataPane
	 */
	public LineDataPane getLineDataPane() {
		return lineDataPane;
	}

	/**
	 * 関係線の削除
	 * @param id 対象関係線ID
	 */
	private void removeLine(String id) {
		// The line is detached from its source and target boxes, each looked up in the family map
		// first and then the character map; an ID found in neither is skipped.
		ILineShape shape = lineList.get(id);
		// 配線関係の除去
		ILineRectShape rect = null;
		if (familyShapeMap.containsKey(shape.getSourceShapeID())) {
			rect = familyShapeMap.get(shape.getSourceShapeID());
		} else if (charShapeMap.containsKey(shape.getSourceShapeID())) {
			rect = charShapeMap.get(shape.getSourceShapeID());
		}
		if (rect != null) {
			rect.removeLine(id);
		}
		// The variable is reset so a missing target does not reuse the source box.
		rect = null;
		if (familyShapeMap.containsKey(shape.getTargetShapeID())) {
			rect = familyShapeMap.get(shape.getTargetShapeID());
		} else if (charShapeMap.containsKey(shape.getTargetShapeID())) {
			rect = charShapeMap.get(shape.getTargetShapeID());
		}
		if (rect != null) {
			rect.removeLine(id);
		}
		// 本線の除去
		lineList.remove(shape.getUuid());
		layer3.getChildren().remove(shape);
	}

	/**
	 * キャラクター関係の読み込み
	 * @param canvasModel キャラクター関係モデル
	 */
	public void load(CharRelationModel canvasModel) {
		// load adds to whatever shapes are already on the canvas without clearing them, and keeps
		// the model so getModel can write into it.
		this.canvasModel = canvasModel;

		// 家系図作成
		Iterator<Entry<String, FamilyShapeModel>> itFamily = this.canvasModel.getFamilyItemList().entrySet().iterator();
		while (itFamily.hasNext()) {
			Entry<String, FamilyShapeModel> en = itFamily.next();
			FamilyShape shape = new FamilyShape(this);
			shape.load(en.getValue());
			// Family boxes go to layer1 and character boxes to layer2, keyed by the UUID each
			// shape reports after loading.
			layer1.getChildren().add(shape);
			familyShapeMap.put(shape.getUuid(), shape);
			familyShapeIndexList.add(shape.getUuid());
		}
		// キャラクター作成
		Iterator<Entry<String, CharShapeModel>> itChar = this.canvasModel.getCharItemList().entrySet().iterator();
		while (itChar.hasNext()) {
			Entry<String, CharShapeModel> en = itChar.next();
			CharShape shape = new CharShape(this);
			shape.load(en.getValue());
			layer2.getChildren().add(shape);
			charShapeMap.put(shape.getUuid(), shape);
			charShapeIndexList.add(shape.getUuid());
		}
		// 関係線
		Iterator<Entry<String, LineShapeModel>> itLine = this.canvasModel.getLineItemList().entrySet().iterator();
		while (itLine.hasNext()) {
			Entry<String, LineShapeModel> en = itLine.next();
			LineShape shape = new LineShape(this);
			shape.load(en.getValue());
			// Lines are keyed by the model map's key, while getModel writes them back under each
			// model's own UUID.
			lineList.put(en.getKey(), shape);
			layer3.getChildren().add(shape);
		}
	}

	/**
	 * キャラクター関係モデルの取得
	 * @return キャラクター関係モデル
	 */
	public CharRelationModel getModel() {
		// 家系図
		LinkedHashMap<String, FamilyShapeModel> familyList = new LinkedHashMap<>();
		// The model's three item lists are rebuilt from the shapes on the canvas, in insertion
		// order; the instanceof checks skip any entry of another type.
		Iterator<Entry<String, ILineRectShape>> itFamily = familyShapeMap.entrySet().iterator();
		while (itFamily.hasNext()) {
			Entry<String, ILineRectShape> en = itFamily.next();
			if (en.getValue() instanceof FamilyShape) {
				FamilyShape shape = (FamilyShape) en.getValue();
				FamilyShapeModel model = shape.getModel();
				familyList.put(model.getUuid(), model);
			}
		}
		this.canvasModel.setFamilyItemList(familyList);
		// キャラクター
		LinkedHashMap<String, CharShapeModel> charList = new LinkedHashMap<>();
		Iterator<Entry<String, ILineRectShape>> itChar = charShapeMap.entrySet().iterator();
		while (itChar.hasNext()) {
			Entry<String, ILineRectShape> en = itChar.next();
			if (en.getValue() instanceof CharShape) {
				CharShape shape = (CharShape) en.getValue();
				CharShapeModel model = shape.getModel();
				charList.put(model.getUuid(), model);
			}
		}
		this.canvasModel.setCharItemList(charList);
		// 関係線
		LinkedHashMap<String, LineShapeModel> lineList = new LinkedHashMap<>();
		// this.lineList is the field; the bare lineList in this method is the local map being
		// built.
		Iterator<Entry<String, ILineShape>> itLine = this.lineList.entrySet().iterator();
		while (itLine.hasNext()) {
			Entry<String, ILineShape> en = itLine.next();
			if (en.getValue() instanceof LineShape) {
				LineShape shape = (LineShape) en.getValue();
				LineShapeModel model = shape.getModel();
				lineList.put(model.getUuid(), model);
			}
		}
		this.canvasModel.setLineItemList(lineList);

		// The returned object is the one passed to load, with its three item lists replaced.
		return this.canvasModel;
	}

	/**
	 * キャンバスサイズの変更
	 * @param width 幅
	 * @param height 高さ
	 */
	@Override
	public void setCanvasSize(double width, double height) {
		// The canvas only ever grows: with a current width of 3000, a request for 2500 changes
		// nothing and a request for 3500 sets the preferred width to 3500.
		if (width > canvas.getWidth())
			canvas.setPrefWidth(width);
		if (height > canvas.getHeight())
			canvas.setPrefHeight(height);

	}

	/**
	 * 選択アイテムの変更
	 * @param shape 選択するシェイプ
	 */
	@Override
	public void selectShape(IEditorShape shape) {
		// All panes are hidden and the old selection cleared before the new shape is marked
		// selected and its matching pane is loaded.
		this.hideDataPane();
		if (selectItem != null)
			selectItem.setSelect(false);
		selectItem = shape;
		selectItem.setSelect(true);

		// A shape that is none of these three types is still marked selected but opens no pane.
		if (selectItem instanceof FamilyShape) {
			familyDataPane.setPaneVisible(true);
			familyDataPane.load((FamilyShape) selectItem);
		} else if (selectItem instanceof CharShape) {
			charDataPane.setPaneVisible(true);
			charDataPane.load((CharShape) selectItem);
		} else if (selectItem instanceof LineShape) {
			lineDataPane.setPaneVisible(true);
			lineDataPane.load((LineShape) selectItem);
		}
	}

	/**
	 * ウィンドウインターフェースの取得
	 * @return IWindow
	 */
	@Override
	public IWindow getWindow() {
		return listener;
	}

	/**
	 * ダーティ通知
	 */
	@Override
	public void fireDirty() {
		listener.fireDirty();
	}

	/**
	 * ボタン選択中か
	 * @return ボタン挿し中：true
	 */
	@Override
	public boolean isButtonSelect() {
		// True while any of the three mode toggles is on.
		if (lineButton.isSelected() ||
				charButton.isSelected() ||
				familyButton.isSelected())
			return true;

		return false;
	}

	/**
	 * 直線描画作業中か
	 * @return 描画中ならtrue
	 */
	@Override
	public boolean isLineDraw() {
		if (isLineDraw)
			return true;
		return false;
	}

	/**
	 * 直線を引き直す
	 * @param lineID 直線ID
	 */
	@Override
	public void lineRedraw(String lineID) {
		// Each endpoint is resolved by ID in the family map first, then the character map.
		ILineShape lineShape = lineList.get(lineID);
		// Source
		ILineRectShape source = null;
		if (familyShapeMap.containsKey(lineShape.getSourceShapeID())) {
			source = familyShapeMap.get(lineShape.getSourceShapeID());
		} else if (charShapeMap.containsKey(lineShape.getSourceShapeID())) {
			source = charShapeMap.get(lineShape.getSourceShapeID());
		}
		// Target
		ILineRectShape target = null;
		if (familyShapeMap.containsKey(lineShape.getTargetShapeID())) {
			target = familyShapeMap.get(lineShape.getTargetShapeID());
		} else if (charShapeMap.containsKey(lineShape.getTargetShapeID())) {
			target = charShapeMap.get(lineShape.getTargetShapeID());
		}
		// 線を引きなおすか、不要覚書の判定
		if (source == null || source.intersects(target)) {
			// When the source box is missing or overlaps the target, commitLine gets two nulls
			// instead of the boxes.
			lineShape.commitLine(null, null);
		} else {
			lineShape.commitLine(source, target);
		}
	}

	/**
	 * IDから対象ボックスを取得する
	 * @param shapeID シェイプID
	 * @return ILineRectShape
	 */
	@Override
	public ILineRectShape getShape(String shapeID) {
		// Family boxes are checked before character boxes; an unknown ID gives null.
		if (familyShapeMap.containsKey(shapeID))
			return familyShapeMap.get(shapeID);
		else if (charShapeMap.containsKey(shapeID))
			return charShapeMap.get(shapeID);
		return null;
	}

	/**
	 * IDから対象ラインを取得する
	 * @param lineID ラインID
	 * @return ILineShape
	 */
	@Override
	public ILineShape getLine(String lineID) {
		// An unknown line ID gives null.
		if (lineList.containsKey(lineID))
			return lineList.get(lineID);
		return null;
	}

}
