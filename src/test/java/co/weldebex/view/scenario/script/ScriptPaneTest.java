/*
 * Runs a drag-and-drop reorder in the script tree pane from start to finish. It creates a series,
 * title and scenario on disk and shows a ScriptPane on the FX thread. It then adds a manuscript
 * through the pane's button and dialog, simulates dropping that manuscript onto another cell, and
 * checks the order of lines in the manuscript.tree file. Every assertion reads the tree file
 * directly, so it checks what the pane saved rather than what is on screen.
 */
package co.weldebex.view.scenario.script;

import static co.weldebex.FxTestSupport.answer;
import static co.weldebex.FxTestSupport.fireLater;
import static co.weldebex.FxTestSupport.onFx;
import static co.weldebex.FxTestSupport.runFx;
import static co.weldebex.FxTestSupport.waitDialog;
import static co.weldebex.FxTestSupport.workspace;
import static org.junit.jupiter.api.Assertions.assertEquals;

import co.weldebex.FxTestSupport;
import co.weldebex.view.series.title.CreateTitle;
import co.weldebex.view.title.scenario.CreateScenario;

import com.sun.javafx.scene.input.DragboardHelper;
import com.sun.javafx.tk.Toolkit;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.input.DataFormat;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ScriptPaneTest {

	@BeforeAll
	static void fx() {
		FxTestSupport.startFx();
	}

	@Test
	void manuscriptDroppedOnAnotherMovesBelowItInTheTreeFile() throws Exception {
		Path tree = workspace("S").resolve("S/title/T/scenario/Sc/manuscript/manuscript.tree");
		new CreateTitle().createTitle("S", "T", "2026/12/10 12:00");
		new CreateScenario().createScenario("S", "T", "Sc", "2026/12/10 12:00");
		ScriptPane pane = onFx(() -> {
			ScriptPane p = new ScriptPane("S", "T", "Sc");
			Stage stage = new Stage();
			stage.setScene(new Scene(p, 600, 700));
			stage.show();
			return p;
		});
		// The button is found by its visible label rather than an id. fireLater clicks it without
		// blocking, so the dialog it opens can still be awaited and answered on the next line.
		fireLater(onFx(() -> pane.lookupAll(".button").stream().filter(b -> "新規".equals(((Button) b).getText())).findFirst().get()));
		answer(waitDialog("新しい原稿を作成します"), "Draft");
		List<String> names = names(tree);
		// A newly created manuscript is written as the first line of the tree file.
		assertEquals("Draft", names.get(0));

		// 名前の違う原稿の下へドラッグ＆ドロップする
		runFx(() -> {
			// Without CSS and layout passes the tree cells may not exist yet, and lookupAll would
			// find nothing to drag.
			pane.applyCss();
			pane.layout();
			// Empty cells carry a null item and are dropped so the later toString and getID calls
			// cannot fail.
			List<ScriptCell> cells = pane.lookupAll(".tree-cell").stream().map(c -> (ScriptCell) c)
					.filter(c -> c.getItem() != null).collect(Collectors.toList());
			ScriptCell source = cells.stream().filter(c -> "Draft".equals(c.getItem().toString())).findFirst().get();
			// This relies on the scenario already holding another manuscript, the same one read as
			// names.get(1) below.
			ScriptCell target = cells.stream().filter(c -> c != source).findFirst().get();
			// ドラッグ開始時にセルがするように、ドラッグ元をキャッシュに置く
			source.cache.put(source.getItem().getID(), source.getItem());
			// No real drag gesture runs, so a Dragboard is built over a local clipboard; its
			// plain-text payload is the same ID used as the cache key above.
			Dragboard board = DragboardHelper.createDragboard(Toolkit.getToolkit().createLocalClipboard());
			board.setContent(Map.of(DataFormat.PLAIN_TEXT, source.getItem().getID()));
			// DRAG_DROPPED is fired before DRAG_DONE, the order of a real gesture.
			target.fireEvent(new DragEvent(DragEvent.DRAG_DROPPED, board, 0, 0, 0, 0, TransferMode.MOVE, source, target, null));
			source.fireEvent(new DragEvent(DragEvent.DRAG_DONE, board, 0, 0, 0, 0, TransferMode.MOVE, source, target, null));
		});
		// Dropping onto the other manuscript puts Draft on the line directly after it.
		assertEquals(List.of(names.get(1), "Draft"), names(tree));
	}

	private static List<String> names(Path tree) throws Exception {
		// Takes the second comma-separated field of each line; for example "item.dat,Item,root,F"
		// yields "Item".
		return Files.readAllLines(tree).stream().map(l -> l.split(",")[1]).collect(Collectors.toList());
	}
}
