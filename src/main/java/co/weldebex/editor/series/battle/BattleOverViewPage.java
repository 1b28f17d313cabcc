/*
 * Builds the battle overview form as a grid of four labelled inputs: name, description, tags and
 * an HTML memo editor. Tab moves focus from name to description to tags to the memo, and the
 * memo's observer sends focus back to the name, forming a cycle. load fills the inputs from a
 * model and keeps a reference to it; save writes the inputs back into that same object. initial
 * must run before setDirtyListener, load or save, because it creates the controls they use, and
 * save also needs a prior load.
 */
package co.weldebex.editor.series.battle;

import co.weldebex.dao.series.battle.BattleModel;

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

public class BattleOverViewPage extends EditorPage {
	/**
	 * Model from the last load; save mutates it in place.
	 */
	private BattleModel battleModel;
	private TextField title_field;
	private TextArea summaryTextArea;
	private TextField tags_field;
	private HTML2TextEditor htmlEditor;
	
	public BattleOverViewPage(IWindow window) {
		super(window);
	}
	
	@Override
	public Node initial() {
		ScrollPane scrollPane  = new ScrollPane();
		GridPane grid = new GridPane();
		scrollPane.setContent(grid);
		grid.setPadding(new Insets(10, 10, 10, 10));
		grid.setPrefWidth(1150);
		grid.setPrefHeight(770);
		grid.setHgap(10);
		grid.setVgap(10);
		{
			grid.add(new Label("戦争名："), 0, 0);
			title_field = new TextField();
			// Inputs start at column 1 and span five columns; labels stay in column 0.
			grid.add(title_field, 1, 0, 5, 1);
			title_field.setOnKeyPressed(event -> {
				if (event.getCode() == KeyCode.TAB) {
					// Focus moves in a later pulse, after this key event is done, and consuming
					// the event keeps the control's own Tab handling from also running.
					Platform.runLater(() -> summaryTextArea.requestFocus());
			        event.consume(); 
			    }
			});
		}
		{// 説明
			grid.add(new Label("説明："), 0, 1);
			summaryTextArea = new TextArea();
			summaryTextArea.setWrapText(true);
			summaryTextArea.setPrefHeight(80);
			summaryTextArea.setMinHeight(80);
			summaryTextArea.setMaxHeight(80);
			grid.add(summaryTextArea, 1, 1, 5, 1);
			summaryTextArea.setOnKeyPressed(event -> {
				if (event.getCode() == KeyCode.TAB) {
					Platform.runLater(() -> tags_field.requestFocus());
			        event.consume(); 
			    }
			});
		}
		{
			grid.add(new Label("タグ："), 0, 2);
			tags_field = new TextField();
			tags_field.setPrefWidth(Double.MAX_VALUE);
			grid.add(tags_field, 1, 2, 5, 1);
			tags_field.setOnKeyPressed(event -> {
				if (event.getCode() == KeyCode.TAB) {
					Platform.runLater(() -> htmlEditor.requestFocus());
			        event.consume(); 
			    }
			});
		}
		{// メモ
			grid.add(new Label("メモ："), 0, 3);
			// The memo editor gets the page's dirtyListener at construction, separately from the
			// listeners added in setDirtyListener.
			htmlEditor = new HTML2TextEditor(dirtyListener);
			grid.add(htmlEditor.getNode(), 1, 3, 5, 1);
			// The memo editor's observer sends focus back to the name field, closing the Tab
			// cycle.
			htmlEditor.addObserver(() -> Platform.runLater(() -> title_field.requestFocus()));
		}
		return scrollPane;
	}

	@Override
	public void setDirtyListener() {
		title_field.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
		summaryTextArea.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
		tags_field.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
		// The memo editor attaches its own change tracking; the three text properties above each
		// fire dirty on any edit.
		htmlEditor.setDirtyListener();
	}

	public void load(BattleModel battleModel) {
		// The field updates are wrapped in setEnable(false) and setEnable(true).
		setEnable(false);
		this.battleModel = battleModel;
		title_field.setText(battleModel.getTextName());
		summaryTextArea.setText(battleModel.getDescription());
		tags_field.setText(battleModel.getTags());
		// A memo load failure is only printed; the other fields keep their values and
		// setEnable(true) still runs.
		try {
			htmlEditor.load(battleModel.getHtmlFlag(), battleModel.getOverview());
		} catch (Exception e) {
			e.printStackTrace();
		}
		setEnable(true);
	}

	public void save() {
		battleModel.setTextName(title_field.getText());
		battleModel.setDescription(summaryTextArea.getText());
		battleModel.setTags(tags_field.getText());
		// The flag and text are taken together from the memo editor, matching the pair passed to
		// its load.
		battleModel.setHtmlFlag(htmlEditor.getFlag());
		battleModel.setOverview(htmlEditor.getText());
	}
}
