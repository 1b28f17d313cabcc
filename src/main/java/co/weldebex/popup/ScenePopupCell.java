/*
 * Displays scene tree items: a directory item shows its toString, and a file item shows the text
 * name a SceneDAO loads from seriesName, titleName, scenarioName and the file name. The names are
 * set once in the constructor.
 */
package co.weldebex.popup;

import co.weldebex.constant.FileType;
import co.weldebex.dao.scenario.scene.SceneDAO;
import co.weldebex.dao.scenario.scene.SceneModel;
import co.weldebex.view.scenario.scene.SceneCellModel;

import javafx.scene.control.TreeCell;
import javafx.scene.text.Text;

public class ScenePopupCell extends TreeCell<SceneCellModel> {
	
	public String seriesName;
	public String titleName;
	public String scenarioName;
	
	private Text txtName;
	
	public ScenePopupCell(String seriesName, String titleName, String scenarioName) {
		this.seriesName = seriesName;
		this.titleName = titleName;
		this.scenarioName = scenarioName;
		this.txtName = new Text();
	}
	
	protected void updateItem(SceneCellModel model, boolean empty) {
		super.updateItem(model, empty);
		
		if(empty) {
			setText(null);
			setGraphic(null);
		} else {
			if(model.getFileType() == FileType.DIRECTORY) {
				txtName.setText(model.toString());
			} else if(model.getFileType() == FileType.FILE) {
				try {
					// This lookup runs on every update of a file item; any exception is printed
					// and the Text is still set as the graphic.
					SceneModel data = new SceneDAO(seriesName, titleName, scenarioName, model.getFileName()).loadData();
					txtName.setText(data.getTextName());
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			
			setGraphic(txtName);
		}
	}

}
