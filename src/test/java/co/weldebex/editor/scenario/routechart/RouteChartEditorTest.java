/*
 * Checks that a sequence placed on the route chart and linked to the chart's start shape is saved
 * and can be reopened and saved again. The test creates a scene and a sequence through their panes
 * and writes the scene into the sequence's scene list. It then opens the chart editor on
 * mainroutechart.cht. On the チャート page it places a shape with the first tool, links it to the
 * sequence and draws a line with the second tool, all by clicks on the canvas. It then checks the
 * saved RouteRelationModel and reopens the editor to look at the テキスト page.
 */
package co.weldebex.editor.scenario.routechart;

import static co.weldebex.FxTestSupport.answer;
import static co.weldebex.FxTestSupport.clickAt;
import static co.weldebex.FxTestSupport.closeLater;
import static co.weldebex.FxTestSupport.fireLater;
import static co.weldebex.FxTestSupport.forget;
import static co.weldebex.FxTestSupport.imageButton;
import static co.weldebex.FxTestSupport.mainWindow;
import static co.weldebex.FxTestSupport.onFx;
import static co.weldebex.FxTestSupport.openEditor;
import static co.weldebex.FxTestSupport.page;
import static co.weldebex.FxTestSupport.pickLink;
import static co.weldebex.FxTestSupport.runFx;
import static co.weldebex.FxTestSupport.waitDialog;
import static co.weldebex.FxTestSupport.workspace;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.weldebex.FxTestSupport;
import co.weldebex.dao.scenario.route.RouteDAO;
import co.weldebex.dao.scenario.route.RouteModel;
import co.weldebex.dao.scenario.route.RouteSceneModel;
import co.weldebex.dao.scenario.routechart.RouteChartDAO;
import co.weldebex.dao.scenario.routechart.RouteRelationModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.scenario.route.RoutePane;
import co.weldebex.view.scenario.route.dao.RouteTreeDAO;
import co.weldebex.view.scenario.scene.ScenePane;
import co.weldebex.view.scenario.scene.dao.SceneTreeDAO;
import co.weldebex.view.series.title.CreateTitle;
import co.weldebex.view.title.scenario.CreateScenario;

import java.nio.file.Path;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TitledPane;
import javafx.scene.control.ToggleButton;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import utility.node.editor.EditorArgs;
import utility.node.editor.IWindow;
import utility.node.shape.route.dao.RouteShapeModel;

class RouteChartEditorTest {

	@BeforeAll
	static void fx() {
		FxTestSupport.startFx();
	}

	@Test
	void placedAndLinkedSequenceReopensAndSavesAgain() throws Exception {
		Path ws = workspace("S");
		new CreateTitle().createTitle("S", "T", "2026/12/10 12:00");
		new CreateScenario().createScenario("S", "T", "Sc", "2026/12/10 12:00");
		mainWindow();
		// The scene is added before the sequence so its file name exists to be written into the
		// sequence's scene list.
		add(onFx(() -> new ScenePane("S", "T", "Sc")), "シーン名を入力", "Meeting");
		add(onFx(() -> new RoutePane("S", "T", "Sc")), "シークエンス名を入力", "Escape");
		String scene = new SceneTreeDAO("S", "T", "Sc").loadData().getChildren().get(0).getValue().getFileName();
		String sequence = new RouteTreeDAO("S", "T", "Sc").loadData().getChildren().get(0).getValue().getFileName();
		// the sequence lists the scene, as its scene list page saves it
		RouteModel route = new RouteDAO("S", "T", "Sc", sequence).loadData();
		RouteSceneModel entry = new RouteSceneModel();
		// The entry's uuid matches its map key "r1", so the key and the entry refer to the same
		// scene row.
		entry.setUuid("r1");
		entry.setSceneFileName(scene);
		route.getRouteSceneList().put("r1", entry);
		new RouteDAO("S", "T", "Sc", sequence).saveData(route);
		// The chart file has a fixed name instead of one read from a tree, so the later forget
		// uses the same name.
		EditorArgs args = new EditorArgs(RouteChartEditor.ID, "S", "T", "Sc", "mainroutechart.cht");

		IWindow editor = openEditor(args);
		Node chart = page(editor, "チャート");
		// Clicks go to the scroll pane's content, so the coordinates below are in the canvas's own
		// space.
		Node canvas = onFx(() -> ((ScrollPane) chart.lookup(".scroll-pane")).getContent());
		Object[] tools = onFx(() -> chart.lookupAll(".toggle-button").toArray());
		runFx(() -> ((ToggleButton) tools[0]).setSelected(true));
		// With the first tool selected, a click at (430, 200) places a sequence shape, which is
		// why posX is later expected to be 430.0.
		clickAt(canvas, 430, 200);
		// Picks the first candidate offered by the search button, which the check on
		// getRouteFileName shows is the sequence.
		pickLink(imageButton(chart, "search"), 0);
		runFx(() -> ((ToggleButton) tools[1]).setSelected(true));
		// With the second tool selected, the two clicks draw one line. The saved line starts at
		// the start shape, so the click at (480, 40) has to land on it.
		clickAt(canvas, 480, 40);
		// (460, 230) is 30 right and 30 below the point where the shape was placed at (430, 200),
		// so this click lands inside that shape and ends the line there.
		clickAt(canvas, 460, 230);
		assertTrue(onFx(editor::doSave));
		closeLater(editor);

		forget(ws.resolve("S/title/T/scenario/Sc/chart/mainroutechart.cht"));
		RouteRelationModel saved = new RouteChartDAO("S", "T", "Sc").loadData().getRouteRelationModel();
		RouteShapeModel shape = saved.getRouteItemList().values().iterator().next();
		assertEquals(sequence, shape.getRouteFileName());
		assertEquals(430.0, shape.getPosX());
		// The start shape's line list is a single string used as the key into the line item map.
		// It must lead to the placed shape, and it must be that shape's first line.
		String line = saved.getRouteStartShapeModel().getLineList();
		assertEquals(shape.getUuid(), saved.getLineItemList().get(line).getTargetShapeID());
		assertEquals(line, shape.getLineList().get(0));
		// Opening again and saving a second time must still succeed. The テキスト page must show a
		// titled pane named after the sequence, Escape.
		IWindow again = openEditor(args);
		Node text = page(again, "テキスト");
		assertTrue(onFx(() -> text.lookupAll(".titled-pane").stream().anyMatch(t -> "Escape".equals(((TitledPane) t).getText()))));
		assertTrue(onFx(again::doSave));
	}

	/** Adds an item through the list pane's add button, as the program does. */
	private static void add(Parent pane, String dialog, String name) throws Exception {
		runFx(() -> ResourceManager.getInstance().changeCenterContent(pane));
		fireLater(imageButton(pane, "page_add"));
		answer(waitDialog(dialog), name);
	}
}
