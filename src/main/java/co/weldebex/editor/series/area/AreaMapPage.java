/*
 * Edits the dated map entries of one area. A list on the left picks an entry, and the right side
 * shows that entry's time, a background image, and shapes of four kinds (city, building, place,
 * note) placed on the image. Choosing an entry runs updateModel, which calls setListNodeModel,
 * which calls setImage and then setLayer. That order matters because setImage empties the image
 * pane and setLayer then adds a fresh shape group on top of it. The four shape lists, the layer
 * group and selectItem are shared by all handlers: clicks on the image add shapes, clicks on a
 * shape select it and show its data pane, and getModification reads the lists back into a new
 * AreaMapModel.
 */
package co.weldebex.editor.series.area;

import co.weldebex.dao.TimeModel;
import co.weldebex.dao.series.area.AreaMapModel;
import co.weldebex.dao.series.area.AreaModel;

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
import utility.node.shape.world.BuildingShape;
import utility.node.shape.world.CityShape;
import utility.node.shape.world.NoteShape;
import utility.node.shape.world.PlaceShape;
import utility.node.shape.world.dao.BuildingShapeModel;
import utility.node.shape.world.dao.CityShapeModel;
import utility.node.shape.world.dao.NoteShapeModel;
import utility.node.shape.world.dao.PlaceShapeModel;

public class AreaMapPage extends EditorPage implements IListNodeObserver<AreaMapModel>, ICanvas {
    /**
     * Area whose map list load puts into listNode; save writes the list back into this same
     * object, so load must run before save.
     */
    private AreaModel areaModel;

    private ListNode<AreaMapModel> listNode;

    /**
     * Id of the entry being edited; null when no entry is shown, and getModification returns null
     * while it is null or empty.
     */
    private String uuid;
    private DateTimeBox dateTimeBox;
    /**
     * Full path of the current image, which goes into the model, while imageFileTextField shows
     * only the file name.
     */
    private String imageFileName;
    private TextField imageFileTextField;
    private ScrollPane imageViewPane;
    /**
     * Holds the ImageView first and layer1 above it; setImage empties it, so a layer group has to
     * be added again after every setImage call.
     */
    private Pane imageBasePane;
    private ImageView imageView;
    private Button imageButtn;

    /**
     * Group holding every shape drawn on the map; setLayer replaces it with a new Group each time.
     */
    private Group layer1;
    private ToggleButton cityButtn;
    private ToggleButton buildingButtn;
    private ToggleButton placeButtn;
    private ToggleButton noteButtn;

    private CityDataPane cityPane;
    /**
     * Each shape list mirrors the shapes of its kind inside layer1; adding, deleting and setLayer
     * change the list and the group together, and getModification reads only the lists.
     */
    private ArrayList<CityShape> cityShapeList = new ArrayList<>();

    private BuildingDataPane buildingPane;
    private ArrayList<BuildingShape> buildingShapeList = new ArrayList<>();

    private PlaceDataPane placePane;
    private ArrayList<PlaceShape> placeShapeList = new ArrayList<>();

    private NoteDataPane notePane;
    private ArrayList<NoteShape> noteShapeList = new ArrayList<>();

    /**
     * Shape currently highlighted, or null; each click method clears the previous one first, so at
     * most one shape is selected.
     */
    private IEditorShape selectItem;

    /**
     * Screen position and scroll values captured on mouse press; the drag handler scrolls relative
     * to them and the click handler uses the position to tell a click from a drag.
     */
    private double dragStartX;
    private double dragStartY;
    private double vvalue;
    private double hvalue;

    public AreaMapPage(IWindow dirtyListener) {
        super(dirtyListener);
    }

