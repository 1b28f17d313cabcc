/*
 * Hosts a scrollable character-relationship diagram editor. A toolbar of toggle tools creates
 * category boxes and character boxes at a clicked point, links two boxes with a straight line
 * through a two-click gesture, and deletes the selected item. Items sit in four stacked groups
 * (categories, characters, lines, then a preview line), and each box kind is also kept in a UUID
 * map plus an insertion-order id list, which hit testing walks backwards. Shapes are built with
 * this pane, whose ILineCanvas methods handle selection, line redraws, lookups and dirty reports;
 * selecting shows the matching data pane. load turns a RelationModel into shapes and getModel
 * rebuilds that model's three maps from the current shapes.
 */
package co.weldebex.editor.title.charrelation;

import co.weldebex.dao.title.charrelation.RelationModel;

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
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Line;
import javafx.stage.Modality;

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

//###################################################
//
// キャラクター相関図
//
//###################################################
public class CharRelationPane extends HBox implements ILineCanvas {
    /**
     * Owning window; edits are reported through its fireDirty, and it is handed to each data pane
     * and returned by getWindow.
     */
    private IWindow listener;
    private ScrollPane rootPane;
    // キャンバス
    private Pane canvas;
    // 家系図キャンバス
    private Group layer1;
    // キャラクタキャンバス
    private Group layer2;
    // 線キャンバス
    private Group layer3;
    // ダミーキャンバス (マウス押下~マウスクリックで線を描いた場合の一時的に表示) 
    private Group layer4;
    /**
     * The three tool toggles share one ToggleGroup, so selecting one drops the others and at most
     * one tool is active.
     */
    private ToggleButton familyButton;
    private ToggleButton charButton;
    private ToggleButton lineButton;
    private Button deleteButtn;
    // キャラクタ関係モデル
    private RelationModel canvasModel;
    // 家系図リスト(表示順)
    private ArrayList<String> familyShapeIndexList = new ArrayList<String>();
    // 家系図ボックスマップ(UUID)
    private LinkedHashMap<String, ILineRectShape> familyShapeMap = new LinkedHashMap<String, ILineRectShape>();
    // キャラクタボックスリスト(表示順)
    private ArrayList<String> charShapeIndexList = new ArrayList<String>();
    // キャラクタボックスマップ(UUID)
    private LinkedHashMap<String, ILineRectShape> charShapeMap = new LinkedHashMap<String, ILineRectShape>();
    // 線マップ(UUID)
    private LinkedHashMap<String, ILineShape> lineList = new LinkedHashMap<String, ILineShape>();
    // 家系図データペン
    private FamilyDataPane familyDataPane;
    // キャラクタデータペン
    private CharDataPane charDataPane;
    // 相関関係データペン
    private LineDataPane lineDataPane;
    // 選択ボックス
    private IEditorShape selectItem;
    // 線表示
    private boolean isLineDraw = false;
    // ダミー線
    private Line dummyLine;
    // 始点ボックス
    private ILineRectShape sourceShape;
    // 終点ボックス
    private ILineRectShape targetShape;
    // カーソルBox (マウスボタン押下していないマウスカーソルが乗っているエリア)
    private ILineRectShape overShape;
    // スクリーンドラッグ
    private boolean isScreenDrag = false;
    /**
     * Screen position and scroll values captured at each canvas press; dragging scrolls relative
     * to this snapshot, and clicks compare against the position to tell a click from a drag.
     */
    private double dragStartX;
    private double dragStartY;
    private double vvalue;
    private double hvalue;
    
