/*
 * Shows the episodes linked to a happening as a list on the left, and on the right the selected
 * entry's product name, its episode name as a link that opens the episode editor, and the who,
 * what, ending, purpose and drama texts read from that episode's file. The list node calls back
 * through updateModel, createModel and getModification, and every selection goes through
 * setListNodeModel, which blanks all fields and then refills them. initial must run before load,
 * because load fills the list node that initial creates. save writes the list node's entries back
 * into the happening model.
 */
package co.weldebex.editor.series.happening;

import co.weldebex.dao.series.happening.HapEpisodeModel;
import co.weldebex.dao.series.happening.HappeningModel;
import co.weldebex.dao.title.episode.EpisodeDAO;
import co.weldebex.dao.title.episode.EpisodeModel;
import co.weldebex.fantasia.ResourceManager;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import utility.Utility;
import utility.node.common.CustomTitlePane;
import utility.node.editor.EditorArgs;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;
import utility.node.layout.TwoColumnLayout;
import utility.node.listNode.IListNodeObserver;
import utility.node.listNode.ListNode;
import utility.tooltip.TooltipBehavior;

public class HapEpisodePage extends EditorPage implements IListNodeObserver<HapEpisodeModel>{

	private HappeningModel happeningModel;
	private ListNode<HapEpisodeModel> listNode;
	/**
	 * The entry shown in the right pane, or null when nothing is selected; getModification hands
	 * it back to the list node.
	 */
	private HapEpisodeModel currentModel;
	
	private Label productNameField;
	private Hyperlink sceneNameField;
	private TextField whoField;
	private TextField whatField;
	private TextField endingField;
	private TextArea purposeTextArea;
	private TextArea dramaTextArea;
	
	public HapEpisodePage(IWindow windowOwner) {
		super(windowOwner);
	}

	@Override
	public Node initial() {
		TwoColumnLayout twoColumnLayout = new TwoColumnLayout(0.2, 0.8);
		twoColumnLayout.setPadding(new Insets(10, 15, 10, 15));
		{
			// The page passes itself as the observer, so list actions call back into updateModel
			// and createModel.
			listNode = new ListNode<>(this);
			listNode.init();
			listNode.setLabel("エピソード・リスト");
			twoColumnLayout.addLeftContent(listNode);
			TooltipBehavior tooltipBehavior = new TooltipBehavior();
			Tooltip tooltip = new Tooltip("作品にキャラクターを登録することで反映されます");
			tooltipBehavior.install(listNode.getCenter(), tooltip);
			listNode.setButtonManaged(false);
		}
		CustomTitlePane project = new CustomTitlePane("出来事に関連するエピソード");
		{
			project.setPrefHeight(100);
			project.setCollapsible(false);
			twoColumnLayout.addRightContent(project);
			
			VBox vBox = new VBox();
			vBox.setSpacing(5);
			project.addContent(vBox);
				HBox productStatagy = new HBox();
				productStatagy.setAlignment(Pos.CENTER_LEFT);
				vBox.getChildren().add(productStatagy);
					Label productLabel = new Label("作品名：");
					productStatagy.getChildren().add(productLabel);
					productNameField = new Label();
					productNameField.setPrefWidth(400);
					HBox.setHgrow(productNameField, Priority.ALWAYS);
					productStatagy.getChildren().add(productNameField);
				HBox episodeStatagy = new HBox();
				episodeStatagy.setAlignment(Pos.CENTER_LEFT);
				vBox.getChildren().add(episodeStatagy);
					Label episodeLabel = new Label("エピソード名：");
					episodeStatagy.getChildren().add(episodeLabel);
					sceneNameField = new Hyperlink();
					sceneNameField.setPrefWidth(400);
					HBox.setHgrow(sceneNameField, Priority.ALWAYS);
					episodeStatagy.getChildren().add(sceneNameField);
				HBox purposeHBox = new HBox();
				vBox.getChildren().add(purposeHBox);
				purposeHBox.setAlignment(Pos.TOP_LEFT);
				purposeHBox.setSpacing(10);
				Label purposeLabel = new Label("役割：");
				{
					purposeLabel.setPrefWidth(55);
					purposeHBox.getChildren().add(purposeLabel);
				}
				//purposeを割り当てる------------------------------------------------
				purposeTextArea = new TextArea();
				// The purpose and drama areas are read-only because they only mirror text stored
				// in the episode file.
				purposeTextArea.setEditable(false);
				HBox.setHgrow(purposeTextArea, Priority.ALWAYS);
				purposeTextArea.setMinHeight(270);
				purposeHBox.getChildren().add(purposeTextArea);
				
				VBox eventVBox = new VBox();
				vBox.getChildren().add(eventVBox);
				eventVBox.setSpacing(5);
					HBox whoHBox = new HBox();
					whoHBox.setPrefWidth(Double.MAX_VALUE);
					whoHBox.setAlignment(Pos.CENTER);
					whoHBox.setSpacing(10);
					Label whoLabel = new Label("誰が：");
					{
						whoLabel.setPrefWidth(55);
					}
					whoField = new TextField();
					HBox.setHgrow(whoField, Priority.ALWAYS);
					whoHBox.getChildren().addAll(whoLabel, whoField);
					eventVBox.getChildren().add(whoHBox);
					
					HBox whatHBox = new HBox();
					whatHBox.setPrefWidth(Double.MAX_VALUE);
					whatHBox.setAlignment(Pos.CENTER);
					whatHBox.setSpacing(10);
					Label whatLabel = new Label("何をして：");
					{
						whatLabel.setPrefWidth(55);
					}
					whatField = new TextField();
					HBox.setHgrow(whatField, Priority.ALWAYS);
					whatHBox.getChildren().addAll(whatLabel, whatField);
					eventVBox.getChildren().add(whatHBox);
					
					HBox endingHBox = new HBox();
					endingHBox.setPrefWidth(Double.MAX_VALUE);
					endingHBox.setAlignment(Pos.CENTER);
					endingHBox.setSpacing(10);
					Label endingLabel = new Label("どうなる：");
					{
						endingLabel.setPrefWidth(55);
					}
					endingField = new TextField();
					HBox.setHgrow(endingField, Priority.ALWAYS);
					endingHBox.getChildren().addAll(endingLabel, endingField);
					eventVBox.getChildren().add(endingHBox);
				HBox dramaHBox = new HBox();
				vBox.getChildren().add(dramaHBox);
				dramaHBox.setSpacing(10);
				Label dramaLabel = new Label("ドラマ：");
				{
					dramaLabel.setPrefWidth(55);
					dramaHBox.getChildren().add(dramaLabel);
				}
				dramaTextArea = new TextArea();
				dramaTextArea.setEditable(false);
				HBox.setHgrow(dramaTextArea, Priority.ALWAYS);
				dramaTextArea.setMinHeight(270);
				dramaHBox.getChildren().add(dramaTextArea);
		}
		// Blanks every field so the page opens with nothing selected; it must come after all the
		// fields above are created, since it sets text on each one.
		setListNodeModel(null);
		return twoColumnLayout;
	}
	
