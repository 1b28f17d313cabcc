/*
 * Builds a second editing view for the foreshadow record with two interchangeable centre panes: a
 * scrollable map canvas where five text areas, their labels and four arrows sit at fixed
 * coordinates, and a two-column grid of five more text areas under the same headings. A top bar
 * holds three size buttons and a combo box. Each size button raises the canvas minimum size and
 * reruns one of three layout methods. The combo box swaps the centre pane and copies all five
 * texts from the pane being left into the pane being shown. initial must run first, because it
 * creates every node the other methods move or read.
 */
package co.weldebex.editor.series.foreshadow;

import co.weldebex.dao.series.foreshadow.ForeshadowModel;

import java.awt.Point;

import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;

import utility.node.common.CustomLabel;
import utility.node.common.CustomRectangle;
import utility.node.common.CustomTextArea;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;
import utility.node.shape.ArrowShape;

/**
 * 「伏線・謎」の第二編集画面の表示を行うクラスです。
 */
public class ForeshadowDesignPage2 extends EditorPage {

    private ForeshadowModel foreshadowModel;
    private BorderPane root;
    private ScrollPane centerRoot;
    /**
     * Canvas for the map view; each size button raises its minimum size to cover the layout that
     * button selects.
     */
    public Pane parent;
    /**
     * Alternate centre pane, built by setTextPane and shown in place of centerRoot when the combo
     * box selects テキスト.
     */
    public GridPane textPane;
    private Button smallButton, mediumButton, largeButton;
    private ComboBox<String> paneChangeComboBox;
    private CustomRectangle recovery, mystery, foreshadow_1, foreshadow_2, mislead;
    private CustomTextArea recovery_text, mystery_text, foreshadow_text_1, foreshadow_text_2,
            mislead_text;
    private CustomLabel recovery_label, mystery_label, foreshadow_label_1, foreshadow_label_2,
            mislead_label;
    private ArrowShape mystery_arrow, foreshadow_arrow_1, foreshadow_arrow_2, mislead_arrow;
    private String[] names = {"回収", "謎", "伏線", "ミスリード伏線", "ミスリード"};
    private ToggleButton[] tbs = new ToggleButton[names.length];
    private Pane[] contentPane = new Pane[names.length];
    /**
     * Text-view counterparts of the five canvas text areas, paired by name; the combo box listener
     * copies text between each pair.
     */
    private TextArea
            tp_recovery_text,
            tp_mystery_text,
            tp_foreshadow_text_1,
            tp_foreshadow_text_2,
            tp_mislead_text;

    public ForeshadowDesignPage2(IWindow parent) {
        super(parent);
    }

    @Override
    public Node initial() {
        // The top of root is set by setButtonNode, and its centre is swapped between centerRoot
        // and textPane.
        root = new BorderPane();
        centerRoot = new ScrollPane();
        root.setCenter(centerRoot);

        parent = new Pane();
        // 800 x 700 is the same minimum the small button sets, which matches the setSmallNode call
        // at the end of this method.
        parent.setMinWidth(800);
        parent.setMinHeight(700);
        centerRoot.setContent(parent);
        parent.setStyle("-fx-background-color: #f9f9f9;");

        recovery = new CustomRectangle();
        mystery = new CustomRectangle();
        foreshadow_1 = new CustomRectangle();
        foreshadow_2 = new CustomRectangle();
        mislead = new CustomRectangle();
        // Children are added in four groups, and in a Pane later children paint over earlier ones,
        // so the arrows added last are drawn above the areas and labels.
        parent.getChildren().addAll(recovery, mystery, foreshadow_1, foreshadow_2, mislead);

        recovery_text = new CustomTextArea();
        mystery_text = new CustomTextArea();
        foreshadow_text_1 = new CustomTextArea();
        foreshadow_text_2 = new CustomTextArea();
        mislead_text = new CustomTextArea();
        parent.getChildren().addAll(recovery_text, mystery_text, foreshadow_text_1,
                foreshadow_text_2, mislead_text);

        recovery_label = new CustomLabel("【回収】隠したい情報（原因）");
        mystery_label = new CustomLabel("【謎】原因により発生する事（結果）");
        foreshadow_label_1 = new CustomLabel("【伏線】 原因を間接的にあらわす事");
        foreshadow_label_2 = new CustomLabel("【ミスリード伏線】 ミスリードを誘発する事");
        mislead_label = new CustomLabel("【ミスリード】視聴者にどのように間違って欲しいか");
        parent.getChildren().addAll(recovery_label, mystery_label, foreshadow_label_1,
                foreshadow_label_2, mislead_label);

        mystery_arrow = new ArrowShape();
        foreshadow_arrow_1 = new ArrowShape();
        foreshadow_arrow_2 = new ArrowShape();
        mislead_arrow = new ArrowShape();
        parent.getChildren().addAll(mystery_arrow, foreshadow_arrow_1, foreshadow_arrow_2,
                mislead_arrow);

        // Order matters: setButtonNode needs root for setTop, setTextPane creates the tp_ areas
        // the combo listener reads, and setSmallNode moves nodes that must already exist.
        setButtonNode();
        setTextPane();
        setSmallNode();

        return root;
    }

