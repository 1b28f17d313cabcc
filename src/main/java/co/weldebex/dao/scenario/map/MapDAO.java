/*
 * Reads and writes one map dialogue file as XML through XmlResourceManager, caching the model in
 * the ResourceManager singleton under the file's path string. The path is fixed at construction,
 * either as given or under the scenario's "mapserif" folder. loadData returns the cached model if
 * there is one, otherwise parses the file and caches the result; saveData writes first and then
 * refreshes the cache, so later loads return the saved object. Failures are not thrown: they are
 * recorded through ResourceManager.setError, or only printed, and the method returns null or
 * false.
 */
package co.weldebex.dao.scenario.map;

import co.weldebex.dao.DAO;
import co.weldebex.fantasia.ResourceManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.AccessDeniedException;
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
public class MapDAO implements DAO<MapModel> {

	// Private Members
	private Path filePath;
	/**
	 * Kept exactly as passed and used only to build user-facing error messages; with the
	 * one-argument constructor it holds the whole path, with the four-argument one just the bare
	 * file name.
	 */
	private String fileName;

	/**
	 * マップセリフファイルの外部ファイルアクセスを処理する、DAOを初期化する。
	 *
	 * @param fileName マップセリフファイルのパス
	 */
	public MapDAO(String fileName) {
		this.fileName = fileName;
		this.filePath = Utility.getPath(fileName);
	}

	/**
	 * マップセリフファイルの外部ファイルアクセスを処理する、DAOを初期化する。
	 *
	 * @param seriesName シリーズ名
	 * @param titleName タイトル名
	 * @param scenarioName シナリオ名
	 * @param fileName ファイル名
	 */
	public MapDAO(String seriesName, String titleName, String scenarioName, String fileName) {
		this.fileName = fileName;
		String scenarioPath = Utility.getScenarioPath(seriesName, titleName, scenarioName).toString();
		// Builds scenario folder / "mapserif" / fileName; nothing is created on disk here,
		// create() does that.
		this.filePath = Utility.getPath(scenarioPath, "mapserif", fileName);
	}

	// Methods
	/**
	 * マップセリフのファイルが、外部にすでに存在するかどうかチェックする.<br>
	 *
	 * @return 外部のマップセリフファイルの有無
	 */
	@Override
	public boolean existsFile() {
		return Files.exists(filePath);
	}

	// Methods - Create
	/**
	 * 新規マップセリフデータを生成する.<br>
	 *
	 * <code>
	 *  マップセリフモデル = DAO.create();<br>
	 *  ...<br>
	 * </code>
	 *
	 * @return マップセリフモデル、失敗したときはnull
	 */
	@Override
	public MapModel create() {
		// Builds a default model with a placeholder title and empty description, then delegates,
		// so the result follows create(MapModel).
		MapModel mapModel = new MapModel();
		mapModel.setTextName("新しいファイル");
		mapModel.setDescription("");
		return create(mapModel);
	}

	/**
	 * マップセリフモデルのデータを利用して、新規マップセリフファイルを生成する.<br>
	 *
	 * <code>
	 *  DAO.create(mapModel);
	 * </code>
	 *
	 * @param mapModel マップセリフファイルモデル
	 * @return マップセリフモデル、失敗したときはnull
	 */
	@Override
	public MapModel create(MapModel mapModel) {
		// An existing file is kept and simply overwritten by saveData; only a missing file is
		// created first. AccessDeniedException must be caught before IOException because it is a
		// subclass of it.
		if (!Files.exists(filePath)) {
			try {
				Files.createFile(filePath);
			} catch (AccessDeniedException ex) {
				ex.printStackTrace();
				String message = fileName + "へのアクセス権限がありません";
				ResourceManager.getInstance().setError("ファイルの生成に失敗", filePath.toString(), message, "フォルダのアクセス権限を変更してください");
				return null;
			} catch (IOException ex) {
				ex.printStackTrace();
				return null;
			}
		}
		// On success the very instance passed in is returned, and saveData has also cached it.
		if (saveData(mapModel)) {
			return mapModel;
		}
		return null;
	}

