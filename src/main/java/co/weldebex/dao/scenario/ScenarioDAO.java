/*
 * Manages the scenario.conf XML file under the folder that Utility.getScenarioPath builds from the
 * series, title and scenario names. Reads go through ResourceManager's file-model store, keyed by
 * the file path string. loadData returns a stored model if one exists; otherwise it parses the XML
 * and stores the result. saveData writes the XML and then stores the model. create makes an empty
 * file when none exists and then saves into it. Failures are reported through
 * ResourceManager.setError or a printed stack trace, and the methods return null or false instead
 * of throwing.
 */
package co.weldebex.dao.scenario;

import co.weldebex.dao.DAO;
import co.weldebex.fantasia.ResourceManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.AccessDeniedException;
import java.nio.file.Files;
import java.nio.file.Path;

import utility.Utility;
import utility.XmlResourceManager;

public class ScenarioDAO implements DAO<ScenarioModel> {

	/**シナリオ設定ファイルのパス*/
	private Path filePath;

	/**ファイル名*/
	private String fileName;

	/**
	 * ScenarioDAOのコンストラクタ
	 * @param seriesName シリーズ名
	 * @param titleName タイトル名
	 * @param scenarioName シナリオ名
	 */
	public ScenarioDAO(String seriesName, String titleName, String scenarioName) {
		// Display name that every user-facing error message below uses as its prefix.
		this.fileName = "シナリオ設定";
		String scenarioPath = Utility.getScenarioPath(seriesName, titleName, scenarioName).toString();
		this.filePath = Utility.getPath(scenarioPath, "scenario.conf");
	}

	@Override
	public boolean existsFile() {
		return Files.exists(filePath);
	}

	@Override
	public ScenarioModel create() {
		return create(new ScenarioModel());
	}

