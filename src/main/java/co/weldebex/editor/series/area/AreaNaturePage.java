/*
 * Builds an editor page of three stacked titled text areas for an area's natural traits and moves
 * their text to and from an AreaModel. initial creates the controls and wires the Tab key to cycle
 * focus among them; setDirtyListener, which needs those controls to exist already, makes any text
 * change call fireDirty. load fills the controls from a model and keeps that model, and save later
 * writes the current text back into the same instance.
 */
package co.weldebex.editor.series.area;

import co.weldebex.dao.series.area.AreaModel;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.TextArea;
import javafx.scene.input.KeyCode;

import utility.node.common.CustomTitlePane;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;
import utility.node.layout.OneColumnLayout;

public class AreaNaturePage extends EditorPage {

    /**
     * Assigned only in load, so save must come after load or it dereferences null.
     */
    private AreaModel areaModel;

    private TextArea climateTextArea;
    private TextArea terrainTextArea;
    private TextArea resourcesTextArea;

    public AreaNaturePage(IWindow owner) {
        super(owner);
    }

    @Override
    public Node initial() {
        OneColumnLayout layout = new OneColumnLayout();

        CustomTitlePane climatePane = new CustomTitlePane("気候");
        layout.addContent(climatePane);
        climatePane.setDescription("この地域の気候、影響ある動植物は？");
        climateTextArea = climatePane.createTextArea();
        // Tab is consumed so the TextArea does not insert a tab character, and the focus move is
        // queued with runLater so it runs after this key event is done; the three handlers form
        // the loop climate, terrain, resources, then back to climate.
        climateTextArea.setOnKeyPressed(keyEvent -> {
            if (keyEvent.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> terrainTextArea.requestFocus());
                keyEvent.consume();
            }
        });

        CustomTitlePane terrainPane = new CustomTitlePane("地形");
        layout.addContent(terrainPane);
        terrainPane.setDescription("この地域の地形、地質、水は？");
        terrainTextArea = terrainPane.createTextArea();
        terrainTextArea.setOnKeyPressed(keyEvent -> {
            if (keyEvent.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> resourcesTextArea.requestFocus());
                keyEvent.consume();
            }
        });

        CustomTitlePane resourcesPane = new CustomTitlePane("天然資源");
        layout.addContent(resourcesPane);
        resourcesPane.setDescription("この地域にある食料や鉱物などの天然資源は？");
        resourcesTextArea = resourcesPane.createTextArea();
        resourcesTextArea.setOnKeyPressed(keyEvent -> {
            if (keyEvent.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> climateTextArea.requestFocus());
                keyEvent.consume();
            }
        });

        return layout;
    }

    @Override
    public void setDirtyListener() {
        // Every setText in load also changes textProperty, so these listeners fire while loading
        // as well as on user edits.
        climateTextArea.textProperty().addListener((observableValue, oldValue, newValue) -> fireDirty());
        terrainTextArea.textProperty().addListener((observableValue, oldValue, newValue) -> fireDirty());
        resourcesTextArea.textProperty().addListener((observableValue, oldValue, newValue) -> fireDirty());
    }

    public void load(AreaModel areaModel) {
        // The three setText calls sit between setEnable(false) and setEnable(true), so the page is
        // switched off while the model's text is copied in.
        setEnable(false);
        this.areaModel = areaModel;
        climateTextArea.setText(areaModel.getClimateTextArea());
        terrainTextArea.setText(areaModel.getTerrainTextArea());
        resourcesTextArea.setText(areaModel.getResourcesTextArea());
        setEnable(true);
    }

    /**
     * Writes into the model passed to the last load call rather than creating a new one.
     */
    public void save() {
        areaModel.setClimateTextArea(climateTextArea.getText());
        areaModel.setTerrainTextArea(terrainTextArea.getText());
        areaModel.setResourcesTextArea(resourcesTextArea.getText());
    }

}
