/*
 * Wizard page that shows a read-only path field, filled only through a directory chooser, and
 * enables the wizard's finish button only while that field holds text. A listener on the field's
 * text reruns dialogChanged on each change, so choices made through the button and values set by
 * setWorkspaceDir both update the button.
 */
package co.weldebex.fantasia.wizard;

import java.io.File;

import javafx.geometry.Insets;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.DirectoryChooser;

import utility.wizard.WizardPage;

public class WorkspaceWizardPage extends WizardPage {

	/**
	 * Created anew in getContent, so getWorkspaceDir and setWorkspaceDir need getContent to have
	 * run first.
	 */
	private TextField textField;

	WorkspaceWizardPage(String title) {
		super(title);
	};

	@Override
	public Parent getContent() {
		// VBoxコンテナ
		VBox box = new VBox();
		box.setPadding(new Insets(0, 0, 50, 0));
		box.setSpacing(50);
		// ユーザに入力を促すラベル
		Label label = new Label("シナリオのデータを格納するルートフォルダを選択してください");

		HBox hBox = new HBox();
		hBox.setSpacing(10);
		// テキストフィールド
		textField = new TextField();
		textField.setEditable(false);
		textField.setPrefWidth(400);
		textField.textProperty().addListener((observable, oldValue, newValue) -> dialogChanged());
		// ディレクトリ選択用ボタン
		Button button = new Button("参照");
		button.setOnAction((event) -> {
			DirectoryChooser dirChooser = new DirectoryChooser();
			dirChooser.setTitle("ディレクトリ選択ダイアログ");
			File dir = dirChooser.showDialog(getWizard().getScene().getWindow());
			// Cancelling the chooser returns null, and the current text is kept.
			String dirStr = dir == null ? textField.getText() : dir.getPath();
			textField.setText(dirStr);
		});
		hBox.getChildren().addAll(new Label("ルートフォルダ："), textField, button);

		box.getChildren().addAll(label, hBox);

		// 完了ボタンの状態を更新
		dialogChanged();

		return box;
	}

	private void dialogChanged() {

		if (textField.getText().length() == 0) {
			finishButton.setDisable(true);
		} else if (textField.getText().length() > 0) {
			finishButton.setDisable(false);
		}
	}

	public String getWorkspaceDir() {
		return textField.getText();
	}

	public void setWorkspaceDir(String workspaceDir) {
		textField.setText(workspaceDir);
	}
}
