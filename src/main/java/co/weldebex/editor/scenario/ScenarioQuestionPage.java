/*
 * Builds a scrolling page with two fixed-width titled panes: one shows a fixed label, and the
 * other holds two text areas for a scenario's question and its answer. initial() must run first
 * because it creates the text areas that setDirtyListener, load and save all use. load copies the
 * model's question and answer into the areas, and any later edit fires the dirty signal. save
 * writes both areas back into the same model object that load received.
 */
package co.weldebex.editor.scenario;

import co.weldebex.dao.scenario.ScenarioModel;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;

import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;

public class ScenarioQuestionPage extends EditorPage {

	private String seriesName;
	private String titleName;

	//データモデル
	private ScenarioModel scenarioModel;

	// 「ユーザーが最後まで持ち続ける疑問」入力欄
	private TextArea questionTextArea;
	// 「では、疑問に対してどのような答えが提示されるか」入力欄
	private TextArea answerTextArea;

	public ScenarioQuestionPage(IWindow window, String seriesName, String titleName) {
		super(window);
		this.seriesName = seriesName;
		this.titleName = titleName;
	}

	@Override
	public Node initial() {

		// The VBox is wrapped in a ScrollPane so that content sized to 1150 by 770 scrolls rather
		// than being cut off in a smaller window.
		ScrollPane scrollPane = new ScrollPane();

		VBox contentBox = new VBox();
		scrollPane.setContent(contentBox);
		contentBox.setPadding(new Insets(15, 15, 15, 30));
		contentBox.setPrefWidth(1150);
		contentBox.setPrefHeight(770);
		contentBox.setSpacing(10);

		TitledPane characterPane = new TitledPane();
		characterPane.setCollapsible(false);
		characterPane.setText("物語全体のセントラルクエスチョン");
		characterPane.setFont(new Font(18));

		VBox characterBox = new VBox();
		characterBox.setPadding(new Insets(5, 10, 5, 10));
		characterBox.setSpacing(5);
		// This text is set once here, and load never changes it.
		Label characterLabel = new Label("物語全体のセントラルクエスチョンがここに表示される");
		characterLabel.setWrapText(true);
		characterBox.getChildren().add(characterLabel);

		characterPane.setContent(characterBox);
		contentBox.getChildren().add(characterPane);

		TitledPane questionPane = new TitledPane();
		questionPane.setCollapsible(false);
		questionPane.setText("このシナリオでのセントラルクエスチョン");
		questionPane.setFont(new Font(18));

		VBox questionBox = new VBox();
		questionBox.setPadding(new Insets(5, 10, 5, 10));
		questionBox.setSpacing(10);
		Label questionLabel = new Label("ユーザーが最後まで持ち続ける疑問と答えを決めてください");
		questionLabel.setWrapText(true);
		questionBox.getChildren().add(questionLabel);

		// 「ユーザーが最後まで持ち続ける疑問」項目
		VBox questionInputBox = new VBox();
		questionInputBox.setSpacing(2);
		questionTextArea = new TextArea();
		questionTextArea.setWrapText(true);
		questionTextArea.setMinHeight(80);
		// Setting Double.MAX_VALUE as the preferred width lets the area stretch to the full width
		// the enclosing VBox gives it.
		questionTextArea.setPrefWidth(Double.MAX_VALUE);
		questionInputBox.getChildren().addAll(
				new Label("ユーザーが持ち続ける疑問は何ですか？"),
				questionTextArea);
		questionBox.getChildren().add(questionInputBox);

		// 「疑問に対して提示される答え」項目
		VBox answerInputBox = new VBox();
		answerInputBox.setSpacing(2);
		answerTextArea = new TextArea();
		answerTextArea.setWrapText(true);
		answerTextArea.setMinHeight(80);
		answerTextArea.setPrefWidth(Double.MAX_VALUE);
		answerInputBox.getChildren().addAll(
				new Label("ユーザーの疑問に対して、どのような答えを提示しますか？"),
				answerTextArea);

		questionBox.getChildren().add(answerInputBox);

		questionPane.setContent(questionBox);
		contentBox.getChildren().add(questionPane);

		return scrollPane;
	}

	@Override
	public void setDirtyListener() {

		// Every change to the text fires dirty. These listeners must be added after initial(),
		// because before that the fields are null.
		questionTextArea.textProperty().addListener((observable, oldValue, newValue) -> {
			fireDirty();
		});

		answerTextArea.textProperty().addListener((observable, oldValue, newValue) -> {
			fireDirty();
		});

	}

	/**
	 * ロード
	 *
	 * @param scenarioModel
	 */
	public void load(ScenarioModel scenarioModel) {
		// The page stays disabled while both areas are overwritten and is enabled again once they
		// hold the model's values.
		setEnable(false);

		// モデルアップデート
		this.scenarioModel = scenarioModel;
		questionTextArea.setText(scenarioModel.getQuestion());
		answerTextArea.setText(scenarioModel.getAnswer());
		setEnable(true);
	}

	/**
	 * セーブ
	 */
	public void save() {
		// load must run before save, because scenarioModel is null until then and these calls
		// would throw a NullPointerException.
		scenarioModel.setQuestion(questionTextArea.getText());
		scenarioModel.setAnswer(answerTextArea.getText());
	}

}
