/*
 * Stores one ConceptModel as an XML file at a path fixed when the object is built, and uses the
 * ResourceManager singleton both as an in-memory cache keyed by that path string and as the place
 * where errors for the user are recorded. loadData checks the cache first, then parses the file
 * and caches the result. saveData writes the file and refreshes the cache. create makes an empty
 * file if needed and then saves into it. Failures are reported through setError and signalled by
 * returning null or false, not by throwing.
 */
package co.weldebex.dao.series.concept;

import co.weldebex.dao.DAO;
import co.weldebex.fantasia.ResourceManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.AccessDeniedException;
import java.nio.file.Files;
import java.nio.file.Path;

import utility.Utility;
import utility.XmlResourceManager;

public class ConceptDAO implements DAO<ConceptModel> {

	private Path filePath;
	private String fileName;

	/**
	 * Takes the path directly from Utility.getPath(fileName); the boolean is never read and only
	 * keeps this overload apart from the single-String series constructor.
	 */
	public ConceptDAO(String fileName, boolean unused) {
		this.fileName = fileName;

		filePath = Utility.getPath(fileName);
	}

	/**
	 * Resolves the file as the series folder joined with "concept" and "concept.cpt", so every
	 * series has exactly one concept file.
	 */
	public ConceptDAO(final String seriesName) {
		fileName = fileName;

		String basePath = Utility.getSeriesPath(seriesName).toString();

		filePath = Utility.getPath(basePath, "concept", "concept.cpt");

	}

	@Override
	public boolean existsFile() {
		// Files.exists also returns false when existence cannot be determined, so a permission
		// problem can look like a missing file here.
		return Files.exists(filePath);
	}

	@Override
	public ConceptModel create() {
		// Saves a fresh model holding ConceptModel's field defaults.
		return create(new ConceptModel());
	}

	@Override
	public ConceptModel create(ConceptModel conceptModel) {

		// Only creates a missing file; an existing file is overwritten by saveData below.
		if (!Files.exists(filePath)) {
			try {
				// AccessDeniedException is a subclass of IOException, so it must be caught first,
				// or the permission message would never be recorded.
				Files.createFile(filePath);

			} catch (final AccessDeniedException e) {
				e.printStackTrace();
				final String Message = fileName + "へのアクセス権限がありません";
				ResourceManager.getInstance().setError("ファイルの生成に失敗", filePath.toString(), Message,
						"フォルダのアクセス権限を変更してください");
				return null;

			} catch (final IOException e) {
				e.printStackTrace();
				return null;

			}

		}
		// Returns the same instance that was passed in, which saveData has also put into the
		// cache.
		if (saveData(conceptModel)) {
			return conceptModel;
		} else {
			return null;
		}
	}

