/*
 * Reads, writes, creates and deletes one note XML file, with ResourceManager's file-model map
 * serving as a cache keyed by the path string. create makes the file if needed and then calls
 * saveData. saveData and loadData both map XML through XmlResourceManager, and on success store
 * the model under the path. Failures are reported to the user through ResourceManager.setError and
 * to callers as null or false.
 */
package co.weldebex.dao.series.note;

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
 * 素材アイテムのDAOクラス
 */
public class NoteDAO implements DAO<NoteModel> {

	/**
	 * Resolved once in the constructor and used by every method; its string form is the cache key
	 * in ResourceManager.
	 */
	private Path filePath;
	/**
	 * Used only to build user-facing error messages.
	 */
	private String fileName;

	/**
	 * コンストラクタ<\br>
	 * 素材を作成する場合に使う
	 * @param fileName 書き込むxmlファイルパス
	 */
	public NoteDAO(String fileName) {
		this.fileName = fileName;
		// Resolved from the name alone, whereas the two-argument constructor places the file under
		// the series path in a "note" folder.
		filePath = Utility.getPath(fileName);
	}

	/**
	 * コンストラクタ<\br>
	 * 素材を読み込む場合に使う
	 * @param seriesName xmlファイルのシリーズ
	 * @param fileName 読み込むxmlファイル名
	 */
	public NoteDAO(String seriesName, String fileName) {
		this.fileName = fileName;
		String seriesPath = Utility.getSeriesPath(seriesName).toString();
		filePath = Utility.getPath(seriesPath, "note", fileName);
	}

	@Override
	public boolean existsFile() {
		return Files.exists(filePath);
	}

	@Override
	public NoteModel create() {
		// Builds a default model with a placeholder text name and an empty description, then
		// writes it through create(model).
		NoteModel model = new NoteModel();
		model.setTextName("新しいファイル");
		model.setDescription("");
		return create(model);
	}

