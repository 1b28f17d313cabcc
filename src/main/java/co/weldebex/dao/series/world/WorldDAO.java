/*
 * Reads and writes one WorldModel XML file whose path is fixed when the object is built, either
 * from the world name alone or under the series' "world" folder. loadData first asks
 * ResourceManager for a model cached under the path string and parses the file with
 * XmlResourceManager only on a miss. Both loadData and saveData put the model into that cache on
 * success, so later loads return the same instance without rereading disk. Failures return null or
 * false and, for recognised causes, register a reason and remedy with ResourceManager.setError.
 * create makes the file if it is absent and then saves.
 */
package co.weldebex.dao.series.world;

import co.weldebex.dao.DAO;
import co.weldebex.fantasia.ResourceManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.AccessDeniedException;
import java.nio.file.Files;
import java.nio.file.Path;

import utility.Utility;
import utility.XmlResourceManager;

public class WorldDAO implements DAO<WorldModel>{
	/**
	 * Set once in a constructor; its string form is the ResourceManager cache key and the path
	 * shown in error reports.
	 */
	private Path filePath;
	/**
	 * Holds the world name as passed in and is used only to build user-facing messages.
	 */
	private String fileName;
	
	/**
	 * シリーズ外でのWorldModel.xmlの読み書きを行うDAOです
	 * @param worldName
	 */
	public WorldDAO(String worldName) {
		fileName = worldName;
		// Resolves the world name with no series folder.
		filePath = Utility.getPath(worldName);
	}

	/**
	 * シリーズ内でのWorldModel.xmlの読み書きを行うDAOです
	 * @param seriesName
	 * @param worldName
	 */
	public WorldDAO(String seriesName, String worldName) {
		fileName = worldName;
		String seriesPath = Utility.getSeriesPath(seriesName).toString();
		String folderName = "world";
		// Joins the series folder, the fixed "world" folder and the world name.
		filePath = Utility.getPath(seriesPath, folderName, worldName);
	}

	@Override
	public boolean existsFile() {
		if(Files.exists(filePath))
			return true;
		return false;
	}

	@Override
	public WorldModel create() {
		// A fresh model gets the default name "新しいファイル" and an empty description before the shared
		// create path saves it.
		WorldModel model = new WorldModel();
		model.setTextName("新しいファイル");
		model.setDescription("");
		return create(model);
	}

	@Override
	public WorldModel create(WorldModel model) {
		// An existing file is not an error: it is kept and then overwritten by saveData with the
		// given model.
		if(!Files.exists(filePath)) {
			try {
				Files.createFile(filePath);
			} catch(AccessDeniedException e) {
				// AccessDeniedException is a subclass of IOException, so it must be caught first
				// to get the permission message; any other IOException returns null without
				// registering an error.
				e.printStackTrace();
				String reason = fileName + "へのアクセス権限がありません";
				String solution = 
						"フォルダのアクセス権限を変更してください";
				ResourceManager.getInstance().setError(
						"ファイルの生成に失敗", filePath.toString(), reason, solution);
				return null;
			} catch(IOException e) {
				e.printStackTrace();
				return null;
			}
		}
	
		// saveData also caches the model, so a successful create is immediately visible to
		// loadData.
		if(saveData(model)) {
			return model;
		} else
			return null;
	}

