/*
 * Edits one free-text description of a character's features and marks the window dirty on every
 * change to it. load() copies the text in, ignoring a null model, and getModel() returns a new
 * CharOverModel under a fixed uuid.
 */
package co.weldebex.editor.series.character.pane;

import co.weldebex.dao.series.character.CharOverModel;

import javafx.scene.control.TextArea;

import utility.node.common.CustomTitlePane;
import utility.node.editor.IWindow;
import utility.node.layout.OneColumnLayout;

/**
 * 全体 の編集
 */
public class CharOverPane extends OneColumnLayout {

	// 開発メモ：ここに編集部品を追加したら、setEditable, load, getModelにも追加する
	private TextArea overViewTextArea;

	public CharOverPane(IWindow dirtyListener) {
		// 特徴
		CustomTitlePane charOverPane = new CustomTitlePane("特徴");
		this.addContent(charOverPane);
		charOverPane.setDescription("このキャラクターの特徴は？");
		overViewTextArea = charOverPane.createTextArea();
		// The listener also fires for the setText in load(), so loading counts as a change.
		overViewTextArea.textProperty()
				.addListener((observer, oldValue, newValue) -> {
					dirtyListener.fireDirty();
				});
	}

	/**
	 * 編集許可
	 * @param flag
	 */
	public void setEditable(boolean flag) {
		if (flag) {
			overViewTextArea.setEditable(true);
		} else {
			overViewTextArea.setEditable(false);
		}
	}

	/**
	 * ロード
	 * @param model
	 */
	public void load(CharOverModel model) {
		if (model != null) {
			overViewTextArea.setText(model.getCharover());
		}
	}

	/**
	 * モデルを取得する
	 * @return
	 */
	public CharOverModel getModel() {
		CharOverModel model = new CharOverModel();
		model.setUuid("charOverModel");
		// The text area's current text is copied as it is, with no trimming.
		model.setCharover(overViewTextArea.getText());

		return model;
	}
}
