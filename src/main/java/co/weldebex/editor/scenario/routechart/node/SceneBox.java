/*
 * Displays one sequence entry that is linked to a scene file. A collapsed titled header holds a
 * grid of read-only texts for the scene's type, overview, emotion, information and transaction,
 * and a script text area sits below it. load reads the scene file through SceneDAO, using the
 * series, title and scenario names from the window, fills the header, and puts the text of the
 * scene's current script into the text area. Clicking the scene name opens a scene editor for that
 * file through ResourceManager. SequenceBox creates boxes of this kind only for entries whose
 * scene file name is non-empty.
 */
package co.weldebex.editor.scenario.routechart.node;

import co.weldebex.dao.scenario.route.RouteSceneModel;
import co.weldebex.dao.scenario.scene.SceneDAO;
import co.weldebex.dao.scenario.scene.SceneModel;
import co.weldebex.dao.scenario.scene.SceneScriptModel;
import co.weldebex.fantasia.ResourceManager;

import javafx.geometry.Insets;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import utility.node.common.ScrollFreeTextArea;
import utility.node.editor.EditorArgs;
import utility.node.editor.IWindow;

public class SceneBox extends VBox {

    /**
     * Window that supplies the series, title and scenario names for file lookups and editor
     * launches; it is also handed to the text area.
     */
    protected IWindow dirtyListener;

    private RouteSceneModel routeSceneModel;

    // シーンモデルのファイル名（空の場合テキストシーンになる）
    private String sceneFileName;

    // シーンモデルのヘッダーパネル（シーン名を表示）
    private TitledPane headerPane;

    // シーンモデルから名前を取得（ハイパーリンクなのでクリック可能）
    private Hyperlink sceneName;

    // シーンタイプ
    private Label sceneType_lable;

    // 概要テキストエリア
    private Text overViewTextArea;

    // 感情テキストエリア
    private Text emotionTextArea;
    
    // 情報テキストエリア
    private Text informationTextArea;

    // 取引テキストエリア
    private Text dramaTextArea;

    // シーンスクリプトのテキストエリア
    private ScrollFreeTextArea mainTextArea;

    /**
     * コンストラクター
     * 
     * @param dirtyListener
     *            イベントリスナー
     */
    public SceneBox(IWindow dirtyListener) {

        // Must be assigned before mainTextArea is created, since the text area receives it.
        this.dirtyListener = dirtyListener;

        // paddingを設定
        setPadding(new Insets(5, 5, 5, 30));
        setPrefWidth(750);

        // スクリプト箱のヘッダーを作成
        createHeader();

        // メインテキストエリアを作成
        mainTextArea = new ScrollFreeTextArea(this.dirtyListener);

        // メインテキストエリアをスクリプト箱に追加
        getChildren().add(mainTextArea);

    }

