/*
 * Builds an editor page that rates a character on 28 desires, each with a slider from 1 to 5 and a
 * free-text note. initial builds the grid and assigns every slider and text area field, so it has
 * to run before setDirtyListener, load or save, because all three read those fields. load keeps
 * the given CharacterModel and copies its 28 slider values and 28 texts into the controls. save
 * writes the controls back into that same model object, so it needs load to have run first.
 * setDirtyListener connects each control's change to fireDirty from EditorPage, and createTextArea
 * links the text areas so Tab moves focus around a closed ring.
 */
package co.weldebex.editor.series.character;

import co.weldebex.dao.series.character.CharacterModel;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Slider;
import javafx.scene.control.TextArea;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;

import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;

/**
 * 欲求ビュー
 *
 */
public class CharacterGreedViewPage extends EditorPage {

	/** キャラクター */
	private CharacterModel characterModel;

	/** 獲得 */
	private Slider acquisitionSlider;

	/** 保存 */
	private Slider preserveSlider;

	/** 秩序 */
	private Slider orderSlider;

	/** 保持 */
	private Slider keepSlider;

	/** 構成 */
	private Slider makingSlider;

	/** 優越 */
	private Slider superioritySlider;

	/** 達成 */
	private Slider achievementSlider;

	/** 承認 */
	private Slider approvalSlider;

	/** 顕示 */
	private Slider displaySlider;

	/** 保身 */
	private Slider protectionSlider;

	/** 劣等感の回避 */
	private Slider inferioritySlider;

	/** 防御 */
	private Slider defenceSlider;

	/** 反発 */
	private Slider repulsionSlider;

	/** 支配 */
	private Slider controlSlider;

	/** 恭順 */
	private Slider submissionSlider;

	/** 模倣 */
	private Slider imitationSlider;

	/** 自律 */
	private Slider autonomousSlider;

	/** 対立 */
	private Slider allelismSlider;

	/** 攻撃 */
	private Slider aggressionSlider;

	/** 屈従 */
	private Slider subservienceSlider;

	/** 非難の回避 */
	private Slider reproachSlider;

	/** 親和 */
	private Slider affinitySlider;

	/** 拒絶 */
	private Slider rejectionSlider;

	/** 養護 */
	private Slider nursingSlider;

	/** 救援 */
	private Slider helpSlider;

	/** 遊戯 */
	private Slider amusementSlider;

	/** 求知 */
	private Slider knowledgeSlider;

	/** 解明 */
	private Slider elucidationSlider;

	/** スライダー設定（1～5、初期値3） */
	void createSlider(final Slider slider) {

		// The range is 1.0 to 5.0 and the start value is 3.0, the middle of that scale. This start
		// value only lasts until load overwrites it with the stored value for the character.
		slider.setMin(1.0);
		slider.setMax(5.0);
		slider.setValue(3.0);
		// Tick labels and marks show the five levels so the user can read the chosen level without
		// a separate number field.
		slider.setShowTickLabels(true);
		slider.setShowTickMarks(true);
		// With a major unit of 1.0 and no minor ticks, the only ticks are 1, 2, 3, 4 and 5.
		// snapToTicks makes a user drag end on the nearest of them, so releasing the thumb at 3.6
		// leaves the value at 4.0.
		slider.setSnapToTicks(true);
		slider.setMajorTickUnit(1.0);
		slider.setMinorTickCount(0);
		// A block increment of 1.0 makes each keyboard step move one whole level, for example from
		// 3.0 to 4.0, which matches the tick spacing.
		slider.setBlockIncrement(1.0);
	}

	/** 獲得 */
	private TextArea acquisitionTextArea;

	/** 保存 */
	private TextArea preserveTextArea;

	/** 秩序 */
	private TextArea orderTextArea;

	/** 保持 */
	private TextArea keepTextArea;

	/** 構成 */
	private TextArea makingTextArea;

	/** 優越 */
	private TextArea superiorityTextArea;

	/** 達成 */
	private TextArea achievementTextArea;

	/** 承認 */
	private TextArea approvalTextArea;

	/** 顕示 */
	private TextArea displayTextArea;

	/** 保身 */
	private TextArea protectionTextArea;

	/** 劣等感の回避 */
	private TextArea inferiorityTextArea;

	/** 防御 */
	private TextArea defenceTextArea;

	/** 反発 */
	private TextArea repulsionTextArea;

	/** 支配 */
	private TextArea controlTextArea;

	/** 恭順 */
	private TextArea submissionTextArea;

	/** 模倣 */
	private TextArea imitationTextArea;

	/** 自律 */
	private TextArea autonomousTextArea;

	/** 対立 */
	private TextArea allelismTextArea;

	/** 攻撃 */
	private TextArea aggressionTextArea;

	/** 屈従 */
	private TextArea subservienceTextArea;

	/** 非難の回避 */
	private TextArea reproachTextArea;

	/** 親和 */
	private TextArea affinityTextArea;

	/** 拒絶 */
	private TextArea rejectionTextArea;

	/** 養護 */
	private TextArea nursingTextArea;

	/** 救援 */
	private TextArea helpTextArea;

	/** 遊戯 */
	private TextArea amusementTextArea;

	/** 求知 */
	private TextArea knowledgeTextArea;

	/** 解明 */
	private TextArea elucidationTextArea;

	/**
	 * コンストラクタ
	 *
	 * @param window ウィンドウ
	 */
	public CharacterGreedViewPage(final IWindow window) {
		// Only passes the window to EditorPage. No controls exist yet, because every slider and
		// text area field is created inside initial.
		super(window);
	}

