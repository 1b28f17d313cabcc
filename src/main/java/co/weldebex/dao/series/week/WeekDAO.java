/*
 * Reads, writes, creates and deletes one WeekModel XML file, sharing models through the
 * ResourceManager singleton under their path string. loadData returns a registered model before
 * touching the disk. Both loadData and saveData register the model they handle, so later loads
 * return that same instance. Failures are not thrown to callers: methods return null or false. For
 * the cases they recognise, they record a title, the path, a message and a hint through
 * ResourceManager.setError.
 */
package co.weldebex.dao.series.week;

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
 * WeekDAOクラス
 *
 */
public class WeekDAO implements DAO<WeekModel> {

	/**
	 * The resolved location used for every file operation; its string form is the ResourceManager
	 * key.
	 */
	private Path filePath;
	/**
	 * Used only to name the file in error messages; with the one-argument constructor it is the
	 * whole path string passed in.
	 */
	private String fileName;
	/**
	 * コンストラクタ
	 *
	 * @param filePath
	 *            ファイル名
	 */
	public WeekDAO(String filePath) {

		this.fileName = filePath;
		this.filePath = Utility.getPath(filePath);
	}

	public WeekDAO(String seriesName, String fileName) {

		this.fileName = fileName;
		String seriesPath = Utility.getSeriesPath(seriesName).toString();
		this.filePath = Utility.getPath(seriesPath, "week",fileName);
	}

	@Override
	public boolean existsFile() {

		return Files.exists(filePath);
	}


	@Override
	public WeekModel create() {

		WeekModel weekModel = new WeekModel();
		// A new file gets the display name 新しいファイル and an empty description before create(model)
		// writes it.
		weekModel.setTextName("新しいファイル");
		weekModel.setDescription("");

		return create(weekModel);
	}

	@Override
	public WeekModel create(WeekModel model) {

		// An existing file is not an error: creation is skipped and saveData simply overwrites it
		// with the model.
		if (!Files.exists(filePath)) {

			try {

				Files.createFile(filePath);

			} catch (AccessDeniedException e) {

				// AccessDeniedException is a subclass of IOException, so its catch must come
				// first. Other IO failures return null without recording an error.
				e.printStackTrace();
				String message = fileName + "へのアクセス権限がありません";
				ResourceManager
						.getInstance()
						.setError("ファイルの生成に失敗",
								filePath.toString(),
								message,
								"フォルダのアクセス権限を変更してください");
				return null;

			} catch (IOException e) {

				e.printStackTrace();
				return null;
			}
		}

		// On success this returns the same model object, which saveData has already registered in
		// ResourceManager.
		if (saveData(model)) {

			return model;

		} else {

			return null;
		}
	}

