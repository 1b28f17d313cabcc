/*
 * Provides the editor page for the maps of one world, each map being a map image with area, city,
 * building, place and note shapes placed on it. A ListNode on the left holds the WorldMapModel
 * entries. Selecting an entry calls setListNodeModel, which loads the time, the image (setImage)
 * and the shapes (setLayer), always in that order. setImage empties the image pane, and setLayer
 * then adds a fresh shape layer above the image. The five shape lists, selectItem and layer1 are
 * shared state. Clicks edit them, and getModification reads them back into a new WorldMapModel.
 * load and save copy the ListNode contents to and from the WorldModel.
 */
package co.weldebex.editor.series.world;

import co.weldebex.dao.TimeModel;
import co.weldebex.dao.series.world.WorldMapModel;
import co.weldebex.dao.series.world.WorldModel;
import co.weldebex.fantasia.FileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.stage.Modality;

import utility.Utility;
import utility.node.canvas.ICanvas;
import utility.node.common.CustomTitlePane;
import utility.node.common.DateTimeBox;
import utility.node.datapane.world.AreaDataPane;
import utility.node.datapane.world.BuildingDataPane;
import utility.node.datapane.world.CityDataPane;
import utility.node.datapane.world.NoteDataPane;
import utility.node.datapane.world.PlaceDataPane;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;
import utility.node.layout.TwoColumnLayout;
import utility.node.listNode.IListNodeObserver;
import utility.node.listNode.ListNode;
import utility.node.shape.editor.IEditorShape;
import utility.node.shape.world.AreaShape;
import utility.node.shape.world.BuildingShape;
import utility.node.shape.world.CityShape;
import utility.node.shape.world.NoteShape;
import utility.node.shape.world.PlaceShape;
import utility.node.shape.world.dao.AreaShapeModel;
import utility.node.shape.world.dao.BuildingShapeModel;
import utility.node.shape.world.dao.CityShapeModel;
import utility.node.shape.world.dao.NoteShapeModel;
import utility.node.shape.world.dao.PlaceShapeModel;

/**
 * Acts as the observer of its own ListNode, which calls updateModel, createModel and
 * getModification. It also acts as the ICanvas that each shape receives in its constructor.
 */
public class WorldMapPage extends EditorPage implements IListNodeObserver<WorldMapModel> , ICanvas
{
    ///////////////////
    // ﾌｨｰﾙﾄﾞ
    private WorldModel worldModel;
    /**
     * Holds the list of maps for the world. It is created in initial with this page as its
     * observer, so initial must run before load or any selection.
     */
    private ListNode<WorldMapModel> listNode;
    /**
     * Holds the UUID of the map currently shown. It is null when no map is selected, and
     * getModification then returns null instead of building a model.
     */
    private String uuid;

    // タイトル時間
    private DateTimeBox dateTimeBox;

    // 画像ファイル名
    private String imageFileName;

    // 画像ファイルパス
    private TextField imageFileTextField;
    // 画像
    private ScrollPane imageViewPane;
    // ペイン
    private Pane imageBasePane;
    // 画像ペイン
    private ImageView imageView;
    // 画像選択ボタン
    private Button imageButtn;
    // 矩形などの階層レイヤ
    private javafx.scene.Group layer1;

    //// ボタン
    private ToggleButton areaButtn;
    /**
     * These toggle buttons choose which kind of shape the next click on the map image creates.
     * Each one is cleared again after a single shape has been placed.
     */
    private ToggleButton cityButtn;
    private ToggleButton buildingButtn;
    private ToggleButton placeButtn;
    private ToggleButton noteButtn;

    //// ペイン
    // 地域
    private AreaDataPane areaPane;
    // 地域ﾘｽﾄ
    private ArrayList<AreaShape> areaShapeList = new ArrayList<AreaShape>();
    // 都市
    private CityDataPane cityPane;
    // 都市ﾘｽﾄ
    private ArrayList<CityShape> cityShapeList = new ArrayList<CityShape>();
    // 建物
    private BuildingDataPane buildingPane;
    // 建物ﾘｽﾄ
    private ArrayList<BuildingShape> buildingShapeList = new ArrayList<BuildingShape>();
    // 場所
    private PlaceDataPane placePane;
    // 場所ﾘｽﾄ
    private ArrayList<PlaceShape> placeShapeList = new ArrayList<PlaceShape>();
    // メモ
    private NoteDataPane notePane;
    // メモリスト
    private ArrayList<NoteShape> noteShapeList = new ArrayList<NoteShape>();

