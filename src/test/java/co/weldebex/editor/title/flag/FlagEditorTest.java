/*
 * Checks that a flag keeps its name field and text after a save and reopen, and that deleting it
 * from the list removes its file. The flag is created through FlagPane's add button, and its file
 * name is taken from flag.tree. The test fills the 概要 text field and text area, saves and closes,
 * then reopens the editor and reads both values from the UI. Finally it selects the first row of
 * the pane's tree, fires delete, confirms the dialog and checks that the file is gone.
 */
package co.weldebex.editor.title.flag;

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
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.series.title.CreateTitle;
import co.weldebex.view.title.flag.FlagPane;

import java.nio.file.Files;
import java.nio.file.Path;

import javafx.scene.Node;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeView;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import utility.node.editor.EditorArgs;
import utility.node.editor.IWindow;

class FlagEditorTest {

	@BeforeAll
	static void fx() {
		FxTestSupport.startFx();
	}

	@Test
	void savedFlagReopensWithItsValues() throws Exception {
		Path dir = workspace("Saga").resolve("Saga/title/Story/flag");
		new CreateTitle().createTitle("Saga", "Story", "2026/12/10 12:00");
		mainWindow();
		// The pane is built and installed as center content in one FX call. The reference is kept
		// for the delete step at the end.
		FlagPane pane = onFx(() -> {
			FlagPane p = new FlagPane("Saga", "Story");
			ResourceManager.getInstance().changeCenterContent(p);
			return p;
		});
		fireLater(imageButton(pane, "page_add"));
		answer(waitDialog("を作成します"), "Door open");
		// The first line of flag.tree holds the new flag, and its file name is the text before the
		// first comma.
		String file = Files.readAllLines(dir.resolve("flag.tree")).get(0).split(",")[0];
		EditorArgs args = new EditorArgs(FlagEditor.ID, "Saga", "Story", file);

		IWindow editor = openEditor(args);
		Node overview = page(editor, "概要");
		// Both fields are set in one FX call; the lookups take the first text-field and the first
		// text-area on the page.
		runFx(() -> {
			((TextField) overview.lookup(".text-field")).setText("Door opened");
			((TextArea) overview.lookup(".text-area")).setText("The door is open");
		});
		page(editor, "ノート");
		page(editor, "添付フィアル");
		assertTrue(editor.isDirty());
		assertTrue(onFx(editor::doSave));
		closeLater(editor);
		assertFalse(onFx(editor.getStage()::isShowing));
		forget(dir.resolve(file));

		// The values are checked through a freshly opened editor's widgets rather than a DAO.
		Node reopened = page(openEditor(args), "概要");
		assertEquals("Door opened", onFx(() -> ((TextField) reopened.lookup(".text-field")).getText()));
		assertEquals("The door is open", onFx(() -> ((TextArea) reopened.lookup(".text-area")).getText()));

		// 一覧から削除するとタイトルのフォルダのファイルが消える
		runFx(() -> ((TreeView<?>) pane.lookup(".tree-view")).getSelectionModel().select(0));
		fireLater(imageButton(pane, "script/delete"));
		answer(waitDialog("本当に削除してよろしいですか"), null);
		// After the dialog is answered with null, the file must be absent from the flag folder.
		assertFalse(Files.exists(dir.resolve(file)));
	}
}
