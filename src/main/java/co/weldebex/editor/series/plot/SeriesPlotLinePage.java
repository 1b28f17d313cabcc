/*
 * Shows a fixed plot diagram: a black arc and a vertical line drawn on a plain Pane, with five
 * PlotBoxShape boxes placed on top at fixed coordinates. load and save map boxes 1 to 5 onto the
 * model's plotbox1 to plotbox5 values, in that order.
 */
package co.weldebex.editor.series.plot;

import co.weldebex.dao.series.plot.SeriesPlotModel;

import javafx.scene.Node;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.CubicCurveTo;
import javafx.scene.shape.Line;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.StrokeLineCap;

import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;
import utility.node.shape.CustomPath;
import utility.node.shape.mainplot.PlotBoxShape;

public class SeriesPlotLinePage extends EditorPage {

   private SeriesPlotModel seriesPlotModel;

   private PlotBoxShape plotbox1;
   private PlotBoxShape plotbox2;
   private PlotBoxShape plotbox3;
   private PlotBoxShape plotbox4;
   private PlotBoxShape plotbox5;

   private Pane root;

   public SeriesPlotLinePage(IWindow container) {
      super(container);
   }

   @Override
   public Node initial() {
      root = new Pane();

      // The path starts at (160,50), bows out to (1000,350) and comes back to (160,650), forming
      // one open arc. Fill is cleared so the area inside the arc is not painted.
      final var path = new CustomPath(
         new MoveTo(160, 50),
         new CubicCurveTo(400, 50, 1000, 200, 1000, 350),
         new CubicCurveTo(1000, 500, 400, 650, 160, 650)
      );
      path.setStroke(Color.BLACK);
      path.setStrokeWidth(3);
      path.setStrokeLineCap(StrokeLineCap.ROUND);
      path.setFill(null);
      root.getChildren().add(path);

      // A vertical line at x 400 runs from y 50 down to 700, crossing both ends of the arc.
      final var line = new Line(400, 50, 400, 700);
      line.setStroke(Color.BLACK);
      line.setStrokeWidth(3);
      line.setStrokeLineCap(StrokeLineCap.ROUND);
      line.setFill(null);
      root.getChildren().add(line);


      // The boxes are added after the arc and the line, so they are drawn over them.
      setEpisodeNode();
      return root;
   }

   private void setEpisodeNode() {
      {
         // Each box receives the inherited dirtyListener when it is built, so that listener must
         // already be set when initial runs.
         plotbox1 = new PlotBoxShape(dirtyListener, 20, 20, 300, 250);
         plotbox1.setTitle("物語の始まり（日常から物語が始まるきっかけ）");
         root.getChildren().add(plotbox1);

         plotbox2 = new PlotBoxShape(dirtyListener, 450, 60, 300, 250);
         plotbox2.setTitle("試練");
         root.getChildren().add(plotbox2);

         plotbox3 = new PlotBoxShape(dirtyListener, 800, 225, 300, 250);
         plotbox3.setTitle("最も危険な場所（仮初めの勝利 or 仮初めの敗北）");
         root.getChildren().add(plotbox3);

         plotbox4 = new PlotBoxShape(dirtyListener, 450, 450, 300, 250);
         plotbox4.setTitle("すべてを失う試練");
         root.getChildren().add(plotbox4);

         plotbox5 = new PlotBoxShape(dirtyListener, 20, 500, 300, 250);
         plotbox5.setTitle("クライマックス");
         root.getChildren().add(plotbox5);
      }
   }

   @Override
   public void setDirtyListener() {
      // The page has no inputs of its own, so dirty tracking is left entirely to the five boxes.
      plotbox1.setDirtyListener();
      plotbox2.setDirtyListener();
      plotbox3.setDirtyListener();
      plotbox4.setDirtyListener();
      plotbox5.setDirtyListener();
   }

   public void load(SeriesPlotModel seriesPlotModel) {
      // The page is switched off while the five boxes are refilled and switched back on
      // afterwards; the model kept here is the one save writes to.
      setEnable(false);

      this.seriesPlotModel = seriesPlotModel;

      plotbox1.load(seriesPlotModel.getPlotbox1());
      plotbox2.load(seriesPlotModel.getPlotbox2());
      plotbox3.load(seriesPlotModel.getPlotbox3());
      plotbox4.load(seriesPlotModel.getPlotbox4());
      plotbox5.load(seriesPlotModel.getPlotbox5());

      setEnable(true);
   }

   public void save() {
      // Each box's current text replaces the matching model value, whether it was edited or not.
      seriesPlotModel.setPlotbox1(plotbox1.getText());
      seriesPlotModel.setPlotbox2(plotbox2.getText());
      seriesPlotModel.setPlotbox3(plotbox3.getText());
      seriesPlotModel.setPlotbox4(plotbox4.getText());
      seriesPlotModel.setPlotbox5(plotbox5.getText());
   }


}