	/** タブキーで次のテキストエリアへフォーカスを移す */
	void createTextArea(final TextArea textArea, final TextArea nextTextArea) {

		// setOnKeyPressed sets a property, so any key-pressed handler installed earlier through
		// that property is replaced. Calling this again on the same area changes its successor
		// instead of adding a second one.
		textArea.setOnKeyPressed(
			(event) -> {
				// Only the key code is checked, not the modifiers. Shift+Tab and Ctrl+Tab
				// therefore also move focus forward to nextTextArea, never backward.
				if (event.getCode() == KeyCode.TAB) {
					// The focus change is queued with runLater, so it runs after the current key
					// event has finished dispatching instead of in the middle of it.
					Platform.runLater(
						() -> {
							nextTextArea.requestFocus();
						});

					// Consuming the event stops it from travelling further through the dispatch
					// chain, so the Tab press counts as handled by this handler.
					event.consume();
				}
			});
	}

	/**
	 * Returns a ScrollPane around a three-column GridPane. Row 0 holds the headers, and rows 1 to
	 * 28 each hold a label, a slider and a text area for one desire, in the same order as the
	 * fields. Every control field is assigned here, and setDirtyListener, load and save
	 * dereference those fields, so this method must run before any of them. A second call would
	 * replace every field with a fresh control that is not yet linked to any listener.
	 */
	@Override
	public Node initial() {

		// The ScrollPane, not the grid, is what this method returns, so the large grid can be
		// scrolled when the window is smaller than its preferred size.
		final ScrollPane scrollPane = new ScrollPane();

		// レイアウト
		final GridPane grid = new GridPane();
		{
			// The percent widths split each row into 25, 25 and 50. The label and slider columns
			// take a quarter of the width each, and the text column takes half.
			final ColumnConstraints column0 = new ColumnConstraints();
			column0.setPercentWidth(25.0);

			final ColumnConstraints column1 = new ColumnConstraints();
			column1.setPercentWidth(25.0);

			final ColumnConstraints column2 = new ColumnConstraints();
			column2.setPercentWidth(50.0);

			// The constraints are added in index order. The first applies to column 0 (labels),
			// the second to column 1 (sliders) and the third to column 2 (text areas).
			grid.getColumnConstraints().addAll(column0, column1, column2);

			// The grid is placed into the scroll pane here and then configured further. Because it
			// is the same object, the padding, size and gaps set below still take effect.
			scrollPane.setContent(grid);

			// 10 px of padding on every side keeps the labels and text areas away from the scroll
			// pane's edges.
			grid.setPadding(new Insets(10, 10, 10, 10));

			// The preferred size of 1150 by 770 px is the extent the scroll pane scrolls over.
			// When the viewport is smaller, the scroll bars reach the remaining part.
			grid.setPrefWidth(1150.0);
			grid.setPrefHeight(770.0);

			// A 10 px gap separates the three columns, and a 20 px gap separates each of the 29
			// rows (one header plus 28 desires).
			grid.setHgap(10.0);
			grid.setVgap(20.0);
		}

		// 項目
		{

			// Each header label sits inside a centered HBox, so the text is centered in its cell
			// rather than placed at the left edge.
			final HBox hbox = new HBox();
			hbox.setAlignment(Pos.CENTER);

			grid.add(hbox, 0, 0);

			// The header labels are not stored in fields. Nothing else in the class reads or
			// changes them.
			final Label label = new Label("項目");
			hbox.getChildren().add(label);
		}

		// レベル
		{

			final HBox hbox = new HBox();
			hbox.setAlignment(Pos.CENTER);

			grid.add(hbox, 1, 0);

			final Label label = new Label("レベル");
			hbox.getChildren().add(label);
		}

		// 特徴
		{

			final HBox hbox = new HBox();
			hbox.setAlignment(Pos.CENTER);

			grid.add(hbox, 2, 0);

			final Label label = new Label("特徴");
			hbox.getChildren().add(label);
		}

		// 獲得
		{
			// Every desire block follows the same pattern as this one: a wrapping description
			// label in column 0, a slider in column 1 and a text area in column 2, all on the row
			// of that desire. Rows run from 1 to 28 in field order, and that order must match the
			// Tab chain and the order used by load and save.
			final Label label = new Label("獲得：財物を得ようとする欲求");
			// Wrapping lets the long description fit the quarter-width column instead of being cut
			// short with an ellipsis.
			label.setWrapText(true);

			grid.add(label, 0, 1);

			// The field is assigned here, before createSlider and before setDirtyListener, because
			// both of them use it.
			this.acquisitionSlider = new Slider();
			grid.add(this.acquisitionSlider, 1, 1);

			// createSlider runs after grid.add. The order makes no difference, because it only
			// sets the range, the start value and the tick properties.
			this.createSlider(this.acquisitionSlider);

			// The text area is kept in a field so that load, save, setDirtyListener and the Tab
			// chain can reach it later.
			this.acquisitionTextArea = new TextArea();
			grid.add(this.acquisitionTextArea, 2, 1);

		}

		// 保存
		{
			final Label label = new Label("保存：財物を収集し、修理し、補完する欲求");
			label.setWrapText(true);

			grid.add(label, 0, 2);

			this.preserveSlider = new Slider();
			grid.add(this.preserveSlider, 1, 2);

			this.createSlider(this.preserveSlider);

			this.preserveTextArea = new TextArea();
			grid.add(this.preserveTextArea, 2, 2);
		}

		// 秩序
		{
			final Label label = new Label("秩序：整理整頓、系統化、片付けを行う欲求");
			label.setWrapText(true);

			grid.add(label, 0, 3);

			this.orderSlider = new Slider();
			grid.add(this.orderSlider, 1, 3);

			this.createSlider(this.orderSlider);

			this.orderTextArea = new TextArea();
			grid.add(this.orderTextArea, 2, 3);
		}

		// 保持
		{
			final Label label = new Label("保持：財物を持ち続ける、貯蔵する、消費を最小化する欲求");
			label.setWrapText(true);

			grid.add(label, 0, 4);

			this.keepSlider = new Slider();
			grid.add(this.keepSlider, 1, 4);

			this.createSlider(this.keepSlider);

			this.keepTextArea = new TextArea();
			grid.add(this.keepTextArea, 2, 4);
		}

		// 構成
		{
			final Label label = new Label("構成：組織化し、構築する欲求");
			label.setWrapText(true);

			grid.add(label, 0, 5);

			this.makingSlider = new Slider();
			grid.add(this.makingSlider, 1, 5);

			this.createSlider(this.makingSlider);

			this.makingTextArea = new TextArea();
			grid.add(this.makingTextArea, 2, 5);
		}

		// 優越
		{
			// The label calls this desire a blend of achievement and approval, but its slider and
			// text are stored on their own like every other row. No value is derived from rows 7
			// and 8.
			final Label label = new Label("優越：優位に立つ欲求。達成と承認の合成");
			label.setWrapText(true);

			grid.add(label, 0, 6);

			this.superioritySlider = new Slider();
			grid.add(this.superioritySlider, 1, 6);

			this.createSlider(this.superioritySlider);

			this.superiorityTextArea = new TextArea();
			grid.add(this.superiorityTextArea, 2, 6);
		}

		// 達成
		{
			final Label label = new Label("達成：困難を効果的・効率的・速やかに成し遂げる欲求");
			label.setWrapText(true);

			grid.add(label, 0, 7);

			this.achievementSlider = new Slider();
			grid.add(this.achievementSlider, 1, 7);

			this.createSlider(this.achievementSlider);

			this.achievementTextArea = new TextArea();
			grid.add(this.achievementTextArea, 2, 7);
		}

		// 承認
		{
			final Label label = new Label("承認：賞賛されたい、尊敬を得たい、社会的に認められたい欲求");
			label.setWrapText(true);

			grid.add(label, 0, 8);

			this.approvalSlider = new Slider();
			grid.add(this.approvalSlider, 1, 8);

			this.createSlider(this.approvalSlider);

			this.approvalTextArea = new TextArea();
			grid.add(this.approvalTextArea, 2, 8);
		}

		// 顕示
		{
			final Label label = new Label("顕示：自己演出・扇動を行う、はらはらさせる欲求");
			label.setWrapText(true);

			grid.add(label, 0, 9);

			this.displaySlider = new Slider();
			grid.add(this.displaySlider, 1, 9);

			this.createSlider(this.displaySlider);

			this.displayTextArea = new TextArea();
			grid.add(this.displayTextArea, 2, 9);

		}

		// 保身
		{
			final Label label = new Label("保身：社会的な評判・自尊心を維持する欲求");
			label.setWrapText(true);

			grid.add(label, 0, 10);

			this.protectionSlider = new Slider();
			grid.add(this.protectionSlider, 1, 10);

			this.createSlider(this.protectionSlider);

			this.protectionTextArea = new TextArea();
			grid.add(this.protectionTextArea, 2, 10);
		}

		// 劣等感の回避
		{
			final Label label = new Label("劣等感の回避：屈辱・嘲笑・非難を回避する欲求");
			label.setWrapText(true);

			grid.add(label, 0, 11);

			this.inferioritySlider = new Slider();
			grid.add(this.inferioritySlider, 1, 11);

			this.createSlider(this.inferioritySlider);

			this.inferiorityTextArea = new TextArea();
			grid.add(this.inferiorityTextArea, 2, 11);
		}

		// 防衛
		{
			final Label label = new Label("防衛：非難・軽視から自己を守る、また自己正当化を行う欲求");
			label.setWrapText(true);

			grid.add(label, 0, 12);

			this.defenceSlider = new Slider();
			grid.add(this.defenceSlider, 1, 12);

			this.createSlider(this.defenceSlider);

			this.defenceTextArea = new TextArea();
			grid.add(this.defenceTextArea, 2, 12);
		}

		// 反発
		{
			final Label label = new Label("反発：二度目の困難に対して再び努力し、克服・報復する欲求");
			label.setWrapText(true);

			grid.add(label, 0, 13);

			this.repulsionSlider = new Slider();
			grid.add(this.repulsionSlider, 1, 13);

			this.createSlider(this.repulsionSlider);

			this.repulsionTextArea = new TextArea();
			grid.add(this.repulsionTextArea, 2, 13);

		}

		// 支配
		{
			final Label label = new Label("支配：他人を統率する欲求");
			label.setWrapText(true);

			grid.add(label, 0, 14);

			this.controlSlider = new Slider();
			grid.add(this.controlSlider, 1, 14);

			this.createSlider(this.controlSlider);

			this.controlTextArea = new TextArea();
			grid.add(this.controlTextArea, 2, 14);

		}

		// 恭順
		{
			final Label label = new Label("恭順：進んで他人（優越な人間）に積極的に従う欲求");
			label.setWrapText(true);

			grid.add(label, 0, 15);

			this.submissionSlider = new Slider();
			grid.add(this.submissionSlider, 1, 15);

			this.createSlider(this.submissionSlider);

			this.submissionTextArea = new TextArea();
			grid.add(this.submissionTextArea, 2, 15);

		}

		// 模倣
		{
			final Label label = new Label("模倣：他人の行動やあり方を真似する欲求");
			label.setWrapText(true);

			grid.add(label, 0, 16);

			this.imitationSlider = new Slider();
			grid.add(this.imitationSlider, 1, 16);

			this.createSlider(this.imitationSlider);

			this.imitationTextArea = new TextArea();
			grid.add(this.imitationTextArea, 2, 16);
		}

		// 自律
		{
			final Label label = new Label("自律：他人の影響・支配に抵抗し、独立する欲求");
			label.setWrapText(true);

			grid.add(label, 0, 17);

			this.autonomousSlider = new Slider();
			grid.add(this.autonomousSlider, 1, 17);

			this.createSlider(this.autonomousSlider);

			this.autonomousTextArea = new TextArea();
			grid.add(this.autonomousTextArea, 2, 17);
		}

		// 対立
		{
			final Label label = new Label("対立：他人と異なる行動・反対の行動をとる欲求");
			label.setWrapText(true);

			grid.add(label, 0, 18);

			this.allelismSlider = new Slider();
			grid.add(this.allelismSlider, 1, 18);

			this.createSlider(this.allelismSlider);

			this.allelismTextArea = new TextArea();
			grid.add(this.allelismTextArea, 2, 18);

		}

		// 攻撃
		{
			final Label label = new Label("攻撃：他人に対して軽視・嘲笑・傷害・攻撃する欲求");
			label.setWrapText(true);

			grid.add(label, 0, 19);

			this.aggressionSlider = new Slider();
			grid.add(this.aggressionSlider, 1, 19);

			this.createSlider(this.aggressionSlider);

			this.aggressionTextArea = new TextArea();
			grid.add(this.aggressionTextArea, 2, 19);
		}

		// 屈従
		{
			final Label label = new Label("屈従：罪悪の承服・自己卑下の欲求");
			label.setWrapText(true);

			grid.add(label, 0, 20);

			this.subservienceSlider = new Slider();
			grid.add(this.subservienceSlider, 1, 20);

			this.createSlider(this.subservienceSlider);

			this.subservienceTextArea = new TextArea();
			grid.add(this.subservienceTextArea, 2, 20);

		}

		// 非難の回避
		{
			final Label label = new Label("非難の回避：処罰・非難を恐れて法・規範に進んで従う欲求");
			label.setWrapText(true);

			grid.add(label, 0, 21);

			this.reproachSlider = new Slider();
			grid.add(this.reproachSlider, 1, 21);

			this.createSlider(this.reproachSlider);

			this.reproachTextArea = new TextArea();
			grid.add(this.reproachTextArea, 2, 21);
		}

		// 親和
		{
			final Label label = new Label("親和：他人と仲良くなる欲求");
			label.setWrapText(true);

			grid.add(label, 0, 22);

			this.affinitySlider = new Slider();
			grid.add(this.affinitySlider, 1, 22);

			this.createSlider(this.affinitySlider);

			this.affinityTextArea = new TextArea();
			grid.add(this.affinityTextArea, 2, 22);

		}

		// 拒絶
		{
			final Label label = new Label("拒絶：他人を差別・無視・排斥する欲求");
			label.setWrapText(true);

			grid.add(label, 0, 23);

			this.rejectionSlider = new Slider();
			grid.add(this.rejectionSlider, 1, 23);

			this.createSlider(this.rejectionSlider);

			this.rejectionTextArea = new TextArea();
			grid.add(this.rejectionTextArea, 2, 23);

		}

		// 養護
		{
			final Label label = new Label("養護：他人を守り、助ける欲求");
			label.setWrapText(true);

			grid.add(label, 0, 24);

			this.nursingSlider = new Slider();
			grid.add(this.nursingSlider, 1, 24);

			this.createSlider(this.nursingSlider);

			this.nursingTextArea = new TextArea();
			grid.add(this.nursingTextArea, 2, 24);
		}

		// 救援
		{
			final Label label = new Label("救援：他人に同情を求め、依存する欲求");
			label.setWrapText(true);

			grid.add(label, 0, 25);

			this.helpSlider = new Slider();
			grid.add(this.helpSlider, 1, 25);

			this.createSlider(this.helpSlider);

			this.helpTextArea = new TextArea();
			grid.add(this.helpTextArea, 2, 25);
		}

		// 遊戯
		{
			final Label label = new Label("遊戯：娯楽などで楽しみ、緊張を解す欲求");
			label.setWrapText(true);

			grid.add(label, 0, 26);

			this.amusementSlider = new Slider();
			grid.add(this.amusementSlider, 1, 26);

			this.createSlider(this.amusementSlider);

			this.amusementTextArea = new TextArea();
			grid.add(this.amusementTextArea, 2, 26);
		}

		// 求知
		{
			final Label label = new Label("求知：好奇心を満たす欲求");
			label.setWrapText(true);

			grid.add(label, 0, 27);

			this.knowledgeSlider = new Slider();
			grid.add(this.knowledgeSlider, 1, 27);

			this.createSlider(this.knowledgeSlider);

			this.knowledgeTextArea = new TextArea();
			grid.add(this.knowledgeTextArea, 2, 27);
		}

		// 解明
		{
			final Label label = new Label("解明：事柄を解釈・説明・講釈する欲求");
			label.setWrapText(true);

			grid.add(label, 0, 28);

			this.elucidationSlider = new Slider();
			grid.add(this.elucidationSlider, 1, 28);

			this.createSlider(this.elucidationSlider);

			this.elucidationTextArea = new TextArea();
			// Row 28 is the last data row, which gives the grid 29 rows when the header is
			// counted.
			grid.add(this.elucidationTextArea, 2, 28);
		}

		// テキストエリアの連携
		{
			// Each call links one text area to the one in the next row, following row order from 1
			// to 28, so repeated Tab presses walk down the text column. All areas must already
			// exist, because the handler captures nextTextArea when it is created.
			this.createTextArea(this.acquisitionTextArea, this.preserveTextArea);
			this.createTextArea(this.preserveTextArea, this.orderTextArea);
			this.createTextArea(this.orderTextArea, this.keepTextArea);
			this.createTextArea(this.keepTextArea, this.makingTextArea);
			this.createTextArea(this.makingTextArea, this.superiorityTextArea);
			this.createTextArea(this.superiorityTextArea, this.achievementTextArea);
			this.createTextArea(this.achievementTextArea, this.approvalTextArea);

			this.createTextArea(this.approvalTextArea, this.displayTextArea);
			this.createTextArea(this.displayTextArea, this.protectionTextArea);
			this.createTextArea(this.protectionTextArea, this.inferiorityTextArea);
			this.createTextArea(this.inferiorityTextArea, this.defenceTextArea);
			this.createTextArea(this.defenceTextArea, this.repulsionTextArea);
			this.createTextArea(this.repulsionTextArea, this.controlTextArea);

			this.createTextArea(this.controlTextArea, this.submissionTextArea);
			this.createTextArea(this.submissionTextArea, this.imitationTextArea);
			this.createTextArea(this.imitationTextArea, this.autonomousTextArea);
			this.createTextArea(this.autonomousTextArea, this.allelismTextArea);
			this.createTextArea(this.allelismTextArea, this.aggressionTextArea);
			this.createTextArea(this.aggressionTextArea, this.subservienceTextArea);

			this.createTextArea(this.subservienceTextArea, this.reproachTextArea);
			this.createTextArea(this.reproachTextArea, this.affinityTextArea);
			this.createTextArea(this.affinityTextArea, this.rejectionTextArea);
			this.createTextArea(this.rejectionTextArea, this.nursingTextArea);
			this.createTextArea(this.nursingTextArea, this.helpTextArea);
			this.createTextArea(this.helpTextArea, this.amusementTextArea);

			this.createTextArea(this.amusementTextArea, this.knowledgeTextArea);
			this.createTextArea(this.knowledgeTextArea, this.elucidationTextArea);
			// The last link sends focus from row 28 back to row 1, closing a ring of 28 areas. Tab
			// from the bottom area wraps to the top, and Tab typed inside a text area never moves
			// focus to a slider.
			this.createTextArea(this.elucidationTextArea, this.acquisitionTextArea);

		}

		// The grid is already inside the scroll pane, so returning the scroll pane returns the
		// whole page.
		return scrollPane;
	}