    // 選択中の形状
    private IEditorShape selectItem;

    // ドラッグ座標
    private double dragStartX;
    /**
     * Holds the screen position of the last mouse press on the image. Drag scrolling uses it as
     * its origin, and the click handler compares against it to tell a click from the end of a
     * drag.
     */
    private double dragStartY;

    // スクロール初期値
    private double vvalue;
    /**
     * Holds the scroll pane's horizontal and vertical positions at the moment of the press. During
     * a drag these are the fixed base that each offset is added to, so the offsets do not build up
     * from one drag event to the next.
     */
    private double hvalue;
    /////////////////

    /////////////////
    // コンストラクタ
    public WorldMapPage(IWindow _dirtyListener)
    {
        // The IWindow is passed up to EditorPage and is used later as dirtyListener. That object
        // supplies the series name and the FileManager, receives dirty notifications and serves as
        // the owner window returned by getWindow.
        super(_dirtyListener);
    }
    /////////////////

    /**
     * 初期化
     */
    @Override
    public Node initial()
    {
        ///////////////////
        //　左右配置
        TwoColumnLayout layout = new TwoColumnLayout(0.2, 0.8);
        // The list gets the left 20 percent of the width and the map and data panes get the right
        // 80 percent.
        layout.setPadding(new Insets(10, 15, 10, 15));
        ///////////////////

        ///////////////////
        //// リスト
        // リスト初期化
        listNode = new ListNode<>(this);
        // init must run before load is called, because load fills this node with the world's maps.
        listNode.init();

        // ラベル設定
        listNode.setLabel("世界（時期）");

        // リストを左に設定
        layout.addLeftContent(listNode);
        ///////////////////

        ///////////////////
        //// マップ
        // マップ領域
        CustomTitlePane box = new CustomTitlePane("マップ");
        // The minimum height keeps the map area usable. Disabling collapse keeps the image and
        // toolbar from being hidden.
        box.setMinHeight(400);
        box.setCollapsible(false);
        layout.addRightContent(box);

        // 時期
        HBox timeBox = new HBox();
        timeBox.setAlignment(Pos.CENTER_LEFT);
        Label timeLabel = new Label("時期：");
        timeBox.getChildren().add(timeLabel);

        // 時間コンポーネント
        dateTimeBox = new DateTimeBox(dirtyListener, dirtyListener.getSeriesName(),
                true, false, false, false, false);
        // The box takes only a date-like time and starts read-only. setListNodeModel makes it
        // editable once a map is selected and makes it read-only again when the selection is
        // cleared.
        timeBox.getChildren().add(dateTimeBox.getNode());
        box.addContent(timeBox);

        // 時間コンポーネント編集不可
        dateTimeBox.setEditable(false);

        /////
        // 画像ファイル
        HBox fileBox = new HBox();
        fileBox.setAlignment(Pos.CENTER_LEFT);
        fileBox.setSpacing(10);

        // パス
        imageFileTextField = new TextField();
        imageFileTextField.setEditable(false);
        imageFileTextField.setPrefWidth(400);
        // 選択
        imageButtn = new Button("ファイル");
        // Stays disabled until a map is selected, so an image is never attached while no map UUID
        // exists to save it under.
        imageButtn.setDisable(true);
        // The order of steps matters here. The new file is attached first, and the old file is
        // removed only after the attach succeeds. setImage then empties the image pane, which also
        // drops the old shape layer. setLayer(null) must follow to add an empty layer and clear
        // the shape lists, so shapes placed on the previous image are discarded.
        imageButtn.setOnAction(e -> {
            // ﾌｧｲﾙ選択
            FileChooser fileChooser = new FileChooser();
            File selectFile = fileChooser.showOpenDialog(layout.getScene().getWindow());

            // A cancelled chooser returns null. The handler then leaves the current image and
            // shapes unchanged.
            if (selectFile == null) return;

            FileManager fileManager = dirtyListener.getFileManager();
            // If the attach fails, the handler changes nothing and marks nothing dirty. The
            // previous image file stays in use.
            boolean attach = fileManager.attachFile(selectFile);

            if (attach) {
                // 前のファイルを削除
                if (imageFileName != null && imageFileName.length() > 0) {
                    fileManager.removeFile(imageFileName);
                }

                // Only the bare file name is kept. The image is later looked up by that name
                // through the FileManager, not by the original path.
                imageFileName = selectFile.getName();
                setImage(imageFileName);
                setLayer(null);
                dirtyListener.fireDirty();
            }
        });

        fileBox.getChildren().addAll(new Label("マップ画像："), imageFileTextField, imageButtn);

        box.addContent(fileBox);

        // ﾏｯﾌﾟ画像設定
        HBox baseBox = new HBox();
        imageViewPane = new ScrollPane();
        imageViewPane.setPrefWidth(1000);
        imageViewPane.setPrefHeight(800);
        imageBasePane = new Pane();
        imageViewPane.setContent(imageBasePane);
        baseBox.getChildren().add(imageViewPane);

        // ﾂｰﾙﾊﾞｰ
        VBox toolBar = new VBox();
        toolBar.setPadding(new Insets(5,5,5,5));
        toolBar.setSpacing(5);
        toolBar.setMinWidth(50);

        areaButtn = new ToggleButton("地域");
        cityButtn = new ToggleButton("都市");
        buildingButtn = new ToggleButton("建物");
        placeButtn = new ToggleButton("場所");
        noteButtn = new ToggleButton("ノート");
        Button trashButtn = new Button("削除");
        // Removes the selected shape from both its type's list and the layer. The list decides
        // what getModification saves, and the layer decides what is drawn. With no selection, or a
        // shape of another type, nothing happens and nothing is marked dirty.
        trashButtn.setOnAction(e -> {
            if (selectItem instanceof AreaShape) {
                areaShapeList.remove(selectItem);
                layer1.getChildren().remove(selectItem);
                // Clears the selection and hides the data pane, so no pane is left showing the
                // shape that was just deleted.
                clearShapeClick();
                fireDirty();
            }
            else if (selectItem instanceof CityShape) {
                cityShapeList.remove(selectItem);
                layer1.getChildren().remove(selectItem);
                clearShapeClick();
                fireDirty();
            }
            else if (selectItem instanceof BuildingShape) {
                buildingShapeList.remove(selectItem);
                layer1.getChildren().remove(selectItem);
                clearShapeClick();
                fireDirty();
            }
            else if (selectItem instanceof PlaceShape) {
                placeShapeList.remove(selectItem);
                layer1.getChildren().remove(selectItem);
                clearShapeClick();
                fireDirty();
            }
            else if (selectItem instanceof NoteShape) {
                noteShapeList.remove(selectItem);
                layer1.getChildren().remove(selectItem);
                clearShapeClick();
                fireDirty();
            }
        });

        // The group allows at most one shape tool to be active at a time. Clicking the active
        // button again deselects it, leaving no tool active.
        ToggleGroup group = new ToggleGroup();
        areaButtn.setToggleGroup(group);
        cityButtn.setToggleGroup(group);
        buildingButtn.setToggleGroup(group);
        placeButtn.setToggleGroup(group);
        noteButtn.setToggleGroup(group);

        // The delete button is not in the toggle group. It acts at once on whatever shape is
        // selected.
        toolBar.getChildren().addAll(areaButtn, cityButtn, buildingButtn, placeButtn, noteButtn, trashButtn);
        baseBox.getChildren().add(toolBar);

        box.addContent(baseBox);

        // 各形状ペイン
        // 地域
        areaPane = new AreaDataPane(dirtyListener);
        layout.addRightContent(areaPane);
        // Each data pane starts unmanaged and hidden, so it takes no layout space. viewPane later
        // makes only the pane for the selected shape's type visible and managed.
        areaPane.setManaged(false);
        areaPane.setVisible(false);
        // 都市
        cityPane = new CityDataPane(dirtyListener);
        layout.addRightContent(cityPane);
        cityPane.setManaged(false);
        cityPane.setVisible(false);
        // 建物
        buildingPane = new BuildingDataPane(dirtyListener);
        layout.addRightContent(buildingPane);
        buildingPane.setManaged(false);
        buildingPane.setVisible(false);
        // 場所
        placePane = new PlaceDataPane(dirtyListener);
        layout.addRightContent(placePane);
        placePane.setManaged(false);
        placePane.setVisible(false);
        // メモ
        notePane = new NoteDataPane(dirtyListener);
        layout.addRightContent(notePane);
        notePane.setManaged(false);
        notePane.setVisible(false);

        ///////////////////
        return layout;
    }