	@Override
	public ConceptModel loadData() {
		// The cast assumes only ConceptModel objects are cached under this path key.
		ConceptModel conceptModel = (ConceptModel)ResourceManager.getInstance().getFileModel(filePath.toString());

		// A cache hit skips the disk entirely, so edits made to the file after it was cached are
		// not seen.
		if (conceptModel != null) {
			return conceptModel;
		}

		try {
			XmlResourceManager<ConceptModel> manager = new XmlResourceManager<ConceptModel>(ConceptModel.class,
					filePath.toString());
			conceptModel = manager.load();

		} catch (final Exception e) {
			// Exception(例外, Exception)こいつはチェック例外なのでcatchしなければならない。
			e.printStackTrace();
			// Failures are sorted by searching the cause's toString text, including OS-localized
			// messages; for example, a FileNotFoundException whose text lacks the Japanese "not
			// found" phrase is reported as a permission problem. A cause that matches none of the
			// four patterns records no error at all.
			if (e.getCause() != null) {
				if (e.getCause().toString().contains("java.io.FileNotFoundException")) {
					// * ファイルがない場合
					if (e.getCause().toString().contains("指定されたファイルが見つかりません")) {

						final String Message = fileName + "が見つかりません";
						final String SolutionMessage = fileName + "ツリービューから削除してください";
						ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(),
								Message, SolutionMessage);
						System.err.println("指定されたファイルが見つかりません");
					} else {
						final String Message = fileName + "へのアクセス権限がありません";
						final String SolutionMessage = fileName +"が読み込めるようにアクセス権限を変更してください";
						ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(),
								Message, SolutionMessage);
						System.err.println("指定されたフィアルへのアクセス権がありません");
					}
				}

				//* XMLが壊れていたら
				else if (e.getCause().toString().contains("org.xml.sax.SAXParseException")) {

					if (e.getCause().toString().contains("無効なXML文字")) {
						final String Message = fileName + "のエンコードが違います";

						ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(),
								Message, fileName + "のエンコードをUTF-8 BOM無しに変更してください");
						System.err.println("ファイルのエンコードがUTF-8 BOM無しになっていません");
					}
					else {
						final String Message = fileName + "が、壊れています";

						ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(),
								Message, "ツリービューから削除してください");
						System.err.println("ファイルが壊れています");
					}
				}
				else if (e.getCause().toString().contains("別のプロセスがファイルの一部をロックしています")) {

					final String Message = fileName + "を、別のプロセスがロックしています";
					final String SolutionMessage = fileName +"のロックを解除してください";
					ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(),
							Message, SolutionMessage);
					System.err.println("別のプロセスがファイルをロックしています");
				}
				else if (e.getCause().toString()
						.contains("com.sun.org.apache.xerces.internal.impl.io.MalformedByteSequenceException")) {

					final String Message = fileName + "のエンコードが違います";
					final String SolutionMessage = fileName + "のエンコードをUTF-8 BOM無しに変更してください";
					ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(),
							Message, SolutionMessage);
					System.err.println("ファイルのエンコードがUTF-8 BOM無しになっていません");

				}
			} else {
				// With no cause, a message containing the unexpected-element text is treated as a
				// schema mismatch; any other message is reported as a corrupt file.
				if (e.getMessage().toString().contains("予期しない要素")) {
					final String message = filePath.toString() + "が、ConceptModel.classのスキーマになっていません";
					ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(),
							message, "バグなので、開発者にエラーメッセージを送付してください");
					System.err.println(filePath.toString() + "が、SceneDAOの処理でSceneModel.classのスキーマになっていません");
				}
				else {
					final String message = fileName + "が、壊れています";
					ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(),
							message, "ツリービューから削除してください");
					System.err.println("理由不明");
				}
			}
			// Nothing is cached on failure, so the next call tries the file again.
			return null;
		}

		// Only a successfully parsed model is cached, which makes later loads return this same
		// instance.
		ResourceManager.getInstance().setFileModel(filePath.toString(), conceptModel);

		return conceptModel;
	}

	@Override
	public boolean saveData(final ConceptModel conceptModel) {

		try {
			// A new XmlResourceManager is built on every save, just as on every load.
			XmlResourceManager<ConceptModel> manager = new XmlResourceManager<ConceptModel>(ConceptModel.class,
					filePath.toString());
			manager.save(conceptModel);
		} catch (final FileNotFoundException e) {
			e.printStackTrace();
			// The message text decides between "missing" and "no permission", just as in loadData.
			if (e.getMessage().toString().contains("指定されたファイルが見つかりません")) {
				final String Message = fileName + "が見つかりません";
				final String SolutionMessage = fileName + "ツリービューから削除してください";
				ResourceManager.getInstance().setError("ファイルの書き込みに失敗", filePath.toString(),
						Message, SolutionMessage);
				System.err.println("指定されたファイルが見つかりません");

			} else {
				final String Message = fileName + "へのアクセス権限がありません";
				final String SolutionMessage = fileName + "へ書き込めるようにアクセス権限を変更してください";
				ResourceManager.getInstance().setError("ファイルの書き込みに失敗", filePath.toString(),
						Message, SolutionMessage);
				System.err.println("指定されたフィアルへのアクセス権がありません");
			}
			return false;


		} catch (final Exception e) {
			// Other exceptions are only printed; no error is recorded for the user.
			e.printStackTrace();
			return false;

		}
		// The cache is updated only after a successful write, so a failed save leaves the
		// previously cached model in place.
		ResourceManager.getInstance().setFileModel(filePath.toString(), conceptModel);
		return true;
	}

	@Override
	public boolean delete() {
		try {
			// Files.delete throws NoSuchFileException when the file is absent, so deleting a
			// missing file returns false and records an error.
			Files.delete(filePath);

		} catch (final IOException e) {
			final String message = fileName + "の削除に失敗しました";
			final String SolutionMessage = fileName + "へのアクセス権限を変更してください";
			ResourceManager.getInstance().setError("ファイルの削除に失敗", filePath.toString(), message,
					SolutionMessage);
			e.printStackTrace();
			return false;

		}
		return true;
	}

}
