/*
 * Lets the user edit three free-text answers about a city's economy, namely industry,
 * infrastructure and trade, laid out as one column of titled panes. initial must run before
 * setDirtyListener, load and save, because those methods use the text areas it creates. load fills
 * the areas from the model and stores the model, and save writes the three texts back into that
 * stored model.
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

public class CityEconomyPage extends EditorPage{
	/**
	 * Stored by load so that save writes back into the same model; save relies on a load having
	 * happened before it.
	 */
	private CityModel cityModel;
	private TextArea industryTextArea;
	private TextArea infraTextArea;
	private TextArea tradeTextArea;

	public CityEconomyPage(IWindow window) {
		super(window);
	}

	@Override
	public Node initial() {
		// 1列のレイアウトを確保
		OneColumnLayout layout = new OneColumnLayout();

		// 経済状態
		CustomTitlePane pane = new CustomTitlePane("経済");
		layout.addContent(pane);
		pane.setDescription("この都市で発達している産業や技術、経済状態は？");
		industryTextArea = pane.createTextArea();
		// Tab is consumed so that no tab character is inserted, and focus moves in
		// Platform.runLater after the event. The three areas cycle from industry to
		// infrastructure, from infrastructure to trade, and from trade back to industry.
		industryTextArea.setOnKeyPressed((KeyEvent event) -> {
			if (event.getCode() == KeyCode.TAB) {
				Platform.runLater(() -> {
					infraTextArea.requestFocus();
				});
				event.consume();
			}
		});

		// 社会インフラ
		CustomTitlePane pane1 = new CustomTitlePane("社会インフラ");
		layout.addContent(pane1);
		pane1.setDescription("この都市の社会インフラ（交通・通信・上下水道・エネルギー）は？");
		infraTextArea = pane1.createTextArea();
		infraTextArea.setOnKeyPressed((KeyEvent event) -> {
			if (event.getCode() == KeyCode.TAB) {
				Platform.runLater(() -> {
					tradeTextArea.requestFocus();
				});
				event.consume();
			}
		});

		// 交易
		CustomTitlePane pane2 = new CustomTitlePane("交易");
		layout.addContent(pane2);
		pane2.setDescription("この都市の外部との交易は？");
		tradeTextArea = pane2.createTextArea();
		tradeTextArea.setOnKeyPressed((KeyEvent event) -> {
			if (event.getCode() == KeyCode.TAB) {
				Platform.runLater(() -> {
					industryTextArea.requestFocus();
				});
				event.consume();
			}
		});

		return layout;
	}

	@Override
	public void setDirtyListener() {
		// Each text change in any of the three areas calls fireDirty once, including the text that
		// load sets between setEnable(false) and setEnable(true).
		industryTextArea.textProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
			fireDirty();
		});
		infraTextArea.textProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
			fireDirty();
		});
		tradeTextArea.textProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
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
		industryTextArea.setText(cityModel.getIndustryTextArea());
		infraTextArea.setText(cityModel.getInfraTextArea());
		tradeTextArea.setText(cityModel.getTradeTextArea());
		setEnable(true);
	}

	/**
	 * 都市を保存する
	 */
	public void save() {
		// Writes the three texts back into the stored model using the same field pairing that load
		// used to read them.
		cityModel.setIndustryTextArea(industryTextArea.getText());
		cityModel.setInfraTextArea(infraTextArea.getText());
		cityModel.setTradeTextArea(tradeTextArea.getText());
	}

}
