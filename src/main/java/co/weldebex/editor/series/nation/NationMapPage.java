/*
 * Edits the dated maps of one nation: a left-hand list holds one map entry per period, and the
 * right side shows that entry's date, its map image and the city, building, place and note shapes
 * placed on top of the image. Picking an entry in the list calls updateModel, which goes through
 * setListNodeModel to setImage and then setLayer; these rebuild the image view and a fresh shape
 * layer from the entry. Clicks on the image add shapes, and each shape opens its matching data
 * pane. getModification reads the page state back into a new model, and save copies the list's
 * entries into the nation.
 */
package co.weldebex.editor.series.nation;

import co.weldebex.dao.TimeModel;
import co.weldebex.dao.series.nation.NationMapModel;
import co.weldebex.dao.series.nation.NationModel;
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

public class NationMapPage extends EditorPage implements IListNodeObserver<NationMapModel>, ICanvas {

	/**
	 * Nation whose map list is read by load and replaced by save.
	 */
	private NationModel nationModel;
	private ListNode<NationMapModel> listNode;

	// 日時入力
	private String uuid;
	private DateTimeBox dateTimeBox;

	// 画像エリア
	private String imageFileName;
	private TextField imageFileTextField;
	private ScrollPane imageViewPane;
	private Pane imageBasePane;
	private ImageView imageView;
	private Button imageButtn;

	// レイヤー
	private Group layer1;

	private ToggleButton cityButtn;
	private ToggleButton buildingButtn;
	private ToggleButton placeButtn;
	private ToggleButton noteButtn;

	private CityDataPane cityPane;
	/**
	 * Each shape list mirrors the shapes of its kind in layer1; getModification saves only what
	 * these lists hold, so adding and removing must touch both.
	 */
	private ArrayList<CityShape> cityShapeList = new ArrayList<>();
	private BuildingDataPane buildingPane;
	private ArrayList<BuildingShape> buildingShapeList = new ArrayList<>();
	private PlaceDataPane placePane;
	private ArrayList<PlaceShape> placeShapeList = new ArrayList<>();
	private NoteDataPane notePane;
	private ArrayList<NoteShape> noteShapeList = new ArrayList<>();

	/**
	 * Shape currently highlighted, whose data pane is shown; null when nothing is selected.
	 */
	private IEditorShape selectItem;

	/**
	 * Screen position recorded at mouse press, used both to scroll by dragging and to tell a drag
	 * from a click.
	 */
	private double dragStartX;
	private double dragStartY;

	/**
	 * Scroll positions recorded at mouse press, so a drag offsets from where it began rather than
	 * adding up.
	 */
	private double vvalue;
	private double hvalue;

	public NationMapPage(IWindow dirtyListener) {
		super(dirtyListener);
	}

