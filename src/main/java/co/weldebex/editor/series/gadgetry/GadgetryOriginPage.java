/*
 * Edits three free-text fields of a GadgetryModel (origin, myth and history), each in a titled
 * text area, stacked in a single column. initial builds the areas and must run before
 * setDirtyListener, load or save, because those methods use the area fields directly. load copies
 * the model's values in and keeps the model reference, and save writes the area contents back into
 * that same model, so load must come before save. Pressing Tab moves focus round the three areas
 * in a cycle.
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

public class GadgetryOriginPage extends EditorPage {
	
	private GadgetryModel gadgetryModel;
	
	private TextArea originTextArea;
	private TextArea mythTextArea;
	private TextArea historyTextArea;
	
	public GadgetryOriginPage(IWindow window) {
		super(window);
	}

	@Override
	public Node initial() {
		OneColumnLayout layout = new OneColumnLayout();
		
		CustomTitlePane originPane = new CustomTitlePane("由来");
		layout.addContent(originPane);
		originPane.setDescription("このアイテムにはどのような由来がありますか？");
		originTextArea = originPane.createTextArea();
		// A Tab press is caught here and focus moves to the myth area. The focus request is
		// deferred with Platform.runLater until this key event has been handled, and the event is
		// consumed so it goes no further. The next two handlers repeat this pattern, with history
		// wrapping back to origin to close the loop.
		originTextArea.setOnKeyPressed(event -> {
			if(event.getCode() == KeyCode.TAB) {
				Platform.runLater(() -> mythTextArea.requestFocus());
				event.consume();
			}
		});
		
		CustomTitlePane mythPane = new CustomTitlePane("神話");
		layout.addContent(mythPane);
		mythPane.setDescription("このアイテムにはどのような神話がありますか？");
		mythTextArea = mythPane.createTextArea();
		mythTextArea.setOnKeyPressed(event -> {
			if(event.getCode() == KeyCode.TAB) {
				Platform.runLater(() -> historyTextArea.requestFocus());
				event.consume();
			}
		});
		
		CustomTitlePane historyPane = new CustomTitlePane("歴史");
		layout.addContent(historyPane);
		historyPane.setDescription("このアイテムにはどのような歴史がありますか？");
		historyTextArea = historyPane.createTextArea();
		historyTextArea.setOnKeyPressed(event -> {
			if(event.getCode() == KeyCode.TAB) {
				Platform.runLater(() -> originTextArea.requestFocus());
				event.consume();
			}
		});
		
		return layout;
	}
	
	@Override
	public void setDirtyListener() {
		// Any text change reports the page as dirty, including changes made by load through
		// setText.
		originTextArea.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
		mythTextArea.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
		historyTextArea.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
	}
	
	public void load(GadgetryModel gadgetryModel) {
		setEnable(false);
		// The reference kept here is the object that save later writes into.
		this.gadgetryModel = gadgetryModel;
		originTextArea.setText(gadgetryModel.getOrigin());
		mythTextArea.setText(gadgetryModel.getMyth());
		historyTextArea.setText(gadgetryModel.getHistory());
		setEnable(true);
	}
	
	public void save() {
		gadgetryModel.setOrigin(originTextArea.getText());
		gadgetryModel.setMyth(mythTextArea.getText());
		gadgetryModel.setHistory(historyTextArea.getText());
	}
	
}
