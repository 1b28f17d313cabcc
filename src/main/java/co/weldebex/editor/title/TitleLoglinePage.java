/*
 * Shows, read-only, the theme, logline, goal and central question of the series plot that a title
 * is linked to. The only value the user changes here is which plot file is linked, and save writes
 * just that file name back into the TitleModel. When the user picks another plot, the link node's
 * observer reloads the display and marks the editor dirty. setPlotData reads the plot with
 * SeriesPlotDAO, and then the theme with ThemeDAO if the plot names a theme file. Both reads use
 * the series name from dirtyListener. initial() must run before load, because load and setPlotData
 * use the controls it creates.
 */
package co.weldebex.editor.title;

import co.weldebex.dao.series.plot.SeriesPlotDAO;
import co.weldebex.dao.series.plot.SeriesPlotModel;
import co.weldebex.dao.series.theme.ThemeDAO;
import co.weldebex.dao.series.theme.ThemeModel;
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

import utility.node.LinkModelNode.LinkNodeArg;
import utility.node.LinkModelNode.SeriesPlotLinkNode;
import utility.node.common.CustomTitlePane;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;
import utility.node.layout.OneColumnLayout;

public class TitleLoglinePage extends EditorPage {
	private TitleModel titleModel;

	/**
	 * Holds the linked plot file name; load sets it from the model and save reads it back.
	 */
	private SeriesPlotLinkNode seriesPlotLinkNode;

	/**
	 * All text controls below are non-editable and are filled only by setPlotData.
	 */
	private TextArea mainThemeTextArea, mainMessageTextArea;
	private TextArea antiThemeTextArea, antiMessageTextArea;

	private TextField whoField, whatField, endingField;
	private TextArea goalTextArea;

	private TextArea questionTextArea, answerTextArea;

	public TitleLoglinePage(IWindow window) {
		super(window);
	}

