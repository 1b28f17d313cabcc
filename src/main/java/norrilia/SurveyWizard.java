/*
 * Three-page survey dialog that shows one WizardPage at a time in this StackPane and records
 * answers in the shared SurveyData instance. nextPage asks the current page for a target id and
 * otherwise moves to the next index, pushing the page it leaves onto a history stack. priorPage
 * pops that stack, so going back follows the route actually taken. finish prints the answers and
 * closes the owner stage, and cancel closes it without printing.
 */
package norrilia;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextArea;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * アンケートのウィザード：不満の有無、不満の内容、お礼の順にページを進め、回答をSurveyDataに保持する
 */
class SurveyWizard extends StackPane {

	private final Stage owner;
	private final List<WizardPage> pages = new ArrayList<>();
	/**
	 * Holds the index of each page left through nextPage; an empty stack is what disables
	 * Previous.
	 */
	private final Stack<Integer> history = new Stack<>();
	private int curPageIdx = -1;

	SurveyWizard(Stage owner) {
		this.owner = owner;
		pages.add(new ComplaintsPage());
		pages.add(new MoreInformationPage());
		pages.add(new ThanksPage());
		navTo(0);
	}

	boolean hasNextPage() {
		return curPageIdx < pages.size() - 1;
	}

	boolean hasPriorPage() {
		return !history.isEmpty();
	}

	void nextPage() {
		String id = pages.get(curPageIdx).nextPageId();
		if (id != null) {
			// Example: choosing No on the first page returns the id Thanks, so the loop jumps to
			// the page with that id and skips index 1; an id that matches no page falls through to
			// the sequential step.
			for (int i = 0; i < pages.size(); i++) {
				if (id.equals(pages.get(i).getId())) {
					history.push(curPageIdx);
					navTo(i);
					return;
				}
			}
		}
		if (hasNextPage()) {
			history.push(curPageIdx);
			navTo(curPageIdx + 1);
		}
	}

	void priorPage() {
		if (hasPriorPage()) {
			navTo(history.pop());
		}
	}

	private void navTo(int index) {
		curPageIdx = index;
		// The page must become a child first because manageButtons reaches the wizard through
		// getParent.
		getChildren().setAll(pages.get(index));
		pages.get(index).manageButtons();
	}

	void finish() {
		System.out.println("Had complaints? " + SurveyData.instance.hasComplaints.get());
		if (SurveyData.instance.hasComplaints.get()) {
			System.out.println("Complaints: " + SurveyData.instance.complaints.get());
		}
		owner.close();
	}

	void cancel() {
		owner.close();
	}

	/** 不満の有無を尋ねるページ */
	private static class ComplaintsPage extends WizardPage {
		private RadioButton yes;
		private RadioButton no;

		ComplaintsPage() {
			super("Complaints");
			finishButton.setDisable(true);
		}

		@Override
		Parent getContent() {
			ToggleGroup group = new ToggleGroup();
			yes = new RadioButton("Yes");
			no = new RadioButton("No");
			yes.setToggleGroup(group);
			no.setToggleGroup(group);
			group.selectedToggleProperty().addListener((o, oldValue, newValue) -> {
				// Only a Yes selection sets hasComplaints; No or a cleared selection stores false.
				SurveyData.instance.hasComplaints.set(newValue == yes);
				nextButton.setDisable(newValue == null);
			});
			return new VBox(5, new Label("Do you have any complaints?"), yes, no);
		}

		@Override
		String nextPageId() {
			return no.isSelected() ? "Thanks" : null;
		}

		@Override
		void manageButtons() {
			super.manageButtons();
			// Runs after the base update so that Next stays disabled until Yes or No is chosen,
			// even though a next page exists.
			nextButton.setDisable(!yes.isSelected() && !no.isSelected());
		}
	}

	/** 不満の内容を入力するページ */
	private static class MoreInformationPage extends WizardPage {
		MoreInformationPage() {
			super("More Info");
			finishButton.setDisable(true);
		}

		@Override
		Parent getContent() {
			TextArea text = new TextArea();
			text.textProperty().bindBidirectional(SurveyData.instance.complaints);
			return new VBox(5, new Label("Please enter your complaints."), text);
		}
	}
}
