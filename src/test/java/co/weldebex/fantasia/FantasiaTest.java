/*
 * Checks the first-run workspace wizard and that the chosen folder is remembered. The test deletes
 * the TaleEditor settings folder under the user's home, then starts the app on a new stage. The
 * wizard's 完了 button must stay disabled until a folder is typed; finishing shows the main stage
 * with a SeriesPane in the center. It also sets ResourceManager's workspace dir and writes the
 * folder into user.prop. A second start must show the wizard filled with that folder and 完了
 * enabled.
 */
package co.weldebex.fantasia;

import static co.weldebex.FxTestSupport.onFx;
import static co.weldebex.FxTestSupport.runFx;
import static co.weldebex.FxTestSupport.waitWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.weldebex.FxTestSupport;
import co.weldebex.fantasia.wizard.WorkspaceWizard;
import co.weldebex.view.home.SeriesPane;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import utility.DeleteFileVisitor;

class FantasiaTest {

	@BeforeAll
	static void fx() {
		FxTestSupport.startFx();
	}

	@Test
	void workspaceChosenInTheWizardOpensTheMainWindowAndIsRemembered() throws Exception {
		Path settings = Paths.get(System.getProperty("user.home"), "TaleEditor");
		// DeleteFileVisitor removes the whole settings folder, so the first start finds no saved
		// workspace.
		if (Files.exists(settings)) {
			Files.walkFileTree(settings, new DeleteFileVisitor());
		}
		// A new empty temporary folder serves as the workspace the wizard is given.
		Path workspace = Files.createTempDirectory("ws");

		Stage first = start();
		WorkspaceWizard wizard = waitWizard();
		Button finish = finishButton(wizard);
		assertTrue(onFx(finish::isDisabled), "Finish waits for a folder");
		runFx(() -> {
			((TextField) wizard.lookup(".text-field")).setText(workspace.toString());
			finish.fire();
		});
		// This blocks until the window matched is the stage passed to start, meaning the wizard
		// has finished and the main window is showing.
		waitWindow(w -> w == first);
		assertTrue(onFx(() -> ((BorderPane) first.getScene().getRoot()).getCenter() instanceof SeriesPane));
		assertEquals(workspace.toString(), ResourceManager.getInstance().getWorkspaceDir());
		// user.prop is read as plain text and must contain the workspace path.
		assertTrue(Files.readString(settings.resolve("user.prop")).contains(workspace.toString()));

		Stage second = start();
		WorkspaceWizard again = waitWizard();
		assertEquals(workspace.toString(), onFx(() -> ((TextField) again.lookup(".text-field")).getText()));
		assertFalse(onFx(finishButton(again)::isDisabled));
		runFx(finishButton(again)::fire);
		waitWindow(w -> w == second);
		// Both main stages are hidden so no windows from this test stay open for later tests.
		runFx(() -> {
			first.hide();
			second.hide();
		});
	}

	/**
	 * The stage is created on the FX thread. Fantasia.start is posted with runLater and not
	 * awaited, so callers must wait for the wizard window themselves.
	 */
	private static Stage start() throws Exception {
		Stage stage = onFx(Stage::new);
		Platform.runLater(() -> new Fantasia().start(stage));
		return stage;
	}

	/**
	 * The wizard is found as the window whose scene root is a WorkspaceWizard, and that root is
	 * returned.
	 */
	private static WorkspaceWizard waitWizard() throws Exception {
		return (WorkspaceWizard) waitWindow(w -> w.getScene() != null && w.getScene().getRoot() instanceof WorkspaceWizard)
				.getScene().getRoot();
	}

	/**
	 * The finish button is the wizard button labelled exactly 完了; get() throws if none is found.
	 */
	private static Button finishButton(WorkspaceWizard wizard) throws Exception {
		return onFx(() -> (Button) wizard.lookupAll(".button").stream()
				.filter(b -> "完了".equals(((Button) b).getText())).findFirst().get());
	}
}
