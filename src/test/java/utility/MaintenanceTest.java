/*
 * Fills the series' attach folder with one file registered through FileManager and one file copied
 * in directly, then runs the first item of the second menu in the FantasiaMenu bar. After the
 * confirmation dialog is answered, the registered file and manage.atch remain and the unregistered
 * file is gone.
 */
package utility;

import static co.weldebex.FxTestSupport.answer;
import static co.weldebex.FxTestSupport.onFx;
import static co.weldebex.FxTestSupport.runFx;
import static co.weldebex.FxTestSupport.waitDialog;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.weldebex.FxTestSupport;
import co.weldebex.fantasia.FantasiaMenu;
import co.weldebex.fantasia.FileManager;

import java.nio.file.Files;
import java.nio.file.Path;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.MenuBar;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MaintenanceTest {

	@BeforeAll
	static void fx() {
		FxTestSupport.startFx();
	}

	@Test
	void attachmentsMenuDeletesOnlyFilesNoItemUses() throws Exception {
		Path attach = FxTestSupport.workspace("S1").resolve("S1").resolve("attach");
		// The source file lives in a temporary folder outside the workspace; attachFile copies it
		// into attach under the same name.
		Path used = Files.writeString(Files.createTempDirectory("src").resolve("used.png"), "used");
		// エディタの保存と同じく、添付してコミットする
		runFx(() -> {
			FileManager fileManager = new FileManager("S1");
			fileManager.attachFile(used.toFile());
			fileManager.commitFile();
		});
		// Written straight into attach and never registered through FileManager, so no item refers
		// to it.
		Files.writeString(attach.resolve("unused.png"), "unused");

		MenuBar menuBar = onFx(() -> new FantasiaMenu().createMenu());
		Stage stage = onFx(() -> {
			Stage s = new Stage();
			s.setScene(new Scene(menuBar));
			s.show();
			return s;
		});
		// The item is fired with runLater rather than on this thread, so the test can go on to
		// wait for the confirmation dialog the item opens.
		Platform.runLater(() -> menuBar.getMenus().get(1).getItems().get(0).fire());
		answer(waitDialog("添付されていないファイル"), null);
		runFx(stage::hide);

		assertTrue(Files.exists(attach.resolve("used.png")));
		assertTrue(Files.exists(attach.resolve("manage.atch")));
		assertFalse(Files.exists(attach.resolve("unused.png")));
	}
}
