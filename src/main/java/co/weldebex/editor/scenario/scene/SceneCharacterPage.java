/*
 * A JavaFX editor page for the characters who appear in one scene. The left list holds the scene's
 * character entries, and the right side shows six text areas for the selected entry. load copies
 * the scene model's map into two places: indexItems, which the list displays, and
 * sceneCharacterModel, which is keyed by file name and catches duplicates. Picking an entry calls
 * update, which fills the text areas. The listeners set by setDirtyListener copy edits back into
 * that entry. Adding or deleting calls save, which rebuilds the scene model's map from the list
 * order. initial must run before setDirtyListener and load, because both use the controls it
 * creates.
 */
package co.weldebex.editor.scenario.scene;

import co.weldebex.constant.FileType;
import co.weldebex.dao.scenario.scene.SceneCharacterModel;
import co.weldebex.dao.scenario.scene.SceneModel;
import co.weldebex.dao.series.character.CharacterDAO;
import co.weldebex.dao.series.character.CharacterModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.popup.TitleCharPopupCell;
import co.weldebex.view.title.character.TitleCharacterCellModel;
import co.weldebex.view.title.character.dao.TitleCharacterTreeDAO;

import java.util.LinkedHashMap;
import java.util.Map;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.stage.Modality;
import javafx.stage.Popup;
import javafx.util.Callback;

import utility.Utility;
import utility.node.common.CustomTitlePane;
import utility.node.editor.EditorArgs;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;
import utility.node.layout.TwoColumnLayout;

/**
 * Editor page for the characters in a scene, built on the shared EditorPage base, which supplies
 * dirtyListener and fireDirty.
 */
public class SceneCharacterPage extends EditorPage {

	/** モデル */
	private SceneModel sceneModel;

	/** 項目リスト */
	private ListView<SceneCharacterModel> indexList;

	/** 項目 */
	private ObservableList<SceneCharacterModel> indexItems = FXCollections.observableArrayList();

	/** 左側エリア */
	private BorderPane leftPane;

	/** 名前 */
	private Hyperlink charNameField;

	/** 目的説明の表示文字 */
	private TextArea goalTextArea;

	/** 行動の表示文字 */
	private TextArea actionTextArea;

	/** 得るものの表示文字 */
	private TextArea obtainTextArea;

	/** 失うものの表示文字 */
	private TextArea loseTextArea;

	/** 最後の状態表示文字 */
	private TextArea statusTextArea;

	/** 最後の感情表示文字 */
	private TextArea emotionTextArea;

	/** 追加ボタン */
	private Button attachAddButton;

	/** 削除ボタン */
	private Button attachDeletButton;

	/** シーンに登場するキャラクター（ファイル名がキー） */
	private LinkedHashMap<String, SceneCharacterModel> sceneCharacterModel;

	/**
	 * The entry the text areas currently edit, or null when nothing is selected; the text
	 * listeners write into it.
	 */
	private SceneCharacterModel currentSceneCharacterModel;

	private static final String DEFAULT_STYLE_CLASS = "combo-box-popup";
	/**
	 * Replaced by a new Popup on each add click, so later hide calls act on the most recently
	 * shown popup.
	 */
	Popup popup = new Popup();
	/**
	 * One tree is shared by every popup; its root is reloaded from the title's character data on
	 * each add click.
	 */
	TreeView<TitleCharacterCellModel> treeView;
	TreeItem<TitleCharacterCellModel> treeRoot;
	/**
	 * Screen coordinates of the last primary click on the add button, where the next popup opens.
	 */
	private double popupXlocation = 0;
	private double popupYlocation = 0;

	/**
	 * コンストラクタ
	 * @param parent 親ウィンドウ
	 */
	public SceneCharacterPage(final IWindow parent) {
		super(parent);
	}


	/**
	 * Builds the two-column layout (20% list, 80% form), wires the list, the popup tree and the
	 * add and delete buttons, and returns the root node.
	 */
	@Override

