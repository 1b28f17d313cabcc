/*
 * Checks that a character relation keeps its description and chart after a save. The test creates
 * an entry through RelationPane's add button and takes its file name from chararelation.tree. It
 * opens the editor for that file, sets the description on 概要 and places one character on the 関係図
 * canvas with the キャラ tool. After saving and closing, it reloads the entry through CharRelationDAO
 * and checks both values.
 */
package co.weldebex.editor.title.charrelation;

import static co.weldebex.FxTestSupport.answer;
import static co.weldebex.FxTestSupport.clickAt;
import static co.weldebex.FxTestSupport.closeLater;
import static co.weldebex.FxTestSupport.fireLater;
import static co.weldebex.FxTestSupport.forget;
import static co.weldebex.FxTestSupport.imageButton;
import static co.weldebex.FxTestSupport.mainWindow;
import static co.weldebex.FxTestSupport.onFx;
import static co.weldebex.FxTestSupport.openEditor;
import static co.weldebex.FxTestSupport.page;
import static co.weldebex.FxTestSupport.runFx;
import static co.weldebex.FxTestSupport.tool;
import static co.weldebex.FxTestSupport.waitDialog;
import static co.weldebex.FxTestSupport.workspace;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.weldebex.FxTestSupport;
import co.weldebex.dao.title.charrelation.CharRelationDAO;
import co.weldebex.dao.title.charrelation.CharRelationModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.series.title.CreateTitle;
import co.weldebex.view.title.charrelation.RelationPane;

import java.nio.file.Files;
import java.nio.file.Path;

import javafx.scene.Node;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import utility.node.editor.EditorArgs;
import utility.node.editor.IWindow;

class CharaRelationEditorTest {

	@BeforeAll
	static void fx() {
		FxTestSupport.startFx();
	}

	@Test
	void savedRelationReopensWithItsValues() throws Exception {
		// workspace returns the root that holds series Saga, so this resolves to the relation
		// folder of title Story.
		Path dir = workspace("Saga").resolve("Saga/title/Story/chararelation");
		new CreateTitle().createTitle("Saga", "Story", "2026/12/10 12:00");
		mainWindow();
		RelationPane pane = onFx(() -> new RelationPane("Saga", "Story"));
		runFx(() -> ResourceManager.getInstance().changeCenterContent(pane));
		fireLater(imageButton(pane, "page_add"));
		// The dialog whose text matches this header receives "Crew" as the new entry's name.
		answer(waitDialog("新しい人物関係を作成します"), "Crew");
		// The file name is the part of the tree file's first line before the first comma; for a
		// line "f1,Crew" it gives "f1". Only the first line is read, so this is the new entry only
		// while it is listed first.
		String file = Files.readAllLines(dir.resolve("chararelation.tree")).get(0).split(",")[0];

		IWindow editor = openEditor(new EditorArgs(CharaRelationEditor.ID, "Saga", "Story", file));
		Node overview = page(editor, "概要");
		runFx(() -> ((TextArea) overview.lookup(".text-area")).setText("Who trusts whom"));
		Node chart = page(editor, "関係図");
		// The canvas is reached from the chart page: take the first CharRelationPane among all
		// descendants, cast its first child to ScrollPane and use that ScrollPane's content. get()
		// throws if no CharRelationPane is present.
		Node canvas = onFx(() -> ((ScrollPane) ((CharRelationPane) chart.lookupAll("*").stream()
				.filter(n -> n instanceof CharRelationPane).findFirst().get()).getChildren().get(0)).getContent());
		tool(chart, "キャラ");
		clickAt(canvas, 120, 80);
		page(editor, "ノート");
		page(editor, "添付ファイル");
		assertTrue(editor.isDirty());
		assertTrue(onFx(editor::doSave));
		closeLater(editor);
		assertFalse(onFx(editor.getStage()::isShowing));

		forget(dir.resolve(file));
		CharRelationModel saved = new CharRelationDAO("Saga", "Story", file).loadData();
		assertEquals("Who trusts whom", saved.getDescription());
		// The canvas was clicked once with the キャラ tool, so exactly one character item is
		// expected.
		assertEquals(1, saved.getRelationModel().getCharItemList().size());
	}
}
