/*
 * Checks that a title's summary survives a save and a reopen. The test creates series Saga with
 * title Story, opens the title editor for "title.conf" and types into the text area on the 概要
 * page. It then visits two more pages, saves and closes. The text is read back twice: once through
 * TitleDAO and once from the 概要 page of a newly opened editor built from the same EditorArgs.
 */
package co.weldebex.editor.title;

import static co.weldebex.FxTestSupport.closeLater;
import static co.weldebex.FxTestSupport.mainWindow;
import static co.weldebex.FxTestSupport.onFx;
import static co.weldebex.FxTestSupport.openEditor;
import static co.weldebex.FxTestSupport.page;
import static co.weldebex.FxTestSupport.runFx;
import static co.weldebex.FxTestSupport.workspace;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.weldebex.FxTestSupport;
import co.weldebex.dao.title.TitleDAO;
import co.weldebex.view.series.title.CreateTitle;

import javafx.scene.Node;
import javafx.scene.control.TextArea;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import utility.node.editor.EditorArgs;
import utility.node.editor.IWindow;

class TitleEditorTest {

	@BeforeAll
	static void fx() {
		FxTestSupport.startFx();
	}

	@Test
	void savedSummaryReopens() throws Exception {
		workspace("Saga");
		new CreateTitle().createTitle("Saga", "Story", "2026/12/10 12:00");
		mainWindow();
		EditorArgs args = new EditorArgs(TitleEditor.ID, "Saga", "Story", "title.conf");

		IWindow editor = openEditor(args);
		Node overview = page(editor, "概要");
		// The cast and lookup reach the first node with style class text-area under the page;
		// setText runs on the FX thread through runFx.
		runFx(() -> ((TextArea) overview.lookup(".text-area")).setText("A quest"));
		page(editor, "ログライン");
		page(editor, "関連世界と出来事");
		// The edit made on 概要 must mark the editor dirty; if the change went unnoticed, this
		// assertion fails before any save is attempted.
		assertTrue(editor.isDirty());
		assertTrue(onFx(editor::doSave));
		closeLater(editor);
		assertFalse(onFx(editor.getStage()::isShowing));

		// The DAO reads the title's stored comment, so this passes only if doSave wrote the
		// summary.
		assertEquals("A quest", new TitleDAO("Saga", "Story").loadData().getComment());
		IWindow again = openEditor(args);
		Node reopened = page(again, "概要");
		assertEquals("A quest", onFx(() -> ((TextArea) reopened.lookup(".text-area")).getText()));
	}
}
