/*
 * Reads, writes, creates and deletes one XML file holding a GadgetryModel, found either from a
 * file name alone or from a series folder plus a gadgetry subfolder. Models are converted to and
 * from XML by XmlResourceManager and kept in ResourceManager's cache, keyed by the file's path
 * string. saveData stores each written model there, and loadData checks the cache before reading
 * from disk. Failures are reported through ResourceManager.setError with a message and a hint, and
 * the method then returns null or false instead of throwing.
 */
package co.weldebex.dao.series.gadgetry;

import co.weldebex.dao.DAO;
import co.weldebex.fantasia.ResourceManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.AccessDeniedException;
import java.nio.file.Files;
import java.nio.file.Path;

import utility.Utility;
import utility.XmlResourceManager;

public class GadgetryDAO implements DAO<GadgetryModel>{

	/** 対象ファイル */
	private Path filePath;

	/** 対象ファイル名 */
	private String fileName;

	/**
	 * GadgetryModel関係のクラス
	 * @param targetTextName ファイル名
	 */
	public GadgetryDAO(String targetTextName){
		// The path is resolved by Utility.getPath from the name alone, and fileName is kept
		// separately only for the wording of error messages.
		this.fileName = targetTextName;
		this.filePath = Utility.getPath(targetTextName);
	}

	/**
	 * GadgetryModel関係のクラス
	 * @param seriesName シリーズの名前
	 * @param targetTextName ファイル名
	 */
	public GadgetryDAO(String seriesName, String targetTextName){
		this.fileName = targetTextName;
		// The series folder is turned into a string and joined with the fixed gadgetry subfolder
		// and the file name, so files opened this way for one series share that folder.
		String seriesPath = Utility.getSeriesPath(seriesName).toString();
		this.filePath = Utility.getPath(seriesPath, "gadgetry", targetTextName);
	}

	@Override
	public boolean existsFile() {
		return Files.exists(filePath);
	}

	/**
	 * Builds a model with a default title and an empty description, then goes through
	 * create(model), so the file is made and written in one call.
	 */
	@Override
	public GadgetryModel create() {
		GadgetryModel model = new GadgetryModel();

		model.setTextName("新しいファイル");
		model.setDescription("");

		return create(model);
	}

