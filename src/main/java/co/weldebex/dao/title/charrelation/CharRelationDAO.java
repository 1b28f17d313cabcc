/*
 * Reads, writes, creates and deletes one character-relation XML file, holding its resolved path
 * and a bare file name used in error texts. loadData first looks in the ResourceManager cache,
 * keyed by the path string, and only on a miss parses the file through XmlResourceManager.
 * saveData writes the model and puts it in the same cache. create ensures the file exists and then
 * hands off to saveData. Every failure is printed, usually also reported through
 * ResourceManager.setError, and surfaces to the caller as null or false rather than an exception.
 */
package co.weldebex.dao.title.charrelation;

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
 * 【解説】
 *         １つのchararelationのファイルを処理するDAO
 */
public class CharRelationDAO implements DAO<CharRelationModel> {
	// ファイルのパス
	private Path filePath;
	/**
	 * Used only to build user-facing error messages; all file I/O goes through filePath.
	 */
	private String fileName;

	/**
	 * ファイル単体を指定するためのコンストラクタ
	 */
	public CharRelationDAO(String fileName) {

		this.fileName = fileName;

		// ファイルのパス
		this.filePath = Utility.getPath(fileName);
	}

	/**
	 * タイトルのchararelationフォルダ内のファイルを指定するためのコンストラクタ
	 */
	public CharRelationDAO(String seriesName, String titleName, String fileName) {

		this.fileName = fileName;

		// タイトルのフルパスを取得する
		String titlePath = Utility.getTitlePath(seriesName, titleName).toString();

		// ファイルのパス
		this.filePath = Utility.getPath(titlePath, "chararelation", fileName);
	}

	/**
	 * 【概要】 ファイルの存在チェック
	 * 
	 * @return boolean 存在すればtrue、存在しなければfalseを返すぜ☆（＾～＾）
	 *         
	 */
	@Override
	public boolean existsFile() {

		// Files.exists also returns false when existence cannot be determined, such as a denied
		// access check.
		return Files.exists(this.filePath);

	}

	/**
	 * 新規ファイルを生成する
	 * 
	 * */
	@Override
	public CharRelationModel create() {

		CharRelationModel model = new CharRelationModel();
		// Gives a fresh file a default display name so it has something to show before the user
		// renames it.
		model.setTextName("新しいファイル");
		model.setDescription("");

		// Delegates so both create variants share the same file-creation and write rules.
		return this.create(model);

	}

	/**
	 * 新規ファイルを生成して、指定のデータを書き込む
	 * 
	 * */
	@Override
	public CharRelationModel create(CharRelationModel model) {

		// An existing file is not an error here: creation is skipped and saveData overwrites its
		// contents.
		if (!Files.exists(this.filePath)) {

			try {
				// Throws if the parent folder does not exist; that lands in the IOException
				// branch, which returns null without calling setError.
				Files.createFile(this.filePath);

			} catch (AccessDeniedException e) {
				e.printStackTrace();
				// ファイルにアクセスできない
				String message = this.fileName + "へのアクセス権限がありません";
				ResourceManager.getInstance()
						.setError("ファイルの生成に失敗", filePath.toString(), message, "フォルダのアクセス権限を変更してください");
				// AccessDeniedException is a subclass of IOException, so this catch must stay
				// above the general one or it would never be reached.
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}

		// modelの書き込みを実行
		if (this.saveData(model)) {

			// Returns the same instance that was passed in, which saveData has just put in the
			// cache.
			return model;
		} else {

			return null;
		}

	}

	/**
	 * 現在、指定したファイルのデータを返す
	 * 
	 * */
	@Override
	public CharRelationModel loadData() {

		// キャッシュがあれば読み込まない
		CharRelationModel fileModel = (CharRelationModel) ResourceManager.getInstance().getFileModel(this.filePath.toString());
		// A cache hit skips the disk entirely, so edits made to the file by other programs are not
		// seen until the cache entry is replaced.
		if (fileModel != null) {
			return fileModel;
		}

		// 【お作法】処理系はこれ未満に要エラートラップ

		CharRelationModel model;
		try {
			// 【お作法】処理系はこれ以降に要エラートラップ
			model = new XmlResourceManager<CharRelationModel>(CharRelationModel.class, this.filePath.toString()).load();
		} catch (Exception e) {
			e.printStackTrace();

			// 【お作法】as e.cause.toString()
			if (e.getCause() != null) {
				// Failures are told apart by text in the cause's toString, which holds the
				// exception class name plus its message. Changing the parser or the message
				// wording changes which branch runs.
				if (e.getCause().toString().contains("java.io.FileNotFoundException")) {
					// A FileNotFoundException whose text lacks the not-found wording is treated as
					// an access-rights problem.
					if (e.getCause().toString().contains("指定されたファイルが見つかりません")) {
						// ファイルが見つからない
						String message = this.fileName + "が見つかりません";
						String solution = this.fileName + "ツリービューから削除してください";
						ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), message, solution);

						System.err.println("指定されたファイルが見つかりません");
					} else {
						// ファイルにアクセスできない
						String message = this.fileName + "へのアクセス権限がありません";
						String solution = this.fileName + "が読み込めるようにアクセス権限を変更してください";
						ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), message, solution);
						System.err.println("指定されたフィアルへのアクセス権がありません");
					}

				} else if (e.getCause().toString().contains("org.xml.sax.SAXParseException")) {
					// ( SAXParseException )
					if (e.getCause().toString().contains("無効なXML文字")) {
						// エンコードがsjisやUTF-8-BOMだと、こうなるかも☆（＾～＾）
						String message = this.fileName + "のエンコードが違います";
						// An invalid-XML-character parse error is reported as an encoding problem;
						// any other SAXParseException falls through to the corrupted-file branch
						// below.
						ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), message, this.fileName + "のエンコードをUTF-8 BOM無しに変更してください");

