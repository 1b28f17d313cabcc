/*
 * Builds a one-column editor page of three free-text panes for how an organization began, how it
 * ended and its lore, and copies those texts between the panes and an OrgModel. initial must run
 * first, because it creates the text areas that setDirtyListener, load and save all use. load
 * keeps a reference to the model it fills from, so a later save writes the edited text back into
 * that same object.
 */
package co.weldebex.editor.series.org;

import co.weldebex.dao.series.org.OrgModel;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.TextArea;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import utility.node.common.CustomTitlePane;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;
import utility.node.layout.OneColumnLayout;

/**
 * 組織の成り立ちに関するページ
 *
 */
public class OrgBeginsPage extends EditorPage {

    /**
     * Assigned only in load, and save dereferences it, so load has to be called before save.
     */
    private OrgModel orgModel;
    private TextArea beginsTextArea;
    private TextArea endTextArea;
    private TextArea loreTextArea;

    public OrgBeginsPage(IWindow parent) {
        super(parent);
    }

    @Override
    public Node initial() {
        OneColumnLayout oneColumnLayout = new OneColumnLayout();

        CustomTitlePane orgBegins = new CustomTitlePane("始まり");
        oneColumnLayout.addContent(orgBegins);
        orgBegins.setDescription("この組織はどのように始まりましたか？");
        beginsTextArea = orgBegins.createTextArea();
        // Consuming TAB keeps the text area from inserting a tab character. runLater moves focus
        // only after the key event has finished. The three handlers form a cycle: begins, end,
        // lore, then back to begins.
        beginsTextArea.setOnKeyPressed((KeyEvent event) -> {
            if (event.getCode() == KeyCode.TAB){
                Platform.runLater(()->endTextArea.requestFocus());
                event.consume();
            }
        });

        CustomTitlePane orgEnd = new CustomTitlePane("終わり");
        oneColumnLayout.addContent(orgEnd);
        orgEnd.setDescription("この組織はどのように終わりましたか？");
        endTextArea = orgEnd.createTextArea();
        endTextArea.setOnKeyPressed((KeyEvent event) -> {
            if (event.getCode() == KeyCode.TAB){
                Platform.runLater(()->loreTextArea.requestFocus());
                event.consume();
            }
        });

        CustomTitlePane orgLore = new CustomTitlePane("伝承");
        oneColumnLayout.addContent(orgLore);
        orgLore.setDescription("この組織に伝承はありますか？");
        loreTextArea = orgLore.createTextArea();
        loreTextArea.setOnKeyPressed((KeyEvent event) -> {
            if (event.getCode() == KeyCode.TAB){
                Platform.runLater(()->beginsTextArea.requestFocus());
                event.consume();
            }
        });

        return oneColumnLayout;
    }

    @Override
    public void setDirtyListener() {
        // A text property changes on programmatic setText as well as on typing, so these listeners
        // also see the values that load writes.
        beginsTextArea.textProperty().addListener((obv, oldV, newV) -> fireDirty());
        endTextArea.textProperty().addListener((obv, oldV, newV) -> fireDirty());
        loreTextArea.textProperty().addListener((obv, oldV, newV) -> fireDirty());
    }

    public void load(OrgModel orgModel){
        // The model reference is stored and the three areas are filled between setEnable(false)
        // and setEnable(true).
        setEnable(false);
        this.orgModel = orgModel;

        beginsTextArea.setText(orgModel.getBeginsTextArea());
        endTextArea.setText(orgModel.getEndTextArea());
        loreTextArea.setText(orgModel.getLoreTextArea());
        setEnable(true);
    }

    /**
     * Writes into the object passed to the last load, field by field, with no copy made.
     */
    public void save(){
        orgModel.setBeginsTextArea(beginsTextArea.getText());
        orgModel.setEndTextArea(endTextArea.getText());
        orgModel.setLoreTextArea(loreTextArea.getText());
    }
}
