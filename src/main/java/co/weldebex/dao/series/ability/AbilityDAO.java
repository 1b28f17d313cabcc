/*
 * Stores one special-ability file as XML mapped to AbilityModel and keeps loaded or saved models
 * in the shared ResourceManager file cache, keyed by the full path string. Each instance is bound
 * to one path, either inside the series' ability folder or taken as given. Failures are not
 * thrown. Methods return null or false and, for most recognised causes, report a title, path,
 * message and remedy through ResourceManager.setError. create writes through saveData, so a
 * created model also lands in the cache.
 */
package co.weldebex.dao.series.ability;

import co.weldebex.dao.DAO;
import co.weldebex.fantasia.ResourceManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.AccessDeniedException;
import java.nio.file.Files;
import java.nio.file.Path;

import utility.Utility;
import utility.XmlResourceManager;

//==============================================================================
//
// 特殊能力ファイルを管理するクラス
//
//==============================================================================
public class AbilityDAO implements DAO<AbilityModel> {
	/**
	 * Full path used for every file operation and as the cache key.
	 */
	private Path filePath;
	/**
	 * Name as passed in, used only inside user-facing messages; with the one-argument constructor
	 * it holds the whole path text.
	 */
	private String fileName;


	//------------------------------------------------------------------------------
	// シリーズ内の特殊能力ファイルのフルパスを取得
	//------------------------------------------------------------------------------
	public AbilityDAO(String seriesName, String fileName) {
		this.fileName = fileName;
		String seriesPath = Utility.getSeriesPath(seriesName).toString();
		// Resolves to the series folder, then the ability subfolder, then fileName.
		this.filePath = Utility.getPath(seriesPath, "ability", fileName);
	}


	//------------------------------------------------------------------------------
	// 指定されたファイルのフルパスを取得
	//------------------------------------------------------------------------------
	public AbilityDAO(String fileName) {
		this.fileName = fileName;
		// Here fileName is treated as a complete path rather than a name inside a series.
		this.filePath = Utility.getPath(fileName);
	}


	//------------------------------------------------------------------------------
	// ファイルの存在チェック
	//------------------------------------------------------------------------------
	@Override
	public boolean existsFile() {
		return Files.exists(filePath);
	}


	//------------------------------------------------------------------------------
	// ダミーデータの生成
	//------------------------------------------------------------------------------
	@Override
	public AbilityModel create() {
		AbilityModel model = new AbilityModel();
		// A placeholder title and empty description; every other field keeps the model's
		// empty-string default.
		model.setTextName("新しいファイル");
		model.setDescription("");
		return create(model);
	}


