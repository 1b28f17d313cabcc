/*
 * Edits three free-text properties of an AbilityModel (origin, myth and history), each in its own
 * titled text area stacked in one column. initial creates the areas and must run before
 * setDirtyListener, load or save, since those methods use the fields it assigns. load must run
 * before save, because save writes into the model that load stored. Tab moves focus around the
 * areas in a closed cycle: origin, myth, history, then origin again.
 */
package co.weldebex.editor.series.ability;

import co.weldebex.dao.series.ability.AbilityModel;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.TextArea;
import javafx.scene.input.KeyCode;

import utility.node.common.CustomTitlePane;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;
import utility.node.layout.OneColumnLayout;

public class AbilityOriginPage extends EditorPage {
	private AbilityModel abilityModel;
	
	private TextArea originTextArea;
	private TextArea mythTextArea;
	private TextArea historyTextArea;
	
	public AbilityOriginPage(IWindow window) {
		super(window);
	}
	
	@Override
	public Node initial() {
		OneColumnLayout layout = new OneColumnLayout();
		
		CustomTitlePane originPane = new CustomTitlePane("由来");
		layout.addContent(originPane);
		originPane.setDescription("この能力にはどのような由来がありますか？");
		originTextArea = originPane.createTextArea();
		// Consuming the Tab press keeps the area from inserting a tab character, and runLater
		// defers the focus change until the current key event has finished.
		originTextArea.setOnKeyPressed(event -> {
			if(event.getCode() == KeyCode.TAB) {
				Platform.runLater(() -> mythTextArea.requestFocus());
				event.consume();
			}
		});
		
		CustomTitlePane mythPane = new CustomTitlePane("神話");
		layout.addContent(mythPane);
		mythPane.setDescription("この能力にはどのような神話がありますか？");
		mythTextArea = mythPane.createTextArea();
		mythTextArea.setOnKeyPressed(event -> {
			if(event.getCode() == KeyCode.TAB) {
				Platform.runLater(() -> historyTextArea.requestFocus());
				event.consume();
			}
		});
		
		CustomTitlePane historyPane = new CustomTitlePane("歴史");
		layout.addContent(historyPane);
		historyPane.setDescription("この能力にはどのような歴史がありますか？");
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
		// Each listener reports every text change, including the ones made by the setText calls in
		// load.
		originTextArea.textProperty().addListener((observable, oldValue, newValue) -> {
			fireDirty();
		});
		
		mythTextArea.textProperty().addListener((observable, oldValue, newValue) -> {
			fireDirty();
		});
		
		historyTextArea.textProperty().addListener((observable, oldValue, newValue) -> {
			fireDirty();
		});
	}

	public void load(AbilityModel abilityModel) {
		setEnable(false);
		// Only the reference is kept, not a copy, so save later changes this same AbilityModel
		// instance.
		this.abilityModel = abilityModel;

		originTextArea.setText(abilityModel.getOrigin());
		mythTextArea.setText(abilityModel.getMyth());
		historyTextArea.setText(abilityModel.getHistory());
		
		setEnable(true);
	}

	public void save() {
		abilityModel.setOrigin(originTextArea.getText());
		abilityModel.setMyth(mythTextArea.getText());
		abilityModel.setHistory(historyTextArea.getText());
	}
}
