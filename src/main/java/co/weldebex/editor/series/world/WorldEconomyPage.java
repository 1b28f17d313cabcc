/*
 * Builds an editor page of three free-text sections about a world's economy: industry, social
 * infrastructure and trade, stacked in one column. load copies the three texts out of a WorldModel
 * and keeps a reference to it. save writes the current texts back into that same model, so load
 * must come before save. Tab in each area moves focus to the next area and wraps from trade back
 * to industry, instead of typing a tab character.
 */
package co.weldebex.editor.series.world;

import co.weldebex.dao.series.world.WorldModel;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.TextArea;
import javafx.scene.input.KeyCode;

import utility.node.common.CustomTitlePane;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;
import utility.node.layout.OneColumnLayout;

public class WorldEconomyPage extends EditorPage {

    private WorldModel worldModel;

    private TextArea industryTextArea;
    private TextArea infraTextArea;
    private TextArea tradeTextArea;

    public WorldEconomyPage(IWindow window) {
        super(window);
    }

    @Override
    public Node initial() {
        OneColumnLayout oneColumnLayout = new OneColumnLayout();

        CustomTitlePane industryTitledPane = new CustomTitlePane("経済");
        oneColumnLayout.addContent(industryTitledPane);

        industryTitledPane.setDescription(
                "この世界で発達している産業や技術、経済状態は？");

        // Each area is made by its titled pane's createTextArea. Its Tab press is consumed, and
        // the focus move is deferred with runLater until the key event finishes.
        industryTextArea = industryTitledPane.createTextArea();
        industryTextArea.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> infraTextArea.requestFocus());
                event.consume();
            }
        });

        CustomTitlePane infraTitlePane = new CustomTitlePane("社会インフラ");
        oneColumnLayout.addContent(infraTitlePane);

        infraTitlePane.setDescription(
                "この世界の社会インフラ（交通・通信・上下水道・エネルギー）は？");

        infraTextArea = infraTitlePane.createTextArea();
        infraTextArea.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> tradeTextArea.requestFocus());
                event.consume();
            }
        });

        CustomTitlePane tradeTitledPane = new CustomTitlePane("交易");
        oneColumnLayout.addContent(tradeTitledPane);

        tradeTitledPane.setDescription("この世界の交易は？");

        tradeTextArea = tradeTitledPane.createTextArea();
        tradeTextArea.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.TAB) {
                // Wraps back to the first area, closing the cycle.
                Platform.runLater(() -> industryTextArea.requestFocus());
                event.consume();
            }
        });

        return oneColumnLayout;
    }

    @Override
    public void setDirtyListener() {
        // Any change to the text, including setText calls such as those in load, runs fireDirty.
        industryTextArea.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
        infraTextArea.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
        tradeTextArea.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
    }

    public void load(WorldModel worldModel) {
        // All three texts are set between setEnable(false) and setEnable(true).
        setEnable(false);

        this.worldModel = worldModel;

        industryTextArea.setText(worldModel.getIndustryTextArea());
        infraTextArea.setText(worldModel.getInfraTextArea());
        tradeTextArea.setText(worldModel.getTradeTextArea());

        setEnable(true);
    }

    public void save() {
        // Writes straight into the model kept by load, overwriting its three texts.
        worldModel.setIndustryTextArea(industryTextArea.getText());
        worldModel.setInfraTextArea(infraTextArea.getText());
        worldModel.setTradeTextArea(tradeTextArea.getText());
    }

}
