/*
 * Represents a 2D vector as an offset (dX, dY) from a start point. Its arithmetic returns new
 * vectors built from the offsets alone. The four-argument constructor also records both endpoints,
 * which intersection uses to find where the segment crosses a rectangle's border, returning a
 * JavaFX Point2D. getX and getY return start plus offset.
 */
package utility.math;

import java.util.ArrayList;

import javafx.geometry.Point2D;

public class Vector2D {
	 private double sX ; 	// 始点のX座標
	 private double sY;		// 始点のY座標
	 private double eX;		// 終点のX座標
	 private double eY;		// 終点のY座標
	 protected double dX;	// 始点からのX座標
	 protected double dY;	// 始点からのY座標

	 public Vector2D() {
		 sY = 0;
		 sX = 0;
	     dY = 0;
	     dX = 0;
	 }

	 public Vector2D(double dX, double dY){
		 sY = 0;
		 sX = 0;
	     this.dX = dX;
	     this.dY = dY;
	 }

	 /**
	  * eX and eY are set only here. The other constructors leave them at 0.
	  */
	 public Vector2D(double sX, double sY, double eX, double eY) {
		 this.sX = sX;
		 this.sY = sY;
		 this.eX = eX;
		 this.eY = eY;
		 //始点からの座標を設定
		 Vector2D tmpVec = new Vector2D(eX, eY).sub(new Vector2D(sX, sY));
	     this.dX = tmpVec.dX;
	     this.dY = tmpVec.dY;
	 }

	@Override
	public String toString()
	     { return "Vector2D(" + dX + ", " + dY+ ")"; }

	 public double length()
	     { return Math.sqrt(dX*dX+dY*dY); }

	 /**
	  * Results always start at the origin because they use the two-argument constructor, so this
	  * vector's start point is not carried over.
	  */
	 public Vector2D add(Vector2D v)
	     { return new Vector2D(dX+v.dX, dY+v.dY); }

	 public Vector2D sub(Vector2D v)
	     { return new Vector2D(dX-v.dX, dY-v.dY); }

	 public Vector2D scale(double k)
	     { return new Vector2D(dX*k, dY*k); }


	 /**
	  * Divides each offset by the length, so (3,4) gives (0.6,0.8). A zero vector returns (0,0)
	  * instead of dividing by zero.
	  */
	 public Vector2D normalize()
	     {
	         Vector2D v = new Vector2D();
	         double l = Math.sqrt(dX*dX+dY*dY);
	         if(l != 0.0)
	         {
	             v.dX = dX/l;
	             v.dY = dY/l;
	         }
	         return v;
	     }