    @Override
    public Node initial() {
        // Builds every control once; editing controls start disabled or hidden until
        // setListNodeModel receives a non-null entry.
        var base = new TwoColumnLayout(0.2, 0.8);
        base.setPadding(new Insets(10.0, 15.0, 10.0, 15.0));

        // list node
        listNode = new ListNode<>(this);
        listNode.init();
        listNode.setLabel("地域（時期）");
        base.addLeftContent(listNode);

        var centerNode = new CustomTitlePane("マップ");
        centerNode.setMinHeight(400);
        centerNode.setCollapsible(false);
        base.addRightContent(centerNode);

        var dataBox = new HBox();
        dataBox.setAlignment(Pos.CENTER_LEFT);

        var timeLabel = new Label("時期：");
        dataBox.getChildren().add(timeLabel);
        dateTimeBox = new DateTimeBox(dirtyListener, dirtyListener.getSeriesName(), true, false, false, false, false);
        dataBox.getChildren().add(dateTimeBox.getNode());

        centerNode.addContent(dataBox);
        // The time box stays read-only until an entry is selected.
        dateTimeBox.setEditable(false);

        var imageFileBox = new HBox();
        imageFileBox.setAlignment(Pos.CENTER_LEFT);
        imageFileBox.setSpacing(10);

        imageFileTextField = new TextField();
        imageFileTextField.setEditable(false);
        imageFileTextField.setPrefWidth(400);

        imageButtn = new Button("ファイル");
        // Stays disabled until an entry is shown, since the chosen image belongs to the current
        // entry.
        imageButtn.setDisable(true);
        imageButtn.setOnAction(event -> {
            var fileChooser = new FileChooser();
            var loadFile = fileChooser.showOpenDialog(base.getScene().getWindow());
            if (loadFile != null) {
                var fileManager = dirtyListener.getFileManager();
                // The old file, named by the text field, is removed only after the file manager
                // accepts the new one; a failed attach leaves the current image and shapes
                // untouched.
                if (fileManager.attachFile(loadFile)) {
                    if (imageFileTextField.getText() != null && imageFileTextField.getText().length() > 0) {
                        fileManager.removeFile(imageFileTextField.getText());
                    }
                    setImage(loadFile);
                    // setImage cleared the pane, so an empty layer is added back; every shape of
                    // the entry is dropped when its image is replaced.
                    setLayer(null);
                    fireDirty();
                }
            }
        });

        imageFileBox.getChildren().addAll(
                new Label("マップ画像："),
                imageFileTextField,
                imageButtn
        );
        centerNode.addContent(imageFileBox);

        var canvas = new HBox();

        imageViewPane = new ScrollPane();
        imageViewPane.setPrefWidth(1000);
        imageViewPane.setPrefHeight(800);
        imageBasePane = new Pane();
        imageViewPane.setContent(imageBasePane);
        canvas.getChildren().add(imageViewPane);

        var menuBox = new VBox();
        menuBox.setPadding(new Insets(5, 5, 5, 5));
        menuBox.setSpacing(5);
        menuBox.setMinWidth(50);

        cityButtn = new ToggleButton("都市");
        buildingButtn = new ToggleButton("建物");
        placeButtn = new ToggleButton("場所");
        noteButtn = new ToggleButton("ノート");

        var deleteButton = new Button("削除");
        deleteButton.setOnAction(event -> {
            // Only the branch matching the selected shape's type runs; with nothing selected no
            // instanceof test passes and the button does nothing. Removing the shape from both its
            // list and layer1 keeps them in step, and clearShapeClick then hides its data pane.
            if (selectItem instanceof CityShape) {
                cityShapeList.remove(selectItem);
                layer1.getChildren().remove(selectItem);
                clearShapeClick();
                fireDirty();
            } else if (selectItem instanceof BuildingShape) {
                buildingShapeList.remove(selectItem);
                layer1.getChildren().remove(selectItem);
                clearShapeClick();
                fireDirty();
            } else if (selectItem instanceof PlaceShape) {
                placeShapeList.remove(selectItem);
                layer1.getChildren().remove(selectItem);
                clearShapeClick();
                fireDirty();
            } else if (selectItem instanceof NoteShape) {
                noteShapeList.remove(selectItem);
                layer1.getChildren().remove(selectItem);
                clearShapeClick();
                fireDirty();
            }
        });

        // Grouping makes the four kind buttons exclusive, so at most one kind is armed for the
        // next click on the image.
        var toggleGroup = new ToggleGroup();
        cityButtn.setToggleGroup(toggleGroup);
        buildingButtn.setToggleGroup(toggleGroup);
        placeButtn.setToggleGroup(toggleGroup);
        noteButtn.setToggleGroup(toggleGroup);

        menuBox.getChildren().addAll(
                cityButtn,
                buildingButtn,
                placeButtn,
                noteButtn,
                deleteButton
        );

        canvas.getChildren().add(menuBox);
        centerNode.addContent(canvas);

        cityPane = new CityDataPane(dirtyListener);
        base.addRightContent(cityPane);
        // Each data pane starts unmanaged and hidden so it takes no layout space; viewPane later
        // shows at most one.
        cityPane.setManaged(false);
        cityPane.setVisible(false);

        buildingPane = new BuildingDataPane(dirtyListener);
        base.addRightContent(buildingPane);
        buildingPane.setManaged(false);
        buildingPane.setVisible(false);

        placePane = new PlaceDataPane(dirtyListener);
        base.addRightContent(placePane);
        placePane.setManaged(false);
        placePane.setVisible(false);

        notePane = new NoteDataPane(dirtyListener);
        base.addRightContent(notePane);
        notePane.setManaged(false);
        notePane.setVisible(false);

        return base;
    }