	/**
	 * Adds one change listener to each of the 28 slider values and each of the 28 text properties,
	 * and every listener only calls fireDirty. It dereferences the fields created in initial, so
	 * initial must run first. Each call adds another full set of listeners, so calling it twice
	 * would make every change call fireDirty twice.
	 */
	@Override
	public void setDirtyListener() {

		// 獲得
		this.acquisitionSlider.valueProperty().addListener(
			(value, oldValue, newValue) -> {
				// Change listeners run only when the value actually changes. Setting a slider to
				// the level it already holds does not call fireDirty.
				this.fireDirty();
			});

		// 保存
		this.preserveSlider.valueProperty().addListener(
			(value, oldValue, newValue) -> {
				this.fireDirty();
			});

		// 秩序
		this.orderSlider.valueProperty().addListener(
			(value, oldValue, newValue) -> {
				this.fireDirty();
			});

		// 保持
		this.keepSlider.valueProperty().addListener(
			(value, oldValue, newValue) -> {
				this.fireDirty();
			});

		// 構成
		this.makingSlider.valueProperty().addListener(
			(value, oldValue, newValue) -> {
				this.fireDirty();
			});

		// 優越
		this.superioritySlider.valueProperty().addListener(
			(value, oldValue, newValue) -> {
				this.fireDirty();
			});

		// 達成
		this.achievementSlider.valueProperty().addListener(
			(value, oldValue, newValue) -> {
				this.fireDirty();
			});

		// 承認
		this.approvalSlider.valueProperty().addListener(
			(value, oldValue, newValue) -> {
				this.fireDirty();
			});

		// 顕示
		this.displaySlider.valueProperty().addListener(
			(value, oldValue, newValue) -> {
				this.fireDirty();
			});

		// 保身
		this.protectionSlider.valueProperty().addListener(
			(value, oldValue, newValue) -> {
				this.fireDirty();
			});

		// 劣等感の回避
		this.inferioritySlider.valueProperty().addListener(
			(value, oldValue, newValue) -> {
				this.fireDirty();
			});

		// 防衛
		this.defenceSlider.valueProperty().addListener(
			(value, oldValue, newValue) -> {
				this.fireDirty();
			});

		// 反発
		this.repulsionSlider.valueProperty().addListener(
			(value, oldValue, newValue) -> {
				this.fireDirty();
			});

		// 支配
		this.controlSlider.valueProperty().addListener(
			(value, oldValue, newValue) -> {
				this.fireDirty();
			});

		// 恭順
		this.submissionSlider.valueProperty().addListener(
			(value, oldValue, newValue) -> {
				this.fireDirty();
			});

		// 模倣
		this.imitationSlider.valueProperty().addListener(
			(value, oldValue, newValue) -> {
				this.fireDirty();
			});

		// 自律
		this.autonomousSlider.valueProperty().addListener(
			(value, oldValue, newValue) -> {
				this.fireDirty();
			});

		// 対立
		this.allelismSlider.valueProperty().addListener(
			(value, oldValue, newValue) -> {
				this.fireDirty();
			});

		// 攻撃
		this.aggressionSlider.valueProperty().addListener(
			(value, oldValue, newValue) -> {
				this.fireDirty();
			});

		// 屈従
		this.subservienceSlider.valueProperty().addListener(
			(value, oldValue, newValue) -> {
				this.fireDirty();
			});

		// 非難の回避
		this.reproachSlider.valueProperty().addListener(
			(value, oldValue, newValue) -> {
				this.fireDirty();
			});

		// 親和
		this.affinitySlider.valueProperty().addListener(
			(value, oldValue, newValue) -> {
				this.fireDirty();
			});

		// 拒絶
		this.rejectionSlider.valueProperty().addListener(
			(value, oldValue, newValue) -> {
				this.fireDirty();
			});

		// 養護
		this.nursingSlider.valueProperty().addListener(
			(value, oldValue, newValue) -> {
				this.fireDirty();
			});

		// 救援
		this.helpSlider.valueProperty().addListener(
			(value, oldValue, newValue) -> {
				this.fireDirty();
			});

		// 遊戯
		this.amusementSlider.valueProperty().addListener(
			(value, oldValue, newValue) -> {
				this.fireDirty();
			});

		// 求知
		this.knowledgeSlider.valueProperty().addListener(
			(value, oldValue, newValue) -> {
				this.fireDirty();
			});

		// 解明
		this.elucidationSlider.valueProperty().addListener(
			(value, oldValue, newValue) -> {
				// This is the last slider listener, for row 28. The listeners that follow watch
				// the text properties in the same row order.
				this.fireDirty();
			});

		// 獲得
		this.acquisitionTextArea.textProperty().addListener(
			(value, oldValue, newValue) -> {
				// Text listeners fire on every edit, one call per typed or deleted character. They
				// also fire when setText changes the content, for example during load.
				this.fireDirty();
			});

		// 保存
		this.preserveTextArea.textProperty().addListener(
			(value, oldValue, newValue) -> {
				this.fireDirty();
			});

		// 秩序
		this.orderTextArea.textProperty().addListener(
			(value, oldValue, newValue) -> {
				this.fireDirty();
			});

		// 保持
		this.keepTextArea.textProperty().addListener(
			(value, oldValue, newValue) -> {
				this.fireDirty();
			});

		// 構成
		this.makingTextArea.textProperty().addListener(
			(value, oldValue, newValue) -> {
				this.fireDirty();
			});

		// 優越
		this.superiorityTextArea.textProperty().addListener(
			(value, oldValue, newValue) -> {
				this.fireDirty();
			});

		// 達成
		this.achievementTextArea.textProperty().addListener(
			(value, oldValue, newValue) -> {
				this.fireDirty();
			});

		// 承認
		this.approvalTextArea.textProperty().addListener(
			(value, oldValue, newValue) -> {
				this.fireDirty();
			});

		// 顕示
		this.displayTextArea.textProperty().addListener(
			(value, oldValue, newValue) -> {
				this.fireDirty();
			});

		// 保身
		this.protectionTextArea.textProperty().addListener(
			(value, oldValue, newValue) -> {
				this.fireDirty();
			});

		// 劣等感の回避
		this.inferiorityTextArea.textProperty().addListener(
			(value, oldValue, newValue) -> {
				this.fireDirty();
			});

		// 防衛
		this.defenceTextArea.textProperty().addListener(
			(value, oldValue, newValue) -> {
				this.fireDirty();
			});

		// 反発
		this.repulsionTextArea.textProperty().addListener(
			(value, oldValue, newValue) -> {
				this.fireDirty();
			});

		// 支配
		this.controlTextArea.textProperty().addListener(
			(value, oldValue, newValue) -> {
				this.fireDirty();
			});

		// 恭順
		this.submissionTextArea.textProperty().addListener(
			(value, oldValue, newValue) -> {
				this.fireDirty();
			});

		// 模倣
		this.imitationTextArea.textProperty().addListener(
			(value, oldValue, newValue) -> {
				this.fireDirty();
			});

		// 自律
		this.autonomousTextArea.textProperty().addListener(
			(value, oldValue, newValue) -> {
				this.fireDirty();
			});

		// 対立
		this.allelismTextArea.textProperty().addListener(
			(value, oldValue, newValue) -> {
				this.fireDirty();
			});

		// 攻撃
		this.aggressionTextArea.textProperty().addListener(
			(value, oldValue, newValue) -> {
				this.fireDirty();
			});

		// 屈従
		this.subservienceTextArea.textProperty().addListener(
			(value, oldValue, newValue) -> {
				this.fireDirty();
			});

		// 非難の回避
		this.reproachTextArea.textProperty().addListener(
			(value, oldValue, newValue) -> {
				this.fireDirty();
			});

		// 親和
		this.affinityTextArea.textProperty().addListener(
			(value, oldValue, newValue) -> {
				this.fireDirty();
			});

		// 拒絶
		this.rejectionTextArea.textProperty().addListener(
			(value, oldValue, newValue) -> {
				this.fireDirty();
			});

		// 養護
		this.nursingTextArea.textProperty().addListener(
			(value, oldValue, newValue) -> {
				this.fireDirty();
			});

		// 救援
		this.helpTextArea.textProperty().addListener(
			(value, oldValue, newValue) -> {
				this.fireDirty();
			});

		// 遊戯
		this.amusementTextArea.textProperty().addListener(
			(value, oldValue, newValue) -> {
				this.fireDirty();
			});

		// 求知
		this.knowledgeTextArea.textProperty().addListener(
			(value, oldValue, newValue) -> {
				this.fireDirty();
			});

		// 解明
		this.elucidationTextArea.textProperty().addListener(
			(value, oldValue, newValue) -> {
				// This final text listener covers row 28, making 56 listeners in total, one for
				// each editable control.
				this.fireDirty();
			});

	}

