/*
 * Builds an editor page that edits the scene entries of one route: a list of RouteSceneModel
 * entries on the left and a form on the right for the selected entry. The form shows a name, a
 * linked scene file, role, transaction and result rows, and overview and text areas. initial
 * creates every control and stores most of them in fields that load, setDirtyListener and the list
 * callbacks then use. When the list selects or creates an entry, setListNodeModel clears the form
 * and refills it, either from the entry itself or, when the entry names a scene file, from that
 * file through SceneDAO. getModification writes the form back into the selected entry, and save
 * copies the list's entries into the RouteModel given to load.
 */
package co.weldebex.editor.scenario.route;

import co.weldebex.dao.scenario.route.RouteModel;
import co.weldebex.dao.scenario.route.RouteSceneModel;
import co.weldebex.dao.scenario.scene.SceneDAO;
import co.weldebex.dao.scenario.scene.SceneModel;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

import utility.Utility;
import utility.node.LinkModelNode.SceneLinkNode;
import utility.node.common.CustomTitlePane;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;
import utility.node.layout.TwoColumnLayout;
import utility.node.listNode.IListNodeObserver;
import utility.node.listNode.ListNode;

/**
 * シナリオのルート設定、ルートのシーン設定時の、個々のシーン設定用のノード
 */
public class RouteScenePage extends EditorPage implements IListNodeObserver<RouteSceneModel> {

	/** ルート設定 */
	private RouteModel routeModel;
	/** リストノード */
	private ListNode<RouteSceneModel> listNode;
	/** 現在のモデル */
	private RouteSceneModel currentModel;
	/** シーンの役割 */
	private HBox roleHBox;
	/** シーンの取引内容 */
	private HBox transactionHBox;
	/** シーンの取引結果 */
	private HBox resultHBox;
	
	/** シーン名前 */
	private TextField sceneNameField;
	/** シーンリンクノード */
	private SceneLinkNode sceneLinkNode;
	/** 編集中ラベル */
	private Label editingLabel;

	/** シーンの役割 */
	private Label roleLabel;
	/** シーンの取引内容 */
	private Label transactionLabel;
	/** シーンの取引結果 */
	private Label resultLabel;
	
	/** 概要テキスト */
	private TextArea overviewTextArea;
	/** シーンテキスト */
	private TextArea sceneTextArea;
	
	public RouteScenePage(IWindow window) {
		super(window);
	}
	
	// ========================================================================================

