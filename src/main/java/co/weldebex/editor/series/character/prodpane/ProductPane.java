/*
 * Shows, read-only, the series plot linked to a character's product: a three-row logline (who,
 * what, ending), a goal, and a central question with its answer. load first empties all six
 * fields. It then follows the product's UUID to its TitleModel, follows that to the series plot
 * file named in it, and copies the plot's values into the fields. A null product, a missing link
 * in that chain or an exception leaves the fields empty.
 */
package co.weldebex.editor.series.character.prodpane;

import co.weldebex.dao.series.character.CharProductModel;
import co.weldebex.dao.series.plot.SeriesPlotDAO;
import co.weldebex.dao.series.plot.SeriesPlotModel;
import co.weldebex.dao.title.TitleDAO;
import co.weldebex.dao.title.TitleModel;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import utility.node.common.CustomTitlePane;
import utility.node.editor.IWindow;

public class ProductPane extends VBox {


	// ダーティ通知リスナー
	private IWindow dirtyListener;

	// 各種フィールド
	private TextField whoField;
	private TextField whatField;
	private TextField endingField;
	private TextArea goalTextArea;
	private TextArea questionTextArea;
	private TextArea answerTextArea;


	public ProductPane(IWindow dirtyListener) {

		this.dirtyListener = dirtyListener;

		// ベース部品
		setSpacing(5);
		// Reused for the logline box and then for each of the two central question boxes.
		VBox vbox;

		// ログライン
		final CustomTitlePane loglineTitlePane = new CustomTitlePane("ログライン");
		getChildren().add(loglineTitlePane);
		loglineTitlePane.setDescription("「誰が」「何をして」「どうなる」を３行で表現してください");
		vbox = new VBox();
		loglineTitlePane.setContent(vbox);
		vbox.setPadding(new Insets(5, 10, 5, 10));
		vbox.setSpacing(5);

		// 「誰が」
		HBox whoHBox = new HBox();
		// Each logline row fills the width, and its field grows into the space left after the
		// 65-pixel label, so the three fields line up.
		whoHBox.setPrefWidth(Double.MAX_VALUE);
		whoHBox.setAlignment(Pos.CENTER);
		whoHBox.setSpacing(10);
		Label whoLabel = new Label("誰が：");
		whoLabel.setPrefWidth(65);
		whoField = new TextField();
		whoField.setEditable(false); //// 変更不可
		HBox.setHgrow(whoField, Priority.ALWAYS);
		whoHBox.getChildren().addAll(new Node[] { whoLabel, whoField });
		vbox.getChildren().add(whoHBox);

		// 「何を」
		HBox whatHBox = new HBox();
		whatHBox.setPrefWidth(Double.MAX_VALUE);
		whatHBox.setAlignment(Pos.CENTER);
		whatHBox.setSpacing(10);
		Label whatLabel = new Label("何をして：");
		whatLabel.setPrefWidth(65);
		whatField = new TextField();
		whatField.setEditable(false); //// 変更不可
		HBox.setHgrow(whatField, Priority.ALWAYS);
		whatHBox.getChildren().addAll(new Node[] { whatLabel, whatField });
		vbox.getChildren().add(whatHBox);

		// 「どうなる」
		HBox endingHBox = new HBox();
		endingHBox.setPrefWidth(Double.MAX_VALUE);
		endingHBox.setAlignment(Pos.CENTER);
		endingHBox.setSpacing(10);
		Label endingLabel = new Label("どうなる：");
		endingLabel.setPrefWidth(65);
		endingField = new TextField();
		endingField.setEditable(false);
		HBox.setHgrow(endingField, Priority.ALWAYS);
		endingHBox.getChildren().addAll(new Node[] { endingLabel, endingField });
		vbox.getChildren().add(endingHBox);

		// ゴール
		final CustomTitlePane goalTitlePane = new CustomTitlePane("ゴール");
		getChildren().add(goalTitlePane);
		goalTitlePane.setDescription("このシリーズプロットのゴールは何ですか？");
		goalTextArea = goalTitlePane.createTextArea();
		goalTextArea.setEditable(false);

		// セントラルクエスチョン
		final CustomTitlePane cqTitlePane = new CustomTitlePane("セントラルクエスチョン");
		getChildren().add(cqTitlePane);
		cqTitlePane.setDescription("このエピソードの疑問と答えを決めてください");
		vbox = new VBox();
		// The question and the answer go in separate boxes added one after the other to the same
		// title pane. Each box has a caption above a wrapping area at least 80 pixels tall.
		cqTitlePane.addContent(vbox);
		vbox.setSpacing(2);

		// 「ユーザーが持ち続ける疑問は何ですか」
		questionTextArea = new TextArea();
		questionTextArea.setEditable(false);
		questionTextArea.setWrapText(true);
		questionTextArea.setMinHeight(80);
		questionTextArea.setPrefWidth(Double.MAX_VALUE);
		vbox.getChildren().addAll(new Label("ユーザーが持ち続ける疑問は何ですか？"), questionTextArea);

		// 「ユーザーの疑問に対して」
		vbox = new VBox();
		cqTitlePane.addContent(vbox);
		vbox.setSpacing(2);
		answerTextArea = new TextArea();
		answerTextArea.setEditable(false);
		answerTextArea.setWrapText(true);
		answerTextArea.setMinHeight(80);
		answerTextArea.setPrefWidth(Double.MAX_VALUE);
		vbox.getChildren().addAll(new Label("ユーザーの疑問に対して、どのような答えを提示しますか？"),
				answerTextArea);

	}

	// シリーズプロットを読み込む
	public void load(CharProductModel productModel) {
		// データの消去
		{
			// The fields are cleared before any lookup, so a null product, a missing UUID or plot
			// file name, or a failed read shows blank fields instead of the previous product's
			// plot.
			whoField.setText("");
			whatField.setText("");
			endingField.setText("");
			goalTextArea.setText("");
			questionTextArea.setText("");
			answerTextArea.setText("");

			// プロットを読み込む
		}
		if (productModel != null) {
			try {
				// プロットファイルを読み込む
				if (productModel.getUuid() != null && productModel.getUuid().length() > 0) {
					// タイトルモデルの参照取得
					TitleModel titleModel = new TitleDAO(dirtyListener.getSeriesName(),
							productModel.getUuid()).loadData();
					// シリーズプロットのファイル名が取得できるか
					if (titleModel.getSeriesPlotFileName() != null &&
							titleModel.getSeriesPlotFileName().length() > 0) {
						// シリーズプロットモデルの参照取得
						SeriesPlotModel seriesPlotModel = new SeriesPlotDAO(dirtyListener
								.getSeriesName(), titleModel.getSeriesPlotFileName()).loadData();
						// The fields are written only when the plot model is non-null, and the six
						// values are copied as returned.
						if (seriesPlotModel != null) {
							whoField.setText(seriesPlotModel.getWho());
							whatField.setText(seriesPlotModel.getWhat());
							endingField.setText(seriesPlotModel.getEnding());
							goalTextArea.setText(seriesPlotModel.getGoal());
							questionTextArea.setText(seriesPlotModel.getQuestion());
							answerTextArea.setText(seriesPlotModel.getAnswer());
						}
					}
				}
			} catch (Exception e) {
				// Exceptions from either DAO are printed and otherwise dropped, which leaves the
				// cleared fields.
				e.printStackTrace();
			}
		}
	}
}
