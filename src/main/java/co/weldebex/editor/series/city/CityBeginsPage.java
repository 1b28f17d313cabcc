/*
 * Lets the user edit three free-text answers about a city, namely how it began, how it ended and
 * its lore, laid out as one column of titled panes. initial creates the three text areas.
 * setDirtyListener, load and save all use those areas, so initial must run first. load copies the
 * model's texts into the areas and keeps the model, and save later writes the edited texts back
 * into that same model.
 */
package co.weldebex.editor.series.city;

import co.weldebex.dao.series.city.CityModel;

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

public class CityBeginsPage extends EditorPage{
	/**
	 * Stored by load and written by save, so save needs a load before it or it has no model to
	 * write into.
	 */
	private CityModel cityModel;
	private TextArea beginsTextArea;
	private TextArea endTextArea;
	private TextArea loreTextArea;

	public CityBeginsPage(IWindow window) {
		super(window);
	}

	@Override
	public Node initial() {
		// 1列のレイアウトを確保
		OneColumnLayout layout = new OneColumnLayout();

		// 始まりを設定
		CustomTitlePane pane = new CustomTitlePane("始まり");
		layout.addContent(pane);
		pane.setDescription("この都市はどのように始まりましたか？");
		beginsTextArea = pane.createTextArea();
		// The Tab key is consumed so the area does not insert a tab character, and focus moves in
		// Platform.runLater so it changes after the current key event finishes. The three handlers
		// form a cycle: begins to end, end to lore, and lore back to begins.
		beginsTextArea.setOnKeyPressed((KeyEvent event) -> {
			if (event.getCode() == KeyCode.TAB) {
				Platform.runLater(() -> {
					endTextArea.requestFocus();
				});
				event.consume();
			}
		});

		// 終わりを設定
		CustomTitlePane pane1 = new CustomTitlePane("終わり");
		layout.addContent(pane1);
		pane1.setDescription("この都市はどのように終わりましたか？");
		endTextArea = pane1.createTextArea();
		endTextArea.setOnKeyPressed((KeyEvent event) -> {
			if (event.getCode() == KeyCode.TAB) {
				Platform.runLater(() -> {
					loreTextArea.requestFocus();
				});
				event.consume();
			}
		});

		// 伝承を設定
		CustomTitlePane pane2 = new CustomTitlePane("伝承");
		layout.addContent(pane2);
		pane2.setDescription("この都市に伝承はありますか？");
		loreTextArea = pane2.createTextArea();
		loreTextArea.setOnKeyPressed((KeyEvent event) -> {
			if (event.getCode() == KeyCode.TAB) {
				Platform.runLater(() -> {
					beginsTextArea.requestFocus();
				});
				event.consume();
			}
		});

		return layout;
	}

	@Override
	public void setDirtyListener() {
		// Each text change in any of the three areas calls fireDirty once. This includes the
		// setText calls that load makes between setEnable(false) and setEnable(true).
		beginsTextArea.textProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
			fireDirty();
		});
		endTextArea.textProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
			fireDirty();
		});
		loreTextArea.textProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
			fireDirty();
		});
	}

	/**
	 * 都市を読み込む
	 * @param cityModel
	 */
	public void load(CityModel cityModel) {
		setEnable(false);
		this.cityModel = cityModel;
		// Values are copied by field name: the model's begins, end and lore texts go into the
		// matching areas, and save writes them back in the same pairing.
		beginsTextArea.setText(cityModel.getBeginsTextArea());
		endTextArea.setText(cityModel.getEndTextArea());
		loreTextArea.setText(cityModel.getLoreTextArea());
		setEnable(true);
	}

	/**
	 * 都市を保存する
	 */
	public void save() {
		cityModel.setBeginsTextArea(beginsTextArea.getText());
		cityModel.setEndTextArea(endTextArea.getText());
		cityModel.setLoreTextArea(loreTextArea.getText());
	}

}