	//------------------------------------------------------------------------------
	// 渡されたデータでファイルを生成
	//------------------------------------------------------------------------------
	@Override
	public AbilityModel create(AbilityModel model) {
		// An existing file is not recreated; saveData below still runs and writes the given model
		// to it.
		if(!Files.exists(filePath)) {
			// AccessDeniedException is a subclass of IOException, so it must be caught first. Only
			// that case records an error for the user, while other IO failures just print a stack
			// trace.
			try {
				Files.createFile(filePath);
			} catch (AccessDeniedException e) {
				e.printStackTrace();
				String message = this.fileName + "へのアクセス権限がありません";
				ResourceManager.getInstance().setError("ファイルの生成に失敗", filePath.toString(), message, "フォルダのアクセス権限を変更してください");
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		// Returns the same model object that was passed in, or null if the save failed.
		if(this.saveData(model)) {
			return model;
		}
		return null;
	}


	//------------------------------------------------------------------------------
	// リソーシズファイルの読み込み
	//------------------------------------------------------------------------------
	@Override
	public AbilityModel loadData() {
		// キャッシュ済みデータの取得
		AbilityModel cache = (AbilityModel)ResourceManager.getInstance().getFileModel(this.filePath.toString());
		// Once a model is cached for this exact path string, later loads are served from the cache
		// and do not read the file.
		if(cache != null) {
			return cache;
		}

		// XMLファイルの読み込み
		AbilityModel fileData;
		try {
			Object obj = new XmlResourceManager(AbilityModel.class, filePath.toString()).load();
			fileData = (AbilityModel)obj;

		} catch(Exception e) {
			e.printStackTrace();
			// The cause's toString is matched by substring, in order: file not found or access
			// denied, XML parse error, file locked, malformed byte sequence. The wording of those
			// exception texts decides which branch runs. A cause matching none of them records no
			// error and leaves only the stack trace.
			if(e.getCause() != null) {
				// 原因となる例外がある場合
				if(e.getCause().toString().contains("java.io.FileNotFoundException")) {
					// ファイルアクセスエラー
					if(e.getCause().toString().contains("指定されたファイルが見つかりません")) {
						// ファイルが見つからない場合のエラー表示
						String message = fileName + "が見つかりません";
						String solution = fileName + "ツリービューから削除してください";
						ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), message, solution);
						System.err.println("指定されたファイルが見つかりません");
					} else {
						// ファイルのアクセス権限がない場合のエラー表示
						String message = this.fileName + "へのアクセス権限がありません";
						String solution = this.fileName + "が読み込めるようにアクセス権限を変更してください";
						ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), message, solution);
						System.err.println("指定されたフィアルへのアクセス権がありません");
					}

				} else if(e.getCause().toString().contains("org.xml.sax.SAXParseException")) {
					// 壊れたXMLまたは、BOM有りをBOM無しし読み込もうとした場合のエラー表示
					if(e.getCause().toString().contains("無効なXML文字")) {
						// BOM有り
						String message = this.fileName + "のエンコードが違います";
						// Gives the same advice as the malformed-byte-sequence branch below, so
						// both encoding cases look identical to the user.
						ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), message, this.fileName + "のエンコードをUTF-8 BOM無しに変更してください");
						System.err.println("ファイルのエンコードがUTF-8 BOM無しになっていません");
					} else {
						// 本当に壊れてる
						String message = this.fileName + "が、壊れています";
						ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), message, "ツリービューから削除してください");
						System.err.println("ファイルが壊れています");
					}

				} else if(e.getCause().toString().contains("別のプロセスがファイルの一部をロックしています")) {
					// ファイルがロックされている
					String message = this.fileName + "を、別のプロセスがロックしています";
					String solution = this.fileName + "のロックを解除してください";
					ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), message, solution);
					System.err.println("別のプロセスがファイルをロックしています");

				} else if(e.getCause().toString().contains("com.sun.org.apache.xerces.internal.impl.io.MalformedByteSequenceException")) {
					// エンコードが違う
					String message = this.fileName + "のエンコードが違います";
					String solution = this.fileName + "のエンコードをUTF-8 BOM無しに変更してください";
					ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), message, solution);
					System.err.println("ファイルのエンコードがUTF-8 BOM無しになっていません");
				}

			} else if(e.getMessage().toString().contains("予期しない要素")) {
				// スキーマに合わないファイルを読み込もうとした場合のエラー表示
				String message = this.filePath.toString() + "が、AbilityModel.classのスキーマになっていません";
				// Reached only when the exception has no cause and its own message contains the
				// matched text; the advice asks for a bug report rather than user action.
				ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), message, "バグなので、開発者にエラーメッセージを送付してください");
				System.err.println(this.filePath.toString() + "が、AbilityDAOの処理でAbilityModel.classのスキーマになっていません");

			} else {
				// 想定外の場合は、ユーザーメッセージを表示
				String message = this.fileName + "が、壊れています";
				String solution = "ツリービューから削除してください";
				ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), message, solution);
				System.err.println("理由不明");
			}
			// Every failure path returns null, whether or not an error was recorded, so callers
			// must check for null.
			return null;
		}

		// ファイルキャッシュに登録
		ResourceManager.getInstance().setFileModel(this.filePath.toString(), fileData);
		return fileData;
	}


	//------------------------------------------------------------------------------
	// リソーシズファイルの保存
	//------------------------------------------------------------------------------
	@Override
	public boolean saveData(AbilityModel entity) {
		// XMLファイルの保存
		try {
			// The cache is updated only if this save completes without an exception.
			new XmlResourceManager(AbilityModel.class, filePath.toString()).save(entity);
		} catch(FileNotFoundException e) {
			e.printStackTrace();
			// The message text decides the branch: the not-found wording gives the missing-file
			// advice, and any other text is treated as a permission problem.
			if(e.getMessage().toString().contains("指定されたファイルが見つかりません")) {
				// ファイルが見つからない場合のエラー表示
				String message = this.fileName + "が見つかりません";
				String solution = this.fileName + "ツリービューから削除してください";
				ResourceManager.getInstance().setError("ファイルの書き込みに失敗", filePath.toString(), message, solution);
				System.err.println("指定されたファイルが見つかりません");
			} else {
				// ファイルのアクセス権限がない場合のエラー表示
				String message = this.fileName + "へのアクセス権限がありません";
				String solution = this.fileName + "へ書き込めるようにアクセス権限を変更してください";
				ResourceManager.getInstance().setError("ファイルの書き込みに失敗", filePath.toString(), message, solution);
				System.err.println("指定されたフィアルへのアクセス権がありません");
			}
			return false;

		} catch(Exception e) {
			// Other failures print the stack trace and return false without recording an error for
			// the user.
			e.printStackTrace();
			return false;
		}

		// ファイルキャッシュに登録
		ResourceManager.getInstance().setFileModel(this.filePath.toString(), entity);
		return true;
	}


	//------------------------------------------------------------------------------
	// リソーシズファイルの削除
	//------------------------------------------------------------------------------
	@Override
	public boolean delete() {
		try {
			// Files.delete throws NoSuchFileException, an IOException, when the file is absent, so
			// deleting a missing file also records an error and returns false.
			Files.delete(filePath);
			return true;
		} catch (IOException e) {
			String message = this.fileName + "の削除に失敗しました";
			String solution = this.fileName + "へのアクセス権限を変更してください";
			ResourceManager.getInstance().setError("ファイルの削除に失敗", filePath.toString(), message, solution);
			e.printStackTrace();
			return false;
		}
	}
}
