/*
 * Shows area tree items as a Text graphic, using a directory item's toString or, for a file item,
 * the text name an AreaDAO loads from seriesName and the item's file name.
 */
package co.weldebex.popup;

import co.weldebex.constant.FileType;
import co.weldebex.dao.series.area.AreaDAO;
import co.weldebex.dao.series.area.AreaModel;
import co.weldebex.view.series.area.AreaCellModel;

import javafx.scene.control.TreeCell;
import javafx.scene.text.Text;

public class AreaPopupCell extends TreeCell<AreaCellModel> {

	public String seriesName;
	
	private Text txtName;
	
	public AreaPopupCell(String seriesName) {
		this.seriesName = seriesName;
		this.txtName = new Text();
	}
	
	protected void updateItem(AreaCellModel model, boolean empty) {
		super.updateItem(model, empty);
		
		if(empty) {
			setText(null);
			setGraphic(null);
		} else {
			if(model.getFileType() == FileType.DIRECTORY) {
				txtName.setText(model.toString());
			} else if(model.getFileType() == FileType.FILE) {
				try {
					// A fresh DAO is built and loadData is called on every update of a file item,
					// and any exception is printed rather than rethrown.
					AreaModel data = new AreaDAO(seriesName, model.getFileName()).loadData();
					txtName.setText(data.getTextName());
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			
			setGraphic(txtName);
		}
	}
	
}
