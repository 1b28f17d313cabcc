/*
 * Shows a word-wrapping TextArea inside a StackPane and grows its height to fit the text, so all
 * of it shows without scrolling, and tells an IWindow when the text changes. Every text change
 * reruns the height calculation, but fireDirty is only called once setText has completed at least
 * once.
 */
package utility.node.common;

import javafx.geometry.Pos;
import javafx.scene.control.TextArea;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;

import utility.node.editor.IWindow;

public class ScrollFreeTextArea extends StackPane {

	protected IWindow dirtyListener;

	private TextArea textArea;

	private final double NEW_LINE_HEIGHT = 17;

	private final double TOP_PADDING = 10;

	private final double BOTTOM_PADDING = 10;

	private boolean startFlag = true;

	public ScrollFreeTextArea(IWindow dirtyListener) {
		configure();
		this.dirtyListener = dirtyListener;
	}

	private void configure() {

		setAlignment(Pos.TOP_LEFT);

		textArea = new TextArea();
		textArea.setWrapText(true);

		textArea.textProperty().addListener((obs, oldText, newText) -> {
			layoutForNewLine(textArea.getText());
			if(!startFlag) {
				dirtyListener.fireDirty();
			}
		});

		this.getChildren().addAll(textArea);
	}

	private void layoutForNewLine(String newText) {
		Text text = new Text();
		text.setWrappingWidth(1020.0d);
		text.setText(newText);
		// Rows are the wrapped text height divided by 16, truncated, plus one; e.g. a 48-pixel
		// block gives 3 + 1 = 4 rows and a height of 17 * 4 + 10 + 10 = 88.
		int textHeight = (int) (text.getLayoutBounds().getHeight() / (NEW_LINE_HEIGHT - 1)) + 1;
		textArea.setPrefHeight(NEW_LINE_HEIGHT * textHeight + TOP_PADDING + BOTTOM_PADDING);
		textArea.setMinHeight(NEW_LINE_HEIGHT * textHeight + TOP_PADDING + BOTTOM_PADDING);
	}

	public TextArea getTextArea() {
		return textArea;
	}

	public void setText(String text) {
		layoutForNewLine(text);
		textArea.setText(text);
		// Cleared only after the text is set, so the first load is not reported as dirty, but
		// every later change is.
		startFlag = false;
	}

	private int getLinesCount(String text) {
		int result = 0;
		char[] cs = text.toCharArray();
		for(int i=0; i<cs.length; i++) {
			if(cs[i] == '\n') {
				result++;
			}
		}
		return result;
	}

	public String getText() {
		return textArea.getText();
	}
}
