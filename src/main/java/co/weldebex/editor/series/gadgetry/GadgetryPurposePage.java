/*
 * Edits how an item works, namely the effect, source and compensation text of a GadgetryModel, as
 * three titled text areas stacked in one column. initial creates the areas and is required before
 * setDirtyListener, load or save. load shows a model's values and remembers the model, and save
 * writes the areas back into that remembered model. Calling save before any load would therefore
 * dereference a null model. Tab cycles focus from effect to source to compensation and back to
 * effect.
 */
package co.weldebex.editor.series.gadgetry;

import co.weldebex.dao.series.gadgetry.GadgetryModel;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.TextArea;
import javafx.scene.input.KeyCode;

import utility.node.common.CustomTitlePane;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;
import utility.node.layout.OneColumnLayout;

public class GadgetryPurposePage extends EditorPage {
	
	private GadgetryModel gadgetryModel;
	
	private TextArea effectTextArea;
	private TextArea sourceTextArea;
	private TextArea compensationTextArea;
	
	public GadgetryPurposePage(IWindow window) {
		super(window);
	}
	
	@Override
	public Node initial() {
		OneColumnLayout layout = new OneColumnLayout();
		
		CustomTitlePane effectPane = new CustomTitlePane("効果");
		layout.addContent(effectPane);
		effectPane.setDescription("このアイテムはどのような効果を持っていますか？");
		effectTextArea = effectPane.createTextArea();
		// The focus change is queued with Platform.runLater so it happens after this key event is
		// done. Consuming the event keeps the Tab press from going any further.
		effectTextArea.setOnKeyPressed(event -> {
			if(event.getCode() == KeyCode.TAB) {
				Platform.runLater(() -> sourceTextArea.requestFocus());
				event.consume();
			}
		});
		
		CustomTitlePane sourcePane = new CustomTitlePane("源泉");
		layout.addContent(sourcePane);
		sourcePane.setDescription("効果を生み出している源泉はありますか？");
		sourceTextArea = sourcePane.createTextArea();
		sourceTextArea.setOnKeyPressed(event -> {
			if(event.getCode() == KeyCode.TAB) {
				Platform.runLater(() -> compensationTextArea.requestFocus());
				event.consume();
			}
		});
		
		CustomTitlePane compensationPane = new CustomTitlePane("発動方法／代償");
		layout.addContent(compensationPane);
		compensationPane.setDescription("アイテムを利用するための方法や条件、代償は何ですか？");
		compensationTextArea = compensationPane.createTextArea();
		compensationTextArea.setOnKeyPressed(event -> {
			if(event.getCode() == KeyCode.TAB) {
				// Focus wraps to the first area, so Tab never leaves this page's three areas.
				Platform.runLater(() -> effectTextArea.requestFocus());
				event.consume();
			}
		});
		
		return layout;
	}
	
	@Override
	public void setDirtyListener() {
		// Each listener fires on any change, so the setText calls in load also raise it.
		effectTextArea.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
		sourceTextArea.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
		compensationTextArea.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
	}
	
	public void load(GadgetryModel gadgetryModel) {
		setEnable(false);
		// save writes into this stored model rather than into a fresh one.
		this.gadgetryModel = gadgetryModel;
		effectTextArea.setText(gadgetryModel.getEffect());
		sourceTextArea.setText(gadgetryModel.getSource());
		compensationTextArea.setText(gadgetryModel.getCompensation());
		setEnable(true);
	}
	
	public void save() {
		gadgetryModel.setEffect(effectTextArea.getText());
		gadgetryModel.setSource(sourceTextArea.getText());
		gadgetryModel.setCompensation(compensationTextArea.getText());
	}
	
}
