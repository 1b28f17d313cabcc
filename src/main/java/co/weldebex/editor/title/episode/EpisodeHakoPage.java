/*
 * Edits an episode's hako entries: a ListNode on the left holds them and a form on the right shows
 * the selected one. The page passes itself to the list as its observer, so showing, creating and
 * collecting an entry go through updateModel, createModel and getModification. These either refill
 * the form via setListNodeModel or copy it back into currentModel. load points the page at an
 * EpisodeModel and hands the list its entries. save puts the list back into that model, so load
 * must come first.
 */
package co.weldebex.editor.title.episode;

import co.weldebex.dao.title.episode.EpisodeHakoModel;
import co.weldebex.dao.title.episode.EpisodeModel;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import utility.Utility;
import utility.node.common.CustomTitlePane;
import utility.node.common.DateTimeBox;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;
import utility.node.layout.TwoColumnLayout;
import utility.node.listNode.IListNodeObserver;
import utility.node.listNode.ListNode;

public class EpisodeHakoPage extends EditorPage implements IListNodeObserver<EpisodeHakoModel> {
	private EpisodeModel episodeModel;
	private ListNode<EpisodeHakoModel> listNode;

	/**
	 * Entry shown in the form; null when nothing is selected, in which case every field is blank
	 * and read-only.
	 */
	private EpisodeHakoModel currentModel;
	private TextField hakoNameField;
	private DateTimeBox startTimeBox;
	private DateTimeBox endTimeBox;
	private TextArea overviewTextArea;
	private TextArea hakoTextArea;

	public EpisodeHakoPage(IWindow window) {
		super(window);
	}

	@Override
	public Node initial() {
		// The list gets 20% of the width and the form gets 80%.
		TwoColumnLayout layout = new TwoColumnLayout(0.2, 0.8);
		layout.setPadding(new Insets(10, 15, 10, 15));

		listNode = new ListNode<EpisodeHakoModel>(this);
		listNode.init();
		listNode.setLabel("エピソード・ハコガキ");
		layout.addLeftContent(listNode);

		CustomTitlePane pane = new CustomTitlePane("ハコ");
		pane.setMinHeight(400);
		pane.setCollapsible(false);
		layout.addRightContent(pane);

		VBox box = new VBox();
		box.setSpacing(10);
		pane.addContent(box);

		// --------------------------------------------------------------------------
		HBox box1 = new HBox();
		box1.setAlignment(Pos.CENTER_LEFT);
		box.getChildren().add(box1);

		Label label = new Label("ハコ名：");
		box1.getChildren().add(label);
		hakoNameField = new TextField();
		hakoNameField.setPrefWidth(400);
		box1.getChildren().add(hakoNameField);

		// --------------------------------------------------------------------------
		HBox box2 = new HBox();
		box.getChildren().add(box2);
		// --------------------------------------------------------------------------
		box2.setAlignment(Pos.CENTER_LEFT);
		box2.setSpacing(10);

		Label label1 = new Label("開始時期：");
		label1.setMinWidth(50);
		box2.getChildren().add(label1);

		startTimeBox = new DateTimeBox( //
				dirtyListener, //
				dirtyListener.getSeriesName(), //
				true, true, true, false, false);
		// Start and end boxes are built identically: both take the page's dirty listener, the
		// series name taken from it, and the same five flags.
		box2.getChildren().add(startTimeBox.getNode());

		// --------------------------------------------------------------------------
		HBox box3 = new HBox();
		box.getChildren().add(box3);
		// --------------------------------------------------------------------------
		box3.setAlignment(Pos.CENTER_LEFT);
		box3.setSpacing(10);

		Label label2 = new Label("終了時期：");
		label2.setMinWidth(50);
		box3.getChildren().add(label2);

		endTimeBox = new DateTimeBox( //
				dirtyListener, //
				dirtyListener.getSeriesName(), //
				true, true, true, false, false);
		box3.getChildren().add(endTimeBox.getNode());

		// --------------------------------------------------------------------------
		HBox box4 = new HBox();
		box.getChildren().add(box4);
		// --------------------------------------------------------------------------
		box4.setAlignment(Pos.TOP_LEFT);
		box4.setSpacing(10);

		Label label3 = new Label("概要：");
		label3.setMinWidth(50);
		box4.getChildren().add(label3);

		overviewTextArea = new TextArea();
		overviewTextArea.setEditable(false);
		overviewTextArea.setPrefWidth(1000);
		overviewTextArea.setMinHeight(80);
		box4.getChildren().add(overviewTextArea);

		// --------------------------------------------------------------------------
		HBox box5 = new HBox();
		box.getChildren().add(box5);
		// --------------------------------------------------------------------------
		box5.setAlignment(Pos.TOP_LEFT);
		box5.setSpacing(10);

		Label label4 = new Label("内容：");
		label4.setMinWidth(50);
		box5.getChildren().add(label4);

		hakoTextArea = new TextArea();
		hakoTextArea.setEditable(false);
		hakoTextArea.setPrefWidth(1000);
		hakoTextArea.setPrefHeight(1000);
		box5.getChildren().add(hakoTextArea);

		//============================================================================
		// 未選択の状態で初期化する
		setListNodeModel(null);

		return layout;
	}

