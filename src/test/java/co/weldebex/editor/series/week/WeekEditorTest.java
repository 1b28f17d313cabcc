/*
 * Checks that an edited week is saved when closing is answered with 保存して終了. The week file is
 * written directly through WeekDAO rather than from a pane, and the editor's first tab is edited
 * on the JavaFX thread. After the close question is answered, the file is reloaded to compare the
 * name and the description.
 */
package co.weldebex.editor.series.week;

import static co.weldebex.FxTestSupport.closeLater;
import static co.weldebex.FxTestSupport.forget;
import static co.weldebex.FxTestSupport.mainWindow;
import static co.weldebex.FxTestSupport.onFx;
import static co.weldebex.FxTestSupport.openEditor;
import static co.weldebex.FxTestSupport.runFx;
import static co.weldebex.FxTestSupport.waitWindow;
import static co.weldebex.FxTestSupport.workspace;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.weldebex.FxTestSupport;
import co.weldebex.dao.series.week.WeekDAO;
import co.weldebex.dao.series.week.WeekModel;

import java.nio.file.Path;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import utility.node.editor.EditorArgs;
import utility.node.editor.IWindow;

class WeekEditorTest {

	@BeforeAll
	static void fx() {
		FxTestSupport.startFx();
	}

	@Test
	void closingAsksAndSavesTheWeek() throws Exception {
		Path dir = workspace("WeekSaga").resolve("WeekSaga/week");
		WeekModel week = new WeekModel();
		week.setFileName("w.week");
		week.setTextName("Moonday");
		// The DAO file name w.week matches the name set on the model and the one the editor opens.
		new WeekDAO("WeekSaga", "w.week").saveData(week);
		mainWindow();

		IWindow editor = openEditor(new EditorArgs(WeekEditor.ID, "WeekSaga", "w.week"));
		runFx(() -> {
			TabPane tabs = (TabPane) editor.getStage().getScene().getRoot().lookup(".tab-pane");
			// The first tab's content is a ScrollPane, and its inner node holds the name field and
			// description area that the lookups below find first.
			Node root = ((ScrollPane) tabs.getTabs().get(0).getContent()).getContent();
			((TextField) root.lookup(".text-field")).setText("Second day");
			((TextArea) root.lookup(".text-area")).setText("Markets open");
		});
		assertTrue(editor.isDirty());
		closeLater(editor);
		Window ask = waitWindow(w -> w instanceof Stage && "確認".equals(((Stage) w).getTitle()));
		// Every button labelled 保存して終了 is fired, not only the first; with a single such button the
		// effect is the same.
		runFx(() -> ask.getScene().getRoot().lookupAll(".button").stream()
				.filter(b -> "保存して終了".equals(((Button) b).getText())).forEach(b -> ((Button) b).fire()));
		assertFalse(onFx(editor.getStage()::isShowing));
		forget(dir.resolve("w.week"));

		WeekModel saved = new WeekDAO("WeekSaga", "w.week").loadData();
		// The name Moonday written before opening is replaced by the text field's value.
		assertEquals("Second day", saved.getTextName());
		assertEquals("Markets open", saved.getDescription());
	}
}
