/*
 * Builds a JavaFX control that links an edited item to one plot file of a series, made of a label
 * showing the chosen plot's name and a search button that opens a popup tree of that series'
 * plots. create must run first, since it stores the series name and builds the label, button and
 * tree that setFileName, setEditable and the event handlers use. Double-clicking a file entry in
 * the tree stores its file name, loads that plot to show its text name and notifies observers with
 * a SERIESPLOT argument. The label's context menu clears the link and notifies with CLEAR, and
 * double-clicking the label opens an editor on the linked plot.
 */
package utility.node.LinkModelNode;

import co.weldebex.constant.FileType;
import co.weldebex.constant.ResourceType;
import co.weldebex.dao.series.plot.SeriesPlotDAO;
import co.weldebex.dao.series.plot.SeriesPlotModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.popup.SeriesPlotPopupCell;
import co.weldebex.view.series.plot.SeriesplotCellModel;
import co.weldebex.view.series.plot.dao.SeriesplotTreeDAO;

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

/**
 * プロットのリンクノード
 */
public class SeriesPlotLinkNode extends LinkNodeDefinition  {

    /** シリーズ名 */
    private String seriesName;

	/** ノードルート要素 */
	private HBox hBox;

	/** 検索ボタン */
	private Button searchButton;

	/** ノード要素ファイル名 */
    private String linkModeFileName;

    /** ノード要素ラベル */
    private Label linkModeLabel;

    /** ノード要素ラベルの初期表示 */
    private static String labelTitle =  "　プロット　";

	/** コンボボックスラベルのデフォルトスタイル */
	private static final String DEFAULT_STYLE_CLASS = "combo-box-popup";

	/** ポップアップ */
	Popup popup = new Popup();

	/** ポップアップツリービュー */
    TreeView<SeriesplotCellModel> treeView;

    /** ツリールート */
    TreeItem<SeriesplotCellModel> treeRoot;

	/** ポップアップ表示位置 */
	private double popupXlocation = 0;
	/**
	 * Screen coordinates of the last primary click on the search button, read by createPopupTree
	 * to place the popup at the pointer.
	 */
	private double popupYlocation = 0;

    /**
     * SeriesPlotLinkNode を編集中のプロパティと共に構築
     * @param seriesName シリーズ名
     */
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
        linkModeLabel.setStyle("-fx-background-color: rgba(0,0,0,0.75), rgba(255,255,255,0.75), " +
                "linear-gradient(to bottom,#aaaaaa 0%,#cccccc 100%); -fx-background-insets: 0 1 1 0, 1 0 0 1, 1;" +
                "-fx-padding: 0px;-fx-background-radius: 0px;-fx-border-radius: 3px;-fx-text-fill: black;");
        // Right-clicking the label offers the clear item, which works whether or not the control
        // is editable.
        linkModeLabel.setContextMenu(getClearMenu());

