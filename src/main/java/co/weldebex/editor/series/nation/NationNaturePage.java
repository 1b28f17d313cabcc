/*
 * Lets the user edit three free-text fields of a nation model: climate, terrain and resources.
 * They appear as titled text areas stacked on a one-column page. initial creates the areas and has
 * to run before setDirtyListener, load or save, since all three use the area fields. load keeps
 * the given model and fills the areas from its getters. save writes the current text back through
 * the matching setters of that same model. Tab cycles focus climate, terrain, resources, then back
 * to climate.
 */
package co.weldebex.editor.series.nation;

import co.weldebex.dao.series.nation.NationModel;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.TextArea;
import javafx.scene.input.KeyCode;

import utility.node.common.CustomTitlePane;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;
import utility.node.layout.OneColumnLayout;

public class NationNaturePage extends EditorPage {

    public NationNaturePage(IWindow window) {
        super(window);
    }

    private NationModel nationModel;

    private TextArea climateTextArea;
    private TextArea terrainTextArea;
    private TextArea resourcesTextArea;

    @Override
    public Node initial() {

        OneColumnLayout layout = new OneColumnLayout();

        CustomTitlePane custom_climateTextArea = new CustomTitlePane("気候");
        layout.addContent(custom_climateTextArea);

        custom_climateTextArea.setDescription("この都市の気候、影響ある動植物は？");

        climateTextArea = custom_climateTextArea.createTextArea();
        // Tab jumps to the terrain area rather than staying here. The focus request waits until
        // the key event is done, via runLater, and the event is consumed.
        climateTextArea.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> terrainTextArea.requestFocus());
                event.consume();
            }
        });

        CustomTitlePane custom_terrainTextArea = new CustomTitlePane("地形");
        layout.addContent(custom_terrainTextArea);

        custom_terrainTextArea.setDescription("この都市の地形、地質、水は？");

        terrainTextArea = custom_terrainTextArea.createTextArea();
        terrainTextArea.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> resourcesTextArea.requestFocus());
                event.consume();
            }
        });

        CustomTitlePane custom_resourcesTextArea = new CustomTitlePane("天然資源");
        layout.addContent(custom_resourcesTextArea);

        custom_resourcesTextArea.setDescription("この都市にある食料や鉱物などの天然資源は？");

        resourcesTextArea = custom_resourcesTextArea.createTextArea();
        // Tab on the last area wraps focus back to the first, which closes the three-area cycle.
        resourcesTextArea.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> climateTextArea.requestFocus());
                event.consume();
            }
        });

        return layout;
    }

    @Override
    public void setDirtyListener() {
        // Each area reports changes through fireDirty. This also covers text set programmatically
        // once the listeners exist.
        climateTextArea.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
        terrainTextArea.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
        resourcesTextArea.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
    }

    /**
     * The model reference is kept for save. The three setText calls run between the two setEnable
     * calls.
     */
    public void load(NationModel nationModel) {

        setEnable(false);

        this.nationModel = nationModel;
        climateTextArea.setText(nationModel.getClimateTextArea());
        terrainTextArea.setText(nationModel.getTerrainTextArea());
        resourcesTextArea.setText(nationModel.getResourcesTextArea());

        setEnable(true);

    }

    /**
     * A model must have been loaded first, because with none stored nationModel is null.
     */
    public void save() {
        nationModel.setClimateTextArea(climateTextArea.getText());
        nationModel.setTerrainTextArea(terrainTextArea.getText());
        nationModel.setResourcesTextArea(resourcesTextArea.getText());
    }

}
