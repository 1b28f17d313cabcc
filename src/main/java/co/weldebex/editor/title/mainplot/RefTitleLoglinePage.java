/*
 * Shows, read-only, the series-wide theme, logline, goal and central question that the current
 * title refers to. load ignores the plot model's content and instead follows a chain of files: the
 * title data names a series plot file, and that series plot names a theme file. Each file is
 * located through the series and title names taken from dirtyListener. Every control is
 * non-editable, so setDirtyListener registers nothing and save does nothing. A failure anywhere in
 * the chain is logged by load and stops the remaining steps.
 */
package co.weldebex.editor.title.mainplot;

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
 * 参照用に作品全体のテーマとログラインを表示するページ
 *
 */
public class RefTitleLoglinePage extends EditorPage {
    private MainPlotModel mainPlotModel;
    /**
     * The four theme-section areas are filled from the theme file.
     */
    private TextArea mainThemeTextArea;
    private TextArea mainMessageTextArea;
    private TextArea antiThemeTextArea;
    private TextArea antiMessageTextArea;
    /**
     * The logline fields and the goal, question and answer areas are filled from the series plot
     * file.
     */
    private TextField whoField;
    private TextField whatField;
    private TextField endingField;
    private TextArea goalTextArea;
    private TextArea questionTextArea;
    private TextArea answerTextArea;

    public RefTitleLoglinePage(IWindow parent) {
        super(parent);
    }

    @Override
    public Node initial() {
        OneColumnLayout layout = new OneColumnLayout();

        CustomTitlePane themePane = new CustomTitlePane("作品全体のテーマとアンチテーマ");
        layout.addContent(themePane);
        HBox themeBox = new HBox();
        themePane.addContent(themeBox);
        themeBox.setSpacing(2);
        mainThemeTextArea = new TextArea();
        // Each theme area uses the no-text-area style class, is non-editable and wraps, and grows
        // to take the row's free width beside a 100-pixel label.
        mainThemeTextArea.getStyleClass().add("no-text-area");
        mainThemeTextArea.setEditable(false);
        mainThemeTextArea.setWrapText(true);
        HBox.setHgrow(mainThemeTextArea, Priority.ALWAYS);
        Label themeLabel = new Label("テーマ：");
        themeLabel.setPrefWidth(100.0);
        themeBox.getChildren().addAll(themeLabel, mainThemeTextArea);

        HBox messageBox = new HBox();
        themePane.addContent(messageBox);
        messageBox.setSpacing(2);
        mainMessageTextArea = new TextArea();
        mainMessageTextArea.getStyleClass().add("no-text-area");
        mainMessageTextArea.setEditable(false);
        mainMessageTextArea.setWrapText(true);
        HBox.setHgrow(mainMessageTextArea, Priority.ALWAYS);
        Label messageLabel = new Label("メッセージ：");
        messageLabel.setPrefWidth(100.0);
        messageBox.getChildren().addAll(messageLabel, mainMessageTextArea);

        HBox antiThemeBox = new HBox();
        themePane.addContent(antiThemeBox);
        antiThemeBox.setSpacing(2);
        antiThemeTextArea = new TextArea();
        antiThemeTextArea.getStyleClass().add("no-text-area");
        antiThemeTextArea.setEditable(false);
        antiThemeTextArea.setWrapText(true);
        HBox.setHgrow(antiThemeTextArea, Priority.ALWAYS);
        Label antiThemeLabel = new Label("アンチテーマ：");
        antiThemeLabel.setPrefWidth(100.0);
        antiThemeBox.getChildren().addAll(antiThemeLabel, antiThemeTextArea);

        HBox antiMessageBox = new HBox();
        themePane.addContent(antiMessageBox);
        antiMessageBox.setSpacing(2);
        antiMessageTextArea = new TextArea();
        antiMessageTextArea.getStyleClass().add("no-text-area");
        antiMessageTextArea.setEditable(false);
        antiMessageTextArea.setWrapText(true);
        HBox.setHgrow(antiMessageTextArea, Priority.ALWAYS);
        Label antiMessageLabel = new Label("アンチメッセージ：");
        antiMessageLabel.setPrefWidth(100.0);
        antiMessageBox.getChildren().addAll(antiMessageLabel, antiMessageTextArea);

        // The logline pane takes a VBox through setContent, unlike the theme pane, which gains its
        // rows one by one through addContent.
        CustomTitlePane loglinePane = new CustomTitlePane("作品全体のログライン");
        layout.addContent(loglinePane);
        VBox loglineBox = new VBox();
        loglinePane.setContent(loglineBox);
        loglineBox.setPadding(new Insets(5, 10, 5, 10));
        loglineBox.setSpacing(5);

        HBox whoRow = new HBox();
        // Each logline row centres a 65-pixel label and a field that grows to fill the rest of the
        // row.
        whoRow.setPrefWidth(Double.MAX_VALUE);
        whoRow.setAlignment(Pos.CENTER);
        whoRow.setSpacing(10);
        Label whoLabel = new Label("誰が：");
        whoLabel.setPrefWidth(65.0);
        whoField = new TextField();
        whoField.setEditable(false);
        // The inline style gives the read-only field a grey gradient background in place of the
        // usual text field look.
        whoField.setStyle("-fx-background-color: rgba(0,0,0,0.75), rgba(255,255,255,0.75), linear-gradient(to bottom,#aaaaaa 0%,#cccccc 100%); ");
        HBox.setHgrow(whoField, Priority.ALWAYS);
        whoRow.getChildren().addAll(whoLabel,whoField);
        loglineBox.getChildren().add(whoRow);

        HBox whatRow = new HBox();
        whatRow.setPrefWidth(Double.MAX_VALUE);
        whatRow.setAlignment(Pos.CENTER);
        whatRow.setSpacing(10);
        Label whatLabel = new Label("何をして：");
        whatLabel.setPrefWidth(65.0);
        whatField = new TextField();
        whatField.setEditable(false);
        whatField.setStyle("-fx-background-color: rgba(0,0,0,0.75), rgba(255,255,255,0.75), linear-gradient(to bottom,#aaaaaa 0%,#cccccc 100%); ");
        HBox.setHgrow(whatField, Priority.ALWAYS);
        whatRow.getChildren().addAll(whatLabel,whatField);
        loglineBox.getChildren().add(whatRow);

        HBox endingRow = new HBox();
        endingRow.setPrefWidth(Double.MAX_VALUE);
        endingRow.setAlignment(Pos.CENTER);
        endingRow.setSpacing(10);
        Label endingLabel = new Label("どうなる：");
        endingLabel.setPrefWidth(65.0);
        endingField = new TextField();
        endingField.setEditable(false);
        endingField.setStyle("-fx-background-color: rgba(0,0,0,0.75), rgba(255,255,255,0.75), linear-gradient(to bottom,#aaaaaa 0%,#cccccc 100%); ");
        HBox.setHgrow(endingField, Priority.ALWAYS);
        endingRow.getChildren().addAll(endingLabel,endingField);
        loglineBox.getChildren().add(endingRow);

        CustomTitlePane goalPane = new CustomTitlePane("作品全体のゴール");
        layout.addContent(goalPane);
        // The goal area is created by the pane itself rather than constructed and added here, then
        // made read-only like the others.
        goalTextArea = goalPane.createTextArea();
        goalTextArea.setMinHeight(100.0);
        goalTextArea.getStyleClass().add("no-text-area");
        goalTextArea.setEditable(false);

        CustomTitlePane questionPane = new CustomTitlePane("作品全体のセントラルクエスチョン");
        layout.addContent(questionPane);
        HBox questionBox = new HBox();
        questionPane.addContent(questionBox);
        questionBox.setSpacing(2);
        questionTextArea = new TextArea();
        questionTextArea.getStyleClass().add("no-text-area");
        questionTextArea.setEditable(false);
        questionTextArea.setWrapText(true);
        HBox.setHgrow(questionTextArea, Priority.ALWAYS);
        // The question and answer labels have no fixed width, unlike the 100-pixel theme labels.
        questionBox.getChildren().addAll(new Label("疑問："), questionTextArea);

        HBox answerBox = new HBox();
        questionPane.addContent(answerBox);
        answerBox.setSpacing(2);
        answerTextArea = new TextArea();
        answerTextArea.getStyleClass().add("no-text-area");
        answerTextArea.setEditable(false);
        answerTextArea.setWrapText(true);
        HBox.setHgrow(answerTextArea, Priority.ALWAYS);
        answerBox.getChildren().addAll(new Label("答え："), answerTextArea);

        return layout;
    }

