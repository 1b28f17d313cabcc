/*
 * Editor page for a scene's conflict structure. Each version is a list of boxes, and each box
 * pairs a character combo with a text area; the boxes are laid out in a zigzag with arrows on a
 * pannable pane. versionlist holds all versions, and selectDomainVer picks the one that
 * getDomainlist returns, so the box buttons, rePosition and the clipboard copy act only on the
 * selected version. initial builds the layout and a placeholder version; load replaces it from a
 * SceneModel, refresh fills each combo from the scene's characters, and save writes every version
 * back. Edits in any box call fireDirty.
 */
package co.weldebex.editor.scenario.scene;

import co.weldebex.dao.scenario.scene.ConflictModel;
import co.weldebex.dao.scenario.scene.SceneCharacterModel;
import co.weldebex.dao.scenario.scene.SceneConflictModel;
import co.weldebex.dao.scenario.scene.SceneModel;
import co.weldebex.dao.series.character.CharacterDAO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.geometry.HPos;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Modality;

import utility.Utility;
import utility.node.common.CustomRectangle;
import utility.node.common.CustomTextArea;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;
import utility.node.shape.ArrowShape;
import utility.tooltip.TooltipBehavior;

/**
 * Keeps versionlist and selectDomainVer in step with paneOptions: option label n stands for
 * versionlist index n-1. Lists returned by getDomainlist need at least two boxes for rePosition
 * and the add button, and the buttons here keep counts of three plus whole pairs.
 */
public class SceneConflictPage extends EditorPage {
    /**
     * Set by load; while it is null, refresh leaves every character combo as it is.
     */
    private SceneModel sceneModel;// ロードされたシーンモデル

    // ルート
    private BorderPane root; // ルートパネル
    private ScrollPane centerRoot;// 真ん中のスクロールパネル
    /**
     * Drawing surface that holds box groups and arrows; rePosition clears and refills it, and its
     * min size sets the scroll range.
     */
    public Pane parent; // 対立構造のペイン
    public String seriesName;

    private ObservableList<String> paneOptions; // コンボ用のオプション
    private ComboBox<String> paneChangeComboBox; // ページ変更コンボボックス
    private Button newConflictButton; // 新しく制作
    private Button deletConflictButton; // この製作を削除
    private Button clipButton; // テキストをクリップボードにコピーする

    /**
     * One Domains per version; index i is shown as option "i+1" in paneChangeComboBox.
     */
    private ArrayList<Domains> versionlist; // 対立構造のバージョンのリスト
    /**
     * Zero-based index into versionlist chosen through the combo; it is also saved as the scene's
     * conflict version string.
     */
    private int selectDomainVer = 0; // 選択した対立構造制作のバージョン
    /**
     * Size of every box passed to setPos by rePosition; the layout offsets are computed from these
     * values.
     */
    private int boxWidth = 250;
    private int boxHight = 150;

    // ドラッグ用座標点
    private double dragStartX;
    /**
     * Screen point and scroll values captured on mouse press, used as the base for every drag
     * offset.
     */
    private double dragStartY;
    private double vvalue;
    private double hvalue;

    public SceneConflictPage(IWindow parent) {
        super(parent);
        versionlist = new ArrayList<>();
    }

    @Override
    public Node initial() {
        root = new BorderPane();
        centerRoot = new ScrollPane();
        root.setCenter(centerRoot);
        parent = new Pane();
        centerRoot.setContent(parent);
        parent.setStyle("-fx-background-color: #f9f9f9;");

        // Panning: the press records the screen point and current scroll values, so each drag
        // event sets the scroll from that base instead of adding up small steps.
        parent.addEventHandler(MouseEvent.MOUSE_PRESSED, event -> {
            dragStartX = event.getScreenX();
            dragStartY = event.getScreenY();
            vvalue = centerRoot.getVvalue();
            hvalue = centerRoot.getHvalue();
        });
        parent.addEventHandler(MouseEvent.MOUSE_DRAGGED, (MouseEvent event) -> {
            // Drag distance is scaled by 1.8 over the pane size onto the ScrollPane's value range;
            // e.g. dragging 100 px left on a 900 px wide pane gives dx = 100 * 1.8 / 900 = 0.2,
            // moving hvalue from 0.3 to 0.5, so the content follows the mouse.
            double dx = (dragStartX - event.getScreenX()) * 1.8 / parent.getWidth();
            double dy = (dragStartY - event.getScreenY()) * 1.8 / parent.getHeight();
            centerRoot.setVvalue(vvalue + dy);
            centerRoot.setHvalue(hvalue + dx);
        });

        // Order matters: the buttons create paneOptions and the combo, setTextPane adds the first
        // version that getDomainlist reads, and rePosition needs that version to lay out boxes.
        setButtonNode();
        setTextPane();
        setRightPane();
        rePosition();
        return root;
    }

