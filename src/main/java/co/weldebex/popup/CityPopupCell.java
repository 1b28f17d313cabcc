/*
 * Displays city tree items as Text: a directory item's toString, or for a file item the text name
 * a CityDAO loads from seriesName and its file name.
 */
package co.weldebex.popup;

import co.weldebex.constant.FileType;
import co.weldebex.dao.series.city.CityDAO;
import co.weldebex.dao.series.city.CityModel;
import co.weldebex.view.series.city.CityCellModel;

import javafx.scene.control.TreeCell;
import javafx.scene.text.Text;

public class CityPopupCell extends TreeCell<CityCellModel> {
	
	public String seriesName;
	
	private Text txtName;
	
	public CityPopupCell(String seriesName) {
		this.seriesName = seriesName;
		this.txtName = new Text();
	}
	
	protected void updateItem(CityCellModel model, boolean empty) {
		super.updateItem(model, empty);
		
		if(empty) {
			setText(null);
			setGraphic(null);
		} else {
			if(model.getFileType() == FileType.DIRECTORY) {
				txtName.setText(model.toString());
			} else if(model.getFileType() == FileType.FILE) {
				try {
					// Loading runs inside each file-item update; an exception is printed and the
					// Text is still set as the graphic.
					CityModel data = new CityDAO(seriesName, model.getFileName()).loadData();
					txtName.setText(data.getTextName());
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			
			setGraphic(txtName);
		}
	}

}
