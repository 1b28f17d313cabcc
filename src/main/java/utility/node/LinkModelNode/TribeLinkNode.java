/*
 * Builds a small JavaFX link widget for picking one tribe entry of a series. Its search button
 * reloads the series' tribe tree and shows it in a popup at the click point. Double-clicking a
 * file entry in that tree stores its file name, shows its text name and hands a TRIBE LinkNodeArg
 * to super.notifyObservers. The caption label opens the tribe editor on double click and clears
 * the link from its context menu. create must run before setFileName or setEditable, which use the
 * label, button and series name it sets up.
 */
package utility.node.LinkModelNode;

import co.weldebex.constant.FileType;
import co.weldebex.constant.ResourceType;
import co.weldebex.dao.series.tribe.TribeDAO;
import co.weldebex.dao.series.tribe.TribeModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.popup.TribePopupCell;
import co.weldebex.view.series.tribe.TribeCellModel;
import co.weldebex.view.series.tribe.dao.TribeTreeDAO;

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

public class TribeLinkNode extends LinkNodeDefinition {
	/* 各状態表示 */
	private String seriesName;
	private HBox hBox;
	private Button searchButton;
	/**
	 * File name of the linked tribe, or null when unlinked; it gates the label's double-click
	 * editor and is returned by getFileName.
	 */
	private String linkModeFileName;
    private Label linkModeLabel;
    /**
     * Caption shown from create until a tribe is linked.
     */
    private static String labelTitle = "　種族　";

	private static final String DEFAULT_STYLE_CLASS = "combo-box-popup";
	/**
	 * Replaced by createPopupTree on every primary search click; hide calls reach the latest
	 * popup.
	 */
	Popup popup = new Popup();
    TreeView<TribeCellModel> treeView;

    TreeItem<TribeCellModel> treeRoot;

    /**
     * Screen position of the last primary search click, used to place the popup.
     */
    private double popupXlocation = 0;
    private double popupYlocation = 0;

	public Node create(final String seriesName) {
		this.seriesName = seriesName;

		//hBox
		hBox = new HBox();
		hBox.setAlignment(Pos.CENTER_LEFT);
		hBox.setSpacing(5);

		linkModeLabel = new Label();
		hBox.getChildren().add(linkModeLabel);
		linkModeLabel.setPrefWidth(150);
		linkModeLabel.setPrefHeight(25);
		linkModeLabel.setText(labelTitle);
		linkModeLabel.setAlignment(Pos.CENTER);
        linkModeLabel.setStyle("-fx-background-color:"
                + " rgba(0,0,0,0.75),"
                + " rgba(255,255,255,0.75),"
                + " linear-gradient(to bottom,#aaaaaa 0%,#cccccc 100%);"
				+ " -fx-background-insets: 0 1 1 0, 1 0 0 1, 1;"
				+ "-fx-padding: 0px;"
				+ "-fx-background-radius: 0px;"
				+ "-fx-border-radius: 3px;"
				+ "-fx-text-fill: black;");
		// 右クリック
		linkModeLabel.setContextMenu(getClearMenu());
		// A primary double click opens the tribe editor, named by string, with only series and
		// file name; nothing happens while unlinked.
		linkModeLabel.setOnMouseClicked(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				if (event.getButton() == MouseButton.PRIMARY &&
						linkModeFileName != null &&
						event.getClickCount() >= 2) {
					EditorArgs args = new EditorArgs(
							"co.weldebex.editor.series.tribe.TribeEditor",
							seriesName,
							linkModeFileName);

					ResourceManager.getInstance().createEditor(args);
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
				// プルダウン内容を更新
				try {
					// The tree is rebuilt on each click of any mouse button; if loading fails the
					// trace is printed and the previous root remains.
					TribeTreeDAO dao = new TribeTreeDAO(seriesName);
                    treeRoot = dao.loadData();
                    treeRoot.setExpanded(true);
                    treeView.setRoot(treeRoot);
				} catch (Exception e) {
					e.printStackTrace();
				}
                // Only a primary click opens the popup.
                if(event.getButton()==MouseButton.PRIMARY){
                    // メニューの表示位置を設定
                    popupXlocation = event.getScreenX();
                    popupYlocation = event.getScreenY();
                    createPopupTree();
                }
			}

		});

        /* ここからポップアップツリーの処理 */
        // TreeView の用意。
        treeView = new TreeView<>();
        // treeView is set after the handlers above are registered, but they read it only on later
        // clicks, after create returns.
        treeView.setCellFactory(view -> new TribePopupCell(seriesName));
        treeView.setShowRoot(false);

        // 選択肢がクリックされたときの処理
        treeView.setOnMouseClicked(event -> {
            if (event.getButton().equals(MouseButton.PRIMARY) &&
                                        event.getClickCount() >= 2) {
                TreeItem<TribeCellModel> selected = treeView.getSelectionModel().getSelectedItem();
                // A double click with nothing selected returns here without changing anything.
                if (selected == null) {
                    return;
                }
                TribeCellModel value = selected.getValue();
                // Non-FILE entries are ignored and the popup stays open.
                if (value.getFileType() == FileType.FILE) {
                    linkModeFileName = value.getFileName();

                    // 表示を更新
                    try {
                        // A failed load keeps the old label text, while the file name is still
                        // stored and observers still notified.
                        TribeModel model = new TribeDAO(seriesName, linkModeFileName).loadData();
                        linkModeLabel.setText(model.getTextName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    super.notifyObservers(new LinkNodeArg(
                            ResourceType.TRIBE, seriesName, null, null, linkModeFileName));
                    // ツリーを隠して終了。
                    popup.hide();
                }
			}
		});
        // マウスが離れた判定。とりあえず単純な動き。こだとレイアウトにより使いにくい
        treeView.setOnMouseExited(event -> popup.hide());

        return hBox;
	}

	private void createPopupTree(){
		// Showing against hBox's window requires the widget to already be in a scene attached to a
		// window.
		popup = new Popup();
		popup.setX(popupXlocation);
		popup.setY(popupYlocation);
		// ObservableList で中身を移し替えてやる。
		popup.getContent().add(treeView);
		// show メソッドに Window づくりの方法。
		popup.show(hBox.getScene().getWindow());
	}

	/**
	 * Clearing empties the label instead of restoring labelTitle and sends a CLEAR argument with
	 * all other fields null.
	 */
	private ContextMenu getClearMenu() {
		ContextMenu menu = new ContextMenu();
		MenuItem item = new MenuItem("　　クリア　　");
		item.setOnAction(event -> {
			//イベントを投げる
			linkModeFileName = null;
			linkModeLabel.setText("");
			super.notifyObservers(new LinkNodeArg(ResourceType.CLEAR, null, null, null, null));
		});
		menu.getItems().add(item);
		return menu;
	}

	@Override
	public void setFileName(String linkModeFileName) {
		// Null or empty input resets to unlinked with a plain caption; on a failed load the name
		// is kept but the label is untouched.
		if(linkModeFileName != null && linkModeFileName.length() > 0) {
			this.linkModeFileName = linkModeFileName;
			try {
				TribeModel model = new TribeDAO(seriesName, linkModeFileName).loadData();
				linkModeLabel.setText(model.getTextName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
		else {
			this.linkModeFileName = null;
			linkModeLabel.setText("種族");
		}
	}

	@Override
	public String getFileName() {
		return this.linkModeFileName;
	}

	/**
	 * Only the search button is toggled; the label's editor and clear menu stay usable.
	 */
	public void setEditable(boolean flg) {
		if (flg) {
			searchButton.setDisable(false);
		} else {
			searchButton.setDisable(true);
		}
	}
}