    private void setButtonNode() {
        GridPane buttonpane = new GridPane(); // ページ切り替え用ペイン
        buttonpane.setStyle("-fx-padding: 5 10 5 10;");
        // Eight columns: 0 to 2 stay empty, column 3 is a 200 px right-aligned slot for the label,
        // and column 7 grows and right-aligns so the copy button sits at the far right.
        ColumnConstraints
                cc0 = new ColumnConstraints(),
                cc1 = new ColumnConstraints(),
                cc2 = new ColumnConstraints(),
                cc3 = new ColumnConstraints(),
                cc4 = new ColumnConstraints(),
                cc5 = new ColumnConstraints(),
                cc6 = new ColumnConstraints(),
                cc7 = new ColumnConstraints();
        cc3.setPrefWidth(200);
        cc3.setHalignment(HPos.RIGHT);
        cc7.setHgrow(Priority.ALWAYS);
        cc7.setHalignment(HPos.RIGHT);
        buttonpane.getColumnConstraints().addAll(cc0, cc1, cc2, cc3, cc4, cc5, cc6, cc7);
        buttonpane.setHgap(3);
        root.setTop(buttonpane);

        buttonpane.add(new Label("バージョン："), 3, 0);
        paneOptions = FXCollections.observableArrayList(
                "1"
        );
        paneChangeComboBox = new ComboBox<String>(paneOptions);
        paneChangeComboBox.setValue("1");
        paneChangeComboBox.setMinWidth(50);
        buttonpane.add(paneChangeComboBox, 4, 0);
        // Clearing or refilling paneOptions can leave the value null, so the null check skips
        // those changes; otherwise the 1-based label becomes selectDomainVer and the view is
        // redrawn.
        paneChangeComboBox.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            if (paneChangeComboBox.getValue() != null) {
                selectDomainVer = Integer.parseInt(paneChangeComboBox.getValue()) - 1;
                rePosition();
            }
        });

        // ボタン
        newConflictButton = new Button("新しい対立構造の作成");
        buttonpane.add(newConflictButton, 5, 0);
        newConflictButton.setOnAction(event -> {
            // The current version count is passed to Utility.isProductVersion; when it returns
            // false, a modal notice is shown and nothing is added.
            if (Utility.isProductVersion(versionlist.size())) {
                // A new version starts with three empty boxes, the minimum the delete button
                // keeps.
                Domains domains = new Domains();

                MyDomain domain1 = new MyDomain();
                domains.getDomainlist().add(domain1);

                MyDomain domain2 = new MyDomain();
                domains.getDomainlist().add(domain2);

                MyDomain domain3 = new MyDomain();
                domains.getDomainlist().add(domain3);

                versionlist.add(domains);
                // Labels are rebuilt as 1..n after each add so that each label stays aligned with
                // its index.
                paneOptions.clear();
                for (int i = 0; i < versionlist.size(); i++) {
                    paneOptions.add(Integer.toString(i + 1));
                }

                // Selects the new version; refresh then fills the new boxes' character lists,
                // which start empty.
                selectDomainVer = versionlist.size() - 1;
                paneChangeComboBox.setValue(Integer.toString(versionlist.size()));
                rePosition();
                refresh();
                fireDirty();
            } else {
                Alert alert = new Alert(Alert.AlertType.INFORMATION);
                alert.initOwner(newConflictButton.getScene().getWindow());
                alert.initModality(Modality.WINDOW_MODAL);
                alert.setTitle("確認");
                alert.setContentText("ライセンスキーが登録されていないため制限がかかっています");
                alert.showAndWait();
            }
        });

        deletConflictButton = new Button("対立構造の削除");
        buttonpane.add(deletConflictButton, 6, 0);
        deletConflictButton.setOnAction(event -> {
            // １つの場合は削除させない
            if (versionlist.size() > 1) {
                // Removes the selected version, then relabels and jumps to the last one; e.g.
                // deleting version 2 of 3 leaves labels 1 and 2, with label 2 selected, which is
                // the former version 3.
                versionlist.remove(selectDomainVer);
                paneOptions.clear();
                for (int i = 0; i < versionlist.size(); i++) {
                    paneOptions.add(Integer.toString(i + 1));
                }
                selectDomainVer = versionlist.size() - 1;
                paneChangeComboBox.setValue(Integer.toString(versionlist.size()));
                rePosition();
                fireDirty();
            }
        });
        clipButton = new Button("テキストをコピー");
        buttonpane.add(clipButton, 7, 0);
        clipButton.setOnAction(event -> {
            // Joins the selected version's box texts in list order, each followed by a newline;
            // texts A, B, C give "A\nB\nC\n".
            String str = "";
            for (MyDomain mydomain : getDomainlist()) {
                str = str + mydomain.getTextArea().getText() + "\n";
            }
            final Clipboard clipboard = Clipboard.getSystemClipboard();
            final ClipboardContent content = new ClipboardContent();
            content.putString(str);
            clipboard.setContent(content);
        });
    }

    /**
     * Builds the placeholder version shown until load replaces it: three boxes with sample
     * character names and texts, each Person made with the no-arg constructor, so none of them has
     * a character file name.
     */
    private void setTextPane() {
        setEnable(false);
        Domains domains = new Domains();

        MyDomain domain1 = new MyDomain();
        Person a = new Person();
        a.setName("メインキャラクター");
        domain1.charCombo.setValue(a);
        domain1.getTextArea().setText("メインキャラクターの行動やセリフ");
        domains.getDomainlist().add(domain1);

        MyDomain domain2 = new MyDomain();
        Person b = new Person();
        b.setName("対立キャラクター");
        domain1.charCombo.setValue(b);
        domain2.charCombo.setValue(b);
        domain2.getTextArea().setText("対立キャラクターの行動やセリフ");
        domains.getDomainlist().add(domain2);

        MyDomain domain3 = new MyDomain();
        Person c = new Person();
        c.setName("メインキャラクター");
        domain1.charCombo.setValue(c);
        domain3.charCombo.setValue(c);
        domain3.getTextArea().setText("対立によるメインキャラクターの行動やセリフ");
        domains.getDomainlist().add(domain3);

        versionlist.add(domains);
        setEnable(true);
    }

    /**
     * Vertical toolbar on the right, with one button that adds a pair of boxes and one that
     * deletes the last pair.
     */
    private void setRightPane() {
        VBox menubox = new VBox();
        root.setRight(menubox);
        menubox.setStyle("-fx-padding: 3 3 3 3; -fx-spacing: 3;");
        Button confBoxAddButton = new Button();
        Image adddicon = new Image(getClass().getResource("/assets/image/common/plus.png").toString());
        confBoxAddButton.setGraphic(new ImageView(adddicon));
        confBoxAddButton.setStyle("-fx-padding: 3 3 3 3;");
        menubox.getChildren().add(confBoxAddButton);
        new TooltipBehavior().install(confBoxAddButton, new Tooltip("対立と結果の追加"));

        confBoxAddButton.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // 追加-----------------------------------------------------
                if (Utility.isProductVersion(getDomainlist().size())) {
                    // 直前の2つのボックスのキャラクターを引き継いで追加する
                    MyDomain oldDomain1 = getDomainlist().get(getDomainlist().size() - 2);
                    // Needs at least two boxes: each new box copies the character chosen in the
                    // box two places before it, so the new pair repeats the characters of the last
                    // two boxes.
                    MyDomain domain1 = new MyDomain();
                    domain1.charCombo.setValue(oldDomain1.getCharCombo().getValue());
                    MyDomain oldDomain2 = getDomainlist().get(getDomainlist().size() - 1);
                    MyDomain domain2 = new MyDomain();
                    domain2.charCombo.setValue(oldDomain2.getCharCombo().getValue());
                    getDomainlist().add(domain1);
                    getDomainlist().add(domain2);
                    // rePosition then clears the pane and re-adds every box together with its
                    // arrows.
                    parent.getChildren().add(domain1.getNode());
                    parent.getChildren().add(domain2.getNode());
                    rePosition();
                    // refresh gives the new boxes the scene's character list; before it runs,
                    // their combos hold only the copied value.
                    refresh();
                    fireDirty();
                } else {
                    Alert alert = new Alert(Alert.AlertType.INFORMATION);
                    alert.initOwner(confBoxAddButton.getScene().getWindow());
                    alert.initModality(Modality.WINDOW_MODAL);
                    alert.setTitle("確認");
                    alert.setContentText("ライセンスキーが登録されていないため制限がかかっています");
                    alert.showAndWait();
                }
            }
        });
        Button confBoxDeleteButton = new Button();
        Image deleteicon = new Image(getClass().getResource("/assets/image/common/delete.png").toString());
        confBoxDeleteButton.setGraphic(new ImageView(deleteicon));
        confBoxDeleteButton.setStyle("-fx-padding: 3 3 3 3;");
        menubox.getChildren().add(confBoxDeleteButton);
        new TooltipBehavior().install(confBoxDeleteButton, new Tooltip("対立と結果の削除"));

        confBoxDeleteButton.setOnMouseClicked(event -> {
            MyDomain domain1 = null;
            MyDomain domain2 = null;
            // ３つより少なくはさせない
            if (getDomainlist().size() > 3) {
                // Removes the last two boxes as a pair, and only while more than three remain, so
                // a version never drops below three through this button; rePosition then redraws
                // the pane from the list.
                domain1 = getDomainlist().remove(getDomainlist().size() - 1);
                parent.getChildren().remove(domain1);
                domain2 = getDomainlist().remove(getDomainlist().size() - 1);
                parent.getChildren().remove(domain2);
                fireDirty();
            }
            rePosition();
        });
    }

    /**
     * Lays out the selected version from scratch: the pane is cleared, then each box is placed
     * relative to an earlier one and arrows are added between them. Box 0 sits at (10, 10); odd
     * boxes go below their predecessor, and even boxes go to the right of the box two places back.
     */
    public void rePosition() {
        setEnable(false);
        parent.getChildren().clear();

        for (int i = 0; i < getDomainlist().size(); i++) {
            MyDomain domain = getDomainlist().get(i);
            if (i == 0) {
                domain.setPos(10, 10, boxWidth, boxHight);
                parent.getChildren().add(domain.getNode());
            } else if (i % 2 == 0) {
                // Even index: placed 30 px right of box i-2 and shifted so its middle lines up 50
                // px below that box's bottom; with 250x150 boxes, box 2 lands at x = 260 + 30 =
                // 290, y = 160 + 50 - 75 = 135.
                MyDomain oldDomain = getDomainlist().get(i - 2);
                int distanceX = 30;
                int distanceY = 50;
                int startX = oldDomain.getBottomX() + distanceX;
                int startY = oldDomain.getBottomY() + distanceY - (boxHight / 2);
                domain.setPos(startX, startY, boxWidth, boxHight);
                parent.getChildren().add(domain.getNode());

                // Horizontal arrow at that same height, from the middle of box i-2 to the left
                // edge of the new box; for box 2 it runs from x 135 to x 290 at y 210.
                int arrowStartX = oldDomain.getX() + (boxWidth / 2);
                int arrowEndX = startX;
                int arrowY = oldDomain.getBottomY() + distanceY;
                ArrowShape arrow1 = new ArrowShape()
                        .setArrowPosition(new java.awt.Point(arrowStartX, arrowY), new java.awt.Point(arrowEndX, arrowY));
                parent.getChildren().add(arrow1);
            } else if (i % 2 == 1) {
                // Odd index: directly under box i-1 with a 100 px gap; box 1 lands at (10, 260),
                // below box 0 whose bottom is at 160.
                MyDomain oldDomain = getDomainlist().get(i - 1);
                int distanceY = 100;
                int startX = oldDomain.getX();
                int startY = oldDomain.getBottomY() + distanceY;
                domain.setPos(startX, startY, boxWidth, boxHight);
                parent.getChildren().add(domain.getNode());

                // Vertical arrow down the middle of the column, from the upper box's bottom to the
                // new box's top, e.g. at x 135 from y 160 to y 260, drawn with the explicit
                // ArrowShape arguments.
                int arrowStartX = startX + (boxWidth / 2);
                int arrowStartY = oldDomain.getBottomY();
                int arrowEndX = startX + (boxWidth / 2);
                int arrowEndY = startY;
                ArrowShape arrow1 = new ArrowShape(10, 5, 1, Color.BLACK, 2, 2, 1, 1)
                        .setArrowPosition(new java.awt.Point(arrowStartX, arrowStartY), new java.awt.Point(arrowEndX, arrowEndY));
                parent.getChildren().add(arrow1);
            }

        }

        // The min size lets the ScrollPane reach the whole chart: width comes from the last box's
        // right edge, and height from the second-to-last box's bottom, which is the lowest box for
        // the odd counts the buttons keep. With three boxes this gives 540 + 50 = 590 by 410 + 50
        // = 460. At least two boxes are needed.
        parent.setMinWidth(getDomainlist().get(getDomainlist().size() - 1).getBottomX() + 50);
        parent.setMinHeight(getDomainlist().get(getDomainlist().size() - 2).getBottomY() + 50);
        setEnable(true);
    }

    /**
     * Rebuilds every box's character list in every version from the scene's character entries, one
     * Person per entry, so each Person constructor loads a character name. The previous selection
     * is read first and set back afterwards, so the chosen Person survives even though the list
     * now holds new objects.
     */
    public void refresh() {
        setEnable(false);
        if (sceneModel != null) {
            for (Iterator<Domains> iterator1 = versionlist.iterator(); iterator1.hasNext(); ) {
                for (Iterator<MyDomain> iterator2 = iterator1.next().getDomainlist().iterator(); iterator2.hasNext(); ) {
                    MyDomain mydomain = iterator2.next();
                    Person oldCharImg = mydomain.charCombo.getValue();
                    mydomain.charComboData.clear();
                    for (Map.Entry<String, SceneCharacterModel> entry : sceneModel.getSceneCharItemList().entrySet()) {
                        mydomain.charComboData.add(new Person(entry.getValue().getFileName()));
                    }
                    mydomain.charCombo.setValue(oldCharImg);
                }
            }
        }
        setEnable(true);
    }

    /**
     * Every per-version operation goes through this method; selectDomainVer must be a valid index
     * into versionlist.
     */
    private ArrayList<MyDomain> getDomainlist() {
        return versionlist.get(selectDomainVer).getDomainlist();
    }

    @Override
    public void setDirtyListener() {

    }

    /**
     * Replaces all versions with those stored in the scene, one box per ConflictModel with its
     * character and text, relabels the combo 1..n and selects the saved version. If the scene has
     * no conflicts, the current versions are kept. refresh then fills the combos and rePosition
     * draws the selected version.
     */
    public void load(SceneModel loadSceneModel) {
        setEnable(false);
        sceneModel = loadSceneModel;
        if (!loadSceneModel.getSceneConflicts().isEmpty()) {
            versionlist.clear();
            paneOptions.clear();
            int count = 1;
            for (SceneConflictModel sceneConf : loadSceneModel.getSceneConflicts()) {
                Domains domains = new Domains();
                for (ConflictModel confModel : sceneConf.getConflicts()) {
                    MyDomain domain = new MyDomain();
                    Person person = new Person(confModel.getCharFileName());
                    domain.charCombo.setValue(person);
                    domain.getTextArea().setText(confModel.getConfText());

                    domains.getDomainlist().add(domain);
                }
                versionlist.add(domains);
                paneOptions.add(Integer.toString(count));
                count++;
            }
            // The stored version is zero-based, as save writes it, and the combo shows it plus
            // one; e.g. "1" selects label "2".
            selectDomainVer = Integer.parseInt(loadSceneModel.getConflictversion());
            paneChangeComboBox.setValue(Integer.toString(selectDomainVer + 1));
        }
        refresh();
        rePosition();
        setEnable(true);
    }

    /**
     * Needs load to have set sceneModel first. Overwrites the scene's conflicts with every version
     * in order, giving each one the uuid of its index ("0", "1", ...) and one ConflictModel per
     * box; a box with no character selected is stored with its text only.
     */
    public void save() {
        sceneModel.setConflictversion(Integer.toString(selectDomainVer));

        sceneModel.getSceneConflicts().clear();
        for (int i = 0; i < versionlist.size(); i++) {
            SceneConflictModel sceneConfModel = new SceneConflictModel();
            sceneConfModel.setUuid(Integer.toString(i));
            for (MyDomain mydomain : versionlist.get(i).getDomainlist()) {
                ConflictModel confModel = new ConflictModel();
                if (mydomain.charCombo.getValue() != null) {
                    confModel.setCharFileName(mydomain.charCombo.getValue().getCharFileName());
                }
                confModel.setConfText(mydomain.getTextArea().getText());
                sceneConfModel.getConflicts().add(confModel);
            }
            sceneModel.getSceneConflicts().add(sceneConfModel);
        }
    }

    /**
     * 対立構造のボックス（キャラクター選択とテキスト）
     */
    public class MyDomain {
        /**
         * Position and size set by setPos; getX, getBottomX and getBottomY derive the left edge,
         * right edge and bottom from them for rePosition.
         */
        private int pos_x;
        private int pos_y;
        private int width;
        private int hight;

        /**
         * The group holds the rectangle, combo and text area, so one node can be added to the
         * pane.
         */
        private Group group = new Group();
        private CustomRectangle domainBox = new CustomRectangle();
        private ComboBox<Person> charCombo;
        private ObservableList<Person> charComboData;
        private CustomTextArea customTextArea;

        /**
         * Any change of the selected character or of the text marks the page dirty.
         */
        public MyDomain() {
            group.getChildren().add(domainBox);

            charComboData = FXCollections.observableArrayList(
            );
            charCombo = new ComboBox<Person>(charComboData);
            group.getChildren().add(charCombo);
            charCombo.setOnAction(e -> {
                fireDirty();
            });
            customTextArea = new CustomTextArea();
            group.getChildren().add(customTextArea);
            customTextArea.textProperty().addListener((observable, oldValue, newValue) -> {
                fireDirty();
            });
        }

        /**
         * row and col are the box width and height. The combo is inset 5 px with width row - 10,
         * and the text area starts 35 px below the top with height col - 40; a 250x150 box at (10,
         * 10) gets a 240 px combo at (15, 15) and a 240x110 text area at (15, 45).
         */
        public void setPos(int x, int y, int row, int col) {
            pos_x = x;
            pos_y = y;
            width = row;
            hight = col;
            domainBox.setRectangle(x, y, row, col);
            charCombo.setLayoutX(x + 5);
            charCombo.setLayoutY(y + 5);
            charCombo.setPrefWidth(row - 10);
            customTextArea.setTextArea(x + 5, y + 35, row - 10, col - 40);
        }

        public int getX() {
            return pos_x;
        }

        public int getBottomX() {
            return pos_x + width;
        }

        public int getBottomY() {
            return pos_y + hight;
        }

        public Node getNode() {
            return group;
        }

        public ComboBox<Person> getCharCombo() {
            return charCombo;
        }

        public CustomTextArea getTextArea() {
            return customTextArea;
        }
    }

    /**
     * Boxes of one conflict version in display order; rePosition and save walk this list by index.
     */
    public class Domains {
        ArrayList<MyDomain> domainlist = new ArrayList<MyDomain>();

        public ArrayList<MyDomain> getDomainlist() {
            return domainlist;
        }

        public void setDomainlist(ArrayList<MyDomain> domainlist) {
            this.domainlist = domainlist;
        }
    }

    /**
     * コンボボックスにセットするキャラクター人物
     */
    public class Person {
        /**
         * name is what the combo shows through toString; charFileName is what save stores.
         */
        private String name;
        private String charFileName;

        /**
         * Gets the display name by loading the character with the series name from the inherited
         * dirtyListener; a null or empty file name gets a fixed placeholder name instead, and
         * nothing is loaded.
         */
        public Person(String charFileName) {
            this.charFileName = charFileName;
            if (charFileName != null && charFileName.length() > 0) {
                this.name = new CharacterDAO(dirtyListener.getSeriesName(), charFileName).loadData().getTextName();
            } else {
                this.name = "キャラクターが存在しません";
            }
        }

        /**
         * Leaves both name and file name null; setTextPane sets only the name, so these Persons
         * are saved without a file name.
         */
        public Person() {

        }

        @Override
        public String toString() {
            return this.name;
        }

        public String getCharFileName() {
            return charFileName;
        }

        public void setCharFileName(String charFileName) {
            this.charFileName = charFileName;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