    /**
     * Shows the given entry or, for null, resets the page to an empty, non-editable state.
     */
    public void setListNodeModel(AreaMapModel model) {
        if (model == null) {
            // With no entry, editing is turned off, the id and time are cleared, the image is
            // removed and an empty layer is left in place.
            dateTimeBox.setEditable(false);

            imageButtn.setDisable(true);

            uuid = null;

            dateTimeBox.setDateTime(null);
            setImage(null);
            setLayer(null);
        } else {
            dateTimeBox.setEditable(true);

            imageButtn.setDisable(false);

            uuid = model.getUuid();

            dateTimeBox.setDateTime(model.getTitleTime());

            File loadFile = null;
            // A null or empty file name leaves loadFile null, so the pane ends up holding only an
            // empty layer.
            if (model.getImageFileName() != null && model.getImageFileName().length() > 0) {
                loadFile = new File(model.getImageFileName());
            }
            setImage(loadFile);
            // Must follow setImage, which removed the previous layer along with the old image.
            setLayer(model);
        }
    }

    /**
     * Replaces the pane content with the given image and wires drag-to-scroll and click-to-add
     * handlers on it. Shapes are not restored here; callers follow with setLayer.
     */
    public void setImage(File imageFile) {
        imageBasePane.getChildren().clear();
        if (imageFile == null) {
            imageFileName = null;
            imageFileTextField.setText("");
            imageView = null;

            // With no image the shapes are no longer on screen, so the selection and its data pane
            // are cleared.
            clearShapeClick();
        } else {
            imageFileName = imageFile.getPath();
            imageFileTextField.setText(imageFile.getName());

            // The image is loaded from a file URI built from the path.
            Image image = new Image(imageFile.toURI().toString());
            imageView = new ImageView();
            imageView.setImage(image);
            imageBasePane.getChildren().add(imageView);

            // Press records where the pointer started and the scroll position at that moment, and
            // consumes the event so parent nodes do not handle it.
            EventHandler<MouseEvent> handler = mouseEvent -> {
                dragStartX = mouseEvent.getScreenX();
                dragStartY = mouseEvent.getScreenY();

                vvalue = imageViewPane.getVvalue();
                hvalue = imageViewPane.getHvalue();
                mouseEvent.consume();
            };
            imageView.addEventHandler(MouseEvent.MOUSE_PRESSED, handler);
            imageView.setOnMouseDragged(mouseEvent -> {
                double newXPosition = mouseEvent.getScreenX();
                double newYPosition = mouseEvent.getScreenY();
                // Drag distance is scaled by 1.8 and divided by the image size to give a change in
                // scroll value. Dragging 100 px left on an image 1800 px wide gives 100 × 1.8 /
                // 1800 = 0.1 added to the starting hvalue; moving the pointer left raises the
                // value, so the view follows the pointer.
                double scrollXDelta = ((dragStartX - newXPosition) * 1.8) / imageView.getImage().getWidth();
                double scrollYDelta = ((dragStartY - newYPosition) * 1.8) / imageView.getImage().getHeight();
                imageViewPane.setVvalue(vvalue + scrollYDelta);
                imageViewPane.setHvalue(hvalue + scrollXDelta);
                mouseEvent.consume();
            });
            imageView.setOnMouseClicked(mouseEvent -> {
                // A release more than 1.0 away from the press point, as measured by
                // Utility.getDistance in screen coordinates, ends a drag rather than a click, so
                // no shape is added.
                if (Utility.getDistance(mouseEvent.getScreenX(), mouseEvent.getScreenY(), dragStartX, dragStartY) > 1.0) {
                    // 移動を検出したらクリック追加しない
                    return;
                }

                // The armed kind button decides which shape is added; with none armed, the click
                // only clears the selection.
                if (cityButtn.isSelected()) {
                    // Utility.isProductVersion gets the current count of this kind; when it
                    // returns false, a modal information alert is shown and nothing is added.
                    if (!Utility.isProductVersion(cityShapeList.size())) {
                        Alert noticeAlert = new Alert(Alert.AlertType.INFORMATION);
                        noticeAlert.initOwner(cityButtn.getScene().getWindow());
                        noticeAlert.initModality(Modality.WINDOW_MODAL);
                        noticeAlert.setTitle("確認");
                        noticeAlert.setContentText("ライセンスキーが登録されていないため制限がかかっています");
                        noticeAlert.showAndWait();
                        return;
                    }
                    var cityShape = new CityShape(this);
                    cityShape.setOnMouseClicked(event -> cityShapeClick(cityShape));
                    // The shape is placed at the click point, measured in the image view's own
                    // coordinates.
                    cityShape.setLayout(mouseEvent.getX(), mouseEvent.getY());
                    // The new shape is selected at once so its data pane opens, and the toggle is
                    // released afterwards so the next click does not add another shape.
                    cityShapeClick(cityShape);
                    layer1.getChildren().add(cityShape);
                    cityShapeList.add(cityShape);
                    cityButtn.setSelected(false);
                    fireDirty();
                } else if (buildingButtn.isSelected()) {
                    // Same flow as the city branch, counted against the building list.
                    if (!Utility.isProductVersion(buildingShapeList.size())) {
                        Alert noticeAlert = new Alert(Alert.AlertType.INFORMATION);
                        noticeAlert.initOwner(cityButtn.getScene().getWindow());
                        noticeAlert.initModality(Modality.WINDOW_MODAL);
                        noticeAlert.setTitle("確認");
                        noticeAlert.setContentText("ライセンスキーが登録されていないため制限がかかっています");
                        noticeAlert.showAndWait();
                        return;
                    }
                    var buildingShape = new BuildingShape(this);
                    buildingShape.setOnMouseClicked(event -> buildingShapeClick(buildingShape));
                    buildingShape.setLayout(mouseEvent.getX(), mouseEvent.getY());
                    buildingShapeClick(buildingShape);
                    layer1.getChildren().add(buildingShape);
                    buildingShapeList.add(buildingShape);
                    buildingButtn.setSelected(false);
                    fireDirty();
                } else if (placeButtn.isSelected()) {
                    // Same flow, counted against the place list.
                    if (!Utility.isProductVersion(placeShapeList.size())) {
                        Alert noticeAlert = new Alert(Alert.AlertType.INFORMATION);
                        noticeAlert.initOwner(cityButtn.getScene().getWindow());
                        noticeAlert.initModality(Modality.WINDOW_MODAL);
                        noticeAlert.setTitle("確認");
                        noticeAlert.setContentText("ライセンスキーが登録されていないため制限がかかっています");
                        noticeAlert.showAndWait();
                        return;
                    }
                    var placeShape = new PlaceShape(this);
                    placeShape.setOnMouseClicked(event -> placeShapeClick(placeShape));
                    placeShape.setLayout(mouseEvent.getX(), mouseEvent.getY());
                    placeShapeClick(placeShape);
                    layer1.getChildren().add(placeShape);
                    placeShapeList.add(placeShape);
                    placeButtn.setSelected(false);
                    fireDirty();
                } else if (noteButtn.isSelected()) {
                    // Same flow, counted against the note list.
                    if (!Utility.isProductVersion(noteShapeList.size())) {
                        Alert noticeAlert = new Alert(Alert.AlertType.INFORMATION);
                        noticeAlert.initOwner(cityButtn.getScene().getWindow());
                        noticeAlert.initModality(Modality.WINDOW_MODAL);
                        noticeAlert.setTitle("確認");
                        noticeAlert.setContentText("ライセンスキーが登録されていないため制限がかかっています");
                        noticeAlert.showAndWait();
                        return;
                    }
                    var noteShape = new NoteShape(this);
                    noteShape.setOnMouseClicked(event -> noteShapeClick(noteShape));
                    noteShape.setLayout(mouseEvent.getX(), mouseEvent.getY());
                    noteShapeClick(noteShape);
                    layer1.getChildren().add(noteShape);
                    noteShapeList.add(noteShape);
                    noteButtn.setSelected(false);
                    fireDirty();
                } else {
                    // A click on empty image with no kind armed deselects the current shape.
                    clearShapeClick();
                }
                mouseEvent.consume();
            });
        }
    }

