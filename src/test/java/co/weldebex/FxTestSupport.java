package co.weldebex;

import co.weldebex.fantasia.Fantasia;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.fantasia.wizard.WorkspaceWizard;
import co.weldebex.view.home.CreateSeries;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javafx.application.Platform;
import javafx.event.EventType;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputControl;
import javafx.scene.control.TreeView;
import javafx.stage.Popup;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

import utility.node.editor.EditorArgs;
import utility.node.editor.IWindow;

/** Helpers for tests that drive the JavaFX program: run on the FX thread, find windows, answer dialogs. */
public final class FxTestSupport {

	/**
	 * Holds static helpers only.
	 */
	private FxTestSupport() {
	}

	/** Starts the FX toolkit once per test JVM. */
	public static void startFx() {
		try {
			// Throws IllegalStateException when the toolkit is already running, as it is for every
			// test class after the first in the same JVM.
			Platform.startup(() -> { });
		} catch (IllegalStateException alreadyStarted) {
			// started by an earlier test class
		}
		// Without this, closing the last window would shut the toolkit down, and later tests could
		// no longer run anything on the FX thread.
		Platform.setImplicitExit(false);
	}

	/** Runs the call on the FX thread and waits for its result. */
	public static <T> T onFx(Callable<T> call) throws Exception {
		CompletableFuture<T> result = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				result.complete(call.call());
			} catch (Throwable t) {
				// Throwable, not Exception, so assertion errors also reach the waiting thread
				// instead of leaving it until the timeout.
				result.completeExceptionally(t);
			}
		});
		// Waits at most 30 seconds and then throws TimeoutException. A failure inside the call
		// comes back wrapped in ExecutionException.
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
		// Polls 200 times, 50 ms apart, so the wait lasts about 10 seconds before failing.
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
		// A missing header or content text shows up as "null" in this string. A match on the other
		// part still succeeds.
		return pane.getHeaderText() + " " + pane.getContentText();
	}

	/** Types into the dialog's first text field and presses its OK (or 決定) button. */
	public static void answer(DialogPane pane, String input) throws Exception {
		runFx(() -> {
			// With null the field is left untouched. Otherwise the pane must contain a text field.
			if (input != null) {
				((TextField) pane.lookup(".text-field")).setText(input);
			}
			for (ButtonType type : pane.getButtonTypes()) {
				// Only buttons with OK_DONE data are fired. A dialog without one stays open.
				if (type.getButtonData() == ButtonBar.ButtonData.OK_DONE) {
					((Button) pane.lookupButton(type)).fire();
				}
			}
		});
		// let the action that opened the dialog finish
		onFx(() -> null);
		// Each empty call returns only after everything queued on the FX thread before it has run.
		// The second call also waits for tasks that the first round queued.
		onFx(() -> null);
	}

	/** Fires a button later, so that the dialog it opens can be answered from the test thread. */
	public static void fireLater(Node button) {
		// Queued rather than awaited. A button that opens a waiting dialog would otherwise block
		// runFx until its 30-second timeout.
		Platform.runLater(((Button) button)::fire);
	}

	/** Fires a menu item later, so that the dialog it opens can be answered from the test thread. */
	public static void fireLater(MenuItem item) {
		Platform.runLater(item::fire);
	}

	/** A new workspace with the named series made by CreateSeries. */
	public static Path workspace(String... series) throws Exception {
		// Each call makes a new temporary directory, and nothing here deletes it.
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
		// Queued, not awaited, so that this thread can fill in the wizard that start opens.
		Platform.runLater(() -> new Fantasia().start(stage));
		Window wizard = waitWindow(w -> w.getScene() != null && w.getScene().getRoot() instanceof WorkspaceWizard);
		runFx(() -> {
			((TextField) wizard.getScene().getRoot().lookup(".text-field")).setText(dir);
			// Only a button labelled exactly 完了 is fired. If none matches, the next wait fails
			// after about 10 seconds.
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

	/** Selects the editor's page (tab) as a user does and returns its content, laid out for lookups. */
	public static Node page(IWindow editor, String name) throws Exception {
		return onFx(() -> {
			TabPane tabs = (TabPane) editor.getStage().getScene().getRoot().lookup(".tab-pane");
			// Tabs are matched by id, not by their text. get throws NoSuchElementException when no
			// tab has that id.
			Tab tab = tabs.getTabs().stream().filter(t -> name.equals(t.getId())).findFirst().get();
			tabs.getSelectionModel().select(tab);
			// CSS and layout are applied so that lookups find the skinned controls inside content
			// that has only just been shown.
			editor.getStage().getScene().getRoot().applyCss();
			editor.getStage().getScene().getRoot().layout();
			return tab.getContent();
		});
	}

	/** The first button under the node whose icon file name contains the text (e.g. "page_add"). */
	public static Button imageButton(Node root, String image) throws Exception {
		// skins (and so the content of titled panes) exist only once CSS has been applied
		runFx(root::applyCss);
		// Any icon URL that merely contains the text matches, and the first in scene order wins.
		// get throws when there is none.
		return onFx(() -> root.lookupAll(".button").stream().map(b -> (Button) b)
				.filter(b -> b.getGraphic() instanceof ImageView && ((ImageView) b.getGraphic()).getImage().getUrl().contains(image))
				.findFirst().get());
	}

	/** Adds an entry to the list on the editor's page (its plus button) and names it in the page's first text field (notes, attachments, dramas ...). */
	public static void addEntry(IWindow editor, String pageName, String name) throws Exception {
		Node list = page(editor, pageName);
		runFx(imageButton(list, "plus")::fire);
		// The page's first text field is taken to be the name of the entry just added.
		runFx(() -> ((TextField) list.lookup(".text-field")).setText(name));
	}

	/** Types the text into the index-th control matching the selector (".text-field", ".text-area") under the node, in scene order. */
	public static void type(Node root, String selector, int index, String text) throws Exception {
		// An index past the matching controls throws ArrayIndexOutOfBoundsException.
		runFx(() -> ((TextInputControl) root.lookupAll(selector).toArray()[index]).setText(text));
	}

	/** Presses, releases and clicks the mouse on the node at the point given in the node's coordinates (canvases that draw where they are clicked). */
	public static void clickAt(Node node, double x, double y) throws Exception {
		runFx(() -> {
			Point2D scene = node.localToScene(x, y);
			Point2D screen = node.localToScreen(x, y);
			for (EventType<MouseEvent> type : List.of(MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED)) {
				// Events go straight to the node without picking. They are marked as synthesized,
				// and the primary button counts as down only while pressed.
				node.fireEvent(new MouseEvent(type, scene.getX(), scene.getY(), screen.getX(), screen.getY(), MouseButton.PRIMARY, 1,
						false, false, false, false, type == MouseEvent.MOUSE_PRESSED, false, false, true, false, false, null));
			}
		});
	}

	/** Clicks a link field's search button and double-clicks the row of the tree in the popup it opens, as a user picks the linked item. */
	public static void pickLink(Node searchButton, int row) throws Exception {
		clickAt(searchButton, 5, 5);
		// Takes the first showing popup of any kind.
		Popup popup = (Popup) waitWindow(w -> w instanceof Popup);
		TreeView<?> tree = (TreeView<?>) onFx(() -> popup.getContent().get(0));
		runFx(() -> {
			tree.getSelectionModel().select(row);
			// The selection made above decides the row; the 0,0 coordinates are not used for that.
			// A click count of 2 makes it a double-click.
			tree.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 2,
					false, false, false, false, false, false, false, true, false, false, null));
		});
	}

	/** Clicks like clickAt, but later, so that the dialog the click opens (e.g. the licence message) can be answered from the test thread. */
	public static void clickLater(Node node, double x, double y) {
		Platform.runLater(() -> {
			Point2D scene = node.localToScene(x, y);
			Point2D screen = node.localToScreen(x, y);
			for (EventType<MouseEvent> type : List.of(MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED)) {
				node.fireEvent(new MouseEvent(type, scene.getX(), scene.getY(), screen.getX(), screen.getY(), MouseButton.PRIMARY, 1,
						false, false, false, false, type == MouseEvent.MOUSE_PRESSED, false, false, true, false, false, null));
			}
		});
	}

	/** Chooses クリア in the context menu of the first link label under the node. */
	public static void clearLink(Node root) throws Exception {
		// The first label with a context menu is taken, and item 0 of that menu is expected to be
		// クリア.
		runFx(() -> root.lookupAll(".label").stream().map(l -> (Label) l).filter(l -> l.getContextMenu() != null)
				.findFirst().get().getContextMenu().getItems().get(0).fire());
	}

	/** Closes the editor with 保存せずに終了. */
	public static void discard(IWindow editor) throws Exception {
		closeLater(editor);
		// The confirmation window is recognised only by its title 確認.
		Window ask = waitWindow(w -> w instanceof Stage && "確認".equals(((Stage) w).getTitle()));
		runFx(() -> ask.getScene().getRoot().lookupAll(".button").stream().map(b -> (Button) b)
				.filter(b -> "保存せずに終了".equals(b.getText())).findFirst().get().fire());
	}

	/** Presses the toggle button with the text under the node (a canvas tool such as 都市, ノート, カテゴリ). */
	public static void tool(Node root, String text) throws Exception {
		// The button text must match exactly.
		runFx(() -> root.lookupAll(".toggle-button").stream().map(b -> (javafx.scene.control.ToggleButton) b)
				.filter(b -> text.equals(b.getText())).findFirst().get().fire());
	}
}
