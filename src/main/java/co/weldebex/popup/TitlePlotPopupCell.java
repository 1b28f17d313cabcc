/*
 * Renders MainplotCellModel tree items in one reused Text node: directories show their toString,
 * and files show the text name a MainPlotDAO loads from seriesName, titleName and the item's file
 * name.
 */
package co.weldebex.popup;

import co.weldebex.constant.FileType;
import co.weldebex.dao.title.mainplot.MainPlotDAO;
import co.weldebex.dao.title.mainplot.MainPlotModel;
import co.weldebex.view.title.mainplot.MainplotCellModel;

import javafx.scene.control.TreeCell;
import javafx.scene.text.Text;

public class TitlePlotPopupCell extends TreeCell<MainplotCellModel> {

	public String seriesName;
	public String titleName;
	
	private Text txtName;
	
	public TitlePlotPopupCell(String seriesName, String titleName) {
		this.seriesName = seriesName;
		this.titleName = titleName;
		this.txtName = new Text();
	}
	
	protected void updateItem(MainplotCellModel model, boolean empty) {
		// Must come first so the base cell's item and empty state match the arguments.
		super.updateItem(model, empty);
		
		if(empty) {
			setText(null);
			setGraphic(null);
		} else {
			if(model.getFileType() == FileType.DIRECTORY) {
				txtName.setText(model.toString());
			} else if(model.getFileType() == FileType.FILE) {
				try {
					// The DAO is built and loaded again on each update of a file item, and any
					// exception is only printed.
					MainPlotModel data = new MainPlotDAO(seriesName, titleName, model.getFileName()).loadData();
					txtName.setText(data.getTextName());
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			
			setGraphic(txtName);
		}
	}

}
