/*
 * Builds a character-sheet editor page that shows the same twenty-two free-text answers in two
 * views. One view is a diagram of seven white boxes with labels, arrows and text areas placed by
 * absolute coordinates on a scrollable Pane; the other is an Accordion of question forms.
 * initial() creates every diagram node, builds the top bar through setButtonNode() and the form
 * through setTextPane(), then binds each diagram TextArea bidirectionally to its form counterpart
 * so both views hold one string. The size buttons reset the canvas minimum size and run
 * setSmallNode, setMediumNode or setLargeNode, which move and resize the same nodes, while the
 * combo box swaps the centre of the BorderPane between the two views.
 */
package co.weldebex.editor.series.character;

import co.weldebex.dao.series.character.CharacterModel;

import com.sun.javafx.tk.FontMetrics;
import com.sun.javafx.tk.Toolkit;

import java.awt.Point;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Accordion;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.layout.BorderWidths;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Font;
import javafx.scene.text.Text;

import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;
import utility.node.shape.ArrowShape;

/**
 * Node fields are assigned only inside initial() and the setButtonNode and setTextPane calls it
 * makes, so the layout methods, button handlers and bindings depend on initial() having run first;
 * each layout method moves and resizes the existing node instances rather than creating new ones.
 */
public class CharacterPersonalPage2 extends EditorPage {
	private CharacterModel characterModel;

	/**
	 * Its top region holds the button bar; its centre switches between centerRoot and pain when
	 * the combo box selection changes.
	 */
	private BorderPane root;
	/**
	 * Wraps parent so the diagram can be scrolled once a larger layout raises the canvas minimum
	 * size beyond the visible area.
	 */
	private ScrollPane centerRoot;

	/**
	 * Diagram canvas: every box, label, arrow and text area of the diagram is positioned on it by
	 * absolute coordinates, and the size buttons change its minimum width and height together with
	 * the layout.
	 */
	public Pane parent;
	/**
	 * Form view built by setTextPane(); it replaces centerRoot in the centre of root when the
	 * second combo box entry is chosen.
	 */
	public Accordion pain;

	/**
	 * Size buttons sit in grid columns 0 to 2, each pairing a canvas minimum size with one layout
	 * method; the combo box in column 3 picks which view fills the centre.
	 */
	private Button smallButton;
	private Button mediumButton;
	private Button largeButton;
	private ComboBox<String> paneChangeComboBox;

	/**
	 * Outlined white boxes, one per group; they are the first children of parent, so everything
	 * added later is painted on top of them.
	 */
	private Rectangle attitude;
	private Rectangle personality;
	private Rectangle goal;
	private Rectangle conflict;
	private Rectangle shortcoming;
	private Rectangle belief;
	private Rectangle trauma;

	/**
	 * Diagram text areas; initial() binds each one to the form area with the same group and
	 * number, for example attitude_01 to attitude_text_01.
	 */
	private TextArea attitude_01;
	private TextArea attitude_02;
	private TextArea attitude_03;
	private TextArea personality_01;
	private TextArea personality_02;
	private TextArea personality_03;
	private TextArea personality_04;
	private TextArea goal_01;
	private TextArea goal_02;
	private TextArea goal_03;
	private TextArea goal_04;
	private TextArea conflict_01;
	private TextArea conflict_02;
	private TextArea shortcoming_01;
	private TextArea shortcoming_02;
	private TextArea belief_01;
	private TextArea belief_02;
	private TextArea trauma_01;
	private TextArea trauma_02;
	private TextArea trauma_03;
	private TextArea trauma_04;
	private TextArea trauma_05;

	/**
	 * Group headings; each layout method centres one horizontally on its box, to the nearest
	 * pixel, and puts its top on the box's top edge.
	 */
	private Label attitudeLabel;
	private Label personalityLabel;
	private Label goalLabel;
	private Label conflictLabel;
	private Label shortcomingLabel;
	private Label beliefLabel;
	private Label traumaLabel;

	/**
	 * Most captions sit 15 pixels above the text area they name; the arrows and the "vs" labels
	 * link boxes and areas, and every layout method repositions all of them.
	 */
	private Label attitude_Label_01;
	private Label attitude_Label_02;
	private Label attitude_Label_03;
	private Label personality_Label_01;
	private Label personality_Label_02;
	private Label personality_Label_03;
	private Label personality_Label_04;
	private ArrowShape personality_arrow1;
	private ArrowShape personality_arrow2;
	private Label goal_Label_01;
	private Label goal_Label_02;
	private Label goal_Label_03;
	private Label goal_Label_04;
	private ArrowShape goal_arrow1;
	private ArrowShape goal_arrow2;
	private ArrowShape goal_arrow3;
	private ArrowShape goal_arrow4;
	private Label conflict_Label_01;
	private Label conflict_Label_02;
	private Label conflict_Label_01_1;
	private Label conflict_Label_02_1;
	private ArrowShape conflict_arrow1;
	private ArrowShape conflict_arrow2;
	private ArrowShape conflict_arrow3;
	private Label shortcoming_Label_01;
	private Label shortcoming_Label_02;
	private ArrowShape shortcoming_arrow1;
	private ArrowShape shortcoming_arrow2;
	private ArrowShape shortcoming_arrow3;
	private ArrowShape shortcoming_arrow4;
	private Label belief_Label_01;
	private Label belief_Label_02;
	private ArrowShape belief_arrow1;
	private ArrowShape belief_arrow2;
	private ArrowShape belief_arrow3;
	private Label trauma_Label_01;
	private Label trauma_Label_01_1;
	private Label trauma_Label_01_2;
	private Label trauma_Label_02;
	private Label trauma_Label_03;
	private Label trauma_Label_04;
	private Label trauma_Label_05;
	private ArrowShape trauma_arrow1;
	private ArrowShape trauma_arrow2;
	private ArrowShape trauma_arrow3;
	private ArrowShape trauma_arrow4;
	private ArrowShape trauma_arrow5;
	private ArrowShape trauma_arrow6;
	private ArrowShape trauma_arrow7;

	/**
	 * Form text areas created in setTextPane(); they must exist before initial() binds the diagram
	 * areas to them.
	 */
	private TextArea attitude_text_01;
	private TextArea attitude_text_02;
	private TextArea attitude_text_03;
	private TextArea personality_text_01;
	private TextArea personality_text_02;
	private TextArea personality_text_03;
	private TextArea personality_text_04;
	private TextArea goal_text_01;
	private TextArea goal_text_02;
	private TextArea goal_text_03;
	private TextArea goal_text_04;
	private TextArea conflict_text_01;
	private TextArea conflict_text_02;
	private TextArea shortcoming_text_01;
	private TextArea shortcoming_text_02;
	private TextArea belief_text_01;
	private TextArea belief_text_02;
	private TextArea trauma_text_01;
	private TextArea trauma_text_02;
	private TextArea trauma_text_03;
	private TextArea trauma_text_04;
	private TextArea trauma_text_05;

	private FontMetrics fm;

	/**
	 * Passes the window to EditorPage; no nodes are built here, which happens in initial().
	 */
	public CharacterPersonalPage2(IWindow model) {
		super(model);
	}

