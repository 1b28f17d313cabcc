/*
 * Checks that open editors are written to the history at exit and can be reopened from it after a
 * restart. The test starts the app on workspace S1 and S2 and opens a concept editor for each
 * series. It then fires the first item of the first menu, which triggers Platform.exit; a
 * FinishListener records that call. user.prop must list S1 then S2. After a second start, the 履歴
 * button shows those entries in order, and a double-click on S2 must open and show its editor.
 */
package co.weldebex.view.home.history;

import static co.weldebex.FxTestSupport.onFx;
import static co.weldebex.FxTestSupport.runFx;
import static co.weldebex.FxTestSupport.waitWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.weldebex.FxTestSupport;
import co.weldebex.dao.fantasia.FantasiaDAO;
import co.weldebex.dao.fantasia.FantasiaEditorModel;
import co.weldebex.fantasia.Fantasia;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.fantasia.wizard.WorkspaceWizard;
import com.sun.javafx.application.PlatformImpl;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuBar;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import utility.node.editor.EditorArgs;

class HistoryTest {

	/**
	 * The editor class name serves as the editor ID in EditorArgs.
	 */
	private static final String CONCEPT = "co.weldebex.editor.series.concept.ConceptEditor";

	@BeforeAll
	static void fx() {
		FxTestSupport.startFx();
	}

	@Test
	void openedEditorsAreRememberedAcrossARestartAndReopenFromTheHistory() throws Exception {
		Path workspace = FxTestSupport.workspace("S1", "S2");
		runFx(() -> {
			// 前のテストが開いたままのエディタは閉じておく
			ResourceManager.getInstance().closeEditors();
			// The history is emptied so that only the two editors opened below can appear in it.
			ResourceManager.getInstance().clearEditorHistory();
		});
		Stage first = start(workspace);
		runFx(() -> {
			// The two editors open in order S1 then S2, which is the order both history checks
			// expect.
			ResourceManager.getInstance().createEditor(new EditorArgs(CONCEPT, "S1", null));
			ResourceManager.getInstance().createEditor(new EditorArgs(CONCEPT, "S2", null));
		});

		// メニューの終了（メインウィンドウのクローズ要求）でuser.propへ書き出される
		// Platform.exitを記録し、再起動のためにツールキットは止めない
		AtomicBoolean exited = new AtomicBoolean();
		PlatformImpl.FinishListener keepToolkit = new PlatformImpl.FinishListener() {
			@Override
			public void idle(boolean implicitExit) {
			}

			@Override
			public void exitCalled() {
				// This flag is the only sign, checked after the menu item fires, that the exit
				// path ran.
				exited.set(true);
			}
		};
		PlatformImpl.addListener(keepToolkit);
		try {
			runFx(() -> ((MenuBar) ((BorderPane) first.getScene().getRoot()).getTop()).getMenus().get(0).getItems().get(0).fire());
		} finally {
			// The listener is removed in finally, so it stays registered only while the menu item
			// fires, even if that call throws.
			PlatformImpl.removeListener(keepToolkit);
		}
		assertTrue(exited.get());
		assertFalse(onFx(first::isShowing));
		// The history in memory is cleared before user.prop is read, so the restart below can only
		// list entries loaded from the file.
		runFx(() -> ResourceManager.getInstance().clearEditorHistory());
		// The DAO reads the same user.prop under the TaleEditor settings folder that the exit
		// wrote.
		FantasiaDAO dao = new FantasiaDAO(Paths.get(System.getProperty("user.home"), "TaleEditor", "user.prop").toString());
		assertEquals(List.of("S1", "S2"), dao.loadData().getHistoryEditorList().stream()
				.map(FantasiaEditorModel::getSeriesName).collect(Collectors.toList()));

		// 再起動して履歴ボタンから開き直す
		Stage second = start(workspace);
		runFx(() -> ((Button) second.getScene().getRoot().lookupAll(".button").stream()
				.filter(b -> "履歴".equals(((Button) b).getText())).findFirst().get()).fire());
		// Firing 履歴 must make the main window's center a HistoryViewPane; the cast throws
		// otherwise.
		HistoryViewPane pane = onFx(() -> (HistoryViewPane) ((BorderPane) second.getScene().getRoot()).getCenter());
		@SuppressWarnings("unchecked")
		ListView<HistoryViewCellModel> list = (ListView<HistoryViewCellModel>) pane.lookup(".list-view");
		assertEquals(List.of("S1", "S2"), onFx(() -> list.getItems().stream()
				.map(HistoryViewCellModel::getSeriesName).collect(Collectors.toList())));
		runFx(() -> {
			// Row 1 is S2; the event has click count 2, with primaryButtonDown and stillSincePress
			// set, to act as a double-click on the selected row.
			list.getSelectionModel().select(1);
			list.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 2,
					false, false, false, false, true, false, false, false, false, false, null));
		});
		// The ID is rebuilt from the same args used at open time and then looked up in the editor
		// map.
		String id = new EditorArgs(CONCEPT, "S2", null).getID();
		assertTrue(onFx(() -> ResourceManager.getInstance().getEditorMap().containsKey(id)
				&& ResourceManager.getInstance().getEditorMap().get(id).getStage().isShowing()));
		// The opened editors are closed and the main stage is hidden so later tests start without
		// them.
		runFx(() -> {
			ResourceManager.getInstance().closeEditors();
			second.hide();
		});
	}

	/**
	 * Starts the app on a new stage, types the given workspace into the wizard, fires 完了 and waits
	 * until that stage is the window found.
	 */
	private static Stage start(Path workspace) throws Exception {
		Stage stage = onFx(Stage::new);
		Platform.runLater(() -> new Fantasia().start(stage));
		WorkspaceWizard wizard = (WorkspaceWizard) waitWindow(w -> w.getScene() != null && w.getScene().getRoot() instanceof WorkspaceWizard)
				.getScene().getRoot();
		runFx(() -> {
			((TextField) wizard.lookup(".text-field")).setText(workspace.toString());
			((Button) wizard.lookupAll(".button").stream().filter(b -> "完了".equals(((Button) b).getText())).findFirst().get()).fire();
		});
		waitWindow(w -> w == stage);
		return stage;
	}
}
