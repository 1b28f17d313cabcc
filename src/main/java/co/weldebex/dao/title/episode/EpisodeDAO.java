/*
 * Reads, writes, creates and deletes one EpisodeModel XML file whose path is fixed when the DAO is
 * built. XmlResourceManager does the serialization, and ResourceManager serves both as a cache
 * keyed by the path string and as the place where user-facing failures are recorded. create makes
 * an empty file if needed and then goes through saveData. saveData and loadData both register the
 * model with the cache on success, so a later loadData for the same path is answered from the
 * cache. Failures print a stack trace, usually record a title, path, message and remedy through
 * setError, and return null or false instead of throwing.
 */
package co.weldebex.dao.title.episode;

import co.weldebex.dao.DAO;
import co.weldebex.fantasia.ResourceManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.AccessDeniedException;
import java.nio.file.Files;
import java.nio.file.Path;

import utility.Utility;
import utility.XmlResourceManager;

public class EpisodeDAO implements DAO<EpisodeModel> {

	/**
	 * Used for every file operation and, as a string, as the cache key in ResourceManager.
	 */
	private Path filePath;
	/**
	 * Used only to build the messages shown to the user.
	 */
	private String fileName;

	public EpisodeDAO(String fileName) {
		this.fileName = fileName;
		this.filePath = Utility.getPath(fileName);
	}

	/**
	 * Places the file in the "episode" folder under the title path that Utility derives from the
	 * series and title names.
	 */
	public EpisodeDAO(String seriesName, String titleName, String fileName) {
		this.fileName = fileName;
		String titlePath = Utility.getTitlePath(seriesName, titleName).toString();
		this.filePath = Utility.getPath(titlePath, "episode", fileName);
	}

	@Override
	public boolean existsFile() {
		return Files.exists(filePath);
	}

	@Override
	public EpisodeModel create() {
		// A new episode gets the display name "新しいファイル" and an empty description, and every other
		// field keeps its EpisodeModel default.
		EpisodeModel model = new EpisodeModel();
		model.setTextName("新しいファイル");
		model.setDescription("");
		return create(model);
	}

	@Override
	public EpisodeModel create(EpisodeModel model) {
		// An existing file is not recreated; saveData below simply writes over it.
		if (!Files.exists(filePath)) {
			try {
				//ディレクトリまでは作成しない
				Files.createFile(filePath);
			} catch (AccessDeniedException e) {
				//ファイルを作成できない
				e.printStackTrace();
				String errorMessage = fileName + "へのアクセス権限がありません";
				String solution = "フォルダのアクセス権限を変更してください";
				ResourceManager.getInstance().setError("ファイルの生成に失敗", filePath.toString(), errorMessage, solution);
				// A permission error is reported to the user, while the other IOExceptions below
				// are only printed.
				return null;
			} catch (IOException e) {
				//その他の理由でファイルが作成できない
				e.printStackTrace();
				return null;
			}
		}
		// Returns the caller's own model instance on success, or null when writing fails.
		if (saveData(model)) {
			return model;
		}
		return null;
	}