    /**
     * 選択されたノードのモデル設定
     *
     * @param _map マップ
     */
    public void setListNodeModel(WorldMapModel _map)
    {
        // With no map, all inputs are locked and the image and shapes are emptied. setImage(null)
        // runs before setLayer(null), which still leaves an empty layer in place.
        if (_map == null) {
            dateTimeBox.setEditable(false);
            imageButtn.setDisable(true);
            uuid = null;
            dateTimeBox.setDateTime(null);
            setImage(null);
            setLayer(null);
        } else {
            dateTimeBox.setEditable(true);
            imageButtn.setDisable(false);
            // The time is reset to null before the new map's time is set, so nothing from the
            // previous map remains if the new map has no time.
            dateTimeBox.setDateTime(null);
            uuid = _map.getUuid();
            dateTimeBox.setDateTime(_map.getTitleTime());
            // Must run before setLayer. setImage clears the pane, and setLayer then adds the shape
            // layer after the image so it is drawn on top of it.
            setImage(_map.getImageFileName());
            setLayer(_map);
        }
    }

    /**
     * 画像設定
     *
     * @param _fileName ファイル名
     */
    public void setImage(String _fileName)
    {
        // Removes the image view and also the current shape layer. Every caller follows this with
        // setLayer, which creates the layer again.
        imageBasePane.getChildren().clear();

        if (_fileName == null) {
            imageFileName = null;
            imageFileTextField.setText("");
            imageView = null;
            // Clearing the image also ends any shape selection and hides the data panes.
            clearShapeClick();
        }
        else {
            // ﾌｧｲﾙ設定
            imageFileName = _fileName;

            // ﾌｧｲﾙ読み込み
            Image image = dirtyListener.getFileManager().getImage(_fileName);

            // FileManager.getImage returns null when the image cannot be read. The path field then
            // shows an error text in place of the name.
            if (image != null) {
                // ﾌｧｲﾙﾊﾟｽ設定
                imageFileTextField.setText(_fileName);

                // 画像設定
                imageView = new javafx.scene.image.ImageView(image);
                imageBasePane.getChildren().add(imageView);
            }
            else {
                // 読み込みエラー
                imageFileTextField.setText("読み込みエラー");
                // On a read error the method returns before adding any mouse handlers. The pane is
                // left empty until setLayer adds the layer.
                return;
            }

            // 画像ドラック操作
            // ドラッグ前に初期値
            EventHandler<MouseEvent> dragPressed = e -> {
                // Screen coordinates are used, not local ones, so the drag offset stays correct
                // while the content under the pointer scrolls.
                dragStartX = e.getScreenX();
                dragStartY = e.getScreenY();
                vvalue = imageViewPane.getVvalue();
                hvalue = imageViewPane.getHvalue();
                e.consume();
            };
            // 画像ﾄﾞﾗｯｸﾞ
            EventHandler<MouseEvent> imageDrag = e -> {
                // スクロール前の値とドラッグ時の差分計算
                double movePosX = (dragStartX - e.getScreenX()) * 1.8 / imageView.getImage().getWidth();
                double movePosY = (dragStartY - e.getScreenY()) * 1.8 / imageView.getImage().getHeight();
                // スクロールを移動させる
                imageViewPane.setVvalue(vvalue + movePosY);
                imageViewPane.setHvalue(hvalue + movePosX);
                e.consume();
            };
            // The press handler is added with addEventHandler, while drag and click use the
            // single-handler setters. Calling setImage again builds a new ImageView, so handlers
            // never pile up on one view.
            imageView.addEventHandler(MouseEvent.MOUSE_PRESSED, dragPressed);
            imageView.setOnMouseDragged(imageDrag);

            // 形状設定
            imageView.setOnMouseClicked(e -> {
                // The press handler saved the press point. If the click is more than a distance of
                // 1 away from it, the gesture was a drag scroll and must not create or deselect
                // shapes.
                double distance = Utility.getDistance(e.getScreenX(), e.getScreenY(), dragStartX, dragStartY);
                if (distance > 1) {
                    return;
                }

                // Creates a shape of the kind whose tool button is selected. The toggle group lets
                // at most one button be selected, so at most one branch runs.
                if (areaButtn.isSelected()) {
                    // バージョンチェック
                    if (!Utility.isProductVersion(areaShapeList.size())) {
                        Alert alert = new Alert(Alert.AlertType.INFORMATION);
                        // The alert is owned by the button's window and is window-modal. Editing
                        // in that window is blocked until the alert is closed.
                        alert.initOwner(areaButtn.getScene().getWindow());
                        alert.initModality(Modality.WINDOW_MODAL);
                        alert.setTitle("確認");
                        alert.setContentText("ライセンスキーが登録されていないため制限がかかっています");
                        alert.showAndWait();

                        return;
                    }

                    AreaShape item = new AreaShape(this);
                    // Every shape gets its own click handler. Clicking a placed shape later
                    // selects it and shows its data pane.
                    item.setOnMouseClicked(e1 -> {areaShapeClick(item);});
                    // e.getX and e.getY are local to the image view, so the shape sits at the
                    // clicked point of the image whatever the scroll position.
                    item.setLayout(e.getX(), e.getY());
                    // Selecting the new shape at once deselects any earlier one and opens the
                    // matching data pane for editing.
                    areaShapeClick(item);
                    layer1.getChildren().add(item);
                    // リストに追加
                    areaShapeList.add(item);

                    // 選択解除
                    areaButtn.setSelected(false);

                    // Marks the page as modified. The new shape is in the list, so getModification
                    // will include it.
                    fireDirty();
                }
                else if (cityButtn.isSelected()) {
                    // バージョンチェック
                    if (!Utility.isProductVersion(cityShapeList.size())) {
                        Alert alert = new Alert(Alert.AlertType.INFORMATION);
                        alert.initOwner(cityButtn.getScene().getWindow());
                        alert.initModality(Modality.WINDOW_MODAL);
                        alert.setTitle("確認");
                        alert.setContentText("ライセンスキーが登録されていないため制限がかかっています");
                        alert.showAndWait();

                        return;
                    }

                    CityShape item = new CityShape(this);
                    item.setOnMouseClicked(e1 -> {cityShapeClick(item);});
                    item.setLayout(e.getX(), e.getY());
                    cityShapeClick(item);
                    layer1.getChildren().add(item);
                    // リストに追加
                    cityShapeList.add(item);

                    // 選択解除
                    cityButtn.setSelected(false);

                    fireDirty();
                }
                else if (buildingButtn.isSelected()) {
                    // バージョンチェック
                    if (!Utility.isProductVersion(buildingShapeList.size())) {
                        Alert alert = new Alert(Alert.AlertType.INFORMATION);
                        alert.initOwner(buildingButtn.getScene().getWindow());
                        alert.initModality(Modality.WINDOW_MODAL);
                        alert.setTitle("確認");
                        alert.setContentText("ライセンスキーが登録されていないため制限がかかっています");
                        alert.showAndWait();

                        return;
                    }

                    BuildingShape item = new BuildingShape(this);
                    item.setOnMouseClicked(e1 -> {buildingShapeClick(item);});
                    item.setLayout(e.getX(), e.getY());
                    buildingShapeClick(item);
                    layer1.getChildren().add(item);
                    // リストに追加
                    buildingShapeList.add(item);

                    // 選択解除
                    buildingButtn.setSelected(false);

                    fireDirty();
                }
                else if (placeButtn.isSelected()) {
                    // バージョンチェック
                    if (!Utility.isProductVersion(placeShapeList.size())) {
                        Alert alert = new Alert(Alert.AlertType.INFORMATION);
                        alert.initOwner(placeButtn.getScene().getWindow());
                        alert.initModality(Modality.WINDOW_MODAL);
                        alert.setTitle("確認");
                        alert.setContentText("ライセンスキーが登録されていないため制限がかかっています");
                        alert.showAndWait();

                        return;
                    }

                    PlaceShape item = new PlaceShape(this);
                    item.setOnMouseClicked(e1 -> {placeShapeClick(item);});
                    item.setLayout(e.getX(), e.getY());
                    placeShapeClick(item);
                    layer1.getChildren().add(item);
                    // リストに追加
                    placeShapeList.add(item);

                    // 選択解除
                    placeButtn.setSelected(false);

                    fireDirty();
                }
                else if (noteButtn.isSelected()) {
                    // バージョンチェック
                    if (!Utility.isProductVersion(noteShapeList.size())) {
                        Alert alert = new Alert(Alert.AlertType.INFORMATION);
                        alert.initOwner(noteButtn.getScene().getWindow());
                        alert.initModality(Modality.WINDOW_MODAL);
                        alert.setTitle("確認");
                        alert.setContentText("ライセンスキーが登録されていないため制限がかかっています");
                        alert.showAndWait();

                        return;
                    }

                    NoteShape item = new NoteShape(this);
                    item.setOnMouseClicked(e1 -> {noteShapeClick(item);});
                    item.setLayout(e.getX(), e.getY());
                    noteShapeClick(item);
                    layer1.getChildren().add(item);
                    // リストに追加
                    noteShapeList.add(item);

                    // 選択解除
                    noteButtn.setSelected(false);

                    fireDirty();
                }
                else {
                    // 選択解除
                    clearShapeClick();
                }

                // Consumes the click so it does not reach parent nodes.
                e.consume();
            });
        }
    }

