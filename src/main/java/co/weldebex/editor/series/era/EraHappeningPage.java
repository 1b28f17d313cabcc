/*
 * Edits the list of happenings attached to an era, with a ListNode of EraHappningModel entries on
 * the left and a detail form for the selected entry on the right. The page is the list node's
 * observer. updateModel and createModel both show an entry through setListNodeModel, which fills
 * the form and sets which controls are editable. getModification copies the form back into that
 * entry. An entry either links to a happening file, whose dates and texts are then read through
 * HappeningDAO and shown read-only, or keeps its own dates and texts. load hands the era's list to
 * the list node, and save puts the list node's list back into the era model.
 */
package co.weldebex.editor.series.era;

import co.weldebex.dao.series.era.EraHappningModel;
import co.weldebex.dao.series.era.EraModel;
import co.weldebex.dao.series.happening.HappeningDAO;
import co.weldebex.dao.series.happening.HappeningModel;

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
import utility.node.LinkModelNode.HappningLinkNode;
import utility.node.common.CustomTitlePane;
import utility.node.common.DateTimeBox;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;
import utility.node.layout.TwoColumnLayout;
import utility.node.listNode.IListNodeObserver;
import utility.node.listNode.ListNode;

public class EraHappeningPage extends EditorPage implements IListNodeObserver<EraHappningModel> {
	//---------------------------------------------------------------------
	// メンバ変数(private)
	//---------------------------------------------------------------------
	/** モデルクラス */
	private EraModel eraModel;

	/** 表示リスト */
	private ListNode<EraHappningModel> listNode;

	/** 現在選択中のモデル */
	private EraHappningModel currentModel;

	/** 開始日表示パネル */
	private HBox roleHBox;

	/** 終了日表示パネル */
	private HBox transactionHBox;

	/** 結果表示パネル */
	private HBox resultHBox;

	/** 出来事名 */
	private TextField happeningNameField;


	/** リンク表示部 */
	private HappningLinkNode happeningLinkNode;

	/** 編集不可表示ラベル */
	private Label editingLabel;

	/** 開始日時 */
	private DateTimeBox startTimeBox;

	/** 終了日時 */
	private DateTimeBox endTimeBox;

	/** 概要 */
	private TextArea overviewTextArea;

	/** 出来事 */
	private TextArea sceneTextArea;


	//---------------------------------------------------------------------
	// コンストラクタ
	//---------------------------------------------------------------------
	/** コンストラクタ */
	public EraHappeningPage(IWindow win) {
		super(win);
	}

