/*
 * Lists the editors currently held in the ResourceManager singleton's editor map, one
 * ViewCellModel per window, rendered by ViewCell. A double-click passes the selected row's values
 * back to createEditor. The button closes the editors through the ResourceManager and then
 * rebuilds the list. The list is a snapshot of the map and changes only when refresh runs.
 */
package co.weldebex.view.home.view;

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
import utility.node.editor.IWindow;

public class ViewPane extends VBox implements IViewPane{
	/**
	 * Generated once per pane and returned by getUuid.
	 */
	private String uuid = Utility.getUUID(20);

	private ListView<ViewCellModel> list;
	private ObservableList<ViewCellModel> models;

	public ViewPane() {
		super();
		this.setPadding(new Insets(10,10,10,10));
		this.setSpacing(10);

		HBox headHBox = new HBox();
		headHBox.setSpacing(3.0);

		Label label = new Label("実行中のエディター");
		label.setFont(new Font(12));
		headHBox.getChildren().add(label);

		this.getChildren().add(headHBox);


		//リストを配置する
		list=new ListView<>();
		VBox.setVgrow(list, Priority.ALWAYS);
		models = this.createModels();
		list.setItems(models);
		list.setCellFactory(listView -> {
			return new ViewCell();
		});
		VBox.setVgrow(list, Priority.ALWAYS);

		//リストにリスナーを配置
		list.setOnMouseClicked(ev->{
			// Any click count of two or more qualifies, so a triple click also triggers the editor
			// call.
			boolean doubleClick = ev.getButton().equals(MouseButton.PRIMARY) && ev.getClickCount()>=2;
			if(doubleClick){
				ViewCellModel selectedItem = list.getSelectionModel().getSelectedItem();
				if(selectedItem!=null){
					//エディターを起動
					EditorArgs editorArgs = new EditorArgs(selectedItem.getEditorID(),selectedItem.getSeriesName(),
							selectedItem.getTitleName(),selectedItem.getScenarioName(),selectedItem.getFileName());
					// The arguments follow the EditorArgs constructor order: editor ID, series,
					// title, scenario, file name.
					ResourceManager.getInstance().createEditor(editorArgs);
				}
			}
			ev.consume();
		});

		HBox footHBox = new HBox();
		footHBox.setPadding(new Insets(10,10,10,10));
		footHBox.setSpacing(10);
		Button button = new Button("すべて閉じる");
		button.setAlignment(Pos.CENTER);
		button.setPrefWidth(400);
		button.setPrefHeight(50);
		button.setOnAction(ev -> {
			ResourceManager.getInstance().closeEditors();
			// The list does not observe the editor map, so it is rebuilt here to drop the closed
			// editors.
			refresh();
			ev.consume();
		});
		footHBox.getChildren().addAll(button);
		this.setAlignment(Pos.CENTER);
		this.getChildren().addAll(list,footHBox);
	}

	public String getUuid() {
		return uuid;
	}


	private ObservableList<ViewCellModel> createModels(){
		ObservableList<ViewCellModel> models = FXCollections.observableArrayList();
		Map<String, IWindow> map = ResourceManager.getInstance().getEditorMap();
		for(Map.Entry<String, IWindow> entry: map.entrySet()){
			IWindow editor = entry.getValue();
			// Each running window supplies its row values and editor ID directly.
			ViewCellModel model = new ViewCellModel(editor.getFileName(),editor.getTextName(),
					editor.getSeriesName(),editor.getTitleName(),editor.getScenarioName(),editor.getEditorID());
			models.add(model);
		}
		return models;
	}

	@Override
	public void refresh() {
		// Replaces the list's items with a new snapshot of the editor map.
		this.models = this.createModels();
		list.setItems(this.models);
	}

}
