/*
 * Creates, reads, writes and deletes one foreshadow XML file whose path is fixed at construction,
 * either from a bare file name or from the series folder plus a "foreshadow" subfolder. loadData
 * first asks ResourceManager for a model cached under the path string and parses the file only
 * when nothing is cached, then caches what it read. saveData writes through XmlResourceManager and
 * then caches the saved object, so later loads return that same instance. create makes the file if
 * needed and then saves. Failures are reported to ResourceManager as title, path, message and
 * remedy, and the method returns null or false instead of throwing.
 */
package co.weldebex.dao.series.foreshadow;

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
 * 【ForeshadowDAO】
 * 伏線DAO
 */
public class ForeshadowDAO implements DAO<ForeshadowModel> {

	// ファイルパス
	private Path filePath;

	// 使用ファイル名
	private String fileName;

	/**
	 * 【コンストラクタ】
	 * 
	 * @param fileName ファイル名
	 */
	public ForeshadowDAO(String fileName) {

		// ファイル名
		this.fileName = fileName;

		// ファイルパスを取得
		filePath = Utility.getPath(fileName);
	}

	/**
	 * 【コンストラクタ】
	 * 
	 * @param seriesName シリーズ名
	 * @param fileName   ファイル名
	 */
	public ForeshadowDAO(String seriesName, String fileName) {

		// ファイル名
		this.fileName = fileName;

		// ベースパス
		String basePath = Utility.getSeriesPath(seriesName).toString();

		// フォアシャドウのファイルパスを取得
		filePath = Utility.getPath(basePath, "foreshadow", fileName);
	}

	/**
	 * 【 ファイルの存在チェック】
	 * 
	 * @return 存在チェック true:存在する false:存在しない
	 */
	@Override
	public boolean existsFile() {

		// ファイルの存在確認
		return Files.exists(this.filePath);
	}

	/**
	 * 【create】
	 * 
	 * @return ForeshadowModel 伏線情報
	 */
	@Override
	public ForeshadowModel create() {

		// 伏線情報
		ForeshadowModel foreshadowModel = new ForeshadowModel();

		// ファイル名
		foreshadowModel.setTextName("新しいファイル");

		// 伏線の概要
		foreshadowModel.setDescription("");

		// Fills a default tree label and an empty description, then delegates, so the result is
		// the same as for create(model): the model on success, null on failure.
		return this.create(foreshadowModel);
	}

	/**
	 * 【create】
	 * 
	 * @param foreshadowModel 伏線情報
	 * @return 成功:伏線情報 失敗:null
	 */
	@Override
	public ForeshadowModel create(ForeshadowModel foreshadowModel) {

		// ファイルの生成
		if (!Files.exists(filePath)) {

			// Runs only when the file is absent, so an existing file is never recreated here;
			// saveData below overwrites its contents either way.
			try {

				// ファイルを生成します
				Files.createFile(filePath);

			} catch (AccessDeniedException e) {
				e.printStackTrace();

				// エラーメッセージ
				String message = fileName + "へのアクセス権限がありません";

				// エラーの設定
				ResourceManager.getInstance().setError("ファイルの生成に失敗", filePath.toString(), message, "フォルダのアクセス権限を変更してください");

				// Returns before saving, so nothing is written or cached for this path.
				return null;

			} catch (IOException e) {
				e.printStackTrace();

				// Other I/O failures also return null, but without registering an error in
				// ResourceManager.
				return null;
			}
		}

		// モデルをファイルへ保存します
		if (saveData(foreshadowModel)) {

			// Returns the caller's own instance, which saveData has just cached under this path.
			return foreshadowModel;

		} else {

			// 保存に失敗
			return null;
		}
	}

