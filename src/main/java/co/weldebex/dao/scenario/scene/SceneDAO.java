/*
 * Reads, writes, creates and deletes one scene XML file whose path is fixed at construction.
 * loadData first asks the shared ResourceManager file-model cache for that path and parses the
 * file only on a miss. saveData writes through XmlResourceManager and then refreshes the same
 * cache entry. Failures never throw to callers: they are reported through ResourceManager.setError
 * or printed, and the method returns null or false.
 */
package co.weldebex.dao.scenario.scene;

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
 * シーンModelの読み書きをするDAO
 *
 */
public class SceneDAO
	implements DAO<SceneModel>
{

	private Path filePath;
	private String fileName;



	/**
	 * コンストラクタ
	 * @param fileName ファイル名
	 */
	public SceneDAO(String fileName)
	{
		this.fileName = fileName;
		this.filePath = Utility.getPath(fileName);
	}



	/**
	 * コンストラクタ
	 * @param seriesName シリーズ名
	 * @param titleName タイトル名
	 * @param scenarioName シナリオ名
	 * @param fileName ファイル名
	 */
	public SceneDAO(String seriesName, String titleName, String scenarioName, String fileName)
	{
		this.fileName = fileName;
		// The path is built from the scenario directory, the literal segment "scene" and the file
		// name.
		final String scenarioPath = Utility.getScenarioPath(seriesName, titleName, scenarioName).toString();
		this.filePath = Utility.getPath(scenarioPath, "scene", fileName);
	}



	@Override
	public boolean existsFile()
	{
		if (Files.exists(filePath))
		{
			return true;
		}
		return false;
	}



	@Override
	public SceneModel create()
	{
		// A default model gets the placeholder name 新しいファイル and an empty description, then goes
		// through the same create-and-save path as a supplied model.
		final SceneModel model = new SceneModel();
		model.setTextName("新しいファイル");
		model.setDescription("");
		return create(model);
	}



	@Override
	public SceneModel create(SceneModel model)
	{
		// An existing file is not an error; it is simply written over by saveData with the given
		// model.
		if (!Files.exists(filePath))
		{
			try
			{
				// AccessDeniedException is a subclass of IOException, so it must be caught first
				// to get its own user-facing message. Any other IOException only prints a stack
				// trace, and both cases return null without saving.
				Files.createFile(filePath);
			}
			catch (AccessDeniedException e)
			{
				e.printStackTrace();
				final String detail = fileName + "へのアクセス権限がありません";
				ResourceManager.getInstance().setError(
						"ファイルの生成に失敗", filePath.toString(), detail, "フォルダのアクセス権限を変更してください");
				return null;

			}
			catch (IOException e)
			{
				e.printStackTrace();
				return null;
			}
		}
		// On success the caller gets back the same instance it passed in, now also cached by
		// saveData.
		if (saveData(model))
		{
			return model;

		}
		else
		{
			return null;
		}
	}



	@Override
	public SceneModel loadData()
	{
		// A cached model for this path skips the disk read entirely, so the file is parsed at most
		// once while an entry exists.
		final SceneModel fileModel = (SceneModel)ResourceManager.getInstance().getFileModel(filePath.toString());
		if (fileModel != null)
		{
			return fileModel;

		}
		else
		{
			SceneModel model = null;
			try
			{
				model = new XmlResourceManager<SceneModel>(SceneModel.class, filePath.toString()).load();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// Errors are classified by substring matching on the cause's toString, including
				// localized JDK messages. A cause that matches none of the branches records no
				// error and just returns null.
				if (e.getCause() != null)
				{
					// ファイルが見つからない、またはアクセス権が無い
					if (e.getCause().toString().contains("java.io.FileNotFoundException"))
					{
						if (e.getCause().toString().contains("指定されたファイルが見つかりません"))
						{
							final String detail = fileName + "が見つかりません";
							final String solution = fileName + "ツリービューから削除してください";
							ResourceManager.getInstance().setError(
									"ファイルの読み込みに失敗", filePath.toString(), detail, solution);
							System.err.println("指定されたファイルが見つかりません");

						}
						else
						{
							final String detail = fileName + "へのアクセス権限がありません";
							final String solution = fileName + "が読み込めるようにアクセス権限を変更してください";
							ResourceManager.getInstance().setError(
									"ファイルの読み込みに失敗", filePath.toString(), detail, solution);
							System.err.println("指定されたフィアルへのアクセス権がありません");
						}
					}
					else if (e.getCause().toString().contains("org.xml.sax.SAXParseException"))
					{
						if (e.getCause().toString().contains("無効なXML文字"))
						{
							final String detail = fileName + "のエンコードが違います";
							ResourceManager.getInstance().setError(
									"ファイルの読み込みに失敗", filePath.toString(), detail, fileName + "のエンコードをUTF-8 BOM無しに変更してください");
							System.err.println("ファイルのエンコードがUTF-8 BOM無しになっていません");

						}
						else
						{
							// ファイルが壊れている
							final String detail = fileName + "が、壊れています";
							ResourceManager.getInstance().setError(
									"ファイルの読み込みに失敗", filePath.toString(), detail, "ツリービューから削除してください");
							System.err.println("ファイルが壊れています");
						}

					}
					else if (e.getCause().toString().contains("別のプロセスがファイルの一部をロックしています"))
					{
						// 他プロセスがロックしている
						final String detail = fileName + "を、別のプロセスがロックしています";
						final String solution = fileName + "のロックを解除してください";
						ResourceManager.getInstance().setError(
								"ファイルの読み込みに失敗", filePath.toString(), detail, solution);
						System.err.println("別のプロセスがファイルをロックしています");

					}
					else if (e.getCause().toString().contains(
							"com.sun.org.apache.xerces.internal.impl.io.MalformedByteSequenceException"))
					{
						// ファイルのエンコードがUTF-8でない
						final String detail = fileName + "のエンコードが違います";
						final String solution = fileName + "のエンコードをUTF-8 BOM無しに変更してください";
						ResourceManager.getInstance().setError(
								"ファイルの読み込みに失敗", filePath.toString(), detail, solution);
						System.err.println("ファイルのエンコードがUTF-8 BOM無しになっていません");
					}
				}
				else
				{
					// Without a cause, only the message is checked: an unexpected-element message
					// means the XML does not fit the SceneModel schema, and anything else is
					// reported as a damaged file.
					if (e.getMessage().toString().contains("予期しない要素"))
					{
						final String detail = filePath.toString() + "が、SceneModel.classのスキーマになっていません";
						ResourceManager.getInstance().setError(
								"ファイルの読み込みに失敗", filePath.toString(), detail, "バグなので、開発者にエラーメッセージを送付してください");
						System.err.println(filePath.toString()
								+ "が、SceneDAOの処理でSceneModel.classのスキーマになっていません");
					}
					else
					{
						final String detail = fileName + "が、壊れています";
						ResourceManager.getInstance().setError(
								"ファイルの読み込みに失敗", filePath.toString(), detail, "ツリービューから削除してください");
						System.err.println("理由不明");
					}
				}
				return null;
			}
			ResourceManager.getInstance().setFileModel(filePath.toString(), model);
			return model;
		}
	}



	@Override
	public boolean saveData(SceneModel model)
	{
		try
		{
			new XmlResourceManager<SceneModel>(SceneModel.class, filePath.toString()).save(model);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			// A FileNotFoundException is split by its message the same way loadData splits causes:
			// the not-found text means a missing file, and anything else is reported as a
			// permission problem.
			if (e.getMessage().toString().contains("指定されたファイルが見つかりません"))
			{
				final String detail = fileName + "が見つかりません";
				final String solution = fileName + "ツリービューから削除してください";
				ResourceManager.getInstance().setError(
						"ファイルの書き込みに失敗", filePath.toString(), detail, solution);

				System.err.println("指定されたファイルが見つかりません");
			}
			else
			{
				final String detail = fileName + "へのアクセス権限がありません";
				final String solution = fileName + "へ書き込めるようにアクセス権限を変更してください";
				ResourceManager.getInstance().setError(
						"ファイルの書き込みに失敗", filePath.toString(), detail, solution);
				System.err.println("指定されたフィアルへのアクセス権がありません");
			}

			return false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		// The cache is updated only after a successful write, so a failed save leaves any earlier
		// cached model in place.
		ResourceManager.getInstance().setFileModel(filePath.toString(), model);
		return true;
	}



	@Override
	public boolean delete()
	{
		try
		{

			// Files.delete throws NoSuchFileException, an IOException, when the file is already
			// gone, so that case also reports an error and returns false.
			Files.delete(filePath);
		}
		catch (IOException e)
		{
			final String detail = fileName + "の削除に失敗しました";
			final String solution = fileName + "へのアクセス権限を変更してください";
			ResourceManager.getInstance().setError(
					"ファイルの削除に失敗", filePath.toString(), detail, solution);
			e.printStackTrace();
			return false;
		}
		return true;
	}

}
