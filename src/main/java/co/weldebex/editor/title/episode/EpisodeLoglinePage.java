/*
 * Edits an episode's role, its three-line logline (who, what, outcome) and its central drama as
 * five plain text fields. load copies the five strings from an EpisodeModel into the fields and
 * keeps that model. save writes the fields back into the same object, so save needs a prior load.
 * Each field reports any text change through fireDirty, but only once setDirtyListener has been
 * called.
 */
package co.weldebex.editor.title.episode;

import co.weldebex.dao.title.episode.EpisodeModel;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import utility.node.common.CustomTitlePane;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;
import utility.node.layout.OneColumnLayout;

public class EpisodeLoglinePage extends EditorPage {
	/**
	 * Set by load and written to by save; null until load has run.
	 */
	private EpisodeModel episodeModel;

	private TextField whoField;
	private TextField whatField;
	private TextField endingField;
	private TextArea purposeTextArea;
	private TextArea dramaTextArea;
	
	public EpisodeLoglinePage(IWindow window) {
		super(window);
	}
	
	@Override
	public Node initial() {
		OneColumnLayout layout = new OneColumnLayout();

        // The role and drama panes get their text areas from CustomTitlePane, while the logline
        // pane holds a hand-built column of three labelled rows.
        CustomTitlePane pane = new CustomTitlePane("役割");
        layout.addContent(pane);
        pane.setDescription("このエピソードは、この物語の中でどのような役目を持っていますか？");
        pane.setPrefHeight(210);
        purposeTextArea = pane.createTextArea();

        CustomTitlePane pane1 = new CustomTitlePane("ログライン");
        layout.addContent(pane1);
        pane1.setDescription("「誰が」「何をして」「どうなる」を３行で表現してください");
        
        VBox box = new VBox();
        pane1.setContent(box);
        box.setPadding(new Insets(5, 10, 5, 10));
        box.setSpacing(5);
        
        HBox box1 = new HBox();
        // Each row stretches to full width. Its 65-pixel label keeps the three fields starting at
        // the same horizontal position, and the field grows to fill the rest of the row.
        box1.setPrefWidth(Double.MAX_VALUE);
        box1.setAlignment(Pos.CENTER);
        box1.setSpacing(10);
        Label label = new Label("誰が：");
        label.setPrefWidth(65);
        whoField = new TextField();
        HBox.setHgrow(whoField, Priority.ALWAYS);
        box1.getChildren().addAll(label, whoField);
        box.getChildren().add(box1);
        
        HBox box2 = new HBox();
        box2.setPrefWidth(Double.MAX_VALUE);
        box2.setAlignment(Pos.CENTER);
        box2.setSpacing(10);
        Label label1 = new Label("何をして：");
        label1.setPrefWidth(65);
        whatField = new TextField();
        HBox.setHgrow(whatField, Priority.ALWAYS);
        box2.getChildren().addAll(label1, whatField);
        box.getChildren().add(box2);
        
        HBox box3 = new HBox();
        box3.setPrefWidth(Double.MAX_VALUE);
        box3.setAlignment(Pos.CENTER);
        box3.setSpacing(10);
        Label label2 = new Label("どうなる：");
        label2.setPrefWidth(65);
        endingField = new TextField();
        HBox.setHgrow(endingField, Priority.ALWAYS);
        box3.getChildren().addAll(label2, endingField);
        box.getChildren().add(box3);
        
        CustomTitlePane pane2 = new CustomTitlePane("ドラマ");
        layout.addContent(pane2);
        pane2.setDescription("このエピソードの中心となるドラマは何ですか？");
        dramaTextArea = pane2.createTextArea();

		return layout;
	}

	@Override
	public void setDirtyListener() {
		// The editor attaches these after the first load, so that fill does not mark the episode
		// dirty. A later load, such as an import, does fire them.
		whoField.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
		whatField.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
		endingField.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
		purposeTextArea.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
		dramaTextArea.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
	}

	public void load(EpisodeModel episodeModel) {
		setEnable(false);

		this.episodeModel = episodeModel;
		whoField.setText(episodeModel.getWho());
		whatField.setText(episodeModel.getWhat());
		endingField.setText(episodeModel.getEnding());
		purposeTextArea.setText(episodeModel.getPurposeText());
		dramaTextArea.setText(episodeModel.getDramaText());

		setEnable(true);
	}

	public void save() {
		// Writes back only these five fields; the rest of the shared model is left to the other
		// pages.
		episodeModel.setWho(whoField.getText());
		episodeModel.setWhat(whatField.getText());
		episodeModel.setEnding(endingField.getText());
		episodeModel.setPurposeText(purposeTextArea.getText());
		episodeModel.setDramaText(dramaTextArea.getText());
	}
}
