/*
 * Drives the organisation editor end to end: a new entry is created from the org pane's add button
 * and naming dialog, and its file name is read back from the tree file. The editor then fills two
 * text pages and draws shapes and lines on the relation canvas, then saves and closes. A fresh
 * OrgDAO load checks the typed values, the shape positions and the links between line and shapes
 * against what the clicks placed.
 */
package co.weldebex.editor.series.org;

import static co.weldebex.FxTestSupport.answer;
import static co.weldebex.FxTestSupport.clickAt;
import static co.weldebex.FxTestSupport.closeLater;
import static co.weldebex.FxTestSupport.fireLater;
import static co.weldebex.FxTestSupport.forget;
import static co.weldebex.FxTestSupport.imageButton;
import static co.weldebex.FxTestSupport.mainWindow;
import static co.weldebex.FxTestSupport.onFx;
import static co.weldebex.FxTestSupport.openEditor;
import static co.weldebex.FxTestSupport.page;
import static co.weldebex.FxTestSupport.runFx;
import static co.weldebex.FxTestSupport.tool;
import static co.weldebex.FxTestSupport.type;
import static co.weldebex.FxTestSupport.waitDialog;
import static co.weldebex.FxTestSupport.workspace;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.weldebex.FxTestSupport;
import co.weldebex.dao.series.org.OrgDAO;
import co.weldebex.dao.series.org.OrgModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.series.org.OrgPane;

import java.nio.file.Files;
import java.nio.file.Path;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.Pane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import utility.node.canvas.dao.OrgCanvasModel;
import utility.node.editor.EditorArgs;
import utility.node.editor.IWindow;
import utility.node.shape.dao.LineShapeModel;
import utility.node.shape.org.FamilyShape;
import utility.node.shape.org.dao.FamilyShapeModel;
import utility.node.shape.org.dao.TelaShapeModel;

class OrgEditorTest {

	@BeforeAll
	static void fx() {
		FxTestSupport.startFx();
	}

	@Test
	void savedOrgReopensWithItsValuesAndRelationCanvas() throws Exception {
		Path dir = workspace("Saga").resolve("Saga/org");
		mainWindow();
		OrgPane pane = onFx(() -> new OrgPane("Saga"));
		runFx(() -> ResourceManager.getInstance().changeCenterContent(pane));
		// The dialog is awaited only after this call returns, so firing must not block on the
		// dialog the button opens.
		fireLater(imageButton(pane, "page_add"));
		answer(waitDialog("新しい組織を作成します"), "Guild");
		// The new entry's data file name is the first comma-separated field of the tree file's
		// first line, so the test depends on that entry being listed first.
		String file = Files.readAllLines(dir.resolve("org.tree")).get(0).split(",")[0];

		IWindow editor = openEditor(new EditorArgs(OrgEditor.ID, "Saga", file));
		type(page(editor, "概要"), ".text-area", 0, "Merchants' guild");
		type(page(editor, "目的"), ".text-area", 0, "Free trade");
		// a category and an organisation joined by a line on the relation canvas
		Node system = page(editor, "組織関連図");
		// This button is fired before the canvas lookup, and the saved model is later read from
		// the first entry of its canvas list.
		runFx(imageButton(system, "plus")::fire);
		// Among the page's scroll panes, the drawing surface is picked out as the Pane content
		// whose preferred width is 3000.
		Pane canvas = onFx(() -> system.lookupAll(".scroll-pane").stream().map(s -> ((ScrollPane) s).getContent())
				.filter(c -> c instanceof Pane && ((Pane) c).getPrefWidth() == 3000).map(c -> (Pane) c).findFirst().get());
		tool(system, "カテゴリ");
		clickAt(canvas, 50, 60);
		tool(system, "組織");
		clickAt(canvas, 400, 70);
		tool(system, "直線");
		// Each line end is clicked 10 pixels right of and below a shape's placed point, e.g.
		// (60,70) for the category at (50,60) and (410,80) for the organisation at (400,70), and
		// the saved line joins exactly those two shapes.
		clickAt(canvas, 60, 70);
		clickAt(canvas, 410, 80);
		// a second category joined to the organisation, deleted with its line
		tool(system, "カテゴリ");
		clickAt(canvas, 50, 300);
		tool(system, "直線");
		clickAt(canvas, 60, 310);
		clickAt(canvas, 410, 80);
		// Only the second category sits below y 200 (it was placed at y 300), so this click
		// selects it. Firing 削除 then removes it together with its line, which leaves the single
		// family and single line asserted below.
		clickAt(onFx(() -> canvas.lookupAll("*").stream()
				.filter(n -> n instanceof FamilyShape && n.getBoundsInParent().getMinY() > 200).findFirst().get()), 5, 5);
		runFx(() -> system.lookupAll(".button").stream().map(b -> (Button) b)
				.filter(b -> "削除".equals(b.getText())).findFirst().get().fire());
		assertTrue(onFx(editor::doSave));
		closeLater(editor);
		assertFalse(onFx(editor.getStage()::isShowing));
		// an org without dates reopens in the same session
		IWindow again = openEditor(new EditorArgs(OrgEditor.ID, "Saga", file));
		assertTrue(onFx(again.getStage()::isShowing));
		closeLater(again);

		forget(dir.resolve(file));
		OrgModel saved = new OrgDAO("Saga", file).loadData();
		assertEquals("Merchants' guild", saved.getDescription());
		assertEquals("Free trade", saved.getGoalTextArea());
		OrgCanvasModel savedCanvas = saved.getOrgCanvasList().values().iterator().next();
		assertEquals(1, savedCanvas.getFamilyItemList().size());
		assertEquals(1, savedCanvas.getLineItemList().size());
		FamilyShapeModel family = savedCanvas.getFamilyItemList().values().iterator().next();
		TelaShapeModel tela = savedCanvas.getTelaItemList().values().iterator().next();
		// The saved positions equal the click points, so canvas clicks map to shape coordinates
		// with no offset.
		assertEquals(50.0, family.getPosX());
		assertEquals(60.0, family.getPosY());
		assertEquals(400.0, tela.getPosX());
		assertEquals(70.0, tela.getPosY());
		LineShapeModel line = savedCanvas.getLineItemList().values().iterator().next();
		// The link is stored on both sides: the line names its source and target shapes, and the
		// family lists the line's uuid.
		assertEquals(family.getUuid(), line.getSourceShapeID());
		assertEquals(tela.getUuid(), line.getTargetShapeID());
		assertEquals(line.getUuid(), family.getLineList().get(0));
	}
}