	/**
	 * Builds both views and returns root. The order matters: root must exist before
	 * setButtonNode() calls root.setTop, setTextPane() must run before the bindings because it
	 * creates every *_text_* area and binding earlier would throw a NullPointerException, and
	 * setSmallNode() comes last because it moves nodes that must all exist.
	 */
	@Override
	public Node initial() {
		root = new BorderPane();
		centerRoot = new ScrollPane();
		root.setCenter(centerRoot);
		parent = new Pane();
		// Same minimum size the small button sets, so the first display matches the small layout
		// applied at the end of this method.
		parent.setMinWidth(800);
		parent.setMinHeight(700);
		centerRoot.setContent(parent);
		parent.setStyle("-fx-background-color: linear-gradient(from 25% 25% to 100% 100%, #dc143c, #661a33)");
		fm = Toolkit.getToolkit().getFontLoader().getFontMetrics(Font.getDefault());

		attitude = new Rectangle();
		personality = new Rectangle();
		goal = new Rectangle();
		conflict = new Rectangle();
		shortcoming = new Rectangle();
		belief = new Rectangle();
		trauma = new Rectangle();
		// A Pane paints children in list order, so adding the boxes first keeps them behind the
		// text areas, labels and arrows added below.
		parent.getChildren().addAll(attitude, personality, goal, conflict, shortcoming, belief, trauma);
		attitude_01 = new TextArea();
		attitude_02 = new TextArea();
		attitude_03 = new TextArea();
		parent.getChildren().addAll(attitude_01, attitude_02, attitude_03);
		personality_01 = new TextArea();
		personality_02 = new TextArea();
		personality_03 = new TextArea();
		personality_04 = new TextArea();
		parent.getChildren().addAll(personality_01, personality_02, personality_03, personality_04);
		goal_01 = new TextArea();
		goal_02 = new TextArea();
		goal_03 = new TextArea();
		goal_04 = new TextArea();
		parent.getChildren().addAll(goal_01, goal_02, goal_03, goal_04);
		conflict_01 = new TextArea();
		conflict_02 = new TextArea();
		parent.getChildren().addAll(conflict_01, conflict_02);
		shortcoming_01 = new TextArea();
		shortcoming_02 = new TextArea();
		parent.getChildren().addAll(shortcoming_01, shortcoming_02);
		belief_01 = new TextArea();
		belief_02 = new TextArea();
		parent.getChildren().addAll(belief_01, belief_02);
		trauma_01 = new TextArea();
		trauma_02 = new TextArea();
		trauma_03 = new TextArea();
		trauma_04 = new TextArea();
		trauma_05 = new TextArea();
		parent.getChildren().addAll(trauma_01, trauma_02, trauma_03, trauma_04, trauma_05);
		attitudeLabel = new Label("表層に現れる態度");
		personalityLabel = new Label("資質／性格");
		goalLabel = new Label("目標");
		conflictLabel = new Label("欠点が引き起こす妨害");
		shortcomingLabel = new Label("欠点");
		beliefLabel = new Label("信念・哲学");
		traumaLabel = new Label("トラウマ");
		parent.getChildren().addAll(attitudeLabel, personalityLabel, goalLabel, conflictLabel, shortcomingLabel, beliefLabel, traumaLabel);
		attitude_Label_01 = new Label("特徴的な振る舞い・思考・癖");
		attitude_Label_02 = new Label("周囲とどのような関係を築く傾向にあるか");
		attitude_Label_03 = new Label("秘密にしたい事");
		parent.getChildren().addAll(attitude_Label_01, attitude_Label_02, attitude_Label_03);
		personality_Label_01 = new Label("誰もが羨む資質");
		personality_Label_02 = new Label("共感できる資質");
		personality_Label_03 = new Label("同情される資質");
		personality_Label_04 = new Label("暗黒面の資質");
		parent.getChildren().addAll(personality_Label_01, personality_Label_02, personality_Label_03, personality_Label_04);
		// Every arrow is created with the same endpoints setSmallNode() gives it again, so the
		// arrows start in the small layout even before that call.
		personality_arrow1 = new ArrowShape(new Point(105, 155), new Point(105, 133));
		personality_arrow2 = new ArrowShape(new Point(200, 212), new Point(218, 212));
		parent.getChildren().addAll(personality_arrow1, personality_arrow2);
		goal_Label_01 = new Label("目標");
		goal_Label_02 = new Label("動機");
		goal_Label_03 = new Label("求めるモノ");
		goal_Label_04 = new Label("価値観");
		parent.getChildren().addAll(goal_Label_01, goal_Label_02, goal_Label_03, goal_Label_04);
		goal_arrow1 = new ArrowShape(new Point(305, 155), new Point(305, 133));
		goal_arrow2 = new ArrowShape(new Point(305, 255), new Point(305, 238));
		goal_arrow3 = new ArrowShape(new Point(305, 350), new Point(305, 318));
		goal_arrow4 = new ArrowShape(new Point(305, 425), new Point(305, 413));
		parent.getChildren().addAll(goal_arrow1, goal_arrow2, goal_arrow3, goal_arrow4);
		conflict_Label_01 = new Label("欠点が引き起こす目標の妨害");
		conflict_Label_01_1 = new Label("vs");
		conflict_Label_02 = new Label("欠点が引き起こす葛藤");
		conflict_Label_02_1 = new Label("vs");
		parent.getChildren().addAll(conflict_Label_01, conflict_Label_01_1, conflict_Label_02, conflict_Label_02_1);
		conflict_arrow1 = new ArrowShape(new Point(505, 155), new Point(505, 133));
		// This arrow, conflict_arrow3, trauma_arrow1 and trauma_arrow2 use the eight-argument
		// constructor with setArrowPosition chained on; the stored object is what setArrowPosition
		// returns, and later layout calls move that object.
		conflict_arrow2 = new ArrowShape(10, 5, 1, Color.BLACK, 2, 2, 1, 1).setArrowPosition(new Point(418, 212), new Point(392, 212));
		conflict_arrow3 = new ArrowShape(10, 5, 1, Color.BLACK, 2, 2, 1, 1).setArrowPosition(new Point(418, 292), new Point(392, 292));
		parent.getChildren().addAll(conflict_arrow1, conflict_arrow2, conflict_arrow3);
		shortcoming_Label_01 = new Label("二次的な欠点");
		shortcoming_Label_02 = new Label("嘘から生じる中心的な欠点");
		parent.getChildren().addAll(shortcoming_Label_01, shortcoming_Label_02);
		shortcoming_arrow1 = new ArrowShape(new Point(705, 155), new Point(705, 133));
		shortcoming_arrow2 = new ArrowShape(new Point(610, 212), new Point(592, 212));
		shortcoming_arrow3 = new ArrowShape(new Point(610, 292), new Point(592, 292));
		shortcoming_arrow4 = new ArrowShape(new Point(705, 255), new Point(705, 238));
		parent.getChildren().addAll(shortcoming_arrow1, shortcoming_arrow2, shortcoming_arrow3, shortcoming_arrow4);
		belief_Label_01 = new Label("信念・哲学");
		belief_Label_02 = new Label("性格形成に関わった外部環境");
		parent.getChildren().addAll(belief_Label_01, belief_Label_02);
		belief_arrow1 = new ArrowShape(new Point(105, 535), new Point(105, 493));
		belief_arrow2 = new ArrowShape(new Point(305, 535), new Point(305, 488));
		belief_arrow3 = new ArrowShape(new Point(205, 680), new Point(205, 583));
		parent.getChildren().addAll(belief_arrow1, belief_arrow2, belief_arrow3);
		trauma_Label_01 = new Label("本当に必要な癒し");
		trauma_Label_01_1 = new Label("嘘を癒す");
		trauma_Label_01_2 = new Label("vs");
		trauma_Label_02 = new Label("自分につく嘘");
		trauma_Label_03 = new Label("植えつけられた恐怖／根源的恐れ");
		trauma_Label_04 = new Label("心の傷");
		trauma_Label_05 = new Label("心の傷となった出来事・外部環境");
		parent.getChildren().addAll(trauma_Label_01, trauma_Label_01_1, trauma_Label_01_2, trauma_Label_02, trauma_Label_03, trauma_Label_04, trauma_Label_05);
		trauma_arrow1 = new ArrowShape(10, 5, 1, Color.BLACK, 2, 2, 1, 1).setArrowPosition(new Point(418, 387), new Point(392, 387));
		trauma_arrow2 = new ArrowShape(10, 5, 1, Color.BLACK, 1, 2, 1, 1).setArrowPosition(new Point(512, 410), new Point(512, 452));
		trauma_arrow3 = new ArrowShape(new Point(705, 455), new Point(705, 318));
		trauma_arrow4 = new ArrowShape(new Point(605, 520), new Point(605, 503));
		trauma_arrow5 = new ArrowShape(new Point(420, 557), new Point(393, 557));
		trauma_arrow6 = new ArrowShape(new Point(605, 600), new Point(605, 583));
		trauma_arrow7 = new ArrowShape(new Point(605, 680), new Point(605, 663));
		parent.getChildren().addAll(trauma_arrow1, trauma_arrow2, trauma_arrow3, trauma_arrow4, trauma_arrow5, trauma_arrow6, trauma_arrow7);

		setButtonNode();
		setTextPane();
		// bindBidirectional first copies the right-hand area's text into the left-hand one, then
		// keeps the pair in step, so text typed in either view appears in the other.
		attitude_01.textProperty().bindBidirectional(attitude_text_01.textProperty());
		attitude_02.textProperty().bindBidirectional(attitude_text_02.textProperty());
		attitude_03.textProperty().bindBidirectional(attitude_text_03.textProperty());
		personality_01.textProperty().bindBidirectional(personality_text_01.textProperty());
		personality_02.textProperty().bindBidirectional(personality_text_02.textProperty());
		personality_03.textProperty().bindBidirectional(personality_text_03.textProperty());
		personality_04.textProperty().bindBidirectional(personality_text_04.textProperty());
		goal_01.textProperty().bindBidirectional(goal_text_01.textProperty());
		goal_02.textProperty().bindBidirectional(goal_text_02.textProperty());
		goal_03.textProperty().bindBidirectional(goal_text_03.textProperty());
		goal_04.textProperty().bindBidirectional(goal_text_04.textProperty());
		conflict_01.textProperty().bindBidirectional(conflict_text_01.textProperty());
		conflict_02.textProperty().bindBidirectional(conflict_text_02.textProperty());
		shortcoming_01.textProperty().bindBidirectional(shortcoming_text_01.textProperty());
		shortcoming_02.textProperty().bindBidirectional(shortcoming_text_02.textProperty());
		belief_01.textProperty().bindBidirectional(belief_text_01.textProperty());
		belief_02.textProperty().bindBidirectional(belief_text_02.textProperty());
		trauma_01.textProperty().bindBidirectional(trauma_text_01.textProperty());
		trauma_02.textProperty().bindBidirectional(trauma_text_02.textProperty());
		trauma_03.textProperty().bindBidirectional(trauma_text_03.textProperty());
		trauma_04.textProperty().bindBidirectional(trauma_text_04.textProperty());
		trauma_05.textProperty().bindBidirectional(trauma_text_05.textProperty());
		// Gives every node its first position and size; without this call the boxes keep a
		// Rectangle's default zero size and the areas sit at the canvas origin.
		setSmallNode();
		return root;
	}

