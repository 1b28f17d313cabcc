/*
 * Lets the user edit two free-text fields of a nation model, force and war, on a one-column page
 * of titled text areas. initial builds both areas and must run before setDirtyListener, load or
 * save, because each of those uses the area fields. load keeps the model and copies its values in,
 * and save writes the area text back into that same model. Tab moves focus between the two areas
 * in a loop.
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

public class NationMilitaryPage extends EditorPage {

    public NationMilitaryPage(IWindow window) {
        super(window);
    }

    private NationModel nationModel;

    private TextArea forceTextArea;
    private TextArea warTextArea;

    @Override
    public Node initial() {

        OneColumnLayout layout = new OneColumnLayout();

        CustomTitlePane custom_forceTextArea = new CustomTitlePane("軍事力");
        layout.addContent(custom_forceTextArea);

        custom_forceTextArea.setDescription("この国家の軍事力はどうなっていますか？");

        forceTextArea = custom_forceTextArea.createTextArea();
        // Tab sends focus to the war area. The request is deferred with runLater so it happens
        // after the current key event, and the event is consumed so it goes no further.
        forceTextArea.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> warTextArea.requestFocus());
                event.consume();
            }
        });

        CustomTitlePane custom_warTextArea = new CustomTitlePane("戦争");
        layout.addContent(custom_warTextArea);

        custom_warTextArea.setDescription("この国家は戦争状態にありますか？");

        warTextArea = custom_warTextArea.createTextArea();
        // This mirrors the handler above, so Tab from the war area wraps back to the force area.
        warTextArea.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> forceTextArea.requestFocus());
                event.consume();
            }
        });

        return layout;
    }

    @Override
    public void setDirtyListener() {
        // Once these listeners are attached, every text change calls fireDirty, including changes
        // made by setText.
        forceTextArea.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
        warTextArea.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
    }

    public void load(NationModel nationModel) {

        setEnable(false);

        this.nationModel = nationModel;
        forceTextArea.setText(nationModel.getForce());
        warTextArea.setText(nationModel.getWar());

        setEnable(true);

    }

    /**
     * This needs an earlier load, because the text goes into the model stored there and
     * nationModel is null until then.
     */
    public void save() {
        nationModel.setForce(forceTextArea.getText());
        nationModel.setWar(warTextArea.getText());
    }

}
