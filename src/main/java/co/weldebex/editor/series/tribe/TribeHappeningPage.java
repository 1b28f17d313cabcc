/*
 * Edits the tribe's list of historical periods as a master-detail page. A ListNode on the left
 * holds the HistoryModel entries and calls back into this page as its observer. The right side
 * shows the selected entry's time, description and happenings. updateModel fills the detail fields
 * from the selected entry, getModification rebuilds an entry from those fields, and createModel
 * supplies new entries. load hands the model's history list to the ListNode, and save takes the
 * ListNode's list back.
 */
package co.weldebex.editor.series.tribe;

import co.weldebex.dao.TimeModel;
import co.weldebex.dao.common.HistoryModel;
import co.weldebex.dao.series.tribe.TribeModel;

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

public class TribeHappeningPage extends EditorPage implements
    IListNodeObserver<HistoryModel> {

  private TribeModel tribeModel;
  private ListNode<HistoryModel> listNode;
  /**
   * Identifier of the entry shown in the detail fields. It is null when nothing is selected, and
   * getModification then builds no entry.
   */
  private String uuid;

  private DateTimeBox dateTimeBox;
  private TextArea functionTextArea;
  private HappningDataPane happningTitlePane;

  public TribeHappeningPage(final IWindow window) {
    super(window);
  }

  @Override
  public Node initial() {

    final TwoColumnLayout layout = new TwoColumnLayout(0.2, 0.8);

    layout.setPadding(new Insets(10, 15, 10, 15));

    this.listNode = new ListNode<>(this);
    this.listNode.init();
    this.listNode.setLabel("種族の歴史（時代）");
    layout.addLeftContent(this.listNode);

    final CustomTitlePane pane = new CustomTitlePane("内容");
    pane.setMinHeight(400);
    layout.addRightContent(pane);
    pane.setDescription("この時期に起こったことは何ですか？");

    final HBox box = new HBox();
    box.setAlignment(Pos.CENTER_LEFT);
    final Label label = new Label("時期：");
    box.getChildren().add(label);
    this.dateTimeBox = new DateTimeBox(this.dirtyListener, this.dirtyListener.getSeriesName(), true,
        true, false, false, false);
    box.getChildren().add(this.dateTimeBox.getNode());
    pane.addContent(box);

    this.functionTextArea = pane.createTextArea();

    this.happningTitlePane = new HappningDataPane(this.dirtyListener);
    layout.addRightContent(this.happningTitlePane);

    // The detail fields stay read-only until updateModel receives a selected entry.
    this.dateTimeBox.setEditable(false);
    this.functionTextArea.setEditable(false);
    this.happningTitlePane.setEditable(false);

    return layout;
  }

  @Override
  public void setDirtyListener() {
    this.dateTimeBox.setDirtyListener();

    this.functionTextArea.textProperty().addListener(
        (observable, oldValue, newValue) -> {
          fireDirty();
        });
  }

  public void load(final TribeModel tribeModel) {
    setEnable(false);
    this.tribeModel = tribeModel;
    this.listNode.load(tribeModel.getHistoryModelItemList());
    setEnable(true);
  }

  public void save() {
    // The ListNode's list replaces the model's history list, so the order and contents shown in
    // the list are exactly what gets saved.
    this.tribeModel.getHistoryModelItemList().clear();
    this.tribeModel.setHistoryModelItemList(this.listNode.getList());
  }

  @Override
  public HistoryModel getModification() {
    // An empty uuid is treated like null, so no entry is built.
    if (this.uuid != null && this.uuid.length() > 0) {
      final HistoryModel model = new HistoryModel();
      model.setUuid(this.uuid);
      model.setTitleTime(this.dateTimeBox.getDateTime());
      model.setDetail(this.functionTextArea.getText());
      model.setHappeningItemList(this.happningTitlePane.getModel());
      return model;
    } else {
      return null;
    }
  }

  @Override
  public void updateModel(final HistoryModel model) {
    noFireDirty();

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

    setFireDirty();
  }

  @Override
  public HistoryModel createModel() {

    final HistoryModel model = new HistoryModel();
    model.setUuid(Utility.getUUID(5));
    final TimeModel timeModel = new TimeModel();
    timeModel.setSeriesName(this.dirtyListener.getSeriesName());
    timeModel.setYear("0");
    model.setTitleTime(timeModel);
    model.setDetail("");

    fireDirty();

    return model;
  }

}