	 /**
	  * Finds where this segment crosses the border of the rectangle at (x, y) with the given width
	  * and height, returning (-1,-1) when no crossing is found. It writes the line as y = a*x + b
	  * and tests each edge, keeping hits strictly inside both the segment's span and that edge.
	  * For example, segment (0,0)-(10,10) with rectangle (2,5,10,10) gives a=1 and b=0, and only
	  * the top edge hits, at (5,5).
	  */
	 public Point2D intersection(double x,double y,double width,double height){

		 double start_x = this.sX;
		 double end_x   = this.eX;
		 double start_y = this.sY;
		 double end_y   = this.eY;
		 // When start_x equals end_x this gives an infinite or NaN value, but that case returns in
		 // the branch below before a or b is used.
		 double a = (end_y - start_y) / (end_x - start_x);	//	傾き
		 double b = (end_x*start_y - start_x*end_y) / (end_x - start_x);	//　切片
		 ArrayList<Point2D> arrayPoint = new ArrayList<Point2D>();

		 // For a vertical segment, returns (start_x, y) when the top edge's y lies strictly
		 // between the endpoints' y values, otherwise the point at the bottom edge's y.
		 if(start_x ==end_x){
			 if(start_y < y && y<end_y) return new Point2D(start_x, y);
			 if(end_y < y && y<start_y) return new Point2D(start_x, y);
			 return  new Point2D(start_x, y+height);
		 }
		 if(start_y ==end_y){
			 if(start_x < x && x<end_x) return new Point2D(x, start_y);
			 if(end_x < x && x<start_x) return new Point2D(x, start_y);
			 return  new Point2D(x+width, start_y);
		 }

		 //四隅の属する直線からy座標を求める
		 //　左
		 if(start_y <(x*a)+b && (x*a)+b<end_y  && y <(x*a)+b && (x*a)+b< y+height){
			 arrayPoint.add(new Point2D(x,(x*a)+b));
		 }
		 if(end_y <(x*a)+b && (x*a)+b<start_y && y <(x*a)+b && (x*a)+b< y+height){
			 arrayPoint.add(new Point2D(x,(x*a)+b));
		 }
		 //　右
		 if(start_y <((x+width)*a)+b && ((x+width)*a)+b<end_y  && y <((x+width)*a)+b && ((x+width)*a)+b< y+height){
			 arrayPoint.add(new Point2D(x+width,((x+width)*a)+b));
		 }
		 if(end_y <((x+width)*a)+b && ((x+width)*a)+b<start_y && y <((x+width)*a)+b && ((x+width)*a)+b< y+height){
			 arrayPoint.add(new Point2D(x+width,((x+width)*a)+b));
		 }
		 //　上
		 if(start_x <((y-b)/a) && ((y-b)/a)<end_x  && x <((y-b)/a) && ((y-b)/a)< x+width){
			 arrayPoint.add(new Point2D((y-b)/a,y));
		 }
		 if(end_x <((y-b)/a) && ((y-b)/a)<start_x && x <((y-b)/a) && ((y-b)/a)< x+width){
			 arrayPoint.add(new Point2D((y-b)/a,y));
		 }
		 //　下
		 if(start_x <((y+height-b)/a) && ((y+height-b)/a)<end_x && x <((y+height-b)/a) && ((y+height-b)/a)< x+width){
			 arrayPoint.add(new Point2D((y+height-b)/a,y+height));
		 }
		 if(end_x <((y+height-b)/a) && ((y+height-b)/a)<start_x && x <((y+height-b)/a) && ((y+height-b)/a)< x+width){
			 arrayPoint.add(new Point2D((y+height-b)/a,y+height));
		 }
		 // Strict comparisons exclude hits that fall exactly on an endpoint. The first point
		 // inside the segment's bounding box, in any orientation, wins, so the edge order left,
		 // right, top, bottom breaks ties.
		 for(Point2D point : arrayPoint){
			 if(start_x < point.getX() && point.getX()<end_x &&start_y < point.getY() && point.getY()<end_y){
				 return point;
			 }
			 if(end_x < point.getX() && point.getX()<start_x &&end_y < point.getY() && point.getY()<start_y){
				 return point;
			 }
			 if(start_x < point.getX() && point.getX()<end_x &&end_y < point.getY() && point.getY()<start_y){
				 return point;
			 }
			 if(end_x < point.getX() && point.getX()<start_x &&start_y < point.getY() && point.getY()<end_y){
				 return point;
			 }
		 }
		 return new Point2D(-1,-1);
	 }

	 public double dotProduct(Vector2D v)
	     { return dX*v.dX+dY*v.dY; }

	 public static void main(String[] args)
	     {

		 	Vector2D v1 = new Vector2D(1,2);
		 	Vector2D v2 = new Vector2D(2,2);

		 	System.out.println("Vector vA =" + v1.toString());
		 	System.out.println("Vector vB =" + v2.toString());

		 	System.out.println("Vector vA-vB =" + v1.sub(v2).toString());
		 	System.out.println("Vector vB-vA =" + v2.sub(v1).toString());

		 	System.out.println("vA.normalize() =" + v1.normalize().toString());
		 	System.out.println("vB.normalize() =" + v2.normalize().toString());

		 	System.out.println("Dot product vA.vB =" + v1.dotProduct(v2));
		 	System.out.println("Dot product vB.vA =" + v2.dotProduct(v1));
	     }

		/**
		 * Start plus offset. With the four-argument constructor this is the end point, and with
		 * the other constructors it is dX.
		 */
		public double getX() {
			return sX+dX;
		}

		public double getY() {
			return sY+dY;
		}
		public Point2D getStartPoint(){
			return new Point2D(sX,sY);
		}
		public double getdX() {
			return dX;
		}

		public double getdY() {
			return dY;
		}
}