						System.err.println("ファイルのエンコードがUTF-8 BOM無しになっていません");
					} else {
						// その他の原因
						String message = this.fileName + "が、壊れています";
						ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), message, "ツリービューから削除してください");

						System.err.println("ファイルが壊れています");
					}

				} else if (e.getCause().toString().contains("別のプロセスがファイルの一部をロックしています")) {
					// ファイルをロックしてる
					String message = this.fileName + "を、別のプロセスがロックしています";
					ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), message, this.fileName + "のロックを解除してください");

					System.err.println("別のプロセスがファイルをロックしています");
				} else if (e.getCause().toString().contains("com.sun.org.apache.xerces.internal.impl.io.MalformedByteSequenceException")) {
					// ファイルのエンコード不能文字
					String message = this.fileName + "のエンコードが違います";
					ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), message, this.fileName + "のエンコードをUTF-8 BOM無しに変更してください");

					System.err.println("ファイルのエンコードがUTF-8 BOM無しになっていません");
				}
			} else if (e.getMessage().toString().contains("予期しない要素")) {
				// CharRelationModelとして読み込んだのに、中身は別のオブジェクトだった☆（＾～＾）
				String message = this.filePath.toString() + "が、CharRelationModel.classのスキーマになっていません";
				// Reached only when the exception has no cause and its own message says an
				// unexpected element was found, meaning the XML root does not match
				// CharRelationModel.
				ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), message, "バグなので、開発者にエラーメッセージを送付してください");

				System.err.println(this.filePath.toString() + "が、SceneDAOの処理でSceneModel.classのスキーマになっていません");
			} else {
				// その他の原因
				String message = this.fileName + "が、壊れています";
				ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), message, "ツリービューから削除してください");
				System.err.println("理由不明");
			}

			// A cause that matches none of the four text checks prints only the stack trace, with
			// no setError. The cache is filled only on the success path after this block.
			return null;
		}

		// キャッシュに入れます
		ResourceManager.getInstance().setFileModel(this.filePath.toString(), model);

		// 送り出し
		return model;

	}

	/**
	 * ファイルに、指定のデータを書き込む
	 * 
	 * */
	@Override
	public boolean saveData(CharRelationModel model) {

		// 【お作法】as e.toString()
		try {
			// On success the cache entry for this path is replaced, so the next loadData returns
			// this model without reading the file.
			new XmlResourceManager<CharRelationModel>(
					CharRelationModel.class, this.filePath.toString())
							.save(model);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// The not-found wording in the message tells a missing file apart from one that exists
			// but cannot be opened for writing.
			if (e.getMessage().toString().contains("指定されたファイルが見つかりません")) {
				// ファイルが存在しない
				String message = this.fileName + "が見つかりません";
				String solution = this.fileName + "ツリービューから削除してください";
				ResourceManager.getInstance().setError("ファイルの書き込みに失敗", filePath.toString(), message, solution);

				System.err.println("指定されたファイルが見つかりません");
			} else {
				// ファイルにアクセスできない
				String message = this.fileName + "へのアクセス権限がありません";
				String solution = this.fileName + "へ書き込めるようにアクセス権限を変更してください";
				ResourceManager.getInstance().setError("ファイルの書き込みに失敗", filePath.toString(), message, solution);
				System.err.println("指定されたフィアルへのアクセス権がありません");
			}

			return false;
		} catch (Exception e) {
			e.printStackTrace();

			// Any other failure, such as a marshalling error, returns false without a user-facing
			// error.
			return false;
		}

		// キャッシュに入れます
		ResourceManager.getInstance().setFileModel(this.filePath.toString(), model);

		// 送り出し
		return true;

	}

	/**
	 * Files.delete throws NoSuchFileException for a missing file, so deleting twice reports an
	 * error and returns false the second time.
	 */
	@Override
	public boolean delete() {

		try {
			Files.delete(this.filePath);
			return true;
		} catch (IOException e) {
			String message = this.fileName + "の削除に失敗しました";
			String solution = this.fileName + "へのアクセス権限を変更してください";
			ResourceManager.getInstance().setError("ファイルの削除に失敗", this.filePath.toString(), message, solution);
			e.printStackTrace();
			return false;
		}

	}
}
