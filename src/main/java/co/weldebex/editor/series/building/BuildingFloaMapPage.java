/*
 * Edits the floors of a building: a list of floors on the left and, on the right, the selected
 * floor's name, its map image and the place and note shapes laid over that image. Choosing a floor
 * goes through updateModel and setListNodeModel, which rebuild the image with setImage and then
 * the shape layer with setLayer. setImage must run first, because it clears the pane that setLayer
 * then adds the new layer to. Clicking a shape selects it and shows its matching data pane.
 * getModification turns the current fields, image path and both shape lists back into a fresh
 * floor model, while load and save move the floor list between the building model and the list
 * node.
 */
package co.weldebex.editor.series.building;

import co.weldebex.dao.series.building.BuildingFloaModel;
import co.weldebex.dao.series.building.BuildingModel;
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
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.stage.Modality;

import utility.Utility;
import utility.node.canvas.ICanvas;
import utility.node.common.CustomTitlePane;
import utility.node.datapane.world.NoteDataPane;
import utility.node.datapane.world.PlaceDataPane;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;
import utility.node.layout.TwoColumnLayout;
import utility.node.listNode.IListNodeObserver;
import utility.node.listNode.ListNode;
import utility.node.shape.editor.IEditorShape;
import utility.node.shape.world.NoteShape;
import utility.node.shape.world.PlaceShape;
import utility.node.shape.world.dao.NoteShapeModel;
import utility.node.shape.world.dao.PlaceShapeModel;

public class BuildingFloaMapPage extends EditorPage implements IListNodeObserver<BuildingFloaModel>, ICanvas {

    private BuildingModel buildingModel;                                // 元データモデル
    private ListNode<BuildingFloaModel> listNode;                       // 階層リスト
    /**
     * Identifier of the floor being edited; null when no floor is selected, which makes
     * getModification return null.
     */
    private String uuid;                                        // UUID
    private TextField floaName;                                 // 階層名
    /**
     * Full path of the shown image as given by File.getPath, while imageFileTextField shows only
     * the file name.
     */
    private String imageFileName;                               // 画像ファイル名
    private TextField imageFileTextField;                       // 階層画像ファイル入力
    private ScrollPane imageViewPane;                           // 画像地図表示場所
    private Pane imageBasePane;                                 // 画像系表示基本
    private ImageView imageView;                                // 現在表示されている地図
    private Button imageButtn;                                  // 階層地図選択ボタン
    /**
     * Group holding the shapes; setLayer recreates it and adds it after the image view in
     * imageBasePane, so shapes draw above the map.
     */
    private Group layer1;                                       // 図形表示レイヤー１
    private ToggleButton placeButtn;                            // 場所追加ボタン
    private ToggleButton noteButtn;                             // ノート追加ボタン
    private PlaceDataPane placePane;                            // 場所データ画面
    /**
     * Kept in step with layer1's children: every place where a shape is added or removed touches
     * both the list and the layer.
     */
    private ArrayList<PlaceShape> placeShapeList = new ArrayList<>();    // 全場所図形のリスト
    private NoteDataPane notePane;                            // ノートデータ画面
    private ArrayList<NoteShape> noteShapeList = new ArrayList<>();    // 全ノート図形のリスト
    /**
     * At most one shape is selected at a time; each click handler deselects the previous one
     * before storing the new one.
     */
    private IEditorShape selectItem;                            // 選択配置図形
    /**
     * Screen position of the last mouse press on the map, used both to scroll while dragging and
     * to tell a click from the end of a drag.
     */
    private double dragStartX;                                  // ドラッグ開始
    private double dragStartY;
    /**
     * Scroll values of imageViewPane at that press; the drag adds its offset to these stored
     * values rather than to the live ones, so movement does not pile up across drag events.
     */
    private double vvalue;                                      // ドラッグ中の，地図表示元の座標
    private double hvalue;


    /**
     * コンストラクタ
     */
    public BuildingFloaMapPage(IWindow uiWindow) {
        super(uiWindow);
    }

