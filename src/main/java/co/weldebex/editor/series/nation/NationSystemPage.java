/*
 * Edits a nation's list of organisation diagrams, each tied to a period, with the entries listed
 * on the left and the selected entry's date and canvas on the right. The page passes itself to
 * ListNode as the observer, so selecting, creating and reading back entries go through
 * updateModel, createModel and getModification. load fills the list from a NationModel and save
 * writes it back into that same model, so load must run before save.
 */
package co.weldebex.editor.series.nation;

import co.weldebex.dao.TimeModel;
import co.weldebex.dao.series.nation.NationModel;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

import utility.Utility;
import utility.node.canvas.NationOrgCanvasPane;
import utility.node.canvas.dao.NationOrgCanvasModel;
import utility.node.common.CustomTitlePane;
import utility.node.common.DateTimeBox;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;
import utility.node.layout.TwoColumnLayout;
import utility.node.listNode.IListNodeObserver;
import utility.node.listNode.ListNode;

public class NationSystemPage extends EditorPage implements IListNodeObserver<NationOrgCanvasModel> {
	private NationModel nationModel;
	private ListNode<NationOrgCanvasModel> listNode;
	/**
	 * Id of the entry whose data the controls currently hold; it is null while nothing is
	 * selected.
	 */
	private String uuid;
	private DateTimeBox dateTimeBox;
	private NationOrgCanvasPane canvasPane;

	public NationSystemPage(final IWindow _editor) {
		super(_editor);
	}

	@Override
	public Node initial() {
		final TwoColumnLayout layout = new TwoColumnLayout(0.2, 0.8);
		layout.setPadding(new Insets(10, 15, 10, 15));

		listNode = new ListNode<>(this);
		listNode.init();
		listNode.setLabel("組織関連図（時期）");
		layout.addLeftContent(listNode);

		final CustomTitlePane titlePane = new CustomTitlePane("組織関連図");
		titlePane.setMinHeight(400);
		titlePane.setCollapsible(false);
		layout.addRightContent(titlePane);

		final HBox box = new HBox();
		box.setAlignment(Pos.CENTER_LEFT);
		final Label label = new Label("時期：");
		box.getChildren().add(label);
		dateTimeBox = new DateTimeBox(this.dirtyListener, this.dirtyListener.getSeriesName(), true, true, false, false, false);
		box.getChildren().add(dateTimeBox.getNode());
		titlePane.addContent(box);

		canvasPane = new NationOrgCanvasPane(dirtyListener);
		titlePane.addContent(canvasPane);

		// The canvas pane supplies its own family, tela and line detail panes, which are stacked
		// below the canvas in that order.
		titlePane.addContent(canvasPane.getFamilyDataPane());

		titlePane.addContent(canvasPane.getTelaDataPane());

		titlePane.addContent(canvasPane.getLineDataPane());

		return layout;
	}

	/**
	 * Only the date box is wired here, because canvasPane already received dirtyListener in its
	 * constructor.
	 */
	@Override
	public void setDirtyListener() {
		dateTimeBox.setDirtyListener();
	}

	public void load(final NationModel nationModel) {
		this.setEnable(false);
		this.nationModel = nationModel;
		listNode.load(nationModel.getNationOrgCanvasModel());
		this.setEnable(true);
	}

	/**
	 * Replaces the model's stored entries with the list node's current list; nationModel stays
	 * null until load has run.
	 */
	public void save() {
		nationModel.getNationOrgCanvasModel().clear();
		nationModel.setNationOrgCanvasModel(listNode.getList());
	}

	// --------------------------------------------------------------------------------------------
	// ListNode
	// --------------------------------------------------------------------------------------------
	@Override
	public NationOrgCanvasModel getModification() {
		// Returns null when no entry is selected; otherwise it takes the canvas pane's model and
		// stamps it with the selected entry's uuid and the period from the date box.
		if (uuid == null || uuid.length() <= 0) {
			return null;
		}

		final NationOrgCanvasModel model = canvasPane.getModel();
		model.setUuid(uuid);
		model.setTitleTime(dateTimeBox.getDateTime());
		return model;
	}

	/**
	 * The controls are filled between noFireDirty and setFireDirty, so merely selecting an entry
	 * is not reported as an edit.
	 */
	@Override
	public void updateModel(final NationOrgCanvasModel model) {
		noFireDirty();
		setListNodeModel(model);
		setFireDirty();
	}

	/**
	 * A new entry gets an id from Utility.getUUID(5) and a period of year "0" in the current
	 * series. It is shown at once and, unlike a selection, it fires dirty.
	 */
	@Override
	public NationOrgCanvasModel createModel() {
		final NationOrgCanvasModel model = new NationOrgCanvasModel();
		model.setUuid(Utility.getUUID(5));
		final TimeModel timeModel = new TimeModel();
		timeModel.setSeriesName(dirtyListener.getSeriesName());
		timeModel.setYear("0");
		model.setTitleTime(timeModel);
		setListNodeModel(model);
		fireDirty();
		return model;
	}

	/**
	 * A null model makes both editors read-only and clears uuid and the date, while the canvas
	 * keeps what it showed last. A non-null model enables them and loads its date and diagram.
	 */
	private void setListNodeModel(final NationOrgCanvasModel model) {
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

	// --------------------------------------------------------------------------------------------
	// ListNodeここまで
	// --------------------------------------------------------------------------------------------

}