    /**
     * Clears the four lists and puts a new empty group on the image pane. For a non-null model it
     * then rebuilds one shape per stored entry of each kind, each wired to select itself when
     * clicked. Callers run setImage first, which removed the previous group.
     */
    private void setLayer(AreaMapModel model) {
        cityShapeList.clear();
        buildingShapeList.clear();
        placeShapeList.clear();
        noteShapeList.clear();
        if (model == null) {
            layer1 = new Group();
            imageBasePane.getChildren().add(layer1);
        } else {
            layer1 = new Group();
            imageBasePane.getChildren().add(layer1);

            // Kinds are added in the order cities, buildings, places, notes, so shapes of later
            // kinds are drawn above earlier ones.
            for (Map.Entry<String, CityShapeModel> entry : model.getCityItemList().entrySet()) {
                var cityShape = new CityShape(this);
                cityShape.setOnMouseClicked(event -> cityShapeClick(cityShape));
                // The shape takes its position and data from the stored shape model.
                cityShape.load(entry.getValue());
                layer1.getChildren().add(cityShape);
                cityShapeList.add(cityShape);
            }

            for (Map.Entry<String, BuildingShapeModel> entry : model.getBuildingItemList().entrySet()) {
                var buildingShape = new BuildingShape(this);
                buildingShape.setOnMouseClicked(event -> buildingShapeClick(buildingShape));
                buildingShape.load(entry.getValue());
                layer1.getChildren().add(buildingShape);
                buildingShapeList.add(buildingShape);
            }

            for (Map.Entry<String, PlaceShapeModel> entry : model.getPlaceItemList().entrySet()) {
                var placeShape = new PlaceShape(this);
                placeShape.setOnMouseClicked(event -> placeShapeClick(placeShape));
                placeShape.load(entry.getValue());
                layer1.getChildren().add(placeShape);
                placeShapeList.add(placeShape);
            }

            for (Map.Entry<String, NoteShapeModel> entry : model.getNoteItemList().entrySet()) {
                var noteShape = new NoteShape(this);
                noteShape.setOnMouseClicked(event -> noteShapeClick(noteShape));
                noteShape.load(entry.getValue());
                layer1.getChildren().add(noteShape);
                noteShapeList.add(noteShape);
            }

        }
    }

