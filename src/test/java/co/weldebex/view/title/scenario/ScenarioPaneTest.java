/*
 * Creates a scenario named Ch1 through the ScenarioPane's add button and checks that it gets its
 * scenario.conf and one line in scenario.tree. A second attempt with the same name brings up a
 * failure dialog and leaves the existing files and the tree line as they were.
 */
package co.weldebex.view.title.scenario;

import static co.weldebex.FxTestSupport.answer;
import static co.weldebex.FxTestSupport.fireLater;
import static co.weldebex.FxTestSupport.imageButton;
import static co.weldebex.FxTestSupport.mainWindow;
import static co.weldebex.FxTestSupport.onFx;
import static co.weldebex.FxTestSupport.runFx;
import static co.weldebex.FxTestSupport.waitDialog;
import static co.weldebex.FxTestSupport.workspace;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.weldebex.FxTestSupport;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.series.title.CreateTitle;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ScenarioPaneTest {

	@BeforeAll
	static void fx() {
		FxTestSupport.startFx();
	}

	@Test
	void newScenarioGetsItsFilesAndASecondOfTheSameNameLeavesThemAlone() throws Exception {
		Path dir = workspace("Saga").resolve("Saga/title/Story/scenario");
		// The title must exist on disk before the pane is built for it, and mainWindow() must run
		// before the pane is placed in the main window's center.
		new CreateTitle().createTitle("Saga", "Story", "2026/12/10 12:00");
		mainWindow();
		ScenarioPane pane = onFx(() -> new ScenarioPane("Saga", "Story"));
		runFx(() -> ResourceManager.getInstance().changeCenterContent(pane));
		fireLater(imageButton(pane, "page_add"));
		answer(waitDialog("新しいシナリオ"), "Ch1");
		assertTrue(Files.exists(dir.resolve("Ch1/scenario.conf")));
		assertEquals(1, Files.readAllLines(dir.resolve("scenario.tree")).size());

		fireLater(imageButton(pane, "page_add"));
		answer(waitDialog("新しいシナリオ"), "Ch1");
		// The failure dialog is answered with no text; the two checks after it are the same as the
		// first pair, so a duplicate name changes nothing.
		answer(waitDialog("作成できませんでした"), null);
		assertTrue(Files.exists(dir.resolve("Ch1/scenario.conf")));
		assertEquals(1, Files.readAllLines(dir.resolve("scenario.tree")).size());
	}
}