	@Override
	public ScenarioModel create(ScenarioModel model) {
		// An existing file is left in place here and is then overwritten by saveData.
		if (!Files.exists(filePath)) {
			try {
				Files.createFile(filePath);
			} catch (AccessDeniedException accessE) {
				// AccessDeniedException is caught before its superclass IOException. Only this
				// case reports an error to the user; the generic IOException below only prints a
				// trace. Both paths return null without saving.
				accessE.printStackTrace();
				String errorMessage = fileName+"へのアクセス権限がありません";
				ResourceManager.getInstance().setError("ファイルの生成に失敗", filePath.toString(), errorMessage, "フォルダのアクセス権限を変更してください");
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		// A null result means either the file creation or the save failed, and the reason has
		// already been reported or printed.
		if (saveData(model)) {
			return model;
		}
		return null;
	}

	/**
	 *	データを読み込む
	 *	@return	DataModel
	 */
	@Override
	public ScenarioModel loadData() {
		// When ResourceManager already holds a non-null model for this path, it is returned
		// without reading the file.
		ScenarioModel model = (ScenarioModel) ResourceManager.getInstance().getFileModel(filePath.toString());

		if (model != null) {
			return model;
		}

		try {
			XmlResourceManager<ScenarioModel> xmlResourceManager = new XmlResourceManager<>(ScenarioModel.class, filePath.toString());
			model = xmlResourceManager.load();
		} catch (Exception e) {
			e.printStackTrace();

			// The branch is chosen by substring matches on the cause's toString. A cause that
			// matches none of the four checks sets no error, but the method still returns null.
			if (e.getCause() != null) {
				if (e.getCause().toString().contains("java.io.FileNotFoundException")) {
					// A FileNotFoundException that lacks the not-found text is reported as a
					// read-permission problem.
					if (e.getCause().toString().contains("指定されたファイルが見つかりません")) {
						String errorMessage = fileName+"が見つかりません";
						String errorSolution = fileName+"ツリービューから削除してください";
						ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), errorMessage, errorSolution);
						System.err.println("指定されたファイルが見つかりません");
					} else {
						String errorMessage = fileName+"へのアクセス権限がありません";
						String errorSolution = fileName+"が読み込めるようにアクセス権限を変更してください";
						ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), errorMessage, errorSolution);
						System.err.println("指定されたフィアルへのアクセス権がありません");
					}
				}
				else if(e.getCause().toString().contains("org.xml.sax.SAXParseException")) {
					// Among SAX parse errors, an invalid-character message is reported as a wrong
					// encoding and anything else as a corrupt file.
					if (e.getCause().toString().contains("無効なXML文字")) {
						String errorMessage = fileName+"のエンコードが違います";
						ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), errorMessage, fileName+"のエンコードをUTF-8 BOM無しに変更してください");
						System.err.println("ファイルのエンコードがUTF-8 BOM無しになっていません");
					} else {
						String errorMessage = fileName+"が、壊れています";
						ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), errorMessage, "ツリービューから削除してください");
						System.err.println("ファイルが壊れています");
					}
				} else if(e.getCause().toString().contains("別のプロセスがファイルの一部をロックしています")) {
					String errorMessage = fileName+"を、別のプロセスがロックしています";
					String errorSolution = fileName+"のロックを解除してください";
					ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), errorMessage, errorSolution);
					System.err.println("別のプロセスがファイルをロックしています");
				} else if(e.getCause().toString().contains("com.sun.org.apache.xerces.internal.impl.io.MalformedByteSequenceException")) {
					String errorMessage = fileName+"のエンコードが違います";
					String errorSolution = fileName+"のエンコードをUTF-8 BOM無しに変更してください";
					ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), errorMessage, errorSolution);
					System.err.println("ファイルのエンコードがUTF-8 BOM無しになっていません");
				}
			} else {
				// When there is no cause, the message is checked for an unexpected-element error.
				// That means the XML parsed but does not match the ScenarioModel schema.
				if (e.getMessage().toString().contains("予期しない要素")) {
					String errorMessage = filePath.toString()+"が、ScenarioModel.classのスキーマになっていません";
					ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), errorMessage, "バグなので、開発者にエラーメッセージを送付してください");
					System.err.println(filePath.toString()+"が、SceneDAOの処理でSceneModel.classのスキーマになっていません");
				} else {
					String errorMessage = fileName+"が、壊れています";
					ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), errorMessage, "ツリービューから削除してください");
					System.err.println("理由不明");
				}
			}

			return null;
		}

		// Only a model that parsed successfully is stored, because every failure returns earlier.
		// The next call therefore retries the file.
		ResourceManager.getInstance().setFileModel(filePath.toString(), model);
		return model;
	}

	/**
	 * 指定された作品のシナリオデータを保存する<br>
	 * ファイルは強制上書きされる
	 * @param model データモデル
	 * @return boolean
	 */
	@Override
	public boolean saveData(ScenarioModel model) {
		try {
			XmlResourceManager<ScenarioModel> xmlResourceManager = new XmlResourceManager<>(ScenarioModel.class, filePath.toString());
			xmlResourceManager.save(model);
		} catch (FileNotFoundException fileNotFoundException) {
			// Not-found text is reported as a missing file, and any other FileNotFoundException as
			// a write-permission problem. Every other exception only prints a trace, and both
			// paths return false.
			fileNotFoundException.printStackTrace();
			if (fileNotFoundException.getMessage().toString().contains("指定されたファイルが見つかりません")) {
				String errorMessage = fileName+"が見つかりません";
				String errorSolution = fileName+"ツリービューから削除してください";
				ResourceManager.getInstance().setError("ファイルの書き込みに失敗", filePath.toString(), errorMessage, errorSolution);
				System.err.println("指定されたファイルが見つかりません");
			} else {
				String errorMessage = fileName+"へのアクセス権限がありません";
				String errorSolution = fileName+"へ書き込めるようにアクセス権限を変更してください";
				ResourceManager.getInstance().setError("ファイルの書き込みに失敗", filePath.toString(), errorMessage, errorSolution);
				System.err.println("指定されたフィアルへのアクセス権がありません");
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		// The model is stored only after a successful write, so a failed save leaves any
		// previously stored model in place.
		ResourceManager.getInstance().setFileModel(filePath.toString(), model);
		return true;
	}

	/**
	 * ファイルを削除する
	 * @return boolean
	 */
	@Override
	public boolean delete() {
		try {
			// Files.delete throws when the file is absent, so deleting a missing file reports a
			// failure and returns false.
			Files.delete(filePath);
			return true;
		} catch (IOException e) {
			String errorMessage = fileName+"の削除に失敗しました";
			String errorSolution = fileName+"へのアクセス権限を変更してください";
			ResourceManager.getInstance().setError("ファイルの削除に失敗", filePath.toString(), errorMessage, errorSolution);
			e.printStackTrace();
			return false;
		}
	}

}
