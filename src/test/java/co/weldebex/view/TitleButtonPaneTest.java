/*
 * Checks that a TitleButtonPane's flag button, found by its image, puts a FlagPane in the main
 * window's center for title Story of series Saga.
 */
package co.weldebex.view;

import static co.weldebex.FxTestSupport.mainWindow;
import static co.weldebex.FxTestSupport.onFx;
import static co.weldebex.FxTestSupport.runFx;
import static co.weldebex.FxTestSupport.workspace;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.weldebex.FxTestSupport;
import co.weldebex.view.series.title.CreateTitle;
import co.weldebex.view.title.flag.FlagPane;

import javafx.scene.control.Button;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TitleButtonPaneTest {

	@BeforeAll
	static void fx() {
		FxTestSupport.startFx();
	}

	@Test
	void flagButtonOpensTheTitlesFlagPane() throws Exception {
		workspace("Saga");
		new CreateTitle().createTitle("Saga", "Story", "2026/12/10 12:00");
		Stage main = mainWindow();
		TitleButtonPane pane = onFx(() -> new TitleButtonPane("Saga", "Story"));

		// The content is cast to VBox and every child to Button. The button fired is the first
		// whose ImageView graphic has an image URL ending in "button/if.png". A child that is not
		// a Button, or a graphic that is not an ImageView, throws a ClassCastException.
		runFx(() -> ((VBox) pane.getContent()).getChildren().stream().map(b -> (Button) b)
				.filter(b -> ((ImageView) b.getGraphic()).getImage().getUrl().endsWith("button/if.png"))
				.findFirst().get().fire());

		assertTrue(onFx(() -> ((BorderPane) main.getScene().getRoot()).getCenter()) instanceof FlagPane);
	}
}
