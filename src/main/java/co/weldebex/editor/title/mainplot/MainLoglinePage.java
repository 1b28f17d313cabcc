/*
 * Builds a form page for a plot's logline, goal and drama text, and copies those values between
 * the form and a MainPlotModel. initial creates three single-line fields and two text areas, and
 * it must run before setDirtyListener, load or save, because all three use those controls. load
 * keeps the model and fills the controls from it. save writes the control text back into that same
 * model, so save needs an earlier load. Once setDirtyListener has run, any text change calls
 * fireDirty.
 */
package co.weldebex.editor.title.mainplot;

import co.weldebex.dao.title.mainplot.MainPlotModel;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import utility.node.common.CustomTitlePane;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;
import utility.node.layout.OneColumnLayout;

public class MainLoglinePage extends EditorPage {

	/**
	 * Holds the model passed to the latest load call, and save writes into it; it stays null until
	 * load runs, so calling save first throws NullPointerException.
	 */
	private MainPlotModel mainPlotModel;

	private TextField whoField;
	private TextField whatField;
	private TextField endingField;
	private TextArea goalTextArea;
	private TextArea dramaTextArea;

	public MainLoglinePage(IWindow window) {
		super(window);
	}

	@Override
	public Node initial() {

		OneColumnLayout root = new OneColumnLayout();

		// The titled panes are added to the one-column root in the order logline, goal, drama,
		// which sets their top-to-bottom order on the page.
		CustomTitlePane loglineTitlePane = new CustomTitlePane("ログライン");
		root.addContent(loglineTitlePane);
		loglineTitlePane.setDescription("「誰が」「何をして」「どうなる」を３行で表現してください");

		VBox loglineBox = new VBox();
		loglineTitlePane.setContent(loglineBox);
		loglineBox.setPadding(new Insets(5, 10, 5, 10));
		loglineBox.setSpacing(5.0);
		{
			// All three rows follow one pattern: a label with a fixed preferred width of 65 keeps
			// the fields lined up, and the field gets Priority.ALWAYS so it takes all leftover row
			// width.
			HBox whoBox = new HBox();
			loglineBox.getChildren().add(whoBox);
			whoBox.setPrefWidth(Double.MAX_VALUE);
			whoBox.setAlignment(Pos.CENTER);
			whoBox.setSpacing(10.0);
			{
				Label label = new Label("誰が：");
				whoBox.getChildren().add(label);
				label.setPrefWidth(65.0);

				whoField = new TextField();
				whoBox.getChildren().add(whoField);
				HBox.setHgrow(whoField, Priority.ALWAYS);
			}
			HBox whatBox = new HBox();
			loglineBox.getChildren().add(whatBox);
			whatBox.setPrefWidth(Double.MAX_VALUE);
			whatBox.setAlignment(Pos.CENTER);
			whatBox.setSpacing(10.0);
			{
				Label label = new Label("何をして：");
				whatBox.getChildren().add(label);
				label.setPrefWidth(65.0);

				whatField = new TextField();
				whatBox.getChildren().add(whatField);
				HBox.setHgrow(whatField, Priority.ALWAYS);
			}

			HBox endingBox = new HBox();
			loglineBox.getChildren().add(endingBox);
			endingBox.setPrefWidth(Double.MAX_VALUE);
			endingBox.setAlignment(Pos.CENTER);
			endingBox.setSpacing(10.0);
			{
				Label label = new Label("どうなる：");
				endingBox.getChildren().add(label);
				label.setPrefWidth(65.0);

				endingField = new TextField();
				endingBox.getChildren().add(endingField);
				HBox.setHgrow(endingField, Priority.ALWAYS);
			}
		}

		CustomTitlePane goalTitlePane = new CustomTitlePane("ゴール");
		root.addContent(goalTitlePane);
		goalTitlePane.setDescription("このシリーズプロットのゴールは何ですか？");

		// createTextArea returns the text area it builds inside this pane; keeping it in a field
		// is what lets load, save and the dirty listener reach it.
		goalTextArea = goalTitlePane.createTextArea();

		CustomTitlePane dramaTitlePane = new CustomTitlePane("ドラマ");
		root.addContent(dramaTitlePane);
		dramaTitlePane.setDescription("このエピソードの中心となるドラマは何ですか？");

		dramaTextArea = dramaTitlePane.createTextArea();

		return root;
	}

	@Override
	public void setDirtyListener() {
		// Every change to any of the five texts, whether typed or set by load, calls fireDirty;
		// this must run after initial, since before that the controls are null.
		whoField.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
		whatField.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
		endingField.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
		goalTextArea.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
		dramaTextArea.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
	}

	public void load(MainPlotModel mainPlotModel) {

		// The controls are filled between setEnable(false) and setEnable(true); each setText
		// changes a text property and so runs any listener added in setDirtyListener.
		setEnable(false);

		this.mainPlotModel = mainPlotModel;
		whoField.setText(mainPlotModel.getWho());
		whatField.setText(mainPlotModel.getWhat());
		endingField.setText(mainPlotModel.getEnding());
		goalTextArea.setText(mainPlotModel.getGoal());
		dramaTextArea.setText(mainPlotModel.getDramaText());

		setEnable(true);
	}

	public void save() {

		// Copies the current text of every control into the model kept by load; values are written
		// as they stand, with no trimming or checks.
		mainPlotModel.setWho(whoField.getText());
		mainPlotModel.setWhat(whatField.getText());
		mainPlotModel.setEnding(endingField.getText());
		mainPlotModel.setGoal(goalTextArea.getText());
		mainPlotModel.setDramaText(dramaTextArea.getText());

	}

}
