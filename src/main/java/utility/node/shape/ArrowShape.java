/*
 * A JavaFX Group that draws a polyline through a list of points, with a triangular head at the
 * last point and, when arrowType is 2, a second head at the first point. setArrowConf stores the
 * sizes and style codes and creates the stroke paths. drawArrow then rebuilds their elements from
 * the stored points, and setArrowPosition, setStart and setEnd all end by calling it.
 * setArrowPosition2 draws a single straight arrow between two given points without touching the
 * stored points list. Each head is placed from the unit vector of the segment it ends, stepping
 * arrowHeight back along it and arrowWidth to either side.
 */
package utility.node.shape;

import java.awt.Point;
import java.util.ArrayList;

import javafx.scene.Group;
import utility.math.Vector2D;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.scene.shape.ClosePath;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.shape.StrokeLineCap;
import javafx.scene.shape.StrokeLineJoin;

public class ArrowShape extends Group {

	/**
	 * 1 draws one head at the end; 2 also creates rootArrowPath and draws a head at the start.
	 */
	private int arrowType = 1;

	/**
	 * 1 closes each head into a filled triangle; any other value leaves an open V stroke.
	 */
	private int arrowHeadType = 1;

	/**
	 * Join style for the heads: 1 is miter, 2 is round, and other values keep the Path default;
	 * capType likewise picks butt or round caps for all paths.
	 */
	private int headType = 1;
	private int capType = 1;

	/**
	 * The caller's Point objects are stored by reference, so setStart and setEnd move them in
	 * place.
	 */
	private ArrayList<Point> points = new ArrayList<>();

	/**
	 * Distance from a head's tip back to its base along the line; arrowWidth is the offset from
	 * the line to each base corner, so the base is twice arrowWidth wide.
	 */
	private double arrowHeight = 0;
	private double arrowWidth = 0;
	private double strokeWidth;
	private Color color;
	private Path basePath;
	private Path topArrowPath;
	/**
	 * Stays null unless arrowType is 2, which is why setColor checks it.
	 */
	private Path rootArrowPath;

	public ArrowShape() {
		setArrowDefConf();
	}

	/**
	 * Points are stored but nothing is drawn until setArrowPosition, setStart or setEnd triggers
	 * drawArrow.
	 */
	public ArrowShape(Point p, Point... points) {
		setArrowDefConf();

		this.points.add(p);
		for (Point point : points) {
			this.points.add(point);
		}
	}

	/**
	 * These constructors set no points, so setArrowPosition must be called before setStart or
	 * getStart; getEnd returns null instead.
	 */
	public ArrowShape(double arrowHeight, double arrowWidth) {
		this(arrowHeight, arrowWidth, 1.0, Color.BLACK, 1, 1, 1, 1);
	}

	public ArrowShape(double arrowHeight, double arrowWidth, double strokeWidth) {
		this(arrowHeight, arrowWidth, strokeWidth, Color.BLACK, 1, 1, 1, 1);
	}

	public ArrowShape(double arrowHeight, double arrowWidth, double strokeWidth, Color color) {
		this(arrowHeight, arrowWidth, strokeWidth, color, 1, 1, 1, 1);
	}

	public ArrowShape(double arrowHeight,
			double arrowWidth,
			double strokeWidth,
			Color color,
			int arrowType,
			int arrowHeadType,
			int headType,
			int capType) {
		setArrowConf(arrowHeight, arrowWidth, strokeWidth, color, arrowType, arrowHeadType, headType, capType);

	}

	public void setArrowDefConf() {
		setArrowConf(10.0, 5.0, 1.0, Color.BLACK, 1, 1, 1, 1);
	}

