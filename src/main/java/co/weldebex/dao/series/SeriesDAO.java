/*
 * Reads and writes one series' series.conf settings as XML mapped to SeriesModel. The constructor
 * fixes the path once. Each load or save then builds a fresh XmlResourceManager for that path,
 * with no caching, and any exception goes straight to the caller.
 */
package co.weldebex.dao.series;

import java.nio.file.Path;

import utility.Utility;
import utility.XmlResourceManager;

//==============================================================================
// シリーズの設定データを管理するクラス
//------------------------------------------------------------------------------
public class SeriesDAO {
	private Path filePath;

	//------------------------------------------------------------------------------
	// 設定データファイルの取得
	//------------------------------------------------------------------------------
	public SeriesDAO(String seriesName) throws Exception {
		String path = Utility.getSeriesPath(seriesName).toString();
		this.filePath = Utility.getPath(path, "series.conf");
	}


	//------------------------------------------------------------------------------
	// 設定データの読み込み
	//------------------------------------------------------------------------------
	public SeriesModel loadData() throws Exception {
		// load returns Object, so the result is cast back to SeriesModel.
		Object obj = new XmlResourceManager(SeriesModel.class, filePath.toString()).load();
		return (SeriesModel)obj;
	}


	//------------------------------------------------------------------------------
	// 設定データの保存
	//------------------------------------------------------------------------------
	public void saveData(SeriesModel entity) throws Exception {
		new XmlResourceManager(SeriesModel.class, filePath.toString()).save(entity);
	}
}
