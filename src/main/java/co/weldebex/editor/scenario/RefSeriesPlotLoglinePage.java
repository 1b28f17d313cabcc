/*
 * Builds a read-only reference page that shows the series plot linked to the current title: the
 * theme and anti-theme with their messages, the who/what/ending logline, the goal, and the central
 * question with its answer. initial() creates every display control once and keeps it in a field.
 * load() finds the title's series plot file name through TitleDAO and hands it to setPlotData,
 * which clears all controls and then fills them from SeriesPlotDAO and, when the plot names a
 * theme file, from ThemeDAO. initial() has to run before load(), since setPlotData writes into the
 * controls it creates. No control is editable, so the dirty hook and save do nothing.
 */
package co.weldebex.editor.scenario;

import co.weldebex.dao.series.plot.SeriesPlotDAO;
import co.weldebex.dao.series.plot.SeriesPlotModel;
import co.weldebex.dao.series.theme.ThemeDAO;
import co.weldebex.dao.series.theme.ThemeModel;
import co.weldebex.dao.title.TitleDAO;
import co.weldebex.dao.title.TitleModel;
import co.weldebex.dao.title.mainplot.MainPlotModel;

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
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;
import utility.node.layout.OneColumnLayout;

/**
 * 参照ページ：プロットのログライン
 */
public class RefSeriesPlotLoglinePage extends EditorPage {
    /**
     * メインプロットモデル
     */
    private MainPlotModel mainPlotModel;
    /**
     * 主要部分のテキスト表示-テーマ
     */
    private TextArea mainThemeTextArea;
    /**
     * 主要部分のテキスト表示-メッセージ
     */
    private TextArea mainMessageTextArea;
    /**
     * アンチ部分のテキスト表示-テーマ
     */
    private TextArea antiThemeTextArea;
    /**
     * アンチ部分のテキスト表示-メッセージ
     */
    private TextArea antiMessageTextArea;
    /**
     * ログライン部分のテキスト表示-主体
     */
    private TextField whoField;
    /**
     * ログライン部分のテキスト表示-動作
     */
    private TextField whatField;
    /**
     * ログライン部分のテキスト表示-結果
     */
    private TextField endingField;
    /**
     * ゴール部分のテキスト表示
     */
    private TextArea goalTextArea;
    /**
     * 疑問
     */
    private TextArea questionTextArea;
    /**
     * 答え
     */
    private TextArea answerTextArea;

    /**
     * The window is passed on to EditorPage; the page's controls do not exist until initial() is
     * called.
     */
    public RefSeriesPlotLoglinePage(IWindow window) {
        super(window);
    }

