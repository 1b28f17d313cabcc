/*
 * Builds an editor page that shows the works a character appears in, with a list on the left and,
 * on the right, fields and three tabs for the work picked in that list. load takes a character,
 * drops any work whose key is not a file name in the series' title folder, fills the list and the
 * life-stage options. Picking or creating a work goes through setListNodeModel, which copies that
 * model into every field and into the scene and product panes. getModification writes the fields
 * back into the held model, and save hands the list back to the character and then saves the scene
 * pane. initial must run first, because every other method uses the controls it creates.
 */
package co.weldebex.editor.series.character;

import co.weldebex.dao.series.character.CharAgeModel;
import co.weldebex.dao.series.character.CharProductModel;
import co.weldebex.dao.series.character.CharacterModel;
import co.weldebex.editor.series.character.prodpane.CharScenePane;
import co.weldebex.editor.series.character.prodpane.ProductPane;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import utility.Utility;
import utility.node.common.CustomTitlePane;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;
import utility.node.layout.TwoColumnLayout;
import utility.node.listNode.IListNodeObserver;
import utility.node.listNode.ListNode;
import utility.tooltip.TooltipBehavior;

/**
 * 作品に登場するキャラクタ基本情報ビューワ
 */
public class CharProductPage extends EditorPage implements IListNodeObserver<CharProductModel> {

	/** キャラクタ情報 */
	private CharacterModel characterModel;
	/** 作品リスト */
	private ListNode<CharProductModel> listNode;
	/** 選択されたモデル */
	private CharProductModel currentModel;

	/** 作品名 */
	private TextField productNameField;
	/** 物語上の役割 */
	private TextField roleTextArea;
	/** ゴール */
	private TextArea goalTextArea;
	/** 達成or未達 */
	private TextArea achievementTextArea;
	/** 得たもの */
	private TextArea obtainTextArea;
	/** 失ったもの */
	private TextArea loseTextArea;
	/** ドラマ */
	private TextArea dramaTextArea;
	/** 変化 */
	private TextArea changeTextArea;
	/** ライフステージ */
	private ComboBox<String> lifeComboBox;
	/** ライフステージ一覧 */
	private ObservableList<String> lifeOptions = FXCollections.observableArrayList();

	/** キャラゴールペイン */
	private VBox charGoalPane;
	/** シーンペイン */
	private CharScenePane charScenePane;
	/** 作品ペイン */
	private ProductPane productPane;

	public CharProductPage(IWindow window) {
		super(window);
	}

