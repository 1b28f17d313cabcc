/*
 * Builds a titled pane that lists the happenings attached to the current item, shows the selected
 * one's name and description, and lets the user attach or detach happenings. The list is kept in
 * step with a LinkedHashMap keyed by a generated uuid. That map is handed in by load and read back
 * by getModel, and adding and removing change it in place and call fireDirty. Adding goes through
 * a popup TreeView of the series' happening files, where a double-click on a file entry attaches
 * it. Clicking a list entry calls update, which loads that happening's data into the right-hand
 * column.
 */
package utility.node.datapane;

import co.weldebex.constant.FileType;
import co.weldebex.dao.common.HappeningListModel;
import co.weldebex.dao.series.happening.HappeningDAO;
import co.weldebex.dao.series.happening.HappeningModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.popup.HappningPopupCell;
import co.weldebex.view.series.happening.HappeningCellModel;
import co.weldebex.view.series.happening.dao.HappeningTreeDAO;

import java.util.LinkedHashMap;
import java.util.Map;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TitledPane;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.stage.Modality;
import javafx.stage.Popup;
import javafx.util.Callback;

import utility.Utility;
import utility.node.editor.EditorArgs;
import utility.node.editor.IWindow;
import utility.node.layout.TwoColumnLayout;

public class HappningDataPane extends TitledPane {

	private IWindow dirtyListener;

	private VBox content;

	private ListView<HappeningListModel> indexList;

	private ObservableList<HappeningListModel> indexItems = FXCollections.observableArrayList();

	private String happningFileName;

	private Hyperlink happningName;

	private TextArea descriptionTextArea;

	private Button attachAddButton;

	private Button attachDeletButton;

	/**
	 * The same map object that was given to load, so entries added or removed here show up in the
	 * caller's map. It is null until load runs.
	 */
	private LinkedHashMap<String, HappeningListModel> happeningListModel;

    private static final String DEFAULT_STYLE_CLASS = "combo-box-popup";

    /**
     * Replaced by a new Popup each time createPopupTree runs; the tree handlers hide whichever
     * popup is current.
     */
    Popup popup = new Popup();

    TreeView<HappeningCellModel> treeView;

    TreeItem<HappeningCellModel> treeRoot;

    /**
     * Screen coordinates of the last primary click on the add button, used to place the popup.
     */
    private double popupXlocation = 0.0D;

    private double popupYlocation = 0.0D;

