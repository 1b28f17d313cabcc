/*
 * Shows the place linked from a PlaceShape in two columns: a link picker and a read-only
 * description on the left, and a fixed 350 by 190 frame holding the place's image on the right.
 * load binds the shape and fills both sides through update. A pick in the link node writes the new
 * file name into the shape, calls update again and then marks the window dirty. update reads the
 * place through a PlaceDAO scoped to the window's series name and takes the image from the
 * window's FileManager. setPaneVisible hides or shows the whole pane.
 */
package utility.node.datapane.world;

import co.weldebex.dao.series.place.PlaceDAO;
import co.weldebex.dao.series.place.PlaceModel;
import co.weldebex.fantasia.FileManager;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TitledPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import utility.node.LinkModelNode.PlaceLinkNode;
import utility.node.editor.IWindow;
import utility.node.shape.world.PlaceShape;

/**
 * 場所のデータクラス
 *
 */
public class PlaceDataPane extends TitledPane {
    private IWindow dirtyListener;
    /**
     * Unlike the other world panes, the content root is an HBox, so the left column and the image
     * frame sit side by side.
     */
    private HBox content;

    /* left */
    private String placeFileName;
    private PlaceLinkNode placeLinkNode;
    private TextArea overview;

    /* right */
    private String imageFileName;
    /**
     * Frame with a black border for the image; update empties it each time and adds at most one
     * ImageView.
     */
    private Pane imageBasePane;
    private ImageView imageView;
    private Button imageButtn;

    private PlaceShape placeShape;

    /**
     * コンストラクタ
     * @param dirtyListener
     */
    public PlaceDataPane(IWindow dirtyListener) {
        this.dirtyListener = dirtyListener;

        // タイトル部分の作成
        HBox titleBox = new HBox();
        titleBox.getStyleClass().add("titleHBox");
        setGraphic(titleBox);

        Label titlePaneLabel = new Label("場所");
        titlePaneLabel.getStyleClass().add("titlePaneLabel");
        titleBox.getChildren().addAll(titlePaneLabel);

        // 中身部分の作成
        // 画面分割のために左右に分ける
        content = new HBox();
        content.setSpacing(10.0);
        content.setMinHeight(200.0);
        content.getStyleClass().add("content");

        /*
         * Left
         */
        VBox leftVBox = new VBox();
        leftVBox.setMinWidth(400.0);
        leftVBox.setSpacing(5.0);
        content.getChildren().add(leftVBox);

        /*
         * 場所
         */
        HBox placeBox = new HBox();
        placeLinkNode = new PlaceLinkNode();
        Node placeLinker = placeLinkNode.create(dirtyListener.getSeriesName());
        placeLinkNode.addObserver((arg) -> {
            placeShape.setPlaceFileName(arg.getFileName());
            update(arg.getFileName());
            dirtyListener.fireDirty();
        });
        placeBox.getChildren().addAll(new Label("場所："), placeLinker);
        leftVBox.getChildren().add(placeBox);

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
        leftVBox.getChildren().add(overviewBox);

        imageBasePane = new Pane();
        imageBasePane.setStyle("-fx-border-color: black");
        imageBasePane.setMaxWidth(350);
        imageBasePane.setPrefWidth(350);
        imageBasePane.setMaxHeight(190);
        imageBasePane.setPrefHeight(190);
        content.getChildren().add(imageBasePane);

        setContent(content);
    }

    /**
     * データの読込み
     */
    public void load(PlaceShape placeShape) {
        this.placeShape = placeShape;
        update(placeShape.getPlaceFileName());
    }

    /**
     * アップデート
     * @param placeFileName
     */
    private void update(String placeFileName) {
        dirtyListener.noFireDirty();

        if (placeFileName != null && placeFileName.length() > 0) {
            this.placeFileName = placeFileName;

            PlaceDAO dao = new PlaceDAO(dirtyListener.getSeriesName(), placeFileName);
            PlaceModel model = dao.loadData();

            // 場所リンク
            placeLinkNode.setFileName(model.getFileName());

            // 概要
            overview.setText(model.getDescription());

            /*
             * 画像の表示
             */
            imageView = null;
            // The old image is removed first, so a place without an image shows an empty frame
            // rather than the previous picture.
            imageBasePane.getChildren().clear();
            FileManager fManager = dirtyListener.getFileManager();
            if (model.getImageFileName() != null) {
                Image image = fManager.getImage(model.getImageFileName());
                imageView = new ImageView(image);

                // getWidth returns a double, so 350 / width is a real ratio; the two scales fit
                // the image to exactly 350 by 190 and may stretch it, e.g. a 700 by 380 image gets
                // 0.5 on both axes, while a 700 by 190 image gets 0.5 and 1.0.
                imageView.setScaleX(350 / image.getWidth());
                imageView.setScaleY(190 / image.getHeight());

                // 幅350、高さ190の領域の中央に配置される
                imageView.setTranslateX(-(image.getWidth() / 2 - 175));
                // The ImageView sits at the pane's origin and scales about its own centre, which
                // lies at half its size; shifting by 95 minus half the height moves that centre to
                // y 95 (height 380 gives -95, height 95 gives +47.5), and the X line does the same
                // with 175.
                imageView.setTranslateY(-(image.getHeight() / 2 - 95));
                imageBasePane.getChildren().add(imageView);
            }
        } else {
            // 場所リンク
            placeLinkNode.setFileName(null);

            // 概要
            overview.setText("");

            imageView = null;
            imageBasePane.getChildren().clear();
        }

        dirtyListener.setFireDirty();
    }

    /**
     * setManaged(false) removes the pane from its parent's layout as well as hiding it, so no gap
     * remains where it stood.
     */
    public void setPaneVisible(boolean bool) {
        // 表示/非表示の設定
        setManaged(bool);
        setVisible(bool);
    }

}
