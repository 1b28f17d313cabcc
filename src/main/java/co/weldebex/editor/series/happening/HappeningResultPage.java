/*
 * Edits a happening's outcome in four text areas: the ending, the change, and an influence pane
 * split into positive and negative rows. initial() creates all four areas, so it must run before
 * setDirtyListener(), load() or save(). Tab cycles focus from ending to change, positive, negative
 * and back to ending. load() fills the areas from the model while the page is disabled, and save()
 * copies them back into the model stored by that load().
 */
package co.weldebex.editor.series.happening;

import co.weldebex.dao.series.happening.HappeningModel;

import javafx.application.Platform;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.HBox;

import utility.node.common.CustomTitlePane;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;
import utility.node.layout.OneColumnLayout;

public class HappeningResultPage extends EditorPage {
	private HappeningModel happeningModel;
	private TextArea endingTextArea;
	private TextArea changeTextArea;
	private TextArea positiveTextArea;
	private TextArea negativeTextArea;

	public HappeningResultPage(IWindow dirtyListener) {
		super(dirtyListener);
	}

	@Override
	public Node initial() {
		// コンテナ
		OneColumnLayout layout = new OneColumnLayout();

		// 結末
		CustomTitlePane pane_do = new CustomTitlePane("結末");
		layout.addContent(pane_do);
		pane_do.setDescription("この出来事の結末はどうなりましたか？");
		endingTextArea = pane_do.createTextArea();
		// Tab is redirected so focus goes to the change area instead of inserting a tab character.
		endingTextArea.setOnKeyPressed(event -> {
			if (event.getCode() == KeyCode.TAB) {
				Platform.runLater(() -> {
					changeTextArea.requestFocus();
				});
				event.consume();
			}
		});

		// 変化
		CustomTitlePane pane_op = new CustomTitlePane("変化");
		layout.addContent(pane_op);
		pane_op.setDescription("この出来事によって何が変わりましたか？");
		changeTextArea = pane_op.createTextArea();
		changeTextArea.setOnKeyPressed(event -> {
			if (event.getCode() == KeyCode.TAB) {
				Platform.runLater(() -> {
					positiveTextArea.requestFocus();
				});
				event.consume();
			}
		});

		// influence TitlePane
		CustomTitlePane pane_in = new CustomTitlePane("影響");
		layout.addContent(pane_in);
		pane_in.setDescription("この出来事は、外部にどのような影響を与えましたか？");
		// Sets 5 px between the positive and negative rows added below.
		pane_in.setSpacing(5);

		// influence positive
		{
			HBox hbox = new HBox();
			pane_in.addContent(hbox);
			// TOP_LEFT keeps each label level with the top edge of its tall text area.
			hbox.setAlignment(Pos.TOP_LEFT);
			hbox.setSpacing(10);
			// positive
			Label label = new Label("プラス面：");
			// Both labels get the same minimum width of 65, so the two text areas line up unless a
			// label needs more room.
			label.setMinWidth(65);
			hbox.getChildren().add(label);

			positiveTextArea = new TextArea();
			// The large preferred sizes make the area ask for most of the row; its final size
			// depends on how the enclosing pane lays it out.
			positiveTextArea.setPrefWidth(1000);
			positiveTextArea.setPrefHeight(1000);
			hbox.getChildren().add(positiveTextArea);
			positiveTextArea.setOnKeyPressed(event -> {
				if (event.getCode() == KeyCode.TAB) {
					Platform.runLater(() -> {
						negativeTextArea.requestFocus();
					});
					event.consume();
				}
			});
		}
		// influence negative
		{
			HBox hbox = new HBox();
			pane_in.addContent(hbox);
			hbox.setAlignment(Pos.TOP_LEFT);
			hbox.setSpacing(10);

			Label label = new Label("マイナス面：");
			label.setMinWidth(65);
			hbox.getChildren().add(label);

			negativeTextArea = new TextArea();
			negativeTextArea.setPrefWidth(1000);
			negativeTextArea.setPrefHeight(1000);
			hbox.getChildren().add(negativeTextArea);
			negativeTextArea.setOnKeyPressed(event -> {
				if (event.getCode() == KeyCode.TAB) {
					Platform.runLater(() -> {
						// Wraps back to the first area, so Tab cycles through all four.
						endingTextArea.requestFocus();
					});
					event.consume();
				}
			});
		}

		return layout;
	}

	@Override
	public void setDirtyListener() {
		// Each of the four areas reports the page as dirty on every text change, including the
		// setText calls in load().
		endingTextArea.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
		changeTextArea.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
		positiveTextArea.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
		negativeTextArea.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
	}

	public void load(HappeningModel model) {
		setEnable(false);
		// load() and save() both rely on this model reference: load() reads it here and save()
		// writes back into it.
		happeningModel = model;
		endingTextArea.setText(happeningModel.getEndingText());
		changeTextArea.setText(happeningModel.getChangeText());
		positiveTextArea.setText(happeningModel.getPositiveText());
		negativeTextArea.setText(happeningModel.getNegativeText());
		setEnable(true);
	}

	public void save() {
		// Writes back in the same order load() reads, one getter/setter pair per area.
		happeningModel.setEndingText(endingTextArea.getText());
		happeningModel.setChangeText(changeTextArea.getText());
		happeningModel.setPositiveText(positiveTextArea.getText());
		happeningModel.setNegativeText(negativeTextArea.getText());
	}

}
