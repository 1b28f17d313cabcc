/*
 * Drives the battle list pane and the battle editor together. A battle is created through the
 * pane's add dialog, and its file name is read back from the tree file. The editor opened on that
 * file then edits the name and the description. After a save and a close, a new DAO load checks
 * that both values reached the file.
 */
package co.weldebex.editor.series.battle;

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
import co.weldebex.dao.series.battle.BattleDAO;
import co.weldebex.dao.series.battle.BattleModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.series.battle.BattlePane;

import java.nio.file.Files;
import java.nio.file.Path;

import javafx.scene.Node;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import utility.node.editor.EditorArgs;
import utility.node.editor.IWindow;

class BattleEditorTest {

	@BeforeAll
	static void fx() {
		FxTestSupport.startFx();
	}

	@Test
	void savedBattleReopensWithItsValues() throws Exception {
		Path dir = workspace("Saga").resolve("Saga/battle");
		mainWindow();
		BattlePane pane = onFx(() -> new BattlePane("Saga"));
		runFx(() -> ResourceManager.getInstance().changeCenterContent(pane));
		fireLater(imageButton(pane, "page_add"));
		answer(waitDialog("新しい戦争を作成します"), "Long War");
		// The new workspace has one battle, so its line is the tree file's first. The field before
		// the first comma is the file name: a line such as h.era,Heisei,root,F gives h.era.
		String file = Files.readAllLines(dir.resolve("battle.tree")).get(0).split(",")[0];

		IWindow editor = openEditor(new EditorArgs(BattleEditor.ID, "Saga", file));
		Node overview = page(editor, "概要");
		// Both controls are set on the FX thread. The first text field holds the name, so Hundred
		// Years War replaces Long War, the name given at creation.
		runFx(() -> {
			((TextField) overview.lookup(".text-field")).setText("Hundred Years War");
			((TextArea) overview.lookup(".text-area")).setText("Two crowns");
		});
		// These two pages are only opened, not edited, so the save below also runs after they have
		// been shown.
		page(editor, "ノート");
		page(editor, "添付フィアル");
		assertTrue(editor.isDirty());
		assertTrue(onFx(editor::doSave));
		closeLater(editor);
		assertFalse(onFx(editor.getStage()::isShowing));

		// forget is called on the saved file before a new DAO reads it, so the checks go by what
		// was written and not by the editor's state.
		forget(dir.resolve(file));
		BattleModel saved = new BattleDAO("Saga", file).loadData();
		assertEquals("Hundred Years War", saved.getTextName());
		assertEquals("Two crowns", saved.getDescription());
	}
}
