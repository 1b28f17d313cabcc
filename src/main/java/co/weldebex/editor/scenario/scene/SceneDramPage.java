/*
 * Provides the "drama" tab of the scene editor: a form for the scene that triggers this one, how
 * the scene starts, its transaction, the outcome, how close the goal is, and how the scene ends.
 * initial() builds the controls and must run before the other methods, since it assigns every
 * control field they use. load() copies a SceneModel into the controls and keeps that model.
 * save() writes the control values back into that same object. The Tab key moves focus around the
 * three text areas in a loop instead of typing a tab character.
 */
package co.weldebex.editor.scenario.scene;

import co.weldebex.dao.scenario.scene.SceneModel;

import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import utility.node.LinkModelNode.SceneLinkNode;
import utility.node.common.CustomTitlePane;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;
import utility.node.layout.OneColumnLayout;

public class SceneDramPage extends EditorPage {

	/**
	 * The model given to the latest load(); save() writes into it, so save() needs load() to have
	 * run first.
	 */
	private SceneModel sceneModel;
	private SceneLinkNode sceneLinkNode;
	private TextArea sceneStartTextArea;
	private TextArea transactionTextArea;
	private ComboBox<String> resultCombo;
	private ComboBox<String> achievementCombo;
	private TextArea endTextArea;

	public SceneDramPage(IWindow parent) {
		super(parent);
	}

	@Override
	public Node initial() {
		OneColumnLayout oneColumnLayout = new OneColumnLayout();

		// シーンのはじまり

		CustomTitlePane dramTitlePane = new CustomTitlePane("シーンのはじまり");
		oneColumnLayout.addContent(dramTitlePane);

		// きっかけとなるシーン

		HBox hbox = new HBox();

		sceneLinkNode = new SceneLinkNode();
		// The link node is set up with the series, title and scenario names from the inherited
		// dirtyListener. Its own changes mark the editor dirty here, not in setDirtyListener().
		Node sceneLinkNodeNode = sceneLinkNode.create(dirtyListener.getSeriesName(), dirtyListener.getTitleName(), dirtyListener.getScenarioName());
		sceneLinkNode.addObserver(arg -> dirtyListener.fireDirty());

		hbox.getChildren().addAll(new Label("きっかけとなるシーン："), sceneLinkNodeNode);
		dramTitlePane.addContent(hbox);

		// どのようにはじまるか？

		VBox sceneStartVBox = new VBox();
		sceneStartVBox.setSpacing(2);
		sceneStartTextArea = new TextArea();
		// The lambda reads transactionTextArea when a key is pressed, not when it is created. The
		// field is null at this point but is assigned before initial() returns. Consuming TAB
		// stops the text area from inserting a tab. runLater moves focus only after the current
		// key event has been handled.
		sceneStartTextArea.setOnKeyPressed(event -> {
			if (event.getCode() == KeyCode.TAB) {
				Platform.runLater(() -> transactionTextArea.requestFocus());
				event.consume();
			}
		});
		sceneStartTextArea.setWrapText(true);
		sceneStartTextArea.setMinHeight(80);
		sceneStartTextArea.setPrefWidth(Double.MAX_VALUE);
		sceneStartVBox.getChildren().addAll(new Label("このシーンはどのようにはじまりますか？"), sceneStartTextArea);
		dramTitlePane.addContent(sceneStartVBox);

		CustomTitlePane transactionTitlePane = new CustomTitlePane("シーンの取引");
		oneColumnLayout.addContent(transactionTitlePane);

		// この取引について

		transactionTitlePane.setDescription("このシーンで行われる取引はなんですか？");
		// The focus loop runs start, then transaction, then end, then back to start.
		transactionTextArea = transactionTitlePane.createTextArea();
		transactionTextArea.setOnKeyPressed(event -> {
			if (event.getCode() == KeyCode.TAB) {
				Platform.runLater(() -> endTextArea.requestFocus());
				event.consume();
			}
		});

		// シーンの終わり

		CustomTitlePane endTitlePane = new CustomTitlePane("シーンの終わり");
		oneColumnLayout.addContent(endTitlePane);

		// 取引の結果コンボ

		HBox resultHBox = new HBox();
		resultHBox.setPrefWidth(Double.MAX_VALUE);
		resultHBox.setAlignment(Pos.CENTER_LEFT);
		resultHBox.setSpacing(10);
		Label label1 = new Label("取引の結果： ");

		ObservableList<String> resultList = FXCollections.observableArrayList();
		List<String> characterNames = new ArrayList<>();
		for (String s : characterNames) {
			resultList.add(s + "が求めるものを手に入れる");
		}
		// The combo holds these outcome texts, and save() stores the chosen text itself in the
		// model.
		resultList.add("なんらかの和解に至る");
		resultList.add("和解できずに対立が深まる");
		resultList.add("外部要因／棚上げによって中断する");

		resultCombo = new ComboBox<>(resultList);
		HBox.setHgrow(resultCombo, Priority.ALWAYS);
		resultHBox.getChildren().addAll(label1, resultCombo);
		endTitlePane.addContent(resultHBox);

		// 達成度コンボ

		VBox communicationVBox = new VBox();
		communicationVBox.setSpacing(2);

		HBox hbox2 = new HBox();
		hbox2.setPrefWidth(Double.MAX_VALUE);
		hbox2.setAlignment(Pos.CENTER_LEFT);
		hbox2.setSpacing(10);
		Label label2 = new Label("達成度： ");
		label2.setPrefWidth(65);
		// Nine percentage steps from 100 down to -100 in steps of 25, kept as strings; save()
		// stores the selected string as is.
		ObservableList<String> achievementList = FXCollections.observableArrayList("100", "75", "50", "25", "0", "-25", "-50", "-75", "-100");
		achievementCombo = new ComboBox<>(achievementList);
		HBox.setHgrow(achievementCombo, Priority.ALWAYS);
		hbox2.getChildren().addAll(label2, achievementCombo, new Label(" ％"));

		communicationVBox.getChildren().addAll(new Label("このシーン終了時に、主人公達は最終ゴールにどの程度近づいていますか？"), hbox2);
		endTitlePane.addContent(communicationVBox);

		// シーンの終わりについて

		VBox endVBox = new VBox();
		endVBox.setSpacing(2);
		endTextArea = new TextArea();
		endTextArea.setOnKeyPressed(event -> {
			if (event.getCode() == KeyCode.TAB) {
				// Tab from the last text area sends focus back to the first one, which closes the
				// loop.
				Platform.runLater(() -> sceneStartTextArea.requestFocus());
				event.consume();
			}
		});
		endTextArea.setWrapText(true);
		endTextArea.setMinHeight(80);
		endTextArea.setPrefWidth(Double.MAX_VALUE);
		endVBox.getChildren().addAll(new Label("このシーンはどのように終わりますか？"), endTextArea);
		endTitlePane.addContent(endVBox);

		return oneColumnLayout;
	}

