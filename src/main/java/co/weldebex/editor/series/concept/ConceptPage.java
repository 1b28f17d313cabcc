/*
 * Builds a page of three titled text areas, each answering one question about the concept. Tab
 * moves focus through them in order and wraps from the last back to the first. load copies the
 * model's originality, newness and remembrance text into the areas and keeps the model, and save
 * writes the area text back into it. initial must run before setDirtyListener, load or save, and
 * load must run before save.
 */
package co.weldebex.editor.series.concept;

import co.weldebex.dao.series.concept.ConceptModel;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.TextArea;
import javafx.scene.input.KeyCode;

import utility.node.common.CustomTitlePane;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;
import utility.node.layout.OneColumnLayout;

public class ConceptPage extends EditorPage {

	private ConceptModel conceptModel;
	private TextArea originalityTextArea;
	private TextArea newnessTextArea;
	private TextArea remembranceTextArea;

	public ConceptPage(IWindow w) {
		super(w);
	}

	@Override
	public Node initial() {

		OneColumnLayout layout = new OneColumnLayout();
		CustomTitlePane ip = new CustomTitlePane("独創的な点");
		layout.addContent(ip);
		ip.setDescription("この作品の独創的な点は何ですか？");
		originalityTextArea = ip.createTextArea();
		// Tab moves on to the next area instead of inserting a tab character; runLater defers the
		// focus request until the current key event has been handled.
		originalityTextArea.setOnKeyPressed(e -> {
			if (e.getCode() == KeyCode.TAB) {
				Platform.runLater(() -> newnessTextArea.requestFocus());
				e.consume();
			}
		});

		CustomTitlePane np = new CustomTitlePane("目新しい点");
		layout.addContent(np);
		np.setDescription("この作品は何が目新しいですか？");
		newnessTextArea = np.createTextArea();
		newnessTextArea.setOnKeyPressed(e -> {
			if (e.getCode() == KeyCode.TAB) {
				Platform.runLater(() -> remembranceTextArea.requestFocus());
				e.consume();
			}
		});

		CustomTitlePane cp = new CustomTitlePane("身近に感じられる点");
		layout.addContent(cp);
		cp.setDescription("この作品で身近に感じられる点は何ですか？");
		remembranceTextArea = cp.createTextArea();
		remembranceTextArea.setOnKeyPressed(e -> {
			if (e.getCode() == KeyCode.TAB) {
				// The last area wraps back to the first, so Tab cycles through all three areas.
				Platform.runLater(() -> originalityTextArea.requestFocus());
				e.consume();
			}
		});

		return layout;
	}

	@Override
	public void setDirtyListener() {
		// A text change in any of the three areas calls fireDirty, including the changes load
		// makes through setText.
		originalityTextArea.textProperty().addListener((v, ov, nv) -> fireDirty());
		newnessTextArea.textProperty().addListener((v, ov, nv) -> fireDirty());
		remembranceTextArea.textProperty().addListener((v, ov, nv) -> fireDirty());
	}

	public void load(ConceptModel cm) {
		// The areas are filled between setEnable(false) and setEnable(true), and the model is kept
		// as the target for save.
		setEnable(false);
		this.conceptModel = cm;
		this.originalityTextArea.setText(cm.getOriginality());
		this.newnessTextArea.setText(cm.getNewness());
		this.remembranceTextArea.setText(cm.getRemembrance());
		setEnable(true);
	}

	/**
	 * Writes the current text of all three areas into the model from the last load; calling it
	 * before any load dereferences null.
	 */
	public void save() {
		this.conceptModel.setOriginality(originalityTextArea.getText());
		this.conceptModel.setNewness(newnessTextArea.getText());
		this.conceptModel.setRemembrance(remembranceTextArea.getText());
	}

}
