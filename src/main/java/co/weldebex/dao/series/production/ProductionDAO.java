/*
 * Reads, writes, creates and deletes one XML file holding a ProductionModel. Models that are
 * loaded or saved are kept in ResourceManager under the file's full path string, so later loads of
 * the same path return that same instance without reading the disk. Each constructor fixes the
 * path once. create makes the file if it is absent and then writes through saveData, while
 * loadData checks the cache before unmarshalling with XmlResourceManager. Failures return null or
 * false, and most of them also record a four-part message (title, path, cause, remedy) with
 * ResourceManager.setError.
 */
package co.weldebex.dao.series.production;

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
 * 制作著作に役立とう用のクラス
 */
public class ProductionDAO implements DAO<ProductionModel> {

	/**ファイルのフルパス*/
	private Path filePath;

	/**ファイル名*/
	private String fileName;

	/**
	 * ファイル名からコンストラクタ
	 * @param fileName
	 */
	public ProductionDAO(String fileName) {
		// The file name is kept separately from the path because the error messages quote only the
		// name, while the path is resolved through Utility.
		this.fileName = fileName;
		this.filePath = Utility.getPath(fileName);
	}

	/**
	 * 小説シリーズ名からコンストラクタ
	 * @param seriesName
	 * @param fileName
	 */
	public ProductionDAO(String seriesName, String fileName) {
		this.fileName = fileName;
		// The series folder is turned into a string so it can act as the first segment when
		// Utility.getPath joins the path.
		String seriesFullPath = Utility.getSeriesPath(seriesName).toString();
		// The file lives in a "production" subfolder of the series folder, so the final path is
		// series path, then "production", then fileName.
		this.filePath = Utility.getPath(seriesFullPath, "production", fileName);
	}

	@Override
	public boolean existsFile() {
		return Files.exists(this.filePath);
	}

	@Override
	public ProductionModel create() {
		// A fresh model starts with a placeholder display name and an empty description; every
		// other field keeps its empty-string default.
		ProductionModel model = new ProductionModel();
		model.setTextName("新しいファイル");
		model.setDescription("");
		return create(model);
	}

	@Override
	public ProductionModel create(ProductionModel model) {

		// An existing file is not recreated, so create on an existing path simply overwrites its
		// contents through saveData.
		if (!Files.exists(this.filePath)) {
			// ファイルを生成
			try {
				// AccessDeniedException must be caught before IOException because it is a
				// subclass; the general handler would otherwise swallow it without recording a
				// message.
				Files.createFile(this.filePath);
			} catch (AccessDeniedException e) {
				e.printStackTrace();
				String text = "ファイルの生成に失敗";
				String subText = this.filePath.toString();
				String comment = this.fileName + "へのアクセス権限がありません";
				String processComment = "フォルダのアクセス権限を変更してください";
				ResourceManager.getInstance().setError(text, subText, comment, processComment);
				return null;
			} catch (IOException e) {
				// Any other creation failure returns null without calling
				// ResourceManager.setError, so callers see no message for it.
				e.printStackTrace();
				return null;
			}
		}

		// 生成したファイルにデータを書き込んで正常終了
		boolean success = saveData(model);
		// Only a successful write returns the model, which saveData has already placed in the
		// cache.
		if (success) {
			// Modelを返して終了
			return model;
		}

		return null;
	}

