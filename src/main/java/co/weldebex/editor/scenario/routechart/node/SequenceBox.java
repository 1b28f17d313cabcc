/*
 * Displays one sequence as a bordered box: a collapsed titled header with the sequence name and
 * overview, and below it a container holding one box per scene entry. The constructor builds the
 * header and container and then loads the route file through RouteDAO. For each entry it creates a
 * SceneBox if the scene file name is non-empty and a SceneTextBox otherwise, in the order the
 * scene list yields them. setExpanded applies one state to the header and to every child box.
 * getTreeItem turns the child boxes into tree items whose values carry each box's id and header
 * text.
 */
package co.weldebex.editor.scenario.routechart.node;

import co.weldebex.dao.scenario.route.RouteDAO;
import co.weldebex.dao.scenario.route.RouteModel;
import co.weldebex.dao.scenario.route.RouteSceneModel;
import co.weldebex.editor.scenario.routechart.popup.ChartBoxCellModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import utility.node.editor.IWindow;
import utility.node.tree.FilterableTreeItem;

/**
 * シークエンス箱
 * 
 * シークエンス名、シークエンスのタイプ、シークエンスの概要、シークエンスのシーケンスシーンボックスを保持
 * 
 */
public class SequenceBox extends VBox {

    /**
     * Window that supplies the series, title and scenario names used to find the route file; it is
     * also passed to every child box.
     */
    protected IWindow dirtyListener;

    /** シークエンスのファイル名 */
    private String sequenceFileName;

    private ArrayList<String> childNodes = new ArrayList<>();
    private LinkedHashMap<String, String> branchFlags = new LinkedHashMap<String, String>();

    // 場面ボックスを管理するヘッダーパネル
    private TitledPane headerPane;

    private TextField titleField;

    // シークエンス名を表示するラベル
    private Label sequenceName;

    // シークエンスタイプを表示するラベル
    private Label sequenceType_lable;

    // 概要のテキストエリア
    private Text overViewTextArea;

    // シーンのVBOXコンテナー
    private VBox sceneVBox;

    
    /**
     * コンストラクター
     * 
     * @param dirtyListener
     *            イベントリスナー
     * 
     * @param sequenceFileName
     *            シークエンスファイル名
     */
    public SequenceBox(IWindow dirtyListener, String sequenceFileName) {

        // Both fields are set before load runs at the end of the constructor, and load needs
        // dirtyListener for the names.
        this.dirtyListener = dirtyListener;
        this.sequenceFileName = sequenceFileName;

        // paddingを設定
        setPadding(new Insets(5, 5, 5, 5));

        // styleを設定
        setStyle("-fx-border-color: black; -fx-border-width: 2px;");

        setSpacing(10);

        // サイズを設定
        setPrefWidth(1100);

        // 場面ボックスのヘッダーを作成
        createHeader();

        // 場面ボックスのVBOXコンテナーを作成
        sceneVBox = new VBox();

        // 場面ボックスにコンテナーを追加
        getChildren().add(sceneVBox);

        // データをロード
        load(sequenceFileName);

    }

    /**
     * 場面ボックスのヘッダー作成
     */
    public void createHeader() {

        headerPane = new TitledPane();
        headerPane.setText("シークエンス名：");
        // Starts collapsed with a placeholder title, which load replaces with the route's text
        // name.
        headerPane.setExpanded(false);

        // 作成したヘッダーパネルをシークエンスボックスに追加
        getChildren().add(headerPane);

        GridPane grid = new GridPane();
        headerPane.setContent(grid);
        grid.setPadding(new Insets(5, 5, 5, 5));
        grid.setHgap(10);
        grid.setVgap(10);

        // シークエンス名エリアを作成
        Label sequence_label = new Label("シークエンス名：");
        grid.add(sequence_label, 0, 0);

        sequenceName = new Label();
        grid.add(sequenceName, 1, 0);

        // シークエンスタイプエリアを作成
        Label sequenceTypeSentaku_lable = new Label("シークエンスタイプ：");
        grid.add(sequenceTypeSentaku_lable, 3, 0);

        sequenceType_lable = new Label("");
        grid.add(sequenceType_lable, 4, 0);

        // 概要エリアを作成
        Label overViewSentaku_label = new Label("概要：");
        overViewSentaku_label.setWrapText(true);
        grid.add(overViewSentaku_label, 0, 1);

        overViewTextArea = new Text();
        overViewTextArea.setWrappingWidth(900);
        grid.add(overViewTextArea, 1, 1, 4, 1);

    }