    /**
     *  レイヤ設定
     *
     *  @param _worldMap マップ
     */
    private void setLayer(WorldMapModel _worldMap)
    {
        // The lists are cleared first, so the shapes of the previous map never reach
        // getModification. The old layer is not removed here, because setImage has already emptied
        // the pane.
        areaShapeList.clear();
        cityShapeList.clear();
        buildingShapeList.clear();
        placeShapeList.clear();
        noteShapeList.clear();

        // 画像に貼付ける形状エリア
        if (_worldMap == null) {
            // The layer is added after any image view, so shapes are drawn above the image and
            // receive clicks first.
            layer1 = new Group();
            imageBasePane.getChildren().add(layer1);
        }
        else {
            layer1 = new javafx.scene.Group();
            imageBasePane.getChildren().add(layer1);

            // 地域
            for (Map.Entry<String, AreaShapeModel> entry : _worldMap.getAreaItemList().entrySet()) {
                // Modelから読み込み
                AreaShape item = new AreaShape(this);
                // Each shape loaded from the model gets the same click wiring as a newly placed
                // one. Loading does not select any shape and does not mark the page dirty.
                item.setOnMouseClicked(e -> {areaShapeClick(item);});
                item.load(entry.getValue());
                // 貼付け
                layer1.getChildren().add(item);
                // リストに追加
                areaShapeList.add(item);
            }

            // 都市
            for (Map.Entry<String, CityShapeModel> entry : _worldMap.getCityItemList().entrySet()) {
                // Modelから読み込み
                CityShape item = new CityShape(this);
                item.setOnMouseClicked(e -> {cityShapeClick(item);});
                item.load(entry.getValue());
                // 貼付け
                layer1.getChildren().add(item);
                // リストに追加
                cityShapeList.add(item);
            }

            // 建物
            for (Map.Entry<String, BuildingShapeModel> entry : _worldMap.getBuildingItemList().entrySet()) {
                // Modelから読み込み
                BuildingShape item = new BuildingShape(this);
                item.setOnMouseClicked(e -> {buildingShapeClick(item);});
                item.load(entry.getValue());
                // 貼付け
                layer1.getChildren().add(item);
                // リストに追加
                buildingShapeList.add(item);
            }

            // 場所
            for (Map.Entry<String, PlaceShapeModel> entry : _worldMap.getPlaceItemList().entrySet()) {
                // Modelから読み込み
                PlaceShape item = new PlaceShape(this);
                item.setOnMouseClicked(e -> {placeShapeClick(item);});
                item.load(entry.getValue());
                // 貼付け
                layer1.getChildren().add(item);
                // リストに追加
                placeShapeList.add(item);
            }

            // メモ
            for (Map.Entry<String, NoteShapeModel> entry : _worldMap.getNoteItemList().entrySet()) {
                // Modelから読み込み
                NoteShape item = new NoteShape(this);
                item.setOnMouseClicked(e -> {noteShapeClick(item);});
                item.load(entry.getValue());
                // 貼付け
                layer1.getChildren().add(item);
                // リストに追加
                noteShapeList.add(item);
            }
        }
    }

