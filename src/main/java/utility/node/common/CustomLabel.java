package utility.node.common;

import com.sun.javafx.tk.FontMetrics;
import com.sun.javafx.tk.Toolkit;

import javafx.scene.control.Label;

public class CustomLabel extends Label{

	private FontMetrics fontMetrics;

	public CustomLabel(String anText){
		super(anText);
		fontMetrics = Toolkit.getToolkit().getFontLoader().getFontMetrics(getFont());
	}

	public void setLabelNodeCenter(double anCenterX, double anY){

		setLayoutX(anCenterX - fontMetrics.computeStringWidth(getText()) / 2.0);
        setLayoutY( anY );
	}

	public void setCenterLayout(double anCenterX, double anCenterY){

		setLayoutX(anCenterX - fontMetrics.computeStringWidth(getText()) / 2.0);
        setLayoutY(anCenterY - fontMetrics.getAscent() / 2.0);
	}

	public void setLeftLayout(double anX, double anY){

		setLayoutX( anX );
        setLayoutY( anY );
	}

	public void setRightLayout(double anX, double anY){

		setLayoutX( anX - fontMetrics.computeStringWidth(getText()));
        setLayoutY( anY );
	}
}
