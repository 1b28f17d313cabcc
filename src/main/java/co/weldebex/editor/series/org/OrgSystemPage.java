/*
 * Edits a list of dated organisation diagrams for an organisation model. A ListNode on the left
 * holds OrgCanvasModel entries, and the right side shows the selected entry's time and an
 * OrgCanvasPane with its data panes. The page serves as the ListNode's observer. createModel
 * builds and shows a new entry, updateModel shows a given entry or none, and getModification
 * returns the shown canvas stamped with its entry's identity. The uuid field links these calls
 * because it records which entry is on screen, and null means none. load() passes the model's list
 * to the ListNode, and save() puts the ListNode's list back.
 */
package co.weldebex.editor.series.org;

import co.weldebex.dao.TimeModel;
import co.weldebex.dao.series.org.OrgModel;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

import utility.Utility;
import utility.node.canvas.OrgCanvasPane;
import utility.node.canvas.dao.OrgCanvasModel;
import utility.node.common.CustomTitlePane;
import utility.node.common.DateTimeBox;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;
import utility.node.layout.TwoColumnLayout;
import utility.node.listNode.IListNodeObserver;
import utility.node.listNode.ListNode;

public class OrgSystemPage extends EditorPage implements IListNodeObserver<OrgCanvasModel> {
    private OrgModel orgModel;
    private ListNode<OrgCanvasModel> listNode;

    private String uuid;
    private DateTimeBox dateTimeBox;
    private OrgCanvasPane canvasPane;

    public OrgSystemPage(IWindow dirtyListener) {
        super(dirtyListener);
    }

    @Override
    public Node initial() {
        TwoColumnLayout layout = new TwoColumnLayout(0.2, 0.8);
        layout.setPadding(new Insets(10, 15, 10, 15));

        listNode = new ListNode<>(this);
        listNode.init();
        listNode.setLabel("組織関連図（時期）");
        layout.addLeftContent(listNode);

        // This local titled pane shadows the canvasPane field. The field is assigned to the
        // OrgCanvasPane below, so use this.canvasPane to reach the canvas.
        CustomTitlePane canvasPane = new CustomTitlePane("組織関連図");
        canvasPane.setMinHeight(400);
        canvasPane.setCollapsible(false);
        layout.addRightContent(canvasPane);

        HBox hBox = new HBox();
        hBox.setAlignment(Pos.CENTER_LEFT);
        Label title = new Label("時期：");
        hBox.getChildren().add(title);
        dateTimeBox = new DateTimeBox(dirtyListener, dirtyListener.getSeriesName(), true, true, false, false, false);
        hBox.getChildren().add(dateTimeBox.getNode());
        canvasPane.addContent(hBox);

        this.canvasPane = new OrgCanvasPane(dirtyListener);
        canvasPane.addContent(this.canvasPane);
        canvasPane.addContent(this.canvasPane.getFamilyDataPane());
        canvasPane.addContent(this.canvasPane.getTelaDataPane());
        canvasPane.addContent(this.canvasPane.getLineDataPane());

        return layout;
    }

    @Override
    public void setDirtyListener() {
        // Only the time box is wired here. The OrgCanvasPane was handed the window when it was
        // constructed.
        dateTimeBox.setDirtyListener();
    }

    public void load(OrgModel orgModel) {
        setEnable(false);
        this.orgModel = orgModel;

        listNode.load(orgModel.getOrgCanvasList());

        setEnable(true);
    }

    public void save() {
        // The model's existing entries are cleared, and then the list now held by the ListNode is
        // set on the model.
        orgModel.getOrgCanvasList().clear();
        orgModel.setOrgCanvasList(listNode.getList());
    }

    @Override
    public OrgCanvasModel getModification() {
        // A null or empty uuid means no entry is being shown, so there is nothing to report.
        if (uuid == null || uuid.length() <= 0) { return null; }

        OrgCanvasModel model = canvasPane.getModel();
        // The canvas state is tagged with the shown entry's uuid and the time box value, which
        // lets the returned model be matched to its list entry.
        model.setUuid(uuid);
        model.setTitleTime(dateTimeBox.getDateTime());
        return model;
    }

    @Override
    public void updateModel(OrgCanvasModel model) {
        // The shown entry is switched between noFireDirty and setFireDirty, unlike createModel,
        // which calls fireDirty after adding a new entry.
        noFireDirty();
        setListNodeModel(model);
        setFireDirty();
    }

    @Override
    public OrgCanvasModel createModel() {
        OrgCanvasModel model = new OrgCanvasModel();
        model.setUuid(Utility.getUUID(5));

        TimeModel timeModel = new TimeModel();
        timeModel.setSeriesName(dirtyListener.getSeriesName());
        // A new entry starts at year "0" in the window's series, and the user can then edit its
        // time in the time box.
        timeModel.setYear("0");
        model.setTitleTime(timeModel);

        setListNodeModel(model);
        fireDirty();
        return model;
    }

    private void setListNodeModel(OrgCanvasModel model) {
        // With no model, the time box and canvas become read-only and the uuid is cleared. The
        // canvas is not reloaded, so it still shows the previous diagram.
        if (model == null) {
            dateTimeBox.setEditable(false);
            canvasPane.setEditable(false);
            uuid = null;
            dateTimeBox.setDateTime(null);
        } else {
            dateTimeBox.setEditable(true);
            canvasPane.setEditable(true);
            uuid = model.getUuid();
            dateTimeBox.setDateTime(model.getTitleTime());
            canvasPane.load(model);
        }
    }
}
