/*
 * Offers the character version of the linking control: a name label plus a search button that
 * opens a popup tree of the series' characters. create(seriesName) stores the series and builds
 * every widget, so it must precede the other calls. Choosing a file in the tree sets
 * linkModeFileName, loads the character's text name into the label and notifies the superclass
 * observers. setFileName sets the same state without notifying, and the label's menu clears it.
 * getCharaName reloads the name from storage on each call.
 */
package utility.node.LinkModelNode;

import co.weldebex.constant.FileType;
import co.weldebex.constant.ResourceType;
import co.weldebex.dao.series.character.CharacterDAO;
import co.weldebex.dao.series.character.CharacterModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.popup.CharPopupCell;
import co.weldebex.view.series.character.CharacterCellModel;
import co.weldebex.view.series.character.dao.CharacterTreeDAO;

import javafx.event.ActionEvent;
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

public class CharLinkNode extends LinkNodeDefinition{

    /**
     * Series passed to every character DAO and editor request; null before create.
     */
    private String seriesName;
    private HBox hBox;
    private Button searchButton;

    /**
     * Linked character file name, or null when unlinked; getCharaName uses it to reload the text
     * name.
     */
    private String linkModeFileName;
    private Label linkModeLabel;  // リンク表示モードのラベル

    private static String labelTitle = "　キャラクター　";
    private static final String DEFAULT_STYLE_CLASS = "combo-box-popup";

    /**
     * Points at the popup most recently built by createPopupTree, which the tree handlers hide.
     */
    Popup popup = new Popup();
    TreeView<CharacterCellModel> treeView;
    TreeItem<CharacterCellModel> treeRoot;

    /**
     * Screen position of the latest primary click on the search button; the popup opens there.
     */
    private double popupXlocation = 0d;
    private double popupYlocation = 0d;