	///////////////////////////////////////////////////
	// コンストラクター
	//  
    // param listener
	//
    public CharRelationPane(IWindow listener) {
		this.listener = listener;
        // Canvas, scroll pane and this box all start at 3000 by 1000; setCanvasSize can later only
        // enlarge the canvas.
        setPrefWidth(3000);
        setPrefHeight(1000);
	    rootPane = new ScrollPane();  
	    this.getChildren().add(rootPane);
	    rootPane.setPrefWidth(3000);
	    rootPane.setPrefHeight(1000);

        //--------------------------------------------------------------------------------------
        //  Canvas
        //--------------------------------------------------------------------------------------
	    canvas = new Pane();
	    rootPane.setContent(canvas);
        canvas.setStyle("-fx-background-color: white;");
        canvas.setPrefWidth(3000);
        canvas.setPrefHeight(1000);
        //--------------------------------------------------------------------------------------
        // マウス押下
        //--------------------------------------------------------------------------------------
        canvas.setOnMousePressed((MouseEvent e) -> {
        	// Screen coordinates stay fixed while the view scrolls, unlike canvas-local ones.
        	dragStartX = e.getScreenX();
        	dragStartY = e.getScreenY();
        	vvalue = rootPane.getVvalue();
        	hvalue = rootPane.getHvalue();
        	isScreenDrag = true;
        });
        //--------------------------------------------------------------------------------------
        // マウスドラッグ
        //--------------------------------------------------------------------------------------
        canvas.setOnMouseDragged((MouseEvent e) -> {
    		// Every canvas press sets isScreenDrag, so a drag begun on the canvas always pans;
    		// selectItem only matters if the flag is false.
    		if(selectItem == null || isScreenDrag ) {
    			// Pointer travel is scaled by 1.8 over the canvas size into the 0 to 1 scroll
    			// range: dragging 500 px left on a 3000 px wide canvas gives 500*1.8/3000 = 0.3,
    			// moving hvalue from 0.2 to 0.5, so the content follows the pointer.
    			double hgap = (dragStartX - e.getScreenX())*1.8/canvas.getBoundsInLocal().getWidth();
    			double vgap = (dragStartY - e.getScreenY())*1.8/canvas.getBoundsInLocal().getHeight();
        		
    			rootPane.setVvalue(vvalue + vgap);
    			rootPane.setHvalue(hvalue + hgap);
    		}
    		e.consume();
		});
        //--------------------------------------------------------------------------------------
        // マウスリリース
        //--------------------------------------------------------------------------------------
        canvas.setOnMouseReleased((MouseEvent e) -> {
			// Ends panning; the next drag must start with a new press.
			isScreenDrag = false;
		});
        //--------------------------------------------------------------------------------------
        // マウス移動
        //--------------------------------------------------------------------------------------
        canvas.setOnMouseMoved((MouseEvent e) -> {
			// Hover feedback and the preview line are only tracked while the line tool is
			// selected.
			if(lineButton.isSelected()) {
				// 線ボタン選択されている
				// マウスがボックスエリアの上にあるかチェック
				ILineRectShape focusBox = isOnBox(e.getX(),e.getY());
				// The highlight changes only when the pointer reaches a different box, so moving
				// within one box does not repeat the exited and overShape calls.
				if( focusBox != null) {
					// boxエリアの上にある
					if(!focusBox.equals(overShape)) {
						// エリアが異なる場合は、前のOverを解除
						if(overShape != null)
							overShape.exited();
						// 新しいカーソルエリア
						focusBox.overShape();
						overShape = focusBox;
					}	
				} else {
					// boxエリアの上にない
					if(overShape != null) {
						// 前のエリアにいた
						overShape.exited();
						overShape = null;
					}
				}
				// 始点が押下されている場合
				if( isLineDraw ) {
					// While the first end is fixed, the preview line's free end follows the
					// pointer.
					dummyLine.setEndX(e.getX());
					dummyLine.setEndY(e.getY());
				}				
			}
        });
        //--------------------------------------------------------------------------------------
        // マウスクリック
        //--------------------------------------------------------------------------------------
        canvas.setOnMouseClicked((MouseEvent e) -> {
    		// ドラッグしてた場合何もしない
    		if(Utility.getDistance(e.getScreenX(),e.getScreenY(), dragStartX, dragStartY)>1)
    			return;
    		// 線ボタン押されている
			if( lineButton.isSelected() ) {
				// 1回目の押下
				if( isLineDraw == false) {
					// ドラックエリアの取得
					sourceShape = isOnBox(e.getX(),e.getY());
					// Clicks get here only if the release is within 1 px of the press; for
					// example, press (100,100) and release (103,100) is distance 3 and does
					// nothing. The line tool is a two-click state held in isLineDraw, and a first
					// click on empty canvas leaves it false, so the tool keeps waiting for a start
					// box.
					if(sourceShape != null) {
						// 始点が取得できた場合のみ処理を行う
						dummyLine.setVisible(true);
						// The preview starts as a zero-length line at the click point and grows
						// from the mouse-move handler.
						dummyLine.setStartX(e.getX());
						dummyLine.setStartY(e.getY()); 
						dummyLine.setEndX(e.getX());
						dummyLine.setEndY(e.getY());
						isLineDraw = true;
					}
				} else {
	        		// 2回目のクリック
					// ドラックエリアの取得
					targetShape = isOnBox(e.getX(),e.getY());
					if( targetShape!= null) {
						// =====================================================
						// 線の作成
						// =====================================================
						LineShape line = new LineShape(this);
						// The new line is wired both ways: commitLine places it between the two
						// boxes, and each box records its UUID so deleting a box can find and
						// remove its lines.
						line.commitLine(sourceShape, targetShape);
						// 端の矩形に線IDを追加
						sourceShape.addLine(line.getUuid());
						targetShape.addLine(line.getUuid());
						// マップに線追加
						lineList.put(line.getUuid(), line);
						// ペンに線追加
						layer3.getChildren().add(line);
						// =====================================================
						// ダミー線を非表示にする
						dummyLine.setVisible(false);
						isLineDraw = false;
						// 線ボタンを未選択にする
						lineButton.setSelected(false);
						// The tool was just deselected on the previous line, which through the
						// selected listener also clears sourceShape; exited then drops the hover
						// highlight left on the target box.
						targetShape.exited();
					} else {
						// ダブルクリックされた場合
						if( e.getButton().equals( MouseButton.PRIMARY ) && e.getClickCount() >= 2 ) {
			        		// ダミー線を非表示にする
			 				dummyLine.setVisible(false);
			        		// On empty canvas a single click keeps the preview alive; only a
			        		// primary double click cancels the pending line.
			        		isLineDraw = false;
						}
					}
				}	        			
			} else if(familyButton.isSelected()) {
				// 家系図ボタン押されている
                if(!Utility.isProductVersion(familyShapeIndexList.size())){
	            	// Utility.isProductVersion is given the current count of category boxes; when
	            	// it returns false, no box is created and an information dialog, modal to this
	            	// window, is shown instead.
	            	Alert alert = new Alert(Alert.AlertType.INFORMATION);
	            	alert.initOwner(familyButton.getScene().getWindow());
	    			alert.initModality(Modality.WINDOW_MODAL);
	            	alert.setTitle("確認");
	            	alert.setContentText("ライセンスキーが登録されていないため制限がかかっています");
	            	alert.showAndWait();
	            	return;
            	}
				// A new box is placed at the click point, stacked in its layer, and registered in
				// both the map and the order list. It is then selected so its data pane opens, and
				// the tool is released after one use.
				FamilyShape familyShape = new FamilyShape(this);
				familyShape.setLayout(e.getX(), e.getY());
				layer1.getChildren().add(familyShape);
				familyShapeMap.put(familyShape.getUuid(),familyShape);
				familyShapeIndexList.add(familyShape.getUuid());
				selectShape(familyShape);
				familyButton.setSelected(false);
				listener.fireDirty();
			} else if(charButton.isSelected()) {
				// キャラクタボタン押されている
                if(!Utility.isProductVersion(charShapeIndexList.size())){
	            	// Character boxes go through the same gate, using the character box count.
	            	Alert alert = new Alert(Alert.AlertType.INFORMATION);
	            	alert.initOwner(charButton.getScene().getWindow());
	    			alert.initModality(Modality.WINDOW_MODAL);
	            	alert.setTitle("確認");
	            	alert.setContentText("ライセンスキーが登録されていないため制限がかかっています");
	            	alert.showAndWait();
	            	return;
            	}
				// Same steps as for category boxes, on the character layer.
				CharShape charShape = new CharShape(this);
				charShape.setLayout(e.getX(), e.getY());
				layer2.getChildren().add(charShape);
				charShapeMap.put(charShape.getUuid(),charShape);
				charShapeIndexList.add(charShape.getUuid());
				selectShape(charShape);
				charButton.setSelected(false);
				listener.fireDirty();
			} else {
				// データペンクリア
				clearShapeClick();
			}
			// 処理済みのイベントを下位に流さない。
			e.consume();
		});
		
		//-----------------
		// Box
		//-----------------
		VBox vbox = new VBox();
		vbox.setPadding(new Insets(5,5,5,5));
		vbox.setSpacing(5);
		vbox.setMinWidth(70); 
		    
		familyButton =new ToggleButton("カテゴリ");
		    
		charButton = new ToggleButton("キャラ");
		    
		lineButton = new ToggleButton("直線");
		// Choosing the line tool drops any current selection and hides the data panes.
		lineButton.setOnAction(e -> {
			// データペンをクリアする
			clearShapeClick();
		});
		lineButton.selectedProperty().addListener((observable, oldValue, newValue) -> {
			// Any deselection, whether by the user, by another tool in the group or in code,
			// abandons a half-drawn line.
			if (!newValue) {
				// 直線描画を中止する
				isLineDraw = false;
				sourceShape = null;
				dummyLine.setVisible(false);
			}
		});
		    
		deleteButtn = new Button("削除");
		deleteButtn.setOnAction(e -> {
			// Deleting a box first removes every line listed by its getRelationLine, so none of
			// those lines keeps an end pointing at the removed box.
			if( selectItem instanceof FamilyShape ) {
				// 家系図
				ArrayList<String> removeLine = new ArrayList<String>();
				// The ids are copied into a separate list first, so the loop below does not walk
				// the shape's own collection while removeLine updates the boxes at each end.
				for(String id: ((FamilyShape)selectItem).getRelationLine()) {
					removeLine.add(id);
				}
				for(String id:removeLine)
					removeLine(id);
				familyShapeIndexList.remove(selectItem.getUuid());
				familyShapeMap.remove(selectItem.getUuid());
				layer1.getChildren().remove(selectItem);
					
				listener.fireDirty();
					
			} else if( selectItem instanceof CharShape ) {
				// キャラクタ
				ArrayList<String> removeLine = new ArrayList<String>();
				for(String id: ((CharShape)selectItem).getRelationLine()) {
					removeLine.add(id);
				}
				for(String id:removeLine)
					removeLine(id);
				charShapeIndexList.remove(selectItem.getUuid());
				charShapeMap.remove(selectItem.getUuid());
				layer2.getChildren().remove(selectItem);

				listener.fireDirty();
					
			} else if( selectItem instanceof ILineShape ) {
				// 線
				removeLine(selectItem.getUuid());
				clearShapeClick();
				listener.fireDirty();
			}
		});
		ToggleGroup group = new ToggleGroup();
		familyButton.setToggleGroup(group);
		charButton.setToggleGroup(group);
		lineButton.setToggleGroup(group);
		vbox.getChildren().addAll(familyButton,charButton,lineButton,deleteButtn);
	    this.getChildren().add(vbox);	
	    // The data panes are created before the layers and dummy line, and the layers must exist
	    // before setEditable runs, since it clears them.
	    createDataPane();
	    // Children added later to the canvas are drawn on top: categories lowest, then characters,
	    // then lines, then the preview line.
	    layer1 = new Group();
	    canvas.getChildren().add(layer1);
	    layer2 = new Group();
	    canvas.getChildren().add(layer2);
	    layer3 = new Group();
	    canvas.getChildren().add(layer3);
	    layer4 = new Group();
	    canvas.getChildren().add(layer4);
	    dummyLine = new Line();
	    dummyLine.setVisible(false);
	    layer4.getChildren().add(dummyLine);
	// All tool buttons are still unselected here, so the setSelected(false) calls inside do not
	// trigger the line tool listener.
	this.setEditable(true);	
 }
 