    @Override
    public void setDirtyListener() {
        // Only the time box is hooked up here; shape changes report dirtiness through the
        // fireDirty calls in the handlers.
        dateTimeBox.setDirtyListener();
    }

    public void load(AreaModel model) {
        // The list is filled between setEnable(false) and setEnable(true).
        setEnable(false);

        areaModel = model;
        // list node
        listNode.load(model.getMapItemList());

        setEnable(true);
    }

    public void save() {
        // Writes the list node's entries back into the area given to load; areaModel is null
        // before the first load.
        areaModel.getMapItemList().clear();
        areaModel.setMapItemList(listNode.getList());
    }

    @Override
    public void setCanvasSize(double width, double height) {
    }

    /**
     * Shows only the data pane matching the shape's type and loads the shape into it; null hides
     * all four. Hidden panes are also unmanaged, so they leave no empty space in the right column.
     */
    private void viewPane(IEditorShape iEditorShape) {
        if (iEditorShape == null) {
            cityPane.setManaged(false);
            cityPane.setVisible(false);

            buildingPane.setManaged(false);
            buildingPane.setVisible(false);

            placePane.setManaged(false);
            placePane.setVisible(false);

            notePane.setManaged(false);
            notePane.setVisible(false);
        } else if (iEditorShape instanceof CityShape) {
            cityPane.setManaged(true);
            cityPane.setVisible(true);

            buildingPane.setManaged(false);
            buildingPane.setVisible(false);

            notePane.setManaged(false);
            notePane.setVisible(false);

            placePane.setManaged(false);
            placePane.setVisible(false);

            cityPane.load((CityShape) iEditorShape);
        } else if (iEditorShape instanceof BuildingShape) {
            cityPane.setManaged(false);
            cityPane.setVisible(false);

            buildingPane.setManaged(true);
            buildingPane.setVisible(true);

            notePane.setManaged(false);
            notePane.setVisible(false);

            placePane.setManaged(false);
            placePane.setVisible(false);

            buildingPane.load((BuildingShape) iEditorShape);
        } else if (iEditorShape instanceof PlaceShape) {
            cityPane.setManaged(false);
            cityPane.setVisible(false);

            buildingPane.setManaged(false);
            buildingPane.setVisible(false);

            notePane.setManaged(false);
            notePane.setVisible(false);

            placePane.setManaged(true);
            placePane.setVisible(true);

            placePane.load((PlaceShape) iEditorShape);
        } else if (iEditorShape instanceof NoteShape) {
            cityPane.setManaged(false);
            cityPane.setVisible(false);

            buildingPane.setManaged(false);
            buildingPane.setVisible(false);

            placePane.setManaged(false);
            placePane.setVisible(false);

            notePane.setManaged(true);
            notePane.setVisible(true);

            notePane.load((NoteShape) iEditorShape);
        }
    }

