/*
 * Edits the dated maps of a city. The left side holds a list with one CityMapModel per period. The
 * right side shows the selected map's date, its background image, and the building, place and note
 * shapes drawn over that image. Picking a list entry calls updateModel, which loads the date, then
 * the image, then the shapes; getModification builds a new model from the current widgets and
 * shapes. Each shape sits both in its typed list and as a child of the layer1 group stacked over
 * the image. The single selected shape, held in selectItem, decides which detail pane is visible.
 * The image must be set before the layer, because setImage empties the pane that holds the layer.
 */
package co.weldebex.editor.series.city;

import co.weldebex.dao.TimeModel;
import co.weldebex.dao.series.city.CityMapModel;
import co.weldebex.dao.series.city.CityModel;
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
import utility.node.datapane.world.NoteDataPane;
import utility.node.datapane.world.PlaceDataPane;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;
import utility.node.layout.TwoColumnLayout;
import utility.node.listNode.IListNodeObserver;
import utility.node.listNode.ListNode;
import utility.node.shape.editor.IEditorShape;
import utility.node.shape.world.BuildingShape;
import utility.node.shape.world.NoteShape;
import utility.node.shape.world.PlaceShape;
import utility.node.shape.world.dao.BuildingShapeModel;
import utility.node.shape.world.dao.NoteShapeModel;
import utility.node.shape.world.dao.PlaceShapeModel;

public class CityMapPage extends EditorPage implements IListNodeObserver<CityMapModel>, ICanvas {
	
	/**
	 * Set by load and written back by save, so load must run before save.
	 */
	private CityModel cityModel;
	private ListNode<CityMapModel> listNode;
	
	// 変更不変のUUID
	private String uuid;
	/**
	 * Shows the selected map's title time; it is read-only while no map is selected.
	 */
	private DateTimeBox dateTimeBox;
	
	/**
	 * Full path of the current image, which goes into the model built by getModification; the text
	 * field next to the button shows only the file name.
	 */
	private String imageFileName;
	private TextField imageFileTextField;
	private ScrollPane imageViewPane;
	/**
	 * Content of the scroll pane, holding the image view and layer1 above it; every setImage call
	 * empties it.
	 */
	private Pane imageBasePane;
	private ImageView imageView;
	
	private Button imageButtn;

	/**
	 * Group that holds every shape node; each setLayer call replaces it with a new group.
	 */
	private Group layer1;
	
	// モード切替
	private ToggleButton buildingButtn;
	private ToggleButton placeButtn;
	private ToggleButton noteButtn;

	private BuildingDataPane buildingPane;
	private ArrayList<BuildingShape> buildingShapeList = new ArrayList<>();
	private PlaceDataPane placePane;
	private ArrayList<PlaceShape> placeShapeList = new ArrayList<>();
	private NoteDataPane notePane;
	private ArrayList<NoteShape> noteShapeList = new ArrayList<>();
	
	/**
	 * The one highlighted shape, or null; every selection method unhighlights the previous shape
	 * before setting this.
	 */
	private IEditorShape selectItem;
	
	// ドラッグ制御用
	private double dragStartX;
	private double dragStartY;
	/**
	 * Scroll positions saved at mouse press, so a drag is offset from where it began instead of
	 * adding up move by move.
	 */
	private double vvalue;
	private double hvalue;
	
	public CityMapPage(IWindow dirtyListener) {
		super(dirtyListener);
	}
	
