/*
 * Creates, reads, writes and deletes one flag XML file, whose Path is fixed in the constructor.
 * Parsing and writing go through XmlResourceManager, and the ResourceManager singleton serves both
 * as a model cache keyed by the path string and as the sink for user-facing errors. loadData
 * checks that cache before parsing and stores the model only after a parse succeeds. saveData
 * writes the file and then refreshes the cache. create makes an empty file when none exists and
 * then saves into it, and each failure is reported and returned to the caller as null or false.
 */
package co.weldebex.dao.title.flag;

import co.weldebex.dao.DAO;
import co.weldebex.fantasia.ResourceManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.AccessDeniedException;
import java.nio.file.Files;
import java.nio.file.Path;

import utility.Utility;
import utility.XmlResourceManager;

public class FlagDAO implements DAO<FlagModel>{
	/**
	 * Set once in the constructor and used by every operation; its toString is also the cache key.
	 */
	private Path filePath;
	/**
	 * Used only to build error messages.
	 */
	private String fileName;

	public FlagDAO(String fileName){
		this.fileName = fileName;

		this.filePath = Utility.getPath(fileName);
	}

	public FlagDAO(String seriesName, String titleName, String fileName){
		this.fileName = fileName;

		// Titleが保管された本棚を読み出し
		String titlePath = Utility.getTitlePath(seriesName, titleName).toString();

		// A file opened through the title constructor sits in a "flag" folder under the title's
		// path, e.g. fileName "a.xml" resolves to <titlePath>/flag/a.xml.
		filePath = Utility.getPath(titlePath, "flag", fileName);

	}

	@Override
	public boolean existsFile(){
		return Files.exists(this.filePath);

	}

	@Override
	public FlagModel create(){
		FlagModel model = new FlagModel();
		// A new flag gets a default display name and an empty description, then follows the same
		// path as create(model).
		model.setTextName("新しいファイル");
		model.setDescription("");

		return create(model);
	}

	@Override
	public FlagModel create(FlagModel model){
		// ファイルが存在しない場合は新規でファイルを作成
		if(!Files.exists(this.filePath)){
			try{
				Files.createFile(this.filePath);

			}catch(AccessDeniedException e){
				e.printStackTrace();
				String errorMessage = this.fileName + "へのアクセス権限がありません";
				ResourceManager.getInstance().setError("ファイルの生成に失敗", this.filePath.toString(), errorMessage, "フォルダのアクセス権限を変更してください");

				return null;

			}catch(IOException e){
				e.printStackTrace();
				return null;

			}

		}

		// On success the model has also been put into the cache by saveData.
		if(this.saveData(model)){
			return model;

		}else{
			return null;

		}
	}