	///////////////////////////////////////////////////
	/**
	 * エディター設定
	 * @param isEditor
	 *
	 */
	public void setEditable(boolean isEditor) {
        // 家系図キャンバスからの子供をすべて削除
		layer1.getChildren().clear();
        // キャラクタキャンバスからの子供をすべて削除
		layer2.getChildren().clear();
        // 線キャンバスからの子供をすべて削除
		layer3.getChildren().clear();
	    // 家系図リストクリア
	    familyShapeIndexList.clear();
	    // 家系図マップクリア
	    familyShapeMap.clear();
	    // キャラクタリストクリア
	    charShapeIndexList.clear();
	    // キャラクタボックスマップ(UUID)
	    charShapeMap.clear();
	    // 線マップクリア
	    lineList.clear();
	   	// Resetting the toggles ends any active tool, and turning the line tool off also cancels a
	   	// pending line through its listener; selectItem and the data panes are left as they are.
	   	familyButton.setSelected(false);
	   	charButton.setSelected(false);
	   	lineButton.setSelected(false);
	   	if(isEditor) {
	   		// 編集可能
	   		familyButton.setDisable(false);
		   	charButton.setDisable(false);
		   	lineButton.setDisable(false);
		   	deleteButtn.setDisable(false);
		} else {
			// 編集不可
	   		familyButton.setDisable(true);
		   	charButton.setDisable(true);
		   	lineButton.setDisable(true);
		   	deleteButtn.setDisable(true);
		}
	}
	    
