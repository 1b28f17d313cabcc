/*
 * Shows the draft's main text with speaker names removed in a read-only area, along with a
 * character count and a button that copies the text to the system clipboard. load passes the
 * model's main text through getSerifCut. Every text change refreshes the count and fires dirty.
 * save writes the area's text back as the model's main text.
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

// セリフ名無し完成稿
public class CompletionNonPage extends EditorPage{
	private CompletionModel completionModel;

	private TextArea mainTextArea;
	private Label charCount;
	private Button clipButton;

	public CompletionNonPage(IWindow window) {
		super(window);
	}


	@Override
	public Node initial() {
		OneColumnLayout oneColumnLayout = new OneColumnLayout();

		HBox buttonHBox = new HBox();
		buttonHBox.setAlignment(Pos.CENTER_LEFT);

		charCount = new Label();
		buttonHBox.getChildren().add(charCount);

		Region space = new Region();
		space.setPrefWidth(100);
		buttonHBox.getChildren().add(space);

		clipButton = new Button("テキストをコピー");
		buttonHBox.getChildren().add(clipButton);
		clipButton.setOnAction((e) -> {

			// コピー先のクリップボードの取得
			final Clipboard clipboard = Clipboard.getSystemClipboard();
			final ClipboardContent content = new ClipboardContent();

			// クリップボードに保存するデータに本文を入れる
			content.putString(mainTextArea.getText());

			// クリップボードに設定
			clipboard.setContent(content);

			// 確認ダイアログの作成
			Alert alert = new Alert(Alert.AlertType.INFORMATION);
			alert.setTitle("確認");
			alert.setHeaderText(null);
			alert.setContentText("クリップボードにコピーできました。\n 『 Ctrl ＋ v 』 で貼り付けできます。");


			// The dialog is owned by the page's window and is window-modal, so it blocks only that
			// window. The layout has a scene at this point because the button inside it was
			// clicked.
			alert.initOwner(oneColumnLayout.getScene().getWindow());
			alert.initModality(Modality.WINDOW_MODAL);

			// ダイアログの表示
			alert.showAndWait();
		});
		oneColumnLayout.addContent(buttonHBox);

		mainTextArea = new TextArea();
		mainTextArea.setWrapText(true);
		// The area is read-only, so its text changes only through load.
		mainTextArea.setEditable(false);
		mainTextArea.setPrefHeight(1800);
		oneColumnLayout.addContent(mainTextArea);

		return oneColumnLayout;
	}


	@Override
	public void setDirtyListener() {
		mainTextArea.textProperty().addListener((observable, oldValue, newValue) -> {
			mainStrCount();
			fireDirty();
		});

	}

	public void load(CompletionModel completionModel) {
		setEnable(false);

		// モデルアップデート
		this.completionModel = completionModel;
		mainTextArea.setText(getSerifCut(completionModel.getMainText()));
		mainStrCount();
		setEnable(true);
	}

	// 「//」で始まる行を除き、「の前にあるセリフ名を取り除く
	private String getSerifCut(String string) {

		String destText = "";
		int count = 0;
		// A limit of -1 keeps trailing empty strings, and every kept line gets a "\n" appended, so
		// "A\n" becomes "A\n\n".
		for (String line : string.split("\n", -1)) {
			if (!line.startsWith("//")) {
				// A line is cut only when 「 appears after its first character: "Ann「Hi」" becomes
				// "「Hi」". A line starting with 「 (index 0) or with no 「 (index -1) is kept whole,
				// and lines starting with "//" are dropped.
				if (line.indexOf("「") > 0) {

					count = line.indexOf("「");
					destText += line.substring(count) + "\n";
				}else {
					destText += line + "\n";
				}
			}

		}

		return destText;
	}

	public void save() {
		completionModel.setMainText(mainTextArea.getText());
	}

	// 改行を除いた文字数を表示
	public void mainStrCount() {
		// Only "\n" is removed, and length counts UTF-16 units, so "「Hi」\n" displays "4 文字".
		String text = mainTextArea.getText().replaceAll("\n", "");
		charCount.setText(text.length() + " 文字");
	}
}
