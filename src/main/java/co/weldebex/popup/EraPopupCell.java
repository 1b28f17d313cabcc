/*
 * Shows era tree items as a reused Text graphic, taking a directory item's toString or a file
 * item's text name loaded by an EraDAO from seriesName and the file name.
 */
package co.weldebex.popup;

import co.weldebex.constant.FileType;
import co.weldebex.dao.series.era.EraDAO;
import co.weldebex.dao.series.era.EraModel;
import co.weldebex.view.series.era.EraCellModel;

import javafx.scene.control.TreeCell;
import javafx.scene.text.Text;

public class EraPopupCell extends TreeCell<EraCellModel> {
	
	private String seriesName;
	
	private Text txtName;
	
	public EraPopupCell(String seriesName) {
		this.seriesName = seriesName;
		this.txtName = new Text();
	}
	
	protected void updateItem(EraCellModel model, boolean empty) {
		super.updateItem(model, empty);
		
		// An empty cell gets no text and no graphic, so reused cells show nothing stale.
		if(empty) {
			setText(null);
			setGraphic(null);
		} else {
			if(model.getFileType() == FileType.DIRECTORY) {
				txtName.setText(model.toString());
			} else if(model.getFileType() == FileType.FILE) {
				try {
					EraModel data = new EraDAO(seriesName, model.getFileName()).loadData();
					txtName.setText(data.getTextName());
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			
			setGraphic(txtName);
		}
	}

}