    /**
     * スクリプト箱のヘッダーを作成
     */
    public void createHeader() {

        // ヘッダーペインを作成
        headerPane = new TitledPane();
        // Placeholder title that load replaces with the route scene's name.
        headerPane.setText("シーンの名前");
        headerPane.setExpanded(false);

        // The header is added before the text area, so it sits above it in the VBox.
        getChildren().add(headerPane);

        // グリッドを作成
        GridPane grid = new GridPane();
        headerPane.setContent(grid);
        grid.setPadding(new Insets(5, 5, 5, 5));
        grid.setHgap(10);
        grid.setVgap(10);

        // シーン名
        Label sceneName_lable = new Label("シーン名：");
        grid.add(sceneName_lable, 0, 0);

        sceneName = new Hyperlink();
        grid.add(sceneName, 1, 0);

        // ハイパーリンクにイベント追加
        sceneName.setOnMouseClicked(event -> {

            // Only a scene with a non-empty file name opens an editor, and the check reads
            // routeSceneModel, so the link acts only after load; the editor is named by a
            // class-name string, with this scene's file as the last argument.
            if (routeSceneModel.getSceneFileName() != null && routeSceneModel.getSceneFileName().length() > 0) {

                // シーンエディターを起動
                EditorArgs editorArgs = new EditorArgs("co.weldebex.editor.scenario.scene.SceneEditor",
                        dirtyListener.getSeriesName(), dirtyListener.getTitleName(), dirtyListener.getScenarioName(),
                        routeSceneModel.getSceneFileName());
                ResourceManager.getInstance().createEditor(editorArgs);

            }

        });

        // A spacer in column 2 with a minimum width of 100 separates the scene name from the type
        // columns.
        Region region = new Region();
        region.setMinWidth(100);
        grid.add(region, 2, 0);

        // シーンタイプ
        Label sceneTypeSentaku_lable = new Label("場面タイプ：");
        grid.add(sceneTypeSentaku_lable, 3, 0);

        sceneType_lable = new Label("");
        grid.add(sceneType_lable, 4, 0);

        // 概要エリア
        Label overViewSentaku_label = new Label("概要：");
        overViewSentaku_label.setWrapText(true);
        grid.add(overViewSentaku_label, 0, 1);

        overViewTextArea = new Text();
        overViewTextArea.setWrappingWidth(900);
        // Spans columns 1 to 4 of a single row, so long overview text wraps at 900 pixels beneath
        // both the name and the type columns; the rows below use the same layout.
        grid.add(overViewTextArea, 1, 1, 4, 1);

        // 感情エリア
        Label emotionSentaku_label = new Label("与えたい感情：");
        emotionSentaku_label.setWrapText(true);
        grid.add(emotionSentaku_label, 0, 2);

        emotionTextArea = new Text();
        emotionTextArea.setWrappingWidth(900);
        grid.add(emotionTextArea, 1, 2, 4, 1);
        
        // 情報エリア
        Label informationSentaku_label = new Label("与えたい情報：");
        informationSentaku_label.setWrapText(true);
        grid.add(informationSentaku_label, 0, 3);

        informationTextArea = new Text();
        informationTextArea.setWrappingWidth(900);
        grid.add(informationTextArea, 1, 3, 4, 1);

        // 取引エリア
        Label dramaSentaku_label = new Label("取引：");
        dramaSentaku_label.setWrapText(true);
        grid.add(dramaSentaku_label, 0, 4);

        dramaTextArea = new Text();
        dramaTextArea.setWrappingWidth(900);
        grid.add(dramaTextArea, 1, 4, 4, 1);

    }

    /**
     * スクリプト箱の展開状態を設定
     * 
     * @param expanded
     *            展開状態
     */
    public void setExpanded(boolean expanded) {
        headerPane.setExpanded(expanded);
    }

    /**
     * スクリプト箱をリフレッシュ
     */
    public void refresh() {
    }

    public void load(RouteSceneModel routeSceneModel) {

        this.routeSceneModel = routeSceneModel;

        // Stored before any reading, so getSceneFileName reports the file even if loading it
        // fails.
        sceneFileName = this.routeSceneModel.getSceneFileName();

        // A null or empty name skips all reading and leaves the placeholder header and blank
        // fields as they are.
        if (sceneFileName != null && sceneFileName.length() > 0) {

            try {

                // スクリプト情報を取得
                SceneDAO sceneDAO = new SceneDAO(dirtyListener.getSeriesName(), dirtyListener.getTitleName(),
                        dirtyListener.getScenarioName(), sceneFileName);
                SceneModel sceneModel = sceneDAO.loadData().clone();

                headerPane.setText(this.routeSceneModel.getSceneName());
                sceneName.setText(sceneModel.getTextName());
                // Shows main type, a full-width colon, then sub type, for example main "A" and sub
                // "B" give "A：B".
                sceneType_lable.setText(sceneModel.getMainType() + "：" + sceneModel.getSubType());
                overViewTextArea.setText(sceneModel.getDescription());
                emotionTextArea.setText(sceneModel.getEmotion());
                informationTextArea.setText(sceneModel.getInformation());
                dramaTextArea.setText(sceneModel.getTransaction());

                String currentScript = sceneModel.getCurrentScript();
                // The current script's key picks one script out of the script collection; if no
                // entry matches, the text area keeps its previous text.
                SceneScriptModel sceneScriptModel = sceneModel.getScriptItemList().get(currentScript);

                if (sceneScriptModel != null) {
                    mainTextArea.setText(sceneScriptModel.getSceneText());
                }

            } catch (Exception e) {

                // A failed read is only printed, and fields already set before the failure keep
                // their new values.
                e.printStackTrace();

            }

        }

    }

    /**
     * シーンモデルのヘッダーパネルの取得
     * 
     * @return
     */
    public TitledPane getHeaderPane() {
        return headerPane;
    }

    /**
     * シーンモデルのファイル名を取得
     * 
     * @return
     */
    public String getSceneFileName() {
        return sceneFileName;
    }

    /**
     * シーンスクリプトのテキストエリアを取得
     * 
     * @return
     */
    public ScrollFreeTextArea getMainTextArea() {
        return mainTextArea;
    }

    /**
     * 概要のテキストエリアを取得
     * 
     * @return
     */
    public Text getOverViewTextArea() {
        return overViewTextArea;
    }

}