	///////////////////////////////////////////////////
	// クリック位置のBoxを検索
	// @param x
	// @param y 位置
	//
	private ILineRectShape isOnBox(double x,double y) {
        // Scanning from the end of the order list tests the most recently added box first, which
        // is the one drawn on top. Character boxes are checked before any category box because
        // their layer lies above.
        ListIterator<String> charIndex = charShapeIndexList.listIterator(charShapeIndexList.size());
        while (charIndex.hasPrevious()) {
			ILineRectShape shape = charShapeMap.get(charIndex.previous());
			// キャラクタ＝＞家系図の順番に検索する
			if( shape instanceof CharShape) {
				if( shape.contains(x, y)) {
					return shape;
				}
			}
        }
    	ListIterator<String> familyIndex = familyShapeIndexList.listIterator(familyShapeIndexList.size());
        while (familyIndex.hasPrevious()) {
			ILineRectShape shape = familyShapeMap.get(familyIndex.previous());
			// キャラクタ＝＞家系図の順番に検索する
			if( shape instanceof FamilyShape) {
				if( shape.contains(x, y)) {
					return shape;
				}
			}
        }
        // null means the point is over no box.
        return null;
	}
	    
	///////////////////////////////////////////////////
	// データペン作成
	//
	private void createDataPane() {
        // 家系図データペン作成
	    familyDataPane = new FamilyDataPane(listener);
		familyDataPane.setPaneVisible(false);
        // キャラクタデータペン作成
	    charDataPane = new CharDataPane(listener);
		charDataPane.setPaneVisible(false);
        // 相関関係データペン作成
		lineDataPane = new LineDataPane(listener);
		lineDataPane.setPaneVisible(false);
	}
	    
