/*
 * Renders building tree items: directories show their toString, and files show the text name a
 * BuildingDAO loads from seriesName and the file name. The single Text node becomes the cell
 * graphic.
 */
package co.weldebex.popup;

import co.weldebex.constant.FileType;
import co.weldebex.dao.series.building.BuildingDAO;
import co.weldebex.dao.series.building.BuildingModel;
import co.weldebex.view.series.building.BuildingCellModel;

import javafx.scene.control.TreeCell;
import javafx.scene.text.Text;

public class BuildingPopupCell extends TreeCell<BuildingCellModel> {
	
	public String seriesName;
	
	private Text txtName;
	
	public BuildingPopupCell(String seriesName) {
		this.seriesName = seriesName;
		this.txtName = new Text();
	}
	
	protected void updateItem(BuildingCellModel model, boolean empty) {
		// Called first so the base cell records the new item and empty flag before the graphic is
		// changed.
		super.updateItem(model, empty);
		
		if(empty) {
			setText(null);
			setGraphic(null);
		} else {
			if(model.getFileType() == FileType.DIRECTORY) {
				txtName.setText(model.toString());
			} else if(model.getFileType() == FileType.FILE) {
				try {
					BuildingModel data = new BuildingDAO(seriesName, model.getFileName()).loadData();
					txtName.setText(data.getTextName());
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			
			setGraphic(txtName);
		}
	}
}