	/**
	 * 【loadData】
	 * 
	 * @return 伏線情報
	 */
	@Override
	public ForeshadowModel loadData() {

		// リソースマネージャーからモデルを取得してみる
		ForeshadowModel model = (ForeshadowModel) ResourceManager.getInstance().getFileModel(this.filePath.toString());

		// A cache hit returns the shared cached object, the same one every later loadData for this
		// path gets, so changes made to it are seen by all of them.
		if (model != null) {

			// 取得できたらリターンする
			return model;
		}

		// ファイルからモデルを取得
		try {

			// ForeshadowModelを、XmlRootElementとしてバインドする
			XmlResourceManager<ForeshadowModel> xml = new XmlResourceManager<ForeshadowModel>(ForeshadowModel.class,
					this.filePath.toString());

			// ForeshadowModel
			model = xml.load();

		} catch (Exception e) {
			// Branches below pick a message by matching substrings of the cause's toString,
			// including localized message text; a cause that matches no branch registers no error
			// but still ends in null.
			e.printStackTrace();

			// 原因があるかを調べる
			if (e.getCause() != null) {

				// A missing-file cause is split by its localized text: the not-found wording means
				// a missing file, and anything else is treated as a permission problem.
				if (e.getCause().toString().contains("java.io.FileNotFoundException")) {

					if (e.getCause().toString().contains("指定されたファイルが見つかりません")) {

						String message = fileName + "が見つかりません";
						String solution = fileName + "ツリービューから削除してください";

						// エラーの設定
						ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), message,
								solution);

						System.err.println("指定されたファイルが見つかりません");
					}

					else {

						String message = fileName + "へのアクセス権限がありません";
						String solution = fileName + "が読み込めるようにアクセス権限を変更してください";

						// エラーの設定
						ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), message,
								solution);

						System.err.println("指定されたフィアルへのアクセス権がありません");
					}
				}

				// ---------------------------------------------------------
				// "org.xml.sax.SAXParseException"（UTF-8 BOM 無しエンコード）
				// ---------------------------------------------------------
				else if (e.getCause().toString().contains("org.xml.sax.SAXParseException")) {

					// An invalid-XML-character parse error is reported as a wrong encoding; any
					// other SAX parse error is reported as a corrupted file.
					if (e.getCause().toString().contains("無効なXML文字")) {

						// エラーメッセージ
						String message = fileName + "のエンコードが違います";

						// エラーの設定
						ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), message,
								fileName + "のエンコードをUTF-8 BOM無しに変更してください");

						System.err.println("ファイルのエンコードがUTF-8 BOM無しになっていません");
					}

					// 上記以外
					else {

						// エラーメッセージ
						String message = fileName + "が、壊れています";

						// エラーの設定
						ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), message,
								"ツリービューから削除してください");

						System.err.println("ファイルが壊れています");
					}
				}

				// --------------------------------------------------------------------------------
				// java.io.IOException（別のプロセスがファイルの一部をロックしている場合）
				// --------------------------------------------------------------------------------
				else if (e.getCause().toString().contains("別のプロセスがファイルの一部をロックしています")) {

					// エラーメッセージ
					String message = fileName + "を、別のプロセスがロックしています";
					String solution = fileName + "のロックを解除してください";

					// エラーの設定
					ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), message, solution);

					System.err.println("別のプロセスがファイルをロックしています");
				}

				// ---------------------------------------------------------------------------------------------------------------------------------------
				// com.sun.org.apache.xerces.internal.impl.io.MalformedByteSequenceException（エンコード違い）
				// ---------------------------------------------------------------------------------------------------------------------------------------
				else if (e.getCause().toString()
						.contains("com.sun.org.apache.xerces.internal.impl.io.MalformedByteSequenceException")) {

					// エラーメッセージ
					String message = fileName + "のエンコードが違います";
					String solution = fileName + "のエンコードをUTF-8 BOM無しに変更してください";

					// エラーの設定
					ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), message, solution);

					System.err.println("ファイルのエンコードがUTF-8 BOM無しになっていません");
				}

			}
			// 原因が無い場合
			else {

				// XML解析の例外文言
				if (e.getMessage().toString().contains("予期しない要素")) {

					// エラーメッセージ
					String message = filePath.toString() + "が、ForeshadowModel.classのスキーマになっていません";

					// エラーの設定
					ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), message,
							"バグなので、開発者にエラーメッセージを送付してください");

					System.err.println(filePath.toString() + "が、SceneDAOの処理でSceneModel.classのスキーマになっていません");
				}
				// 上記以外
				else {
					// エラーメッセージ
					String message = fileName + "が、壊れています";

					// エラーの設定
					ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), message,
							"ツリービューから削除してください");

					// Any other cause-less failure is reported as a corrupted file.
					System.err.println("理由不明");
				}

			}

			// Every failed load returns null and caches nothing, so the next call reads the file
			// again.
			return null;

		} // catch

		// リソースマネージャーへ保存
		ResourceManager.getInstance().setFileModel(this.filePath.toString(), model);

		// 返す
		return model;
	}

	/**
	 * 【saveData】
	 * 
	 * @param foreshadowModel 伏線情報
	 * @return true:成功 false:失敗
	 */
	@Override
	public boolean saveData(ForeshadowModel foreshadowModel) {

		// ファイルへ保存します
		try {
			// ForeshadowModelを、XmlRootElementとしてバインドする
			XmlResourceManager<ForeshadowModel> xml = new XmlResourceManager<ForeshadowModel>(ForeshadowModel.class,
					this.filePath.toString());

			// 保存
			xml.save(foreshadowModel);

		} catch (FileNotFoundException e) {
			// The localized not-found text means a missing file; any other FileNotFoundException
			// on save is treated as a permission problem.
			e.printStackTrace();

			// 指定されたファイルが見つかりませんの場合
			if (e.getMessage().toString().contains("指定されたファイルが見つかりません")) {

				// エラーメッセージ
				String message = fileName + "が見つかりません";
				String solution = fileName + "ツリービューから削除してください";

				// エラーの設定
				ResourceManager.getInstance().setError("ファイルの書き込みに失敗", filePath.toString(), message, solution);

				System.err.println("指定されたファイルが見つかりません");
			}

			// アクセス権限の場合
			else {

				// エラーメッセージ
				String message = fileName + "へのアクセス権限がありません";
				String solution = fileName + "へ書き込めるようにアクセス権限を変更してください";

				// エラーの設定
				ResourceManager.getInstance().setError("ファイルの書き込みに失敗", filePath.toString(), message, solution);

				System.err.println("指定されたフィアルへのアクセス権がありません");
			}

			// Returns before the cache update, so the cache keeps whatever model it held before.
			return false;

		} catch (Exception e) {
			e.printStackTrace();

			// Other write failures return false without registering an error.
			return false;
		}

		// リソースマネージャーに保存
		ResourceManager.getInstance().setFileModel(this.filePath.toString(), foreshadowModel);

		// True only after both the file write and the cache update have finished.
		return true;
	}

	/**
	 * 【delete】
	 * 
	 * @return true:成功 false:失敗
	 */
	@Override
	public boolean delete() {

		// ファイルを削除します
		try {
			// Files.delete throws NoSuchFileException, an IOException, when the file is absent, so
			// deleting a missing file also returns false.
			Files.delete(filePath);

		} catch (IOException e) {

			// エラーメッセージ
			String message = fileName + "の削除に失敗しました";
			String solution = fileName + "へのアクセス権限を変更してください";

			// エラーの設定
			ResourceManager.getInstance().setError("ファイルの削除に失敗", filePath.toString(), message, solution);

			e.printStackTrace();

			return false;
		}

		// True once the file is removed.
		return true;
	}

}
