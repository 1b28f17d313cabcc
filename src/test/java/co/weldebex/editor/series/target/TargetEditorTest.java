/*
 * Covers two paths of the target editor, a saved edit and a discarded one. After the target is
 * created from the pane, the overview, the tag field, the targeting page and a note are filled,
 * saved, and checked through TargetDAO and TagsDAO. A second editor then changes the overview and
 * discards it, and the file must still hold the first description.
 */
package co.weldebex.editor.series.target;

import static co.weldebex.FxTestSupport.addEntry;
import static co.weldebex.FxTestSupport.answer;
import static co.weldebex.FxTestSupport.closeLater;
import static co.weldebex.FxTestSupport.discard;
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
import co.weldebex.dao.TagsDAO;
import co.weldebex.dao.series.target.TargetDAO;
import co.weldebex.dao.series.target.TargetModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.series.target.TargetPane;

import java.nio.file.Files;
import java.nio.file.Path;

import javafx.scene.Node;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import utility.node.editor.EditorArgs;
import utility.node.editor.IWindow;

class TargetEditorTest {

	@BeforeAll
	static void fx() {
		FxTestSupport.startFx();
	}

	@Test
	void savedTargetReopensWithItsValuesAndUnsavedCloseAsksFirst() throws Exception {
		Path dir = workspace("Saga").resolve("Saga/target");
		mainWindow();
		TargetPane pane = onFx(() -> new TargetPane("Saga"));
		runFx(() -> ResourceManager.getInstance().changeCenterContent(pane));
		fireLater(imageButton(pane, "page_add"));
		answer(waitDialog("新しいターゲットを作成します"), "Teens");
		// The first comma-separated field of target.tree's first line names the new target's data
		// file.
		String file = Files.readAllLines(dir.resolve("target.tree")).get(0).split(",")[0];

		IWindow editor = openEditor(new EditorArgs(TargetEditor.ID, "Saga", file));
		Node overview = page(editor, "概要");
		type(overview, ".text-area", 0, "Young readers");
		// The second text field on the overview page holds tags, which are checked through TagsDAO
		// keyed by the data file name rather than in the target model.
		type(overview, ".text-field", 1, "school magic");
		// The ターゲティング text area is saved as the model's personality.
		type(page(editor, "ターゲティング"), ".text-area", 0, "Students who read at night");
		addEntry(editor, "ノート", "Survey");
		assertTrue(onFx(editor::doSave));
		closeLater(editor);
		assertFalse(onFx(editor.getStage()::isShowing));

		forget(dir.resolve(file));
		TargetModel saved = new TargetDAO("Saga", file).loadData();
		assertEquals("Teens", saved.getTextName());
		assertEquals("Young readers", saved.getDescription());
		assertEquals("Students who read at night", saved.getPersonality());
		assertEquals("Survey", saved.getNoteModelItemList().values().iterator().next().getNoteName());
		// TagsDAO is opened per series, so the target's file name is the key into its tag map.
		assertEquals("school magic", new TagsDAO("Saga").loadData().getTags().get(file));

		IWindow again = openEditor(new EditorArgs(TargetEditor.ID, "Saga", file));
		type(page(again, "概要"), ".text-area", 0, "Changed");
		// Discarding closes the stage without writing, so the reload below must still return the
		// description saved earlier.
		discard(again);
		assertFalse(onFx(again.getStage()::isShowing));
		forget(dir.resolve(file));
		assertEquals("Young readers", new TargetDAO("Saga", file).loadData().getDescription());
	}
}
