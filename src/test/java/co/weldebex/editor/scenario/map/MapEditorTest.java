/*
 * Drives the map-and-serif editor end to end through the JavaFX UI. The test builds series S,
 * title T and scenario Sc on disk, then adds one map through the map pane's add button and its
 * name dialog. It opens that map's editor by its saved file name, edits the 概要 page and saves. It
 * then reads the file back through MapDAO and opens the editor a second time, which must show the
 * saved description. UI work goes through runFx and onFx, and the checks on disk run only after
 * doSave has returned true.
 */
package co.weldebex.editor.scenario.map;

import static co.weldebex.FxTestSupport.answer;
import static co.weldebex.FxTestSupport.closeLater;
import static co.weldebex.FxTestSupport.fireLater;
import static co.weldebex.FxTestSupport.forget;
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
import co.weldebex.dao.scenario.map.MapDAO;
import co.weldebex.dao.scenario.map.MapModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.scenario.map.MapPane;
import co.weldebex.view.scenario.map.dao.MapTreeDAO;
import co.weldebex.view.series.title.CreateTitle;
import co.weldebex.view.title.scenario.CreateScenario;

import java.nio.file.Path;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import utility.node.editor.EditorArgs;
import utility.node.editor.IWindow;

class MapEditorTest {

	@BeforeAll
	static void fx() {
		FxTestSupport.startFx();
	}

	@Test
	void savedMapSerifReopens() throws Exception {
		Path ws = workspace("S");
		new CreateTitle().createTitle("S", "T", "2026/12/10 12:00");
		new CreateScenario().createScenario("S", "T", "Sc", "2026/12/10 12:00");
		mainWindow();
		MapPane pane = onFx(() -> new MapPane("S", "T", "Sc"));
		runFx(() -> ResourceManager.getInstance().changeCenterContent(pane));
		// The add button is found by its label, which contains a line break. It is fired with
		// fireLater so the test can go on to wait for the name dialog the button opens.
		fireLater(onFx(() -> pane.lookupAll(".button").stream().filter(b -> "マップ\n追加".equals(((Button) b).getText())).findFirst().get()));
		answer(waitDialog("マップ＆セリフ名を入力"), "Harbor");
		// The new map is the first child of the tree. Its file name is used for both the editor
		// arguments and the saved path below.
		String file = new MapTreeDAO("S", "T", "Sc").loadData().getChildren().get(0).getValue().getFileName();
		EditorArgs args = new EditorArgs(MapEditor.ID, "S", "T", "Sc", file);

		IWindow editor = openEditor(args);
		Node overview = page(editor, "概要");
		// The first text field on the page is saved as the name. Changing it alone must already
		// make the editor dirty.
		runFx(() -> ((TextField) overview.lookup(".text-field")).setText("Old harbor"));
		assertTrue(onFx(editor::isDirty));
		runFx(() -> {
			((TextArea) overview.lookup(".text-area")).setText("docks at night");
			((TextField) overview.lookupAll(".text-field").toArray()[1]).setText("sea");
		});
		assertTrue(onFx(editor::doSave));
		closeLater(editor);

		// The saved path is passed to forget before MapDAO reloads it, so the assertions check
		// what doSave wrote to the file.
		forget(ws.resolve("S/title/T/scenario/Sc/mapserif/" + file));
		MapModel saved = new MapDAO("S", "T", "Sc", file).loadData();
		assertEquals("Old harbor", saved.getTextName());
		assertEquals("docks at night", saved.getDescription());
		assertEquals("sea", saved.getTags());
		Node reopened = page(openEditor(args), "概要");
		// Reopening with the same args must load the description back into the text area, not only
		// into the file.
		assertEquals("docks at night", onFx(() -> ((TextArea) reopened.lookup(".text-area")).getText()));
	}
}
