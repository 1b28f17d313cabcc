/*
 * Builds the summary page of a place, with its name, short description, tags and a memo held by an
 * HTML2TextEditor, laid out in a grid and tied to a PlaceModel. Tab handlers move focus in a fixed
 * loop from name to description to tags to memo, and a notification from the memo returns focus to
 * the name. load copies the model into the controls, and save copies them back into that same
 * model object.
 */
package co.weldebex.editor.series.place;

import co.weldebex.dao.series.place.PlaceModel;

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

public class PlaceOverViewPage extends EditorPage {

	private PlaceModel placeModel;
	private TextField title_field;
	private TextArea summaryTextArea;
	private TextField tags_field;
	private HTML2TextEditor htmlEditor;

	public PlaceOverViewPage(IWindow window) {
		super(window);
	}

	/**
	 * ページの内容を作成する。
	 *
	 * @return ContentPane
	 */
	@Override
	public Node initial() {
		ScrollPane scrollPane = new ScrollPane();
		GridPane grid = new GridPane();
		scrollPane.setContent(grid);
		grid.setPadding(new Insets(10.0, 10.0, 10.0, 10.0));
		grid.setPrefWidth(1150.0);
		grid.setPrefHeight(770.0);
		grid.setHgap(10.0);
		grid.setVgap(10.0);

		// These counters track the next grid cell. Each row puts its label in column 0 and its
		// control in column 1 spanning five columns, then moves down one row, so the four rows
		// fill rows 0 to 3.
		int posHorizontal = 0;
		int posVertical = 0;

		// 場所名
		Label titleLabel = new Label("場所名：");
		grid.add(titleLabel, posHorizontal++, posVertical);

		title_field = new TextField();
		grid.add(title_field, posHorizontal, posVertical++, 5, 1);

		// title_field からTabキーを押すとsummaryTextAreaへ
		title_field.setOnKeyPressed(event -> {
			// Tab is consumed so the default focus traversal does not run, and the focus request
			// is queued with runLater so it happens after this key event has been handled.
			if (event.getCode() == KeyCode.TAB) {
				Platform.runLater(() -> summaryTextArea.requestFocus());
				event.consume();
			}
		});

		posHorizontal = 0;

		// 概要
		Label summaryLabel = new Label("概要：");
		grid.add(summaryLabel, posHorizontal++, posVertical);

		summaryTextArea = new TextArea();
		summaryTextArea.setWrapText(true);
		summaryTextArea.setPrefHeight(80.0);
		summaryTextArea.setMinHeight(80.0);
		summaryTextArea.setMaxHeight(80.0);
		grid.add(summaryTextArea, posHorizontal, posVertical++, 5, 1);

		// summaryTextAreaからTabキーを押すとtags_fieldへ
		summaryTextArea.setOnKeyPressed(event -> {
			// This uses the same pattern as the name field and continues the chain to the tags
			// field.
			if (event.getCode() == KeyCode.TAB) {
				Platform.runLater(() -> tags_field.requestFocus());
				event.consume();
			}
		});

		posHorizontal = 0;

		// タグ
		Label tagsLabel = new Label("タグ：");
		grid.add(tagsLabel, posHorizontal++, posVertical);

		tags_field = new TextField();
		tags_field.setPrefWidth(Double.MAX_VALUE);
		grid.add(tags_field, posHorizontal, posVertical++, 5, 1);

		// タグ から Tabキーを押すとHTML Editorへ
		tags_field.setOnKeyPressed(event -> {
			if (event.getCode() == KeyCode.TAB) {
				Platform.runLater(() -> htmlEditor.requestFocus());
				event.consume();
			}
		});

		posHorizontal = 0;

		// メモ
		Label htmlFlagLabel = new Label("メモ：");
		grid.add(htmlFlagLabel, posHorizontal++, posVertical);

		// The memo editor receives the page's dirtyListener when it is built, and its own
		// setDirtyListener is called together with the other fields.
		htmlEditor = new HTML2TextEditor(dirtyListener);
		grid.add(htmlEditor.getNode(), posHorizontal, posVertical++, 5, 1);

		// htmlEditorからの通知でタイトルへ戻る
		htmlEditor.addObserver(
				() -> Platform.runLater(() -> title_field.requestFocus()));

		return scrollPane;
	}

	@Override
	public void setDirtyListener() {
		title_field.textProperty().addListener(
				(observable, oldValue, newValue) -> fireDirty());
		summaryTextArea.textProperty().addListener(
				(observable, oldValue, newValue) -> fireDirty());
		tags_field.textProperty().addListener(
				(observable, oldValue, newValue) -> fireDirty());
		htmlEditor.setDirtyListener();
	}

	public void load(PlaceModel placeModel) {
		setEnable(false);
		this.placeModel = placeModel;
		// The name field shows the model's text name, which save writes back as the place name.
		title_field.setText(placeModel.getTextName());
		summaryTextArea.setText(placeModel.getDescription());
		tags_field.setText(placeModel.getTags());
		// A failure while loading the memo is only printed, so the other fields keep their loaded
		// values and setEnable(true) still runs.
		try {
			htmlEditor.load(placeModel.getHtmlFlag(), placeModel.getOverview());
		} catch (Exception e) {
			e.printStackTrace();
		}
		setEnable(true);
	}

	public void save() {
		placeModel.setTextName(title_field.getText());
		placeModel.setDescription(summaryTextArea.getText());
		placeModel.setTags(tags_field.getText());
		// The flag and the memo text are both read from the memo editor, so they are stored as the
		// same pair that load handed it.
		placeModel.setHtmlFlag(htmlEditor.getFlag());
		placeModel.setOverview(htmlEditor.getText());
	}
}
