/*
 * Stores one route chart as an XML file whose path is fixed by the constructor, and keeps the
 * loaded or saved model in ResourceManager under that path string. loadData first asks
 * ResourceManager for a model under that key and reads the file through XmlResourceManager only
 * when none is held, caching the result on success. saveData writes through XmlResourceManager and
 * then refreshes the same cache entry, and create makes an empty file when needed before calling
 * saveData. Failures are not thrown: they are printed, usually reported through
 * ResourceManager.setError, and returned as null or false.
 */
package co.weldebex.dao.scenario.routechart;

import co.weldebex.dao.DAO;
import co.weldebex.fantasia.ResourceManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.AccessDeniedException;
import java.nio.file.Files;
import java.nio.file.Path;

import utility.Utility;
import utility.XmlResourceManager;

public class RouteChartDAO implements DAO<RouteChartModel> {
	/**
	 * Resolved once by the constructor and used by every method, both as the file location and,
	 * via toString, as the ResourceManager key.
	 */
	private Path filePath;
	/**
	 * Shown to the user in error messages; in the path constructor it is also the input to
	 * Utility.getPath.
	 */
	private String fileName;

	/**
	 * パスを直接指定して生成
	 * @param path
	 */
	public RouteChartDAO(String path) {
		fileName = path;
		filePath = Utility.getPath(fileName);
	}

	/**
	 * The file name is always mainroutechart.cht, resolved under the scenario's directory together
	 * with "chart".
	 */
	public RouteChartDAO(String seriesName, String titleName, String scenarioName) {
		fileName = "mainroutechart.cht";
		String scenarioPath = Utility.getScenarioPath(seriesName, titleName, scenarioName).toString();
		filePath = Utility.getPath(scenarioPath, "chart", fileName);
	}

	@Override
	public boolean existsFile() {
		// Checks only the disk, not the ResourceManager cache.
		return Files.exists(filePath);
	}

	@Override
	public RouteChartModel create() {
		// Gives the new chart a default label and an empty description, then leaves file creation
		// and saving to create(RouteChartModel).
		RouteChartModel newData = new RouteChartModel();
		newData.setTextName("新しいファイル");
		newData.setDescription("");
		return create(newData);
	}

