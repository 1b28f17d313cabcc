/*
 * Builds a grid page for a scenario's overview: the scenario name, a link to a title plot file, a
 * fixed-height comment area and an HTML-or-text editor. initial() creates the controls and wires
 * the plot link's observer. setDirtyListener(), load() and save() rely on those controls, and
 * save() needs a prior load() for its model. load() shows the name passed to the constructor and
 * fills the comment, editor and plot link from the ScenarioModel. save() writes the comment, plot
 * file name, editor flag and editor text back.
 */
package co.weldebex.editor.scenario;

import co.weldebex.dao.scenario.ScenarioModel;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Region;

import utility.node.LinkModelNode.TitlePlotLinkNode;
import utility.node.common.HTML2TextEditor;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;

public class ScenarioOverViewPage extends EditorPage {

	// パラメータ
	private String seriesName;
	private String titleName;
	private String scenarioName;

	// モデル
	private ScenarioModel scenarioModel;

	// GUIコンポーネント
	private Label title_field;
	private TitlePlotLinkNode titlePlotLinkNode;
	private TextArea summaryTextArea;
	private HTML2TextEditor htmlEditor;

	/*******************************************************************
	 * コンストラクタ
	 *******************************************************************/
	public ScenarioOverViewPage(IWindow window, String seriesName, String titleName, String scenarioName) {
		super(window);
		this.seriesName = seriesName;
		this.titleName = titleName;
		this.scenarioName = scenarioName;
	}

	/*******************************************************************
	 * 初期化
	 *******************************************************************/
	@Override
	public Node initial() {
		ScrollPane scrollPane = new ScrollPane();
		GridPane grid = new GridPane();
		scrollPane.setContent(grid);
		grid.setPadding(new Insets(10, 10, 10, 10));
		grid.setPrefWidth(1150);
		grid.setPrefHeight(770);
		grid.setHgap(10);
		grid.setVgap(10);

		// ===== シナリオ ===== 詳細情報ヘッダ
		{
			grid.add(new Label("シナリオ："), 0, 0);
			title_field = new Label();
			grid.add(title_field, 1, 0);
			Region region = new Region();
			region.setPrefWidth(200.0);
			// A 200 px spacer across columns 2 to 4 of row 0. It gives the grid the extra columns
			// that the comment and overview cells span into.
			grid.add(region, 2, 0, 3, 1);
		}

		// ===== 作品プロット =====
		{
			grid.add(new Label("作品プロット："), 0, 1);
			titlePlotLinkNode = new TitlePlotLinkNode();
			// The link node is built from the series and title names supplied by dirtyListener,
			// not from this page's own fields. Its observer marks the page dirty each time it
			// notifies.
			grid.add(titlePlotLinkNode.create(dirtyListener.getSeriesName(), dirtyListener.getTitleName()), 1, 1);
			titlePlotLinkNode.addObserver(arg -> dirtyListener.fireDirty());
		}

		// ===== コメント =====
		{
			grid.add(new Label("コメント："), 0, 2);
			summaryTextArea = new TextArea();
			summaryTextArea.setWrapText(true);
			summaryTextArea.setPrefHeight(80);
			summaryTextArea.setMinHeight(80);
			summaryTextArea.setMaxHeight(80);
			// Equal pref, min and max heights pin the comment area at 80 px. It spans columns 1 to
			// 5 of row 2.
			grid.add(summaryTextArea, 1, 2, 5, 1);
		}

		// ===== 概要 =====
		{
			grid.add(new Label("概要："), 0, 3);
			// The editor receives dirtyListener here and registers its own listeners later, in
			// setDirtyListener().
			htmlEditor = new HTML2TextEditor(dirtyListener);
			grid.add(htmlEditor.getNode(), 1, 3, 5, 1);
		}

		return scrollPane;
	}

	/*******************************************************************
	 * ダーティリスナ設定
	 *******************************************************************/
	@Override
	public void setDirtyListener() {

		// タイトル
		title_field.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());

		// コメント
		summaryTextArea.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());

		// HTMLエディタ
		htmlEditor.setDirtyListener();

	}

	/*******************************************************************
	 * ファイルロード
	 *******************************************************************/
	public void load(ScenarioModel scenarioModel) {
		setEnable(false);
		this.scenarioModel = scenarioModel;

		// タイトル
		title_field.setText(scenarioName);

		// コメント
		summaryTextArea.setText(scenarioModel.getComment());

		// 概要
		try {
			// A failure here is printed and swallowed. load() then still sets the plot link and
			// re-enables the page.
			htmlEditor.load(scenarioModel.getHtmlFlag(), scenarioModel.getOverview());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 作品プロット
		titlePlotLinkNode.setFileName(scenarioModel.getTitlePlotFileName());

		setEnable(true);
	}

	/*******************************************************************
	 * ファイルセーブ
	 *******************************************************************/
	public void save() {
		scenarioModel.setComment(summaryTextArea.getText());
		scenarioModel.setTitlePlotFileName(titlePlotLinkNode.getFileName());
		// The flag is saved alongside the text, so a later load() hands the same pair back to
		// htmlEditor.load().
		scenarioModel.setHtmlFlag(htmlEditor.getFlag());
		scenarioModel.setOverview(htmlEditor.getText());
	}

	/*******************************************************************
	 * 作品プロットファイル参照
	 *******************************************************************/
	public String getMainPlotFileName() {
		// Reads the link node's current file name, which can differ from the model's value until
		// save() runs.
		return (titlePlotLinkNode.getFileName());
	}

}
