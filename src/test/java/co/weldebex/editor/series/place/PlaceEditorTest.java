/*
 * Checks that a place created from the place pane keeps its text pages and its background image
 * across a save and a reopen. The image is attached by writing a PNG into the series attach folder
 * and setting its name on the model through PlaceDAO before the editor opens. After the two text
 * pages are typed and saved, a fresh DAO load checks the stored values, and a second editor checks
 * that the background page shows both the file name and the picture.
 */
package co.weldebex.editor.series.place;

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
import co.weldebex.dao.series.place.PlaceDAO;
import co.weldebex.dao.series.place.PlaceModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.series.place.PlacePane;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import javafx.scene.Node;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import utility.node.editor.EditorArgs;
import utility.node.editor.IWindow;

class PlaceEditorTest {

	@BeforeAll
	static void fx() {
		FxTestSupport.startFx();
	}

	@Test
	void savedPlaceReopensWithItsValuesAndBackgroundImage() throws Exception {
		Path series = workspace("Saga").resolve("Saga");
		mainWindow();
		PlacePane pane = onFx(() -> new PlacePane("Saga"));
		runFx(() -> ResourceManager.getInstance().changeCenterContent(pane));
		fireLater(imageButton(pane, "page_add"));
		answer(waitDialog("新しい場所を作成します"), "Great hall");
		// The new place's file name is the first comma-separated field on the first line of
		// place.tree.
		String file = Files.readAllLines(series.resolve("place/place.tree")).get(0).split(",")[0];
		// a background image attached in an earlier session (the image button opens a native file chooser)
		ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", series.resolve("attach/hall.png").toFile());
		// Saving the model before the editor opens means the editor starts from a file that
		// already names hall.png.
		PlaceDAO dao = new PlaceDAO("Saga", file);
		PlaceModel model = dao.loadData();
		model.setImageFileName("hall.png");
		dao.saveData(model);

		// Kept so that the reopen below targets the same place file.
		EditorArgs args = new EditorArgs(PlaceEditor.ID, "Saga", file);
		IWindow editor = openEditor(args);
		type(page(editor, "概要"), ".text-area", 0, "Where the king feasts");
		type(page(editor, "特徴・役割"), ".text-area", 0, "Long tables");
		assertTrue(onFx(editor::doSave));
		closeLater(editor);
		assertFalse(onFx(editor.getStage()::isShowing));

		forget(series.resolve("place").resolve(file));
		PlaceModel saved = new PlaceDAO("Saga", file).loadData();
		assertEquals("Where the king feasts", saved.getDescription());
		assertEquals("Long tables", saved.getPeculiarity());
		assertEquals("hall.png", saved.getImageFileName());
		IWindow reopened = openEditor(args);
		Node background = page(reopened, "背景画像");
		assertEquals("hall.png", onFx(() -> ((TextField) background.lookup(".text-field")).getText()));
		// 300 is the width of the BufferedImage written above, so this shows that the attached
		// picture itself was loaded and not only its name.
		assertEquals(300.0, onFx(() -> ((ImageView) background.lookup(".image-view")).getImage().getWidth()));
		runFx(reopened::close);
	}
}