    private void setButtonNode() {
        GridPane pane = new GridPane();
        pane.setStyle("-fx-padding: 5 10 5 10;");
        ColumnConstraints cc1 = new ColumnConstraints();
        ColumnConstraints cc2 = new ColumnConstraints();
        ColumnConstraints cc3 = new ColumnConstraints();
        ColumnConstraints cc4 = new ColumnConstraints();
        // Only the fourth column grows and its content is right-aligned, so the size buttons stay
        // packed at the left and the combo box sits at the right edge.
        cc4.setHgrow(Priority.ALWAYS);
        cc4.setHalignment(HPos.RIGHT);
        pane.getColumnConstraints().addAll(cc1, cc2, cc3, cc4);
        pane.setHgap(3);
        root.setTop(pane);

        smallButton = new Button("小");
        pane.add(smallButton, 0, 0);
        smallButton.setLayoutX(5);
        smallButton.setLayoutY(5);
        // Each size button sets the canvas minimum just beyond its layout's extent, then
        // repositions the nodes; for small, the rightmost area ends at 540 + 250 = 790 and the
        // lowest at 465 + 150 = 615, inside 800 x 700.
        smallButton.setOnAction(event -> {
            parent.setMinWidth(800);
            parent.setMinHeight(700);
            setSmallNode();
        });

        mediumButton = new Button("中");
        pane.add(mediumButton, 1, 0);
        mediumButton.setLayoutX(35);
        mediumButton.setLayoutY(5);
        mediumButton.setOnAction(event -> {
            // 1210 x 1100 covers the medium layout, whose far areas end at 750 + 450 = 1200 and
            // 720 + 280 = 1000.
            parent.setMinWidth(1210);
            parent.setMinHeight(1100);
            setMediumNode();
        });

        largeButton = new Button("大");
        pane.add(largeButton, 2, 0);
        largeButton.setLayoutX(65);
        largeButton.setLayoutY(5);
        largeButton.setOnAction(event -> {
            // 1810 x 1400 covers the large layout's 1150 + 650 = 1800 width and 950 + 400 = 1350
            // height.
            parent.setMinWidth(1810);
            parent.setMinHeight(1400);
            setLargeNode();
        });

        ObservableList<String> options = FXCollections.observableArrayList("マップ");
        options.add("テキスト");
        paneChangeComboBox = new ComboBox<String>(options);
        paneChangeComboBox.setValue("マップ");
        paneChangeComboBox.setMinWidth(100);
        pane.add(paneChangeComboBox, 3, 0);
        paneChangeComboBox.getSelectionModel().selectedItemProperty()
                .addListener((ObservableValue<? extends String> arg0, String arg1, String arg2) -> {
                    if (arg2.equals("マップ")) {
                        root.setCenter(centerRoot);
                        // The copy into the canvas areas is bracketed by setEnable(false) and
                        // setEnable(true), as load does around its own update.
                        setEnable(false);
                        recovery_text.setText(tp_recovery_text.getText());
                        mystery_text.setText(tp_mystery_text.getText());
                        foreshadow_text_1.setText(tp_foreshadow_text_1.getText());
                        foreshadow_text_2.setText(tp_foreshadow_text_2.getText());
                        mislead_text.setText(tp_mislead_text.getText());
                        setEnable(true);
                    } else if (arg2.equals("テキスト")) {
                        // This branch copies in the reverse direction of the branch above, and
                        // when a field is added its pair must be copied in both branches.
                        root.setCenter(textPane);
                        setEnable(false);
                        tp_recovery_text.setText(recovery_text.getText());
                        tp_mystery_text.setText(mystery_text.getText());
                        tp_foreshadow_text_1.setText(foreshadow_text_1.getText());
                        tp_foreshadow_text_2.setText(foreshadow_text_2.getText());
                        tp_mislead_text.setText(mislead_text.getText());
                        setEnable(true);
                    }
                });
    }