    /**
     * Builds the page as four titled sections stacked in a one-column layout and returns that root
     * for the editor to place as a page; each call creates new controls and replaces the ones held
     * in the fields.
     */
    @Override
    public Node initial() {
        OneColumnLayout layout = new OneColumnLayout();

        CustomTitlePane mainThemePane = new CustomTitlePane("作品全体のテーマとアンチテーマ");
        layout.addContent(mainThemePane);

        // Each theme row pairs a label of preferred width 100 with a wrapping, read-only text area
        // that grows to take the rest of the row's width; the three rows below repeat the same
        // setup.
        HBox mainThemeLayout = new HBox();
        mainThemePane.addContent(mainThemeLayout);
        mainThemeLayout.setSpacing(2);
        mainThemeTextArea = new TextArea();
        // Every text area on the page gets the no-text-area style class together with the
        // read-only flag.
        mainThemeTextArea.getStyleClass().add("no-text-area");
        mainThemeTextArea.setEditable(false);
        mainThemeTextArea.setWrapText(true);
        HBox.setHgrow(mainThemeTextArea, Priority.ALWAYS);
        Label MainThemeLabel = new Label("テーマ：");
        MainThemeLabel.setPrefWidth(100);
        mainThemeLayout.getChildren().addAll(MainThemeLabel, mainThemeTextArea);

        HBox mainMessageLayout = new HBox();
        mainThemePane.addContent(mainMessageLayout);
        mainMessageLayout.setSpacing(2);
        mainMessageTextArea = new TextArea();
        mainMessageTextArea.getStyleClass().add("no-text-area");
        mainMessageTextArea.setEditable(false);
        mainMessageTextArea.setWrapText(true);
        HBox.setHgrow(mainMessageTextArea, Priority.ALWAYS);
        Label MainMessageLabel = new Label("メッセージ：");
        MainMessageLabel.setPrefWidth(100);
        mainMessageLayout.getChildren().addAll(MainMessageLabel, mainMessageTextArea);

        HBox antiThemeLayout = new HBox();
        mainThemePane.addContent(antiThemeLayout);
        antiThemeLayout.setSpacing(2);
        antiThemeTextArea = new TextArea();
        antiThemeTextArea.getStyleClass().add("no-text-area");
        antiThemeTextArea.setEditable(false);
        antiThemeTextArea.setWrapText(true);
        HBox.setHgrow(antiThemeTextArea, Priority.ALWAYS);
        Label AntiThemeLabel = new Label("アンチテーマ：");
        AntiThemeLabel.setPrefWidth(100);
        antiThemeLayout.getChildren().addAll(AntiThemeLabel, antiThemeTextArea);

        HBox antiMessageLayout = new HBox();
        mainThemePane.addContent(antiMessageLayout);
        antiMessageLayout.setSpacing(2);
        antiMessageTextArea = new TextArea();
        antiMessageTextArea.getStyleClass().add("no-text-area");
        antiMessageTextArea.setEditable(false);
        antiMessageTextArea.setWrapText(true);
        HBox.setHgrow(antiMessageTextArea, Priority.ALWAYS);
        Label AntiMessageLabel = new Label("アンチメッセージ：");
        AntiMessageLabel.setPrefWidth(100);
        antiMessageLayout.getChildren().addAll(AntiMessageLabel, antiMessageTextArea);

        CustomTitlePane loglinePane = new CustomTitlePane("作品全体のログライン");
        layout.addContent(loglinePane);

        // Unlike the other sections, the logline section sets its own VBox as the pane content,
        // with 5/10 padding and spacing of 5, so its three rows are laid out here rather than
        // through addContent.
        VBox loglineRootLayout = new VBox();
        loglinePane.setContent(loglineRootLayout);
        loglineRootLayout.setPadding(new Insets(5, 10, 5, 10));
        loglineRootLayout.setSpacing(5);

        HBox whoLayout = new HBox();
        // Each logline row asks for unlimited width and centres its content; a label of preferred
        // width 65 sits beside a single-line field that grows to fill the rest.
        whoLayout.setPrefWidth(Double.MAX_VALUE);
        whoLayout.setAlignment(Pos.CENTER);
        whoLayout.setSpacing(10);
        Label whoLabel = new Label("誰が：");
        whoLabel.setPrefWidth(65);
        whoField = new TextField();
        whoField.setEditable(false);
        // The same inline background style is set on all three logline fields, replacing the
        // default text-field background with a grey gradient.
        whoField.setStyle("-fx-background-color: rgba(0,0,0,0.75), rgba(255,255,255,0.75), linear-gradient(to bottom,#aaaaaa 0%,#cccccc 100%); ");
        HBox.setHgrow(whoField, Priority.ALWAYS);
        whoLayout.getChildren().addAll(whoLabel, whoField);
        loglineRootLayout.getChildren().add(whoLayout);

        HBox whatLayout = new HBox();
        whatLayout.setPrefWidth(Double.MAX_VALUE);
        whatLayout.setAlignment(Pos.CENTER);
        whatLayout.setSpacing(10);
        Label whatLabel = new Label("何をして：");
        whatLabel.setPrefWidth(65);
        whatField = new TextField();
        whatField.setEditable(false);
        whatField.setStyle("-fx-background-color: rgba(0,0,0,0.75), rgba(255,255,255,0.75), linear-gradient(to bottom,#aaaaaa 0%,#cccccc 100%); ");
        HBox.setHgrow(whatField, Priority.ALWAYS);
        whatLayout.getChildren().addAll(whatLabel, whatField);
        loglineRootLayout.getChildren().add(whatLayout);

        HBox endingLayout = new HBox();
        endingLayout.setPrefWidth(Double.MAX_VALUE);
        endingLayout.setAlignment(Pos.CENTER);
        endingLayout.setSpacing(10);
        Label endingLabel = new Label("どうなる：");
        endingLabel.setPrefWidth(65);
        endingField = new TextField();
        endingField.setEditable(false);
        endingField.setStyle("-fx-background-color: rgba(0,0,0,0.75), rgba(255,255,255,0.75), linear-gradient(to bottom,#aaaaaa 0%,#cccccc 100%); ");
        HBox.setHgrow(endingField, Priority.ALWAYS);
        endingLayout.getChildren().addAll(endingLabel, endingField);
        loglineRootLayout.getChildren().add(endingLayout);

        CustomTitlePane goalPane = new CustomTitlePane("作品全体のゴール");
        layout.addContent(goalPane);
        // The goal area comes from the titled pane's own helper instead of an HBox row, so it has
        // no label and is only given a minimum height of 100 here.
        goalTextArea = goalPane.createTextArea();
        goalTextArea.setMinHeight(100);
        goalTextArea.getStyleClass().add("no-text-area");
        goalTextArea.setEditable(false);

        //セントラルクエスチョン
        CustomTitlePane questionPane = new CustomTitlePane("作品全体のセントラルクエスチョン");
        // The question and answer rows follow the theme-row pattern, but their labels get no
        // preferred width, so they size to their text.
        layout.addContent(questionPane);
        HBox questionLayout = new HBox();
        questionPane.addContent(questionLayout);
        questionLayout.setSpacing(2);
        questionTextArea = new TextArea();
        questionTextArea.getStyleClass().add("no-text-area");
        questionTextArea.setEditable(false);
        questionTextArea.setWrapText(true);
        HBox.setHgrow(questionTextArea, Priority.ALWAYS);
        Label questionLabel = new Label("疑問：");
        questionLayout.getChildren().addAll(questionLabel, questionTextArea);

        HBox answerLayout = new HBox();
        questionPane.addContent(answerLayout);
        answerLayout.setSpacing(2);
        answerTextArea = new TextArea();
        answerTextArea.getStyleClass().add("no-text-area");
        answerTextArea.setEditable(false);
        answerTextArea.setWrapText(true);
        HBox.setHgrow(answerTextArea, Priority.ALWAYS);
        Label answerLabel = new Label("答え：");
        answerLayout.getChildren().addAll(answerLabel, answerTextArea);

        return layout;
    }

