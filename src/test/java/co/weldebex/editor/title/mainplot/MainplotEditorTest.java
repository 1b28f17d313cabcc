/*
 * Checks that a main plot keeps its description, who field and boxes after a save. The plot "Rise"
 * is created through MainplotPane, and its file name is taken from mainplot.tree. The test checks
 * that typing into the pane's text field keeps one node in the tree. In the editor it sets 概要 and
 * ログライン, then adds two boxes on ハコガキ and deletes the first one after moving the selection up. The
 * result is reloaded through MainPlotDAO: exactly one box, holding the second box's name and text.
 */
package co.weldebex.editor.title.mainplot;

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
import static co.weldebex.FxTestSupport.waitDialog;
import static co.weldebex.FxTestSupport.workspace;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.weldebex.FxTestSupport;
import co.weldebex.dao.title.mainplot.MainPlotDAO;
import co.weldebex.dao.title.mainplot.MainPlotHakoModel;
import co.weldebex.dao.title.mainplot.MainPlotModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.series.title.CreateTitle;
import co.weldebex.view.title.mainplot.MainplotPane;

import java.nio.file.Files;
import java.nio.file.Path;

import javafx.scene.Node;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import utility.node.editor.EditorArgs;
import utility.node.editor.IWindow;

class MainplotEditorTest {

	@BeforeAll
	static void fx() {
		FxTestSupport.startFx();
	}

	@Test
	void savedPlotReopensWithItsValues() throws Exception {
		Path dir = workspace("Saga").resolve("Saga/title/Story/mainplot");
		new CreateTitle().createTitle("Saga", "Story", "2026/12/10 12:00");
		mainWindow();
		MainplotPane pane = onFx(() -> new MainplotPane("Saga", "Story"));
		runFx(() -> ResourceManager.getInstance().changeCenterContent(pane));
		fireLater(imageButton(pane, "page_add"));
		answer(waitDialog("新しいプロットを作成します"), "Rise");
		String file = Files.readAllLines(dir.resolve("mainplot.tree")).get(0).split(",")[0];
		// The text field is set to "RISE", and the tree root must still have exactly one child, so
		// editing the field must not add a node.
		runFx(() -> ((TextField) pane.lookup(".text-field")).setText("RISE"));
		assertEquals(1, onFx(() -> ((TreeView<?>) pane.lookup(".tree-view")).getRoot().getChildren().size()));

		IWindow editor = openEditor(new EditorArgs(MainplotEditor.ID, "Saga", "Story", file));
		Node overview = page(editor, "概要");
		runFx(() -> ((TextArea) overview.lookup(".text-area")).setText("The hero rises"));
		Node logline = page(editor, "ログライン");
		runFx(() -> ((TextField) logline.lookup(".text-field")).setText("A farm boy"));
		page(editor, "プロットライン");
		Node hako = page(editor, "ハコガキ");
		// The first plus adds a box, which the single text field then names "Scratch".
		runFx(imageButton(hako, "plus")::fire);
		runFx(() -> ((TextField) hako.lookup(".text-field")).setText("Scratch"));
		// After the second plus, the same first text-field and text-area lookups receive "Call"
		// and "A letter comes". The final assertions expect these values on the surviving box, so
		// the fields edit the box added last.
		runFx(imageButton(hako, "plus")::fire);
		runFx(() -> {
			((TextField) hako.lookup(".text-field")).setText("Call");
			((TextArea) hako.lookup(".text-area")).setText("A letter comes");
		});
		// the up key selects Scratch, and delete removes it rather than the box added last
		runFx(() -> hako.lookup(".list-view").fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.UP, false, false, false, false)));
		runFx(imageButton(hako, "delete")::fire);
		page(editor, "(参照)テーマ");
		page(editor, "ノート");
		page(editor, "添付ファイル");
		assertTrue(editor.isDirty());
		assertTrue(onFx(editor::doSave));
		closeLater(editor);
		assertFalse(onFx(editor.getStage()::isShowing));

		forget(dir.resolve(file));
		MainPlotModel saved = new MainPlotDAO("Saga", "Story", file).loadData();
		assertEquals("The hero rises", saved.getDescription());
		assertEquals("A farm boy", saved.getWho());
		// Two boxes were added and one was deleted, so exactly one must be saved.
		assertEquals(1, saved.getHakoList().size());
		MainPlotHakoModel box = saved.getHakoList().values().iterator().next();
		assertEquals("Call", box.getHakoName());
		assertEquals("A letter comes", box.getHakoText());
	}
}