	// Methods - Load
	/**
	 * 外部ストレージから、マップセリフファイルを読み込むメソッド.<br>
	 *
	 * <code>
	 *  マップセリフモデル = DAO.loadData();<br>
	 * </code>
	 *
	 * @return マップセリフモデル
	 */
	@Override
	public MapModel loadData() {
		// check on the memory
		MapModel mapModel = ((MapModel) ResourceManager.getInstance().getFileModel(filePath.toString()));
		// A cache hit skips the disk entirely and returns the shared instance, so edits made
		// through one caller are seen by every later loadData on this path.
		if (mapModel != null) {
			return mapModel;
		}
		try {
			XmlResourceManager<MapModel> xmlResourceManager = new XmlResourceManager<MapModel>(MapModel.class, filePath.toString());
			// read on the Storage
			mapModel = xmlResourceManager.load();
		} catch (Exception ex) {
			ex.printStackTrace();
			// Sorting is done on the text of the cause's toString: FileNotFoundException splits
			// into missing versus access denied by message wording, SAXParseException into
			// encoding versus corrupt, then file lock, then malformed bytes. A cause matching none
			// of these records no error but still returns null.
			if (ex.getCause() != null) {
				// FileNotFoundException
				if (ex.getCause().toString().contains("java.io.FileNotFoundException")) {
					// 指定されたファイルが見つかりません
					if (ex.getCause().toString().contains("指定されたファイルが見つかりません")) {
						String message = fileName + "が見つかりません";
						String detail = fileName + "ツリービューから削除してください";
						ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), message, detail);
						System.err.println("指定されたファイルが見つかりません");
					} else {
						String message = fileName + "へのアクセス権限がありません";
						String detail = fileName + "が読み込めるようにアクセス権限を変更してください";
						ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), message, detail);
						System.err.println("指定されたフィアルへのアクセス権がありません");
					}
				// SAXParseException
				} else if (ex.getCause().toString().contains("org.xml.sax.SAXParseException")) {
					if (ex.getCause().toString().contains("無効なXML文字")) {
						String message = fileName + "のエンコードが違います";
						String detail = fileName + "のエンコードをUTF-8 BOM無しに変更してください";
						ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), message, detail);
						System.err.println("ファイルのエンコードがUTF-8 BOM無しになっていません");
					} else {
						String message = fileName + "が、壊れています";
						ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), message, "ツリービューから削除してください");
						System.err.println("ファイルが壊れています");
					}
				} else if (ex.getCause().toString().contains("別のプロセスがファイルの一部をロックしています")) {
					String message = fileName + "を、別のプロセスがロックしています";
					String detail = fileName + "のロックを解除してください";
					ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), message, detail);
					System.err.println("別のプロセスがファイルをロックしています");
				} else if (ex.getCause().toString().contains("com.sun.org.apache.xerces.internal.impl.io.MalformedByteSequenceException")) {
					String message = fileName + "のエンコードが違います";
					String detail = fileName + "のエンコードをUTF-8 BOM無しに変更してください";
					ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), message, detail);
					System.err.println("ファイルのエンコードがUTF-8 BOM無しになっていません");
				}
			} else {
				// Without a cause, only the exception message decides between a schema mismatch
				// and a generic corrupt-file error.
				if (ex.getMessage().toString().contains("予期しない要素")) {
					String message = filePath.toString() + "が、MapModel.classのスキーマになっていません";
					ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), message, "バグなので、開発者にエラーメッセージを送付してください");
					System.err.println(filePath.toString() + "が、SceneDAOの処理でSceneModel.classのスキーマになっていません");
				} else {
					String message = fileName + "が、壊れています";
					ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), message, "ツリービューから削除してください");
					System.err.println("理由不明");
				}
			}
			// The cache is left untouched on failure, so the next call reads the disk again.
			return null;
		}
		// set on the memory
		ResourceManager.getInstance().setFileModel(filePath.toString(), mapModel);
		return mapModel;
	}

	// Methods - Save
	/**
	 * 外部ストレージへ、マップセリフファイルを書き込むメソッド.<br>
	 *
	 * @param mapModel マップセリフファイルモデル
	 * @return 書き込みに成功したかどうか
	 */
	@Override
	public boolean saveData(MapModel mapModel) {
		// A FileNotFoundException is split by message wording into missing versus no access; any
		// other exception is only printed and returns false with no error recorded. The cache is
		// updated only after a successful write.
		try {
			XmlResourceManager<MapModel> xmlResourceManager = new XmlResourceManager<MapModel>(MapModel.class, filePath.toString());
			// save on the Storage
			xmlResourceManager.save(mapModel);
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
			// 指定されたファイルが見つかりません
			if (ex.getMessage().toString().contains("指定されたファイルが見つかりません")) {
				String message = fileName + "が見つかりません";
				String detail = fileName + "ツリービューから削除してください";
				ResourceManager.getInstance().setError("ファイルの書き込みに失敗", filePath.toString(), message, detail);
				System.err.println("指定されたファイルが見つかりません");
			} else {
				String message = fileName + "へのアクセス権限がありません";
				String detail = fileName + "へ書き込めるようにアクセス権限を変更してください";
				ResourceManager.getInstance().setError("ファイルの書き込みに失敗", filePath.toString(), message, detail);
				System.err.println("指定されたフィアルへのアクセス権がありません");
			}
			return false;
		} catch (Exception ex){
			ex.printStackTrace();
			return false;
		}
		// set on the memory
		ResourceManager.getInstance().setFileModel(filePath.toString(), mapModel);
		return true;
	}

	// Methods - Delete
	/**
	 * マップセリフファイルを削除するメソッド.<br>
	 *
	 * @return 削除に成功したかどうか
	 */
	@Override
	public boolean delete() {
		// Files.delete throws NoSuchFileException, an IOException, for an absent file, so that
		// case also reports the access-rights message. Only the file on disk is removed; the
		// cached model for this path stays.
		try {
			Files.delete(filePath);
			return true;
		} catch (IOException ex) {
			String message = fileName + "の削除に失敗しました";
			String detail = fileName + "へのアクセス権限を変更してください";
			ResourceManager.getInstance().setError("ファイルの削除に失敗", filePath.toString(), message, detail);
			ex.printStackTrace();
			return false;
		}
	}

}
