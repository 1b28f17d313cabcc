/*
 * Stores and retrieves one MonthModel as an XML file at a path fixed in the constructor.
 * ResourceManager is shared state in two ways: its file-model cache, keyed by the path string, and
 * its error slot, which holds a title, path, message and advice for the user. create makes the
 * file if it is absent and then writes through saveData. loadData returns the cached model if
 * there is one, otherwise parses the file and caches the result. Failures never throw; they return
 * null or false, and most also record an error.
 */
package co.weldebex.dao.series.month;

import co.weldebex.dao.DAO;
import co.weldebex.fantasia.ResourceManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.AccessDeniedException;
import java.nio.file.Files;
import java.nio.file.Path;

import utility.Utility;
import utility.XmlResourceManager;

public class MonthDAO implements DAO<MonthModel> {

	/**
	 * Resolved once at construction; its toString() is the cache key used by loadData and
	 * saveData.
	 */
	private Path filePath;
	private String fileName;

	public MonthDAO(String fileName) {
		this.fileName = fileName;
		this.filePath = Utility.getPath(fileName);
	}

	/**
	 * Places the file in a "month" subfolder of the series folder rather than resolving fileName
	 * alone.
	 */
	public MonthDAO(String seriesName, String fileName) {
		this.fileName = fileName;
		String folderPath = Utility.getSeriesPath(seriesName).toString();
		this.filePath = Utility.getPath(folderPath, "month", fileName);
	}

	@Override
	public boolean existsFile() {
		return Files.exists(filePath);
	}

	@Override
	public MonthModel create() {
		MonthModel model = new MonthModel();
		model.setTextName("新しいファイル");
		model.setDescription("");
		return create(model);
	}

	@Override
	public MonthModel create(MonthModel model) {

		// Creating the file only when it is absent keeps Files.createFile from throwing
		// FileAlreadyExistsException, so an existing file is simply overwritten by saveData.
		if(!Files.exists(filePath)) {
			try {
				Files.createFile(filePath);
			} catch (AccessDeniedException e) {
				e.printStackTrace();
				String errorMsg = fileName + "へのアクセス権限がありません";
				ResourceManager.getInstance().setError("ファイルの生成に失敗", filePath.toString(), errorMsg, "フォルダのアクセス権限を変更してください");
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}

		// On success the caller gets back the same instance it passed in, which saveData has also
		// cached.
		if(saveData(model)) {
			return model;
		} else {
			return null;
		}
	}

	@Override
	public MonthModel loadData() {

		// ResourceManagerに既に読み込んだファイルが存在しているか確認
		MonthModel model = (MonthModel) ResourceManager.getInstance().getFileModel(filePath.toString());
		// A cache hit returns the shared instance, so changes a caller makes to it are seen by
		// later loads even if they are never saved.
		if(model != null) {
			return model;
		}

		try {
			XmlResourceManager<MonthModel> resource = new XmlResourceManager<MonthModel>(MonthModel.class, filePath.toString());
			model = resource.load();
		} catch (Exception e) {
			e.printStackTrace();
			// Each branch matches substrings of the cause's toString(), which holds the exception
			// class name and its message, so the message text decides which error is shown.
			if(e.getCause() != null) {
				if(e.getCause().toString().contains("java.io.FileNotFoundException")) {
					if(e.getCause().toString().contains("指定されたファイルが見つかりません")) {
						String errorMsg = fileName + "が見つかりません";
						String advice = fileName + "ツリービューから削除してください";
						ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), errorMsg, advice);
						System.err.println("指定されたファイルが見つかりません");
					} else {
						String errorMsg = fileName + "へのアクセス権限がありません";
						String advice = fileName + "が読み込めるようにアクセス権限を変更してください";
						ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), errorMsg, advice);
						System.err.println("指定されたフィアルへのアクセス権がありません");
					}
				} else if(e.getCause().toString().contains("org.xml.sax.SAXParseException")) {
					if(e.getCause().toString().contains("無効なXML文字")) {
						String errorMsg = fileName + "のエンコードが違います";
						ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), errorMsg, fileName + "のエンコードをUTF-8 BOM無しに変更してください");
						System.err.println("ファイルのエンコードがUTF-8 BOM無しになっていません");
					} else {
						String errorMsg = fileName + "が、壊れています";
						ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), errorMsg, "ツリービューから削除してください");
						System.err.println("ファイルが壊れています");
					}
				} else if(e.getCause().toString().contains("別のプロセスがファイルの一部をロックしています")) {
					String errorMsg = fileName + "を、別のプロセスがロックしています";
					String advice = fileName + "のロックを解除してください";
					ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), errorMsg, advice);
					System.err.println("別のプロセスがファイルをロックしています");
				} else if(e.getCause().toString().contains("com.sun.org.apache.xerces.internal.impl.io.MalformedByteSequenceException")) {
					String errorMsg = fileName + "のエンコードが違います";
					String advice = fileName + "のエンコードをUTF-8 BOM無しに変更してください";
					ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), errorMsg, advice);
					System.err.println("ファイルのエンコードがUTF-8 BOM無しになっていません");
				}
			} else if(e.getMessage() != null && e.getMessage().toString().contains("予期しない要素")) {
				String errorMsg = filePath.toString() + "が、MonthModel.classのスキーマになっていません";
				ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), errorMsg, "バグなので、開発者にエラーメッセージを送付してください");
				System.err.println(filePath.toString() + "が、SceneDAOの処理でSceneModel.classのスキーマになっていません");
			} else {
				String errorMsg = fileName + "が、壊れています";
				ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), errorMsg, "ツリービューから削除してください");
				System.err.println("理由不明");
			}
			// Every failure reaches this line; a cause that matches none of the branches returns
			// null without recording an error.
			return null;
		}

		// Only a model that parsed successfully is cached.
		ResourceManager.getInstance().setFileModel(filePath.toString(), model);
		return model;
	}

	@Override
	public boolean saveData(MonthModel model) {
		try {
			XmlResourceManager<MonthModel> resource  = new XmlResourceManager<MonthModel>(MonthModel.class, filePath.toString());
			resource.save(model);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			if(e.getMessage().toString().contains("指定されたファイルが見つかりません")) {
				String errorMsg = fileName + "が見つかりません";
				String advice = fileName + "ツリービューから削除してください";
				ResourceManager.getInstance().setError("ファイルの書き込みに失敗", filePath.toString(), errorMsg, advice);
				System.err.println("指定されたファイルが見つかりません");
			} else {
				String errorMsg = fileName + "へのアクセス権限がありません";
				String advice = fileName + "へ書き込めるようにアクセス権限を変更してください";
				ResourceManager.getInstance().setError("ファイルの書き込みに失敗", filePath.toString(), errorMsg, advice);
				System.err.println("指定されたフィアルへのアクセス権がありません");
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		// Caching the saved instance means the next loadData returns it without parsing the file
		// again.
		ResourceManager.getInstance().setFileModel(filePath.toString(), model);
		return true;
	}

	@Override
	public boolean delete() {
		try {
			// Files.delete throws NoSuchFileException when the file is absent, so deleting a
			// missing file returns false and records an error.
			Files.delete(filePath);
			return true;
		} catch (IOException e) {
			String errorMsg = fileName + "の削除に失敗しました";
			String advice = fileName + "へのアクセス権限を変更してください";
			ResourceManager.getInstance().setError("ファイルの削除に失敗", filePath.toString(), errorMsg, advice);
			e.printStackTrace();
			return false;
		}
	}

}
