/*
 * Builds a one-column page where an organisation's social structure, shared values and taboos are
 * edited in three titled text areas. load() fills them from an OrgModel and keeps that model, and
 * save() copies the text back into it. Every text change triggers fireDirty. Tab moves focus
 * around the loop structure → conventional → taboo → structure rather than staying in the area.
 * The text areas exist only after initial() has run, so setDirtyListener, load and save depend on
 * it. save() relies on a prior load() having set the model.
 */
package co.weldebex.editor.series.org;

import co.weldebex.dao.series.org.OrgModel;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.TextArea;
import javafx.scene.input.KeyCode;

import utility.node.common.CustomTitlePane;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;
import utility.node.layout.OneColumnLayout;

public class OrgSocietyPage extends EditorPage {
    private OrgModel orgModel;

    private TextArea structureTextArea;
    private TextArea conventionalTextArea;
    private TextArea tabooTextArea;

    public OrgSocietyPage(IWindow dirtyListener) {
        super(dirtyListener);
    }

    @Override
    public Node initial() {
        OneColumnLayout layout = new OneColumnLayout();

        CustomTitlePane structurePane = new CustomTitlePane("社会構造・社会問題");
        layout.addContent(structurePane);
        structurePane.setDescription("この組織に所属するキャラクター達の階級や構造、それらにより発生している問題は？");

        structureTextArea = structurePane.createTextArea();
        // Each area's Tab handler names the next area in the loop. Adding or reordering areas
        // means updating these targets so that the cycle still closes back on the first one.
        structureTextArea.setOnKeyPressed(e -> {
            if (e.getCode() == KeyCode.TAB) {
                // Focus changes after this handler returns, and consume() stops the Tab press from
                // being handled any further.
                Platform.runLater(() -> conventionalTextArea.requestFocus());
                e.consume();
            }
        });

        CustomTitlePane conventionalPane = new CustomTitlePane("社会通念");
        layout.addContent(conventionalPane);
        conventionalPane.setDescription("この組織での共通的な価値観は？");

        conventionalTextArea = conventionalPane.createTextArea();
        conventionalTextArea.setOnKeyPressed(e -> {
            if (e.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> tabooTextArea.requestFocus());
                e.consume();
            }
        });

        CustomTitlePane tabooPane = new CustomTitlePane("タブー");
        layout.addContent(tabooPane);
        tabooPane.setDescription("この組織で忌避される行動は？");

        tabooTextArea = tabooPane.createTextArea();
        tabooTextArea.setOnKeyPressed(e -> {
            if (e.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> structureTextArea.requestFocus());
                e.consume();
            }
        });

        return layout;
    }

    @Override
    public void setDirtyListener() {
        // These listeners stay attached for the page's lifetime. Calling this method twice would
        // make each change fire dirty twice.
        structureTextArea.textProperty().addListener((ob, oldValue, newValue) -> fireDirty());
        conventionalTextArea.textProperty().addListener((ob, oldValue, newValue) -> fireDirty());
        tabooTextArea.textProperty().addListener((ob, oldValue, newValue) -> fireDirty());
    }

    public void load(OrgModel orgModel) {
        setEnable(false);
        this.orgModel = orgModel;

        // The model values replace whatever text is shown, so an area left unedited since the
        // previous load is overwritten as well.
        structureTextArea.setText(orgModel.getStructureTextArea());
        conventionalTextArea.setText(orgModel.getConventionalTextArea());
        tabooTextArea.setText(orgModel.getTabooTextArea());

        setEnable(true);
    }

    public void save() {
        // The model's three fields are replaced with the current area text.
        orgModel.setStructureTextArea(structureTextArea.getText());
        orgModel.setConventionalTextArea(conventionalTextArea.getText());
        orgModel.setTabooTextArea(tabooTextArea.getText());
    }
}
