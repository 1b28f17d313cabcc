/*
 * Builds an editor page with three wrapping text areas for a city's social structure and problems,
 * its shared values and its taboos, stacked in a OneColumnLayout, and copies their text to and
 * from a CityModel. initial() creates the areas and must run before setDirtyListener, load or
 * save. save writes into the model stored by the most recent load. Tab cycles from structure to
 * values to taboos and back to structure.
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

public class CitySocietyPage extends EditorPage {
    /**
     * Null until load runs, so calling save before any load throws NullPointerException.
     */
    private CityModel cityModel;
    private TextArea structureTextArea;
    private TextArea conventionalTextArea;
    private TextArea tabooTextArea;

    public CitySocietyPage(IWindow dirtyListener) {
        super(dirtyListener);
    }

    @Override
    public Node initial() {
        OneColumnLayout oneColumnLayout = new OneColumnLayout();

        // 社会構造・社会問題
        CustomTitlePane structureTitlePane = new CustomTitlePane("社会構造・社会問題");
        oneColumnLayout.addContent(structureTitlePane);
        structureTitlePane.setDescription("この都市に住むキャラクター達の階級や構造、それらにより発生している社会問題は？");
        structureTextArea = structureTitlePane.createTextArea();
        // Tab is intercepted here. runLater moves focus after the key event is done, and consuming
        // the event stops it from going further.
        structureTextArea.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> conventionalTextArea.requestFocus());
                event.consume();
            }
        });

        // 社会通念
        CustomTitlePane conventionalTitlePane = new CustomTitlePane("社会通念");
        oneColumnLayout.addContent(conventionalTitlePane);
        conventionalTitlePane.setDescription("この都市での共通的な価値観は？");
        conventionalTextArea = conventionalTitlePane.createTextArea();
        conventionalTextArea.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> tabooTextArea.requestFocus());
                event.consume();
            }
        });

        // タブー
        CustomTitlePane tabooTitlePane = new CustomTitlePane("タブー");
        oneColumnLayout.addContent(tabooTitlePane);
        tabooTitlePane.setDescription("この都市で忌避される行動は？");
        tabooTextArea = tabooTitlePane.createTextArea();
        tabooTextArea.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.TAB) {
                // The last area returns focus to the first, which closes the cycle.
                Platform.runLater(() -> structureTextArea.requestFocus());
                event.consume();
            }
        });
        return oneColumnLayout;
    }

    /**
     * Must follow initial(). Any text change reaches fireDirty, including the setText calls made
     * by load.
     */
    @Override
    public void setDirtyListener() {
        structureTextArea.textProperty().addListener((o, ov, nv) -> fireDirty());
        conventionalTextArea.textProperty().addListener((o, ov, nv) -> fireDirty());
        tabooTextArea.textProperty().addListener((o, ov, nv) -> fireDirty());
    }

    /**
     * The three areas are filled between setEnable(false) and setEnable(true), and the model is
     * kept for save.
     */
    public void load(CityModel m) {
        setEnable(false);
        cityModel = m;
        structureTextArea.setText(m.getStructureTextArea());
        conventionalTextArea.setText(m.getConventionalTextArea());
        tabooTextArea.setText(m.getTabooTextArea());
        setEnable(true);
    }

    /**
     * Overwrites the model's three society texts with the current contents of the areas, empty
     * strings included.
     */
    public void save() {
        cityModel.setStructureTextArea(structureTextArea.getText());
        cityModel.setConventionalTextArea(conventionalTextArea.getText());
        cityModel.setTabooTextArea(tabooTextArea.getText());
    }
}