	@Override
	public RouteChartModel create(RouteChartModel newData) {
		// An existing file is not rejected: saveData overwrites it. The check also avoids the
		// FileAlreadyExistsException that createFile throws for an existing path.
		if (!Files.exists(filePath)) {
			try {
				Files.createFile(filePath);
			} catch (AccessDeniedException e) {
				e.printStackTrace();
				String message = fileName + "へのアクセス権限がありません";
				ResourceManager.getInstance().setError("ファイルの生成に失敗", filePath.toString(), message, "フォルダのアクセス権限を変更してください");
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}

		// On success saveData has also placed newData in the cache, so it is the instance loadData
		// returns next.
		if (saveData(newData)) {
			return newData;
		} else {
			return null;
		}
	}

	@Override
	public RouteChartModel loadData() {
		// A cache hit returns the held object without reading the file again, so changes on disk
		// made since are not seen.
		RouteChartModel fileModel = (RouteChartModel) ResourceManager.getInstance().getFileModel(filePath.toString());

		if (fileModel != null) {
			return fileModel;
		}

		RouteChartModel data = null;
		try {
			data = new XmlResourceManager<RouteChartModel>(RouteChartModel.class, filePath.toString()).load();
		} catch (Exception e) {
			e.printStackTrace();

			// The cause is classified by matching text in its toString, so a message worded
			// differently from these strings falls through. A cause matching no branch sets no
			// error and still returns null.
			if (e.getCause() != null) {
				// 原因を特定:IOException
				if (e.getCause().toString().contains("java.io.FileNotFoundException")) {
					// A FileNotFoundException without the not-found text is reported as an
					// access-rights problem.
					if (e.getCause().toString().contains("指定されたファイルが見つかりません")) {
						String message = fileName + "が見つかりません";
						String solution = fileName + "ツリービューから削除してください";
						ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), message, solution);
						System.err.println("指定されたファイルが見つかりません");
					} else {
						String message = fileName + "へのアクセス権限がありません";
						String solution = fileName + "が読み込めるようにアクセス権限を変更してください";
						ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), message, solution);
						System.err.println("指定されたフィアルへのアクセス権がありません");
					}
				} else if (e.getCause().toString().contains("org.xml.sax.SAXParseException")) {
					// Among SAX parse errors, only the invalid-character text is treated as an
					// encoding problem; any other parse error is reported as a broken file.
					if (e.getCause().toString().contains("無効なXML文字")) {
						String message = fileName + "のエンコードが違います";
						String solution = fileName + "のエンコードをUTF-8 BOM無しに変更してください";
						ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), message, solution);
						System.err.println("ファイルのエンコードがUTF-8 BOM無しになっていません");
					} else {
						String message = fileName + "が、壊れています";
						String solution = "ツリービューから削除してください";
						ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), message, solution);
						System.err.println("ファイルが壊れています");
					}
				} else if (e.getCause().toString().contains("別のプロセスがファイルの一部をロックしています")) {
					String message = fileName + "を、別のプロセスがロックしています";
					String solution = fileName + "のロックを解除してください";
					ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), message, solution);
					System.err.println("別のプロセスがファイルをロックしています");
				} else if (e.getCause().toString().contains("com.sun.org.apache.xerces.internal.impl.io.MalformedByteSequenceException")) {
					String message = fileName + "のエンコードが違います";
					String solution = fileName + "のエンコードをUTF-8 BOM無しに変更してください";
					ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), message, solution);
					System.err.println("ファイルのエンコードがUTF-8 BOM無しになっていません");
				}
			} else if (e.getMessage().toString().contains("予期しない要素")) {
				// 原因を特定：要素違い
				String message = filePath.toString() + "が、SceneModel.classのスキーマになっていません";
				String solution = "バグなので、開発者にエラーメッセージを送付してください";
				ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), message, solution);
				System.err.println(filePath.toString() + "が、SceneDAOの処理でSceneModel.classのスキーマになっていません");
			} else {
				// 原因不明
				String message = fileName + "が、壊れています";
				String solution = "ツリービューから削除してください";
				ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), message, solution);
				System.err.println("理由不明");
			}
			// Every failure path returns null and leaves the cache untouched.
			return null;
		}
		// Only a successful read is cached.
		ResourceManager.getInstance().setFileModel(filePath.toString(), data);

		return data;
	}

	@Override
	public boolean saveData(RouteChartModel data) {
		try {
			new XmlResourceManager<RouteChartModel>(RouteChartModel.class, filePath.toString()).save(data);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// Same text matching as loadData, but on the FileNotFoundException's own message,
			// since it is caught directly here.
			if (e.getMessage().toString().contains("指定されたファイルが見つかりません")) {
				String message = fileName + "が見つかりません";
				String solution = fileName + "ツリービューから削除してください";
				ResourceManager.getInstance().setError("ファイルの書き込みに失敗", filePath.toString(), message, solution);
				System.err.println("指定されたファイルが見つかりません");
			} else {
				String message = fileName + "へのアクセス権限がありません";
				String solution = fileName + "へ書き込めるようにアクセス権限を変更してください";
				ResourceManager.getInstance().setError("ファイルの書き込みに失敗", filePath.toString(), message, solution);
				System.err.println("指定されたフィアルへのアクセス権がありません");
			}
			return false;
		} catch (Exception e) {
			// Any other write failure only prints a stack trace, reports nothing through setError,
			// and returns false.
			e.printStackTrace();
			return false;
		}
		// Runs only after the write succeeds, so the cache never holds a model that failed to
		// save.
		ResourceManager.getInstance().setFileModel(filePath.toString(), data);
		return true;
	}

	@Override
	public boolean delete() {
		try {
			// A missing file makes Files.delete throw NoSuchFileException, an IOException, so it
			// is reported as a failed delete.
			Files.delete(filePath);
		} catch (IOException e) {
			String message = fileName + "の削除に失敗しました";
			String solution = fileName + "へのアクセス権限を変更してください";
			ResourceManager.getInstance().setError("ファイルの削除に失敗", filePath.toString(), message, solution);
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
