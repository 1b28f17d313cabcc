/*
 * Tests that a month's name, description, text flag and overview survive a save. The month file is
 * first written through MonthDAO, with file name m.month and text name Frost. The editor on that
 * file changes four controls on its first tab, saves and closes. A new MonthDAO then reads the
 * file and checks each value.
 */
package co.weldebex.editor.series.month;

import static co.weldebex.FxTestSupport.closeLater;
import static co.weldebex.FxTestSupport.forget;
import static co.weldebex.FxTestSupport.mainWindow;
import static co.weldebex.FxTestSupport.onFx;
import static co.weldebex.FxTestSupport.openEditor;
import static co.weldebex.FxTestSupport.runFx;
import static co.weldebex.FxTestSupport.workspace;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.weldebex.FxTestSupport;
import co.weldebex.dao.series.month.MonthDAO;
import co.weldebex.dao.series.month.MonthModel;

import java.nio.file.Path;

import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import utility.node.editor.EditorArgs;
import utility.node.editor.IWindow;

class MonthEditorTest {

	@BeforeAll
	static void fx() {
		FxTestSupport.startFx();
	}

	@Test
	@SuppressWarnings("unchecked")
	void savedMonthReloadsFromDisk() throws Exception {
		Path dir = workspace("MonthSaga").resolve("MonthSaga/month");
		MonthModel month = new MonthModel();
		month.setFileName("m.month");
		month.setTextName("Frost");
		// The file is written through the DAO so the editor opens an existing month without a pane
		// or dialog.
		new MonthDAO("MonthSaga", "m.month").saveData(month);
		mainWindow();

		IWindow editor = openEditor(new EditorArgs(MonthEditor.ID, "MonthSaga", "m.month"));
		// The first tab's content must be a ScrollPane whose content holds the controls; lookup
		// returns the first match of each style class.
		runFx(() -> {
			TabPane tabs = (TabPane) editor.getStage().getScene().getRoot().lookup(".tab-pane");
			Node root = ((ScrollPane) tabs.getTabs().get(0).getContent()).getContent();
			((TextField) root.lookup(".text-field")).setText("First month");
			((TextArea) root.lookup(".text-area")).setText("Snow falls");
			((ComboBox<String>) root.lookup(".combo-box")).setValue("TEXT");
			((TextArea) root.lookupAll(".text-area").toArray()[1]).setText("Cold");
		});
		// The dirty flag is checked before the save, so an edit that does not mark the editor
		// fails here.
		assertTrue(editor.isDirty());
		assertTrue(onFx(editor::doSave));
		closeLater(editor);
		forget(dir.resolve("m.month"));

		// A new MonthDAO on the same workspace and file name reads the saved month back from disk.
		MonthModel saved = new MonthDAO("MonthSaga", "m.month").loadData();
		assertEquals("First month", saved.getTextName());
		assertEquals("Snow falls", saved.getDescription());
		assertEquals("TEXT", saved.getHtmlFlag());
		assertEquals("Cold", saved.getOverview());
	}
}
