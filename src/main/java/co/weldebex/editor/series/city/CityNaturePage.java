/*
 * Builds an editor page with three wrapping text areas for a city's climate, terrain and natural
 * resources, stacked in a OneColumnLayout, and copies their text to and from a CityModel.
 * initial() creates the areas, so it must run before setDirtyListener, load or save. load keeps
 * the model, and save later writes back into that same model. Pressing Tab moves focus from
 * climate to terrain to resources and back to climate instead of typing a tab.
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

public class CityNaturePage extends EditorPage {
    /**
     * Set only by load and null until then, so calling save before any load throws
     * NullPointerException.
     */
    private CityModel cityModel;
    private TextArea climateTextArea;
    private TextArea terrainTextArea;
    private TextArea resourcesTextArea;

    public CityNaturePage(IWindow dirtyListener) {
        super(dirtyListener);
    }

    @Override
    public Node initial() {
        OneColumnLayout oneColumnLayout = new OneColumnLayout();

        // 気候
        CustomTitlePane climateTitlePane = new CustomTitlePane("気候");
        oneColumnLayout.addContent(climateTitlePane);
        climateTitlePane.setDescription("この都市の気候、影響ある動植物は？");
        climateTextArea = climateTitlePane.createTextArea();
        // Tab is intercepted here. Platform.runLater moves focus only after this key event has
        // been handled, and consuming the event stops it from propagating further.
        climateTextArea.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> terrainTextArea.requestFocus());
                event.consume();
            }
        });

        // 地形
        CustomTitlePane terrainTitlePane = new CustomTitlePane("地形");
        oneColumnLayout.addContent(terrainTitlePane);
        terrainTitlePane.setDescription("この都市の地形、地質、水は？");
        terrainTextArea = terrainTitlePane.createTextArea();
        terrainTextArea.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> resourcesTextArea.requestFocus());
                event.consume();
            }
        });

        // 天然資源
        CustomTitlePane resourcesTitlePane = new CustomTitlePane("天然資源");
        oneColumnLayout.addContent(resourcesTitlePane);
        resourcesTitlePane.setDescription("この都市にある食料や鉱物などの天然資源は？");
        resourcesTextArea = resourcesTitlePane.createTextArea();
        resourcesTextArea.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.TAB) {
                // The last area sends focus back to the first, which closes the Tab cycle.
                Platform.runLater(() -> climateTextArea.requestFocus());
                event.consume();
            }
        });
        return oneColumnLayout;
    }

    /**
     * Must follow initial(). Every change to an area's text reaches fireDirty, including the
     * setText calls made by load.
     */
    @Override
    public void setDirtyListener() {
        climateTextArea.textProperty().addListener((o, ov, nv) -> fireDirty());
        terrainTextArea.textProperty().addListener((o, ov, nv) -> fireDirty());
        resourcesTextArea.textProperty().addListener((o, ov, nv) -> fireDirty());
    }

    /**
     * The three areas are filled between setEnable(false) and setEnable(true), and the model is
     * kept for save.
     */
    public void load(CityModel m) {
        setEnable(false);
        cityModel = m;
        climateTextArea.setText(m.getClimateTextArea());
        terrainTextArea.setText(m.getTerrainTextArea());
        resourcesTextArea.setText(m.getResourcesTextArea());
        setEnable(true);
    }

    /**
     * Overwrites the model's three nature texts with the current contents of the areas, empty
     * strings included.
     */
    public void save() {
        cityModel.setClimateTextArea(climateTextArea.getText());
        cityModel.setTerrainTextArea(terrainTextArea.getText());
        cityModel.setResourcesTextArea(resourcesTextArea.getText());
    }
}