    /**
     * ﾀﾞｰﾃｨﾘｽﾅｰ設定
     */
    @Override
    public void setDirtyListener()
    {
        // Hands the dirty-listener setup on to the time box, so that editing the map's time marks
        // the page as modified.
        dateTimeBox.setDirtyListener();
    }

    /**
     * ロード
     *
     * @param _world ﾜｰﾙﾄﾞ
     */
    public void load(WorldModel _world)
    {
        // 読み込み中はダーティを発生させないようにする
        setEnable(false);

        // The world is kept so that save can later write the list back into it.
        worldModel = _world;

        // listNode.load fills the list from the world's maps while dirty events are switched off
        // by setEnable(false).
        listNode.load(worldModel.getMapItemList());

        setEnable(true);
    }

    /**
     *  保存
     */
    public void save()
    {
        // The world's current map list is cleared and then replaced with the ListNode's list. The
        // WorldModel then holds exactly the maps shown in the editor.
        worldModel.getMapItemList().clear();
        worldModel.setMapItemList(listNode.getList());
    }

    /**
     * 選択形状に応じたペインの表示切替
     *
     * @param _item 形状
     */
    private void viewPane(IEditorShape _item)
    {
        // Shows only the data pane that matches the shape's type and loads that shape into it.
        // Passing null hides all five panes. An IEditorShape of any other type leaves the panes as
        // they are.
        if (_item == null) {
            areaPane.setManaged(false);
            areaPane.setVisible(false);
            cityPane.setManaged(false);
            cityPane.setVisible(false);
            buildingPane.setManaged(false);
            buildingPane.setVisible(false);
            placePane.setManaged(false);
            placePane.setVisible(false);
            notePane.setManaged(false);
            notePane.setVisible(false);
        }
        else if (_item instanceof AreaShape) {
            areaPane.setManaged(true);
            areaPane.setVisible(true);
            cityPane.setManaged(false);
            cityPane.setVisible(false);
            buildingPane.setManaged(false);
            buildingPane.setVisible(false);
            notePane.setManaged(false);
            notePane.setVisible(false);
            placePane.setManaged(false);
            placePane.setVisible(false);

            // The pane is loaded after it is made visible, so its fields show the selected shape's
            // current values.
            areaPane.load((AreaShape)_item);
        }
        else if (_item instanceof CityShape) {
            areaPane.setManaged(false);
            areaPane.setVisible(false);
            cityPane.setManaged(true);
            cityPane.setVisible(true);
            buildingPane.setManaged(false);
            buildingPane.setVisible(false);
            notePane.setManaged(false);
            notePane.setVisible(false);
            placePane.setManaged(false);
            placePane.setVisible(false);

            cityPane.load((CityShape)_item);
        }
        else if (_item instanceof BuildingShape) {
            areaPane.setManaged(false);
            areaPane.setVisible(false);
            cityPane.setManaged(false);
            cityPane.setVisible(false);
            buildingPane.setManaged(true);
            buildingPane.setVisible(true);
            notePane.setManaged(false);
            notePane.setVisible(false);
            placePane.setManaged(false);
            placePane.setVisible(false);

            buildingPane.load((BuildingShape)_item);
        }
        else if (_item instanceof PlaceShape) {
            areaPane.setManaged(false);
            areaPane.setVisible(false);
            cityPane.setManaged(false);
            cityPane.setVisible(false);
            buildingPane.setManaged(false);
            buildingPane.setVisible(false);
            notePane.setManaged(false);
            notePane.setVisible(false);
            placePane.setManaged(true);
            placePane.setVisible(true);

            placePane.load((PlaceShape)_item);
        }
        else if (_item instanceof NoteShape) {
            areaPane.setManaged(false);
            areaPane.setVisible(false);
            cityPane.setManaged(false);
            cityPane.setVisible(false);
            buildingPane.setManaged(false);
            buildingPane.setVisible(false);
            placePane.setManaged(false);
            placePane.setVisible(false);
            notePane.setManaged(true);
            notePane.setVisible(true);

            notePane.load((NoteShape)_item);
        }
    }