	@Override
	public Node initial() {
		// The left 20% holds the map list; the right 80% holds the map editor and the shape detail
		// panes.
		TwoColumnLayout twoColumnLayout = new TwoColumnLayout(0.2, 0.8);
		twoColumnLayout.setPadding(new Insets(10, 15, 10, 15));
		
		listNode = new ListNode<CityMapModel>(this);
		listNode.init();
		listNode.setLabel("都市（年代）");
		twoColumnLayout.addLeftContent(listNode);
		
		CustomTitlePane dataTitlePane = new CustomTitlePane("マップ");
		dataTitlePane.setMinHeight(400);
		dataTitlePane.setCollapsible(false);
		twoColumnLayout.addRightContent(dataTitlePane);

		// 年代
		HBox timeBox = new HBox();
		timeBox.setAlignment(Pos.CENTER_LEFT);
		{
			Label timeLabel = new Label("時期：");
			timeBox.getChildren().add(timeLabel);
			dateTimeBox = new DateTimeBox(dirtyListener, dirtyListener.getSeriesName(), true, false, false, false, false);
			timeBox.getChildren().add(dateTimeBox.getNode());
		}
		dataTitlePane.addContent(timeBox);
		// Stays read-only until setListNodeModel receives a non-null map.
		dateTimeBox.setEditable(false);
		
		HBox mapBox = new HBox();
		mapBox.setAlignment(Pos.CENTER_LEFT);
		mapBox.setSpacing(10);
		{
			imageFileTextField = new TextField();
			imageFileTextField.setEditable(false);
			imageFileTextField.setPrefWidth(400);
			imageButtn = new Button("ファイル");
			// The file button is enabled only while a map is selected.
			imageButtn.setDisable(true);
			imageButtn.setOnAction(event -> {
				FileChooser fileChooser = new FileChooser();
				File file = fileChooser.showOpenDialog(twoColumnLayout.getScene().getWindow());
				if (file != null) {
					// ファイルマネージャーへ渡す
					FileManager fileManager = dirtyListener.getFileManager();
					// If attachFile reports failure, nothing on the page changes.
					if (fileManager.attachFile(file)) {
						// 前のファイルをマネージャーから削除
						if (imageFileTextField.getText() != null && imageFileTextField.getText().length() > 0) {
							fileManager.removeFile(imageFileTextField.getText());
						}
						// setImage empties the base pane, so setLayer(null) must follow to put an
						// empty layer back. Any shapes already on the map are dropped along with
						// the old image.
						setImage(file);
						setLayer(null);
						fireDirty();
					}
				}
			});
			mapBox.getChildren().addAll(new Label("マップ画像："), imageFileTextField, imageButtn);
		}
		dataTitlePane.addContent(mapBox);
		
		HBox viewBox = new HBox();
		{
			imageViewPane = new ScrollPane();
			imageViewPane.setPrefWidth(1000);
			imageViewPane.setPrefHeight(800);
			
			imageBasePane = new Pane();
			imageViewPane.setContent(imageBasePane);
			
			viewBox.getChildren().add(imageViewPane);
			
			VBox controlBox = new VBox();
			controlBox.setPadding(new Insets(5, 5, 5, 5));
			controlBox.setSpacing(5);
			controlBox.setMinWidth(50);
			{
				buildingButtn = new ToggleButton("建物");
				placeButtn = new ToggleButton("場所");
				noteButtn = new ToggleButton("ノート");
				Button deleteButtn = new Button("削除");
				// Removes the selected shape from both its typed list and layer1. When nothing is
				// selected, no instanceof check matches and the click does nothing.
				deleteButtn.setOnAction(event -> {
					// 選択中の図形を削除
					if (selectItem instanceof BuildingShape) {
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
				// The shared toggle group lets at most one placement mode be active at a time.
				ToggleGroup toggleGroup = new ToggleGroup();
				buildingButtn.setToggleGroup(toggleGroup);
				placeButtn.setToggleGroup(toggleGroup);
				noteButtn.setToggleGroup(toggleGroup);
				controlBox.getChildren().addAll(buildingButtn, placeButtn, noteButtn, deleteButtn);
			}
			viewBox.getChildren().add(controlBox);
		}
		dataTitlePane.addContent(viewBox);
		
		// 右側
		buildingPane = new BuildingDataPane(dirtyListener);
		twoColumnLayout.addRightContent(buildingPane);
		// Unmanaged and invisible, so hidden detail panes take no layout space until viewPane
		// shows one.
		buildingPane.setManaged(false);
		buildingPane.setVisible(false);
		
		placePane = new PlaceDataPane(dirtyListener);
		twoColumnLayout.addRightContent(placePane);
		placePane.setManaged(false);
		placePane.setVisible(false);
		
		notePane = new NoteDataPane(dirtyListener);
		twoColumnLayout.addRightContent(notePane);
		notePane.setManaged(false);
		notePane.setVisible(false);
		
		return twoColumnLayout;
	}
	
	/**
	 * モデルを画面へ反映する、nullなら編集不可にする
	 */
	public void setListNodeModel(CityMapModel cityMapModel) {
		if (cityMapModel == null) {
			dateTimeBox.setEditable(false);
			imageButtn.setDisable(true);
			
			this.uuid = null;
			dateTimeBox.setDateTime(null);
			// Image before layer: setImage clears the base pane, and setLayer then adds a new
			// empty group on top.
			setImage(null);
			setLayer(null);
			
		} else {
			dateTimeBox.setEditable(true);
			imageButtn.setDisable(false);
			
			this.uuid = cityMapModel.getUuid();
			dateTimeBox.setDateTime(cityMapModel.getTitleTime());
			
			File imageFile = null;
			// A null or empty stored name leaves the map without an image.
			if (cityMapModel.getImageFileName() != null && cityMapModel.getImageFileName().length() > 0) {
				imageFile = new File(cityMapModel.getImageFileName());
			}
			setImage(imageFile);
			setLayer(cityMapModel);
		}
	}
	
	public void setImage(File file) {
		// Removes the old image and the old layer1; callers add a layer back with setLayer.
		imageBasePane.getChildren().clear();
		if (file == null) {
			this.imageFileName = null;
			imageFileTextField.setText("");
			imageView = null;
			// With no image there is nothing to select, so the selection and the detail pane are
			// cleared.
			clearShapeClick();
			
		} else {
			this.imageFileName = file.getPath();
			imageFileTextField.setText(file.getName());
			// The file is loaded through its URI string, which Image accepts as a URL.
			Image image = new Image(file.toURI().toString());
			imageView = new ImageView();
			imageView.setImage(image);
			imageBasePane.getChildren().add(imageView);
			
			// A press records the screen position and the current scroll values; consuming the
			// event keeps it from reaching parent nodes.
			EventHandler<MouseEvent> eventHandler = event -> {
				dragStartX = event.getScreenX();
				dragStartY = event.getScreenY();
				vvalue = imageViewPane.getVvalue();
				hvalue = imageViewPane.getHvalue();
				event.consume();
			};
			imageView.addEventHandler(MouseEvent.MOUSE_PRESSED, eventHandler);
			imageView.setOnMouseDragged(event -> {
				// Dragging scrolls the view against the mouse movement. For a 1000-pixel-wide
				// image, dragging 100 pixels left gives hPer = 100 * 1.8 / 1000 = 0.18, which is
				// added to the hvalue saved at press.
				double hPer = (dragStartX - event.getScreenX()) * 1.8 / imageView.getImage().getWidth();
				double vPer = (dragStartY - event.getScreenY()) * 1.8 / imageView.getImage().getHeight();
				imageViewPane.setVvalue(vvalue + vPer);
				imageViewPane.setHvalue(hvalue + hPer);
				event.consume();
			});
			imageView.setOnMouseClicked(event -> {
				// If the release is more than one screen pixel from the press point, the gesture
				// was a drag, not a click, so no shape is placed and the selection stays.
				if (Utility.getDistance(event.getScreenX(), event.getScreenY(), dragStartX, dragStartY) > 1) {
					// 単純なクリックではないマウスだった
					return;
				}

				// クリックされた？
				if (buildingButtn.isSelected()) {
					// Utility.isProductVersion gets the current building count. When it returns
					// false, an information alert is shown and no shape is added; the place and
					// note branches below repeat this with their own counts.
					if (!Utility.isProductVersion(buildingShapeList.size())) {
						Alert alert = new Alert(Alert.AlertType.INFORMATION);
						alert.initOwner(buildingButtn.getScene().getWindow());
						alert.initModality(Modality.WINDOW_MODAL);
						alert.setTitle("確認");
						alert.setContentText("ライセンスキーが登録されていないため制限がかかっています");
						alert.showAndWait();
						return;
					}
					// The new shape gets its own click handler and is placed at the click point in
					// the image view's coordinates. It is then selected and added to layer1 and
					// the list. The mode toggle is released, so each press of a mode button places
					// one shape.
					BuildingShape buildingShape = new BuildingShape(this);
					buildingShape.setOnMouseClicked(buildingShapeEvent -> {
						buildingShapeClick(buildingShape);
						buildingShapeEvent.consume();
					});
					buildingShape.setLayout(event.getX(), event.getY());
					buildingShapeClick(buildingShape);
					layer1.getChildren().add(buildingShape);
					buildingShapeList.add(buildingShape);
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
					PlaceShape placeShape = new PlaceShape(this);
					placeShape.setOnMouseClicked(placeShapeEvent -> {
						placeShapeClick(placeShape);
						placeShapeEvent.consume();
					});
					placeShape.setLayout(event.getX(), event.getY());
					placeShapeClick(placeShape);
					layer1.getChildren().add(placeShape);
					placeShapeList.add(placeShape);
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
					NoteShape noteShape = new NoteShape(this);
					noteShape.setOnMouseClicked(noteShapeEvent -> {
						noteShapeClick(noteShape);
						noteShapeEvent.consume();
					});
					noteShape.setLayout(event.getX(), event.getY());
					noteShapeClick(noteShape);
					layer1.getChildren().add(noteShape);
					noteShapeList.add(noteShape);
					noteButtn.setSelected(false);
					fireDirty();
					
				} else {
					// A plain click on the image with no mode active deselects the current shape.
					clearShapeClick();
				}
				
				event.consume();
			});
		}
	}
	
	/**
	 * Both branches start from empty lists and a new layer1 added after the image view, so shapes
	 * draw over the image. With a model, each stored building, place and note is rebuilt as a
	 * shape, given its click handler and loaded from its stored model.
	 */
	private void setLayer(CityMapModel cityMapModel) {
		buildingShapeList.clear();
		placeShapeList.clear();
		noteShapeList.clear();

		if (cityMapModel == null) {
			layer1 = new Group();
			imageBasePane.getChildren().add(layer1);

		} else {
			layer1 = new Group();
			imageBasePane.getChildren().add(layer1);
			for (Map.Entry<String, BuildingShapeModel> entry : cityMapModel.getBuildingItemList().entrySet()) {
				BuildingShape shape = new BuildingShape(this);
				shape.setOnMouseClicked(event -> {
					buildingShapeClick(shape);
					event.consume();
				});
				shape.load(entry.getValue());
				layer1.getChildren().add(shape);
				buildingShapeList.add(shape);
			}
			for (Map.Entry<String, PlaceShapeModel> entry : cityMapModel.getPlaceItemList().entrySet()) {
				PlaceShape shape = new PlaceShape(this);
				shape.setOnMouseClicked(event -> {
					placeShapeClick(shape);
					event.consume();
				});
				shape.load(entry.getValue());
				layer1.getChildren().add(shape);
				placeShapeList.add(shape);
			}
			for (Map.Entry<String, NoteShapeModel> entry : cityMapModel.getNoteItemList().entrySet()) {
				NoteShape shape = new NoteShape(this);
				shape.setOnMouseClicked(event -> {
					noteShapeClick(shape);
					event.consume();
				});
				shape.load(entry.getValue());
				layer1.getChildren().add(shape);
				noteShapeList.add(shape);
			}
		}
	}
	
	@Override
	public void setDirtyListener() {
		// Only the date box is wired here; the shape handlers report edits through their own
		// fireDirty calls.
		dateTimeBox.setDirtyListener();
	}
	
	/**
	 * 読み込み
	 */
	public void load(CityModel cityModel) {
		// Disabled while the list is filled, then enabled again.
		super.setEnable(false);
		
		this.cityModel = cityModel;
		listNode.load(cityModel.getMapItemList());
		
		super.setEnable(true);
	}

	/**
	 * 編集の確定
	 */
	public void save() {
		// Replaces the city's map entries with the list node's current list.
		cityModel.getMapItemList().clear();
		cityModel.setMapItemList(listNode.getList());
	}
	
	/**
	 * The shape's type decides which single detail pane is shown and loaded; null hides all three.
	 */
	private void viewPane(IEditorShape shape) {
		if (shape == null) {
			buildingPane.setManaged(false);
			buildingPane.setVisible(false);
			placePane.setManaged(false);
			placePane.setVisible(false);
			notePane.setManaged(false);
			notePane.setVisible(false);
			
		} else {
			if (shape instanceof BuildingShape) {
				buildingPane.setManaged(true);
				buildingPane.setVisible(true);
				notePane.setManaged(false);
				notePane.setVisible(false);
				placePane.setManaged(false);
				placePane.setVisible(false);
				buildingPane.load((BuildingShape) shape);
				
			} else if (shape instanceof PlaceShape) {
				buildingPane.setManaged(false);
				buildingPane.setVisible(false);
				notePane.setManaged(false);
				notePane.setVisible(false);
				placePane.setManaged(true);
				placePane.setVisible(true);
				placePane.load((PlaceShape) shape);
				
			} else if (shape instanceof NoteShape) {
				buildingPane.setManaged(false);
				buildingPane.setVisible(false);
				placePane.setManaged(false);
				placePane.setVisible(false);
				notePane.setManaged(true);
				notePane.setVisible(true);
				notePane.load((NoteShape) shape);
			}
		}
	}

	/**
	 * Selection is exclusive: the previous shape is unhighlighted before this one is highlighted
	 * and its detail pane shown.
	 */
	private void buildingShapeClick(BuildingShape buildingShape) {
		
		// 一度全部解除
		if (selectItem != null) {
			selectItem.setSelect(false);
		}
		
		selectItem = buildingShape;
		buildingShape.setSelect(true);
		
		viewPane(buildingShape);
	}
	
	private void placeShapeClick(PlaceShape placeShape) {
		
		// 一度全部解除
		if (selectItem != null) {
			selectItem.setSelect(false);
		}
		
		selectItem = placeShape;
		placeShape.setSelect(true);
		
		viewPane(placeShape);
	}
	
	private void noteShapeClick(NoteShape noteShape) {
		// 一度全部解除
		if (selectItem != null) {
			selectItem.setSelect(false);
		}
		
		selectItem = noteShape;
		noteShape.setSelect(true);
		
		viewPane(noteShape);
	}
	
	/**
	 * Used after a deletion, on a plain click with no mode and when the image is removed; passing
	 * null to viewPane hides every detail pane.
	 */
	private void clearShapeClick() {
		// 一度全部解除
		if (selectItem != null) {
			selectItem.setSelect(false);
		}

		selectItem = null;
		
		viewPane(selectItem);
	}
	
	@Override
	public CityMapModel getModification() {
		// A null or empty uuid means no map is selected, so no model is built.
		if (uuid == null || uuid.length() <= 0) {
			return null;
		}
		CityMapModel mapModel = new CityMapModel();
		mapModel.setUuid(uuid);
		mapModel.setTitleTime(dateTimeBox.getDateTime());
		mapModel.setImageFileName(imageFileName);
		for (BuildingShape shape : buildingShapeList) {
			BuildingShapeModel shapeModel = shape.save();
			// Shapes are keyed by their own uuid, so two shapes with the same uuid would leave
			// only the later one.
			mapModel.getBuildingItemList().put(shapeModel.getUuid(), shapeModel);
		}
		for (PlaceShape shape : placeShapeList) {
			PlaceShapeModel shapeModel = shape.save();
			mapModel.getPlaceItemList().put(shapeModel.getUuid(), shapeModel);
		}
		for (NoteShape shape : noteShapeList) {
			NoteShapeModel shapeModel = shape.save();
			mapModel.getNoteItemList().put(shapeModel.getUuid(), shapeModel);
		}
		return mapModel;
	}
	
	@Override
	public CityMapModel createModel() {
		CityMapModel model = new CityMapModel();
		// A new map gets a generated id and a title time in the current series with year "0";
		// creating it marks the page dirty.
		model.setUuid(Utility.getUUID(5));
		TimeModel time = new TimeModel();
		time.setSeriesName(dirtyListener.getSeriesName());
		time.setYear("0");
		model.setTitleTime(time);
		
		fireDirty();
		return model;
	}
	
	@Override
	public void updateModel(CityMapModel cityMapModel) {
		// Dirty firing is turned off while the selected model is loaded and turned back on after
		// it.
		noFireDirty();

		// リストで選択されたらまず別画面を非表示化
		viewPane(null);

		// その後画面は表示
		setListNodeModel(cityMapModel);

		setFireDirty();
	}

	@Override
	public void setCanvasSize(double x, double y) {
	}

	@Override
	public void selectShape(IEditorShape shape) {
	}

	@Override
	public void setEditable(boolean editable) {
	}

	@Override
	public IWindow getWindow() {
		// The window given to the constructor, which is also handed to the detail panes and the
		// date box.
		return dirtyListener;
	}
}