	@Override
	public Node initial() {
		OneColumnLayout layout = new OneColumnLayout();

		// シリーズプロットとのリンク
		HBox seriesPlotBox = new HBox();
		seriesPlotBox.setAlignment(Pos.CENTER_LEFT);
		layout.addContent(seriesPlotBox);

		Label seriesPlotLabel = new Label("シリーズプロット：");
		seriesPlotBox.getChildren().add(seriesPlotLabel);

		seriesPlotLinkNode = new SeriesPlotLinkNode();
		Node seriesPlotNode = seriesPlotLinkNode.create(dirtyListener.getSeriesName());
		seriesPlotBox.getChildren().add(seriesPlotNode);

		// シリーズプロットが変更された場合、表示を更新する
		seriesPlotLinkNode.addObserver((LinkNodeArg arg)->{
			setPlotData(seriesPlotLinkNode.getFileName());
			dirtyListener.fireDirty();
		});

		// テーマとアンチテーマ
		CustomTitlePane themeAntiPane = new CustomTitlePane("テーマとアンチテーマ");
		layout.addContent(themeAntiPane);

		HBox themeRow = new HBox();
		themeAntiPane.addContent(themeRow);
		themeRow.setSpacing(2);

			mainThemeTextArea = new TextArea();
			mainThemeTextArea.getStyleClass().add("no-text-area");
			mainThemeTextArea.setEditable(false);
			mainThemeTextArea.setWrapText(true);
			// Hgrow ALWAYS lets the area take the row width left over after the 100-pixel label.
			HBox.setHgrow(mainThemeTextArea, Priority.ALWAYS);

		Label themeLabel = new Label("テーマ：");
		// A fixed label width of 100 lines up the four theme and message areas under one another.
		themeLabel.setPrefWidth(100);
		themeRow.getChildren().addAll(themeLabel,mainThemeTextArea);


		HBox messageRow = new HBox();
		themeAntiPane.addContent(messageRow);
		messageRow.setSpacing(2);

			mainMessageTextArea = new TextArea();
			mainMessageTextArea.getStyleClass().add("no-text-area");
			mainMessageTextArea.setEditable(false);
			mainMessageTextArea.setWrapText(true);
			HBox.setHgrow(mainMessageTextArea, Priority.ALWAYS);

		Label messageLabel = new Label("メッセージ：");
		messageLabel.setPrefWidth(100);
		messageRow.getChildren().addAll(messageLabel,mainMessageTextArea);


		HBox antiThemeRow = new HBox();
		themeAntiPane.addContent(antiThemeRow);
		antiThemeRow.setSpacing(2);

			antiThemeTextArea = new TextArea();
			antiThemeTextArea.getStyleClass().add("no-text-area");
			antiThemeTextArea.setEditable(false);
			antiThemeTextArea.setWrapText(true);
			HBox.setHgrow(antiThemeTextArea, Priority.ALWAYS);

		Label antiThemeLabel = new Label("アンチテーマ：");
		antiThemeLabel.setPrefWidth(100);
		antiThemeRow.getChildren().addAll(antiThemeLabel,antiThemeTextArea);


		HBox antiMessageRow = new HBox();
		themeAntiPane.addContent(antiMessageRow);
		antiMessageRow.setSpacing(2);

			antiMessageTextArea = new TextArea();
			antiMessageTextArea.getStyleClass().add("no-text-area");
			antiMessageTextArea.setEditable(false);
			antiMessageTextArea.setWrapText(true);
			HBox.setHgrow(antiMessageTextArea, Priority.ALWAYS);

		Label antiMessageLabel = new Label("アンチメッセージ：");
		antiMessageLabel.setPrefWidth(100);
		antiMessageRow.getChildren().addAll(antiMessageLabel,antiMessageTextArea);

		// ログライン
		CustomTitlePane loglinePane = new CustomTitlePane("ログライン");
		layout.addContent(loglinePane);

		VBox loglineBox = new VBox();
		loglinePane.setContent(loglineBox);
		loglineBox.setPadding(new Insets(5,10,5,10));
		loglineBox.setSpacing(5);

			HBox whoRow = new HBox();
			// The three logline rows share these settings and 65-pixel labels, so their fields
			// start at the same x position.
			whoRow.setPrefWidth(Double.MAX_VALUE);
			whoRow.setAlignment(Pos.CENTER);
			whoRow.setSpacing(10);

		Label whoLabel = new Label("誰が：");
		whoLabel.setPrefWidth(65);
		whoField = new TextField();
		whoField.setEditable(false);
		// The same layered background style is set inline on all three logline fields.
		whoField.setStyle(
				  "-fx-background-color: rgba(0,0,0,0.75),"
				+ " rgba(255,255,255,0.75), linear-gradient(to bottom,#aaaaaa 0%,#cccccc 100%); ");

		HBox.setHgrow(whoField,Priority.ALWAYS);
		whoRow.getChildren().addAll(whoLabel,whoField);
		loglineBox.getChildren().add(whoRow);

			HBox whatRow = new HBox();
			whatRow.setPrefWidth(Double.MAX_VALUE);
			whatRow.setAlignment(Pos.CENTER);
			whatRow.setSpacing(10);

		Label whatLabel = new Label("何をして：");
		whatLabel.setPrefWidth(65);
		whatField = new TextField();
		whatField.setEditable(false);
		whatField.setStyle(
				  "-fx-background-color: rgba(0,0,0,0.75),"
				+ " rgba(255,255,255,0.75), linear-gradient(to bottom,#aaaaaa 0%,#cccccc 100%); ");

		HBox.setHgrow(whatField,Priority.ALWAYS);
		whatRow.getChildren().addAll(whatLabel,whatField);
		loglineBox.getChildren().add(whatRow);

			HBox endingRow = new HBox();
			endingRow.setPrefWidth(Double.MAX_VALUE);
			endingRow.setAlignment(Pos.CENTER);
			endingRow.setSpacing(10);

		Label endingLabel = new Label("どうなる：");
		endingLabel.setPrefWidth(65);
		endingField = new TextField();
		endingField.setEditable(false);
		endingField.setStyle(
				  "-fx-background-color: rgba(0,0,0,0.75),"
				+ " rgba(255,255,255,0.75), linear-gradient(to bottom,#aaaaaa 0%,#cccccc 100%); ");

		HBox.setHgrow(endingField,Priority.ALWAYS);
		endingRow.getChildren().addAll(endingLabel,endingField);
		loglineBox.getChildren().add(endingRow);

		// ゴール
		CustomTitlePane goalPane = new CustomTitlePane("ゴール");
		layout.addContent(goalPane);

		goalTextArea = goalPane.createTextArea();
		goalTextArea.getStyleClass().add("no-text-area");
		goalTextArea.setEditable(false);

		// セントラルクエスチョン
		CustomTitlePane sequelPane = new CustomTitlePane("セントラルクエスチョン");
		layout.addContent(sequelPane);

		HBox questionRow = new HBox();
		sequelPane.addContent(questionRow);
		questionRow.setSpacing(2);

			questionTextArea = new TextArea();
			questionTextArea.getStyleClass().add("no-text-area");
			questionTextArea.setEditable(false);
			questionTextArea.setWrapText(true);
			HBox.setHgrow(questionTextArea, Priority.ALWAYS);
		// Unlike the theme rows, these labels have no fixed width, so each area starts right after
		// its own label text.
		questionRow.getChildren().addAll(new Label("疑問："),questionTextArea);


		HBox answerRow = new HBox();
		sequelPane.addContent(answerRow);
		answerRow.setSpacing(2);

			answerTextArea = new TextArea();
			answerTextArea.getStyleClass().add("no-text-area");
			answerTextArea.setEditable(false);
			answerTextArea.setWrapText(true);
			HBox.setHgrow(answerTextArea, Priority.ALWAYS);
		answerRow.getChildren().addAll(new Label("答え："),answerTextArea);


		return layout;
	}

