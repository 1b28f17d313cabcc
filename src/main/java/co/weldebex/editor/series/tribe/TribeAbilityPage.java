/*
 * Provides an editor page with three titled text areas, stacked in one column, for a tribe's
 * physical, intellectual and mysterious abilities, and copies their text to and from a TribeModel.
 * initial creates the areas, so it has to run before setDirtyListener, load or save, which all
 * dereference them. load must run before save, because save writes into the model that load
 * stored. Tab moves focus through the three areas in order and then back to the first.
 */
package co.weldebex.editor.series.tribe;

import co.weldebex.dao.series.tribe.TribeModel;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.TextArea;
import javafx.scene.input.KeyCode;

import utility.node.common.CustomTitlePane;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;
import utility.node.layout.OneColumnLayout;

public class TribeAbilityPage extends EditorPage {

    /**
     * Set by load, and save writes into this same object. Until the first load it is null, so
     * calling save then throws.
     */
    private TribeModel tribeModel;

    private TextArea physicalTextArea;
    private TextArea intellectualTextArea;
    private TextArea mysteriousTextArea;

    public TribeAbilityPage(IWindow window) {
        super(window);
    }

    @Override
    public Node initial() {
        OneColumnLayout oneColumnLayout = new OneColumnLayout();

        CustomTitlePane physicalTitlePane = new CustomTitlePane("身体能力");
        oneColumnLayout.addContent(physicalTitlePane);
        physicalTitlePane.setDescription("この種族が持つ特徴的な身体能力は？");
        physicalTextArea = physicalTitlePane.createTextArea();
        // Tab moves focus to the next area instead of typing a tab character. Consuming the event
        // stops the area's own handling, and runLater delays the focus change until this key event
        // is finished. Shift+Tab reports the same key code, so it also moves forward.
        physicalTextArea.setOnKeyPressed((event) -> {
            if (event.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> intellectualTextArea.requestFocus());
                event.consume();
            }
        });

        CustomTitlePane intellectualTitlePane = new CustomTitlePane("知的能力");
        oneColumnLayout.addContent(intellectualTitlePane);
        intellectualTitlePane.setDescription("この種族が持つ特徴的な知的能力は？");
        intellectualTextArea = intellectualTitlePane.createTextArea();
        intellectualTextArea.setOnKeyPressed((event) -> {
            if (event.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> mysteriousTextArea.requestFocus());
                event.consume();
            }
        });

        CustomTitlePane mysteriousTitlePane = new CustomTitlePane("神秘的能力");
        oneColumnLayout.addContent(mysteriousTitlePane);
        mysteriousTitlePane.setDescription("この種族が持つ特徴的な神秘的能力は？");
        mysteriousTextArea = mysteriousTitlePane.createTextArea();
        mysteriousTextArea.setOnKeyPressed((event) -> {
            if (event.getCode() == KeyCode.TAB) {
                // The last area hands focus back to the first, which closes the cycle.
                Platform.runLater(() -> physicalTextArea.requestFocus());
                event.consume();
            }
        });

        return oneColumnLayout;
    }

    @Override
    public void setDirtyListener() {
        // Any text change calls fireDirty, including the setText calls in load once these
        // listeners exist. Adding the listeners a second time would call fireDirty twice per
        // change.
        physicalTextArea.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
        intellectualTextArea.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
        mysteriousTextArea.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
    }

    public void load(TribeModel tribeModel) {
        // The three setText calls run while the page is switched by setEnable(false), and
        // setEnable(true) is called only after all three are filled.
        this.setEnable(false);

        this.tribeModel = tribeModel;

        physicalTextArea.setText(tribeModel.getPhysical());
        intellectualTextArea.setText(tribeModel.getIntellectual());
        mysteriousTextArea.setText(tribeModel.getMysterious());

        this.setEnable(true);
    }

    /**
     * Copies the current text of each area into the model kept by load. No check is made, so blank
     * areas are written back exactly as they are.
     */
    public void save() {
        tribeModel.setPhysical(physicalTextArea.getText());
        tribeModel.setIntellectual(intellectualTextArea.getText());
        tribeModel.setMysterious(mysteriousTextArea.getText());
    }
}
