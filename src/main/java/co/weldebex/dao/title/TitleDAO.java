/*
 * Loads and saves one TitleModel as XML at a title.conf path worked out once, in the constructor,
 * from the series and title names through Utility.
 */
package co.weldebex.dao.title;

import java.nio.file.Path;

import utility.Utility;
import utility.XmlResourceManager;

public class TitleDAO {

	private Path filePath;

	public TitleDAO( String seriesName, String titleName ) throws Exception {
		String titlePath = Utility.getTitlePath(seriesName, titleName).toString();
		this.filePath = Utility.getPath( titlePath, "title.conf");
	}

	/**
	 * Each call builds a new XmlResourceManager on the stored path.
	 */
	public TitleModel loadData() throws Exception {
		return new XmlResourceManager<TitleModel>( TitleModel.class, filePath.toString()).load();
	}

	public void saveData( TitleModel model ) throws Exception {
		new XmlResourceManager<TitleModel>( TitleModel.class, filePath.toString()).save(model);
	}

}
