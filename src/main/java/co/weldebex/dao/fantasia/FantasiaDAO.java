/*
 * Reads and writes one FantasiaModel as XML at a path fixed when the object is built. Each load or
 * save makes a fresh XmlResourceManager for that path, and nothing is cached between calls.
 */
package co.weldebex.dao.fantasia;

import java.nio.file.Path;

import utility.Utility;
import utility.XmlResourceManager;

public class FantasiaDAO {

	/**履歴ファイルのパス*/
	private Path filePath;

	/**
	 * Any failure from Utility.getPath reaches the caller, in the same way as failures from load
	 * and save.
	 */
	public FantasiaDAO(String workspacePath) throws Exception {
		filePath = Utility.getPath(workspacePath);
	}

	/**
	 * 履歴データを読み込む
	 * @return model
	 * @throws Exception
	 */
	public FantasiaModel loadData() throws Exception {
		XmlResourceManager<FantasiaModel> xmlResourceManager = new XmlResourceManager<>(FantasiaModel.class, filePath.toString());
		return xmlResourceManager.load();
	}

	/**
	 * 履歴ファイルを書き出す
	 * @param model
	 * @throws Exception
	 */
	public void saveData(FantasiaModel model) throws Exception {
		XmlResourceManager<FantasiaModel> xmlResourceManager = new XmlResourceManager<>(FantasiaModel.class, filePath.toString());
		xmlResourceManager.save(model);
	}

}
