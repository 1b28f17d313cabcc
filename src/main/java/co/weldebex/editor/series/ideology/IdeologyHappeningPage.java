/*
 * Edits the timeline of one ideology: a list of history entries on the left, and on the right a
 * date, a free-text detail and a happenings pane for the selected entry. The ListNode is built
 * with this page as its observer, and the page answers through the observer methods: createModel
 * makes a new entry, updateModel fills or clears the right-hand fields, and getModification reads
 * them back into a fresh HistoryModel. load passes the ideology's history list to the list node,
 * and save writes the node's list back into the same model. The right-hand fields stay read-only
 * until updateModel receives a non-null entry.
 */
package co.weldebex.editor.series.ideology;

import co.weldebex.dao.TimeModel;
import co.weldebex.dao.common.HistoryModel;
import co.weldebex.dao.series.ideology.IdeologyModel;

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

public class IdeologyHappeningPage extends EditorPage implements IListNodeObserver<HistoryModel> {
	/**
	 * Set by load and read by save, so load must run before save.
	 */
	private IdeologyModel ideologyModel;
	
	private ListNode<HistoryModel> listNode;

	/**
	 * Identifier of the entry shown on the right; null means no entry is shown, and
	 * getModification then returns null.
	 */
	private String uuid;
	
	private DateTimeBox dateTimeBox;
	private TextArea functionTextArea;
	private HappningDataPane happningTitlePane;

	public IdeologyHappeningPage(IWindow dirtyListener) {
		super(dirtyListener);
	}
	

	@Override
	public Node initial() {
		// Left column gets 20% of the width for the list, right column 80% for the editing panes.
		TwoColumnLayout layout = new TwoColumnLayout(0.20, 0.80);
		layout.setPadding(new Insets(10,15,10,15));
		
		listNode = new ListNode<HistoryModel>(this);
		listNode.init();
		listNode.setLabel("思想の歴史（時代）");
		layout.addLeftContent(listNode);

		CustomTitlePane historyPane = new CustomTitlePane("内容");
		historyPane.setMinHeight(400);
		layout.addRightContent(historyPane);
		historyPane.setDescription("この時期に起こったことは何ですか？");
		
		HBox dateBox = new HBox();
		dateBox.setAlignment(Pos.CENTER_LEFT);
		Label titleTimeLbl = new Label("時期：");
		dateBox.getChildren().add( titleTimeLbl );
		dateTimeBox = new DateTimeBox(dirtyListener, dirtyListener.getSeriesName(), true, true, false, false, false );
		dateBox.getChildren().add(dateTimeBox.getNode());
		historyPane.addContent(dateBox);
		
		functionTextArea = historyPane.createTextArea();
		
		happningTitlePane = new HappningDataPane(dirtyListener);
		layout.addRightContent(happningTitlePane);
		// Nothing is selected yet, so all three editors start locked; updateModel unlocks them
		// when it is given an entry.
		dateTimeBox.setEditable(false);
		functionTextArea.setEditable(false);
		happningTitlePane.setEditable(false);

		return layout;
	}

	
	@Override
	public void setDirtyListener() {
		dateTimeBox.setDirtyListener();
		// The date box registers its own listener; only the detail text area needs one here.
		functionTextArea.textProperty().addListener( (observable, oldValue, newValue) -> {
			fireDirty();
		});
		
	}

	public void load(IdeologyModel model) {
		setEnable(false);
		this.ideologyModel = model;
		
		listNode.load(model.getHistoryModelItemList());
		
		setEnable(true);
	}
	
	/**
	 * Replaces the model's history list with whatever entries the list node currently holds,
	 * including any it created through createModel.
	 */
	public void save() {
		ideologyModel.getHistoryModelItemList().clear();
		ideologyModel.setHistoryModelItemList(listNode.getList());
	}
	

	@Override
	public HistoryModel getModification() {
		// Null or empty uuid means no entry is loaded, so there is no edit to report.
		if( uuid == null || uuid.length() <= 0 ) return null;
		// Builds a new object from the current field values rather than mutating the entry passed
		// to updateModel; the uuid ties it back to that entry.
		HistoryModel model = new HistoryModel();
		model.setUuid(uuid);
		model.setTitleTime(dateTimeBox.getDateTime());
		model.setDetail(functionTextArea.getText());
		model.setHappeningItemList(happningTitlePane.getModel());
		return model;
	}

	@Override
	public void updateModel(HistoryModel model) {
		// Field updates below are bracketed by noFireDirty and setFireDirty, so filling the form
		// is not counted as a user edit.
		noFireDirty();
		// With no entry the form is locked and emptied; the date is cleared with null, the text
		// with an empty string and the happenings with null.
		if( model == null ) {
			dateTimeBox.setEditable(false);
			functionTextArea.setEditable(false);
			happningTitlePane.setEditable(false);
			uuid = null;
			dateTimeBox.setDateTime( null );
			functionTextArea.setText("");
			happningTitlePane.load(null);
		}
		else {
			dateTimeBox.setEditable(true);
			functionTextArea.setEditable(true);
			happningTitlePane.setEditable(true);
			uuid = model.getUuid();
			dateTimeBox.setDateTime( model.getTitleTime() );
			functionTextArea.setText(model.getDetail());
			happningTitlePane.load(model.getHappeningItemList());
		}
		setFireDirty();
	}

	@Override
	public HistoryModel createModel() {
		HistoryModel model = new HistoryModel();
		// A new entry gets a generated identifier, a title time in the current series with year
		// "0", and empty detail text. Its happening list is not set here.
		model.setUuid( Utility.getUUID(5) );
		TimeModel time = new TimeModel();
		time.setSeriesName( dirtyListener.getSeriesName() );
		time.setYear("0");
		model.setTitleTime(time);
		model.setDetail("");
		// Adding an entry changes the document, so it is marked dirty at once, before any text is
		// typed.
		this.fireDirty();
		return model;
	}
}
