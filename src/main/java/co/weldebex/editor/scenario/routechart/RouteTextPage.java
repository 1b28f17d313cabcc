/*
 * Shows a route chart as one scrollable, editable text view and turns that text into saved scene
 * data or a new manuscript. load walks the chart breadth-first from the route reached by the start
 * shape's line, adds a SequenceBox for each route that has a file name, and builds an outline
 * tree; the outline button shows that tree in a popup, where a double-click scrolls to the
 * matching box. save writes the edited text back through the route and scene DAOs. The create
 * button runs createScript, which builds the body through getMainText and its line filters in the
 * mode chosen in the combo box, saves it as a manuscript and adds it to the script tree. initial
 * must run before load, save or createScript, because they all use mainTextPane, which initial
 * creates.
 */
package co.weldebex.editor.scenario.routechart;

import co.weldebex.constant.FileType;
import co.weldebex.dao.scenario.route.RouteDAO;
import co.weldebex.dao.scenario.route.RouteModel;
import co.weldebex.dao.scenario.route.RouteSceneModel;
import co.weldebex.dao.scenario.routechart.RouteChartModel;
import co.weldebex.dao.scenario.scene.SceneDAO;
import co.weldebex.dao.scenario.scene.SceneModel;
import co.weldebex.dao.scenario.scene.SceneScriptModel;
import co.weldebex.dao.scenario.script.ManuscriptDAO;
import co.weldebex.dao.scenario.script.ManuscriptModel;
import co.weldebex.editor.scenario.routechart.node.SceneBox;
import co.weldebex.editor.scenario.routechart.node.SceneTextBox;
import co.weldebex.editor.scenario.routechart.node.SequenceBox;
import co.weldebex.editor.scenario.routechart.popup.ChartBoxCellModel;
import co.weldebex.editor.scenario.routechart.popup.ChartBoxPopupCell;
import co.weldebex.view.scenario.script.ScriptCellModel;
import co.weldebex.view.scenario.script.dao.ScriptTreeDAO;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Popup;
import javafx.util.Callback;

import utility.Utility;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;
import utility.node.shape.dao.LineShapeModel;
import utility.node.shape.route.dao.RouteShapeModel;
import utility.node.shape.route.dao.RouteStartShapeModel;
import utility.node.tree.FilterableTreeItem;

public class RouteTextPage extends EditorPage {

	/**
	 * Chart given to the latest load call; its route relation model supplies the start shape, the
	 * lines and the route items.
	 */
	private RouteChartModel routeChartModel;

	// メイン画面
	private VBox mainTextPane;
	/**
	 * Route UUIDs in display order as computed by load; this list includes routes without a file
	 * name, which get no box.
	 */
	private ArrayList<String> sequenceUUIDList;	// データ管理
	/**
	 * Only the boxes actually shown; the expand and collapse buttons act on this list.
	 */
	private ArrayList<SequenceBox> sequenceBoxList;	// 表示用

	/**
	 * Its value is compared with the seven label constants below in createScript and getMainText,
	 * so the list entries and the case labels must stay those same constants.
	 */
	private ComboBox<String> scriptTypeComboBox;

	/**
	 * In each label the four marks are, in order, scene and route headers, overviews, lines
	 * starting with "//", and text before an opening 「; 〇 keeps that part and × drops it in
	 * getMainText.
	 */
	private final String NO_CUT_TYPE = "シーン名：〇、概要：〇、コメント：〇、セリフ名：〇";
	private final String COMMENT_NO_CUT_TYPE = "シーン名：〇、概要：〇、コメント：×、セリフ名：〇";
	private final String SERIF_NO_CUT_TYPE = "シーン名：〇、概要：〇、コメント：〇、セリフ名：×";
	private final String CUT_TYPE = "シーン名：×、概要：×、コメント：〇、セリフ名：〇";
	private final String COMMENT_CUT_TYPE = "シーン名：×、概要：×、コメント：×、セリフ名：〇";
	private final String SERIF_CUT_TYPE = "シーン名：×、概要：×、コメント：〇、セリフ名：×";
	private final String ALL_CUT_TYPE = "シーン名：×、概要：×、コメント：×、セリフ名：×";

