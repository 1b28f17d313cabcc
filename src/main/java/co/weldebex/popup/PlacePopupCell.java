/*
 * Shows place tree items as a Text graphic, using a directory's toString or, for a file, the text
 * name a PlaceDAO loads from seriesName and the file name.
 */
package co.weldebex.popup;

import co.weldebex.constant.FileType;
import co.weldebex.dao.series.place.PlaceDAO;
import co.weldebex.dao.series.place.PlaceModel;
import co.weldebex.view.series.place.PlaceCellModel;

import javafx.scene.control.TreeCell;
import javafx.scene.text.Text;

public class PlacePopupCell extends TreeCell<PlaceCellModel> {
	
	public String seriesName;
	
	private Text txtName;
	
	public PlacePopupCell(String seriesName) {
		this.seriesName = seriesName;
		this.txtName = new Text();
	}
	
	protected void updateItem(PlaceCellModel model, boolean empty) {
		super.updateItem(model, empty);
		
		if(empty) {
			setText(null);
			setGraphic(null);
		} else {
			if(model.getFileType() == FileType.DIRECTORY) {
				txtName.setText(model.toString());
			} else if(model.getFileType() == FileType.FILE) {
				try {
					// The DAO is rebuilt and loadData is called on each file-item update; an
					// exception is only printed, and the Text is still installed.
					PlaceModel data = new PlaceDAO(seriesName, model.getFileName()).loadData();
					txtName.setText(data.getTextName());
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			
			setGraphic(txtName);
		}
	}

}
