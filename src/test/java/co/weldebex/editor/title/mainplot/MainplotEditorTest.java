package co.weldebex.editor.title.mainplot;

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
import co.weldebex.dao.title.mainplot.MainPlotDAO;
import co.weldebex.dao.title.mainplot.MainPlotHakoModel;
import co.weldebex.dao.title.mainplot.MainPlotModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.series.title.CreateTitle;
import co.weldebex.view.title.mainplot.MainplotPane;

import java.nio.file.Files;
import java.nio.file.Path;

import javafx.scene.Node;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import utility.node.editor.EditorArgs;
import utility.node.editor.IWindow;

class MainplotEditorTest {

	@BeforeAll
	static void fx() {
		FxTestSupport.startFx();
	}

	@Test
	void savedPlotReopensWithItsValues() throws Exception {
		Path dir = workspace("Saga").resolve("Saga/title/Story/mainplot");
		new CreateTitle().createTitle("Saga", "Story", "2026/12/10 12:00");
		mainWindow();
		MainplotPane pane = onFx(() -> new MainplotPane("Saga", "Story"));
		runFx(() -> ResourceManager.getInstance().changeCenterContent(pane));
		fireLater(imageButton(pane, "page_add"));
		answer(waitDialog("新しいプロットを作成します"), "Rise");
		String file = Files.readAllLines(dir.resolve("mainplot.tree")).get(0).split(",")[0];

		IWindow editor = openEditor(new EditorArgs(MainplotEditor.ID, "Saga", "Story", file));
		Node overview = page(editor, "概要");
		runFx(() -> ((TextArea) overview.lookup(".text-area")).setText("The hero rises"));
		Node logline = page(editor, "ログライン");
		runFx(() -> ((TextField) logline.lookup(".text-field")).setText("A farm boy"));
		page(editor, "プロットライン");
		Node hako = page(editor, "ハコガキ");
		runFx(imageButton(hako, "plus")::fire);
		runFx(() -> {
			((TextField) hako.lookup(".text-field")).setText("Call");
			((TextArea) hako.lookup(".text-area")).setText("A letter comes");
		});
		page(editor, "(参照)テーマ");
		page(editor, "ノート");
		page(editor, "添付ファイル");
		assertTrue(editor.isDirty());
		assertTrue(onFx(editor::doSave));
		closeLater(editor);
		assertFalse(onFx(editor.getStage()::isShowing));

		forget(dir.resolve(file));
		MainPlotModel saved = new MainPlotDAO("Saga", "Story", file).loadData();
		assertEquals("The hero rises", saved.getDescription());
		assertEquals("A farm boy", saved.getWho());
		MainPlotHakoModel box = saved.getHakoList().values().iterator().next();
		assertEquals("Call", box.getHakoName());
		assertEquals("A letter comes", box.getHakoText());
	}
}
