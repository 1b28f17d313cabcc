/*
 * Edits the foreshadow/mystery entries attached to a scene, each a SceneForeshadowModel, and links
 * each entry to a foreshadow file of the series. The ListNode on the left holds the entries and
 * calls back getModification, updateModel and createModel. setListNodeModel shows the selected
 * entry in the right-hand form and keeps it in currentModel. Changing a link does not write files
 * at once: the link observer appends add or remove commands to the entry's temporary save list.
 * save() replays them through ForeshadowDAO, so the linked foreshadow files record which scenes
 * refer to them only when the scene is saved.
 */
package co.weldebex.editor.scenario.scene;

import co.weldebex.dao.scenario.scene.ForeshadowSaveCommand;
import co.weldebex.dao.scenario.scene.SceneForeshadowModel;
import co.weldebex.dao.scenario.scene.SceneModel;
import co.weldebex.dao.series.foreshadow.ForeshadowDAO;
import co.weldebex.dao.series.foreshadow.ForeshadowModel;
import co.weldebex.dao.series.foreshadow.ForeshadowSceneModel;

import java.util.Map;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import utility.Utility;
import utility.node.LinkModelNode.ForeshadowLinkNode;
import utility.node.common.CustomTitlePane;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;
import utility.node.layout.TwoColumnLayout;
import utility.node.listNode.IListNodeObserver;
import utility.node.listNode.ListNode;

public class SceneForeshadowPage extends EditorPage implements IListNodeObserver<SceneForeshadowModel>{
	
	private SceneModel sceneModel;
	private ListNode<SceneForeshadowModel> listNode;
	
	private ForeshadowLinkNode foreshadowLinkNode;
	
	/**
	 * Entry shown in the form, or null when none is selected; the link observer and
	 * getModification work on it.
	 */
	private SceneForeshadowModel currentModel;

	private TextField foreshadowNameField;
	private ComboBox<String> foreshadowTypeComboBox;
	
	/**
	 * Read-only views of the linked foreshadow's texts, one per tab; they are filled from
	 * ForeshadowDAO and never written back.
	 */
	private TextArea recovery_text;
	private TextArea mystery_text;
	private TextArea foreshadow_text;
	private TextArea mislead_foreshadow_text;
	private TextArea mislead_text;
	
	private TextArea detailTextArea;
	
	public SceneForeshadowPage(IWindow path) {
		super(path);
	}

