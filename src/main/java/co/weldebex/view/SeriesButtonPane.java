/*
 * Builds a collapsible side panel of icon buttons for one series, each opening a view on some
 * aspect of that series. The constructor does all the work: it stacks thirteen buttons in a VBox
 * that becomes the TitledPane content, and five of them pop up a context menu whose items choose
 * the aspect. Almost every action follows one path: a CreatePaneArg pairing a ResourceType with
 * the series name goes to CreatePaneManage.createPane, and the resulting Node goes to the
 * ResourceManager singleton's changeCenterContent. The concept menu item is the one exception and
 * asks ResourceManager to create an editor instead. The series name is the only state the handlers
 * share.
 */
package co.weldebex.view;

import co.weldebex.constant.ResourceType;
import co.weldebex.fantasia.ResourceManager;

import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TitledPane;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;

import utility.node.editor.EditorArgs;
import utility.tooltip.TooltipBehavior;

//シリーズに関する情報ボタンを集めたペインのクラス
public class SeriesButtonPane extends TitledPane {

    //シリーズ名
    private String seriesName;

    //コンストラクタ
    public SeriesButtonPane(String name) {
        // Only the constructor assigns this field. The handlers below read it when they fire
        // rather than copying it here, so each view they open is keyed to the name held at click
        // time. A null name is stored as is and passed on unchanged to CreatePaneArg and
        // EditorArgs.
        seriesName = name;

        //TitledPaneに関することを設定する。
        setText("シリーズ");
        // Sizes the title text at 10 points in the default font family.
        setFont(new Font(10));

        //中の設定をするVBoxを作成する。
        VBox box = new VBox();
        // Buttons are centred across the column and stacked from the top, with 5 pixels of padding
        // on every side and 5 pixels between buttons.
        box.setAlignment(Pos.TOP_CENTER);
        box.setPadding(new Insets(5,5,5,5));
        box.setSpacing(5);

        //コンセプトのボタン
        Button b1 = new Button();
        // getResource returns null when the image is not on the classpath, and toString then
        // throws NullPointerException. A missing icon therefore stops the whole pane from being
        // constructed, and the same holds for every icon below.
        Image image = new Image(this.getClass().getResource("/assets/image/button/compass.png").toString());
        b1.setGraphic(new ImageView(image));
        b1.setStyle("-fx-padding: 3 3 3 3;");
        // Each button gets a fresh TooltipBehavior, and install attaches the given tooltip to that
        // button.
        new TooltipBehavior().install(b1, new Tooltip("シリーズのコンセプトやターゲット"));

        //ボタンのコンテキストメニュー
        ContextMenu contextMenu1 = new ContextMenu();
        MenuItem item = new MenuItem("　コンセプト　");
        MenuItem item1 = new MenuItem("　ターゲット　");
        // The order passed to addAll is the top-to-bottom order of the items in the popup.
        contextMenu1.getItems().addAll(item,item1);

        // The menu opens from onMouseClicked rather than onAction so that show can place it at the
        // click's screen coordinates, anchored to b1. Keyboard activation of the button raises no
        // MouseEvent, so it does not open this menu.
        b1.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                // This check keeps secondary and middle clicks from doing anything on this button.
                if(mouseEvent.getButton().equals(MouseButton.PRIMARY)){
                    contextMenu1.show(b1, mouseEvent.getScreenX(), mouseEvent.getScreenY());
                }
            }
        });

        item.setOnAction(event -> {
            // The concept item opens an editor instead of a pane. EditorArgs carries the editor's
            // fully qualified class name as a plain string, the series name, and null as its third
            // argument, and createEditor receives it. The compiler does not check the string, so
            // it must be kept in step with that class by hand.
            EditorArgs args = new EditorArgs("co.weldebex.editor.series.concept.ConceptEditor", seriesName, null);
            ResourceManager.getInstance().createEditor(args);
        });

        item1.setOnAction(event -> {
            // Every item and direct button from here on follows this pattern. The ResourceType
            // picks which pane createPane builds for the series, and changeCenterContent puts that
            // Node into the main area. For example, this item passes ResourceType.TARGET.
            Node node = CreatePaneManage.createPane(new CreatePaneArg(ResourceType.TARGET, seriesName));
            ResourceManager.getInstance().changeCenterContent(node);
        });

        //テーマのボタン
        Button button1 = new Button();
        // Reassigning image does not affect b1, because the ImageView built earlier already holds
        // its own reference to the compass image.
        image = new Image(this.getClass().getResource("/assets/image/button/theme.png").toString());
        button1.setGraphic(new ImageView(image));
        button1.setStyle("-fx-padding: 3 3 3 3;");
        new TooltipBehavior().install(button1, new Tooltip("シリーズで表現したいテーマ"));

        // Buttons without a menu act through onAction, which also fires when the focused button is
        // activated from the keyboard.
        button1.setOnAction(event -> {
            Node node = CreatePaneManage.createPane(new CreatePaneArg(ResourceType.THEME, seriesName));
            ResourceManager.getInstance().changeCenterContent(node);
        });

        //参考のボタン
        Button button2 = new Button();
        image = new Image(this.getClass().getResource("/assets/image/button/research.png").toString());
        button2.setGraphic(new ImageView(image));
        button2.setStyle("-fx-padding: 3 3 3 3;");
        new TooltipBehavior().install(button2, new Tooltip("シリーズの参考にしたい他の作品"));

        button2.setOnAction(event -> {
            // The research button maps to ResourceType.PRODUCTION.
            Node node = CreatePaneManage.createPane(new CreatePaneArg(ResourceType.PRODUCTION, seriesName));
            ResourceManager.getInstance().changeCenterContent(node);
        });

        //時代設定のボタン
        Button b3 = new Button();
        Image image3 = new Image(this.getClass().getResource("/assets/image/button/clock.png").toString());
        b3.setGraphic(new ImageView(image3));
        b3.setStyle("-fx-padding: 3 3 3 3;");
        new TooltipBehavior().install(b3, new Tooltip("シリーズの時代設定"));


        //ボタンのコンテキストメニュー
        ContextMenu contextMenu2 = new ContextMenu();
        MenuItem item2 = new MenuItem("　年 号　");
        MenuItem item3 = new MenuItem("　時代区分　");
        MenuItem item4 = new MenuItem("　月　");
        MenuItem item5 = new MenuItem("　曜 日　");
        MenuItem item6 = new MenuItem("　祝 日　");
        // The five time-setting items appear in the order given here and map in that order to ERA,
        // EPOCHS, MONTH, WEEK and HOLIDAY.
        contextMenu2.getItems().addAll(item2,item3,item4,item5,item6);

        // Same primary-click pattern as b1. Each menu button shows only its own ContextMenu, so
        // the item lists never mix.
        b3.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                if(mouseEvent.getButton().equals(MouseButton.PRIMARY)){
                    contextMenu2.show(b3, mouseEvent.getScreenX(), mouseEvent.getScreenY());
                }
            }
        });

        // Each item handler builds a new pane on every selection rather than reusing an earlier
        // one.
        item2.setOnAction(event -> {
            Node node = CreatePaneManage.createPane(new CreatePaneArg(ResourceType.ERA, seriesName));
            ResourceManager.getInstance().changeCenterContent(node);
        });

        item3.setOnAction(event -> {
            Node node = CreatePaneManage.createPane(new CreatePaneArg(ResourceType.EPOCHS, seriesName));
            ResourceManager.getInstance().changeCenterContent(node);
        });

        item4.setOnAction(event -> {
            Node node = CreatePaneManage.createPane(new CreatePaneArg(ResourceType.MONTH, seriesName));
            ResourceManager.getInstance().changeCenterContent(node);
        });

        item5.setOnAction(event -> {
            Node node = CreatePaneManage.createPane(new CreatePaneArg(ResourceType.WEEK, seriesName));
            ResourceManager.getInstance().changeCenterContent(node);
        });
        item6.setOnAction(event -> {
            Node node = CreatePaneManage.createPane(new CreatePaneArg(ResourceType.HOLIDAY, seriesName));
            ResourceManager.getInstance().changeCenterContent(node);
        });

        //世界設定のボタン
        Button b4 = new Button();
        // The world-setting button uses the same menu pattern as the time-setting button, with
        // five items for nested levels of place.
        Image image4 = new Image(this.getClass().getResource("/assets/image/button/world.png").toString());
        b4.setGraphic(new ImageView(image4));
        b4.setStyle("-fx-padding: 3 3 3 3;");
        new TooltipBehavior().install(b4, new Tooltip("シリーズの背景世界"));

        //ボタンのコンテキストメニュー
        ContextMenu contextMenu4 = new ContextMenu();
        MenuItem item7 = new MenuItem("　世 界　");
        MenuItem item8 = new MenuItem("　地 域　");
        MenuItem item9 = new MenuItem("　都 市　");
        MenuItem item10 = new MenuItem("　建築物　");
        MenuItem item11 = new MenuItem("　場 所　");
        // Items map in menu order to WORLD, AREA, CITY, BUILDING and PLACE.
        contextMenu4.getItems().addAll(item7,item8,item9,item10,item11);

        b4.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                if(mouseEvent.getButton().equals(MouseButton.PRIMARY)){
                    contextMenu4.show(b4, mouseEvent.getScreenX(), mouseEvent.getScreenY());
                }
            }
        });

        item7.setOnAction(event -> {
            Node node = CreatePaneManage.createPane(new CreatePaneArg(ResourceType.WORLD, seriesName));
            ResourceManager.getInstance().changeCenterContent(node);
        });

        item8.setOnAction(event -> {
            Node node = CreatePaneManage.createPane(new CreatePaneArg(ResourceType.AREA, seriesName));
            ResourceManager.getInstance().changeCenterContent(node);
        });

        item9.setOnAction(event -> {
            Node node = CreatePaneManage.createPane(new CreatePaneArg(ResourceType.CITY, seriesName));
            ResourceManager.getInstance().changeCenterContent(node);
        });

        item10.setOnAction(event -> {
            Node node = CreatePaneManage.createPane(new CreatePaneArg(ResourceType.BUILDING, seriesName));
            ResourceManager.getInstance().changeCenterContent(node);
        });
        // Unlike the other item lambdas, this last one has no blank line before it, but it is
        // wired the same way.
        item11.setOnAction(event -> {
            Node node = CreatePaneManage.createPane(new CreatePaneArg(ResourceType.PLACE, seriesName));
            ResourceManager.getInstance().changeCenterContent(node);
        });

        //国・組織のボタン
        Button orgButton = new Button();
        // The nation and organisation button groups three related resources behind one menu.
        Image imageOrg = new Image(this.getClass().getResource("/assets/image/button/flag_japan.png").toString());
        orgButton.setGraphic(new ImageView(imageOrg));
        orgButton.setStyle("-fx-padding: 3 3 3 3;");
        new TooltipBehavior().install(orgButton, new Tooltip("シリーズに登場する国家／組織"));


        //ボタンのコンテキストメニュー
        ContextMenu contextMenuOrg = new ContextMenu();
        MenuItem itemNation = new MenuItem("　国 家　");
        MenuItem itemOrg= new MenuItem("　組 織　");
        MenuItem itemBattle = new MenuItem("　戦 争　");
        // Items map in menu order to NATION, ORG and BATTLE.
        contextMenuOrg.getItems().addAll(itemNation, itemOrg, itemBattle);

        // Primary-click handler as for the other menu buttons, anchored to orgButton.
        orgButton.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                if(mouseEvent.getButton().equals(MouseButton.PRIMARY)){
                    contextMenuOrg.show(orgButton, mouseEvent.getScreenX(), mouseEvent.getScreenY());
                }
            }
        });

        itemNation.setOnAction(event -> {
            Node node = CreatePaneManage.createPane(new CreatePaneArg(ResourceType.NATION, seriesName));
            ResourceManager.getInstance().changeCenterContent(node);
        });

        itemOrg.setOnAction(event -> {
            Node node = CreatePaneManage.createPane(new CreatePaneArg(ResourceType.ORG, seriesName));
            ResourceManager.getInstance().changeCenterContent(node);
        });

        itemBattle.setOnAction(event -> {
            Node node = CreatePaneManage.createPane(new CreatePaneArg(ResourceType.BATTLE, seriesName));
            ResourceManager.getInstance().changeCenterContent(node);
        });

        //キャラクタのボタン
        Button b5 = new Button();
        // The character button opens a four-item menu built the same way.
        Image image5 = new Image(this.getClass().getResource("/assets/image/button/user.png").toString());
        b5.setGraphic(new ImageView(image5));
        b5.setStyle("-fx-padding: 3 3 3 3;");
        new TooltipBehavior().install(b5, new Tooltip("シリーズに登場するキャラクター"));

        //ボタンのコンテキストメニュー
        ContextMenu contextMenu5 = new ContextMenu();
        MenuItem item14 = new MenuItem("キャラクター");
        MenuItem item15 = new MenuItem("　種 族　");
        MenuItem item16 = new MenuItem("　能 力　");
        MenuItem item17 = new MenuItem("　思 想　");
        // Items map in menu order to CHARACTER, TRIBE, ABILITY and IDEOLOGY.
        contextMenu5.getItems().addAll(item14,item15,item16,item17);

        // Only a primary click shows this menu, at the pointer's screen position.
        b5.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                if(mouseEvent.getButton().equals(MouseButton.PRIMARY)){
                    contextMenu5.show(b5, mouseEvent.getScreenX(), mouseEvent.getScreenY());
                }
            }
        });

        item14.setOnAction(event -> {
            Node node = CreatePaneManage.createPane(new CreatePaneArg(ResourceType.CHARACTER, seriesName));
            ResourceManager.getInstance().changeCenterContent(node);
        });

        item15.setOnAction(event -> {
            Node node = CreatePaneManage.createPane(new CreatePaneArg(ResourceType.TRIBE, seriesName));
            ResourceManager.getInstance().changeCenterContent(node);
        });

        item16.setOnAction(event -> {
            Node node = CreatePaneManage.createPane(new CreatePaneArg(ResourceType.ABILITY, seriesName));
            ResourceManager.getInstance().changeCenterContent(node);
        });

        item17.setOnAction(event -> {
            Node node = CreatePaneManage.createPane(new CreatePaneArg(ResourceType.IDEOLOGY, seriesName));
            ResourceManager.getInstance().changeCenterContent(node);
        });

        //道具のボタン
        Button button7 = new Button();
        Image image7 = new Image(this.getClass().getResource("/assets/image/button/wine_pairings.png").toString());
        button7.setGraphic(new ImageView(image7));
        button7.setStyle("-fx-padding: 3 3 3 3;");
        new TooltipBehavior().install(button7, new Tooltip("シリーズに登場する大道具や小道具"));

        // Props button: opens the GADGETRY pane directly, with no menu.
        button7.setOnAction(event -> {
            Node node = CreatePaneManage.createPane(new CreatePaneArg(ResourceType.GADGETRY, seriesName));
            ResourceManager.getInstance().changeCenterContent(node);
        });

        //出来事のボタン
        Button button8 = new Button();
        Image image8 = new Image(this.getClass().getResource("/assets/image/button/christmas_tree.png").toString());
        button8.setGraphic(new ImageView(image8));
        button8.setStyle("-fx-padding: 3 3 3 3;");
        new TooltipBehavior().install(button8, new Tooltip("シリーズで起こる出来事"));

        // Events button: opens the HAPPENING pane directly.
        button8.setOnAction(event -> {
            Node node = CreatePaneManage.createPane(new CreatePaneArg(ResourceType.HAPPENING, seriesName));
            ResourceManager.getInstance().changeCenterContent(node);
        });

        //シリーズ全体のプロットのボタン。
        Button button9 = new Button();
        Image image9 = new Image(this.getClass().getResource("/assets/image/button/layers_map.png").toString());
        button9.setGraphic(new ImageView(image9));
        button9.setStyle("-fx-padding: 3 3 3 3;");
        new TooltipBehavior().install(button9, new Tooltip("シリーズ全体のプロット"));

        // Although this button opens its pane directly, it uses onMouseClicked with a
        // primary-button check instead of onAction. It therefore ignores keyboard activation.
        // Because a double click delivers two MOUSE_CLICKED events, a double click builds the plot
        // pane and calls changeCenterContent twice.
        button9.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                if (mouseEvent.getButton().equals(MouseButton.PRIMARY)) {
                    // ResourceType.SERIESPLOT selects the plot view that spans the whole series.
                    Node node = CreatePaneManage.createPane(new CreatePaneArg(ResourceType.SERIESPLOT, seriesName));
                    ResourceManager.getInstance().changeCenterContent(node);
                }
            }
        });

        //伏線関連のボタン。
        Button button10 = new Button();
        Image image10 = new Image(this.getClass().getResource("/assets/image/button/fkusen.png").toString());
        button10.setGraphic(new ImageView(image10));
        button10.setStyle("-fx-padding: 3 3 3 3;");
        new TooltipBehavior().install(button10, new Tooltip("シリーズの中で登場する謎、伏線、ミスリード"));

        // Foreshadowing button: opens the FORESHADOW pane through onAction, like the other direct
        // buttons.
        button10.setOnAction(event -> {
            Node node = CreatePaneManage.createPane(new CreatePaneArg(ResourceType.FORESHADOW, seriesName));
            ResourceManager.getInstance().changeCenterContent(node);
        });

        //メモ用のボタン。
        Button button11 = new Button();
        Image image11 = new Image(this.getClass().getResource("/assets/image/button/note.png").toString());
        button11.setGraphic(new ImageView(image11));
        button11.setStyle("-fx-padding: 3 3 3 3;");
        new TooltipBehavior().install(button11, new Tooltip("取材や調査などのメモ用"));

        // Notes button: opens the NOTE pane.
        button11.setOnAction(event -> {
            Node node = CreatePaneManage.createPane(new CreatePaneArg(ResourceType.NOTE, seriesName));
            ResourceManager.getInstance().changeCenterContent(node);
        });

        //登場する作品のタイトルを追加するボタン
        Button button12 = new Button();
        Image image12 = new Image(this.getClass().getResource("/assets/image/button/sakuhin.png").toString());
        button12.setGraphic(new ImageView(image12));
        button12.setStyle("-fx-padding: 3 3 3 3;");
        new TooltipBehavior().install(button12, new Tooltip("シリーズを構成する作品"));

        // Works button: opens the TITLE_LIST pane listing the titles that make up the series. It
        // is the last button added to the column below, so it sits at the bottom.
        button12.setOnAction(event -> {
            Node node = CreatePaneManage.createPane(new CreatePaneArg(ResourceType.TITLE_LIST, seriesName));
            ResourceManager.getInstance().changeCenterContent(node);
        });

        //VBoxのリストに追加する。
        box.getChildren().addAll(b1,button1,button2, b3,b4,orgButton,b5,button7,button8,button9,button10,button11,button12);

        //TitledPaneに追加する。
        setContent(box);
    }

}
