/*
 * Shows a place's peculiarity, function and position texts in three titled sections and copies
 * them to and from a PlaceModel. The editor calls initial to build the controls, then load to fill
 * them, then setDirtyListener to report later edits. save writes the texts back into the model
 * that load received.
 */
package co.weldebex.editor.series.place;

import co.weldebex.dao.series.place.PlaceModel;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;

public class PlaceFunctionPage extends EditorPage {

	/**
	 * This is the model passed to load, and save writes into this same object, so load must run
	 * before save.
	 */
	private PlaceModel placeModel;

	private TextArea peculiarityTextArea;
	private TextArea functionTextArea;
	private TextArea positionTextArea;

	public PlaceFunctionPage(IWindow window) {
		super(window);
	}

	/**
	 * ページの内容を作成する。
	 *
	 * @return ContentPane
	 */
	@Override
	public Node initial() {
		// A scroll pane wraps a vertical column of three titled sections spaced 10 pixels apart.
		// The column's preferred size of 1150 by 770 lets the scroll pane scroll when the window
		// is smaller than that.
		ScrollPane scrollPane = new ScrollPane();
		VBox vbox = new VBox();
		scrollPane.setContent(vbox);
		vbox.setPadding(new Insets(10.0, 15.0, 10.0, 30.0));
		vbox.setPrefWidth(1150.0);
		vbox.setPrefHeight(770.0);
		vbox.setSpacing(10.0);

		// 特徴
		TitledPane peculiarityPane = new TitledPane();
		// The title sits in an HBox set as the pane's graphic, so the titleHBox and titlePaneLabel
		// style classes from the editor's stylesheet can style the header.
		HBox head = new HBox();
		head.getStyleClass().add("titleHBox");
		peculiarityPane.setGraphic(head);
		Label peculiarityLabel = new Label("特徴");
		peculiarityLabel.getStyleClass().add("titlePaneLabel");
		head.getChildren().addAll(peculiarityLabel);

		VBox peculiarity = new VBox();
		peculiarity.setPrefHeight(770.0);
		peculiarity.getStyleClass().add("content");
		peculiarityTextArea = new TextArea();
		// Vgrow ALWAYS lets the text area take the section's spare height above its 60-pixel
		// minimum, and the maximum preferred width stretches it across the section.
		VBox.setVgrow(peculiarityTextArea, Priority.ALWAYS);
		peculiarityTextArea.setWrapText(true);
		peculiarityTextArea.setMinHeight(60.0);
		peculiarityTextArea.setPrefWidth(Double.MAX_VALUE);
		peculiarity.getChildren().addAll(new Label("この場所の特徴は何ですか？"),
				peculiarityTextArea);
		peculiarityPane.setContent(peculiarity);
		vbox.getChildren().add(peculiarityPane);

		// 役割
		TitledPane functionPane = new TitledPane();
		// The head variable is reused, but each section is given a new HBox before its label is
		// added, so no header node is shared between panes.
		head = new HBox();
		head.getStyleClass().add("titleHBox");
		functionPane.setGraphic(head);
		Label functionLabel = new Label("役割");
		functionLabel.getStyleClass().add("titlePaneLabel");
		head.getChildren().addAll(functionLabel);

		VBox function = new VBox();
		function.setPrefHeight(770.0);
		function.getStyleClass().add("content");
		functionTextArea = new TextArea();
		VBox.setVgrow(functionTextArea, Priority.ALWAYS);
		functionTextArea.setWrapText(true);
		functionTextArea.setMinHeight(60.0);
		functionTextArea.setPrefWidth(Double.MAX_VALUE);
		function.getChildren().addAll(new Label("この場所はどのような役割を持っていますか？"),
				functionTextArea);
		functionPane.setContent(function);
		vbox.getChildren().add(functionPane);

		// 所在地
		TitledPane positionPane = new TitledPane();
		head = new HBox();
		head.getStyleClass().add("titleHBox");
		positionPane.setGraphic(head);
		Label positionLabel = new Label("所在地");
		positionLabel.getStyleClass().add("titlePaneLabel");
		head.getChildren().addAll(positionLabel);

		VBox position = new VBox();
		position.setPrefHeight(770.0);
		position.getStyleClass().add("content");
		positionTextArea = new TextArea();
		VBox.setVgrow(positionTextArea, Priority.ALWAYS);
		positionTextArea.setWrapText(true);
		positionTextArea.setMinHeight(60.0);
		positionTextArea.setPrefWidth(Double.MAX_VALUE);
		position.getChildren().addAll(new Label("この場所はどのような所に存在していますか？"),
				positionTextArea);
		positionPane.setContent(position);
		vbox.getChildren().add(positionPane);

		return scrollPane;
	}

	@Override
	public void setDirtyListener() {
		// A change to any of the three texts reports the page as changed through fireDirty.
		peculiarityTextArea.textProperty().addListener(
				(observable, oldValue, newValue) -> fireDirty());
		functionTextArea.textProperty().addListener(
				(observable, oldValue, newValue) -> fireDirty());
		positionTextArea.textProperty().addListener(
				(observable, oldValue, newValue) -> fireDirty());
	}

	public void load(PlaceModel placeModel) {
		setEnable(false);
		this.placeModel = placeModel;
		// Each field is replaced with the model's text in full, so anything typed before load is
		// discarded.
		peculiarityTextArea.setText(placeModel.getPeculiarity());
		functionTextArea.setText(placeModel.getFunction());
		positionTextArea.setText(placeModel.getPosition());
		setEnable(true);
	}

	public void save() {
		// Texts are copied as they stand, empty strings included, into the model held since load.
		placeModel.setPeculiarity(peculiarityTextArea.getText());
		placeModel.setFunction(functionTextArea.getText());
		placeModel.setPosition(positionTextArea.getText());
	}
}
