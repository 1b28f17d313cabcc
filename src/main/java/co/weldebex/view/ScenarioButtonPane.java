/*
 * Shows a collapsible titled panel with a vertical column of six icon buttons, all tied to one
 * scenario identified by the series, title and scenario names given at construction. The first
 * button asks ResourceManager to open an editor described by EditorArgs. Each of the other five
 * asks CreatePaneManage for a scenario-level pane and hands it to
 * ResourceManager.changeCenterContent to replace the centre view. Every click builds a new pane or
 * editor request from the same three names.
 */
package co.weldebex.view;

import co.weldebex.constant.ResourceType;
import co.weldebex.fantasia.ResourceManager;

import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TitledPane;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;

import utility.node.editor.EditorArgs;
import utility.tooltip.TooltipBehavior;

/**
 * シナリオに関するボタン群、種類ごとの設定を述べたファイル起動ボタン
 *
 *
 */
public class ScenarioButtonPane extends TitledPane {

	/** 作品名 **/
	private String seriesName;
	/** タイトル名 **/
	private String titleName;
	/** シナリオ名（ルート） **/
	private String scenarioName;

	/**
	 * コンストラクタ
	 * @param seriesName
	 * @param titleName
	 * @param scenarioName
	 */
	public ScenarioButtonPane(String seriesName, String titleName, String scenarioName) {

		super();

		// The lambdas below capture the constructor parameters, which shadow these fields, so
		// reassigning the fields later would not change what the buttons open.
		this.seriesName = seriesName;
		this.titleName = titleName;
		this.scenarioName = scenarioName;

		// This text is the header shown on the collapsible title bar.
		setText("シナリオ");
		setFont(new Font(10));

		// ボタン用ペイン
		VBox parent = new VBox();
		parent.setAlignment(Pos.TOP_CENTER);
		parent.setPadding(new Insets(5, 5, 5, 5));
		parent.setSpacing(5);

		// 基本的な設定・シナリオ分岐概要
		Button buttonScenario = new Button();
		// getResource returns null for a missing asset, and calling toString on that null throws,
		// so construction fails unless every icon path exists on the classpath.
		Image imageScenario = new Image(getClass().getResource("/assets/image/button/compass.png").toString());
		buttonScenario.setGraphic(new ImageView(imageScenario));
		// マージンを設定
		String style = "-fx-padding: 3 3 3 3;";
		// The same padding string is applied to every button so that the icons line up evenly.
		buttonScenario.setStyle(style);

		TooltipBehavior behavior = new TooltipBehavior();
		behavior.install(buttonScenario, new Tooltip("シナリオのログライン、ゴールなど"));
		buttonScenario.setOnAction((ActionEvent event) -> {
			// The editor class is named by a plain string together with the config file name, so
			// the compiler does not check it; renaming that class means updating this string by
			// hand.
			EditorArgs arg = new EditorArgs("co.weldebex.editor.scenario.ScenarioEditor",
					seriesName, titleName, scenarioName, "scenario.conf");
    		ResourceManager.getInstance().createEditor(arg);
    	});

		// シナリオ分岐
		Button buttonScenarioBranch = new Button();
		Image imageBranch = new Image(getClass().getResource("/assets/image/button/if.png").toString());
		buttonScenarioBranch.setGraphic(new ImageView(imageBranch));
		// マージンを設定
		style = "-fx-padding: 3 3 3 3;";
		buttonScenarioBranch.setStyle(style);
		new TooltipBehavior().install(buttonScenarioBranch, new Tooltip("シナリオのチャート"));
		buttonScenarioBranch.setOnAction((ActionEvent event) -> {
			// ROUTE is mapped by CreatePaneManage to RoutePane, which receives all three names.
			Node node = CreatePaneManage.createPane(new CreatePaneArg(ResourceType.ROUTE, seriesName, titleName, scenarioName));
			ResourceManager.getInstance().changeCenterContent(node);
    	});

		// シーン概要
		Button buttonScene = new Button();
		Image imageScene = new Image(getClass().getResource("/assets/image/button/movies.png").toString());
		buttonScene.setGraphic(new ImageView(imageScene));
		// マージンを設定
		style = "-fx-padding: 3 3 3 3;";
		buttonScene.setStyle(style);

		behavior = new TooltipBehavior();
		behavior.install(buttonScene,  new Tooltip("シナリオで登場するシーン"));
		buttonScene.setOnAction((ActionEvent event) -> {
			Node node = CreatePaneManage.createPane(new CreatePaneArg(ResourceType.SCENE, seriesName, titleName, scenarioName));
			ResourceManager.getInstance().changeCenterContent(node);
    	});

		// マップ＆セリフ
		Button buttonMap = new Button();
		buttonMap.setGraphic(new ImageView(new Image(getClass().getResource("/assets/image/button/layers_map.png").toString())));
		// style still holds the padding string assigned just above, so this button matches the
		// others; reordering these blocks must keep style assigned before this point.
		buttonMap.setStyle(style);
		new TooltipBehavior().install(buttonMap, new Tooltip("シナリオのマップ＆セリフ"));
		buttonMap.setOnAction((ActionEvent event) -> {
			Node node = CreatePaneManage.createPane(new CreatePaneArg(ResourceType.MAPSERIF, seriesName, titleName, scenarioName));
			ResourceManager.getInstance().changeCenterContent(node);
    	});

		// 原稿
		Button buttonManuscript = new Button();
		Image imageManuscript = new Image(getClass().getResource("/assets/image/button/editbook2.png").toString());
		buttonManuscript.setGraphic(new ImageView(imageManuscript));
		// マージンを設定
		style = "-fx-padding: 3 3 3 3;";
		buttonManuscript.setStyle(style);

		behavior = new TooltipBehavior();
		behavior.install(buttonManuscript,  new Tooltip("シナリオの原稿（編集できます）"));
		buttonManuscript.setOnAction((ActionEvent event) -> {
			// MANUSCRIPT opens the editable script pane for the same scenario.
			Node node = CreatePaneManage.createPane(new CreatePaneArg(ResourceType.MANUSCRIPT, seriesName, titleName, scenarioName));
			ResourceManager.getInstance().changeCenterContent(node);
    	});

		// 完成稿
		Button buttonComplete = new Button();
		Image imageComplete = new Image(getClass().getResource("/assets/image/button/compbook.png").toString());
		buttonComplete.setGraphic(new ImageView(imageComplete));
		// マージンを設定
		style = "-fx-padding: 3 3 3 3;";
		buttonComplete.setStyle(style);

		behavior = new TooltipBehavior();
		behavior.install(buttonComplete,  new Tooltip("シナリオの完成稿（編集不可）"));
		buttonComplete.setOnAction((ActionEvent event) -> {
			// COMPLETION opens the finished-text pane, which takes the same three names.
			Node node = CreatePaneManage.createPane(new CreatePaneArg(ResourceType.COMPLETION, seriesName, titleName, scenarioName));
			ResourceManager.getInstance().changeCenterContent(node);
    	});

		// The argument order here sets the top-to-bottom order of the buttons in the VBox.
		parent.getChildren().addAll(
				buttonScenario,
				buttonScenarioBranch,
				buttonScene,
				buttonMap,
				buttonManuscript,
				buttonComplete
				);

		// The VBox becomes the body that the TitledPane shows or hides when it is expanded or
		// collapsed.
		setContent(parent);
	}
}
