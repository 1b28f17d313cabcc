/*
 * Shows a completion model's main text in a read-only text area, with a live character count that
 * excludes newlines and a button that copies the text to the system clipboard and confirms with a
 * window-modal dialog. initial() creates the controls that every other method uses, so it must run
 * first. load keeps the model reference that save later writes back into. The text listener
 * refreshes the count and fires dirty on each text change.
 */
package co.weldebex.editor.scenario.completion;

import co.weldebex.dao.scenario.completion.CompletionModel;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.stage.Modality;

import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;
import utility.node.layout.OneColumnLayout;

/**
 * 完結編集画面です。
 */
public class CompletionPage extends EditorPage {
	/**
	 * Set by load and written by save, so save needs a prior load.
	 */
	private CompletionModel completionModel; //データモデル

	private TextArea mainTextArea;
	private Label charCount; //文字数カウント部
	private Button clipButton; //クリップボードにコピーするボタン

	public CompletionPage(IWindow owner) {
		super(owner);
	}

	/**
	 * ノードの初期化を行います。
	 * @return ノード
	 */
	@Override
	public Node initial() {
		OneColumnLayout layout = new OneColumnLayout();

		HBox box = new HBox();
		box.setAlignment(Pos.CENTER_LEFT);
		charCount = new Label();
		box.getChildren().add(charCount);

		Region spacer = new Region();
		spacer.setPrefWidth(100);
		box.getChildren().add(spacer);

		clipButton = new Button("テキストをコピー");
		box.getChildren().add(clipButton);
		clipButton.setOnAction(event -> {
			//クリップボードの取得
			Clipboard systemClipboard = Clipboard.getSystemClipboard();
			//コンテンツ作成
			ClipboardContent content = new ClipboardContent();
			// Copies the whole text area content, which the user cannot edit here, so it is always
			// the loaded main text.
			content.putString(mainTextArea.getText());
			//クリップボードにコンテンツを設定
			systemClipboard.setContent(content);

			//情報ダイアログ表示
			Alert alert = new Alert(Alert.AlertType.INFORMATION);
			alert.setTitle("確認");
			// A null header removes the dialog's header area, leaving only the content message.
			alert.setHeaderText(null);
			alert.setContentText("クリップボードにコピーできました。\n 『 Ctrl ＋ v 』 で貼り付けできます。");
			// The owner is looked up when the button is clicked, from the window that shows this
			// layout, so the dialog blocks only that window.
			alert.initOwner(layout.getScene().getWindow());
			alert.initModality(Modality.WINDOW_MODAL);
			alert.showAndWait();
		});

		layout.addContent(box);
		mainTextArea = new TextArea();
		mainTextArea.setWrapText(true);
		// The text is read-only, so the text listener normally fires only when load calls setText.
		mainTextArea.setEditable(false);
		mainTextArea.setPrefHeight(1800);
		layout.addContent(mainTextArea);

		return layout;
	}

	/**
	 * ダーティを発生させるイベントリスナーを設定します。
	 */
	@Override
	public void setDirtyListener() {
		// Any text change updates the count and marks the page dirty.
		mainTextArea.textProperty().addListener((observable, oldValue, newValue) -> {
			mainStrCount();
			fireDirty();
		});
	}

	/**
	 * CompletionModelのデータをページに設定
	 * @param completionModel データモデル
	 */
	public void load(CompletionModel completionModel){
		setEnable(false);

		this.completionModel = completionModel;
		mainTextArea.setText(completionModel.getMainText());
		// Refreshes the count directly, whether or not the dirty listener has been attached yet.
		this.mainStrCount();

		setEnable(true);
	}

	/**
	 * ページのデータをCompletionModelに設定
	 */
	public void save(){
		completionModel.setMainText(mainTextArea.getText());
	}

	/**
	 * 本文の文字数カウント（改行を除く）
	 */
	public void mainStrCount(){
		// Only line feed characters are removed, and length counts UTF-16 units, so "ab\ncd"
		// becomes "abcd" and shows "4 文字".
		String text = this.mainTextArea.getText().replaceAll("\n","");
		String countText = text.length() + " 文字";
		this.charCount.setText(countText);
	}
}