	/**
	 * Replaced by a new Popup on every createPopupTree call, so the hide calls in the tree
	 * handlers act on the latest one.
	 */
	Popup popup = new Popup();
	TreeView<ChartBoxCellModel> chartBoxTreeView;
	/**
	 * Built by load and null until the first load.
	 */
	TreeItem<ChartBoxCellModel> chartBoxRoot;

	/**
	 * Screen position of the last mouse move over the outline button, used to place the popup.
	 */
	private double popupXlocation = 0;
	private double popupYlocation = 0;

	private VBox currentChart;

	public RouteTextPage(IWindow parent) {
		super(parent);
		// Created here so that load can clear them on every call.
		this.sequenceUUIDList = new ArrayList<String>();
		this.sequenceBoxList = new ArrayList<SequenceBox>();
	}

	@Override
	public Node initial() {
		// 本体
		BorderPane scrollFrame = new BorderPane();
		// ボタンノード設置
		scrollFrame.setTop(setButtonNode());
		// スクロールノード設置
		ScrollPane scrollPane = new ScrollPane();
		scrollPane.setHbarPolicy(ScrollPane.ScrollBarPolicy.ALWAYS);
		scrollPane.setVbarPolicy(ScrollPane.ScrollBarPolicy.ALWAYS);
		scrollFrame.setCenter(scrollPane);

		// スクロールに表示するノード設置
		this.mainTextPane = new VBox();
		this.mainTextPane.setPadding(new Insets(5, 5, 5, 5));
		this.mainTextPane.setSpacing(10);
		scrollPane.setContent(this.mainTextPane);

		// アウトライン用ポップアップ
		chartBoxTreeView = new TreeView<ChartBoxCellModel>();
		// Each outline row is drawn by ChartBoxPopupCell from its ChartBoxCellModel.
		chartBoxTreeView.setCellFactory(new Callback<TreeView<ChartBoxCellModel>, TreeCell<ChartBoxCellModel>>() {
			public TreeCell<ChartBoxCellModel> call(TreeView<ChartBoxCellModel> param) {
				return new ChartBoxPopupCell();
			}

		});
		// Hides the synthetic "root" item built in load, so routes appear as top-level rows.
		chartBoxTreeView.setShowRoot(false);
		// A primary double-click looks for the node whose id equals the selected cell's ID,
		// checking route boxes first and then the boxes in each route's scene VBox. This works
		// because load sets each SequenceBox id to its route UUID, and the outline cells carry the
		// same ids.
		chartBoxTreeView.setOnMouseClicked(mouseEvent -> {
			if (mouseEvent.getButton().equals(MouseButton.PRIMARY)) {
				if (mouseEvent.getClickCount() >= 2) {
					TreeItem<ChartBoxCellModel> treeItem = chartBoxTreeView.getSelectionModel().getSelectedItem();
					ChartBoxCellModel chartBoxCell = treeItem.getValue();

					for (Node node : this.mainTextPane.getChildren()) {
						if (node instanceof SequenceBox) {
							SequenceBox sequenceBox = (SequenceBox) node;
							if (sequenceBox.getId().equals(chartBoxCell.getID())) {
								// 選択された項目へスクロール
								double max = this.mainTextPane.getHeight();
								double value = sequenceBox.getLayoutY();
								if (value - 10 > 0) {
									value = value - 10;
								}
								System.out.println(value + ":" + max);
								((ScrollPane) scrollFrame.getCenter()).setVvalue(value / max);

								// Once a route itself matches, its scenes are not searched; the
								// loop moves on to the next route.
								continue;
							}
							VBox vBox = sequenceBox.getSceneVBox();
							for (Node sceNode : vBox.getChildren()) {
								if (sceNode instanceof SceneBox) {
									SceneBox sceneBox = (SceneBox) sceNode;
									if (sceneBox.getId().equals(chartBoxCell.getID())) {
										// 選択された項目へスクロール
										double max = this.mainTextPane.getHeight();
										// Scene boxes sit inside the route's scene VBox, so their
										// layoutY is relative to that VBox; mapping through scene
										// coordinates gives the y inside mainTextPane instead.
										double value = this.mainTextPane.sceneToLocal(sceneBox.localToScene(0, 0)).getY();
										if (value - 10 > 0) {
											value = value - 10;
										}
										((ScrollPane) scrollFrame.getCenter()).setVvalue(value / max);
									}
								} else if (sceNode instanceof SceneTextBox) {
									SceneTextBox sceneTextBox = (SceneTextBox) sceNode;
									if (sceneTextBox.getId().equals(chartBoxCell.getID())) {
										// 選択された項目へスクロール
										double max = this.mainTextPane.getHeight();
										double value = this.mainTextPane.sceneToLocal(sceneTextBox.localToScene(0, 0)).getY();
										if (value - 10 > 0) {
											value = value - 10;
										}
										((ScrollPane) scrollFrame.getCenter()).setVvalue(value / max);
									}
								}
							}
						}
					}
					// The popup closes after any double-click, even when no box matched.
					popup.hide();
				}
			}
		});
		// Moving the pointer off the tree closes the popup.
		chartBoxTreeView.setOnMouseExited(mouseEvent -> {
			popup.hide();
		});
		return scrollFrame;
	}

