/*
 * Builds the overview form for a happening: a scrolling grid with a title, a parent-happening
 * link, start and end date-time boxes, a fixed-height summary, tags and a memo editor. initial()
 * must run first, because it creates every widget that setDirtyListener(), load() and save() use.
 * load() copies the HappeningModel into the widgets. save() writes the widgets back into that same
 * model object, so it needs a prior load(). Tab handlers move focus from title to summary, tags
 * and memo, and the memo editor's observer sends focus back to the title.
 */
package co.weldebex.editor.series.happening;

import co.weldebex.dao.series.happening.HappeningModel;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.GridPane;

import utility.node.LinkModelNode.HappningLinkNode;
import utility.node.common.DateTimeBox;
import utility.node.common.HTML2TextEditor;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;

public class HappeningOverViewPage extends EditorPage {
	/**
	 * Set by load(); save() writes into this same instance rather than creating a new model.
	 */
	private HappeningModel happeningModel;
	private TextField title_field;
	private HappningLinkNode happningLinkNode;
	private DateTimeBox startTimeBox;
	private DateTimeBox endTimeBox;
	private TextArea summaryTextArea;
	private TextField tags_field;
	private HTML2TextEditor htmlEditor;

	public HappeningOverViewPage(IWindow dirtyListener) {
		super(dirtyListener);
	}

	@Override
	public Node initial() {
		// 全体のコンテナ
		ScrollPane scrollPane = new ScrollPane();

		// 作成するコンテナ
		GridPane gridpane = new GridPane();
		// The grid asks for 1150x770, and the ScrollPane lets it scroll when the window is smaller
		// than that.
		scrollPane.setContent(gridpane);

		// コンテナの設定
		gridpane.setPadding(new Insets(10, 10, 10, 10));
		gridpane.setPrefWidth(1150);
		gridpane.setPrefHeight(770);
		gridpane.setHgap(10);
		gridpane.setVgap(10);

		// 出来事名
		gridpane.add(new Label("出来事名："), 0, 0);
		title_field = new TextField();
		// Spans columns 1 to 5 of row 0, as the date, summary, tags and memo rows do; the parent
		// link spans only 3 columns.
		gridpane.add(title_field, 1, 0, 5, 1);
		// Tab is intercepted so focus jumps straight to the summary; runLater defers requestFocus
		// until the key event is handled, and consume stops the default focus traversal.
		title_field.setOnKeyPressed(event -> {
			if (event.getCode() == KeyCode.TAB) {
				Platform.runLater(() -> {
					summaryTextArea.requestFocus();
				});
				event.consume();
			}
		});

		// 親の出来事
		gridpane.add(new Label("親の出来事："), 0, 1);
		happningLinkNode = new HappningLinkNode();
		gridpane.add(happningLinkNode.create(dirtyListener.getSeriesName()), 1, 1, 3, 1);
		// This observer is registered in initial(), not in setDirtyListener(), so link changes
		// reach the window's fireDirty directly.
		happningLinkNode.addObserver(arg -> {
			dirtyListener.fireDirty();
		});

		// 開始日
		gridpane.add(new Label("開始日："), 0, 2);
		startTimeBox = new DateTimeBox(dirtyListener, dirtyListener.getSeriesName(), true, true, false, false, false);
		gridpane.add(startTimeBox.getNode(), 1, 2, 5, 1);

		// 終了日
		gridpane.add(new Label("終了日："), 0, 3);
		endTimeBox = new DateTimeBox(dirtyListener, dirtyListener.getSeriesName(), true, true, false, false, false);
		gridpane.add(endTimeBox.getNode(), 1, 3, 5, 1);

		// 概要
		gridpane.add(new Label("概要："), 0, 4);
		summaryTextArea = new TextArea();
		summaryTextArea.setWrapText(true);
		summaryTextArea.setPrefHeight(80);
		// Min, pref and max are all 80, which pins the summary's height so the grid cannot stretch
		// or squash it.
		summaryTextArea.setMinHeight(80);
		summaryTextArea.setMaxHeight(80);
		gridpane.add(summaryTextArea, 1, 4, 5, 1);
		// Without this handler, Tab in a TextArea inserts a tab character; here it moves focus to
		// the tags field instead.
		summaryTextArea.setOnKeyPressed(event -> {
			if (event.getCode() == KeyCode.TAB) {
				Platform.runLater(() -> {
					tags_field.requestFocus();
				});
				event.consume();
			}
		});

		// タグ
		gridpane.add(new Label("タグ："), 0, 5);
		tags_field = new TextField();
		// A MAX_VALUE preferred width lets the field fill its five-column span.
		tags_field.setPrefWidth(Double.MAX_VALUE);
		gridpane.add(tags_field, 1, 5, 5, 1);
		tags_field.setOnKeyPressed(event -> {
			if (event.getCode() == KeyCode.TAB) {
				Platform.runLater(() -> {
					htmlEditor.requestFocus();
				});
				event.consume();
			}
		});

		// メモ
		gridpane.add(new Label("メモ："), 0, 6);
		htmlEditor = new HTML2TextEditor(dirtyListener);
		gridpane.add(htmlEditor.getNode(), 1, 6, 5, 1);
		// Whenever the memo editor notifies, focus wraps back to the title, which closes the Tab
		// cycle.
		htmlEditor.addObserver(() -> {
			Platform.runLater(() -> {
				title_field.requestFocus();
			});
		});

		return scrollPane;
	}

	@Override
	public void setDirtyListener() {
		// Text listeners fire on every change, including the setText calls in load(); the date
		// boxes and memo editor register their own listeners.
		title_field.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
		summaryTextArea.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
		startTimeBox.setDirtyListener();
		endTimeBox.setDirtyListener();
		tags_field.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
		htmlEditor.setDirtyListener();
	}

	public void load(HappeningModel model) {
		// The page stays disabled while fields are filled, and is re-enabled at the end even if
		// the memo load throws, because that exception is caught.
		setEnable(false);
		happeningModel = model;
		title_field.setText(happeningModel.getTextName());
		happningLinkNode.setFileName(happeningModel.getParentFileName());
		startTimeBox.setDateTime(happeningModel.getStartDate());
		endTimeBox.setDateTime(happeningModel.getEndDate());
		summaryTextArea.setText(happeningModel.getDescription());
		tags_field.setText(happeningModel.getTags());
		// A memo load failure is only printed, so the fields above keep their loaded values.
		try {
			htmlEditor.load(happeningModel.getHtmlFlag(), happeningModel.getOverview());
		} catch (Exception e) {
			e.printStackTrace();
		}
		setEnable(true);
	}

	public void save() {
		// Only updates the in-memory model; nothing here writes it to storage.
		happeningModel.setTextName(title_field.getText());
		happeningModel.setParentFileName(happningLinkNode.getFileName());
		happeningModel.setStartDate(startTimeBox.getDateTime());
		happeningModel.setEndDate(endTimeBox.getDateTime());
		happeningModel.setDescription(summaryTextArea.getText());
		happeningModel.setTags(tags_field.getText());
		// Flag and text are stored as a pair, the same pair load() passes to htmlEditor.load.
		happeningModel.setHtmlFlag(htmlEditor.getFlag());
		happeningModel.setOverview(htmlEditor.getText());
	}

}
