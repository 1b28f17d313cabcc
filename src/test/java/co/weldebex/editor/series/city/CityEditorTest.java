/*
 * Checks that a city's text pages and its map shapes survive a save. A city is created through the
 * list pane. A map is then written into its model with the DAO before the editor opens, under key
 * m1, with a generated 300×200 PNG and a title time in series Saga, year "0". The test places one
 * building and one place on the map image with the page's tools, and saves. It then reloads the
 * file to check the texts and both shapes' coordinates.
 */
package co.weldebex.editor.series.city;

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
import co.weldebex.dao.series.city.CityDAO;
import co.weldebex.dao.series.city.CityMapModel;
import co.weldebex.dao.series.city.CityModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.series.city.CityPane;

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

class CityEditorTest {

	@BeforeAll
	static void fx() {
		FxTestSupport.startFx();
	}

	@Test
	void savedCityReopensWithItsValuesAndMapShapes() throws Exception {
		Path series = workspace("Saga").resolve("Saga");
		mainWindow();
		CityPane pane = onFx(() -> new CityPane("Saga"));
		runFx(() -> ResourceManager.getInstance().changeCenterContent(pane));
		fireLater(imageButton(pane, "page_add"));
		answer(waitDialog("新しい都市を作成します"), "Port");
		// The new city is the only line of city.tree, and its first comma field is the file name.
		String file = Files.readAllLines(series.resolve("city/city.tree")).get(0).split(",")[0];
		// a map whose image was chosen in an earlier session (the image button opens a native file chooser; the city keeps the image's path)
		Path png = series.resolve("port.png");
		ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", png.toFile());
		CityDAO dao = new CityDAO("Saga", file);
		CityModel model = dao.loadData();
		CityMapModel map = new CityMapModel();
		map.setUuid("m1");
		map.setImageFileName(png.toString());
		TimeModel time = new TimeModel();
		time.setSeriesName("Saga");
		time.setYear("0");
		map.setTitleTime(time);
		model.getMapItemList().put("m1", map);
		dao.saveData(model);

		IWindow editor = openEditor(new EditorArgs(CityEditor.ID, "Saga", file));
		type(page(editor, "概要"), ".text-area", 0, "A busy port");
		type(page(editor, "経済・技術"), ".text-area", 0, "Fishing");
		Node mapPage = page(editor, "マップ");
		ListView<?> list = onFx(() -> (ListView<?>) mapPage.lookup(".list-view"));
		// Row 0 holds the seeded map m1 as long as the new city has no maps of its own. It is
		// selected and clicked before the image is looked up.
		runFx(() -> list.getSelectionModel().select(0));
		clickAt(list, 5, 5);
		// Only the seeded image is 300 pixels wide, which tells it apart from the other image
		// views on the page.
		ImageView image = onFx(() -> mapPage.lookupAll(".image-view").stream().map(v -> (ImageView) v)
				.filter(v -> v.getImage().getWidth() == 300).findFirst().get());
		// The 建物 click at (40, 30) must reload as a building at x 40, y 30, and the 場所 click at
		// (150, 90) as a place, so points on the image are stored as clicked.
		tool(mapPage, "建物");
		clickAt(image, 40, 30);
		tool(mapPage, "場所");
		clickAt(image, 150, 90);
		assertTrue(onFx(editor::doSave));
		closeLater(editor);
		assertFalse(onFx(editor.getStage()::isShowing));

		forget(series.resolve("city").resolve(file));
		CityModel saved = new CityDAO("Saga", file).loadData();
		assertEquals("A busy port", saved.getDescription());
		assertEquals("Fishing", saved.getIndustryTextArea());
		// The map keeps its key m1 through the save, and each shape list is read by its one value.
		CityMapModel savedMap = saved.getMapItemList().get("m1");
		assertEquals(40, savedMap.getBuildingItemList().values().iterator().next().getX());
		assertEquals(30, savedMap.getBuildingItemList().values().iterator().next().getY());
		assertEquals(150, savedMap.getPlaceItemList().values().iterator().next().getX());
		assertEquals(90, savedMap.getPlaceItemList().values().iterator().next().getY());
	}
}
