/*
 * Checks the question shown when an edited tribe editor is closed: cancelling keeps the window
 * open, and choosing to save and close shuts it and writes both typed pages. answerClose finds the
 * question window by its BorderPane root and Label text, then fires the button with the given
 * label.
 */
package co.weldebex.editor.series.tribe;

import static co.weldebex.FxTestSupport.answer;
import static co.weldebex.FxTestSupport.closeLater;
import static co.weldebex.FxTestSupport.fireLater;
import static co.weldebex.FxTestSupport.forget;
import static co.weldebex.FxTestSupport.imageButton;
import static co.weldebex.FxTestSupport.mainWindow;
import static co.weldebex.FxTestSupport.onFx;
import static co.weldebex.FxTestSupport.openEditor;
import static co.weldebex.FxTestSupport.page;
import static co.weldebex.FxTestSupport.runFx;
import static co.weldebex.FxTestSupport.type;
import static co.weldebex.FxTestSupport.waitDialog;
import static co.weldebex.FxTestSupport.waitWindow;
import static co.weldebex.FxTestSupport.workspace;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.weldebex.FxTestSupport;
import co.weldebex.dao.series.tribe.TribeDAO;
import co.weldebex.dao.series.tribe.TribeModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.series.tribe.TribePane;

import java.nio.file.Files;
import java.nio.file.Path;

import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import utility.node.editor.EditorArgs;
import utility.node.editor.IWindow;

class TribeEditorTest {

	@BeforeAll
	static void fx() {
		FxTestSupport.startFx();
	}

	/** Waits for the question asked when an edited editor is closed and presses the button. */
	private static void answerClose(String button) throws Exception {
		// Scenes are null-checked before their root is read, and the label only has to start with
		// the given text.
		Window ask = waitWindow(w -> w.getScene() != null && w.getScene().getRoot() instanceof BorderPane
				&& ((BorderPane) w.getScene().getRoot()).getCenter() instanceof Label
				&& ((Label) ((BorderPane) w.getScene().getRoot()).getCenter()).getText().startsWith("保存されていないファイルがあります"));
		// findFirst().get() throws NoSuchElementException when no button carries the given label,
		// which fails the test.
		runFx(() -> ask.getScene().getRoot().lookupAll(".button").stream().map(b -> (Button) b)
				.filter(b -> button.equals(b.getText())).findFirst().get().fire());
	}

	@Test
	void closingAnEditedTribeAsksFirstAndSavesItsValues() throws Exception {
		Path dir = workspace("Saga").resolve("Saga/tribe");
		mainWindow();
		TribePane pane = onFx(() -> new TribePane("Saga"));
		runFx(() -> ResourceManager.getInstance().changeCenterContent(pane));
		fireLater(imageButton(pane, "page_add"));
		answer(waitDialog("新しい種族を作成します"), "Elves");
		String file = Files.readAllLines(dir.resolve("tribe.tree")).get(0).split(",")[0];

		IWindow editor = openEditor(new EditorArgs(TribeEditor.ID, "Saga", file));
		type(page(editor, "概要"), ".text-area", 0, "Forest people");
		type(page(editor, "能力"), ".text-area", 0, "Keen eyes");
		// Both pages are typed before this check, so it confirms that typing marks the editor as
		// edited.
		assertTrue(editor.isDirty());
		closeLater(editor);
		answerClose("キャンセル");
		// After キャンセル the stage is still showing, so the same editor can be closed again and
		// answered differently.
		assertTrue(onFx(editor.getStage()::isShowing));
		closeLater(editor);
		answerClose("保存して終了");
		assertFalse(onFx(editor.getStage()::isShowing));

		forget(dir.resolve(file));
		TribeModel saved = new TribeDAO("Saga", file).loadData();
		assertEquals("Forest people", saved.getDescription());
		// The 能力 page's text is stored as the model's physical value.
		assertEquals("Keen eyes", saved.getPhysical());
	}
}
