/*
 * Reads and writes one IdeologyModel as an XML file whose path is fixed when the DAO is built, and
 * keeps the loaded or saved model in a per-path cache held by the ResourceManager singleton.
 * loadData checks that cache first and only parses the file through XmlResourceManager on a miss.
 * saveData writes the file and then refreshes the cache, and create makes an empty file if needed
 * before saving the initial content through saveData. Failures do not throw to the caller: they
 * print a stack trace, may register a user-facing error with ResourceManager.setError, and return
 * null or false.
 */
package co.weldebex.dao.series.ideology;

import co.weldebex.dao.DAO;
import co.weldebex.fantasia.ResourceManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.AccessDeniedException;
import java.nio.file.Files;
import java.nio.file.Path;

import utility.Utility;
import utility.XmlResourceManager;

public class IdeologyDAO implements DAO<IdeologyModel> {
	/**
	 * Resolved once in a constructor and never reassigned, so every operation of one DAO targets
	 * the same file; its string form is also the cache key.
	 */
	private Path filePath;
	/**
	 * Used only to build the text of error messages.
	 */
	private String fileName;
	
	/**
	 * 指定ファイルを読み書きするDAOを初期化する
	 * 
	 * @param fileName ファイル名
	 */
	public IdeologyDAO(String fileName) {
		this.fileName = fileName;
		this.filePath = Utility.getPath(fileName);
	}
	//シリーズ配下のideologyフォルダにあるファイルを扱うコンストラクタ
	public IdeologyDAO(String seriesName,String fileName) {
		this.fileName = fileName;
		String seriesPath = Utility.getSeriesPath(seriesName).toString();
		// Resolves to the series folder, then an "ideology" subfolder, then the file name.
		this.filePath = Utility.getPath(seriesPath,"ideology",fileName);
	}
	@Override
	public boolean existsFile() {
		return Files.exists(this.filePath);
	}
	