	///////////////////////////////////////////////////
	// データペン隠す
	//
	private void hideDataPane() {
		// 各ペンを隠す
		familyDataPane.setPaneVisible(false);
		charDataPane.setPaneVisible(false);
		lineDataPane.setPaneVisible(false);
	}
	    
	///////////////////////////////////////////////////
	// クリック解除
	//
	private void clearShapeClick() {
		// 選択解除
		if( selectItem != null ) {
			selectItem.setSelect(false);
		}
		// 選択解除未選択
		selectItem = null;
	    // データペン非表示
		hideDataPane();
	}
	    
	///////////////////////////////////////////////////
	// 家系図データペン取得
	//
	public FamilyDataPane getFamilyDataPane() {
		return familyDataPane;
	}
	    
	///////////////////////////////////////////////////
	// キャラクタデータペン取得
	//
	public CharDataPane getCharDataPane() {
		return charDataPane;
	}
	    
	///////////////////////////////////////////////////
	// 相関関係データペン取得
	//
	public LineDataPane getLineDataPane() {
		return lineDataPane;
	}
	 
	///////////////////////////////////////////////////
	// 線除去
	//
	private void removeLine(String uuid) {
		// uuid must be a key of lineList, since line is used without a null check.
		ILineShape line = lineList.get(uuid);
		// =====================================================
		// 始点から除去
		// =====================================================
		ILineRectShape sourceShape = null;
		// Each end id is looked up in the category map first, then the character map; an end found
		// in neither is skipped, but the line itself is still removed.
		if(familyShapeMap.containsKey(line.getSourceShapeID())) {
			sourceShape = familyShapeMap.get(line.getSourceShapeID());
			if( sourceShape != null)
				sourceShape.removeLine(uuid);
		} else if(charShapeMap.containsKey(line.getSourceShapeID())) {
			sourceShape = charShapeMap.get(line.getSourceShapeID());
			if( sourceShape != null)
				sourceShape.removeLine(uuid);
		}
		// =====================================================
		// 終点から除去
		// =====================================================
		ILineRectShape targetShape = null;
		if(familyShapeMap.containsKey(line.getTargetShapeID())) {
				targetShape = familyShapeMap.get(line.getTargetShapeID());
				if( targetShape != null)
					targetShape.removeLine(uuid);
		} else if(charShapeMap.containsKey(line.getTargetShapeID())) {
				targetShape = charShapeMap.get(line.getTargetShapeID());
				if( targetShape != null)
					targetShape.removeLine(uuid);
		}
           
		lineList.remove(line.getUuid());
		layer3.getChildren().remove(line);
	}
	  
