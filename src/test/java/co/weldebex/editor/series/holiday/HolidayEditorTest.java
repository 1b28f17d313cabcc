/*
 * Tests that a holiday's name and day survive a save and a fresh editor. The holiday file is
 * written first through HolidayDAO, with file name d.holi and text name Harvest. The editor then
 * sets three text fields on its first tab, saves and closes. A second editor opened with the same
 * EditorArgs must be a different object and show the same three values.
 */
package co.weldebex.editor.series.holiday;

import static co.weldebex.FxTestSupport.closeLater;
import static co.weldebex.FxTestSupport.forget;
import static co.weldebex.FxTestSupport.mainWindow;
import static co.weldebex.FxTestSupport.onFx;
import static co.weldebex.FxTestSupport.openEditor;
import static co.weldebex.FxTestSupport.runFx;
import static co.weldebex.FxTestSupport.workspace;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.weldebex.FxTestSupport;
import co.weldebex.dao.series.holiday.HolidayDAO;
import co.weldebex.dao.series.holiday.HolidayModel;

import java.nio.file.Path;

import javafx.scene.Node;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import utility.node.editor.EditorArgs;
import utility.node.editor.IWindow;

class HolidayEditorTest {

	@BeforeAll
	static void fx() {
		FxTestSupport.startFx();
	}

	@Test
	void savedHolidayReopensWithItsDay() throws Exception {
		Path dir = workspace("HolidaySaga").resolve("HolidaySaga/holiday");
		HolidayModel holiday = new HolidayModel();
		holiday.setFileName("d.holi");
		holiday.setTextName("Harvest");
		// The file is created through the DAO, so the editor opens an existing holiday instead of
		// one made through a pane and dialog.
		new HolidayDAO("HolidaySaga", "d.holi").saveData(holiday);
		mainWindow();
		EditorArgs args = new EditorArgs(HolidayEditor.ID, "HolidaySaga", "d.holi");

		IWindow editor = openEditor(args);
		runFx(() -> {
			// Fields 0, 1 and 2 get the name and the two numbers 9 and 23, and the reopened editor
			// must show them in the same order.
			Object[] fields = overview(editor).lookupAll(".text-field").toArray();
			((TextField) fields[0]).setText("Harvest day");
			((TextField) fields[1]).setText("9");
			((TextField) fields[2]).setText("23");
		});
		assertTrue(editor.isDirty());
		assertTrue(onFx(editor::doSave));
		closeLater(editor);
		forget(dir.resolve("d.holi"));

		IWindow again = openEditor(args);
		// assertNotSame proves the values below come from a new editor, not from the closed one
		// being returned again.
		assertNotSame(editor, again);
		// The fields are looked up on the new editor, so their text reflects what was loaded for
		// d.holi.
		Object[] fields = onFx(() -> overview(again).lookupAll(".text-field").toArray());
		assertEquals("Harvest day", onFx(((TextField) fields[0])::getText));
		assertEquals("9", onFx(((TextField) fields[1])::getText));
		assertEquals("23", onFx(((TextField) fields[2])::getText));
	}

	private static Node overview(IWindow editor) {
		// The first tab's content must be a ScrollPane, and its inner content holds the fields;
		// anything else makes the cast throw.
		TabPane tabs = (TabPane) editor.getStage().getScene().getRoot().lookup(".tab-pane");
		return ((ScrollPane) tabs.getTabs().get(0).getContent()).getContent();
	}
}