	public void setArrowConf(double arrowHeight,
			double arrowWidth,
			double strokeWidth,
			Color color,
			int arrowType,
			int arrowHeadType,
			int headType,
			int capType) {
		this.arrowHeight = arrowHeight;
		this.arrowWidth = arrowWidth;
		this.strokeWidth = strokeWidth;
		this.color = color;
		this.arrowType = arrowType;
		this.arrowHeadType = arrowHeadType;
		this.headType = headType;
		this.capType = capType;

		// The paths are created here, and every constructor reaches this method, so the geometry
		// methods can rely on basePath and topArrowPath existing.
		basePath = new Path();
		basePath.setStrokeWidth(strokeWidth);
		basePath.setStroke(color);
		getChildren().add(basePath);

		topArrowPath = new Path();
		topArrowPath.setStrokeWidth(strokeWidth);
		topArrowPath.setStroke(color);
		getChildren().add(topArrowPath);
		if (arrowType == 2) {
			rootArrowPath = new Path();
			rootArrowPath.setStrokeWidth(strokeWidth);
			rootArrowPath.setStroke(color);
			getChildren().add(rootArrowPath);
		}

		if (headType == 1) {
			topArrowPath.setStrokeLineJoin(StrokeLineJoin.MITER);
			if (arrowType == 2) {
				rootArrowPath.setStrokeLineJoin(StrokeLineJoin.MITER);
			}
		} else if (headType == 2) {
			topArrowPath.setStrokeLineJoin(StrokeLineJoin.ROUND);
			if (arrowType == 2) {
				rootArrowPath.setStrokeLineJoin(StrokeLineJoin.ROUND);
			}
		}

		if (capType == 1) {
			basePath.setStrokeLineCap(StrokeLineCap.BUTT);
			topArrowPath.setStrokeLineCap(StrokeLineCap.BUTT);
			if (arrowType == 2) {
				rootArrowPath.setStrokeLineCap(StrokeLineCap.BUTT);
			}
		} else if (capType == 2) {
			basePath.setStrokeLineCap(StrokeLineCap.ROUND);
			topArrowPath.setStrokeLineCap(StrokeLineCap.ROUND);
			if (arrowType == 2) {
				rootArrowPath.setStrokeLineCap(StrokeLineCap.ROUND);
			}
		}

		// Only the filled head style sets a fill colour.
		if (arrowHeadType == 1) {
			topArrowPath.setFill(color);
			if (arrowType == 2) {
				rootArrowPath.setFill(color);
			}
		}
	}

	public ArrowShape setArrowPosition(Point p, Point... points) {
		this.points.clear();
		this.points.add(p);
		for (Point point : points) {
			this.points.add(point);
		}
		drawArrow();
		return this;
	}

	private void drawArrow() {

		basePath.getElements().clear();
		// Requires at least two points, since the head direction is read from the last two.
		basePath.getElements().add(new MoveTo(points.get(0).getX(), points.get(0).getY()));
		for (int i = 1; i < points.size(); i++) {
			basePath.getElements().add(new LineTo(points.get(i).getX(), points.get(i).getY()));
		}

		// The end head uses the last segment; its two points must differ because the segment
		// length is the divisor for the unit vector.
		Point start = points.get(points.size() - 1);
		Point direction = points.get(points.size() - 2);

		topArrowPath.getElements().clear();
		double dx = start.getX() - direction.getX();
		double dy = start.getY() - direction.getY();

		double length = Math.sqrt(dx * dx + dy * dy);

		double directionX = dx / length;
		double directionY = dy / length;

		// Worked example: a last segment from (0,0) to (10,0) with arrowHeight 10 and arrowWidth 5
		// gives the unit vector (1,0), so side A is (0,5), side B is (0,-5), and the head is a
		// triangle with its tip at (10,0).
		double arrowSideAx = start.getX() - directionY * arrowWidth - directionX * arrowHeight;
		double arrowSideAy = start.getY() + directionX * arrowWidth - directionY * arrowHeight;

		double arrowSideBx = start.getX() + directionY * arrowWidth - directionX * arrowHeight;
		double arrowSideBy = start.getY() - directionX * arrowWidth - directionY * arrowHeight;

		topArrowPath.getElements().add(new MoveTo(arrowSideAx, arrowSideAy));
		topArrowPath.getElements().add(new LineTo(start.getX(), start.getY()));
		topArrowPath.getElements().add(new LineTo(arrowSideBx, arrowSideBy));

		// Without ClosePath the head is two open strokes meeting at the tip.
		if (arrowHeadType == 1) {
			topArrowPath.getElements().add(new ClosePath());
		}

		if (arrowType == 2) {
			// Mirrors the end head on the first segment: the vector runs from point 1 to point 0,
			// so the tip sits on the first point and the head points outward.
			Point start2 = points.get(1);
			Point direction2 = points.get(0);
			rootArrowPath.getElements().clear();

			double dx2 = direction2.getX() - start2.getX();
			double dy2 = direction2.getY() - start2.getY();

			double length2 = Math.sqrt(dx2 * dx2 + dy2 * dy2);

			double directionX2 = dx2 / length2;
			double directionY2 = dy2 / length2;

			double arrowSideAx2 = direction2.getX() - directionY2 * arrowWidth - directionX2 * arrowHeight;
			double arrowSideAy2 = direction2.getY() + directionX2 * arrowWidth - directionY2 * arrowHeight;

			double arrowSideBx2 = direction2.getX() + directionY2 * arrowWidth - directionX2 * arrowHeight;
			double arrowSideBy2 = direction2.getY() - directionX2 * arrowWidth - directionY2 * arrowHeight;

			rootArrowPath.getElements().add(new MoveTo(arrowSideAx2, arrowSideAy2));
			rootArrowPath.getElements().add(new LineTo(direction2.getX(), direction2.getY()));
			rootArrowPath.getElements().add(new LineTo(arrowSideBx2, arrowSideBy2));

			if (arrowHeadType == 1) {
				rootArrowPath.getElements().add(new ClosePath());
			}
		}
	}

