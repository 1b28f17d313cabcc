/*
 * Builds the menu bar with File, Maintenance and Help menus; Help has no items. Exit routes
 * through the window's close request so that the main window's unsaved-work check runs. The
 * Maintenance item deletes unattached files only after the user confirms with OK.
 */
package co.weldebex.fantasia;

import java.util.Optional;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.stage.Modality;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

import utility.Maintenance;

public class FantasiaMenu {

	public MenuBar createMenu() {

		MenuBar menuBar = new MenuBar();

		Menu fileMenu = new Menu("ファイル");
		MenuItem exitMenuItem = new MenuItem("終了");
		exitMenuItem.setOnAction((event) -> {
			Window window = menuBar.getScene().getWindow();
			// Firing the event rather than exiting directly lets the stage's close-request handler
			// decide whether to exit.
			window.fireEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSE_REQUEST));
		});
		fileMenu.getItems().add(exitMenuItem);

		Menu maintenanceMenu = new Menu("メンテナンス");
		MenuItem maintenanceMenuItem = new MenuItem("添付ファイル");
		maintenanceMenuItem.setOnAction((event) -> {
			Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
			alert.setTitle("メンテナンス");
			alert.setContentText("添付されていないファイルを削除しますが良いですか？");
			alert.initOwner(menuBar.getScene().getWindow());
			alert.initModality(Modality.WINDOW_MODAL);
			Optional<ButtonType> in=alert.showAndWait();
			// Any button other than OK leaves the files untouched.
			if(in.get() == ButtonType.OK) {
				new Maintenance().deleteFile();
			}
		});
		maintenanceMenu.getItems().add(maintenanceMenuItem);

		Menu helpMenu = new Menu("ヘルプ");

		menuBar.getMenus().addAll(fileMenu, maintenanceMenu, helpMenu);

		return menuBar;
	}
}
