/*
 * Shows three text areas for how a nation began, how it ended and its lore, each in a titled pane
 * stacked in one column. load copies the three texts from a NationModel and keeps that object, and
 * save writes the areas back into it, so save needs a prior load. Tab cycles focus begins, end,
 * lore and back to begins. setDirtyListener is separate from initial so change tracking can start
 * after the first load.
 */
package co.weldebex.editor.series.nation;

import co.weldebex.dao.series.nation.NationModel;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.TextArea;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import utility.node.common.CustomTitlePane;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;
import utility.node.layout.OneColumnLayout;

public class NationBeginsPage extends EditorPage {

	/**
	 * Set by load; save writes into this same object.
	 */
	private NationModel nationModel;

	private TextArea beginsTextArea;
	private TextArea endTextArea;
	private TextArea loreTextArea;

	public NationBeginsPage(IWindow window) {
		super(window);
	}

	@Override
	public Node initial() {
		OneColumnLayout layout = new OneColumnLayout();

		CustomTitlePane beginsPane = new CustomTitlePane("始まり");
		layout.addContent(beginsPane);
		beginsPane.setDescription("この国家はどのように始まりましたか？");
		beginsTextArea = beginsPane.createTextArea();
		// runLater moves focus after the key event is handled, and consume stops a tab character
		// being typed into the area.
		beginsTextArea.setOnKeyPressed(event -> {
			if (event.getCode() == KeyCode.TAB) {
				Platform.runLater(() -> endTextArea.requestFocus());
				event.consume();
			}
		});

		CustomTitlePane endPane = new CustomTitlePane("終わり");
		layout.addContent(endPane);
		endPane.setDescription("この国家はどのように終わりましたか？");
		endTextArea = endPane.createTextArea();
		endTextArea.setOnKeyPressed(event -> {
			if (event.getCode() == KeyCode.TAB) {
				Platform.runLater(() -> loreTextArea.requestFocus());
				event.consume();
			}
		});

		CustomTitlePane lorePane = new CustomTitlePane("伝承");
		layout.addContent(lorePane);
		lorePane.setDescription("この国家に伝承はありますか？");
		loreTextArea = lorePane.createTextArea();
		loreTextArea.setOnKeyPressed(event -> {
			if (event.getCode() == KeyCode.TAB) {
				// Tab from the last area wraps to the first, closing the cycle.
				Platform.runLater(() -> beginsTextArea.requestFocus());
				event.consume();
			}
		});

		return layout;
	}

	@Override
	public void setDirtyListener() {
		// Any text change, including a setText from load once this is attached, fires the dirty
		// state.
		beginsTextArea.textProperty()
				.addListener((observable, oldValue, newValue) -> fireDirty());
		endTextArea.textProperty()
				.addListener((observable, oldValue, newValue) -> fireDirty());
		loreTextArea.textProperty()
				.addListener((observable, oldValue, newValue) -> fireDirty());
	}

	public void load(NationModel nationModel) {
		// Controls are disabled while their text is replaced and enabled again afterwards.
		setEnable(false);
		this.nationModel = nationModel;
		beginsTextArea.setText(nationModel.getBeginsTextArea());
		endTextArea.setText(nationModel.getEndTextArea());
		loreTextArea.setText(nationModel.getLoreTextArea());
		setEnable(true);
	}

	public void save() {
		// Each area maps to the model field of the same name.
		nationModel.setBeginsTextArea(beginsTextArea.getText());
		nationModel.setEndTextArea(endTextArea.getText());
		nationModel.setLoreTextArea(loreTextArea.getText());
	}

}
