/*
 * Lists the scenes of a product in which a given speaker name has a line, and shows the picked
 * scene on the right. load goes through each entry of the title's scenario folder and each scene
 * file inside it, reads each scene's current script, and keeps the scene when serifFit finds a
 * line spoken by that name. Clicking a list entry calls update, which shows that scene in the
 * hyperlink, the read-only text area and the CharSceneBox, and records the scenario and file the
 * hyperlink later opens in the scene editor. titleName is set by load and reused by the cell
 * factory, update and the hyperlink.
 */
package co.weldebex.editor.series.character.prodpane;

import co.weldebex.dao.scenario.scene.SceneDAO;
import co.weldebex.dao.scenario.scene.SceneModel;
import co.weldebex.dao.scenario.scene.SceneScriptModel;
import co.weldebex.dao.series.character.CharProductModel;
import co.weldebex.fantasia.ResourceManager;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TextArea;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.util.Callback;

import utility.Utility;
import utility.node.editor.EditorArgs;
import utility.node.editor.IWindow;
import utility.node.layout.TwoColumnLayout;

// キャラクターが登場するシーンを表示
public class CharScenePane extends VBox {

	// ダーティ通知リスナー
	private IWindow dirtyListener;

	// 各種部品
	private ListView<SceneListModel> indexList;
	/**
	 * This list is bound to indexList in the constructor, so clearing or adding entries here
	 * changes the view directly.
	 */
	private ObservableList<SceneListModel> indexItems = FXCollections.observableArrayList();
	private String abilityFileName;
	private Hyperlink abilityName;
	private TextArea descriptionTextArea;
	private CharSceneBox sceneBox;
	/**
	 * Holds the matched scenes, keyed by script key in the order they were found. load clears and
	 * refills this map, then copies its values into indexItems.
	 */
	private LinkedHashMap<String, SceneListModel> sceneListModel;
	private String titleName;
	private String scenarioName;
	private String sceneFileName;

	public CharScenePane(IWindow dirtyListener) {

		// ダーティ通知リスナー
		this.dirtyListener = dirtyListener;

		// sceneListModelの初期化
		sceneListModel = new LinkedHashMap<>();

		// ベースレイアウト
		setSpacing(10);

		// 画面を左右に分ける
		TwoColumnLayout layout = new TwoColumnLayout();
		layout.setPrefHeight(1000);
		getChildren().add(layout);

		// リストビュー領域
		BorderPane indexPane = new BorderPane();
		layout.addLeftContent(indexPane);
		indexPane.setStyle("-fx-background-color: white;");

		// リストビュータイトル
		Label titleLabel = new Label("登場シーン");
		titleLabel.setPadding(new Insets(5, 5, 3, 5));
		titleLabel.setFont(new Font(14));
		indexPane.setTop(titleLabel);

		// リストビュー
		indexList = new ListView<>();
		indexList.setPrefHeight(1000);
		indexList.setPrefWidth(1000);
		indexList.setItems(indexItems);
		indexPane.setCenter(indexList);

		// リストビュー表示の設定
		indexList.setCellFactory(new Callback<ListView<SceneListModel>, ListCell<SceneListModel>>() {

			@Override
			public ListCell<SceneListModel> call(ListView<SceneListModel> param) {
				return new ListCell<SceneListModel>() {
					@Override
					protected void updateItem(SceneListModel item, boolean empty) {
						super.updateItem(item, empty);
						if (item == null || empty) {
							setText("");
						} else {
							// シーン名を表示
							if (item != null) {
								// Each cell reads its scene file from disk to get the display
								// name. It uses the titleName current when the cell redraws and
								// the entry's getLabelName, which returns the scene file name.
								setText(new SceneDAO(dirtyListener.getSeriesName(), titleName,
										item.getScenarioName(), item.getLabelName()).loadData().getTextName());
							}
						}
					}
				};
			}
		});

		// リストビューのマウスクリックイベント
		indexList.setOnMouseClicked(e -> {
			// indexListのアイテムを取得
			SceneListModel model = indexList.getSelectionModel().getSelectedItem();
			// With no selection, such as a click on an empty row, the right side is cleared
			// through the same update path.
			if (model != null) {
				update(model.getScenarioName(), model.getSceneFileName(), model.getSceneKey());
			} else {
				update(null, null, null);
			}
		});

		// シーン名ハイパーリンク
		HBox abilityNameBox = new HBox();
		abilityNameBox.setAlignment(Pos.CENTER_LEFT);
		abilityNameBox.setPadding(new Insets(0, 0, 0, 5));
		abilityName = new Hyperlink();

		// ハイパーリンクのイベント
		abilityName.setOnMouseClicked(e -> {
			// abilityFileName is null before any selection and after update(null, ...), so the
			// link opens the scene editor only while a scene is shown. The editor is named by its
			// class string plus series, title, scenario and scene file.
			if (abilityFileName != null) {
				EditorArgs args = new EditorArgs("co.weldebex.editor.scenario.scene.SceneEditor",
						dirtyListener.getSeriesName(), titleName, scenarioName, sceneFileName);
				ResourceManager.getInstance().createEditor(args);
			}
		});

		abilityNameBox.getChildren().addAll(new Node[] {
				new Label("シーン名："),
				abilityName
		});

		// シーン名
		layout.addRightContent(abilityNameBox);

		//シーンボックス
		sceneBox = new CharSceneBox(dirtyListener);
		layout.addRightContent(sceneBox);

		// シーンテキスト
		descriptionTextArea = new TextArea();
		// Read-only view of the selected scene's current script text.
		descriptionTextArea.setEditable(false);
		descriptionTextArea.setPrefWidth(400);
		descriptionTextArea.setPrefHeight(1000);
		layout.addRightContent(descriptionTextArea);
	}

