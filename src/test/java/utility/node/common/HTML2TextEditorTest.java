/*
 * Saves a month whose overview holds HTML, opens it in the Month editor, and saves it twice
 * without edits to check that the markup is kept and that a second save returns the same text. It
 * then clicks into the overview's web page with a Robot, types at the end of the line, and checks
 * that the editor is dirty and that the saved overview has the new text. The editor is opened on
 * the main window each time, and loaded polls until the page holds the month's text before any
 * check or input.
 */
package utility.node.common;

import static co.weldebex.FxTestSupport.closeLater;
import static co.weldebex.FxTestSupport.forget;
import static co.weldebex.FxTestSupport.mainWindow;
import static co.weldebex.FxTestSupport.onFx;
import static co.weldebex.FxTestSupport.openEditor;
import static co.weldebex.FxTestSupport.runFx;
import static co.weldebex.FxTestSupport.workspace;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.weldebex.FxTestSupport;
import co.weldebex.dao.series.month.MonthDAO;
import co.weldebex.dao.series.month.MonthModel;
import co.weldebex.editor.series.month.MonthEditor;

import java.nio.file.Path;

import javafx.concurrent.Worker;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TabPane;
import javafx.scene.input.KeyCode;
import javafx.scene.input.MouseButton;
import javafx.scene.robot.Robot;
import javafx.scene.web.HTMLEditor;
import javafx.scene.web.WebView;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import utility.node.editor.EditorArgs;
import utility.node.editor.IWindow;

/** The memo field as the Month editor's overview page uses it. */
class HTML2TextEditorTest {

	@BeforeAll
	static void fx() {
		FxTestSupport.startFx();
	}

	@Test
	void theTextSavedIsTheTextReloadedAndTypingMarksDirty() throws Exception {
		// The folder path here is only passed to forget on m.month before each reload.
		Path dir = workspace("MemoSaga").resolve("MemoSaga/month");
		MonthModel month = new MonthModel();
		month.setFileName("m.month");
		month.setTextName("Frost");
		month.setOverview("<p>Hi <b>there</b></p>");
		new MonthDAO("MemoSaga", "m.month").saveData(month);
		mainWindow();
		EditorArgs args = new EditorArgs(MonthEditor.ID, "MemoSaga", "m.month");

		String first = saveUntouched(args, dir);
		assertTrue(first.contains("<p>Hi <b>there</b></p>"), first);
		// A second untouched save must give back the text of the first one, not a rewritten
		// version of it.
		assertEquals(first, saveUntouched(args, dir));

		IWindow editor = openEditor(args);
		WebView web = loaded(editor);
		runFx(() -> {
			// The click lands 200 pixels right of and 20 pixels below the web view's top-left
			// corner, inside the first line, which reads Hi there.
			Bounds bounds = web.localToScreen(web.getBoundsInLocal());
			Robot robot = new Robot();
			robot.mouseMove(bounds.getMinX() + 200, bounds.getMinY() + 20);
			robot.mouseClick(MouseButton.PRIMARY);
		});
		// Robot input is handled asynchronously, so the test sleeps to give the page time to take
		// the focus and later the keys.
		Thread.sleep(300);
		runFx(() -> {
			Robot robot = new Robot();
			// END moves the caret after there, so typing X gives therex, the text the reload
			// checks for.
			robot.keyType(KeyCode.END);
			robot.keyType(KeyCode.X);
		});
		Thread.sleep(500);
		assertTrue(onFx(editor::isDirty));
		assertTrue(onFx(editor::doSave));
		closeLater(editor);
		forget(dir.resolve("m.month"));
		assertTrue(new MonthDAO("MemoSaga", "m.month").loadData().getOverview().contains("therex"));
	}

	/**
	 * Opens, waits for the page, saves without edits, closes, and returns the overview as read
	 * back from disk.
	 */
	private static String saveUntouched(EditorArgs args, Path dir) throws Exception {
		IWindow editor = openEditor(args);
		loaded(editor);
		assertFalse(onFx(editor::isDirty));
		assertTrue(onFx(editor::doSave));
		closeLater(editor);
		forget(dir.resolve("m.month"));
		return new MonthDAO("MemoSaga", "m.month").loadData().getOverview();
	}

	/** Waits until the memo's web page shows the loaded text. */
	private static WebView loaded(IWindow editor) throws Exception {
		// The memo is the content of the ScrollPane in the first tab; the web view and HTML editor
		// are looked up inside it.
		Node page = onFx(() -> ((ScrollPane) ((TabPane) editor.getStage().getScene().getRoot().lookup(".tab-pane"))
				.getTabs().get(0).getContent()).getContent());
		WebView web = (WebView) page.lookup(".web-view");
		// Polls up to 100 times at 50 ms (about 5 seconds) until the load has SUCCEEDED and the
		// editable body starts with a paragraph; after the last try it returns without failing.
		for (int i = 0; i < 100 && !onFx(() -> web.getEngine().getLoadWorker().getState() == Worker.State.SUCCEEDED
				&& ((HTMLEditor) page.lookup(".html-editor")).getHtmlText().contains("contenteditable=\"true\"><p>")); i++) {
			Thread.sleep(50);
		}
		// An extra pause after the text appears, before the page is clicked or saved.
		Thread.sleep(200);
		return web;
	}
}
