/*
 * Builds a small editor control that links to one scene file of a scenario: a label showing the
 * linked scene's text name, next to a search button that opens a popup tree of the scenario's
 * scenes. create must be called before anything else, because it stores the series, title and
 * scenario names and builds the label, button and tree that every handler, setFileName and
 * setEditable rely on. Choosing a file in the popup, calling setFileName, or using the clear menu
 * each rewrite linkModeFileName and the label text. Choosing a file and clearing also notify
 * observers through the inherited notifyObservers. A double-click on the label opens an editor for
 * the linked scene.
 */
package utility.node.LinkModelNode;

import co.weldebex.constant.FileType;
import co.weldebex.constant.ResourceType;
import co.weldebex.dao.scenario.scene.SceneDAO;
import co.weldebex.dao.scenario.scene.SceneModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.popup.ScenePopupCell;
import co.weldebex.view.scenario.scene.SceneCellModel;
import co.weldebex.view.scenario.scene.dao.SceneTreeDAO;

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
 * シーンのリンクノード
 */
public class SceneLinkNode extends LinkNodeDefinition  {

    /** シリーズ名 */
    private String seriesName;

    /** タイトル名 */
    private String titleName;

    /** シナリオ名 */
    private String scenarioName;

    /** ノードルート要素 */
    private HBox hBox;

    /** 検索ボタン */
    private Button searchButton;

    /** ノード要素ファイル名 */
    private String linkModeFileName;

    /** ノード要素ラベル */
    private Label linkModeLabel;

    /** コンボボックスラベルのデフォルトスタイル */
    private static final String DEFAULT_STYLE_CLASS = "combo-box-popup";

    /** ポップアップ */
    Popup popup = new Popup();

    /** ポップアップツリービュー */
    TreeView<SceneCellModel> treeView;

    /** ツリールート */
    TreeItem<SceneCellModel> treeRoot;

    /** ポップアップ表示位置 */
    private double popupXlocation = 0;
    /**
     * Screen position of the last primary click on the search button; the popup's top-left corner
     * is placed exactly there, so a click at (200, 480) shows the tree at (200, 480).
     */
    private double popupYlocation = 0;

