/*
 * Renders route tree items: directory items show their toString, and file items show the text name
 * a RouteDAO loads using seriesName, titleName, scenarioName and the item's file name. The three
 * names are fixed at construction, and one Text node serves as the graphic.
 */
package co.weldebex.popup;

import co.weldebex.constant.FileType;
import co.weldebex.dao.scenario.route.RouteDAO;
import co.weldebex.dao.scenario.route.RouteModel;
import co.weldebex.view.scenario.route.RouteCellModel;

import javafx.scene.control.TreeCell;
import javafx.scene.text.Text;

public class RoutePopupCell extends TreeCell<RouteCellModel> {
	
	public String seriesName;
	public String titleName;
	public String scenarioName;
	
	private Text txtName;
	
	public RoutePopupCell(String seriesName, String titleName, String scenarioName) {
		this.seriesName = seriesName;
		this.titleName = titleName;
		this.scenarioName = scenarioName;
		this.txtName = new Text();
	}
	
	protected void updateItem(RouteCellModel model, boolean empty) {
		super.updateItem(model, empty);
		
		// Empty cells drop their text and graphic so a recycled cell shows nothing.
		if(empty) {
			setText(null);
			setGraphic(null);
		} else {
			if(model.getFileType() == FileType.DIRECTORY) {
				txtName.setText(model.toString());
			} else if(model.getFileType() == FileType.FILE) {
				try {
					RouteModel data = new RouteDAO(seriesName, titleName,  scenarioName, model.getFileName()).loadData();
					txtName.setText(data.getTextName());
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			
			setGraphic(txtName);
		}
	}

}
