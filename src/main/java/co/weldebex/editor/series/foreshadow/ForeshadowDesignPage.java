/*
 * Builds an editor page for one foreshadow record with five text fields: the hidden cause, the
 * mystery it produces, a true foreshadow, a misleading foreshadow and the intended mislead. Each
 * field has two editors. One sits in a map view of positioned text areas joined by arrows inside a
 * scroll pane, the other in a single-column text view of titled panes. A combo box in the top bar
 * swaps which view sits in the border pane's center and copies the texts from the view being left
 * into the one being shown. load fills both views from a model, save writes back from whichever
 * view is selected, and initial must run before setDirtyListener and load because it creates every
 * editor they touch.
 */
package co.weldebex.editor.series.foreshadow;

import co.weldebex.dao.series.foreshadow.ForeshadowModel;

import java.awt.Point;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.HPos;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;

import utility.node.common.CustomLabel;
import utility.node.common.CustomRectangle;
import utility.node.common.CustomTextArea;
import utility.node.common.CustomTitlePane;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;
import utility.node.layout.OneColumnLayout;
import utility.node.shape.ArrowShape;

public class ForeshadowDesignPage extends EditorPage {

    /**
     * Assigned only in load and read by save, so save needs a prior load call.
     */
    private ForeshadowModel foreshadowModel;

    private BorderPane root;
    /**
     * Kept in a field so the view switch can put the map back in the center after the text view
     * has replaced it.
     */
    private ScrollPane centerRoot;
    public Pane parent;
    /**
     * Built in setTextPane and swapped into the center when the combo box selects テキスト.
     */
    public OneColumnLayout textPane;
    //セレクトボックス
    private ComboBox<String> paneChangeComboBox;

    //四角
    private CustomRectangle recovery, mystery, foreshadow_1, foreshadow_2, mislead;
    //大きいテキストエリア
    private CustomTextArea recovery_text, mystery_text, foreshadow_text_1, foreshadow_text_2, mislead_text;
    //ラベル
    private CustomLabel recovery_label, mystery_label, foreshadow_label_1, foreshadow_label_2, mislead_label;
    //アロー
    private ArrowShape mystery_arrow, foreshadow_arrow_1, foreshadow_arrow_2, mislead_arrow;

    //テキストペイン
    private TextArea tp_recovery_text, tp_mystery_text, tp_foreshadow_text_1, tp_foreshadow_text_2, tp_mislead_text;

    public ForeshadowDesignPage(IWindow window) {
        super(window);
    }

