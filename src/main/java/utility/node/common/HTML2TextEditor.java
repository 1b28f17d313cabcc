/*
 * Edits one piece of content either as rich HTML in an HTMLEditor or as plain text in a TextArea,
 * with a drop-down that switches modes and carries the content across. flag records the active
 * mode, and html and lastHtml hold the last markup captured from the editor. A watch on the
 * editor's load worker re-reads that markup after each load, so changes caused by loading are not
 * reported as edits. Tab is intercepted in both editors and handed to the registered observers.
 */
package utility.node.common;

import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.concurrent.Worker;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextArea;
import javafx.scene.input.InputMethodEvent;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.VBox;
import javafx.scene.web.HTMLEditor;
import javafx.scene.web.WebView;

import utility.node.editor.IWindow;

/**
 * HTMLとテキストを切り替えて編集するエディタ
 */
public class HTML2TextEditor {

	private IWindow dirtyListener;

	private VBox mainBox;
	private ComboBox<String> comboBox;
	private HTMLEditor htmlEditor;
	private TextArea textArea;

	/** 編集形式（"HTML" or "TEXT"） */
	private String flag = "HTML";
	/** HTMLの内容 */
	private String html = "";
	/** 変更判定用にHTMLEditorから最後に得た内容 */
	private String lastHtml = "";
	/** ロード中フラグ */
	private boolean loading;
	/** HTMLEditorの読込処理 */
	private Worker<Void> worker;
	/** 読込完了後の内容取得待ち */
	private boolean capturing;
	/** Tabキー押下時の通知先 */
	private List<Runnable> observers = new ArrayList<>();

	public HTML2TextEditor(IWindow dirtyListener) {
		this.dirtyListener = dirtyListener;

		mainBox = new VBox(5);
		comboBox = new ComboBox<>(FXCollections.observableArrayList("HTML", "TEXT"));
		htmlEditor = new HTMLEditor();
		textArea = new TextArea();
		textArea.setWrapText(true);
		mainBox.getChildren().addAll(comboBox, htmlEditor, textArea);

		// Tabキーで通知先へフォーカスを移す
		EventHandler<KeyEvent> tabHandler = event -> {
			if (event.getCode() == KeyCode.TAB) {
				// Consuming Tab keeps the editor from inserting or handling it, so only the
				// observers act on it.
				event.consume();
				observers.forEach(Runnable::run);
			}
		};
		htmlEditor.addEventFilter(KeyEvent.KEY_PRESSED, tabHandler);
		textArea.addEventFilter(KeyEvent.KEY_PRESSED, tabHandler);

		// 読込完了後の内容を変更判定の基準にする
		worker = ((WebView) htmlEditor.lookup(".web-view")).getEngine().getLoadWorker();
		worker.workDoneProperty().addListener((o, ov, nv) -> {
			// A finished load sets capturing at once and reads the markup on a later pulse, so
			// isHtmlLoading stays true until the new baseline is stored.
			if (nv.doubleValue() == worker.getTotalWork()) {
				capturing = true;
				Platform.runLater(() -> {
					lastHtml = htmlEditor.getHtmlText();
					capturing = false;
				});
			}
		});

		setMode("HTML");
	}

	/**
	 * ノードを返す
	 * @return ノード
	 */
	public Node getNode() {
		return mainBox;
	}

	/**
	 * 内容をロードする
	 * @param flag 編集形式（"TEXT"以外はHTML）
	 * @param text 内容
	 */
	public void load(String flag, String text) {
		// The flag stops the TextArea listener from reporting this setText as an edit.
		loading = true;
		if (text == null) text = "";
		if ("TEXT".equals(flag)) {
			setMode("TEXT");
			textArea.setText(text);
		} else {
			setMode("HTML");
			html = lastHtml = text;
			htmlEditor.setHtmlText(text);
		}
		loading = false;
	}

	/**
	 * 編集形式を返す
	 * @return "HTML" or "TEXT"
	 */
	public String getFlag() {
		return flag;
	}

	/**
	 * 内容を返す
	 * @return HTML形式ならHTML、TEXT形式ならテキスト
	 */
	public String getText() {
		// In HTML mode, updateHtml first pulls the latest editor markup into html, and html is
		// what gets returned.
		if (flag.equals("TEXT")) return textArea.getText();
		// 読込中はロードした内容のまま
		if (!isHtmlLoading()) updateHtml();
		return html;
	}

	/**
	 * 編集中のエディタにフォーカスを移す
	 */
	public void requestFocus() {
		if (flag.equals("TEXT")) {
			textArea.requestFocus();
		} else {
			htmlEditor.requestFocus();
		}
	}

	/**
	 * Tabキー押下時の通知先を追加する
	 * @param observer 通知先
	 */
	public void addObserver(Runnable observer) {
		observers.add(observer);
	}

	/**
	 * 変更フラグのリスナーを設定する
	 */
	public void setDirtyListener() {
		// Reading is deferred with runLater so the editor has already applied the key,
		// input-method change or control action before its markup is compared.
		EventHandler<Event> htmlHandler = event -> Platform.runLater(() -> {
			// 読込による変化は編集ではない
			if (!isHtmlLoading() && updateHtml()) dirtyListener.fireDirty();
		});
		htmlEditor.addEventFilter(KeyEvent.KEY_RELEASED, htmlHandler);
		htmlEditor.addEventFilter(InputMethodEvent.INPUT_METHOD_TEXT_CHANGED, htmlHandler);
		htmlEditor.addEventFilter(ActionEvent.ACTION, htmlHandler);

		textArea.textProperty().addListener((o, ov, nv) -> {
			if (!loading) dirtyListener.fireDirty();
		});

		comboBox.valueProperty().addListener((o, ov, nv) -> {
			if (nv.equals(flag)) return;
			if (nv.equals("TEXT")) {
				// Switching to TEXT puts the current HTML markup, tags included, into the TextArea
				// for raw editing.
				textArea.setText(getText());
			} else {
				html = lastHtml = textArea.getText();
				htmlEditor.setHtmlText(html);
			}
			setMode(nv);
			dirtyListener.fireDirty();
		});
	}

	/**
	 * HTMLEditorが内容を読込中か
	 * @return 読込中または読込後の内容取得前ならtrue
	 */
	private boolean isHtmlLoading() {
		return worker.isRunning() || capturing;
	}

	/**
	 * HTMLEditorの内容が変わっていれば取り込む
	 * @return 変わっていればtrue
	 */
	private boolean updateHtml() {
		String now = htmlEditor.getHtmlText();
		// Returns false when the markup equals the last capture, so events that brought no edit do
		// not mark the content dirty.
		if (now.equals(lastHtml)) return false;
		html = lastHtml = now;
		return true;
	}

	/**
	 * 編集形式を切り替える
	 * @param flag "HTML" or "TEXT"
	 */
	private void setMode(String flag) {
		// Assigned before the drop-down value changes, so the drop-down listener finds the value
		// equal to flag and returns without copying content.
		this.flag = flag;
		comboBox.setValue(flag);
		boolean isHtml = flag.equals("HTML");
		htmlEditor.setVisible(isHtml);
		htmlEditor.setManaged(isHtml);
		textArea.setVisible(!isHtml);
		textArea.setManaged(!isHtml);
	}
}
