/*
 * Edits the ordered list of boxes held by a MainPlotModel: the left column is a ListNode of
 * MainPlotHakoModel entries and the right column is a form for the selected box. The page is the
 * ListNode's observer: updateModel fills the form from a selected entry, or clears and locks it
 * for null, getModification builds a fresh entry from the form under the remembered uuid, and
 * createModel supplies new entries. load() hands the model's list to the ListNode and save()
 * replaces the model's list with the ListNode's. The form starts locked until a box is selected.
 */
package co.weldebex.editor.title.mainplot;

import co.weldebex.dao.title.mainplot.MainPlotHakoModel;
import co.weldebex.dao.title.mainplot.MainPlotModel;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

import utility.Utility;
import utility.node.LinkModelNode.EpisodeLinkNode;
import utility.node.common.CustomTitlePane;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;
import utility.node.layout.TwoColumnLayout;
import utility.node.listNode.IListNodeObserver;
import utility.node.listNode.ListNode;

/**
 * メインプロットエディタのページのひとつ
 */
public class MainHakogakiPage extends EditorPage implements IListNodeObserver<MainPlotHakoModel> {

	/* ************ 変数群 *********** */

	// ~~~~~モデル関連 ~~~~~ //
	/** メインプロットモデル **/
	private MainPlotModel mainPlotModel;

	// ~~~~~リスト関連 ~~~~~ //
	/** リストノード **/
	private ListNode<MainPlotHakoModel> listNode;
	/** タイトルフィールド **/
	private TextField titleField;
	/** ハコ -- UUID **/
	private String uuid;

	// ~~~~~ GUI関連 ~~~~~ //
	/** プロットタイプコンボボックス **/
	private ComboBox<String> plotTypeComboBox;

	/** エピソードフィールド **/
	private EpisodeLinkNode episodeLinkNode;
	/** テキスト部エリア **/
	private TextArea hakoTextArea;

	/* ************ コンストラクタ *********** */

	/**
	 * コンストラクタ
	 */
	public MainHakogakiPage(IWindow commonFrame) {
		super(commonFrame);
	}

	@Override
	public Node initial() {
		// ===～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～ ルートノード ～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～=== //

		// 2カラムレイアウト
		TwoColumnLayout layout = new TwoColumnLayout(1.0 / 5.0, 4.0 / 5.0);
		layout.setPadding(new Insets(10, 15, 10, 15));

		// ===～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～ 左カラム ～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～=== //

		// ラベル
		layout.addLeftContent(new Label("プロットの流れ"));
		// リスト部分
		listNode = new ListNode<MainPlotHakoModel>(this);
		listNode.init();
		listNode.setLabel(null);
		layout.addLeftContent(listNode);

		// ===～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～ 右カラム ～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～=== //

		CustomTitlePane titlePane = new CustomTitlePane("ハコ");
		titlePane.setCollapsible(false);
		layout.addRightContent(titlePane);

		// ===～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～ 名前 ～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～=== //

		HBox nameBox = new HBox();
		nameBox.setAlignment(Pos.CENTER_LEFT);
		titlePane.addContent(nameBox);
		titleField = new TextField();
		HBox.setHgrow(titleField, Priority.ALWAYS);
		nameBox.getChildren().addAll(new Label("ハコ名："), titleField);
		// Tab from the name field goes to the box text, and Tab from the box text returns here, so
		// the plot type and episode controls are outside the tab cycle.
		titleField.setOnKeyPressed(event -> {
			if (event.getCode() == KeyCode.TAB) {
				Platform.runLater(() -> hakoTextArea.requestFocus());
				event.consume();
			}
		});

		// ===～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～ プロットタイプ ～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～=== //

		HBox plotTypeBox = new HBox();
		plotTypeBox.setAlignment(Pos.CENTER_LEFT);
		titlePane.addContent(plotTypeBox);
		// プロットタイプコンボボックス
		ObservableList<String> options = FXCollections.observableArrayList("");
		// 序章
		options.add("物語が始まる前");// 1
		options.add("オープニング");// 2
		options.add("平凡な世界（日常）");// 3
		options.add("冒険への誘い（きっかけ）");// 4
		options.add("誘いの拒絶");// 5
		options.add("ガイドとの出会い");// 6
		options.add("第一関門");// 7
		options.add("本当の物語が始まるきっかけ");// 8
		// 中章
		options.add("試練");// 9
		options.add("仲間");// 10
		options.add("敵との遭遇");// 11
		options.add("準備");// 12
		options.add("危機");// 13
		options.add("見せかけの絶好調");// 14
		options.add("見せかけの絶不調");// 15
		options.add("報酬");// 16
		options.add("すべてを失う");// 17
		options.add("大切な何かを失い欲しいものを得る");// 18
		options.add("欲しいものをすべて得る");// 19
		// 終章
		options.add("帰路");// 20
		options.add("最終決戦");// 21
		options.add("教訓を得る");// 22
		options.add("教訓を得ない");// 23
		options.add("帰還");// 24
		options.add("エンディング");// 25
		options.add("物語のその後");// 26
		// 区切り
		options.add("");
		options.add("依存の世界");
		options.add("服従の代償");
		options.add("輝くチャンス");
		options.add("衣装を着る");
		options.add("秘密の世界");
		options.add("適応不能");
		options.add("輝きの発覚");
		options.add("枷を手放す");
		options.add("王国の混乱");
		options.add("荒野をさまよう");
		options.add("光の選択");
		options.add("秩序の再構築");
		options.add("輝く王国");
		// 区切り
		options.add("");
		options.add("権力の世界");
		options.add("執着");
		options.add("闇への誘い");
		options.add("過欲望");
		options.add("独裁暴君");
		options.add("疎外");
		options.add("報いと死");
		options.add("再生");

		plotTypeComboBox = new ComboBox<String>(options);
		plotTypeComboBox.setMinWidth(200);
		plotTypeBox.getChildren().addAll(new Label("プロットタイプ："), plotTypeComboBox);

		// ===～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～ エピソード ～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～=== //

		HBox episodeBox = new HBox();
		episodeBox.setAlignment(Pos.CENTER_LEFT);
		titlePane.addContent(episodeBox);
		episodeLinkNode = new EpisodeLinkNode();
		// The episode link is built from the series and title names read from dirtyListener, and
		// its observer marks the page dirty directly, since setDirtyListener() registers nothing
		// for it.
		Node episodeNode = episodeLinkNode.create(dirtyListener.getSeriesName(), dirtyListener.getTitleName());
		episodeLinkNode.addObserver(arg -> {
			dirtyListener.fireDirty();
		});
		episodeBox.getChildren().addAll(new Label("エピソード："), episodeNode);

		// ===～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～ ハコ文 ～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～=== //

		hakoTextArea = new TextArea();
		titlePane.addContent(hakoTextArea);
		hakoTextArea.setWrapText(true);
		hakoTextArea.setPrefHeight(1100);
		hakoTextArea.setPrefWidth(1000);
		hakoTextArea.setOnKeyPressed(event -> {
			if (event.getCode() == KeyCode.TAB) {
				Platform.runLater(() -> titleField.requestFocus());
				event.consume();
			}
		});

		// ===～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～ 戻り値 ～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～=== //
		titleField.setEditable(false);
		// All four inputs start locked; updateModel unlocks them once the list selects a box and
		// locks them again when the selection is null.
		plotTypeComboBox.setDisable(true);
		episodeLinkNode.setEditable(false);
		hakoTextArea.setEditable(false);
		return layout;
	}

