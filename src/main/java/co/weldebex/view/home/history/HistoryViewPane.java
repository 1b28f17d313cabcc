/*
 * Shows the saved editor history as a list. On construction and on each refresh, it rebuilds row
 * models from the ResourceManager singleton's history map and renders them with HistoryViewCell. A
 * double-click reopens an editor, and a button empties both the list and the stored history. The
 * list is a snapshot: it does not follow later changes to the map until refresh runs.
 */
package co.weldebex.view.home.history;

import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.IViewPane;

import java.util.Map;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;

import utility.Utility;
import utility.node.editor.EditorArgs;

public class HistoryViewPane extends VBox implements IViewPane{
	/**
	 * Generated once per pane and returned by getUuid.
	 */
	private String uuid = Utility.getUUID(20);

	private ListView<HistoryViewCellModel> list;
	private ObservableList<HistoryViewCellModel> models;

	public HistoryViewPane() {
		super();
		this.setPadding(new Insets(10,10,10,10));
		this.setSpacing(10);

		HBox headHBox = new HBox();
		headHBox.setSpacing(3.0);

		Label label = new Label("履歴");
		label.setFont(new Font(12));
		headHBox.getChildren().add(label);

		this.getChildren().add(headHBox);


		//リストを配置する
		list=new ListView<>();
		VBox.setVgrow(list, Priority.ALWAYS);
		models = this.createModels();
		list.setItems(models);
		list.setCellFactory(listView -> {
			return new HistoryViewCell();
		});
		VBox.setVgrow(list, Priority.ALWAYS);

		//リストにリスナーを配置
		list.setOnMouseClicked(ev->{
			// Any click count of two or more qualifies, so a triple click also opens the editor.
			boolean doubleClick = ev.getButton().equals(MouseButton.PRIMARY) && ev.getClickCount()>=2;
			if(doubleClick){
				HistoryViewCellModel selectedItem = list.getSelectionModel().getSelectedItem();
				if(selectedItem!=null){
					//エディターを起動
					EditorArgs editorArgs = new EditorArgs(selectedItem.getEditorID(),selectedItem.getSeriesName(),
							selectedItem.getTitleName(),selectedItem.getScenarioName(),selectedItem.getFileName());
					// The arguments are rebuilt from the row's fields in the order the EditorArgs
					// constructor takes them: editor ID, series, title, scenario, file name.
					ResourceManager.getInstance().createEditor(editorArgs);
				}
			}
			ev.consume();
		});

		HBox footHBox = new HBox();
		footHBox.setPadding(new Insets(10,10,10,10));
		footHBox.setSpacing(10);
		Button button = new Button("すべてクリア");
		button.setAlignment(Pos.CENTER);
		button.setPrefWidth(400);
		button.setPrefHeight(50);
		button.setOnAction(ev -> {
			// The lambda reads the models field at click time, so after refresh swaps in a new
			// list it still clears the one being shown.
			models.clear();
			ResourceManager.getInstance().clearEditorHistory();
			ev.consume();
		});
		footHBox.getChildren().addAll(button);
		this.setAlignment(Pos.CENTER);
		this.getChildren().addAll(list,footHBox);
	}

	public String getUuid() {
		return uuid;
	}


	private ObservableList<HistoryViewCellModel> createModels(){
		ObservableList<HistoryViewCellModel> models = FXCollections.observableArrayList();
		Map<String, EditorArgs> map = ResourceManager.getInstance().getEditorHistoryMap();
		for(Map.Entry<String, EditorArgs> entry: map.entrySet()){
			EditorArgs editorArgs = entry.getValue();
			try {
				// The stored class name is loaded and its getName() becomes the editor ID. If
				// loading or model creation throws, the trace is printed and only that entry is
				// skipped.
				Class<?> cls = Class.forName(editorArgs.className);
				HistoryViewCellModel model = new HistoryViewCellModel(editorArgs.getFileName(),editorArgs.getFileTitle(),
						editorArgs.getSeriesName(),editorArgs.getTitleName(),editorArgs.getScenarioName(),cls.getName());
				models.add(model);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return models;
	}

	@Override
	public void refresh() {
		// Swaps in a fresh snapshot instead of editing the old list.
		this.models = this.createModels();
		list.setItems(this.models);
	}

}
