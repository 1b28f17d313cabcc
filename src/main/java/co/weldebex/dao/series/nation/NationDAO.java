/*
 * Reads and writes one NationModel as an XML file at a fixed path, using XmlResourceManager for
 * the conversion. ResourceManager caches the model under the path string: loadData returns the
 * cached object if there is one and only parses the file on a miss, and saveData refreshes that
 * entry after each successful write. Failures are not thrown. They are printed, usually recorded
 * through ResourceManager.setError, and reported as null or false. create checks the file exists
 * and then goes through saveData, so a newly created model is cached as well.
 */
package co.weldebex.dao.series.nation;

import co.weldebex.dao.DAO;
import co.weldebex.fantasia.ResourceManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.AccessDeniedException;
import java.nio.file.Files;
import java.nio.file.Path;

import utility.Utility;
import utility.XmlResourceManager;

public class NationDAO implements DAO<NationModel> {
	
	/**
	 * Every operation acts on this path, and its toString() is also the cache key in
	 * ResourceManager.
	 */
	private Path filePath;
	/**
	 * Used only to build the text of error messages.
	 */
	private String fileName;

	//インスタンス生成
	public NationDAO(String nationName) {
		fileName = nationName;
		// Resolves the name on its own, with no series folder.
		filePath = Utility.getPath(nationName);
	}
	//引数付きインスタンス生成
	public NationDAO(String seriesName, String nationName) {
		fileName = nationName;
		//ファイルパスを取得
		String seriesPath = Utility.getSeriesPath(seriesName).toString();
		// Passes the series folder, "nation" and the nation name to Utility.getPath.
		filePath = Utility.getPath(seriesPath, "nation", nationName);
	}

	//ファイルが存在するか確認する
	@Override
	public boolean existsFile() {
		return Files.exists(filePath);
	}

	//ファイルを生成する
	@Override
	public NationModel create() {
		// Default contents for a new file: a placeholder name and an empty description.
		NationModel nationModel = new NationModel();
		nationModel.setTextName("新しいファイル");	//ファイル名
		nationModel.setDescription("");		//説明文
		return create(nationModel);
	}

