/*
 * Renders TitleCharacterCellModel tree items: directories show their toString, and files show the
 * text name a CharacterDAO loads from seriesName and the item's file name.
 */
package co.weldebex.popup;

import co.weldebex.constant.FileType;
import co.weldebex.dao.series.character.CharacterDAO;
import co.weldebex.dao.series.character.CharacterModel;
import co.weldebex.view.title.character.TitleCharacterCellModel;

import javafx.scene.control.TreeCell;
import javafx.scene.text.Text;

public class TitleCharPopupCell extends TreeCell<TitleCharacterCellModel> {
	
	private String seriesName;
	private String titleName;
	
	private Text txtName;
	
	public TitleCharPopupCell(String seriesName, String titleName) {
		this.seriesName = seriesName;
		this.titleName = titleName;
		this.txtName = new Text();
	}
	
	protected void updateItem(TitleCharacterCellModel model, boolean empty) {
		super.updateItem(model, empty);
		
		// Recycled empty cells get no text or graphic.
		if(empty) {
			setText(null);
			setGraphic(null);
		} else {
			if(model.getFileType() == FileType.DIRECTORY) {
				txtName.setText(model.toString());
			} else if(model.getFileType() == FileType.FILE) {
				try {
					// The lookup uses seriesName and the item's file name; an exception is printed
					// and the Text is still set as the graphic.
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
