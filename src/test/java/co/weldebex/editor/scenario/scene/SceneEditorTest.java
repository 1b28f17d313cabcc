/*
 * Tests the scene editor through the UI, including links the scene keeps to an episode and to a
 * foreshadow. Each test starts from scenario(), which creates series S, title T, scenario Sc and
 * the main window. It then adds the items it needs through their list panes with add. The first
 * test saves overview, time, episode and clue data and checks that the foreshadow and episode
 * files also record the scene. It also checks that a link cleared and then discarded does not
 * affect the next save. The other tests cover conflict text saved without a character, and
 * clearing a foreshadow link once discarded and once saved.
 */
package co.weldebex.editor.scenario.scene;

import static co.weldebex.FxTestSupport.answer;
import static co.weldebex.FxTestSupport.clearLink;
import static co.weldebex.FxTestSupport.clickAt;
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
import static co.weldebex.FxTestSupport.type;
import static co.weldebex.FxTestSupport.waitDialog;
import static co.weldebex.FxTestSupport.workspace;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.weldebex.FxTestSupport;
import co.weldebex.dao.scenario.scene.SceneDAO;
import co.weldebex.dao.scenario.scene.SceneForeshadowModel;
import co.weldebex.dao.scenario.scene.SceneModel;
import co.weldebex.dao.series.foreshadow.ForeshadowDAO;
import co.weldebex.dao.series.foreshadow.ForeshadowModel;
import co.weldebex.dao.series.foreshadow.ForeshadowSceneModel;
import co.weldebex.dao.title.episode.EpisodeDAO;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.scenario.scene.ScenePane;
import co.weldebex.view.scenario.scene.dao.SceneTreeDAO;
import co.weldebex.view.series.foreshadow.ForeshadowPane;
import co.weldebex.view.series.foreshadow.dao.ForeshadowTreeDAO;
import co.weldebex.view.series.title.CreateTitle;
import co.weldebex.view.title.episode.EpisodePane;
import co.weldebex.view.title.episode.dao.EpisodeTreeDAO;
import co.weldebex.view.title.scenario.CreateScenario;

import java.nio.file.Path;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import utility.node.editor.EditorArgs;
import utility.node.editor.IWindow;

class SceneEditorTest {

	@BeforeAll
	static void fx() {
		FxTestSupport.startFx();
	}

