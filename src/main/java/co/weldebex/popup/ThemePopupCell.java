/*
 * Shows theme tree items as Text: a directory item's toString, or the text name a ThemeDAO loads
 * from seriesName and a file item's file name.
 */
package co.weldebex.popup;

import co.weldebex.constant.FileType;
import co.weldebex.dao.series.theme.ThemeDAO;
import co.weldebex.dao.series.theme.ThemeModel;
import co.weldebex.view.series.theme.ThemeCellModel;

import javafx.scene.control.TreeCell;
import javafx.scene.text.Text;

public class ThemePopupCell extends TreeCell<ThemeCellModel> {
	
	public String seriesName;
	
	/**
	 * Made once and returned as the graphic on every non-empty update.
	 */
	private Text txtName;
	
	public ThemePopupCell(String seriesName) {
		this.seriesName = seriesName;
		this.txtName = new Text();
	}
	
	protected void updateItem(ThemeCellModel model, boolean empty) {
		super.updateItem(model, empty);
		
		// Clearing text and graphic keeps a reused empty cell blank.
		if(empty) {
			setText(null);
			setGraphic(null);
		} else {
			if(model.getFileType() == FileType.DIRECTORY) {
				txtName.setText(model.toString());
			} else if(model.getFileType() == FileType.FILE) {
				try {
					ThemeModel data = new ThemeDAO(seriesName, model.getFileName()).loadData();
					txtName.setText(data.getTextName());
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			
			setGraphic(txtName);
		}
	}

}
