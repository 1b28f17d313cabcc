/*
 * Checks that firing the map button on a ScenarioButtonPane for scenario Ch1 of title Story puts a
 * MapPane in the main window's center. The title and scenario are created on disk before the pane
 * is built.
 */
package co.weldebex.view;

import static co.weldebex.FxTestSupport.imageButton;
import static co.weldebex.FxTestSupport.mainWindow;
import static co.weldebex.FxTestSupport.onFx;
import static co.weldebex.FxTestSupport.runFx;
import static co.weldebex.FxTestSupport.workspace;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.weldebex.FxTestSupport;
import co.weldebex.view.scenario.map.MapPane;
import co.weldebex.view.series.title.CreateTitle;
import co.weldebex.view.title.scenario.CreateScenario;

import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ScenarioButtonPaneTest {

	@BeforeAll
	static void fx() {
		FxTestSupport.startFx();
	}

	@Test
	void mapButtonOpensTheScenariosMapSerifPane() throws Exception {
		workspace("Saga");
		new CreateTitle().createTitle("Saga", "Story", "2026/12/10 12:00");
		new CreateScenario().createScenario("Saga", "Story", "Ch1", "2026/12/10 12:00");
		Stage main = mainWindow();
		ScenarioButtonPane pane = onFx(() -> new ScenarioButtonPane("Saga", "Story", "Ch1"));

		// The button is looked up inside the pane's content by its image path and fired on the FX
		// thread; the center is then checked on the main window's root BorderPane.
		runFx(imageButton(onFx(pane::getContent), "button/layers_map.png")::fire);

		assertTrue(onFx(() -> ((BorderPane) main.getScene().getRoot()).getCenter()) instanceof MapPane);
	}
}