	@Test
	void savedSceneReopensAndIsRecordedInItsEpisodeAndForeshadow() throws Exception {
		Path ws = scenario();
		// The foreshadow and episode are created before the scene so the scene editor's search
		// buttons have them to offer.
		add(onFx(() -> new ForeshadowPane("S")), "伏線＆謎名を入力", "Lost ring");
		add(onFx(() -> new EpisodePane("S", "T")), "エピソード名を入力", "Voyage");
		add(onFx(() -> new ScenePane("S", "T", "Sc")), "シーン名を入力", "Meeting");
		// Each pane's new item is the first child of its tree, which gives the scene, foreshadow
		// and episode file names.
		String file = new SceneTreeDAO("S", "T", "Sc").loadData().getChildren().get(0).getValue().getFileName();
		String ring = new ForeshadowTreeDAO("S").loadData().getChildren().get(0).getValue().getFileName();
		String voyage = new EpisodeTreeDAO("S", "T").loadData().getChildren().get(0).getValue().getFileName();
		EditorArgs args = new EditorArgs(SceneEditor.ID, "S", "T", "Sc", file);

		IWindow editor = openEditor(args);
		Node overview = page(editor, "概要");
		runFx(() -> ((TextField) overview.lookup(".text-field")).setText("First meeting"));
		assertTrue(onFx(editor::isDirty));
		// The test saves straight after one edit, so the following steps check editing after a
		// save.
		assertTrue(onFx(editor::doSave));
		// The second text field (index 1) on 概要 is saved as the start time's year, so typing 1200
		// gives getYear() "1200".
		type(overview, ".text-field", 1, "1200");
		// The editor must be dirty again after the save once a new edit is typed.
		assertTrue(onFx(editor::isDirty));
		runFx(() -> ((TextArea) overview.lookup(".text-area")).setText("they meet at dawn"));
		// The first candidate from the overview's search button links the scene to the episode,
		// Voyage, as the check on getEpisodeFileName shows.
		pickLink(imageButton(overview, "search"), 0);
		Node foreshadows = page(editor, "伏線＆謎");
		// The plus button adds one clue row. Its text field takes the clue name, and the page's
		// search button links the clue to the first foreshadow.
		runFx(imageButton(foreshadows, "plus")::fire);
		runFx(() -> ((TextField) foreshadows.lookup(".text-field")).setText("the ring glints"));
		pickLink(imageButton(foreshadows, "search"), 0);
		assertTrue(onFx(editor::doSave));
		closeLater(editor);

		Path scenario = ws.resolve("S/title/T/scenario/Sc");
		// Three files are passed to forget, because the checks read the scene, the foreshadow and
		// the episode, and the save changed all three.
		forget(scenario.resolve("scene/" + file));
		forget(ws.resolve("S/foreshadow/" + ring));
		forget(ws.resolve("S/title/T/episode/" + voyage));
		SceneModel saved = new SceneDAO("S", "T", "Sc", file).loadData();
		assertEquals("First meeting", saved.getTextName());
		assertEquals("they meet at dawn", saved.getDescription());
		assertEquals("1200", saved.getStartTime().getYear());
		assertEquals(voyage, saved.getEpisodeFileName());
		SceneForeshadowModel clue = saved.getForeshadowModelList().values().iterator().next();
		assertEquals("the ring glints", clue.getForeshadowName());
		assertEquals(ring, clue.getForeshadowFileName());
		// The foreshadow's scene list is keyed by the clue's uuid, and that entry points back to
		// this scene file.
		assertEquals(file, new ForeshadowDAO("S", ring).loadData().getForeshadowSceneModelList().get(clue.getUuid()).getSceneFile());
		// The episode's scene list is keyed by scene file name, so the saved scene must appear
		// there.
		assertTrue(new EpisodeDAO("S", "T", voyage).loadData().getEpisodeSceneModelList().containsKey(file));
		Node reopened = page(openEditor(args), "概要");
		assertEquals("they meet at dawn", onFx(() -> ((TextArea) reopened.lookup(".text-area")).getText()));

		// the episode link cleared after a save, then discarded with 保存せずに終了, is not undone by the next save
		assertTrue(onFx(openEditor(args)::doSave));
		// The link is cleared on the reopened 概要 page and the editor is then discarded. The save
		// that follows must leave the episode still listing the scene, as the last assertion
		// checks.
		clearLink(reopened);
		discard(openEditor(args));
		assertTrue(onFx(openEditor(args)::doSave));
		forget(ws.resolve("S/title/T/episode/" + voyage));
		assertTrue(new EpisodeDAO("S", "T", voyage).loadData().getEpisodeSceneModelList().containsKey(file));
	}

	@Test
	void conflictTextTypedWithoutACharacterIsSaved() throws Exception {
		Path ws = scenario();
		add(onFx(() -> new ScenePane("S", "T", "Sc")), "シーン名を入力", "Meeting");
		String file = new SceneTreeDAO("S", "T", "Sc").loadData().getChildren().get(0).getValue().getFileName();

		IWindow editor = openEditor(new EditorArgs(SceneEditor.ID, "S", "T", "Sc", file));
		Node conflicts = page(editor, "対立構造図");
		// The button is found by its label, and firing it creates a new conflict structure on the
		// page.
		runFx(() -> conflicts.lookupAll(".button").stream().map(b -> (Button) b)
				.filter(b -> "新しい対立構造の作成".equals(b.getText())).findFirst().get().fire());
		// Text goes into the conflict's text area without any character being chosen first.
		runFx(() -> ((TextArea) conflicts.lookup(".text-area")).setText("he walks away"));
		assertTrue(onFx(editor::doSave));

		forget(ws.resolve("S/title/T/scenario/Sc/scene/" + file));
		SceneModel saved = new SceneDAO("S", "T", "Sc", file).loadData();
		// The save marks the conflict version "1", and the structure saved under key 1 holds the
		// typed text in its first conflict.
		assertEquals("1", saved.getConflictversion());
		assertEquals("he walks away", saved.getSceneConflicts().get(1).getConflicts().get(0).getConfText());
	}

