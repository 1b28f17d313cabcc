/*
 * Builds a one-column editor page of three titled text areas for an organisation model and copies
 * the model's goal, motivation and communication text into them on load and back out on save. Any
 * text change reports the page as dirty to the owning window. Tab cycles focus goal → motivation →
 * communication → goal. initial() must run first because every other method uses the text areas it
 * creates. save() writes into the model given to the last load(), so load() has to precede it.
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

public class OrgPurposePage extends EditorPage {
    private OrgModel orgModel;

    private TextArea goalTextArea;
    private TextArea motivationTextArea;
    private TextArea communicationTextArea;

    public OrgPurposePage(IWindow dirtyListener) {
        super(dirtyListener);
    }

    @Override
    public Node initial() {
        OneColumnLayout layout = new OneColumnLayout();

        CustomTitlePane goalPane = new CustomTitlePane("目的と存在意義");
        layout.addContent(goalPane);
        goalPane.setDescription("この組織の目的や存在意義は？");

        goalTextArea = goalPane.createTextArea();
        // The Tab press is consumed so that no other handler sees it. The focus move is queued
        // with Platform.runLater, so it happens after the current key event has finished.
        goalTextArea.setOnKeyPressed(e -> {
            if (e.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> motivationTextArea.requestFocus());
                e.consume();
            }
        });

        CustomTitlePane motivationPane = new CustomTitlePane("貢献意欲");
        layout.addContent(motivationPane);
        motivationPane.setDescription("組織メンバーの意欲を引き出すために与えている金銭的・物的・社会的・心理的な誘因は？");

        motivationTextArea = motivationPane.createTextArea();
        motivationTextArea.setOnKeyPressed(e -> {
            if (e.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> communicationTextArea.requestFocus());
                e.consume();
            }
        });

        CustomTitlePane communicationPane = new CustomTitlePane("コミュニケーション");
        layout.addContent(communicationPane);
        communicationPane.setDescription("この組織での意思決定や命令の伝達は？");

        communicationTextArea = communicationPane.createTextArea();
        communicationTextArea.setOnKeyPressed(e -> {
            if (e.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> goalTextArea.requestFocus());
                e.consume();
            }
        });

        return layout;
    }

    @Override
    public void setDirtyListener() {
        // The old and new values are ignored, so any text change marks the page dirty. This
        // includes the setText calls in load() whenever they change the text.
        goalTextArea.textProperty().addListener((ob, oldValue, newValue) -> fireDirty());
        motivationTextArea.textProperty().addListener((ob, oldValue, newValue) -> fireDirty());
        communicationTextArea.textProperty().addListener((ob, oldValue, newValue) -> fireDirty());
    }

    public void load(OrgModel orgModel) {
        setEnable(false);
        // The model reference is kept so that save() writes back into the same object.
        this.orgModel = orgModel;

        goalTextArea.setText(orgModel.getGoalTextArea());
        motivationTextArea.setText(orgModel.getMotivationTextArea());
        communicationTextArea.setText(orgModel.getCommunicationTextArea());

        setEnable(true);
    }

    public void save() {
        // Each field is overwritten with the current text, even when it was not edited.
        orgModel.setGoalTextArea(goalTextArea.getText());
        orgModel.setMotivationTextArea(motivationTextArea.getText());
        orgModel.setCommunicationTextArea(communicationTextArea.getText());
    }
}
