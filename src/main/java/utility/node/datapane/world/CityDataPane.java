/*
 * Shows the city linked from a CityShape in a titled pane: a picker selects the city file and a
 * read-only text area displays the description stored for it. load binds the shape and fills the
 * view through update. A pick through the link node writes the new name into the bound shape, runs
 * update again and marks the window dirty. The window passed in provides the series name for the
 * picker and the DAO, as well as the dirty-firing switches.
 */
package utility.node.datapane.world;

import co.weldebex.dao.series.city.CityDAO;
import co.weldebex.dao.series.city.CityModel;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import utility.node.LinkModelNode.CityLinkNode;
import utility.node.editor.IWindow;
import utility.node.shape.world.CityShape;

/**
 * 都市のデータクラス
 *
 */
public class CityDataPane extends TitledPane {
    /**
     * Owning window, shared by the picker, every CityDAO and the dirty-marking calls.
     */
    private IWindow dirtyListener;
    private VBox content;
    private CityLinkNode cityLinkNode;
    private TextArea overview;

    /**
     * Set only by load; the observer uses it, so it must be assigned before the first pick.
     */
    private CityShape cityShape;

    /**
     * コンストラクタ
     * @param dirtyListener
     */
    public CityDataPane(IWindow dirtyListener) {
        this.dirtyListener = dirtyListener;

        // タイトル部分の作成
        HBox titleBox = new HBox();
        titleBox.getStyleClass().add("titleHBox");
        setGraphic(titleBox);

        Label titlePaneLabel = new Label("都市");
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
         * 都市
         */
        HBox cityBox = new HBox();
        cityLinkNode = new CityLinkNode();
        Node cityLinker = cityLinkNode.create(dirtyListener.getSeriesName());
        // The file name reaches the shape before update re-reads it, and fireDirty comes last,
        // once update has re-enabled firing.
        cityLinkNode.addObserver((arg) -> {
            cityShape.setCityFileName(arg.getFileName());
            update(arg.getFileName());
            dirtyListener.fireDirty();
        });
        cityBox.getChildren().addAll(new Label("都市："), cityLinker);
        content.getChildren().add(cityBox);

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
    public void load(CityShape cityShape) {
        this.cityShape = cityShape;
        update(cityShape.getCityFileName());
    }

    /**
     * アップデート
     * @param cityFileName
     */
    private void update(String cityFileName) {
        dirtyListener.noFireDirty();

        // Any name that is neither null nor empty is looked up; otherwise the link and the text
        // are reset.
        if (cityFileName != null && cityFileName.length() > 0) {
            // A new DAO is built on each call, so the description is read again every time the
            // pane loads or the pick changes.
            CityDAO dao = new CityDAO(dirtyListener.getSeriesName(), cityFileName);
            CityModel model = dao.loadData();

            // 都市リンク
            cityLinkNode.setFileName(model.getFileName());

            // 概要
            overview.setText(model.getDescription());
        } else {
            // 都市リンク
            cityLinkNode.setFileName(null);

            // 概要
            overview.setText("");
        }

        dirtyListener.setFireDirty();
    }
}