	@Override
	public NoteModel create(NoteModel model) {

		// 素材ファイルが存在しなかった場合は素材ファイル生成の後に中身を書き込み
		if (!Files.exists(filePath)) {
			try {
				// AccessDeniedException must be caught before IOException because it is a
				// subclass. Only that case sets a user error; other IO failures just return null.
				Files.createFile(filePath);
			} catch (AccessDeniedException e) {
				e.printStackTrace();
				String message = fileName + "へのアクセス権限がありません";
				ResourceManager.getInstance().setError("ファイルの生成に失敗",
					filePath.toString(), message, "フォルダのアクセス権限を変更してください");
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}

		// 引数のモデルをもとにデータ記述
		if (this.saveData(model)) {
			return model;
		} else {
			return null;
		}
	}

	@Override
	public NoteModel loadData() {

		// ResourceManagerが保持しているファイルモデルがあればそれを返す
		NoteModel fileModel = (NoteModel) ResourceManager.getInstance().getFileModel(filePath.toString());
		// The cached instance is returned without rereading the file, so changes made to it are
		// seen by every later loadData on this path.
		if (fileModel != null) {
			return fileModel;
		}

		XmlResourceManager<NoteModel> manager;
		NoteModel model;

		try {
			// Xmlファイル読み込み
			manager = new XmlResourceManager<>(NoteModel.class, filePath.toString());
			model = manager.load();
		} catch (Exception e) {
			e.printStackTrace();

			// Each branch matches text in the message or in the cause's toString, sets an error
			// and returns. The order of the checks therefore decides which error wins.
			if (e.getCause() == null) {

				if (e.getMessage().toString().contains("予期しない要素")) {
					String message = filePath.toString() + "が、NoteModel.classのスキーマになっていません";
					ResourceManager.getInstance().setError("ファイルの読み込みに失敗",
						filePath.toString(), message, "バグなので、開発者にエラーメッセージを送付してください");
					System.err.println(filePath.toString() + "が、SceneDAOの処理でSceneModel.classのスキーマになっていません");
					return null;
				} else {
					String message = fileName + "が、壊れています";
					ResourceManager.getInstance().setError("ファイルの読み込みに失敗",
						filePath.toString(), message, "ツリービューから削除してください");
					System.err.println("理由不明");
					return null;
				}
			}

			// A FileNotFoundException cause is reported as a missing file when its text says so,
			// and as an access problem otherwise.
			if (e.getCause().toString().contains("java.io.FileNotFoundException")) {

				if (e.getCause().toString().contains("指定されたファイルが見つかりません")) {
					String message = fileName + "が見つかりません";
					String solution = fileName + "ツリービューから削除してください";
					ResourceManager.getInstance().setError("ファイルの読み込みに失敗",
						filePath.toString(), message, solution);
					System.err.println("指定されたファイルが見つかりません");
					return null;
				} else {
					String message = fileName + "へのアクセス権限がありません";
					String solution = fileName + "が読み込めるようにアクセス権限を変更してください";
					ResourceManager.getInstance().setError("ファイルの読み込みに失敗",
						filePath.toString(), message, solution);
					System.err.println("指定されたフィアルへのアクセス権がありません");
					return null;
				}
			}

			// Parse errors that mention invalid XML characters are reported as a wrong encoding;
			// any other SAX parse error is reported as a damaged file.
			if (e.getCause().toString().contains("org.xml.sax.SAXParseException")) {

				if (e.getCause().toString().contains("無効なXML文字")) {
					String message = fileName + "のエンコードが違います";
					ResourceManager.getInstance().setError("ファイルの読み込みに失敗",
						filePath.toString(), message, "のエンコードをUTF-8 BOM無しに変更してください");
					System.err.println("ファイルのエンコードがUTF-8 BOM無しになっていません");
					return null;
				} else {
					String message = fileName + "が、壊れています";
					ResourceManager.getInstance().setError("ファイルの読み込みに失敗",
						filePath.toString(), message, "ツリービューから削除してください");
					System.err.println("ファイルが壊れています");
					return null;
				}
			}

			if (e.getCause().toString().contains("別のプロセスがファイルの一部をロックしています")) {
				String message = fileName + "を、別のプロセスがロックしています";
				String solution = fileName + "のロックを解除してください";
				ResourceManager.getInstance().setError("ファイルの読み込みに失敗",
					filePath.toString(), message, solution);
				System.err.println("別のプロセスがファイルをロックしています");
				return null;
			}

			if (e.getCause().toString().contains("com.sun.org.apache.xerces.internal.impl.io.MalformedByteSequenceException")) {
				String message = fileName + "のエンコードが違います";
				String solution = fileName + "のエンコードをUTF-8 BOM無しに変更してください";
				ResourceManager.getInstance().setError("ファイルの読み込みに失敗",
					filePath.toString(), message, solution);
				System.err.println("ファイルのエンコードがUTF-8 BOM無しになっていません");
				return null;
			}

			// A cause that matches no check returns null without calling setError.
			return null;
		}

		// Xmlの中身をFileModelに上書きしてResourceManagerに登録
		ResourceManager.getInstance().setFileModel(filePath.toString(), model);
		return model;
	}

	@Override
	public boolean saveData(NoteModel model) {

		// Xmlファイルへの書き込み
		try {
			XmlResourceManager<NoteModel> manager = new XmlResourceManager<>(NoteModel.class, filePath.toString());
			// A FileNotFoundException is split on its message into a missing file or an access
			// problem. Any other exception returns false with only a stack trace.
			manager.save(model);
		} catch (FileNotFoundException e) {
			e.printStackTrace();

			if (e.getMessage().toString().contains("指定されたファイルが見つかりません")) {
				String message = fileName + "が見つかりません";
				String solution = fileName + "ツリービューから削除してください";
				ResourceManager.getInstance().setError("ファイルの書き込みに失敗",
					filePath.toString(), message, solution);
				System.err.println("指定されたファイルが見つかりません");
				return false;
			} else {
				String message = fileName + "へのアクセス権限がありません";
				String solution = fileName + "へ書き込めるようにアクセス権限を変更してください";
				ResourceManager.getInstance().setError("ファイルの書き込みに失敗",
					filePath.toString(), message, solution);
				System.err.println("指定されたフィアルへのアクセス権がありません");
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		// Xmlの中身をFileModelに上書きしてResourceManagerに登録
		ResourceManager.getInstance().setFileModel(filePath.toString(), model);
		return true;
	}

	@Override
	public boolean delete() {
		try {
			// Files.delete also throws when the file does not exist, and that case ends in the
			// same access-rights error and a false result.
			Files.delete(filePath);
		} catch (IOException e) {
			String message = fileName + "の削除に失敗しました";
			String solution = fileName + "へのアクセス権限を変更してください";
			ResourceManager.getInstance().setError("ファイルの削除に失敗",
				filePath.toString(), message, solution);
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
