package co.weldebex.dao.scenario.map;

import co.weldebex.fantasia.ResourceManager;

import java.nio.file.Files;
import java.nio.file.Path;

import utility.Utility;
import utility.XmlResourceManager;

/**
 * @memo
 *
 * マップセリフファイルのDAO.<br>
 * Data Access Objectの略、その役目はデータ（擬似的なデータモデルを含む）を、ファイルまたはデータベースに保存することなどが挙げられる。<br>
 */
public class MapDAO2 {

	// Private Members
	private Path filePath;

	/**
	 * マップセリフファイルの外部ファイルアクセスを処理する、DAOを初期化する。<br>
	 * ファイルが存在しないときは、空のファイルを生成する。
	 *
	 * @param seriesName シリーズ名
	 * @param titleName タイトル名
	 * @param scenarioName シナリオ名
	 * @param fileName ファイル名
	 * @throws Exception 汎用例外処理
	 */
	public MapDAO2(String seriesName, String titleName, String scenarioName, String fileName) throws Exception {
		String scenarioPath = Utility.getScenarioPath(seriesName, titleName, scenarioName).toString();
		this.filePath = Utility.getPath(scenarioPath, "mapserif", fileName);
		// The file is guaranteed to exist after construction. Unlike MapDAO.create, failures from
		// createFile are not turned into setError calls but propagate to the caller.
		if (!Files.exists(this.filePath)) {
			Files.createFile(this.filePath);
		}
	}

	// Methods - loadData
	/**
	 * 外部ストレージから、マップセリフファイルを読み込むメソッド.<br>
	 *
	 * <code>
	 *  マップセリフモデル = DAO.loadData();<br>
	 *  ...<br>
	 * </code>
	 *
	 * @return マップセリフモデル
	 * @throws Exception 汎用的な例外処理
	 */
	public MapModel loadData() throws Exception {
		// check on the memory
		MapModel mapModel = ((MapModel) ResourceManager.getInstance().getFileModel(filePath.toString()));
		if (mapModel != null) {
			return mapModel;
		}
		// Load failures propagate unchanged, and nothing is cached, so a retry reads the disk
		// again.
		XmlResourceManager<MapModel> xmlResourceManager = new XmlResourceManager<MapModel>(MapModel.class, filePath.toString());
		mapModel = xmlResourceManager.load();
		// set on the memory
		ResourceManager.getInstance().setFileModel(filePath.toString(), mapModel);
		return mapModel;
	}

	// Methods - saveData
	/**
	 * 外部ストレージへ、マップセリフファイルを書き込むメソッド.<br>
	 *
	 * @param mapModel マップセリフファイルモデル
	 * @throws Exception 汎用的な例外処理
	 */
	public void saveData(MapModel mapModel) throws Exception {
		// save on the Storage
		XmlResourceManager<MapModel> xmlResourceManager = new XmlResourceManager<MapModel>(MapModel.class, filePath.toString());
		// If save throws, the cache update below is skipped and the old cached model stays.
		xmlResourceManager.save(mapModel);
		// set on the memory
		ResourceManager.getInstance().setFileModel(filePath.toString(), mapModel);
	}

}
