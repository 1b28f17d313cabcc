/*
 * Builds the overview tab of the series plot editor: a name field, a theme link, a fixed-height
 * summary, a tags field and a memo editor, all in a scrollable grid. load copies the given model's
 * fields into these controls with the page disabled. save writes them back into that same model
 * object, so the editor's later file save picks up the edits. Tab in the summary and tags fields
 * moves focus to the next control, and the memo editor's observer sends focus back to the name
 * field.
 */
package co.weldebex.editor.series.plot;

import co.weldebex.dao.series.plot.SeriesPlotModel;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.GridPane;

import utility.node.LinkModelNode.ThemeLinkNode;
import utility.node.common.HTML2TextEditor;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;

public class SeriesplotOverViewPage extends EditorPage {

	private SeriesPlotModel seriesPlotModel;

	private TextField title_field;
	private ThemeLinkNode themeLinkNode;
	private TextArea summaryTextArea;
	private TextField tags_field;
	private HTML2TextEditor htmlEditor;

	public SeriesplotOverViewPage(IWindow window) {
		super(window);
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

		grid.add(new Label("シリーズプロット名："), 0, 0);
		title_field = new TextField();
		grid.add(title_field, 1, 0, 5, 1);

		grid.add(new Label("テーマ："), 0, 1);
		themeLinkNode = new ThemeLinkNode();
		themeLinkNode = new ThemeLinkNode();
		Node aLinkNode = themeLinkNode.create(dirtyListener.getSeriesName());
		// The theme link has no text property, so a theme change calls fireDirty directly instead
		// of going through setDirtyListener.
		themeLinkNode.addObserver(arg -> {
			dirtyListener.fireDirty();
		});

		grid.add(aLinkNode, 1, 1, 3, 1);

		grid.add(new Label("概要："), 0, 2);
		summaryTextArea = new TextArea();
		summaryTextArea.setWrapText(true);
		summaryTextArea.setPrefHeight(80);
		summaryTextArea.setMinHeight(80);
		summaryTextArea.setMaxHeight(80);
		grid.add(summaryTextArea, 1, 2, 5, 1);
		// Consuming Tab keeps it from reaching the TextArea, which would otherwise insert a tab
		// character. runLater moves focus to the tags field after the key event finishes.
		summaryTextArea.setOnKeyPressed(event -> {
			if (event.getCode() == KeyCode.TAB) {
				Platform.runLater(() -> tags_field.requestFocus());
				event.consume();
			}
		});

		grid.add(new Label("タグ："), 0, 3);
		tags_field = new TextField();
		tags_field.setPrefWidth(Double.MAX_VALUE);
		grid.add(tags_field, 1, 3, 5, 1);
		tags_field.setOnKeyPressed(event -> {
			if (event.getCode() == KeyCode.TAB) {
				Platform.runLater(() -> htmlEditor.requestFocus());
				event.consume();
			}
		});

		grid.add(new Label("メモ："), 0, 4);
		htmlEditor = new HTML2TextEditor(dirtyListener);
		grid.add(htmlEditor.getNode(), 1, 4, 5, 1);
		// When the memo editor notifies, focus returns to the name field, which closes the Tab
		// cycle.
		htmlEditor.addObserver(() -> {
			Platform.runLater(() -> title_field.requestFocus());
		});

		return scrollPane;
	}

	@Override
	public void setDirtyListener() {
		// These listeners fire on any text change, including later load calls such as an import,
		// which then also mark the page dirty.
		title_field.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
		summaryTextArea.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
		tags_field.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
		htmlEditor.setDirtyListener();
	}

	public void load(SeriesPlotModel seriesPlotModel) {
		// The controls are disabled while being filled and re-enabled at the end.
		setEnable(false);
		this.seriesPlotModel = seriesPlotModel;
		title_field.setText(seriesPlotModel.getTextName());
		themeLinkNode.setFileName(seriesPlotModel.getThemeFileName());
		summaryTextArea.setText(seriesPlotModel.getDescription());
		tags_field.setText(seriesPlotModel.getTags());
		try {
			// A failure here is only printed. The memo keeps its previous content and the page is
			// still re-enabled.
			htmlEditor.load(seriesPlotModel.getHtmlFlag(), seriesPlotModel.getOverview());
		} catch (Exception e) {
			e.printStackTrace();
		}
		setEnable(true);
	}

	public void save() {
		// save writes into the model from the last load call, so load must run before save.
		seriesPlotModel.setTextName(title_field.getText());
		seriesPlotModel.setThemeFileName(themeLinkNode.getFileName());
		seriesPlotModel.setDescription(summaryTextArea.getText());
		seriesPlotModel.setTags(tags_field.getText());
		// The flag and the text are stored together so the saved overview keeps the format it was
		// edited in.
		seriesPlotModel.setHtmlFlag(htmlEditor.getFlag());
		seriesPlotModel.setOverview(htmlEditor.getText());
	}

}