    @Override
	public Node initial() {
        // 構築コンテナ作成
    	TwoColumnLayout layout = new TwoColumnLayout(0.2, 0.8);
		layout.setPadding(new Insets(10.0, 15.0, 10.0, 15.0));

		//---------------------------------------------------------------------
		// 左側
		//---------------------------------------------------------------------
		//--- リストノード
		listNode = new ListNode<EraHappningModel>(this);
		listNode.init();
		listNode.setLabel("年表");

		layout.addLeftContent(listNode);

		//---------------------------------------------------------------------
		// 右側
		//---------------------------------------------------------------------
		//--- タイトルペイン
		CustomTitlePane titlePane = new CustomTitlePane("出来事");
		titlePane.setPrefHeight(1200);
		titlePane.setCollapsible(false);
		layout.addRightContent(titlePane);
		VBox vBox = new VBox();
		vBox.setSpacing(10);
		titlePane.addContent(vBox);

		{
			HBox hBox = new HBox();
			hBox.setAlignment(Pos.CENTER_LEFT);
			vBox.getChildren().add(hBox);

			{// 出来事名
				Label textLabel = new Label("出来事名：");
				hBox.getChildren().add(textLabel);

				happeningNameField = new TextField();
				happeningNameField.setPrefWidth(400);
				hBox.getChildren().add(happeningNameField);
			}

		}

		{
			HBox hBox = new HBox();
			hBox.setAlignment(Pos.CENTER_LEFT);
			vBox.getChildren().add(hBox);
			{// 出来事
				happeningLinkNode = new HappningLinkNode();
				// The link node is created for the series name from dirtyListener, the same series
				// every HappeningDAO on this page reads from.
				Node happningNode = happeningLinkNode.create(dirtyListener.getSeriesName());
				// Runs when the linked happening changes. setSceneFileData either loads the file's
				// dates and texts read-only or, for a null file name, clears them and makes them
				// editable. A non-empty file name also replaces the name field with the
				// happening's own name. The page is marked dirty in every case.
				happeningLinkNode.addObserver(value -> {
					// 編集表示設定
					setSceneFileData(happeningLinkNode.getFileName());
					// A null or empty file name leaves the name field as it is.
					if(happeningLinkNode.getFileName() != null && happeningLinkNode.getFileName().length() > 0) {
						HappeningDAO dao = new HappeningDAO(dirtyListener.getSeriesName(), happeningLinkNode.getFileName());
						HappeningModel model = dao.loadData();

						// 名前設定
						happeningNameField.setText(model.getTextName());
					}
					dirtyListener.fireDirty();
				});

				Region region = new Region();
				region.setPrefWidth(15);

				// Stays blank except while a linked happening makes the detail fields read-only;
				// setSceneFileData and setListNodeModel set its text.
				editingLabel = new Label();
				hBox.getChildren().addAll(new Label("出来事："), happningNode, region, editingLabel);
			}
		}

		{
			// 開始日表示パネル
			roleHBox = new HBox();
			roleHBox.setAlignment(Pos.CENTER_LEFT);
			vBox.getChildren().add(roleHBox);

			Label dateLabel = new Label("開始日：");
			roleHBox.getChildren().add(dateLabel);
			startTimeBox = new DateTimeBox(dirtyListener, dirtyListener.getSeriesName(), true, true, false, false, false);
			startTimeBox.setEraVisible(false);
			roleHBox.getChildren().add(startTimeBox.getNode());
		}

		{
			// 終了日表示パネル
			transactionHBox = new HBox();
			transactionHBox.setAlignment(Pos.CENTER_LEFT);
			vBox.getChildren().add(transactionHBox);

			Label dateLabel = new Label("終了日：");
			transactionHBox.getChildren().add(dateLabel);
			endTimeBox = new DateTimeBox(dirtyListener, dirtyListener.getSeriesName(), true, true, false, false, false);
			endTimeBox.setEraVisible(false);
			transactionHBox.getChildren().add(endTimeBox.getNode());
		}

		{
			HBox hBox = new HBox();
			vBox.getChildren().add(hBox);
			hBox.setAlignment(Pos.TOP_LEFT);
			hBox.setSpacing(10);

			{
				Label descriptionLabel = new Label("概要：");
				descriptionLabel.setMinWidth(50);
				hBox.getChildren().add(descriptionLabel);

				// 概要
				overviewTextArea = new TextArea();
	    		overviewTextArea.setWrapText(true);
	    		// Starts read-only; setListNodeModel and setSceneFileData switch it depending on
	    		// whether an entry is selected and whether that entry links to a file.
	    		overviewTextArea.setEditable(false);
	    		overviewTextArea.setPrefWidth(1000);
				overviewTextArea.setMinHeight(80);
				hBox.getChildren().add(overviewTextArea);
			}
	    }

		{
			HBox hBox = new HBox();
			vBox.getChildren().add(hBox);
			hBox.setAlignment(Pos.TOP_LEFT);
			hBox.setSpacing(10);

			{
				Label descriptionLabel = new Label("出来事：");
				descriptionLabel.setMinWidth(50);
				hBox.getChildren().add(descriptionLabel);

				// 出来事
				sceneTextArea = new TextArea();
				sceneTextArea.setWrapText(true);
				sceneTextArea.setEditable(false);
				sceneTextArea.setPrefWidth(1000);
				sceneTextArea.setPrefHeight(600);
				hBox.getChildren().add(sceneTextArea);
			}
	    }

        // Called last because it touches every control built above. With a null model the form
        // starts cleared and read-only until the list supplies an entry.
        setListNodeModel(null);
		return layout;
	}

