/*
 * Shows three titled text areas in one column, for how a world began, how it ended and its lore,
 * bound to a WorldModel. Like the other editor pages, initial builds the controls, load fills them
 * and keeps the model, setDirtyListener reports edits, and save copies the text back into the kept
 * model. Tab moves focus begins → end → lore and then back to begins.
 */
package co.weldebex.editor.series.world;

import co.weldebex.dao.series.world.WorldModel;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.scene.Node;
import javafx.scene.control.TextArea;
import javafx.scene.input.KeyCode;

import utility.node.common.CustomTitlePane;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;
import utility.node.layout.OneColumnLayout;

public class WorldBeginsPage extends EditorPage {

	/**
	 * Set by load and written by save, so save before any load has no model to write into.
	 */
	private WorldModel worldModel;

	/**
	 * Each area is created by its CustomTitlePane and is placed inside that pane.
	 */
	private TextArea beginsTextArea, endTextArea, loreTextArea;

	public WorldBeginsPage(IWindow parentWindow) {
		super(parentWindow);
	}

	@Override
	public Node initial() {

		OneColumnLayout oneColumnLayout = new OneColumnLayout();

		// 始まり
		CustomTitlePane beginsPane = new CustomTitlePane("始まり");
		oneColumnLayout.addContent(beginsPane);
		beginsPane.setDescription("この世界はどのように始まりましたか？");
		beginsTextArea = beginsPane.createTextArea();
		beginsTextArea.setOnKeyPressed(event -> {
			if(event.getCode() == KeyCode.TAB) {
				// Tab is consumed so no tab character is typed; the focus change runs after the
				// key event through runLater.
				Platform.runLater(() -> endTextArea.requestFocus());
				event.consume();
			}
		});

		// 終わり
		CustomTitlePane endPane = new CustomTitlePane("終わり");
		oneColumnLayout.addContent(endPane);
		endPane.setDescription("この世界はどのように終わりましたか？");
		endTextArea = endPane.createTextArea();
		endTextArea.setOnKeyPressed(event -> {
			if(event.getCode() == KeyCode.TAB) {
				Platform.runLater(() -> loreTextArea.requestFocus());
				event.consume();
			}
		});

		// 伝承
		CustomTitlePane lorePane = new CustomTitlePane("伝承");
		oneColumnLayout.addContent(lorePane);
		lorePane.setDescription("この世界に伝承はありますか？");
		loreTextArea = lorePane.createTextArea();
		loreTextArea.setOnKeyPressed(event -> {
			if(event.getCode() == KeyCode.TAB) {
				// Lore wraps back to the first area, closing the focus cycle.
				Platform.runLater(() -> beginsTextArea.requestFocus());
				event.consume();
			}
		});

		return oneColumnLayout;
	}

	@Override
	public void setDirtyListener() {
		// Any text change fires dirty, including setText in load, so this is meant to be attached
		// after the initial load.
		beginsTextArea.textProperty().addListener((ChangeListener<Object>) (observable, oldValue, newValue) -> {
			fireDirty();
		});
		endTextArea.textProperty().addListener((ChangeListener<Object>) (observable, oldValue, newValue) -> {
			fireDirty();
		});
		loreTextArea.textProperty().addListener((ChangeListener<Object>) (observable, oldValue, newValue) -> {
			fireDirty();
		});
	}

	public void load(WorldModel worldModel) {
		setEnable(false);
		this.worldModel = worldModel;
		beginsTextArea.setText(worldModel.getBeginsTextArea());
		endTextArea.setText(worldModel.getEndTextArea());
		loreTextArea.setText(worldModel.getLoreTextArea());
		setEnable(true);
	}

	public void save() {

		// Writes the area texts into the model instance that load stored.
		worldModel.setBeginsTextArea(beginsTextArea.getText());
		worldModel.setEndTextArea(endTextArea.getText());
		worldModel.setLoreTextArea(loreTextArea.getText());
	}
}
