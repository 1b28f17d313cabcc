/*
 * Extends the rectangle shape contract with a label and with adding, removing and checking line
 * ids held as strings.
 */
package utility.node.shape.editor.rect;

import java.util.ArrayList;

public interface ILineRectShape extends IRectShape {
	String getLabel();
	ArrayList<String> getRelationLine();
	void addLine(String uuid);
	void removeLine(String uuid);
	boolean isLine(String uuid);
	boolean intersects(IRectShape related);
	void overShape();
	void exited();
}