	/**
	 * No change listeners are registered here, so edits on this page do not mark the editor dirty;
	 * only createModel fires dirty.
	 */
	@Override
	public void setDirtyListener() {
	}

	/**
	 * Keeps the happening model for save and fills the list node from its episode list, between
	 * setEnable(false) and setEnable(true).
	 */
	public void load(HappeningModel happeningModel) {
		setEnable(false);
		
		this.happeningModel = happeningModel;
		listNode.load(happeningModel.getHappeningEpisodeModelList());
		
		setEnable(true);
	}

	/**
	 * Empties the happening's current episode list and then sets the list node's list in its
	 * place.
	 */
	public void save() {
		this.happeningModel.getHappeningEpisodeModelList().clear();
		this.happeningModel.setHappeningEpisodeModelList(listNode.getList());
	}
	
	/**
	 * Returns the selected entry; the null check changes nothing, since null is returned in both
	 * cases.
	 */
	@Override
	public HapEpisodeModel getModification() {
		if (currentModel != null) {
			return currentModel;
		}
		return null;
	}

	/**
	 * Dirty firing is switched off while the fields are filled, so showing a selected entry does
	 * not count as an edit.
	 */
	@Override
	public void updateModel(HapEpisodeModel model) {
		noFireDirty();
		setListNodeModel(model);
		setFireDirty();
	}

	/**
	 * Builds a new entry with a fresh UUID and a placeholder product name, shows it, and marks the
	 * editor dirty because the list has gained an entry.
	 */
	@Override
	public HapEpisodeModel createModel() {
		HapEpisodeModel episodeModel = new HapEpisodeModel();
		episodeModel.setUuid(Utility.getUUID(5));
		episodeModel.setProductName("新しい作品");
		setListNodeModel(episodeModel);
		fireDirty();
		return episodeModel;
	}
	
	/**
	 * Every episode-derived field is cleared before any episode is read, so an entry with no
	 * episode file shows blanks. For example, selecting an entry with a file and then one without
	 * leaves the second entry with empty who, what and ending fields.
	 */
	private void setListNodeModel(HapEpisodeModel listNodeModel) {
		if (listNodeModel == null) {
			currentModel = null;
			productNameField.setText("");
			sceneNameField.setText("");
		whoField.setText("");
		whatField.setText("");
		endingField.setText("");
		purposeTextArea.setText("");
		dramaTextArea.setText("");
		} else {
			currentModel = listNodeModel;
			productNameField.setText(listNodeModel.getProductName());
			sceneNameField.setText("");
			whoField.setText("");
			whatField.setText("");
			endingField.setText("");
			purposeTextArea.setText("");
			dramaTextArea.setText("");
			
			// The episode is loaded only when the file name is non-null and non-empty; its
			// location comes from the series name, the product name and the file name.
			if (listNodeModel.getEpisodeFile() != null && listNodeModel.getEpisodeFile().length() > 0) {
				EpisodeModel model = new EpisodeDAO(dirtyListener.getSeriesName(), listNodeModel.getProductName(), listNodeModel.getEpisodeFile()).loadData();
				sceneNameField.setText(model.getTextName());
				// The click handler is set again on each selection and captures this entry, so the
				// link opens the editor for the entry being shown.
				sceneNameField.setOnMouseClicked(mouseEvent -> {
					// The editor is chosen by its fully qualified class name; consuming the click
					// stops it from reaching other handlers.
					EditorArgs args = new EditorArgs("co.weldebex.editor.title.episode.EpisodeEditor",
							dirtyListener.getSeriesName(),
							listNodeModel.getProductName(),
							listNodeModel.getEpisodeFile());
					ResourceManager.getInstance().createEditor(args);
					mouseEvent.consume();
				});
				whoField.setText(model.getWho());
				whatField.setText(model.getWhat());
				endingField.setText(model.getEnding());
				purposeTextArea.setText(model.getPurposeText());
				dramaTextArea.setText(model.getDramaText());
			}
		}
	}
}
