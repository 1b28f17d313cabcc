/*
 * Edits the dated history entries of a building. A ListNode on the left holds the entries and
 * takes this page as its observer, and the observer methods below create a blank entry, rebuild
 * the shown entry from the form, and fill or clear the form for a selected entry. load hands the
 * building's history list to the list node while the enable flag is off, and save puts the list
 * node's list back into the same building model. The uuid field records whether an entry is being
 * shown, and the form stays read-only until updateModel gets a non-null entry.
 */
package co.weldebex.editor.series.building;

import co.weldebex.dao.TimeModel;
import co.weldebex.dao.common.HistoryModel;
import co.weldebex.dao.series.building.BuildingModel;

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

public class BuildingHappeningPage extends EditorPage
        implements IListNodeObserver<HistoryModel> {

    // adm
    private BuildingModel buildingModel;
    private ListNode<HistoryModel> listNode;

    // data
    private String uuid;
    private DateTimeBox dateTimeBox;
    private TextArea functionTextArea;
    private HappningDataPane happningTitlePane;

    public BuildingHappeningPage(IWindow dirtyListener) {
        super(dirtyListener);
    }

    @Override
    public Node initial() {

        // Splits the width 20/80: the entry list goes on the left and the date, text and happening
        // panes stack on the right.
        TwoColumnLayout twoColumnLayout = new TwoColumnLayout(0.2, 0.8);
        twoColumnLayout.setPadding(new Insets(10, 15, 10, 15));

        // listNode
        listNode = new ListNode<>(this);
        listNode.init();
        listNode.setLabel("建築物の歴史（時代）");
        twoColumnLayout.addLeftContent(listNode);

        CustomTitlePane contentPane = new CustomTitlePane("内容");
        contentPane.setMinHeight(400);
        twoColumnLayout.addRightContent(contentPane);

        contentPane.setDescription("この時期に起こったことは何ですか？");
        {
            HBox pane = new HBox();
            pane.setAlignment(Pos.CENTER_LEFT);
            Label Label = new Label("時期：");
            pane.getChildren().add(Label);

            // DateTimeBox
            dateTimeBox = new DateTimeBox(dirtyListener,
                    dirtyListener.getSeriesName(), true, true, false, false,
                    false);
            pane.getChildren().add(dateTimeBox.getNode());
            contentPane.addContent(pane);

            // function
            functionTextArea = contentPane.createTextArea();
        }

        // happningTitlePane
        {
            happningTitlePane = new HappningDataPane(dirtyListener);
            twoColumnLayout.addRightContent(happningTitlePane);
        }

        // All three inputs start locked so nothing can be typed before an entry is selected;
        // updateModel unlocks them when it receives a non-null entry.
        dateTimeBox.setEditable(false);
        functionTextArea.setEditable(false);
        happningTitlePane.setEditable(false);

        return twoColumnLayout;
    }

    @Override
    public void setDirtyListener() {
        dateTimeBox.setDirtyListener();
        // Any text change marks the window dirty; updateModel brackets its own setText calls
        // between noFireDirty and setFireDirty.
        functionTextArea.textProperty()
                .addListener((observable, oldValue, newValue) -> {
                    fireDirty();
                });
    }

    /**
     * 建物モデルをロードする
     *
     * @param buildingModel 建物モデル
     */
    public void load(BuildingModel buildingModel) {

        // フラグを折る
        setEnable(false);

        // Kept so that save writes into this same object; calling save before any load would hit a
        // null model.
        this.buildingModel = buildingModel;
        listNode.load(buildingModel.getHistoryModelItemList());

        // フラグを立てる
        setEnable(true);
    }

    /**
     * データを保存する
     */
    public void save() {

        // The building's current list is cleared before the list node's list is set in its place.
        buildingModel.getHistoryModelItemList().clear();
        buildingModel.setHistoryModelItemList(listNode.getList());
    }

    // ***************************************************
    // *********ListNodeObserver Override START************
    // **************************************************
    @Override
    public HistoryModel getModification() {

        // A null or empty uuid means no entry is shown, so there is nothing to rebuild and null is
        // returned.
        if (uuid != null && uuid.length() > 0) {
            // A new object is built on each call rather than reusing the one passed to
            // updateModel; it carries the shown uuid and takes every other value from the form.
            HistoryModel currentModel = new HistoryModel();
            currentModel.setUuid(uuid);
            currentModel.setTitleTime(dateTimeBox.getDateTime());
            currentModel.setDetail(functionTextArea.getText());
            currentModel.setHappeningItemList(happningTitlePane.getModel());

            return currentModel;
        } else {
            return null;
        }

    }

    @Override
    public void updateModel(HistoryModel currentModel) {

        noFireDirty();

        // With null the form is locked and emptied, and uuid is reset so that getModification
        // returns null until another entry is shown.
        if (currentModel == null) {
            dateTimeBox.setEditable(false);
            functionTextArea.setEditable(false);
            happningTitlePane.setEditable(false);

            // 現在のモデル
            uuid = null;
            dateTimeBox.setDateTime(null);
            functionTextArea.setText("");
            happningTitlePane.load(null);
        } else {
            dateTimeBox.setEditable(true);
            functionTextArea.setEditable(true);
            happningTitlePane.setEditable(true);

            // 現在のモデル
            uuid = currentModel.getUuid();
            dateTimeBox.setDateTime(currentModel.getTitleTime());
            functionTextArea.setText(currentModel.getDetail());
            happningTitlePane.load(currentModel.getHappeningItemList());
        }

        setFireDirty();
    }

    @Override
    public HistoryModel createModel() {
        HistoryModel currentModel = new HistoryModel();

        // The new entry gets its id from Utility.getUUID(5) and starts with an empty detail text.
        currentModel.setUuid(Utility.getUUID(5));

        TimeModel time = new TimeModel();
        time.setSeriesName(dirtyListener.getSeriesName());
        // The title time starts with the window's series name and the year given as the string
        // "0".
        time.setYear("0");

        currentModel.setTitleTime(time);
        currentModel.setDetail("");

        // Adding an entry changes the building, so the window is marked dirty even though this
        // method does not show the entry in the form.
        fireDirty();

        return currentModel;
    }
    // ***************************************************
    // *********ListNodeObserver Override END************
    // **************************************************
}