    /**
     * 初期化
     *
     * @return 設定完了ページ
     */
    public Node initial() {

        TwoColumnLayout twoColumnLayout = new TwoColumnLayout(0.2,0.8);
        twoColumnLayout.setPadding(new Insets(10.0, 15.0, 10.0 ,15.0));

        // 階層リストの作成
        listNode = new ListNode<>(this);
        listNode.init();
        listNode.setLabel("建築物の階層");
        twoColumnLayout.addLeftContent(listNode);

        // 右に階層の選択
        CustomTitlePane floaPane = new CustomTitlePane("フロアマップ");
        floaPane.setMinHeight(400);
        floaPane.setCollapsible(false);
        twoColumnLayout.addRightContent(floaPane);
        {
            // 階層名の設定
            HBox floaNameHBox = new HBox();
            floaPane.addContent(floaNameHBox);
            floaNameHBox.setAlignment(Pos.CENTER_LEFT);
            floaNameHBox.setSpacing(5.0);

            floaName = new TextField();
            HBox.setHgrow(floaName, Priority.ALWAYS);
            // The name field and the file button stay locked until a floor is selected;
            // setListNodeModel toggles them.
            floaName.setEditable(false);
            floaNameHBox.getChildren().addAll(new Label("階層名："), floaName);

            // 階層の画像の選択
            HBox floaImageHBox = new HBox();
            floaImageHBox.setAlignment(Pos.CENTER_LEFT);
            floaImageHBox.setSpacing(5.0);

            imageFileTextField = new TextField();
            imageFileTextField.setEditable(false);
            imageFileTextField.setPrefWidth(400);
            imageButtn = new Button("ファイル");
            imageButtn.setDisable(true);
            imageButtn.setOnAction(event -> {
                FileChooser chooser = new FileChooser();
                // showOpenDialog returns null when the user cancels, which leaves the current
                // image as it was.
                File newFile = chooser.showOpenDialog(twoColumnLayout.getScene().getWindow());
                if (newFile != null) {
                    FileManager fileManager = dirtyListener.getFileManager();
                    // The old file is removed only after the new one has been attached, so a
                    // failed attach keeps the current image; the value passed to removeFile is the
                    // file name held in the text field.
                    if (fileManager.attachFile(newFile)) {
                        if (imageFileTextField.getText() != null && imageFileTextField.getText().length() > 0) {
                            fileManager.removeFile(imageFileTextField.getText());
                        }
                        setImage(newFile);
                        // setImage cleared the pane, old layer included, so setLayer(null) adds a
                        // new empty layer and empties both shape lists; the floor's shapes are
                        // dropped whenever its image changes.
                        setLayer(null);
                        fireDirty();
                    }
                }
            });
            floaImageHBox.getChildren().addAll(new Label("フロア画像："), imageFileTextField, imageButtn);

            floaPane.addContent(floaImageHBox);

            HBox mapHBox = new HBox();
            imageViewPane = new ScrollPane();
            imageViewPane.setPrefWidth(1000);
            imageViewPane.setPrefHeight(800);
            imageBasePane = new Pane();
            imageViewPane.setContent(imageBasePane);

            mapHBox.getChildren().add(imageViewPane);

            VBox toolVBox = new VBox();
            toolVBox.setPadding(new Insets(5,5,5,5));
            toolVBox.setSpacing(5);
            toolVBox.setMinWidth(50);
            placeButtn = new ToggleButton("場所");
            noteButtn = new ToggleButton("ノート");
            Button deleteButton = new Button("削除");
            // Removes the selected shape from its list and from the layer, then clears the
            // selection; with nothing selected neither branch runs and nothing is marked dirty.
            deleteButton.setOnAction(event -> {
                if (selectItem instanceof PlaceShape) {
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
            // Sharing a ToggleGroup lets at most one of the place and note tools be armed; a click
            // on the map then adds that kind of shape.
            ToggleGroup group = new ToggleGroup();
            placeButtn.setToggleGroup(group);
            noteButtn.setToggleGroup(group);
            toolVBox.getChildren().addAll(placeButtn, noteButtn, deleteButton);
            mapHBox.getChildren().add(toolVBox);

            floaPane.addContent(mapHBox);
        }

        // 場所の編集
        placePane = new PlaceDataPane(dirtyListener);
        twoColumnLayout.addRightContent(placePane);
        // Both data panes start unmanaged and hidden, so they take no layout space until viewPane
        // shows one.
        placePane.setManaged(false);
        placePane.setVisible(false);

        // ノートの編集
        notePane = new NoteDataPane(dirtyListener);
        twoColumnLayout.addRightContent(notePane);
        notePane.setManaged(false);
        notePane.setVisible(false);

        return twoColumnLayout;
    }

    /**
     * リストの中身が選択されたときの挙動
     *
     * @param floaModel 選択されたモデル
     */
    public void setListNodeModel(BuildingFloaModel floaModel) {

        // A null model resets every field, locks editing and leaves an empty shape layer.
        if (floaModel == null) {
            floaName.setEditable(false);
            imageButtn.setDisable(true);
            uuid = null;
            floaName.setText("");
            setImage(null);
            setLayer(null);
        }
        else {
            floaName.setEditable(true);
            imageButtn.setDisable(false);
            uuid = floaModel.getUuid();
            floaName.setText(floaModel.getFloaName());
            File imageFile = null;
            // A null or empty stored file name is treated as having no image.
            if (floaModel.getImageFileName() != null && floaModel.getImageFileName().length() > 0) {
                imageFile = new File(floaModel.getImageFileName());
            }
            // setImage must come before setLayer: setImage clears imageBasePane, and setLayer then
            // adds the new layer on top of the image view.
            setImage(imageFile);
            setLayer(floaModel);
        }
    }

    /**
     * 画像の設定
     *
     * @param file イメージファイル
     */
    public void setImage(File file) {
        // Removes the previous image view and shape layer; each caller in this class follows with
        // setLayer to put a layer back.
        imageBasePane.getChildren().clear();
        if (file == null) {
            imageFileName = null;
            imageFileTextField.setText("");
            imageView = null;
            // With no image the selection is cleared, which also hides both data panes.
            clearShapeClick();
        }
        else {
            imageFileName = file.getPath();
            imageFileTextField.setText(file.getName());
            // The image is loaded from the file's URI string, since Image takes a URL rather than
            // a plain path.
            Image image = new Image(file.toURI().toString());
            imageView = new ImageView();
            imageView.setImage(image);
            imageBasePane.getChildren().add(imageView);
            // The press records screen coordinates, not local ones, so scrolling during the drag
            // does not move the reference point.
            EventHandler<MouseEvent> onMousePressEvent = event -> {
                dragStartX = event.getScreenX();
                dragStartY = event.getScreenY();
                vvalue = imageViewPane.getVvalue();
                hvalue = imageViewPane.getHvalue();
                event.consume();
            };
            imageView.addEventHandler(MouseEvent.MOUSE_PRESSED, onMousePressEvent);
            imageView.setOnMouseDragged(event -> {
                // Dragging turns the screen offset into a change of the pane's default 0-to-1
                // scroll values, scaled by 1.8 over the image size. For example, dragging 100 px
                // left on a 900 px wide image adds 100 * 1.8 / 900 = 0.2 to hvalue, so the map
                // follows the pointer.
                double hDiff = dragStartX - event.getScreenX();
                hDiff = hDiff * 1.8 / imageView.getImage().getWidth();
                double vDiff = dragStartY - event.getScreenY();
                vDiff = vDiff * 1.8 / imageView.getImage().getHeight();
                imageViewPane.setVvalue(vvalue + vDiff);
                imageViewPane.setHvalue(hvalue + hDiff);
                event.consume();
            });
            imageView.setOnMouseClicked(event -> {
                // A click more than 1 away from the press, as measured by Utility.getDistance on
                // screen coordinates, ends a drag and is ignored.
                if (Utility.getDistance(event.getScreenX(), event.getScreenY(), dragStartX, dragStartY) > 1) {
                    return;
                }
                if (placeButtn.isSelected()) {
                    // Utility.isProductVersion receives the current count of place shapes; when it
                    // returns false an information alert is shown and no shape is added.
                    if (Utility.isProductVersion(placeShapeList.size())) {
                        PlaceShape shape = new PlaceShape(this);
                        shape.setOnMouseClicked(evt -> placeShapeClick(shape));
                        // The click's local x and y become the shape position; the image view and
                        // the layer both sit at the pane's origin, so the coordinates match.
                        shape.setLayout(event.getX(), event.getY());
                        // The new shape is selected at once, opening its data pane, and the tool
                        // button is released so each press of it places only one shape.
                        placeShapeClick(shape);
                        layer1.getChildren().add(shape);
                        placeShapeList.add(shape);
                        placeButtn.setSelected(false);
                        fireDirty();
                    }
                    else {
                        Alert alert = new Alert(Alert.AlertType.INFORMATION);
                        alert.initOwner(placeButtn.getScene().getWindow());
                        alert.initModality(Modality.WINDOW_MODAL);
                        alert.setTitle("確認");
                        alert.setContentText("ライセンスキーが登録されていないため制限がかかっています");
                        alert.showAndWait();
                        return;
                    }
                }
                else if (noteButtn.isSelected()) {
                    if (Utility.isProductVersion(noteShapeList.size())) {
                        NoteShape shape = new NoteShape(this);
                        shape.setOnMouseClicked(evt -> noteShapeClick(shape));
                        shape.setLayout(event.getX(), event.getY());
                        noteShapeClick(shape);
                        layer1.getChildren().add(shape);
                        noteShapeList.add(shape);
                        noteButtn.setSelected(false);
                        fireDirty();
                    }
                    else {
                        Alert alert = new Alert(Alert.AlertType.INFORMATION);
                        alert.initOwner(noteButtn.getScene().getWindow());
                        alert.initModality(Modality.WINDOW_MODAL);
                        alert.setTitle("確認");
                        alert.setContentText("ライセンスキーが登録されていないため制限がかかっています");
                        alert.showAndWait();
                        return;
                    }
                }
                else {
                    // A plain click on the map with no tool armed deselects the current shape.
                    clearShapeClick();
                }
                event.consume();
            });

        }
    }

    /**
     * モデルからレイヤーを再構築
     *
     * @param model フロアモデル
     */
    private void setLayer(BuildingFloaModel model) {
        // 元図形のクリア
        placeShapeList.clear();
        noteShapeList.clear();
        // Both lists are emptied before any new shape is made, so they only ever hold the shapes
        // of the current layer.
        if (model == null) {
            // クリアのみ
            layer1 = new Group();
            imageBasePane.getChildren().add(layer1);
        }
        else {
            // 図形の設定
            layer1 = new Group();
            imageBasePane.getChildren().add(layer1);
            // Shapes are rebuilt from the values of the stored maps, each with its own click
            // handler; the map keys are not used here.
            for(Map.Entry<String, PlaceShapeModel> entry : model.getPlaceItemList().entrySet()) {
                PlaceShape shape = new PlaceShape(this);
                shape.setOnMouseClicked(evt -> placeShapeClick(shape));
                shape.load(entry.getValue());
                layer1.getChildren().add(shape);
                placeShapeList.add(shape);
            }

            for(Map.Entry<String, NoteShapeModel> entry : model.getNoteItemList().entrySet()) {
                NoteShape shape = new NoteShape(this);
                shape.setOnMouseClicked(evt -> noteShapeClick(shape));
                shape.load(entry.getValue());
                layer1.getChildren().add(shape);
                noteShapeList.add(shape);
            }
        }
    }

    /**
     * ダーティー通知の設定
     */
    public void setDirtyListener() {
        // Only the floor name is watched here; shape and image edits call fireDirty directly.
        floaName.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
    }

    /**
     * 建築物モデルを読み込む
     *
     * @param buildingModel 建築物モデル
     */
    public void load(BuildingModel buildingModel) {
        setEnable(false);
        this.buildingModel = buildingModel;
        // The list node takes the building's floor list, and floor selection in it then drives the
        // rest of the page.
        listNode.load(buildingModel.getFloatItemList());
        setEnable(true);
    }

    /**
     * モデルにデータを格納（保存）
     */
    public void save() {

        // The building's floor list is cleared and then replaced by the list node's list.
        buildingModel.getFloatItemList().clear();
        buildingModel.setFloatItemList(listNode.getList());
    }

    /**
     * ペインの表示非表示
     *
     * @param shape エディターシェイプ
     */
    private void viewPane(IEditorShape shape) {
        // Shows at most one data pane. Setting managed to false removes a pane from layout and
        // setting visible to false stops drawing it, so both are always set together; a null shape
        // hides both.
        if (shape == null) {
            placePane.setManaged(false);
            placePane.setVisible(false);
            notePane.setManaged(false);
            notePane.setVisible(false);
        }
        else if (shape instanceof PlaceShape) {
            notePane.setManaged(false);
            notePane.setVisible(false);
            placePane.setManaged(true);
            placePane.setVisible(true);
            placePane.load((PlaceShape)shape);
        }
        else if (shape instanceof NoteShape){
            placePane.setManaged(false);
            placePane.setVisible(false);
            notePane.setManaged(true);
            notePane.setVisible(true);
            notePane.load((NoteShape)shape);
        }
    }

    /**
     * 場所図形をクリックしたときの挙動
     *
     * @param placeShape 選択された場所
     */
    private void placeShapeClick(PlaceShape placeShape) {
        // Deselects the previous shape first so only one shape is marked selected.
        if (selectItem != null) {
            selectItem.setSelect(false);
        }
        selectItem = placeShape;
        placeShape.setSelect(true);
        viewPane(selectItem);
    }

    /**
     * ノート図形をクリックしたときの挙動
     *
     * @param noteShape 選択されたノート
     */
    private void noteShapeClick(NoteShape noteShape) {
        if (selectItem != null) {
            selectItem.setSelect(false);
        }
        selectItem = noteShape;
        noteShape.setSelect(true);
        viewPane(selectItem);
    }

    /**
     * 図形選択のクリア
     */
    private void clearShapeClick() {
        if (selectItem != null) {
            selectItem.setSelect(false);
        }
        selectItem = null;
        viewPane(selectItem);
    }

    /**
     * 編集した結果をモデルに代入
     *
     * @return モデル
     */
    public BuildingFloaModel getModification() {
        // With no floor selected uuid is null or empty, and null is returned.
        if (uuid != null && uuid.length() > 0) {
            // A fresh model is built from the current widget state instead of changing the loaded
            // one.
            BuildingFloaModel model = new BuildingFloaModel();
            model.setUuid(uuid);
            model.setFloaName(floaName.getText());
            model.setImageFileName(imageFileName);

            for(PlaceShape shape: placeShapeList) {
                PlaceShapeModel shapeModel = shape.save();
                // Shapes are keyed by their own uuid, so by Map.put semantics two shapes with the
                // same uuid leave only the later one.
                model.getPlaceItemList().put(shapeModel.getUuid(), shapeModel);
            }
            for(NoteShape shape: noteShapeList) {
                NoteShapeModel noteModel = shape.save();
                model.getNoteItemList().put(noteModel.getUuid(), noteModel);
            }
            return model;
        }
        return null;
    }

    /**
     * リストノードが更新されたときの挙動
     *
     * @param model リストノードの選択モデル
     */
    public void updateModel(BuildingFloaModel model) {
        // The floor switch runs between noFireDirty and setFireDirty, and viewPane(null) hides the
        // data panes before the old shapes are discarded.
        noFireDirty();
        viewPane(null);
        setListNodeModel(model);
        setFireDirty();
    }

    /**
     * 新しく作られた時の挙動
     *
     * @return 新しく作られたモデル
     */
    public BuildingFloaModel createModel() {
        BuildingFloaModel model = new BuildingFloaModel();
        // A new floor gets an id from Utility.getUUID(5) and a default name, and the page is
        // marked dirty at once.
        model.setUuid(Utility.getUUID(5));
        model.setFloaName("新しい階層");
        fireDirty();
        return model;
    }

    /**
     * Page のGUIの 有効無効の設定
     *
     * @param editable エディットの可否
     */
    public void setEditable(boolean editable) {
    }

    /*
     * (非 Javadoc)
     * @see utility.node.canvas.ICanvas#setCanvasSize(double, double)
     */
    @Override
    public void setCanvasSize(double width, double height) {
    }

    /*
     * (非 Javadoc)
     * @see utility.node.canvas.ICanvas#getWindow()
     */
    @Override
    public IWindow getWindow() {
        // Shapes are built with this page as their ICanvas, and this hands them the inherited
        // dirtyListener, the same object that supplies the FileManager for image files.
        return dirtyListener;
    }

    /*
     * (非 Javadoc)
     * @see utility.node.canvas.ICanvas#selectShape(utility.node.shape.editor.IEditorShape)
     */
    @Override
    public void selectShape(IEditorShape selectItem) {

    }
}
