/*
 * Builds a scrollable form for one scenario's goal. The form has a fixed section for the
 * story-wide goal, then three text areas and a percentage combo for this scenario. initial() has
 * to run first, because it creates the controls that setDirtyListener(), load() and save() use.
 * load() keeps the given ScenarioModel and copies its goal, attainment, obtain and lose values
 * into the controls. save() writes the current control values back into that same model, so it
 * needs a prior load(). Changes to any of the four inputs report through fireDirty().
 */
package co.weldebex.editor.scenario;

import co.weldebex.dao.scenario.ScenarioModel;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;

import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;

public class ScenarioGoalPage extends EditorPage {

	// パラメータ
	private String seriesName;
	private String titleName;

	// モデル
	private ScenarioModel scenarioModel;

	// GUIコンポーネント
	private TextArea goalTextArea;
	/**
	 * Holds the attainment as a String, one of nine choices from 100 down to -100 in steps of 25.
	 * The value passes unchanged between the model and the combo, with no numeric conversion.
	 */
	private ComboBox<String> attainmentCombo;
	private TextArea obtainTextArea;
	private TextArea loseTextArea;

	/*******************************************************************
	 * コンストラクタ
	 *******************************************************************/
	public ScenarioGoalPage(IWindow window, String seriesName, String titleName) {
		super(window);
		this.seriesName = seriesName;
		this.titleName = titleName;
	}

	/*******************************************************************
	 * 初期化
	 *******************************************************************/
	@Override
	public Node initial() {
		ScrollPane scrollPane = new ScrollPane();
		VBox root = new VBox();
		scrollPane.setContent(root);
		// Insets run top, right, bottom, left, so content sits 30 px in from the left and 15 px
		// from the other edges. The 1150 by 770 preferred size is the area the scroll pane scrolls
		// over.
		root.setPadding(new Insets(15, 15, 15, 30));
		root.setPrefWidth(1150);
		root.setPrefHeight(770);
		root.setSpacing(10);

		// ===== 物語全体のゴール =====
		TitledPane overallGoalPane = new TitledPane();
		overallGoalPane.setCollapsible(false);
		overallGoalPane.setText("物語全体のゴール");
		overallGoalPane.setFont(new Font(18));
		VBox overallGoalVBox = new VBox();
		overallGoalVBox.setPadding(new Insets(5, 10, 5, 10));
		overallGoalVBox.setSpacing(5);
		{
			// 物語全体のゴール表示
			Label overallGoalLabel = new Label("物語全体のゴールがここに表示される");
			overallGoalLabel.setWrapText(true);
			overallGoalVBox.getChildren().add(overallGoalLabel);
		}
		overallGoalPane.setContent(overallGoalVBox);
		root.getChildren().add(overallGoalPane);

		// ===== このシナリオで目指すゴール =====
		TitledPane scenarioGoalPane = new TitledPane();
		scenarioGoalPane.setCollapsible(false);
		scenarioGoalPane.setText("このシナリオで目指すゴール");
		scenarioGoalPane.setFont(new Font(18));
		VBox scenarioGoalVBox = new VBox();
		scenarioGoalVBox.setPadding(new Insets(5, 10, 5, 10));
		scenarioGoalVBox.setSpacing(10);
		{
			// このシナリオのゴール本文
			VBox goalBodyVBox = new VBox();
			goalBodyVBox.setSpacing(2);
			{
				goalTextArea = new TextArea();
				goalTextArea.setWrapText(true);
				goalTextArea.setMinHeight(80);
				// A preferred width of Double.MAX_VALUE makes the area take all the width the VBox
				// offers. The min height of 80 stops it from collapsing when the pane is short.
				goalTextArea.setPrefWidth(Double.MAX_VALUE);
				goalBodyVBox.getChildren().addAll(new Label("このシナリオでのゴールは何ですか？"), goalTextArea);
			}
			scenarioGoalVBox.getChildren().add(goalBodyVBox);

			// 達成度
			VBox attainmentVBox = new VBox();
			attainmentVBox.setSpacing(2);
			{
				HBox attainmentHBox = new HBox();
				attainmentHBox.setPrefWidth(Double.MAX_VALUE);
				attainmentHBox.setAlignment(Pos.CENTER_LEFT);
				attainmentHBox.setSpacing(10);
				{
					Label attainmentLabel = new Label("達成度： ");
					// The fixed 65 px label plus Hgrow ALWAYS on the combo gives the combo
					// whatever width is left beside the two labels.
					attainmentLabel.setPrefWidth(65);

					// Listed from best to worst, so 100 appears at the top of the drop-down. With
					// nothing chosen, getValue() returns null, and save() stores that null.
					ObservableList<String> list = FXCollections.observableArrayList("100", "75", "50", "25", "0", "-25", "-50", "-75", "-100");
					attainmentCombo = new ComboBox<String>(list);
					HBox.setHgrow(attainmentCombo, Priority.ALWAYS);

					attainmentHBox.getChildren().addAll(attainmentLabel, attainmentCombo, new Label(" ％"));
				}
				attainmentVBox.getChildren().addAll(new Label("このシナリオのエンディング時には、最終ゴールにどの程度近づいていますか？"), attainmentHBox);
			}
			scenarioGoalVBox.getChildren().add(attainmentVBox);

			// 得るもの
			VBox obtainVBox = new VBox();
			obtainVBox.setSpacing(2);
			{
				obtainTextArea = new TextArea();
				obtainTextArea.setWrapText(true);
				obtainTextArea.setMinHeight(80);
				obtainTextArea.setPrefWidth(Double.MAX_VALUE);
				obtainVBox.getChildren().addAll(new Label("このシナリオのゴールを達成した時に、得られるものは何ですか？"), obtainTextArea);
			}
			scenarioGoalVBox.getChildren().add(obtainVBox);

			// 喪失
			VBox loseVBox = new VBox();
			loseVBox.setSpacing(2);
			{
				loseTextArea = new TextArea();
				loseTextArea.setWrapText(true);
				loseTextArea.setMinHeight(80);
				loseTextArea.setPrefWidth(Double.MAX_VALUE);
				loseVBox.getChildren().addAll(new Label("このシナリオのゴールを達成できなかった時に、失うものは何ですか？"), loseTextArea);
			}
			scenarioGoalVBox.getChildren().add(loseVBox);
		}
		scenarioGoalPane.setContent(scenarioGoalVBox);
		root.getChildren().add(scenarioGoalPane);

		return scrollPane;
	}

