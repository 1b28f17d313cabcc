/*
 * Label that positions itself by its text's rendered width, measured with a Text node in the
 * current font, so it can be centred or right-aligned on a given x.
 */
package utility.node.common;

import com.sun.javafx.tk.FontMetrics;
import com.sun.javafx.tk.Toolkit;

import javafx.scene.control.Label;
import javafx.scene.text.Text;

public class CustomLabel extends Label{

	private FontMetrics fontMetrics;

	public CustomLabel(String anText){
		super(anText);
		// These metrics come from the font set at construction and are used only for the ascent in
		// setCenterLayout.
		fontMetrics = Toolkit.getToolkit().getFontLoader().getFontMetrics(getFont());
	}

	public void setLabelNodeCenter(double anCenterX, double anY){

		// For example, text 80 pixels wide centred at x 200 gives layoutX 160.
		setLayoutX(anCenterX - computeStringWidth(getText()) / 2.0);
        setLayoutY( anY );
	}

	public void setCenterLayout(double anCenterX, double anCenterY){

		setLayoutX(anCenterX - computeStringWidth(getText()) / 2.0);
        setLayoutY(anCenterY - fontMetrics.getAscent() / 2.0);
	}

	public void setLeftLayout(double anX, double anY){

		setLayoutX( anX );
        setLayoutY( anY );
	}

	public void setRightLayout(double anX, double anY){

		setLayoutX( anX - computeStringWidth(getText()));
        setLayoutY( anY );
	}

	private double computeStringWidth(String text){
		Text measure = new Text(text);
		measure.setFont(getFont());
		return measure.getLayoutBounds().getWidth();
	}
}
