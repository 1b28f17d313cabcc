package utility.node.LinkModelNode;

import co.weldebex.constant.FileType;
import co.weldebex.constant.ResourceType;
import co.weldebex.dao.series.foreshadow.ForeshadowDAO;
import co.weldebex.dao.series.foreshadow.ForeshadowModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.popup.ForeshadowPopupCell;
import co.weldebex.view.series.foreshadow.ForeshadowCellModel;
import co.weldebex.view.series.foreshadow.dao.ForeshadowTreeDAO;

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

public class ForeshadowLinkNode extends LinkNodeDefinition {
	private String			seriesName;
	private HBox			hBox;
	private Button			searchButton;
	private String			linkModeFileName;
	private Label			linkModeLabel;

	/**
	 * Text shown on the label until a record is linked; when setFileName receives an empty name it
	 * writes different placeholder text instead.
	 */
	private static String	labelTitle	= "　伏線・謎　";

	private static final String	DEFAULT_STYLE_CLASS = "combo-box-popup";

	/**
	 * createPopupTree assigns a new Popup on each search click, so the hide calls below reach only
	 * the most recently shown popup.
	 */
	Popup popup = new Popup();
	/**
	 * Created once in create and kept; each search click replaces its root and puts this same view
	 * into the new popup.
	 */
	TreeView<ForeshadowCellModel> treeView;
	TreeItem<ForeshadowCellModel> treeRoot;

	/**
	 * Screen position of the last primary-button search click, used as the popup's top-left
	 * corner.
	 */
	private double popupXlocation = 0;
	private double popupYlocation = 0;