	/**
	 * Builds the toolbar: the output-mode combo and the create button on the left, then a spacer
	 * that pushes the outline, expand and collapse buttons to the right.
	 */
	private Node setButtonNode() {
		HBox buttonFrame = new HBox();
		buttonFrame.setPadding(new Insets(5, 10, 5, 10));
		buttonFrame.setAlignment(Pos.CENTER_LEFT);
		buttonFrame.setSpacing(3);

		// 原稿作成設定
		ObservableList<String> scriptTypeList = FXCollections.observableArrayList();
		scriptTypeList.add(NO_CUT_TYPE);
		scriptTypeList.add(COMMENT_NO_CUT_TYPE);
		scriptTypeList.add(SERIF_NO_CUT_TYPE);
		scriptTypeList.add(CUT_TYPE);
		scriptTypeList.add(COMMENT_CUT_TYPE);
		scriptTypeList.add(SERIF_CUT_TYPE);
		scriptTypeList.add(ALL_CUT_TYPE);
		this.scriptTypeComboBox = new ComboBox<String>(scriptTypeList);
		this.scriptTypeComboBox.setMinWidth(300);
		// The default mode keeps every part.
		this.scriptTypeComboBox.setValue(NO_CUT_TYPE);
		buttonFrame.getChildren().add(this.scriptTypeComboBox);

		Button scriptCreateBtn = new Button("原稿を作成");
		scriptCreateBtn.setOnAction(actionEvent -> {
			// The scenario name becomes the manuscript's text name.
			final String seriesName = this.dirtyListener.getScenarioName();
			this.createScript(seriesName);
			Alert alert = new Alert(Alert.AlertType.INFORMATION);
			alert.setTitle("確認");
			alert.setHeaderText(null);
			alert.setContentText("新しい原稿を作成しました");
			alert.initOwner(this.mainTextPane.getScene().getWindow());
			// The modality is bound to the owner, so the dialog blocks only this window.
			alert.initModality(Modality.WINDOW_MODAL);
			alert.showAndWait();
		});
		buttonFrame.getChildren().add(scriptCreateBtn);

		Region spacer = new Region();
		HBox.setHgrow(spacer, Priority.ALWAYS);
		buttonFrame.getChildren().add(spacer);

		Button outlineBtn = new Button("アウトライン");
		// Records where the pointer is so the popup opens where the click happened; a click with
		// no earlier move uses the last stored position, which starts at 0,0.
		outlineBtn.setOnMouseMoved(mouseEvent -> {
			this.popupXlocation = mouseEvent.getScreenX();
			this.popupYlocation = mouseEvent.getScreenY();
		});
		// Uses the tree from the latest load; before any load chartBoxRoot is null, and the
		// resulting exception is only printed by the catch.
		outlineBtn.setOnAction(actionEvent -> {
			try {
				// ツリーを生成
				this.chartBoxRoot.setExpanded(true);
				chartBoxTreeView.setRoot(this.chartBoxRoot);
				createPopupTree();
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		Button expansionBtn = new Button("展開");
		expansionBtn.setOnAction(actionEvent -> {
			for (SequenceBox sequenceBox : this.sequenceBoxList) {
				sequenceBox.setExpanded(true);
			}
		});
		Button collapsionBtn = new Button("縮小");
		collapsionBtn.setOnAction(actionEvent -> {
			for (SequenceBox sequenceBox : this.sequenceBoxList) {
				sequenceBox.setExpanded(false);
			}
		});

		buttonFrame.getChildren().addAll(outlineBtn, expansionBtn, collapsionBtn);

		return buttonFrame;
	}

	/**
	 * Makes a fresh popup at the stored screen position. Adding chartBoxTreeView moves it into
	 * this popup, because a JavaFX node has only one parent. The owner is mainTextPane's window,
	 * so the page must already be in a scene.
	 */
	public void createPopupTree() {
		// アウトライン表示
		popup = new Popup();
		popup.setX(popupXlocation);
		popup.setY(popupYlocation);
		popup.getContent().add(chartBoxTreeView);
		popup.show(mainTextPane.getScene().getWindow());
	}

	@Override
	public void setDirtyListener() {
	}

	/**
	 * Turns the page off while it rebuilds, and clears the old boxes and both lists so that
	 * repeated loads don't pile up.
	 */
	public void load(RouteChartModel routeChartModel) {
		this.setEnable(false);
		this.routeChartModel = routeChartModel;

		this.mainTextPane.getChildren().clear();
		this.sequenceUUIDList.clear();
		this.sequenceBoxList.clear();

		// アウトラインツリー生成
		ChartBoxCellModel rootBoxCell = new ChartBoxCellModel("root", "root");
		FilterableTreeItem<ChartBoxCellModel> rootItem = new FilterableTreeItem<ChartBoxCellModel>(rootBoxCell);

		// ルートチャートを出力
		// スタートノード~childRouteノード取得
		String startChildRouteID = getStartChildRoute(this.routeChartModel.getRouteRelationModel().getRouteStartShapeModel());
		if (startChildRouteID != null) {
			this.sequenceUUIDList.add(startChildRouteID);
			ArrayList<String> routeIDList = this.routeChartModel.getRouteRelationModel().getChildRoute(startChildRouteID);
			// routeIDList works as a breadth-first queue. A route met again is moved to the end of
			// the order and adds one to repeatLoopCount; a new route resets the count to 0. The
			// walk stops once the count exceeds the number of routes. For a cycle A→B→A with two
			// routes, the order goes [A], [A,B], [B,A], [A,B], [B,A], and the walk stops when the
			// count reaches 3, so the start route can end up second.
			int repeatLoopCount = 0;
			while(routeIDList.size() > 0 && repeatLoopCount <= this.routeChartModel.getRouteRelationModel().getRouteItemList().size()) {
				// A route reached by several paths ends up after the latest path that reached it.
				if(sequenceUUIDList.contains(routeIDList.get(0))) {
					sequenceUUIDList.remove(routeIDList.get(0));
					sequenceUUIDList.add(routeIDList.get(0));
					repeatLoopCount++;
				}else {
					sequenceUUIDList.add(routeIDList.get(0));
					repeatLoopCount = 0;
				}

				ArrayList<String> nextRouteIDList = this.routeChartModel.getRouteRelationModel().getChildRoute(routeIDList.get(0));
				for(String routeUUID : nextRouteIDList) {
					routeIDList.add(routeUUID);
				}
				// The head is removed only after its children are queued.
				routeIDList.remove(0);
			}
		}
		// 順番にシーケンスをロードしていく
		for (String sequenceUUID : this.sequenceUUIDList) {
			// シーケンスロード管理クラスに格納
			RouteShapeModel rsm = this.routeChartModel.getRouteRelationModel().getRouteItemList().get(sequenceUUID);
			// Routes without a file name get no box and no outline entry.
			if (rsm.getRouteFileName() != null && rsm.getRouteFileName().length() > 0) {
				SequenceBox sequenceBox = new SequenceBox(this.dirtyListener, rsm.getRouteFileName());
				// This id is what the outline double-click handler matches against.
				sequenceBox.setId(sequenceUUID);
				this.sequenceBoxList.add(sequenceBox);
				this.mainTextPane.getChildren().add(sequenceBox);
				// アウトラインツリー設定
				ChartBoxCellModel seriesBoxCell = new ChartBoxCellModel(sequenceUUID, sequenceBox.getSequenceName().getText());
				FilterableTreeItem<ChartBoxCellModel> routeItem = sequenceBox.getTreeItem(new FilterableTreeItem<ChartBoxCellModel>(seriesBoxCell));
				rootItem.getInternalChildren().add(routeItem);
			}
		}
		// The outline root is swapped in only after it is fully built.
		this.chartBoxRoot = rootItem;
		this.setEnable(true);
	}

	/**
	 * getLineList returns a single line id here; the method follows it to the line's target shape
	 * and returns null when the id is absent or no line has that id.
	 */
	private String getStartChildRoute(RouteStartShapeModel startShape){
		String result = null;
		if(startShape.getLineList() != null){
			String lineUUID = startShape.getLineList();
			LineShapeModel lineShape = this.routeChartModel.getRouteRelationModel().getLineItemList().get(lineUUID);
			if(lineShape != null){
				result = lineShape.getTargetShapeID();
			}
		}
		return result;
	}

	/**
	 * For each route box, reloads the route model from its file, copies the on-screen text into it
	 * and saves it. SceneBox text goes to the current script of the scene's own file. SceneTextBox
	 * text goes into the route's scene list.
	 */
	public void save(){
		for(Node node : this.mainTextPane.getChildren()){
			if(node instanceof SequenceBox){
				SequenceBox sequencBox = (SequenceBox) node;
				// シーケンスデータ更新
				RouteDAO routeDAO = new RouteDAO(this.dirtyListener.getSeriesName(), this.dirtyListener.getTitleName(), this.dirtyListener.getScenarioName(), sequencBox.getSequenceFileName());
				RouteModel seqModel = routeDAO.loadData().clone();

				for(Node sceneNode : sequencBox.getSceneVBox().getChildren()){
					if(sceneNode instanceof SceneBox){
						SceneBox sceneBox = (SceneBox) sceneNode;
						if(sceneBox.getSceneFileName() != null && sceneBox.getSceneFileName().length() > 0){
							// シーンデータ更新
							SceneDAO sceneDAO = new SceneDAO(this.dirtyListener.getSeriesName(), this.dirtyListener.getTitleName(), this.dirtyListener.getScenarioName(), sceneBox.getSceneFileName());
							SceneModel scenModel = sceneDAO.loadData().clone();
							// Only the script marked as current gets the text; if none is found,
							// that scene is not saved.
							SceneScriptModel scenScript = scenModel.getScriptItemList().get(scenModel.getCurrentScript());
							if(scenScript != null){
								scenScript.setSceneText(sceneBox.getMainTextArea().getText());
								scenModel.getScriptItemList().put(scenScript.getUuid(), scenScript);
								sceneDAO.saveData(scenModel);
							}
						}
					}else if(sceneNode instanceof SceneTextBox){
						SceneTextBox sceneTextBox = (SceneTextBox) sceneNode;
						// The scene UUID must exist in the reloaded route, otherwise setSceneText
						// throws.
						RouteSceneModel seqScene = seqModel.getRouteSceneList().get(sceneTextBox.getRouteSceneModel().getUuid());
						seqScene.setSceneText(sceneTextBox.getMainTextArea().getText());
						seqModel.getRouteSceneList().put(seqScene.getUuid(), seqScene);
					}
				}

				// Each route file is written once, after all its scenes have been applied.
				routeDAO.saveData(seqModel);
			}
		}
	}

	/**
	 * Returns the new cell model, or null after an alert if the manuscript can't be saved. If
	 * adding it to the script tree fails, it deletes the new file and reports the error, but still
	 * returns the model.
	 */
	private ScriptCellModel createScript(String seriesName) {
		String textName = seriesName;
		String uuid = Utility.getUUID(7);
		// The file name is the id from Utility.getUUID(7) with the .mns extension.
		String fileName = uuid + "." + "mns";
		// 現在時刻を取得して日付を書式化
		LocalDateTime nowTime = LocalDateTime.now();
		DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm");
		String nowTimeStr = dtf.format(nowTime);

		ScriptCellModel seriesScriptCellModel = new ScriptCellModel(FileType.FILE, fileName, textName);

		String baseDirPath = Utility.getScenarioPath(this.dirtyListener.getSeriesName(), this.dirtyListener.getTitleName(), this.dirtyListener.getScenarioName()).toString();
		// This path is used only in error messages and for the delete below; ManuscriptDAO writes
		// the file itself from the same series, title, scenario and file name.
		Path path = Utility.getPath(baseDirPath, "manuscript", fileName);

		// 原稿を作成
		try {
			// マニュスクリプト作成
			ManuscriptModel manuscriptModel = new ManuscriptModel();
			manuscriptModel.setFileName(fileName);
			manuscriptModel.setTextName(textName);
			manuscriptModel.setEditType("最終更新日：");
			manuscriptModel.setUpdateTime(nowTimeStr);

			// The comment's second line repeats the chosen mode label; the switch has no default,
			// so a value outside the seven constants leaves the comment unset.
			switch (this.scriptTypeComboBox.getValue()) {
				case NO_CUT_TYPE:
					manuscriptModel.setTxtComment("シナリオチャートから生成" + "\n" + "シーン名：〇、概要：〇、コメント：〇、セリフ名：〇");
					break;
				case COMMENT_NO_CUT_TYPE:
					manuscriptModel.setTxtComment("シナリオチャートから生成" + "\n" + "シーン名：〇、概要：〇、コメント：×、セリフ名：〇");
					break;
				case SERIF_NO_CUT_TYPE:
					manuscriptModel.setTxtComment("シナリオチャートから生成" + "\n" + "シーン名：〇、概要：〇、コメント：〇、セリフ名：×");
					break;
				case CUT_TYPE:
					manuscriptModel.setTxtComment("シナリオチャートから生成" + "\n" + "シーン名：×、概要：×、コメント：〇、セリフ名：〇");
					break;
				case COMMENT_CUT_TYPE:
					manuscriptModel.setTxtComment("シナリオチャートから生成" + "\n" + "シーン名：×、概要：×、コメント：×、セリフ名：〇");
					break;
				case SERIF_CUT_TYPE:
					manuscriptModel.setTxtComment("シナリオチャートから生成" + "\n" + "シーン名：×、概要：×、コメント：〇、セリフ名：×");
					break;
				case ALL_CUT_TYPE:
					manuscriptModel.setTxtComment("シナリオチャートから生成" + "\n" + "シーン名：×、概要：×、コメント：×、セリフ名：×");
					break;
			}
			// The body comes from the text on screen, so edits that haven't been saved are
			// included.
			manuscriptModel.setMainText(getMainText());
			ManuscriptDAO manuscriptDAO = new ManuscriptDAO(this.dirtyListener.getSeriesName(), this.dirtyListener.getTitleName(), this.dirtyListener.getScenarioName(), fileName);
			manuscriptDAO.saveData(manuscriptModel);
		} catch (Exception e) {
			e.printStackTrace();
			Alert alert = new Alert(Alert.AlertType.ERROR);
			alert.setTitle("エラー");
			alert.setHeaderText(null);
			alert.setContentText(path.toString() + " が作成できませんでした。\nディレクトリが無いかアクセス権が無いか確認してください。");
			alert.initOwner(this.mainTextPane.getScene().getWindow());
			alert.initModality(Modality.WINDOW_MODAL);
			alert.showAndWait();
			return null;
		}
		// ScriptTreeに作成した原稿を追加
		try {
			ScriptTreeDAO scriptTreeDAO = new ScriptTreeDAO(this.dirtyListener.getSeriesName(), this.dirtyListener.getTitleName(), this.dirtyListener.getScenarioName());
			FilterableTreeItem<ScriptCellModel> scriptTree = scriptTreeDAO.loadData();
			FilterableTreeItem<ScriptCellModel> pageScript = new FilterableTreeItem<ScriptCellModel>(seriesScriptCellModel);
			// Index 0 puts the new manuscript first in the tree.
			scriptTree.getInternalChildren().add(0, pageScript);
			scriptTreeDAO.saveData(scriptTree);
		} catch (Exception e) {
			try {
				e.printStackTrace();
				// Deletes the manuscript just written, so no file is left without a tree entry.
				Files.delete(path);
				Alert alert = new Alert(Alert.AlertType.ERROR);
				alert.setTitle("エラー");
				alert.setHeaderText(null);
				alert.setContentText(path + " が作成できませんでした。\nディレクトリが無いかアクセス権が無いか確認してください。");
				alert.initOwner(this.mainTextPane.getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				alert.showAndWait();
			} catch (Exception e2) {
				// If the delete itself fails, the user is asked to remove the file by hand.
				e.printStackTrace();
				Alert alert = new Alert(Alert.AlertType.ERROR);
				alert.setTitle("エラー");
				alert.setHeaderText(null);
				alert.setContentText(path + "の作成に失敗しました。\n手動で削除してください。");
				alert.initOwner(this.mainTextPane.getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				alert.showAndWait();
			}
		}
		return seriesScriptCellModel;
	}

	/**
	 * Joins the text of all boxes in display order. In the three modes that keep headers, each
	 * route writes a "//シークエンス名：" line and its wrapped overview, with four blank-line breaks
	 * before every route after the first. Each scene then gets one newline before it; in the cut
	 * modes only the very first scene of the output skips that newline. For example, in
	 * NO_CUT_TYPE a route R with no overview and one scene S with body "text" gives
	 * "//シークエンス名：R\n\n//シーン名：S\ntext\n".
	 */
	private String getMainText() {
		String result = "";
		boolean firstLine = false;
		// Uses an index, not a for-each loop, because index > 0 marks every route after the first.
		for (int index = 0; index < this.mainTextPane.getChildren().size(); index++) {
			Node node = this.mainTextPane.getChildren().get(index);
			if (node instanceof SequenceBox) {
				SequenceBox sequenceBox = (SequenceBox) node;
				// シーケンスの概要とシーケンス名
				switch (this.scriptTypeComboBox.getValue()) {
					case NO_CUT_TYPE: {
						if (index > 0) {
							result = result + "\n" + "\n" + "\n" + "\n";
						}
						String sequenceNameText = "//シークエンス名：" + sequenceBox.getSequenceName().getText();
						String sequenceOverViewText = getSequenceOverView(sequenceBox.getOverViewTextArea().getText());
						String sequenceText = sequenceNameText + "\n" + sequenceOverViewText;
						result = result + sequenceText;
						firstLine = true;
						break;
					}
					case COMMENT_NO_CUT_TYPE: {
						if (index > 0) {
							result = result + "\n" + "\n" + "\n" + "\n";
						}
						String sequenceNameText = "//シークエンス名：" + sequenceBox.getSequenceName().getText();
						String sequenceOverViewText = getSequenceOverView(sequenceBox.getOverViewTextArea().getText());
						String sequenceText = sequenceNameText + "\n" + sequenceOverViewText;
						result = result + sequenceText;
						firstLine = true;
						break;
					}
					case SERIF_NO_CUT_TYPE: {
						if (index > 0) {
							result = result + "\n" + "\n" + "\n" + "\n";
						}
						String sequenceNameText = "//シークエンス名：" + sequenceBox.getSequenceName().getText();
						String sequenceOverViewText = getSequenceOverView(sequenceBox.getOverViewTextArea().getText());
						String sequenceText = sequenceNameText + "\n" + sequenceOverViewText;
						result = result + sequenceText;
						firstLine = true;
						break;
					}
					default:
						break;
				}

				VBox vBox = sequenceBox.getSceneVBox();
				for (Node sceNode : vBox.getChildren()) {
					// firstLine is never reset, so after the first scene or header every later
					// scene starts with a newline.
					if (firstLine) {
						result = result + "\n";
					} else {
						firstLine = true;
					}
					String headerText = "";
					String overView = "";
					String mainText = "";
					if (sceNode instanceof SceneBox) {
						SceneBox sceneBox = (SceneBox) sceNode;
						headerText = sceneBox.getHeaderPane().getText();
						overView = sceneBox.getOverViewTextArea().getText();
						mainText = sceneBox.getMainTextArea().getText();
					} else if (sceNode instanceof SceneTextBox) {
						SceneTextBox sceneTextBox = (SceneTextBox) sceNode;
						headerText = sceneTextBox.getHeaderPane().getText();
						overView = sceneTextBox.getOverViewTextArea().getText();
						mainText = sceneTextBox.getMainTextArea().getText();
					}
					switch (this.scriptTypeComboBox.getValue()) {
						case NO_CUT_TYPE: {
							String head = "//シーン名：" + headerText;
							String over = getSequenceOverView(overView);
							String combination = head + "\n" + over;
							result = result + combination;
							// An empty body adds nothing; a non-empty one always gets a newline
							// after it.
							if (mainText.length() > 0) {
								result = result + mainText + "\n";
							}
							break;
						}
						case COMMENT_NO_CUT_TYPE: {
							String head = "//シーン名：" + headerText;
							String over = getSequenceOverView(overView);
							String combination = head + "\n" + over;
							result = result + combination;
							if (mainText.length() > 0) {
								result = result + commnetCut(mainText) + "\n";
							}
							break;
						}
						case SERIF_NO_CUT_TYPE: {
							String head = "//シーン名：" + headerText;
							String over = getSequenceOverView(overView);
							String combination = head + "\n" + over;
							result = result + combination;
							if (mainText.length() > 0) {
								result = result + serifCut(mainText) + "\n";
							}
							break;
						}
						// The cut modes write the scene body with no header or overview.
						case CUT_TYPE:
							if (mainText.length() > 0) {
								result = result + mainText + "\n";
							}
							break;
						case COMMENT_CUT_TYPE:
							if (mainText.length() > 0) {
								result = result + commnetCut(mainText) + "\n";
							}
							break;
						case SERIF_CUT_TYPE:
							if (mainText.length() > 0) {
								result = result + serifCut(mainText) + "\n";
							}
							break;
						case ALL_CUT_TYPE:
							if (mainText.length() > 0) {
								result = result + allCut(mainText) + "\n";
							}
							break;
					}
				}
			}
		}
		return result;
	}

	// 概要に改行をいれる
	private String getSequenceOverView(String text) {
		if (text.length() == 0) {
			return "";
		}
		String result = "//";
		int length = 0;
		for (int index = 0; index < text.length();index++) {
			// A code point above 65535 is a surrogate pair, so both chars are copied together, the
			// index skips the low surrogate, and the pair counts as one character.
			if (65535 < text.codePointAt(index)) {
				String addString = text.substring(index, index + 2);
				index++;
				length++;
				if (20 < length) {
					result = result + "\n" + "//";
					length = 1;
				}
				result = result + addString;
			} else {
				char charAt = text.charAt(index);
				length++;
				if (20 < length) {
					result = result + "\n" + "//";
					length = 1;
				}
				result = result + charAt;
			}
		}
		result = result + "\n";
		return result;
	}

	/**
	 * Drops every line starting with "//" and ends each kept line with a newline. split with -1
	 * keeps trailing empty strings, so "a\n" becomes "a\n\n".
	 */
	private String commnetCut(String text) {
		String result = "";
		for (String line : text.split("\n", -1)) {
			if (!line.startsWith("//")) {
				result = result + line + "\n";
			}
		}
		return result;
	}

	/**
	 * For a line with 「 after its first character, keeps the text from 「 onward, so "A「hello」"
	 * becomes "「hello」". Lines that start with 「 or don't contain it are kept whole.
	 */
	private String serifCut(String text) {
		String result = "";
		for (String line : text.split("\n", -1)) {
			if (0 < line.indexOf("「")) {
				int startPoint = line.indexOf("「");
				result = result + line.substring(startPoint) + "\n";
			} else {
				result = result + line + "\n";
			}
		}
		return result;
	}

	/**
	 * Applies both filters in one pass; comment lines are dropped before the 「 cut is applied.
	 */
	private String allCut(String text) {
		String result = "";
		for (String line : text.split("\n", -1)) {
			if (!line.startsWith("//")) {
				if (0 < line.indexOf("「")) {
					int startPoint = line.indexOf("「");
					result = result + line.substring(startPoint) + "\n";
				} else {
					result = result + line + "\n";
				}
			}
		}
		return result;
	}

}
