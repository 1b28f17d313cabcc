/*
 * Edits three free-text society fields of a nation, each in its own titled pane stacked in one
 * column. load copies the NationModel's text into the areas and keeps the model; save copies the
 * text back, so load must come first. Pressing TAB cycles focus from structure to conventions to
 * taboos and back to structure.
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

public class NationSocietyPage extends EditorPage {
    private NationModel nationModel;
    private TextArea structureTextArea;
    private TextArea conventionalTextArea;
    private TextArea tabooTextArea;

    public NationSocietyPage(IWindow iWindow) {
        super(iWindow);
    }

    @Override
    public Node initial() {
        OneColumnLayout oneColumnLayout = new OneColumnLayout();
        CustomTitlePane customTitlePane = new CustomTitlePane("社会構造・社会問題");
        oneColumnLayout.addContent(customTitlePane);
        customTitlePane.setDescription("この都市に住むキャラクター達の階級や構造、それらにより発生している社会問題は？");
        structureTextArea = customTitlePane.createTextArea();
        // TAB moves the focus to the next text area instead of inserting a tab
        structureTextArea.setOnKeyPressed(event -> {
            if(event.getCode() == KeyCode.TAB){
                // Focus is requested after the current key event finishes; consuming the event
                // keeps the TAB character out of the text.
                Platform.runLater(()-> conventionalTextArea.requestFocus());
                event.consume();
            }
        });
        customTitlePane = new CustomTitlePane("社会通念");
        oneColumnLayout.addContent(customTitlePane);
        customTitlePane.setDescription("この都市での共通的な価値観は？");
        conventionalTextArea = customTitlePane.createTextArea();
        conventionalTextArea.setOnKeyPressed(event -> {
            if(event.getCode() == KeyCode.TAB){
                Platform.runLater(()-> tabooTextArea.requestFocus());
                event.consume();
            }
        });
        customTitlePane = new CustomTitlePane("タブー");
        oneColumnLayout.addContent(customTitlePane);
        customTitlePane.setDescription("この都市で忌避される行動は？");
        tabooTextArea = customTitlePane.createTextArea();
        tabooTextArea.setOnKeyPressed(event -> {
            if(event.getCode() == KeyCode.TAB){
                // The last area sends focus back to the first, closing the cycle.
                Platform.runLater(()-> structureTextArea.requestFocus());
                event.consume();
            }
        });

        return oneColumnLayout;
    }

    @Override
    public void setDirtyListener() {
        // Any text change in the three areas marks the page dirty.
        structureTextArea.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
        conventionalTextArea.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
        tabooTextArea.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
    }
    /**
     * The model is kept for save; the text is set between setEnable(false) and setEnable(true), as
     * NationReignPage.load also does.
     */
    public void load(NationModel nationModel) {
        setEnable(false);
        this.nationModel = nationModel;
        structureTextArea.setText(nationModel.getStructureTextArea());
        conventionalTextArea.setText(nationModel.getConventionalTextArea());
        tabooTextArea.setText(nationModel.getTabooTextArea());
        setEnable(true);
    }

    /**
     * Writes all three areas back into the model given to load.
     */
    public void save() {
        nationModel.setStructureTextArea(structureTextArea.getText());
        nationModel.setConventionalTextArea(conventionalTextArea.getText());
        nationModel.setTabooTextArea(tabooTextArea.getText());
    }
}
