/*
 * Shows a city's history as a list of periods and lets the user edit the period that is selected.
 * A ListNode on the left holds HistoryModel entries, and the page acts as its observer. The
 * observer callbacks fill the right-hand controls from an entry, read them back into a new entry
 * and create new entries. load hands the city's history list to the ListNode and keeps the model,
 * and save puts the ListNode's list back into that model.
 */
package co.weldebex.editor.series.city;

import co.weldebex.dao.TimeModel;
import co.weldebex.dao.common.HistoryModel;
import co.weldebex.dao.series.city.CityModel;

import javafx.beans.value.ObservableValue;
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
 * The Class CityHappeningPage.
 */
public class CityHappeningPage extends EditorPage implements IListNodeObserver<HistoryModel> {

    /** The city model. */
    private CityModel cityModel;

    /** The list node. */
    private ListNode<HistoryModel> listNode;

    /** The uuid. */
    private String uuid;

    /** The date time box. */
    private DateTimeBox dateTimeBox;

    /** The function text area. */
    private TextArea functionTextArea;

    /** The happning title pane. */
    private HappningDataPane happningTitlePane;

    /**
     * Instantiates a new city happening page.
     *
     * @param window the window
     */
    public CityHappeningPage(final IWindow window) {
        super(window);
    }

    /* (非 Javadoc)
     * @see utility.node.editor.EditorPage#initial()
     */
    @Override
    public Node initial() {
        // The layout splits the page into a 0.2-wide list column and a 0.8-wide detail column.
        final TwoColumnLayout layout = new TwoColumnLayout(0.2d, 0.8d);
        layout.setPadding(new Insets(10d, 15d, 10d, 15d));

        {
            // The page passes itself as the observer, which links the ListNode to getModification,
            // updateModel and createModel below.
            this.listNode = new ListNode<>(this);
            this.listNode.init();
            listNode.setLabel("都市の歴史（時代）");
            layout.addLeftContent(this.listNode);
        }

        {
            final CustomTitlePane pane = new CustomTitlePane("内容");
            pane.setMinHeight(400);
            layout.addRightContent(pane);
            pane.setDescription("この時期に起こったことは何ですか？");

            // 時間
            final HBox box = new HBox();
            box.setAlignment(Pos.CENTER_LEFT);
            final Label label = new Label("時期：");
            box.getChildren().add(label);
            this.dateTimeBox = new DateTimeBox(this.dirtyListener,
                    this.dirtyListener.getSeriesName(), true, true, false, false, false);
            box.getChildren().add(this.dateTimeBox.getNode());
            pane.addContent(box);

            this.functionTextArea = pane.createTextArea();

            // happning
            this.happningTitlePane = new HappningDataPane(this.dirtyListener);
            layout.addRightContent(this.happningTitlePane);
        }

        // The detail controls start read-only; only updateModel with a non-null entry makes them
        // editable.
        this.dateTimeBox.setEditable(false);
        this.functionTextArea.setEditable(false);
        this.happningTitlePane.setEditable(false);

        return layout;
    }

    /* (非 Javadoc)
     * @see utility.node.editor.EditorPage#setDirtyListener()
     */
    @Override
    public void setDirtyListener() {
        // Only the time box and text area are hooked here; the happening pane received
        // dirtyListener in its constructor.
        this.dateTimeBox.setDirtyListener();
        this.functionTextArea.textProperty().addListener(
                (final ObservableValue<? extends String> observable, final String oldValue,
                        final String newValue) -> fireDirty());
    }

    /**
     * Load.
     *
     * @param cityModel the city model
     */
    public void load(final CityModel cityModel) {

        this.setEnable(false);

        // The model reference is kept so save writes into the same instance the editor later
        // persists.
        this.cityModel = cityModel;

        this.listNode.load(this.cityModel.getHistoryModelItemList());

        this.setEnable(true);

    }

    /**
     * Save.
     */
    public void save() {
        // The list is rebuilt from the ListNode's list, so an entry's order and content come from
        // the ListNode, not from the model loaded earlier.
        this.cityModel.getHistoryModelItemList().clear();
        this.cityModel.setHistoryModelItemList(this.listNode.getList());
    }

    /* (非 Javadoc)
     * @see utility.node.listNode.IListNodeObserver#getModification()
     */
    @Override
    public HistoryModel getModification() {
        // With no entry selected the uuid is null or empty, so null is returned; otherwise a fresh
        // HistoryModel is built from the stored uuid and the current control values.
        if (this.uuid != null && this.uuid.length() > 0) {
            final HistoryModel model = new HistoryModel();
            model.setUuid(this.uuid);
            model.setTitleTime(this.dateTimeBox.getDateTime());
            model.setDetail(this.functionTextArea.getText());
            model.setHappeningItemList(this.happningTitlePane.getModel());
            return model;
        }
        return null;
    }

    /* (非 Javadoc)
     * @see utility.node.listNode.IListNodeObserver#updateModel(java.lang.Object)
     */
    @Override
    public void updateModel(final HistoryModel model) {
        // Filling the controls is wrapped in noFireDirty/setFireDirty, because the text listener
        // from setDirtyListener calls fireDirty on every text change.
        this.noFireDirty();
        if (model == null) {
            this.dateTimeBox.setEditable(false);
            this.functionTextArea.setEditable(false);
            this.happningTitlePane.setEditable(false);

            // Clearing uuid makes getModification return null until another entry is shown.
            this.uuid = null;
            this.dateTimeBox.setDateTime(null);
            this.functionTextArea.setText("");
            this.happningTitlePane.load(null);
        } else {
            this.dateTimeBox.setEditable(true);
            this.functionTextArea.setEditable(true);
            this.happningTitlePane.setEditable(true);

            // The uuid is the only field kept from the entry itself, and getModification uses it
            // to tie the edited values back to this entry.
            this.uuid = model.getUuid();
            this.dateTimeBox.setDateTime(model.getTitleTime());
            this.functionTextArea.setText(model.getDetail());
            this.happningTitlePane.load(model.getHappeningItemList());
        }
        this.setFireDirty();
    }

    /* (非 Javadoc)
     * @see utility.node.listNode.IListNodeObserver#createModel()
     */
    @Override
    public HistoryModel createModel() {
        final HistoryModel model = new HistoryModel();

        // A new entry gets a generated uuid, a TimeModel for this series with year "0" and an
        // empty detail; no happening list is set.
        model.setUuid(Utility.getUUID(5));
        final TimeModel timeModel = new TimeModel();
        timeModel.setSeriesName(this.dirtyListener.getSeriesName());
        timeModel.setYear("0");
        model.setTitleTime(timeModel);

        model.setDetail("");

        // dirty
        this.fireDirty();

        return model;
    }
}
