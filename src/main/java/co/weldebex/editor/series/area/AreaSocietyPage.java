/*
 * Builds an editor page of three stacked titled text areas for an area's social traits: structure
 * and problems, shared values, and taboos. It copies their text to and from an AreaModel. initial
 * creates the controls and makes Tab cycle focus through them; setDirtyListener relies on those
 * controls and reports every text change through fireDirty. load fills the controls and remembers
 * the model, and save writes the text back to that remembered model.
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

public class AreaSocietyPage extends EditorPage {

    /**
     * Set only by load, so calling save first would dereference null.
     */
    private AreaModel areaModel;

    private TextArea structureTextArea;
    private TextArea conventionalTextArea;
    private TextArea tabooTextArea;

    public AreaSocietyPage(IWindow owner) {
        super(owner);
    }

    @Override
    public Node initial() {
        OneColumnLayout layout = new OneColumnLayout();

        CustomTitlePane structurePane = new CustomTitlePane("社会構造・社会問題");
        layout.addContent(structurePane);
        structurePane.setDescription("この地域に住むキャラクター達の階級や構造、それらにより発生している社会問題は？");
        structureTextArea = structurePane.createTextArea();
        // Consuming Tab keeps it out of the text, and runLater moves focus once this key event has
        // been handled; the handlers cycle structure, conventional, taboo, then structure again.
        structureTextArea.setOnKeyPressed(keyEvent -> {
            if (keyEvent.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> conventionalTextArea.requestFocus());
                keyEvent.consume();
            }
        });

        CustomTitlePane conventionalPane = new CustomTitlePane("社会通念");
        layout.addContent(conventionalPane);
        conventionalPane.setDescription("この地域での共通的な価値観は？");
        conventionalTextArea = conventionalPane.createTextArea();
        conventionalTextArea.setOnKeyPressed(keyEvent -> {
            if (keyEvent.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> tabooTextArea.requestFocus());
                keyEvent.consume();
            }
        });

        CustomTitlePane tabooPane = new CustomTitlePane("タブー");
        layout.addContent(tabooPane);
        tabooPane.setDescription("この地域で忌避される行動は？");
        tabooTextArea = tabooPane.createTextArea();
        tabooTextArea.setOnKeyPressed(keyEvent -> {
            if (keyEvent.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> structureTextArea.requestFocus());
                keyEvent.consume();
            }
        });

        return layout;
    }

    @Override
    public void setDirtyListener() {
        // setText in load changes textProperty too, so these listeners fire during loading, not
        // only on typing.
        structureTextArea.textProperty().addListener((observableValue, oldValue, newValue) -> fireDirty());
        conventionalTextArea.textProperty().addListener((observableValue, oldValue, newValue) -> fireDirty());
        tabooTextArea.textProperty().addListener((observableValue, oldValue, newValue) -> fireDirty());
    }

    public void load(AreaModel areaModel) {
        // The model's text is copied in while the page is switched off by setEnable(false), then
        // it is switched back on.
        setEnable(false);
        this.areaModel = areaModel;
        structureTextArea.setText(areaModel.getStructureTextArea());
        conventionalTextArea.setText(areaModel.getConventionalTextArea());
        tabooTextArea.setText(areaModel.getTabooTextArea());
        setEnable(true);
    }

    /**
     * Overwrites the three fields of the model kept by the most recent load.
     */
    public void save() {
        areaModel.setStructureTextArea(structureTextArea.getText());
        areaModel.setConventionalTextArea(conventionalTextArea.getText());
        areaModel.setTabooTextArea(tabooTextArea.getText());
    }

}
