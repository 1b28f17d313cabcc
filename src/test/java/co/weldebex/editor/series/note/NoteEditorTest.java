/*
 * Tests that renaming a note alone marks its editor dirty, and that the note reloads with its
 * values. A note is created through NotePane's add button and dialog, and its file name is read
 * from the note tree file. The editor's dirty state is cleared, then the name field is changed and
 * the dirty flag is checked. One note and one attachment entry are added before the save and
 * close. A new NoteDAO then reads the note back and checks the name and both entries.
 */
package co.weldebex.editor.series.note;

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
import co.weldebex.dao.series.note.NoteDAO;
import co.weldebex.dao.series.note.NoteModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.series.note.NotePane;

import java.nio.file.Files;
import java.nio.file.Path;

import javafx.scene.Node;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import utility.node.editor.EditorArgs;
import utility.node.editor.EditorWindow;
import utility.node.editor.IWindow;

class NoteEditorTest {

	@BeforeAll
	static void fx() {
		FxTestSupport.startFx();
	}

	@Test
	void renamingMarksTheNoteUnsavedAndItReopensWithItsValues() throws Exception {
		Path dir = workspace("Saga").resolve("Saga/note");
		mainWindow();
		NotePane pane = onFx(() -> new NotePane("Saga"));
		runFx(() -> ResourceManager.getInstance().changeCenterContent(pane));
		fireLater(imageButton(pane, "page_add"));
		answer(waitDialog("新しいノートを作成します"), "Trip");
		// The text before the first comma on the tree file's first line is the note's file name;
		// an empty file makes get(0) throw.
		String file = Files.readAllLines(dir.resolve("note.tree")).get(0).split(",")[0];

		IWindow editor = openEditor(new EditorArgs(NoteEditor.ID, "Saga", file));
		Node overview = page(editor, "概要");
		// The dirty state is cleared first, so the assertion below can only pass if the name
		// change set it again; the cast throws if the editor is not an EditorWindow.
		runFx(((EditorWindow) editor)::doneDirty);
		// lookup returns the first text field on the overview, which is read back below as the
		// text name.
		runFx(() -> ((TextField) overview.lookup(".text-field")).setText("Trip to Kyoto"));
		assertTrue(editor.isDirty(), "a new name alone is an unsaved change");
		addEntry(editor, "ノート", "Temples");
		addEntry(editor, "添付ファイル", "Tickets");
		// The name and both entries are written in this one save.
		assertTrue(onFx(editor::doSave));
		closeLater(editor);
		// The stage must be hidden before the file is read back.
		assertFalse(onFx(editor.getStage()::isShowing));

		forget(dir.resolve(file));
		// A new NoteDAO on the same workspace and file name reads the note back from disk.
		NoteModel saved = new NoteDAO("Saga", file).loadData();
		assertEquals("Trip to Kyoto", saved.getTextName());
		// One entry per list, so the first map value is the one added; an empty map makes next()
		// throw.
		assertEquals("Temples", saved.getNoteModelItemList().values().iterator().next().getNoteName());
		assertEquals("Tickets", saved.getAttachModelItemList().values().iterator().next().getAttachName());
	}
}
