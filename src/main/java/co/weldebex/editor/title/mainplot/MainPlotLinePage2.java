/*
 * Draws a larger plot diagram on a Pane: the same curve as the five-box page, a vertical divider
 * at x 500, eight copies of one steering-wheel image at points along the curve, and titled episode
 * and plain boxes joined to those points by thin lines. Two arrows with labels sit between boxes.
 * Only initial builds anything. The shapes are not kept in fields, load only stores the model, and
 * save and setDirtyListener have empty bodies.
 */
package co.weldebex.editor.title.mainplot;

import co.weldebex.dao.title.mainplot.MainPlotModel;

import java.awt.Point;

import javafx.scene.Node;
import javafx.scene.image.Image;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.CubicCurveTo;
import javafx.scene.shape.Line;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.StrokeLineCap;

import utility.node.common.CustomLabel;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;
import utility.node.shape.ArrowShape;
import utility.node.shape.CustomImageShape;
import utility.node.shape.CustomPath;
import utility.node.shape.mainplot.EpisodePlotBoxShape;
import utility.node.shape.mainplot.SimplePlotBoxShape;

public class MainPlotLinePage2 extends EditorPage {

	/**
	 * Set by load and not read anywhere else in this class.
	 */
	private MainPlotModel mainPlotModel;

    private Pane root;

	public MainPlotLinePage2(IWindow window) {
		super(window);
    }

	@Override
	public Node initial() {

		root = new Pane();

		// Uses the same path points as the five-box page, so both diagrams share one curve running
		// from (160,50) out to (1000,350) and back to (160,650).
		final CustomPath path = new CustomPath (
		        new MoveTo(160,50),
		        new CubicCurveTo( 400, 50, 1000, 200., 1000, 350),
				new CubicCurveTo( 1000, 500, 400, 650., 160, 650)
		);
		path.setStroke(Color.BLACK);
		path.setStrokeWidth(3.);
		path.setStrokeLineCap(StrokeLineCap.ROUND);
		path.setFill(null);
		root.getChildren().add(path);

		{
			Line line = new Line(500., 50, 500., 700);
			line.setStroke(Color.BLACK);
			line.setStrokeWidth(3.);
			line.setStrokeLineCap(StrokeLineCap.ROUND);
			line.setFill(null);

			root.getChildren().add(line);
		}

		{
			// One Image is loaded from the classpath and shared by all eight shapes; if the
			// resource is missing, getResource returns null and toString throws
			// NullPointerException, so initial fails.
			final Image steeringWhellImage = new Image(getClass().getResource("/assets/image/common/steering_wheel.png").toString());

			// Each image point is also the start of one connector line in setEpisodeNode; for
			// example (130,50) here is where the first box's line from (130,50) to (60,100)
			// begins.
			CustomImageShape cImage1 = new CustomImageShape(steeringWhellImage, 130., 50);;
			root.getChildren().add(cImage1);

			CustomImageShape cImage2 = new CustomImageShape(steeringWhellImage, 200., 50);;
			root.getChildren().add(cImage2);

			CustomImageShape cImage3 = new CustomImageShape(steeringWhellImage, 350., 69);;
			root.getChildren().add(cImage3);

			CustomImageShape cImage4 = new CustomImageShape(steeringWhellImage, 495., 95);;
			root.getChildren().add(cImage4);

			// (1000,350) is the end of the first cubic segment, the rightmost point of the curve.
			CustomImageShape cImage5 = new CustomImageShape(steeringWhellImage, 1000., 350);;
			root.getChildren().add(cImage5);

			CustomImageShape cImage6 = new CustomImageShape(steeringWhellImage, 765., 524);;
			root.getChildren().add(cImage6);

			CustomImageShape cImage7 = new CustomImageShape(steeringWhellImage, 410., 620);;
			root.getChildren().add(cImage7);

			CustomImageShape cImage8 = new CustomImageShape(steeringWhellImage, 190., 650);;
			root.getChildren().add(cImage8);
		}

		// Called after the images are added, so the boxes and connector lines are drawn above
		// them.
		setEpisodeNode();

		return root;
	}