	///////////////////////////////////////////////////
	/**
	 *　データロード
	 * @param model
	 *
	 */
	public void load(RelationModel model) {
		// Shapes are appended to whatever the maps and layers already hold; nothing is cleared
		// here, so setEditable is what empties the canvas between loads.
		canvasModel = model;
		// 家系図
		for(Map.Entry<String,FamilyShapeModel> entry:canvasModel.getFamilyItemList().entrySet()){
			FamilyShape familyShape = new FamilyShape(this);
			familyShape.load(entry.getValue());
			layer1.getChildren().add(familyShape);
			familyShapeMap.put(familyShape.getUuid(),familyShape);
			familyShapeIndexList.add(familyShape.getUuid());
		}
	    
	    // キャラクタペンにモデルを設定する
		for(Map.Entry<String,CharShapeModel> entry:canvasModel.getCharItemList().entrySet()){
			CharShape charShape = new CharShape(this);
			charShape.load(entry.getValue());
			layer2.getChildren().add(charShape);
			charShapeMap.put(charShape.getUuid(),charShape);
			charShapeIndexList.add(charShape.getUuid());
		}
	    
	    // 線ペンにモデルを設定する
		for(Map.Entry<String,LineShapeModel> entry:canvasModel.getLineItemList().entrySet()){
			// Lines are keyed by the model map's key, while boxes are keyed by the UUID of the
			// built shape.
			LineShape lineShape = new LineShape(this);
			lineShape.load(entry.getValue());
			lineList.put(entry.getKey(),lineShape);
			layer3.getChildren().add(lineShape);
		}
	}
	
	///////////////////////////////////////////////////
	/**
	 * キャラクター相関図データモデル
	 * @return 取得したスキーマモデル
	 *
	 */
	public RelationModel getModel() {
	    // 家系図
		LinkedHashMap<String,FamilyShapeModel> familyItemList = new LinkedHashMap<String,FamilyShapeModel>();
		// Each map is rebuilt in LinkedHashMap insertion order and keyed by the model's own UUID.
		// The results replace the lists of the model kept by load, so load must have been called
		// first.
		for(Map.Entry<String, ILineRectShape> entry:familyShapeMap.entrySet()){
			if( entry.getValue() instanceof FamilyShape) {
				FamilyShapeModel item = ((FamilyShape)entry.getValue()).getModel();
				familyItemList.put(item.getUuid(),item);
			}
		}
		canvasModel.setFamilyItemList(familyItemList);
		// キャラクタ
		LinkedHashMap<String, CharShapeModel> charItemList = new LinkedHashMap<String, CharShapeModel>();
		for(Map.Entry<String, ILineRectShape> entry:charShapeMap.entrySet()){
			if( entry.getValue() instanceof CharShape) {
				CharShapeModel item = ((CharShape)entry.getValue()).getModel();
				charItemList.put(item.getUuid(),item);
			}
		}
		canvasModel.setCharItemList(charItemList);
		// 線
		LinkedHashMap<String, LineShapeModel> lineItemList = new LinkedHashMap<String, LineShapeModel>();
		for(Map.Entry<String, ILineShape> entry:lineList.entrySet()){
			if( entry.getValue() instanceof LineShape) {
				LineShapeModel item = ((LineShape)entry.getValue()).getModel();
				lineItemList.put(item.getUuid(),item);
			}
		}
		canvasModel.setLineItemList(lineItemList);
		// モデル
        return canvasModel;
	}
    
