/*
 * TitledPane whose header is a styled HBox holding the title label and whose body is a VBox that
 * the create methods append to. Each createTextArea or createTextField call builds one labelled
 * input, adds it at the end of the body and returns the input so the caller can read and set its
 * text. An unmanaged description label sits first in the body and takes no layout space until
 * setDescription gives it text and makes it managed.
 */
package utility.node.common;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

public class CustomTitlePane extends TitledPane {

	private Label titlePaneLabel;

	private VBox content;
	private Label descriptionLabel;

	public CustomTitlePane(String label){
		HBox labelGraphic = new HBox();
		labelGraphic.getStyleClass().addAll("titleHBox");
		setGraphic(labelGraphic);

		this.titlePaneLabel = new Label(label);
		titlePaneLabel.getStyleClass().addAll("titlePaneLabel");
		labelGraphic.getChildren().addAll(titlePaneLabel);

		content = new VBox();
		// The body asks for 1000 pixels of height by default; setPrefHeight(int) replaces that
		// value.
		content.setPrefHeight( 1000 );
		content.getStyleClass().addAll("content");
		descriptionLabel = new Label();
		descriptionLabel.setManaged(false);
		content.getChildren().add( descriptionLabel );
		setContent(content);
	}

	/**
	 * These take int, so they overload rather than override Region's double versions and size only
	 * the body VBox; a call with a double argument sizes the pane itself.
	 */
	public void setMinHeight(int anHeight){

		content.setMinHeight(anHeight);
	}

	public void setPrefHeight(int anHeight){

		content.setPrefHeight(anHeight);
	}

	public void setDescription( String anText ){

		descriptionLabel.setManaged(true);
		descriptionLabel.setText( anText );
	}

	public void setSpacing( int anValue ){

		content.setSpacing(anValue);
	}

	public void addContent(Node anContent){

		content.getChildren().add(anContent);
	}

	public TextArea createTextArea(){

        TextArea textArea = new TextArea();
        textArea.setWrapText(true);
        textArea.setMinWidth(300);
        textArea.setMinHeight(60);

		VBox.setVgrow(textArea, Priority.ALWAYS);

        addContent(textArea);
        return textArea;
	}

	public TextArea createTextArea(String aLabel, boolean anIsYokoAlignment){

        // True places the label to the left of the area; false puts the label above it, over a
        // separator line.
        if(anIsYokoAlignment){

			HBox textFieldBox = new HBox();
			textFieldBox.setSpacing(3);


			//Label
			Label label = new Label( aLabel );
			label.setWrapText(true);
			label.setAlignment(Pos.TOP_RIGHT);
			label.setMinWidth(100);
			textFieldBox.getChildren().addAll( label );

			//TextArea
			TextArea textArea = new TextArea();
			textArea.setWrapText(true);
			textArea.setMinWidth(300);
			// Preferred sizes of 1500 let the area grow to fill the row, while the label keeps at
			// least 100 pixels of width.
			textArea.setPrefWidth(1500);
			textArea.setMinHeight(60);
			textArea.setPrefHeight(1500);

			textFieldBox.getChildren().addAll( textArea );

			addContent( textFieldBox );
			return textArea;
		}else{

			VBox textFieldBox = new VBox();
			textFieldBox.setSpacing(1);

			//Separator
			Separator separator = new Separator();
			// The negative bottom padding pulls the label row up onto the separator, and the
			// label's white background covers the line behind the text, which the spacer region
			// indents by 30 pixels.
			separator.setPadding(new Insets(0, 0, -24.0, 0));

			//interval
			HBox lavelTopHbox = new HBox();
			Region interval = new Region();
			interval.setMinWidth(30);

			//Label
			Label label = new Label( aLabel );
			label.setPadding(new Insets(2.0,10.0,2.0,10.0));
			label.setStyle("-fx-background-color: white;");

			lavelTopHbox.getChildren().addAll(interval,label);

			//TextArea
			TextArea textArea = new TextArea();
			textArea.setWrapText(true);
			textArea.setMinWidth(300);
			textArea.setMinHeight(60);

			VBox.setVgrow(textArea, Priority.ALWAYS);

			textFieldBox.getChildren().addAll( separator, lavelTopHbox,textArea );

			addContent( textFieldBox );
			return textArea;
		}
	}

	public TextField createTextField( String aLabel ){

		HBox textFieldBox = new HBox();
		textFieldBox.setAlignment(Pos.CENTER_LEFT);

		textFieldBox.setSpacing(3);

		Label label = new Label( aLabel );
		label.setWrapText(true);

		label.setMinWidth(100);
		textFieldBox.getChildren().addAll( label );


		// The field's preferred width of 1500 lets it stretch across the row beside a label that
		// is at least 100 pixels wide and wraps long text.
		TextField textField = new TextField();

		textField.setMinWidth(300);
		textField.setPrefWidth( 1500);

		textFieldBox.getChildren().addAll( textField );

		addContent( textFieldBox );

		return textField;
	}
}
