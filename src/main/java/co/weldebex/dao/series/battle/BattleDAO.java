/*
 * Reads, writes, creates and deletes one battle XML file at a path fixed at construction, mapping
 * it to a BattleModel through XmlResourceManager. loadData and saveData share a model cache in
 * ResourceManager keyed by the path string, so a load after a successful save returns the saved
 * object without reading the file again. create(model) makes the file when it is missing and then
 * goes through saveData. Failures are caught and end in a null or false return; most of them are
 * also reported through ResourceManager.setError with a title, the path, a message and a hint.
 */
package co.weldebex.dao.series.battle;

import co.weldebex.dao.DAO;
import co.weldebex.fantasia.ResourceManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.AccessDeniedException;
import java.nio.file.Files;
import java.nio.file.Path;

import utility.Utility;
import utility.XmlResourceManager;

public class BattleDAO implements DAO<BattleModel> {

	/**
	 * The string form of this path is the cache key in ResourceManager and the location shown in
	 * every error report.
	 */
	private Path filePath;
	private String fileName;

	/**
	 * ファイル名からBattleDAOを作る。
	 * @param fileName ファイル名
	 */
	public BattleDAO(String fileName) {
		this.fileName = fileName;
		filePath = Utility.getPath(fileName);
	}

	/**
	 * 作品のbattleフォルダにあるファイルのBattleDAOを作る。
	 * @param seriesName 作品名
	 * @param fileName ファイル名
	 */
	public BattleDAO(String seriesName, String fileName) {
		this.fileName = fileName;
		// The series folder is resolved first, and the path is then built as that folder, then
		// battle, then the file name.
		String seriesPath = Utility.getSeriesPath(seriesName).toString();
		filePath = Utility.getPath(seriesPath, "battle", fileName);
	}

	@Override
	public boolean existsFile() {
		return Files.exists(filePath);
	}

	@Override
	public BattleModel create() {
		// The blank model gets a default display name and is written through create(model), so it
		// uses the same file-creation and save steps.
		BattleModel model = new BattleModel();
		model.setTextName("新しいファイル");
		model.setDescription("");
		return create(model);
	}

