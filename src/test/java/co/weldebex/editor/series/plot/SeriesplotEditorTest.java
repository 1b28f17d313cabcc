/*
 * Fills every page of the series plot editor and checks that each value survives a save and a
 * fresh load. Text controls are set directly on the JavaFX thread, list entries are added through
 * addEntry, and the box entry's role is chosen from its combo box. After the editor is saved and
 * closed, SeriesPlotDAO reads the file, and the first box, note and attachment entries are
 * compared.
 */
package co.weldebex.editor.series.plot;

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
import co.weldebex.dao.series.plot.HakoModel;
import co.weldebex.dao.series.plot.SeriesPlotDAO;
import co.weldebex.dao.series.plot.SeriesPlotModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.series.plot.SeriesplotPane;

import java.nio.file.Files;
import java.nio.file.Path;

import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import utility.node.editor.EditorArgs;
import utility.node.editor.IWindow;

class SeriesplotEditorTest {

	@BeforeAll
	static void fx() {
		FxTestSupport.startFx();
	}

	@Test
	void savedPlotReopensWithItsValues() throws Exception {
		Path dir = workspace("Saga").resolve("Saga/seriesplot");
		mainWindow();
		SeriesplotPane pane = onFx(() -> new SeriesplotPane("Saga"));
		runFx(() -> ResourceManager.getInstance().changeCenterContent(pane));
		fireLater(imageButton(pane, "page_add"));
		answer(waitDialog("新しいメインプロットを作成します"), "Saga plot");
		// The first comma-separated field of seriesplot.tree's first line is the new plot's data
		// file name.
		String file = Files.readAllLines(dir.resolve("seriesplot.tree")).get(0).split(",")[0];

		IWindow editor = openEditor(new EditorArgs(SeriesplotEditor.ID, "Saga", file));
		Node overview = page(editor, "概要");
		runFx(() -> ((TextArea) overview.lookup(".text-area")).setText("Three generations"));
		Node logline = page(editor, "ログライン");
		// The single-line logline field is stored as the model's who value, as the check below
		// reads it.
		runFx(() -> ((TextField) logline.lookup(".text-field")).setText("A family"));
		Node plotline = page(editor, "プロットライン");
		runFx(() -> ((TextArea) plotline.lookup(".text-area")).setText("A war begins"));
		addEntry(editor, "ハコガキ", "Opening");
		Node hako = page(editor, "ハコガキ");
		// This runs after the ハコガキ entry is added, so the page's first combo box is that entry's
		// role selector, and 試練 is read back as the box's role.
		runFx(() -> {
			@SuppressWarnings("unchecked")
			ComboBox<String> role = (ComboBox<String>) hako.lookup(".combo-box");
			role.setValue("試練");
		});
		addEntry(editor, "ノート", "Research");
		addEntry(editor, "添付ファイル", "Chart");
		// Checked before saving so that the test fails if setting control values directly does not
		// register as an edit.
		assertTrue(editor.isDirty());
		assertTrue(onFx(editor::doSave));
		closeLater(editor);
		assertFalse(onFx(editor.getStage()::isShowing));

		forget(dir.resolve(file));
		SeriesPlotModel saved = new SeriesPlotDAO("Saga", file).loadData();
		assertEquals("Three generations", saved.getDescription());
		assertEquals("A family", saved.getWho());
		assertEquals("A war begins", saved.getPlotbox1());
		// Only one entry of each kind was added, so the first value taken from each map is the one
		// just created.
		HakoModel box = saved.getHakoList().values().iterator().next();
		assertEquals("Opening", box.getHakoName());
		assertEquals("試練", box.getRole());
		assertEquals("Research", saved.getNoteModelItemList().values().iterator().next().getNoteName());
		assertEquals("Chart", saved.getAttachModelItemList().values().iterator().next().getAttachName());
	}
}
