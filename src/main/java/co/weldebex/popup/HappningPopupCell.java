/*
 * Displays happening tree items in one reused Text node, showing either a directory item's
 * toString or the text name a HappeningDAO loads for seriesName and a file item's file name.
 */
package co.weldebex.popup;

import co.weldebex.constant.FileType;
import co.weldebex.dao.series.happening.HappeningDAO;
import co.weldebex.dao.series.happening.HappeningModel;
import co.weldebex.view.series.happening.HappeningCellModel;

import javafx.scene.control.TreeCell;
import javafx.scene.text.Text;

public class HappningPopupCell extends TreeCell<HappeningCellModel> {
	
	public String seriesName;
	
	private Text txtName;
	
	public HappningPopupCell(String seriesName) {
		this.seriesName = seriesName;
		this.txtName = new Text();
	}
	
	protected void updateItem(HappeningCellModel model, boolean empty) {
		// Needed first so the base cell's item and empty state are updated before this cell sets
		// its graphic.
		super.updateItem(model, empty);
		
		if(empty) {
			setText(null);
			setGraphic(null);
		} else {
			if(model.getFileType() == FileType.DIRECTORY) {
				txtName.setText(model.toString());
			} else if(model.getFileType() == FileType.FILE) {
				try {
					HappeningModel data = new HappeningDAO(seriesName, model.getFileName()).loadData();
					txtName.setText(data.getTextName());
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			
			setGraphic(txtName);
		}
	}

}
