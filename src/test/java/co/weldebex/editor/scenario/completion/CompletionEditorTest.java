/*
 * Checks that saving an editor opened on a commit writes one new completion entry, and that later
 * saves update that entry instead of adding more. The test writes the commit c1.fdt, links it into
 * the completion tree, opens the editor on it and saves the 概要 comment twice. It then checks that
 * the tree holds two entries, the commit and one saved copy. It also checks that the copy keeps
 * the commit's main text and the latest comment, both on disk and in a reopened editor.
 */
package co.weldebex.editor.scenario.completion;

import static co.weldebex.FxTestSupport.closeLater;
import static co.weldebex.FxTestSupport.forget;
import static co.weldebex.FxTestSupport.mainWindow;
import static co.weldebex.FxTestSupport.onFx;
import static co.weldebex.FxTestSupport.openEditor;
import static co.weldebex.FxTestSupport.page;
import static co.weldebex.FxTestSupport.runFx;
import static co.weldebex.FxTestSupport.workspace;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.weldebex.FxTestSupport;
import co.weldebex.constant.FileType;
import co.weldebex.dao.scenario.completion.CompletionDAO;
import co.weldebex.dao.scenario.completion.CompletionModel;
import co.weldebex.view.scenario.completion.CompletionCellModel;
import co.weldebex.view.scenario.completion.dao.CompletionTreeDAO;
import co.weldebex.view.series.title.CreateTitle;
import co.weldebex.view.title.scenario.CreateScenario;

import java.nio.file.Path;

import javafx.scene.Node;
import javafx.scene.control.TextArea;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import utility.node.editor.EditorArgs;
import utility.node.editor.IWindow;
import utility.node.tree.FilterableTreeItem;

class CompletionEditorTest {

	@BeforeAll
	static void fx() {
		FxTestSupport.startFx();
	}

	@Test
	void savedCommitBecomesANewCompletionThatReopens() throws Exception {
		Path ws = workspace("S");
		new CreateTitle().createTitle("S", "T", "2026/12/10 12:00");
		new CreateScenario().createScenario("S", "T", "Sc", "2026/12/10 12:00");
		// a commit, made as ScriptPane makes it
		CompletionModel commit = new CompletionModel();
		commit.setFileName("c1.fdt");
		commit.setTextName("Draft");
		commit.setEditType("コミット日：");
		commit.setMainText("Taro「Hello」\n");
		new CompletionDAO("S", "T", "Sc", "c1.fdt").saveData(commit);
		CompletionTreeDAO tree = new CompletionTreeDAO("S", "T", "Sc");
		FilterableTreeItem<CompletionCellModel> root = tree.loadData();
		// Without this entry the tree would stay empty, and the count of 2 asserted below would
		// not hold: one child is this commit, the other is the saved copy.
		root.getInternalChildren().add(new FilterableTreeItem<>(new CompletionCellModel(FileType.FILE, "c1.fdt", "Draft")));
		tree.saveData(root);
		mainWindow();

		IWindow editor = openEditor(new EditorArgs(CompletionEditor.ID, "S", "T", "Sc", "c1.fdt"));
		Node overview = page(editor, "概要");
		// saved twice, the edited commit leaves one copy
		runFx(() -> ((TextArea) overview.lookup(".text-area")).setText("first pass"));
		// The first save creates the copy; the second save, with new text, must update that same
		// copy.
		assertTrue(onFx(editor::doSave));
		runFx(() -> ((TextArea) overview.lookup(".text-area")).setText("second pass"));
		assertTrue(onFx(editor::doSave));
		closeLater(editor);
		// A count of 2 means c1.fdt plus one copy; a third child would mean the second save made
		// another copy.
		assertEquals(2, new CompletionTreeDAO("S", "T", "Sc").loadData().getChildren().size());

		// The copy's file name is not known in advance, so the test takes it from child 0 and
		// expects that child to be the saved copy.
		String saved = new CompletionTreeDAO("S", "T", "Sc").loadData().getChildren().get(0).getValue().getFileName();
		// Evicting the cached model makes loadData read the file the editor wrote, not the model
		// still held in memory.
		forget(ws.resolve("S/title/T/scenario/Sc/finaldraft/" + saved));
		CompletionModel model = new CompletionDAO("S", "T", "Sc", saved).loadData();
		assertEquals("second pass", model.getTxtComment());
		assertEquals("Taro「Hello」\n", model.getMainText());
		// Reopening the copy must show the latest comment in the page's first text area.
		Node reopened = page(openEditor(new EditorArgs(CompletionEditor.ID, "S", "T", "Sc", saved)), "概要");
		assertEquals("second pass", onFx(() -> ((TextArea) reopened.lookup(".text-area")).getText()));
	}
}
