/*
 * Checks that an ability created in the ability pane and edited in its editor saves every edited
 * field and closes. The test adds the ability through the pane's page_add button and name dialog,
 * and reads its file name from ability.tree. It then types into three pages and adds one entry
 * each on the ドラマ and ノート pages. Finally it saves, closes and reads the file back with AbilityDAO.
 */
package co.weldebex.editor.series.ability;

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
import static co.weldebex.FxTestSupport.type;
import static co.weldebex.FxTestSupport.waitDialog;
import static co.weldebex.FxTestSupport.workspace;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.weldebex.FxTestSupport;
import co.weldebex.dao.series.ability.AbilityDAO;
import co.weldebex.dao.series.ability.AbilityModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.series.ability.AbilityPane;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import utility.node.editor.EditorArgs;
import utility.node.editor.IWindow;

class AbilityEditorTest {

	@BeforeAll
	static void fx() {
		FxTestSupport.startFx();
	}

	@Test
	void savedAbilityReopensWithItsValues() throws Exception {
		// dir is the series' ability folder, which holds both ability.tree and the ability files.
		Path dir = workspace("Saga").resolve("Saga/ability");
		mainWindow();
		AbilityPane pane = onFx(() -> new AbilityPane("Saga"));
		runFx(() -> ResourceManager.getInstance().changeCenterContent(pane));
		fireLater(imageButton(pane, "page_add"));
		answer(waitDialog(""), "Fireball");
		// The file name is the text before the first comma on the tree's first line, which is the
		// only ability.
		String file = Files.readAllLines(dir.resolve("ability.tree")).get(0).split(",")[0];

		IWindow editor = openEditor(new EditorArgs(AbilityEditor.ID, "Saga", file));
		// type writes into the first text area (index 0) of each page. The three pages are saved
		// as description, effect and origin.
		type(page(editor, "概要"), ".text-area", 0, "A ball of fire");
		type(page(editor, "スペック"), ".text-area", 0, "Burns the target");
		type(page(editor, "由来"), ".text-area", 0, "Stolen from a dragon");
		// addEntry adds one named entry on each of the two list pages, read back later as the
		// first drama and the first note.
		addEntry(editor, "ドラマ", "Burnt village");
		addEntry(editor, "ノート", "Cost");
		assertTrue(onFx(editor::doSave));
		closeLater(editor);
		// After a successful save, closeLater must leave the stage no longer showing.
		assertFalse(onFx(editor.getStage()::isShowing));

		// The ability file is passed to forget before AbilityDAO loads it, so the checks see the
		// saved values.
		forget(dir.resolve(file));
		AbilityModel saved = new AbilityDAO("Saga", file).loadData();
		// The name comes from the creation dialog's answer, not from any editor page.
		assertEquals("Fireball", saved.getTextName());
		assertEquals("A ball of fire", saved.getDescription());
		assertEquals("Burns the target", saved.getEffect());
		assertEquals("Stolen from a dragon", saved.getOrigin());
		assertEquals("Burnt village", saved.getDramaModelItemList().values().iterator().next().getDramaName());
		assertEquals("Cost", saved.getNoteModelItemList().values().iterator().next().getNoteName());
	}
}