	@Override
	public GadgetryModel create(GadgetryModel model) {
		// An existing file skips creation and goes straight to saveData.
		if (!Files.exists(filePath)) {
			try {
				Files.createFile(filePath);
			} catch (final AccessDeniedException e) {
				// AccessDeniedException is a subclass of IOException, so it must be caught first
				// to get the permission-specific error; any other IO failure returns null with no
				// error recorded.
				e.printStackTrace();
				final String message = fileName + "へのアクセス権限がありません";
				ResourceManager.getInstance().setError("ファイルの生成に失敗", filePath.toString(), message,
						"フォルダのアクセス権限を変更してください");
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		// Returns the same model instance on success and null if the write failed, in which case
		// saveData may already have recorded an error.
		boolean result = saveData(model);
		return result ? model : null;
	}

	@Override
	public GadgetryModel loadData() {

		// キャッシュにあれば、それを返す
		final GadgetryModel fileModel = (GadgetryModel) ResourceManager.getInstance()
				.getFileModel(filePath.toString());
		// A cached model is returned as is, without reading the file.
		if (fileModel != null) {
			return fileModel;
		}

		GadgetryModel model;
		try {
			final XmlResourceManager<GadgetryModel> manager = new XmlResourceManager<>(GadgetryModel.class,
					filePath.toString());
			model = manager.load();
		} catch (Exception e) {

			// Failures are classified by searching the text of the exception's cause, not its
			// type. For example, a cause whose text names java.io.FileNotFoundException and
			// contains the not-found message gives the missing-file error, while any other
			// FileNotFoundException is treated as a permission problem. A cause matching none of
			// the four patterns records no error and still returns null.
			e.printStackTrace();

			// 詳細チェック
			if (e.getCause() != null) {

				if (e.getCause().toString().contains("java.io.FileNotFoundException")) {

					// パスが存在しない
					if (e.getCause().toString().contains("指定されたファイルが見つかりません")) {
						final String message = fileName + "が見つかりません";
						final String hint = fileName + "ツリービューから削除してください";
						ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), message, hint);
						System.err.println("指定されたファイルが見つかりません");
					} else {
						// アクセス権限がない
						final String message = fileName + "へのアクセス権限がありません";
						final String hint = fileName + "が読み込めるようにアクセス権限を変更してください";
						ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), message, hint);
						System.err.println("指定されたフィアルへのアクセス権がありません");
					}

				} else if (e.getCause().toString().contains("org.xml.sax.SAXParseException")) {

					if (e.getCause().toString().contains("無効なXML文字")) {
						// UTF-8 だが、BOMが含まれている
						final String message = fileName + "のエンコードが違います";
						ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), message,
								fileName + "のエンコードをUTF-8 BOM無しに変更してください");
						System.err.println("ファイルのエンコードがUTF-8 BOM無しになっていません");
					} else {
						// テキストが破れているため読めない
						final String message = fileName + "が、壊れています";
						ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), message,
								"ツリービューから削除してください");
						System.err.println("ファイルが壊れています");
					}
				} else if (e.getCause().toString().contains("別のプロセスがファイルの一部をロックしています")) {
					final String message = fileName + "を、別のプロセスがロックしています";
					final String hint = fileName + "のロックを解除してください";
					ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), message, hint);
					System.err.println("別のプロセスがファイルをロックしています");
				} else if (e.getCause().toString().contains("com.sun.org.apache.xerces.internal.impl.io.MalformedByteSequenceException")) {
					// UTF-8 だが、BOMが含まれている
					final String message = fileName + "のエンコードが違います";
					final String hint = fileName + "のエンコードをUTF-8 BOM無しに変更してください";
					ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), message, hint);
					System.err.println("ファイルのエンコードがUTF-8 BOM無しになっていません");
				}
			} else {
				// Without a cause, the exception's own message is searched, and an
				// unexpected-element message means the XML does not have GadgetryModel's layout.
				if (e.getMessage().toString().contains("予期しない要素")) {
					// 期待しないXMLが読み込まれている
					final String message = filePath.toString() + "が、GadgetryModel.classのスキーマになっていません";
					ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), message,
							"バグなので、開発者にエラーメッセージを送付してください");
					System.err.println(filePath.toString()+"が、SceneDAOの処理でSceneModel.classのスキーマになっていません");
				} else {
					// 理由不明
					final String message = fileName + "が、壊れています";
					ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), message, "ツリービューから削除してください");
					System.err.println("理由不明");
				}
			}

			// Nothing is cached on a load failure, so the next loadData reads the file again.
			return null;
		}
		// Only a successfully loaded model is cached, under the same path string used for the
		// lookup above.
		ResourceManager.getInstance().setFileModel(filePath.toString(), model);

		return model;
	}

	/**
	 * Writes the model through XmlResourceManager and, on success, puts it in the cache, so a
	 * later loadData returns this instance without reading the file.
	 */
	@Override
	public boolean saveData(GadgetryModel model) {
		try {
			final XmlResourceManager<GadgetryModel> manager = new XmlResourceManager<>(GadgetryModel.class,
					filePath.toString());
			manager.save(model);
		} catch (final FileNotFoundException e) {
			// FileNotFoundException is split by its message text: the not-found text gives a
			// missing-file error, and anything else gives a permission error. It must be caught
			// before Exception to be reached.
			e.printStackTrace();
			if (e.getMessage().toString().contains("指定されたファイルが見つかりません")) {
				// ファイルが存在しない
				final String message = fileName + "が見つかりません";
				final String hint = fileName + "ツリービューから削除してください";
				ResourceManager.getInstance().setError("ファイルの書き込みに失敗", filePath.toString(), message, hint);
				System.err.println("指定されたファイルが見つかりません");
			} else {
				// アクセス権限がない
				final String message = fileName + "へのアクセス権限がありません";
				final String hint = fileName + "へ書き込めるようにアクセス権限を変更してください";
				ResourceManager.getInstance().setError("ファイルの書き込みに失敗", filePath.toString(), message, hint);
				System.err.println("指定されたフィアルへのアクセス権がありません");
			}

			return false;
		} catch (final Exception e) {
			// Other failures return false without calling setError, so callers get no error
			// message for them.
			e.printStackTrace();
			// 理由不明
			return false;
		}
		ResourceManager.getInstance().setFileModel(filePath.toString(), model);
		return true;
	}

	@Override
	public boolean delete() {

		try {
			// Files.delete throws NoSuchFileException when the file is missing, so deleting an
			// absent file also records an error and returns false.
			Files.delete(filePath);
		} catch (final IOException e) {
			final String message = fileName + "の削除に失敗しました";
			final String hint = fileName + "へのアクセス権限を変更してください";
			ResourceManager.getInstance().setError("ファイルの削除に失敗", filePath.toString(), message, hint);
			e.printStackTrace();
			return false;
		}
		return true;
	}

}
