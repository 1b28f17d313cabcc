/*
 * Builds an editor page for a scene's main type, a sub type that depends on it, and two free-text
 * expectations: the emotion and the information the scene should give the user. initial() creates
 * the controls, and setDirtyListener() wires them to fireDirty(). load() copies a SceneModel into
 * the controls, and save() writes them back into that same model. The sub type choices are not
 * fixed: they are rebuilt from the main type when the main type changes and when a model is
 * loaded.
 */
package co.weldebex.editor.scenario.scene;

import co.weldebex.dao.scenario.scene.SceneModel;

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
import javafx.scene.layout.VBox;

import utility.node.common.CustomTitlePane;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;
import utility.node.layout.OneColumnLayout;

public class SceneExpectPage extends EditorPage{
	private SceneModel sceneModel;
	// シーンのメインタイプ
	public final String DRAMATIC = "劇的な場面";
	public final String ADMIRATION = "感嘆な場面";
	public final String EXPLANATION = "説明な場面";
		
	/**
	 * Backing list shared with subTypeCombo; setSubTypeComboOption() changes it in place, so the
	 * combo shows the new choices without being given a new list.
	 */
	private ObservableList<String> subComboData;
	
	private ComboBox<String> mainTypeCombo;
	private ComboBox<String> subTypeCombo;
	private TextArea emotionTextArea;
	private TextArea informationTextArea;
	
	public SceneExpectPage(IWindow path) {
		super(path);
	}

	@Override
	public Node initial() {
		OneColumnLayout root = new OneColumnLayout();
		
		CustomTitlePane typePane = new CustomTitlePane("シーンのタイプ");
		root.addContent(typePane);
		typePane.setDescription("このシーンの役割は、どのようなタイプですか？");
		typePane.setPrefHeight(120.0);
		
		ObservableList<String> mainComboData = FXCollections.observableArrayList(DRAMATIC, ADMIRATION, EXPLANATION);
		subComboData = FXCollections.observableArrayList();

		HBox mainTypeBox = new HBox();
		mainTypeBox.setPrefWidth(Double.MAX_VALUE);
		mainTypeBox.setAlignment(Pos.CENTER_LEFT);
		mainTypeBox.setSpacing(10.0);
		Label mainTypeLabel = new Label("メインタイプ：");
		mainTypeLabel.setPrefWidth(65.0);
		mainTypeCombo = new ComboBox<>(mainComboData);
		mainTypeBox.getChildren().addAll(mainTypeLabel, mainTypeCombo);
		
		typePane.addContent(mainTypeBox);
		
		HBox subTypeBox = new HBox();
		subTypeBox.setPrefWidth(Double.MAX_VALUE);
		subTypeBox.setAlignment(Pos.CENTER_LEFT);
		subTypeBox.setSpacing(10.0);
		Label subTypeLabel = new Label("サブタイプ：");
		subTypeLabel.setPrefWidth(65.0);
		subTypeCombo = new ComboBox<>(subComboData);
		subTypeBox.getChildren().addAll(subTypeLabel, subTypeCombo);
		
		typePane.addContent(subTypeBox);
		
		CustomTitlePane expectPane = new CustomTitlePane("シーンに期待すること");
		root.addContent(expectPane);
		expectPane.setDescription("ユーザーに対してどのような情報や感情を与えることを、このシーンに期待しますか？");
		
		VBox emotionBox = new VBox();
		emotionBox.setSpacing(2.0);
		emotionTextArea = new TextArea();
		// A Tab press is consumed so no tab character is typed, and focus moves to the information
		// area. runLater defers the focus change until the current key event has finished. The
		// information area does the reverse, so Tab switches back and forth between the two.
		emotionTextArea.setOnKeyPressed(event -> {
			if (event.getCode() == KeyCode.TAB) {
				Platform.runLater(() -> informationTextArea.requestFocus());
				event.consume();
			}
		});
		emotionTextArea.setWrapText(true);
		emotionTextArea.setMinHeight(80.0);
		emotionTextArea.setPrefHeight(1000.0);
		emotionTextArea.setPrefWidth(1000.0);
		
		emotionBox.getChildren().addAll(new Label("どのような感情をユーザーに与えたいですか？"), emotionTextArea);
		
		expectPane.addContent(emotionBox);
		
		VBox informationBox = new VBox();
		informationBox.setSpacing(2.0);
		informationTextArea = new TextArea();
		informationTextArea.setOnKeyPressed(event -> {
			if (event.getCode() == KeyCode.TAB) {
				Platform.runLater(() -> emotionTextArea.requestFocus());
                event.consume();
			}
		});
		informationTextArea.setWrapText(true);
		informationTextArea.setMinHeight(80.0);
		informationTextArea.setPrefHeight(1000.0);
		informationTextArea.setPrefWidth(1000.0);
		
		informationBox.getChildren().addAll(new Label("どのような情報をユーザーに与えたいですか？"), informationTextArea);
		
		expectPane.addContent(informationBox);
		
		return root;
	}
	
	@Override
	public void setDirtyListener() {
		// Changing the main type also rebuilds the sub type choices so they match it.
		mainTypeCombo.setOnAction(e -> {
			fireDirty();
			setSubTypeComboOption();
		});
		subTypeCombo.setOnAction(e -> {
			fireDirty();
		});
		emotionTextArea.textProperty().addListener((observable, oldValue, newValue) -> {
			fireDirty();
		});
		informationTextArea.textProperty().addListener((observable, oldValue, newValue) -> {
			fireDirty();
		});
	}
	
	/**
	 * Clears and refills subComboData from the current main type; for example, ADMIRATION leaves
	 * three entries. A value that matches none of the three constants leaves the list as it was,
	 * since the switch has no default.
	 */
	private void setSubTypeComboOption() {
		String mainComboValue = mainTypeCombo.getValue().toString();
		switch (mainComboValue) {
			case DRAMATIC:
				subComboData.clear();
				subComboData.addAll("出会い","別れ", "ラブシーン", "対立、葛藤、ケンカ、勝負", "危機、サスペンス、スリル", "ショック、恐怖、残虐、殺し", "ミステリー、秘密、謎の提示と暴露");
				break;
			case ADMIRATION:
				subComboData.clear();
				subComboData.addAll("アクションシーン", "スペクタルシーン", "美しい情景");
				break;
			case EXPLANATION:
				subComboData.clear();
				subComboData.addAll("時間経過", "お膳立て", "既知な情報の提示", "未知な情報の提示");
				break;
		}
	}
	
	public void load(SceneModel model) {
		setEnable(false);
		this.sceneModel = model;
		// The main type is set and the sub type list rebuilt before the sub type is set, so the
		// stored sub type is chosen among the choices for its own main type.
		mainTypeCombo.setValue(model.getMainType());
		setSubTypeComboOption();
		subTypeCombo.setValue(model.getSubType());
		emotionTextArea.setText(model.getEmotion());
		informationTextArea.setText(model.getInformation());
		setEnable(true);
	}
	
	/**
	 * Writes the controls into the model given to the last load(), so it must follow load(), where
	 * sceneModel is assigned. The changes land on that same model object.
	 */
	public void save() {
		sceneModel.setMainType(mainTypeCombo.getValue());
		sceneModel.setSubType(subTypeCombo.getValue());
		sceneModel.setEmotion(emotionTextArea.getText());
		sceneModel.setInformation(informationTextArea.getText());
	}

}
