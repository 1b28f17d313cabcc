/*
 * Checks that a sequence edited in the route editor is saved and reloads. The test creates a
 * scenario, adds one sequence through the route pane's page_add button and name dialog, and opens
 * the editor with that sequence's file name. It fills the 概要, ログライン and シーンリスト pages and saves. It
 * then reads the file through RouteDAO and reopens the scene list page. Each page is fetched by
 * its tab label before its controls are looked up by style class.
 */
package co.weldebex.editor.scenario.route;

import static co.weldebex.FxTestSupport.answer;
import static co.weldebex.FxTestSupport.closeLater;
import static co.weldebex.FxTestSupport.fireLater;
import static co.weldebex.FxTestSupport.forget;
import static co.weldebex.FxTestSupport.imageButton;
import static co.weldebex.FxTestSupport.mainWindow;
import static co.weldebex.FxTestSupport.onFx;
import static co.weldebex.FxTestSupport.openEditor;
import static co.weldebex.FxTestSupport.page;
import static co.weldebex.FxTestSupport.runFx;
import static co.weldebex.FxTestSupport.waitDialog;
import static co.weldebex.FxTestSupport.workspace;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.weldebex.FxTestSupport;
import co.weldebex.dao.scenario.route.RouteDAO;
import co.weldebex.dao.scenario.route.RouteModel;
import co.weldebex.dao.scenario.route.RouteSceneModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.scenario.route.RoutePane;
import co.weldebex.view.scenario.route.dao.RouteTreeDAO;
import co.weldebex.view.series.title.CreateTitle;
import co.weldebex.view.title.scenario.CreateScenario;

import java.nio.file.Path;

import javafx.scene.Node;
import javafx.scene.control.ListView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import utility.node.editor.EditorArgs;
import utility.node.editor.IWindow;

class RouteEditorTest {

	@BeforeAll
	static void fx() {
		FxTestSupport.startFx();
	}

	@Test
	void savedSequenceReopens() throws Exception {
		Path ws = workspace("S");
		new CreateTitle().createTitle("S", "T", "2026/12/10 12:00");
		new CreateScenario().createScenario("S", "T", "Sc", "2026/12/10 12:00");
		mainWindow();
		RoutePane pane = onFx(() -> new RoutePane("S", "T", "Sc"));
		runFx(() -> ResourceManager.getInstance().changeCenterContent(pane));
		// fireLater is used here because the click opens a dialog that waitDialog then waits for
		// and answers.
		fireLater(imageButton(pane, "page_add"));
		answer(waitDialog("シークエンス名を入力"), "Escape");
		// The added sequence is the tree's first child, and its file name keys both the editor and
		// the saved file.
		String file = new RouteTreeDAO("S", "T", "Sc").loadData().getChildren().get(0).getValue().getFileName();
		EditorArgs args = new EditorArgs(RouteEditor.ID, "S", "T", "Sc", file);

		IWindow editor = openEditor(args);
		Node overview = page(editor, "概要");
		// The first text field on 概要 is saved as the name, and editing it alone must mark the
		// editor dirty.
		runFx(() -> ((TextField) overview.lookup(".text-field")).setText("Great escape"));
		assertTrue(onFx(editor::isDirty));
		runFx(() -> ((TextArea) overview.lookup(".text-area")).setText("they run"));
		Node logline = page(editor, "ログライン");
		// The ログライン page's text field is saved as who, as the check on getWho shows.
		runFx(() -> ((TextField) logline.lookup(".text-field")).setText("the twins"));
		Node scenes = page(editor, "シーンリスト");
		// The plus button adds one scene row. That row's text field and text area then take the
		// scene name and overview text checked below.
		runFx(imageButton(scenes, "plus")::fire);
		runFx(() -> {
			((TextField) scenes.lookup(".text-field")).setText("At the gate");
			((TextArea) scenes.lookup(".text-area")).setText("guards asleep");
		});
		assertTrue(onFx(editor::doSave));
		closeLater(editor);

		// forget is called on the sequence file before RouteDAO reloads it, so the checks see what
		// the save wrote.
		forget(ws.resolve("S/title/T/scenario/Sc/route/" + file));
		RouteModel saved = new RouteDAO("S", "T", "Sc", file).loadData();
		assertEquals("Great escape", saved.getTextName());
		assertEquals("they run", saved.getDescription());
		assertEquals("the twins", saved.getWho());
		// Only one scene was added, so the first value of the scene map is that scene.
		RouteSceneModel scene = saved.getRouteSceneList().values().iterator().next();
		assertEquals("At the gate", scene.getSceneName());
		assertEquals("guards asleep", scene.getOverviewText());
		Node reopened = page(openEditor(args), "シーンリスト");
		// After reopening, the list must hold exactly one item, meaning the saved scene loads back
		// once.
		assertEquals(1, onFx(() -> ((ListView<?>) reopened.lookup(".list-view")).getItems().size()));
	}
}