	/**
	 * Must run after initial, since it attaches to controls created there. The text controls mark
	 * the page dirty on any change, including text set by code such as setListNodeModel.
	 */
	@Override
	public void setDirtyListener() {
		// 時間設定コントロール
		startTimeBox.setDirtyListener();
		endTimeBox.setDirtyListener();

		// 出来事名
		happeningNameField.textProperty().addListener((obs, old, nV) -> {
			fireDirty();
		});

		// 概要
		overviewTextArea.textProperty().addListener((obs, old, nV) -> {
			fireDirty();
		});

		// 出来事
		sceneTextArea.textProperty().addListener((obs, old, nV) -> {
			fireDirty();
		});
	}

	/**
	 * 読み込み
	 * @param eraModel
	 */
	public void load(EraModel eraModel) {
		// Needs initial to have run, since listNode is created there.
		setEnable(false);

		// モデルを設定
		this.eraModel = eraModel;

		// リストノードを設定
		listNode.load(this.eraModel.getEraHappningList());

		setEnable(true);
	}

	/**
	 * セーブ
	 */
	public void save() {
		// モデルリストを設定（参照）
		eraModel.getEraHappningList().clear();
		// Requires load to have set eraModel; the list node's list replaces the era's list as a
		// whole.
		eraModel.setEraHappningList(listNode.getList());
	}

	/**
	 * シーン設定画面にファイル関連データを設定
	 */
	private void setSceneFileData(String happeningFileName) {
		// A non-null name is loaded through HappeningDAO. Null resets all four detail controls and
		// makes them editable again.
		if(happeningFileName != null) {
			// 出来事情報を取得
			HappeningDAO dao = new HappeningDAO(dirtyListener.getSeriesName(), happeningFileName);
			HappeningModel model = dao.loadData();

			// Each value missing from the happening file becomes a cleared control, so nothing
			// from the previously shown entry stays on screen.
			if(model.getStartDate() != null) {
				startTimeBox.setDateTime(model.getStartDate());
			} else {
				startTimeBox.setDateTime(null);
			}

			if(model.getEndDate() != null) {
				endTimeBox.setDateTime(model.getEndDate());
			} else {
				endTimeBox.setDateTime(null);
			}

			if(model.getDescription() != null) {
				overviewTextArea.setText(model.getDescription());
			} else {
				overviewTextArea.setText("");
			}

			if(model.getHappeningText() != null) {
				sceneTextArea.setText(model.getHappeningText());
			} else {
				sceneTextArea.setText("");
			}

			// 各編集不可にする。
			startTimeBox.setEditable(false);
			// The linked file supplies these values, so they are locked and the label says why;
			// the name field and link node are not touched here.
			endTimeBox.setEditable(false);
			overviewTextArea.setEditable(false);
			sceneTextArea.setEditable(false);
			editingLabel.setText("(出来事を選択しているため編集不可)");
		} else {
			startTimeBox.setDateTime(null);
			endTimeBox.setDateTime(null);
			overviewTextArea.setText("");
			sceneTextArea.setText("");

			// 編集可
			startTimeBox.setEditable(true);
			endTimeBox.setEditable(true);
			overviewTextArea.setEditable(true);
			sceneTextArea.setEditable(true);
			editingLabel.setText("");
		}
	}

	//---------------------------------------------------------------------
	// メソッド(public)
	//---------------------------------------------------------------------
	@Override
	public EraHappningModel getModification() {
		// Copies the form back into the selected entry and returns that same object, or null when
		// nothing is selected.
		EraHappningModel mdl = null;
		if(currentModel != null) {
			// 名前を設定
			currentModel.setHappningName(happeningNameField.getText());

			// A linked entry gets only its name and file name written; its stored dates and texts
			// are left as they were. Example: an entry linked to a file shows that file's start
			// date, but this method never writes that date into the entry.
			if(happeningLinkNode.getFileName() != null) {
				// 出来事からリンクがある場合、ファイル名を設定
				currentModel.setHappningFileName(happeningLinkNode.getFileName());
			} else {
				// ファイル名をnullに設定
				currentModel.setHappningFileName(null);

				// 日時を設定
				currentModel.setStartDate(startTimeBox.getDateTime());
				currentModel.setEndDate(endTimeBox.getDateTime());

				// 概要、本文を設定
				currentModel.setOverviewText(overviewTextArea.getText());
				currentModel.setHappningText(sceneTextArea.getText());
			}

			mdl = currentModel;
		}
		return mdl;
	}

