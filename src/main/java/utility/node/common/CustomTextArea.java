/*
 * TextArea whose setTextArea places it at an absolute layout position with a preferred size, turns
 * on word wrapping and draws a one-pixel solid black border with square corners.
 */
package utility.node.common;

import javafx.scene.control.TextArea;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.layout.BorderWidths;
import javafx.scene.layout.CornerRadii;
import javafx.scene.paint.Color;

public class CustomTextArea extends TextArea {
	
	public void setTextArea( double anX, double anY, double anWidth, double anHeight ){
		
		setWrapText(true);
		setPrefWidth( anWidth );
        setPrefHeight( anHeight );
        setLayoutX( anX );
        setLayoutY( anY );
		setBorder(new Border(new BorderStroke( Color.BLACK, BorderStrokeStyle.SOLID, new CornerRadii(0), new BorderWidths( 1 ))));
	}
}