	public Node initial() {
		// レイアウト
		TwoColumnLayout layout = new TwoColumnLayout(0.2, 0.8);

		// パデイング
		layout.setPadding(new Insets(10, 15, 10, 15));
		// 左側のエリア
		leftPane = new BorderPane();
		layout.addLeftContent(leftPane);
		leftPane.setStyle("-fx-background-color: white;");

		// ラベル
		Label label = new Label("このシーンに登場するキャラクター");
		label.setPadding(new Insets(5, 5, 3, 5));
		label.setFont(new Font(12));
		leftPane.setTop(label);
		// 項目リスト
		indexList = new ListView<>();
		indexList.setPrefHeight(1000);
		indexList.setPrefWidth(1000);
		indexList.setItems(indexItems);

		// 左に配置
		leftPane.setCenter(indexList);

		// Each cell loads the character through CharacterDAO whenever it is rendered, so the list
		// shows the character's current name rather than a stored copy.
		indexList.setCellFactory(new Callback<ListView<SceneCharacterModel>, ListCell<SceneCharacterModel>>() {
			@Override
			public ListCell<SceneCharacterModel> call(final ListView<SceneCharacterModel> list) {

				return new ListCell<SceneCharacterModel>() {
					@Override
					protected void updateItem(final SceneCharacterModel item, final boolean empty) {

						super.updateItem(item, empty);

						// Cells are reused while scrolling, so an empty cell must clear its text
						// or it would keep a stale name.
						if (item == null || empty) {
							setText("");
						} else {
							if (item != null) {
								if (item.getFileName() != null && item.getFileName().length() > 0) {
									// NPE回避
									CharacterModel model = new CharacterDAO(dirtyListener.getSeriesName(),item.getFileName()).loadData();
									setText(model.getTextName());
								} else {
									setText("キャラクターが存在しません");
								}
							}
						}
					}
				};
			};
		});

		// Any click on the list, including one on blank space, refreshes the form; with no
		// selection the form is cleared and disabled.
		indexList.setOnMouseClicked(e -> {
			SceneCharacterModel selectedModel = indexList.getSelectionModel().getSelectedItem();
			if (selectedModel != null) {
				update(selectedModel);
			} else {
				update(null);
			}
		});


		treeView = new TreeView<TitleCharacterCellModel>();
		treeView.setCellFactory(treeCell -> new TitleCharPopupCell(dirtyListener.getSeriesName(),dirtyListener.getTitleName()));;
		treeView.setShowRoot(false);
		treeView.setOnMouseClicked(e -> {
			// Only a primary-button double-click adds a character; a single click just moves the
			// tree selection.
			boolean doubleClicked = e.getButton().equals(MouseButton.PRIMARY) && e.getClickCount() >= 2;
			if (doubleClicked) {
				TreeItem<TitleCharacterCellModel> selectedTreeItem = treeView.getSelectionModel().getSelectedItem();
				if (selectedTreeItem == null) {
					return;
				}
				TitleCharacterCellModel selectedTitleCharacterCellModel = selectedTreeItem.getValue();
				// Only nodes of type FILE become scene entries; double-clicking any other node
				// type leaves the popup open.
				if (selectedTitleCharacterCellModel.getFileType() == FileType.FILE) {

					SceneCharacterModel charModel = new SceneCharacterModel();
					charModel.setFileName(selectedTitleCharacterCellModel.getFileName());
					// Entries are keyed by file name, so a character already in the scene is not
					// added again, but the popup still closes.
					if (!sceneCharacterModel.containsKey(selectedTitleCharacterCellModel.getFileName())) {
						indexItems.add(charModel);
						indexList.getSelectionModel().select(charModel);
						sceneCharacterModel.put(selectedTitleCharacterCellModel.getFileName(), charModel);
						// save runs before update so the scene model already holds the new entry.
						// fireDirty comes last because update switches off dirty firing while it
						// fills the fields.
						save();
						update(charModel);
						fireDirty();
					}
					popup.hide();
				}
			}
		});

		// Treeが位置情報から外れた場合はPopupを閉じる
		treeView.setOnMouseExited(event -> popup.hide());

		VBox rightArea = new VBox();
		leftPane.setRight(rightArea);
		rightArea.setStyle("-fx-padding: 3 3 3 3; -fx-spacing: 3;");

		// 追加ボタン
		attachAddButton = new Button();
		Image img = new Image(getClass().getResource("/assets/image/common/plus.png").toString());
		attachAddButton.setGraphic(new ImageView(img));
		attachAddButton.setStyle("-fx-padding: 3 3 3 3;");
		rightArea.getChildren().add(attachAddButton);
		attachAddButton.setOnMouseClicked(event -> {
			// The check receives the current entry count; when it fails, a modal notice owned by
			// this window is shown and no popup opens.
			if (!Utility.isProductVersion(indexItems.size())) {
				Alert alert = new Alert(Alert.AlertType.INFORMATION);
				alert.initOwner(attachAddButton.getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				alert.setTitle("確認");
				alert.setContentText("ライセンスキーが登録されていないため制限がかかっています");
				alert.showAndWait();
				return;
			}

			// The tree is reloaded on every click so the list of characters is current. If loading
			// throws, the trace is printed and the tree keeps whatever root it had.
			try {
				TitleCharacterTreeDAO dao = new TitleCharacterTreeDAO(dirtyListener.getSeriesName(), dirtyListener.getTitleName());
				treeRoot = dao.loadData();
				treeRoot.setExpanded(true);
				treeView.setRoot(treeRoot);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The tree is loaded for any button, but only a primary click records the position and
			// opens the popup.
			if (event.getButton() == MouseButton.PRIMARY) {
				popupXlocation = event.getScreenX();
				popupYlocation = event.getScreenY();

				createPopupTree();
			}
		});
		attachDeletButton = new Button();
		Image img2 = new Image(getClass().getResource("/assets/image/common/delete.png").toString());
		attachDeletButton.setGraphic(new ImageView(img2));
		attachDeletButton.setStyle("-fx-padding: 3 3 3 3;");
		rightArea.getChildren().add(attachDeletButton);
		// Removes the selected entry from both the map and the list so the two stay in step, then
		// saves and clears the form. With no selection nothing happens.
		attachDeletButton.setOnAction(event -> {
			SceneCharacterModel selectedModel = indexList.getSelectionModel().getSelectedItem();
			if (selectedModel != null) {
				sceneCharacterModel.remove(selectedModel.getFileName());
				indexItems.remove(selectedModel);
				indexList.getSelectionModel().clearSelection();
				save();
				update(null);
				fireDirty();
			}
		});

		// メインエリア
		VBox mainArea = new VBox();
		mainArea.setPadding(new Insets(0, 10, 0, 10));
		mainArea.setSpacing(10);
		layout.addRightContent(mainArea);

		// キャラクター名のラベル
		HBox charNameBox = new HBox();
		charNameBox.setPrefWidth(Double.MAX_VALUE);
		charNameBox.setAlignment(Pos.CENTER_LEFT);
		charNameBox.setSpacing(10);

		Label charNameLabel = new Label("名前：");
		charNameField = new Hyperlink();
		HBox.setHgrow(charNameField, Priority.ALWAYS);
		charNameBox.getChildren().addAll(charNameLabel, charNameField);
		mainArea.getChildren().add(charNameBox);

		// シーン内にけるキャラクターの目的
		CustomTitlePane settingTitle = new CustomTitlePane("シーン内におけるキャラクターの目的");
		mainArea.getChildren().add(settingTitle);
		settingTitle.setDescription("このシーンでのキャラクターの目的や行動、得られるもの、失うものは何ですか？");
		VBox statusBox = new VBox();
		statusBox.setMinWidth(700);
		statusBox.setPadding(new Insets(2, 2, 2, 2));
		statusBox.setSpacing(5);

		VBox statePeriodBox = new VBox();
		goalTextArea = new TextArea();
		goalTextArea.setWrapText(true);
		goalTextArea.setMinHeight(60);
		goalTextArea.setPrefHeight(1500);
		goalTextArea.setPrefWidth(Double.MAX_VALUE);
		// A TextArea would otherwise insert a tab character. Consuming the key and moving focus
		// later on the FX thread makes Tab cycle goal → action → obtain → lose → status → emotion
		// → goal.
		goalTextArea.setOnKeyPressed(e ->  {
			if (e.getCode()==KeyCode.TAB) {
			    Platform.runLater (() -> actionTextArea.requestFocus());
			    e.consume();
			}
		  });
		Label goalLabel = new Label("このシーンにおける、キャラクターの目標はなんですか？");
		statePeriodBox.getChildren().addAll(goalLabel, goalTextArea);
		statusBox.getChildren().add(statePeriodBox);

		VBox achoStatusbox = new VBox();
		actionTextArea = new TextArea();
		actionTextArea.setWrapText(true);
		actionTextArea.setMinHeight(60);
		actionTextArea.setPrefHeight(1500);
		actionTextArea.setPrefWidth(Double.MAX_VALUE);
		actionTextArea.setOnKeyPressed(e ->  {
			if (e.getCode()==KeyCode.TAB) {
			    Platform.runLater (() -> obtainTextArea.requestFocus());
			    e.consume();
			}
		  });
		Label achoStatusLabel = new Label("このシーンで、キャラクターは目標を達成するために、どんな行動を起こしますか？");
		achoStatusbox.getChildren().addAll(achoStatusLabel, actionTextArea);
		statusBox.getChildren().add(achoStatusbox);

		VBox reactionbox = new VBox();
		obtainTextArea = new TextArea();
		obtainTextArea.setWrapText(true);
		obtainTextArea.setMinHeight(60);
		obtainTextArea.setPrefHeight(1500);
		obtainTextArea.setPrefWidth(Double.MAX_VALUE);
		obtainTextArea.setOnKeyPressed(e ->  {
			if (e.getCode()==KeyCode.TAB) {
			    Platform.runLater (() -> loseTextArea.requestFocus());
			    e.consume();
			}
		  });
		Label reactionLabel = new Label("目標を達成できた場合に、キャラクターが得られるものは何ですか？");
		reactionbox.getChildren().addAll(reactionLabel, obtainTextArea);
		statusBox.getChildren().add(reactionbox);

		VBox effectbox = new VBox();
		loseTextArea = new TextArea();
		loseTextArea.setWrapText(true);
		loseTextArea.setMinHeight(60);
		loseTextArea.setPrefHeight(1500);
		loseTextArea.setPrefWidth(Double.MAX_VALUE);
		loseTextArea.setOnKeyPressed(e ->  {
			if (e.getCode()==KeyCode.TAB) {
			    Platform.runLater (() -> statusTextArea.requestFocus());
			    e.consume();
			}
		  });
		Label effectLabe = new Label("目標を達成できなかった場合に、キャラクターが失うものは何ですか？");
		effectbox.getChildren().addAll(effectLabe, loseTextArea);
		statusBox.getChildren().add(effectbox);

		settingTitle.setContent(statusBox);

		// シーンの結果によるキャラクター変化
		CustomTitlePane identityPane = new CustomTitlePane("シーンの結果によるキャラクター変化");
		mainArea.getChildren().add(identityPane);
		identityPane.setDescription("このシーンの結果により起こるキャラクターの変化は何ですか？");
		VBox identityBox = new VBox();
		identityBox.setMinWidth(700);
		identityBox.setPadding(new Insets(2, 2, 2, 2));
		identityBox.setSpacing(5);

		VBox statusbox = new VBox();
		statusTextArea = new TextArea();
		statusTextArea.setWrapText(true);
		statusTextArea.setMinHeight(80);
		statusTextArea.setPrefHeight(1500);
		statusTextArea.setPrefWidth(Double.MAX_VALUE);
		statusTextArea.setOnKeyPressed(e ->  {
			if (e.getCode()==KeyCode.TAB) {
			    Platform.runLater (() -> emotionTextArea.requestFocus());
			    e.consume();
			}
		  });
		Label statusLabel = new Label("このシーンの終了後、キャラクターはどのような状態に変化しましたか？");
		statusbox.getChildren().addAll(statusLabel, statusTextArea);
		identityBox.getChildren().add(statusbox);


		VBox emotionbox = new VBox();
		emotionTextArea = new TextArea();
		emotionTextArea.setWrapText(true);
		emotionTextArea.setMinHeight(80);
		emotionTextArea.setPrefHeight(1500);
		emotionTextArea.setPrefWidth(Double.MAX_VALUE);
		emotionTextArea.setOnKeyPressed(e ->  {
			if (e.getCode()==KeyCode.TAB) {
			    Platform.runLater (() -> goalTextArea.requestFocus());
			    e.consume();
			}
		  });
		Label emotionLabel = new Label("このシーンの終了後、キャラクターはどのような感情に変化しましたか？");
		emotionbox.getChildren().addAll(emotionLabel, emotionTextArea);
		identityBox.getChildren().add(emotionbox);

		identityPane.setContent(identityBox);

		return layout;
	}

	/**
	 * Creates a fresh popup at the recorded screen point, owned by this page's window. Adding the
	 * shared tree to the new content moves it out of any earlier popup, since a JavaFX node has
	 * only one parent.
	 */
	private void createPopupTree() {
		popup = new Popup();
		popup.setX(popupXlocation);
		popup.setY(popupYlocation);
		popup.getContent().add(treeView);
		popup.show(leftPane.getScene().getWindow());
	}

	/**
	 * 更新する
	 */
	private void update(SceneCharacterModel model) {

		// Setting the text below triggers the listeners from setDirtyListener, which call
		// fireDirty. Filling the form is bracketed so that it does not mark the editor dirty.
		dirtyListener.noFireDirty();
		// Assigned before any setText so the listeners copy each value into this model. Otherwise
		// the previous entry would be overwritten with this entry's text.
		this.currentSceneCharacterModel = model;
		if (this.currentSceneCharacterModel != null) {
			if (model.getFileName() != null && model.getFileName().length() > 0) {
				CharacterDAO dao = new CharacterDAO(this.dirtyListener.getSeriesName(),model.getFileName());
				CharacterModel parent = dao.loadData();
				charNameField.setText(parent.getTextName());
				// The click handler is replaced on each update. It opens the character editor for
				// this character's file in the current series.
				charNameField.setOnMouseClicked(event -> {
					// 入力情報の収集
					EditorArgs args = new EditorArgs("co.weldebex.editor.series.character.CharacterEditor", this.dirtyListener.getSeriesName(), parent.getFileName());
					ResourceManager.getInstance().createEditor(args);
					event.consume();
				});
			} else {
				// An entry with a null or empty file name still shows and edits its six texts;
				// only the name link shows the placeholder.
				charNameField.setText("キャラクターが存在しません");
			}
			goalTextArea.setText(this.currentSceneCharacterModel.getGoalText());
			actionTextArea.setText(this.currentSceneCharacterModel.getActionText());
			obtainTextArea.setText(this.currentSceneCharacterModel.getObtainText());
			loseTextArea.setText(this.currentSceneCharacterModel.getLoseText());
			statusTextArea.setText(this.currentSceneCharacterModel.getStatusText());
			emotionTextArea.setText(this.currentSceneCharacterModel.getEmotionText());

			// The six text areas are enabled only while an entry is selected.
			this.setEditable(true);
		} else {
			charNameField.setText("");
			goalTextArea.setText("");
			actionTextArea.setText("");
			obtainTextArea.setText("");
			loseTextArea.setText("");
			statusTextArea.setText("");
			emotionTextArea.setText("");

			this.setEditable(false);
		}
		dirtyListener.setFireDirty();
	}

	@Override
	public void setDirtyListener() {
		// Each listener first marks the editor dirty, then copies the whole text into the selected
		// entry. When no entry is selected, only the dirty mark happens.
		goalTextArea.textProperty().addListener((observable, oldValue, newValue) -> {
			fireDirty();
			if (this.currentSceneCharacterModel != null) {
				this.currentSceneCharacterModel.setGoalText(goalTextArea.getText());
			}
		});

		actionTextArea.textProperty().addListener((observable, oldValue, newValue) -> {
			fireDirty();
			if (this.currentSceneCharacterModel != null) {
				this.currentSceneCharacterModel.setActionText(actionTextArea.getText());
			}

		});

		obtainTextArea.textProperty().addListener((observable, oldValue, newValue) -> {
			fireDirty();
			if (this.currentSceneCharacterModel != null) {
				this.currentSceneCharacterModel.setObtainText(obtainTextArea.getText());
			}
		});

		loseTextArea.textProperty().addListener((observable, oldValue, newValue) -> {
			fireDirty();

			if (this.currentSceneCharacterModel != null) {
				this.currentSceneCharacterModel.setLoseText(loseTextArea.getText());
			}

		});

		statusTextArea.textProperty().addListener((observable, oldValue, newValue) -> {
			fireDirty();

			if (this.currentSceneCharacterModel != null) {
				this.currentSceneCharacterModel.setStatusText(statusTextArea.getText());
			}
		});

		emotionTextArea.textProperty().addListener((observable, oldValue, newValue) -> {
			fireDirty();

			if (this.currentSceneCharacterModel != null) {
				this.currentSceneCharacterModel.setEmotionText(emotionTextArea.getText());
			}
		});

	}

	/**
	 * ロードする。
	 * @param model モデル
	 */
	public void load(SceneModel model) {
		// The page is disabled while loading. The list and form are cleared before the new map
		// exists, so update(null) leaves nothing selected.
		this.setEnable(false);
		this.sceneModel = model;
		indexItems.clear();
		update(null);

	    // A new map is made on each load, so entries from a previous scene never affect duplicate
	    // checks.
	    sceneCharacterModel = new LinkedHashMap<String, SceneCharacterModel>();
		// With a null model the list stays empty. sceneModel is null then, and save must not run
		// until a real model is loaded.
		if (model == null) {
			indexItems.clear();
			indexList.setItems(indexItems);
		} else {
			// Entries are added in the map's iteration order, so the list order matches the scene
			// model's map order.
			for (Map.Entry<String, SceneCharacterModel> e : model.getSceneCharItemList().entrySet()) {
				indexItems.add(e.getValue());
				sceneCharacterModel.put(e.getKey(),e.getValue());
			}

			// リストへのセット
		    indexList.setItems(indexItems);
		}
		this.setEnable(true);
	}

	/**
	 * セーブする。
	 */
	public void save() {
		// Rebuilds the map from the list in display order, keyed by file name. For example, list
		// [A, B] becomes {A→A, B→B}. If two entries shared a file name, the later one would
		// replace the earlier value while keeping its position.
		LinkedHashMap<String, SceneCharacterModel> characLinkedHashMap = new LinkedHashMap<String,SceneCharacterModel>();
		for (SceneCharacterModel model : indexItems) {

			characLinkedHashMap.put(model.getFileName(), model);

		}
		// The scene model's map is replaced as a whole, so deletions made in the list take effect.
		sceneModel.setSceneCharItemList(characLinkedHashMap);


	}

	/**
	 * 入力欄の編集可否を切り替える。
	 * @param isEdit 編集可能にする場合はtrue
	 */
	public void setEditable(boolean isEdit) {
		// Only the six text areas are switched; the name link, the list and the buttons stay
		// usable.
		if (isEdit) {
			goalTextArea.setDisable(false);
			actionTextArea.setDisable(false);
			obtainTextArea.setDisable(false);
			loseTextArea.setDisable(false);
			statusTextArea.setDisable(false);
			emotionTextArea.setDisable(false);
		} else {
			goalTextArea.setDisable(true);
			actionTextArea.setDisable(true);
			obtainTextArea.setDisable(true);
			loseTextArea.setDisable(true);
			statusTextArea.setDisable(true);
			emotionTextArea.setDisable(true);
		}
	}


}
