/*
 * Builds and runs one editor page where a character's personal profile is filled in through 22
 * text areas. The areas are grouped into seven framed sections on a fixed-coordinate canvas, with
 * section headings, captions and arrows between them. initial creates every node once, wires Tab
 * to walk through the areas in a fixed cycle, adds a row of size buttons and applies the small
 * layout. The setSmallNode, setMediumNode and setLargeNode methods reposition the same nodes for
 * three canvas sizes, using the setRectangle, setTextArea and setLabelNodeCenter helpers. load
 * copies a CharacterModel's fields into the areas, save copies the area text back into that same
 * model, and setDirtyListener reports edits through fireDirty; all three dereference the areas, so
 * they need initial to have run first.
 */
package co.weldebex.editor.series.character;

import co.weldebex.dao.series.character.CharacterModel;

import com.sun.javafx.tk.FontMetrics;
import com.sun.javafx.tk.Toolkit;

import java.awt.Point;

import javafx.application.Platform;
import javafx.geometry.HPos;
import javafx.scene.Node;
import javafx.scene.control.Accordion;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.input.KeyCode;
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
 * An EditorPage whose nodes all live in instance fields, because initial creates them once and the
 * three layout methods, load, save and setDirtyListener later reach them again by field.
 */
public class CharacterPersonalPage extends EditorPage {

    /**
     * The model passed to the last load call; save writes into it, so it stays null, and save
     * would throw a NullPointerException, until load has run once.
     */
    private CharacterModel characterModel;
    private BorderPane root;
    private ScrollPane centerRoot;
    /**
     * The canvas that holds every rectangle, area, label and arrow at absolute coordinates; the
     * size buttons change its minimum width and height so the enclosing ScrollPane has a larger
     * area to scroll.
     */
    public Pane parent;
    public Accordion pain;
    private Button smallButton, mediumButton, largeButton;
    /**
     * One frame per section, drawn as a white box with a black stroke by setRectangle.
     */
    private Rectangle attitude, personality, goal, conflict, shortcoming, belief, trauma;
    /**
     * The 22 input areas, numbered from 01 within each section; load and save map each one to the
     * model getter and setter with the same section and number.
     */
    private TextArea attitude_01, attitude_02, attitude_03, personality_01, personality_02, personality_03, personality_04, goal_01, goal_02,
            goal_03, goal_04, conflict_01, conflict_02, shortcoming_01, shortcoming_02, belief_01, belief_02, trauma_01, trauma_02, trauma_03, trauma_04, trauma_05;
    /**
     * Section headings, one caption above each area, and the "vs" labels placed between a conflict
     * or trauma area and the column to its left.
     */
    private Label attitudeLabel, personalityLabel, goalLabel, conflictLabel, shortcomingLabel, beliefLabel, traumaLabel,
            attitude_Label_01, attitude_Label_02, attitude_Label_03, personality_Label_01, personality_Label_02, personality_Label_03, personality_Label_04,
            goal_Label_01, goal_Label_02, goal_Label_03, goal_Label_04, conflict_Label_01, conflict_Label_02, conflict_Label_01_1, conflict_Label_02_1,
            shortcoming_Label_01, shortcoming_Label_02, belief_Label_01, belief_Label_02, trauma_Label_01, trauma_Label_01_1, trauma_Label_01_2,
            trauma_Label_02, trauma_Label_03, trauma_Label_04, trauma_Label_05;
    /**
     * The 23 connector arrows, each placed by two points; every layout method sets all of them
     * again.
     */
    private ArrowShape personality_arrow1, personality_arrow2, goal_arrow1, goal_arrow2, goal_arrow3, goal_arrow4, conflict_arrow1, conflict_arrow2,
            conflict_arrow3, shortcoming_arrow1, shortcoming_arrow2, shortcoming_arrow3, shortcoming_arrow4, belief_arrow1, belief_arrow2,
            belief_arrow3, trauma_arrow1, trauma_arrow2, trauma_arrow3, trauma_arrow4, trauma_arrow5, trauma_arrow6, trauma_arrow7;
    /**
     * Metrics for the default font, taken from the JavaFX toolkit's internal font loader.
     */
    private FontMetrics fm;

    public CharacterPersonalPage(IWindow controller) {
        super(controller);
    }


