/*
 * Builds an editor page that lays out a conflict structure as a chain of boxes on a scrollable
 * canvas. Each box has a character combo box and a text area. Every version is an ordered list of
 * boxes: a start box, then pairs of a conflict box and a result box, drawn with arrows between
 * them. Toolbar buttons change the box size, create, switch or delete versions, and copy the text.
 * Side buttons add or remove a conflict/result pair. Each of these changes ends in rePosition,
 * which rebuilds the canvas from the current version's list.
 */
package co.weldebex.editor.scenario.scene;

import co.weldebex.dao.scenario.scene.SceneModel;

import java.awt.Point;
import java.util.ArrayList;

import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.geometry.HPos;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

import utility.node.common.CustomRectangle;
import utility.node.common.CustomTextArea;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;
import utility.node.shape.ArrowShape;
import utility.tooltip.TooltipBehavior;

/**
 * シーン 対立構造ページクラス案Ⅱ
 */
public class SceneConflictPage2 extends EditorPage {
	private SceneModel sceneModel;
	private BorderPane root;

	private ScrollPane centerRoot;
	public Pane parent;
	public String seriesName;

	private Button smallButton;
	private Button mediumButton;
	private Button largeButton;

	private ObservableList<String> paneOptions;
	private ComboBox<String> paneChangeComboBox;
	private Button newConflictButton;
	private Button deletConflictButton;

	private Button clipButton;


	/**
	 * All versions in the order the combo box numbers them; option "n" maps to index n-1.
	 */
	private ArrayList<Domains> versionlist;
	/**
	 * Index into versionlist of the version being shown; getDomainlist and every layout step read
	 * through it, so it must stay a valid index.
	 */
	private int selectDomainVer = 0;

	/**
	 * Size shared by every box of every version, set from the 150x150, 250x150 or 350x200 presets
	 * and applied only when rePosition runs.
	 */
	private int boxWidth = 150;
	private int boxHight = 150;

	/**
	 * Drag anchor in screen coordinates plus the scroll positions at press time; the drag handler
	 * measures against these instead of accumulating small steps.
	 */
	private double dragStartX;
	private double dragStartY;
	private double vvalue;
	private double hvalue;

	public SceneConflictPage2(IWindow window) {
		super(window);
		versionlist = new ArrayList<>();
	}

	@Override
	public Node initial() {

		root = new BorderPane();



		centerRoot = new ScrollPane();
		root.setCenter(centerRoot);

		parent = new Pane();
		centerRoot.setContent(parent);
		parent.setStyle("-fx-background-color: #f9f9f9;");

		  //マウス押下
		EventHandler<MouseEvent> mousePressedHandler = (MouseEvent evt) -> {
            // Screen coordinates are used because the pane itself moves while scrolling, which
            // would shift local coordinates under the cursor.
            dragStartX = evt.getScreenX();
            dragStartY = evt.getScreenY();
            vvalue = centerRoot.getVvalue();
            hvalue = centerRoot.getHvalue();
        };
        parent.addEventHandler(MouseEvent.MOUSE_PRESSED, mousePressedHandler);

      //マウスドラッグ
        EventHandler<MouseEvent> mouseDragHandler = (MouseEvent evt) -> {
            // Moving the mouse left or up gives a positive offset, so the view scrolls toward the
            // right or bottom and the content follows the hand.
            double ogX = dragStartX - evt.getScreenX();
            double ogY = dragStartY - evt.getScreenY();

            // The pixel offset becomes a scroll fraction; for example, a 100 px drag on a 1000 px
            // wide pane gives 100*1.8/1000 = 0.18 added to hvalue.
            double nx = ogX * 1.8 / parent.getWidth();
            double ny = ogY * 1.8 / parent.getHeight();
            centerRoot.setVvalue(vvalue + ny);
            centerRoot.setHvalue(hvalue + nx);
        };
        parent.addEventHandler(MouseEvent.MOUSE_DRAGGED, mouseDragHandler);

        // setTextPane must run before rePosition, because rePosition reads the current version and
        // would fail on an empty versionlist.
        setButtonNode();

        setTextPane();

        setRightPane();

        rePosition();


		return root;
	}

