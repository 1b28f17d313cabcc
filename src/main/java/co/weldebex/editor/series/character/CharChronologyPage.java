/*
 * Edits the chronology entries of one character: a ListNode on the left holds the entries and a
 * form on the right shows the selected one. The page is the list's IListNodeObserver, so the list
 * gets new entries from createModel, shows a selection through updateModel, and takes edited
 * values back through getModification, which copies the form into currentModel. load hands the
 * character's list to the ListNode, and save puts the ListNode's list back on the character.
 * initial must run before setDirtyListener and load, because both use the fields it creates.
 */
package co.weldebex.editor.series.character;

import co.weldebex.dao.series.character.CharChronologyModel;
import co.weldebex.dao.series.character.CharacterModel;
import co.weldebex.dao.series.happening.HappeningDAO;
import co.weldebex.dao.series.happening.HappeningModel;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import utility.Utility;
import utility.node.LinkModelNode.HappningLinkNode;
import utility.node.common.CustomTitlePane;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;
import utility.node.layout.TwoColumnLayout;
import utility.node.listNode.IListNodeObserver;
import utility.node.listNode.ListNode;

/**
 * Passed to its own ListNode as the observer, so the list calls back into the model methods below.
 */
public class CharChronologyPage extends EditorPage implements IListNodeObserver<CharChronologyModel>{

	/**
	 * Set only by load and read by save, so load must run before save.
	 */
	private CharacterModel characterModel;
	private ListNode<CharChronologyModel> listNode;

	private HappningLinkNode happningLinkNode;

	/**
	 * The entry shown in the form, or null when none is selected; every setter goes through
	 * setListNodeModel.
	 */
	private CharChronologyModel currentModel;
	private TextField happeningNameField;
	private TextField startAgeField;
	private TextArea overviewTextArea;
	private TextArea impactTextArea;

	public CharChronologyPage(IWindow window) {
		super(window);
	}

	@Override
	public Node initial() {

		TwoColumnLayout rootNode = new TwoColumnLayout(0.2, 0.8);
		rootNode.setPadding(new Insets(10, 15, 10, 15));

		// The list gets this page as its observer and is set up by init before any data reaches it
		// through load.
		listNode = new ListNode<CharChronologyModel>(this);
		listNode.init();
		listNode.setLabel("\u5e74\u8868");

		rootNode.addLeftContent(listNode);

		CustomTitlePane chronologyPane = new CustomTitlePane("\u51fa\u6765\u4e8b");
		chronologyPane.setMinHeight(400);
		chronologyPane.setCollapsible(false);
		rootNode.addRightContent(chronologyPane);

		VBox chronologyPaneContentBox = new VBox();
		chronologyPaneContentBox.setSpacing(10.0);
		chronologyPane.addContent(chronologyPaneContentBox);

		HBox happeningNameLayoutBox = new HBox();
		happeningNameLayoutBox.setAlignment(Pos.CENTER_LEFT);
		chronologyPaneContentBox.getChildren().add(happeningNameLayoutBox);

		Label happeningNameLabel = new Label("\u51fa\u6765\u4e8b\u540d\uff1a");
		happeningNameLayoutBox.getChildren().add(happeningNameLabel);

		happeningNameField = new TextField();
		happeningNameField.setPrefWidth(400);
		happeningNameLayoutBox.getChildren().add(happeningNameField);

		HBox happeningLinkLayoutBox = new HBox();
		happeningLinkLayoutBox.setAlignment(Pos.CENTER_LEFT);
		chronologyPaneContentBox.getChildren().add(happeningLinkLayoutBox);

		happningLinkNode = new HappningLinkNode();

		// The link node is built for the series named by dirtyListener, so dirtyListener must
		// already be set when initial runs.
		Node linkNode = happningLinkNode.create(dirtyListener.getSeriesName());
		// When the link changes, show the linked happening's description as the overview
		happningLinkNode.addObserver(arg -> {
			// A null file name skips the DAO, and the overview takes the description of a new
			// HappeningModel instead.
			String fileName = happningLinkNode.getFileName();
			HappeningDAO happeningDAO = new HappeningDAO(dirtyListener.getSeriesName(), fileName);
			HappeningModel model = (fileName != null) ? happeningDAO.loadData() : new HappeningModel();
			overviewTextArea.setText(model.getDescription());
			// The link is not a text field, so the listeners from setDirtyListener never see it;
			// it marks the page dirty directly.
			dirtyListener.fireDirty();
		});

		happeningLinkLayoutBox.getChildren().addAll(new Label("\u51fa\u6765\u4e8b\u306e\u30ea\u30f3\u30af\uff1a"), linkNode);

		HBox startAgeLayoutBox = new HBox();
		chronologyPaneContentBox.getChildren().add(startAgeLayoutBox);

		startAgeLayoutBox.setAlignment(Pos.CENTER_LEFT);
		startAgeLayoutBox.setSpacing(10);

		Label startAgeLabel = new Label("\u6642\u671f\uff1a");
		startAgeLabel.setMinWidth(50);
		startAgeLayoutBox.getChildren().add(startAgeLabel);

		startAgeField = new TextField();
		startAgeField.setPrefWidth(100);
		startAgeLayoutBox.getChildren().addAll(startAgeField, new Label("\u6b73"));

		HBox overviewLayoutBox = new HBox();
		chronologyPaneContentBox.getChildren().add(overviewLayoutBox);

		overviewLayoutBox.setAlignment(Pos.TOP_LEFT);
		overviewLayoutBox.setSpacing(10.0);

		Label overviewLabel = new Label("\u6982\u8981\uff1a");
		overviewLabel.setMinWidth(50);
		overviewLayoutBox.getChildren().add(overviewLabel);

		overviewTextArea = new TextArea();
		// setListNodeModel changes this setting whenever a selection is shown.
		overviewTextArea.setEditable(false);
		overviewTextArea.setPrefWidth(1000);
		overviewTextArea.setPrefHeight(1000);
		overviewLayoutBox.getChildren().add(overviewTextArea);

		HBox impactLayoutBox = new HBox();
		chronologyPaneContentBox.getChildren().add(impactLayoutBox);

		impactLayoutBox.setAlignment(Pos.TOP_LEFT);
		impactLayoutBox.setSpacing(10.0);

		Label impactLabel = new Label("\u5f71\u97ff\uff1a");
		impactLabel.setMinWidth(50);
		impactLayoutBox.getChildren().add(impactLabel);

		impactTextArea = new TextArea();
		impactTextArea.setEditable(false);
		impactTextArea.setPrefWidth(1000);
		impactTextArea.setPrefHeight(1000);
		impactLayoutBox.getChildren().add(impactTextArea);

		// Starts with an empty, read-only form and no current entry.
		setListNodeModel(null);

		return rootNode;
	}

