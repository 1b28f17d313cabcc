/*
 * Reads, writes, creates and deletes one theme file whose Path is fixed at construction, either
 * resolved from a bare file name or placed under a series folder's "theme" subfolder. Loading and
 * saving go through XmlResourceManager bound to ThemeModel. Each success stores the model in
 * ResourceManager's file-model store, keyed by the path string, so later loads return that stored
 * object instead of rereading the file. Failures are reported through ResourceManager.setError and
 * reach the caller only as null or false, never as an exception.
 */
package co.weldebex.dao.series.theme;

import co.weldebex.dao.DAO;
import co.weldebex.fantasia.ResourceManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.AccessDeniedException;
import java.nio.file.Files;
import java.nio.file.Path;

import utility.Utility;
import utility.XmlResourceManager;

public class ThemeDAO implements DAO<ThemeModel> {

	/**
	 * Every operation works on this path; fileName is only used to build the user-facing messages.
	 */
	private Path filePath;
	private String fileName;

	public ThemeDAO(String fileName) {
		this.fileName = fileName;
		this.filePath = Utility.getPath(fileName);
	}

	/**
	 * The path is built by Utility.getPath from three parts: the series path string, the literal
	 * "theme" folder, and fileName.
	 */
	public ThemeDAO(String seriesName, String fileName) {
		this.fileName = fileName;
		String path = Utility.getSeriesPath(seriesName).toString();
		this.filePath = Utility.getPath(path, "theme", fileName);
	}

	@Override
	public boolean existsFile() {
		return Files.exists(filePath);
	}

	@Override
	public ThemeModel create() {
		ThemeModel model = new ThemeModel();
		model.setTextName("新しいファイル");
		model.setDescription("");
		return create(model);
	}