	public Node create(String seriesName) {
		this.seriesName = seriesName;

	   	this.hBox = new HBox();
	   	this.hBox.setAlignment(Pos.CENTER_LEFT);
	   	this.hBox.setSpacing(5.0);

	   	this.linkModeLabel = new Label();
	   	this.hBox.getChildren().add(this.linkModeLabel);
	   	this.linkModeLabel.setPrefWidth(150.0);
	   	this.linkModeLabel.setPrefHeight(25.0);
	   	this.linkModeLabel.setText(ForeshadowLinkNode.labelTitle);
	   	this.linkModeLabel.setAlignment(Pos.CENTER);
		final String css =
				"-fx-background-color: rgba(0,0,0,0.75), rgba(255,255,255,0.75), linear-gradient(to bottom,#aaaaaa 0%,#cccccc 100%); " +
				"-fx-background-insets: 0 1 1 0, 1 0 0 1, 1;"+
				"-fx-padding: 0px;"+
				"-fx-background-radius: 0px;" +
				"-fx-border-radius: 3px;" +
				"-fx-text-fill: black;";
	   	this.linkModeLabel.setStyle(css);
	   	this.linkModeLabel.setContextMenu(this.getClearMenu());
	   	this.linkModeLabel.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent t) {
                // 左クリックをされたときだけ
				if (t.getButton() == MouseButton.PRIMARY) {
	                // With no linked file there is nothing to open, so double-clicking an empty
	                // label does nothing.
	                if (ForeshadowLinkNode.this.linkModeFileName != null) {
	                    // ダブルクリックでエディタを開く
	                    if (t.getClickCount() >= 2) {
	        				// The editor is given by class name along with the series and linked
	        				// file, so it opens the record this node points at.
	        				EditorArgs args = new EditorArgs("co.weldebex.editor.series.foreshadow.ForeshadowEditor", seriesName, ForeshadowLinkNode.this.linkModeFileName);
	        				ResourceManager.getInstance().createEditor(args);
	                    }
	                }
                }
            }
        });

		this.searchButton = new Button();
		this.hBox.getChildren().add(this.searchButton);
		final Image image = new Image(this.getClass().getResource("/assets/image/common/search.png").toString());
		this.searchButton.setGraphic(new ImageView(image));
		this.searchButton.setStyle("-fx-padding: 3 3 3 3;");
		this.searchButton.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent t) {
				// TreeItem生成（サービス）
    			try {
    				// The tree is rebuilt on every click of the button, whatever mouse button was
    				// used. If loading throws, the error is only printed and the view keeps its
    				// previous root.
    				ForeshadowTreeDAO dao = new ForeshadowTreeDAO(seriesName);
    				ForeshadowLinkNode.this.treeRoot = dao.loadData();
    				ForeshadowLinkNode.this.treeRoot.setExpanded(true);
    				// TreeViewにルートを設定する
    				ForeshadowLinkNode.this.treeView.setRoot(ForeshadowLinkNode.this.treeRoot);
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
            	// 左クリックをされたときだけ
				if (t.getButton() == MouseButton.PRIMARY) {
					ForeshadowLinkNode.this.popupXlocation = t.getScreenX();
					ForeshadowLinkNode.this.popupYlocation = t.getScreenY();
					// Popupを生成する
					ForeshadowLinkNode.this.createPopupTree();
				}
            }
        });

		this.treeView = new TreeView<ForeshadowCellModel>();
		// Each cell is drawn by ForeshadowPopupCell for this series. Hiding the root makes its
		// children appear as the top-level choices.
		this.treeView.setCellFactory(param -> new ForeshadowPopupCell(seriesName));
		this.treeView.setShowRoot(false);
		this.treeView.setOnMouseClicked(event -> {
			// 左クリックかつダブルクリック以上
			if (event.getButton().equals(MouseButton.PRIMARY) && event.getClickCount() >= 2) {
				final TreeItem<ForeshadowCellModel> selectedTreeItem = this.treeView.getSelectionModel().getSelectedItem();
				if (selectedTreeItem == null) {
					return;
				}
				final ForeshadowCellModel model = selectedTreeItem.getValue();
				// Double-clicks on folder entries fall through here, so only FILE entries can
				// become the link.
				if (model.getFileType() == FileType.FILE) {
					this.linkModeFileName = model.getFileName();
					// ファイル名からモデルを読み込む
					try {
						// If this load fails, the new file name is still kept and observers are
						// still notified, but the label keeps whatever text it had.
						ForeshadowDAO dao = new ForeshadowDAO(seriesName, this.linkModeFileName);
						ForeshadowModel linkModel = dao.loadData();
						linkModeLabel.setText(linkModel.getTextName());
					} catch (Exception e) {
						e.printStackTrace();
					}
					// オブザーバを通知する
					super.notifyObservers(new LinkNodeArg(ResourceType.FORESHADOW, seriesName, null, null, this.linkModeFileName));
					// Popupを閉じる
					this.popup.hide();
				}
			}
		});

		// Leaving the tree with the pointer dismisses the popup without changing the link.
		this.treeView.setOnMouseExited(event -> this.popup.hide());

		return this.hBox;
	}

	/**
	 * The hBox must already be shown in a window, since that window becomes the popup's owner.
	 */
	private void createPopupTree() {
		this.popup = new Popup();
		this.popup.setX(this.popupXlocation);
		this.popup.setY(this.popupYlocation);
		this.popup.getContent().add(this.treeView);
		this.popup.show(this.hBox.getScene().getWindow());
	}

	/**
	 * Installed as the label's right-click menu. Clearing drops the link, blanks the label and
	 * sends a CLEAR notification carrying no series or file.
	 */
	private ContextMenu getClearMenu() {
		ContextMenu contextMenu = new ContextMenu();
		MenuItem itemC = new MenuItem("　　クリア　　");
		itemC.setOnAction(event -> {
			this.linkModeFileName = null;
			this.linkModeLabel.setText("");
			// オブザーバを通知する
			super.notifyObservers(new LinkNodeArg(ResourceType.CLEAR, null, null, null, null));
		});
		contextMenu.getItems().add(itemC);
		return contextMenu;
	}

	@Override
	public void setFileName(String fileName) {
		// Null and "" are both treated as unlinked. For example, setFileName(null) sets the file
		// name to null and restores the placeholder text. Neither branch notifies observers.
		if (fileName != null && fileName.length() > 0) {
			this.linkModeFileName = fileName;
			// ファイルからラベルに
			try {
				ForeshadowDAO dao = new ForeshadowDAO(this.seriesName, this.linkModeFileName);
				ForeshadowModel model = dao.loadData();
				this.linkModeLabel.setText(model.getTextName());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// ファイル名が空だった場合は未設定に戻す
			this.linkModeFileName = null;
			this.linkModeLabel.setText("伏線・謎");
		}
	}

	@Override
	public String getFileName() {
		return this.linkModeFileName;
	}

	/**
	 * Only the search button is disabled; the label's double-click editor opener and clear menu
	 * stay active.
	 */
	public void setEditable(boolean editable) {
		if (editable) {
			this.searchButton.setDisable(false);
		} else {
			this.searchButton.setDisable(true);
		}
	}

}
