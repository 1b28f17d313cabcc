/*
 * Builds a JavaFX row that links a form to one organization file of a series: a label showing the
 * linked organization's name and a search button that opens a popup tree of the series'
 * organizations. Double-clicking a file entry in the tree stores its file name, loads its display
 * name into the label through OrgDAO, notifies observers with an ORG LinkNodeArg and hides the
 * popup. The label's context menu clears the link and notifies a CLEAR argument. create must run
 * before setFileName or setEditable, since both use the label and button it builds.
 */
package utility.node.LinkModelNode;

import co.weldebex.constant.FileType;
import co.weldebex.constant.ResourceType;
import co.weldebex.dao.series.org.OrgDAO;
import co.weldebex.dao.series.org.OrgModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.popup.OrgPopupCell;
import co.weldebex.view.series.org.OrgCellModel;
import co.weldebex.view.series.org.dao.OrgTreeDAO;

import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.stage.Popup;

import utility.node.editor.EditorArgs;

public class OrgLinkNode extends LinkNodeDefinition {

	private String seriesName;

	private HBox hBox;
	private Button searchButton;

	private String linkModeFileName;
	private Label linkModeLabel;

	private static String labelTitle = "　組織　";

	private static final String DEFAULT_STYLE_CLASS = "combo-box-popup";

	/**
	 * Replaced with a new Popup on each search click, so later hide calls act on the most recently
	 * shown one.
	 */
	Popup popup = new Popup();
	TreeView<OrgCellModel> treeView;

	TreeItem<OrgCellModel> treeRoot;

	private double popupXlocation = 0.0;
	private double popupYlocation = 0.0;

	public Node create(String seriesName) {

		this.seriesName = seriesName;

		hBox = new HBox();
		hBox.setAlignment(Pos.CENTER_LEFT);
		hBox.setSpacing(5);

		linkModeLabel = new Label();
		hBox.getChildren().add(linkModeLabel);
		linkModeLabel.setPrefWidth(150);
		linkModeLabel.setPrefHeight(25);
		linkModeLabel.setText(labelTitle);
		linkModeLabel.setAlignment(Pos.CENTER);
		linkModeLabel.setStyle(
			"-fx-background-color: rgba(0,0,0,0.75), rgba(255,255,255,0.75), " +
			"linear-gradient(to bottom,#aaaaaa 0%,#cccccc 100%); " +
			"-fx-background-insets: 0 1 1 0, 1 0 0 1, 1;" +
			"-fx-padding: 0px;" +
			"-fx-background-radius: 0px;" +
			"-fx-border-radius: 3px;" +
			"-fx-text-fill: black;"
		);
		linkModeLabel.setContextMenu(getClearMenu());
		linkModeLabel.setOnMouseClicked(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				if (event.getButton() == MouseButton.PRIMARY) {
					// With no linked file there is nothing to open, so the click-count check is
					// skipped.
					if (linkModeFileName == null) {
						return;
					}
					if (event.getClickCount() >= 2) {
						EditorArgs args = new EditorArgs(
							"co.weldebex.editor.series.org.OrgEditor",
							seriesName,
							linkModeFileName
						);
						ResourceManager.getInstance().createEditor(args);
					}
				}
			}
		});

		searchButton = new Button();
		hBox.getChildren().add(searchButton);

		Image image = new Image(getClass().getResource("/assets/image/common/search.png").toString());
		searchButton.setGraphic(new ImageView(image));
		searchButton.setStyle("-fx-padding: 3 3 3 3;");
		searchButton.setOnMouseClicked(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				// The tree is reloaded on every click of any mouse button so it reflects current
				// files; if loading fails the trace is printed and the previous root stays in
				// place.
				try {

					OrgTreeDAO dao = new OrgTreeDAO(seriesName);
					treeRoot = dao.loadData();
					treeRoot.setExpanded(true);

					treeView.setRoot(treeRoot);

				} catch (Exception e) {
					e.printStackTrace();
				}

				// Only a primary click opens the popup, placed at the click's screen coordinates.
				if (event.getButton() == MouseButton.PRIMARY) {
					popupXlocation = event.getScreenX();
					popupYlocation = event.getScreenY();
					createPopupTree();
				}
			}
		});

		// The search handler uses treeView, but it only runs on a click after create has returned,
		// by which time this field is set.
		treeView = new TreeView<OrgCellModel>();
		treeView.setCellFactory(view -> {return new OrgPopupCell(seriesName);});
		// Hiding the root makes its children appear as the top rows.
		treeView.setShowRoot(false);
		treeView.setOnMouseClicked(event -> {
			if (event.getButton().equals(MouseButton.PRIMARY)
				&& event.getClickCount() >= 2
				&& treeView.getSelectionModel().getSelectedItem() != null) {

				OrgCellModel cellModel = treeView.getSelectionModel().getSelectedItem().getValue();
				// Entries of any other file type are ignored, so only files can become links.
				if (cellModel.getFileType() == FileType.FILE) {
					linkModeFileName = cellModel.getFileName();
					// If loading fails, the file name is still kept and observers are still
					// notified, while the label keeps its previous text.
					try {
						OrgDAO dao = new OrgDAO(seriesName, linkModeFileName);
						OrgModel dataModel = dao.loadData();
						linkModeLabel.setText(dataModel.getTextName());
					} catch (Exception e) {
						e.printStackTrace();
					}

					super.notifyObservers(
							new LinkNodeArg(
									ResourceType.ORG,
									seriesName,
									null,
									null,
									linkModeFileName
							)
					);
					popup.hide();
				}
			}
		});
		// Moving the pointer out of the tree closes the popup.
		treeView.setOnMouseExited(event -> {
			popup.hide();
		});

		return hBox;

	}

	private void createPopupTree() {

		popup = new Popup();
		popup.setX(popupXlocation);
		popup.setY(popupYlocation);
		popup.getContent().add(treeView);
		// The popup is owned by the window of hBox's scene, so hBox must already be in a shown
		// scene.
		popup.show(hBox.getScene().getWindow());

	}

	private ContextMenu getClearMenu() {

		ContextMenu contextMenu = new ContextMenu();

		MenuItem clear = new MenuItem("　　クリア　　");
		// Resets the link and empties the label, then sends a CLEAR argument whose other fields
		// are all null.
		clear.setOnAction(event -> {
			linkModeFileName = null;
			linkModeLabel.setText("");
			super.notifyObservers(
					new LinkNodeArg(
						ResourceType.CLEAR,
						null,
						null,
						null,
						null
					)
			);
		});

		contextMenu.getItems().add(clear);

		return contextMenu;

	}

	@Override
	public void setFileName(String fileName) {
		// Null and empty names both reset the link; the reset label text lacks the spaces that
		// labelTitle has.
		if (fileName != null && fileName.length() > 0) {
			this.linkModeFileName = fileName;
			try {
				OrgDAO dao = new OrgDAO(seriesName, linkModeFileName);
				OrgModel dataModel = dao.loadData();
				linkModeLabel.setText(dataModel.getTextName());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			this.linkModeFileName = null;
			linkModeLabel.setText("組織");
		}
	}

	@Override
	public String getFileName() {
		return linkModeFileName;
	}

	/**
	 * Only the search button is disabled; double-clicking the label and the clear menu still work.
	 */
	public void setEditable(boolean editable) {
		if (editable == true) {
			searchButton.setDisable(false);
		} else {
			searchButton.setDisable(true);
		}
	}
}
