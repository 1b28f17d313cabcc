/*
 * Reads and writes one manuscript XML file and keeps the loaded or saved ManuscriptModel in
 * ResourceManager's cache, keyed by the file path string. Repeated loads of the same path
 * therefore return the same object.
 */
package co.weldebex.dao.scenario.script;

import co.weldebex.fantasia.ResourceManager;

import java.nio.file.Files;
import java.nio.file.Path;

import utility.Utility;
import utility.XmlResourceManager;

public class ManuscriptDAO {

	private Path filePath;

	public ManuscriptDAO(String path) {
		this.filePath = Utility.getPath(path);
	}

	public ManuscriptDAO(String seriesName,String titleName,String scenarioName,String manuFile) throws Exception {
		String scenarioPath = Utility.getScenarioPath(seriesName, titleName, scenarioName).toString();
		this.filePath = Utility.getPath(scenarioPath, "manuscript", manuFile);
		// Creates an empty file in the scenario's manuscript folder when none exists. The folder
		// itself is not created, so Files.createFile fails if it is missing.
		if (!Files.exists(filePath)) {
			Files.createFile(filePath);
		}
	}

	/**
	 *
	 * 原稿データを読み込む（キャッシュがあればそれを返す）
	 *
	 */
	public ManuscriptModel loadData() throws Exception {
		ManuscriptModel model = (ManuscriptModel) ResourceManager.getInstance().getFileModel(filePath.toString());
		if(model != null) {
			return model;
		}
		model = new XmlResourceManager<ManuscriptModel>(ManuscriptModel.class,
				filePath.toString()).load();
		ResourceManager.getInstance().setFileModel(filePath.toString(),model);
		return model;
	}

	/**
	 *
	 * 原稿データを書き込む
	 *
	 */
	public void saveData(ManuscriptModel model) throws Exception {
		new XmlResourceManager<ManuscriptModel>(ManuscriptModel.class, filePath.toString()).save(model);
		// Caches the saved instance itself, so later loadData calls return that object instead of
		// re-reading the file.
		ResourceManager.getInstance().setFileModel(filePath.toString(),model);
	}
}
