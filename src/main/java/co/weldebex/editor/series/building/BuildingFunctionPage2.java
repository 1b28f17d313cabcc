/*
 * Edits a building's features and location as two text areas, each in a hand-built TitledPane,
 * stacked in a VBox inside a ScrollPane. load copies both texts from the building model and keeps
 * that model, and save writes the texts back into it, so load must come before save. Once
 * setDirtyListener has run, every text change marks the page dirty.
 */
package co.weldebex.editor.series.building;

import co.weldebex.dao.series.building.BuildingModel;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;

public class BuildingFunctionPage2 extends EditorPage {

    private BuildingModel buildingModel;            // 建築物モデル
    private TextArea peculiarityTextArea;           // 特徴入力場所
    private TextArea positionTextArea;              // 所在地入力場所

    /**
     * コンストラクタ
     */
    public BuildingFunctionPage2(IWindow uiWindow) {
        super(uiWindow);
    }

    /**
     * 初期化
     *
     * @return 設定完了ページ
     */
    public Node initial() {
        // The VBox's preferred size of 1150 by 770 is the area the ScrollPane scrolls over when
        // the window is smaller.
        ScrollPane scroplPane = new ScrollPane();
        VBox vbox = new VBox();
        scroplPane.setContent(vbox);
        vbox.setPadding(new Insets(10.0, 15.0, 10.0 ,30.0));
        vbox.setPrefWidth(1150);
        vbox.setPrefHeight(770);
        vbox.setSpacing(10);
        {
            // 特徴
            TitledPane peculiarityTitlendPane = new TitledPane();
            {
                HBox peculiarityTitlendHBox = new HBox();
                // The title is a Label inside an HBox set as the pane's graphic, so the style
                // classes titleHBox and titlePaneLabel style the header in place of the pane's own
                // text.
                peculiarityTitlendHBox.getStyleClass().add("titleHBox");
                peculiarityTitlendPane.setGraphic(peculiarityTitlendHBox);
                {
                    Label title = new Label("特徴");
                    title.getStyleClass().add("titlePaneLabel");
                    peculiarityTitlendHBox.getChildren().addAll(title);
                }
                VBox peculiarityVBox = new VBox();
                peculiarityVBox.setPrefHeight(770);
                peculiarityVBox.getStyleClass().add("content");
                {
                    peculiarityTextArea = new TextArea();
                    // The area grows to fill its VBox, stays at least 60 px high and asks for the
                    // widest width so it stretches across the pane; long lines wrap instead of
                    // scrolling sideways.
                    VBox.setVgrow(peculiarityTextArea, Priority.ALWAYS);
                    peculiarityTextArea.setWrapText(true);
                    peculiarityTextArea.setMinHeight(60);
                    peculiarityTextArea.setPrefWidth(Double.MAX_VALUE);
                    peculiarityVBox.getChildren().addAll(new Label("この建築物の特徴は何ですか？"), peculiarityTextArea);
                }
                peculiarityTitlendPane.setContent(peculiarityVBox);
            }
            vbox.getChildren().add(peculiarityTitlendPane);

            // 所在地
            TitledPane positionTitlendPane = new TitledPane();
            {
                // Header built the same way as the features pane, with the same style classes.
                HBox positionTitlendHBox = new HBox();
                positionTitlendHBox.getStyleClass().add("titleHBox");
                positionTitlendPane.setGraphic(positionTitlendHBox);
                {
                    Label title = new Label("所在地");
                    title.getStyleClass().add("titlePaneLabel");
                    positionTitlendHBox.getChildren().addAll(title);
                }
                VBox positionVBox = new VBox();
                positionVBox.setPrefHeight(770);
                positionVBox.getStyleClass().add("content");
                {
                    positionTextArea = new TextArea();
                    VBox.setVgrow(positionTextArea, Priority.ALWAYS);
                    positionTextArea.setWrapText(true);
                    positionTextArea.setMinHeight(60);
                    positionTextArea.setPrefWidth(Double.MAX_VALUE);
                    positionVBox.getChildren().addAll(new Label("この建築物はどのような所に存在していますか？"), positionTextArea);
                }
                positionTitlendPane.setContent(positionVBox);
            }
            vbox.getChildren().add(positionTitlendPane);

        }
        return scroplPane;
    }

    /**
     * ダーティー通知の設定
     */
    public void setDirtyListener() {
        // Each text change in either area calls fireDirty.
        peculiarityTextArea.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
        positionTextArea.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
    }

    /**
     * 建築物モデルを読み込む
     *
     * @param buildingModel 建築物モデル
     */
    public void load(BuildingModel buildingModel) {
        // Loading runs between setEnable(false) and setEnable(true) and keeps the model so that
        // save writes into it.
        setEnable(false);
        this.buildingModel = buildingModel;
        peculiarityTextArea.setText(buildingModel.getPeculiarity());
        positionTextArea.setText(buildingModel.getPosition());
        setEnable(true);
    }

    /**
     * モデルにデータを格納（保存）
     */
    public void save() {
        // save writes the current texts straight into the model given to the last load.
        buildingModel.setPeculiarity(peculiarityTextArea.getText());
        buildingModel.setPosition(positionTextArea.getText());
    }

}