    @Override
    public void setDirtyListener() {

    }

    /**
     * GUIにデータをセット
     *
     * @param model 作品のプロットのデータ
     */
    public void load(MainPlotModel model) {
        setEnable(false);
        this.mainPlotModel = model;

        try {
            // The series and title names come from dirtyListener, not from the model passed in.
            TitleModel titleModel = new TitleDAO(dirtyListener.getSeriesName(), dirtyListener.getTitleName()).loadData();
            // With no title data, setPlotData is not called and the page keeps whatever it showed
            // before.
            if(titleModel != null){
                setPlotData(titleModel.getSeriesPlotFileName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        setEnable(true);
    }

    /**
     * 参照専用のため何もしない
     */
    public void save() {
    }

    /**
     * シリーズのプロットとテーマのデータをセット
     *
     * @param fileName シリーズのプロットのファイル名
     */
    private void setPlotData(String fileName) {
        // A null file name clears all ten controls. An empty name matches neither branch, so the
        // controls keep their previous text, and a non-empty name loads the series plot below.
        if(fileName == null) {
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

        if(fileName != null && fileName.length() > 0){
            SeriesPlotModel seriesPlotModel = new SeriesPlotDAO(dirtyListener.getSeriesName(), fileName).loadData();
            // The theme file is read only when the series plot names one; with a null or empty
            // theme name the four theme areas keep their previous text, while the logline, goal
            // and question below are still set.
            if(seriesPlotModel.getThemeFileName() != null && seriesPlotModel.getThemeFileName().length() > 0){
                // The theme areas read from the theme model's clone.
                ThemeModel themeModel = new ThemeDAO(dirtyListener.getSeriesName(), seriesPlotModel.getThemeFileName()).loadData().clone();
                if(themeModel != null){
                    mainThemeTextArea.setText(themeModel.getMainTheme());
                    mainMessageTextArea.setText(themeModel.getMainMessage());
                    antiThemeTextArea.setText(themeModel.getAntiTheme());
                    antiMessageTextArea.setText(themeModel.getAntiMessage());
                }
            }

            if(seriesPlotModel != null){
                // Each call replaces the control's text, so values from a previously shown series
                // plot do not remain in these six controls.
                whoField.setText(seriesPlotModel.getWho());
                whatField.setText(seriesPlotModel.getWhat());
                endingField.setText(seriesPlotModel.getEnding());
                goalTextArea.setText(seriesPlotModel.getGoal());
                questionTextArea.setText(seriesPlotModel.getQuestion());
                answerTextArea.setText(seriesPlotModel.getAnswer());
            }
        }
    }
}
