/*
 * Tests the manuscript editor and the two list actions that work on saved manuscripts, commit and
 * copy. The first test saves a text, reopens it, commits it to a completion draft and copies it.
 * It checks the saved text and the draft's text. The second test marks a manuscript as a commit
 * and saves edited text twice. Both saves must go into a single new manuscript, and the commit
 * must keep its own text. Checks on disk always follow a forget on the file being read.
 */
package co.weldebex.editor.scenario.script;

import static co.weldebex.FxTestSupport.answer;
import static co.weldebex.FxTestSupport.closeLater;
import static co.weldebex.FxTestSupport.fireLater;
import static co.weldebex.FxTestSupport.forget;
import static co.weldebex.FxTestSupport.mainWindow;
import static co.weldebex.FxTestSupport.onFx;
import static co.weldebex.FxTestSupport.openEditor;
import static co.weldebex.FxTestSupport.page;
import static co.weldebex.FxTestSupport.runFx;
import static co.weldebex.FxTestSupport.waitDialog;
import static co.weldebex.FxTestSupport.workspace;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.weldebex.FxTestSupport;
import co.weldebex.dao.scenario.script.ManuscriptDAO;
import co.weldebex.dao.scenario.script.ManuscriptModel;
import co.weldebex.editor.scenario.completion.CompletionEditor;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.scenario.completion.dao.CompletionTreeDAO;
import co.weldebex.view.scenario.script.ScriptPane;
import co.weldebex.view.scenario.script.dao.ScriptTreeDAO;
import co.weldebex.view.series.title.CreateTitle;
import co.weldebex.view.title.scenario.CreateScenario;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TextArea;
import javafx.scene.control.TreeView;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import utility.node.editor.EditorArgs;
import utility.node.editor.IWindow;

class ScriptEditorTest {

	@BeforeAll
	static void fx() {
		FxTestSupport.startFx();
	}

	@Test
	void savedManuscriptReopensAndCommitsToTheCompletion() throws Exception {
		Path ws = workspace("S");
		new CreateTitle().createTitle("S", "T", "2026/12/10 12:00");
		new CreateScenario().createScenario("S", "T", "Sc", "2026/12/10 12:00");
		mainWindow();
		// Creating the scenario already gives one manuscript, so its file name is read from the
		// tree without any add step.
		String file = new ScriptTreeDAO("S", "T", "Sc").loadData().getChildren().get(0).getValue().getFileName();
		EditorArgs args = new EditorArgs(ScriptEditor.ID, "S", "T", "Sc", file);

		IWindow editor = openEditor(args);
		Node script = page(editor, "原稿");
		// The text starts with a line beginning with //, which matters for the committed draft
		// checked below.
		runFx(() -> ((TextArea) script.lookup(".text-area")).setText("// memo\nTaro「Hello」"));
		assertTrue(onFx(editor::doSave));
		closeLater(editor);

		// The manuscript file is passed to forget before ManuscriptDAO reads it back, so the check
		// sees the saved text.
		forget(ws.resolve("S/title/T/scenario/Sc/manuscript/" + file));
		assertEquals("// memo\nTaro「Hello」", new ManuscriptDAO("S", "T", "Sc", file).loadData().getMainText());
		Node reopened = page(openEditor(args), "原稿");
		assertEquals("// memo\nTaro「Hello」", onFx(() -> ((TextArea) reopened.lookup(".text-area")).getText()));

		ScriptPane pane = onFx(() -> new ScriptPane("S", "T", "Sc"));
		runFx(() -> {
			ResourceManager.getInstance().changeCenterContent(pane);
			((TreeView<?>) pane.lookup(".tree-view")).getSelectionModel().select(0);
		});
		fireLater(onFx(() -> pane.lookupAll(".button").stream().filter(b -> "コミット".equals(((Button) b).getText())).findFirst().get()));
		// The confirmation dialog is answered with null, so no text is entered before it is
		// confirmed.
		answer(waitDialog("本当にコミットしてよろしいですか"), null);
		// The committed draft is the first child of the completion tree. The completion editor is
		// opened on it to read its named-serif page.
		String draft = new CompletionTreeDAO("S", "T", "Sc").loadData().getChildren().get(0).getValue().getFileName();
		Node completion = page(openEditor(new EditorArgs(CompletionEditor.ID, "S", "T", "Sc", draft)), "完成稿(セリフ名有)");
		// The committed text "// memo\nTaro「Hello」" comes out as "Taro「Hello」\n": the // line is
		// dropped and the remaining line ends with a line break.
		assertEquals("Taro「Hello」\n", onFx(() -> ((TextArea) completion.lookup(".text-area")).getText()));

		// コピーは本文も写す
		runFx(() -> ((TreeView<?>) pane.lookup(".tree-view")).getSelectionModel().select(0));
		// The copy button asks for a name in a dialog. The new manuscript, Copy, becomes the
		// tree's first child, and its text must equal the source's.
		fireLater(onFx(() -> pane.lookupAll(".button").stream().filter(b -> "コピー".equals(((Button) b).getText())).findFirst().get()));
		answer(waitDialog("新しい原稿を作成します"), "Copy");
		String copy = new ScriptTreeDAO("S", "T", "Sc").loadData().getChildren().get(0).getValue().getFileName();
		assertEquals("// memo\nTaro「Hello」", new ManuscriptDAO("S", "T", "Sc", copy).loadData().getMainText());
	}

