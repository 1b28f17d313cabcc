/*
 * Shows the scenes linked to an episode, with a list on the left and read-only details of the
 * selected entry on the right. The ListNode calls back through IListNodeObserver: updateModel when
 * an entry is selected, createModel for a new entry and getModification for the current one.
 * setListNodeModel is the one place that fills or clears the details. It loads the scene file
 * through SceneDAO and turns the scene name into a link that opens the scene editor. load hands
 * the episode's scene list to the ListNode and save takes it back.
 */
package co.weldebex.editor.title.episode;

import co.weldebex.dao.scenario.scene.SceneDAO;
import co.weldebex.dao.scenario.scene.SceneModel;
import co.weldebex.dao.scenario.scene.SceneScriptModel;
import co.weldebex.dao.title.episode.EpisodeModel;
import co.weldebex.dao.title.episode.EpisodeSceneModel;
import co.weldebex.fantasia.ResourceManager;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import utility.Utility;
import utility.node.common.CustomTitlePane;
import utility.node.editor.EditorArgs;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;
import utility.node.layout.TwoColumnLayout;
import utility.node.listNode.IListNodeObserver;
import utility.node.listNode.ListNode;
import utility.tooltip.TooltipBehavior;

/**
 * 
 * Ⅰ.エピソード編集 - シーンページ
 *
 */
public class EpisodeScenePage extends EditorPage implements IListNodeObserver<EpisodeSceneModel> {

	private EpisodeModel episodeModel;

	/** EpisodeSceneModel */
	private ListNode<EpisodeSceneModel> listNode;

	/** EpisodeSceneModel */
	private EpisodeSceneModel currentModel;

	private Label productNameField;
	private Label scenarioNameField;
	private Hyperlink sceneNameField;
	private TextArea contetTextArea;

	/**
	 * 初期化
	 *
	 * @param dirtyListener IWindow
	 */
	public EpisodeScenePage(IWindow dirtyListener) {
		super(dirtyListener);
	}

	/*
	 * (non-Javadoc)
	 * @see utility.node.editor.EditorPage#initial()
	 */
	@Override
	public Node initial() {

		// The list column gets 20% of the width and the detail column 80%.
		TwoColumnLayout layout = new TwoColumnLayout(0.2D, 0.8D);
		layout.setPadding(new Insets(10, 15, 10, 15));

		listNode = new ListNode<>(this);
		listNode.init();
		listNode.setLabel("シーン・リスト");
		layout.addLeftContent(listNode);
		TooltipBehavior behavior = new TooltipBehavior();
		Tooltip tooltip = new Tooltip("作品にキャラクターを登録することで反映されます");
		behavior.install(listNode.getCenter(), tooltip);
		listNode.setButtonManaged(false);

		CustomTitlePane titlePane = new CustomTitlePane("エピソードに関連するシーン");
		titlePane.setPrefHeight(100);
		titlePane.setCollapsible(false);
		layout.addRightContent(titlePane);

		VBox contentBox = new VBox();
		contentBox.setSpacing(5D);
		titlePane.addContent(contentBox);

		{
			/* 作品 */
			HBox productRow = new HBox();
			productRow.setAlignment(Pos.CENTER_LEFT);
			contentBox.getChildren().add(productRow);

			Label productLabel = new Label("作品名：");
			productRow.getChildren().add(productLabel);

			productNameField = new Label();
			productNameField.setPrefWidth(400);
			HBox.setHgrow(productNameField, Priority.ALWAYS);
			productRow.getChildren().add(productNameField);
		}
		{
			/* シナリオ */
			HBox scenarioRow = new HBox();
			scenarioRow.setAlignment(Pos.CENTER_LEFT);
			contentBox.getChildren().add(scenarioRow);

			Label scenarioLabel = new Label("シナリオ名：");
			scenarioRow.getChildren().add(scenarioLabel);

			scenarioNameField = new Label();
			scenarioNameField.setPrefWidth(400);
			HBox.setHgrow(scenarioNameField, Priority.ALWAYS);
			scenarioRow.getChildren().add(scenarioNameField);
		}
		{
			/* シーン */
			HBox sceneRow = new HBox();
			sceneRow.setAlignment(Pos.CENTER_LEFT);
			contentBox.getChildren().add(sceneRow);

			Label sceneLabel = new Label("シーン名：");
			sceneRow.getChildren().add(sceneLabel);

			sceneNameField = new Hyperlink();
			sceneNameField.setPrefWidth(400);
			HBox.setHgrow(sceneNameField, Priority.ALWAYS);
			sceneRow.getChildren().add(sceneNameField);
		}
		{
			/* シーン内容 */
			VBox sceneBox = new VBox();
			contentBox.getChildren().add(sceneBox);
			sceneBox.setPrefHeight(1000D);
			sceneBox.setAlignment(Pos.TOP_LEFT);
			sceneBox.setSpacing(10D);

			Label contentLabel = new Label("シーン");
			sceneBox.getChildren().add(contentLabel);

			contetTextArea = new TextArea();
			contetTextArea.setEditable(false);
			contetTextArea.setPrefWidth(1000D);
			contetTextArea.setMinHeight(500D);
			sceneBox.getChildren().add(contetTextArea);
		}

		// The details start blank until an entry is selected.
		setListNodeModel(null);

		return layout;
	}

