/*
 * Displays tribe tree items as Text: a directory item's toString, or the text name a TribeDAO
 * loads from seriesName and a file item's file name.
 */
package co.weldebex.popup;

import co.weldebex.constant.FileType;
import co.weldebex.dao.series.tribe.TribeDAO;
import co.weldebex.dao.series.tribe.TribeModel;
import co.weldebex.view.series.tribe.TribeCellModel;

import javafx.scene.control.TreeCell;
import javafx.scene.text.Text;

public class TribePopupCell  extends TreeCell<TribeCellModel> {
	
	public String seriesName;
	
	private Text txtName;
	
	public TribePopupCell(String seriesName) {
		this.seriesName = seriesName;
		this.txtName = new Text();
	}
	
	protected void updateItem(TribeCellModel model, boolean empty) {
		super.updateItem(model, empty);
		
		// Empty cells clear their text and graphic, since the same cell is reused for other items.
		if(empty) {
			setText(null);
			setGraphic(null);
		} else {
			if(model.getFileType() == FileType.DIRECTORY) {
				txtName.setText(model.toString());
			} else if(model.getFileType() == FileType.FILE) {
				try {
					// Loaded on every file-item update; exceptions are printed.
					TribeModel data = new TribeDAO(seriesName, model.getFileName()).loadData();
					txtName.setText(data.getTextName());
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			
			setGraphic(txtName);
		}
	}

}