    /**
     * 地域ｸﾘｯｸ
     *
     * @param _area 地域
     */
    private void areaShapeClick(AreaShape _area)
    {
        // The previous shape is deselected before the new one is selected, so at most one shape
        // shows as selected. Clicking the shape that is already selected just selects it again.
        if (selectItem != null) {
            selectItem.setSelect(false);
        }
        selectItem = _area;
        _area.setSelect(true);

        viewPane(_area);
    }

    /**
     * 都市ｸﾘｯｸ
     *
     * @param _city 都市
     */
    private void cityShapeClick(CityShape _city)
    {
        if (selectItem != null) {
            selectItem.setSelect(false);
        }
        selectItem = _city;
        _city.setSelect(true);

        viewPane(_city);
    }

    /**
     * 建物ｸﾘｯｸ
     *
     * @param _building 建物
     */
    private void buildingShapeClick(BuildingShape _building)
    {
        if (selectItem != null) {
            selectItem.setSelect(false);
        }
        selectItem = _building;
        _building.setSelect(true);

        viewPane(_building);
    }

    /**
     * 場所ｸﾘｯｸ
     *
     * @param _place 場所
     */
    private void placeShapeClick(PlaceShape _place)
    {
        if (selectItem != null) {
            selectItem.setSelect(false);
        }
        selectItem = _place;
        _place.setSelect(true);

        viewPane(_place);
    }

