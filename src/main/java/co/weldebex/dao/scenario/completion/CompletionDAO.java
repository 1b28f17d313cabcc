package co.weldebex.dao.scenario.completion;

import co.weldebex.fantasia.ResourceManager;

import java.nio.file.Files;
import java.nio.file.Path;

import utility.Utility;
import utility.XmlResourceManager;

/**
 * @memo
 *
 * 小説本文ファイルのDAO.<br>
 * Data Access Objectの略、その役目はデータ（擬似的なデータモデルを含む）を、ファイルまたはデータベースに保存することなどが挙げられる。<br>
 */
public class CompletionDAO {

	// Private Members
	private Path filePath;

	/**
	 * 小説本文ファイルの外部ファイルアクセスを処理する、DAOを初期化する。
	 *
	 * @param path 小説本文ファイルのパス
	 */
	public CompletionDAO(String path) {
		// Only the path is resolved here; unlike the four-argument constructor, no file is
		// created, so loading a missing file goes straight to the XML load.
		this.filePath = Utility.getPath(path);
	}

	/**
	 * 小説本文ファイルの外部ファイルアクセスを処理する、DAOを初期化する。<br>
	 * ファイルが存在しないときは、空のファイルを生成する。
	 *
	 * @param seriesName シリーズ名
	 * @param titleName タイトル名
	 * @param scenarioName シナリオ名
	 * @param fileName ファイル名
	 * @throws Exception 汎用例外処理
	 */
	public CompletionDAO(String seriesName, String titleName, String scenarioName, String fileName) throws Exception {
		String scenarioPath = Utility.getScenarioPath(seriesName, titleName, scenarioName).toString();
		this.filePath = Utility.getPath(scenarioPath, "finaldraft", fileName);
		// Create an empty file so later loads and saves always have a target path. Exceptions such
		// as denied access propagate out of the constructor.
		if (!Files.exists(this.filePath)) {
			Files.createFile(this.filePath);
		}
	}

	// Methods - loadData
	/**
	 * 外部ストレージから、小説本文ファイルを読み込むメソッド.<br>
	 *
	 * <code>
	 *  小説本文モデル = DAO.loadData();<br>
	 *  ...<br>
	 * </code>
	 *
	 * @return 小説本文モデル
	 * @throws Exception 汎用的な例外処理
	 */
	public CompletionModel loadData() throws Exception {
		// check on the memory
		CompletionModel completionModel = ((CompletionModel) ResourceManager.getInstance().getFileModel(filePath.toString()));
		// The cache is keyed by the path string, so DAOs on the same file share one entry, and a
		// hit skips the disk entirely.
		if (completionModel != null) {
			return completionModel;
		}
		XmlResourceManager<CompletionModel> xmlResourceManager = new XmlResourceManager<CompletionModel>(CompletionModel.class, filePath.toString());
		// If load throws, nothing is cached and the exception reaches the caller, so the next call
		// reads the disk again.
		completionModel = xmlResourceManager.load();
		// set on the memory
		ResourceManager.getInstance().setFileModel(filePath.toString(), completionModel);
		return completionModel;
	}

	// Methods - saveData
	/**
	 * 外部ストレージへ、小説本文ファイルを書き込むメソッド.<br>
	 *
	 * @param completionModel 小説本文ファイルモデル
	 * @throws Exception 汎用的な例外処理
	 */
	public void saveData(CompletionModel completionModel) throws Exception {
		// save on the Storage
		XmlResourceManager<CompletionModel> xmlResourceManager = new XmlResourceManager<CompletionModel>(CompletionModel.class, filePath.toString());
		// The cache is updated only after save returns normally, so a failed write leaves the
		// previously cached model in place.
		xmlResourceManager.save(completionModel);
		// set on the memory
		ResourceManager.getInstance().setFileModel(filePath.toString(), completionModel);
	}

}