    @Override
    public void selectShape(IEditorShape shape) {
    }

    /**
     * Deselects the previous shape before selecting this one, so at most one stays highlighted.
     * The four click methods differ only in the shape type passed to viewPane.
     */
    private void cityShapeClick(CityShape cityShape) {
        if (selectItem != null) {
            selectItem.setSelect(false);
        }
        selectItem = cityShape;
        cityShape.setSelect(true);
        viewPane(cityShape);
    }

    private void buildingShapeClick(BuildingShape buildingShape) {
        if (selectItem != null) {
            selectItem.setSelect(false);
        }
        selectItem = buildingShape;
        buildingShape.setSelect(true);
        viewPane(buildingShape);
    }

    private void placeShapeClick(PlaceShape placeShape) {
        if (selectItem != null) {
            selectItem.setSelect(false);
        }
        selectItem = placeShape;
        placeShape.setSelect(true);
        viewPane(placeShape);
    }

    private void noteShapeClick(NoteShape noteShape) {
        if (selectItem != null) {
            selectItem.setSelect(false);
        }
        selectItem = noteShape;
        noteShape.setSelect(true);
        viewPane(noteShape);
    }

    /**
     * Drops the selection and hides every data pane.
     */
    private void clearShapeClick() {
        if (selectItem != null) {
            selectItem.setSelect(false);
        }
        selectItem = null;
        viewPane(null);
    }

    @Override
    public void setEditable(boolean isEnable) {
    }

    @Override
    public AreaMapModel getModification() {
        if (uuid != null && uuid.length() > 0) {
            var model = new AreaMapModel();
            model.setUuid(uuid);
            model.setTitleTime(dateTimeBox.getDateTime());
            model.setImageFileName(imageFileName);

            for (CityShape cityShape : cityShapeList) {
                var shapeModel = cityShape.save();
                model.getCityItemList().put(shapeModel.getUuid(), shapeModel);
            }
            for (BuildingShape buildingShape : buildingShapeList) {
                var shapeModel = buildingShape.save();
                model.getBuildingItemList().put(shapeModel.getUuid(), shapeModel);
            }
            for (PlaceShape placeShape : placeShapeList) {
                var shapeModel = placeShape.save();
                model.getPlaceItemList().put(shapeModel.getUuid(), shapeModel);
            }
            for (NoteShape noteShape : noteShapeList) {
                var shapeModel = noteShape.save();
                model.getNoteItemList().put(shapeModel.getUuid(), shapeModel);
            }
            return model;
        } else {
            return null;
        }
    }

    @Override
    public void updateModel(AreaMapModel model) {
        noFireDirty();
        viewPane(null);
        setListNodeModel(model);
        setFireDirty();
    }

    @Override
    public AreaMapModel createModel() {
        var model = new AreaMapModel();
        model.setUuid(Utility.getUUID(5));
        var timeModel = new TimeModel();
        timeModel.setSeriesName(dirtyListener.getSeriesName());
        timeModel.setYear("0");
        model.setTitleTime(timeModel);
        fireDirty();
        return model;
    }

    @Override
    public IWindow getWindow() {
        // The listener given to the constructor also serves as the page's window.
        return dirtyListener;
    }
}
