/*
 * The military page shows two text areas, one for military force and one for war. load copies both
 * texts from the organization model into the areas, and save writes them back to that same model.
 * Pressing Tab moves focus from one area to the other, in both directions.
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

/**
 * 組織エディタ－軍事ページクラス
 *
 */
public class OrgMilitaryPage extends EditorPage {
    private OrgModel orgModel;
    private TextArea forceTextArea;
    private TextArea warTextArea;

    /**
     * コンストラクタ
     *
     * @param window ウィンドウ
     */
    public OrgMilitaryPage(IWindow window) {
        super(window);
    }

    /**
     * 初期化
     *
     * @return ノード
     */
    @Override
    public Node initial() {
        OneColumnLayout layout = new OneColumnLayout();
        CustomTitlePane pane = new CustomTitlePane("軍事力");
        layout.addContent(pane);
        pane.setDescription("この組織の軍事力はどうなっていますか？");
        this.forceTextArea = pane.createTextArea();
        // The Tab press is consumed so it does not reach the text area, and focus moves through
        // runLater, which runs the request after this key event has been handled.
        this.forceTextArea.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> warTextArea.requestFocus());
                event.consume();
            }
        });
        pane = new CustomTitlePane("戦争");
        layout.addContent(pane);
        pane.setDescription("この組織は戦争状態にありますか？");
        this.warTextArea = pane.createTextArea();
        this.warTextArea.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> forceTextArea.requestFocus());
                event.consume();
            }
        });
        return layout;
    }

    /**
     * 変更通知ダーティフラグ設定
     */
    @Override
    public void setDirtyListener() {
        this.forceTextArea.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
        this.warTextArea.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
    }

    /**
     * ロード
     *
     * @param orgModel 組織のモデル
     */
    public void load(OrgModel orgModel) {
        this.setEnable(false);
        // The page keeps this model so that save later writes into the instance passed to the most
        // recent load.
        this.orgModel = orgModel;
        this.forceTextArea.setText(orgModel.getForce());
        this.warTextArea.setText(orgModel.getWar());
        this.setEnable(true);
    }

    /**
     * セーブ
     */
    public void save() {
        // The field texts are written back without any check, so empty areas store empty strings.
        this.orgModel.setForce(this.forceTextArea.getText());
        this.orgModel.setWar(this.warTextArea.getText());
    }
}
