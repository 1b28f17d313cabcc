/*
 * Shows the area linked from an AreaShape inside a collapsible titled pane, with a link picker to
 * choose the area file and a read-only text area for that area's description. load binds the pane
 * to a shape and fills it through update. After that, each pick made through the link node writes
 * the new file name into the bound shape, reloads the view through update and marks the window
 * dirty. The IWindow given to the constructor supplies the series name, which both the picker and
 * the DAO use. It also supplies the dirty-marking switches that update wraps around its own
 * changes.
 */
package utility.node.datapane.world;

import co.weldebex.dao.series.area.AreaDAO;
import co.weldebex.dao.series.area.AreaModel;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import utility.node.LinkModelNode.AreaLinkNode;
import utility.node.editor.IWindow;
import utility.node.shape.world.AreaShape;

/**
 * 地域のデータクラス
 *
 */
public class AreaDataPane extends TitledPane {
    /**
     * Owning window: its series name scopes every DAO lookup, and fireDirty is called on it after
     * a user pick.
     */
    private IWindow dirtyListener;
    private VBox content;
    private AreaLinkNode areaLinkNode;
    private TextArea overview;

    /**
     * Null until load runs; the link observer dereferences it, so load must be called before any
     * pick can happen.
     */
    private AreaShape areaShape;

    /**
     * コンストラクタ
     * @param dirtyListener
     */
    public AreaDataPane(IWindow dirtyListener) {
        this.dirtyListener = dirtyListener;

        // タイトル部分の作成
        HBox titleBox = new HBox();
        titleBox.getStyleClass().add("titleHBox");
        setGraphic(titleBox);

        Label titlePaneLabel = new Label("地域");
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
         * 地域
         */
        HBox areaBox = new HBox();
        areaLinkNode = new AreaLinkNode();
        Node areaLinker = areaLinkNode.create(dirtyListener.getSeriesName());
        // fireDirty runs after update, whose closing setFireDirty has by then switched firing back
        // on.
        areaLinkNode.addObserver((arg) -> {
            areaShape.setAreaFileName(arg.getFileName());
            update(arg.getFileName());
            dirtyListener.fireDirty();
        });
        areaBox.getChildren().addAll(new Label("地域："), areaLinker);
        content.getChildren().add(areaBox);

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
    public void load(AreaShape areaShape) {
        this.areaShape = areaShape;
        update(areaShape.getAreaFileName());
    }

    /**
     * アップデート
     * @param areaFileName
     */
    private void update(String areaFileName) {
        dirtyListener.noFireDirty();

        // A null or empty name clears the link and the description instead of reading any file.
        if (areaFileName != null && areaFileName.length() > 0) {
            AreaDAO dao = new AreaDAO(dirtyListener.getSeriesName(), areaFileName);
            AreaModel model = dao.loadData();

            // 地域リンク
            areaLinkNode.setFileName(model.getFileName());

            // 概要
            overview.setText(model.getDescription());
        } else {
            // 地域リンク
            areaLinkNode.setFileName(null);

            // 概要
            overview.setText("");
        }

        dirtyListener.setFireDirty();
    }
}
