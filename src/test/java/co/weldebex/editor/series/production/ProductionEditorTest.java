/*
 * Creates a reference work from the production pane, types its overview and reference pages, adds
 * a note, then saves and closes the editor. A fresh ProductionDAO load checks that the name given
 * in the creation dialog and each edited value were written to the data file.
 */
package co.weldebex.editor.series.production;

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
import static co.weldebex.FxTestSupport.type;
import static co.weldebex.FxTestSupport.waitDialog;
import static co.weldebex.FxTestSupport.workspace;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.weldebex.FxTestSupport;
import co.weldebex.dao.series.production.ProductionDAO;
import co.weldebex.dao.series.production.ProductionModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.series.production.ProductionPane;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import utility.node.editor.EditorArgs;
import utility.node.editor.IWindow;

class ProductionEditorTest {

	@BeforeAll
	static void fx() {
		FxTestSupport.startFx();
	}

	@Test
	void savedProductionReopensWithItsValues() throws Exception {
		Path dir = workspace("Saga").resolve("Saga/production");
		mainWindow();
		ProductionPane pane = onFx(() -> new ProductionPane("Saga"));
		runFx(() -> ResourceManager.getInstance().changeCenterContent(pane));
		fireLater(imageButton(pane, "page_add"));
		// The name typed here becomes the model's text name, which is checked after the reload
		// without ever being entered in the editor.
		answer(waitDialog("新しい参考作品を作成します"), "Old Epic");
		// The data file name is the first comma-separated field of production.tree's first line.
		String file = Files.readAllLines(dir.resolve("production.tree")).get(0).split(",")[0];

		IWindow editor = openEditor(new EditorArgs(ProductionEditor.ID, "Saga", file));
		type(page(editor, "概要"), ".text-area", 0, "A classic");
		// The 参考内容 page's text area is stored as the imitative value.
		type(page(editor, "参考内容"), ".text-area", 0, "Its duel scenes");
		addEntry(editor, "ノート", "Quotes");
		assertTrue(onFx(editor::doSave));
		closeLater(editor);
		assertFalse(onFx(editor.getStage()::isShowing));

		// The checks below read through a new DAO instance rather than the editor.
		forget(dir.resolve(file));
		ProductionModel saved = new ProductionDAO("Saga", file).loadData();
		assertEquals("Old Epic", saved.getTextName());
		assertEquals("A classic", saved.getDescription());
		assertEquals("Its duel scenes", saved.getImitative());
		assertEquals("Quotes", saved.getNoteModelItemList().values().iterator().next().getNoteName());
	}
}
