/*
 * Edits three free-text descriptions of the world's nature: climate, terrain and natural
 * resources. load copies the three model fields into the text areas, and save copies the areas
 * back into the model instance that load last received. Tab cycles the focus climate, terrain,
 * resources and back to climate instead of typing a tab character.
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

public class WorldNaturePage extends EditorPage {
    // 模型
    private WorldModel worldModel;
    // 组件
    private TextArea climateTextArea;
    private TextArea terrainTextArea;
    private TextArea resourcesTextArea;

    public WorldNaturePage(IWindow dirtyListener) {
        super(dirtyListener);
    }

    @Override
    public Node initial() {
        OneColumnLayout layout = new OneColumnLayout();

        CustomTitlePane climateTitlePane = new CustomTitlePane("気候");
        layout.addContent(climateTitlePane);
        climateTitlePane.setDescription("この世界の気候、影響ある動植物は？");
        climateTextArea = climateTitlePane.createTextArea();
        // Consuming the Tab event stops the text area from handling the key itself. Moving the
        // focus through runLater defers it until after the current key event has been handled.
        climateTextArea.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> {
                    terrainTextArea.requestFocus();
                });
                event.consume();
            }
        });

        CustomTitlePane terrainTitlePane = new CustomTitlePane("地形");
        layout.addContent(terrainTitlePane);
        terrainTitlePane.setDescription("この世界の地形、地質、水は？");
        terrainTextArea = terrainTitlePane.createTextArea();
        // Same Tab handling, leading from terrain to resources.
        terrainTextArea.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> {
                    resourcesTextArea.requestFocus();
                });
                event.consume();
            }
        });

        CustomTitlePane resourcesTitlePane = new CustomTitlePane("天然資源");
        layout.addContent(resourcesTitlePane);
        resourcesTitlePane.setDescription("この世界にある食料や鉱物などの天然資源は？");
        resourcesTextArea = resourcesTitlePane.createTextArea();
        // From the last area, Tab wraps around to the climate area, closing the cycle.
        resourcesTextArea.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> {
                    climateTextArea.requestFocus();
                });
                event.consume();
            }
        });
        return layout;
    }

    @Override
    public void setDirtyListener() {
        // Each text change in any of the three areas marks the window dirty.
        climateTextArea.textProperty().addListener((ob, ov, nv) -> fireDirty());
        terrainTextArea.textProperty().addListener((ob, ov, nv) -> fireDirty());
        resourcesTextArea.textProperty().addListener((ob, ov, nv) -> fireDirty());
    }

    public void load(WorldModel model) {
        // setEnable(false) and setEnable(true) bracket the three refills from the model.
        setEnable(false);
        worldModel = model;
        climateTextArea.setText(model.getClimateTextArea());
        terrainTextArea.setText(model.getTerrainTextArea());
        resourcesTextArea.setText(model.getResourcesTextArea());
        setEnable(true);
    }

    public void save() {
        // save writes into the model held from the last load, so load must have run first or
        // worldModel is still null.
        worldModel.setClimateTextArea(climateTextArea.getText());
        worldModel.setTerrainTextArea(terrainTextArea.getText());
        worldModel.setResourcesTextArea(resourcesTextArea.getText());
    }
}