	@Override
	public Node initial() {
		
		TwoColumnLayout columnLayout = new TwoColumnLayout(0.2, 0.8);
		columnLayout.setPadding(new Insets(10, 15, 10, 15));
		
// リスト
		
		listNode = new ListNode<RouteSceneModel>(this);
		// This page is passed as the list's observer; the overridden getModification, updateModel
		// and createModel below are its side of the IListNodeObserver contract.
		listNode.init();
		listNode.setLabel("シーンチャート");
		columnLayout.addLeftContent(listNode);

// シーン
		
		CustomTitlePane sceneTitlePane = new CustomTitlePane("シーン");
		sceneTitlePane.setPrefHeight(1200);
		sceneTitlePane.setCollapsible(false);
		columnLayout.addRightContent(sceneTitlePane);

		VBox sceneVBox = new VBox();
		sceneVBox.setSpacing(10);
		sceneTitlePane.addContent(sceneVBox);
		
// 名前

		HBox nameHBox = new HBox();
		nameHBox.setAlignment(Pos.CENTER_LEFT);
		sceneVBox.getChildren().add(nameHBox);
		
		Label nameLabel = new Label("シーン名：");
		nameHBox.getChildren().add(nameLabel);
		
		sceneNameField = new TextField();
		sceneNameField.setPrefWidth(400);
		nameHBox.getChildren().add(sceneNameField);
		
// シーン
		
		HBox linkHBox = new HBox();
		linkHBox.setAlignment(Pos.CENTER_LEFT);
		sceneVBox.getChildren().add(linkHBox);
		
		sceneLinkNode = new SceneLinkNode();
		// The series, title and scenario names from dirtyListener scope the link node, and the
		// same three names locate the scene file whenever SceneDAO is built below.
		Node sceneLinkNodeCrerate = sceneLinkNode.create(dirtyListener.getSeriesName(), dirtyListener.getTitleName(), dirtyListener.getScenarioName());
		// On each link change the display rows are refilled from the chosen file, or cleared and
		// unlocked when the name is null. For a non-empty name the file is loaded a second time to
		// copy its text name into the name field, and the page is then marked dirty.
		sceneLinkNode.addObserver((arg) -> {
			setSceneFileData(sceneLinkNode.getFileName());
			if (sceneLinkNode.getFileName() != null && sceneLinkNode.getFileName().length() > 0) {
				SceneDAO sceneDAO = new SceneDAO(dirtyListener.getSeriesName(), dirtyListener.getTitleName(), dirtyListener.getScenarioName(), sceneLinkNode.getFileName());
				SceneModel sceneModel = sceneDAO.loadData();
				sceneNameField.setText(sceneModel.getTextName());
			}
			dirtyListener.fireDirty();
		});
		
		Region linkRegion = new Region();
		linkRegion.setPrefWidth(15);

		editingLabel = new Label();
	
		// The children are placed left to right in this order: caption, link control, a 15-pixel
		// spacer, then the editing-state label.
		linkHBox.getChildren().addAll(new Label("シーン："), sceneLinkNodeCrerate, linkRegion, editingLabel);
		
// 役割
		
		roleHBox = new HBox();
		roleHBox.setAlignment(Pos.CENTER_LEFT);
		sceneVBox.getChildren().add(roleHBox);
		
		Label roleTextLabel = new Label("シーンの役割：");
		roleHBox.getChildren().add(roleTextLabel);
		
		roleLabel = new Label();
		roleLabel.setPrefWidth(400);
		roleHBox.getChildren().add(roleLabel);
		
// 取引
		
		transactionHBox = new HBox();
		transactionHBox.setAlignment(Pos.CENTER_LEFT);
		sceneVBox.getChildren().add(transactionHBox);
		
		Label transactionTextLabel = new Label("シーンの取引内容：");
		transactionHBox.getChildren().add(transactionTextLabel);

		transactionLabel = new Label();
		transactionLabel.setPrefWidth(400);
		transactionHBox.getChildren().add(transactionLabel);

// 結果
		
		resultHBox = new HBox();
		resultHBox.setAlignment(Pos.CENTER_LEFT);
		sceneVBox.getChildren().add(resultHBox);

		Label resultTextLabel = new Label("シーンの取引結果：");
		resultHBox.getChildren().add(resultTextLabel);
		
		resultLabel = new Label();
		resultLabel.setPrefWidth(400);
		resultHBox.getChildren().add(resultLabel);
		
// 概略
		
		HBox overviewHBox = new HBox();
		sceneVBox.getChildren().add(overviewHBox);
		overviewHBox.setAlignment(Pos.TOP_LEFT);
		overviewHBox.setSpacing(10);
	
			Label overviewLabel = new Label("概要：");
			overviewLabel.setMinWidth(50);
			overviewHBox.getChildren().add(overviewLabel);
		
			overviewTextArea = new TextArea();
			overviewTextArea.setWrapText(true);
			// The area starts read-only; setListNodeModel unlocks it only for an entry that has no
			// linked file.
			overviewTextArea.setEditable(false);
			overviewTextArea.setPrefWidth(1000);
			overviewTextArea.setMinHeight(80);
			overviewHBox.getChildren().add(overviewTextArea);
	
// テキスト
		
		HBox textHBox = new HBox();
		sceneVBox.getChildren().add(textHBox);
		textHBox.setAlignment(Pos.TOP_LEFT);
		textHBox.setSpacing(10);
		
		Label textLabel = new Label("テキスト：");
		textLabel.setMinWidth(50);
		textHBox.getChildren().add(textLabel);
	
		sceneTextArea = new TextArea();
		sceneTextArea.setWrapText(true);
		sceneTextArea.setEditable(false);
		sceneTextArea.setPrefWidth(1000);
		sceneTextArea.setPrefHeight(600);
		textHBox.getChildren().add(sceneTextArea);

// -------------------------------------

		setListNodeModel(null);
		
		return columnLayout;
	}

