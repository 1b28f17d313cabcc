/*
 * Shows four free-text answers about the target audience, each in its own titled pane stacked in
 * one column: the customer persona, their expectations, and the protagonist traits they admire and
 * empathize with. Tab moves focus down the four areas and wraps from the last back to the first.
 * load remembers the model and fills the areas, and save writes the four texts back into that same
 * model, so save is only meaningful after load.
 */
package co.weldebex.editor.series.target;

import co.weldebex.dao.series.target.TargetModel;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.TextArea;
import javafx.scene.input.KeyCode;

import utility.node.common.CustomTitlePane;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;
import utility.node.layout.OneColumnLayout;

public class TargetingPage extends EditorPage {

    /**
     * Set by load and written by save; it is the same model object the editor holds.
     */
    private TargetModel targetModel;
    private TextArea personalityTextArea;
    private TextArea expectationTextArea;
    private TextArea admireTextArea;
    private TextArea empathyTextArea;

    public TargetingPage(final IWindow window) {
        super(window);
    }

    @Override
    public Node initial() {

        // Panes appear in the order they are added, and that order is also the Tab order set
        // below.
        final OneColumnLayout layout = new OneColumnLayout();

        final CustomTitlePane personalityPane = new CustomTitlePane("ターゲット顧客の人物像");
        layout.addContent(personalityPane);
        personalityPane.setDescription("このシリーズを買ってほしい顧客はどのような人物ですか？");
        personalityTextArea = personalityPane.createTextArea();
        // consume() marks the Tab press handled, and runLater defers the focus change until the
        // key event is finished.
        personalityTextArea.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> expectationTextArea.requestFocus());
                event.consume();
            }
        });

        final CustomTitlePane expectationPane = new CustomTitlePane("ターゲット顧客の期待");
        layout.addContent(expectationPane);
        expectationPane.setDescription("買ってほしい顧客層が、このシリーズに期待することは何ですか？");
        expectationTextArea = expectationPane.createTextArea();
        expectationTextArea.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> admireTextArea.requestFocus());
                event.consume();
            }
        });

        final CustomTitlePane admirePane = new CustomTitlePane("憧れるキャラクター特性");
        layout.addContent(admirePane);
        admirePane.setDescription("シリーズの主人公が持っている特徴のうち、買ってほしい顧客層が憧れる特徴は何ですか？");
        admireTextArea = admirePane.createTextArea();
        admireTextArea.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> empathyTextArea.requestFocus());
                event.consume();
            }
        });

        final CustomTitlePane empathyPane = new CustomTitlePane("共感するキャラクター特性");
        layout.addContent(empathyPane);
        empathyPane.setDescription("シリーズの主人公が持っている特徴のうち、買ってほしい顧客層が共感する特徴は何ですか？");
        empathyTextArea = empathyPane.createTextArea();
        empathyTextArea.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.TAB) {
                // Tab in the last area wraps focus back to the first, so focus cycles through all
                // four areas.
                Platform.runLater(() -> personalityTextArea.requestFocus());
                event.consume();
            }
        });

        return layout;
    }

    @Override
    public void setDirtyListener() {
        // Each change in any of the four areas fires dirty, including text that ends up identical
        // to the saved value.
        personalityTextArea.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());

        expectationTextArea.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());

        admireTextArea.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());

        empathyTextArea.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
    }

    public void load(final TargetModel targetModel) {

        // The page stays disabled while the four areas are filled from the model.
        setEnable(false);

        this.targetModel = targetModel;

        personalityTextArea.setText(targetModel.getPersonality());
        expectationTextArea.setText(targetModel.getExpectation());
        admireTextArea.setText(targetModel.getAdmire());
        empathyTextArea.setText(targetModel.getEmpathy());

        setEnable(true);
    }

    public void save() {
        // Each area's text replaces the matching model field, with empty text stored as it is.
        targetModel.setPersonality(personalityTextArea.getText());
        targetModel.setExpectation(expectationTextArea.getText());
        targetModel.setAdmire(admireTextArea.getText());
        targetModel.setEmpathy(empathyTextArea.getText());
    }
}