    /**
     * メモｸﾘｯｸ
     *
     * @param _note メモ
     */
    private void noteShapeClick(NoteShape _note)
    {
        if (selectItem != null) {
            selectItem.setSelect(false);
        }
        selectItem = _note;
        _note.setSelect(true);

        viewPane(_note);
    }

    /**
     * ｸﾘｱ
     */
    private void clearShapeClick()
    {
        // Resets selectItem to null so that the delete button and later selections ignore the old
        // shape, then hides every data pane.
        if (selectItem != null) {
            selectItem.setSelect(false);
        }
        selectItem = null;
        viewPane(null);
    }

    /**
     * モデル取得
     *
     * @return マップ
     */
    @Override
    public WorldMapModel getModification()
    {
        // No map is selected, so there is nothing to build and null is returned.
        if (uuid == null || uuid.length() <= 0) return null;

        // Builds a fresh model from the current UI on every call instead of editing the loaded
        // one. Each shape is saved under its own UUID, so two shapes with the same UUID leave only
        // the last one saved.
        WorldMapModel worldMap = new WorldMapModel();

        worldMap.setUuid(uuid);
        worldMap.setTitleTime(dateTimeBox.getDateTime());
        // imageFileName can be null when no image is set. It also holds a name that failed to
        // load, because setImage stores the name before reading the file.
        worldMap.setImageFileName(imageFileName);

        for (AreaShape shape : areaShapeList) {
            AreaShapeModel model = shape.save();
            worldMap.getAreaItemList().put(model.getUuid(), model);
        }

        for (CityShape shape : cityShapeList) {
            CityShapeModel model = shape.save();
            worldMap.getCityItemList().put(model.getUuid(), model);
        }

        for (BuildingShape shape : buildingShapeList) {
            BuildingShapeModel model = shape.save();
            worldMap.getBuildingItemList().put(model.getUuid(), model);
        }

        for (PlaceShape shape : placeShapeList) {
            PlaceShapeModel model = shape.save();
            worldMap.getPlaceItemList().put(model.getUuid(), model);
        }

        for (NoteShape shape : noteShapeList) {
            NoteShapeModel model = shape.save();
            worldMap.getNoteItemList().put(model.getUuid(), model);
        }

        return worldMap;
    }