	@Override
	public ProductionModel loadData() {

		// ResourceMangerに値が存在する場合は、そのModelを返す
		ProductionModel data = (ProductionModel) ResourceManager.getInstance().getFileModel(this.filePath.toString());
		// A cache hit skips the disk entirely, so edits made to the file outside this DAO are not
		// seen while an entry exists for this path.
		if (data != null) {
			return data;
		}

		try {
			// 指定されたパスのXMLを読み込んで、ModelへUnmarshalする。
			data = (new XmlResourceManager<ProductionModel>(ProductionModel.class, this.filePath.toString())).load();

		} catch (Exception e) {
			e.printStackTrace();
			String text;
			String subText;
			String comment;
			String processComment;

			// The failure is classified by searching the cause's toString text for substrings,
			// including localized message text, so the chosen branch depends on the wording the
			// runtime produces.
			if (e.getCause() != null) {
				if (e.getCause().toString().contains("java.io.FileNotFoundException")) {
					// Within a FileNotFoundException, a missing file is told apart from a
					// permission problem only by this message text; any other wording falls
					// through to the access-rights message.
					if (e.getCause().toString().contains("指定されたファイルが見つかりません")) {
						text = "ファイルの読み込みに失敗";
						subText = this.filePath.toString();
						comment = this.fileName + "が見つかりません";
						processComment = this.fileName + "ツリービューから削除してください";
						ResourceManager.getInstance().setError(text, subText, comment, processComment);
						System.err.println("指定されたファイルが見つかりません");
					} else {
						text = "ファイルの読み込みに失敗";
						subText = this.filePath.toString();
						comment = this.fileName + "へのアクセス権限がありません";
						processComment = this.fileName + "が読み込めるようにアクセス権限を変更してください";
						ResourceManager.getInstance().setError(text, subText, comment, processComment);
						System.err.println("指定されたフィアルへのアクセス権がありません");
					}

				} else if (e.getCause().toString().contains("org.xml.sax.SAXParseException")) {

					// A SAX parse error that mentions invalid XML characters is reported as an
					// encoding problem, and any other parse error is reported as a corrupt file.
					if (e.getCause().toString().contains("無効なXML文字")) {
						text = "ファイルの読み込みに失敗";
						subText = this.filePath.toString();
						comment = this.fileName + "のエンコードが違います";
						processComment = "のエンコードをUTF-8 BOM無しに変更してください";
						ResourceManager.getInstance().setError(text, subText, comment, processComment);
						System.err.println("ファイルのエンコードがUTF-8 BOM無しになっていません");
					} else {
						text = "ファイルの読み込みに失敗";
						subText = this.filePath.toString();
						comment = this.fileName + "が、壊れています";
						processComment = "ツリービューから削除してください";
						ResourceManager.getInstance().setError(text, subText, comment, processComment);
						System.err.println("ファイルが壊れています");
					}

				} else if (e.getCause().toString().contains("別のプロセスがファイルの一部をロックしています")) {
					text = "ファイルの読み込みに失敗";
					subText = this.filePath.toString();
					comment = this.fileName + "を、別のプロセスがロックしています";
					processComment = this.fileName + "のロックを解除してください";
					ResourceManager.getInstance().setError(text, subText, comment, processComment);
					System.err.println("別のプロセスがファイルをロックしています");
				} else if (e.getCause().toString().contains("com.sun.org.apache.xerces.internal.impl.io.MalformedByteSequenceException")) {
					text = "ファイルの読み込みに失敗";
					subText = this.filePath.toString();
					comment = this.fileName + "のエンコードが違います";
					processComment = this.fileName + "のエンコードをUTF-8 BOM無しに変更してください";
					ResourceManager.getInstance().setError(text, subText, comment, processComment);
					System.err.println("ファイルのエンコードがUTF-8 BOM無しになっていません");
				}
			} else if (e.getMessage().toString().contains("予期しない要素")) {
				// Only when there is no cause is the exception's own message checked, for an
				// unexpected element, which means the XML root does not fit ProductionModel.
				text = "ファイルの読み込みに失敗";
				subText = this.filePath.toString();
				comment = this.filePath.toString() + "が、ProductionModel.classのスキーマになっていません";
				processComment = "バグなので、開発者にエラーメッセージを送付してください";
				ResourceManager.getInstance().setError(text, subText, comment, processComment);
				System.err.println(this.filePath.toString() + "が、SceneDAOの処理でSceneModel.classのスキーマになっていません");
			} else {
				// When there is no cause and the message is unrecognized, the file is reported as
				// corrupt.
				text = "ファイルの読み込みに失敗";
				subText = this.filePath.toString();
				comment = this.fileName + "が、壊れています";
				processComment = "ツリービューから削除してください";
				ResourceManager.getInstance().setError(text, subText, comment, processComment);
				System.err.println("理由不明");
			}

			// 読み込みに失敗したのでnullを返す
			return null;
		}

		// 読み込んだデータをResourceManagerへ格納して、正常終了
		ResourceManager.getInstance().setFileModel(this.filePath.toString(), data);
		// The freshly unmarshalled model is cached only after a successful load, so a failed load
		// leaves no cache entry.
		return data;
	}

	@Override
	public boolean saveData(ProductionModel model) {

		try {
			// ModelデータをMarshalして指定XMLパスに書き込む。
			XmlResourceManager<ProductionModel> xmlResourceManager = new XmlResourceManager<ProductionModel>(ProductionModel.class, this.filePath.toString());
			// The model is written to the file at this DAO's path.
			xmlResourceManager.save(model);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			String text;
			String subText;
			String comment;
			String processComment;

			// As in loadData, the message text alone separates a missing file from denied access.
			if (e.getMessage().toString().contains("指定されたファイルが見つかりません")) {
				text = "ファイルの書き込みに失敗";
				subText = this.filePath.toString();
				comment = this.fileName + "が見つかりません";
				processComment = this.fileName + "ツリービューから削除してください";
				ResourceManager.getInstance().setError(text, subText, comment, processComment);
				System.err.println("指定されたファイルが見つかりません");
			} else {
				text = "ファイルの書き込みに失敗";
				subText = this.filePath.toString();
				comment = this.fileName + "へのアクセス権限がありません";
				processComment = this.fileName + "へ書き込めるようにアクセス権限を変更してください";
				ResourceManager.getInstance().setError(text, subText, comment, processComment);
				System.err.println("指定されたフィアルへのアクセス権がありません");
			}
			return false;
		} catch (Exception e) {
			// Any other failure returns false without recording a message.
			e.printStackTrace();
			return false;
		}

		// 書き込んだデータをResourceManagerへ格納して、正常終了
		ResourceManager.getInstance().setFileModel(this.filePath.toString(), model);
		// The cache now holds the model instance that was passed in, so later changes the caller
		// makes to that object are what the next loadData returns.
		return true;
	}

	@Override
	public boolean delete() {

		try {
			// 対象のファイルを削除
			Files.delete(this.filePath);
		} catch (IOException e) {
			// Files.delete throws NoSuchFileException when the file is absent, so deleting a
			// missing file also lands here and is reported with the access-rights text.
			String text = "ファイルの削除に失敗";
			String subText = this.filePath.toString();
			String comment = this.fileName + "の削除に失敗しました";
			String processComment = this.fileName + "へのアクセス権限を変更してください";
			ResourceManager.getInstance().setError(text, subText, comment, processComment);
			e.printStackTrace();
			return false;
		}

		// 正常終了したらtrueを返す
		return true;
	}
}
