/*
 * Renders character tree items with one reused Text node: directory items show their toString, and
 * file items show the text name a CharacterDAO loads for seriesName and the item's file name.
 */
package co.weldebex.popup;

import co.weldebex.constant.FileType;
import co.weldebex.dao.series.character.CharacterDAO;
import co.weldebex.dao.series.character.CharacterModel;
import co.weldebex.view.series.character.CharacterCellModel;

import javafx.scene.control.TreeCell;
import javafx.scene.text.Text;

public class CharPopupCell  extends TreeCell<CharacterCellModel> {
	
	public String seriesName;
	
	private Text txtName;
	
	public CharPopupCell(String seriesName) {
		this.seriesName = seriesName;
		this.txtName = new Text();
	}
	
	protected void updateItem(CharacterCellModel model, boolean empty) {
		super.updateItem(model, empty);
		
		// Clearing both text and graphic stops a recycled cell from showing a previous item's
		// name.
		if(empty) {
			setText(null);
			setGraphic(null);
		} else {
			if(model.getFileType() == FileType.DIRECTORY) {
				txtName.setText(model.toString());
			} else if(model.getFileType() == FileType.FILE) {
				try {
					CharacterModel data = new CharacterDAO(seriesName, model.getFileName()).loadData();
					txtName.setText(data.getTextName());
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			
			setGraphic(txtName);
		}
	}

}
