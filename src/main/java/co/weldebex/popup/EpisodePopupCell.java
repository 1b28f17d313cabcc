/*
 * Renders episode tree items: directory items show their toString, and file items show the text
 * name loaded by an EpisodeDAO built from seriesName, titleName and the item's file name. The
 * record lookup needs a title name as well as a series name.
 */
package co.weldebex.popup;

import co.weldebex.constant.FileType;
import co.weldebex.dao.title.episode.EpisodeDAO;
import co.weldebex.dao.title.episode.EpisodeModel;
import co.weldebex.view.title.episode.EpisodeCellModel;

import javafx.scene.control.TreeCell;
import javafx.scene.text.Text;

public class EpisodePopupCell extends TreeCell<EpisodeCellModel> {
	
	public String seriesName;
	public String titleName;
	
	private Text txtName;
	
	/**
	 * Both names are stored as given and passed to every EpisodeDAO this cell builds.
	 */
	public EpisodePopupCell(String seriesName, String titleName) {
		this.seriesName = seriesName;
		this.titleName = titleName;
		this.txtName = new Text();
	}
	
	protected void updateItem(EpisodeCellModel model, boolean empty) {
		super.updateItem(model, empty);
		
		if(empty) {
			setText(null);
			setGraphic(null);
		} else {
			if(model.getFileType() == FileType.DIRECTORY) {
				txtName.setText(model.toString());
			} else if(model.getFileType() == FileType.FILE) {
				try {
					EpisodeModel data = new EpisodeDAO(seriesName, titleName, model.getFileName()).loadData();
					txtName.setText(data.getTextName());
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			
			setGraphic(txtName);
		}
	}

}