	/**
	 * 表示パーツの設定
	 */
	private void setButtonNode() {
		//操作ボタン・切り替え用コンボボックス
		GridPane right = new GridPane();
		right.setStyle("-fx-padding: 5 10 5 10;");

		// Columns 0-2 hold the size buttons and column 3 holds the version label, right-aligned at
		// 200 px width. Columns 4-6 hold the combo box and the create and delete buttons. Column 7
		// grows to push the copy button to the right edge.
		ColumnConstraints cc0 = new ColumnConstraints(); // 幅はデフォルト設定
		ColumnConstraints cc1 = new ColumnConstraints(); // 幅はデフォルト設定
		ColumnConstraints cc2 = new ColumnConstraints(); // 幅はデフォルト設定

		ColumnConstraints cc3 = new ColumnConstraints();
		cc3.setPrefWidth(200);
		cc3.setHalignment(HPos.RIGHT);

		ColumnConstraints cc4 = new ColumnConstraints(); // 幅はデフォルト設定
		ColumnConstraints cc5 = new ColumnConstraints(); // 幅はデフォルト設定
		ColumnConstraints cc6 = new ColumnConstraints(); // 幅はデフォルト設定

		ColumnConstraints cc7 = new ColumnConstraints();
		cc7.setHgrow(Priority.ALWAYS);
		cc7.setHalignment(HPos.RIGHT);


		right.getColumnConstraints().addAll(cc0,cc1,cc2,cc3,cc4,cc5,cc6,cc7);
		right.setHgap(3);

		root.setTop(right);

		smallButton = new Button("小");
		right.add(smallButton, 0, 0);
		smallButton.setLayoutX(5);
		smallButton.setLayoutY(5);
		smallButton.setOnAction(e -> {
			boxWidth = 150;
			boxHight = 150;
			rePosition();
		});

		mediumButton = new Button("中");
		right.add(mediumButton, 1, 0);
		mediumButton.setLayoutX(35);
		mediumButton.setLayoutY(5);
		mediumButton.setOnAction(e -> {
			boxWidth = 250;
			boxHight = 150;
			rePosition();
		});

		largeButton = new Button("大");
		right.add(largeButton, 2, 0);
		largeButton.setLayoutX(65);
		largeButton.setLayoutY(5);
		largeButton.setOnAction(e -> {
			boxWidth = 350;
			boxHight = 200;
			rePosition();
		});

		right.add(new Label("バージョン："), 3, 0);
		paneOptions = FXCollections.observableArrayList("1");
		paneChangeComboBox = new ComboBox<String>(paneOptions);
		paneChangeComboBox.setValue("1");
		paneChangeComboBox.setMinWidth(50);
		right.add(paneChangeComboBox, 4, 0);
		// Clearing paneOptions can leave the combo box with no value, so the null check skips that
		// transient state and only parses a real option.
		paneChangeComboBox.getSelectionModel().selectedItemProperty().addListener(
				 (ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
					 if(paneChangeComboBox.getValue() != null) {
					 	selectDomainVer = Integer.parseInt(paneChangeComboBox.getValue()) - 1;
					 	rePosition();
					 }
        });

		newConflictButton = new Button("新しい対立構造の作成");
		right.add(newConflictButton, 5, 0);
		newConflictButton.setOnAction(e -> {
			// A new version starts with the same three-box shape as the sample: a start box, one
			// conflict box and one result box, all blank.
			Domains addDomain = new Domains();

			MyDomain addDomain1 = new MyDomain();
			addDomain.getDomainlist().add(addDomain1);

			MyDomain addDomain2 = new MyDomain();
			addDomain.getDomainlist().add(addDomain2);

			MyDomain addDomain3 = new MyDomain();
			addDomain.getDomainlist().add(addDomain3);

			versionlist.add(addDomain);

			// Option labels are rebuilt as "1".."n" so they always match versionlist positions.
			paneOptions.clear();
			for(int i = 0; i < versionlist.size(); i++) {
				paneOptions.add(Integer.toString(i+1));

			}
			 // The index is set before setValue so rePosition already sees the new version; the
			 // selection listener then sets the same index again.
			 selectDomainVer = versionlist.size() - 1;
			 paneChangeComboBox.setValue(Integer.toString(versionlist.size()));
			 rePosition();
			 refresh();
		});

		deletConflictButton = new Button("対立構造の削除");
		right.add(deletConflictButton, 6, 0);
		deletConflictButton.setOnAction(e -> {
			// At least one version is kept, since getDomainlist needs a valid index. After a
			// removal the labels renumber and the last version becomes current; for example,
			// deleting "2" of three leaves options "1","2" with "2" shown.
			if(versionlist.size() > 1) {
				versionlist.remove(selectDomainVer);
				paneOptions.clear();
				for(int i = 0; i < versionlist.size(); i++) {
					paneOptions.add(Integer.toString(i+1));
				}

				selectDomainVer = versionlist.size() - 1;
				paneChangeComboBox.setValue(Integer.toString(versionlist.size()));
				rePosition();
			}
		});

		clipButton = new Button("テキストをコピー");
		right.add(clipButton, 7, 0);
		clipButton.setOnAction(e -> {
			// Joins the text of each box in the current version in list order, with a newline
			// after each one, including the last.
			String str = "";
			for(MyDomain tempDom: getDomainlist()) {
				str = str + tempDom.getTextArea().getText() + "\n";
			}
			Clipboard clipboard = Clipboard.getSystemClipboard();
			ClipboardContent content = new ClipboardContent();
			content.putString(str);
			clipboard.setContent(content);
		});
	}