	@Override
	public Node initial() {
		TwoColumnLayout root = new TwoColumnLayout(0.2, 0.8);
		root.setPadding(new Insets(10.0, 15.0, 10.0, 15.0));
		
		listNode = new ListNode<>(this);
		listNode.init();
		listNode.setLabel("伏線・謎");
		root.addLeftContent(listNode);
		
		CustomTitlePane contentPane = new CustomTitlePane("伏線・謎");
		contentPane.setMinHeight(400.0);
		contentPane.setCollapsible(false);
		root.addRightContent(contentPane);
		
		VBox contentBox = new VBox();
		contentBox.setSpacing(10.0);
		contentPane.addContent(contentBox);;
		
		HBox nameBox = new HBox();
		nameBox.setAlignment(Pos.CENTER_LEFT);
		contentBox.getChildren().add(nameBox);
		Label nameLabel = new Label("伏線・謎 名：");
		nameBox.getChildren().add(nameLabel);
		
		foreshadowNameField = new TextField();
		foreshadowNameField.setPrefWidth(400);
		nameBox.getChildren().add(foreshadowNameField);
		
		HBox foreshadowFileBox = new HBox();
		foreshadowFileBox.setAlignment(Pos.CENTER_LEFT);
		contentBox.getChildren().add(foreshadowFileBox);
		
		foreshadowLinkNode = new ForeshadowLinkNode();
		// The link node is built for the series named by dirtyListener, which must therefore be
		// available when initial() runs.
		Node linkNode = foreshadowLinkNode.create(dirtyListener.getSeriesName());
		
		// Runs when the link changes. In both branches, a non-empty previous link is queued for
		// removal (-1). If the new name loads a foreshadow, its texts are shown in the tabs and
		// the name is queued for adding (1). A null name or a failed load clears the tabs and
		// stores an empty file name instead. Example: switching from A to B queues -A then +B.
		foreshadowLinkNode.addObserver(arg -> {
			String name = foreshadowLinkNode.getFileName();
			ForeshadowDAO foreshadowDAO = new ForeshadowDAO(dirtyListener.getSeriesName(), name);
			// loadData() is only tried when a file name is selected; a null name is handled the
			// same as a file that could not be loaded.
			ForeshadowModel foreshadowModel = (name != null) ? foreshadowDAO.loadData() : null;
			if(foreshadowModel != null) {
				if(currentModel.getForeshadowFileName() != null && currentModel.getForeshadowFileName().length() > 0) {
					ForeshadowSaveCommand command = new ForeshadowSaveCommand();
					command.setCommand(-1);
					command.setFileName(currentModel.getForeshadowFileName());
					currentModel.getTempSaveList().add(command);
				}
				
				mystery_text.setText(foreshadowModel.getMystery());
				recovery_text.setText(foreshadowModel.getRecovery());
				foreshadow_text.setText(foreshadowModel.getTrueForeshadow());
				mislead_text.setText(foreshadowModel.getMislead());
				mislead_foreshadow_text.setText(foreshadowModel.getMisleadForeshadow());
				
				currentModel.setForeshadowFileName(name);
				ForeshadowSaveCommand command = new ForeshadowSaveCommand();
				command.setCommand(1);
				command.setFileName(name);
				
				currentModel.getTempSaveList().add(command);
				
			}else {
				if(currentModel.getForeshadowFileName() != null && currentModel.getForeshadowFileName().length() > 0) {
					ForeshadowSaveCommand command = new ForeshadowSaveCommand();
					command.setCommand(-1);
					command.setFileName(currentModel.getForeshadowFileName());
					currentModel.getTempSaveList().add(command);
				}
				
				mystery_text.setText("");
				recovery_text.setText("");
				foreshadow_text.setText("");
				mislead_text.setText("");
				mislead_foreshadow_text.setText("");
				
				currentModel.setForeshadowFileName("");
			}
			// The link is not watched in setDirtyListener(), so its change is reported here.
			dirtyListener.fireDirty();
		});
		
		foreshadowFileBox.getChildren().addAll(new Label("伏線・謎のリンク："), linkNode);
		
		HBox foreshadowTypeBox = new HBox();
		contentBox.getChildren().add(foreshadowTypeBox);
		foreshadowTypeBox.setAlignment(Pos.CENTER_LEFT);
		foreshadowTypeBox.setSpacing(10.0);
		Label foreshadowTypeLabel = new Label("伏線・謎の種類：");
		foreshadowTypeLabel.setMinWidth(50.0);
		foreshadowTypeBox.getChildren().add(foreshadowTypeLabel);
		// The list starts with an empty string so the combo can show a blank type, which
		// setListNodeModel(null) selects.
		ObservableList<String> list = FXCollections.observableArrayList("");
		list.add("謎（結果）");
		list.add("回収（原因）");
		list.add("伏線");
		list.add("ミスリード");
		list.add("ミスリード伏線");
		foreshadowTypeComboBox = new ComboBox<>(list);
		foreshadowTypeComboBox.setMinWidth(200);
		foreshadowTypeBox.getChildren().add(foreshadowTypeComboBox);
		
		TabPane tabPane = new TabPane();
		tabPane.setMinHeight(100);
		contentBox.getChildren().add(tabPane);
		
		Tab mystery_tab = new Tab("謎（結果）");
		mystery_text = new TextArea();
		mystery_text.setEditable(false);
		mystery_tab.setContent(mystery_text);
		mystery_tab.setClosable(false);
		
		tabPane.getTabs().add(mystery_tab);
		
		Tab recovery_tab = new Tab("回収（原因）");
		recovery_text = new TextArea();
		recovery_text.setEditable(false);
		recovery_tab.setContent(recovery_text);
		recovery_tab.setClosable(false);
		
		tabPane.getTabs().add(recovery_tab);
		
		Tab foreshadow_tab = new Tab("伏線");
		foreshadow_text = new TextArea();
		foreshadow_text.setEditable(false);
		foreshadow_tab.setContent(foreshadow_text);
		foreshadow_tab.setClosable(false);
		
		tabPane.getTabs().add(foreshadow_tab);
		
		Tab mislead_tab = new Tab("ミスリード");
		mislead_text = new TextArea();
		mislead_text.setEditable(false);
		mislead_tab.setContent(mislead_text);
		mislead_tab.setClosable(false);
		
		tabPane.getTabs().add(mislead_tab);
		
		Tab mislead_foreshadow_tab = new Tab("ミスリード伏線");
		mislead_foreshadow_text = new TextArea();
		mislead_foreshadow_text.setEditable(false);
		mislead_foreshadow_tab.setContent(mislead_foreshadow_text);
		mislead_foreshadow_tab.setClosable(false);
		
		tabPane.getTabs().add(mislead_foreshadow_tab);
		
		VBox detailBox = new VBox();
		contentBox.getChildren().add(detailBox);
		detailBox.setAlignment(Pos.TOP_LEFT);
		detailBox.setSpacing(10.0);
		Label detailLabel = new Label("シーン内でどのように表現されていますか？");
		detailLabel.setMinWidth(50.0);
		detailBox.getChildren().add(detailLabel);
		
		detailTextArea = new TextArea();
		detailTextArea.setEditable(false);
		detailTextArea.setPrefWidth(1000.0);
		detailTextArea.setPrefHeight(1000.0);
		
		detailBox.getChildren().add(detailTextArea);
		
		// Called last because it touches every control created above; it leaves the form blank and
		// read-only with no entry selected.
		setListNodeModel(null);
		
		return root;
	}
	