    private void setTextPane() {
        // Each row pairs a wrapping heading in column 0 with its TextArea in column 1, in the same
        // recovery, mystery, foreshadow, misleading foreshadow, mislead order the canvas uses.
        textPane = new GridPane();
        textPane.setVgap(4);
        textPane.setPadding(new Insets(5, 5, 5, 5));
        textPane.setHgap(10);
        // This second setVgap replaces the 4 set above, so rows end up 10 apart.
        textPane.setVgap(10);

        Label l1 = new Label("【回収】隠したい情報（原因）");
        l1.setWrapText(true);
        textPane.add(l1, 0, 0);
        tp_recovery_text = new TextArea();
        textPane.add(tp_recovery_text, 1, 0);

        Label l2 = new Label("【謎】原因により発生する事（結果）");
        l2.setWrapText(true);
        textPane.add(l2, 0, 1);
        tp_mystery_text = new TextArea();
        textPane.add(tp_mystery_text, 1, 1);

        Label l3 = new Label("【伏線】 原因を間接的にあらわす事");
        l3.setWrapText(true);
        textPane.add(l3, 0, 2);
        tp_foreshadow_text_1 = new TextArea();
        textPane.add(tp_foreshadow_text_1, 1, 2);

        Label l4 = new Label("【ミスリード伏線】 ミスリードを誘発する事");
        l4.setWrapText(true);
        textPane.add(l4, 0, 3);
        tp_foreshadow_text_2 = new TextArea();
        textPane.add(tp_foreshadow_text_2, 1, 3);

        Label l5 = new Label("【ミスリード】視聴者にどのように間違って欲しいか");
        l5.setWrapText(true);
        textPane.add(l5, 0, 4);
        tp_mislead_text = new TextArea();
        textPane.add(tp_mislead_text, 1, 4);
    }

    /**
     * Every layout follows one scheme: each label sits 15 above its text area, and the mystery
     * arrow runs from the recovery area's right edge to the mystery area's left edge at their
     * vertical middle, here x 15 + 250 = 265 to 540 at y 30 + 150 / 2 = 105.
     */
    private void setSmallNode() {
        recovery_label.setLeftLayout(15, 15);
        recovery_text.setTextArea(15, 30, 250, 150);
        mystery_arrow.setArrowPosition(new Point(265, 105), new Point(540, 105));

        // Both foreshadow arrows start under the recovery area (30 + 150 = 180), drop along x =
        // 100, then turn right into their area's left edge at its middle: 265 + 75 = 340 and 465 +
        // 75 = 540.
        foreshadow_arrow_1.setArrowPosition(new Point(100, 180), new Point(100, 340), new Point(200, 340));
        foreshadow_arrow_2.setArrowPosition(new Point(100, 180), new Point(100, 540), new Point(200, 540));

        mystery_label.setLeftLayout(540, 15);
        mystery_text.setTextArea(540, 30, 250, 150);

        foreshadow_label_1.setLeftLayout(200, 250);
        foreshadow_text_1.setTextArea(200, 265, 250, 150);

        foreshadow_label_2.setLeftLayout(200, 450);
        foreshadow_text_2.setTextArea(200, 465, 250, 150);

        // Runs from foreshadow_text_2's right edge (200 + 250 = 450) to the mislead area at x 540,
        // at the same height as the second foreshadow arrow's end.
        mislead_arrow.setArrowPosition(new Point(450, 540), new Point(540, 540));
        mislead_label.setLeftLayout(540, 450);
        mislead_text.setTextArea(540, 465, 250, 150);
    }

