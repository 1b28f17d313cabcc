/*
 * Edits the world's list of historical periods. A ListNode on the left holds HistoryModel entries
 * and is given this page as its observer. The right side shows the selected entry's period, detail
 * text and happening list. updateModel fills the right side from a selection, or clears and locks
 * it on null. getModification packs the right side into a new HistoryModel keyed by the remembered
 * uuid, and createModel supplies a fresh entry. load hands the model's list to the ListNode, and
 * save swaps the ListNode's list back into the model.
 */
package co.weldebex.editor.series.world;

import co.weldebex.dao.TimeModel;
import co.weldebex.dao.common.HistoryModel;
import co.weldebex.dao.series.world.WorldModel;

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

public class WorldHappeningPage extends EditorPage implements IListNodeObserver<HistoryModel> {
    // 模型
    private WorldModel worldModel;
    // 组件
    private ListNode<HistoryModel> listNode;
    /**
     * Null while no entry is shown; getModification uses it to tell whether there is anything to
     * return.
     */
    private String uuid; // 当前选择uuid
    private DateTimeBox dateTimeBox;
    private TextArea functionTextArea;
    private HappningDataPane happningTitlePane;

    public WorldHappeningPage(IWindow dirtyListener) {
        super(dirtyListener);
    }

    @Override
    public Node initial() {
        // The left column takes 20 percent of the width and the right column 80.
        TwoColumnLayout layout = new TwoColumnLayout(0.2, 0.8);
        layout.setPadding(new Insets(10, 15, 10, 15));

        // 左
        listNode = new ListNode<>(this);
        listNode.init();
        listNode.setLabel("世界の歴史（時代）");
        layout.addLeftContent(listNode);

        // 右
        CustomTitlePane functionTitlePane = new CustomTitlePane("内容");
        functionTitlePane.setMinHeight(400);
        layout.addRightContent(functionTitlePane);
        functionTitlePane.setDescription("この時期に起こったことは何ですか？");
        HBox hBox = new HBox();
        hBox.setAlignment(Pos.CENTER_LEFT);
        Label lbl = new Label("時期：");
        hBox.getChildren().add(lbl);
        dateTimeBox = new DateTimeBox(dirtyListener, dirtyListener.getSeriesName(), true, true, false, false, false);
        hBox.getChildren().add(dateTimeBox.getNode());
        functionTitlePane.addContent(hBox);
        functionTextArea = functionTitlePane.createTextArea();

        happningTitlePane = new HappningDataPane(dirtyListener);
        layout.addRightContent(happningTitlePane);

        // 初始为不可填写状态
        dateTimeBox.setEditable(false);
        functionTextArea.setEditable(false);
        happningTitlePane.setEditable(false);
        return layout;
    }

    @Override
    public void setDirtyListener() {
        dateTimeBox.setDirtyListener();
        // Only the date box and the detail area are hooked here; happningTitlePane received
        // dirtyListener through its constructor.
        functionTextArea.textProperty().addListener((ob, ov, nv) -> fireDirty());
    }

    public void load(WorldModel model) {
        setEnable(false);
        worldModel = model;

        listNode.load(model.getHistoryModelItemList());
        setEnable(true);
    }

    public void save() {
        // The model's existing list is emptied, and then the ListNode's list is set in its place
        // as a whole.
        worldModel.getHistoryModelItemList().clear();
        worldModel.setHistoryModelItemList(listNode.getList());
    }

    @Override
    public HistoryModel getModification() {
        // A null or empty uuid means no entry is shown, so null is returned instead of a blank
        // entry.
        if (uuid == null || uuid.length() <= 0) {
            return null;
        }
        HistoryModel model = new HistoryModel();
        model.setUuid(uuid);
        model.setTitleTime(dateTimeBox.getDateTime());
        model.setDetail(functionTextArea.getText());
        // The result is a new object built from the controls, not the entry the ListNode holds.
        model.setHappeningItemList(happningTitlePane.getModel());
        return model;
    }

    @Override
    public void updateModel(HistoryModel model) {
        // noFireDirty and setFireDirty bracket every refill below, in both branches.
        noFireDirty();

        // With no selection every control is cleared and made read-only, and uuid is reset, so
        // getModification then returns null.
        if (model == null) {
            dateTimeBox.setEditable(false);
            functionTextArea.setEditable(false);
            happningTitlePane.setEditable(false);

            uuid = null;
            dateTimeBox.setDateTime(null);
            functionTextArea.setText("");
            happningTitlePane.load(null);
        } else {
            dateTimeBox.setEditable(true);
            functionTextArea.setEditable(true);
            happningTitlePane.setEditable(true);

            uuid = model.getUuid();
            dateTimeBox.setDateTime(model.getTitleTime());
            functionTextArea.setText(model.getDetail());
            happningTitlePane.load(model.getHappeningItemList());
        }
        setFireDirty();
    }

    @Override
    public HistoryModel createModel() {
        HistoryModel model = new HistoryModel();
        // Each new entry gets its own uuid, a period of year "0" in this series and an empty
        // detail; no happening list is set here.
        String uuid = Utility.getUUID(5);
        model.setUuid(uuid);
        TimeModel timeModel = new TimeModel();
        timeModel.setSeriesName(dirtyListener.getSeriesName());
        timeModel.setYear("0");
        model.setTitleTime(timeModel);
        model.setDetail("");
        // Creating an entry marks the window dirty at once, before any field is edited.
        fireDirty();
        return model;
    }
}