	@Test
	void editedCommitBecomesOneNewManuscriptAndTheCommitStays() throws Exception {
		Path ws = workspace("S");
		new CreateTitle().createTitle("S", "T", "2026/12/10 12:00");
		new CreateScenario().createScenario("S", "T", "Sc", "2026/12/10 12:00");
		mainWindow();
		String commit = new ScriptTreeDAO("S", "T", "Sc").loadData().getChildren().get(0).getValue().getFileName();
		ManuscriptModel model = new ManuscriptDAO("S", "T", "Sc", commit).loadData();
		// Setting this edit type marks the manuscript as a commit. Its text is set to "first" and
		// saved directly, and the file is then passed to forget so the editor loads this state.
		model.setEditType("コミット日：");
		model.setMainText("first");
		new ManuscriptDAO("S", "T", "Sc", commit).saveData(model);
		forget(ws.resolve("S/title/T/scenario/Sc/manuscript/" + commit));

		IWindow editor = openEditor(new EditorArgs(ScriptEditor.ID, "S", "T", "Sc", commit));
		Node script = page(editor, "原稿");
		TextArea text = onFx(() -> (TextArea) script.lookup(".text-area"));
		runFx(() -> text.setText("second"));
		assertTrue(onFx(editor::doSave));
		runFx(() -> text.setText("third"));
		// The second save goes to the same new manuscript the first save created, not to another
		// copy.
		assertTrue(onFx(editor::doSave));

		Path tree = ws.resolve("S/title/T/scenario/Sc/manuscript/manuscript.tree");
		List<String> lines = Files.readAllLines(tree);
		// Two lines in the tree means the commit plus exactly one new manuscript. The list is
		// passed as the message, so a failure shows the lines.
		assertEquals(2, lines.size(), lines.toString());
		// The new manuscript's line comes first, and its file name is the text before the line's
		// first comma.
		String copy = lines.get(0).split(",")[0];
		forget(ws.resolve("S/title/T/scenario/Sc/manuscript/" + commit));
		forget(ws.resolve("S/title/T/scenario/Sc/manuscript/" + copy));
		// The commit still holds "first", and the copy holds the last saved text, "third".
		assertEquals("first", new ManuscriptDAO("S", "T", "Sc", commit).loadData().getMainText());
		assertEquals("third", new ManuscriptDAO("S", "T", "Sc", copy).loadData().getMainText());
	}
}
