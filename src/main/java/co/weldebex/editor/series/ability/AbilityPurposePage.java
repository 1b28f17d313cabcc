/*
 * Edits four free-text properties of an AbilityModel (effect, source, compensation and learning),
 * each in a titled text area stacked in one column. initial creates the areas and must run before
 * setDirtyListener, load or save, which all use them. save writes into the model stored by the
 * last load, so calling save before any load dereferences a null model. Tab cycles focus from
 * effect to source to compensation to learning, and then back to effect.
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

public class AbilityPurposePage extends EditorPage {
	private AbilityModel abilityModel;
	
	private TextArea effectTextArea;
	private TextArea sourceTextArea;
	private TextArea compensationTextArea;
	private TextArea learningTextArea;
	
	public AbilityPurposePage(IWindow window) {
		super(window);
	}
	
	@Override
	public Node initial() {
		OneColumnLayout layout = new OneColumnLayout();
		
		CustomTitlePane effectPane = new CustomTitlePane("効果");
		layout.addContent(effectPane);
		effectPane.setDescription("この能力はどのような効果を持っていますか？");
		effectTextArea = effectPane.createTextArea();
		// Consuming Tab stops the text area from inserting a tab character, and runLater defers
		// the focus move until the key event has been handled.
		effectTextArea.setOnKeyPressed(event -> {
			if(event.getCode() == KeyCode.TAB) {
				Platform.runLater(() -> sourceTextArea.requestFocus());
				event.consume();
			}
		});
		
		CustomTitlePane sourcePane = new CustomTitlePane("源泉");
		layout.addContent(sourcePane);
		sourcePane.setDescription("能力を生み出している源泉はありますか？");
		sourceTextArea = sourcePane.createTextArea();
		sourceTextArea.setOnKeyPressed(event -> {
			if(event.getCode() == KeyCode.TAB) {
				Platform.runLater(() -> compensationTextArea.requestFocus());
				event.consume();
			}
		});
		
		CustomTitlePane compensationPane = new CustomTitlePane("発動方法／代償");
		layout.addContent(compensationPane);
		compensationPane.setDescription("能力を実行するための発動方法や条件、代償は何ですか？");
		compensationTextArea = compensationPane.createTextArea();
		compensationTextArea.setOnKeyPressed(event -> {
			if(event.getCode() == KeyCode.TAB) {
				Platform.runLater(() -> learningTextArea.requestFocus());
				event.consume();
			}
		});
		
		CustomTitlePane learningPane = new CustomTitlePane("習得方法");
		layout.addContent(learningPane);
		learningPane.setDescription("能力を習得する方法は何ですか？習得するために犠牲にするものはありますか？");
		learningTextArea = learningPane.createTextArea();
		learningTextArea.setOnKeyPressed(event -> {
			if(event.getCode() == KeyCode.TAB) {
				// The last area sends focus back to the first, so pressing Tab keeps cycling
				// within these four areas.
				Platform.runLater(() -> effectTextArea.requestFocus());
				event.consume();
			}
		});
		
		return layout;
	}
	
	@Override
	public void setDirtyListener() {
		// Every text change fires the dirty notification, including the setText calls made by
		// load.
		effectTextArea.textProperty().addListener((observable, oldValue, newValue) -> {
			fireDirty();
		});
		
		sourceTextArea.textProperty().addListener((observable, oldValue, newValue) -> {
			fireDirty();
		});
		
		compensationTextArea.textProperty().addListener((observable, oldValue, newValue) -> {
			fireDirty();
		});
		
		learningTextArea.textProperty().addListener((observable, oldValue, newValue) -> {
			fireDirty();
		});
	}
	
	public void load(AbilityModel abilityModel) {
		setEnable(false);
		// Only the reference is kept, so save changes this same instance rather than a copy.
		this.abilityModel = abilityModel;
		
		effectTextArea.setText(abilityModel.getEffect());
		sourceTextArea.setText(abilityModel.getSource());
		compensationTextArea.setText(abilityModel.getCompensation());
		learningTextArea.setText(abilityModel.getLearning());
		
		setEnable(true);
	}
	
	public void save() {
		// The current text of each area replaces the model's value, even when it is unchanged or
		// empty.
		abilityModel.setEffect(effectTextArea.getText());
		abilityModel.setSource(sourceTextArea.getText());
		abilityModel.setCompensation(compensationTextArea.getText());
		abilityModel.setLearning(learningTextArea.getText());
	}
}
