/*
 * Draws ChartBoxCellModel items in a TreeCell by putting each item's toString text into one reused
 * Text node; empty cells clear both text and graphic.
 */
package co.weldebex.editor.scenario.routechart.popup;

import javafx.scene.control.TreeCell;
import javafx.scene.text.Text;

public class ChartBoxPopupCell extends TreeCell<ChartBoxCellModel> {
	private Text txtName;
	
	public ChartBoxPopupCell() {
		txtName = new Text();
	}
	
	@Override
	protected void updateItem(ChartBoxCellModel item, boolean empty) {
		super.updateItem(item, empty);
		
		if (empty) {
			setText(null);
			setGraphic(null);
		} 
		else {
			txtName.setText(item.toString());
			setGraphic(txtName);
		}
	}
}