    /**
     * Nothing here marks the page dirty because every control is read-only, so showing data never
     * produces unsaved changes.
     */
    @Override
    public void setDirtyListener() {
        /*
        すべて非編集なので、何もしない
         */
    }

    /**
     * Refreshes the page for the title whose series and title names dirtyListener supplies; the
     * text shown comes from the title's series plot file name, not from the passed model.
     */
    public void load(MainPlotModel mainPlotModel) {
        // The page is disabled while loading and re-enabled afterwards; any exception from the
        // DAOs or setPlotData is caught and printed, so setEnable(true) still runs after a
        // failure.
        setEnable(false);

        this.mainPlotModel = mainPlotModel;

        try {
            TitleDAO titleDAO = new TitleDAO(dirtyListener.getSeriesName(), dirtyListener.getTitleName());
            TitleModel titleModel = titleDAO.loadData();
            // A null title leaves the previous contents in place, since setPlotData, which does
            // the clearing, is only called when the title loads.
            if (titleModel != null) {
                setPlotData(titleModel.getSeriesPlotFileName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        setEnable(true);
    }

    /**
     * Nothing is written back because the page only displays data held in other files.
     */
    public void save() {
        /*
        非編集なので、何もしない
         */
    }

    /**
     * プロットデータを表示する
     * @param plotFileName プロットファイル名
     */
    private void setPlotData(String plotFileName) {
        // 表示をクリア
        {
            // Every control is cleared first so that a missing plot file, a null plot or a missing
            // theme leaves blank fields rather than text from an earlier load.
            mainThemeTextArea.setText("");
            mainMessageTextArea.setText("");
            antiThemeTextArea.setText("");
            antiMessageTextArea.setText("");

            whoField.setText("");
            whatField.setText("");
            endingField.setText("");

            goalTextArea.setText("");

            questionTextArea.setText("");
            answerTextArea.setText("");
        }
        // A null or empty file name skips all loading, so the page stays fully blank.
        if ((plotFileName != null) && (plotFileName.length() > 0)) {
            SeriesPlotDAO seriesPlotDAO = new SeriesPlotDAO(dirtyListener.getSeriesName(), plotFileName);
            SeriesPlotModel plotModel = seriesPlotDAO.loadData();

            // The theme is only read when the plot names a non-empty theme file; otherwise the
            // four theme rows stay empty while the logline, goal and question fields below still
            // fill from the plot.
            if ((plotModel != null) && (plotModel.getThemeFileName() != null) && (plotModel.getThemeFileName().length() > 0)) {
                ThemeDAO themeDAO = new ThemeDAO(dirtyListener.getSeriesName(), plotModel.getThemeFileName());
                ThemeModel loadedTheme = themeDAO.loadData();
                // The text is read from a clone of the loaded theme; a null result from loadData
                // leaves the theme rows blank.
                ThemeModel themeModel = (loadedTheme != null) ? loadedTheme.clone() : null;
                if (themeModel != null) {
                    mainThemeTextArea.setText(themeModel.getMainTheme());
                    mainMessageTextArea.setText(themeModel.getMainMessage());
                    antiThemeTextArea.setText(themeModel.getAntiTheme());
                    antiMessageTextArea.setText(themeModel.getAntiMessage());
                }
            }

            // These fields depend only on the plot having loaded, not on the theme, so a plot
            // without a theme still shows its logline, goal, question and answer.
            if (plotModel != null) {
                whoField.setText(plotModel.getWho());
                whatField.setText(plotModel.getWhat());
                endingField.setText(plotModel.getEnding());

                goalTextArea.setText(plotModel.getGoal());

                questionTextArea.setText(plotModel.getQuestion());
                answerTextArea.setText(plotModel.getAnswer());
            }
        }
    }
}