    @Override
    public Node initial() {
        // The BorderPane returned to the caller; setButtonNode later puts the size buttons in its
        // top slot, and the scrollable canvas sits in its center.
        root = new BorderPane();

        centerRoot = new ScrollPane();
        root.setCenter(centerRoot);

        parent = new Pane();
        // These 1150 by 700 minimums are the same values the small button sets, so the canvas
        // starts at the size that matches setSmallNode, which runs at the end of this method.
        parent.setMinWidth(1150);
        parent.setMinHeight(700);

        centerRoot.setContent(parent);
        parent.setStyle("-fx-background-color: #f9f9f9;");

        // Reading the metrics here, before any layout runs, ties them to Font.getDefault() as it
        // stands when the page is built.
        fm = Toolkit.getToolkit().getFontLoader().getFontMetrics(Font.getDefault());

        // The frames are created and added before anything else, so they come first in the child
        // list and are painted under the areas, labels and arrows added later.
        attitude = new Rectangle();
        personality = new Rectangle();
        goal = new Rectangle();
        conflict = new Rectangle();
        shortcoming = new Rectangle();
        belief = new Rectangle();
        trauma = new Rectangle();

        parent.getChildren().addAll(attitude, personality, goal, conflict, shortcoming, belief, trauma);

        attitude_01 = new TextArea();
        // Tab, with or without Shift, since only the key code is checked, moves focus to the next
        // area in the chain. requestFocus is queued with Platform.runLater so it runs after this
        // key event has finished dispatching, and consume() marks the event as handled so it goes
        // no further up the dispatch chain.
        attitude_01.setOnKeyPressed(e -> {
            if (e.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> {
                    attitude_02.requestFocus();
                });
                e.consume();
            }
        });
        attitude_02 = new TextArea();
        attitude_02.setOnKeyPressed(e -> {
            if (e.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> {
                    attitude_03.requestFocus();
                });
                e.consume();
            }
        });
        attitude_03 = new TextArea();
        attitude_03.setOnKeyPressed(e -> {
            if (e.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> {
                    // The last attitude area passes focus across sections to the first personality
                    // area; every section's last area links to the next section's first area in
                    // the same way.
                    personality_01.requestFocus();
                });
                e.consume();
            }
        });

        // Each group of areas goes into the canvas right after it is created; positions and sizes
        // come later from the layout methods, so until then they sit at the origin.
        parent.getChildren().addAll(attitude_01, attitude_02, attitude_03);

        personality_01 = new TextArea();
        personality_01.setOnKeyPressed(e -> {
            if (e.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> {
                    personality_02.requestFocus();
                });
                e.consume();
            }
        });
        personality_02 = new TextArea();
        personality_02.setOnKeyPressed(e -> {
            if (e.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> {
                    personality_03.requestFocus();
                });
                e.consume();
            }
        });
        personality_03 = new TextArea();
        personality_03.setOnKeyPressed(e -> {
            if (e.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> {
                    personality_04.requestFocus();
                });
                e.consume();
            }
        });
        personality_04 = new TextArea();
        personality_04.setOnKeyPressed(e -> {
            if (e.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> {
                    // Personality ends by jumping to the first goal area.
                    goal_01.requestFocus();
                });
                e.consume();
            }
        });

        parent.getChildren().addAll(personality_01, personality_02, personality_03, personality_04);

        goal_01 = new TextArea();
        goal_01.setOnKeyPressed(e -> {
            if (e.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> {
                    goal_02.requestFocus();
                });
                e.consume();
            }
        });
        goal_02 = new TextArea();
        goal_02.setOnKeyPressed(e -> {
            if (e.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> {
                    goal_03.requestFocus();
                });
                e.consume();
            }
        });
        goal_03 = new TextArea();
        goal_03.setOnKeyPressed(e -> {
            if (e.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> {
                    goal_04.requestFocus();
                });
                e.consume();
            }
        });
        goal_04 = new TextArea();
        goal_04.setOnKeyPressed(e -> {
            if (e.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> {
                    // Goal ends by jumping to the first conflict area.
                    conflict_01.requestFocus();
                });
                e.consume();
            }
        });

        parent.getChildren().addAll(goal_01, goal_02, goal_03, goal_04);

        conflict_01 = new TextArea();
        conflict_01.setOnKeyPressed(e -> {
            if (e.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> {
                    conflict_02.requestFocus();
                });
                e.consume();
            }
        });
        conflict_02 = new TextArea();
        conflict_02.setOnKeyPressed(e -> {
            if (e.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> {
                    // Conflict ends by jumping to the first shortcoming area.
                    shortcoming_01.requestFocus();
                });
                e.consume();
            }
        });

        parent.getChildren().addAll(conflict_01, conflict_02);

        shortcoming_01 = new TextArea();
        shortcoming_01.setOnKeyPressed(e -> {
            if (e.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> {
                    shortcoming_02.requestFocus();
                });
                e.consume();
            }
        });
        shortcoming_02 = new TextArea();
        shortcoming_02.setOnKeyPressed(e -> {
            if (e.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> {
                    // Shortcoming ends by jumping to the first belief area.
                    belief_01.requestFocus();
                });
                e.consume();
            }
        });

        parent.getChildren().addAll(shortcoming_01, shortcoming_02);

        belief_01 = new TextArea();
        belief_01.setOnKeyPressed(e -> {
            if (e.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> {
                    belief_02.requestFocus();
                });
                e.consume();
            }
        });
        belief_02 = new TextArea();
        belief_02.setOnKeyPressed(e -> {
            if (e.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> {
                    // Belief ends by jumping to the first trauma area.
                    trauma_01.requestFocus();
                });
                e.consume();
            }
        });

        parent.getChildren().addAll(belief_01, belief_02);

        trauma_01 = new TextArea();
        trauma_01.setOnKeyPressed(e -> {
            if (e.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> {
                    trauma_02.requestFocus();
                });
                e.consume();
            }
        });
        trauma_02 = new TextArea();
        trauma_02.setOnKeyPressed(e -> {
            if (e.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> {
                    trauma_03.requestFocus();
                });
                e.consume();
            }
        });
        trauma_03 = new TextArea();
        trauma_03.setOnKeyPressed(e -> {
            if (e.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> {
                    trauma_04.requestFocus();
                });
                e.consume();
            }
        });
        trauma_04 = new TextArea();
        trauma_04.setOnKeyPressed(e -> {
            if (e.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> {
                    trauma_05.requestFocus();
                });
                e.consume();
            }
        });
        trauma_05 = new TextArea();
        trauma_05.setOnKeyPressed(e -> {
            if (e.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> {
                    // The last trauma area sends focus back to attitude_01. This closes a single
                    // cycle through all 22 areas: attitude 3, personality 4, goal 4, conflict 2,
                    // shortcoming 2, belief 2, trauma 5.
                    attitude_01.requestFocus();
                });
                e.consume();
            }
        });

        parent.getChildren().addAll(trauma_01, trauma_02, trauma_03, trauma_04, trauma_05);

        // The seven section headings; setLabelNodeCenter centers each one on its frame's top edge,
        // using the width of this text.
        attitudeLabel = new Label("表層に現れる態度");
        personalityLabel = new Label("資質／性格");
        goalLabel = new Label("目標");
        conflictLabel = new Label("欠点が引き起こす妨害");
        shortcomingLabel = new Label("欠点");
        beliefLabel = new Label("信念・哲学");
        traumaLabel = new Label("トラウマ");

        parent.getChildren().addAll(attitudeLabel, personalityLabel, goalLabel, conflictLabel, shortcomingLabel, beliefLabel, traumaLabel);

        // Captions for the three attitude areas. Each one is centered over its area, so changing
        // the text changes where the label starts.
        attitude_Label_01 = new Label("特徴的な振る舞い・思考・癖");
        attitude_Label_02 = new Label("周囲とどのような関係を築く傾向にあるか");
        attitude_Label_03 = new Label("秘密にしたい事");

        parent.getChildren().addAll(attitude_Label_01, attitude_Label_02, attitude_Label_03);

        personality_Label_01 = new Label("誰もが羨む資質");
        personality_Label_02 = new Label("共感できる資質");
        personality_Label_03 = new Label("同情される資質");
        personality_Label_04 = new Label("暗黒面の資質");

        parent.getChildren().addAll(personality_Label_01, personality_Label_02, personality_Label_03, personality_Label_04);

        // These starting points only hold until setSmallNode runs at the end of initial, which
        // calls setArrowPosition on every arrow; the layout methods decide where the arrows
        // actually appear.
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
        // Both conflict "vs" labels sit between a conflict area and the goal column; the layout
        // methods center them on the midpoint of the arrow that spans that gap.
        conflict_Label_01_1 = new Label("vs");
        conflict_Label_02 = new Label("欠点が引き起こす葛藤");
        conflict_Label_02_1 = new Label("vs");

        parent.getChildren().addAll(conflict_Label_01, conflict_Label_01_1, conflict_Label_02, conflict_Label_02_1);

        conflict_arrow1 = new ArrowShape(new Point(505, 155), new Point(505, 133));
        // This arrow uses the eight-argument constructor followed by setArrowPosition. Its return
        // value is stored in an ArrowShape field, so that call hands back an arrow that can be
        // kept. conflict_arrow3 and trauma_arrow1 use the same eight arguments.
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
        // trauma_Label_01_1 is the only label the layout methods place with plain setLayoutX and
        // setLayoutY instead of centering, which puts it just right of trauma_arrow2.
        trauma_Label_01_1 = new Label("嘘を癒す");
        trauma_Label_01_2 = new Label("vs");
        trauma_Label_02 = new Label("自分につく嘘");
        trauma_Label_03 = new Label("植えつけられた恐怖／根源的恐れ");
        trauma_Label_04 = new Label("心の傷");
        trauma_Label_05 = new Label("心の傷となった出来事・外部環境");

        parent.getChildren().addAll(trauma_Label_01, trauma_Label_01_1, trauma_Label_01_2, trauma_Label_02, trauma_Label_03, trauma_Label_04, trauma_Label_05);

        trauma_arrow1 = new ArrowShape(10, 5, 1, Color.BLACK, 2, 2, 1, 1).setArrowPosition(new Point(418, 387), new Point(392, 387));
        // Unlike the other eight-argument arrows, this one passes 1 instead of 2 as its fifth
        // argument, and it runs vertically from the bottom of trauma_01 down to trauma_02.
        trauma_arrow2 = new ArrowShape(10, 5, 1, Color.BLACK, 1, 2, 1, 1).setArrowPosition(new Point(512, 410), new Point(512, 452));
        trauma_arrow3 = new ArrowShape(new Point(705, 455), new Point(705, 318));
        trauma_arrow4 = new ArrowShape(new Point(605, 520), new Point(605, 503));
        trauma_arrow5 = new ArrowShape(new Point(420, 557), new Point(393, 557));
        trauma_arrow6 = new ArrowShape(new Point(605, 600), new Point(605, 583));
        trauma_arrow7 = new ArrowShape(new Point(605, 680), new Point(605, 663));

        parent.getChildren().addAll(trauma_arrow1, trauma_arrow2, trauma_arrow3, trauma_arrow4, trauma_arrow5, trauma_arrow6, trauma_arrow7);

        // setButtonNode must run after root is created because it calls root.setTop; setSmallNode
        // must run after every node above exists because it dereferences each field.
        setButtonNode();

        setSmallNode();

        return root;
    }

    private void setButtonNode() {
        // A one-row grid for the size buttons, with padding of 5 above and below and 10 at the
        // sides.
        GridPane pane = new GridPane();
        pane.setStyle("-fx-padding: 5 10 5 10;");

        ColumnConstraints col1 = new ColumnConstraints();
        ColumnConstraints col2 = new ColumnConstraints();
        ColumnConstraints col3 = new ColumnConstraints();
        ColumnConstraints col4 = new ColumnConstraints();
        // Only the fourth column grows, so it takes all spare width and the three buttons stay
        // packed to the left with 3 pixels between them.
        col4.setHgrow(Priority.ALWAYS);
        col4.setHalignment(HPos.RIGHT);

        pane.getColumnConstraints().addAll(col1, col2, col3, col4);
        pane.setHgap(3);

        root.setTop(pane);

        smallButton = new Button("小");
        pane.add(smallButton, 0, 0);
        smallButton.setLayoutX(5);
        smallButton.setLayoutY(5);
        // Each size button first sets the canvas minimum to that layout's extent and then
        // repositions every node. Small uses 1150 by 700, medium 1210 by 1100 and large 1810 by
        // 1400.
        smallButton.setOnAction(e -> {
            parent.setMinWidth(1150);
            parent.setMinHeight(700);
            setSmallNode();
        });

        mediumButton = new Button("中");
        pane.add(mediumButton, 1, 0);
        mediumButton.setLayoutX(35);
        mediumButton.setLayoutY(5);
        mediumButton.setOnAction(e -> {
            parent.setMinWidth(1210);
            parent.setMinHeight(1100);
            setMediumNode();
        });

        largeButton = new Button("大");
        pane.add(largeButton, 2, 0);
        largeButton.setLayoutX(65);
        largeButton.setLayoutY(5);
        largeButton.setOnAction(e -> {
            parent.setMinWidth(1810);
            parent.setMinHeight(1400);
            setLargeNode();
        });


    }

    private void setSmallNode() {
        // The small layout uses a 30-pixel gap between columns, and text areas are inset 10 pixels
        // inside each frame. The attitude frame runs from x=10 to 10+1140=1150 and from y=10 to
        // 100.
        setRectangle(attitude, 10, 10, 1140, 90);
        setLabelNodeCenter(attitudeLabel, 565, 10);
        // A caption's center x is its area's x plus half its width. For example, 20+350/2=195
        // here, 400+175=575 and 790+175=965 for the other two.
        setLabelNodeCenter(attitude_Label_01, 195, 30);
        setTextArea(attitude_01, 20, 45, 350, 45);
        setLabelNodeCenter(attitude_Label_02, 575, 30);
        setTextArea(attitude_02, 400, 45, 350, 45);
        setLabelNodeCenter(attitude_Label_03, 965, 30);
        setTextArea(attitude_03, 790, 45, 350, 45);

        // This arrow spans the 20-pixel gap between the attitude frame's bottom at y=100 and the
        // personality frame's top at y=120. The goal, conflict and shortcoming arrow1s do the same
        // at each column's center x.
        personality_arrow1.setArrowPosition(new Point(140, 120), new Point(140, 100));
        // Columns are 260 wide, so centers fall at 10+130=140, 300+130=430, 600+130=730 and
        // 890+130=1020; every heading, caption and vertical arrow in a column uses that x.
        setRectangle(personality, 10, 120, 260, 345);
        setLabelNodeCenter(personalityLabel, 140, 120);
        // This arrow runs horizontally from the personality frame's right edge (10+260=270) to
        // goal_01's left edge at 310. Its y of 182 is about the middle of goal_01, which spans 160
        // to 205.
        personality_arrow2.setArrowPosition(new Point(270, 182), new Point(310, 182));
        // Rows repeat every 80 pixels: caption at 145, 225, 305 and 385, with its 45-high area 15
        // below at 160, 240, 320 and 400.
        setLabelNodeCenter(personality_Label_01, 140, 145);
        setTextArea(personality_01, 20, 160, 240, 45);
        setLabelNodeCenter(personality_Label_02, 140, 225);
        setTextArea(personality_02, 20, 240, 240, 45);
        setLabelNodeCenter(personality_Label_03, 140, 305);
        setTextArea(personality_03, 20, 320, 240, 45);
        setLabelNodeCenter(personality_Label_04, 140, 385);
        setTextArea(personality_04, 20, 400, 240, 45);

        goal_arrow1.setArrowPosition(new Point(430, 120), new Point(430, 100));
        setRectangle(goal, 300, 120, 260, 345);
        setLabelNodeCenter(goalLabel, 430, 120);
        setLabelNodeCenter(goal_Label_01, 430, 145);
        setTextArea(goal_01, 310, 160, 240, 45);

        // Goal arrows 2 to 4 each span the 20 pixels from the bottom of one goal area (for example
        // 160+45=205) to the caption of the next at 225.
        goal_arrow2.setArrowPosition(new Point(430, 225), new Point(430, 205));
        setLabelNodeCenter(goal_Label_02, 430, 225);
        setTextArea(goal_02, 310, 240, 240, 45);

        goal_arrow3.setArrowPosition(new Point(430, 305), new Point(430, 285));
        setLabelNodeCenter(goal_Label_03, 430, 305);
        setTextArea(goal_03, 310, 320, 240, 45);

        goal_arrow4.setArrowPosition(new Point(430, 385), new Point(430, 365));
        setLabelNodeCenter(goal_Label_04, 430, 385);
        setTextArea(goal_04, 310, 400, 240, 45);

        conflict_arrow1.setArrowPosition(new Point(730, 120), new Point(730, 100));
        setRectangle(conflict, 600, 120, 260, 175);
        setLabelNodeCenter(conflictLabel, 730, 120);
        // This arrow links conflict_01's left edge at 610 to goal_01's right edge at 310+240=550.
        // The "vs" label is centered on their midpoint, (550+610)/2=580, 15 pixels above the
        // arrow's y.
        conflict_arrow2.setArrowPosition(new Point(610, 182), new Point(550, 182));
        setLabelNodeCenter(conflict_Label_01_1, 580, 167);
        setLabelNodeCenter(conflict_Label_01, 730, 145);
        setTextArea(conflict_01, 610, 160, 240, 45);

        conflict_arrow3.setArrowPosition(new Point(610, 262), new Point(550, 262));
        setLabelNodeCenter(conflict_Label_02_1, 580, 247);
        setLabelNodeCenter(conflict_Label_02, 730, 225);
        setTextArea(conflict_02, 610, 240, 240, 45);

        shortcoming_arrow1.setArrowPosition(new Point(1020, 120), new Point(1020, 100));
        setRectangle(shortcoming, 890, 120, 260, 175);
        setLabelNodeCenter(shortcomingLabel, 1020, 120);
        // This arrow links the shortcoming frame's left edge at 890 to conflict_01's right edge at
        // 610+240=850, and shortcoming_arrow3 repeats it for the second row at y=262.
        shortcoming_arrow2.setArrowPosition(new Point(890, 182), new Point(850, 182));
        setLabelNodeCenter(shortcoming_Label_01, 1020, 145);
        setTextArea(shortcoming_01, 900, 160, 240, 45);

        shortcoming_arrow3.setArrowPosition(new Point(890, 262), new Point(850, 262));
        // This arrow spans from the bottom of shortcoming_01 (160+45=205) to the caption of
        // shortcoming_02 at 225.
        shortcoming_arrow4.setArrowPosition(new Point(1020, 225), new Point(1020, 205));
        setLabelNodeCenter(shortcoming_Label_02, 1020, 225);
        setTextArea(shortcoming_02, 900, 240, 240, 45);

        // The belief frame spans the first two columns, 10 to 560 across and 485 to 730 down, so
        // its heading and captions center on 10+550/2=285.
        setRectangle(belief, 10, 485, 550, 245);
        setLabelNodeCenter(beliefLabel, 285, 485);
        // Each of these two arrows rises from belief_01's top at 515: one to the personality
        // frame's bottom (120+345=465), the other to goal_04's bottom (400+45=445).
        belief_arrow1.setArrowPosition(new Point(140, 515), new Point(140, 465));
        belief_arrow2.setArrowPosition(new Point(430, 515), new Point(430, 445));
        setLabelNodeCenter(belief_Label_01, 285, 500);
        setTextArea(belief_01, 20, 515, 530, 45);

        // This arrow spans from belief_01's bottom (515+45=560) down to the belief_02 caption at
        // 660.
        belief_arrow3.setArrowPosition(new Point(285, 660), new Point(285, 560));
        setLabelNodeCenter(belief_Label_02, 285, 660);
        setTextArea(belief_02, 20, 675, 530, 45);

        // The trauma frame spans the last two columns below the conflict and shortcoming frames,
        // 600 to 1150 across and 315 to 730 down. It ends at the same y as the belief frame, and
        // its heading centers at 600+275=875.
        setRectangle(trauma, 600, 315, 550, 415);
        setLabelNodeCenter(traumaLabel, 875, 315);
        // This arrow links trauma_01's left edge at 610 to the goal column's area edge at 550; the
        // "vs" label beside it centers on 580.
        trauma_arrow1.setArrowPosition(new Point(610, 350), new Point(550, 350));
        setLabelNodeCenter(trauma_Label_01, 730, 320);
        setTextArea(trauma_01, 610, 335, 240, 45);

        // The label is placed by its top-left corner at x=733, 3 pixels right of trauma_arrow2,
        // which runs down x=730 from trauma_01's bottom (335+45=380) to trauma_02's top at 435.
        trauma_Label_01_1.setLayoutX(733);
        trauma_Label_01_1.setLayoutY(392);
        setLabelNodeCenter(trauma_Label_01_2, 580, 335);

        trauma_arrow2.setArrowPosition(new Point(730, 380), new Point(730, 435));
        // This arrow runs up the shortcoming column's center from trauma_02's top at 435 to
        // shortcoming_02's bottom (240+45=285), crossing the gap between the two frames.
        trauma_arrow3.setArrowPosition(new Point(1020, 435), new Point(1020, 285));

        setLabelNodeCenter(trauma_Label_02, 875, 420);
        setTextArea(trauma_02, 610, 435, 530, 45);

        trauma_arrow4.setArrowPosition(new Point(875, 500), new Point(875, 480));
        // This arrow links trauma_03's left edge to belief_01's right edge (20+530=550) at y=537,
        // about the middle of trauma_03 (515 to 560).
        trauma_arrow5.setArrowPosition(new Point(610, 537), new Point(550, 537));

        setLabelNodeCenter(trauma_Label_03, 875, 500);
        setTextArea(trauma_03, 610, 515, 530, 45);

        // The last three trauma rows repeat the 80-pixel rhythm: the arrow spans from the previous
        // area's bottom (for example 515+45=560) to the next caption 20 pixels below.
        trauma_arrow6.setArrowPosition(new Point(875, 580), new Point(875, 560));
        setLabelNodeCenter(trauma_Label_04, 875, 580);
        setTextArea(trauma_04, 610, 595, 530, 45);

        trauma_arrow7.setArrowPosition(new Point(875, 660), new Point(875, 640));
        setLabelNodeCenter(trauma_Label_05, 875, 660);
        setTextArea(trauma_05, 610, 675, 530, 45);

    }


    private void setMediumNode() {
        // Extra height added to every medium text area, giving 45+35=80 instead of the small
        // layout's 45.
        int height = 35;

        // In the medium layout the content starts at y=40 and the attitude frame runs from x=10 to
        // 10+1190=1200. Captions center on 30+370/2=215, 420+185=605 and 810+185=995.
        setRectangle(attitude, 10, 40, 1190, 120);
        setLabelNodeCenter(attitudeLabel, 605, 40);
        setLabelNodeCenter(attitude_Label_01, 215, 60);
        setTextArea(attitude_01, 30, 75, 370, 45+height);
        setLabelNodeCenter(attitude_Label_02, 605, 60);
        setTextArea(attitude_02, 420, 75, 370, 45+height);
        setLabelNodeCenter(attitude_Label_03, 995, 60);
        setTextArea(attitude_03, 810, 75, 370, 45+height);

        personality_arrow1.setArrowPosition(new Point(147, 180), new Point(147, 160));
        // Medium columns are 275 wide, with centers at 10+137=147, 315+137=452, 620+137=757 and
        // 925+137=1062 after integer rounding. The personality and goal frames run from y=180 to
        // 180+540=720.
        setRectangle(personality, 10, 180, 275, 540);
        setLabelNodeCenter(personalityLabel, 147, 180);
        // The 212+height=247 y puts this arrow about halfway down personality_01's row, which
        // spans 215 to 295.
        personality_arrow2.setArrowPosition(new Point(285, 212+height), new Point(330, 212+height));
        setLabelNodeCenter(personality_Label_01, 147, 200);
        setTextArea(personality_01, 25, 215, 245, 45+height);
        setLabelNodeCenter(personality_Label_02, 147, 330);
        setTextArea(personality_02, 25, 345, 245, 45+height);
        setLabelNodeCenter(personality_Label_03, 147, 460);
        setTextArea(personality_03, 25, 475, 245, 45+height);
        setLabelNodeCenter(personality_Label_04, 147, 605);
        setTextArea(personality_04, 25, 620, 245, 45+height);

        goal_arrow1.setArrowPosition(new Point(452, 180), new Point(452, 160));
        setRectangle(goal, 315, 180, 275, 540);
        setLabelNodeCenter(goalLabel, 452, 180);
        setLabelNodeCenter(goal_Label_01, 452, 200);
        setTextArea(goal_01, 330, 215, 245, 45+height);
        // Each vertical goal arrow spans from the bottom of the area above (for example
        // 215+80=295) to the next caption's y (325).
        goal_arrow2.setArrowPosition(new Point(452, 325), new Point(452, 295));
        setLabelNodeCenter(goal_Label_02, 452, 325);
        setTextArea(goal_02, 330, 340, 245, 45+height);
        goal_arrow3.setArrowPosition(new Point(452, 480), new Point(452, 420));
        setLabelNodeCenter(goal_Label_03, 452, 480);
        setTextArea(goal_03, 330, 495, 245, 45+height);
        goal_arrow4.setArrowPosition(new Point(452, 605), new Point(452, 575));
        setLabelNodeCenter(goal_Label_04, 452, 605);
        setTextArea(goal_04, 330, 620, 245, 45+height);

        conflict_arrow1.setArrowPosition(new Point(757, 180), new Point(757, 160));
        setRectangle(conflict, 620, 180, 275, 260);
        setLabelNodeCenter(conflictLabel, 757, 180);

        // As in the small layout, the "vs" label is centered on 605, the midpoint of the arrow's
        // ends at 575 and 635, and sits 15 pixels above it.
        conflict_arrow2.setArrowPosition(new Point(635, 255), new Point(575, 255));
        setLabelNodeCenter(conflict_Label_01_1, 605, 240);
        setLabelNodeCenter(conflict_Label_01, 757, 200);
        setTextArea(conflict_01, 635, 215, 245, 45+height);

        conflict_arrow3.setArrowPosition(new Point(635, 380), new Point(575, 380));
        setLabelNodeCenter(conflict_Label_02_1, 605, 365);
        setLabelNodeCenter(conflict_Label_02, 757, 325);
        setTextArea(conflict_02, 635, 340, 245, 45+height);

        shortcoming_arrow1.setArrowPosition(new Point(1062, 180), new Point(1062, 160));
        setRectangle(shortcoming, 925, 180, 275, 260);
        setLabelNodeCenter(shortcomingLabel, 1062, 180);
        shortcoming_arrow2.setArrowPosition(new Point(925, 255), new Point(880, 255));
        setLabelNodeCenter(shortcoming_Label_01, 1062, 200);
        setTextArea(shortcoming_01, 940, 215, 245, 45+height);

        shortcoming_arrow3.setArrowPosition(new Point(925, 380), new Point(880, 380));
        shortcoming_arrow4.setArrowPosition(new Point(1062, 325), new Point(1062, 295));
        setLabelNodeCenter(shortcoming_Label_02, 1062, 325);
        setTextArea(shortcoming_02, 940, 340, 245, 45+height);

        // The belief and trauma frames both end at y=1115 (740+375 and 460+655).
        setRectangle(belief, 10, 740, 580, 375);
        setLabelNodeCenter(beliefLabel, 300, 740);
        belief_arrow1.setArrowPosition(new Point(147, 775), new Point(147, 720));
        belief_arrow2.setArrowPosition(new Point(452, 775), new Point(452, 700));
        setLabelNodeCenter(belief_Label_01, 300, 760);
        setTextArea(belief_01, 25, 775, 550, 45+height);

        belief_arrow3.setArrowPosition(new Point(300, 1010), new Point(300, 855));
        setLabelNodeCenter(belief_Label_02, 300, 1010);
        setTextArea(belief_02, 25, 1025, 550, 45+height);

        setRectangle(trauma, 620, 460, 580, 655);
        setLabelNodeCenter(traumaLabel, 910, 460);
        trauma_arrow1.setArrowPosition(new Point(635, 535), new Point(575, 535));
        setLabelNodeCenter(trauma_Label_01_2, 605, 520);
        setLabelNodeCenter(trauma_Label_01, 772, 480);
        setTextArea(trauma_01, 635, 495, 275, 45+height);

        trauma_Label_01_1.setLayoutX(775);
        trauma_Label_01_1.setLayoutY(582);

        // trauma_arrow2 runs down x=772 from trauma_01's bottom (495+80=575) to trauma_02's top at
        // 620, and trauma_Label_01_1 sits 3 pixels to its right.
        trauma_arrow2.setArrowPosition(new Point(772, 575), new Point(772, 620));
        // This arrow spans from trauma_02's top at 620 up to shortcoming_02's bottom at
        // 340+80=420.
        trauma_arrow3.setArrowPosition(new Point(1062, 620), new Point(1062, 420));

        setLabelNodeCenter(trauma_Label_02, 910, 605);
        setTextArea(trauma_02, 635, 620, 550, 45+height);

        trauma_arrow4.setArrowPosition(new Point(910, 760), new Point(910, 700));
        trauma_arrow5.setArrowPosition(new Point(635, 815), new Point(575, 815));

        setLabelNodeCenter(trauma_Label_03, 910, 760);
        setTextArea(trauma_03, 635, 775, 550, 45+height);

        trauma_arrow6.setArrowPosition(new Point(910, 885), new Point(910, 855));
        setLabelNodeCenter(trauma_Label_04, 910, 885);
        setTextArea(trauma_04, 635, 900, 550, 45+height);

        trauma_arrow7.setArrowPosition(new Point(910, 1010), new Point(910, 980));
        setLabelNodeCenter(trauma_Label_05, 910, 1010);
        setTextArea(trauma_05, 635, 1025, 550, 45+height);
    }


    private void setLargeNode() {
        // The large layout uses fixed 115-high areas and 420-wide columns, with centers at 230,
        // 680, 1130 and 1580. The attitude frame runs from x=20 to 20+1770=1790.
        setRectangle(attitude, 20, 40, 1770, 170);
        setLabelNodeCenter(attitudeLabel, 905, 40);
        // Captions center on each area's midpoint: 65+530/2=330, 640+265=905 and 1215+265=1480.
        setLabelNodeCenter(attitude_Label_01, 330, 60);
        setTextArea(attitude_01, 65, 75, 530, 115);
        setLabelNodeCenter(attitude_Label_02, 905, 60);
        setTextArea(attitude_02, 640, 75, 530, 115);
        setLabelNodeCenter(attitude_Label_03, 1480, 60);
        setTextArea(attitude_03, 1215, 75, 530, 115);

        personality_arrow1.setArrowPosition(new Point(230, 240), new Point(230, 210));
        // Personality and goal frames run from y=240 to 920. Captions fall at 260, 425, 590 and
        // 770, each 15 above its area.
        setRectangle(personality, 20, 240, 420, 680);
        setLabelNodeCenter(personalityLabel, 230, 240);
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
        // goal_arrow2 spans from goal_01's bottom (275+115=390) to the goal_02 caption at 420;
        // arrows 3 and 4 repeat this below goal_02 and goal_03.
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

        // This arrow spans from conflict_01's left edge at 940 to goal_01's right edge
        // (490+380=870); the "vs" label centers on their midpoint, 905.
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

        // The belief and trauma frames both end at y=1430 (940+490 and 590+840).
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

        // Top-left placement of this label 3 pixels right of trauma_arrow2, which runs down x=1147
        // from trauma_01's bottom (625+115=740) to trauma_02's top at 785.
        trauma_Label_01_1.setLayoutX(1150);
        trauma_Label_01_1.setLayoutY(747);

        trauma_arrow2.setArrowPosition(new Point(1147, 740), new Point(1147, 785));
        // This arrow spans from trauma_02's top at 785 up to shortcoming_02's bottom at
        // 435+115=550.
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

    // Centers the label horizontally on centerX; y is the top edge.
    private void setLabelNodeCenter(Label labelNode, double centerX, double y) {
        // The width is measured on a new Text node holding the same string, so it follows that
        // node's font rather than the Label's. For example, a 100-wide measurement centered at 565
        // gives layoutX 565-50=515. An empty label measures 0 and starts exactly at centerX.
        labelNode.setLayoutX(centerX - new Text(labelNode.getText()).getLayoutBounds().getWidth() / 2);
        labelNode.setLayoutY(y);
    }

    /**
     * Pane does not lay out its children, so layoutX and layoutY act as absolute canvas
     * coordinates, and the pane sizes each area to the preferred width and height set here.
     * Wrapping keeps long text inside the fixed width, and each call installs a 1-pixel square
     * black border.
     */
    private void setTextArea(TextArea node, double x, double y, double width, double height) {
        node.setWrapText(true);
        node.setPrefWidth(width);
        node.setPrefHeight(height);
        node.setLayoutX(x);
        node.setLayoutY(y);
        node.setBorder(new Border(new BorderStroke(Color.BLACK, BorderStrokeStyle.SOLID, new CornerRadii(0), new BorderWidths(1))));
    }

    /**
     * Rectangles are positioned through their own x and y properties instead of layoutX and
     * layoutY, so their layout offsets stay at 0 and the geometry fully describes where they sit.
     */
    private void setRectangle(Rectangle node, double x, double y, double width, double height) {
        node.setStroke(Color.BLACK);
        node.setFill(Color.WHITE);
        node.setX(x);
        node.setY(y);
        node.setWidth(width);
        node.setHeight(height);
    }


    /**
     * Adds one text listener per area, all 22 of them, and each one calls fireDirty on every
     * change. This must run after initial, because the areas are null before that. Each extra call
     * adds another full set, so every edit would then call fireDirty once per set.
     */
    @Override
    public void setDirtyListener() {
        attitude_01.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
        attitude_02.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
        attitude_03.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
        personality_01.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
        personality_02.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
        personality_03.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
        personality_04.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
        goal_01.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
        goal_02.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
        goal_03.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
        goal_04.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
        conflict_01.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
        conflict_02.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
        shortcoming_01.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
        shortcoming_02.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
        belief_01.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
        belief_02.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
        trauma_01.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
        trauma_02.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
        trauma_03.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
        trauma_04.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
        trauma_05.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
    }

    /**
     * The page is disabled while the areas are filled and enabled again afterwards. Each setText
     * changes an area's text property, so any listeners added by setDirtyListener run during this
     * span. A null model throws a NullPointerException at the first getter, after the page has
     * already been disabled.
     */
    public void load(CharacterModel characterModel) {
        setEnable(false);
        // The model is stored before copying, so a later save writes back into this same object.
        this.characterModel = characterModel;

        attitude_01.setText(characterModel.getAttitude_01());
        attitude_02.setText(characterModel.getAttitude_02());
        attitude_03.setText(characterModel.getAttitude_03());
        personality_01.setText(characterModel.getPersonality_01());
        personality_02.setText(characterModel.getPersonality_02());
        personality_03.setText(characterModel.getPersonality_03());
        personality_04.setText(characterModel.getPersonality_04());
        goal_01.setText(characterModel.getGoal_01());
        goal_02.setText(characterModel.getGoal_02());
        goal_03.setText(characterModel.getGoal_03());
        goal_04.setText(characterModel.getGoal_04());
        conflict_01.setText(characterModel.getConflict_01());
        conflict_02.setText(characterModel.getConflict_02());
        shortcoming_01.setText(characterModel.getShortcoming_01());
        shortcoming_02.setText(characterModel.getShortcoming_02());
        belief_01.setText(characterModel.getBelief_01());
        belief_02.setText(characterModel.getBelief_02());
        trauma_01.setText(characterModel.getTrauma_01());
        trauma_02.setText(characterModel.getTrauma_02());
        trauma_03.setText(characterModel.getTrauma_03());
        trauma_04.setText(characterModel.getTrauma_04());
        trauma_05.setText(characterModel.getTrauma_05());

        setEnable(true);
    }

    public void save() {
        // Copies the current text of every area into the matching setter, pairing section and
        // number exactly as load does. Only this object changes, and no other state is touched.
        characterModel.setAttitude_01(attitude_01.getText());
        characterModel.setAttitude_02(attitude_02.getText());
        characterModel.setAttitude_03(attitude_03.getText());
        characterModel.setPersonality_01(personality_01.getText());
        characterModel.setPersonality_02(personality_02.getText());
        characterModel.setPersonality_03(personality_03.getText());
        characterModel.setPersonality_04(personality_04.getText());
        characterModel.setGoal_01(goal_01.getText());
        characterModel.setGoal_02(goal_02.getText());
        characterModel.setGoal_03(goal_03.getText());
        characterModel.setGoal_04(goal_04.getText());
        characterModel.setConflict_01(conflict_01.getText());
        characterModel.setConflict_02(conflict_02.getText());
        characterModel.setShortcoming_01(shortcoming_01.getText());
        characterModel.setShortcoming_02(shortcoming_02.getText());
        characterModel.setBelief_01(belief_01.getText());
        characterModel.setBelief_02(belief_02.getText());
        characterModel.setTrauma_01(trauma_01.getText());
        characterModel.setTrauma_02(trauma_02.getText());
        characterModel.setTrauma_03(trauma_03.getText());
        characterModel.setTrauma_04(trauma_04.getText());
        characterModel.setTrauma_05(trauma_05.getText());
    }
}
