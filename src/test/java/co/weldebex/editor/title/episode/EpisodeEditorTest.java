/*
 * Checks that an episode keeps its fields and its two-way link to a series happening. The helper
 * add creates the happening "Storm" and the episode "Wreck" through their list panes and returns
 * each one's file name. The editor then sets the description, links the first happening offered by
 * the search button, fills the who field and adds a ハコガキ box. After saving, the test reads the
 * episode through EpisodeDAO and the happening through HappeningDAO. A second part clears the link
 * and discards that change, then checks that a later save does not drop the link.
 */
package co.weldebex.editor.title.episode;

import static co.weldebex.FxTestSupport.addEntry;
import static co.weldebex.FxTestSupport.answer;
import static co.weldebex.FxTestSupport.clearLink;
import static co.weldebex.FxTestSupport.closeLater;
import static co.weldebex.FxTestSupport.discard;
import static co.weldebex.FxTestSupport.fireLater;
import static co.weldebex.FxTestSupport.forget;
import static co.weldebex.FxTestSupport.imageButton;
import static co.weldebex.FxTestSupport.mainWindow;
import static co.weldebex.FxTestSupport.onFx;
import static co.weldebex.FxTestSupport.openEditor;
import static co.weldebex.FxTestSupport.page;
import static co.weldebex.FxTestSupport.pickLink;
import static co.weldebex.FxTestSupport.runFx;
import static co.weldebex.FxTestSupport.waitDialog;
import static co.weldebex.FxTestSupport.workspace;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.weldebex.FxTestSupport;
import co.weldebex.dao.series.happening.HapEpisodeModel;
import co.weldebex.dao.series.happening.HappeningDAO;
import co.weldebex.dao.title.episode.EpisodeDAO;
import co.weldebex.dao.title.episode.EpisodeModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.series.happening.HappeningPane;
import co.weldebex.view.series.title.CreateTitle;
import co.weldebex.view.title.episode.EpisodePane;

import java.nio.file.Files;
import java.nio.file.Path;

import javafx.scene.Node;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import utility.node.editor.EditorArgs;
import utility.node.editor.IWindow;

class EpisodeEditorTest {

	@BeforeAll
	static void fx() {
		FxTestSupport.startFx();
	}

	@Test
	void savedEpisodeReopensWithItsValuesAndJoinsItsHappening() throws Exception {
		Path series = workspace("Saga").resolve("Saga");
		new CreateTitle().createTitle("Saga", "Story", "2026/12/10 12:00");
		mainWindow();
		// The happening lives in the series folder rather than the title folder, so its tree path
		// is resolved from series directly.
		String happening = add(onFx(() -> new HappeningPane("Saga")), "新しい出来事を作成します", "Storm",
				series.resolve("happening/happening.tree"));
		String file = add(onFx(() -> new EpisodePane("Saga", "Story")), "新しいエピソードを作成します", "Wreck",
				series.resolve("title/Story/episode/episode.tree"));

		IWindow editor = openEditor(new EditorArgs(EpisodeEditor.ID, "Saga", "Story", file));
		Node overview = page(editor, "概要");
		runFx(() -> ((TextArea) overview.lookup(".text-area")).setText("The ship sinks"));
		// Index 0 picks the first entry the search offers; Storm is the only happening this test
		// creates.
		pickLink(imageButton(overview, "common/search"), 0);
		Node logline = page(editor, "ログライン");
		runFx(() -> ((TextField) logline.lookup(".text-field")).setText("The crew"));
		// addEntry adds a box named "Reef" on the ハコガキ page.
		addEntry(editor, "ハコガキ", "Reef");
		page(editor, "シーン");
		page(editor, "ノート");
		page(editor, "添付ファイル");
		assertTrue(editor.isDirty());
		assertTrue(onFx(editor::doSave));
		closeLater(editor);
		assertFalse(onFx(editor.getStage()::isShowing));

		forget(series.resolve("title/Story/episode/" + file));
		forget(series.resolve("happening/" + happening));
		EpisodeModel saved = new EpisodeDAO("Saga", "Story", file).loadData();
		assertEquals("The ship sinks", saved.getDescription());
		// The episode stores the happening's file name under getHappningFileName, which is used
		// here as it stands.
		assertEquals(happening, saved.getHappningFileName());
		assertEquals("The crew", saved.getWho());
		// The boxes are held as a map, and the check takes the map's first value. One box was
		// added above.
		assertEquals("Reef", saved.getEpisodeHakoModelList().values().iterator().next().getHakoName());
		// The happening keys its episode links by episode file name. If the episode is missing
		// from that map, get returns null and the next line throws.
		HapEpisodeModel link = new HappeningDAO("Saga", happening).loadData().getHappeningEpisodeModelList().get(file);
		assertEquals("Story", link.getProductName());
		assertEquals(file, link.getEpisodeFile());

		// the link cleared, then discarded with 保存せずに終了, is not undone by the next save
		EditorArgs args = new EditorArgs(EpisodeEditor.ID, "Saga", "Story", file);
		// Each openEditor call takes the same args; the link is cleared on 概要 in the first one
		// only.
		clearLink(page(openEditor(args), "概要"));
		discard(openEditor(args));
		assertTrue(onFx(openEditor(args)::doSave));
		forget(series.resolve("happening/" + happening));
		// The link written by the first save must still be there after the discard and the later
		// save.
		assertTrue(new HappeningDAO("Saga", happening).loadData().getHappeningEpisodeModelList().containsKey(file));
	}

	/** Adds an item through the list pane's add button, as a user does, and returns its file name. */
	private static String add(Node pane, String header, String name, Path tree) throws Exception {
		runFx(() -> ResourceManager.getInstance().changeCenterContent(pane));
		fireLater(imageButton(pane, "page_add"));
		answer(waitDialog(header), name);
		// Only the first comma field of the tree's first line is returned, so the new item is
		// found only when it is written on line one.
		return Files.readAllLines(tree).get(0).split(",")[0];
	}
}
