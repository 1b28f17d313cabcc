/*
 * Tests the era editor end to end against a workspace on disk. An era is created from EraPane's
 * add button and named in its dialog. Its file name is read back from the era tree file, and the
 * editor opened on that file gets a start year and one chronology row. The era is saved twice, the
 * second time after a rename, and ResourceManager's era list is checked. After the editor closes,
 * a new EraDAO loads the era again and its year, row and listing are compared with what was typed.
 */
package co.weldebex.editor.series.era;

import static co.weldebex.FxTestSupport.answer;
import static co.weldebex.FxTestSupport.closeLater;
import static co.weldebex.FxTestSupport.fireLater;
import static co.weldebex.FxTestSupport.forget;
import static co.weldebex.FxTestSupport.mainWindow;
import static co.weldebex.FxTestSupport.onFx;
import static co.weldebex.FxTestSupport.openEditor;
import static co.weldebex.FxTestSupport.runFx;
import static co.weldebex.FxTestSupport.waitDialog;
import static co.weldebex.FxTestSupport.workspace;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.weldebex.FxTestSupport;
import co.weldebex.dao.series.era.EraDAO;
import co.weldebex.dao.series.era.EraHappningModel;
import co.weldebex.dao.series.era.EraModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.series.era.EraPane;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import utility.node.editor.EditorArgs;
import utility.node.editor.IWindow;

class EraEditorTest {

	/**
	 * Calls FxTestSupport.startFx once for the class, before the test's onFx and runFx calls.
	 */
	@BeforeAll
	static void fx() {
		FxTestSupport.startFx();
	}

	@Test
	void savedEraAndChronologyRowReloadAndTheEraIsOfferedToDateFields() throws Exception {
		Path dir = workspace("EraSaga").resolve("EraSaga/era");
		mainWindow();
		EraPane pane = onFx(() -> {
			EraPane p = new EraPane("EraSaga");
			ResourceManager.getInstance().changeCenterContent(p);
			return p;
		});
		fireLater(onFx(() -> button(pane, "page_add")));
		answer(waitDialog("新しい年号を作成します"), "Heisei");
		// The new era is named by the tree file's first line: the text before its first comma is
		// the file name, so a line of the form a,b gives a. A tree file with no lines makes get(0)
		// throw.
		String file = Files.readAllLines(dir.resolve("era.tree")).get(0).split(",")[0];

		IWindow editor = openEditor(new EditorArgs(EraEditor.ID, "EraSaga", file));
		TabPane tabs = onFx(() -> (TabPane) editor.getStage().getScene().getRoot().lookup(".tab-pane"));
		// Index 2 counts visible text fields only, and the value typed here is the one later
		// asserted as the saved start year.
		runFx(() -> fields(tabs.getTabs().get(0).getContent()).get(2).setText("1989"));
		runFx(() -> tabs.getSelectionModel().select(1));
		// Plus adds a chronology row. On that tab, visible fields 0, 1 and 2 then take the event
		// name, year and month that the reload asserts below.
		runFx(() -> {
			((Button) button(tabs.getTabs().get(1).getContent(), "plus")).fire();
			List<TextField> fields = fields(tabs.getTabs().get(1).getContent());
			fields.get(0).setText("Accession");
			fields.get(1).setText("1");
			fields.get(2).setText("1");
		});
		assertTrue(editor.isDirty());
		assertTrue(onFx(editor::doSave));
		// renamed, the era is offered under its new name only
		runFx(() -> fields(tabs.getTabs().get(0).getContent()).get(0).setText("Reiwa"));
		assertTrue(onFx(editor::doSave));
		// The whole name list is compared, so a leftover entry named Heisei or a second Reiwa
		// would fail this check.
		assertEquals(List.of("Reiwa"), ResourceManager.getInstance().getEraList("EraSaga").stream().map(EraModel::getTextName).toList());
		closeLater(editor);
		forget(dir.resolve(file));

		// A new EraDAO on the same workspace and file name reads the era back, so the checks below
		// use the loaded model, not the editor's objects.
		EraModel saved = new EraDAO("EraSaga", file).loadData();
		assertEquals("1989", saved.getStartYear());
		// Only one row was added, so the first value of the row map is that row; an empty map
		// makes next() throw.
		EraHappningModel row = saved.getEraHappningList().values().iterator().next();
		assertEquals("Accession", row.getHappningName());
		assertEquals("1", row.getStartDate().getYear());
		assertEquals("1", row.getStartDate().getMonth());
		// The match is on file name, not text name, because the text name changed after the first
		// save.
		assertTrue(ResourceManager.getInstance().getEraList("EraSaga").stream().anyMatch(e -> file.equals(e.getFileName())),
				"a saved era is offered by the date fields");
	}

	private static List<TextField> fields(Node page) {
		// applyCss lets pending skins build, so lookupAll can reach fields inside controls even on
		// a tab not yet shown. Hidden fields are filtered out, so every index the test uses counts
		// visible fields only.
		page.applyCss();
		return page.lookupAll(".text-field").stream().filter(Node::isVisible).map(n -> (TextField) n).toList();
	}

	private static Node button(Node parent, String image) {
		// The match is on a substring of the graphic's image URL, so "plus" matches any URL that
		// contains it, and the first in lookup order wins. get() throws when nothing matches.
		return parent.lookupAll(".button").stream()
				.filter(b -> ((Button) b).getGraphic() instanceof ImageView
						&& ((ImageView) ((Button) b).getGraphic()).getImage().getUrl().contains(image))
				.findFirst().get();
	}
}
