/*
 * Edits four text fields of a ConceptModel: similar work, similar points, differing points and
 * appeal, each in its own titled text area. load copies the model's four strings into the areas
 * and keeps the model; save writes the current texts back into that same object. setDirtyListener
 * makes any text change fire dirty. Pressing Tab moves focus around the four areas in a fixed
 * cycle instead of typing a tab character.
 */
package co.weldebex.editor.series.concept;

import co.weldebex.dao.series.concept.ConceptModel;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;
import javafx.scene.control.TextArea;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import utility.node.common.CustomTitlePane;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;
import utility.node.layout.OneColumnLayout;

public class ConceptConflictPage extends EditorPage
{
	/**
	 * Kept from load so that save writes into the same object; save before load has no model to
	 * write into.
	 */
	private ConceptModel conceptModel;
	private TextArea imitationTextArea;
	private TextArea similarPointTextArea;
	private TextArea differentPointTextArea;
	private TextArea appealPointTextArea;

	public ConceptConflictPage(IWindow window)
	{
		super(window);
	}

	@Override
	public Node initial()
	{
		OneColumnLayout layout = new OneColumnLayout();

		CustomTitlePane pane = new CustomTitlePane("類似作品");
		layout.addContent(pane);
		pane.setDescription("この作品と似た作品はありますか？");
		imitationTextArea = pane.createTextArea();
		// The Tab handler consumes the key so no tab character is inserted, and defers the focus
		// change with Platform.runLater until the current event has finished. similarPointTextArea
		// is still unassigned at this point, but the lambda reads the field only when a key is
		// pressed, which is after initial has finished.
		imitationTextArea.setOnKeyPressed((KeyEvent event) ->
		{
			if (event.getCode() == KeyCode.TAB)
			{
				Platform.runLater(() -> similarPointTextArea.requestFocus());
				event.consume();
			}
		});

		pane = new CustomTitlePane("類似点");
		layout.addContent(pane);
		pane.setDescription("類似作品と何が似ていますか？");
		similarPointTextArea = pane.createTextArea();
		similarPointTextArea.setOnKeyPressed((KeyEvent event) ->
		{
			if (event.getCode() == KeyCode.TAB)
			{
				Platform.runLater(() -> differentPointTextArea.requestFocus());
				event.consume();
			}
		});

		pane = new CustomTitlePane("差異点");
		layout.addContent(pane);
		pane.setDescription("類似作品と何が違いますか？");
		differentPointTextArea = pane.createTextArea();
		differentPointTextArea.setOnKeyPressed((KeyEvent event) ->
		{
			if (event.getCode() == KeyCode.TAB)
			{
				Platform.runLater(() -> appealPointTextArea.requestFocus());
				event.consume();
			}
		});

		pane = new CustomTitlePane("魅力");
		layout.addContent(pane);
		pane.setDescription("この作品の魅力は何ですか？");
		appealPointTextArea = pane.createTextArea();
		appealPointTextArea.setOnKeyPressed((KeyEvent event) ->
		{
			if (event.getCode() == KeyCode.TAB)
			{
				// The last area sends focus back to the first, closing the cycle imitation,
				// similar, different, appeal.
				Platform.runLater(() -> imitationTextArea.requestFocus());
				event.consume();
			}
		});

		return layout;
	}

	@Override
	public void setDirtyListener()
	{
		// The editor attaches these listeners after the first load, so the saved text does not
		// count as a change; any later load, such as an import, does fire dirty.
		imitationTextArea.textProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> fireDirty());
		similarPointTextArea.textProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> fireDirty());
		differentPointTextArea.textProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> fireDirty());
		appealPointTextArea.textProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> fireDirty());
	}

	public void load(ConceptModel conceptModel)
	{
		setEnable(false);

		this.conceptModel = conceptModel;
		imitationTextArea.setText(conceptModel.getImitation());
		similarPointTextArea.setText(conceptModel.getSimilarPoint());
		differentPointTextArea.setText(conceptModel.getDifferentPoint());
		appealPointTextArea.setText(conceptModel.getAppealPoint());

		setEnable(true);
	}

	public void save()
	{
		// Texts are copied as they are, including empty strings, so clearing an area clears the
		// model field.
		conceptModel.setImitation(imitationTextArea.getText());
		conceptModel.setSimilarPoint(similarPointTextArea.getText());
		conceptModel.setDifferentPoint(differentPointTextArea.getText());
		conceptModel.setAppealPoint(appealPointTextArea.getText());
	}
}