	private void setButtonNode() {
		GridPane buttonGrid = new GridPane();
		// Padding runs top, right, bottom, left: 5 pixels above and below and 10 at the sides.
		buttonGrid.setStyle("-fx-padding: 5 10 5 10;");

		ColumnConstraints firstColumn = new ColumnConstraints();
		ColumnConstraints secondColumn = new ColumnConstraints();
		ColumnConstraints thirdColumn = new ColumnConstraints();
		ColumnConstraints fourthColumn = new ColumnConstraints();
		// Only the fourth column grows, taking all spare width and right-aligning its cell, so the
		// combo box sits at the right edge while the three buttons stay packed at the left with a
		// 3-pixel gap.
		fourthColumn.setHgrow(Priority.ALWAYS);
		fourthColumn.setHalignment(HPos.RIGHT);
		
		buttonGrid.getColumnConstraints().addAll(firstColumn, secondColumn, thirdColumn, fourthColumn);
		buttonGrid.setHgap(3);
		root.setTop(buttonGrid);
		smallButton = new Button("小");
		buttonGrid.add(smallButton, 0, 0);
		smallButton.setLayoutX(5);
		smallButton.setLayoutY(5);
		// The minimum size is set before the nodes move; 800 by 700 is the value initial() starts
		// with.
		smallButton.setOnAction((m) -> {
			parent.setMinWidth(800);
			parent.setMinHeight(700);
			setSmallNode();
		});
		mediumButton = new Button("中");
		buttonGrid.add(mediumButton, 1, 0);
		mediumButton.setLayoutX(35);
		mediumButton.setLayoutY(5);
		// 1210 wide leaves room for the medium layout, whose widest box ends at x 10 + 1190 =
		// 1200.
		mediumButton.setOnAction((m) -> {
			parent.setMinWidth(1210);
			parent.setMinHeight(1100);
			setMediumNode();
		});
		largeButton = new Button("大");
		buttonGrid.add(largeButton, 2, 0);
		largeButton.setLayoutX(65);
		largeButton.setLayoutY(5);
		// The large layout's widest box ends at x 20 + 1770 = 1790, inside the 1810 minimum width.
		largeButton.setOnAction((m) -> {
			parent.setMinWidth(1810);
			parent.setMinHeight(1400);
			setLargeNode();
		});
		// Item order is the drop-down order; the first item names the diagram view shown at start.
		ObservableList<String> list = FXCollections.observableArrayList("マップ");
		list.add("テキスト");
		paneChangeComboBox = new ComboBox<String>(list);
		// The listener is added after this call, so setting the initial value does not run the
		// view switch; the centre is already centerRoot from initial().
		paneChangeComboBox.setValue("マップ");
		paneChangeComboBox.setMinWidth(100);
		buttonGrid.add(paneChangeComboBox, 3, 0);
		// Compares the new value against the two literal item strings; a value matching neither
		// leaves the centre unchanged. Both branches then call setEnable(false) followed by
		// setEnable(true), the same pair load() wraps around its assignment.
		paneChangeComboBox.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue.equals("マップ")) {
				root.setCenter(centerRoot);
				setEnable(false);
				setEnable(true);
			} else if (newValue.equals("テキスト")) {
				root.setCenter(pain);
				setEnable(false);
				setEnable(true);
			}
		});
	}

	private void setTextPane() {
		// The form has a minimum of 700 by 700 with 15 pixels of padding on every side. Panes are
		// added in the order attitude, personality, goal, belief, conflict, shortcoming, trauma,
		// which is the order the accordion shows them.
		pain = new Accordion();
		pain.setMinWidth(700);
		pain.setMinHeight(700);
		pain.setPadding(new Insets(15, 15, 15, 15));

		TitledPane attitudePane = new TitledPane();
		pain.getPanes().add(attitudePane);
		attitudePane.setText("キャラクターの態度や行動として表面に現れるもの");
		// Each pane uses the same two-column grid: the question label in column 0 and its TextArea
		// in column 1, one row per question starting at row 1, with 10-pixel gaps and 5-pixel
		// padding.
		GridPane attitudeGrid = new GridPane();
		attitudePane.setContent(attitudeGrid);
		attitudeGrid.setPadding(new Insets(5, 5, 5, 5));
		attitudeGrid.setHgap(10);
		attitudeGrid.setVgap(10);
		Label attitudeQuestion1 = new Label("特徴的な振る舞い・思考・癖：");
		// Wrapping lets a long question break over several lines inside its column instead of
		// widening the grid.
		attitudeQuestion1.setWrapText(true);
		attitudeGrid.add(attitudeQuestion1, 0, 1);
		// Kept in a field because initial() binds attitude_01 to it; the same holds for every
		// *_text_* area built below.
		attitude_text_01 = new TextArea();
		attitude_text_01.setWrapText(true);
		attitudeGrid.add(attitude_text_01, 1, 1);
		Label attitudeQuestion2 = new Label("周囲とどのような関係を築く傾向にあるか：");
		attitudeQuestion2.setWrapText(true);
		attitudeGrid.add(attitudeQuestion2, 0, 2);
		attitude_text_02 = new TextArea();
		attitude_text_02.setWrapText(true);
		attitudeGrid.add(attitude_text_02, 1, 2);
		Label attitudeQuestion3 = new Label("秘密にしたい事：");
		attitudeQuestion3.setWrapText(true);
		attitudeGrid.add(attitudeQuestion3, 0, 3);
		attitude_text_03 = new TextArea();
		attitude_text_03.setWrapText(true);
		attitudeGrid.add(attitude_text_03, 1, 3);

		// Four rows, bound in initial() to personality_01 through personality_04.
		TitledPane personalityPane = new TitledPane();
		pain.getPanes().add(personalityPane);
		personalityPane.setText("キャラクターの資質や性格");
		GridPane personalityGrid = new GridPane();
		personalityPane.setContent(personalityGrid);
		personalityGrid.setPadding(new Insets(5, 5, 5, 5));
		personalityGrid.setHgap(10);
		personalityGrid.setVgap(10);
		Label personalityQuestion1 = new Label("誰もが羨む資質：");
		personalityQuestion1.setWrapText(true);
		personalityGrid.add(personalityQuestion1, 0, 1);
		personality_text_01 = new TextArea();
		personality_text_01.setWrapText(true);
		personalityGrid.add(personality_text_01, 1, 1);
		Label personalityQuestion2 = new Label("共感できる資質：");
		personalityQuestion2.setWrapText(true);
		personalityGrid.add(personalityQuestion2, 0, 2);
		personality_text_02 = new TextArea();
		personality_text_02.setWrapText(true);
		personalityGrid.add(personality_text_02, 1, 2);
		Label personalityQuestion3 = new Label("同情される資質：");
		personalityQuestion3.setWrapText(true);
		personalityGrid.add(personalityQuestion3, 0, 3);
		personality_text_03 = new TextArea();
		personality_text_03.setWrapText(true);
		personalityGrid.add(personality_text_03, 1, 3);
		Label personalityQuestion4 = new Label("暗黒面の資質：");
		personalityQuestion4.setWrapText(true);
		personalityGrid.add(personalityQuestion4, 0, 4);
		personality_text_04 = new TextArea();
		personality_text_04.setWrapText(true);
		personalityGrid.add(personality_text_04, 1, 4);

		// Four rows, bound to goal_01 through goal_04.
		TitledPane goalPane = new TitledPane();
		pain.getPanes().add(goalPane);
		goalPane.setText("キャラクターの目標と動機、価値観");
		GridPane goalGrid = new GridPane();
		goalPane.setContent(goalGrid);
		goalGrid.setPadding(new Insets(5, 5, 5, 5));
		goalGrid.setHgap(10);
		goalGrid.setVgap(10);
		Label goalQuestion1 = new Label("目標：");
		goalQuestion1.setWrapText(true);
		goalGrid.add(goalQuestion1, 0, 1);
		goal_text_01 = new TextArea();
		goal_text_01.setWrapText(true);
		goalGrid.add(goal_text_01, 1, 1);
		Label goalQuestion2 = new Label("動機：");
		goalQuestion2.setWrapText(true);
		goalGrid.add(goalQuestion2, 0, 2);
		goal_text_02 = new TextArea();
		goal_text_02.setWrapText(true);
		goalGrid.add(goal_text_02, 1, 2);
		Label goalQuestion3 = new Label("求めるもの：");
		goalQuestion3.setWrapText(true);
		goalGrid.add(goalQuestion3, 0, 3);
		goal_text_03 = new TextArea();
		goal_text_03.setWrapText(true);
		goalGrid.add(goal_text_03, 1, 3);
		Label goalQuestion4 = new Label("価値観：");
		goalQuestion4.setWrapText(true);
		goalGrid.add(goalQuestion4, 0, 4);
		goal_text_04 = new TextArea();
		goal_text_04.setWrapText(true);
		goalGrid.add(goal_text_04, 1, 4);

		// Two rows, bound to belief_01 and belief_02; this pane comes fourth, ahead of conflict
		// and shortcoming.
		TitledPane beliefPane = new TitledPane();
		pain.getPanes().add(beliefPane);
		beliefPane.setText("キャラクターの資質や価値観の元となっている信念や哲学");
		GridPane beliefGrid = new GridPane();
		beliefPane.setContent(beliefGrid);
		beliefGrid.setPadding(new Insets(5, 5, 5, 5));
		beliefGrid.setHgap(10);
		beliefGrid.setVgap(10);
		Label beliefQuestion1 = new Label("信念・哲学：");
		beliefQuestion1.setWrapText(true);
		beliefGrid.add(beliefQuestion1, 0, 1);
		belief_text_01 = new TextArea();
		belief_text_01.setWrapText(true);
		beliefGrid.add(belief_text_01, 1, 1);
		Label beliefQuestion2 = new Label("性格形成に関わった外部環境：");
		beliefQuestion2.setWrapText(true);
		beliefGrid.add(beliefQuestion2, 0, 2);
		belief_text_02 = new TextArea();
		belief_text_02.setWrapText(true);
		beliefGrid.add(belief_text_02, 1, 2);

		// Two rows, bound to conflict_01 and conflict_02.
		TitledPane conflictPane = new TitledPane();
		pain.getPanes().add(conflictPane);
		conflictPane.setText("欠点によって生じる目標や動機を妨害／葛藤するもの");
		GridPane conflictGrid = new GridPane();
		conflictPane.setContent(conflictGrid);
		conflictGrid.setPadding(new Insets(5, 5, 5, 5));
		conflictGrid.setHgap(10);
		conflictGrid.setVgap(10);
		Label conflictQuestion1 = new Label("欠点が引き起こす目標の妨害：");
		conflictQuestion1.setWrapText(true);
		conflictGrid.add(conflictQuestion1, 0, 1);
		conflict_text_01 = new TextArea();
		conflict_text_01.setWrapText(true);
		conflictGrid.add(conflict_text_01, 1, 1);
		Label conflictQuestion2 = new Label("欠点が引き起こす葛藤：");
		conflictQuestion2.setWrapText(true);
		conflictGrid.add(conflictQuestion2, 0, 2);
		conflict_text_02 = new TextArea();
		conflict_text_02.setWrapText(true);
		conflictGrid.add(conflict_text_02, 1, 2);

		// Two rows, bound to shortcoming_01 and shortcoming_02.
		TitledPane shortcomingPane = new TitledPane();
		pain.getPanes().add(shortcomingPane);
		shortcomingPane.setText("キャラクターの欠点");
		GridPane shortcomingGrid = new GridPane();
		shortcomingPane.setContent(shortcomingGrid);
		shortcomingGrid.setPadding(new Insets(5, 5, 5, 5));
		shortcomingGrid.setHgap(10);
		shortcomingGrid.setVgap(10);
		Label shortcomingQuestion1 = new Label("表面的に現れる欠点：");
		shortcomingQuestion1.setWrapText(true);
		shortcomingGrid.add(shortcomingQuestion1, 0, 1);
		shortcoming_text_01 = new TextArea();
		shortcoming_text_01.setWrapText(true);
		shortcomingGrid.add(shortcoming_text_01, 1, 1);
		Label shortcomingQuestion2 = new Label("嘘から生じる根幹となる欠点：");
		shortcomingQuestion2.setWrapText(true);
		shortcomingGrid.add(shortcomingQuestion2, 0, 2);
		shortcoming_text_02 = new TextArea();
		shortcoming_text_02.setWrapText(true);
		shortcomingGrid.add(shortcoming_text_02, 1, 2);

		// Five rows, bound to trauma_01 through trauma_05; the last row index is 5.
		TitledPane traumaPane = new TitledPane();
		pain.getPanes().add(traumaPane);
		traumaPane.setText("キャラクターの欠点を生み出しているトラウマと本当に必要な癒し");
		GridPane traumaGrid = new GridPane();
		traumaPane.setContent(traumaGrid);
		traumaGrid.setPadding(new Insets(5, 5, 5, 5));
		traumaGrid.setHgap(10);
		traumaGrid.setVgap(10);
		Label traumaQuestion1 = new Label("本当に必要な癒し：");
		traumaQuestion1.setWrapText(true);
		traumaGrid.add(traumaQuestion1, 0, 1);
		trauma_text_01 = new TextArea();
		trauma_text_01.setWrapText(true);
		traumaGrid.add(trauma_text_01, 1, 1);
		Label traumaQuestion2 = new Label("自分につく嘘：");
		traumaQuestion2.setWrapText(true);
		traumaGrid.add(traumaQuestion2, 0, 2);
		trauma_text_02 = new TextArea();
		trauma_text_02.setWrapText(true);
		traumaGrid.add(trauma_text_02, 1, 2);
		Label traumaQuestion3 = new Label("植えつけられた恐怖／根源的恐れ：");
		traumaQuestion3.setWrapText(true);
		traumaGrid.add(traumaQuestion3, 0, 3);
		trauma_text_03 = new TextArea();
		trauma_text_03.setWrapText(true);
		traumaGrid.add(trauma_text_03, 1, 3);
		Label traumaQuestion4 = new Label("心の傷：");
		traumaQuestion4.setWrapText(true);
		traumaGrid.add(traumaQuestion4, 0, 4);
		trauma_text_04 = new TextArea();
		trauma_text_04.setWrapText(true);
		traumaGrid.add(trauma_text_04, 1, 4);
		Label traumaQuestion5 = new Label("心の傷となった出来事・外部環境：");
		traumaQuestion5.setWrapText(true);
		traumaGrid.add(traumaQuestion5, 0, 5);
		trauma_text_05 = new TextArea();
		trauma_text_05.setWrapText(true);
		traumaGrid.add(trauma_text_05, 1, 5);
	}

	/**
	 * Lays out the canvas for 800 by 700. Each group places its box, its heading at x = box x +
	 * width / 2 on the box's top edge, captions above their areas, then arrows. For the attitude
	 * box, x 10 and width 790 give a heading at 405, and captions at 140, 405 and 670 are the
	 * centres 15 + 125, 280 + 125 and 545 + 125 of the three 250-wide areas.
	 */
	private void setSmallNode() {
		setRectangle(attitude, 10, 40, 790, 90);
		setLabelNodeCenter(attitudeLabel, 405, 40);
		setLabelNodeCenter(attitude_Label_01, 140, 60);
		setTextArea(attitude_01, 15, 75, 250, 45);
		setLabelNodeCenter(attitude_Label_02, 405, 60);
		setTextArea(attitude_02, 280, 75, 250, 45);
		setLabelNodeCenter(attitude_Label_03, 670, 60);
		setTextArea(attitude_03, 545, 75, 250, 45);
		
		// Runs from the personality box top at y 155 up to 133, 3 pixels below the attitude box
		// bottom at 40 + 90 = 130.
		personality_arrow1.setArrowPosition(new Point(105, 155), new Point(105, 133));
		setRectangle(personality, 10, 155, 190, 335);
		setLabelNodeCenter(personalityLabel, 105, 155);
		// Runs from the personality box's right edge at x 200 to 218, 2 pixels short of goal_01 at
		// x 220; y 212 is about the middle of the first area row, 190 + 45 / 2 = 212.5.
		personality_arrow2.setArrowPosition(new Point(200, 212), new Point(218, 212));
		setLabelNodeCenter(personality_Label_01, 105, 175);
		setTextArea(personality_01, 20, 190, 170, 45);
		setLabelNodeCenter(personality_Label_02, 95, 255);
		setTextArea(personality_02, 20, 270, 170, 45);
		setLabelNodeCenter(personality_Label_03, 95, 335);
		setTextArea(personality_03, 20, 350, 170, 45);
		setLabelNodeCenter(personality_Label_04, 95, 415);
		setTextArea(personality_04, 20, 430, 170, 45);
		
		goal_arrow1.setArrowPosition(new Point(305, 155), new Point(305, 133));
		setRectangle(goal, 210, 155, 190, 335);
		setLabelNodeCenter(goalLabel, 305, 155);
		setLabelNodeCenter(goal_Label_01, 305, 175);
		setTextArea(goal_01, 220, 190, 170, 45);
		// Each goal arrow starts at a caption and ends 3 pixels below the area above it: goal_01
		// ends at 190 + 45 = 235, so this one ends at 238, and the next two end at 318 and 413 for
		// bottoms 315 and 410.
		goal_arrow2.setArrowPosition(new Point(305, 255), new Point(305, 238));
		setLabelNodeCenter(goal_Label_02, 305, 255);
		setTextArea(goal_02, 220, 270, 170, 45);
		goal_arrow3.setArrowPosition(new Point(305, 350), new Point(305, 318));
		setLabelNodeCenter(goal_Label_03, 305, 350);
		setTextArea(goal_03, 220, 365, 170, 45);
		goal_arrow4.setArrowPosition(new Point(305, 425), new Point(305, 413));
		setLabelNodeCenter(goal_Label_04, 305, 425);
		setTextArea(goal_04, 220, 440, 170, 45);
		
		conflict_arrow1.setArrowPosition(new Point(505, 155), new Point(505, 133));
		setRectangle(conflict, 410, 155, 190, 165);
		setLabelNodeCenter(conflictLabel, 505, 155);
		// Bridges goal_01's right edge, 220 + 170 = 390, and conflict_01 at 420; its "vs" label
		// sits at x 405, halfway between the goal box edge at 400 and the conflict box edge at
		// 410, 15 pixels above the arrow.
		conflict_arrow2.setArrowPosition(new Point(418, 212), new Point(392, 212));
		setLabelNodeCenter(conflict_Label_01_1, 405, 197);
		setLabelNodeCenter(conflict_Label_01, 505, 175);
		setTextArea(conflict_01, 420, 190, 170, 45);
		conflict_arrow3.setArrowPosition(new Point(418, 292), new Point(392, 292));
		setLabelNodeCenter(conflict_Label_02_1, 405, 277);
		setLabelNodeCenter(conflict_Label_02, 505, 255);
		setTextArea(conflict_02, 420, 270, 170, 45);
		
		shortcoming_arrow1.setArrowPosition(new Point(705, 155), new Point(705, 133));
		setRectangle(shortcoming, 610, 155, 190, 165);
		setLabelNodeCenter(shortcomingLabel, 705, 155);
		// Runs from the shortcoming box edge at 610 to 592, 2 pixels past conflict_01's right edge
		// at 420 + 170 = 590.
		shortcoming_arrow2.setArrowPosition(new Point(610, 212), new Point(592, 212));
		setLabelNodeCenter(shortcoming_Label_01, 705, 175);
		setTextArea(shortcoming_01, 620, 190, 170, 45);
		shortcoming_arrow3.setArrowPosition(new Point(610, 292), new Point(592, 292));
		shortcoming_arrow4.setArrowPosition(new Point(705, 255), new Point(705, 238));
		setLabelNodeCenter(shortcoming_Label_02, 705, 255);
		setTextArea(shortcoming_02, 620, 270, 170, 45);
		
		// The belief box spans the personality and goal columns, x 10 to 400, and ends at 500 +
		// 245 = 745, the same bottom as the trauma box.
		setRectangle(belief, 10, 500, 390, 245);
		setLabelNodeCenter(beliefLabel, 205, 500);
		// belief_arrow1 ends 3 pixels below the personality box bottom, 155 + 335 = 490;
		// belief_arrow2 ends 3 pixels below goal_04, whose bottom is 440 + 45 = 485.
		belief_arrow1.setArrowPosition(new Point(105, 535), new Point(105, 493));
		belief_arrow2.setArrowPosition(new Point(305, 535), new Point(305, 488));
		setLabelNodeCenter(belief_Label_01, 205, 520);
		setTextArea(belief_01, 20, 535, 370, 45);
		// Ends 3 pixels below belief_01, whose bottom is 535 + 45 = 580.
		belief_arrow3.setArrowPosition(new Point(205, 680), new Point(205, 583));
		setLabelNodeCenter(belief_Label_02, 205, 680);
		setTextArea(belief_02, 20, 695, 370, 45);
		
		// The trauma box sits under the conflict and shortcoming columns, x 410 to 800, starting
		// 15 pixels below their bottom at 155 + 165 = 320.
		setRectangle(trauma, 410, 335, 390, 410);
		setLabelNodeCenter(traumaLabel, 605, 335);
		// At y 387, about the middle of trauma_01 (365 + 22.5), it links goal_03's right edge at
		// 390 to trauma_01 at 420, with its "vs" label at 405, 372.
		trauma_arrow1.setArrowPosition(new Point(418, 387), new Point(392, 387));
		setLabelNodeCenter(trauma_Label_01, 512, 350);
		setTextArea(trauma_01, 420, 365, 185, 45);
		// Placed by raw coordinates, not centred: its left edge is 3 pixels right of trauma_arrow2
		// at x 512 and its top 6 pixels below trauma_01's bottom at 410.
		trauma_Label_01_1.setLayoutX(515);
		trauma_Label_01_1.setLayoutY(416);
		setLabelNodeCenter(trauma_Label_01_2, 405, 372);
		// Its first point is the upper one, unlike the other vertical arrows; it runs from
		// trauma_01's bottom at 410 down to 452, 3 pixels above trauma_02 at 455.
		trauma_arrow2.setArrowPosition(new Point(512, 410), new Point(512, 452));
		// Runs from trauma_02's top at 455 up to 318, 3 pixels below shortcoming_02's bottom at
		// 270 + 45 = 315.
		trauma_arrow3.setArrowPosition(new Point(705, 455), new Point(705, 318));
		setLabelNodeCenter(trauma_Label_02, 605, 440);
		setTextArea(trauma_02, 420, 455, 370, 45);
		// trauma_arrow4, 6 and 7 each run from a caption up to 3 pixels below the area above: 503,
		// 583 and 663 for bottoms 500, 580 and 660. trauma_arrow5 joins trauma_03 at x 420 to 393,
		// just past belief_01's right edge at 20 + 370 = 390.
		trauma_arrow4.setArrowPosition(new Point(605, 520), new Point(605, 503));
		trauma_arrow5.setArrowPosition(new Point(420, 557), new Point(393, 557));
		setLabelNodeCenter(trauma_Label_03, 605, 520);
		setTextArea(trauma_03, 420, 535, 370, 45);
		trauma_arrow6.setArrowPosition(new Point(605, 600), new Point(605, 583));
		setLabelNodeCenter(trauma_Label_04, 605, 600);
		setTextArea(trauma_04, 420, 615, 370, 45);
		trauma_arrow7.setArrowPosition(new Point(605, 680), new Point(605, 663));
		setLabelNodeCenter(trauma_Label_05, 605, 680);
		setTextArea(trauma_05, 420, 695, 370, 45);
	}

	/**
	 * Same structure as setSmallNode with larger numbers for a 1210 by 1100 canvas. n = 35 is
	 * added to every area height, making areas 80 tall, and to the y of personality_arrow2. The
	 * four columns are 275 wide with 30-pixel gaps at x 10, 315, 620 and 925, so headings centre
	 * on 147, 452, 757 and 1062 and areas are inset 15 pixels at width 245.
	 */
	private void setMediumNode() {
		int n = 35;
		setRectangle(attitude, 10, 40, 1190, 120);
		setLabelNodeCenter(attitudeLabel, 605, 40);
		setLabelNodeCenter(attitude_Label_01, 215, 60);
		setTextArea(attitude_01, 30, 75, 370, 45 + n);
		setLabelNodeCenter(attitude_Label_02, 605, 60);
		setTextArea(attitude_02, 420, 75, 370, 45 + n);
		setLabelNodeCenter(attitude_Label_03, 995, 60);
		setTextArea(attitude_03, 810, 75, 370, 45 + n);
		
		// Ends exactly on the attitude box bottom, 40 + 120 = 160, with no 3-pixel gap as in the
		// small layout.
		personality_arrow1.setArrowPosition(new Point(147, 180), new Point(147, 160));
		setRectangle(personality, 10, 180, 275, 540);
		setLabelNodeCenter(personalityLabel, 147, 180);
		// Runs from the personality box edge at 285 to goal_01 at 330, at y 212 + 35 = 247.
		personality_arrow2.setArrowPosition(new Point(285, 212 + n), new Point(330, 212 + n));
		setLabelNodeCenter(personality_Label_01, 147, 200);
		setTextArea(personality_01, 25, 215, 245, 45 + n);
		setLabelNodeCenter(personality_Label_02, 147, 330);
		setTextArea(personality_02, 25, 345, 245, 45 + n);
		setLabelNodeCenter(personality_Label_03, 147, 460);
		setTextArea(personality_03, 25, 475, 245, 45 + n);
		setLabelNodeCenter(personality_Label_04, 147, 605);
		setTextArea(personality_04, 25, 620, 245, 45 + n);
		
		goal_arrow1.setArrowPosition(new Point(452, 180), new Point(452, 160));
		setRectangle(goal, 315, 180, 275, 540);
		setLabelNodeCenter(goalLabel, 452, 180);
		setLabelNodeCenter(goal_Label_01, 452, 200);
		setTextArea(goal_01, 330, 215, 245, 45 + n);
		// Goal arrows end at the bottom of the area above: 215 + 80 = 295, 340 + 80 = 420 and 495
		// + 80 = 575.
		goal_arrow2.setArrowPosition(new Point(452, 325), new Point(452, 295));
		setLabelNodeCenter(goal_Label_02, 452, 325);
		setTextArea(goal_02, 330, 340, 245, 45 + n);
		goal_arrow3.setArrowPosition(new Point(452, 480), new Point(452, 420));
		setLabelNodeCenter(goal_Label_03, 452, 480);
		setTextArea(goal_03, 330, 495, 245, 45 + n);
		goal_arrow4.setArrowPosition(new Point(452, 605), new Point(452, 575));
		setLabelNodeCenter(goal_Label_04, 452, 605);
		setTextArea(goal_04, 330, 620, 245, 45 + n);
		
		conflict_arrow1.setArrowPosition(new Point(757, 180), new Point(757, 160));
		setRectangle(conflict, 620, 180, 275, 260);
		setLabelNodeCenter(conflictLabel, 757, 180);
		// Spans goal_01's right edge, 330 + 245 = 575, to conflict_01 at 635, at y 255, the middle
		// of an area from 215 to 295; the "vs" label at 605 is midway between the box edges 590
		// and 620.
		conflict_arrow2.setArrowPosition(new Point(635, 255), new Point(575, 255));
		setLabelNodeCenter(conflict_Label_01_1, 605, 240);
		setLabelNodeCenter(conflict_Label_01, 757, 200);
		setTextArea(conflict_01, 635, 215, 245, 45 + n);
		conflict_arrow3.setArrowPosition(new Point(635, 380), new Point(575, 380));
		setLabelNodeCenter(conflict_Label_02_1, 605, 365);
		setLabelNodeCenter(conflict_Label_02, 757, 325);
		setTextArea(conflict_02, 635, 340, 245, 45 + n);
		
		shortcoming_arrow1.setArrowPosition(new Point(1062, 180), new Point(1062, 160));
		setRectangle(shortcoming, 925, 180, 275, 260);
		setLabelNodeCenter(shortcomingLabel, 1062, 180);
		shortcoming_arrow2.setArrowPosition(new Point(925, 255), new Point(880, 255));
		setLabelNodeCenter(shortcoming_Label_01, 1062, 200);
		setTextArea(shortcoming_01, 940, 215, 245, 45 + n);
		shortcoming_arrow3.setArrowPosition(new Point(925, 380), new Point(880, 380));
		shortcoming_arrow4.setArrowPosition(new Point(1062, 325), new Point(1062, 295));
		setLabelNodeCenter(shortcoming_Label_02, 1062, 325);
		setTextArea(shortcoming_02, 940, 340, 245, 45 + n);
		
		// The belief and trauma boxes both end at y 1115: 740 + 375 and 460 + 655.
		setRectangle(belief, 10, 740, 580, 375);
		setLabelNodeCenter(beliefLabel, 300, 740);
		belief_arrow1.setArrowPosition(new Point(147, 775), new Point(147, 720));
		belief_arrow2.setArrowPosition(new Point(452, 775), new Point(452, 700));
		setLabelNodeCenter(belief_Label_01, 300, 760);
		setTextArea(belief_01, 25, 775, 550, 45 + n);
		belief_arrow3.setArrowPosition(new Point(300, 1010), new Point(300, 855));
		setLabelNodeCenter(belief_Label_02, 300, 1010);
		setTextArea(belief_02, 25, 1025, 550, 45 + n);
		
		setRectangle(trauma, 620, 460, 580, 655);
		setLabelNodeCenter(traumaLabel, 910, 460);
		trauma_arrow1.setArrowPosition(new Point(635, 535), new Point(575, 535));
		setLabelNodeCenter(trauma_Label_01_2, 605, 520);
		setLabelNodeCenter(trauma_Label_01, 772, 480);
		setTextArea(trauma_01, 635, 495, 275, 45 + n);
		// As in the small layout, the label's left edge is 3 pixels right of trauma_arrow2's x,
		// here 772.
		trauma_Label_01_1.setLayoutX(775);
		trauma_Label_01_1.setLayoutY(582);
		trauma_arrow2.setArrowPosition(new Point(772, 575), new Point(772, 620));
		// Ends at shortcoming_02's bottom, 340 + 80 = 420.
		trauma_arrow3.setArrowPosition(new Point(1062, 620), new Point(1062, 420));
		setLabelNodeCenter(trauma_Label_02, 910, 605);
		setTextArea(trauma_02, 635, 620, 550, 45 + n);
		trauma_arrow4.setArrowPosition(new Point(910, 760), new Point(910, 700));
		trauma_arrow5.setArrowPosition(new Point(635, 815), new Point(575, 815));
		setLabelNodeCenter(trauma_Label_03, 910, 760);
		setTextArea(trauma_03, 635, 775, 550, 45 + n);
		trauma_arrow6.setArrowPosition(new Point(910, 885), new Point(910, 855));
		setLabelNodeCenter(trauma_Label_04, 910, 885);
		setTextArea(trauma_04, 635, 900, 550, 45 + n);
		trauma_arrow7.setArrowPosition(new Point(910, 1010), new Point(910, 980));
		setLabelNodeCenter(trauma_Label_05, 910, 1010);
		setTextArea(trauma_05, 635, 1025, 550, 45 + n);
	}

	/**
	 * Layout for an 1810 by 1400 canvas. Area heights are fixed at 115 with no n. Columns are 420
	 * wide with 30-pixel gaps at x 20, 470, 920 and 1370, centred on 230, 680, 1130 and 1580, with
	 * areas inset 20 at width 380; the 530-wide attitude areas at 65, 640 and 1215 put their
	 * captions at 330, 905 and 1480.
	 */
	private void setLargeNode() {
		setRectangle(attitude, 20, 40, 1770, 170);
		setLabelNodeCenter(attitudeLabel, 905, 40);
		setLabelNodeCenter(attitude_Label_01, 330, 60);
		setTextArea(attitude_01, 65, 75, 530, 115);
		setLabelNodeCenter(attitude_Label_02, 905, 60);
		setTextArea(attitude_02, 640, 75, 530, 115);
		setLabelNodeCenter(attitude_Label_03, 1480, 60);
		setTextArea(attitude_03, 1215, 75, 530, 115);
		
		personality_arrow1.setArrowPosition(new Point(230, 240), new Point(230, 210));
		setRectangle(personality, 20, 240, 420, 680);
		setLabelNodeCenter(personalityLabel, 230, 240);
		// At y 332, the middle of personality_01 (275 + 57.5), running from the box edge at 440 to
		// goal_01 at 490.
		personality_arrow2.setArrowPosition(new Point(440, 332), new Point(490, 332));
		setLabelNodeCenter(personality_Label_01, 230, 260);
		setTextArea(personality_01, 40, 275, 380, 115);
		setLabelNodeCenter(personality_Label_02, 230, 425);
		setTextArea(personality_02, 40, 440, 380, 115);
		setLabelNodeCenter(personality_Label_03, 230, 590);
		setTextArea(personality_03, 40, 605, 380, 115);
		setLabelNodeCenter(personality_Label_04, 230, 770);
		setTextArea(personality_04, 40, 785, 380, 115);
		
		goal_arrow1.setArrowPosition(new Point(680, 240), new Point(680, 210));
		setRectangle(goal, 470, 240, 420, 680);
		setLabelNodeCenter(goalLabel, 680, 240);
		setLabelNodeCenter(goal_Label_01, 680, 260);
		setTextArea(goal_01, 490, 275, 380, 115);
		goal_arrow2.setArrowPosition(new Point(680, 420), new Point(680, 390));
		setLabelNodeCenter(goal_Label_02, 680, 420);
		setTextArea(goal_02, 490, 435, 380, 115);
		goal_arrow3.setArrowPosition(new Point(680, 610), new Point(680, 550));
		setLabelNodeCenter(goal_Label_03, 680, 610);
		setTextArea(goal_03, 490, 625, 380, 115);
		goal_arrow4.setArrowPosition(new Point(680, 770), new Point(680, 740));
		setLabelNodeCenter(goal_Label_04, 680, 770);
		setTextArea(goal_04, 490, 785, 380, 115);
		
		conflict_arrow1.setArrowPosition(new Point(1130, 240), new Point(1130, 210));
		setRectangle(conflict, 920, 240, 420, 330);
		setLabelNodeCenter(conflictLabel, 1130, 240);
		// Joins goal_01's right edge, 490 + 380 = 870, to conflict_01 at 940; the "vs" label at
		// 905 is midway between the box edges 890 and 920.
		conflict_arrow2.setArrowPosition(new Point(940, 332), new Point(870, 332));
		setLabelNodeCenter(conflict_Label_01_1, 905, 317);
		setLabelNodeCenter(conflict_Label_01, 1130, 260);
		setTextArea(conflict_01, 940, 275, 380, 115);
		conflict_arrow3.setArrowPosition(new Point(940, 492), new Point(870, 492));
		setLabelNodeCenter(conflict_Label_02_1, 905, 477);
		setLabelNodeCenter(conflict_Label_02, 1130, 420);
		setTextArea(conflict_02, 940, 435, 380, 115);
		
		shortcoming_arrow1.setArrowPosition(new Point(1580, 240), new Point(1580, 210));
		setRectangle(shortcoming, 1370, 240, 420, 330);
		setLabelNodeCenter(shortcomingLabel, 1580, 240);
		shortcoming_arrow2.setArrowPosition(new Point(1370, 332), new Point(1320, 332));
		setLabelNodeCenter(shortcoming_Label_01, 1580, 260);
		setTextArea(shortcoming_01, 1390, 275, 380, 115);
		shortcoming_arrow3.setArrowPosition(new Point(1370, 492), new Point(1320, 492));
		shortcoming_arrow4.setArrowPosition(new Point(1580, 420), new Point(1580, 390));
		setLabelNodeCenter(shortcoming_Label_02, 1580, 420);
		setTextArea(shortcoming_02, 1390, 435, 380, 115);
		
		// Both lower boxes end at y 1430: 940 + 490 and 590 + 840.
		setRectangle(belief, 20, 940, 870, 490);
		setLabelNodeCenter(beliefLabel, 455, 940);
		belief_arrow1.setArrowPosition(new Point(230, 975), new Point(230, 920));
		belief_arrow2.setArrowPosition(new Point(680, 975), new Point(680, 900));
		setLabelNodeCenter(belief_Label_01, 455, 960);
		setTextArea(belief_01, 40, 975, 830, 115);
		belief_arrow3.setArrowPosition(new Point(455, 1280), new Point(455, 1090));
		setLabelNodeCenter(belief_Label_02, 455, 1280);
		setTextArea(belief_02, 40, 1295, 830, 115);
		
		setRectangle(trauma, 920, 590, 870, 840);
		setLabelNodeCenter(traumaLabel, 1355, 590);
		trauma_arrow1.setArrowPosition(new Point(940, 682), new Point(870, 682));
		setLabelNodeCenter(trauma_Label_01_2, 905, 667);
		setLabelNodeCenter(trauma_Label_01, 1147, 610);
		setTextArea(trauma_01, 940, 625, 415, 115);
		// Left edge 3 pixels right of trauma_arrow2 at x 1147.
		trauma_Label_01_1.setLayoutX(1150);
		trauma_Label_01_1.setLayoutY(747);
		trauma_arrow2.setArrowPosition(new Point(1147, 740), new Point(1147, 785));
		// Ends at shortcoming_02's bottom, 435 + 115 = 550.
		trauma_arrow3.setArrowPosition(new Point(1580, 785), new Point(1580, 550));
		setLabelNodeCenter(trauma_Label_02, 1355, 770);
		setTextArea(trauma_02, 940, 785, 830, 115);
		trauma_arrow4.setArrowPosition(new Point(1355, 960), new Point(1355, 900));
		trauma_arrow5.setArrowPosition(new Point(940, 1032), new Point(870, 1032));
		setLabelNodeCenter(trauma_Label_03, 1355, 960);
		setTextArea(trauma_03, 940, 975, 830, 115);
		trauma_arrow6.setArrowPosition(new Point(1355, 1120), new Point(1355, 1090));
		setLabelNodeCenter(trauma_Label_04, 1355, 1120);
		setTextArea(trauma_04, 940, 1135, 830, 115);
		trauma_arrow7.setArrowPosition(new Point(1355, 1280), new Point(1355, 1250));
		setLabelNodeCenter(trauma_Label_05, 1355, 1280);
		setTextArea(trauma_05, 940, 1295, 830, 115);
	}

	// Places the label so that its text is horizontally centered on x.
	private void setLabelNodeCenter(Label label, double x, double y) {
		// The width comes from a new Text holding the same string in Text's default font, so a
		// font or padding set on the label itself is not measured. For a 120-pixel-wide string and
		// x 405, layoutX becomes 405 - 60 = 345. y is the label's top edge and is not adjusted.
		label.setLayoutX(x - new Text(label.getText()).getLayoutBounds().getWidth() / 2);
		label.setLayoutY(y);
	}

	private void setTextArea(TextArea area, double x, double y, double width, double heigth) {
		// parent is a plain Pane, which resizes children to their preferred size but does not
		// place them, so the preferred width and height set the area's size and layoutX and
		// layoutY set its place.
		area.setWrapText(true);
		area.setPrefWidth(width);
		area.setPrefHeight(heigth);
		area.setLayoutX(x);
		area.setLayoutY(y);
		// A one-pixel solid black border with square corners, built anew on every layout call.
		area.setBorder(new Border(new BorderStroke(Color.BLACK, BorderStrokeStyle.SOLID, new CornerRadii(0), new BorderWidths(1))));
	}

	private void setRectangle(Rectangle rectangle, double x, double y, double width, double height) {
		// setX and setY move the shape's geometry in parent's coordinates, the same space the
		// labels' and areas' layout positions use.
		rectangle.setStroke(Color.BLACK);
		rectangle.setFill(Color.WHITE);
		rectangle.setX(x);
		rectangle.setY(y);
		rectangle.setWidth(width);
		rectangle.setHeight(height);
	}

	@Override
	public void setDirtyListener() {

	}

	/**
	 * Stores the model between setEnable(false) and setEnable(true), the same pair the view switch
	 * in setButtonNode uses.
	 */
	public void load(CharacterModel model) {
		setEnable(false);
		this.characterModel = model;
		setEnable(true);
	}

	public void save() {

	}
}
