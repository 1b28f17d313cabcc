/*
 * Renders ability tree items as a Text graphic: directory items show their toString, and file
 * items show the text name loaded through an AbilityDAO keyed by seriesName and the item's file
 * name. One Text node is built once and reused across updates.
 */
package co.weldebex.popup;

import co.weldebex.constant.FileType;
import co.weldebex.dao.series.ability.AbilityDAO;
import co.weldebex.dao.series.ability.AbilityModel;
import co.weldebex.view.series.ability.AbilityCellModel;

import javafx.scene.control.TreeCell;
import javafx.scene.text.Text;

public class AbilityPopupCell extends TreeCell<AbilityCellModel> {
	
	public String seriesName;
	
	private Text txtName;
	
	public AbilityPopupCell(String seriesName) {
		this.seriesName = seriesName;
		this.txtName = new Text();
	}
	
	protected void updateItem(AbilityCellModel model, boolean empty) {
		super.updateItem(model, empty);
		
		// Cells are recycled, so an empty cell must clear both text and graphic.
		if(empty) {
			setText(null);
			setGraphic(null);
		} else {
			if(model.getFileType() == FileType.DIRECTORY) {
				txtName.setText(model.toString());
			} else if(model.getFileType() == FileType.FILE) {
				try {
					AbilityModel data = new AbilityDAO(seriesName, model.getFileName()).loadData();
					txtName.setText(data.getTextName());
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			
			setGraphic(txtName);
		}
	}

}
