package co.weldebex;

import co.weldebex.fantasia.Fantasia;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.fantasia.wizard.WorkspaceWizard;
import co.weldebex.view.home.CreateSeries;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

import utility.node.editor.EditorArgs;
import utility.node.editor.IWindow;

/** Helpers for tests that drive the JavaFX program: run on the FX thread, find windows, answer dialogs. */
public final class FxTestSupport {

	private FxTestSupport() {
	}

	/** Starts the FX toolkit once per test JVM. */
	public static void startFx() {
		try {
			Platform.startup(() -> { });
		} catch (IllegalStateException alreadyStarted) {
			// started by an earlier test class
		}
		Platform.setImplicitExit(false);
	}

	/** Runs the call on the FX thread and waits for its result. */
	public static <T> T onFx(Callable<T> call) throws Exception {
		CompletableFuture<T> result = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				result.complete(call.call());
			} catch (Throwable t) {
				result.completeExceptionally(t);
			}
		});
		return result.get(30, TimeUnit.SECONDS);
	}

	/** Runs the action on the FX thread and waits for it. */
	public static void runFx(Runnable action) throws Exception {
		onFx(() -> {
			action.run();
			return null;
		});
	}

	/** Waits until a showing window matches. */
	public static Window waitWindow(Predicate<Window> match) throws Exception {
		for (int i = 0; i < 200; i++) {
			Window found = onFx(() -> Window.getWindows().stream().filter(w -> w.isShowing() && match.test(w)).findFirst().orElse(null));
			if (found != null) {
				return found;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("window did not open");
	}

	/** Waits for a dialog whose text contains the words. */
	public static DialogPane waitDialog(String words) throws Exception {
		Window w = waitWindow(x -> x.getScene() != null && x.getScene().getRoot() instanceof DialogPane
				&& text((DialogPane) x.getScene().getRoot()).contains(words));
		return (DialogPane) w.getScene().getRoot();
	}

	private static String text(DialogPane pane) {
		return pane.getHeaderText() + " " + pane.getContentText();
	}

	/** Types into the dialog's first text field and presses its OK (or 決定) button. */
	public static void answer(DialogPane pane, String input) throws Exception {
		runFx(() -> {
			if (input != null) {
				((TextField) pane.lookup(".text-field")).setText(input);
			}
			for (ButtonType type : pane.getButtonTypes()) {
				if (type.getButtonData() == ButtonBar.ButtonData.OK_DONE) {
					((Button) pane.lookupButton(type)).fire();
				}
			}
		});
		// let the action that opened the dialog finish
		onFx(() -> null);
		onFx(() -> null);
	}

	/** Fires a button later, so that the dialog it opens can be answered from the test thread. */
	public static void fireLater(Node button) {
		Platform.runLater(((Button) button)::fire);
	}

	/** Fires a menu item later, so that the dialog it opens can be answered from the test thread. */
	public static void fireLater(MenuItem item) {
		Platform.runLater(item::fire);
	}

	/** A new workspace with the named series made by CreateSeries. */
	public static Path workspace(String... series) throws Exception {
		Path dir = Files.createTempDirectory("ws");
		ResourceManager.getInstance().setWorkspaceDir(dir.toString());
		for (String name : series) {
			new CreateSeries().createSeries(name, "2026/12/10 12:00");
		}
		return dir;
	}

	/** Starts the main window on the current workspace, chosen in the start wizard as a user does (editors refresh its pane on save). */
	public static Stage mainWindow() throws Exception {
		String dir = ResourceManager.getInstance().getWorkspaceDir();
		Stage stage = onFx(Stage::new);
		Platform.runLater(() -> new Fantasia().start(stage));
		Window wizard = waitWindow(w -> w.getScene() != null && w.getScene().getRoot() instanceof WorkspaceWizard);
		runFx(() -> {
			((TextField) wizard.getScene().getRoot().lookup(".text-field")).setText(dir);
			wizard.getScene().getRoot().lookupAll(".button").stream()
					.filter(b -> "完了".equals(((Button) b).getText())).forEach(b -> ((Button) b).fire());
		});
		waitWindow(w -> w == stage);
		return stage;
	}

	/** Opens the editor as the program does (ResourceManager.createEditor) and returns it. */
	public static IWindow openEditor(EditorArgs args) throws Exception {
		return onFx(() -> {
			ResourceManager.getInstance().createEditor(args);
			return ResourceManager.getInstance().findEditor(args);
		});
	}

	/** Asks the editor's window to close, as its close button does (a dialog comes first when unsaved). */
	public static void closeLater(IWindow editor) {
		Platform.runLater(() -> editor.getStage().fireEvent(new WindowEvent(editor.getStage(), WindowEvent.WINDOW_CLOSE_REQUEST)));
	}

	/** Drops the file's model from ResourceManager's cache, so that the next load reads the disk. */
	public static void forget(Path file) {
		ResourceManager.getInstance().setFileModel(file.toString(), null);
	}
}
