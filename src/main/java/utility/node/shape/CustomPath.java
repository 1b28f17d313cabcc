/*
 * A Path that finds the sampled point nearest to (x, y) for which contains is true, scanning a 10
 * by 10 window centred on it in 0.1 steps.
 */
package utility.node.shape;

import java.awt.geom.Point2D;
import java.util.ArrayList;

import javafx.scene.shape.Path;
import javafx.scene.shape.PathElement;

public class CustomPath extends Path {
	public CustomPath(PathElement... elements) {
		super(elements);
	}

	public Point2D.Double containsPoint(double x, double y) {

		ArrayList<Point2D.Double> pList = new ArrayList<>();
		double xx = x - 5.0;
		double yy = y - 5.0;

		// sample a 10x10 area around (x, y) in 0.1 steps and collect points on the path
		for (double i = xx; i < xx + 10.0; i += 0.1) {
			for (double j = yy; j < yy + 10.0; j += 0.1) {
				if (this.contains(i, j)) {
					pList.add(new Point2D.Double(i, j));
				}
			}
		}

		// 999 exceeds any distance inside the window, so the first sampled point always becomes
		// the initial best.
		double distance = 999;
		int index = 0;
		for (int i = 0; i < pList.size(); i++) {
			double min = pList.get(i).distance(x, y);
			if (min < distance) {
				distance = min;
				index = i;
			}
		}
		// Returns null when no sample in the window hit the path.
		return pList.isEmpty() ? null : pList.get(index);
	}
}