	/**********************************************************************************************
	 * エピソードシーンノード
	 */
	private void setEpisodeNode() {

		// １：物語が始まる前
		{
			// Each numbered block draws a thin connector, 1.5 wide, from an image point toward the
			// box created in that same block.
			Line mainplotLine = new Line(130.,50, 60., 100.);
			mainplotLine.setStroke(Color.BLACK);
			mainplotLine.setStrokeWidth(1.5);
			root.getChildren().add(mainplotLine);

			// Every box gets the inherited dirtyListener, the series name read from it, and 150
			// and 100 as its last two numbers.
			EpisodePlotBoxShape episodeShape = new EpisodePlotBoxShape (dirtyListener, dirtyListener.getSeriesName(), 10., 100., 150., 100.);
			episodeShape.setTitle("物語が始まる前");
			root.getChildren().add(episodeShape);
		}

		// ２：オープニング
		{
			Line mainplotLine = new Line(200., 50, 250., 100.);
			mainplotLine.setStroke(Color.BLACK);
			mainplotLine.setStrokeWidth(1.5);
			root.getChildren().add(mainplotLine);

			EpisodePlotBoxShape episodeShape = new EpisodePlotBoxShape (dirtyListener, dirtyListener.getSeriesName(), 170., 100., 150., 100.);
			episodeShape.setTitle("オープニング");
			root.getChildren().add(episodeShape);
		}

		// ３：きっかけ
		{
			Line mainplotLine = new Line(350., 69., 400., 130.);
			mainplotLine.setStroke(Color.BLACK);
			mainplotLine.setStrokeWidth(1.5);
			root.getChildren().add(mainplotLine);

			EpisodePlotBoxShape episodeShape = new EpisodePlotBoxShape (dirtyListener, dirtyListener.getSeriesName(), 330., 130., 150., 100.);
			episodeShape.setTitle("きっかけ");
			root.getChildren().add(episodeShape);
		}

		// ４：本当の物語のきっかけ
		{
			Line mainplotLine = new Line(495., 95, 550., 180.);
			mainplotLine.setStroke(Color.BLACK);
			mainplotLine.setStrokeWidth(1.5);
			root.getChildren().add(mainplotLine);

			EpisodePlotBoxShape episodeShape = new EpisodePlotBoxShape (dirtyListener, dirtyListener.getSeriesName(), 530., 180., 150., 100.);
			episodeShape.setTitle("本当の物語が始まるきっかけ");
			root.getChildren().add(episodeShape);
		}

		// ５：見せかけの絶好調
		{
			Line mainplotLine = new Line(1000., 350., 1020., 320.);
			mainplotLine.setStroke(Color.BLACK);
			mainplotLine.setStrokeWidth(1.5);
			root.getChildren().add(mainplotLine);

			EpisodePlotBoxShape episodeShape = new EpisodePlotBoxShape (dirtyListener, dirtyListener.getSeriesName(), 1020., 300., 150., 100.);
			// setTitle takes more than one string here: two for this box, three for the sixth box
			// and two for the seventh.
			episodeShape.setTitle("見せかけの絶好調", "見せかけの絶不調");
			root.getChildren().add(episodeShape);
		}

		// ６：すべてを失う
		{
			Line mainplotLine = new Line(765., 524., 680., 480.);
			mainplotLine.setStroke(Color.BLACK);
			mainplotLine.setStrokeWidth(1.5);
			root.getChildren().add(mainplotLine);

			EpisodePlotBoxShape episodeShape = new EpisodePlotBoxShape (dirtyListener, dirtyListener.getSeriesName(), 530., 430., 150., 100.);
			episodeShape.setTitle("すべてを失う", "大切な何かを失い欲しいものを得る", "欲しいものをすべて得る");
			root.getChildren().add(episodeShape);
		}

		// ７：教訓
		{
			Line mainplotLine = new Line(410., 620, 400., 550.);
			mainplotLine.setStroke(Color.BLACK);
			mainplotLine.setStrokeWidth(1.5);
			root.getChildren().add(mainplotLine);

			EpisodePlotBoxShape episodeShape = new EpisodePlotBoxShape (dirtyListener, dirtyListener.getSeriesName(), 330., 450., 150., 100.);
			episodeShape.setTitle("教訓を得る", "教訓を得ない");
			root.getChildren().add(episodeShape);
		}

		// ８：クライマックス
		{
			Line mainplotLine = new Line(190., 650, 200., 620.);
			mainplotLine.setStroke(Color.BLACK);
			mainplotLine.setStrokeWidth(1.5);
			root.getChildren().add(mainplotLine);

			EpisodePlotBoxShape episodeShape = new EpisodePlotBoxShape (dirtyListener, dirtyListener.getSeriesName(), 170., 520., 150., 100.);
			episodeShape.setTitle("クライマックス");
			root.getChildren().add(episodeShape);
		}

		{
			// The theme box and the central question box are set non-editable with
			// setEditable(false); the initial-state box at 330,250 is left as built.
			SimplePlotBoxShape simplePlotShape = new SimplePlotBoxShape (dirtyListener, dirtyListener.getSeriesName(), 50., 300., 150., 100.);
			simplePlotShape.setTitle("テーマ");
			simplePlotShape.setEditable(false);
			root.getChildren().add(simplePlotShape);
		}

		{
			EpisodePlotBoxShape episodeShape2 = new EpisodePlotBoxShape (dirtyListener, dirtyListener.getSeriesName(), 1020., 150., 150., 100.);
			episodeShape2.setTitle("物理的な最大の障害");
			root.getChildren().add(episodeShape2);

			EpisodePlotBoxShape episodeShape3 = new EpisodePlotBoxShape (dirtyListener, dirtyListener.getSeriesName(), 1020., 450., 150., 100.);
			episodeShape3.setTitle("精神的な最大の障害");
			root.getChildren().add(episodeShape3);

			SimplePlotBoxShape simplePlotShape = new SimplePlotBoxShape (dirtyListener, dirtyListener.getSeriesName(), 330., 250., 150., 100.);
			simplePlotShape.setTitle("主人公の初期状態");
			root.getChildren().add(simplePlotShape);

			SimplePlotBoxShape simplePlotShape2 = new SimplePlotBoxShape (dirtyListener, dirtyListener.getSeriesName(), 650., 300., 150., 100.);
			simplePlotShape2.setTitle("セントラルクエスチョン");
			simplePlotShape2.setEditable(false);
			root.getChildren().add(simplePlotShape2);
		}

		{
			// This arrow is vertical at x 405, running from y 350 to 450; 405 is 330 plus 75,
			// which is half of the 150 passed to the boxes at x 330, and the label at y 395 sits
			// near the midpoint 400.
			ArrowShape ashape = new ArrowShape().setArrowPosition(
					new Point(405, 350),
					new Point(405, 450));
			root.getChildren().add(ashape);

			CustomLabel label = new CustomLabel("成長 or 堕落");
			label.setLeftLayout(410, 395);
			root.getChildren().add(label);

			// This arrow uses the eight-argument constructor instead of the no-argument one. It
			// runs at x 245 (170 plus 75) from y 200 to 520, and its label at y 360 is the
			// midpoint (200+520)/2.
			ArrowShape ashape2 = new ArrowShape(10, 5, 1, Color.BLACK, 2, 2, 1, 1).setArrowPosition(
					new Point(245, 200),
					new Point(245, 520));
			root.getChildren().add(ashape2);

			CustomLabel label2 = new CustomLabel("対");
			label2.setLeftLayout(250, 360);
			root.getChildren().add(label2);
		}
	}

	/**
	 * Empty body: no listener is attached here, though each box was given dirtyListener when it
	 * was built.
	 */
	@Override
	public void setDirtyListener() {
	}

	public void load(MainPlotModel mainPlotModel) {

		// Only stores the model between the two setEnable calls; no shape is filled from it.
		setEnable(false);

		this.mainPlotModel = mainPlotModel;

		setEnable(true);
	}

	/**
	 * Empty body: nothing is written to mainPlotModel.
	 */
	public void save() {
	}

}
