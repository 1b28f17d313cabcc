/*
 * Runs the scenario settings editor window. init() loads the scenario data named by the editor
 * arguments, and createPages() builds an editable overview page, two read-only reference pages and
 * a placeholder. changePage() reloads a reference page from the overview's current main plot file
 * each time that page is opened. Saving copies the overview page into the scenario model and
 * writes it with ScenarioDAO. createPages() depends on init() having run, because the overview
 * page is loaded from the model init() reads.
 */
package co.weldebex.editor.scenario;

import co.weldebex.dao.scenario.ScenarioDAO;
import co.weldebex.dao.scenario.ScenarioModel;
import co.weldebex.dao.title.mainplot.MainPlotDAO;
import co.weldebex.dao.title.mainplot.MainPlotModel;
import co.weldebex.fantasia.ResourceManager;

import javafx.scene.control.Alert;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.stage.FileChooser;
import javafx.stage.Modality;

import utility.node.editor.EditorArgs;
import utility.node.editor.EditorWindow;

public class ScenarioEditor extends EditorWindow {
    /**
     * The ID is passed to EditorWindow through the constructor.
     */
    public static final String ID = "co.weldebex.editor.scenario.ScenarioEditor";
    public static final String EDITOR_NAME = "シナリオ設定";

    /**
     * シナリオデータ
     */
    private ScenarioModel scenarioModel;

    /**
     * シナリオ概要ページ
     */
    private ScenarioOverViewPage scenarioOverViewPage;
    /**
     * 参照ページ：プロットのテーマ
     */
    private RefSeriesPlotLoglinePage refTitleLoglinePage;
    /**
     * 参照ページ：作品のログライン
     */
    private RefPlotLoglinePage refPlotLoglinePage;


    public ScenarioEditor() {
        super(ID);
    }

    @Override
    public void init(EditorArgs args) {
        // The names copied from the arguments are inherited fields used later by createPages,
        // changePage and doSaveAs to locate the scenario and main plot files.
        seriesName = args.seriesName;
        titleName = args.titleName;
        scenarioName = args.scenarioName;
        fileName = args.fileName;

        try {
            //シナリオデータの読み込み
            ScenarioDAO scenarioDAO = new ScenarioDAO(seriesName, titleName, scenarioName);
            scenarioModel = scenarioDAO.loadData();
            textName = EDITOR_NAME;
        } catch (Exception e) {
            e.printStackTrace();
            // A failed load shows a window-modal error owned by the stage, waits for it to close,
            // then calls exit(); the window title is set after the try block on both paths.
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("エラー");
            alert.setHeaderText(null);
            alert.setContentText("問題が発生したため終了します。\n" +
                    "問題の内容に関しては、アラートから確認してください");
            alert.initOwner(stage);
            alert.initModality(Modality.WINDOW_MODAL);
            alert.showAndWait();
            exit();
        }
        setWindowTitle(EDITOR_NAME + "： " + scenarioName);
    }

    /**
     * The page titles given to addPage are the same strings changePage switches on, so renaming a
     * page here needs the matching case changed too.
     */
    @Override
    protected void createPages() {
        //スタイルシートの登録
        scene.getStylesheets().add(this.getClass().getResource("building.css").toExternalForm());

        /*
        概要ページ
         */
        scenarioOverViewPage = new ScenarioOverViewPage(this, seriesName, titleName, scenarioName);
        addPage("概要", scenarioOverViewPage.initial());

        /*
        作品全体のテーマ，アンチテーマページ
         */
        refTitleLoglinePage = new RefSeriesPlotLoglinePage(this);
        addPage("作品全体のテーマ", refTitleLoglinePage.initial());

        /*
        作品のログライン
         */
        refPlotLoglinePage = new RefPlotLoglinePage(this);
        addPage("作品のログライン", refPlotLoglinePage.initial());

        /*
        ページ設定
         */
        BorderPane pageBorder = new BorderPane();
        // The page-settings page only holds a fixed placeholder label.
        pageBorder.setCenter(new Label("たちつてと"));
        addPage("ページ設定", pageBorder);

        /*
        設定データのロードとダーティリスナーへの登録
         */
        scenarioOverViewPage.load(scenarioModel);
        // Only the overview page is loaded from the scenario model and given a dirty listener; the
        // reference pages are filled when changePage opens them.
        scenarioOverViewPage.setDirtyListener();
    }

    @Override
    protected void changePage(String pageName) {
        // Returning on null is needed because a switch on a null String throws
        // NullPointerException.
        if (pageName == null) {
            return;
        }
        /*
        参照ページを開いた場合
         */
        switch (pageName) {
            case "作品全体のテーマ":
                try {
                    String plotFileName = scenarioOverViewPage.getMainPlotFileName();
                    // The main plot file name is read from the overview page on each visit, so an
                    // edit there shows up the next time this page is opened; a blank name or a
                    // null model leaves the page as it was.
                    if ((plotFileName != null) && (plotFileName.length() > 0)) {
                        MainPlotDAO mainPlotDAO = new MainPlotDAO(seriesName, titleName, plotFileName);
                        MainPlotModel model = mainPlotDAO.loadData();
                        if (model != null) {
                            refTitleLoglinePage.load(model);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "作品のログライン":
                try {
                    String plotFileName = scenarioOverViewPage.getMainPlotFileName();
                    // load(null) is called before the plot file name is checked, so it runs even
                    // when no main plot file is set or the load fails.
                    refPlotLoglinePage.load(null);
                    if ((plotFileName != null) && (plotFileName.length() > 0)) {
                        MainPlotDAO mainPlotDAO = new MainPlotDAO(seriesName, titleName, plotFileName);
                        MainPlotModel model = mainPlotDAO.loadData();
                        if (model != null) {
                            refPlotLoglinePage.load(model);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void importFile(String path) {
        /*
        ファイルの読み込みなし
         */
    }

    @Override
    protected void exportFile(String path) {
        /*
        ファイルの出力なし
         */
    }

    /**
     * The overview page is copied into the model before the whole model is written; the dirty
     * state is only cleared on success, so a failed save keeps it and returns false.
     */
    @Override
    public boolean doSaveAs() {
        //各ページのデータをモデルに設定
        scenarioOverViewPage.save();

        //データの保存
        ScenarioDAO scenarioDAO = new ScenarioDAO(seriesName, titleName, scenarioName);
        if (!scenarioDAO.saveData(scenarioModel)) {
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("エラー");
            alert.setHeaderText(null);
            alert.setContentText("問題が発生したため終了します。\n" +
                    "問題の内容に関しては、アラートから確認してください");
            alert.initOwner(stage);
            alert.initModality(Modality.WINDOW_MODAL);
            alert.showAndWait();
            return false;
        } else {
            //保存が成功したので、表示のフレッシュを実施
            ResourceManager.getInstance().refreshViewPane();
        }
        //必要なくなったので、ダーティ情報を初期化する
        doneDirty();
        return true;
    }

    /**
     * Returning null here and from getExtensionFilter goes with importFile and exportFile doing
     * nothing.
     */
    @Override
    protected String getExportFileName() {
        /*
        エクスポート用ファイル名なし
         */
        return null;
    }

    @Override
    protected FileChooser.ExtensionFilter getExtensionFilter() {
        /*
        エクスポートファイルなし
         */
        return null;
    }
}
