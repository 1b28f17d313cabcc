/*
 * Edits why a happening occurred: a link to another happening chosen as its trigger, plus free
 * text for the trigger and for the related background. initial creates the controls, load copies
 * the model into them and save copies them back. setDirtyListener ties text edits to fireDirty,
 * while the link node's observer calls dirtyListener.fireDirty directly.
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

import utility.node.LinkModelNode.HappningLinkNode;
import utility.node.common.CustomTitlePane;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;
import utility.node.layout.OneColumnLayout;

public class HappeningChancePage extends EditorPage{

	private HappeningModel happeningModel;
	private HappningLinkNode happningLinkNode;
	private TextArea triggerTextArea;
	private TextArea backgroundTextArea;
	
	public HappeningChancePage(IWindow windowOwner) {
		super(windowOwner);
	}

	@Override
	public Node initial() {
		OneColumnLayout oneColumnLayout = new OneColumnLayout();
		{
			CustomTitlePane trigger = new CustomTitlePane("きっかけ");
			oneColumnLayout.addContent(trigger);
			{
				trigger.setDescription("この出来事が起こったきっかけは何ですか？");
				HBox hBox = new HBox();
				hBox.setAlignment(Pos.CENTER_LEFT);
				trigger.addContent(hBox);
				Label label = new Label("きっかけとなる出来事：");
				hBox.getChildren().add(label);
				happningLinkNode = new HappningLinkNode();
				// The link node is created for the current series name, so dirtyListener must
				// already be set when initial runs.
				Node node = happningLinkNode.create(dirtyListener.getSeriesName());
				hBox.getChildren().add(node);
				happningLinkNode.addObserver(arg -> dirtyListener.fireDirty());
				triggerTextArea = trigger.createTextArea();
				// Tab moves focus to the background area instead of inserting a tab character;
				// runLater defers the focus change until the key event is handled, and consume
				// keeps the tab out of the text.
				triggerTextArea.setOnKeyPressed(event -> {
					if (event.getCode() == KeyCode.TAB) {
						Platform.runLater(() -> backgroundTextArea.requestFocus());
						event.consume();
					}
				});
			}
			CustomTitlePane background = new CustomTitlePane("関係する背景");
			oneColumnLayout.addContent(background);
			{
				background.setDescription("この出来事に関係する背景には何がありますか？");
				backgroundTextArea = background.createTextArea();
				// Tab moves back to the trigger area, so Tab cycles between the two text areas.
				backgroundTextArea.setOnKeyPressed(event -> {
					if (event.getCode() == KeyCode.TAB) {
						Platform.runLater(() -> triggerTextArea.requestFocus());
						event.consume();
					}
				});
			}
			
		}
		return oneColumnLayout;
	}

	@Override
	public void setDirtyListener() {
		// These listeners are added apart from initial so that the editor can load text first
		// without firing dirty.
		triggerTextArea.textProperty().addListener((obs, oldValue, newValue) -> fireDirty());
		backgroundTextArea.textProperty().addListener((obs, oldValue, newValue) -> fireDirty());
	}
	
	public void load(HappeningModel happeningModel) {
		setEnable(false);
		this.happeningModel = happeningModel;
		
		happningLinkNode.setFileName(happeningModel.getTriggerFileName());
		triggerTextArea.setText(happeningModel.getTriggerText());
		backgroundTextArea.setText(happeningModel.getBackgroundText());
		
		setEnable(true);
	}
	
	/**
	 * Copies the linked file name and both texts into the model held since load, so load must have
	 * run first.
	 */
	public void save() {
		happeningModel.setTriggerFileName(happningLinkNode.getFileName());
		happeningModel.setTriggerText(triggerTextArea.getText());
		happeningModel.setBackgroundText(backgroundTextArea.getText());
	}
}