	@Override
	public void setDirtyListener() {

		// Each text change marks the page dirty; updateModel turns this off while it fills the
		// form, so a selection alone does not count as an edit.
		happeningNameField.textProperty().addListener((observable, oldValue, newValue) -> {
			fireDirty();
		});

		startAgeField.textProperty().addListener((observable, oldValue, newValue) -> {
			fireDirty();
		});

		overviewTextArea.textProperty().addListener((observable, oldValue, newValue) -> {
			fireDirty();
		});

		impactTextArea.textProperty().addListener((observable, oldValue, newValue) -> {
			fireDirty();
		});

	}
	
	public void load(CharacterModel characterModel) {
		// The page is disabled while the list is filled and enabled again afterwards.
		setEnable(false);
		this.characterModel = characterModel;

		listNode.load(characterModel.getCharChronologyList());
		setEnable(true);
	}

	public void save() {
		// Empties the character's current list, then gives it the list held by the ListNode.
		characterModel.getCharChronologyList().clear();
		characterModel.setCharChronologyList(listNode.getList());
	}

	@Override
	public CharChronologyModel getModification() {
		// Copies every form field, including the linked file name, into the selected entry and
		// returns that same object; with no selection it returns null.
		if (currentModel != null) {
			currentModel.setHappeningName(happeningNameField.getText());
			currentModel.setHappeningFileName(happningLinkNode.getFileName());
			currentModel.setStartAge(startAgeField.getText());
			currentModel.setOverviewText(overviewTextArea.getText());
			currentModel.setImpactText(impactTextArea.getText());
			return currentModel;
		}
		return null;
	}

	@Override
	public void updateModel(CharChronologyModel value) {
		// The order matters: suppress dirty events, fill the form, then restore them, or the text
		// listeners would mark an unchanged entry dirty.
		noFireDirty();
		setListNodeModel(value);
		setFireDirty();
	}

	@Override
	public CharChronologyModel createModel() {
		CharChronologyModel model = new CharChronologyModel();
		// A new entry gets an id from Utility.getUUID(5) and a default name, is shown at once, and
		// marks the page dirty because adding it is an edit.
		model.setUuid(Utility.getUUID(5));
		model.setHappeningName("\u65b0\u3057\u3044\u51fa\u6765\u4e8b");
		setListNodeModel(model);
		fireDirty();
		return model;
	}

	private void setListNodeModel(CharChronologyModel model) {
		// A null model clears every field and makes them all read-only, so nothing can be typed
		// without a selected entry.
		if (model == null) {
			happeningNameField.setEditable(false);
			happningLinkNode.setEditable(false);
			startAgeField.setEditable(false);
			overviewTextArea.setEditable(false);
			impactTextArea.setEditable(false);
			currentModel = null;
			happeningNameField.setText("");
			happningLinkNode.setFileName(null);
			startAgeField.setText(null);
			overviewTextArea.setText("");
			impactTextArea.setText("");

		} else {
			// All fields, the overview and impact areas included, become editable for a selected
			// entry.
			happeningNameField.setEditable(true);
			happningLinkNode.setEditable(true);
			startAgeField.setEditable(true);
			overviewTextArea.setEditable(true);
			impactTextArea.setEditable(true);
			currentModel = model;
			happeningNameField.setText(model.getHappeningName());
			happningLinkNode.setFileName(model.getHappeningFileName());
			startAgeField.setText(model.getStartAge());
			overviewTextArea.setText(model.getOverviewText());
			impactTextArea.setText(model.getImpactText());
			// If a file is linked, the stored overview text is replaced by that happening's
			// description; an entry whose file name is null or "" keeps its own overview text.
			if (model.getHappeningFileName() != null && model.getHappeningFileName().length() > 0) {
				HappeningDAO happeningDAO = new HappeningDAO(dirtyListener.getSeriesName(), model.getHappeningFileName());
				HappeningModel happeningModel = happeningDAO.loadData();
				overviewTextArea.setText(happeningModel.getDescription());
			}
		}
	}
}
