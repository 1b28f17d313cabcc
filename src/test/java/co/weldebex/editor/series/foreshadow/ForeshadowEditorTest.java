/*
 * Creates a foreshadow entry with ForeshadowPane's add button, names it in the dialog and reads
 * its file name from the foreshadow tree file. The editor opened on that file gets text on two
 * pages, one note entry and one attachment entry, and is saved and closed. A new ForeshadowDAO
 * then reads the entry back. The text from the page titled 概要 must return as the description, and
 * the text from 伏線・謎 as the recovery.
 */
package co.weldebex.editor.series.foreshadow;

import static co.weldebex.FxTestSupport.addEntry;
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
import co.weldebex.dao.series.foreshadow.ForeshadowDAO;
import co.weldebex.dao.series.foreshadow.ForeshadowModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.series.foreshadow.ForeshadowPane;

import java.nio.file.Files;
import java.nio.file.Path;

import javafx.scene.Node;
import javafx.scene.control.TextArea;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import utility.node.editor.EditorArgs;
import utility.node.editor.IWindow;

class ForeshadowEditorTest {

	@BeforeAll
	static void fx() {
		FxTestSupport.startFx();
	}

	@Test
	void savedForeshadowReopensWithItsValues() throws Exception {
		Path dir = workspace("Saga").resolve("Saga/foreshadow");
		mainWindow();
		ForeshadowPane pane = onFx(() -> new ForeshadowPane("Saga"));
		runFx(() -> ResourceManager.getInstance().changeCenterContent(pane));
		fireLater(imageButton(pane, "page_add"));
		answer(waitDialog("新しい伏線＆謎を作成します"), "Locket");
		// The first line of the tree file names the new entry; the text before its first comma is
		// its file name, and an empty file makes get(0) throw.
		String file = Files.readAllLines(dir.resolve("foreshadow.tree")).get(0).split(",")[0];

		IWindow editor = openEditor(new EditorArgs(ForeshadowEditor.ID, "Saga", file));
		Node overview = page(editor, "概要");
		runFx(() -> ((TextArea) overview.lookup(".text-area")).setText("Who owns the locket"));
		Node design = page(editor, "伏線・謎");
		runFx(() -> ((TextArea) design.lookup(".text-area")).setText("The maid is the heir"));
		// The page returned here is not used; the call just comes before the note and attachment
		// entries are added.
		page(editor, "シーン");
		addEntry(editor, "ノート", "Clues");
		addEntry(editor, "添付ファイル", "Photo");
		// Dirty is checked before saving, so edits that leave the editor unmarked fail here rather
		// than at the reload.
		assertTrue(editor.isDirty());
		assertTrue(onFx(editor::doSave));
		closeLater(editor);
		// The stage must be hidden before the file is read back, which shows closeLater took
		// effect.
		assertFalse(onFx(editor.getStage()::isShowing));

		forget(dir.resolve(file));
		ForeshadowModel saved = new ForeshadowDAO("Saga", file).loadData();
		assertEquals("Who owns the locket", saved.getDescription());
		assertEquals("The maid is the heir", saved.getRecovery());
		// Each list was given one entry, so the first map value is the one added; an empty map
		// makes next() throw.
		assertEquals("Clues", saved.getNoteModelItemList().values().iterator().next().getNoteName());
		assertEquals("Photo", saved.getAttachModelItemList().values().iterator().next().getAttachName());
	}
}
