/*
 * Starts a JavaFX application whose primary window shows a SurveyWizard.
 */
package norrilia;

import javafx.application.Application;
import javafx.scene.Scene;
import javafx.stage.Stage;

public class Survey extends Application {

	public static void main(String[] args) throws Exception {
		launch(args);
	}

	@Override
	public void start(Stage primaryStage) throws Exception {
		// The wizard is given the same stage whose scene it becomes the root of.
		SurveyWizard wizard = new SurveyWizard(primaryStage);
		Scene scene = new Scene(wizard, 400, 250);
		primaryStage.setScene(scene);
		primaryStage.show();
	}

}
