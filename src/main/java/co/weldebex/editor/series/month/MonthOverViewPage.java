/*
 * Builds the overview tab of a month: a title field, a three-line summary, a tags field and an
 * HTML2TextEditor memo in a scrollable grid. load copies a MonthModel into these controls and
 * keeps that object, and save writes the controls back into it, so load must come before save. Tab
 * moves focus title, summary, tags, memo, and the memo's observer sends it back to the title.
 * initial must run first because the other methods use the controls it creates.
 */
package co.weldebex.editor.series.month;

import co.weldebex.dao.series.month.MonthModel;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;

import utility.node.common.HTML2TextEditor;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;

public class MonthOverViewPage extends EditorPage {

	/**
	 * Set by load and written by save; save before any load has no model to write into.
	 */
	private MonthModel monthModel;

	private TextField title_field;
	private TextArea summaryTextArea;
	private TextField tags_field;
	private HTML2TextEditor htmlEditor;

	public MonthOverViewPage(IWindow window) {
		super(window);
	}

	@Override
	public Node initial() {
		ScrollPane scrollPane = new ScrollPane();
		GridPane grid = new GridPane();
		scrollPane.setContent(grid);
		grid.setPadding(new Insets(10, 10, 10, 10));
		// Preferred size of the grid inside the scroll pane, so scroll bars appear when the window
		// is smaller.
		grid.setPrefWidth(1150);
		grid.setPrefHeight(770);
		grid.setHgap(10);
		grid.setVgap(10);

		grid.add(new Label("月の名："), 0, 0);
		title_field = new TextField();
		grid.add(title_field, 1, 0, 5, 1);
		// runLater moves focus after the current key event is handled, and consume keeps the
		// control's own Tab handling from running.
		title_field.setOnKeyPressed(event -> {
			if (event.getCode() == KeyCode.TAB) {
				Platform.runLater(() -> summaryTextArea.requestFocus());
				event.consume();
			}
		});

		grid.add(new Label("概要："), 0, 1);
		summaryTextArea = new TextArea();
		summaryTextArea.setWrapText(true);
		summaryTextArea.setPrefHeight(80);
		summaryTextArea.setMinHeight(80);
		// Equal preferred, minimum and maximum heights fix the summary at 80 pixels.
		summaryTextArea.setMaxHeight(80);
		grid.add(summaryTextArea, 1, 1, 5, 1);
		summaryTextArea.setOnKeyPressed(event -> {
			if (event.getCode() == KeyCode.TAB) {
				Platform.runLater(() -> tags_field.requestFocus());
				event.consume();
			}
		});

		grid.add(new Label("タグ："), 0, 2);
		tags_field = new TextField();
		// A maximum preferred width lets the tags field fill all five spanned columns.
		tags_field.setPrefWidth(Double.MAX_VALUE);
		grid.add(tags_field, 1, 2, 5, 1);
		tags_field.setOnKeyPressed(event -> {
			if (event.getCode() == KeyCode.TAB) {
				Platform.runLater(() -> htmlEditor.requestFocus());
				event.consume();
			}
		});

		grid.add(new Label("メモ："), 0, 3);
		htmlEditor = new HTML2TextEditor(dirtyListener);
		grid.add(htmlEditor.getNode(), 1, 3, 5, 1);
		// When the memo editor notifies its observers, focus returns to title_field, closing the
		// Tab cycle.
		htmlEditor.addObserver(
				() -> Platform.runLater(() -> title_field.requestFocus()));

		return scrollPane;
	}

	@Override
	public void setDirtyListener() {
		title_field.textProperty()
				.addListener((observable, oldValue, newValue) -> fireDirty());
		summaryTextArea.textProperty()
				.addListener((observable, oldValue, newValue) -> fireDirty());
		tags_field.textProperty()
				.addListener((observable, oldValue, newValue) -> fireDirty());
		// The memo editor attaches its own change listener.
		htmlEditor.setDirtyListener();
	}

	public void load(MonthModel monthModel) {
		// Controls are disabled while filling and re-enabled afterwards even if htmlEditor.load
		// throws, since that exception is only printed.
		setEnable(false);
		this.monthModel = monthModel;
		title_field.setText(monthModel.getTextName());
		summaryTextArea.setText(monthModel.getDescription());
		tags_field.setText(monthModel.getTags());
		try {
			htmlEditor.load(monthModel.getHtmlFlag(), monthModel.getOverview());
		} catch (Exception e) {
			e.printStackTrace();
		}
		setEnable(true);
	}

	public void save() {
		monthModel.setTextName(title_field.getText());
		monthModel.setDescription(summaryTextArea.getText());
		monthModel.setTags(tags_field.getText());
		// Flag and text are stored together so load can pass both back to the memo editor.
		monthModel.setHtmlFlag(htmlEditor.getFlag());
		monthModel.setOverview(htmlEditor.getText());
	}

}