	@Override
	public Node initial() {

		TwoColumnLayout root = new TwoColumnLayout(0.2, 0.8);
		root.setPadding(new Insets(10, 15, 10, 15));

		// 表示する作品リスト
		this.listNode = new ListNode<CharProductModel>(this);
		this.listNode.init();
		this.listNode.setLabel("登場作品");
		root.addLeftContent(this.listNode);

		TooltipBehavior tooltipBehavior = new TooltipBehavior();
		Tooltip tooltip = new Tooltip("作品にキャラクターを登録することで反映されます");
		// The tooltip sits on the list's center and tells the user that works appear here once the
		// character is registered on a work.
		tooltipBehavior.install(this.listNode.getCenter(), tooltip);
		// The list's own buttons are taken out of layout management.
		this.listNode.setButtonManaged(false);

		//////////
		//// 作品に登場するキャラクター設定
		CustomTitlePane customTitlePane = new CustomTitlePane("作品に登場するキャラクター設定");
		customTitlePane.setPrefHeight(100);
		customTitlePane.setCollapsible(false);
		VBox vBox;
		HBox hBox;
		Label label;
		{
			root.addRightContent(customTitlePane);
			vBox = new VBox();
			customTitlePane.addContent(vBox);
			vBox.setSpacing(5);

			{// 作品名設定
				hBox = new HBox();
				vBox.getChildren().add(hBox);
				hBox.setAlignment(Pos.CENTER_LEFT);
				{
					label = new Label("作品名：");
					hBox.getChildren().add(label);
				}
				{
					// 作品名表示フィールド
					this.productNameField = new TextField();
					hBox.getChildren().add(this.productNameField);
					// Read-only: the name is only written here from the selected model, and
					// getModification never copies it back.
					this.productNameField.setEditable(false);
					this.productNameField.setPrefWidth(400);
					HBox.setHgrow(this.productNameField, Priority.ALWAYS);
				}
			}
			{// ライフステージ設定
				hBox = new HBox();
				vBox.getChildren().add(hBox);
				hBox.setAlignment(Pos.CENTER_LEFT);
				{
					label = new Label("ライフステージ：");
					hBox.getChildren().add(label);
				}
				// The combo box is built on the shared lifeOptions list, so refresh and load
				// change its choices by editing that list rather than rebuilding the box.
				this.lifeComboBox = new ComboBox<String>(this.lifeOptions);
				this.lifeComboBox.setPrefWidth(400);
				hBox.getChildren().add(this.lifeComboBox);
			}
			{// 物語上の役割設定
				hBox = new HBox();
				vBox.getChildren().add(hBox);
				hBox.setAlignment(Pos.CENTER_LEFT);
				{
					label = new Label("物語上の役割：");
					hBox.getChildren().add(label);
				}
				// A single-line field whose text becomes the model's role text in getModification.
				this.roleTextArea = new TextField();
				this.roleTextArea.setPrefWidth(400);
				hBox.getChildren().add(this.roleTextArea);
			}
		}

		//////////
		//// キャラクタ詳細設定タブ作成
		TabPane tabPane = new TabPane();
		root.addRightContent(tabPane);
		{
			//////////
			//// キャラクターゴールペイン
			Tab tab = new Tab("ドラマ");
			// createGoalPane also assigns the six text area fields, so it must run before
			// setListNodeModel below touches them.
			this.charGoalPane = this.createGoalPane();
			tab.setContent(this.charGoalPane);
			tab.setClosable(false);
			tabPane.getTabs().add(tab);
		}
		{
			//////////
			//// シーンペイン
			Tab tab = new Tab("シーン");
			// Both sub-panes are given this page's dirtyListener.
			this.charScenePane = new CharScenePane(this.dirtyListener);
			tab.setContent(this.charScenePane);
			tab.setClosable(false);
			tabPane.getTabs().add(tab);
		}
		{
			//////////
			//// 個別作品ペイン
			Tab tab = new Tab("作品情報");
			this.productPane = new ProductPane(this.dirtyListener);
			tab.setContent(this.productPane);
			tab.setClosable(false);
			tabPane.getTabs().add(tab);
		}

		// Starts with nothing selected: all fields blank and read-only, and both panes loaded with
		// null. This must come after both panes exist, because it calls their load methods.
		this.setListNodeModel(null);

		return root;
	}