	@Override
	public BattleModel create(BattleModel model) {
		if (!Files.exists(filePath)) {
			// The file is created only if it is missing, and saveData then overwrites it.
			// AccessDeniedException is caught before IOException because it is a subtype and gets
			// its own error report; other IO failures are only logged.
			try {
				Files.createFile(filePath);
			} catch (AccessDeniedException e) {
				e.printStackTrace();
				String message = fileName + "へのアクセス権限がありません";
				ResourceManager.getInstance().setError("ファイルの生成に失敗", filePath.toString(), message, "フォルダのアクセス権限を変更してください");
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		// On success this returns the same instance that saveData has just cached; on any failure
		// it returns null.
		if (saveData(model)) {
			return model;
		} else {
			return null;
		}
	}

	@Override
	public BattleModel loadData() {
		//キャッシュ済みのファイルモデルがあれば返す
		BattleModel fileModel = (BattleModel) ResourceManager.getInstance().getFileModel(filePath.toString());
		// While a model for this path is cached, the file is not read again.
		if (fileModel != null) {
			return fileModel;
		}

		// ファイルから戦闘の情報を読み込む
		BattleModel model;
		try {
			model = new XmlResourceManager<BattleModel>(BattleModel.class, filePath.toString()).load();
		} catch (Exception e) {
			// The failure is classified by the text of the cause's toString, or by the message
			// when there is no cause. The checks therefore depend on the class names and localized
			// messages that the JDK and the XML parser produce. A cause that matches none of the
			// branches prints only its stack trace before null is returned.
			e.printStackTrace();
			if (e.getCause() != null) {
				// A FileNotFoundException cause whose text lacks the not-found wording is treated
				// as an access-permission problem.
				if (e.getCause().toString().contains("java.io.FileNotFoundException")) {
					if (e.getCause().toString().contains("指定されたファイルが見つかりません")) {
						//指定されたファイルが見つかりません。
						String message = fileName + "が見つかりません";
						String hint = fileName + "ツリービューから削除してください";
						ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), message, hint);
						System.err.println("指定されたファイルが見つかりません");
					} else {
						//指定されたファイルへのアクセス権がありません
						String message = fileName + "へのアクセス権限がありません";
						String hint = fileName + "が読み込めるようにアクセス権限を変更してください";
						ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), message, hint);
						System.err.println("指定されたフィアルへのアクセス権がありません");
					}
				} else if (e.getCause().toString().contains("org.xml.sax.SAXParseException")) {
					// An XML parse error containing the invalid-character wording is reported as a
					// wrong encoding; any other parse error is reported as a broken file.
					if (e.getCause().toString().contains("無効なXML文字")) {
						//ファイルのエンコードが BOM無しUTF-8ではないです。
						String message = fileName + "のエンコードが違います";
						ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), message, fileName + "のエンコードをUTF-8 BOM無しに変更してください");
						System.err.println("ファイルのエンコードがUTF-8 BOM無しになっていません");
					} else {
						//ファイルが壊れてます
						String message = fileName + "が、壊れています";
						ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), message, "ツリービューから削除してください");
						System.err.println("ファイルが壊れています");
					}
				} else if (e.getCause().toString().contains("別のプロセスがファイルの一部をロックしています")) {
					//別のプロセスが排他処理によってロックしています
					String message = fileName + "を、別のプロセスがロックしています";
					String hint = fileName + "のロックを解除してください";
					ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), message, hint);
					System.err.println("別のプロセスがファイルをロックしています");
				} else if (e.getCause().toString().contains("com.sun.org.apache.xerces.internal.impl.io.MalformedByteSequenceException")) {
					//ファイルのエンコードが BOM無しUTF-8ではないです。
					String message = fileName + "のエンコードが違います";
					String hint = fileName + "のエンコードをUTF-8 BOM無しに変更してください";
					ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), message, hint);
					System.err.println("ファイルのエンコードがUTF-8 BOM無しになっていません");
				}
			} else if (e.getMessage().toString().contains("予期しない要素")) {
				//XMLファイルの値が BattleModel.class のスキーマになっていません。
				String message = filePath.toString() + "が、BattleModel.classのスキーマになっていません";
				ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), message, "バグなので、開発者にエラーメッセージを送付してください");
				System.err.println(filePath.toString() + "が、SceneDAOの処理でSceneModel.classのスキーマになっていません");
			} else {
				//ファイルが壊れてます
				String message = fileName + "が、壊れています";
				ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), message, "ツリービューから削除してください");
				System.err.println("理由不明");
			}
			// Nothing is cached on failure, so the next loadData call tries the file again.
			return null;
		}
		// This caches the freshly read model, so later loadData calls for this path return this
		// instance.
		ResourceManager.getInstance().setFileModel(filePath.toString(), model);
		return model;
	}

	@Override
	public boolean saveData(BattleModel model) {
		try {
			new XmlResourceManager<BattleModel>(BattleModel.class, filePath.toString()).save(model);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// Unlike in loadData, the FileNotFoundException is examined through its own message,
			// not a cause. Any other exception type is only logged.
			if (e.getMessage().toString().contains("指定されたファイルが見つかりません")) {
				//指定されたファイルが見つかりません。
				String message = fileName + "が見つかりません";
				String hint = fileName + "ツリービューから削除してください";
				ResourceManager.getInstance().setError("ファイルの書き込みに失敗", filePath.toString(), message, hint);
				System.err.println("指定されたファイルが見つかりません");
			} else {
				//指定されたファイルへのアクセス権がありません
				String message = fileName + "へのアクセス権限がありません";
				String hint = fileName + "へ書き込めるようにアクセス権限を変更してください";
				ResourceManager.getInstance().setError("ファイルの書き込みに失敗", filePath.toString(), message, hint);
				System.err.println("指定されたフィアルへのアクセス権がありません");
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// Only a successful save replaces the cached model; after a failed save, any model already
		// cached for this path stays in place.
		ResourceManager.getInstance().setFileModel(filePath.toString(), model);
		return true;
	}

	@Override
	public boolean delete() {
		try {
			// Files.delete throws NoSuchFileException when the file is absent, so deleting a
			// missing file is reported as a failure.
			Files.delete(filePath);
		} catch (IOException e) {
			String message = fileName + "の削除に失敗しました";
			String hint = fileName + "へのアクセス権限を変更してください";
			ResourceManager.getInstance().setError("ファイルの削除に失敗", filePath.toString(), message, hint);
			e.printStackTrace();
			return false;
		}
		return true;
	}

}