    /**
     * シークエンスボックス全体の展開状態を設定
     * 
     * @param expanded
     *            展開状態
     */
    public void setExpanded(boolean expanded) {

        // ヘッダーの展開状態を設定する
        headerPane.setExpanded(expanded);

        // 子の場面ボックスを取得して同様に設定する
        // ボックスの型に応じて処理を分岐させる
        for (Node sceneBox : sceneVBox.getChildren()) {
            // Children of any other type are skipped.
            if (sceneBox instanceof SceneBox) {
                // （動画場面）
                ((SceneBox) sceneBox).setExpanded(expanded);
            } else if (sceneBox instanceof SceneTextBox) {
                // テキスト場面
                ((SceneTextBox) sceneBox).setExpanded(expanded);
            }
        }

    }

    /**
     * シークエンスボックスをリフレッシュ
     */
    public void refresh() {
    }

    /**
     * データロード
     * 
     * @param routeFileName
     */
    private void load(String routeFileName) {

        // コンテナーをクリア
        sceneVBox.getChildren().clear();

        // The container was cleared just above, so a repeated load leaves no boxes from an earlier
        // file; an exception from loadData propagates out of load and out of the constructor.
        RouteDAO routeDAO = new RouteDAO(dirtyListener.getSeriesName(), dirtyListener.getTitleName(),
                dirtyListener.getScenarioName(), routeFileName);
        RouteModel routeModel = routeDAO.loadData();

        // The header title and the name label both show the route's text name.
        headerPane.setText(routeModel.getTextName());
        sequenceName.setText(routeModel.getTextName());
        overViewTextArea.setText(routeModel.getDescription());

        // The scene list's iteration order sets the box order; for example, entry s1 with file
        // a.scn and entry s2 with an empty file name give a SceneBox followed by a SceneTextBox.
        for (Map.Entry<String, RouteSceneModel> entry : routeModel.getRouteSceneList().entrySet()) {

            if (entry.getValue().getSceneFileName() != null && entry.getValue().getSceneFileName().length() > 0) {

                // 場面ボックスを作成（動画場面）
                SceneBox box = new SceneBox(dirtyListener);
                // Each box's id is the entry's key, which getTreeItem later copies into the tree
                // cell model.
                box.setId(entry.getKey());

                // 場面ボックスにデータをロード
                box.load(entry.getValue());

                // 場面ボックスをシークエンスボックスのコンテナーに追加
                sceneVBox.getChildren().add(box);

            } else {

                // テキスト場面ボックスを作成（テキスト場面）
                SceneTextBox box = new SceneTextBox(dirtyListener);
                // Text scenes get their id from the entry key in the same way, so getTreeItem
                // treats both kinds alike.
                box.setId(entry.getKey());

                // 場面ボックスにデータをロード
                box.load(entry.getValue());

                // 場面ボックスをシークエンスボックスのコンテナーに追加
                sceneVBox.getChildren().add(box);

            }

        }

    }

    /**
     * シークエンス名を取得
     * 
     * @return
     */
    public Label getSequenceName() {
        return sequenceName;
    }

    /**
     * シークエンス名を設定
     * 
     */
    public void setSequenceName(Label sequenceName) {
        this.sequenceName = sequenceName;
    }

    /**
     * ツリーアイテムを取得
     * 
     */
    public FilterableTreeItem<ChartBoxCellModel> getTreeItem(FilterableTreeItem<ChartBoxCellModel> itemSequence) {

        // Each child box appends one leaf under the given sequence item, in container order; the
        // same item is filled in place and returned.
        for (Node sceneBox : sceneVBox.getChildren()) {
            if (sceneBox instanceof SceneBox) {

                SceneBox box = (SceneBox) sceneBox;

                // For a SceneBox, the header text is the route scene name after a successful load,
                // or the placeholder if the scene read failed before the title was set.
                ChartBoxCellModel nodeModel = new ChartBoxCellModel(box.getId(), box.getHeaderPane().getText());

                FilterableTreeItem<ChartBoxCellModel> itemScene = new FilterableTreeItem<ChartBoxCellModel>(nodeModel);

                itemSequence.getInternalChildren().add(itemScene);

            } else if (sceneBox instanceof SceneTextBox) {

                SceneTextBox box = (SceneTextBox) sceneBox;

                ChartBoxCellModel nodeModel = new ChartBoxCellModel(box.getId(), box.getHeaderPane().getText());

                FilterableTreeItem<ChartBoxCellModel> itemScene = new FilterableTreeItem<ChartBoxCellModel>(nodeModel);

                itemSequence.getInternalChildren().add(itemScene);

            }

        }

        return itemSequence;

    }

    /**
     * シーンのVBOXコンテナーを取得
     * 
     */
    public VBox getSceneVBox() {
        return sceneVBox;
    }

    /**
     * シークエンスファイル名を取得
     * 
     * @return
     */
    public String getSequenceFileName() {
        return sequenceFileName;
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