	@Override
	public WorldModel loadData() {
		// A cache hit returns the instance ResourceManager holds, so a caller's edits are shared
		// with every other loader of this path and the file is not reread.
		WorldModel fileModel = (WorldModel) ResourceManager.getInstance().getFileModel(filePath.toString());
		if(fileModel != null) {
			return fileModel;
		}
		WorldModel model;
		try {
			XmlResourceManager<WorldModel> manager = new XmlResourceManager<>(WorldModel.class, filePath.toString());
			model = manager.load();
		} catch(Exception e) {
			e.printStackTrace();
			// The cause is classified by searching its toString text, so it depends on the exact
			// wording: for example, a FileNotFoundException whose text holds "指定されたファイルが見つかりません"
			// is reported as missing, and any other FileNotFoundException as a permission problem.
			// A cause that matches none of the four branches gets only the stack trace and a null
			// result.
			if(e.getCause() != null) {
				if(e.getCause().toString().contains("java.io.FileNotFoundException")) {
					if(e.getCause().toString().contains("指定されたファイルが見つかりません")) {
						String reason = fileName + "が見つかりません";
						String solution =
								fileName + "ツリービューから削除してください";
						ResourceManager.getInstance().setError(
								"ファイルの読み込みに失敗", filePath.toString(), reason, solution);
						System.err.println("指定されたファイルが見つかりません");
					} else {
						String reason = fileName + "へのアクセス権限がありません";
						String solution =
								fileName + "が読み込めるようにアクセス権限を変更してください";
						ResourceManager.getInstance().setError(
								"ファイルの読み込みに失敗", filePath.toString(), reason, solution);
						System.err.println("指定されたフィアルへのアクセス権がありません");
					}
				} else if(e.getCause().toString().contains("org.xml.sax.SAXParseException")) {
					// An invalid-character parse error is reported as a wrong encoding; any other
					// SAX parse error is reported as a damaged file.
					if(e.getCause().toString().contains("無効なXML文字")) {
						String reason = fileName + "のエンコードが違います";
						String solution = 
								fileName + "のエンコードをUTF-8 BOM無しに変更してください";
						ResourceManager.getInstance().setError(
								"ファイルの読み込みに失敗", filePath.toString(), reason, solution);
						System.err.println("ファイルのエンコードがUTF-8 BOM無しになっていません");
					} else {
						String reason = fileName + "が、壊れています";
						String solution = "ツリービューから削除してください";
						ResourceManager.getInstance().setError(
								"ファイルの読み込みに失敗", filePath.toString(), reason, solution);
						System.err.println("ファイルが壊れています");
					}
				} else if(e.getCause().toString().contains("別のプロセスがファイルの一部をロックしています")) {
					String reason = fileName + "を、別のプロセスがロックしています";
					String solution = fileName + "のロックを解除してください";
					ResourceManager.getInstance().setError(
							"ファイルの読み込みに失敗", filePath.toString(), reason, solution);
					System.err.println("別のプロセスがファイルをロックしています");					
				} else if(e.getCause().toString().contains("com.sun.org.apache.xerces.internal.impl.io.MalformedByteSequenceException")) {
					String reason = fileName + "のエンコードが違います";
					String solution = fileName + "のエンコードをUTF-8 BOM無しに変更してください";
					ResourceManager.getInstance().setError(
							"ファイルの読み込みに失敗", filePath.toString(), reason, solution);
					System.err.println("ファイルのエンコードがUTF-8 BOM無しになっていません");
				}
			} else if(e.getMessage().toString().contains("予期しない要素")) {
				String reason = filePath.toString() + "が、WorldModel.classのスキーマになっていません";
				String solution = "バグなので、開発者にエラーメッセージを送付してください";
				ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), reason, solution);
				System.err.println(filePath.toString() + "が、SceneDAOの処理でSceneModel.classのスキーマになっていません");
			} else {
				String reason = fileName + "が、壊れています";
				String solution = "ツリービューから削除してください";
				ResourceManager.getInstance().setError(
						"ファイルの読み込みに失敗", filePath.toString(), reason, solution);		
				System.err.println("理由不明");
			} 
			// Every failure path returns null and leaves the cache unchanged.
			return null;
		}
		// Only a successfully parsed model is cached.
		ResourceManager.getInstance().setFileModel(filePath.toString(), model);
		return model;
	}

	@Override
	public boolean saveData(WorldModel model) {
		try {
			XmlResourceManager<WorldModel> manager = new XmlResourceManager<>(WorldModel.class, filePath.toString());
			manager.save(model); 
		} catch(FileNotFoundException e) {
			e.printStackTrace();
			if(e.getMessage().toString().contains("指定されたファイルが見つかりません")) {
				String reason = fileName + "が見つかりません";
				String solution =
						fileName + "ツリービューから削除してください";
				ResourceManager.getInstance().setError(
						"ファイルの書き込みに失敗", filePath.toString(), reason, solution);
				System.err.println("指定されたファイルが見つかりません");
			} else {
				String reason = fileName + "へのアクセス権限がありません";
				String solution = fileName + "へ書き込めるようにアクセス権限を変更してください";
				ResourceManager.getInstance().setError(
						"ファイルの書き込みに失敗", filePath.toString(), reason, solution);
				System.err.println("指定されたフィアルへのアクセス権がありません");
			}
			return false;
		} catch(Exception e) {
			// Any other save failure returns false without registering an error.
			e.printStackTrace();
			return false;
		}
		// Runs only after a successful write, so a failed save leaves any previously cached model
		// in place.
		ResourceManager.getInstance().setFileModel(filePath.toString(), model);
		return true;
	}

	@Override
	public boolean delete() {
		try {
			// Files.delete throws when the file is absent, so deleting a missing file returns
			// false and registers the error below.
			Files.delete(filePath);
			return true;
		} catch(IOException e) {
			String reason = fileName + "の削除に失敗しました";
			String solution = fileName + "へのアクセス権限を変更してください";
			ResourceManager.getInstance().setError(
					"ファイルの削除に失敗", filePath.toString(), reason, solution);
			e.printStackTrace();
			return false;
		}
	}

}