	@Test
	void clearedForeshadowLinkLeavesTheForeshadowWithoutAnAlert() throws Exception {
		Path ws = scenario();
		add(onFx(() -> new ForeshadowPane("S")), "伏線＆謎名を入力", "Lost ring");
		add(onFx(() -> new ScenePane("S", "T", "Sc")), "シーン名を入力", "Meeting");
		String file = new SceneTreeDAO("S", "T", "Sc").loadData().getChildren().get(0).getValue().getFileName();
		String ring = new ForeshadowTreeDAO("S").loadData().getChildren().get(0).getValue().getFileName();
		// the scene's clue and the foreshadow linked, as an earlier save left them
		SceneForeshadowModel clue = new SceneForeshadowModel();
		// The clue's uuid "c1" is also given to the foreshadow's scene entry below, so the two
		// sides refer to each other as a saved link would.
		clue.setUuid("c1");
		clue.setForeshadowFileName(ring);
		SceneModel scene = new SceneDAO("S", "T", "Sc", file).loadData();
		scene.getForeshadowModelList().put("c1", clue);
		new SceneDAO("S", "T", "Sc", file).saveData(scene);
		ForeshadowSceneModel link = new ForeshadowSceneModel();
		link.setUuid("c1");
		link.setSceneFile(file);
		ForeshadowModel foreshadow = new ForeshadowDAO("S", ring).loadData();
		foreshadow.getForeshadowSceneModelList().put("c1", link);
		new ForeshadowDAO("S", ring).saveData(foreshadow);

		EditorArgs args = new EditorArgs(SceneEditor.ID, "S", "T", "Sc", file);
		// cleared, then discarded with 保存せずに終了: the next save keeps the link
		clearClue(openEditor(args));
		discard(openEditor(args));
		assertTrue(onFx(openEditor(args)::doSave));
		forget(ws.resolve("S/foreshadow/" + ring));
		assertEquals(1, new ForeshadowDAO("S", ring).loadData().getForeshadowSceneModelList().size());

		IWindow editor = openEditor(args);
		// The second round clears the link and saves, and that must empty the foreshadow's scene
		// list.
		clearClue(editor);
		assertTrue(onFx(editor::doSave));

		forget(ws.resolve("S/foreshadow/" + ring));
		assertTrue(new ForeshadowDAO("S", ring).loadData().getForeshadowSceneModelList().isEmpty());
		// No error alert may refer to a foreshadow file named null. Clearing the link must not
		// lead the save to a path built from an empty link.
		assertTrue(ResourceManager.getInstance().getErrorList().stream()
				.noneMatch(alert -> alert.filePahtNameProperty().get().equals(ws.resolve("S/foreshadow/null").toString())));
	}

	/** Clears the link of the first clue on the 伏線＆謎 page. */
	private static void clearClue(IWindow editor) throws Exception {
		Node foreshadows = page(editor, "伏線＆謎");
		// The clue list is looked up on the FX thread and then used for both selection and the
		// click.
		ListView<?> clues = onFx(() -> (ListView<?>) foreshadows.lookup(".list-view"));
		runFx(() -> clues.getSelectionModel().select(0));
		// Selecting row 0 is followed by a click at (5, 5), near the list's top-left over that
		// row, before the link is cleared on the page.
		clickAt(clues, 5, 5);
		clearLink(foreshadows);
	}

	/** A series with a title and a scenario, and the main window. */
	private static Path scenario() throws Exception {
		Path ws = workspace("S");
		new CreateTitle().createTitle("S", "T", "2026/12/10 12:00");
		new CreateScenario().createScenario("S", "T", "Sc", "2026/12/10 12:00");
		// The main window is opened before any pane, because add puts each pane into the centre of
		// the main window.
		mainWindow();
		return ws;
	}

	/** Adds an item through the list pane's add button, as the program does. */
	private static void add(Parent pane, String dialog, String name) throws Exception {
		runFx(() -> ResourceManager.getInstance().changeCenterContent(pane));
		// The dialog title differs per pane and is passed in, so the test waits for the dialog
		// that this button opened.
		fireLater(imageButton(pane, "page_add"));
		answer(waitDialog(dialog), name);
	}
}
