/*
 * Tests an ideology through its editor, including a history row and a happening linked to that
 * row. An ideology and a happening are created through their panes and dialogs. The happening
 * exists so the link picker has an item at index 0. The editor fills the overview, the idea page,
 * one history row, and one drama and one note entry, then saves several times. Each save follows a
 * single change to the history row: its date, then adding a link, then deleting it. A new
 * IdeologyDAO finally reads the file back and checks the typed values.
 */
package co.weldebex.editor.series.ideology;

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
import static co.weldebex.FxTestSupport.pickLink;
import static co.weldebex.FxTestSupport.runFx;
import static co.weldebex.FxTestSupport.type;
import static co.weldebex.FxTestSupport.waitDialog;
import static co.weldebex.FxTestSupport.workspace;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.weldebex.FxTestSupport;
import co.weldebex.dao.series.ideology.IdeologyDAO;
import co.weldebex.dao.series.ideology.IdeologyModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.series.happening.HappeningPane;
import co.weldebex.view.series.ideology.IdeologyPane;

import java.nio.file.Files;
import java.nio.file.Path;

import javafx.scene.Node;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import utility.node.datapane.HappningDataPane;
import utility.node.editor.EditorArgs;
import utility.node.editor.IWindow;

class IdeologyEditorTest {

	@BeforeAll
	static void fx() {
		FxTestSupport.startFx();
	}

	@Test
	void savedIdeologyReopensWithItsValues() throws Exception {
		Path dir = workspace("Saga").resolve("Saga/ideology");
		mainWindow();
		IdeologyPane pane = onFx(() -> new IdeologyPane("Saga"));
		runFx(() -> ResourceManager.getInstance().changeCenterContent(pane));
		fireLater(imageButton(pane, "page_add"));
		answer(waitDialog(""), "Stoicism");
		// The text before the first comma on the tree file's first line is the ideology's file
		// name; an empty file makes get(0) throw.
		String file = Files.readAllLines(dir.resolve("ideology.tree")).get(0).split(",")[0];
		// Creating a happening in the same workspace gives pickLink below an entry to choose.
		HappeningPane happenings = onFx(() -> new HappeningPane("Saga"));
		runFx(() -> ResourceManager.getInstance().changeCenterContent(happenings));
		fireLater(imageButton(happenings, "page_add"));
		answer(waitDialog("新しい出来事を作成します"), "Founding");

		IWindow editor = openEditor(new EditorArgs(IdeologyEditor.ID, "Saga", file));
		Node overview = page(editor, "概要");
		// Text field index 1 on the overview is read back below as the proposal, Zeno.
		type(overview, ".text-field", 1, "Zeno");
		type(overview, ".text-area", 0, "Calm in all things");
		type(page(editor, "思想"), ".text-area", 0, "Virtue is enough");
		Node history = page(editor, "歴史");
		// Plus adds one history row; its first text area gets the detail checked after the reload.
		runFx(imageButton(history, "plus")::fire);
		type(history, ".text-area", 0, "Founded in Athens");
		addEntry(editor, "ドラマ", "Exile");
		addEntry(editor, "ノート", "Sources");
		// This first save clears the state, so each dirty check below comes from one change only.
		assertTrue(onFx(editor::doSave));
		// the history's date and its linked happenings are changes
		type(history, ".text-field", 0, "12");
		assertTrue(editor.isDirty());
		assertTrue(onFx(editor::doSave));
		// The linked-happening list is the first titled pane on the history page that is a
		// HappningDataPane; get() throws if none is there.
		Node linked = onFx(() -> history.lookupAll(".titled-pane").stream().filter(p -> p instanceof HappningDataPane).findFirst().get());
		// Index 0 picks the one happening created above.
		pickLink(imageButton(linked, "plus"), 0);
		assertTrue(editor.isDirty());
		assertTrue(onFx(editor::doSave));
		// Deleting the link must also mark the editor dirty, and it is saved before the editor
		// closes.
		runFx(imageButton(linked, "delete")::fire);
		assertTrue(editor.isDirty());
		assertTrue(onFx(editor::doSave));
		closeLater(editor);
		assertFalse(onFx(editor.getStage()::isShowing));

		forget(dir.resolve(file));
		// A new IdeologyDAO on the same workspace and file name reads the saved ideology back.
		IdeologyModel saved = new IdeologyDAO("Saga", file).loadData();
		assertEquals("Stoicism", saved.getTextName());
		assertEquals("Zeno", saved.getProposal());
		assertEquals("Calm in all things", saved.getDescription());
		assertEquals("Virtue is enough", saved.getIdea());
		// One history row, drama and note each, so the first map value is the entry added; an
		// empty map makes next() throw.
		assertEquals("Founded in Athens", saved.getHistoryModelItemList().values().iterator().next().getDetail());
		assertEquals("Exile", saved.getDramaModelItemList().values().iterator().next().getDramaName());
		assertEquals("Sources", saved.getNoteModelItemList().values().iterator().next().getNoteName());
	}
}
