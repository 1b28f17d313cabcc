package co.weldebex.editor.scenario.completion;

import co.weldebex.dao.scenario.completion.CompletionModel;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.GridPane;

import utility.node.common.HTML2TextEditor;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;

// 完成稿概要ページ
public class CompletionOverViewPage extends EditorPage {

	// 完成稿モデル
	private CompletionModel completionModel;

	// タイトル名入力欄
	private TextField title_field;

	// 完成稿更新種類ラベル
	private Label editing_label;

	// 最終更新日ラベル
	private Label lastUpdatedTime_label;

	// 概要入力欄
	private TextArea commentTextArea;

	// メモ入力欄
	private HTML2TextEditor htmlEditor;

	public CompletionOverViewPage(IWindow window) {
		super(window);
	}

	// 初期
	@Override
	public Node initial() {

		ScrollPane scrollPane = new ScrollPane();

		GridPane grid = new GridPane();
		scrollPane.setContent(grid);

		grid.setPadding(new Insets(10, 10, 10, 10));
		grid.setPrefWidth(1150);
		grid.setPrefHeight(770);
		grid.setHgap(10);
		grid.setVgap(10);

		// 原稿名
		grid.add(new Label("原稿名："), 0, 0);
		title_field = new TextField();
		grid.add(title_field, 1, 0, 5, 1);
		title_field.setOnKeyPressed(event -> {
			if (event.getCode() == KeyCode.TAB) { // If TAB pressed
				Platform.runLater(() -> commentTextArea.requestFocus()); // Wait until the event is triggered (by end of the handle method) and then focus on target
				event.consume(); // Don't add a tab to the text area
			}
		});

		// 更新日
		editing_label = new Label("最終更新日：");
		grid.add(editing_label, 0, 1);
		lastUpdatedTime_label = new Label();
		lastUpdatedTime_label.setMaxWidth(300);
		grid.add(lastUpdatedTime_label, 1, 1);

		// 概要
		grid.add(new Label("概要："), 0, 2);
		commentTextArea = new TextArea();
		commentTextArea.setWrapText(true);
		commentTextArea.setPrefHeight(80);
		commentTextArea.setMinHeight(80);
		commentTextArea.setMaxHeight(80);

		grid.add(commentTextArea, 1, 2, 5, 1);
		commentTextArea.setOnKeyPressed(event -> {
			if (event.getCode() == KeyCode.TAB) { // If TAB pressed
				Platform.runLater(() -> htmlEditor.requestFocus()); // Wait until the event is triggered (by end of the handle method) and then focus on target
				event.consume(); // Don't add a tab to the text area
			}
		});

		// HTML Editor
		grid.add(new Label("メモ："), 0, 3);
		// The memo editor is given dirtyListener when it is built. Its own listeners are attached
		// later in setDirtyListener.
		htmlEditor = new HTML2TextEditor(dirtyListener);
		grid.add(htmlEditor.getNode(), 1, 3, 5, 1);
		// When the memo editor notifies, focus goes back to the title field. This closes the Tab
		// cycle title → summary → memo → title.
		htmlEditor.addObserver(() -> Platform.runLater(() -> title_field.requestFocus()));

		return scrollPane;
	}

	// DirtyListenerの設定
	@Override
	public void setDirtyListener() {

		// タイトル名
		title_field.textProperty().addListener((observable, oldValue, newValue) -> {
			fireDirty();
		});

		// 概要欄
		commentTextArea.textProperty().addListener((observable, oldValue, newValue) -> {
			fireDirty();
		});

		// HTML Editor
		htmlEditor.setDirtyListener();

	}

	// データのロード
	public void load(CompletionModel completionModel) {
		setEnable(false);

		this.completionModel = completionModel;
		title_field.setText(this.completionModel.getTextName());
		// The label shows the model's edit type in place of the default "最終更新日：". A committed
		// draft therefore reads "コミット日：".
		editing_label.setText(this.completionModel.getEditType());
		lastUpdatedTime_label.setText(this.completionModel.getUpdateTime());
		commentTextArea.setText(this.completionModel.getTxtComment());

		try {
			// A memo load failure is only printed. The other fields stay loaded and the page is
			// still enabled.
			htmlEditor.load(completionModel.getHtmlFlag(), completionModel.getOverview());
		} catch (Exception e) {
			e.printStackTrace();
		}

		setEnable(true);
	}

	// データのセーブ
	public void save() {

		// The title becomes the text name, which the editor later uses for the window title, the
		// new tree node and the export name.
		completionModel.setTextName(title_field.getText());

		//最終更新日だけここで更新
		LocalDateTime date = LocalDateTime.now();
		completionModel.setUpdateTime(DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm").format(date));

		completionModel.setTxtComment(commentTextArea.getText());
		completionModel.setHtmlFlag(htmlEditor.getFlag());
		completionModel.setOverview(htmlEditor.getText());
	}
}
