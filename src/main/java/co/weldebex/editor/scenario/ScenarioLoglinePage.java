/*
 * Builds a scrollable logline form with two sections of who, what and ending rows. The first
 * section has three read-only fields for the whole story; the second has three editable fields for
 * this scenario. initial() must run first, since it creates every field the other methods use.
 * load() stores the ScenarioModel and fills only the editable fields from getWho, getWhat and
 * getEnding. save() copies those same fields back into the stored model. Only the editable fields
 * carry change listeners, so edits there are what report through fireDirty().
 */
package co.weldebex.editor.scenario;

import co.weldebex.dao.scenario.ScenarioModel;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;

import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;

public class ScenarioLoglinePage extends EditorPage {

	// パラメータ
	private String seriesName;
	private String titleName;

	// モデル
	private ScenarioModel scenarioModel;

	// GUIコンポーネント
	private TextField titleWhoField;
	/**
	 * Along with titleWhoField and titleEndingField, this is display-only. Editing is turned off
	 * in initial(), and load(), save() and setDirtyListener() touch only the three fields below.
	 */
	private TextField titleWhatField;
	private TextField titleEndingField;
	/**
	 * The editable trio, and the only fields mapped to ScenarioModel.
	 */
	private TextField whoField;
	private TextField whatField;
	private TextField endingField;