	/**
	 * ゴールペインを生成します
	 * 
	 * @return ゴールペイン
	 */
	private VBox createGoalPane() {
		// Three titled panes holding six label and text area rows. Each label has a minimum width
		// of 80, so the text areas line up in one column.
		VBox root = new VBox();
		CustomTitlePane titledPane;
		HBox hBox;
		Label label;
		//////////
		//// 作品上のゴール
		{
			root.setSpacing(5);
			{
				titledPane = new CustomTitlePane("作品上のゴール");
				root.getChildren().add(titledPane);
				{
					hBox = new HBox();
					titledPane.addContent(hBox);
					hBox.setAlignment(Pos.TOP_LEFT);
					hBox.setSpacing(10);
					label = new Label("ゴール：");
					label.setMinWidth(80);
					hBox.getChildren().add(label);
					this.goalTextArea = new TextArea();
					// Each text area starts read-only; setListNodeModel makes it editable only
					// while a work is selected.
					this.goalTextArea.setEditable(false);
					this.goalTextArea.setPrefWidth(1000.);
					this.goalTextArea.setPrefHeight(1000);
					hBox.getChildren().add(this.goalTextArea);
				}
				{
					hBox = new HBox();
					titledPane.addContent(hBox);
					hBox.setAlignment(Pos.TOP_LEFT);
					hBox.setSpacing(10);
					label = new Label("達成 or 未達：");
					label.setMinWidth(80);
					hBox.getChildren().add(label);
					this.achievementTextArea = new TextArea();
					this.achievementTextArea.setEditable(false);
					this.achievementTextArea.setPrefWidth(1000.);
					this.achievementTextArea.setPrefHeight(1000);
					hBox.getChildren().add(this.achievementTextArea);
				}
			}
		}
		//////////
		//// 作品を通して得たものと失ったもの
		{
			titledPane = new CustomTitlePane("作品を通して得たものと失ったもの");
			root.getChildren().add(titledPane);
			{
				hBox = new HBox();
				titledPane.addContent(hBox);
				hBox.setAlignment(Pos.TOP_LEFT);
				hBox.setSpacing(10);
				label = new Label("得たもの：");
				label.setMinWidth(80);
				hBox.getChildren().add(label);
				this.obtainTextArea = new TextArea();
				this.obtainTextArea.setEditable(false);
				this.obtainTextArea.setPrefWidth(1000.);
				this.obtainTextArea.setPrefHeight(1000);
				hBox.getChildren().add(this.obtainTextArea);
			}
			{
				hBox = new HBox();
				titledPane.addContent(hBox);
				hBox.setAlignment(Pos.TOP_LEFT);
				hBox.setSpacing(10);
				label = new Label("失ったもの：");
				label.setMinWidth(80);
				hBox.getChildren().add(label);
				this.loseTextArea = new TextArea();
				this.loseTextArea.setEditable(false);
				this.loseTextArea.setPrefWidth(1000.);
				this.loseTextArea.setPrefHeight(1000);
				hBox.getChildren().add(this.loseTextArea);
			}
		}
		//////////
		//// 変化
		{
			titledPane = new CustomTitlePane("ドラマを通しての変化");
			root.getChildren().add(titledPane);
			{
				hBox = new HBox();
				titledPane.addContent(hBox);
				hBox.setAlignment(Pos.TOP_LEFT);
				hBox.setSpacing(10);
				label = new Label("ドラマ：");
				label.setMinWidth(80);
				hBox.getChildren().add(label);
				this.dramaTextArea = new TextArea();
				this.dramaTextArea.setEditable(false);
				this.dramaTextArea.setPrefWidth(1000.);
				this.dramaTextArea.setPrefHeight(1000);
				hBox.getChildren().add(this.dramaTextArea);
			}
			{
				hBox = new HBox();
				titledPane.addContent(hBox);
				hBox.setAlignment(Pos.TOP_LEFT);
				hBox.setSpacing(10);
				label = new Label("変化：");
				label.setMinWidth(80);
				hBox.getChildren().add(label);
				this.changeTextArea = new TextArea();
				this.changeTextArea.setEditable(false);
				this.changeTextArea.setPrefWidth(1000.);
				this.changeTextArea.setPrefHeight(1000);
				hBox.getChildren().add(this.changeTextArea);
			}
		}
		return root;
	}