	@Override
	public ThemeModel create(ThemeModel model) {
		if (!Files.exists(this.filePath)) {
			try {
				Files.createFile(this.filePath);
			} catch (AccessDeniedException e) {
				e.printStackTrace();
				String message = fileName + "へのアクセス権限がありません";
				ResourceManager.getInstance().setError("ファイルの生成に失敗", this.filePath.toString(), message,
						"フォルダのアクセス権限を変更してください");
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		if (saveData(model)) {
			return model;
		}
		return null;
	}

	@Override
	public ThemeModel loadData() {
		// A model already held under this path string is returned at once, and the file is not
		// read again.
		ThemeModel model = (ThemeModel) ResourceManager.getInstance().getFileModel(this.filePath.toString());
		if (model != null) {
			return model;
		}

		try {
			model = new XmlResourceManager<>(ThemeModel.class, this.filePath.toString()).load();
		} catch (Exception e) {
			e.printStackTrace();
			// The failure is classified by substring matches on the cause's toString, tested in
			// the order written, and the first match decides the message. For example, a
			// FileNotFoundException cause without the not-found text falls to the
			// access-permission branch. A cause that matches no test reports no error but still
			// returns null.
			if (e.getCause() != null) {
				if (e.getCause().toString().contains("java.io.FileNotFoundException")) {
					if (e.getCause().toString().contains("指定されたファイルが見つかりません")) {
						String message = fileName + "が見つかりません";
						String solution = fileName + "ツリービューから削除してください";
						ResourceManager.getInstance().setError("ファイルの読み込みに失敗", this.filePath.toString(), message,
								solution);
						System.err.println("指定されたファイルが見つかりません");
					} else {
						String message = fileName + "へのアクセス権限がありません";
						String solution = fileName + "が読み込めるようにアクセス権限を変更してください";
						ResourceManager.getInstance().setError("ファイルの読み込みに失敗", this.filePath.toString(), message,
								solution);
						System.err.println("指定されたフィアルへのアクセス権がありません");
					}
				} else if (e.getCause().toString().contains("org.xml.sax.SAXParseException")) {
					if (e.getCause().toString().contains("無効なXML文字")) {
						String message = fileName + "のエンコードが違います";
						ResourceManager.getInstance().setError("ファイルの読み込みに失敗", this.filePath.toString(), message,
								fileName + "のエンコードをUTF-8 BOM無しに変更してください");
						System.err.println("ファイルのエンコードがUTF-8 BOM無しになっていません");
					} else {
						String message = fileName + "が、壊れています";
						ResourceManager.getInstance().setError("ファイルの読み込みに失敗", this.filePath.toString(), message,
								"ツリービューから削除してください");
						System.err.println("ファイルが壊れています");
					}
				} else if (e.getCause().toString().contains("別のプロセスがファイルの一部をロックしています")) {
					String message = fileName + "を、別のプロセスがロックしています";
					String solution = fileName + "のロックを解除してください";
					ResourceManager.getInstance().setError("ファイルの読み込みに失敗", this.filePath.toString(), message,
							solution);
					System.err.println("別のプロセスがファイルをロックしています");
				} else if (e.getCause().toString()
						.contains("com.sun.org.apache.xerces.internal.impl.io.MalformedByteSequenceException")) {
					String message = fileName + "のエンコードが違います";
					String solution = fileName + "のエンコードをUTF-8 BOM無しに変更してください";
					ResourceManager.getInstance().setError("ファイルの読み込みに失敗", this.filePath.toString(), message,
							solution);
					System.err.println("ファイルのエンコードがUTF-8 BOM無しになっていません");
				}
			} else {
				// Without a cause, the exception message itself is checked for the
				// unexpected-element text, which marks XML that does not fit this schema.
				if (e.getMessage().toString().contains("予期しない要素")) {
					String message = this.filePath.toString() + "が、ThemeModel.classのスキーマになっていません";
					ResourceManager.getInstance().setError("ファイルの読み込みに失敗", this.filePath.toString(), message,
							"バグなので、開発者にエラーメッセージを送付してください");
					System.err.println(this.filePath.toString() + "が、SceneDAOの処理でSceneModel.classのスキーマになっていません");
				} else {
					String message = fileName + "が、壊れています";
					ResourceManager.getInstance().setError("ファイルの読み込みに失敗", this.filePath.toString(), message,
							"ツリービューから削除してください");
					System.err.println("理由不明");
				}
			}
			return null;
		}
		// The store is updated only after a successful parse, so a failed load never caches
		// anything.
		ResourceManager.getInstance().setFileModel(this.filePath.toString(), model);
		return model;
	}

	@Override
	public boolean saveData(ThemeModel model) {
		try {
			new XmlResourceManager<>(ThemeModel.class, this.filePath.toString()).save(model);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			if (e.getMessage().toString().contains("指定されたファイルが見つかりません")) {
				String message = fileName + "が見つかりません";
				String solution = fileName + "ツリービューから削除してください";
				ResourceManager.getInstance().setError("ファイルの書き込みに失敗", this.filePath.toString(), message, solution);
				System.err.println("指定されたファイルが見つかりません");
			} else {
				String message = fileName + "へのアクセス権限がありません";
				String solution = fileName + "へ書き込めるようにアクセス権限を変更してください";
				ResourceManager.getInstance().setError("ファイルの書き込みに失敗", this.filePath.toString(), message, solution);
				System.err.println("指定されたフィアルへのアクセス権がありません");
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// On a failed save the store keeps whatever model it held before.
		ResourceManager.getInstance().setFileModel(this.filePath.toString(), model);
		return true;
	}

	@Override
	public boolean delete() {
		try {
			Files.delete(this.filePath);
			return true;
		} catch (IOException e) {
			String message = fileName + "の削除に失敗しました";
			String solution = fileName + "へのアクセス権限を変更してください";
			ResourceManager.getInstance().setError("ファイルの削除に失敗", this.filePath.toString(), message, solution);
			e.printStackTrace();
			return false;
		}
	}

}