    /**
     * Does nothing on this page.
     */
    @Override
    public void setCanvasSize(double _width, double _height)
    {

    }

    /**
     * Does nothing on this page. Selection here is handled by the shape click methods instead.
     */
    @Override
    public void selectShape(IEditorShape _shape)
    {

    }

    /**
     * Does nothing on this page. Whether editing is possible is controlled in setListNodeModel
     * instead.
     */
    @Override
    public void setEditable(boolean _editable)
    {

    }

    /**
     * マップ更新
     *
     * @param _worldMap マップ
     */
    @Override
    public void updateModel(WorldMapModel _worldMap)
    {
        // 読み込み中はダーティを発生させないようにする
        noFireDirty();

        // パネル表示クリア
        viewPane(null);

        // UIに設定
        setListNodeModel(_worldMap);

        // もとに戻す
        setFireDirty();
    }

    /**
     * マップ作成
     *
     * @return マップ
     */
    @Override
    public WorldMapModel createModel()
    {
        // A new map gets a fresh UUID and a time whose year is 0, with no era file. It has no
        // image and no shapes.
        WorldMapModel worldMapModel = new WorldMapModel();
        worldMapModel.setUuid(Utility.getUUID(5));
        TimeModel time = new TimeModel();
        time.setSeriesName(dirtyListener.getSeriesName());
        time.setEraFileName(null);
        time.setYear("0");
        worldMapModel.setTitleTime(time);
        // Creating a map marks the page as modified, even before the new entry is edited.
        fireDirty();
        return worldMapModel;
    }

    /**
     * ﾀﾞｲｱﾛｸﾞを開くための親ｽﾃｰｼﾞ情報
     *
     * @return ｳｨﾝﾄﾞｳ
     */
    @Override
    public IWindow getWindow()
    {
        // The IWindow passed to the constructor also serves as the owner for dialogs opened from
        // this page.
        return dirtyListener;
    }
}