    public HappningDataPane(IWindow dirtyListener) {
		this.dirtyListener = dirtyListener;

		HBox titleHBox = new HBox();
		titleHBox.getStyleClass().add("titleHBox");
		this.setGraphic(titleHBox);

		Label titlePaneLabel = new Label("出来事");
		titlePaneLabel.getStyleClass().add("titlePaneLabel");
		titleHBox.getChildren().addAll(titlePaneLabel);

		content = new VBox();
		content.getStyleClass().add("content");

		TwoColumnLayout twoColumnLayout = new TwoColumnLayout();
		twoColumnLayout.setPrefHeight(1000d);
		content.getChildren().add(twoColumnLayout);

		BorderPane leftPane = new BorderPane();
		twoColumnLayout.addLeftContent(leftPane);
		leftPane.setStyle("-fx-background-color: white;");

		Label attachLabel = new Label("出来事");
		attachLabel.setPadding(new Insets(5, 5, 3, 5));
		attachLabel.setFont(new Font(12));
		leftPane.setTop(attachLabel);

		indexList = new ListView<>();
		indexList.setPrefHeight(1000d);
		indexList.setPrefWidth(1000d);
		indexList.setItems(indexItems);
		leftPane.setCenter(indexList);

		indexList.setCellFactory(new Callback<ListView<HappeningListModel>, ListCell<HappeningListModel>>() {
			@Override
			public ListCell<HappeningListModel> call(ListView<HappeningListModel> param) {
				return new ListCell<HappeningListModel>() {
					@Override
					protected void updateItem(HappeningListModel item, boolean empty) {
						super.updateItem(item, empty);

						// Each time a cell is filled, the happening's data is read through a
						// HappeningDAO built from the series name and the entry's label name, and
						// its text name is shown. Empty cells are blanked so reused cells show no
						// stale text.
						if (item != null && !empty) {
							if (item != null) {
								HappeningDAO dao = new HappeningDAO(dirtyListener.getSeriesName(), item.getLabelName());
								HappeningModel data = dao.loadData();
								String text = data.getTextName();
								setText(text);
							}
						} else {
							setText("");
						}
					}
				};
			}
		});

		// Any click refreshes the right column, even on empty space; with nothing selected the
		// column is cleared.
		indexList.setOnMouseClicked((event) -> {
			HappeningListModel model = indexList.getSelectionModel().getSelectedItem();
			if (model != null) {
				update(model.getHappeningFileName());
			} else {
				update(null);
			}
		});

		treeView = new TreeView<>();

		treeView.setCellFactory((view) -> {
			return new HappningPopupCell(dirtyListener.getSeriesName());
        });

		treeView.setShowRoot(false);

		treeView.setOnMouseClicked((event) -> {

	        boolean doubleClick = false;
	        // Only a primary-button double-click attaches an entry.
	        doubleClick = event.getButton().equals(MouseButton.PRIMARY) && event.getClickCount() >= 2;

	        if(doubleClick) {
			    if(treeView.getSelectionModel().getSelectedItem() != null) {
				    HappeningCellModel item = (HappeningCellModel) ((TreeItem<?>) treeView.getSelectionModel().getSelectedItem()).getValue();

				    // Entries whose type is not FILE are ignored, so double-clicking them does
				    // nothing.
				    if(item.getFileType() == FileType.FILE) {
					    String selectedFileName = item.getFileName();

					    HappeningListModel model = new HappeningListModel();
					    // A 5-character uuid keys the new entry. There is no check for a file
					    // already in the list, so the same file can be attached again under a new
					    // key.
					    model.setUuid(Utility.getUUID(5));
					    model.setHappeningFileName(selectedFileName);

						// Needs load to have set the map first. The map and the observable list
						// are updated together so getModel and the visible list agree; the new
						// entry is then selected and shown.
						happeningListModel.put(model.getUuid(), model);
						indexItems.add(model);
						indexList.getSelectionModel().select(model);
						update(model.getHappeningFileName());
						dirtyListener.fireDirty();

					    popup.hide();

					}
				}
			}
		});

		// Moving the pointer off the tree closes the popup without attaching anything.
		treeView.setOnMouseExited((event) -> {
			popup.hide();
		});

		VBox buttonVBox = new VBox();
		leftPane.setRight(buttonVBox);
		buttonVBox.setStyle("-fx-padding: 3 3 3 3; -fx-spacing: 3;");

		attachAddButton = new Button();
		Image attachAddButtonImage = new Image(getClass().getResource("/assets/image/common/plus.png").toString());
		attachAddButton.setGraphic(new ImageView(attachAddButtonImage));
		attachAddButton.setStyle("-fx-padding: 3 3 3 3;");
		buttonVBox.getChildren().add(attachAddButton);

		attachAddButton.setOnMouseClicked((event)->{
			// The current entry count is passed to Utility.isProductVersion; when it returns
			// false, a window-modal information alert is shown and nothing is added.
			if(!Utility.isProductVersion(indexItems.size())) {
				Alert alert = new Alert(Alert.AlertType.INFORMATION);
				alert.initOwner(this.getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				alert.setTitle("確認");
				alert.setContentText("ライセンスキーが登録されていないため制限がかかっています");
				alert.showAndWait();
				return;
			}

			try {
				// The tree is reloaded through HappeningTreeDAO on every press, so it reflects the
				// current files. If loading throws, the trace is printed and the tree keeps its
				// previous root.
				HappeningTreeDAO dao = new HappeningTreeDAO(dirtyListener.getSeriesName());
				treeRoot = dao.loadData();
				treeRoot.setExpanded(true);
	    		treeView.setRoot(treeRoot);
			} catch (Exception e) {
				e.printStackTrace();
			}

			//新規登録
			if (event.getButton() == MouseButton.PRIMARY) {
				popupXlocation = event.getScreenX();
				popupYlocation = event.getScreenY();
				createPopupTree();
			}
		});

		attachDeletButton = new Button();
		Image attachDeletButtonImage = new Image(getClass().getResource("/assets/image/common/delete.png").toString());
		attachDeletButton.setGraphic(new ImageView(attachDeletButtonImage));
		attachDeletButton.setStyle("-fx-padding: 3 3 3 3;");
		buttonVBox.getChildren().add(attachDeletButton);

		// The entry is removed from both the map, by its uuid, and the list. The selection and the
		// right column are then cleared.
		attachDeletButton.setOnAction((event)->{
			HappeningListModel selectedItem = indexList.getSelectionModel().getSelectedItem();
			if (selectedItem != null) {
				happeningListModel.remove(selectedItem.getUuid());
				indexItems.remove(selectedItem);
				indexList.getSelectionModel().clearSelection();
				update(null);
				dirtyListener.fireDirty();
			}

		});
		VBox rightPanel = new VBox();
		rightPanel.setPadding(new Insets(5, 5, 5, 0));
		twoColumnLayout.addRightContent(rightPanel);

		{
			HBox happningNameHBox = new HBox();
			happningName = new Hyperlink();
			// Opens the happening editor for the file currently shown, passing the editor class
			// name, series name and file name to ResourceManager. It does nothing when no
			// happening is shown.
			happningName.setOnMouseClicked((event)->{
				if (happningFileName != null) {
					EditorArgs args = new EditorArgs("co.weldebex.editor.series.happening.HappeningEditor",
							dirtyListener.getSeriesName(),
							happningFileName);
					ResourceManager.getInstance().createEditor(args);
				}
			});

			happningNameHBox.getChildren().addAll(new Label("出来事："), happningName);
			rightPanel.getChildren().add(happningNameHBox);
		}

		{
			HBox descHBox = new HBox();
			descriptionTextArea = new TextArea();
			// Read-only: the description is only displayed here.
			descriptionTextArea.setEditable(false);
			HBox.setHgrow(descriptionTextArea, Priority.ALWAYS);
			descriptionTextArea.setPrefHeight(1000d);

			descHBox.getChildren().addAll(
					new Label("概\u3000要："),
					descriptionTextArea);

			rightPanel.getChildren().add(descHBox);
		}

		this.setContent(content);
	}

	/**
	 * A fresh Popup is made each time. Adding treeView to its content takes the tree out of any
	 * earlier popup, since a JavaFX node has only one parent.
	 */
	private void createPopupTree(){
		popup = new Popup();
		popup.setX(popupXlocation);
		popup.setY(popupYlocation);
		popup.getContent().add(treeView);
		popup.show(content.getScene().getWindow());
	}

	/**
	 * Stores the map by reference, clears the list and the right column, then lists the entries in
	 * the map's insertion order. A null map leaves the list empty and getModel returning null.
	 */
	public void load(LinkedHashMap<String, HappeningListModel> happeningListModel) {
		this.happeningListModel = happeningListModel;
		indexItems.clear();
		update(null);

		if (happeningListModel == null) {
			indexItems.clear();
			indexList.setItems(indexItems);
			return;
		}

		for (Map.Entry<String, HappeningListModel> entry : happeningListModel.entrySet()) {
			indexItems.add(entry.getValue());
		}
		indexList.setItems(indexItems);
	}

	/**
	 * The refresh is wrapped between noFireDirty and setFireDirty on the listener. Null and the
	 * empty string both clear the name and description; otherwise the happening's text name and
	 * description are loaded.
	 */
	private void update(String happningFileName) {
		dirtyListener.noFireDirty();
		this.happningFileName = happningFileName;

		if (happningFileName != null && happningFileName.length() > 0) {
			HappeningDAO dao = new HappeningDAO(dirtyListener.getSeriesName(), happningFileName);
			HappeningModel model = dao.loadData();
			happningName.setText(model.getTextName());
			descriptionTextArea.setText(model.getDescription());
		} else {
			happningName.setText("");
			descriptionTextArea.setText("");
		}
		dirtyListener.setFireDirty();
	}

	public LinkedHashMap<String, HappeningListModel> getModel() {
		return happeningListModel;
	}

	/**
	 * Only the add and delete buttons are toggled; selecting entries and following the editor link
	 * still work when not editable.
	 */
	public void setEditable(boolean editable) {
		if (editable) {
			attachAddButton.setDisable(false);
			attachDeletButton.setDisable(false);

		} else {
			attachAddButton.setDisable(true);
			attachDeletButton.setDisable(true);

		}
	}
}
