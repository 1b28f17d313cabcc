/*
 * Checks that a building's text pages and its floor map survive a save. A building is made through
 * the list pane. A floor pointing at a generated 300×200 PNG is then written into its model with
 * the DAO before the editor opens, so the floor page has an image to click on. The test names the
 * floor, places one place marker and one note marker with the page's tools, and saves. It then
 * reloads the file to check every value, including the marker coordinates.
 */
package co.weldebex.editor.series.building;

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
import co.weldebex.dao.series.building.BuildingDAO;
import co.weldebex.dao.series.building.BuildingFloaModel;
import co.weldebex.dao.series.building.BuildingModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.series.building.BuildingPane;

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

class BuildingEditorTest {

	@BeforeAll
	static void fx() {
		FxTestSupport.startFx();
	}

	@Test
	void savedBuildingReopensWithItsValuesAndFloorShapes() throws Exception {
		Path series = workspace("Saga").resolve("Saga");
		mainWindow();
		BuildingPane pane = onFx(() -> new BuildingPane("Saga"));
		runFx(() -> ResourceManager.getInstance().changeCenterContent(pane));
		fireLater(imageButton(pane, "page_add"));
		answer(waitDialog("新しい建築物を作成します"), "Castle");
		// The new building is the tree file's first line, and the part before its first comma is
		// the file name.
		String file = Files.readAllLines(series.resolve("building/building.tree")).get(0).split(",")[0];
		// a floor whose image was chosen in an earlier session (the image button opens a native file chooser; the floor keeps the image's path)
		Path png = series.resolve("floor.png");
		ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", png.toFile());
		BuildingDAO dao = new BuildingDAO("Saga", file);
		BuildingModel model = dao.loadData();
		BuildingFloaModel floor = new BuildingFloaModel();
		floor.setUuid("f1");
		floor.setFloaName("新しい階層");
		floor.setImageFileName(png.toString());
		model.getFloatItemList().put("f1", floor);
		// The seeded floor is saved before the editor opens, so the editor loads it under key f1
		// along with the building's other values.
		dao.saveData(model);

		IWindow editor = openEditor(new EditorArgs(BuildingEditor.ID, "Saga", file));
		type(page(editor, "概要"), ".text-area", 0, "Old stone castle");
		type(page(editor, "特徴・所在地"), ".text-area", 0, "High towers");
		Node floorPage = page(editor, "フロアマップ");
		ListView<?> list = onFx(() -> (ListView<?>) floorPage.lookup(".list-view"));
		// Row 0 holds the seeded floor f1 as long as the new building brings no floors of its own.
		// The row is selected and also clicked before the floor's name field is typed in.
		runFx(() -> list.getSelectionModel().select(0));
		clickAt(list, 5, 5);
		type(floorPage, ".text-field", 0, "Ground floor");
		// The page can hold several image views, and only the seeded floor image is 300 pixels
		// wide, so that width picks it out.
		ImageView image = onFx(() -> floorPage.lookupAll(".image-view").stream().map(v -> (ImageView) v)
				.filter(v -> v.getImage().getWidth() == 300).findFirst().get());
		// Each tool is chosen before its click. The 場所 click at (40, 30) must come back as a place
		// at x 40, y 30, and the ノート click at (150, 90) as a note, so points on the image are
		// stored as clicked.
		tool(floorPage, "場所");
		clickAt(image, 40, 30);
		tool(floorPage, "ノート");
		clickAt(image, 150, 90);
		assertTrue(onFx(editor::doSave));
		closeLater(editor);
		assertFalse(onFx(editor.getStage()::isShowing));

		forget(series.resolve("building").resolve(file));
		BuildingModel saved = new BuildingDAO("Saga", file).loadData();
		assertEquals("Old stone castle", saved.getDescription());
		assertEquals("High towers", saved.getPeculiarity());
		BuildingFloaModel savedFloor = saved.getFloatItemList().get("f1");
		assertEquals("Ground floor", savedFloor.getFloaName());
		// Each marker list is read by its first value, which works because the test adds only one
		// marker of each kind.
		assertEquals(40, savedFloor.getPlaceItemList().values().iterator().next().getX());
		assertEquals(30, savedFloor.getPlaceItemList().values().iterator().next().getY());
		assertEquals(150, savedFloor.getNoteItemList().values().iterator().next().getX());
		assertEquals(90, savedFloor.getNoteItemList().values().iterator().next().getY());
	}
}
