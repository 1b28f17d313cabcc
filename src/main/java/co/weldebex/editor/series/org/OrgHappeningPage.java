/*
 * The history page keeps a list of eras on the left and an editor for one selected era on the
 * right. The list node takes this page as its observer. updateModel fills or clears the editor for
 * an entry, getModification builds a fresh HistoryModel from the fields, and createModel makes new
 * entries. The uuid field ties the editor to the entry it shows. load hands the model's history
 * list to the list node, and save puts the list node's list back into the model.
 */
package co.weldebex.editor.series.org;

import co.weldebex.dao.TimeModel;
import co.weldebex.dao.common.HistoryModel;
import co.weldebex.dao.series.org.OrgModel;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.layout.HBox;

import utility.Utility;
import utility.node.common.CustomTitlePane;
import utility.node.common.DateTimeBox;
import utility.node.datapane.HappningDataPane;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;
import utility.node.layout.TwoColumnLayout;
import utility.node.listNode.IListNodeObserver;
import utility.node.listNode.ListNode;

/**
 * 組織エディタ－歴史ページクラス
 *
 */
public class OrgHappeningPage extends EditorPage implements IListNodeObserver<HistoryModel> {
    private OrgModel orgModel;
    private ListNode<HistoryModel> listNode;
    /**
     * This holds the uuid of the entry shown in the editor. It is null when nothing is selected,
     * and then getModification returns null.
     */
    private String uuid;
    private DateTimeBox dateTimeBox;
    private TextArea functionTextArea;
    private HappningDataPane happningTitlePane;

    /**
     * コンストラクタ
     *
     * @param window ウィンドウ
     */
    public OrgHappeningPage(IWindow window) {
        super(window);
    }

    /**
     * 初期化
     *
     * @return ノード
     */
    @Override
    public Node initial() {
        // The list gets 20% of the width and the era editor the other 80%.
        TwoColumnLayout layout = new TwoColumnLayout(0.2, 0.8);
        layout.setPadding(new Insets(10, 15, 10, 15));
        this.listNode = new ListNode<>(this);
        this.listNode.init();
        this.listNode.setLabel("組織の歴史（時代）");
        layout.addLeftContent(this.listNode);
        CustomTitlePane pane = new CustomTitlePane("内容");
        pane.setMinHeight(400);
        layout.addRightContent(pane);
        pane.setDescription("この時期に起こったことは何ですか？");
        HBox box = new HBox();
        box.setAlignment(Pos.CENTER_LEFT);
        Label label = new Label("時期：");
        box.getChildren().add(label);
        // The date box shares the editor's dirty listener and series name.
        this.dateTimeBox = new DateTimeBox(this.dirtyListener, this.dirtyListener.getSeriesName(), true, true, false, false, false);
        box.getChildren().add(this.dateTimeBox.getNode());
        pane.addContent(box);
        this.functionTextArea = pane.createTextArea();
        this.happningTitlePane = new HappningDataPane(this.dirtyListener);
        layout.addRightContent(this.happningTitlePane);
        // All editing controls start read-only and unlock only when updateModel receives a
        // non-null entry.
        this.dateTimeBox.setEditable(false);
        this.functionTextArea.setEditable(false);
        this.happningTitlePane.setEditable(false);
        return layout;
    }

    /**
     * 変更通知ダーティフラグ設定
     */
    @Override
    public void setDirtyListener() {
        // The happening pane is not registered here because it was given the dirty listener when
        // it was built in initial.
        this.dateTimeBox.setDirtyListener();
        this.functionTextArea.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
    }

    /**
     * ロード
     *
     * @param orgModel 組織のモデル
     */
    public void load(OrgModel orgModel) {
        this.setEnable(false);
        this.orgModel = orgModel;
        this.listNode.load(orgModel.getHistoryModelItemList());
        this.setEnable(true);
    }

    /**
     * セーブ
     */
    public void save() {
        // The model's current list is emptied and then replaced by the list the list node holds.
        this.orgModel.getHistoryModelItemList().clear();
        this.orgModel.setHistoryModelItemList(this.listNode.getList());
    }

    /**
     * リスト選択時のモデルを取得
     *
     * @return モデル
     */
    @Override
    public HistoryModel getModification() {
        // An empty uuid counts as no selection, the same as null. The returned model carries the
        // shown entry's uuid and does not copy any other data from the list.
        if (this.uuid != null && this.uuid.length() > 0) {
            HistoryModel model = new HistoryModel();
            model.setUuid(this.uuid);
            model.setTitleTime(this.dateTimeBox.getDateTime());
            model.setDetail(this.functionTextArea.getText());
            model.setHappeningItemList(this.happningTitlePane.getModel());
            return model;
        }
        return null;
    }

    /**
     * リスト選択時の画面更新をする
     *
     * @param model 選択したモデル
     */
    @Override
    public void updateModel(HistoryModel model) {
        // Refilling the fields is bracketed by noFireDirty and setFireDirty, which wrap the text
        // changes that the listener would otherwise report through fireDirty.
        this.noFireDirty();
        // A null entry clears every field and makes them all read-only again.
        if (model == null) {
            this.dateTimeBox.setEditable(false);
            this.functionTextArea.setEditable(false);
            this.happningTitlePane.setEditable(false);
            this.uuid = null;
            this.dateTimeBox.setDateTime(null);
            this.functionTextArea.setText("");
            this.happningTitlePane.load(null);
        } else {
            this.dateTimeBox.setEditable(true);
            this.functionTextArea.setEditable(true);
            this.happningTitlePane.setEditable(true);
            this.uuid = model.getUuid();
            this.dateTimeBox.setDateTime(model.getTitleTime());
            this.functionTextArea.setText(model.getDetail());
            this.happningTitlePane.load(model.getHappeningItemList());
        }
        this.setFireDirty();
    }

    /**
     * リストの新規作成
     *
     * @return 歴史データ
     */
    @Override
    public HistoryModel createModel() {
        HistoryModel model = new HistoryModel();
        // A new entry gets a 5-argument UUID, a time of year "0" in this editor's series, and an
        // empty detail, while its happening list is left unset. Adding it calls fireDirty.
        model.setUuid(Utility.getUUID(5));
        TimeModel timeModel = new TimeModel();
        timeModel.setSeriesName(this.dirtyListener.getSeriesName());
        timeModel.setYear("0");
        model.setTitleTime(timeModel);
        model.setDetail("");
        this.fireDirty();
        return model;
    }
}
