/*
 * Renders series plot tree items through one reused Text node: directories show their toString,
 * and files show the text name a SeriesPlotDAO loads from seriesName and the item's file name.
 */
package co.weldebex.popup;

import co.weldebex.constant.FileType;
import co.weldebex.dao.series.plot.SeriesPlotDAO;
import co.weldebex.dao.series.plot.SeriesPlotModel;
import co.weldebex.view.series.plot.SeriesplotCellModel;

import javafx.scene.control.TreeCell;
import javafx.scene.text.Text;

public class SeriesPlotPopupCell  extends TreeCell<SeriesplotCellModel> {

	public String seriesName;
	
	private Text txtName;
	
	public SeriesPlotPopupCell(String seriesName) {
		this.seriesName = seriesName;
		this.txtName = new Text();
	}
	
	protected void updateItem(SeriesplotCellModel model, boolean empty) {
		// Called first so the base cell holds the new item and empty state before the graphic
		// changes.
		super.updateItem(model, empty);
		
		if(empty) {
			setText(null);
			setGraphic(null);
		} else {
			if(model.getFileType() == FileType.DIRECTORY) {
				txtName.setText(model.toString());
			} else if(model.getFileType() == FileType.FILE) {
				try {
					SeriesPlotModel data = new SeriesPlotDAO(seriesName, model.getFileName()).loadData();
					txtName.setText(data.getTextName());
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			
			setGraphic(txtName);
		}
	}

}