	@Override
	public void setDirtyListener() {
		titleField.textProperty().addListener((ov, oldVal, newVal) -> {
			fireDirty();
		});
		// Plot type changes count as edits through the selected-item property; episode changes are
		// covered by the observer added in initial().
		plotTypeComboBox.getSelectionModel().selectedItemProperty().addListener((ov, oldVal, newVal) -> fireDirty());
		hakoTextArea.textProperty().addListener((ov, oldVal, newVal) -> {
			fireDirty();
		});
	}

	/** 各モデルをロード **/
	public void load(MainPlotModel mainPlotModel) {
		// ロード時は変更を加えない。
		setEnable(false);
		// データ作成
		this.mainPlotModel = mainPlotModel;
		// リスト
		listNode.load(mainPlotModel.getHakoList());
		// 戻す
		setEnable(true);
	}

	/** 保存メソッド **/
	public void save() {
		// The model's current list is emptied before the ListNode's list is set on it, so the
		// model ends up with the ListNode's entries in place of the loaded ones.
		mainPlotModel.getHakoList().clear();
		mainPlotModel.setHakoList(listNode.getList());
	}

	/** リスとからモデルを取得する **/
	public MainPlotHakoModel getModification() {
		// A null or empty uuid means no box is selected, so null is returned; otherwise each call
		// builds a new MainPlotHakoModel from the current form values under the uuid remembered by
		// updateModel.
		if (uuid == null || uuid.length() <= 0) {
			return null;
		}
		MainPlotHakoModel model = new MainPlotHakoModel();
		model.setUuid(uuid);
		model.setHakoName(titleField.getText());
		model.setRole(plotTypeComboBox.getValue());
		model.setEpisodeFileName(episodeLinkNode.getFileName());
		model.setHakoText(hakoTextArea.getText());
		return model;

	}

	/** リストノードの変更に伴う処理 **/
	public void updateModel(MainPlotHakoModel model) {
		// The field writes below sit between noFireDirty() and setFireDirty(), so any new
		// programmatic write belongs inside that pair.
		noFireDirty();
		if (model == null) {
			titleField.setEditable(false);
			plotTypeComboBox.setDisable(true);
			episodeLinkNode.setEditable(false);
			hakoTextArea.setEditable(false);
			// 入力欄をすべて空にする
			uuid = null;
			titleField.setText("");
			plotTypeComboBox.setValue("");
			episodeLinkNode.setFileName(null);
			hakoTextArea.setText("");
		} else {
			titleField.setEditable(true);
			plotTypeComboBox.setDisable(false);
			episodeLinkNode.setEditable(true);
			hakoTextArea.setEditable(true);
			// The selected entry's uuid is kept so getModification can stamp the edited copy with
			// it.
			uuid = model.getUuid();
			titleField.setText(model.getHakoName());
			plotTypeComboBox.setValue(model.getRole());
			episodeLinkNode.setFileName(model.getEpisodeFileName());
			hakoTextArea.setText(model.getHakoText());
		}
		setFireDirty();
	}

	public MainPlotHakoModel createModel() {
		MainPlotHakoModel model = new MainPlotHakoModel();
		// Only the id, from Utility.getUUID(5), and the default name are set here, and creating a
		// box marks the page dirty.
		model.setUuid(Utility.getUUID(5));
		model.setHakoName("新しいハコ");
		fireDirty();
		return model;
	}

}
