/*
 * Checks that the scenario editor's 概要 page saves its comment, format choice and overview text to
 * scenario.conf and shows them again when reopened. The test builds a workspace with series S,
 * title T and scenario Sc, then starts the main window. It edits through the page's own controls
 * and saves. It then reads the file back both through ScenarioDAO and through a fresh editor.
 */
package co.weldebex.editor.scenario;

import static co.weldebex.FxTestSupport.closeLater;
import static co.weldebex.FxTestSupport.forget;
import static co.weldebex.FxTestSupport.mainWindow;
import static co.weldebex.FxTestSupport.onFx;
import static co.weldebex.FxTestSupport.openEditor;
import static co.weldebex.FxTestSupport.page;
import static co.weldebex.FxTestSupport.runFx;
import static co.weldebex.FxTestSupport.workspace;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.weldebex.FxTestSupport;
import co.weldebex.dao.scenario.ScenarioDAO;
import co.weldebex.dao.scenario.ScenarioModel;
import co.weldebex.view.series.title.CreateTitle;
import co.weldebex.view.title.scenario.CreateScenario;

import java.nio.file.Path;

import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextArea;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import utility.node.editor.EditorArgs;
import utility.node.editor.IWindow;

class ScenarioEditorTest {

	@BeforeAll
	static void fx() {
		FxTestSupport.startFx();
	}

	@Test
	@SuppressWarnings("unchecked")
	void savedCommentAndOverviewReopen() throws Exception {
		Path ws = workspace("S");
		new CreateTitle().createTitle("S", "T", "2026/12/10 12:00");
		new CreateScenario().createScenario("S", "T", "Sc", "2026/12/10 12:00");
		// The main window must be running first, since editors refresh its pane when they save.
		mainWindow();
		EditorArgs args = new EditorArgs(ScenarioEditor.ID, "S", "T", "Sc", "scenario.conf");

		IWindow editor = openEditor(args);
		Node overview = page(editor, "概要");
		runFx(() -> {
			// By scene order, areas[0] holds the comment and areas[1] the overview, as the
			// assertions below expect; the combo box sets the format flag.
			Object[] areas = overview.lookupAll(".text-area").toArray();
			((TextArea) areas[0]).setText("chapter one");
			((ComboBox<String>) overview.lookup(".combo-box")).setValue("TEXT");
			((TextArea) areas[1]).setText("the hero leaves home");
		});
		assertTrue(onFx(editor::isDirty));
		assertTrue(onFx(editor::doSave));
		closeLater(editor);

		// Evicting the cached model makes loadData read the file, so the assertions check what was
		// written rather than what is still in memory.
		forget(ws.resolve("S/title/T/scenario/Sc/scenario.conf"));
		ScenarioModel saved = new ScenarioDAO("S", "T", "Sc").loadData();
		assertEquals("chapter one", saved.getComment());
		assertEquals("TEXT", saved.getHtmlFlag());
		assertEquals("the hero leaves home", saved.getOverview());
		// Reopening with the same args must show the saved overview again in the page's second
		// text area.
		Node reopened = page(openEditor(args), "概要");
		assertEquals("the hero leaves home", onFx(() -> ((TextArea) reopened.lookupAll(".text-area").toArray()[1]).getText()));
	}
}