    /**
	 * SceneLinkNode を編集中のプロパティと共に構築
	 * @param seriesName シリーズ名
	 * @param titleName タイトル名
	 * @param scenarioName シナリオ名
	 */
	public Node create(String seriesName, String titleName, String scenarioName) {

	    // These names scope each SceneTreeDAO, SceneDAO and ScenePopupCell created later, so they
	    // must be set before any handler or setFileName runs.
	    this.seriesName = seriesName;
	    this.titleName = titleName;
        this.scenarioName = scenarioName;

		hBox = new HBox();
		hBox.setAlignment(Pos.CENTER_LEFT);
		hBox.setSpacing(5);

		linkModeLabel = new Label();
        hBox.getChildren().add(linkModeLabel);
        linkModeLabel.setPrefWidth(150);
        linkModeLabel.setPrefHeight(25);
        linkModeLabel.setText("　シーン　");
        linkModeLabel.setAlignment(Pos.CENTER);
        linkModeLabel.setStyle("-fx-background-color: rgba(0,0,0,0.75), rgba(255,255,255,0.75), " +
                "linear-gradient(to bottom,#aaaaaa 0%,#cccccc 100%); -fx-background-insets: 0 1 1 0, 1 0 0 1, 1;" +
                "-fx-padding: 0px;-fx-background-radius: 0px;-fx-border-radius: 3px;-fx-text-fill: black;");
        // The clear action in this menu unlinks the scene without loading anything.
        linkModeLabel.setContextMenu(getClearMenu());

        linkModeLabel.setOnMouseClicked(new EventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent event) {

                // プライマリボタンのダブルクリックならシーンを編集に行く
                if (event.getButton() == MouseButton.PRIMARY &&
                        SceneLinkNode.this.linkModeFileName != null &&
                        event.getClickCount() >= 2) {

                    // シーンリソースを指定して新しいシーン編集タブを開く
                    EditorArgs arg = new EditorArgs(
                            "co.weldebex.editor.scenario.scene.SceneEditor",
                            SceneLinkNode.this.seriesName,
                            SceneLinkNode.this.titleName,
                            SceneLinkNode.this.scenarioName,
                            SceneLinkNode.this.linkModeFileName);
                    // The editor class is named as a string and passed along with the scope names
                    // and the linked file name to the ResourceManager singleton.
                    ResourceManager.getInstance().createEditor(arg);
                }
            }
        });

        searchButton = new Button();
        hBox.getChildren().add(searchButton);

        // The icon comes from the classpath; a missing resource makes getResource return null, and
        // the toString call then throws while create is still running.
        javafx.scene.image.Image image = new Image(getClass().getResource("/assets/image/common/search.png").toString());
        searchButton.setGraphic(new ImageView(image));
        searchButton.setStyle("-fx-padding: 3 3 3 3;");

        searchButton.setOnMouseClicked(new EventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent event) {

                // ツリーを構築する
                try {
                    // Any mouse button reloads the tree, so scenes added since the last open are
                    // listed; on an exception the trace is printed and treeView keeps its earlier
                    // root.
                    SceneTreeDAO dao = new SceneTreeDAO(
                            SceneLinkNode.this.seriesName,
                            SceneLinkNode.this.titleName,
                            SceneLinkNode.this.scenarioName);
                    treeRoot = dao.loadData();
                    treeRoot.setExpanded(true);
                    treeView.setRoot(treeRoot);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The popup opens only for a primary click; other buttons just refresh the tree.
                if (event.getButton() == MouseButton.PRIMARY) {

                    popupXlocation = event.getScreenX();
                    popupYlocation = event.getScreenY();
                    createPopupTree();
                }
            }
        });

        // ポップアップツリーの生成
        treeView = new TreeView<>();
        // Cells share this node's scope names so they work within the same scenario.
        treeView.setCellFactory((view) -> {
            return new ScenePopupCell(
                    SceneLinkNode.this.seriesName,
                    SceneLinkNode.this.titleName,
                    SceneLinkNode.this.scenarioName);
        });
        // The loaded top item is hidden, so its children form the first visible level.
        treeView.setShowRoot(false);

        treeView.setOnMouseClicked((event) -> {

            // Two or more clicks qualify, so a triple click also selects; a single click only
            // moves the selection.
            if (event.getButton().equals(MouseButton.PRIMARY) &&
                    event.getClickCount() >= 2) {

                // 選択セルのデータモデルを取得
                TreeItem<SceneCellModel> item = treeView.getSelectionModel().getSelectedItem();
                if (item == null) {     // 未選択時は何もしない
                    return;
                }
                SceneCellModel cellModel = item.getValue();

                // Folders are skipped and the popup stays open; only a FILE entry is linked.
                if (cellModel.getFileType() == FileType.FILE) {

                    // ノード要素ラベルの更新
                    SceneLinkNode.this.linkModeFileName = cellModel.getFileName();        // 選択中のリソースのモデルを更新
                    // The name is stored before SceneDAO loads, so a load failure still changes
                    // the link and still notifies observers, while the label keeps its old text.
                    try {
                        SceneDAO dao = new SceneDAO(
                                SceneLinkNode.this.seriesName,
                                SceneLinkNode.this.titleName,
                                SceneLinkNode.this.scenarioName,
                                SceneLinkNode.this.linkModeFileName);
                        SceneModel model = dao.loadData();
                        SceneLinkNode.this.linkModeLabel.setText(model.getTextName());

                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                    // Observers get SCENE with the three scope names and the new file name, the
                    // same values the label's double-click hands to the editor.
                    super.notifyObservers(new LinkNodeArg(
                            ResourceType.SCENE,
                            SceneLinkNode.this.seriesName,
                            SceneLinkNode.this.titleName,
                            SceneLinkNode.this.scenarioName,
                            SceneLinkNode.this.linkModeFileName));      // 観察者に編集モデルの更新を通知

                    // Closes the popup held in the field, the one created on the most recent open.
                    popup.hide();
                }
            }
        });
        // Leaving the tree with the pointer closes the popup without changing the link.
        treeView.setOnMouseExited((event) -> {

            popup.hide();
        });

        return hBox;
	}

    /**
     * リンク要素ポップアップツリー表示
     */
	private void createPopupTree() {

        // Each open creates a new Popup and stores it in the field for later hide calls; the one
        // shared treeView is added as its content.
        popup = new Popup();
        popup.setX(popupXlocation);
        popup.setY(popupYlocation);
        popup.getContent().add(treeView);
        // hBox has to be in a scene shown in a window, because the popup's owner comes from
        // hBox.getScene().getWindow().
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

            // The label is emptied here, whereas setFileName with no name shows placeholder text;
            // observers receive CLEAR with every name null.
            SceneLinkNode.this.linkModeFileName = null;
            SceneLinkNode.this.linkModeLabel.setText("");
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


        // Null or empty means no link. For example, setFileName("") has length 0, so the field
        // becomes null, the label reads シーン, and the label's double-click opens nothing.
        if(linkModeFileName == null || linkModeFileName.length() <= 0) { // 新規ファイル
             this.linkModeFileName = null;
             this.linkModeLabel.setText("シーン");

        } else {    // リンクモデルのファイル名をセット

               this.linkModeFileName = linkModeFileName;

                try {
                    // A non-empty name is kept even if SceneDAO fails; only the label then keeps
                    // its previous text.
                    SceneDAO sceneDAO = new SceneDAO(
                            SceneLinkNode.this.seriesName,
                            SceneLinkNode.this.titleName,
                            SceneLinkNode.this.scenarioName,
                            SceneLinkNode.this.linkModeFileName);
                    SceneModel model = sceneDAO.loadData();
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

        // Null whenever no scene is linked, either after the clear menu or after setFileName with
        // a null or empty name.
        return this.linkModeFileName;
    }

    /**
     * 編集可能状態の切り替え
     * @param editable true 編集可、false 編集不可
     */
    public void setEditable(boolean editable) {

        // Only the search button is toggled, so the label's double-click and clear menu still
        // work; create must have run first or searchButton is null.
        if(editable) {  // 編集可にする
            searchButton.setDisable(false);
        } else {        // 編集不可にする
            searchButton.setDisable(true);
        }
    }
}
