/*
 * Creates a happening with HappeningPane's add button, names it in the dialog and opens the editor
 * on the file name read from the happening tree file. On the 概要 page the test sets a start year
 * and a description. It then fills the trigger, event and result pages, adds a drama and a What If
 * entry, and adds one note and one attachment. After one save and close, a new HappeningDAO reads
 * the file back. Every typed value is checked against its model getter.
 */
package co.weldebex.editor.series.happening;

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
import co.weldebex.dao.series.happening.HappeningDAO;
import co.weldebex.dao.series.happening.HappeningModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.series.happening.HappeningPane;

import java.nio.file.Files;
import java.nio.file.Path;

import javafx.scene.Node;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import utility.node.editor.EditorArgs;
import utility.node.editor.IWindow;

class HappeningEditorTest {

	@BeforeAll
	static void fx() {
		FxTestSupport.startFx();
	}

	@Test
	void savedHappeningReopensWithItsValues() throws Exception {
		Path dir = workspace("Saga").resolve("Saga/happening");
		mainWindow();
		HappeningPane pane = onFx(() -> new HappeningPane("Saga"));
		runFx(() -> ResourceManager.getInstance().changeCenterContent(pane));
		fireLater(imageButton(pane, "page_add"));
		answer(waitDialog("新しい出来事を作成します"), "Siege");
		// The text before the first comma on the tree file's first line is the new happening's
		// file name; an empty file makes get(0) throw.
		String file = Files.readAllLines(dir.resolve("happening.tree")).get(0).split(",")[0];

		IWindow editor = openEditor(new EditorArgs(HappeningEditor.ID, "Saga", file));
		Node overview = page(editor, "概要");
		// Text field index 1 is the one the reload reads back as the start date's year, 1200.
		runFx(() -> {
			// 出来事名, then the start date's year and month
			((TextField) overview.lookupAll(".text-field").toArray()[1]).setText("1200");
			((TextArea) overview.lookup(".text-area")).setText("The castle falls");
		});
		Node chance = page(editor, "きっかけ");
		// The page titled きっかけ is read back below as the trigger text.
		runFx(() -> ((TextArea) chance.lookup(".text-area")).setText("A traitor"));
		Node happening = page(editor, "出来事");
		// The page titled 出来事 is read back as the happening text.
		runFx(() -> ((TextArea) happening.lookup(".text-area")).setText("Walls breached"));
		Node result = page(editor, "結果");
		// The page titled 結果 is read back as the ending text.
		runFx(() -> ((TextArea) result.lookup(".text-area")).setText("The king flees"));
		addEntry(editor, "ドラマ", "Betrayal");
		// The What If entry is read back from the problem list, not a list of that name.
		addEntry(editor, "What If", "If the gate held");
		// The page returned here is not used; the call just comes before the note and attachment
		// entries.
		page(editor, "エピソード");
		addEntry(editor, "ノート", "Sources");
		addEntry(editor, "添付ファイル", "Map");
		// The dirty flag is checked before saving, so an edit that does not mark the editor fails
		// here.
		assertTrue(editor.isDirty());
		assertTrue(onFx(editor::doSave));
		closeLater(editor);
		// The stage must be hidden before the file is read back.
		assertFalse(onFx(editor.getStage()::isShowing));

		forget(dir.resolve(file));
		// A new HappeningDAO on the same workspace and file name reads the happening back from
		// disk.
		HappeningModel saved = new HappeningDAO("Saga", file).loadData();
		assertEquals("1200", saved.getStartDate().getYear());
		assertEquals("The castle falls", saved.getDescription());
		assertEquals("A traitor", saved.getTriggerText());
		assertEquals("Walls breached", saved.getHappeningText());
		assertEquals("The king flees", saved.getEndingText());
		// One entry per list, so the first map value is the one added; an empty map makes next()
		// throw.
		assertEquals("Betrayal", saved.getDramaModelItemList().values().iterator().next().getDramaName());
		assertEquals("If the gate held", saved.getProblemModelItemList().values().iterator().next().getProblemName());
		assertEquals("Sources", saved.getNoteModelItemList().values().iterator().next().getNoteName());
		assertEquals("Map", saved.getAttachModelItemList().values().iterator().next().getAttachName());
	}
}
