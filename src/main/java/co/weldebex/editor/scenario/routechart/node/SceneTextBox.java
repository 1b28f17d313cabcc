/*
 * Displays one text scene, which is a sequence entry with no scene file: a collapsed titled header
 * showing the overview, with a script text area below it. Unlike SceneBox, it reads nothing from
 * disk. load copies the name, overview and scene text straight from the RouteSceneModel and keeps
 * that model, which getRouteSceneModel hands back to callers.
 */
package co.weldebex.editor.scenario.routechart.node;

import co.weldebex.dao.scenario.route.RouteSceneModel;

import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import utility.node.common.ScrollFreeTextArea;
import utility.node.editor.IWindow;

/**
 * テキスト場面の場面モデルを編集
 * 
 *
 */
public class SceneTextBox extends VBox {

    protected IWindow dirtyListener;

    /**
     * The entry this box was last loaded with; null until load runs.
     */
    private RouteSceneModel routeSceneModel;

    // シーンモデルのヘッダーパネル（シーン名を表示）
    private TitledPane headerPane;

    // 概要テキストエリア
    private Text overViewTextArea;

    // シーンスクリプトのテキストエリア
    private ScrollFreeTextArea mainTextArea;

    /**
     * コンストラクター
     * 
     * @param dirtyListener
     *            イベントリスナー
     */
    public SceneTextBox(IWindow dirtyListener) {

        // Assigned before the text area is built, since the area receives it.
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
        // Placeholder title that load replaces with the entry's scene name.
        headerPane.setText("シーンの名前");
        headerPane.setExpanded(false);

        // Added before the text area, so the header sits above it.
        getChildren().add(headerPane);

        // グリッドを作成
        GridPane grid = new GridPane();
        headerPane.setContent(grid);
        grid.setPadding(new Insets(5, 5, 5, 5));
        grid.setHgap(10);
        grid.setVgap(10);

        // 概要エリア
        Label overViewSentaku_label = new Label("概要：");
        overViewSentaku_label.setWrapText(true);
        grid.add(overViewSentaku_label, 0, 0);

        overViewTextArea = new Text();
        // Unlike SceneBox, the overview occupies a single cell beside its label and wraps at 950
        // pixels instead of 900.
        overViewTextArea.setWrappingWidth(950);
        grid.add(overViewTextArea, 1, 0);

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

        // load needs a non-null model, and all three displayed values come from it directly.
        headerPane.setText(routeSceneModel.getSceneName());
        overViewTextArea.setText(routeSceneModel.getOverviewText());
        mainTextArea.setText(routeSceneModel.getSceneText());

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
     * テキストシーンモデルを取得
     * 
     * @return
     */
    public RouteSceneModel getRouteSceneModel() {
        return routeSceneModel;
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
