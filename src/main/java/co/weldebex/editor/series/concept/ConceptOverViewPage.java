/*
 * Builds a scrollable grid page showing a series name, a fixed-height summary area and an
 * HTML-capable note editor for a concept. load fills these from a ConceptModel and a SeriesModel
 * and keeps both models. save writes the summary into both models, and writes the note text and
 * its format flag into the concept model. initial must run before the other methods, because it
 * creates the controls they use.
 */
package co.weldebex.editor.series.concept;

import co.weldebex.dao.series.SeriesModel;
import co.weldebex.dao.series.concept.ConceptModel;

import java.io.FileOutputStream;
import java.nio.channels.FileLock;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.GridPane;

import utility.node.common.HTML2TextEditor;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;

public class ConceptOverViewPage extends EditorPage {

	private ConceptModel conceptModel;
	private SeriesModel seriesModel;

	private Label title_field;
	private TextArea summaryTextArea;
	private HTML2TextEditor htmlEditor;

	private FileOutputStream fos;
	private FileLock lock;

	public ConceptOverViewPage(IWindow w) {
		super(w);
	}

	@Override
	public Node initial() {

		ScrollPane scrollPane = new ScrollPane();
		GridPane root = new GridPane();
		scrollPane.setContent(root);
		root.setPadding(new Insets(10, 10, 10, 10));
		root.setPrefWidth(1150);
		root.setPrefHeight(770);
		root.setHgap(10);
		root.setVgap(10);

		// シリーズ名
		root.add(new Label("シリーズ名："), 0, 0);
		this.title_field = new Label();
		// The name spans columns 1 to 5 of row 0. Because it is a Label, only load changes it and
		// save never reads it back.
		root.add(title_field, 1, 0, 5, 1);

		// 概要の入力
		root.add(new Label("概要："), 0, 1);
		this.summaryTextArea = new TextArea();
		summaryTextArea.setWrapText(true);
		summaryTextArea.setPrefHeight(80);
		// Setting pref, min and max height to the same value pins the summary at 80 pixels however
		// the grid is resized.
		summaryTextArea.setMinHeight(80);
		summaryTextArea.setMaxHeight(80);
		root.add(summaryTextArea, 1, 1, 3, 1);
		// Tab moves focus to the note editor instead of inserting a tab character. runLater defers
		// the focus request until the key event has been handled.
		summaryTextArea.setOnKeyPressed(e -> {
			if (e.getCode() == KeyCode.TAB) {
				Platform.runLater(() -> htmlEditor.requestFocus());
				e.consume();
			}
		});

		// メモ
		root.add(new Label("メモ："), 0, 2);
		// The note editor receives the page's inherited dirtyListener when it is constructed, and
		// its own setDirtyListener is invoked from this page's setDirtyListener.
		this.htmlEditor = new HTML2TextEditor(dirtyListener);
		root.add(htmlEditor.getNode(), 1, 2, 3, 1);
		// Whenever the editor notifies its observers, focus returns to the summary, deferred
		// through runLater.
		htmlEditor.addObserver(() -> Platform.runLater(() -> summaryTextArea.requestFocus()));

		return scrollPane;
	}

	@Override
	public void setDirtyListener() {
		this.summaryTextArea.textProperty().addListener((v, ov, nv) -> fireDirty());
		this.htmlEditor.setDirtyListener();
	}

	public void load(ConceptModel cm, SeriesModel sm) {
		setEnable(false);
		this.conceptModel = cm;
		this.seriesModel = sm;
		this.title_field.setText(sm.getSeriesName());
		this.summaryTextArea.setText(cm.getDescription());
		// A failure while loading the note is only printed. The series name and summary stay
		// filled in, and the page is still re-enabled afterwards.
		try {
			htmlEditor.load(cm.getHtmlFlag(), cm.getNote());
		} catch (Exception e) {
			e.printStackTrace();
		}
		setEnable(true);
	}

	public void save() {
		// The same summary text is stored twice, as the series comment and as the concept
		// description.
		this.seriesModel.setComment(summaryTextArea.getText());
		this.conceptModel.setDescription(summaryTextArea.getText());
		// The flag is saved with the note so that load can hand both back to htmlEditor.load
		// together.
		this.conceptModel.setHtmlFlag(htmlEditor.getFlag());
		this.conceptModel.setNote(htmlEditor.getText());
	}

}
