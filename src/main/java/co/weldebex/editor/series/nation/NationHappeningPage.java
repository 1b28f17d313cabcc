package co.weldebex.editor.series.nation;

import co.weldebex.dao.TimeModel;
import co.weldebex.dao.common.HistoryModel;
import co.weldebex.dao.series.nation.NationModel;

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
 * Page listing the nation's history periods. The list is on the left and the selected entry's
 * details are on the right. ListNode calls back through the observer methods to create, show and
 * read entries.
 */
public class NationHappeningPage extends EditorPage implements IListNodeObserver<HistoryModel> {
	// =========================================================================
	// Private variable
	// =========================================================================
	/** Model holding this object */
	private NationModel nationModel;

	/** ListNode */
	private ListNode<HistoryModel> listNode;

	/** Personal UUID */
	private String uuid;
	/** Time */
	private DateTimeBox dateTimeBox;
	/** Function */
	private TextArea functionTextArea;

	/** Happening data pane */
	private HappningDataPane happningTitlePane;

	// =========================================================================
	// Constructor
	// =========================================================================
	public NationHappeningPage(IWindow editor) {
		super(editor);
	}

	// =========================================================================
	// Initializing method
	// =========================================================================
	/**
	 * Set node to page
	 * @return Node to set
	 */
	@Override
	public Node initial() {
		// Create layout
		TwoColumnLayout layout = new TwoColumnLayout(0.2, 0.8);
		layout.setPadding(new Insets(10, 15, 10, 15));

		// Create list node
		listNode = new ListNode<>(this);
		listNode.init();
		listNode.setLabel("都市の歴史（時代）");
		layout.addLeftContent(listNode);

		// Create details node
		CustomTitlePane pane = new CustomTitlePane("内容");
		pane.setMinHeight(400);
		layout.addRightContent(pane);

		// Description
		pane.setDescription("この時期に起こったことは何ですか？");

		// Put TimeLine
		HBox box = new HBox();
		box.setAlignment(Pos.CENTER_LEFT);
		Label label = new Label("時期：");
		box.getChildren().add(label);
		dateTimeBox = new DateTimeBox(dirtyListener, dirtyListener.getSeriesName(), true, true, false, false, false);
		box.getChildren().add(dateTimeBox.getNode());
		pane.addContent(box);

		// Place the function TextArea
		functionTextArea = pane.createTextArea();

		// Happening data pane
		happningTitlePane = new HappningDataPane(dirtyListener);
		layout.addRightContent(happningTitlePane);

		// Not editable until an item is selected
		dateTimeBox.setEditable(false);
		// These fields stay locked until updateModel receives a selected entry.
		functionTextArea.setEditable(false);
		happningTitlePane.setEditable(false);

		return layout;
	}

	/**
	 * Detect change of contents
	 */
	@Override
	public void setDirtyListener() {
		// Only the time box and text area are hooked here. The happening pane was given
		// dirtyListener when it was built.
		dateTimeBox.setDirtyListener();
		// Monitor change in text area contents.
		functionTextArea.textProperty().addListener((observable, oldValue, newValue) -> {
			fireDirty();
		});
	}

	// =========================================================================
	// Data loading and (internal) saving method
	// =========================================================================
	/**
	 * @param nationModel model to read
	 */
	public void load(NationModel nationModel) {
		// "No" change of event at loading
		setEnable(false);

		this.nationModel = nationModel;

		// The page keeps a reference to the model so that save() can write the list back into it.
		listNode.load(nationModel.getHistoryModelItemList());

		//"Edit"
		setEnable(true);
	}

	/**
	 * Global variable save to model
	 */
	public void save() {
		nationModel.getHistoryModelItemList().clear();
		// The list node's current list becomes the model's history list.
		nationModel.setHistoryModelItemList(listNode.getList());
	}

	/**
	 * Get data for update
	 * @return model
	 */
	@Override
	public HistoryModel getModification() {
		// Without a uuid nothing is selected, so null is returned and no entry is updated.
		if (uuid == null || uuid.length() <= 0) {
			return null;
		}

		// A fresh model is built from the fields. The uuid ties it to the list entry it replaces.
		HistoryModel model = new HistoryModel();

		// Personal UUID
		model.setUuid(uuid);
		// Time
		model.setTitleTime(dateTimeBox.getDateTime());
		// Function
		model.setDetail(functionTextArea.getText());
		// Happenings
		model.setHappeningItemList(happningTitlePane.getModel());
		return model;
	}

	/**
	 * Pane Update data
	 * @param model model to read
	 */
	@Override
	public void updateModel(HistoryModel model) {
		// "No" change of event at loading
		noFireDirty();

		// A null model means the selection was cleared, so the fields are emptied and locked.
		if (model == null) {
			// "Edit"
			dateTimeBox.setEditable(false);
			functionTextArea.setEditable(false);
			happningTitlePane.setEditable(false);

			// Personal UUID
			uuid = null;
			// Time
			dateTimeBox.setDateTime(null);
			// Function
			functionTextArea.setText("");
			// Happenings
			happningTitlePane.load(null);
		} else {
			// "Edit"
			dateTimeBox.setEditable(true);
			functionTextArea.setEditable(true);
			happningTitlePane.setEditable(true);

			// Personal UUID
			uuid = model.getUuid();
			// Time
			dateTimeBox.setDateTime(model.getTitleTime());
			// Function
			functionTextArea.setText(model.getDetail());
			// Happenings
			happningTitlePane.load(model.getHappeningItemList());
		}

		// Returns that changes can be detected.
		setFireDirty();
	}

	/**
	 * Create a new model
	 * @return new history model
	 */
	@Override
	public HistoryModel createModel() {
		HistoryModel model = new HistoryModel();

		// Personal UUID
		String uuid = Utility.getUUID(5);
		// The uuid is never empty, which getModification relies on to treat the entry as selected.
		model.setUuid(uuid);
		// Time
		TimeModel timeModel = new TimeModel();
		timeModel.setSeriesName(dirtyListener.getSeriesName());
		// New entries start at year "0" in this editor's series.
		timeModel.setYear("0");
		model.setTitleTime(timeModel);
		// Function
		model.setDetail("");

		// Something has changed.
		fireDirty();

		// fireDirty runs before the return, so adding an entry counts as a change even before it
		// is edited.
		return model;
	}
}
