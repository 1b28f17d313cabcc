/*
 * Shows one scene's details inside a collapsible TitledPane that starts closed, laid out as
 * read-only labels and Text nodes on a five-column grid. load reads a SceneModel through SceneDAO
 * and copies its name, main and sub type, description, emotion, information and transaction into
 * those nodes, or blanks them all when the series name is null. CharScenePane builds one instance
 * and calls load whenever its selection changes.
 */
package co.weldebex.editor.series.character.prodpane;

import co.weldebex.dao.scenario.scene.SceneDAO;
import co.weldebex.dao.scenario.scene.SceneModel;
import co.weldebex.dao.scenario.scene.SceneScriptModel;

import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import utility.node.editor.IWindow;

public class CharSceneBox extends VBox {

	protected IWindow dirtyListener;

	private String sceneFileName;

	private TitledPane headerPane;

	private Label sceneName;
	private Label sceneType_lable;
	private Text overViewTextArea;
	private Text emotionTextArea;
	private Text informationTextArea;
	private Text dramaTextArea;

	public CharSceneBox(IWindow dirtyListener) {
		this.dirtyListener = dirtyListener;

		createHeader();
	}

	// ヘッダ作成
	public void createHeader() {
		// The title starts as a placeholder and is replaced by the scene name on each successful
		// load.
		headerPane = new TitledPane();
		headerPane.setText("シーンの名前");
		headerPane.setExpanded(false);
		getChildren().add(headerPane);

		GridPane commonGrid = new GridPane();
		headerPane.setContent(commonGrid);
		commonGrid.setPadding(new Insets(5, 5, 5, 5));
		commonGrid.setHgap(10);
		commonGrid.setVgap(10);

		// シーン名
		Label sceneNameTitle_label = new Label("シーン名：");
		commonGrid.add(sceneNameTitle_label, 0, 0);
		sceneName = new Label();
		commonGrid.add(sceneName, 1, 0);
		// 区切り
		Region region = new Region();
		// This spacer has a 100-pixel minimum width and sits in column 2, which pushes the scene
		// type pair away from the scene name on row 0.
		region.setMinWidth(100);
		commonGrid.add(region, 2, 0);
		// 場面タイプ
		Label sceneTypeTitle_lable = new Label("場面タイプ：");
		commonGrid.add(sceneTypeTitle_lable, 3, 0);
		sceneType_lable = new Label("");
		commonGrid.add(sceneType_lable, 4, 0);


		// 概要
		Label overViewTitle_label = new Label("概要：");
		overViewTitle_label.setWrapText(true);
		commonGrid.add(overViewTitle_label, 0, 1);
		overViewTextArea = new Text();
		// Each value spans columns 1 to 4 (column span 4, row span 1), so long text uses the width
		// under all of the row 0 cells.
		commonGrid.add(overViewTextArea, 1, 1, 4, 1);

		// 与えたい感情
		Label emotionTitle_label = new Label("与えたい感情：");
		emotionTitle_label.setWrapText(true);
		commonGrid.add(emotionTitle_label, 0, 2);
		emotionTextArea = new Text();
		commonGrid.add(emotionTextArea, 1, 2, 4, 1);

		// 与えたい情報
		Label informationTitle_label = new Label("与えたい情報：");
		informationTitle_label.setWrapText(true);
		commonGrid.add(informationTitle_label, 0, 3);
		informationTextArea = new Text();
		commonGrid.add(informationTextArea, 1, 3, 4, 1);

		// 取引
		Label dramaTitle_label = new Label("取引：");
		dramaTitle_label.setWrapText(true);
		commonGrid.add(dramaTitle_label, 0, 4);
		dramaTextArea = new Text();
		commonGrid.add(dramaTextArea, 1, 4, 4, 1);

	}

	// ヘッダの開閉状態を設定
	public void setExpanded(boolean expanded) {
		headerPane.setExpanded(expanded);
	}

	// ペインを更新
	public void refresh() {
	}

	// region 操作系

	public void load(String seriesName, String titleName, String scenarioName, String sceneFileName) {
		// A null series name is the reset signal. A non-null series with a null or empty file name
		// leaves whatever the box already shows.
		if (seriesName != null) {
			// データの読み込み
			if (sceneFileName != null && sceneFileName.length() > 0) {
				// The read runs inside try, so a failed load prints the stack trace and leaves any
				// labels set before the failure in place. The loaded model is cloned before its
				// values are read.
				try {
					// DAOからデータを読み込む
					SceneModel sceneModel = new SceneDAO(seriesName, titleName, scenarioName, sceneFileName).loadData().clone();

					// Boxに表示
					headerPane.setText(sceneModel.getTextName());
					sceneName.setText(sceneModel.getTextName());
					// The type shows main and sub joined by a full-width colon; for example, main
					// "Battle" and sub "Duel" give "Battle：Duel".
					sceneType_lable.setText(sceneModel.getMainType() + "：" + sceneModel.getSubType());
					overViewTextArea.setText(sceneModel.getDescription());
					emotionTextArea.setText(sceneModel.getEmotion());
					informationTextArea.setText(sceneModel.getInformation());
					dramaTextArea.setText(sceneModel.getTransaction());
					
					// シーンラベルから現在のスクリプト名を取得
					String currentScriptName = sceneModel.getCurrentScript();
					// スクリプト情報を取得
					SceneScriptModel scriptModel = sceneModel.getScriptItemList().get(currentScriptName);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			// The reset path restores the placeholder title and empties all six value nodes.
			headerPane.setText("シーン名");
			sceneName.setText("");
			sceneType_lable.setText("");
			overViewTextArea.setText("");
			emotionTextArea.setText("");
			informationTextArea.setText("");
			dramaTextArea.setText("");

		}
	}

	// endregion

	// region getter,setter

	public TitledPane getHeaderPane() {
		return headerPane;
	}

	public String getSceneFileName() {
		return sceneFileName;
	}

	public Text getOverViewTextArea() {
		return overViewTextArea;
	}

	// endregion

}