	/**
	 * 読み込み
	 *
	 * @param characterModel キャラクター
	 */
	public void load(final CharacterModel characterModel) {

		// The copy below is wrapped between setEnable(false) and setEnable(true). The setValue and
		// setText calls change properties watched in setDirtyListener, so each value that differs
		// from the control's current one reaches fireDirty once those listeners are attached.
		this.setEnable(false);

		{
			// The model reference is stored, not copied, so save later writes into this same
			// object. save dereferences this field, so it needs at least one load first.
			this.characterModel = characterModel;

			// Sliders are filled first, in row order 1 to 28. Slider keeps its value between min
			// and max, so a stored 7.0 would show as 5.0, and save would write back 5.0. Snapping
			// applies to user interaction rather than to setValue, so a stored 3.5 stays 3.5.
			this.acquisitionSlider.setValue(characterModel.getAcquisitionSlider());
			this.preserveSlider.setValue(characterModel.getPreserveSlider());
			this.orderSlider.setValue(characterModel.getOrderSlider());
			this.keepSlider.setValue(characterModel.getKeepSlider());
			this.makingSlider.setValue(characterModel.getMakingSlider());
			this.superioritySlider.setValue(characterModel.getSuperioritySlider());
			this.achievementSlider.setValue(characterModel.getAchievementSlider());

			this.approvalSlider.setValue(characterModel.getApprovalSlider());
			this.displaySlider.setValue(characterModel.getDisplaySlider());
			this.protectionSlider.setValue(characterModel.getProtectionSlider());
			this.inferioritySlider.setValue(characterModel.getInferioritySlider());
			this.defenceSlider.setValue(characterModel.getDefenceSlider());
			this.repulsionSlider.setValue(characterModel.getRepulsionSlider());
			this.controlSlider.setValue(characterModel.getControlSlider());

			this.submissionSlider.setValue(characterModel.getSubmissionSlider());
			this.imitationSlider.setValue(characterModel.getImitationSlider());
			this.autonomousSlider.setValue(characterModel.getAutonomousSlider());
			this.allelismSlider.setValue(characterModel.getAllelismSlider());
			this.aggressionSlider.setValue(characterModel.getAggressionSlider());
			this.subservienceSlider.setValue(characterModel.getSubservienceSlider());

			this.reproachSlider.setValue(characterModel.getReproachSlider());
			this.affinitySlider.setValue(characterModel.getAffinitySlider());
			this.rejectionSlider.setValue(characterModel.getRejectionSlider());
			this.nursingSlider.setValue(characterModel.getNursingSlider());
			this.helpSlider.setValue(characterModel.getHelpSlider());
			this.amusementSlider.setValue(characterModel.getAmusementSlider());

			this.knowledgeSlider.setValue(characterModel.getKnowledgeSlider());
			this.elucidationSlider.setValue(characterModel.getElucidationSlider());

			// Texts are filled next, in the same row order. setText replaces the whole content of
			// each area.
			this.acquisitionTextArea.setText(characterModel.getAcquisitionTextArea());
			this.preserveTextArea.setText(characterModel.getPreserveTextArea());
			this.orderTextArea.setText(characterModel.getOrderTextArea());
			this.keepTextArea.setText(characterModel.getKeepTextArea());
			this.makingTextArea.setText(characterModel.getMakingTextArea());
			this.superiorityTextArea.setText(characterModel.getSuperiorityTextArea());
			this.achievementTextArea.setText(characterModel.getAchievementTextArea());

			this.approvalTextArea.setText(characterModel.getApprovalTextArea());
			this.displayTextArea.setText(characterModel.getDisplayTextArea());
			this.protectionTextArea.setText(characterModel.getProtectionTextArea());
			this.inferiorityTextArea.setText(characterModel.getInferiorityTextArea());
			this.defenceTextArea.setText(characterModel.getDefenceTextArea());
			this.repulsionTextArea.setText(characterModel.getRepulsionTextArea());
			this.controlTextArea.setText(characterModel.getControlTextArea());

			this.submissionTextArea.setText(characterModel.getSubmissionTextArea());
			this.imitationTextArea.setText(characterModel.getImitationTextArea());
			this.autonomousTextArea.setText(characterModel.getAutonomousTextArea());
			this.allelismTextArea.setText(characterModel.getAllelismTextArea());
			this.aggressionTextArea.setText(characterModel.getAggressionTextArea());
			this.subservienceTextArea.setText(characterModel.getSubservienceTextArea());

			this.reproachTextArea.setText(characterModel.getReproachTextArea());
			this.affinityTextArea.setText(characterModel.getAffinityTextArea());
			this.rejectionTextArea.setText(characterModel.getRejectionTextArea());
			this.nursingTextArea.setText(characterModel.getNursingTextArea());
			this.helpTextArea.setText(characterModel.getHelpTextArea());
			this.amusementTextArea.setText(characterModel.getAmusementTextArea());

			this.knowledgeTextArea.setText(characterModel.getKnowledgeTextArea());
			this.elucidationTextArea.setText(characterModel.getElucidationTextArea());
		}

		// Re-enabling comes only after all 56 controls hold the model's data.
		this.setEnable(true);
	}

