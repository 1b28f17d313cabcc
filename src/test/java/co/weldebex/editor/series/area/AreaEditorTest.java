/*
 * Checks that an area's text pages and the city and place shapes drawn on its map are saved. The
 * test adds an area through the pane and writes a 300 by 200 PNG next to the series. It saves a
 * map entry pointing at that image straight into the area file, then opens the editor. It fills
 * two text pages, opens the map, and places one city and one place by clicking on the image. It
 * then checks the values reloaded through AreaDAO.
 */
package co.weldebex.editor.series.area;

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
import co.weldebex.dao.TimeModel;
import co.weldebex.dao.series.area.AreaDAO;
import co.weldebex.dao.series.area.AreaMapModel;
import co.weldebex.dao.series.area.AreaModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.series.area.AreaPane;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import javafx.scene.Node;
import javafx.scene.control.ListView;
import javafx.scene.image.ImageView;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import utility.node.editor.EditorArgs;
import utility.node.editor.IWindow;

class AreaEditorTest {

	@BeforeAll
	static void fx() {
		FxTestSupport.startFx();
	}

	@Test
	void savedAreaReopensWithItsValuesAndMapShapes() throws Exception {
		Path series = workspace("Saga").resolve("Saga");
		mainWindow();
		AreaPane pane = onFx(() -> new AreaPane("Saga"));
		runFx(() -> ResourceManager.getInstance().changeCenterContent(pane));
		fireLater(imageButton(pane, "page_add"));
		answer(waitDialog("新しい地域を作成します"), "Northland");
		// The new area is the only line in area.tree, and its file name is the text before the
		// first comma.
		String file = Files.readAllLines(series.resolve("area/area.tree")).get(0).split(",")[0];
		// a map whose image was chosen in an earlier session (the image button opens a native file chooser; the area keeps the image's path)
		Path png = series.resolve("north.png");
		// The image is 300 wide, and that width is used below to find this map's image view.
		ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", png.toFile());
		AreaDAO dao = new AreaDAO("Saga", file);
		AreaModel model = dao.loadData();
		AreaMapModel map = new AreaMapModel();
		map.setUuid("m1");
		// The map stores the image's full path as a string, so the editor loads the PNG from that
		// path.
		map.setImageFileName(png.toString());
		TimeModel time = new TimeModel();
		time.setSeriesName("Saga");
		time.setYear("0");
		// The map's title time is set to year "0" in series Saga before the area is saved with it.
		map.setTitleTime(time);
		model.getMapItemList().put("m1", map);
		dao.saveData(model);

		IWindow editor = openEditor(new EditorArgs(AreaEditor.ID, "Saga", file));
		type(page(editor, "概要"), ".text-area", 0, "Cold and wide");
		type(page(editor, "自然環境"), ".text-area", 0, "Long winters");
		Node mapPage = page(editor, "マップ");
		ListView<?> list = onFx(() -> (ListView<?>) mapPage.lookup(".list-view"));
		runFx(() -> list.getSelectionModel().select(0));
		// Row 0 is selected and then clicked at (5, 5), over that row, to open the map m1 on the
		// page.
		clickAt(list, 5, 5);
		// Of the page's image views, the one whose image is 300 wide is the map, so clicks on it
		// use the image's coordinates.
		ImageView image = onFx(() -> mapPage.lookupAll(".image-view").stream().map(v -> (ImageView) v)
				.filter(v -> v.getImage().getWidth() == 300).findFirst().get());
		tool(mapPage, "都市");
		// With the 都市 tool, a click at (40, 30) adds a city. The saved city is expected at x 40, y
		// 30, the same as the click.
		clickAt(image, 40, 30);
		tool(mapPage, "場所");
		// With the 場所 tool, a click at (150, 90) adds a place, expected back as x 150, y 90.
		clickAt(image, 150, 90);
		assertTrue(onFx(editor::doSave));
		closeLater(editor);
		// The stage must no longer show after the save and closeLater.
		assertFalse(onFx(editor.getStage()::isShowing));

		// The area file is passed to forget before AreaDAO reloads it, so the checks read the
		// saved file.
		forget(series.resolve("area").resolve(file));
		AreaModel saved = new AreaDAO("Saga", file).loadData();
		assertEquals("Cold and wide", saved.getDescription());
		assertEquals("Long winters", saved.getClimateTextArea());
		// The map is still stored under its key m1, and each shape list holds the single shape
		// placed on it.
		AreaMapModel savedMap = saved.getMapItemList().get("m1");
		assertEquals(40, savedMap.getCityItemList().values().iterator().next().getX());
		assertEquals(30, savedMap.getCityItemList().values().iterator().next().getY());
		assertEquals(150, savedMap.getPlaceItemList().values().iterator().next().getX());
		assertEquals(90, savedMap.getPlaceItemList().values().iterator().next().getY());
	}
}
