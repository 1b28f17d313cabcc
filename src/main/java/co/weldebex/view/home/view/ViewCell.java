/*
 * Shows one running editor in the list as five stacked text lines: file name, series, title,
 * scenario and editor name. The nodes are created once per cell and refilled whenever the list
 * gives the cell another item. Title and scenario lines are removed from the layout when the item
 * has none.
 */
package co.weldebex.view.home.view;

import javafx.scene.control.ListCell;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.Text;

public class ViewCell extends ListCell<ViewCellModel> {
	/**
	 * Created once in the constructor and set as the graphic for each item the cell displays.
	 */
	private VBox cellContainer;

	private Text txtName;
	private Text seriesNameText;
	private Text titleNameText;
	private Text scenarioNameText;
	private Text editorNameText;

	private boolean bound = false;

	public ViewCell() {
		super();
		initComponent();
		initStyle();
	}

	private void initStyle() {
		txtName.setFont(new Font("System Bold",18));
	}

	private void initComponent() {
		cellContainer = new VBox();
		txtName=new Text();
		VBox.setVgrow(txtName, Priority.NEVER);
		seriesNameText=new Text();
		VBox.setVgrow(seriesNameText, Priority.NEVER);
		titleNameText=new Text();
		VBox.setVgrow(titleNameText, Priority.NEVER);
		scenarioNameText=new Text();
		VBox.setVgrow(scenarioNameText, Priority.NEVER);
		editorNameText=new Text();
		VBox.setVgrow(editorNameText, Priority.NEVER);

		cellContainer.getChildren().addAll(txtName,seriesNameText,titleNameText,scenarioNameText,editorNameText);
	}


	@Override
	protected void updateItem(ViewCellModel item, boolean empty) {
		super.updateItem(item, empty);
		if (!bound) {
			bound = true;
		}
		if (empty) {
			setText(null);
			setGraphic(null);
			setContextMenu(null);
		} else {
			// The list reuses cells, so each line is rewritten per item; the else branches below
			// stop a reused cell from showing a previous item's title or scenario.
			txtName.setText("ファイル名： "+item.textNameProperty().get());

			seriesNameText.setText("シリーズ： "+item.getSeriesName());
			if(item.getTitleName() != null){
				titleNameText.setText("タイトル： "+item.getTitleName());
				titleNameText.setManaged(true);
			}else{
				titleNameText.setText("");
				// An unmanaged node takes no space in the VBox, so a null title leaves no gap; the
				// text is cleared so nothing old is drawn.
				titleNameText.setManaged(false);
			}
			if(item.getScenarioName() != null){
				scenarioNameText.setText("シナリオ： "+item.getScenarioName());
				scenarioNameText.setManaged(true);
			}else{
				scenarioNameText.setText("");
				scenarioNameText.setManaged(false);
			}

			editorNameText.setText("エディター： "+item.getEditorName());

			setGraphic(cellContainer);
			return;}
			}
}