	// 取得内容を表示
	public void load(CharProductModel productModel, String productName) {

		// sceneListModelを初期化
		sceneListModel.clear();

		// プロダクトが選択されている場合
		if (productModel != null) {
			
			// タイトル名取得
			titleName = productModel.getProductName();

			// タイトルのディレクトリパス内のシナリオのディレクトリパス
			String scenarioPath = Utility.getPath(Utility.getTitlePath(dirtyListener.getSeriesName(), titleName), "scenario").toString();
			// シナリオディレクトリのファイルを取得
			for (String scenarioName : Arrays.asList(new File(scenarioPath).list())) {
				// Each entry under scenario is treated as a scenario folder except the
				// scenario.tree file. Inside each scene folder, scene.tree is skipped in the same
				// way.
				if (!scenarioName.equals("scenario.tree")) {

					// タイトルのディレクトリパス内のシナリオのディレクトリパス内のシーンのディレクトリパス
					String scenePath = Utility.getPath(Utility.getScenarioPath(dirtyListener.getSeriesName(), titleName, scenarioName), "scene").toString();
					// シーンディレクトリのファイルを取得
					for (String sceneFile : Arrays.asList(new File(scenePath).list())) {

						if (!sceneFile.equals("scene.tree")) {
							// SceneModelを取得
							SceneModel sceneModel = new SceneDAO(dirtyListener.getSeriesName(), titleName, scenarioName, sceneFile).loadData();
							// SceneModel内のシーンスクリプト(スクリプトのシーンの数だけある)をイテレータで参照
							LinkedHashMap<String, SceneScriptModel> sceneScriptItems = sceneModel.getScriptItemList();
							for (Map.Entry<String, SceneScriptModel> e : sceneScriptItems.entrySet()) {
								// 参照中のスクリプトが現在選択しているものと合致するか
								if (e.getKey().equals(sceneModel.getCurrentScript())) {
									String SceneText = e.getValue().getSceneText();
									// 参照するキャラがシーンテキストにいるかどうかを判定
									if (serifFit(SceneText, productName)) {
										SceneListModel sceneListModel = new SceneListModel();
										sceneListModel.setScenarioName(scenarioName);
										sceneListModel.setSceneFileName(sceneFile);
										sceneListModel.setSceneKey(sceneModel.getCurrentScript());
										// sceneListModelに登録シーンを追加
										this.sceneListModel.put(e.getKey(), sceneListModel);
									}
								}
							}
						}
					}
				}
			}

			// リストビューを一旦空にする
			indexItems.clear();

			// 現在表示しているペインをクリアする
			update(null, null, null);

			// sceneListModelがnullの場合再び空のリストに
			if (sceneListModel == null) {

				indexItems.clear();
				indexList.setItems(indexItems);

			} else {
				// Values are copied in the map's insertion order, which is the order the scenes
				// were found during the scan.
				for (Map.Entry<String, SceneListModel> entry : sceneListModel.entrySet()) {
					indexItems.add(entry.getValue());
				}

				// リストビュー
				indexList.setItems(indexItems);
			}
		} else {
			// リストビュー初期化
			indexItems.clear();
			// 現在表示しているペインをクリアする
			update(null, null, null);
		}


	}
	/**
	 * Returns true when any line of sceneText has text before its first 「 that equals productName.
	 * For example, in the line Hero「Go」 the 「 is at index 4, which gives the speaker Hero. A line
	 * that starts with 「 has index 0 and is skipped, as is a line with no 「. The split limit of -1
	 * keeps trailing empty lines, which never match.
	 */
	private boolean serifFit(String sceneText, String productName) {

		// \nで分割
		for (String s : sceneText.split("\n", -1)) {

			// 文頭から「の位置を取得
			if (s.indexOf("「") > 0) {
				// 話者名を取得
				String speaker = s.substring(0, s.indexOf("「"));
				// 登録したい話者とあっているか
				if (speaker.equals(productName)) {
					return true;
				}
			}
		}
		return false;
	}

	// 情報を更新する
	private void update(String scenarioName, String abilityFileName, String sceneKey) {
		// ダーティの自動検知を抑制
		dirtyListener.noFireDirty();

		// シーンファイル名を保持
		this.abilityFileName = abilityFileName;

		// データが存在する場合
		if (this.abilityFileName != null && this.abilityFileName.length() > 0) {
			// データの読み込み
			SceneModel sceneModel = new SceneDAO(dirtyListener.getSeriesName(), titleName, scenarioName,
					abilityFileName).loadData();
			// シーン名ハイパーリンク
			abilityName.setText(sceneModel.getTextName());
			// シーンテキスト
			descriptionTextArea.setText(
					sceneModel.getScriptItemList().get(sceneKey).getSceneText());

			// シーンボックスを設定
			sceneBox.load(dirtyListener.getSeriesName(), titleName, scenarioName, abilityFileName);

			// シナリオネームを取得
			this.scenarioName = scenarioName;
			// シーンファイル名を取得
			this.sceneFileName = abilityFileName;

			// 表示なし
		} else {
			// In the cleared state the link and text are emptied, CharSceneBox is reset through
			// its null-series path, and scenario and file are set to empty strings while
			// abilityFileName stays null. Both branches run between the noFireDirty and
			// setFireDirty calls.
			abilityName.setText("");
			descriptionTextArea.setText("");
			sceneBox.load(null, null, null, null);
			// 変数を初期化
			this.scenarioName = "";
			this.sceneFileName = "";
		}

		// ダーティの自動検知復旧
		dirtyListener.setFireDirty();
	}

	public void setEditable(boolean editable) {
	}

	public void save() {
	}
}