	/**
	 * 保存
	 */
	public void save() {

		{
			// Each slider's current double is written back. After a user drag this is one of the
			// whole numbers 1 to 5, but a loaded value between ticks is written back unchanged.
			// This method calls neither fireDirty nor setEnable.
			this.characterModel.setAcquisitionSlider(this.acquisitionSlider.getValue());
			this.characterModel.setPreserveSlider(this.preserveSlider.getValue());
			this.characterModel.setOrderSlider(this.orderSlider.getValue());
			this.characterModel.setKeepSlider(this.keepSlider.getValue());
			this.characterModel.setMakingSlider(this.makingSlider.getValue());
			this.characterModel.setSuperioritySlider(this.superioritySlider.getValue());
			this.characterModel.setAchievementSlider(this.achievementSlider.getValue());

			this.characterModel.setApprovalSlider(this.approvalSlider.getValue());
			this.characterModel.setDisplaySlider(this.displaySlider.getValue());
			this.characterModel.setProtectionSlider(this.protectionSlider.getValue());
			this.characterModel.setInferioritySlider(this.inferioritySlider.getValue());
			this.characterModel.setDefenceSlider(this.defenceSlider.getValue());
			this.characterModel.setRepulsionSlider(this.repulsionSlider.getValue());
			this.characterModel.setControlSlider(this.controlSlider.getValue());

			this.characterModel.setSubmissionSlider(this.submissionSlider.getValue());
			this.characterModel.setImitationSlider(this.imitationSlider.getValue());
			this.characterModel.setAutonomousSlider(this.autonomousSlider.getValue());
			this.characterModel.setAllelismSlider(this.allelismSlider.getValue());
			this.characterModel.setAggressionSlider(this.aggressionSlider.getValue());
			this.characterModel.setSubservienceSlider(this.subservienceSlider.getValue());

			this.characterModel.setReproachSlider(this.reproachSlider.getValue());
			this.characterModel.setAffinitySlider(this.affinitySlider.getValue());
			this.characterModel.setRejectionSlider(this.rejectionSlider.getValue());
			this.characterModel.setNursingSlider(this.nursingSlider.getValue());
			this.characterModel.setHelpSlider(this.helpSlider.getValue());
			this.characterModel.setAmusementSlider(this.amusementSlider.getValue());

			this.characterModel.setKnowledgeSlider(this.knowledgeSlider.getValue());
			this.characterModel.setElucidationSlider(this.elucidationSlider.getValue());

			// The texts follow in the same row order that load reads them, so each setter pairs
			// with the control filled by the matching getter.
			this.characterModel.setAcquisitionTextArea(this.acquisitionTextArea.getText());
			this.characterModel.setPreserveTextArea(this.preserveTextArea.getText());
			this.characterModel.setOrderTextArea(this.orderTextArea.getText());
			this.characterModel.setKeepTextArea(this.keepTextArea.getText());
			this.characterModel.setMakingTextArea(this.makingTextArea.getText());
			this.characterModel.setSuperiorityTextArea(this.superiorityTextArea.getText());
			this.characterModel.setAchievementTextArea(this.achievementTextArea.getText());

			this.characterModel.setApprovalTextArea(this.approvalTextArea.getText());
			this.characterModel.setDisplayTextArea(this.displayTextArea.getText());
			this.characterModel.setProtectionTextArea(this.protectionTextArea.getText());
			this.characterModel.setInferiorityTextArea(this.inferiorityTextArea.getText());
			this.characterModel.setDefenceTextArea(this.defenceTextArea.getText());
			this.characterModel.setRepulsionTextArea(this.repulsionTextArea.getText());
			this.characterModel.setControlTextArea(this.controlTextArea.getText());

			this.characterModel.setSubmissionTextArea(this.submissionTextArea.getText());
			this.characterModel.setImitationTextArea(this.imitationTextArea.getText());
			this.characterModel.setAutonomousTextArea(this.autonomousTextArea.getText());
			this.characterModel.setAllelismTextArea(this.allelismTextArea
				.getText());
			this.characterModel.setAggressionTextArea(this.aggressionTextArea
				.getText());
			this.characterModel
				.setSubservienceTextArea(this.subservienceTextArea.getText());

			this.characterModel.setReproachTextArea(this.reproachTextArea.getText());
			this.characterModel.setAffinityTextArea(this.affinityTextArea.getText());
			this.characterModel.setRejectionTextArea(this.rejectionTextArea
				.getText());
			this.characterModel.setNursingTextArea(this.nursingTextArea.getText());
			this.characterModel.setHelpTextArea(this.helpTextArea.getText());
			this.characterModel.setAmusementTextArea(this.amusementTextArea
				.getText());

			this.characterModel.setKnowledgeTextArea(this.knowledgeTextArea
				.getText());
			// This last setter covers row 28. save only updates the model object in memory and
			// performs no file or other output itself.
			this.characterModel.setElucidationTextArea(this.elucidationTextArea
				.getText());
		}
	}

}