    @SuppressWarnings("unchecked")
    public Node create(String seriesName) {
        this.seriesName = seriesName;

        hBox = new HBox();
        hBox.setAlignment(Pos.CENTER_LEFT);
        hBox.setSpacing(5D);

        // 未登録通知ラベル
        linkModeLabel = new Label();
        hBox.getChildren().add(linkModeLabel);
        linkModeLabel.setPrefWidth(150d);
        linkModeLabel.setPrefHeight(25d);
        linkModeLabel.setText(labelTitle);
        linkModeLabel.setAlignment(Pos.CENTER);
        linkModeLabel.setStyle(
                "-fx-background-color: "
                + "rgba(0,0,0,0.75), "
                + "rgba(255,255,255,0.75), "
                + "linear-gradient(to bottom,#aaaaaa 0%,#cccccc 100%); "
                + "-fx-background-insets: 0 1 1 0, 1 0 0 1, 1;"
                + "-fx-padding: 0px;"
                + "-fx-background-radius: 0px;"
                + "-fx-border-radius: 3px;"
                + "-fx-text-fill: black;"
            );  // L&N
        linkModeLabel.setContextMenu(getClearMenu());
        linkModeLabel.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override public void handle(MouseEvent event) {
                if( (event.getButton() == MouseButton.PRIMARY) ) {
                    // Repeats for every click from the second on in one rapid sequence, so a
                    // triple click requests the editor twice.
                    if(linkModeFileName != null && (event.getClickCount() >= 2)) {
                        EditorArgs args = new EditorArgs(
                            "co.weldebex.editor.series.character.CharacterEditor", seriesName, linkModeFileName
                        );
                        ResourceManager.getInstance().createEditor(args);
                    }
                }
            } });

        // サーチボタン
        searchButton = new Button();
        hBox.getChildren().add(searchButton);
        Image image = new Image(getClass().getResource("/assets/image/common/search.png").toString());
        searchButton.setGraphic(new ImageView(image));
        searchButton.setStyle("-fx-padding: 3 3 3 3;");
        searchButton.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override public void handle(MouseEvent event) {
                // ツリー情報を取得
                try {
                    // Fetching on each click keeps the tree current. If the fetch throws, only a
                    // trace is printed and the previous root remains.
                    CharacterTreeDAO dao = new CharacterTreeDAO(seriesName);
                    treeRoot = dao.loadData();
                    treeRoot.setExpanded(true);
                    treeView.setRoot(treeRoot);
                }catch(Exception e) {
                    e.printStackTrace();
                }
                // Any button triggers the reload, but only a primary click places and shows the
                // popup.
                if(event.getButton() == MouseButton.PRIMARY) {  // 左クリック時
                    popupXlocation = event.getScreenX();
                    popupYlocation = event.getScreenY();
                    createPopupTree();
                }
            } });

        // コンポーネント
        treeView = new TreeView<>();
        treeView.setCellFactory(treeView -> {
            return new CharPopupCell(seriesName);
        });
        treeView.setShowRoot(false);
        treeView.setOnMouseClicked(event -> {
            // A secondary click or a single click selects nothing for linking.
            if( event.getButton().equals(MouseButton.PRIMARY)
                    && (event.getClickCount() >= 2)
                    && treeView.getSelectionModel().getSelectedItem() != null ) {
                CharacterCellModel value =
                    treeView.getSelectionModel().getSelectedItem().getValue();
                // Non-file entries are skipped, so double-clicking them leaves the link unchanged.
                if(value.getFileType() == FileType.FILE) {
                    // The link is set before the model loads, so a load failure still leads to the
                    // notification below with the label unchanged.
                    linkModeFileName = value.getFileName();
                    try {
                        CharacterModel model = new CharacterDAO(seriesName, linkModeFileName).loadData();
                        linkModeLabel.setText(model.getTextName());
                    }catch(Exception e) {
                        e.printStackTrace();
                    }
                    // 独自通知
                    super.notifyObservers(
                        new LinkNodeArg(
                                ResourceType.CHARACTER, seriesName,
                                null, null, linkModeFileName));  // 具体値指定
                    // Observers received the CHARACTER type, the series, the file name and two
                    // null fields before the popup closes.
                    popup.hide();
                }
            }
        });
        // Moving the pointer out of the tree hides the popup with no change to the link.
        treeView.setOnMouseExited(event -> {
            popup.hide();
        });
        return hBox;
    }
    // Popupツリーの描画
    private void createPopupTree() {
        // Because a node can belong to only one parent, adding treeView here removes it from any
        // earlier popup.
        popup = new Popup();
        popup.setX(popupXlocation);
        popup.setY(popupYlocation);
        popup.getContent().add(treeView);
        // Fails if hBox has no scene yet, because getScene() then returns null.
        popup.show(hBox.getScene().getWindow());
    }
    // ctxMenu:クリア
    private ContextMenu getClearMenu() {
        ContextMenu menu = new ContextMenu();
        MenuItem item = new MenuItem("　　クリア　　");
        item.setOnAction((ActionEvent event) -> {
            // The label becomes blank rather than showing the title, and the CLEAR notice carries
            // only nulls.
            linkModeFileName = null;
            linkModeLabel.setText("");
            // 独自通知
            super.notifyObservers(
                new LinkNodeArg(ResourceType.CLEAR, null, null, null, null));
        });
        menu.getItems().add(item);
        return menu;
    }

    @Override
    public void setFileName(String linkModeFileName) {
        // A null or zero-length name unlinks: setFileName("") makes getFileName() return null and
        // resets the label to its placeholder.
        if(linkModeFileName != null && linkModeFileName.length() > 0) {
            this.linkModeFileName = linkModeFileName;
            // ラベルの設定
            try {
                // On a load error the name is still linked and the label keeps its previous text.
                CharacterModel model = new CharacterDAO(seriesName, linkModeFileName).loadData();
                String labelText = model.getTextName();
                linkModeLabel.setText(labelText);
            }catch(Exception e) {
                e.printStackTrace();
            }
        }else {
            this.linkModeFileName = null;
            linkModeLabel.setText("キャラクター");  // 初期化
        }
    }
    @Override
    public String getFileName() {
        return linkModeFileName;
    }
    /**
     * Loads the model again on each call instead of reading the label, so it reflects current
     * storage. It returns null when no link is set, and unlike setFileName it catches no exception
     * from the DAO.
     */
    public String getCharaName() {
        if(linkModeFileName != null) {
            return new CharacterDAO(seriesName, linkModeFileName).loadData().getTextName();
        }
        return null;
    }

    /**
     * Only the search button changes, so the label's editor and clear actions stay available.
     */
    public void setEditable(boolean editable) {
        if(editable) {
            searchButton.setDisable(false);
        }else {
            searchButton.setDisable(true);
        }
    }
}
