/*
 * Builds a collapsible pane that edits a family shape's name and note. Each change in either field
 * is copied straight into the bound FamilyShape and reported through fireDirty. load swaps in a
 * new shape and fills both fields from it between noFireDirty and setFireDirty. Whenever that text
 * actually differs, the setText calls in load run the same listeners, writing the shape's own
 * values back into it.
 */
package utility.node.datapane.org;

import javafx.beans.value.ChangeListener;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import utility.node.editor.IWindow;
import utility.node.shape.org.FamilyShape;

public class FamilyDataPane extends TitledPane {
	private IWindow dirtyListener;

	/* TitlePane ノード */
	private Label titlePaneLabel;

	/* Content */
	private VBox content;
	private TextField name;
	private TextArea note;
	private FamilyShape familyShape;

	/**
	 * 一族データ用ペイン
	 * 
	 * @param dl
	 */
	public FamilyDataPane(IWindow dl) {
		this.dirtyListener = dl;

		// TitlePane
		HBox titleHBox = new HBox();
		titleHBox.getStyleClass().add("titleHBox");
		this.setGraphic(titleHBox);
		titlePaneLabel = new Label("カテゴリ");
		titlePaneLabel.getStyleClass().add("titlePaneLabel");
		titleHBox.getChildren().addAll(titlePaneLabel);

		// Content
		content = new VBox();
		content.setPrefHeight(300.0);
		content.getStyleClass().add("content");

		// タイトル
		HBox tempHBox = new HBox();
		tempHBox.setAlignment(Pos.CENTER_LEFT);
		tempHBox.setSpacing(3.0);
		Label titleLabel = new Label("カテゴリ名：");
		name = new TextField();
		HBox.setHgrow(name, Priority.ALWAYS);
		// Runs on every text change, including those made by load; familyShape starts null, so the
		// first load must come before any edit.
		name.textProperty().addListener((ChangeListener<String>) (o, oldVal, newVal) -> {
			familyShape.setFamilyName(newVal);
			dl.fireDirty();
		});
		tempHBox.getChildren().addAll(titleLabel, name);
		content.getChildren().add(tempHBox);

		// ノート
		note = new TextArea();
		note.setWrapText(true);
		note.setPrefWidth(1000.0);
		note.setMinHeight(130.0);
		note.textProperty().addListener((ChangeListener<String>) (o, oldVal, newVal) -> {
			familyShape.setNote(newVal);
			dl.fireDirty();
		});
		content.getChildren().add(note);

		this.setContent(content);
	}

	/**
	 * データの展開
	 */
	public void load(FamilyShape familyShape) {
		dirtyListener.noFireDirty();
		// Assigned before setText so the change listeners write into the new shape rather than the
		// previous one.
		this.familyShape = familyShape;
		name.setText(familyShape.getFamilyName());
		note.setText(familyShape.getNote());
		dirtyListener.setFireDirty();
	}

	/**
	 * Unmanaging the pane as well as hiding it lets the parent layout reclaim its space.
	 */
	public void setPaneVisible(boolean b) {
		this.setManaged(b);
		this.setVisible(b);
	}
}
