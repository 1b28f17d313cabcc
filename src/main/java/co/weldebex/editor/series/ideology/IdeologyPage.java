/*
 * Edits three free-text parts of an ideology: its content, its shared values and its taboos, each
 * in its own titled text area. TAB cycles focus from content to shared values to taboos and back
 * to content. load copies the three strings from the model into the areas, and save writes them
 * back into that same model.
 */
package co.weldebex.editor.series.ideology;

import co.weldebex.dao.series.ideology.IdeologyModel;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.TextArea;
import javafx.scene.input.KeyCode;

import utility.node.common.CustomTitlePane;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;
import utility.node.layout.OneColumnLayout;

public class IdeologyPage extends EditorPage {
	private IdeologyModel ideologyModel;
	
	private TextArea ideaTextArea;
	private TextArea conventionTextArea;
	private TextArea tabooTextArea;
	
	public IdeologyPage(IWindow dirtyListener) {
		super(dirtyListener);
	}

	@Override
	public Node initial() {
		OneColumnLayout layout = new OneColumnLayout();
		
		// TAB moves focus to the next text area instead of inserting a tab character
		CustomTitlePane ideaPane = new CustomTitlePane("思想・主義");
		layout.addContent(ideaPane);
		ideaPane.setDescription("この思想・主義の内容は？");
		ideaTextArea = ideaPane.createTextArea();
		ideaTextArea.setOnKeyPressed( event->{
			if( event.getCode() == KeyCode.TAB ) {
				// The focus change is queued with runLater, so it runs after the current key event
				// has finished dispatching.
				Platform.runLater( ()->{
					conventionTextArea.requestFocus();
				});
				event.consume();
			}
		});
		
		CustomTitlePane conventionPane = new CustomTitlePane("通念");
		layout.addContent(conventionPane);
		conventionPane.setDescription("この思想・主義の共通的な価値観は？");
		conventionTextArea = conventionPane.createTextArea();
		conventionTextArea.setOnKeyPressed( event->{
			if( event.getCode() == KeyCode.TAB ) {
				Platform.runLater( ()->{
					tabooTextArea.requestFocus();
				});
				event.consume();
			}
		});
		
		CustomTitlePane tabooPane = new CustomTitlePane("タブー");
		layout.addContent(tabooPane);
		tabooPane.setDescription("この思想・主義で忌避される行動は？");
		tabooTextArea = tabooPane.createTextArea();
		tabooTextArea.setOnKeyPressed( event->{
			if( event.getCode() == KeyCode.TAB ) {
				// The last area sends focus back to the first, which closes the cycle.
				Platform.runLater( ()->{
					ideaTextArea.requestFocus();
				});
				event.consume();
			}
		});
		
		return layout;
	}

	@Override
	public void setDirtyListener() {
		// Any text change in any of the three areas marks the page dirty.
		ideaTextArea.textProperty().addListener( (observable, oldV, newV) -> {
			fireDirty();
		});
		conventionTextArea.textProperty().addListener( (observable, oldV, newV) -> {
			fireDirty();
		});
		tabooTextArea.textProperty().addListener( (observable, oldV, newV) -> {
			fireDirty();
		});
		
	}

	public void load(IdeologyModel model) {
		// The three text areas are filled between setEnable(false) and setEnable(true).
		setEnable(false);
		this.ideologyModel = model;
		ideaTextArea.setText(ideologyModel.getIdea());
		conventionTextArea.setText(ideologyModel.getConvention());
		tabooTextArea.setText(ideologyModel.getTaboo());
		setEnable(true);
	}

	/**
	 * Writes into the model stored by load, so load must be called first.
	 */
	public void save() {
		ideologyModel.setIdea(ideaTextArea.getText());
		ideologyModel.setConvention(conventionTextArea.getText());
		ideologyModel.setTaboo(tabooTextArea.getText());		
	}
}