	//ファイルを生成する
	@Override
	public NationModel create(NationModel model) {
		// An existing file is not recreated, but saveData below still overwrites its contents with
		// the model.
		if(!Files.exists(filePath))
		{
			try {
				Files.createFile(filePath);
			} catch (AccessDeniedException e) {
				e.printStackTrace();
				String message = fileName+"へのアクセス権限がありません";
				ResourceManager.getInstance().setError("ファイルの生成に失敗", filePath.toString(),
						message, "フォルダのアクセス権限を変更してください");
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		// On success saveData has already cached the model, so a loadData on the same path returns
		// this same object.
		if(saveData(model))
			return model;
		else return null;
	}

	//ファイルの中身を読み取る
	@Override
	public NationModel loadData() {
		NationModel model;
		//ファイルから読み取ったキャッシュがあるか
		model = (NationModel)ResourceManager.getInstance().getFileModel(filePath.toString());
		if(model != null)
		{
			return model;
		}

		//キャッシュがなければ、中身を読み取る
		try {
			// The file is parsed only when the cache has no entry.
			model = new XmlResourceManager<NationModel>(
						NationModel.class, filePath.toString())
							.load();
		} catch (Exception e) {
			e.printStackTrace();
			// The failure is classified by searching the text of the cause's toString() for class
			// names and localized system messages.
			if(e.getCause() != null)
			{
				if(e.getCause().toString().contains("java.io.FileNotFoundException"))
				{
					// A FileNotFoundException whose text is not the "not found" message is treated
					// as a permissions problem.
					if(e.getCause().toString().contains("指定されたファイルが見つかりません"))
					{
						String message = fileName+"が見つかりません";
						String detail = fileName+"ツリービューから削除してください";
						ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(),
								message, detail);
						System.err.println("指定されたファイルが見つかりません");
						}
					else {
						String message = fileName+"へのアクセス権限がありません";
						String detail = fileName+"が読み込めるようにアクセス権限を変更してください";
						ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(),
								message, detail);
						System.err.println("指定されたフィアルへのアクセス権がありません");
						}
					}
				else if(e.getCause().toString().contains("org.xml.sax.SAXParseException"))
				{
					// A SAX parse error is reported as an encoding problem when its text mentions
					// invalid XML characters, and otherwise as a corrupt file.
					if(e.getCause().toString().contains("無効なXML文字"))
					{
						String message = fileName+"のエンコードが違います";
						ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(),
								message, "のエンコードをUTF-8 BOM無しに変更してください");
						System.err.println("ファイルのエンコードがUTF-8 BOM無しになっていません");
					}
					else {
						String message = fileName+"が、壊れています";
						ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(),
								message, "ツリービューから削除してください");
						System.err.println("ファイルが壊れています");
						}

					}
				else if(e.getCause().toString().contains("別のプロセスがファイルの一部をロックしています")){
						String message = fileName+"を、別のプロセスがロックしています";
						String detail = fileName+"のロックを解除してください";
						ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(),
							message, detail);
						System.err.println("別のプロセスがファイルをロックしています");
					}
				else if(e.getCause().toString().contains("com.sun.org.apache.xerces.internal.impl.io.MalformedByteSequenceException")){
					String message = fileName+"のエンコードが違います";
					String detail = fileName+"のエンコードをUTF-8 BOM無しに変更してください";
					ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(),
							message, detail);
					System.err.println("ファイルのエンコードがUTF-8 BOM無しになっていません");
				}
			}
			else if(e.getMessage().toString().contains("予期しない要素"))
			{
				// Without a cause, the text "unexpected element" in the message means the XML does
				// not match NationModel.
				String message = filePath.toString()+"が、NationModel.classのスキーマになっていません";
				ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(),
						message, "バグなので、開発者にエラーメッセージを送付してください");
				System.err.println(filePath.toString()+"が、SceneDAOの処理でSceneModel.classのスキーマになっていません");
			}
			else {
				String message = fileName+"が、壊れています";
				ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(),
						message, "ツリービューから削除してください");
				System.err.println("理由不明");
				}
			// Every failure returns null. A cause that matches none of the texts arrives here with
			// no error recorded.
			return null;
		}
		//キャッシュを保存する
		ResourceManager.getInstance().setFileModel(filePath.toString(), model);
		// The model is cached only after a successful parse, so a failed load leaves no entry
		// behind.
		return model;
	}
	
	//ファイルに書き込む
	@Override
	public boolean saveData(NationModel model) {

		try {
			new XmlResourceManager<NationModel>(
					NationModel.class, filePath.toString())
						.save(model);
		}catch (FileNotFoundException e) {
			e.printStackTrace();
			// As in loadData, the message text decides between a missing file and denied access.
			if(e.getMessage().toString().contains("指定されたファイルが見つかりません")) {
				String message = fileName+"が見つかりません";
				String detail = fileName+"ツリービューから削除してください";
				ResourceManager.getInstance().setError("ファイルの書き込みに失敗", filePath.toString(),
						message, detail);
				System.err.println("指定されたファイルが見つかりません");
				}
			else {
				String message = fileName+"へのアクセス権限がありません";
				String detail = fileName+"へ書き込めるようにアクセス権限を変更してください";
				ResourceManager.getInstance().setError("ファイルの書き込みに失敗", filePath.toString(),
						message, detail);
				System.err.println("指定されたフィアルへのアクセス権がありません");
				}
			return false;
		}catch (Exception e) {
			// Other exceptions are only printed, and no error is recorded.
			e.printStackTrace();
			return false;
		}
		
		//キャッシュを保存する
		ResourceManager.getInstance().setFileModel(filePath.toString(), model);
		// The cache is updated only after the write succeeds, so loadData will then return this
		// object without reading the file.
		return true;
	}
	
	//ファイルを削除する
	@Override
	public boolean delete() {
		try {
			//ファイルを削除する
			Files.delete(filePath);
			return true;
		} catch (IOException e) {
			String message = fileName+"の削除に失敗しました";
			String detail = fileName+"へのアクセス権限を変更してください";
			ResourceManager.getInstance().setError("ファイルの削除に失敗", filePath.toString(),
					message, detail);
			e.printStackTrace();
			return false;
		}
	}
}
