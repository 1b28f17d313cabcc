/*
 * Base page for SurveyWizard that stacks a title, subclass content, a growing spacer and the
 * Previous, Next, Cancel and Finish buttons, and wires each button to the wizard that currently
 * holds the page.
 */
package norrilia;

import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

/**
 * SurveyWizardの1ページ：タイトル、内容、操作ボタンを縦に並べる
 */
abstract class WizardPage extends VBox {

	Button priorButton = new Button("Previous");
	Button nextButton = new Button("Next");
	Button cancelButton = new Button("Cancel");
	Button finishButton = new Button("Finish");

	WizardPage(String title) {
		setId(title);
		setSpacing(5);
		setStyle("-fx-padding: 10;");
		Region spring = new Region();
		VBox.setVgrow(spring, Priority.ALWAYS);
		HBox buttons = new HBox(5, priorButton, nextButton, cancelButton, finishButton);
		// getContent runs inside this constructor, before subclass field initializers and
		// constructor bodies, so it can rely only on what it creates and on the buttons declared
		// here.
		getChildren().addAll(new Label(title), getContent(), spring, buttons);

		priorButton.setOnAction(e -> getWizard().priorPage());
		nextButton.setOnAction(e -> getWizard().nextPage());
		cancelButton.setOnAction(e -> getWizard().cancel());
		finishButton.setOnAction(e -> getWizard().finish());
	}

	abstract Parent getContent();

	SurveyWizard getWizard() {
		return (SurveyWizard) getParent();
	}

	/** 次に表示するページ（null なら順番どおり） */
	String nextPageId() {
		return null;
	}

	void manageButtons() {
		priorButton.setDisable(!getWizard().hasPriorPage());
		nextButton.setDisable(!getWizard().hasNextPage());
	}
}
