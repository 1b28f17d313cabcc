/*
 * Creates an item with GadgetryPane's add button and names it in the dialog. The editor is opened
 * on the file name read from the gadgetry tree file. Text is typed on three pages, one drama, one
 * note and one attachment entry are added, and the editor is saved and closed. A new GadgetryDAO
 * reads the item back. The text from 概要, スペック and 由来 must return as the description, effect and
 * origin.
 */
package co.weldebex.editor.series.gadgetry;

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
import co.weldebex.dao.series.gadgetry.GadgetryDAO;
import co.weldebex.dao.series.gadgetry.GadgetryModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.series.gadgetry.GadgetryPane;

import java.nio.file.Files;
import java.nio.file.Path;

import javafx.scene.Node;
import javafx.scene.control.TextArea;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import utility.node.editor.EditorArgs;
import utility.node.editor.IWindow;

class GadgetryEditorTest {

	@BeforeAll
	static void fx() {
		FxTestSupport.startFx();
	}

	@Test
	void savedItemReopensWithItsValues() throws Exception {
		Path dir = workspace("Saga").resolve("Saga/gadgetry");
		mainWindow();
		GadgetryPane pane = onFx(() -> new GadgetryPane("Saga"));
		runFx(() -> ResourceManager.getInstance().changeCenterContent(pane));
		fireLater(imageButton(pane, "page_add"));
		answer(waitDialog("新しいアイテムを作成します"), "Sword");
		// The part of the tree file's first line before the first comma is the new item's file
		// name; an empty tree file makes get(0) throw.
		String file = Files.readAllLines(dir.resolve("gadgetry.tree")).get(0).split(",")[0];

		IWindow editor = openEditor(new EditorArgs(GadgetryEditor.ID, "Saga", file));
		Node overview = page(editor, "概要");
		// lookup returns the first matching text area on the page, and the test writes only that
		// one.
		runFx(() -> ((TextArea) overview.lookup(".text-area")).setText("A blade"));
		Node spec = page(editor, "スペック");
		runFx(() -> ((TextArea) spec.lookup(".text-area")).setText("Cuts steel"));
		Node origin = page(editor, "由来");
		runFx(() -> ((TextArea) origin.lookup(".text-area")).setText("Forged by a dwarf"));
		// One entry goes into each of the three lists, and the reload below looks each one up by
		// its name.
		addEntry(editor, "ドラマ", "Duel");
		addEntry(editor, "ノート", "Idea");
		addEntry(editor, "添付ファイル", "Sketch");
		// The dirty flag is checked before the save, so a missed change notice shows up here
		// rather than as a wrong value after the reload.
		assertTrue(editor.isDirty());
		assertTrue(onFx(editor::doSave));
		closeLater(editor);
		// The stage must be hidden before the reload, which shows closeLater took effect.
		assertFalse(onFx(editor.getStage()::isShowing));

		forget(dir.resolve(file));
		// A new GadgetryDAO on the same workspace and file name reads the saved item back from
		// disk.
		GadgetryModel saved = new GadgetryDAO("Saga", file).loadData();
		assertEquals("A blade", saved.getDescription());
		assertEquals("Cuts steel", saved.getEffect());
		assertEquals("Forged by a dwarf", saved.getOrigin());
		// One entry per list, so the first map value is the one added; an empty map makes next()
		// throw.
		assertEquals("Duel", saved.getDramaModelItemList().values().iterator().next().getDramaName());
		assertEquals("Idea", saved.getNoteModelItemList().values().iterator().next().getNoteName());
		assertEquals("Sketch", saved.getAttachModelItemList().values().iterator().next().getAttachName());
	}
}