	///////////////////////////////////////////////////
	// キャンバスサイズ変更
	// @param width
	// @param height　サイズ
	//
	@Override
	public void setCanvasSize(double width,double height) {
		// The canvas only grows: with a current width of 3000, a request of 2500 is ignored and
		// 3200 sets the preferred width to 3200.
		if( width > canvas.getWidth())
			canvas.setPrefWidth(width);
		if( height > canvas.getHeight())
			canvas.setPrefHeight(height);
	}
	    
	///////////////////////////////////////////////////
	// シェイプを選択
	// @param shape 選択されたシェイプ
	//
	@Override
	public void selectShape(IEditorShape shape) {
		// 全部のデータペンを隠す
		hideDataPane();
	    // キャラクタを未選択にする
		if( selectItem != null )
			selectItem.setSelect(false);
		// 選択状態
		selectItem = shape;
		// 選択
		selectItem.setSelect(true);		
		// データペン表示
		if( selectItem instanceof FamilyShape ) {
			// Only the pane matching the shape's type is shown and filled from it; all three were
			// hidden above, so a shape of another type leaves none showing.
			familyDataPane.setPaneVisible(true);
			familyDataPane.load((FamilyShape)selectItem);
		} else if( selectItem instanceof CharShape ) {
			charDataPane.setPaneVisible(true);
			charDataPane.load((CharShape)selectItem);
		} else if( selectItem instanceof LineShape ) {
			lineDataPane.setPaneVisible(true);
			lineDataPane.load((LineShape)selectItem);
		}

	}
	    
	///////////////////////////////////////////////////
	// ウィンドウ取得
	//
	@Override
	public IWindow getWindow() {
		return listener;
	}
	    
	///////////////////////////////////////////////////
	// 更新処理
	//
	@Override
	public void fireDirty() {
		listener.fireDirty();
	}
	    
	///////////////////////////////////////////////////
	// ボタン選択
	// 家系図、キャラクタ、線のボタンが押された場合
    @Override
	public boolean isButtonSelect() {
    	// True while any of the three tools is armed.
    	if(lineButton.isSelected() || charButton.isSelected() || familyButton.isSelected()) {
    		// ボタンが選択されている
    		return true;
    	} 
		return false;
	}
	
	///////////////////////////////////////////////////
	// 線を引いてる中か
	// 
	@Override
	public boolean isLineDraw() {
		// Reports whether the first end of a line has been fixed and the second is awaited.
		if( isLineDraw) return true;
		return false;
	}
	
	///////////////////////////////////////////////////
	// 線再表示
	//
	@Override
	public void lineRedraw(String uuid) {
		// uuid must be a key of lineList; the ends are resolved from the category map first, then
		// the character map, as in removeLine.
		ILineShape line = lineList.get(uuid);
		ILineRectShape sourceShape = null;
		if(familyShapeMap.containsKey(line.getSourceShapeID())) {
			sourceShape = familyShapeMap.get(line.getSourceShapeID());
		} else if(charShapeMap.containsKey(line.getSourceShapeID())) {
			sourceShape = charShapeMap.get(line.getSourceShapeID());
		}
		ILineRectShape targetShape = null;
		if(familyShapeMap.containsKey(line.getTargetShapeID())) {
			targetShape = familyShapeMap.get(line.getTargetShapeID());
		} else if(charShapeMap.containsKey(line.getTargetShapeID())) {
			targetShape = charShapeMap.get(line.getTargetShapeID());
		}
		// A line is laid between its ends only when the source exists and does not intersect the
		// target; when the boxes overlap or the source is gone, commitLine gets two nulls instead.
		if(sourceShape != null && ! sourceShape.intersects(targetShape)) {
			line.commitLine(sourceShape, targetShape);

		} else {
			line.commitLine(null, null);
		}
	}
	
	///////////////////////////////////////////////////
	// シェイプ取得
	// 
	@Override
	public ILineRectShape getShape(String uuid) {
		// Category boxes are looked up before character boxes; an id in neither gives null.
		if(familyShapeMap.containsKey(uuid)) {
			return familyShapeMap.get(uuid);
		}else if(charShapeMap.containsKey(uuid)) {
			return charShapeMap.get(uuid);
		}
		return null;
	}
	
	///////////////////////////////////////////////////
	// 線取得
	// 
	@Override
	public ILineShape getLine(String uuid) {
		if(lineList.containsKey(uuid)) {
			return lineList.get(uuid);
		}
		return null;
	}
}
