/*
 * An ImageView centred on (x, y): the layout is shifted by half the image size, so a 40x20 image
 * at (100, 100) sits at (80, 90).
 */
package utility.node.shape;

import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

import utility.Utility;

public class CustomImageShape extends ImageView {

	private String uuid = Utility.getUUID(10);

	private double x;
	private double y;
	private double width, hight;

	public CustomImageShape(Image image, double x, double y) {
		super(image);
		this.width = image.getWidth();
		this.hight = image.getHeight();
		this.setLayoutX(x - (width / 2));
		this.setLayoutY(y - (hight / 2));
	}

}
