/*
 * Shows a small empty window, then three modal dialogs in turn: an alert with nine buttons, a
 * choice dialog and a text input dialog. Each showAndWait blocks until its dialog closes, and each
 * result is printed to standard output, with a fallback when no value comes back.
 */
package norrilia;

import java.util.ArrayList;
import java.util.Optional;

import javafx.application.Application;
import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ChoiceDialog;
import javafx.scene.control.TextInputDialog;
import javafx.stage.Stage;

public class TestDialog extends Application {

	public static void main(String[] args) {
		launch(args);

	}

	@Override
	public void start(Stage primaryStage) throws Exception {

		Group root = null;
		root = new Group();

		primaryStage.setScene(new Scene(root, 200, 100));

		primaryStage.show();

		Alert alert = new Alert(Alert.AlertType.NONE, "", ButtonType.OK, ButtonType.YES, ButtonType.NO, ButtonType.NEXT,
				ButtonType.PREVIOUS, ButtonType.FINISH, ButtonType.APPLY, ButtonType.CANCEL, ButtonType.CLOSE);
		alert.setTitle("ダイアログのタイトル");
		alert.getDialogPane().setHeaderText("ダイアログ・ヘッダー");
		alert.getDialogPane().setContentText("ダイアログの内容");
		// ダイアログ表示
		Optional<ButtonType> optional = alert.showAndWait();

		// An empty result falls back to CANCEL, so the printout cannot tell this apart from
		// pressing Cancel.
		ButtonType result = optional.orElse(ButtonType.CANCEL);
		// 取得したボタン値出力
		System.out.println(result.toString());


        ArrayList<String> choices = new ArrayList<>();
        choices.add("select 1");
        choices.add("select 2");
        choices.add("select 3");

        // The first choice is preselected, so pressing OK without changing it returns "select 1".
        ChoiceDialog<String> dialog2 = new ChoiceDialog<String>(choices.get(0), choices);
        Optional<String> optional2 = dialog2.showAndWait();
        // Cancelling yields an empty Optional, which prints as an empty line.
        String result2 = optional2.orElse("");
        System.out.println(result2);


        TextInputDialog dialog3 = new TextInputDialog("default");
        Optional<String> optional3 = dialog3.showAndWait();
        String result3 = optional3.orElse("");
		System.out.println(result3);

	}

}
