/*
 * Edits a city's military notes in two text areas, one for force and one for war, stacked in a
 * single column. load copies both texts from a CityModel and keeps that model; save writes the
 * texts back into it, so load must run before save. Pressing Tab in either area moves focus to the
 * other one instead of inserting a tab.
 */
package co.weldebex.editor.series.city;

import co.weldebex.dao.series.city.CityModel;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.TextArea;
import javafx.scene.input.KeyCode;

import utility.node.common.CustomTitlePane;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;
import utility.node.layout.OneColumnLayout;

public class CityMilitaryPage extends EditorPage {

	private CityModel cityModel;
	private TextArea forceTextArea;
	private TextArea warTextArea;

	public CityMilitaryPage(IWindow dirtyListener) {
		super(dirtyListener);
	}

	@Override
	public Node initial() {
		OneColumnLayout layout = new OneColumnLayout();
		
		CustomTitlePane forcePane = new CustomTitlePane("軍事力");
		layout.addContent(forcePane);
		forcePane.setDescription("この都市の軍事力はどうなっていますか？");
		// テキストエリア
		forceTextArea = forcePane.createTextArea();
		// Consuming the Tab press keeps the tab out of the text; Platform.runLater delays the
		// focus change until after the current key event.
		forceTextArea.setOnKeyPressed(event -> {
			if (event.getCode() == KeyCode.TAB) {
				Platform.runLater(() -> warTextArea.requestFocus());
				event.consume();
			}
		});

		CustomTitlePane warPane = new CustomTitlePane("戦争");
		layout.addContent(warPane);
		warPane.setDescription("この都市は戦争状態にありますか？");
		// テキストエリア
		warTextArea = warPane.createTextArea();
		warTextArea.setOnKeyPressed(event -> {
			if (event.getCode() == KeyCode.TAB) {
				Platform.runLater(() -> forceTextArea.requestFocus());
				event.consume();
			}
		});
		
		return layout;
	}

	@Override
	public void setDirtyListener() {
		// Every change to either text calls fireDirty.
		forceTextArea.textProperty().addListener((observable, oldValue, newValue) -> {
			fireDirty();
		});
		warTextArea.textProperty().addListener((observable, oldValue, newValue) -> {
			fireDirty();
		});
	}

	/**
	 * 読み込み
	 */
	public void load(CityModel cityModel) {
		// Disabled while the loaded texts replace the old ones, then enabled again.
		super.setEnable(false);
		
		this.cityModel = cityModel;
		forceTextArea.setText(cityModel.getForce());
		warTextArea.setText(cityModel.getWar());
		
		super.setEnable(true);
	}

	/**
	 * 編集の確定
	 */
	public void save() {
		cityModel.setForce(forceTextArea.getText());
		cityModel.setWar(warTextArea.getText());
	}
}
