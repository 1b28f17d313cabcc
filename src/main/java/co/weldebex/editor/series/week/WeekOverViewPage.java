/*
 * Builds the week overview tab as a grid with a name field, a fixed-height summary area, a tags
 * field and an HTML/text memo editor. initial creates the controls, load fills them from a
 * WeekModel and keeps that instance, and setDirtyListener hooks change notifications. save writes
 * the control values back into the same instance. Tab moves focus name → summary → tags → memo,
 * and the memo editor's observer returns focus to the name field.
 */
package co.weldebex.editor.series.week;

import co.weldebex.dao.series.week.WeekModel;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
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

public class WeekOverViewPage extends EditorPage {
	/**
	 * Set by load; save writes into this same instance, so load must be called before save.
	 */
	private WeekModel weekModel;

	private TextField title_field;
	private TextArea summaryTextArea;
	private TextField tags_field;
	private HTML2TextEditor htmlEditor;

	public WeekOverViewPage(IWindow parentWindow) {
		super(parentWindow);
	}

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

		Label tanto_label = new Label("曜日名：");
		grid.add(tanto_label, 0, 0);
		title_field = new TextField();
		grid.add(title_field, 1, 0, 5, 1);
		title_field.setOnKeyPressed(event -> {
			if(event.getCode() == KeyCode.TAB) {
				// Tab is consumed so the field's default handling does not run; the focus change
				// is queued with runLater to run after the key event finishes.
				Platform.runLater(() -> summaryTextArea.requestFocus());
				event.consume();
			}
		});

		Label summary_label = new Label("概要：");
		grid.add(summary_label, 0, 1);
		summaryTextArea = new TextArea();
		summaryTextArea.setWrapText(true);
		// Equal preferred, minimum and maximum heights pin the summary area at 80 pixels inside
		// the grid.
		summaryTextArea.setPrefHeight(80);
		summaryTextArea.setMinHeight(80);
		summaryTextArea.setMaxHeight(80);
		grid.add(summaryTextArea, 1, 1, 5, 1);
		summaryTextArea.setOnKeyPressed(event -> {
			if(event.getCode() == KeyCode.TAB) {
				Platform.runLater(() -> tags_field.requestFocus());
				// Consuming Tab here also stops the TextArea from inserting a tab character into
				// the summary.
				event.consume();
			}
		});

		Label tags_label = new Label("タグ：");
		grid.add(tags_label, 0, 2);
		tags_field = new TextField();
		tags_field.setPrefWidth(Double.MAX_VALUE); // 幅を最大に
		grid.add(tags_field, 1, 2, 5, 1);
		tags_field.setOnKeyPressed(event -> {
			if(event.getCode() == KeyCode.TAB) {
				Platform.runLater(() -> htmlEditor.requestFocus());
				event.consume();
			}
		});

		Label memo_label = new Label("メモ：");
		grid.add(memo_label, 0, 3);
		// The memo editor receives the page's dirtyListener at construction; its own
		// setDirtyListener is called later from this page's setDirtyListener.
		htmlEditor = new HTML2TextEditor(dirtyListener);
		grid.add(htmlEditor.getNode(), 1, 3, 5, 1);
		htmlEditor.addObserver(() -> Platform.runLater(() -> title_field.requestFocus()));

		return scrollPane;
	}

	@Override
	public void setDirtyListener() {
		// These listeners fire on every text change, including setText in load, so they are
		// attached only after the first load.
		title_field.textProperty().addListener((ChangeListener<Object>) (observable, oldValue, newValue) -> {
			fireDirty();
		});
		summaryTextArea.textProperty().addListener((ChangeListener<Object>) (observable, oldValue, newValue) -> {
			fireDirty();
		});
		tags_field.textProperty().addListener((ChangeListener<Object>) (observable, oldValue, newValue) -> {
			fireDirty();
		});
		htmlEditor.setDirtyListener();
	}

	public void load(WeekModel weekModel) {
		setEnable(false);
		this.weekModel = weekModel;
		title_field.setText(weekModel.getTextName());
		summaryTextArea.setText(weekModel.getDescription());
		tags_field.setText(weekModel.getTags());
		try{
			// A memo load failure is printed and skipped; the other fields keep their loaded
			// values and setEnable(true) still runs.
			htmlEditor.load(weekModel.getHtmlFlag(), weekModel.getOverview());
		} catch (Exception e) {
			e.printStackTrace();
		}
		setEnable(true);
	}

	public void save() {
		weekModel.setTextName(title_field.getText());
		weekModel.setDescription(summaryTextArea.getText());
		weekModel.setTags(tags_field.getText());
		// The flag and the text are stored together so that load can later reopen the memo in the
		// same mode.
		weekModel.setHtmlFlag(htmlEditor.getFlag());
		weekModel.setOverview(htmlEditor.getText());
	}
}
