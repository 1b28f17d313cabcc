/*
 * Edits two free-text fields of a building, its features and its location, each in a titled pane
 * in a single column. load copies both texts from the building model into the text areas and save
 * writes them back into that same model, so load must run before save. Pressing Tab in either area
 * moves focus to the other one.
 */
package co.weldebex.editor.series.building;

import co.weldebex.dao.series.building.BuildingModel;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.TextArea;
import javafx.scene.input.KeyCode;

import utility.node.common.CustomTitlePane;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;
import utility.node.layout.OneColumnLayout;

public class BuildingFunctionPage extends EditorPage {

    private BuildingModel buildingModel;            // 建築物モデル
    private TextArea peculiarityTextArea;           // 特徴入力場所
    private TextArea positionTextArea;              // 所在地入力場所

    /**
     * コンストラクタ
     */
    public BuildingFunctionPage(IWindow uiWindow) {
        super(uiWindow);
    }

    /**
     * 初期化
     *
     * @return 設定完了ページ
     */
    public Node initial() {
        OneColumnLayout oneColumnLayout = new OneColumnLayout();

        // 特徴のタイトルペーン
        CustomTitlePane peculiarityTitledPane = new CustomTitlePane("特徴");
        oneColumnLayout.addContent(peculiarityTitledPane);
        peculiarityTitledPane.setDescription("この建築物の特徴は何ですか？");
        peculiarityTextArea = peculiarityTitledPane.createTextArea();
        // Tab moves focus to the other area; requestFocus is deferred with Platform.runLater so it
        // runs after the current key event is handled, and the event is consumed so it goes no
        // further.
        peculiarityTextArea.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.TAB) {
                Platform.runLater(()->positionTextArea.requestFocus());
                event.consume();
            }
        });

        // 所在地タイトルペーン
        CustomTitlePane positionTitlePane = new CustomTitlePane("所在地");
        oneColumnLayout.addContent(positionTitlePane);
        positionTitlePane.setDescription("この建築物はどのような所に存在していますか？");
        positionTextArea = positionTitlePane.createTextArea();
        positionTextArea.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.TAB) {
                Platform.runLater(()->peculiarityTextArea.requestFocus());
                event.consume();
            }
        });
        return oneColumnLayout;
    }

    /**
     * ダーティー通知の設定
     */
    public void setDirtyListener() {
        // Any text change in either area marks the page dirty.
        peculiarityTextArea.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
        positionTextArea.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
    }

    /**
     * 建築物モデルを読み込む
     *
     * @param buildingModel 建築物モデル
     */
    public void load(BuildingModel buildingModel) {
        setEnable(false);
        // The model is kept so that save writes into the same object.
        this.buildingModel = buildingModel;
        peculiarityTextArea.setText(buildingModel.getPeculiarity());
        positionTextArea.setText(buildingModel.getPosition());
        setEnable(true);
    }

    /**
     * モデルにデータを格納（保存）
     */
    public void save() {
        buildingModel.setPeculiarity(peculiarityTextArea.getText());
        buildingModel.setPosition(positionTextArea.getText());
    }

}
