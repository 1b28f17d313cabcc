/*
 * Checks that an epoch's start era, its date field and its features survive a save and a reopen.
 * An era file and its tree line, plus a bare epoch file, are written with the DAOs and the file
 * system before the main window exists, so the editor can offer the era. The values are then
 * checked both in a newly opened editor and through the DAO.
 */
package co.weldebex.editor.series.epochs;

import static co.weldebex.FxTestSupport.closeLater;
import static co.weldebex.FxTestSupport.forget;
import static co.weldebex.FxTestSupport.mainWindow;
import static co.weldebex.FxTestSupport.onFx;
import static co.weldebex.FxTestSupport.openEditor;
import static co.weldebex.FxTestSupport.runFx;
import static co.weldebex.FxTestSupport.workspace;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import co.weldebex.FxTestSupport;
import co.weldebex.dao.series.epochs.EpochsDAO;
import co.weldebex.dao.series.epochs.EpochsModel;
import co.weldebex.dao.series.era.EraDAO;
import co.weldebex.dao.series.era.EraModel;

import java.nio.file.Files;
import java.nio.file.Path;

import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import utility.node.editor.EditorArgs;
import utility.node.editor.IWindow;

class EpochsEditorTest {

	@BeforeAll
	static void fx() {
		FxTestSupport.startFx();
	}

	@Test
	@SuppressWarnings("unchecked")
	void savedEpochReopensWithItsEraDateAndFeatures() throws Exception {
		Path series = workspace("EpochSaga").resolve("EpochSaga");
		EraModel era = new EraModel();
		era.setFileName("h.era");
		era.setTextName("Heisei");
		era.setStartYear("1989");
		new EraDAO("EpochSaga", "h.era").saveData(era);
		// The tree line puts the file name first, as the list files do, so the editor's era
		// choices can include h.era.
		Files.writeString(series.resolve("era/era.tree"), "h.era,Heisei,root,F\n");
		EpochsModel epoch = new EpochsModel();
		epoch.setFileName("e.epoch");
		epoch.setTextName("Bubble");
		new EpochsDAO("EpochSaga", "e.epoch").saveData(epoch);
		mainWindow();
		EditorArgs args = new EditorArgs(EpochsEditor.ID, "EpochSaga", "e.epoch");

		IWindow editor = openEditor(args);
		TabPane tabs = onFx(() -> (TabPane) editor.getStage().getScene().getRoot().lookup(".tab-pane"));
		// The combo box holds the era's file name as its value, and index 1 is the overview's
		// second text field. The features tab is selected before its text field is set.
		runFx(() -> {
			Node overview = tabs.getTabs().get(0).getContent();
			((ComboBox<String>) overview.lookup(".combo-box")).setValue("h.era");
			((TextField) overview.lookupAll(".text-field").toArray()[1]).setText("3");
			tabs.getSelectionModel().select(1);
			((TextField) tabs.getTabs().get(1).getContent().lookup(".text-field")).setText("Economy");
		});
		assertEquals(true, editor.isDirty());
		assertEquals(true, onFx(editor::doSave));
		closeLater(editor);
		forget(series.resolve("epochs/e.epoch"));

		// A new editor instance must come back, so the checks below read values loaded from the
		// file and not from the closed window.
		IWindow again = openEditor(args);
		assertNotSame(editor, again);
		Node overview = onFx(() -> ((TabPane) again.getStage().getScene().getRoot().lookup(".tab-pane")).getTabs().get(0).getContent());
		assertEquals("h.era", onFx(() -> ((ComboBox<String>) overview.lookup(".combo-box")).getValue()));
		// The combo box's converter turns the stored file name into the era's name, Heisei.
		assertEquals("Heisei", onFx(() -> ((ComboBox<String>) overview.lookup(".combo-box")).getConverter().toString("h.era")));
		assertEquals("3", onFx(() -> ((TextField) overview.lookupAll(".text-field").toArray()[1]).getText()));
		EpochsModel saved = new EpochsDAO("EpochSaga", "e.epoch").loadData();
		assertEquals("h.era", saved.getStartDate().getEraFileName());
		assertEquals("Economy", saved.getClassification());
	}
}
