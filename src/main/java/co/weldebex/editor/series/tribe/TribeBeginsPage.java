/*
 * Edits three free-text answers about a tribe: how it began, how it ended and its lore, each in a
 * titled text area in one column. initial builds the areas, load copies the model's values in and
 * keeps the model, and save writes the current text back into that same model. initial has to run
 * first because the other methods use the areas, and save needs an earlier load.
 */
package co.weldebex.editor.series.tribe;

import co.weldebex.dao.series.tribe.TribeModel;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.TextArea;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import utility.node.common.CustomTitlePane;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;
import utility.node.layout.OneColumnLayout;

public class TribeBeginsPage extends EditorPage {

    /**
     * Kept by load so that save updates the object the caller passed in. It is null before the
     * first load, so save throws if it is called first.
     */
    private TribeModel tribeModel;

    private TextArea beginsTextArea;
    private TextArea endTextArea;
    private TextArea loreTextArea;

    public TribeBeginsPage(IWindow window) {
        super(window);
    }

    @Override
    public Node initial() {
        OneColumnLayout layout = new OneColumnLayout();
        CustomTitlePane beginsTitlePane = new CustomTitlePane("始まり");
        layout.addContent(beginsTitlePane);
        beginsTitlePane.setDescription("この種族はどのように始まりましたか？");
        beginsTextArea = beginsTitlePane.createTextArea();
        // Consuming Tab stops the area from inserting a tab character. runLater queues the focus
        // move until this key event finishes. Shift+Tab has the same key code and also moves
        // forward.
        beginsTextArea.setOnKeyPressed((KeyEvent event) -> {
            if (event.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> endTextArea.requestFocus());
                event.consume();
            }
        });
        CustomTitlePane endTitlePane = new CustomTitlePane("終わり");
        layout.addContent(endTitlePane);
        endTitlePane.setDescription("この種族はどのように終わりましたか？");
        endTextArea = endTitlePane.createTextArea();
        endTextArea.setOnKeyPressed((KeyEvent event) -> {
            if (event.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> loreTextArea.requestFocus());
                event.consume();
            }
        });
        CustomTitlePane loreTitlePane = new CustomTitlePane("伝承");
        layout.addContent(loreTitlePane);
        loreTitlePane.setDescription("この種族に伝承はありますか？");
        loreTextArea = loreTitlePane.createTextArea();
        loreTextArea.setOnKeyPressed((KeyEvent event) -> {
            if (event.getCode() == KeyCode.TAB) {
                // Lore sends focus back to the begins area, so Tab cycles begins, end, lore and
                // then begins again.
                Platform.runLater(() -> beginsTextArea.requestFocus());
                event.consume();
            }
        });
        return layout;
    }

    @Override
    public void setDirtyListener() {
        // Each listener calls fireDirty on every text change, including changes made by load after
        // these listeners are added.
        beginsTextArea.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
        endTextArea.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
        loreTextArea.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
    }

    public void load(TribeModel tribeModel) {
        this.setEnable(false);

        this.tribeModel = tribeModel;

        // Each model value goes into its own area, one to one, and save reads them back in the
        // same pairing.
        beginsTextArea.setText(tribeModel.getBeginsTextArea());
        endTextArea.setText(tribeModel.getEndTextArea());
        loreTextArea.setText(tribeModel.getLoreTextArea());

        this.setEnable(true);
    }

    /**
     * Writes into the model kept by the last load. Without a load, tribeModel is still null and
     * this throws.
     */
    public void save() {
        tribeModel.setBeginsTextArea(beginsTextArea.getText());
        tribeModel.setEndTextArea(endTextArea.getText());
        tribeModel.setLoreTextArea(loreTextArea.getText());
    }
}
