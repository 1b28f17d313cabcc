/*
 * Drives the theme editor's text pages and its relation canvas, and checks that both reach the
 * saved file and stay in step. The first editor types the overview and theme pages, draws one line
 * between two preset shapes and saves. A second editor then edits the theme page and, separately,
 * a shape's text on the canvas, saving after each edit and reloading through ThemeDAO to see that
 * each edit is copied to the other place.
 */
package co.weldebex.editor.series.theme;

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
import static co.weldebex.FxTestSupport.type;
import static co.weldebex.FxTestSupport.waitDialog;
import static co.weldebex.FxTestSupport.workspace;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.weldebex.FxTestSupport;
import co.weldebex.dao.series.theme.ThemeDAO;
import co.weldebex.dao.series.theme.ThemeModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.series.theme.ThemePane;

import java.nio.file.Files;
import java.nio.file.Path;

import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.Pane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import utility.node.editor.EditorArgs;
import utility.node.editor.IWindow;
import utility.node.shape.theme.ThemeShape;

class ThemeEditorTest {

	@BeforeAll
	static void fx() {
		FxTestSupport.startFx();
	}

	@Test
	void savedThemeReopensWithItsValuesAndRelationCanvas() throws Exception {
		Path dir = workspace("Saga").resolve("Saga/theme");
		mainWindow();
		ThemePane pane = onFx(() -> new ThemePane("Saga"));
		runFx(() -> ResourceManager.getInstance().changeCenterContent(pane));
		fireLater(imageButton(pane, "page_add"));
		answer(waitDialog("新しいテーマを作成します"), "Courage");
		String file = Files.readAllLines(dir.resolve("theme.tree")).get(0).split(",")[0];

		IWindow editor = openEditor(new EditorArgs(ThemeEditor.ID, "Saga", file));
		type(page(editor, "概要"), ".text-area", 0, "Facing fear");
		type(page(editor, "テーマ"), ".text-area", 0, "Courage wins");
		// a line from the main message to the anti message, drawn on the relation canvas
		Node design = page(editor, "テーマ関連図");
		// Here the canvas is the content of the page's first scroll pane, cast to Pane.
		Pane canvas = onFx(() -> (Pane) ((ScrollPane) design.lookup(".scroll-pane")).getContent());
		runFx(() -> design.lookupAll(".toggle-button").stream().map(b -> (ToggleButton) b)
				.filter(b -> "直線".equals(b.getText())).findFirst().get().fire());
		// Each point is written as a position plus an offset of 75 and 50, giving (515,310) for
		// the start and (765,310) for the end, and the saved line runs from メインメッセージ to アンチメッセージ.
		clickAt(canvas, 440 + 75, 260 + 50);
		clickAt(canvas, 690 + 75, 260 + 50);
		assertTrue(onFx(editor::doSave));
		closeLater(editor);
		assertFalse(onFx(editor.getStage()::isShowing));

		forget(dir.resolve(file));
		ThemeModel saved = new ThemeDAO("Saga", file).loadData();
		assertEquals("Facing fear", saved.getDescription());
		assertEquals("Courage wins", saved.getMainTheme());
		// The text typed on the テーマ page is also held by the shape keyed メインテーマ.
		assertEquals("Courage wins", saved.getThemeRelationModel().getThemeItemList().get("メインテーマ").getThemeText());
		// Four lines are saved although only one was drawn, so three others come with the relation
		// model; anyMatch finds the drawn one by its endpoint ids.
		assertEquals(4, saved.getThemeRelationModel().getLineItemList().size());
		assertTrue(saved.getThemeRelationModel().getLineItemList().values().stream()
				.anyMatch(l -> l.getSourceShapeID().equals("メインメッセージ") && l.getTargetShapeID().equals("アンチメッセージ")));

		// saved on the テーマ page, the text reaches its shape; saved on the canvas, the shape's text reaches the テーマ field
		IWindow again = openEditor(new EditorArgs(ThemeEditor.ID, "Saga", file));
		type(page(again, "テーマ"), ".text-area", 0, "Fear loses");
		assertTrue(onFx(again::doSave));
		forget(dir.resolve(file));
		assertEquals("Fear loses", new ThemeDAO("Saga", file).loadData().getThemeRelationModel().getThemeItemList().get("メインテーマ").getThemeText());
		Node design2 = page(again, "テーマ関連図");
		// Each canvas child is cast to Group and searched for the ThemeShape whose uuid is
		// メインメッセージ. Clicking it at (5,5) makes the text area typed next that shape's text.
		clickAt(onFx(() -> ((Pane) ((ScrollPane) design2.lookup(".scroll-pane")).getContent()).getChildren().stream()
				.flatMap(l -> ((Group) l).getChildren().stream()).filter(n -> n instanceof ThemeShape && ((ThemeShape) n).getUuid().equals("メインメッセージ")).findFirst().get()), 5, 5);
		type(design2, ".text-area", 0, "Fear speaks");
		assertTrue(onFx(again::doSave));
		forget(dir.resolve(file));
		// The shape text edited on the canvas comes back as the model's main message.
		assertEquals("Fear speaks", new ThemeDAO("Saga", file).loadData().getMainMessage());
	}
}