	@Override
	public Node initial() {

		// The left column gets 20% of the width for the entry list, and the right column gets 80%
		// for the map and the data panes.
		TwoColumnLayout layout = new TwoColumnLayout(0.2, 0.8);
		layout.setPadding(new Insets(10, 15, 10, 15));

		listNode = new ListNode<>(this);
		listNode.init();
		listNode.setLabel("領土（時期）");
		layout.addLeftContent(listNode);

		CustomTitlePane modelPane = new CustomTitlePane("マップ");
		modelPane.setMinHeight(400);
		modelPane.setCollapsible(false);
		layout.addRightContent(modelPane);

		{
			HBox titleBox = new HBox();
			titleBox.setAlignment(Pos.CENTER_LEFT);
			{
				Label label = new Label("時期：");
				titleBox.getChildren().add(label);
			}
			// Date input starts read-only, and the image button starts disabled; setListNodeModel
			// enables both only once an entry is selected.
			dateTimeBox = new DateTimeBox(dirtyListener, dirtyListener.getSeriesName(), true, false, false, false,
					false);
			titleBox.getChildren().add(dateTimeBox.getNode());
			modelPane.addContent(titleBox);

			dateTimeBox.setEditable(false);
		}
		{
			HBox box = new HBox();
			box.setAlignment(Pos.CENTER_LEFT);
			box.setSpacing(10);
			{
				imageFileTextField = new TextField();
				imageFileTextField.setEditable(false);
				imageFileTextField.setPrefWidth(400);
			}
			{
				imageButtn = new Button("ファイル");
				imageButtn.setDisable(true);
				imageButtn.setOnAction(event -> {
					FileChooser fc = new FileChooser();
					File file = fc.showOpenDialog(layout.getScene().getWindow());
					if (file != null) {
						FileManager fileManager = dirtyListener.getFileManager();

						// The previous file is removed only after the new one attaches, so a
						// failed attach leaves the current image in place; the removal uses the
						// text field's short name.
						if (fileManager.attachFile(file)) {

							if (imageFileTextField.getText() != null && imageFileTextField.getText().length() > 0) {
								fileManager.removeFile(imageFileTextField.getText());
							}

							setImage(file);
							// A new image starts with an empty layer, so shapes placed on the old
							// image are dropped.
							setLayer(null);

							fireDirty();
						}
					}
				});
			}
			box.getChildren().addAll(new Label("マップ画像："), imageFileTextField, imageButtn);
			modelPane.addContent(box);
		}
		{
			HBox box = new HBox();

			{
				imageViewPane = new ScrollPane();
				imageViewPane.setPrefWidth(1000);
				imageViewPane.setPrefHeight(800);

				{
					imageBasePane = new Pane();
					imageViewPane.setContent(imageBasePane);
				}

				box.getChildren().add(imageViewPane);
			}
			{
				VBox buttnBox = new VBox();
				buttnBox.setPadding(new Insets(5, 5, 5, 5));
				buttnBox.setSpacing(5);
				buttnBox.setMinWidth(50);

				cityButtn = new ToggleButton("都市");
				buildingButtn = new ToggleButton("建物");
				placeButtn = new ToggleButton("場所");
				noteButtn = new ToggleButton("ノート");
				Button deleteButtn = new Button("削除");
				// Removes the selected shape from both its list and the layer, then clears the
				// selection; with nothing selected no branch matches and nothing changes.
				deleteButtn.setOnAction(e -> {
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
				{
					// Grouping makes the four placement buttons exclusive, so at most one shape
					// kind is armed at a time.
					ToggleGroup shapeGroup = new ToggleGroup();
					cityButtn.setToggleGroup(shapeGroup);
					buildingButtn.setToggleGroup(shapeGroup);
					placeButtn.setToggleGroup(shapeGroup);
					noteButtn.setToggleGroup(shapeGroup);
				}
				buttnBox.getChildren().addAll(cityButtn, buildingButtn, placeButtn, noteButtn, deleteButtn);
				box.getChildren().add(buttnBox);

			}

			modelPane.addContent(box);
		}

		{
			// Data panes are added hidden and unmanaged, so they take no layout space until
			// viewPane shows the one matching the selected shape.
			cityPane = new CityDataPane(dirtyListener);
			layout.addRightContent(cityPane);
			cityPane.setManaged(false);
			cityPane.setVisible(false);

			buildingPane = new BuildingDataPane(dirtyListener);
			layout.addRightContent(buildingPane);
			buildingPane.setManaged(false);
			buildingPane.setVisible(false);

			placePane = new PlaceDataPane(dirtyListener);
			layout.addRightContent(placePane);
			placePane.setManaged(false);
			placePane.setVisible(false);

			notePane = new NoteDataPane(dirtyListener);
			layout.addRightContent(notePane);
			notePane.setManaged(false);
			notePane.setVisible(false);
		}

		return layout;
	}

	/**
	 * A null model puts the page into its empty, locked state; otherwise the entry's date, image
	 * and shapes are loaded, and date and image are unlocked. An empty or null image name gives a
	 * null file, so the view shows no image.
	 */
	public void setListNodeModel(NationMapModel model) {
		if (model == null) {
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

			File imageFile = null;
			if (model.getImageFileName() != null && model.getImageFileName().length() > 0) {
				imageFile = new File(model.getImageFileName());
			}

			setImage(imageFile);
			// Must follow setImage, because setImage clears the base pane, and the layer built
			// here has to be added after the image view to sit above it.
			setLayer(model);
		}
	}

	/**
	 * Clears the base pane, layer included, so callers must call setLayer afterwards or later
	 * placed shapes would go into a group that is no longer shown.
	 */
	public void setImage(File file) {
		imageBasePane.getChildren().clear();

		if (file == null) {
			imageFileName = null;
			imageFileTextField.setText("");

			imageView = null;

			clearShapeClick();

		} else {
			imageFileName = file.getPath();
			imageFileTextField.setText(file.getName());

			Image image = new Image(file.toURI().toString());

			imageView = new ImageView();
			imageView.setImage(image);

			imageBasePane.getChildren().add(imageView);

			// Pressing only records the start point and the scroll values; scrolling happens in
			// the drag handler below.
			EventHandler<MouseEvent> event = e -> {
				dragStartX = e.getScreenX();
				dragStartY = e.getScreenY();

				vvalue = imageViewPane.getVvalue();
				hvalue = imageViewPane.getHvalue();

				e.consume();
			};

			imageView.addEventHandler(MouseEvent.MOUSE_PRESSED, event);

			imageView.setOnMouseDragged(e -> {
				// The screen distance moved is scaled by 1.8 over the image size and added to the
				// scroll value from the press. Example: dragging 100 px left on a 1000 px wide
				// image adds 100*1.8/1000 = 0.18 to hvalue. Moving right gives a negative delta,
				// which scrolls back.
				double x = (dragStartX - e.getScreenX()) * 1.8 / imageView.getImage().getWidth();
				double y = (dragStartY - e.getScreenY()) * 1.8 / imageView.getImage().getHeight();
				imageViewPane.setVvalue(vvalue + y);
				imageViewPane.setHvalue(hvalue + x);

				e.consume();
			});
			// A click places a shape of the armed kind at the click point inside the image,
			// selects it and disarms the button. With no kind armed, it clears the selection
			// instead.
			imageView.setOnMouseClicked(e -> {

				// ドラッグで移動した場合は配置しない
				if (Utility.getDistance(e.getScreenX(), e.getScreenY(), dragStartX, dragStartY) > 1.0) {
					return;
				}

				if (cityButtn.isSelected()) {
					// When Utility.isProductVersion returns false for the current count of this
					// kind, an information alert is shown and no shape is placed.
					if (!Utility.isProductVersion(cityShapeList.size())) {
						Alert alert = new Alert(Alert.AlertType.INFORMATION);
						alert.initOwner(cityButtn.getScene().getWindow());
						alert.initModality(Modality.WINDOW_MODAL);
						alert.setTitle("確認");
						alert.setContentText("ライセンスキーが登録されていないため制限がかかっています");
						alert.showAndWait();

						return;
					}

					// Each placed shape gets its own click handler, so clicking it later reselects
					// it and shows its pane.
					CityShape shape = new CityShape(this);
					shape.setOnMouseClicked(e3 -> {
						cityShapeClick(shape);
					});
					shape.setLayout(e.getX(), e.getY());
					cityShapeClick(shape);
					layer1.getChildren().add(shape);
					cityShapeList.add(shape);

					// Disarming after one placement means every further shape needs the button
					// pressed again.
					cityButtn.setSelected(false);

					fireDirty();

				} else if (buildingButtn.isSelected()) {
					if (!Utility.isProductVersion(buildingShapeList.size())) {
						Alert alert = new Alert(Alert.AlertType.INFORMATION);
						alert.initOwner(buildingButtn.getScene().getWindow());
						alert.initModality(Modality.WINDOW_MODAL);
						alert.setTitle("確認");
						alert.setContentText("ライセンスキーが登録されていないため制限がかかっています");
						alert.showAndWait();

						return;
					}

					BuildingShape shape = new BuildingShape(this);
					shape.setOnMouseClicked(e2 -> {
						buildingShapeClick(shape);
					});
					shape.setLayout(e.getX(), e.getY());
					buildingShapeClick(shape);
					layer1.getChildren().add(shape);
					buildingShapeList.add(shape);

					buildingButtn.setSelected(false);

					fireDirty();

				} else if (placeButtn.isSelected()) {
					if (!Utility.isProductVersion(placeShapeList.size())) {
						Alert alert = new Alert(Alert.AlertType.INFORMATION);
						alert.initOwner(placeButtn.getScene().getWindow());
						alert.initModality(Modality.WINDOW_MODAL);
						alert.setTitle("確認");
						alert.setContentText("ライセンスキーが登録されていないため制限がかかっています");
						alert.showAndWait();

						return;
					}

					PlaceShape shape = new PlaceShape(this);
					shape.setOnMouseClicked(e2 -> {
						placeShapeClick(shape);
					});
					shape.setLayout(e.getX(), e.getY());
					placeShapeClick(shape);
					layer1.getChildren().add(shape);
					placeShapeList.add(shape);

					placeButtn.setSelected(false);

					fireDirty();

				} else if (noteButtn.isSelected()) {
					if (!Utility.isProductVersion(noteShapeList.size())) {
						Alert alert = new Alert(Alert.AlertType.INFORMATION);
						alert.initOwner(noteButtn.getScene().getWindow());
						alert.initModality(Modality.WINDOW_MODAL);
						alert.setTitle("確認");
						alert.setContentText("ライセンスキーが登録されていないため制限がかかっています");
						alert.showAndWait();

						return;
					}

					NoteShape shape = new NoteShape(this);
					shape.setOnMouseClicked(e2 -> {
						noteShapeClick(shape);
					});
					shape.setLayout(e.getX(), e.getY());
					noteShapeClick(shape);
					layer1.getChildren().add(shape);
					noteShapeList.add(shape);

					noteButtn.setSelected(false);

					fireDirty();

				} else {
					clearShapeClick();
				}

				e.consume();
			});
		}

	}

	/**
	 * Empties the four shape lists and builds a new layer; a null model leaves the layer empty.
	 * Otherwise each stored shape model is loaded into a new shape and added to the layer and its
	 * list, with the same click handlers that placement attaches. Shapes are added in the maps'
	 * iteration order, all cities before any building, then places, then notes.
	 */
	private void setLayer(NationMapModel mapModel) {

		cityShapeList.clear();
		buildingShapeList.clear();
		placeShapeList.clear();
		noteShapeList.clear();

		if (mapModel == null) {
			layer1 = new Group();
			imageBasePane.getChildren().add(layer1);

		} else {
			{
				layer1 = new Group();
				imageBasePane.getChildren().add(layer1);
			}
			{
				for (Map.Entry<String, CityShapeModel> data : mapModel.getCityItemList().entrySet()) {
					CityShape shape = new CityShape(this);
					shape.setOnMouseClicked(e -> {
						cityShapeClick(shape);
					});
					shape.load(data.getValue());

					layer1.getChildren().add(shape);
					cityShapeList.add(shape);
				}
				for (Map.Entry<String, BuildingShapeModel> data : mapModel.getBuildingItemList().entrySet()) {
					BuildingShape shape = new BuildingShape(this);
					shape.setOnMouseClicked(e -> {
						buildingShapeClick(shape);
					});
					shape.load(data.getValue());

					layer1.getChildren().add(shape);
					buildingShapeList.add(shape);
				}
				for (Map.Entry<String, PlaceShapeModel> data : mapModel.getPlaceItemList().entrySet()) {
					PlaceShape shape = new PlaceShape(this);
					shape.setOnMouseClicked(e -> {
						placeShapeClick(shape);
					});
					shape.load(data.getValue());

					layer1.getChildren().add(shape);
					placeShapeList.add(shape);
				}
				for (Map.Entry<String, NoteShapeModel> data : mapModel.getNoteItemList().entrySet()) {
					NoteShape shape = new NoteShape(this);
					shape.setOnMouseClicked(e -> {
						noteShapeClick(shape);
					});
					shape.load(data.getValue());

					layer1.getChildren().add(shape);
					noteShapeList.add(shape);
				}
			}
		}

	}

	@Override
	public void setDirtyListener() {
		dateTimeBox.setDirtyListener();
	}

	/**
	 * The list load runs between setEnable(false) and setEnable(true).
	 */
	public void load(NationModel model) {
		setEnable(false);

		nationModel = model;
		listNode.load(nationModel.getMapItemList());

		setEnable(true);
	}

	/**
	 * The nation's map list is cleared and then replaced by the list node's current entries.
	 */
	public void save() {
		nationModel.getMapItemList().clear();
		nationModel.setMapItemList(listNode.getList());
	}

	/**
	 * Shows at most one data pane: the one matching the shape's class, loaded with that shape.
	 * Null hides all four. Hiding uses setManaged(false) as well as setVisible(false), so hidden
	 * panes leave no gap in the layout.
	 */
	private void viewPane(IEditorShape data) {
		if (data == null) {
			cityPane.setManaged(false);
			cityPane.setVisible(false);
			buildingPane.setManaged(false);
			buildingPane.setVisible(false);
			placePane.setManaged(false);
			placePane.setVisible(false);
			notePane.setManaged(false);
			notePane.setVisible(false);

		} else if (data instanceof CityShape) {
			cityPane.setManaged(true);
			cityPane.setVisible(true);
			buildingPane.setManaged(false);
			buildingPane.setVisible(false);
			notePane.setManaged(false);
			notePane.setVisible(false);
			placePane.setManaged(false);
			placePane.setVisible(false);

			cityPane.load((CityShape) data);

		} else if (data instanceof BuildingShape) {
			cityPane.setManaged(false);
			cityPane.setVisible(false);
			buildingPane.setManaged(true);
			buildingPane.setVisible(true);
			notePane.setManaged(false);
			notePane.setVisible(false);
			placePane.setManaged(false);
			placePane.setVisible(false);

			buildingPane.load((BuildingShape) data);

		} else if (data instanceof PlaceShape) {
			cityPane.setManaged(false);
			cityPane.setVisible(false);
			buildingPane.setManaged(false);
			buildingPane.setVisible(false);
			notePane.setManaged(false);
			notePane.setVisible(false);
			placePane.setManaged(true);
			placePane.setVisible(true);

			placePane.load((PlaceShape) data);

		} else if (data instanceof NoteShape) {
			cityPane.setManaged(false);
			cityPane.setVisible(false);
			buildingPane.setManaged(false);
			buildingPane.setVisible(false);
			placePane.setManaged(false);
			placePane.setVisible(false);
			notePane.setManaged(true);
			notePane.setVisible(true);

			notePane.load((NoteShape) data);
		}
	}

	@Override
	public void selectShape(IEditorShape shape) {}

	@Override
	public void setCanvasSize(double width, double height) {}

	/**
	 * Each click handler first deselects any previous shape, so only one shape is ever
	 * highlighted, and then shows the pane for the new one.
	 */
	private void cityShapeClick(CityShape shape) {
		if (selectItem != null) {
			selectItem.setSelect(false);
		}

		selectItem = shape;
		shape.setSelect(true);
		viewPane(selectItem);
	}

	private void buildingShapeClick(BuildingShape shape) {
		if (selectItem != null) {
			selectItem.setSelect(false);
		}

		selectItem = shape;
		shape.setSelect(true);
		viewPane(selectItem);
	}

	private void placeShapeClick(PlaceShape shape) {
		if (selectItem != null) {
			selectItem.setSelect(false);
		}

		selectItem = shape;
		shape.setSelect(true);
		viewPane(selectItem);
	}

	private void noteShapeClick(NoteShape shape) {
		if (selectItem != null) {
			selectItem.setSelect(false);
		}

		selectItem = shape;
		shape.setSelect(true);
		viewPane(selectItem);
	}

	/**
	 * Deselects the current shape and hides every data pane; used after deleting, after clearing
	 * the image, and on clicks with no kind armed.
	 */
	private void clearShapeClick() {

		if (selectItem != null) {
			selectItem.setSelect(false);
		}
		selectItem = null;
		viewPane(null);
	}

	/**
	 * Builds a new model from the page state rather than changing the loaded one. Shapes are keyed
	 * by the uuid their own save returns, so two shapes saving the same uuid would leave only the
	 * later one. With no selected entry, meaning uuid is null or empty, it returns null.
	 */
	@Override
	public NationMapModel getModification() {
		if (uuid != null && uuid.length() > 0) {
			NationMapModel model = new NationMapModel();

			model.setUuid(uuid);

			model.setTitleTime(dateTimeBox.getDateTime());

			model.setImageFileName(imageFileName);
			{
				for (CityShape shape : cityShapeList) {
					CityShapeModel item = shape.save();
					model.getCityItemList().put(item.getUuid(), item);
				}
				for (BuildingShape shape : buildingShapeList) {
					BuildingShapeModel item = shape.save();
					model.getBuildingItemList().put(item.getUuid(), item);
				}
				for (PlaceShape shape : placeShapeList) {
					PlaceShapeModel item = shape.save();
					model.getPlaceItemList().put(item.getUuid(), item);
				}
				for (NoteShape shape : noteShapeList) {
					NoteShapeModel item = shape.save();
					model.getNoteItemList().put(item.getUuid(), item);
				}
			}

			return model;

		} else {
			return null;
		}
	}

	/**
	 * Hides the data panes before switching entries, so no pane stays bound to a shape from the
	 * previous entry. The load runs between noFireDirty and setFireDirty.
	 */
	@Override
	public void updateModel(NationMapModel model) {
		noFireDirty();
		viewPane(null);
		setListNodeModel(model);
		setFireDirty();
	}

	/**
	 * A new entry gets a 5-part uuid from Utility.getUUID and a title time with year "0" in the
	 * window's series. It is not loaded into the page here; the list node receives it.
	 */
	@Override
	public NationMapModel createModel() {
		NationMapModel model = new NationMapModel();
		model.setUuid(Utility.getUUID(5));

		TimeModel titleTimeModel = new TimeModel();
		titleTimeModel.setSeriesName(dirtyListener.getSeriesName());
		titleTimeModel.setYear("0");
		model.setTitleTime(titleTimeModel);

		fireDirty();
		return model;
	}

	@Override
	public void setEditable(boolean enable) {}

	/**
	 * Returns the window passed to the constructor, which also supplies the series name and the
	 * file manager.
	 */
	@Override
	public IWindow getWindow() {
		return dirtyListener;
	}

}
