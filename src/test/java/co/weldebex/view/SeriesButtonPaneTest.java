/*
 * Checks that the battle item of a context menu opens the battle view. The test shows a TitlePane
 * for series Saga as the main window's center. It then sends a primary click to the flag_japan
 * image button, waits for the resulting ContextMenu window and fires its item whose text contains
 * "戦 争". The main window's center must then be a BattlePane.
 */
package co.weldebex.view;

import static co.weldebex.FxTestSupport.imageButton;
import static co.weldebex.FxTestSupport.mainWindow;
import static co.weldebex.FxTestSupport.onFx;
import static co.weldebex.FxTestSupport.runFx;
import static co.weldebex.FxTestSupport.waitWindow;
import static co.weldebex.FxTestSupport.workspace;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.weldebex.FxTestSupport;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.series.battle.BattlePane;
import co.weldebex.view.series.title.TitlePane;

import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SeriesButtonPaneTest {

	@BeforeAll
	static void fx() {
		FxTestSupport.startFx();
	}

	@Test
	void battleMenuItemOpensTheBattlePane() throws Exception {
		workspace("Saga");
		Stage main = mainWindow();
		TitlePane pane = onFx(() -> new TitlePane("Saga"));
		runFx(() -> {
			ResourceManager.getInstance().changeCenterContent(pane);
			// In JavaFX, applying CSS creates the skins of controls, which makes the nodes inside
			// them reachable by lookup.
			pane.applyCss();
		});
		Button nationOrg = imageButton(pane, "button/flag_japan.png");
		// The synthetic click has click count 1, with primaryButtonDown and stillSincePress set,
		// and no modifiers or pick result.
		runFx(() -> nationOrg.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
				false, false, false, false, true, false, false, true, false, false, null)));
		ContextMenu menu = (ContextMenu) waitWindow(w -> w instanceof ContextMenu);

		// The first menu item whose text contains "戦 争" is fired; get() throws if the menu has no
		// such item.
		runFx(() -> menu.getItems().stream().filter(i -> i.getText().contains("戦 争")).findFirst().get().fire());

		assertTrue(onFx(() -> ((BorderPane) main.getScene().getRoot()).getCenter()) instanceof BattlePane);
	}
}
