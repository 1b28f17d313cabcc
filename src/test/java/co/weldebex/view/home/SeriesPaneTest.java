/*
 * Tests series management in SeriesPane: adding, refusing a duplicate name, ignoring an empty
 * name, refusing a fourth series, and deleting. Each test shows the pane alone on its own stage
 * over a workspace that is either empty or holds the named series. It drives the add or delete
 * button and answers each dialog. The results are checked both on disk and in the pane's list.
 */
package co.weldebex.view.home;

import static co.weldebex.FxTestSupport.answer;
import static co.weldebex.FxTestSupport.fireLater;
import static co.weldebex.FxTestSupport.onFx;
import static co.weldebex.FxTestSupport.waitDialog;
import static co.weldebex.FxTestSupport.workspace;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.weldebex.FxTestSupport;
import co.weldebex.dao.series.SeriesDAO;

import java.nio.file.Files;
import java.nio.file.Path;

import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SeriesPaneTest {

	@BeforeAll
	static void fx() {
		FxTestSupport.startFx();
	}

	@Test
	void addCreatesTheSeriesFoldersAndTreeFiles() throws Exception {
		Path ws = workspace();
		SeriesPane pane = show();
		fireLater(button(pane, "追加"));
		answer(waitDialog("新しいシリーズを作成します"), "Saga");

		Path series = ws.resolve("Saga");
		// These are the files and folders a new series folder must contain; each path is passed as
		// the message so a failure names the missing one.
		for (String file : new String[] { "series.conf", "attach", "concept/concept.cpt", "era/era.tree",
				"character/character.tree", "city/city.tree", "title/title.tree" }) {
			assertTrue(Files.exists(series.resolve(file)), file);
		}
		assertEquals("Saga", new SeriesDAO("Saga").loadData().getSeriesName());
		assertEquals(1, listSize(pane));

		// the same name again is refused and leaves the first series whole
		fireLater(button(pane, "追加"));
		answer(waitDialog("新しいシリーズを作成します"), "Saga");
		// The second add brings an error dialog after the name dialog. The series folder and the
		// list stay unchanged.
		answer(waitDialog("作成できませんでした"), null);
		assertTrue(Files.exists(series.resolve("title/title.tree")));
		assertEquals(1, listSize(pane));
	}

	@Test
	void emptyNameCreatesNothing() throws Exception {
		Path ws = workspace();
		SeriesPane pane = show();
		fireLater(button(pane, "追加"));
		answer(waitDialog("新しいシリーズを作成します"), "");
		// An empty name must leave the workspace folder with no entries at all.
		assertEquals(0, ws.toFile().list().length);
		assertEquals(0, listSize(pane));
	}

	@Test
	void fourthSeriesIsRefusedByTheFreeVersion() throws Exception {
		// With three series already present, add must show the licence dialog, and the counts on
		// disk and in the list stay at 3.
		Path ws = workspace("a", "b", "c");
		SeriesPane pane = show();
		fireLater(button(pane, "追加"));
		answer(waitDialog("ライセンスキーが登録されていないため制限がかかっています"), null);
		assertEquals(3, ws.toFile().list().length);
		assertEquals(3, listSize(pane));
	}

	@Test
	void deleteRemovesTheSeriesFolder() throws Exception {
		Path ws = workspace("a", "b");
		SeriesPane pane = show();
		// onFx takes a value-returning block, so the selection is wrapped in one that returns
		// null.
		onFx(() -> {
			((ListView<?>) pane.lookup(".list-view")).getSelectionModel().select(0);
			return null;
		});
		fireLater(button(pane, "削除"));
		answer(waitDialog("本当に削除してよろしいですか"), null);
		// Deleting the series at row 0 leaves one of the two folders and one list row.
		assertEquals(1, ws.toFile().list().length);
		assertEquals(1, listSize(pane));
	}

	/**
	 * The pane gets its own 350 by 750 stage instead of the main window, so these tests do not
	 * depend on mainWindow.
	 */
	private static SeriesPane show() throws Exception {
		return onFx(() -> {
			SeriesPane pane = new SeriesPane();
			Stage stage = new Stage();
			stage.setScene(new Scene(pane, 350, 750));
			stage.show();
			return pane;
		});
	}

	/**
	 * The button is matched by text containing the given label; get() throws if none matches.
	 */
	private static Node button(SeriesPane pane, String text) throws Exception {
		return onFx(() -> pane.lookupAll(".button").stream()
				.filter(b -> ((Button) b).getText().contains(text)).findFirst().get());
	}

	private static int listSize(SeriesPane pane) throws Exception {
		return onFx(() -> ((ListView<?>) pane.lookup(".list-view")).getItems().size());
	}
}