	@Override
	public void updateModel(EraHappningModel model) {
		// Unlike createModel, showing an existing entry is wrapped in noFireDirty and
		// setFireDirty. The fireDirty calls that the text listeners make while the form is
		// refilled therefore fall inside that pair.
		noFireDirty();
		// リストノードに表示
		setListNodeModel(model);
		setFireDirty();
	}

	/**
	 * Builds a new entry with an id from Utility.getUUID(5) and a default name, shows it in the
	 * form and marks the page dirty. The new object is returned to the list node.
	 */
	@Override
	public EraHappningModel createModel() {
		// 新規作成
		EraHappningModel model = new EraHappningModel();
		// ユニークIDを設定
		String uuIdName = Utility.getUUID(5);
		model.setUuid(uuIdName);
		// 名前
		model.setHappningName("新しい出来事");

		// 詳細画面にモデルを設定
		setListNodeModel(model);

		// 更新ステータスを更新したので設定
		fireDirty();

		return model;
	}

	//---------------------------------------------------------------------
	// ゲッター／セッター(private)
	//---------------------------------------------------------------------
	/**
	 * モデルをリストノードに設定
	 * @param mdl モデル
	 */
	private void setListNodeModel(EraHappningModel mdl) {
		// データ設定
		currentModel = mdl;

		// 値をクリア
		happeningNameField.setText("");
		// The link is cleared as well as the name, so a null model leaves no file reference
		// behind. The remaining controls are reset below before either branch runs.
		happeningLinkNode.setFileName(null);

		// 日時
		startTimeBox.setDateTime(null);
		endTimeBox.setDateTime(null);

		// 概要
		overviewTextArea.setText("");

		// 出来事
		sceneTextArea.setText("");


		// With no selection every control is locked, since getModification would have no entry to
		// store typed values into.
		if(mdl == null) {
			// モデルなし

			// 日時
			startTimeBox.setEditable(false);
			endTimeBox.setEditable(false);

			// 出来事名
			happeningNameField.setEditable(false);

			// リンク
			happeningLinkNode.setEditable(false);

			// 概要
			overviewTextArea.setEditable(false);;

			// 出来事
			sceneTextArea.setEditable(false);

			// 編集できませんラベル
			editingLabel.setText("");

		} else {
			// 編集可
			// 日時
			startTimeBox.setEditable(true);
			endTimeBox.setEditable(true);

			// 出来事名
			happeningNameField.setEditable(true);

			// リンク
			happeningLinkNode.setEditable(true);

			// 概要
			overviewTextArea.setEditable(true);;

			// 出来事
			sceneTextArea.setEditable(true);

			// 出来事名
			happeningNameField.setText(mdl.getHappningName());
			// The file name is shown in the link node before the branch is chosen. A non-empty
			// name shows the happening file's data read-only, while null or empty shows the
			// entry's own dates and texts, editable.
			happeningLinkNode.setFileName(mdl.getHappningFileName());

			if(mdl.getHappningFileName() != null && mdl.getHappningFileName().length() > 0) {
				//----------------------------------
				// ファイルデータ
				//----------------------------------
				// 出来事情報を取得
				setSceneFileData(mdl.getHappningFileName());

			} else {
				//----------------------------------
				// 個人データ
				//----------------------------------
				// 日時
				startTimeBox.setDateTime(mdl.getStartDate());
				endTimeBox.setDateTime(mdl.getEndDate());

				// 概要
				overviewTextArea.setText(mdl.getOverviewText());

				// 出来事
				sceneTextArea.setText(mdl.getHappningText());

				// 編集できませんラベル
				editingLabel.setText("");
			}
		}
	}
}
