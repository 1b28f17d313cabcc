/*
 * Renders OrgCellModel tree items: directories show their toString, and files show the text name
 * an OrgDAO loads from seriesName and the item's file name.
 */
package co.weldebex.popup;

import co.weldebex.constant.FileType;
import co.weldebex.dao.series.org.OrgDAO;
import co.weldebex.dao.series.org.OrgModel;
import co.weldebex.view.series.org.OrgCellModel;

import javafx.scene.control.TreeCell;
import javafx.scene.text.Text;

public class OrgPopupCell extends TreeCell<OrgCellModel> {
	
	public String seriesName;
	
	/**
	 * Created once in the constructor and reused as the graphic for every non-empty item.
	 */
	private Text txtName;
	
	public OrgPopupCell(String seriesName) {
		this.seriesName = seriesName;
		this.txtName = new Text();
	}
	
	protected void updateItem(OrgCellModel model, boolean empty) {
		super.updateItem(model, empty);
		
		// Both text and graphic are cleared because cells are reused for other rows.
		if(empty) {
			setText(null);
			setGraphic(null);
		} else {
			if(model.getFileType() == FileType.DIRECTORY) {
				txtName.setText(model.toString());
			} else if(model.getFileType() == FileType.FILE) {
				try {
					OrgModel data = new OrgDAO(seriesName, model.getFileName()).loadData();
					txtName.setText(data.getTextName());
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			
			setGraphic(txtName);
		}
	}

}