	@Override
	public void setDirtyListener() {
		// Each editable control reports a change through fireDirty; the product name field is left
		// out because it is read-only. Filling the fields in setListNodeModel also triggers these
		// listeners, which is why updateModel turns firing off around it.
		this.roleTextArea.textProperty().addListener((o, oldValue, newValue) -> this.fireDirty());
		this.goalTextArea.textProperty().addListener((o, oldValue, newValue) -> this.fireDirty());
		this.achievementTextArea.textProperty().addListener((o, oldValue, newValue) -> this.fireDirty());
		this.obtainTextArea.textProperty().addListener((o, oldValue, newValue) -> this.fireDirty());
		this.loseTextArea.textProperty().addListener((o, oldValue, newValue) -> this.fireDirty());
		this.dramaTextArea.textProperty().addListener((o, oldValue, newValue) -> this.fireDirty());
		this.changeTextArea.textProperty().addListener((o, oldValue, newValue) -> this.fireDirty());
		this.lifeComboBox.getSelectionModel().selectedItemProperty().addListener((o, oldValue, newValue) -> this.fireDirty());
	}

	/**
	 * 外部要因でキャラクタモデルが変更された場合に呼び出す メソッド実行前にライフステージの内容とcomboboxのselectionが不一致を起こすかも
	 */
	public void refresh() {
		// The rebuild is bracketed by setEnable(false) and setEnable(true), as in load.
		this.setEnable(false);
		// The shown value is saved before the options are cleared so that it can be put back after
		// the rebuild.
		String old = this.lifeComboBox.getValue();
		// Before load has set a character, the options are left as they are and only the old value
		// is set back.
		if (this.characterModel != null) {
			this.lifeOptions.clear();
			for (Map.Entry<String, CharAgeModel> entry : this.characterModel.getCharAgeList().entrySet()) {
				// One option per age entry, in the map's iteration order; two ages with the same
				// stage name give two equal options.
				this.lifeOptions.add(entry.getValue().getStageName());
			}
		}
		this.lifeComboBox.setValue(old);
		this.setEnable(true);
	}

	/**
	 * 表示内容をロードします
	 * 
	 * @param character 表示するキャラクタモデル
	 */
	public void load(CharacterModel character) {
		this.setEnable(false);
		//////////
		//// キャラクタモデル
		{
			// The character's own product map is used from here on, so the removals below change
			// the model itself, not only what is displayed.
			this.characterModel = character;

			// 参照されているか確認
			String path = Utility.getPath(Utility.getSeriesPath(this.dirtyListener.getSeriesName()), "title")
					.toString();
			List<String> titleFileList = Arrays.asList(new File(path).list());

			// キャラクタ所持作品のうち存在しない作品情報を除く
			ArrayList<String> charProductPathList = new ArrayList<>();
			for (Map.Entry<String, CharProductModel> charProduct : this.characterModel.getCharProductModelList()
					.entrySet()) {
				// A key not found among the file names is collected. For example, keys a and b
				// with only a in the folder leave a single entry, a.
				if (!titleFileList.contains(charProduct.getKey())) {
					// 存在しない作品情報のuuidを取得
					charProductPathList.add(charProduct.getKey());
				}
			}
			// 参照されていない作品リスト情報を削除
			for (String removePath : charProductPathList) {
				// Removal happens in a second loop so that the map is not changed while its entry
				// set is being iterated.
				this.characterModel.getCharProductModelList().remove(removePath);
			}

			// 作品リスト読み込み
			this.listNode.load(this.characterModel.getCharProductModelList());
		}
		{// ライフステージコンボボックス
			// Options are rebuilt without restoring a selection, unlike refresh; the value is set
			// when a work is picked.
			this.lifeOptions.clear();
			for (Map.Entry<String, CharAgeModel> entry : this.characterModel.getCharAgeList().entrySet()) {
				this.lifeOptions.add(entry.getValue().getStageName());
			}
		}
		this.setEnable(true);
	}

	/**
	 * 表示内容を保存します
	 */
	public void save() {
		{// 作品リストをクリアしてから再設定する
			// The character's product map is emptied and then set to whatever the list node holds.
			// After that, the scene pane saves its own content.
			this.characterModel.getCharProductModelList().clear();
			this.characterModel.setCharProductModelList(this.listNode.getList());
		}
		this.charScenePane.save();
	}