	@Override
	public void setDirtyListener() {
		// These listeners also fire on programmatic setText. That is why updateModel turns dirty
		// firing off while it refills the form.
		hakoNameField.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
		startTimeBox.setDirtyListener();
		endTimeBox.setDirtyListener();
		overviewTextArea.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
		hakoTextArea.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
	}

	public void load(EpisodeModel episodeModel) {
		setEnable(false);

		this.episodeModel = episodeModel;
		listNode.load(episodeModel.getEpisodeHakoModelList());

		setEnable(true);
	}

	public void save() {
		// The model's list is emptied and then replaced by the list node's current list, which is
		// what gets saved.
		episodeModel.getEpisodeHakoModelList().clear();
		episodeModel.setEpisodeHakoModelList(listNode.getList());
	}

	@Override
	public EpisodeHakoModel getModification() {
		// Copies every form field into the selected entry in place and returns that same object.
		// With no selection it returns null and the form contents are ignored.
		if (currentModel != null) {
			currentModel.setHakoName(hakoNameField.getText());
			currentModel.setStartDate(startTimeBox.getDateTime());
			currentModel.setEndDate(endTimeBox.getDateTime());
			currentModel.setOverviewText(overviewTextArea.getText());
			currentModel.setHakoText(hakoTextArea.getText());
			return currentModel;
		} else {
			return null;
		}
	}

	@Override
	public void updateModel(EpisodeHakoModel model) {
		// Showing another entry only refills the form, so dirty firing is switched off around it.
		// Otherwise each field change would mark the episode as edited.
		noFireDirty();
		setListNodeModel(model);
		setFireDirty();
	}

	@Override
	public EpisodeHakoModel createModel() {
		EpisodeHakoModel model = new EpisodeHakoModel();
		// A new entry gets an id from getUUID(5) and a default name. It is shown at once and
		// counts as an unsaved change.
		model.setUuid(Utility.getUUID(5));
		model.setHakoName("新しいハコ");

		setListNodeModel(model);

		fireDirty();

		return model;
	}

	private void setListNodeModel(EpisodeHakoModel currentModel) {
		// Null disables and blanks all five fields. A model makes them editable, becomes
		// currentModel, and then fills them from its values.
		if (currentModel == null) {
			hakoNameField.setEditable(false);
			startTimeBox.setEditable(false);
			endTimeBox.setEditable(false);
			overviewTextArea.setEditable(false);
			hakoTextArea.setEditable(false);

			this.currentModel = null;

			hakoNameField.setText("");
			startTimeBox.setDateTime(null);
			endTimeBox.setDateTime(null);
			overviewTextArea.setText("");
			hakoTextArea.setText("");
		} else {
			hakoNameField.setEditable(true);
			startTimeBox.setEditable(true);
			endTimeBox.setEditable(true);
			overviewTextArea.setEditable(true);
			hakoTextArea.setEditable(true);

			this.currentModel = currentModel;

			hakoNameField.setText(currentModel.getHakoName());
			startTimeBox.setDateTime(currentModel.getStartDate());
			endTimeBox.setDateTime(currentModel.getEndDate());
			overviewTextArea.setText(currentModel.getOverviewText());
			hakoTextArea.setText(currentModel.getHakoText());
		}
	}
}