        linkModeLabel.setOnMouseClicked(new EventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent event) {

                // プライマリボタンのダブルクリックならSeriesPlotを編集に行く
                if (event.getButton() == MouseButton.PRIMARY &&
                        SeriesPlotLinkNode.this.linkModeFileName != null &&
                        event.getClickCount() >= 2) {

                    // プロットリソースを指定して新しいプロット編集タブを開く
                    EditorArgs arg = new EditorArgs(
                            "co.weldebex.editor.series.plot.SeriesplotEditor",
                            SeriesPlotLinkNode.this.seriesName,
                            SeriesPlotLinkNode.this.linkModeFileName);
                    // The editor is identified by class name and receives the series name and the
                    // linked plot file name as its arguments.
                    ResourceManager.getInstance().createEditor(arg);
                }
            }
        });

        searchButton = new Button();
        hBox.getChildren().add(searchButton);

        javafx.scene.image.Image image = new Image(getClass().getResource("/assets/image/common/search.png").toString());
        searchButton.setGraphic(new ImageView(image));
        searchButton.setStyle("-fx-padding: 3 3 3 3;");

        searchButton.setOnMouseClicked(new EventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent event) {

                // ツリーを構築する
                try {
                    // The tree is rebuilt from storage on every click of any mouse button, so new
                    // or renamed plots appear; if loading throws, the trace is printed and the
                    // previous root stays in the tree.
                    SeriesplotTreeDAO dao = new SeriesplotTreeDAO(
                            SeriesPlotLinkNode.this.seriesName);
                    treeRoot = dao.loadData();
                    treeRoot.setExpanded(true);
                    treeView.setRoot(treeRoot);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Only a primary click opens the popup, even though other buttons still reload the
                // tree.
                if (event.getButton() == MouseButton.PRIMARY) {

                    popupXlocation = event.getScreenX();
                    popupYlocation = event.getScreenY();
                    createPopupTree();
                }
            }
        });

        // ポップアップツリーの生成
        treeView = new TreeView<>();
        // Each cell reads the series name when it is created, so cells reflect the series set by
        // the latest create call.
        treeView.setCellFactory((view) -> {
            return new SeriesPlotPopupCell(
                    SeriesPlotLinkNode.this.seriesName);
        });
        // The root is hidden so the popup lists only its children, starting expanded because the
        // root is expanded above.
        treeView.setShowRoot(false);

        treeView.setOnMouseClicked((event) -> {

            if (event.getButton().equals(MouseButton.PRIMARY) &&
                    event.getClickCount() >= 2) {

                // 選択セルのデータモデルを取得
                TreeItem<SeriesplotCellModel> item = treeView.getSelectionModel().getSelectedItem();
                if (item == null) {     // 未選択時は何もしない
                    return;
                }
                SeriesplotCellModel cellModel = item.getValue();

                // Entries that are not files, such as folders, are ignored, and the popup stays
                // open.
                if (cellModel.getFileType() == FileType.FILE) {

                    // ノード要素ラベルの更新
                    SeriesPlotLinkNode.this.linkModeFileName = cellModel.getFileName();        // 選択中のリソースのモデルを更新
                    try {
                        // If loading the plot fails, the new file name is still kept and observers
                        // are still notified, but the label keeps its previous text.
                        SeriesPlotDAO dao = new SeriesPlotDAO(
                                SeriesPlotLinkNode.this.seriesName,
                                SeriesPlotLinkNode.this.linkModeFileName);
                        SeriesPlotModel model = dao.loadData();
                        linkModeLabel.setText(model.getTextName());

                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                    // The two middle arguments are null here; observers receive the resource type,
                    // the series name and the chosen file name.
                    super.notifyObservers(new LinkNodeArg(
                            ResourceType.SERIESPLOT,
                            SeriesPlotLinkNode.this.seriesName,
                            null,
                            null,
                            SeriesPlotLinkNode.this.linkModeFileName));      // 観察者に編集モデルの更新を通知

                    // The popup closes only after a file is chosen, so a double click on a folder
                    // leaves it open for further browsing.
                    popup.hide();
                }
            }
        });

        // Moving the pointer out of the tree closes the popup without changing the link.
        treeView.setOnMouseExited((event) -> {

            popup.hide();
        });

        return hBox;
    }

    /**
     * リンク要素ポップアップツリー表示
     */
    private void createPopupTree() {

        // A fresh popup replaces the field on each open, and adding the same treeView to its
        // content moves it there, so the hide calls in the handlers always act on the latest
        // popup.
        popup = new Popup();
        popup.setX(popupXlocation);
        popup.setY(popupYlocation);
        popup.getContent().add(treeView);
        // The popup is owned by the window holding hBox, so the control must already be in a scene
        // when the button is clicked.
        popup.show(hBox.getScene().getWindow());
    }

    /**
     * リンクノード要素のクリア
     * @return リンクノード要素のクリア ContextMenu
     */
    private ContextMenu getClearMenu() {

        ContextMenu popupMenu = new ContextMenu();
        MenuItem menuItem = new MenuItem("　　クリア　　");

        menuItem.setOnAction((event) -> {     // ノード要素ファイル名を null に設定して観察者に通知する

            SeriesPlotLinkNode.this.linkModeFileName = null;
            // Clearing leaves the label empty, while setFileName with no name shows the fixed plot
            // caption instead.
            SeriesPlotLinkNode.this.linkModeLabel.setText("");
            super.notifyObservers(new LinkNodeArg(
                    ResourceType.CLEAR,
                    null,
                    null,
                    null,
                    null));
        });
        popupMenu.getItems().add(menuItem);

        return popupMenu;
    }

    /**
     * リンクモードのファイル名をセットする
     * @param linkModeFileName
     */
    @Override
    public void setFileName(String linkModeFileName) {

        // A null or empty name is treated as no link, for example when a new file is being edited.
        if(linkModeFileName == null || linkModeFileName.length() <= 0) { // 新規ファイル
             this.linkModeFileName = null;
             this.linkModeLabel.setText("プロット");

        } else {    // リンクモデルのファイル名をセット

               // The name is stored before loading, so a failed load still leaves it set and
               // returned by getFileName, with the label unchanged.
               this.linkModeFileName = linkModeFileName;

                try {
                    SeriesPlotDAO plotDAO = new SeriesPlotDAO(
                            SeriesPlotLinkNode.this.seriesName,
                            SeriesPlotLinkNode.this.linkModeFileName);
                    SeriesPlotModel model = plotDAO.loadData();
                    linkModeLabel.setText(model.getTextName());

		        } catch (Exception e) {
		            e.printStackTrace();
		        }
		}
    }

    /* (非 Javadoc)
     * @see utility.node.LinkModelNode.LinkNodeDefinition#getFileName()
     */
    @Override
    public String getFileName() {

        // Returns null whenever no plot is linked, after a clear or an empty setFileName.
        return this.linkModeFileName;
    }

    /**
     * 編集可能状態の切り替え
     * @param editable true 編集可、false 編集不可
     */
    public void setEditable(boolean editable) {

        // Only the search button is toggled; opening the editor by double click and the clear menu
        // on the label stay available in both states.
        if(editable) {  // 編集可にする
            searchButton.setDisable(false);
        } else {        // 編集不可にする
            searchButton.setDisable(true);
        }
    }
}