	@Override
	public WeekModel loadData() {

		// A model already registered for this path is returned without reading the file, so
		// callers get that instance with any unsaved edits.
		WeekModel model = (WeekModel) ResourceManager.getInstance()
				.getFileModel(filePath.toString());

		if (model != null) {

			return model;
		}

		XmlResourceManager<WeekModel> xmlResourceManager = null;
		try {
			xmlResourceManager = new XmlResourceManager<>(WeekModel.class, filePath.toString());
			model = xmlResourceManager.load();

		} catch (Exception e) {

			e.printStackTrace();

			// Errors are told apart by substrings of the cause's toString, checked in order, and
			// only the first match records an error. The file-not-found test matches localized
			// message text, so a FileNotFoundException whose text lacks it is reported as missing
			// access rights. A cause matching none of the markers records nothing, yet null is
			// still returned.
			if (e.getCause() != null) {

				if (e.getCause().toString()
						.contains("java.io.FileNotFoundException")) {

					if (e.getCause().toString()
							.contains("指定されたファイルが見つかりません")) {

						String message = fileName + "が見つかりません";
						String hint = fileName + "ツリービューから削除してください";

						ResourceManager
								.getInstance()
								.setError("ファイルの読み込みに失敗",
										filePath.toString(),
										message,
										hint);
						System.err.println("指定されたファイルが見つかりません");

					} else {

						String message = fileName + "へのアクセス権限がありません";
						String hint = fileName + "が読み込めるようにアクセス権限を変更してください";
						ResourceManager
								.getInstance()
								.setError("ファイルの読み込みに失敗",
										filePath.toString(),
										message,
										hint);
						System.err.println("指定されたフィアルへのアクセス権がありません");
					}

				} else if (e.getCause().toString().contains("org.xml.sax.SAXParseException")) {
					if (e.getCause().toString().contains("無効なXML文字")) {

						String message = fileName + "のエンコードが違います";
						ResourceManager
								.getInstance()
								.setError("ファイルの読み込みに失敗",
										filePath.toString(),
										message,
										fileName + "のエンコードをUTF-8 BOM無しに変更してください");
						System.err.println("ファイルのエンコードがUTF-8 BOM無しになっていません");

					} else {

						String message = fileName + "が、壊れています";
						ResourceManager
								.getInstance()
								.setError("ファイルの読み込みに失敗",
										filePath.toString(),
										message,
										"ツリービューから削除してください");
						System.err.println("ファイルが壊れています");
					}

				} else if (e.getCause().toString().contains("別のプロセスがファイルの一部をロックしています")) {

					String message = fileName + "を、別のプロセスがロックしています";
					String hint = fileName + "のロックを解除してください";

					ResourceManager
							.getInstance()
							.setError("ファイルの読み込みに失敗",
									filePath.toString(),
									message,
									hint);
					System.err.println("別のプロセスがファイルをロックしています");

				} else if (e.getCause().toString().contains("com.sun.org.apache.xerces.internal.impl.io.MalformedByteSequenceException")) {

					String message = fileName + "のエンコードが違います";
					String hint = fileName + "のエンコードをUTF-8 BOM無しに変更してください";

					ResourceManager
							.getInstance()
							.setError("ファイルの読み込みに失敗",
									filePath.toString(),
									message,
									hint);
					System.err.println("ファイルのエンコードがUTF-8 BOM無しになっていません");
				}

			} else if (e.getMessage().toString().contains(
					"予期しない要素")) {

				// When there is no cause, a message containing 予期しない要素 is treated as XML whose
				// elements do not fit WeekModel; any other message is reported as a broken file.
				String message = filePath.toString()
						+ "が、WeekModel.classのスキーマになっていません";

				ResourceManager
						.getInstance()
						.setError("ファイルの読み込みに失敗",
								filePath.toString(),
								message,
								"バグなので、開発者にエラーメッセージを送付してください");
				System.err
						.println(filePath.toString() + "が、SceneDAOの処理でSceneModel.classのスキーマになっていません");

			} else {

				String message = fileName + "が、壊れています";

				ResourceManager
						.getInstance()
						.setError("ファイルの読み込みに失敗",
								filePath.toString(),
								message,
								"ツリービューから削除してください");
				System.err.println("理由不明");
			}

			return null;
		}

		// モデルの登録
		ResourceManager.getInstance().setFileModel(filePath.toString(), model);
		return model;
	}

	@Override
	public boolean saveData(WeekModel model) {

		try {
			XmlResourceManager<WeekModel> xmlResourceManager = new XmlResourceManager<>(WeekModel.class, filePath.toString());
			xmlResourceManager.save(model);
		} catch (FileNotFoundException e) {

			e.printStackTrace();

			if (e.getMessage().toString()
					.contains("指定されたファイルが見つかりません")) {

				String message = fileName + "が見つかりません";
				String hint = fileName + "ツリービューから削除してください";
				ResourceManager
						.getInstance()
						.setError("ファイルの書き込みに失敗",
								filePath.toString(),
								message,
								hint);
				System.err.println("指定されたファイルが見つかりません");

			} else {

				String message = fileName + "へのアクセス権限がありません";
				String hint = fileName + "へ書き込めるようにアクセス権限を変更してください";
				ResourceManager
						.getInstance()
						.setError("ファイルの書き込みに失敗",
								filePath.toString(),
								message,
								hint);
				System.err.println("指定されたフィアルへのアクセス権がありません");
			}

			return false;

		} catch (Exception e) {

			// Any failure other than FileNotFoundException returns false without recording an
			// error.
			e.printStackTrace();
			return false;
		}

		// The cache is updated only after a successful write, so a failed save leaves any earlier
		// registered model in place.
		ResourceManager.getInstance().setFileModel(filePath.toString(), model);
		return true;
	}

	/**
	 * ファイル・フォルダの削除
	 *
	 */
	@Override
	public boolean delete() {
						try {
							// Files.delete throws if the file is already gone or is a non-empty
							// folder. Both cases land in the catch and are reported as an
							// access-rights failure.
							Files.delete(filePath);
							return true;
						} catch (IOException e) {
							String message = fileName + "の削除に失敗しました";
							String hint = fileName + "へのアクセス権限を変更してください";
							ResourceManager
									.getInstance()
									.setError("ファイルの削除に失敗",
											filePath.toString(),
											message,
											hint);
							e.printStackTrace();
							return false;
						}
	}
}