	/**
	 * 新しい設定を表すインスタンスを生成する
	 * 
	 * @return 生成に成功している場合は設定の内容を表すモデル、失敗している場合はnull
	 */
	@Override
	public IdeologyModel create() {
		// Fills in a placeholder text name and an empty description, then reuses the same
		// create-and-save path as create(content).
		IdeologyModel content = new IdeologyModel();
		content.setTextName("新しいファイル");
		content.setDescription("");
		return create(content);
	}
	@Override
	public IdeologyModel create(IdeologyModel content) {
		// An existing file is not recreated, but saveData below still overwrites it with content.
		if (!Files.exists(this.filePath)) {
			try {
				Files.createFile(this.filePath);
			} catch (AccessDeniedException e) {
				e.printStackTrace();
				String message = this.fileName + "へのアクセス権限がありません";
				ResourceManager.getInstance().setError("ファイルの生成に失敗", this.filePath.toString(), message, "フォルダのアクセス権限を変更してください");
				return null;
			} catch (IOException e) {
				// Other I/O failures register no user-facing error and only return null.
				e.printStackTrace();
				return null;
			}
		}
		// ファイルが生成されていることが確認できたら初期データを保存する
		if (saveData(content)) {
			return content;
		}
		return null;
	}
	@Override
	public IdeologyModel loadData() {
		// On a cache hit the file is not read at all, so changes made to the file after caching
		// are not seen here.
		IdeologyModel content = (IdeologyModel)ResourceManager.getInstance().getFileModel(filePath.toString());
		if (content != null) {
			return content;
		}
		try {
			XmlResourceManager<IdeologyModel> manager = new XmlResourceManager<IdeologyModel>(
					IdeologyModel.class,
					this.filePath.toString());
			content = manager.load();
		} catch (Exception e) {
			e.printStackTrace();
			// Failures are sorted by searching the text of the cause's toString for exception
			// class names and exact message wording, so the chosen message depends on that
			// wording. A FileNotFoundException cause without the not-found phrase is reported as
			// an access problem, and a cause that matches none of the branches registers no error
			// but still returns null.
			if (e.getCause() != null) {
				if (e.getCause().toString().contains("java.io.FileNotFoundException")) {
					if (e.getCause().toString().contains("指定されたファイルが見つかりません")) {
						String message = this.fileName + "が見つかりません";
						String action = this.fileName + "ツリービューから削除してください";
						ResourceManager.getInstance().setError("ファイルの読み込みに失敗", this.filePath.toString(), message, action);
						System.err.println("指定されたファイルが見つかりません");
					} else {
						String message = this.fileName + "へのアクセス権限がありません";
						String action = this.fileName + "が読み込めるようにアクセス権限を変更してください";
						ResourceManager.getInstance().setError("ファイルの読み込みに失敗", this.filePath.toString(), message, action);
						System.err.println("指定されたフィアルへのアクセス権がありません");
					}
				} else if (e.getCause().toString().contains("org.xml.sax.SAXParseException")) {
					if (e.getCause().toString().contains("無効なXML文字")) {
						String message = this.fileName + "のエンコードが違います";
						ResourceManager.getInstance().setError("ファイルの読み込みに失敗", this.filePath.toString(), message, this.fileName + "のエンコードをUTF-8 BOM無しに変更してください");
						System.err.println("ファイルのエンコードがUTF-8 BOM無しになっていません");
					} else {
						String message = this.fileName + "が、壊れています";
						ResourceManager.getInstance().setError("ファイルの読み込みに失敗", this.filePath.toString(), message, "ツリービューから削除してください");
						System.err.println("ファイルが壊れています");
					}
				} else if (e.getCause().toString().contains("別のプロセスがファイルの一部をロックしています")) {
					String message = this.fileName + "を、別のプロセスがロックしています";
					String action = this.fileName + "のロックを解除してください";
					ResourceManager.getInstance().setError("ファイルの読み込みに失敗", this.filePath.toString(), message, action);
					System.err.println("別のプロセスがファイルをロックしています");
				} else if (e.getCause().toString().contains("com.sun.org.apache.xerces.internal.impl.io.MalformedByteSequenceException")) {
					String message = this.fileName + "のエンコードが違います";
					String action = this.fileName + "のエンコードをUTF-8 BOM無しに変更してください";
					ResourceManager.getInstance().setError("ファイルの読み込みに失敗", this.filePath.toString(), message, action);
					System.err.println("ファイルのエンコードがUTF-8 BOM無しになっていません");
				}
			} else {
				// With no cause, an unexpected-element message means the XML does not match the
				// IdeologyModel mapping; anything else is reported as a damaged file.
				if(e.getMessage().toString().contains("予期しない要素")) {
					String message = this.filePath.toString() + "が、IdeologyModel.classのスキーマになっていません";
					ResourceManager.getInstance().setError("ファイルの読み込みに失敗", this.filePath.toString(), message, "バグなので、開発者にエラーメッセージを送付してください");
					System.err.println(this.filePath.toString() + "が、IdeologyDAOの処理でIdeologyModel.classのスキーマになっていません");
				}
				else {
					String message = this.fileName + "が、壊れています";
					ResourceManager.getInstance().setError("ファイルの読み込みに失敗", this.filePath.toString(), message, "ツリービューから削除してください");
					System.err.println("理由不明");
				}
			}
			return null;
		}
		// Only a successful parse reaches this point, so failed reads never put anything in the
		// cache.
		ResourceManager.getInstance().setFileModel(this.filePath.toString(), content);
		return content;
	}

	@Override
	public boolean saveData(IdeologyModel content) {
		XmlResourceManager<IdeologyModel> manager;
		try {
			manager = new XmlResourceManager<IdeologyModel>(
					IdeologyModel.class,
					this.filePath.toString());
			manager.save(content);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			if (e.getMessage().toString().contains("指定されたファイルが見つかりません")) {
				String message = this.fileName + "が見つかりません";
				String action = this.fileName + "ツリービューから削除してください";
				ResourceManager.getInstance().setError("ファイルの書き込みに失敗", this.filePath.toString(), message, action);
				System.err.println("指定されたファイルが見つかりません");
			} else {
				String message = this.fileName + "へのアクセス権限がありません";
				String action = this.fileName + "へ書き込めるようにアクセス権限を変更してください";
				ResourceManager.getInstance().setError("ファイルの書き込みに失敗", this.filePath.toString(), message, action);
				System.err.println("指定されたフィアルへのアクセス権がありません");
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// The cache is updated only after the write succeeds, so it never holds content that
		// failed to save.
		ResourceManager.getInstance().setFileModel(this.filePath.toString(), content);
		return true;
	}

	@Override
	public boolean delete() {
		try {
			// This also throws when the file is already missing, and that case gets the same
			// access-permission advice; the cached model for this path is left in place.
			Files.delete(this.filePath);
		} catch (IOException e) {
			String message = this.fileName + "の削除に失敗しました";
			String action = this.fileName + "へのアクセス権限を変更してください";
			ResourceManager.getInstance().setError("ファイルの削除に失敗", this.filePath.toString(), message, action);
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
