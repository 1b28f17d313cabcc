/*
 * Builds the feature tab of an epoch: a one-column layout with two titled sections, one holding a
 * text field for the classification criterion and one holding a text area for the epoch's
 * features. Tab in either widget moves focus to the other. load keeps the model reference, and
 * save writes both texts back into that object.
 */
package co.weldebex.editor.series.epochs;

import co.weldebex.dao.series.epochs.EpochsModel;

import javafx.application.Platform;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

import utility.node.common.CustomTitlePane;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;
import utility.node.layout.OneColumnLayout;

/**
 * 時代区分エデイター・特徴ページ
 * 
 */
public class EpochsSpecialPage extends EditorPage {

	// ===============================================================
	// インスタンス変数

	// 編集中のデーターモデル
	private EpochsModel epochsModel;

	// 【ウイジエット】 区分の基準
	private TextField classificationTypeField;

	// 【ウイジエット】 特徴
	private TextArea specialTextArea;

	// ===============================================================
	// コンストラクタ

	/**
	 * 時代区分／　特徴初期化
	 * 
	 * @param window
	 *            IWindow
	 */
	public EpochsSpecialPage(IWindow window) {
		super(window);
	}

	/**
	 * インタフェイスの作成
	 * 
	 * @return Node
	 */
	@Override
	public Node initial() {
		OneColumnLayout layout = new OneColumnLayout();
		// ===============================================================
		// 区分基準
		CustomTitlePane classificationPane = new CustomTitlePane("区分基準");
		layout.addContent(classificationPane);
		classificationPane.setDescription("年代をどのような基準で区分しますか？");
		HBox box = new HBox();
		box.setAlignment(Pos.CENTER_LEFT);
		classificationPane.setContent(box);
		classificationTypeField = new TextField();
		// The criterion field grows to take all the width of the HBox that is left after its
		// label.
		HBox.setHgrow(classificationTypeField, Priority.ALWAYS);
		// Tab is consumed and focus moves to the feature area after the event; this forms a
		// two-widget cycle with the area's handler below.
		classificationTypeField.setOnKeyPressed(e -> {
			if (e.getCode() == KeyCode.TAB) {
				Platform.runLater(() -> {
					this.specialTextArea.requestFocus();
				});
				e.consume();
			}
		});
		box.getChildren().addAll(new Label("区分の基準："), classificationTypeField);
		// ===============================================================
		// 特徴
		CustomTitlePane featurePane = new CustomTitlePane("特徴");
		layout.addContent(featurePane);
		featurePane.setDescription("この時代は、どのような特徴がありますか？");
		// The text area comes from featurePane instead of being created and placed here.
		specialTextArea = featurePane.createTextArea();
		// Without this handler, Tab would insert a tab character in the area; instead, focus
		// returns to the criterion field.
		specialTextArea.setOnKeyPressed(e -> {
			if (e.getCode() == KeyCode.TAB) {
				Platform.runLater(() -> {
					this.classificationTypeField.requestFocus();
				});
				e.consume();
			}
		});
		return layout;
	}

	/**
	 * データが編集された事を監視するリスナーを設定する。
	 */
	@Override
	public void setDirtyListener() {
		// Any text change in either widget marks the editor dirty. The editor calls this only
		// after load, so the initial values are not counted as edits.
		classificationTypeField.textProperty().addListener((observable, oldValue, newValue) -> {
			fireDirty();
		});
		specialTextArea.textProperty().addListener((observable, oldValue, newValue) -> {
			fireDirty();
		});
	}

	/**
	 * データモデル（Model）のデータをウイジエットに表示する
	 * 
	 * @param epochsModel
	 *            データモデル
	 */
	public void load(EpochsModel epochsModel) {
		setEnable(false);
		// The model is shared with EpochsEditor, so save writes into the same object that the
		// editor later persists.
		this.epochsModel = epochsModel;
		this.classificationTypeField.setText(this.epochsModel.getClassification());
		this.specialTextArea.setText(this.epochsModel.getSpecial());
		setEnable(true);
	}

	/**
	 * ウイジェットに入力されたデータをデーターモデルに保存する
	 */
	public void save() {
		// epochsModel is set only by load; calling save before load would throw a
		// NullPointerException.
		this.epochsModel.setClassification(this.classificationTypeField.getText());
		this.epochsModel.setSpecial(this.specialTextArea.getText());
	}
}
