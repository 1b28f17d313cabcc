/*
 * Supplies a wizard page titled Thanks whose content is a label centered in a StackPane that grows
 * vertically inside a VBox parent.
 */
package norrilia;

import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

class ThanksPage extends WizardPage {
	public ThanksPage() {
		super("Thanks");
	}

	@Override
	Parent getContent() {
		StackPane sp = new StackPane(new Label("Thanks!"));
		VBox.setVgrow(sp, Priority.ALWAYS);
		return sp;
	}
}
