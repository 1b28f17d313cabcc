/*
 * Builds a vertical box with a title label above a text area that stretches to fill the height.
 * Dirty reporting starts only after setDirtyListener has been called. A load before that call does
 * not notify the listener, while a load after it does.
 */
package utility.node.shape.mainplot;

import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import utility.node.editor.DirtyListener;

public class PlotBoxShape extends VBox {
	private DirtyListener listener;
	private Label title_label;
	private TextArea textArea;

	public PlotBoxShape(DirtyListener plotBoxManager, double x, double y, double width, double height) {
		this.listener = plotBoxManager;
		setLayoutX(x);
		setLayoutY(y);
		setPrefWidth(width);
		setPrefHeight(height);
		setPadding(new Insets(3, 3, 3, 3));
		setSpacing(3);
		title_label = new Label("ラベル");
		title_label.setPrefWidth(width);
		textArea = new TextArea();
		textArea.setMaxWidth(Double.MAX_VALUE);
		VBox.setVgrow(textArea, Priority.ALWAYS);
		getChildren().setAll(title_label, textArea);
	}

	public void setTitle(String titleName) {
		title_label.setText(titleName);
	}

	public void setEditable(boolean flag) {
		textArea.setEditable(flag);
	}

	/**
	 * Each call adds another text listener, so calling it twice makes every text change fire
	 * fireDirty twice.
	 */
	public void setDirtyListener() {
		textArea.textProperty().addListener((observable, oldValue, newValue) -> {
			listener.fireDirty();
		});
	}
	public void load(String text){
		textArea.setText(text);
	}
	public String getText(){
		return textArea.getText();
	}
}
