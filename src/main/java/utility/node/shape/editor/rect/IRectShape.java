/*
 * Declares position and size accessors for editor shapes that are placed by coordinates.
 */
package utility.node.shape.editor.rect;

import utility.node.shape.editor.IEditorShape;

public interface IRectShape extends IEditorShape {
	void setLayout(double x,double y);
	double getLayoutX();
	double getLayoutY();
	double getWidth();
	double getHight();
}