	/*******************************************************************
	 * ダーティリスナ設定
	 *******************************************************************/
	@Override
	public void setDirtyListener() {
		goalTextArea.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
		// The combo reports through its action event rather than a property listener. ComboBox
		// fires that event whenever its value property changes.
		attainmentCombo.setOnAction((e) -> fireDirty());
		obtainTextArea.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
		loseTextArea.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
	}

	/*******************************************************************
	 * ファイルロード
	 *******************************************************************/
	public void load(ScenarioModel scenarioModel) {
		// The setText and setValue calls below also reach the listeners from setDirtyListener(),
		// since those fire on every value change, not only on user edits. The writes sit between
		// setEnable(false) and setEnable(true).
		setEnable(false);
		// Kept so that save() writes into this same model instance.
		this.scenarioModel = scenarioModel;

		goalTextArea.setText(scenarioModel.getGoal());
		attainmentCombo.setValue(scenarioModel.getAttainment());
		obtainTextArea.setText(scenarioModel.getObtain());
		loseTextArea.setText(scenarioModel.getLose());

		setEnable(true);
	}

	/*******************************************************************
	 * ファイルセーブ
	 *******************************************************************/
	public void save() {
		// scenarioModel is assigned only in load(), so calling save() before any load() throws a
		// NullPointerException here.
		scenarioModel.setGoal(goalTextArea.getText());
		scenarioModel.setAttainment(attainmentCombo.getValue());
		scenarioModel.setObtain(obtainTextArea.getText());
		scenarioModel.setLose(loseTextArea.getText());
	}
}