	@Override
	public FlagModel loadData(){
		// キャッシュ済みのモデルがあればそれを返す
		FlagModel model = (FlagModel)ResourceManager.getInstance().getFileModel(this.filePath.toString());
		if(model != null){
			return model;
		}

		try{
			// Modelファイルを読み込む
			XmlResourceManager<FlagModel> xmlResourceManager = new XmlResourceManager<>(FlagModel.class,  this.filePath.toString());

			model = xmlResourceManager.load();

		}catch(Exception e){
			// ログ出力
			e.printStackTrace();

			// Causes are told apart by substrings of their toString, giving four groups: missing
			// or unreadable file, XML parse errors, a locked file and a bad byte encoding. A cause
			// that matches none of them only prints its stack trace and gets no setError.
			if(e.getCause() != null){
				if(e.getCause().toString().contains("java.io.FileNotFoundException")){
					// モデルが見つからない場合

					if(e.getCause().toString().contains("指定されたファイルが見つかりません")){
						String errorMessage = this.fileName + "が見つかりません";
						String errorReaction = this.fileName +  "ツリービューから削除してください";
						ResourceManager.getInstance().setError("ファイルの読み込みに失敗", this.filePath.toString(), errorMessage, errorReaction);
						System.err.println("指定されたファイルが見つかりません");

					}else{
						// アクセス権限がない場合
						String errorMessage = this.fileName + "へのアクセス権限がありません";
						String errorReaction = this.fileName + "が読み込めるようにアクセス権限を変更してください";

						ResourceManager.getInstance().setError("ファイルの読み込みに失敗", this.filePath.toString(), errorMessage, errorReaction);
						System.err.println("指定されたフィアルへのアクセス権がありません");

					}

				}else if(e.getCause().toString().contains("org.xml.sax.SAXParseException")){
					// ファイルが壊れている場合
					if(e.getCause().toString().contains("無効なXML文字")){
						String errorMessage = this.fileName + "のエンコードが違います";
						ResourceManager.getInstance().setError("ファイルの読み込みに失敗", this.filePath.toString(), errorMessage, this.fileName + "のエンコードをUTF-8 BOM無しに変更してください");
						System.err.println("ファイルのエンコードがUTF-8 BOM無しになっていません");

					}else{
						String errorMessage = this.fileName + "が、壊れています";
						ResourceManager.getInstance().setError("ファイルの読み込みに失敗", this.filePath.toString(), errorMessage, "ツリービューから削除してください");
						System.err.println("ファイルが壊れています");

					}

				}else if(e.getCause().toString().contains("別のプロセスがファイルの一部をロックしています")){
					String errorMessage = this.fileName + "を、別のプロセスがロックしています";
					String errorReaction = this.fileName + "のロックを解除してください";
					ResourceManager.getInstance().setError("ファイルの読み込みに失敗", this.filePath.toString(), errorMessage, errorReaction);
					System.err.println("別のプロセスがファイルをロックしています");

				}else if(e.getCause().toString().contains("com.sun.org.apache.xerces.internal.impl.io.MalformedByteSequenceException")){
					String errorMessage = this.fileName + "のエンコードが違います";
					String errorReaction = this.fileName + "のエンコードをUTF-8 BOM無しに変更してください";
					ResourceManager.getInstance().setError("ファイルの読み込みに失敗", this.filePath.toString(), errorMessage, errorReaction);
					System.err.println("ファイルのエンコードがUTF-8 BOM無しになっていません");

				}

			}else{
				// Without a cause, a message about an unexpected element is taken to mean the XML
				// does not match the FlagModel schema.
				if(e.getMessage().toString().contains("予期しない要素")){
					String errorMessage = this.filePath.toString() + "が、FlagModel.classのスキーマになっていません";
					String errorReaction = "バグなので、開発者にエラーメッセージを送付してください";
					ResourceManager.getInstance().setError("ファイルの読み込みに失敗", this.filePath.toString(), errorMessage, errorReaction);
					System.err.println(this.filePath.toString() + "が、SceneDAOの処理でSceneModel.classのスキーマになっていません");

				}else{
					String errorMessage = this.fileName + "が、壊れています";
					ResourceManager.getInstance().setError("ファイルの読み込みに失敗", this.filePath.toString(), errorMessage, "ツリービューから削除してください");
					System.err.println("理由不明");

				}

			}

			// Nothing is cached on failure, so the next loadData call tries the file again.
			return null;

		}

		ResourceManager.getInstance().setFileModel(this.filePath.toString(), model);

		return model;

	}

	@Override
	public boolean saveData(FlagModel model){
			try{
				// Modelファイルに書き込む
				XmlResourceManager<FlagModel> xmlResourceManager = new XmlResourceManager<>(FlagModel.class,  this.filePath.toString());

				xmlResourceManager.save(model);

			}catch(FileNotFoundException e){
				e.printStackTrace();

				// Write failures of this type are split the same way as on load, but are reported
				// under a write-failure title.
				if(e.getMessage().toString().contains("指定されたファイルが見つかりません")){
					// モデルが見つからない場合
					String errorMessage = this.fileName + "が見つかりません";
					String errorReaction = this.fileName +  "ツリービューから削除してください";
					ResourceManager.getInstance().setError("ファイルの書き込みに失敗", this.filePath.toString(), errorMessage, errorReaction);
					System.err.println("指定されたファイルが見つかりません");

				}else{
					// アクセス権限がない場合
					String errorMessage = this.fileName + "へのアクセス権限がありません";
					String errorReaction = this.fileName + "へ書き込めるようにアクセス権限を変更してください";

					ResourceManager.getInstance().setError("ファイルの書き込みに失敗", this.filePath.toString(), errorMessage, errorReaction);
					System.err.println("指定されたフィアルへのアクセス権がありません");

				}

				return false;

			}catch(Exception e){
				// ログ出力
				e.printStackTrace();
				// Other exceptions return false after printing the stack trace, without calling
				// setError.
				return false;
			}

		// Refreshing the cache after the write lets a later loadData return this model without
		// parsing the file again.
		ResourceManager.getInstance().setFileModel(this.filePath.toString(), model);

		return true;

	}

	@Override
	public boolean delete(){
		try{
			// Files.delete throws when the file is missing or locked, and that case returns false
			// after calling setError.
			Files.delete(this.filePath);

			return true;

		}catch(IOException e){
			String errorMessage = this.fileName + "の削除に失敗しました";
			String errorReaction = this.fileName + "へのアクセス権限を変更してください";
			ResourceManager.getInstance().setError("ファイルの削除に失敗", this.filePath.toString(), errorMessage, errorReaction);

			e.printStackTrace();

			return false;

		}

	}

}
