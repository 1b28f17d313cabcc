/*
 * Shows and edits a note's title, summary, tags and memo in a scrollable grid. load copies a
 * NoteModel's fields into the controls and keeps that model, and save writes the controls back
 * into the same object, so load must come before save. Dirty listeners are added separately by
 * setDirtyListener, after loading.
 */
package co.weldebex.editor.series.note;

import co.weldebex.dao.series.note.NoteModel;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

import utility.node.common.HTML2TextEditor;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;

public class NoteOverViewPage extends EditorPage {
	private NoteModel noteModel;
	private TextField title_field;
	private TextArea summaryTextArea;
	private TextField tags_field;
	private HTML2TextEditor htmlEditor;

	public NoteOverViewPage(final IWindow _editor) {
		super(_editor);
	}

	@Override
	public Node initial() {
		final ScrollPane scrollPane = new ScrollPane();
		final GridPane gridPane = new GridPane();
		scrollPane.setContent(gridPane);
		gridPane.setPadding(new Insets(10, 10, 10, 10));
		gridPane.setPrefWidth(1150f);
		gridPane.setPrefHeight(770f);
		gridPane.setHgap(10);
		gridPane.setVgap(10);
		// Labels sit in column 0, and each input spans five columns starting at column 1.
		gridPane.add(new Label("ノート名："), 0, 0);
		title_field = new TextField();
		gridPane.add(title_field, 1, 0, 5, 1);
		gridPane.add(new Label("概要："), 0, 1);
		summaryTextArea = new TextArea();
		summaryTextArea.setWrapText(true);
		summaryTextArea.setPrefHeight(80f);
		summaryTextArea.setMinHeight(80f);
		summaryTextArea.setMaxHeight(80f);
		gridPane.add(summaryTextArea, 1, 1, 5, 1);
		gridPane.add(new Label("タグ："), 0, 2);
		tags_field = new TextField();
		// Tags are edited as a single string, and this lets the field stretch across its whole
		// span.
		tags_field.setPrefWidth(Double.MAX_VALUE);
		gridPane.add(tags_field, 1, 2, 5, 1);

		gridPane.add(new Label("メモ："), 0, 3);
		htmlEditor = new HTML2TextEditor(dirtyListener);
		gridPane.add(htmlEditor.getNode(), 1, 3, 5, 1);
		return scrollPane;
	}

	@Override
	public void setDirtyListener() {
		// Every text change in the three fields fires dirty; the memo editor wires its own
		// listener.
		title_field.textProperty().addListener((observable, oldValue, newValue) -> {
			fireDirty();
		});
		summaryTextArea.textProperty().addListener((observable, oldValue, newValue) -> {
			fireDirty();
		});
		tags_field.textProperty().addListener((observable, oldValue, newValue) -> {
			fireDirty();
		});
		htmlEditor.setDirtyListener();
	}

	public void load(final NoteModel noteModel) {
		this.setEnable(false);
		this.noteModel = noteModel;
		title_field.setText(noteModel.getTextName());
		summaryTextArea.setText(noteModel.getDescription());
		tags_field.setText(noteModel.getTags());
		// A failure loading the memo is printed and skipped, so the other fields stay filled and
		// the page is still re-enabled.
		try {
			htmlEditor.load(noteModel.getHtmlFlag(), noteModel.getOverview());
		} catch (final Exception e) {
			e.printStackTrace();
		}
		this.setEnable(true);
	}

	public void save() {
		noteModel.setTextName(title_field.getText());
		noteModel.setDescription(summaryTextArea.getText());
		noteModel.setTags(tags_field.getText());
		// The HTML flag is stored with the text so that load can hand both back to the memo editor
		// together.
		noteModel.setHtmlFlag(htmlEditor.getFlag());
		noteModel.setOverview(htmlEditor.getText());
	}
}
