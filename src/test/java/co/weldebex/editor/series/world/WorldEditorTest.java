/*
 * Tests the world editor's map page: shapes placed on an attached map image are saved with their
 * click coordinates, and a fourth city on one map is refused with a dialog. Both tests build the
 * world with newWorldWithMap, open the map through openMap, and pick a tool by name before each
 * click. The first test saves and reloads through WorldDAO, and the second answers the dialog and
 * counts the city shapes left on the page.
 */
package co.weldebex.editor.series.world;

import static co.weldebex.FxTestSupport.answer;
import static co.weldebex.FxTestSupport.clickAt;
import static co.weldebex.FxTestSupport.clickLater;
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
import co.weldebex.dao.TimeModel;
import co.weldebex.dao.series.world.WorldDAO;
import co.weldebex.dao.series.world.WorldMapModel;
import co.weldebex.dao.series.world.WorldModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.series.world.WorldPane;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import javafx.scene.Node;
import javafx.scene.control.ListView;
import javafx.scene.image.ImageView;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import utility.node.datapane.world.NoteDataPane;
import utility.node.editor.EditorArgs;
import utility.node.editor.IWindow;
import utility.node.shape.world.CityShape;

class WorldEditorTest {

	@BeforeAll
	static void fx() {
		FxTestSupport.startFx();
	}

	/** A new world from the pane, with a map whose image was attached in an earlier session (the image button opens a native file chooser). */
	private static String newWorldWithMap(Path series) throws Exception {
		mainWindow();
		WorldPane pane = onFx(() -> new WorldPane("Saga"));
		runFx(() -> ResourceManager.getInstance().changeCenterContent(pane));
		fireLater(imageButton(pane, "page_add"));
		answer(waitDialog("新しい世界を作成します"), "Gaia");
		// The new world's file name is the first comma-separated field of world.tree's first line.
		String file = Files.readAllLines(series.resolve("world/world.tree")).get(0).split(",")[0];

		ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", series.resolve("attach/map.png").toFile());
		WorldDAO dao = new WorldDAO("Saga", file);
		WorldModel model = dao.loadData();
		// The map is stored under key m1 and carries the same uuid, so the saved model can later
		// be looked up by that key.
		WorldMapModel map = new WorldMapModel();
		map.setUuid("m1");
		map.setImageFileName("map.png");
		TimeModel time = new TimeModel();
		time.setSeriesName("Saga");
		time.setYear("0");
		map.setTitleTime(time);
		model.getMapItemList().put("m1", map);
		dao.saveData(model);
		return file;
	}

	/** Selects the map in the page's list as a user clicks it and returns the map image. */
	private static ImageView openMap(Node mapPage) throws Exception {
		ListView<?> list = onFx(() -> (ListView<?>) mapPage.lookup(".list-view"));
		runFx(() -> list.getSelectionModel().select(0));
		clickAt(list, 5, 5);
		// The attached map is told apart from the page's other image views by its width of 300,
		// the width of the PNG written in newWorldWithMap; get() throws if no such view is
		// present.
		return onFx(() -> mapPage.lookupAll(".image-view").stream().map(v -> (ImageView) v)
				.filter(v -> v.getImage().getWidth() == 300).findFirst().get());
	}

	@Test
	void savedWorldReopensWithItsValuesAndMapShapes() throws Exception {
		Path series = workspace("Saga").resolve("Saga");
		String file = newWorldWithMap(series);

		IWindow editor = openEditor(new EditorArgs(WorldEditor.ID, "Saga", file));
		type(page(editor, "概要"), ".text-area", 0, "A round world");
		type(page(editor, "原理"), ".text-area", 0, "Magic flows");
		Node mapPage = page(editor, "マップ");
		ImageView map = openMap(mapPage);
		tool(mapPage, "都市");
		// The saved city holds (40,30), the same point that was clicked, so map clicks become
		// shape coordinates one to one.
		clickAt(map, 40, 30);
		tool(mapPage, "ノート");
		clickAt(map, 120, 80);
		// The note's name is typed into the first text field of the NoteDataPane found among the
		// page's titled panes.
		type(onFx(() -> mapPage.lookupAll(".titled-pane").stream().filter(p -> p instanceof NoteDataPane).findFirst().get()),
				".text-field", 0, "Harbour");
		assertTrue(onFx(editor::doSave));
		closeLater(editor);
		assertFalse(onFx(editor.getStage()::isShowing));

		forget(series.resolve("world").resolve(file));
		WorldModel saved = new WorldDAO("Saga", file).loadData();
		assertEquals("A round world", saved.getDescription());
		assertEquals("Magic flows", saved.getLifeTextArea());
		WorldMapModel savedMap = saved.getMapItemList().get("m1");
		assertEquals("map.png", savedMap.getImageFileName());
		assertEquals(1, savedMap.getCityItemList().size());
		assertEquals(40, savedMap.getCityItemList().values().iterator().next().getX());
		assertEquals(30, savedMap.getCityItemList().values().iterator().next().getY());
		assertEquals(1, savedMap.getNoteItemList().size());
		assertEquals(120, savedMap.getNoteItemList().values().iterator().next().getX());
		assertEquals("Harbour", savedMap.getNoteItemList().values().iterator().next().getNoteName());
	}

	@Test
	void freeVersionRefusesTheFourthCityOnAMap() throws Exception {
		Path series = workspace("Saga").resolve("Saga");
		String file = newWorldWithMap(series);

		IWindow editor = openEditor(new EditorArgs(WorldEditor.ID, "Saga", file));
		Node mapPage = page(editor, "マップ");
		ImageView map = openMap(mapPage);
		// Places three cities at x 20, 70 and 120 on y 30, selecting the tool again before each
		// click as the test above does.
		for (int i = 0; i < 3; i++) {
			tool(mapPage, "都市");
			clickAt(map, 20 + 50 * i, 30);
		}
		tool(mapPage, "都市");
		// The fourth click raises a dialog that is awaited next, so it is made with clickLater
		// rather than clickAt.
		clickLater(map, 200, 30);
		answer(waitDialog("ライセンスキーが登録されていないため制限がかかっています"), null);
		// Three city shapes remain, so the refused fourth placement added none to the page.
		assertEquals(3L, (long) onFx(() -> mapPage.lookupAll("*").stream().filter(n -> n instanceof CityShape).count()));
		runFx(editor::close);
	}
}
