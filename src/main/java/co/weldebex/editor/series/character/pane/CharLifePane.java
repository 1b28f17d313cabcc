/*
 * Edits a character's life: three titled text areas (public role, family and friends, life alone)
 * and an income field inside the first section. Every text change marks the window dirty through
 * the IWindow passed in. Tab in a text area moves focus in a fixed loop instead of typing a tab:
 * social life to income, personal life to private, private back to social. load() copies a
 * CharLifeModel into the fields, and getModel() builds a new one from them.
 */
package co.weldebex.editor.series.character.pane;

import co.weldebex.dao.series.character.CharLifeModel;

import javafx.application.Platform;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.HBox;

import utility.node.common.CustomTitlePane;
import utility.node.editor.IWindow;
import utility.node.layout.OneColumnLayout;

/**
 * 生活編集
 */
public class CharLifePane extends OneColumnLayout {

	private TextField incomeField;
	private TextArea socialLifeTextArea;
	private TextArea personalLifeTextArea;
	private TextArea privateTextArea;
	
	
	/**
	 * コンストラクタ
	 * @param dirtyListener 
	 */
	public CharLifePane(IWindow dirtyListener) {
		
		// 社会生活
		CustomTitlePane socialLifePane = new CustomTitlePane("社会生活");
		this.addContent(socialLifePane);
		
		socialLifePane.setDescription("このキャラクターの公の立場（仕事や役職など）は？");
		
		socialLifeTextArea = socialLifePane.createTextArea();
		// Fires on every change, including the setText calls made by load().
		socialLifeTextArea.textProperty().addListener((observer, oldValue, newValue)-> {
			dirtyListener.fireDirty();
		});
		// タブ処理（ここでは収入欄へ）
		socialLifeTextArea.setOnKeyPressed(event -> {
			if(event.getCode() == KeyCode.TAB) {
				// Focus is moved in a later pulse so it happens after the key event is finished.
				// Consuming the event stops the TextArea from inserting a tab character.
				Platform.runLater(() -> incomeField.requestFocus());
				event.consume();
			}
		});
		
		// 余白を調整
		socialLifePane.setSpacing(5);
		
		
		// 収入用UI
		HBox incomeBox = new HBox();
		incomeBox.setSpacing(5);
		incomeBox.setAlignment(Pos.CENTER_LEFT);
		
		incomeField = new TextField();
		// The income field has no Tab handler, so Tab from it uses the default focus order.
		incomeField.textProperty().addListener((observer, oldValue, newValue)-> {
				dirtyListener.fireDirty();
			});
		incomeBox.getChildren().addAll(
				new Label("収入："),
				incomeField);
		
		socialLifePane.addContent(incomeBox);
		
		// 私生活
		CustomTitlePane personalLifePane = new CustomTitlePane("私生活");
		this.addContent(personalLifePane);
		
		personalLifePane.setDescription("このキャラクターの家族生活や交友関係は？");
		
		personalLifeTextArea = personalLifePane.createTextArea();
		personalLifeTextArea.textProperty().addListener((observer, oldValue, newValue)-> {
			dirtyListener.fireDirty();
		});
		
		// タブ処理（ここではプライベート欄へ）
		personalLifeTextArea.setOnKeyPressed(event -> {
			if(event.getCode() == KeyCode.TAB) {
				Platform.runLater(() -> privateTextArea.requestFocus());
				event.consume();
			}
		});
		
		
		// プライベート
		CustomTitlePane privatePane = new CustomTitlePane("プライベート");
		this.addContent(privatePane);
		
		privatePane.setDescription("このキャラクターの一人での生活は？");
		
		privateTextArea = privatePane.createTextArea();
		privateTextArea.textProperty().addListener((observer, oldValue, newValue)-> {
			dirtyListener.fireDirty();
		});
		
		// タブ処理（ここでは社会生活欄へ）
		privateTextArea.setOnKeyPressed(event -> {
			if(event.getCode() == KeyCode.TAB) {
				Platform.runLater(() -> socialLifeTextArea.requestFocus());
				event.consume();
			}
		});
		
	}
	

	/**
	 * 編集許可
	 * @param flag
	 */
	public void setEditable(boolean flag) {
		// Both branches set all four fields alike, so no field is left in a different state.
		if (flag) {
			incomeField.setEditable(true);
			socialLifeTextArea.setEditable(true);
			personalLifeTextArea.setEditable(true);
			privateTextArea.setEditable(true);
		} else {
			incomeField.setEditable(false);
			socialLifeTextArea.setEditable(false);
			personalLifeTextArea.setEditable(false);
			privateTextArea.setEditable(false);
		}
	}
	
	/**
	 * ロード
	 * @param model
	 */
	public void load(CharLifeModel model) {
		// A null model leaves the current field contents as they are.
		if(model != null) {
			incomeField.setText(model.getIncome());
			socialLifeTextArea.setText(model.getSocialLife());
			personalLifeTextArea.setText(model.getPersonalLife());
			privateTextArea.setText(model.getPrivateText());
		}
	}
	
	/**
	 * モデルを取得する
	 * @return
	 */
	public CharLifeModel getModel() {
		CharLifeModel model = new CharLifeModel();
		// 入力フィールドの値を設定していく
		model.setUuid("charLifeModel");
		model.setIncome(incomeField.getText());
		model.setSocialLife(socialLifeTextArea.getText());
		model.setPersonalLife(personalLifeTextArea.getText());
		model.setPrivateText(privateTextArea.getText());
		
		return model;
	}
	
}
