/*
 * Form for a map's name, summary, tags and HTML-or-text memo, laid out in a scrollable grid. Tab
 * handlers move focus from title to summary, then tags, then memo, and the memo editor's observer
 * sends focus back to the title. load copies model fields into the controls and keeps the model
 * reference. save writes the controls back into that same object. Dirty listeners are attached
 * separately, so when they are added after load, the initial filling does not mark the page dirty.
 */
package co.weldebex.editor.scenario.map;

import co.weldebex.dao.scenario.map.MapModel;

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

/**
 * マップ＆セリフの概要編集画面です。
 */
public class MapOverViewPage extends EditorPage {
	private MapModel mapModel; //データモデル

	private TextField title_field;
	private TextArea summaryTextArea;
	private TextField tags_field;
	private HTML2TextEditor htmlEditor;

	public MapOverViewPage(IWindow owner) {
		super(owner);
	}

	/**
	 * ノードの初期化を行います。
	 * @return ノード
	 */
	@Override
	public Node initial() {
		ScrollPane scrollPane = new ScrollPane();

		GridPane gridPane = new GridPane();
		scrollPane.setContent(gridPane);
		gridPane.setPadding(new Insets(10, 10, 10, 10));
		gridPane.setPrefWidth(1150);
		gridPane.setPrefHeight(770);
		gridPane.setHgap(10);
		gridPane.setVgap(10);

		gridPane.add(new Label("マップ名："), 0, 0);
		this.title_field = new TextField();
		// Spans five columns of one row, beside the label in column 0; the other fields below use
		// the same span.
		gridPane.add(title_field, 1, 0, 5, 1);
		this.title_field.setOnKeyPressed(event -> {
			if (event.getCode() == KeyCode.TAB) {
				// runLater moves focus after the current key event has been handled rather than
				// during it.
				Platform.runLater(() -> summaryTextArea.requestFocus());
			}
		});
		gridPane.add(new Label("概要："), 0, 1);
		this.summaryTextArea = new TextArea();
		this.summaryTextArea.setWrapText(true);
		this.summaryTextArea.setPrefHeight(80);
		this.summaryTextArea.setMinHeight(80);
		// Equal min, pref and max heights fix the summary at 80 pixels.
		this.summaryTextArea.setMaxHeight(80);
		gridPane.add(summaryTextArea, 1, 1, 5, 1);
		this.summaryTextArea.setOnKeyPressed(event -> {
			if (event.getCode() == KeyCode.TAB) {
				Platform.runLater(() -> tags_field.requestFocus());
			}
		});
		gridPane.add(new Label("タグ："), 0, 2);
		this.tags_field = new TextField();
		// MAX_VALUE lets the tags field widen to fill its cells.
		tags_field.setPrefWidth(Double.MAX_VALUE);
		gridPane.add(tags_field, 1, 2, 5, 1);
		tags_field.setOnKeyPressed(event -> {
			if (event.getCode() == KeyCode.TAB) {
				Platform.runLater(() -> htmlEditor.requestFocus());
			}
		});
		gridPane.add(new Label("メモ："), 0, 3);
		// Gets the page's dirty listener, so memo edits can mark the page dirty.
		htmlEditor = new HTML2TextEditor(dirtyListener);
		gridPane.add(htmlEditor.getNode(), 1, 3, 5, 1);
		// When the memo editor notifies its observers, focus returns to the title, closing the Tab
		// cycle.
		htmlEditor.addObserver(() -> Platform.runLater(() -> title_field.requestFocus()));

		return scrollPane;
	}

	/**
	 * ダーティを発生させるイベントリスナーを設定します。
	 */
	@Override
	public void setDirtyListener() {
		this.title_field.textProperty().addListener((observable, oldValue, newValue) -> {
			fireDirty();
		});
		this.summaryTextArea.textProperty().addListener((observable, oldValue, newValue) -> {
			fireDirty();
		});
		this.tags_field.textProperty().addListener((observable, oldValue, newValue) -> {
			fireDirty();
		});
		// The memo editor attaches its own dirty listeners.
		this.htmlEditor.setDirtyListener();
	}

	/**
	 * MapModelのデータをページに設定
	 * @param model データモデル
	 */
	public void load(MapModel model){
		setEnable(false);

		this.mapModel = model;
		this.title_field.setText(mapModel.getTextName());
		this.summaryTextArea.setText(mapModel.getDescription());
		this.tags_field.setText(mapModel.getTags());
		try {
			// A failure loading the memo is printed and swallowed, so the other fields stay loaded
			// and the page is still re-enabled.
			this.htmlEditor.load(mapModel.getHtmlFlag(), mapModel.getOverview());
		} catch (Exception e) {
			e.printStackTrace();
		}

		setEnable(true);
	}

	/**
	 * ページのデータをMapModelに設定
	 */
	public void save(){
		mapModel.setTextName(title_field.getText());
		mapModel.setDescription(summaryTextArea.getText());
		mapModel.setTags(tags_field.getText());
		// The flag is saved with the text so load can hand both back to the memo editor.
		mapModel.setHtmlFlag(htmlEditor.getFlag());
		mapModel.setOverview(htmlEditor.getText());
	}


}
