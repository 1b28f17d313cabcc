/*
 * Builds a JavaFX editor page for one title's theme and story type. initial() lays out two
 * sections inside a scroll pane. In the upper section, a ThemeLinkNode observer loads the chosen
 * theme through ThemeDAO and copies its four strings into read-only Text nodes. In the lower
 * section, a combo of the nineteen TPYE constants drives setCombo, which switches between a
 * three-field element pane and a free-text original pane and relabels the element rows.
 * setDirtyListener wires the text inputs to fireDirty and reads fields that initial() creates, so
 * initial() must run before it.
 */
package co.weldebex.editor.title;

import co.weldebex.constant.ResourceType;
import co.weldebex.dao.series.theme.ThemeDAO;
import co.weldebex.dao.series.theme.ThemeModel;
import co.weldebex.dao.title.TitleModel;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.Text;

import utility.node.LinkModelNode.ThemeLinkNode;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;
import utility.tooltip.TooltipBehavior;

/**
 * タイトルのテーマを編集するページである。
 *
 */
public class TitleThemePage extends EditorPage {

	/** シリーズ名 */
	private String seriesName;

	/** タイトル名 */
	private String titleName;

	/** タイトルモデル */
	private TitleModel titleModel;

	/** テーマリンクノード */
	private ThemeLinkNode themeLinkNode;

	/** テーマファイル名 */
	private String themeFileName;

	/** メインテーマのテキスト */
	private Text mainThemeText;

	/** メインテーマのメッセージのテキスト */
	private Text mainMessageText;

	/** アンチテーマのテキスト */
	private Text antiThemeText;

	/** アンチテーマのメッセージのテキスト */
	private Text antiMessageText;

	/** Type0 */
	public static final String TPYE0 = "オリジナル";

	/** Type1 */
	public static final String TPYE1 = "危ない！やつ（モンスター）に食われるな！";

	/** Type2 */
	public static final String TPYE2 = "欠如／偏りを持つ危険なモンスターと対峙する物語";

	/** Type3 */
	public static final String TPYE3 = "囚われた塔の中の危険なモンスターから脱出を試みる物語";

	/** Type4 */
	public static final String TPYE4 = "欠如／偏りを持った主人公が旅して成長する物語";

	/** Type5 */
	public static final String TPYE5 = "囚われている塔からの脱出を通して主人公が成長する物語";

	/** Type6 */
	public static final String TPYE6 = "理不尽な難題に直面、どうする？";

	/** Type7 */
	public static final String TPYE7 = "欠如／偏りを持っているがために発生する難題に直面する物語";

	/** Type8 */
	public static final String TPYE8 = "塔に囚われているがために発生する難題に直面する物語";

	/** Type9 */
	public static final String TPYE9 = "魔法を使って欠如／偏りを解決しようとする物語";

	/** Type10 */
	public static final String TPYE10 = "魔法を使って囚われている塔から脱出を試みる物語";

	/** Type11 */
	public static final String TPYE11 = "人生の問題に対して、欠如／偏りがために間違った方法で対応する物語";

	/** Type12 */
	public static final String TPYE12 = "人生の問題に対して、塔に囚われているがために間違った方法で対応する";

	/** Type13 */
	public static final String TPYE13 = "特別なパワーを使って、欠如／偏りを生んでいる難敵と対峙する物語";

	/** Type14 */
	public static final String TPYE14 = "特別なパワーを使って、囚われている塔を破壊／脱出／救出を試みる物語";

	/** Type15 */
	public static final String TPYE15 = "狂った集団に所属している人物が集団のために自らを犠牲にするか選択する物語";

	/** Type16 */
	public static final String TPYE16 = "不完全な主人公が、障害を乗り越えて片割れと結ばれるかどうかの物語";

	/** Type17 */
	public static final String TPYE17 = "あぶない賢者の欲望により起こった出来事を暴く物語";

	/** Type18 */
	public static final String TPYE18 = "古い秩序を打破し新しい秩序を作るために行動する物語";

	/** コンボ */
	private ComboBox<String> mainCombo;

	/** ストーリータイプテキスト */
	private Label storyTypeText;

	/** 要素ペイン */
	private VBox elementPane;

	/** 要素1ラベル */
	private Label elementLabel1;

	/** 要素2ラベル */
	private Label elementLabel2;

	/** 要素3ラベル */
	private Label elementLabel3;

	/** 要素1ツールチップ */
	private Tooltip elementTooltip1;

	/** 要素2ツールチップ */
	private Tooltip elementTooltip2;