	@Override
	public EpisodeModel loadData() {
		//すでにキャッシュに存在した場合は、再生成をせずに使いまわす
		EpisodeModel model = (EpisodeModel) ResourceManager.getInstance().getFileModel(filePath.toString());
		if (model != null) {
			return model;
		}
		try {
			// A new serializer bound to EpisodeModel and this path is built on each call.
			XmlResourceManager<EpisodeModel> serializer = new XmlResourceManager<>(EpisodeModel.class, filePath.toString()) ;
			model = serializer.load();
		} catch (Exception e) {
			e.printStackTrace();
			//例外の原因の文字列から、エラーの種類を判別する
			if (e.getCause() != null) {
				// The cause is classified by searching its toString for class names and Japanese
				// message text. A non-null cause that matches none of these texts records no
				// error, leaving only the stack trace and the null return.
				if (e.getCause().toString().contains("java.io.FileNotFoundException")) {
					if (e.getCause().toString().contains("指定されたファイルが見つかりません")) {
						String errorMessage = fileName + "が見つかりません";
						String solution = fileName + "ツリービューから削除してください";
						ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), errorMessage, solution);
						System.err.println("指定されたファイルが見つかりません");
					} else {
						//アクセス権限エラー
						String errorMessage = fileName + "へのアクセス権限がありません";
						String solution = fileName + "が読み込めるようにアクセス権限を変更してください";
						ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), errorMessage, solution);
						System.err.println("指定されたフィアルへのアクセス権がありません");
					}
				} else if (e.getCause().toString().contains("org.xml.sax.SAXParseException")) {
					if (e.getCause().toString().contains("無効なXML文字")) {
						String errorMessage = fileName + "のエンコードが違います";
						String solution = "のエンコードをUTF-8 BOM無しに変更してください";
						ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), errorMessage, solution);
						System.err.println("ファイルのエンコードがUTF-8 BOM無しになっていません");
					} else {
						String errorMessage = fileName + "が、壊れています";
						String solution = "ツリービューから削除してください";
						ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), errorMessage, solution);
						System.err.println("ファイルが壊れています");
					}
				} else if (e.getCause().toString().contains("別のプロセスがファイルの一部をロックしています")) {
					String errorMessage = fileName + "を、別のプロセスがロックしています";
					String solution = fileName + "のロックを解除してください";
					ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), errorMessage, solution);
					System.err.println("別のプロセスがファイルをロックしています");
				} else if (e.getCause().toString().contains("com.sun.org.apache.xerces.internal.impl.io.MalformedByteSequenceException")) {
					//XMLファイルのエンコードがBOM無しのUTF-8になっていない場合
					String errorMessage = fileName + "のエンコードが違います";
					String solution = fileName + "のエンコードをUTF-8 BOM無しに変更してください";
					ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), errorMessage, solution);
					System.err.println("ファイルのエンコードがUTF-8 BOM無しになっていません");
				}
			} else if (e.getMessage().toString().contains("予期しない要素")) {
				String errorMessage = filePath.toString() + "が、EpisodeModel.classのスキーマになっていません";
				String solution = "バグなので、開発者にエラーメッセージを送付してください";
				ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), errorMessage, solution);
				System.err.println(filePath.toString() + "が、SceneDAOの処理でSceneModel.classのスキーマになっていません");
			} else {
				String errorMessage = fileName + "が、壊れています";
				String solution = "ツリービューから削除してください";
				ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), errorMessage, solution);
				System.err.println("理由不明");
			}
			return null;
		}
		// Only a successfully loaded model is cached; every failure has already returned null.
		ResourceManager.getInstance().setFileModel(filePath.toString(), model);
		return model;
	}

	@Override
	public boolean saveData(EpisodeModel model) {
		try {
			XmlResourceManager<EpisodeModel> serializer = new XmlResourceManager<>(EpisodeModel.class, filePath.toString()) ;
			serializer.save(model);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// A FileNotFoundException is split by its message: the not-found text gives a
			// tree-view removal hint, and any other text is treated as missing permission.
			if (e.getMessage().toString().contains("指定されたファイルが見つかりません")) {
				String errorMessage = fileName + "が見つかりません";
				String solution = fileName + "ツリービューから削除してください";
				ResourceManager.getInstance().setError("ファイルの書き込みに失敗", filePath.toString(), errorMessage, solution);
				System.err.println("指定されたファイルが見つかりません");
			} else {
				//アクセス権限エラー
				String errorMessage = fileName + "へのアクセス権限がありません";
				String solution = fileName + "へ書き込めるようにアクセス権限を変更してください";
				ResourceManager.getInstance().setError("ファイルの書き込みに失敗", filePath.toString(), errorMessage, solution);
				System.err.println("指定されたフィアルへのアクセス権がありません");
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// Registers the saved model under the same path key that loadData checks first.
		ResourceManager.getInstance().setFileModel(filePath.toString(), model);
		return true;
	}

	@Override
	public boolean delete() {
		try {
			// Files.delete throws NoSuchFileException when the file is already gone, so a missing
			// file is reported as a failed delete and returns false.
			Files.delete(filePath);
		} catch (IOException e) {
			String errorMessage = fileName + "の削除に失敗しました";
			String solution = fileName + "へのアクセス権限を変更してください";
			ResourceManager.getInstance().setError("ファイルの削除に失敗", filePath.toString(), errorMessage, solution);
			e.printStackTrace();
			return false;
		}
		return true;
	}

}