	/**
	 * Nothing on this page is typed into, so no text listeners are attached.
	 */
	@Override
	public void setDirtyListener() {
	}

	public void load(TitleModel titleModel) {
		this.setEnable(false);
		this.titleModel = titleModel;

		// The link node and the display are both set from the model's stored plot file name.
		seriesPlotLinkNode.setFileName(titleModel.getSeriesPlotFileName());
		this.setPlotData(titleModel.getSeriesPlotFileName());

		this.setEnable(true);
	}

	public void save() {
		// Only the link is saved; the displayed texts belong to the plot and theme files and are
		// never written from here.
		titleModel.setSeriesPlotFileName(seriesPlotLinkNode.getFileName());
	}

	private void setPlotData(String plotFileName) {

		// 表示をクリア
		{
			// Everything is cleared first, so a missing plot or a plot without a theme leaves
			// blanks instead of values from the previously linked plot.
			this.mainThemeTextArea.setText("");
			this.mainMessageTextArea.setText("");
			this.antiThemeTextArea.setText("");
			this.antiMessageTextArea.setText("");

			this.whoField.setText("");
			this.whatField.setText("");
			this.endingField.setText("");

			this.goalTextArea.setText("");

			this.questionTextArea.setText("");
			this.answerTextArea.setText("");
		}

		// プロットからデータを読み込む
		if( plotFileName != null && plotFileName.length() > 0 ) {

			// Example: a null or "" plotFileName skips this block, no DAO is called, and every
			// field stays empty.
			SeriesPlotModel plotModel = new SeriesPlotDAO(dirtyListener.getSeriesName(),plotFileName).loadData();

			// The theme is read only when the plot loaded and names a non-empty theme file;
			// otherwise the four theme rows stay blank while the rows below can still be filled.
			if( plotModel != null && plotModel.getThemeFileName() != null && plotModel.getThemeFileName().length() > 0 ) {
				// The theme values are shown from a clone of the loaded ThemeModel.
				ThemeModel themeModel = new ThemeDAO(dirtyListener.getSeriesName(),plotModel.getThemeFileName())
						.loadData().clone();

				if( themeModel != null ) {
					this.mainThemeTextArea.setText(themeModel.getMainTheme());
					this.mainMessageTextArea.setText(themeModel.getMainMessage());
					this.antiThemeTextArea.setText(themeModel.getAntiTheme());
					this.antiMessageTextArea.setText(themeModel.getAntiMessage());
				}
			}

			if( plotModel != null ) {
				// The logline, goal and central question come straight from the plot model,
				// independent of whether a theme was found.
				whoField.setText(plotModel.getWho());
				whatField.setText(plotModel.getWhat());
				endingField.setText(plotModel.getEnding());

				this.goalTextArea.setText(plotModel.getGoal());

				this.questionTextArea.setText(plotModel.getQuestion());
				this.answerTextArea.setText(plotModel.getAnswer());
			}
		}
	}

}