	/** 要素3ツールチップ */
	private Tooltip elementTooltip3;

	/** 要素1フィールド */
	private TextField elementField1;

	/** 要素2フィールド */
	private TextField elementField2;

	/** 要素3フィールド */
	private TextField elementField3;

	/** オリジナルペイン */
	private VBox originalPane;

	/** オリジナルテキスト */
	private TextArea originalText;

	/**
	 * コンストラクタ
	 *
	 * @param window ウィンドウエディタ
	 * @param seriesName シリーズ名
	 * @param titleName タイトル名
	 */
	public TitleThemePage(IWindow window, String seriesName, String titleName) {
		// The window goes to EditorPage. The two names are only stored here; initial() later uses
		// seriesName to build the link node and to locate theme files.
		super(window);
		this.seriesName = seriesName;
		this.titleName = titleName;
	}

	/**
	 * 画面の初期化を行う
	 *   @see utility.node.editor.EditorPage#initial()
	 */
	@Override
	public Node initial() {
		// ルートペイン
		ScrollPane scrollPane = new ScrollPane();

		// コンテントペイン
		VBox contentPane = new VBox();
		// The VBox becomes the ScrollPane's content, so a window smaller than the preferred 1150
		// by 770 size gets scroll bars instead of clipping.
		scrollPane.setContent(contentPane);
		// Insets take top, right, bottom, left, so the content has 15 px on three sides and a
		// wider 30 px left margin.
		contentPane.setPadding(new Insets(15, 15, 15, 30));
		contentPane.setPrefWidth(1150);
		contentPane.setPrefHeight(770);
		contentPane.setSpacing(10);

		// テーマペイン
		VBox themePane = new VBox();
		// Double.MAX_VALUE asks the parent VBox for all available width for the theme block.
		themePane.setPrefWidth(Double.MAX_VALUE);
		themePane.setPadding(new Insets(10, 10, 10, 10));
		themePane.setSpacing(10);

			// テーマ行ペイン
			HBox themeRowPane = new HBox();
			themeRowPane.setAlignment(Pos.CENTER_LEFT);
			themeRowPane.setSpacing(10);

			// The fixed 65 px width keeps the link node starting at the same x position whatever
			// the label's rendered width.
			Label themeLabel = new Label("テーマ：");
			themeLabel.setPrefWidth(65);

			// The link node is built with the series name, so only resources of this series are
			// offered; the observer below is registered after create() returns.
			this.themeLinkNode = new ThemeLinkNode();
			Node linkNode = this.themeLinkNode.create(this.seriesName);

			// ノードにリスナを登録
			this.themeLinkNode.addObserver((arg) -> {
				// The observer is called with the selected resource. Only a THEME resource fills
				// the four texts; any other type clears them. Either way the page is then marked
				// dirty.
				if (arg.getResourceType() == ResourceType.THEME) {
					try {
						// メインテーマの情報を設定
						this.themeFileName = arg.getFileName();
						// The file name is stored before loading. If loadData throws,
						// themeFileName already names the new file while the four texts still show
						// the previous theme's values, because the catch only prints the stack
						// trace.
						ThemeModel themeModel = new ThemeDAO(this.seriesName, this.themeFileName).loadData();
						// The Text fields are read when the lambda runs, not when it is
						// registered. This works because they are created further down in this
						// method, before any selection can fire.
						this.mainThemeText.setText(themeModel.getMainTheme());
						this.mainMessageText.setText(themeModel.getMainMessage());
						this.antiThemeText.setText(themeModel.getAntiTheme());
						this.antiMessageText.setText(themeModel.getAntiMessage());
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// Empty strings, not null, are set so the rows stay in place with no text.
					this.mainThemeText.setText("");
					this.mainMessageText.setText("");
					this.antiThemeText.setText("");
					this.antiMessageText.setText("");
				}

				//　編集状態へ
				fireDirty();
			});

			themeRowPane.getChildren().addAll(themeLabel, linkNode);

			themePane.getChildren().add(themeRowPane);

			// メインテーマ行ペイン
			HBox mainThemeRowPane = new HBox();
			mainThemeRowPane.setAlignment(Pos.CENTER_LEFT);
			mainThemeRowPane.setSpacing(10);

			Label mainThemeLabel = new Label("メインテーマ：");

			// The Text wraps at 1000 px, so a long main theme breaks into lines inside the content
			// width instead of widening the row.
			this.mainThemeText = new Text();
			this.mainThemeText.setWrappingWidth(1000);

			mainThemeRowPane.getChildren().addAll(mainThemeLabel, this.mainThemeText);

			themePane.getChildren().add(mainThemeRowPane);

			// メインテーマメッセージ行ペイン
			HBox mainMessageRowPane = new HBox();
			mainMessageRowPane.setAlignment(Pos.CENTER_LEFT);
			mainMessageRowPane.setSpacing(10);

			Label mainMessageLabel = new Label("メインテーマのメッセージ：");

			// Message texts wrap at 950 px, 50 px narrower than the theme texts.
			this.mainMessageText = new Text();
			this.mainMessageText.setWrappingWidth(950);

			mainMessageRowPane.getChildren().addAll(mainMessageLabel, this.mainMessageText);

			themePane.getChildren().add(mainMessageRowPane);

			// アンチテーマ行ペイン
			HBox antiThemeRowPane = new HBox();
			antiThemeRowPane.setAlignment(Pos.CENTER_LEFT);
			antiThemeRowPane.setSpacing(10);

			Label antiThemeLabel = new Label("アンチテーマ：");

			// Same 1000 px wrapping as the main theme text.
			this.antiThemeText = new Text();
			this.antiThemeText.setWrappingWidth(1000);

			antiThemeRowPane.getChildren().addAll(antiThemeLabel, this.antiThemeText);

			themePane.getChildren().add(antiThemeRowPane);

			// アンチテーマメッセージ行ペイン
			HBox antiMessageRowPane = new HBox();
			antiMessageRowPane.setAlignment(Pos.CENTER_LEFT);
			antiMessageRowPane.setSpacing(10);

			Label antiMessageLabel = new Label("アンチテーマのメッセージ：");

			// Same 950 px wrapping as the main message text.
			this.antiMessageText = new Text();
			this.antiMessageText.setWrappingWidth(950);

			antiMessageRowPane.getChildren().addAll(antiMessageLabel, this.antiMessageText);

			themePane.getChildren().add(antiMessageRowPane);

		contentPane.getChildren().add(themePane);

		// ストーリータイプペイン
		TitledPane titledPane = new TitledPane();
		// A non-collapsible TitledPane keeps the story type section always expanded; the title
		// only acts as a heading.
		titledPane.setCollapsible(false);
		titledPane.setText("ストーリータイプ");
		titledPane.setFont(new Font(18));

			VBox storyTypePane = new VBox();
			storyTypePane.setPadding(new Insets(5, 10, 5, 10));
			storyTypePane.setSpacing(10);

				HBox storyTypeRowPane = new HBox();
				storyTypeRowPane.setSpacing(10);

				storyTypePane.getChildren().add(storyTypeRowPane);

					Label storyTypeLabel = new Label("ストーリータイプ：");
					storyTypeRowPane.getChildren().add(storyTypeLabel);

					// The list order sets the combo order, TPYE0 first. Each entry must also have
					// a matching case in setCombo, or choosing it changes nothing below the combo.
					ObservableList<String> storyTypeItems = FXCollections.observableArrayList(
							TPYE0,		TPYE1,		TPYE2,		TPYE3,
							TPYE4,		TPYE5,		TPYE6,		TPYE7,
							TPYE8,		TPYE9,		TPYE10,		TPYE11,
							TPYE12,		TPYE13,		TPYE14,		TPYE15,
							TPYE16,		TPYE17,		TPYE18
						);

					this.mainCombo = new ComboBox<String>(storyTypeItems);
					storyTypeRowPane.getChildren().add(this.mainCombo);

					// イベントを生成
					this.mainCombo.setOnAction((e) -> {
						fireDirty();
						this.setCombo(this.mainCombo.getValue().toString());
					});

				// Empty until a type is chosen; setCombo fills it with the type's description, and
				// the line breaks in those strings show as wrapped lines.
				this.storyTypeText = new Label();
				this.storyTypeText.setWrapText(true);
				storyTypePane.getChildren().add(this.storyTypeText);

				this.elementPane = new VBox();
				// Unmanaged and invisible means the element pane takes no layout space until
				// setCombo shows it. Turning only visibility off would leave an empty gap.
				this.elementPane.setManaged(false);
				this.elementPane.setVisible(false);
				storyTypePane.setSpacing(10);

				storyTypePane.getChildren().add(this.elementPane);

					//要素ロー
					HBox elementRow1 = new HBox();
					// Each element row is a label, which gets its text and tooltip from setCombo,
					// next to a TextField for the user's answer.
					elementRow1.setSpacing(10);
					this.elementPane.getChildren().add(elementRow1);

						this.elementLabel1 = new Label();
						this.elementLabel1.setWrapText(true);
						elementRow1.getChildren().add(this.elementLabel1);

							// The label and its empty Tooltip are handed to a TooltipBehavior. The
							// tooltip text is set later by setCombo, so it has no text until a
							// type is chosen.
							TooltipBehavior tooltipBehavior1 = new TooltipBehavior();

							this.elementTooltip1 = new Tooltip();
							tooltipBehavior1.install(this.elementLabel1, this.elementTooltip1);

						// The three element fields are shared by every numbered type. Switching
						// types relabels them but keeps whatever text they already hold.
						this.elementField1 = new TextField();
						elementRow1.getChildren().add(this.elementField1);

					//要素ロー2
					HBox elementRow2 = new HBox();
					elementRow2.setSpacing(10);
					this.elementPane.getChildren().add(elementRow2);

						this.elementLabel2 = new Label();
						this.elementLabel2.setWrapText(true);
						elementRow2.getChildren().add(this.elementLabel2);

						// Same tooltip wiring as row 1, for the second element label.
						TooltipBehavior tooltipBehavior2 = new TooltipBehavior();

						this.elementTooltip2 = new Tooltip();
						tooltipBehavior2.install(this.elementLabel2, this.elementTooltip2);

						this.elementField2 = new TextField();
						elementRow2.getChildren().add(this.elementField2);

					//要素ロー3
					HBox elementRow3 = new HBox();
					elementRow3.setSpacing(10);
					this.elementPane.getChildren().add(elementRow3);

						this.elementLabel3 = new Label();
						this.elementLabel3.setWrapText(true);
						elementRow3.getChildren().add(this.elementLabel3);

						// Same tooltip wiring as row 1, for the third element label.
						TooltipBehavior tooltipBehavior3 = new TooltipBehavior();
						this.elementTooltip3 = new Tooltip();
						tooltipBehavior3.install(this.elementLabel3, this.elementTooltip3);

						this.elementField3 = new TextField();
						elementRow3.getChildren().add(this.elementField3);

				// オリジナルペイン
				this.originalPane = new VBox();
				// Hidden and unmanaged like the element pane. Before any choice, both panes are
				// hidden, so only the combo and the empty description show.
				this.originalPane.setManaged(false);
				this.originalPane.setVisible(false);
				storyTypePane.setSpacing(10);

				storyTypePane.getChildren().add(this.originalPane);

					// タイトルラベル
					Label originalLabel = new Label("どのようなものがたりですか？");
					// This prompt is fixed. Unlike the element labels, it does not change with the
					// chosen type.
					this.originalPane.getChildren().add(originalLabel);

					// オリジナルテキスト
					this.originalText = new TextArea();
					// The free-text answer used when TPYE0 is chosen; setDirtyListener marks the
					// page dirty on each change to it.
					this.originalPane.getChildren().add(this.originalText);

			titledPane.setContent(storyTypePane);

		contentPane.getChildren().add(titledPane);

		// The ScrollPane is the root node handed back to the editor framework.
		return scrollPane;
	}

	/**
	 * コンボにセットする
	 *
	 * @param value コンボの値
	 */
	private void setCombo(String value) {
		// A Java String switch compares with equals, and the case labels must be compile-time
		// constants, which the static final TPYE fields are. A value equal to none of them matches
		// no case and leaves the page as it was.
		switch (value) {
		// TPYE0 is the only case that shows the original pane and hides the element pane. Every
		// other case does the reverse, so the two panes are never both visible after a selection.
		case TPYE0:
			// 要素ペインを非表示とする
			this.elementPane.setManaged(false);
			this.elementPane.setVisible(false);
			this.originalPane.setManaged(true);
			this.originalPane.setVisible(true);

			// ストーリータイプの説明文
			this.storyTypeText.setText("タイプに当てはまらない物語");

			break;

		// Each numbered case repeats the same four visibility calls, then sets the description,
		// three labels and three tooltips. For example, TPYE1 labels the rows モンスター：, 家：, 罪：.
		case TPYE1:
			// 要素ペインを表示とする
			this.elementPane.setManaged(true);
			this.elementPane.setVisible(true);
			this.originalPane.setManaged(false);
			this.originalPane.setVisible(false);

			// ストーリータイプの説明文
			this.storyTypeText.setText("人間の貪欲さ（金銭／物欲）によりモンスターが生まれる\nモンスターは罪を犯した奴に復讐しようとし、罪に気づいた人間は大目に見る");

			// 要素1
			this.elementLabel1.setText("モンスター：");
			this.elementTooltip1.setText("主人公達を脅かす超自然的パワー、その本質は悪");

			// 要素2
			this.elementLabel2.setText("家：");
			this.elementTooltip2.setText("閉ざされた空間");

			// 要素3
			this.elementLabel3.setText("罪：");
			this.elementTooltip3.setText("誰かが家にモンスターを連れてきた罪を負っている");

			break;

		// TPYE1 to TPYE3 share one description and the first and third elements; only element 2
		// differs: 家：, 欠如／偏り：, 囚われた塔：.
		case TPYE2:
			// 要素ペインを表示とする
			this.elementPane.setManaged(true);
			this.elementPane.setVisible(true);
			this.originalPane.setManaged(false);
			this.originalPane.setVisible(false);

			// ストーリータイプの説明文
			this.storyTypeText.setText("人間の貪欲さ（金銭／物欲）によりモンスターが生まれる\nモンスターは罪を犯した奴に復讐しようとし、罪に気づいた人間は大目に見る");

			// 要素1
			this.elementLabel1.setText("モンスター：");
			this.elementTooltip1.setText("主人公達を脅かす超自然的パワー、その本質は悪");

			// 要素2
			this.elementLabel2.setText("欠如／偏り：");
			this.elementTooltip2.setText("モンスターが持つ欠如／偏り");

			// 要素3
			this.elementLabel3.setText("罪：");
			this.elementTooltip3.setText("誰かが家にモンスターを連れてきた罪を負っている");

			break;

		case TPYE3:
			// 要素ペインを表示とする
			this.elementPane.setManaged(true);
			this.elementPane.setVisible(true);
			this.originalPane.setManaged(false);
			this.originalPane.setVisible(false);

			// ストーリータイプの説明文
			this.storyTypeText.setText("人間の貪欲さ（金銭／物欲）によりモンスターが生まれる\nモンスターは罪を犯した奴に復讐しようとし、罪に気づいた人間は大目に見る");

			// 要素1
			this.elementLabel1.setText("モンスター：");
			this.elementTooltip1.setText("主人公達を脅かす超自然的パワー、その本質は悪");

			// 要素2
			this.elementLabel2.setText("囚われた塔：");
			this.elementTooltip2.setText("モンスターが持つ執着");

			// 要素3
			this.elementLabel3.setText("罪：");
			this.elementTooltip3.setText("誰かが家にモンスターを連れてきた罪を負っている");

			break;

		// TPYE4 and TPYE5 differ in element 1 and the reward tooltip; both use 道： for element 2.
		case TPYE4:
			// 要素ペインを表示とする
			this.elementPane.setManaged(true);
			this.elementPane.setVisible(true);
			this.originalPane.setManaged(false);
			this.originalPane.setVisible(false);

			// ストーリータイプの説明文
			this.storyTypeText.setText("主人公が旅の途中で人々と出会い、いろいろな経験をすることで成長する物語\n旅は肉体的でも精神的でも構わない");

			// 要素1
			this.elementLabel1.setText("欠如／偏り：");
			this.elementTooltip1.setText("主人公が持つ欠如／偏り");

			// 要素2
			this.elementLabel2.setText("道：");
			this.elementTooltip2.setText("成長の軌跡");

			// 要素3
			this.elementLabel3.setText("報酬：");
			this.elementTooltip3.setText("主人公が旅立つ目的となる");

			break;

		case TPYE5:
			// 要素ペインを表示とする
			this.elementPane.setManaged(true);
			this.elementPane.setVisible(true);
			this.originalPane.setManaged(false);
			this.originalPane.setVisible(false);

			// ストーリータイプの説明文
			this.storyTypeText.setText("何かに囚われている主人公が脱出する途中で人々と出会い、いろいろな経験をすることで成長する物語\n旅は肉体的でも精神的でも構わない");

			// 要素1
			this.elementLabel1.setText("囚われた塔：");
			this.elementTooltip1.setText("主人公を肉体的／精神的に捕まえている何か");

			// 要素2
			this.elementLabel2.setText("道：");
			this.elementTooltip2.setText("成長の軌跡");

			// 要素3
			this.elementLabel3.setText("報酬：");
			this.elementTooltip3.setText("主人公が脱出する目的となる");

			break;

		// TPYE6 to TPYE8 share the description and elements 2 and 3. Only the protagonist label in
		// element 1 changes.
		case TPYE6:
			// 要素ペインを表示とする
			this.elementPane.setManaged(true);
			this.elementPane.setVisible(true);
			this.originalPane.setManaged(false);
			this.originalPane.setVisible(false);

			// ストーリータイプの説明文
			this.storyTypeText.setText("どこにでもいそうな奴が、とんでもない状況に巻き込まれる物語");

			// 要素1
			this.elementLabel1.setText("平凡な主人公：");
			this.elementTooltip1.setText("できるだけ凡人が良い");

			// 要素2
			this.elementLabel2.setText("突然の出来事：");
			this.elementTooltip2.setText("突発的に発生");

			// 要素3
			this.elementLabel3.setText("生か死か：");
			this.elementTooltip3.setText("大問題が良い。生か死を賭けるほどの問題");

			break;

		case TPYE7:
			// 要素ペインを表示とする
			this.elementPane.setManaged(true);
			this.elementPane.setVisible(true);
			this.originalPane.setManaged(false);
			this.originalPane.setVisible(false);

			// ストーリータイプの説明文
			this.storyTypeText.setText("どこにでもいそうな奴が、とんでもない状況に巻き込まれる物語");

			// 要素1
			this.elementLabel1.setText("欠如／偏りを持つ主人公：");
			this.elementTooltip1.setText("何かが欠如したり偏ったりしている主人公");

			// 要素2
			this.elementLabel2.setText("突然の出来事：");
			this.elementTooltip2.setText("突発的に発生");

			// 要素3
			this.elementLabel3.setText("生か死か：");
			this.elementTooltip3.setText("大問題が良い。生か死を賭けるほどの問題");

			break;

		case TPYE8:
			// 要素ペインを表示とする
			this.elementPane.setManaged(true);
			this.elementPane.setVisible(true);
			this.originalPane.setManaged(false);
			this.originalPane.setVisible(false);

			// ストーリータイプの説明文
			this.storyTypeText.setText("どこにでもいそうな奴が、とんでもない状況に巻き込まれる物語");

			// 要素1
			this.elementLabel1.setText("囚われた塔の主人公：");
			this.elementTooltip1.setText("何かに執着している主人公");

			// 要素2
			this.elementLabel2.setText("突然の出来事：");
			this.elementTooltip2.setText("突発的に発生");

			// 要素3
			this.elementLabel3.setText("生か死か：");
			this.elementTooltip3.setText("大問題が良い。生か死を賭けるほどの問題");

			break;

		// TPYE9 and TPYE10 differ only in element 1's label and tooltip.
		case TPYE9:
			// 要素ペインを表示とする
			this.elementPane.setManaged(true);
			this.elementPane.setVisible(true);
			this.originalPane.setManaged(false);
			this.originalPane.setVisible(false);

			// ストーリータイプの説明文
			this.storyTypeText.setText("魔法によって成功を収めるが、成功し続けると鼻についてくるので、最終的には普通の人間に戻る物語");

			// 要素1
			this.elementLabel1.setText("欠如／偏りから発する願い：");
			this.elementTooltip1.setText("どれだけ説得力があるか。主人公が持つ欠如や偏りから間違った方向に願う");

			// 要素2
			this.elementLabel2.setText("魔力：");
			this.elementTooltip2.setText("制限（ルール）がなくてはならない");

			// 要素3
			this.elementLabel3.setText("教訓：");
			this.elementTooltip3.setText("主人公が物語の最初にもっていたものこそ、ずっと求めていたものだったと気づくこと");

			break;

		case TPYE10:
			// 要素ペインを表示とする
			this.elementPane.setManaged(true);
			this.elementPane.setVisible(true);
			this.originalPane.setManaged(false);
			this.originalPane.setVisible(false);

			// ストーリータイプの説明文
			this.storyTypeText.setText("魔法によって成功を収めるが、成功し続けると鼻についてくるので、最終的には普通の人間に戻る物語");

			// 要素1
			this.elementLabel1.setText("囚われた塔から発する願い：");
			this.elementTooltip1.setText("どれだけ説得力があるか。主人公が持つ執着から間違った方向に願う");

			// 要素2
			this.elementLabel2.setText("魔力：");
			this.elementTooltip2.setText("制限（ルール）がなくてはならない");

			// 要素3
			this.elementLabel3.setText("教訓：");
			this.elementTooltip3.setText("主人公が物語の最初にもっていたものこそ、ずっと求めていたものだったと気づくこと");

			break;

		// TPYE11 and TPYE12 differ only in element 3's label and tooltip.
		case TPYE11:
			// 要素ペインを表示とする
			this.elementPane.setManaged(true);
			this.elementPane.setVisible(true);
			this.originalPane.setManaged(false);
			this.originalPane.setVisible(false);

			// ストーリータイプの説明文
			this.storyTypeText.setText("問題が主人公に忍び寄り、主人公はその正体に徐々に気づき、人生というものを受け入れる物語");

			// 要素1
			this.elementLabel1.setText("人生の問題：");
			this.elementTooltip1.setText("思春期から中年、死に至るまで、人生に起こりうる問題");

			// 要素2
			this.elementLabel2.setText("間違った方法：");
			this.elementTooltip2.setText("不可避なことを無意識に避けているだけ");

			// 要素3
			this.elementLabel3.setText("欠如／偏りの受容：");
			this.elementTooltip3.setText("欠如や偏りの受容。周囲の世界ではなく自分が変わらなくてはならないことに気づく");

			break;


		case TPYE12:
			// 要素ペインを表示とする
			this.elementPane.setManaged(true);
			this.elementPane.setVisible(true);
			this.originalPane.setManaged(false);
			this.originalPane.setVisible(false);

			// ストーリータイプの説明文
			this.storyTypeText.setText("問題が主人公に忍び寄り、主人公はその正体に徐々に気づき、人生というものを受け入れる物語");

			// 要素1
			this.elementLabel1.setText("人生の問題：");
			this.elementTooltip1.setText("思春期から中年、死に至るまで、人生に起こりうる問題");

			// 要素2
			this.elementLabel2.setText("間違った方法：");
			this.elementTooltip2.setText("不可避なことを無意識に避けているだけ");

			// 要素3
			this.elementLabel3.setText("囚われた塔の受容：");
			this.elementTooltip3.setText("執着の受容。周囲の世界ではなく自分が変わらなくてはならないことに気づく");

			break;

		// TPYE13 and TPYE14 differ only in element 3's label and tooltip.
		case TPYE13:
			// 要素ペインを表示とする
			this.elementPane.setManaged(true);
			this.elementPane.setVisible(true);
			this.originalPane.setManaged(false);
			this.originalPane.setVisible(false);

			// ストーリータイプの説明文
			this.storyTypeText.setText("ヒーローは楽じゃない。本当に苦しい。それなのにヒーローは自分よりも社会のために努力する物語");

			// 要素1
			this.elementLabel1.setText("特別なパワー：");
			this.elementTooltip1.setText("主人公を人間以上の存在にする力");

			// 要素2
			this.elementLabel2.setText("宿敵：");
			this.elementTooltip2.setText("宿敵はヒーローよりちょっぴり強い");

			// 要素3
			this.elementLabel3.setText("欠如／偏りの呪い：");
			this.elementTooltip3.setText("ヒーローであることの代償。主人公は欠如／偏りを克服するか、屈服するか");

			break;


		case TPYE14:
			// 要素ペインを表示とする
			this.elementPane.setManaged(true);
			this.elementPane.setVisible(true);
			this.originalPane.setManaged(false);
			this.originalPane.setVisible(false);

			// ストーリータイプの説明文
			this.storyTypeText.setText("ヒーローは楽じゃない。本当に苦しい。それなのにヒーローは自分よりも社会のために努力する物語");

			// 要素1
			this.elementLabel1.setText("特別なパワー：");
			this.elementTooltip1.setText("主人公を人間以上の存在にする力");

			// 要素2
			this.elementLabel2.setText("宿敵：");
			this.elementTooltip2.setText("宿敵はヒーローよりちょっぴり強い");

			// 要素3
			this.elementLabel3.setText("囚われた塔の呪い：");
			this.elementTooltip3.setText("ヒーローであることの代償。主人公は執着を克服するか、屈服するか");

			break;

		// From TPYE15 on, each type has its own description and three elements, with no shared
		// text.
		case TPYE15:
			// 要素ペインを表示とする
			this.elementPane.setManaged(true);
			this.elementPane.setVisible(true);
			this.originalPane.setManaged(false);
			this.originalPane.setVisible(false);

			// ストーリータイプの説明文
			this.storyTypeText.setText("個人より集団を優先することの是非。集団のために自分や少数を犠牲にするか？集団から去り集団と戦うか？の物語");

			// 要素1
			this.elementLabel1.setText("狂ったグループ：");
			this.elementTooltip1.setText("独自のルール、道徳律、忠誠心、など結束させている狂気がある組織や体制");

			// 要素2
			this.elementLabel2.setText("選択：");
			this.elementTooltip2.setText("登場人物たちの選択。グループにとどまるのか？去るのか？");

			// 要素3
			this.elementLabel3.setText("犠牲：");
			this.elementTooltip3.setText("決断が影響を及ぼす。最終的に、組織への恭順、組織の立て直し、主人公の死（心の死）のどれかになる");

			break;

		case TPYE16:
			// 要素ペインを表示とする
			this.elementPane.setManaged(true);
			this.elementPane.setVisible(true);
			this.originalPane.setManaged(false);
			this.originalPane.setVisible(false);

			// ストーリータイプの説明文
			this.storyTypeText.setText("こいつがいなきゃダメ。二人そろって初めて１つの完結した存在になる物語");

			// 要素1
			this.elementLabel1.setText("不完全な主人公：");
			this.elementTooltip1.setText("肉体的、道徳的、精神的に何かが欠けている。主人公と片割れは完全になるために他者を必要とする");

			// 要素2
			this.elementLabel2.setText("片割れ：");
			this.elementTooltip2.setText("完成をもたらす相方");

			// 要素3
			this.elementLabel3.setText("複雑な事情：");
			this.elementTooltip3.setText("主人公と片割れを別けている理由。ばかげていることも多い");

			break;


		case TPYE17:
			// 要素ペインを表示とする
			this.elementPane.setManaged(true);
			this.elementPane.setVisible(true);
			this.originalPane.setManaged(false);
			this.originalPane.setVisible(false);

			// ストーリータイプの説明文
			this.storyTypeText.setText("人間の心の中には邪悪なものがある。貪欲さが高じれば殺人が起きる。まさに目に見えない邪悪なものを暴く物語");

			// 要素1
			this.elementLabel1.setText("探偵：");
			this.elementTooltip1.setText("手がかりを見つけては我々に示す。なぜやったのか？を暴く");

			// 要素2
			this.elementLabel2.setText("あぶない賢者の欲望：");
			this.elementTooltip2.setText("なぜやったのか？主人公を引き付けてやまない");

			// 要素3
			this.elementLabel3.setText("暗雲：");
			this.elementTooltip3.setText("主人公は深入りしすぎいつの間にか犯罪の一部を担っていることがある");

			break;

		case TPYE18:
			// 要素ペインを表示とする
			this.elementPane.setManaged(true);
			this.elementPane.setVisible(true);
			this.originalPane.setManaged(false);
			this.originalPane.setVisible(false);

			// ストーリータイプの説明文
			this.storyTypeText.setText("古い秩序になじめない他者からバカにされている異端児が、大きくて権力の悪者、体制や組織をやっつける物語");

			// 要素1
			this.elementLabel1.setText("異端児：");
			this.elementTooltip1.setText("古い秩序になじめない、最初は軽んじられていなくてはならない");

			// 要素2
			this.elementLabel2.setText("古い秩序／権威：");
			this.elementTooltip2.setText("権威の側の伝統、偏狭な考え方、変化の必要性への無知");

			// 要素3
			this.elementLabel3.setText("変質：");
			this.elementTooltip3.setText("そこになじめと言われるが、結局は主人公が持ってきたものこそが本当に価値があるのだと気づかされる");

			break;

		}
	}


	/**
	 * 編集状態の検知を行うリスナーを登録する
	 *   @see utility.node.editor.EditorPage#setDirtyListener()
	 */
	@Override
	public void setDirtyListener() {
		// 要素フィールドのリスナー
		this.elementField1.textProperty().addListener((observable, oldValue, newValue) -> {
			// The text property listener fires on every change, including setText calls from code
			// as well as typing, and each change marks the page dirty.
			fireDirty();
		});

		// Same dirty marking for the second element field.
		this.elementField2.textProperty().addListener((observable, oldValue, newValue) -> {
			fireDirty();
		});

		// Same dirty marking for the third element field.
		this.elementField3.textProperty().addListener((observable, oldValue, newValue) -> {
			fireDirty();
		});

		// オリジナルテキストのリスナー
		this.originalText.textProperty().addListener((observable, oldValue, newValue) -> {
			// Edits in the original pane's TextArea mark the page dirty the same way, whether or
			// not TPYE0 is currently shown.
			fireDirty();
		});
	}


	/**
	 * 情報の読込を行う。
	 */
	public void load(TitleModel titleModel) {
		// 編集不可とする
		this.setEnable(false);

		// 編集可能とする
		this.setEnable(true);
	}

	/**
	 * 情報の保存を行う。
	 */
	public void save() {

	}
}
