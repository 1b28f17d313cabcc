/*
 * Edits the reigns of one nation. The left side is a list of reign models; the right side holds
 * the ruler name, a character link, start and end dates, detail text and a nested
 * NationPolicyPane. As the list's observer, the page is called on updateModel when a row is
 * chosen, createModel when one is added, and getModification to read the edited values back. The
 * uuid field ties the editor contents to a row. load hands the nation's reign list to listNode and
 * save writes listNode's list back. initial must run before setDirtyListener and load, because
 * they use the controls it creates.
 */
package co.weldebex.editor.series.nation;

import co.weldebex.dao.TimeModel;
import co.weldebex.dao.series.nation.NationModel;
import co.weldebex.dao.series.nation.NationReignModel;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;

import utility.Utility;
import utility.node.LinkModelNode.CharLinkNode;
import utility.node.common.CustomTitlePane;
import utility.node.common.DateTimeBox;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;
import utility.node.layout.TwoColumnLayout;
import utility.node.listNode.IListNodeObserver;
import utility.node.listNode.ListNode;

public class NationReignPage extends EditorPage implements IListNodeObserver<NationReignModel> {
    private NationModel nationModel;
    private ListNode<NationReignModel> listNode;
    /**
     * Uuid of the reign shown in the editors; null or empty means no reign is shown, and
     * getModification then returns null.
     */
    private String uuid;
    private TextField kingName;
    private CharLinkNode charLinkNode;
    private DateTimeBox startTime;
    private DateTimeBox endTime;
    private TextArea detailTextArea;
    private NationPolicyPane nationPolicyPane;

    public NationReignPage(IWindow iWindow) {
        super(iWindow);
    }

    @Override
    public Node initial() {
        TwoColumnLayout twoColumnLayout = new TwoColumnLayout(0.2, 0.8);
        twoColumnLayout.setPadding(new Insets(10, 15, 10, 15));
        // The page passes itself as observer, so listNode calls back into updateModel, createModel
        // and getModification.
        listNode = new ListNode<>(this);
        listNode.init();
        listNode.setLabel("治世");
        twoColumnLayout.addLeftContent(listNode);

        CustomTitlePane customTitlePane = new CustomTitlePane("内容");
        customTitlePane.setMinHeight(400);
        twoColumnLayout.addRightContent(customTitlePane);
        customTitlePane.setDescription("統治者と実施した施策は何ですか？");

        HBox kingNameBox = new HBox();
        kingNameBox.setAlignment(Pos.CENTER_LEFT);
        customTitlePane.addContent(kingNameBox);
        kingName = new TextField();
        HBox.setHgrow(kingName, Priority.ALWAYS);
        kingNameBox.getChildren().addAll(new Label("統治者："), kingName);
        Region region = new Region();
        region.setPrefWidth(50);
        kingNameBox.getChildren().add(region);
        charLinkNode = new CharLinkNode();
        Node node = charLinkNode.create(dirtyListener.getSeriesName());
        // Changing the character link marks the page dirty directly, since setDirtyListener does
        // not register this control.
        charLinkNode.addObserver(arg -> dirtyListener.fireDirty());
        kingNameBox.getChildren().addAll(new Label("リンク："), node);

        HBox startTimeBox = new HBox();
        startTimeBox.setAlignment(Pos.CENTER_LEFT);
        Label startTimeLabel = new Label("開始時期：");
        startTimeBox.getChildren().add(startTimeLabel);
        // Start and end boxes are built with identical settings and both use the series name from
        // dirtyListener.
        startTime = new DateTimeBox(dirtyListener, dirtyListener.getSeriesName(), true, true, false, false,false);
        startTimeBox.getChildren().add(startTime.getNode());
        customTitlePane.addContent(startTimeBox);

        HBox endTimeBox = new HBox();
        endTimeBox.setAlignment(Pos.CENTER_LEFT);
        Label endTimeLabel = new Label("終了時期：");
        endTimeBox.getChildren().add(endTimeLabel);
        endTime = new DateTimeBox(dirtyListener, dirtyListener.getSeriesName(), true, true, false, false,false);
        endTimeBox.getChildren().add(endTime.getNode());
        customTitlePane.addContent(endTimeBox);

        detailTextArea = customTitlePane.createTextArea();
        // The policy pane shares this window's dirty listener, so its edits mark the whole page
        // dirty.
        nationPolicyPane = new NationPolicyPane(dirtyListener);
        twoColumnLayout.addRightContent(nationPolicyPane);

        // All controls stay read-only until updateModel receives a reign.
        kingName.setEditable(false);
        charLinkNode.setEditable(false);
        startTime.setEditable(false);
        endTime.setEditable(false);
        detailTextArea.setEditable(false);
        nationPolicyPane.setEditable(false);
        return twoColumnLayout;
    }

    @Override
    public void setDirtyListener() {
        // Covers only the detail text, ruler name and both date boxes; the character link and the
        // policy pane get their dirty handling in initial.
        detailTextArea.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
        kingName.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
        startTime.setDirtyListener();
        endTime.setDirtyListener();
    }

    public void load(NationModel nationModel) {
        // listNode is created in initial, so load must follow it.
        setEnable(false);
        this.nationModel = nationModel;
        listNode.load(nationModel.getReignModelItemList());
        setEnable(true);
    }

    public void save() {
        // The policy pane stores its current editor text before the reign list is written back to
        // the nation model.
        nationPolicyPane.save();
        nationModel.getReignModelItemList().clear();
        nationModel.setReignModelItemList(listNode.getList());
    }

    @Override
    public NationReignModel getModification() {
        if (uuid != null && uuid.length() > 0) {
            NationReignModel model = new NationReignModel();
            model.setUuid(uuid);
            model.setKingName(kingName.getText());
            model.setCharFileName(charLinkNode.getFileName());
            model.setStartTime(startTime.getDateTime());
            model.setEndTime(endTime.getDateTime());
            model.setDetail(detailTextArea.getText());
            model.setPolicyItemList(nationPolicyPane.getModel());
            return model;
        }
        return null;
    }

    @Override
    public void updateModel(NationReignModel value) {
        noFireDirty();
        if (value == null) {
            kingName.setEditable(false);
            charLinkNode.setEditable(false);
            startTime.setEditable(false);
            endTime.setEditable(false);
            detailTextArea.setEditable(false);
            nationPolicyPane.setEditable(false);
            uuid = null;
            kingName.setText("");
            charLinkNode.setFileName(null);
            startTime.setDateTime(null);
            endTime.setDateTime(null);
            detailTextArea.setText("");
            nationPolicyPane.load(null);
        } else {
            kingName.setEditable(true);
            charLinkNode.setEditable(true);
            startTime.setEditable(true);
            endTime.setEditable(true);
            detailTextArea.setEditable(true);
            nationPolicyPane.setEditable(true);
            uuid = value.getUuid();
            kingName.setText(value.getKingName());
            charLinkNode.setFileName(value.getCharFileName());
            startTime.setDateTime(value.getStartTime());
            endTime.setDateTime(value.getEndTime());
            detailTextArea.setText(value.getDetail());
            nationPolicyPane.load(value.getPolicyItemList());
        }
        setFireDirty();
    }

    @Override
    public NationReignModel createModel() {
        NationReignModel model = new NationReignModel();
        model.setUuid(Utility.getUUID(5));
        model.setKingName("統治者");
        TimeModel time = new TimeModel();
        time.setSeriesName(dirtyListener.getSeriesName());
        time.setYear("0");
        model.setStartTime(time);
        model.setDetail("");
        fireDirty();
        return model;
    }
}