	@Override
	public void setDirtyListener() {
		// Every text change in these three controls marks the page dirty. updateModel brackets its
		// refill between noFireDirty and setFireDirty calls.
		sceneNameField.textProperty().addListener( (observable, oldValue, newValue) -> { fireDirty(); });
		overviewTextArea.textProperty().addListener( (observable, oldValue, newValue) -> { fireDirty(); });
		sceneTextArea.textProperty().addListener( (observable, oldValue, newValue) -> { fireDirty(); });
	}
	
	// ========================================================================================

	/**
	 * ルート設定読み込み
	 */
	public void load(RouteModel model) {
		// The page is disabled while the list is filled and enabled again afterwards.
		setEnable(false);
		
		// The model is kept for save, so load must run before save or routeModel is still null
		// there.
		this.routeModel = model;
		listNode.load(model.getRouteSceneList());
		
		setEnable(true);
	}
	
	/**
	 * データ保存
	 */
	public void save() {
		// The route's scene list is emptied and then replaced by the entries held by the list
		// node.
		routeModel.getRouteSceneList().clear();
		routeModel.setRouteSceneList(listNode.getList());
	}
	
	// ========================================================================================
	
	/**
	 * シーンファイルから、シーンの役割、取引内容、結果、概要、テキストを設定
	 * ファイル名がnullの場合は、項目を初期化して概要とテキストを編集可にする
	 * 
	 * @param fileName ファイル名
	 */
	private void setSceneFileData(String fileName) {
		// Only null counts as no file here; an empty name still goes to SceneDAO.
		if (fileName != null) {
			
			SceneDAO dao = new SceneDAO(dirtyListener.getSeriesName(), dirtyListener.getTitleName(), dirtyListener.getScenarioName(), fileName);
			SceneModel sceneModel = dao.loadData();
			
// 役割
			
			roleLabel.setText(sceneModel.getMainType() + "：" + sceneModel.getSubType());
			
// 取引
			
			transactionLabel.setText(sceneModel.getTransaction());
			
// 結果
			
			resultLabel.setText(sceneModel.getResultCombo() + "（達成度：" + sceneModel.getAchievementCombo() + "）");
			
// 概略、本文
			
			overviewTextArea.setText(sceneModel.getDescription());
			// When currentScript is null or empty, sceneTextArea is not touched and keeps whatever
			// text it held before.
			if (sceneModel.getCurrentScript() != null && sceneModel.getCurrentScript().length() > 0) {
				String currentUUID = sceneModel.getCurrentScript();
				// currentScript is a key into the script item map; a key that is missing shows an
				// empty text instead of failing.
				boolean containsUUID = sceneModel.getScriptItemList().containsKey(currentUUID);
				if (containsUUID) {
					String sceneText = sceneModel.getScriptItemList().get(currentUUID).getSceneText();
					sceneTextArea.setText(sceneText);
				} else {
					sceneTextArea.setText("");
				}
			}
			// Text taken from a file stays read-only, and getModification does not copy these
			// areas while a file is linked.
			overviewTextArea.setEditable(false);
			sceneTextArea.setEditable(false);
			
// 表示
			
			roleHBox.setManaged(true);
			roleHBox.setVisible(true);
			
			transactionHBox.setManaged(true);
			transactionHBox.setVisible(true);
			
			resultHBox.setManaged(true);
			resultHBox.setVisible(true);
			
			editingLabel.setText("(シーンを選択しているため、概要とテキストは編集不可)");
			
		} else {
// 項目初期化
			roleLabel.setText("");
			transactionLabel.setText("");
			resultLabel.setText("");
			overviewTextArea.setText("");
			sceneTextArea.setText("");
			overviewTextArea.setEditable(true);
			sceneTextArea.setEditable(true);
			
// 表示
			roleHBox.setManaged(false);
			roleHBox.setVisible(false);
			
			transactionHBox.setManaged(false);
			transactionHBox.setVisible(false);
			
			resultHBox.setManaged(false);
			resultHBox.setVisible(false);
			
			editingLabel.setText("(概要とテキストは編集可)");
		}
	}