	/**
	 * Draws a two-point arrow from start to direction with the main head at direction. The stored
	 * points list is not updated, so a later setStart or setEnd redraws from the old points.
	 */
	public void setArrowPosition2(Point start, Point direction) {

		basePath.getElements().clear();
		basePath.getElements().add(new MoveTo(start.getX(), start.getY()));
		basePath.getElements().add(new LineTo(direction.getX(), direction.getY()));

		topArrowPath.getElements().clear();

		double dx = direction.getX() - start.getX();
		double dy = direction.getY() - start.getY();

		double length = Math.sqrt(dx * dx + dy * dy);

		double directionX = dx / length;
		double directionY = dy / length;
		double arrowSideAx = direction.getX() - directionY * arrowWidth - directionX * arrowHeight;
		double arrowSideAy = direction.getY() + directionX * arrowWidth - directionY * arrowHeight;
		double arrowSideBx = direction.getX() + directionY * arrowWidth - directionX * arrowHeight;
		double arrowSideBy = direction.getY() - directionX * arrowWidth - directionY * arrowHeight;

		topArrowPath.getElements().add(new MoveTo(arrowSideAx, arrowSideAy));
		topArrowPath.getElements().add(new LineTo(direction.getX(), direction.getY()));
		topArrowPath.getElements().add(new LineTo(arrowSideBx, arrowSideBy));

		if (arrowHeadType == 1) {
			topArrowPath.getElements().add(new ClosePath());
		}

		if (arrowType == 2) {

			// the root head sits on start and points away from the end
			Point direction2 = direction;

			rootArrowPath.getElements().clear();
			double dx2 = start.getX() - direction2.getX();
			double dy2 = start.getY() - direction2.getY();

			double length2 = Math.sqrt(dx2 * dx2 + dy2 * dy2);

			double directionX2 = dx2 / length2;
			double directionY2 = dy2 / length2;

			double arrowSideAx2 = start.getX() - directionY2 * arrowWidth - directionX2 * arrowHeight;
			double arrowSideAy2 = start.getY() + directionX2 * arrowWidth - directionY2 * arrowHeight;
			double arrowSideBx2 = start.getX() + directionY2 * arrowWidth - directionX2 * arrowHeight;
			double arrowSideBy2 = start.getY() - directionX2 * arrowWidth - directionY2 * arrowHeight;

			rootArrowPath.getElements().add(new MoveTo(arrowSideAx2, arrowSideAy2));
			rootArrowPath.getElements().add(new LineTo(start.getX(), start.getY()));
			rootArrowPath.getElements().add(new LineTo(arrowSideBx2, arrowSideBy2));

			if (arrowHeadType == 1) {
				rootArrowPath.getElements().add(new ClosePath());
			}
		}
	}

	public void setStart(double x, double y) {
		// java.awt.Point holds int coordinates, so the doubles are rounded to whole pixels before
		// the redraw.
		points.get(0).setLocation(x, y);
		drawArrow();
	}

	public Vector2D getStart() {
		// Throws if no points have been set, unlike getEnd, which returns null.
		return new Vector2D(points.get(0).getX(), points.get(0).getY());
	}

	public void setEnd(double x, double y) {
		points.get(points.size() - 1).setLocation(x, y);
		drawArrow();
	}

	public Vector2D getEnd() {
		if (points.size() > 0) {
			return new Vector2D(points.get(points.size() - 1).getX(), points.get(points.size() - 1).getY());
		}
		return null;
	}

	public void setColor(Paint color) {
		// Restyles the existing paths in place; open heads keep only a stroke.
		basePath.setStroke(color);
		topArrowPath.setStroke(color);
		if (arrowHeadType == 1) {
			topArrowPath.setFill(color);
		}
		// the root head only exists for double-headed arrows
		if (rootArrowPath != null) {
			rootArrowPath.setStroke(color);
			if (arrowHeadType == 1) {
				rootArrowPath.setFill(color);
			}
		}
	}
}