    @Override
    public Node initial() {
        // Creates every node and wires the handlers; the editors exist only after this returns, so
        // setDirtyListener, load and save all depend on it having run.
        root = new BorderPane();

        //スクロールペインをセンターに追加
        centerRoot = new ScrollPane();
        root.setCenter(centerRoot);

        //子要素のペインを作成
        parent = new Pane();
        // 1150 by 730 sits just above the furthest sums of the numbers used in setSmallNode, 700 +
        // 400 = 1100 across and 520 + 200 = 720 down, so the scroll pane scrolls instead of
        // cutting those areas off.
        parent.setMinWidth(1150);
        parent.setMinHeight(730);
        centerRoot.setContent(parent);
        centerRoot.setStyle("-fx-background-color: #f9f9f9;");

        //四角を追加
        recovery = new CustomRectangle();
        mystery = new CustomRectangle();
        foreshadow_1 = new CustomRectangle();
        foreshadow_2 = new CustomRectangle();
        mislead = new CustomRectangle();
        // A Pane paints its children in list order, so these rectangles sit below the text areas,
        // labels and arrows added after them.
        parent.getChildren().addAll(recovery, mystery, foreshadow_1, foreshadow_2, mislead);

        //大きいテキストエリアを追加
        recovery_text = new CustomTextArea();
        // Tab moves focus around the five map editors in the cycle recovery, mystery, true
        // foreshadow, misleading foreshadow, mislead and back to recovery. Consuming the event
        // keeps the text area from inserting a tab character, and runLater defers the focus
        // request until the key event has finished dispatching. The lambda reads mystery_text only
        // when the key is pressed, so it does not matter that the field is assigned a few lines
        // later.
        recovery_text.setOnKeyPressed(e -> {
            if (e.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> mystery_text.requestFocus());
                e.consume();
            }
        });
        mystery_text = new CustomTextArea();
        mystery_text.setOnKeyPressed(e -> {
            if (e.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> foreshadow_text_1.requestFocus());
                e.consume();
            }
        });
        foreshadow_text_1 = new CustomTextArea();
        foreshadow_text_1.setOnKeyPressed(e -> {
            if (e.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> foreshadow_text_2.requestFocus());
                e.consume();
            }
        });
        foreshadow_text_2 = new CustomTextArea();
        foreshadow_text_2.setOnKeyPressed(e -> {
            if (e.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> mislead_text.requestFocus());
                e.consume();
            }
        });
        mislead_text = new CustomTextArea();
        mislead_text.setOnKeyPressed(e -> {
            if (e.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> recovery_text.requestFocus());
                e.consume();
            }
        });
        parent.getChildren().addAll(recovery_text, mystery_text, foreshadow_text_1, foreshadow_text_2, mislead_text);

        //ラベルを追加
        recovery_label = new CustomLabel("隠したい情報（原因）\n最終的に【回収】される");
        mystery_label = new CustomLabel("原因により発生する事象（結果）\n原因が提示されていない場合、ユーザーは【謎】として疑問に感じる");
        foreshadow_label_1 = new CustomLabel("原因を間接的にあらわす情報\n結果より先に提示することで【伏線】となる");
        foreshadow_label_2 = new CustomLabel("原因を間接的にあらわす情報\nミスリードを誘発する【ミスリード伏線】");
        mislead_label = new CustomLabel("【ミスリード】ユーザーにどのように間違って欲しいか");
        parent.getChildren().addAll(recovery_label, mystery_label, foreshadow_label_1, foreshadow_label_2, mislead_label);

        //アローを追加
        mystery_arrow = new ArrowShape();
        foreshadow_arrow_1 = new ArrowShape();
        foreshadow_arrow_2 = new ArrowShape();
        mislead_arrow = new ArrowShape();
        // Added last, so the arrows draw on top of the text areas they touch.
        parent.getChildren().addAll(mystery_arrow, foreshadow_arrow_1, foreshadow_arrow_2, mislead_arrow);

        // setTextPane has to run inside initial because setDirtyListener and load dereference the
        // tp_ fields it assigns.
        setButtonNode();
        setTextPane();

        setSmallNode();

        return root;
    }

    /**
     * Only column 3 receives a node; its ALWAYS grow with right alignment pushes the combo box to
     * the right edge of the top bar.
     */
    private void setButtonNode() {
        GridPane gridPane = new GridPane();
        gridPane.setStyle("-fx-padding: 5 10 5 10;");
        ColumnConstraints column0 = new ColumnConstraints();
        ColumnConstraints column1 = new ColumnConstraints();
        ColumnConstraints column2 = new ColumnConstraints();
        ColumnConstraints column3 = new ColumnConstraints();
        column3.setHgrow(Priority.ALWAYS);
        column3.setHalignment(HPos.RIGHT);
        gridPane.getColumnConstraints().addAll(column0, column1, column2, column3);
        gridPane.setHgap(3);
        root.setTop(gridPane);

        //マップ／テキスト表示切替
        ObservableList arrayList = FXCollections.observableArrayList("マップ");
        arrayList.add("テキスト");
        paneChangeComboBox = new ComboBox(arrayList);
        // The initial value is set before the listener is attached, so starting on マップ triggers no
        // copy between the views.
        paneChangeComboBox.setValue("マップ");
        paneChangeComboBox.setMinWidth(100);
        gridPane.add(paneChangeComboBox, 3, 0);
        // The two views hold separate text. Each switch copies all five fields from the view being
        // hidden into the one being shown, so edits made in either view survive a round trip. For
        // example, typing in mystery_text and then choosing テキスト puts that text into
        // tp_mystery_text.
        paneChangeComboBox.getSelectionModel().selectedItemProperty().addListener((ov, old_val, new_val) -> {
            if (new_val.equals("マップ")) {
                root.setCenter(centerRoot);
                // The setEnable(false) and setEnable(true) calls wrap the five copies, the same
                // bracket load uses around its bulk updates.
                setEnable(false);
                //テキストペインのデータを適応
                recovery_text.setText(tp_recovery_text.getText());
                mystery_text.setText(tp_mystery_text.getText());
                foreshadow_text_1.setText(tp_foreshadow_text_1.getText());
                foreshadow_text_2.setText(tp_foreshadow_text_2.getText());
                mislead_text.setText(tp_mislead_text.getText());
                setEnable(true);
            } else if (new_val.equals("テキスト")) {
                root.setCenter(textPane);
                setEnable(false);
                //マップのデータを適応
                tp_recovery_text.setText(recovery_text.getText());
                tp_mystery_text.setText(mystery_text.getText());
                tp_foreshadow_text_1.setText(foreshadow_text_1.getText());
                tp_foreshadow_text_2.setText(foreshadow_text_2.getText());
                tp_mislead_text.setText(mislead_text.getText());
                setEnable(true);
            }
        });
    }

    /**
     * Builds the text view as five titled panes in the same order as the map, each with a
     * description and a text area from createTextArea. The Tab handlers repeat the map's focus
     * cycle over the tp_ editors, for the same consume and runLater reasons.
     */
    private void setTextPane() {
        textPane = new OneColumnLayout();
        CustomTitlePane ctp = new CustomTitlePane("回収");
        textPane.addContent(ctp);
        ctp.setDescription("最終的に【回収】される隠したい情報（原因）");
        tp_recovery_text = ctp.createTextArea();
        tp_recovery_text.setOnKeyPressed(e -> {
            if (e.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> tp_mystery_text.requestFocus());
                e.consume();
            }
        });
        ctp = new CustomTitlePane("謎");
        textPane.addContent(ctp);
        ctp.setDescription("原因により発生する事象（結果）。原因が提示されていない場合、ユーザーは【謎】として疑問に感じる");
        tp_mystery_text = ctp.createTextArea();
        tp_mystery_text.setOnKeyPressed(e -> {
            if (e.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> tp_foreshadow_text_1.requestFocus());
                e.consume();
            }
        });
        ctp = new CustomTitlePane("伏線");
        textPane.addContent(ctp);
        ctp.setDescription("原因を間接的にあらわす情報。結果より先に提示することで【伏線】となる");
        tp_foreshadow_text_1 = ctp.createTextArea();
        tp_foreshadow_text_1.setOnKeyPressed(e -> {
            if (e.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> tp_foreshadow_text_2.requestFocus());
                e.consume();
            }
        });
        ctp = new CustomTitlePane("ミスリード伏線");
        textPane.addContent(ctp);
        ctp.setDescription("【ミスリード伏線】ミスリードを誘発するための原因を間接的にあらわす情報");
        tp_foreshadow_text_2 = ctp.createTextArea();
        tp_foreshadow_text_2.setOnKeyPressed(e -> {
            if (e.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> tp_mislead_text.requestFocus());
                e.consume();
            }
        });
        ctp = new CustomTitlePane("ミスリード");
        textPane.addContent(ctp);
        ctp.setDescription("【ミスリード】ユーザーにどのように間違って欲しいか");
        tp_mislead_text = ctp.createTextArea();
        tp_mislead_text.setOnKeyPressed(e -> {
            if (e.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> tp_recovery_text.requestFocus());
                e.consume();
            }
        });
    }

    /**
     * The numbers here are coupled, so moving one editor means moving its label and arrow too.
     */
    private void setSmallNode() {
        //座標設定
        recovery_label.setLeftLayout(15,0);
        recovery_text.setTextArea(15,32,400,200);
        // Starts at x 415, which is 15 + 400 from recovery_text's first and third arguments, and
        // ends at 700, mystery_text's first argument. Its y of 130 lies between 32 and 32 + 200.
        mystery_arrow.setArrowPosition(new Point(415, 130), new Point(700, 130));
        // Both foreshadow arrows start at (100, 230), just above 32 + 200 = 232, which ends the
        // recovery area. Each drops to its target's second argument plus 100 (270 + 100 = 370, 520
        // + 100 = 620), then turns right to x 200, the first argument of both foreshadow editors.
        foreshadow_arrow_1.setArrowPosition(new Point(100, 230), new Point(100, 370), new Point(200, 370));
        foreshadow_arrow_2.setArrowPosition(new Point(100, 230), new Point(100, 620), new Point(200, 620));
        mystery_label.setLeftLayout(700,0);
        mystery_text.setTextArea(700,32,400,200);
        foreshadow_label_1.setLeftLayout(200,237);
        foreshadow_text_1.setTextArea(200,270,400,200);
        foreshadow_label_2.setLeftLayout(200,487);
        foreshadow_text_2.setTextArea(200,520,400,200);
        // Runs from x 600, which is 200 + 400 for foreshadow_text_2, to mislead_text's first
        // argument 700, at the same y of 620 as the second foreshadow arrow.
        mislead_arrow.setArrowPosition(new Point(600, 620), new Point(700, 620));
        mislead_label.setLeftLayout(700,505);
        mislead_text.setTextArea(700,520,400,200);
    }

    @Override
    public void setDirtyListener() {
        // Puts a change listener on all ten editors, in both views, that calls fireDirty on any
        // text change. It must run after initial, since the editors are null before that.
        recovery_text.textProperty().addListener((observableValue, old_val, new_val) -> {
            fireDirty();
        });
        mystery_text.textProperty().addListener((observableValue, old_val, new_val) -> {
            fireDirty();
        });
        foreshadow_text_1.textProperty().addListener((observableValue, old_val, new_val) -> {
            fireDirty();
        });
        foreshadow_text_2.textProperty().addListener((observableValue, old_val, new_val) -> {
            fireDirty();
        });
        mislead_text.textProperty().addListener((observableValue, old_val, new_val) -> {
            fireDirty();
        });
        //テキストペインのパートも設定
        tp_recovery_text.textProperty().addListener((observableValue, old_val, new_val) -> {
            fireDirty();
        });
        tp_mystery_text.textProperty().addListener((observableValue, old_val, new_val) -> {
            fireDirty();
        });
        tp_foreshadow_text_1.textProperty().addListener((observableValue, old_val, new_val) -> {
            fireDirty();
        });
        tp_foreshadow_text_2.textProperty().addListener((observableValue, old_val, new_val) -> {
            fireDirty();
        });
        tp_mislead_text.textProperty().addListener((observableValue, old_val, new_val) -> {
            fireDirty();
        });
    }

    /**
     * Writes the model's five values into both views, so the page matches the model whichever view
     * is showing. The true foreshadow goes to the first foreshadow editor and the misleading
     * foreshadow to the second, the same pairing save uses.
     */
    public void load(ForeshadowModel foreshadowModel) {
        // The setEnable(false) and setEnable(true) pair brackets all ten setText calls.
        setEnable(false);
        this.foreshadowModel = foreshadowModel;
        recovery_text.setText(foreshadowModel.getRecovery());
        mystery_text.setText(foreshadowModel.getMystery());
        foreshadow_text_1.setText(foreshadowModel.getTrueForeshadow());
        foreshadow_text_2.setText(foreshadowModel.getMisleadForeshadow());
        mislead_text.setText(foreshadowModel.getMislead());
        tp_recovery_text.setText(foreshadowModel.getRecovery());
        tp_mystery_text.setText(foreshadowModel.getMystery());
        tp_foreshadow_text_1.setText(foreshadowModel.getTrueForeshadow());
        tp_foreshadow_text_2.setText(foreshadowModel.getMisleadForeshadow());
        tp_mislead_text.setText(foreshadowModel.getMislead());
        setEnable(true);
    }

    /**
     * The views exchange text only on a switch, so the hidden one can be stale. save therefore
     * reads from the view the combo box currently shows and overwrites all five fields of the
     * model given to load.
     */
    public void save() {
        if (paneChangeComboBox.getValue().equals("マップ")) {
            foreshadowModel.setRecovery(recovery_text.getText());
            foreshadowModel.setMystery(mystery_text.getText());
            foreshadowModel.setTrueForeshadow(foreshadow_text_1.getText());
            foreshadowModel.setMisleadForeshadow(foreshadow_text_2.getText());
            foreshadowModel.setMislead(mislead_text.getText());
        } else {
            foreshadowModel.setRecovery(tp_recovery_text.getText());
            foreshadowModel.setMystery(tp_mystery_text.getText());
            foreshadowModel.setTrueForeshadow(tp_foreshadow_text_1.getText());
            foreshadowModel.setMisleadForeshadow(tp_foreshadow_text_2.getText());
            foreshadowModel.setMislead(tp_mislead_text.getText());
        }

    }
}