	// ========================================================================================
	
	@Override
	public RouteSceneModel getModification() {
// ファイルによりセットする値を変更
		if (currentModel != null) {
			// The name is always copied back. With a linked file only the file name is stored and
			// the entry's own overview and text are left as they were; without one, the file name
			// is nulled and both areas are stored.
			currentModel.setSceneName(sceneNameField.getText());

			// An empty file name takes this branch too and is stored as is.
			if (sceneLinkNode.getFileName() != null) {
				currentModel.setSceneFileName(sceneLinkNode.getFileName());
			} else {
				currentModel.setSceneFileName(null);
				currentModel.setOverviewText(overviewTextArea.getText());
				currentModel.setSceneText(sceneTextArea.getText());
			}
			
			return currentModel;
		}
		// With no entry selected there is nothing to return.
		return null;
	}

	@Override
	public void updateModel(RouteSceneModel model) {
		// Dirty notification is suppressed while the form is refilled, so merely selecting an
		// entry is not recorded as an edit.
		noFireDirty();
		
		setListNodeModel(model);
		
		setFireDirty();
	}

	@Override
	public RouteSceneModel createModel() {
		RouteSceneModel model = new RouteSceneModel();
		// Each new entry gets a fresh identifier from Utility.getUUID and a default name.
		model.setUuid(Utility.getUUID(5));
		model.setSceneName("新しいシーン");

		setListNodeModel(model);
		
		// Unlike updateModel, creation is marked dirty because a new entry is a real change.
		fireDirty();
		
		return model;
	}

	/**
	 * リストノード用モデルを挿入
	 * 
	 * @param model リストノード用モデル
	 */
	private void setListNodeModel(RouteSceneModel model) {
// 初期化

		currentModel = model;

		// Every field is cleared first so nothing from the previously selected entry carries over
		// into the next one.
		sceneNameField.setText("");
		sceneLinkNode.setFileName(null);
		
		roleLabel.setText("");
		transactionLabel.setText("");
		resultLabel.setText("");
		
		overviewTextArea.setText("");
		sceneTextArea.setText("");
		
		roleHBox.setManaged(false);
		roleHBox.setVisible(false);

		transactionHBox.setManaged(false);
		transactionHBox.setVisible(false);

		resultHBox.setManaged(false);
		resultHBox.setVisible(false);

		// With no entry selected every input is locked.
		if (model == null) {
// モデルがnullのとき
			sceneNameField.setEditable(false);
			sceneLinkNode.setEditable(false);
			overviewTextArea.setEditable(false);
			sceneTextArea.setEditable(false);
			editingLabel.setText("(概要とテキストは編集可)");
		} else {
// モデルがnull以外のとき
			sceneNameField.setEditable(true);
			sceneLinkNode.setEditable(true);
			overviewTextArea.setEditable(true);
			sceneTextArea.setEditable(true);
			
			sceneNameField.setText(model.getSceneName());
			// The link node keeps the file name so getModification can read it back later.
			sceneLinkNode.setFileName(model.getSceneFileName());

			// Here an empty file name counts as no file, the same as null.
			if (model.getSceneFileName() != null && model.getSceneFileName().length() > 0) {
// ファイルからの場合
				setSceneFileData(model.getSceneFileName());
				overviewTextArea.setEditable(false);
				sceneTextArea.setEditable(false);
			} else {
// ファイル指定ではない場合
				overviewTextArea.setText(model.getOverviewText());
				sceneTextArea.setText(model.getSceneText());
				editingLabel.setText("(概要とテキストは編集可)");
			}
		}
	}

}