	@Override
	public CharProductModel getModification() {
		// Copies every editable field into the selected model and returns it, or returns null when
		// nothing is selected. The combo box string is stored through setLifeUuid, so the stored
		// value is the displayed stage-name option.
		if (this.currentModel != null) {
			this.currentModel.setRoleText(this.roleTextArea.getText());
			this.currentModel.setLifeUuid(this.lifeComboBox.getValue());
			this.currentModel.setGoalText(this.goalTextArea.getText());
			this.currentModel.setAchievementText(this.achievementTextArea.getText());
			this.currentModel.setObtainText(this.obtainTextArea.getText());
			this.currentModel.setLoseText(this.loseTextArea.getText());
			this.currentModel.setDramaText(this.dramaTextArea.getText());
			this.currentModel.setChangeText(this.changeTextArea.getText());
			return this.currentModel;
		}
		return null;
	}

	@Override
	public void updateModel(CharProductModel target) {
		// Dirty firing is off while the fields are filled, so choosing a different work does not
		// mark the page as modified; it is switched back on afterwards.
		this.noFireDirty();
		this.setListNodeModel(target);
		this.setFireDirty();
	}

	@Override
	public CharProductModel createModel() {
		// A new work gets an id from Utility.getUUID(5) and a default name. Unlike updateModel,
		// firing stays on and fireDirty is called, because a new entry is an unsaved change.
		CharProductModel charProductModel = new CharProductModel();
		charProductModel.setUuid(Utility.getUUID(5));
		charProductModel.setProductName("新しい作品");
		this.setListNodeModel(charProductModel);
		this.fireDirty();
		return charProductModel;
	}

	/**
	 * 作品リストモデル選択
	 * 
	 * @param charProductModel 選択モデル
	 */
	private void setListNodeModel(CharProductModel charProductModel) {
		// Null clears the form: fields become read-only and blank, currentModel is dropped and
		// both panes get null.
		if (charProductModel == null) {
			this.roleTextArea.setEditable(false);
			this.goalTextArea.setEditable(false);
			this.achievementTextArea.setEditable(false);
			this.obtainTextArea.setEditable(false);
			this.loseTextArea.setEditable(false);
			this.dramaTextArea.setEditable(false);
			this.changeTextArea.setEditable(false);
			this.currentModel = null;
			this.productNameField.setText("");
			// The combo box is given an empty string rather than null.
			this.lifeComboBox.setValue("");
			this.roleTextArea.setText("");
			this.goalTextArea.setText("");
			this.achievementTextArea.setText("");
			this.obtainTextArea.setText("");
			this.loseTextArea.setText("");
			this.dramaTextArea.setText("");
			this.changeTextArea.setText("");
			this.productPane.load(null);
			this.charScenePane.load(null, null);
		} else {
			this.roleTextArea.setEditable(true);
			this.goalTextArea.setEditable(true);
			this.achievementTextArea.setEditable(true);
			this.obtainTextArea.setEditable(true);
			this.loseTextArea.setEditable(true);
			this.dramaTextArea.setEditable(true);
			this.changeTextArea.setEditable(true);
			this.currentModel = charProductModel;
			this.productNameField.setText(charProductModel.getProductName());
			this.lifeComboBox.setValue(charProductModel.getLifeUuid());
			this.roleTextArea.setText(charProductModel.getRoleText());
			this.goalTextArea.setText(charProductModel.getGoalText());
			this.achievementTextArea.setText(charProductModel.getAchievementText());
			this.obtainTextArea.setText(charProductModel.getObtainText());
			this.loseTextArea.setText(charProductModel.getLoseText());
			this.dramaTextArea.setText(charProductModel.getDramaText());
			this.changeTextArea.setText(charProductModel.getChangeText());
			this.productPane.load(charProductModel);
			// The scene pane also receives the character's serif name, which needs characterModel,
			// so load must have run before a work is selected.
			this.charScenePane.load(charProductModel, this.characterModel.getSerifName());
		}
	}

}