	/*******************************************************************
	 * コンストラクタ
	 *******************************************************************/
	public ScenarioLoglinePage(IWindow window, String seriesName, String titleName) {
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
		// This is the same frame as the goal page: a 30 px left inset, 15 px elsewhere, and a
		// preferred content size of 1150 by 770.
		root.setPadding(new Insets(15, 15, 15, 30));
		root.setPrefWidth(1150);
		root.setPrefHeight(770);
		root.setSpacing(10);

		// ===== 物語全体のログライン =====
		TitledPane titleLoglinePane = new TitledPane();
		titleLoglinePane.setCollapsible(false);
		titleLoglinePane.setText("物語全体のログライン");
		titleLoglinePane.setFont(new Font(18));
		VBox titleLoglineVBox = new VBox();
		titleLoglineVBox.setPadding(new Insets(5, 10, 5, 10));
		titleLoglineVBox.setSpacing(5);
		{
			// 誰が
			HBox whoHBox = new HBox();
			whoHBox.setPrefWidth(Double.MAX_VALUE);
			// Each row puts a 65 px label before a field that grows with Priority.ALWAYS. All
			// fields in a section therefore start at the same x and take the rest of the row.
			whoHBox.setAlignment(Pos.CENTER);
			whoHBox.setSpacing(10);
			{
				Label whoLabel = new Label("誰が：");
				whoLabel.setPrefWidth(65);
				titleWhoField = new TextField();
				// Read-only, so the text can be selected but not changed. No dirty listener is
				// attached to this field.
				titleWhoField.setEditable(false);
				HBox.setHgrow(titleWhoField, Priority.ALWAYS);
				whoHBox.getChildren().addAll(whoLabel, titleWhoField);
			}
			titleLoglineVBox.getChildren().add(whoHBox);

			// 何をして
			HBox whatHBox = new HBox();
			whatHBox.setPrefWidth(Double.MAX_VALUE);
			whatHBox.setAlignment(Pos.CENTER);
			whatHBox.setSpacing(10);
			{
				Label whatLabel = new Label("何をして：");
				whatLabel.setPrefWidth(65);
				titleWhatField = new TextField();
				titleWhatField.setEditable(false);
				HBox.setHgrow(titleWhatField, Priority.ALWAYS);
				whatHBox.getChildren().addAll(whatLabel, titleWhatField);
			}
			titleLoglineVBox.getChildren().add(whatHBox);

			// どうなる
			HBox endingHBox = new HBox();
			endingHBox.setPrefWidth(Double.MAX_VALUE);
			endingHBox.setAlignment(Pos.CENTER);
			endingHBox.setSpacing(10);
			{
				Label endingLabel = new Label("どうなる：");
				endingLabel.setPrefWidth(65);
				titleEndingField = new TextField();
				titleEndingField.setEditable(false);
				HBox.setHgrow(titleEndingField, Priority.ALWAYS);
				endingHBox.getChildren().addAll(endingLabel, titleEndingField);
			}
			titleLoglineVBox.getChildren().add(endingHBox);

		}
		titleLoglinePane.setContent(titleLoglineVBox);
		root.getChildren().add(titleLoglinePane);

		// ===== このシナリオのログライン =====
		TitledPane scenarioLoglinePane = new TitledPane();
		scenarioLoglinePane.setCollapsible(false);
		scenarioLoglinePane.setText("このシナリオのログライン");
		scenarioLoglinePane.setFont(new Font(18));
		VBox scenarioLoglineVBox = new VBox();
		scenarioLoglineVBox.setPadding(new Insets(5, 10, 5, 10));
		scenarioLoglineVBox.setSpacing(5);
		{
			// コメント1
			Label comment1Label = new Label("「誰が」「何をして」「どうなる」を３行で表現してください");
			// Wrapping lets the instruction break across lines inside the pane instead of widening
			// it.
			comment1Label.setWrapText(true);
			scenarioLoglineVBox.getChildren().add(comment1Label);

			// 誰が
			HBox whoHBox = new HBox();
			whoHBox.setPrefWidth(Double.MAX_VALUE);
			whoHBox.setAlignment(Pos.CENTER);
			whoHBox.setSpacing(10);
			{
				Label whoLabel = new Label("誰が：");
				whoLabel.setPrefWidth(65);
				// Unlike the story-wide fields, this one stays editable and is used by
				// setDirtyListener(), load() and save().
				whoField = new TextField();
				HBox.setHgrow(whoField, Priority.ALWAYS);
				whoHBox.getChildren().addAll(whoLabel, whoField);
			}
			scenarioLoglineVBox.getChildren().add(whoHBox);

			// 何をして
			HBox whatHBox = new HBox();
			whatHBox.setPrefWidth(Double.MAX_VALUE);
			whatHBox.setAlignment(Pos.CENTER);
			whatHBox.setSpacing(10);
			{
				Label whatLabel = new Label("何をして：");
				whatLabel.setPrefWidth(65);
				whatField = new TextField();
				HBox.setHgrow(whatField, Priority.ALWAYS);
				whatHBox.getChildren().addAll(whatLabel, whatField);
			}
			scenarioLoglineVBox.getChildren().add(whatHBox);

			// どうなる
			HBox endingHBox = new HBox();
			endingHBox.setPrefWidth(Double.MAX_VALUE);
			endingHBox.setAlignment(Pos.CENTER);
			endingHBox.setSpacing(10);
			{
				Label endingLabel = new Label("どうなる：");
				endingLabel.setPrefWidth(65);
				endingField = new TextField();
				HBox.setHgrow(endingField, Priority.ALWAYS);
				endingHBox.getChildren().addAll(endingLabel, endingField);
			}
			scenarioLoglineVBox.getChildren().add(endingHBox);

		}
		scenarioLoglinePane.setContent(scenarioLoglineVBox);
		root.getChildren().add(scenarioLoglinePane);

		return scrollPane;
	}

	/*******************************************************************
	 * ダーティリスナ設定
	 *******************************************************************/
	@Override
	public void setDirtyListener() {
		// A textProperty listener fires on every change, including the setText calls in load(),
		// not only on typing.
		whoField.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
		whatField.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
		endingField.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
	}

	/*******************************************************************
	 * ファイルロード
	 *******************************************************************/
	public void load(ScenarioModel scenarioModel) {
		// The three setText writes are bracketed by setEnable(false) and setEnable(true). The
		// listeners above still see each write as a change.
		setEnable(false);
		// Kept so that save() writes into this same model instance.
		this.scenarioModel = scenarioModel;

		whoField.setText(scenarioModel.getWho());
		whatField.setText(scenarioModel.getWhat());
		endingField.setText(scenarioModel.getEnding());

		setEnable(true);
	}

	/*******************************************************************
	 * ファイルセーブ
	 *******************************************************************/
	public void save() {
		// This dereferences the model stored by load(), so save() before load() throws a
		// NullPointerException. A field the user cleared yields an empty string.
		scenarioModel.setWho(whoField.getText());
		scenarioModel.setWhat(whatField.getText());
		scenarioModel.setEnding(endingField.getText());
	}
}