    /**
     * Same scheme as setSmallNode with 450 x 280 areas: the mystery arrow spans 15 + 450 = 465 to
     * 750 at y 30 + 140 = 170, and the foreshadow arrows leave from y 30 + 280 = 310.
     */
    private void setMediumNode() {
        recovery_label.setLeftLayout(15, 15);
        recovery_text.setTextArea(15, 30, 450, 280);
        mystery_arrow.setArrowPosition(new Point(465, 170), new Point(750, 170));

        // The arrows end at the middles of the foreshadow areas: 400 + 140 = 540 and 720 + 140 =
        // 860.
        foreshadow_arrow_1.setArrowPosition(new Point(100, 310), new Point(100, 540), new Point(200, 540));
        foreshadow_arrow_2.setArrowPosition(new Point(100, 310), new Point(100, 860), new Point(200, 860));

        mystery_label.setLeftLayout(750, 15);
        mystery_text.setTextArea(750, 30, 450, 280);

        foreshadow_label_1.setLeftLayout(200, 385);
        foreshadow_text_1.setTextArea(200, 400, 450, 280);

        foreshadow_label_2.setLeftLayout(200, 705);
        foreshadow_text_2.setTextArea(200, 720, 450, 280);

        mislead_arrow.setArrowPosition(new Point(650, 860), new Point(750, 860));
        mislead_label.setLeftLayout(750, 705);
        mislead_text.setTextArea(750, 720, 450, 280);
    }

    /**
     * Same scheme with 650 x 400 areas and the vertical drop moved to x = 150: the mystery arrow
     * spans 15 + 650 = 665 to 1150 at y 30 + 200 = 230, and the foreshadow arrows end at 495 + 200
     * = 695 and 950 + 200 = 1150.
     */
    private void setLargeNode() {
        recovery_label.setLeftLayout(15, 15);
        recovery_text.setTextArea(15, 30, 650, 400);
        mystery_arrow.setArrowPosition(new Point(665, 230), new Point(1150, 230));

        foreshadow_arrow_1.setArrowPosition(new Point(150, 440), new Point(150, 695), new Point(300, 695));
        foreshadow_arrow_2.setArrowPosition(new Point(150, 440), new Point(150, 1150), new Point(300, 1150));

        mystery_label.setLeftLayout(1150, 15);
        mystery_text.setTextArea(1150, 30, 650, 400);

        foreshadow_label_1.setLeftLayout(300, 480);
        foreshadow_text_1.setTextArea(300, 495, 650, 400);

        foreshadow_label_2.setLeftLayout(300, 935);
        foreshadow_text_2.setTextArea(300, 950, 650, 400);

        // Runs from the second foreshadow area's right edge, 300 + 650 = 950, to the mislead area
        // at 1150.
        mislead_arrow.setArrowPosition(new Point(950, 1150), new Point(1150, 1150));
        mislead_label.setLeftLayout(1150, 935);
        mislead_text.setTextArea(1150, 950, 650, 400);
    }

    @Override
    public void setDirtyListener() {
    }

    /**
     * Only stores the given model, between setEnable(false) and setEnable(true).
     */
    public void load(ForeshadowModel foreshadowModel) {
        setEnable(false);
        this.foreshadowModel = foreshadowModel;
        setEnable(true);
    }

    public void save() {
    }
}
