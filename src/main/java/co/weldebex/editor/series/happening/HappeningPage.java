/*
 * Edits two texts of a happening, what happened and the conflict it raised, as titled panes
 * stacked in a one-column layout. initial() creates both text areas, and setDirtyListener(),
 * load() and save() need them, so initial() runs first. Tab in either area moves focus to the
 * other, so focus cycles between the two. save() copies both texts back into the model stored by
 * the last load().
 */
package co.weldebex.editor.series.happening;

import co.weldebex.dao.series.happening.HappeningModel;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.TextArea;
import javafx.scene.input.KeyCode;

import utility.node.common.CustomTitlePane;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;
import utility.node.layout.OneColumnLayout;

public class HappeningPage extends EditorPage {
	private HappeningModel happeningModel;
	private TextArea happeningTextArea;
	private TextArea conflictTextArea;

	public HappeningPage(IWindow dirtyListener) {
		super(dirtyListener);
	}

	@Override
	public Node initial() {
		// コンテナ
		OneColumnLayout layout = new OneColumnLayout();

		// 出来事
		CustomTitlePane pane_do = new CustomTitlePane("出来事");
		layout.addContent(pane_do);
		pane_do.setDescription("どのような出来事ですか？");
		happeningTextArea = pane_do.createTextArea();
		// Tab would otherwise insert a tab character; runLater defers the focus change until this
		// key event is done, and consume drops the keystroke.
		happeningTextArea.setOnKeyPressed(event -> {
			if (event.getCode() == KeyCode.TAB) {
				Platform.runLater(() -> {
					conflictTextArea.requestFocus();
				});
				event.consume();
			}
		});

		// 対立
		CustomTitlePane pane_op = new CustomTitlePane("対立");
		layout.addContent(pane_op);
		pane_op.setDescription("この出来事ではどのような対立が発生しましたか？");
		conflictTextArea = pane_op.createTextArea();
		conflictTextArea.setOnKeyPressed(event -> {
			if (event.getCode() == KeyCode.TAB) {
				Platform.runLater(() -> {
					// Wraps back to the first area, completing the two-field cycle.
					happeningTextArea.requestFocus();
				});
				event.consume();
			}
		});

		return layout;
	}

	@Override
	public void setDirtyListener() {
		// Each edit, and each setText during load(), reports the page as dirty.
		happeningTextArea.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
		conflictTextArea.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
	}

	public void load(HappeningModel model) {
		// Disabled while the texts are replaced, enabled again once both are set.
		setEnable(false);
		happeningModel = model;
		happeningTextArea.setText(happeningModel.getHappeningText());
		conflictTextArea.setText(happeningModel.getConflictText());
		setEnable(true);
	}

	public void save() {
		happeningModel.setHappeningText(happeningTextArea.getText());
		happeningModel.setConflictText(conflictTextArea.getText());
	}

}
