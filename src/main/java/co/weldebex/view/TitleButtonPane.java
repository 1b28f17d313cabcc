/*
 * Builds a collapsible panel for one work, identified by a series name and a title name, holding a
 * vertical column of icon buttons with tooltips. The first button opens an editor through
 * ResourceManager.createEditor. Each other button asks CreatePaneManage for a pane of one
 * ResourceType for the same series and title, and hands it to ResourceManager to replace the
 * central content. The handlers capture both names when the panel is built, so a panel always
 * targets the work it was constructed for.
 */
package co.weldebex.view;

import co.weldebex.constant.ResourceType;
import co.weldebex.fantasia.ResourceManager;

import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TitledPane;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;

import utility.node.editor.EditorArgs;
import utility.tooltip.TooltipBehavior;

public class TitleButtonPane extends TitledPane {

  private String seriesName;
  private String titleName;

  public TitleButtonPane(String seriesName, String titleName) {
    this.seriesName = seriesName;
    this.titleName = titleName;

    // パネル生成
    this.setText("タイトル");
    this.setFont(new Font(10));
    VBox vBox = new VBox();
    vBox.setAlignment(Pos.TOP_CENTER);
    // 5 pixels of padding on every side and 5 pixels between buttons keep the icon column compact.
    vBox.setPadding(new Insets(5, 5, 5, 5));
    vBox.setSpacing(5);

    // 作品設定編集ボタン
    final Button editorBtn = new Button();
    // Icons load from the classpath; if the resource is missing, getResource returns null and
    // toString throws, so the whole panel fails to construct.
    Image editorIcon = new Image(this.getClass().getResource("/assets/image/button/compass.png").toString());
    editorBtn.setGraphic(new ImageView(editorIcon));
    // Shrinks the button padding to 3 pixels so the button hugs its icon; every button in this
    // panel uses the same style.
    editorBtn.setStyle("-fx-padding: 3 3 3 3;");
    new TooltipBehavior().install(editorBtn, new Tooltip("作品の設定、ログライン、テーマなど"));
    editorBtn.setOnAction(event -> {
      // The editor to open is named by a fully qualified class name held in a string, which the
      // compiler does not check. It is passed along with the series, the title and the file name
      // title.conf.
      EditorArgs editorArgs = new EditorArgs(
          "co.weldebex.editor.title.TitleEditor",
          seriesName,
          titleName,
          "title.conf");
      ResourceManager.getInstance().createEditor(editorArgs);
    });

    // 作品登場キャラ
    final Button appearedBtn = new Button();
    Image appearedIcon = new Image(this.getClass().getResource("/assets/image/button/user.png").toString());
    appearedBtn.setGraphic(new ImageView(appearedIcon));
    appearedBtn.setStyle("-fx-padding: 3 3 3 3;");
    new TooltipBehavior().install(appearedBtn, new Tooltip("作品に登場するキャラクター"));
    appearedBtn.setOnAction(event -> {
      // The remaining buttons all follow this pattern: only the ResourceType differs, and the new
      // pane replaces whatever is in the central area.
      Node centerContent = CreatePaneManage.createPane(new CreatePaneArg(
          ResourceType.TITLE_CHARA,
          seriesName,
          titleName));
      ResourceManager.getInstance().changeCenterContent(centerContent);
    });

    // 登場キャラ関係図
    final Button seriesChara = new Button();
    Image seriesCharaIcon = new Image(this.getClass().getResource("/assets/image/button/group_link.png").toString());
    seriesChara.setGraphic(new ImageView(seriesCharaIcon));
    seriesChara.setStyle("-fx-padding: 3 3 3 3;");
    new TooltipBehavior().install(seriesChara, new Tooltip("作品に登場するキャラクターの関係性"));
    seriesChara.setOnAction(event -> {
      Node centerContent = CreatePaneManage.createPane(new CreatePaneArg(
          ResourceType.CHARA_RELATION,
          seriesName,
          titleName));
      ResourceManager.getInstance().changeCenterContent(centerContent);
    });

    // プロット編集ボタン
    final Button plotEditBtn = new Button();
    Image plotEditIcon = new Image(this.getClass().getResource("/assets/image/button/layers_map.png").toString());
    plotEditBtn.setGraphic(new ImageView(plotEditIcon));
    plotEditBtn.setStyle("-fx-padding: 3 3 3 3;");
    new TooltipBehavior().install(plotEditBtn, new Tooltip("メインプロット、サブプロットなど"));
    // Unlike the other buttons, this one reacts to mouse clicks rather than the button's action
    // event, so keyboard activation while the button is focused does not run it.
    plotEditBtn.setOnMouseClicked(new EventHandler<MouseEvent>() {
      @Override
      public void handle(MouseEvent event) {
        Node centerContent = CreatePaneManage.createPane(new CreatePaneArg(
            ResourceType.MAINPLOT,
            seriesName,
            titleName));
        ResourceManager.getInstance().changeCenterContent(centerContent);
      }
    });

    // エピソードボタン
    final Button episodeBtn = new Button();
    Image episodeIcon = new Image(this.getClass().getResource("/assets/image/button/picture_sunset.png").toString());
    episodeBtn.setGraphic(new ImageView(episodeIcon));
    episodeBtn.setStyle("-fx-padding: 3 3 3 3;");
    new TooltipBehavior().install(episodeBtn, new Tooltip("作品の中で登場するエピソード"));
    episodeBtn.setOnAction(event -> {
      Node centerContent = CreatePaneManage.createPane(new CreatePaneArg(
          ResourceType.EPISODE,
          seriesName,
          titleName));
      ResourceManager.getInstance().changeCenterContent(centerContent);
    });

    // フラグ一覧
    final Button flagBtn = new Button();
    Image flagIcon = new Image(this.getClass().getResource("/assets/image/button/if.png").toString());
    flagBtn.setGraphic(new ImageView(flagIcon));
    flagBtn.setStyle("-fx-padding: 3 3 3 3;");
    new TooltipBehavior().install(flagBtn, new Tooltip("作品の中で使うフラグ"));
    flagBtn.setOnAction(event -> {
      Node centerContent = CreatePaneManage.createPane(new CreatePaneArg(
          ResourceType.FLAG,
          seriesName,
          titleName));
      ResourceManager.getInstance().changeCenterContent(centerContent);
    });

    // シナリオ一覧
    final Button scenarioBtn = new Button();
    Image scenarioIcon = new Image(this.getClass().getResource("/assets/image/button/compbook.png").toString());
    scenarioBtn.setGraphic(new ImageView(scenarioIcon));
    scenarioBtn.setStyle("-fx-padding: 3 3 3 3;");
    new TooltipBehavior().install(scenarioBtn, new Tooltip("作品を構成する話（１話、２話・・・）、章（１章、２章・・・）など"));
    scenarioBtn.setOnAction(event -> {
      Node centerContent = CreatePaneManage.createPane(new CreatePaneArg(
          ResourceType.SCENARIO_LIST,
          seriesName,
          titleName));
      ResourceManager.getInstance().changeCenterContent(centerContent);
    });

    // The order of this list is the top-to-bottom order of the buttons in the panel.
    vBox.getChildren().addAll(
        editorBtn,
        appearedBtn,
        seriesChara,
        plotEditBtn,
        episodeBtn,
        flagBtn,
        scenarioBtn);
    // The column becomes the collapsible body shown beneath the header.
    this.setContent(vBox);
  }
}
