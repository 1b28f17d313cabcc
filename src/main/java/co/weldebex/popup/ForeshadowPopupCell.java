/*
 * Renders foreshadow tree items through one Text node: a directory shows its toString, and a file
 * shows the text name a ForeshadowDAO loads from seriesName and the item's file name.
 */
package co.weldebex.popup;

import co.weldebex.constant.FileType;
import co.weldebex.dao.series.foreshadow.ForeshadowDAO;
import co.weldebex.dao.series.foreshadow.ForeshadowModel;
import co.weldebex.view.series.foreshadow.ForeshadowCellModel;

import javafx.scene.control.TreeCell;
import javafx.scene.text.Text;

public class ForeshadowPopupCell extends TreeCell<ForeshadowCellModel> {

	public String seriesName;
	
	private Text txtName;
	
	public ForeshadowPopupCell(String seriesName) {
		this.seriesName = seriesName;
		this.txtName = new Text();
	}
	
	protected void updateItem(ForeshadowCellModel model, boolean empty) {
		super.updateItem(model, empty);
		
		if(empty) {
			setText(null);
			setGraphic(null);
		} else {
			if(model.getFileType() == FileType.DIRECTORY) {
				txtName.setText(model.toString());
			} else if(model.getFileType() == FileType.FILE) {
				try {
					// Runs on every update of a file item, so each redisplay reads the record
					// again, and exceptions are printed.
					ForeshadowModel data = new ForeshadowDAO(seriesName, model.getFileName()).loadData();
					txtName.setText(data.getTextName());
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			
			setGraphic(txtName);
		}
	}

}
