/*
 * Edits a city's list of time-stamped organisation charts: a list on the left and, on the right, a
 * date box plus a chart canvas with its three data panes. As the list node's observer, the page
 * has the list node call updateModel, createModel and getModification, which move the selected
 * entry between the list and the editing controls. The uuid field ties the controls to the entry
 * being shown. initial must run before load, save or setDirtyListener, because it creates the list
 * node, date box and canvas they use.
 */
package co.weldebex.editor.series.city;

import co.weldebex.dao.TimeModel;
import co.weldebex.dao.series.city.CityModel;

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

public class CitySystemPage extends EditorPage implements IListNodeObserver<NationOrgCanvasModel>
{
	private CityModel cityModel;
	private ListNode<NationOrgCanvasModel> listNode;
	/**
	 * Id of the entry shown in the controls; null means nothing is selected, and getModification
	 * then returns null.
	 */
	private String uuid;
	private DateTimeBox dateTimeBox;
	private NationOrgCanvasPane canvasPane;

	public CitySystemPage(IWindow window)
	{
		super(window);
	}

	@Override
	public Node initial()
	{
		TwoColumnLayout layout = new TwoColumnLayout(0.2, 0.8);
		layout.setPadding(new Insets(10, 15, 10, 15));

		// Passing this page makes its observer methods the list node's callbacks for creating,
		// showing and reading back entries.
		listNode = new ListNode<>(this);
		listNode.init();
		listNode.setLabel("組織関連図（時期）");
		layout.addLeftContent(listNode);

		CustomTitlePane pane = new CustomTitlePane("組織関連図");
		pane.setMinHeight(400);
		pane.setCollapsible(false);
		layout.addRightContent(pane);

		HBox box = new HBox();
		box.setAlignment(Pos.CENTER_LEFT);
		Label label = new Label("時期：");
		box.getChildren().add(label);
		dateTimeBox = new DateTimeBox(dirtyListener, dirtyListener.getSeriesName(), true, true, false, false, false);
		box.getChildren().add(dateTimeBox.getNode());
		pane.addContent(box);
		// The canvas gets the dirty listener at construction, so its edits report changes without
		// being wired in setDirtyListener.
		canvasPane = new NationOrgCanvasPane(dirtyListener);
		pane.addContent(canvasPane);
		pane.addContent(canvasPane.getFamilyDataPane());
		pane.addContent(canvasPane.getTelaDataPane());
		pane.addContent(canvasPane.getLineDataPane());

		return layout;
	}

	@Override
	public void setDirtyListener()
	{
		// Only the date box needs wiring here; the canvas already received the dirty listener when
		// it was built.
		dateTimeBox.setDirtyListener();
	}

	public void load(CityModel cityModel)
	{
		setEnable(false);

		this.cityModel = cityModel;
		// The list node is filled between setEnable(false) and setEnable(true), so the page is
		// re-enabled only after the city's entries are loaded.
		listNode.load(cityModel.getNationOrgCanvasModel());

		setEnable(true);
	}

	public void save()
	{
		// The city's current list is emptied and then replaced by whatever the list node now
		// holds, including added, edited or removed entries.
		cityModel.getNationOrgCanvasModel().clear();
		cityModel.setNationOrgCanvasModel(listNode.getList());
	}

	@Override
	public NationOrgCanvasModel getModification()
	{
		// A null or empty uuid means no entry is shown, so there is no modification to hand back.
		if (uuid != null && uuid.length() > 0)
		{
			// The canvas's model is stamped with the stored uuid and the date box value, so the
			// returned entry keeps the identity of the one being edited.
			NationOrgCanvasModel model = canvasPane.getModel();
			model.setUuid(uuid);
			model.setTitleTime(dateTimeBox.getDateTime());
			return model;
		}

		return null;
	}

	@Override
	public void updateModel(NationOrgCanvasModel model)
	{
		// Dirty firing is suppressed while the controls are refilled, so merely selecting an entry
		// does not mark the editor modified.
		noFireDirty();
		setListNodeModel(model);
		setFireDirty();
	}

	@Override
	public NationOrgCanvasModel createModel()
	{
		NationOrgCanvasModel model = new NationOrgCanvasModel();
		model.setUuid(Utility.getUUID(5));

		TimeModel timeModel = new TimeModel();
		timeModel.setSeriesName(dirtyListener.getSeriesName());
		// A new entry starts in the current series at year "0".
		timeModel.setYear("0");
		model.setTitleTime(timeModel);
		setListNodeModel(model);

		// Unlike updateModel, creating an entry changes the data, so dirty is fired.
		fireDirty();
		return model;
	}

	private void setListNodeModel(NationOrgCanvasModel model)
	{
		// With no model, editing is switched off and the date cleared; the canvas keeps its last
		// content but can no longer be edited.
		if (model == null)
		{
			dateTimeBox.setEditable(false);
			canvasPane.setEditable(false);
			uuid = null;
			dateTimeBox.setDateTime(null);
		}
		else
		{
			dateTimeBox.setEditable(true);
			canvasPane.setEditable(true);
			uuid = model.getUuid();
			dateTimeBox.setDateTime(model.getTitleTime());
			canvasPane.load(model);
		}
	}
}