	/**
	 * 初期編集で使うサンプル
	 */
	private void setTextPane() {
		// Seeds version 1 with the sample start, conflict and result boxes. Like rePosition and
		// refresh, the work is wrapped in setEnable(false) and setEnable(true).
		setEnable(false);
		Domains domains1 = new Domains();

		MyDomain tempDomain = new MyDomain();
		tempDomain.charCombo.setValue("メインキャラクター");
		tempDomain.getTextArea().setText("メインキャラクターの行動やセリフ");
		domains1.getDomainlist().add(tempDomain);

		MyDomain tempDomain2 = new MyDomain();
		tempDomain2.charCombo.setValue("対立キャラクター");
		tempDomain2.getTextArea().setText("対立キャラクターの行動やセリフ");
		domains1.getDomainlist().add(tempDomain2);

		MyDomain tempDomain3 = new MyDomain();
		tempDomain3.charCombo.setValue("メインキャラクター");
		tempDomain3.getTextArea().setText("対立によるメインキャラクターの行動やセリフ");
		domains1.getDomainlist().add(tempDomain3);

		versionlist.add(domains1);
		setEnable(true);
	}

	/**
	 * 対立構造のドメイン追加パーツ
	 */
	private void setRightPane() {
		VBox right = new VBox();
		root.setRight(right);
		right.setStyle("-fx-padding: 3 3 3 3; -fx-spacing: 3;");

		Button addConflict = new Button();
		Image addConflictImg = new Image(getClass().getResource("/assets/image/common/plus.png").toString());
		addConflict.setGraphic(new ImageView(addConflictImg));
		addConflict.setStyle("-fx-padding: 3 3 3 3;");
		right.getChildren().add(addConflict);
		new TooltipBehavior().install(addConflict, new Tooltip("対立と結果の追加"));
		addConflict.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
            	// The new pair copies the character choices of the last conflict (size-2) and last
            	// result (size-1), so the list always grows by two and stays odd in length.
            	MyDomain confDom = getDomainlist().get(getDomainlist().size() -2);
            	MyDomain newConfDom = new MyDomain();
            	newConfDom.charCombo.setValue(confDom.charCombo.getValue());

            	MyDomain confRet = getDomainlist().get(getDomainlist().size() -1);
            	MyDomain newConfRet = new MyDomain();
            	newConfRet.charCombo.setValue(confRet.charCombo.getValue());

            	getDomainlist().add(newConfDom);
            	getDomainlist().add(newConfRet);

            	// These nodes are added directly, but rePosition clears the pane and adds every
            	// box again right after.
            	parent.getChildren().add(newConfDom.getNode());
            	parent.getChildren().add(newConfRet.getNode());

            	rePosition();
            	refresh();
            	fireDirty();

            }
        });

		Button deleteConflict = new Button();
		Image deleteConflictImg = new Image(getClass().getResource("/assets/image/common/delete.png").toString());
		deleteConflict.setGraphic(new ImageView(deleteConflictImg));
		deleteConflict.setStyle("-fx-padding: 3 3 3 3;");
		right.getChildren().add(deleteConflict);
		new TooltipBehavior().install(deleteConflict, new Tooltip("対立と結果の削除"));
		deleteConflict.setOnMouseClicked(e -> {
			// Three is the minimum shape, so only an added conflict/result pair is removed, the
			// result first, then its conflict.
			if(getDomainlist().size() > 3) {
				MyDomain delDom = getDomainlist().remove(getDomainlist().size() -1);
				parent.getChildren().remove(delDom);

				MyDomain delRet = getDomainlist().remove(getDomainlist().size()-1);
				parent.getChildren().remove(delRet);
				fireDirty();

			}
			// Runs even when nothing was removed, which redraws the current layout.
			rePosition();
		});
	}

	/**
	 * Clears the canvas and places every box of the current version from index 0 onward, so each
	 * box can rely on earlier ones already having positions. Arrows are created anew on each call.
	 * The pane's minimum size is then set so the scroll pane can reach the last boxes.
	 */
	public void rePosition() {
		setEnable(false);
		parent.getChildren().clear();
		for(int i = 0; i < getDomainlist().size(); i++) {
			MyDomain tempDomain = getDomainlist().get(i);
			// Index 0 is the start box at (10,10). Even indexes are conflicts placed to the right
			// of the box two steps back. Odd indexes are results placed below the box just before
			// them.
			if(i == 0 ) {
				tempDomain.setPos(10, 10, boxWidth, boxHight);
				parent.getChildren().add(tempDomain.getNode());
			}else if(i % 2 == 0) {
				//対立
				MyDomain preDomain = getDomainlist().get(i-2);
				// Worked with 150x150 boxes: box 0 spans to (160,160), so conflict box 2 starts at
				// x=160+30=190 and y=160+50-75=135, centred on the line y=210.
				int posX = preDomain.getBottomX() + 30;
				int posY = preDomain.getBottomY() + 50 - boxHight/2;
				tempDomain.setPos(posX, posY, boxWidth, boxHight);
				parent.getChildren().add(tempDomain.getNode());

				// The horizontal arrow runs at 50 px below the earlier box, from its centre column
				// to the new box's left edge; in the example, from (85,210) to (190,210).
				Point startPoint = new Point((preDomain.getX() + (boxWidth/2)), (preDomain.getBottomY() + 50));
				Point endPoint = new Point(posX, preDomain.getBottomY() + 50);

				ArrowShape jArrowShape = new ArrowShape().setArrowPosition( startPoint, endPoint);

				parent.getChildren().add(jArrowShape);

			}else if(i % 2 == 1) {
				//結果
				MyDomain preDomain = getDomainlist().get(i-1);
				// Results share the x of their box and sit 100 px below it; in the example, result
				// 1 starts at (10,260) with a vertical arrow from y=160 to y=260.
				int posX = preDomain.getX();
				int posY = preDomain.getBottomY() + 100;
				tempDomain.setPos(posX,posY , boxWidth, boxHight);
				parent.getChildren().add(tempDomain.getNode());

				Point startPoint = new Point((posX + (boxWidth/2)), preDomain.getBottomY());
				Point endPoint = new Point((posX + (boxWidth/2)), posY);

				ArrowShape jArrowShape = new ArrowShape(10.0, 5.0, 1.0, Color.BLACK, 2, 2, 1, 1)
						.setArrowPosition( startPoint, endPoint);

				parent.getChildren().add(jArrowShape);
			}

		}

		// The list length is odd and at least three, so the last item is a conflict (rightmost)
		// and the one before it is a result. In the 150 px example, the result is lower than the
		// last conflict.
		parent.setMinWidth(getDomainlist().get(getDomainlist().size()-1).getBottomX() + 50);
		parent.setMinHeight(getDomainlist().get(getDomainlist().size()-2).getBottomY() + 50);
		setEnable(true);
	}

	public void refresh() {
		setEnable(false);
		//キャラコンボボックスの更新
		ArrayList<String> tempChars = new ArrayList<String>();

		for(MyDomain tempDom: getDomainlist()) {

			String tempItem = tempDom.charCombo.getValue();

			// Each combo box's items are replaced by the contents of tempChars. The previously
			// chosen value is then set back, so the shown selection survives the reset.
			tempDom.charComboData.clear();
			for( String listItem : tempChars) {
				tempDom.charComboData.add(listItem);
			}
			tempDom.charCombo.setValue(tempItem);

		}
		setEnable(true);
	}

	/**
	 * One box on the canvas: a rectangle with a character combo box and a text area grouped in one
	 * node. Any change in either control reports the page as dirty.
	 */
	public class MyDomain{

		private int pos_x;
		private int pos_y;
		private int width;
		private int hight;

		private Group group;
		private CustomRectangle domainBox;
		private ComboBox<String> charCombo;
		private ObservableList<String> charComboData;
		private CustomTextArea customTextArea;

	    public MyDomain() {
	    	//グループ初期化
	    	group = new Group();
	    	//ボックス
	    	domainBox = new CustomRectangle();
	    	group.getChildren().add(domainBox);
	    	//キャラコンボボックス
	    	charComboData = FXCollections.observableArrayList();
	    	charCombo = new ComboBox<String>(charComboData);
	    	group.getChildren().add(charCombo);

	    	//編集イベント
	    	charCombo.setOnAction(e -> {
	    		fireDirty();
	    	});

	    	//テキストエリア
	    	customTextArea = new CustomTextArea();
	    	group.getChildren().add(customTextArea);

	    	//編集イベント
	    	customTextArea.textProperty().addListener((observable, oldValue, newValue) -> {
				fireDirty();
			});

	    }

	    /**
	     * Stores the geometry and moves the children inside the box. The combo box is inset 5 px,
	     * and the text area starts 35 px below the top with a 5 px margin on each side; a 150x150
	     * box gives a 140x110 text area.
	     */
	    public void setPos(int x, int y, int width, int hight) {
	    	this.pos_x = x;
	    	this.pos_y= y;
	    	this.width = width;
	    	this.hight = hight;

			//ドメインボックス更新
			domainBox.setRectangle(x, y, width, hight);

	    	//キャラコンボボックス更新
	    	charCombo.setLayoutX(x + 5);
	    	charCombo.setLayoutY(y + 5);
	    	charCombo.setPrefWidth(width - 10);

	    	//テキストエリア更新
	    	customTextArea.setTextArea(x + 5, y + 35, width - 10, hight - 40);

	    }

	    public int getX() {
	    	return this.pos_x;
	    }

	    /**
	     * Returns the right edge (x plus width), which rePosition uses to place the next conflict.
	     */
	    public int getBottomX() {
	    	return this.pos_x + this.width;
	    }

	    public int getBottomY() {
	    	return this.pos_y + this.hight;
	    }

	    public Node getNode() {
	        return group;
	    }

	   public  ComboBox<String> getCharCombo(){
	    	return charCombo;
	    }

	    public CustomTextArea getTextArea() {
	    	return customTextArea;
	    }

	}


	/**
	 * One version: its ordered list of boxes, shared by reference with getDomainlist callers so
	 * that edits to the returned list change the version directly.
	 */
	public class Domains{
		ArrayList<MyDomain> domainlist;

		public Domains() {
			domainlist = new ArrayList<MyDomain>();
		}

		public ArrayList<MyDomain> getDomainlist() {
			return domainlist;
		}

		public void setDomainlist(ArrayList<MyDomain> domainlist) {
			this.domainlist = domainlist;
		}
	}



	/**
	 * Every action and layout step goes through this, so switching selectDomainVer switches which
	 * version they change.
	 */
	private ArrayList<MyDomain> getDomainlist(){
		return versionlist.get(selectDomainVer).getDomainlist();
	}

	@Override
	public void setDirtyListener() {
	}

	/**
	 * Only keeps the model reference; the boxes and versions are not filled from it.
	 */
	public void load(SceneModel sceneModel) {
		setEnable(false);
		this.sceneModel = sceneModel;
		setEnable(true);
	}

	public void save() {
	}
}
