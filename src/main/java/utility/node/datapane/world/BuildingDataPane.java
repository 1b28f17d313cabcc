/*
 * Shows the building linked from a BuildingShape in a titled pane, with a link picker for the
 * building file and a read-only description beneath it. load stores the shape and fills the view
 * through update. Each later pick in the link node writes the chosen file name into that shape,
 * calls update and then marks the owning window dirty. update reads the building through a
 * BuildingDAO scoped to the window's series name, and brackets its control changes with
 * noFireDirty and setFireDirty. setPaneVisible lets the owner hide the pane completely.
 */
package utility.node.datapane.world;

import co.weldebex.dao.series.building.BuildingDAO;
import co.weldebex.dao.series.building.BuildingModel;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import utility.node.LinkModelNode.BuildingLinkNode;
import utility.node.editor.IWindow;
import utility.node.shape.world.BuildingShape;

/**
 * 建物のデータクラス
 *
 */
public class BuildingDataPane extends TitledPane {
    /**
     * Owning window: its series name is passed to the picker and to each DAO, and it receives
     * fireDirty after a pick.
     */
    private IWindow dirtyListener;
    private VBox content;
    private BuildingLinkNode buildingLinkNode;
    private TextArea overview;

    /**
     * Null until load is called, and the pick observer writes into it, so the first load must come
     * before any pick.
     */
    private BuildingShape buildingShape;

    /**
     * コンストラクタ
     * @param dirtyListener
     */
    public BuildingDataPane(IWindow dirtyListener) {
        this.dirtyListener = dirtyListener;

        // タイトル部分の作成
        HBox titleBox = new HBox();
        titleBox.getStyleClass().add("titleHBox");
        setGraphic(titleBox);

        Label titlePaneLabel = new Label("建物");
        titlePaneLabel.getStyleClass().add("titlePaneLabel");
        titleBox.getChildren().addAll(titlePaneLabel);

        // 中身部分の作成
        content = new VBox();
        content.setSpacing(10.0);
        content.setMinHeight(200.0);
        content.getStyleClass().add("content");

        VBox leftVBox = new VBox();
        leftVBox.setMinWidth(400.0);
        leftVBox.setSpacing(5.0);
        content.getChildren().add(leftVBox);

        /*
         * 建物
         */
        HBox buildingBox = new HBox();
        buildingLinkNode = new BuildingLinkNode();
        Node buildingLinker = buildingLinkNode.create(dirtyListener.getSeriesName());
        // update is called before fireDirty, because update ends by calling setFireDirty.
        buildingLinkNode.addObserver((arg) -> {
            buildingShape.setBuildingFileName(arg.getFileName());
            update(arg.getFileName());
            dirtyListener.fireDirty();
        });
        buildingBox.getChildren().addAll(new Label("建物："), buildingLinker);
        content.getChildren().add(buildingBox);

        /*
         * 概要
         */
        HBox overviewBox = new HBox();
        overview = new TextArea();
        overview.setEditable(false);
        overview.setPadding(new Insets(0, 0, 0, 0));
        HBox.setHgrow(overview, Priority.ALWAYS);
        overview.setMinHeight(130.0);
        content.getChildren().add(overview);
        overviewBox.getChildren().addAll(new Label("概要："), overview);
        content.getChildren().add(overviewBox);

        setContent(content);
    }

    /**
     * データの読込み
     */
    public void load(BuildingShape buildingShape) {
        this.buildingShape = buildingShape;
        update(buildingShape.getBuildingFileName());
    }

    /**
     * アップデート
     * @param buildingFileName
     */
    private void update(String buildingFileName) {
        dirtyListener.noFireDirty();

        // Null and empty names both take the clearing branch, so an unlinked shape shows a blank
        // link and an empty description.
        if (buildingFileName != null && buildingFileName.length() > 0) {
            BuildingDAO dao = new BuildingDAO(dirtyListener.getSeriesName(), buildingFileName);
            // The link is then set from the loaded model's file name rather than from the
            // argument, so the picker shows what the DAO returned.
            BuildingModel model = dao.loadData();

            // 建物リンク
            buildingLinkNode.setFileName(model.getFileName());

            // 概要
            overview.setText(model.getDescription());
        } else {
            // 建物リンク
            buildingLinkNode.setFileName(null);

            // 概要
            overview.setText("");
        }

        dirtyListener.setFireDirty();
    }

    /**
     * setManaged(false) also takes the pane out of its parent's layout, so a hidden pane leaves no
     * empty gap; passing true restores both.
     */
    public void setPaneVisible(boolean bool) {
        // 表示/非表示の設定
        setManaged(bool);
        setVisible(bool);
    }
}