	/*
	 * (non-Javadoc)
	 * @see utility.node.editor.EditorPage#setDirtyListener()
	 */
	@Override
	public void setDirtyListener() {

	}

	/**
	 * 読み込み
	 *
	 * @param episodeModel EpisodeModel
	 */
	public void load(EpisodeModel episodeModel) {

		this.setEnable(false);

		this.episodeModel = episodeModel;

		listNode.load(episodeModel.getEpisodeSceneModelList());

		this.setEnable(true);
	}

	/**
	 * 保存
	 *
	 */
	public void save() {

		episodeModel.getEpisodeSceneModelList().clear();
		episodeModel.setEpisodeSceneModelList(listNode.getList());
	}

	/*
	 * (non-Javadoc)
	 * @see utility.node.listNode.IListNodeObserver#getModification()
	 */
	@Override
	public EpisodeSceneModel getModification() {

		// Returns the entry now shown in the details, or null when none is.
		if (currentModel != null) {

			return currentModel;
		}

		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see utility.node.listNode.IListNodeObserver#updateModel(java.lang.Object)
	 */
	@Override
	public void updateModel(EpisodeSceneModel model) {

		// Showing a selected entry runs between noFireDirty and setFireDirty. createModel, by
		// contrast, calls fireDirty.
		noFireDirty();
		setListNodeModel(model);
		setFireDirty();
	}

	/*
	 * (non-Javadoc)
	 * @see utility.node.listNode.IListNodeObserver#createModel()
	 */
	@Override
	public EpisodeSceneModel createModel() {

		EpisodeSceneModel model = new EpisodeSceneModel();
		// A new entry has a product name but no scene file, so its details show only the product
		// and scenario names.
		model.setUuid(Utility.getUUID(5));
		model.setProductName("新しい作品");

		setListNodeModel(model);

		fireDirty();

		return model;
	}

	/**
	 * Null clears currentModel and all four fields. Otherwise the scene name and text are cleared
	 * first, so an entry without a scene file does not keep showing the previous entry's scene.
	 */
	private void setListNodeModel(EpisodeSceneModel currentModel) {

		if (currentModel == null) {

			this.currentModel = null;

			productNameField.setText("");
			scenarioNameField.setText("");
			sceneNameField.setText("");
			contetTextArea.setText("");

		} else {

			this.currentModel = currentModel;

			productNameField.setText(currentModel.getProductName());
			scenarioNameField.setText(currentModel.getScenarioName());

			sceneNameField.setText("");
			contetTextArea.setText("");

			// The scene is loaded only when the entry names a non-empty scene file.
			if ((currentModel.getSceneFile() != null) && (currentModel.getSceneFile().length() > 0)) {

				SceneDAO dao = new SceneDAO(dirtyListener.getSeriesName(), currentModel.getProductName(),
						currentModel.getScenarioName(), currentModel.getSceneFile());
				SceneModel sceneModel = dao.loadData();

				sceneNameField.setText(sceneModel.getTextName());

				// setOnMouseClicked replaces any earlier handler. The lambda captures this entry,
				// so the link opens the editor for its product, scenario and scene file.
				sceneNameField.setOnMouseClicked(event -> {

					EditorArgs args = new EditorArgs("co.weldebex.editor.scenario.scene.SceneEditor",
							dirtyListener.getSeriesName(), currentModel.getProductName(),
							currentModel.getScenarioName(), currentModel.getSceneFile());

					ResourceManager.getInstance().createEditor(args);
					event.consume();
				});

				// The text shown is that of the script at the scene's current-script index in its
				// script list.
				SceneScriptModel script = sceneModel.getScriptItemList()
						.get(sceneModel.getCurrentScript());

				contetTextArea.setText(script.getSceneText());

			}
		}
	}
}