	@Override
	public void setDirtyListener() {
		// SceneEditor calls this after load(), so filling the controls from the model does not
		// mark the editor dirty. Text areas report every edit. The combos report through their
		// action event, which fires when a value is chosen.
		sceneStartTextArea.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
		transactionTextArea.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
		resultCombo.setOnAction(event -> fireDirty());
		achievementCombo.setOnAction(event -> fireDirty());
		endTextArea.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
	}

	public void load(SceneModel sceneModel) {
		// The model is copied into the controls between setEnable(false) and setEnable(true).
		setEnable(false);
		this.sceneModel = sceneModel;
		sceneLinkNode.setFileName(sceneModel.getTriggerSceneFileName());
		sceneStartTextArea.setText(sceneModel.getSceneStart());
		transactionTextArea.setText(sceneModel.getTransaction());
		resultCombo.setValue(sceneModel.getResultCombo());
		achievementCombo.setValue(sceneModel.getAchievementCombo());
		endTextArea.setText(sceneModel.getEndText());
		setEnable(true);
	}

	public void save() {
		// Copies each control back into the model from load(). SceneEditor relies on this to
		// collect values before it writes the file.
		sceneModel.setTriggerSceneFileName(sceneLinkNode.getFileName());
		sceneModel.setSceneStart(sceneStartTextArea.getText());
		sceneModel.setTransaction(transactionTextArea.getText());
		sceneModel.setResultCombo(resultCombo.getValue());
		sceneModel.setAchievementCombo(achievementCombo.getValue());
		sceneModel.setEndText(endTextArea.getText());
	}
}
