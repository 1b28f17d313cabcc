/*
 * Rectangle whose setRectangle sets position and size in one call and always resets the stroke to
 * black and the fill to white.
 */
package utility.node.common;

import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

public class CustomRectangle extends Rectangle {

	public void setRectangle( double anX, double anY, double anWidth, double anHeight ){

        setStroke( Color.BLACK );
        setFill( Color.WHITE );
        setX(anX);
        setY(anY);
        setWidth( anWidth );
        setHeight( anHeight );
	}
}