	@Override
	public void setDirtyListener() {
		// Only the name, type and detail controls are watched here; the tab texts are read-only,
		// and the link reports through its own observer.
		foreshadowNameField.textProperty().addListener((observable, oldValue, newValue) -> {
			fireDirty();
		});
		foreshadowTypeComboBox.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
			fireDirty();
		});
		detailTextArea.textProperty().addListener((observable, oldValue, newValue) -> {
			fireDirty();
		});
	}
	
	public void load(SceneModel model) {
		setEnable(false);
		this.sceneModel = model;
		// The scene's entry map is handed to the list node, and save() later reads the entries
		// back through listNode.getList().
		listNode.load(model.getForeshadowModelList());
		setEnable(true);
	}
	
	/**
	 * Replays each entry's queued link commands in the order they were queued, empties the queues,
	 * then stores the list node's entries on the scene. Example: an entry first linked to A and
	 * then moved to B holds +A, -A, +B. Replaying them adds its scene reference to A, removes it
	 * from A, then adds it to B, so only B keeps it.
	 */
	public void save() {
		// 履歴を基に伏線・謎を保存
		sceneModel.getForeshadowModelList().clear();
		for(Map.Entry<String, SceneForeshadowModel> entry : listNode.getList().entrySet()) {
			SceneForeshadowModel model = entry.getValue();

			// 履歴を反映
			for(ForeshadowSaveCommand command : model.getTempSaveList()) {
				// Only command 1 writes a reference; any other value, including the -1 queued by
				// the link observer, removes one.
				if(command.getCommand() == 1) {
					// 書き込み
					ForeshadowDAO dao = new ForeshadowDAO(dirtyListener.getSeriesName(), command.getFileName());
					// The loaded foreshadow is cloned before it is changed. The reference is
					// stored under the entry's uuid, so a later removal finds it by the same key.
					ForeshadowModel foreshadowModel = dao.loadData().clone();
					
					ForeshadowSceneModel foreshadowSceneModel = new ForeshadowSceneModel();
					foreshadowSceneModel.setUuid(model.getUuid());
					foreshadowSceneModel.setSeriesName(dirtyListener.getSeriesName());
					foreshadowSceneModel.setProductName(dirtyListener.getTitleName());
					foreshadowSceneModel.setScenarioName(dirtyListener.getScenarioName());
					foreshadowSceneModel.setSceneFile(sceneModel.getFileName());
					foreshadowSceneModel.setForeshadowKey(model.getUuid());
					
					foreshadowModel.getForeshadowSceneModelList().put(model.getUuid(), foreshadowSceneModel);
					dao.saveData(foreshadowModel);
				}else {
					// 削除
					ForeshadowDAO dao = new ForeshadowDAO(dirtyListener.getSeriesName(), command.getFileName());
					ForeshadowModel foreshadowModel = dao.loadData();
					// A file whose loadData() returns null is skipped, so a removal from it does
					// nothing.
					if(foreshadowModel != null) {
						foreshadowModel = foreshadowModel.clone();
						foreshadowModel.getForeshadowSceneModelList().remove(model.getUuid());
						dao.saveData(foreshadowModel);
					}
				}
			}
			// Clearing the queue keeps the next save() from replaying the same commands.
			model.getTempSaveList().clear();
		}
		
		sceneModel.setForeshadowModelList(listNode.getList());
		
	}
	
	@Override
	public SceneForeshadowModel getModification() {
		if (currentModel != null) {
			currentModel.setForeshadowName(foreshadowNameField.getText());
			currentModel.setForeshadowFileName(foreshadowLinkNode.getFileName());
			currentModel.setForeshadowType(foreshadowTypeComboBox.getValue());
			currentModel.setDetailText(detailTextArea.getText());
			return currentModel;
		}
		return null;
	}
	
	@Override
	public void updateModel(SceneForeshadowModel model) {
		// The selected entry is shown between noFireDirty() and setFireDirty(), unlike
		// createModel(), which calls fireDirty() after showing the new entry.
		noFireDirty();
		setListNodeModel(model);
		setFireDirty();
	}
	
	@Override
	public SceneForeshadowModel createModel() {
		SceneForeshadowModel model = new SceneForeshadowModel();
		// A new entry gets an id from Utility.getUUID(5), a default name and no link; that id
		// later becomes its key in the linked foreshadow's scene map.
		model.setUuid(Utility.getUUID(5));
		model.setForeshadowName("新しい伏線・謎");
		setListNodeModel(model);
		fireDirty();
		return model;
	}
	
	/**
	 * Shows the given entry in the form, or clears the form for null. Null makes the name, link,
	 * type and detail controls read-only and blanks every field, including the tabs. A non-null
	 * entry makes those controls editable, copies its values in, and loads its linked foreshadow
	 * to fill the tabs.
	 */
	private void setListNodeModel(SceneForeshadowModel model) {
		if (model == null) {
			foreshadowNameField.setEditable(false);
			foreshadowLinkNode.setEditable(false);
			foreshadowTypeComboBox.setEditable(false);
			detailTextArea.setEditable(false);
			
			currentModel = null;
			foreshadowNameField.setText("");
			foreshadowLinkNode.setFileName(null);
			mystery_text.setText("");
			recovery_text.setText("");
			foreshadow_text.setText("");
			mislead_text.setText("");
			mislead_foreshadow_text.setText("");
			foreshadowTypeComboBox.setValue("");
			detailTextArea.setText("");
		} else {
			foreshadowNameField.setEditable(true);
			foreshadowLinkNode.setEditable(true);
			foreshadowTypeComboBox.setEditable(true);
			detailTextArea.setEditable(true);
			
			currentModel = model;
			foreshadowNameField.setText(model.getForeshadowName());
			foreshadowLinkNode.setFileName(model.getForeshadowFileName());
			foreshadowTypeComboBox.setValue(model.getForeshadowType());
			detailTextArea.setText(model.getDetailText());
			
			ForeshadowModel foreshadowModel = null;
			// A null or empty file name means there is no link, so no DAO lookup is made and the
			// tabs are cleared below.
			if (model.getForeshadowFileName() != null && model.getForeshadowFileName().length() > 0) {
				ForeshadowDAO dao = new ForeshadowDAO(dirtyListener.getSeriesName(), model.getForeshadowFileName());
				foreshadowModel = dao.loadData();
			}
			if (foreshadowModel != null) {
				mystery_text.setText(foreshadowModel.getMystery());
				recovery_text.setText(foreshadowModel.getRecovery());
				foreshadow_text.setText(foreshadowModel.getTrueForeshadow());
				mislead_text.setText(foreshadowModel.getMislead());
				mislead_foreshadow_text.setText(foreshadowModel.getMisleadForeshadow());
			} else {
				// リンクが無い場合は前の内容を残さない
				mystery_text.setText("");
				recovery_text.setText("");
				foreshadow_text.setText("");
				mislead_text.setText("");
				mislead_foreshadow_text.setText("");
			}
		}
	}
}
