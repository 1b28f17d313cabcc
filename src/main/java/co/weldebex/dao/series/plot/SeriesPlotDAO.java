/*
 * Creates, loads, saves and deletes one SeriesPlotModel XML file at a path fixed when the DAO is
 * built. Loads and saves go through XmlResourceManager and share a cache in the ResourceManager
 * singleton, keyed by the path string: loadData checks it before reading and fills it after, and
 * saveData refreshes it. Failures are not thrown. They are printed, often recorded through
 * ResourceManager.setError as a headline, path, message and remedy, and signalled by a null or
 * false return.
 */
package co.weldebex.dao.series.plot;

import co.weldebex.dao.DAO;
import co.weldebex.fantasia.ResourceManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.AccessDeniedException;
import java.nio.file.Files;
import java.nio.file.Path;

import utility.Utility;
import utility.XmlResourceManager;

public class SeriesPlotDAO implements DAO<SeriesPlotModel> {

	/** ファイルのパス */
	private Path filePath;
	
	private String fileName;
	
	/**
	 * ファイル名を指定してDAOを作成
	 * @param fileName
	 */
	public SeriesPlotDAO(String fileName){
		this.fileName = fileName;
		this.filePath = Utility.getPath(fileName);
	}
	
	/**
	 * ロードやセーブに使用するDAOを作成
	 * @param seriesName
	 * @param fileName
	 */
	public SeriesPlotDAO(String seriesName, String fileName){
		this.fileName = fileName;
		String rootPath = Utility.getSeriesPath(seriesName).toString();
		// For series "A" and file "p.xml" the path is the series root of "A" followed by
		// seriesplot/p.xml; fileName itself is used only in the error messages.
		this.filePath = Utility.getPath(rootPath, "seriesplot", fileName);
	}

	@Override
	public boolean existsFile() {
		return Files.exists(filePath);
	}

	@Override
	public SeriesPlotModel create() {
		SeriesPlotModel fileModel = new SeriesPlotModel();
		// A fresh file gets this title and an empty description; every other field keeps the
		// model's empty-string default.
		fileModel.setTextName("新しいファイル");
		fileModel.setDescription("");
		fileModel = this.create(fileModel);
		return fileModel;
	}

	@Override
	public SeriesPlotModel create(SeriesPlotModel fileModel) {
		// ファイルを作成
		if (!Files.exists(filePath)) {
			try {
				Files.createFile(filePath);
			} catch (AccessDeniedException e) {
				// AccessDeniedException is a subclass of IOException, so this catch has to stay
				// before the general one or the code no longer compiles.
				e.printStackTrace();
				String headWord = "ファイルの生成に失敗";
				String message = fileName + "へのアクセス権限がありません";
				String dealWith = "フォルダのアクセス権限を変更してください";
				ResourceManager.getInstance().setError(headWord, filePath.toString(), message, dealWith);
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		
		// A failed save returns null even though the empty file may already have been created
		// above.
		boolean isSave = this.saveData(fileModel);
		if (isSave) {
			return fileModel;
		}
		return null;
	}

	@Override
	public SeriesPlotModel loadData() {
		// A model cached under this path string is returned without reading the file.
		SeriesPlotModel fileModel = (SeriesPlotModel) ResourceManager.getInstance().getFileModel(filePath.toString());
		if (fileModel != null) {
			return fileModel;
		}
		
		XmlResourceManager<SeriesPlotModel> loader = null;
		try{
			loader = new XmlResourceManager<SeriesPlotModel>(SeriesPlotModel.class, filePath.toString());
			fileModel = loader.load();
		}catch(Exception e){
			e.printStackTrace();
			String headWord, message, dealWith;
			// The failure is classified by searching the cause's toString, which holds its class
			// name and message. Branches are tried in order and the first match wins; a cause
			// matching none of them records no error, yet null is still returned. The message
			// checks look for fixed Japanese texts, so they only match when exception messages are
			// in that language.
			if (e.getCause() != null) {
				if (e.getCause().toString().contains("java.io.FileNotFoundException")){
					if (e.getCause().toString().contains("指定されたファイルが見つかりません")) {
						/** ファイルが見つからない */
						headWord = "ファイルの読み込みに失敗";
						message = fileName + "が見つかりません";
						dealWith = fileName + "ツリービューから削除してください";
						ResourceManager.getInstance().setError(headWord, filePath.toString(), message, dealWith);
						System.err.println("指定されたファイルが見つかりません");
					}else{
						/** ファイルへのアクセス権がない */
						headWord = "ファイルの読み込みに失敗";
						message = fileName + "へのアクセス権限がありません";
						dealWith = fileName + "が読み込めるようにアクセス権限を変更してください";
						ResourceManager.getInstance().setError(headWord, filePath.toString(), message, dealWith);
						System.err.println("指定されたフィアルへのアクセス権がありません");
					}
				}else if (e.getCause().toString().contains("org.xml.sax.SAXParseException")) {
					if (e.getCause().toString().contains("無効なXML文字")) {
						headWord = "ファイルの読み込みに失敗";
						message = fileName + "のエンコードが違います";
						dealWith = fileName + "のエンコードをUTF-8 BOM無しに変更してください";
						ResourceManager.getInstance().setError(headWord, filePath.toString(), message, dealWith);
						System.err.println("ファイルのエンコードがUTF-8 BOM無しになっていません");
					}else{
						/** ファイルが壊れている */
						headWord = "ファイルの読み込みに失敗";
						message = fileName + "が、壊れています";
						dealWith = "ツリービューから削除してください";
						ResourceManager.getInstance().setError(headWord, filePath.toString(), message, dealWith);
						System.err.println("ファイルが壊れています");
					}					
				}else if (e.getCause().toString().contains("別のプロセスがファイルの一部をロックしています")){
					/** 他プロセスがロックをしている */
					headWord = "ファイルの読み込みに失敗";
					message = fileName + "を、別のプロセスがロックしています";
					dealWith = fileName + "のロックを解除してください";
					ResourceManager.getInstance().setError(headWord, filePath.toString(), message, dealWith);
					System.err.println("別のプロセスがファイルをロックしています");
				}else if (e.getCause().toString().contains("com.sun.org.apache.xerces.internal.impl.io.MalformedByteSequenceException")){
					/** エンコードが違う場合に出る */
					headWord = "ファイルの読み込みに失敗";
					message = fileName + "のエンコードが違います";
					dealWith = fileName + "のエンコードをUTF-8 BOM無しに変更してください";
					ResourceManager.getInstance().setError(headWord, filePath.toString(), message, dealWith);
					System.err.println("ファイルのエンコードがUTF-8 BOM無しになっていません");
				}
			}else{
				/** スキーマが違う場合に出る */
				if (e.getMessage().toString().contains("予期しない要素")){
					headWord = "ファイルの読み込みに失敗";
					message = this.filePath.toString() + "が、MainPlotModel.classのスキーマになっていません";
					dealWith = "バグなので、開発者にエラーメッセージを送付してください";
					ResourceManager.getInstance().setError(headWord, filePath.toString(), message, dealWith);
					System.err.println(this.filePath.toString() + "が、SceneDAOの処理でSceneModel.classのスキーマになっていません");
				}else{
					/** その他のエラー */
					headWord = "ファイルの読み込みに失敗";
					message = fileName + "が、壊れています";
					dealWith = "ツリービューから削除してください";
					ResourceManager.getInstance().setError(headWord, filePath.toString(), message, dealWith);
					System.err.println("理由不明");
				}
			}
			return null;
		}
		// Only a successful load is cached, so after any failure the next call tries the file
		// again.
		ResourceManager.getInstance().setFileModel(filePath.toString(), fileModel);
		return fileModel;
	}

	@Override
	public boolean saveData(SeriesPlotModel fileModel) {
		XmlResourceManager<SeriesPlotModel> saver = null;
		try{
			saver = new XmlResourceManager<SeriesPlotModel>(SeriesPlotModel.class, filePath.toString());
			saver.save(fileModel);
		}catch(FileNotFoundException e){
			e.printStackTrace();
			String headWord, message, dealWith;
			// FileNotFoundException must stay caught before Exception. It is split by its message
			// text: the not-found text means a missing file, and any other text is reported as
			// missing write permission.
			if (e.getMessage().toString().contains("指定されたファイルが見つかりません")) {
				headWord = "ファイルの書き込みに失敗";
				message = fileName + "が見つかりません";
				dealWith = fileName + "ツリービューから削除してください";
				ResourceManager.getInstance().setError(headWord, filePath.toString(), message, dealWith);
				System.err.println("指定されたファイルが見つかりません");
			}else{
				headWord = "ファイルの書き込みに失敗";
				message = fileName + "へのアクセス権限がありません";
				dealWith = fileName + "へ書き込めるようにアクセス権限を変更してください";
				ResourceManager.getInstance().setError(headWord, filePath.toString(), message, dealWith);
				System.err.println("指定されたフィアルへのアクセス権がありません");
			}
			return false;
		}catch(Exception e){
			// Any other failure returns false and records no error for the user.
			e.printStackTrace();
			return false;
		}
		
		// The written model replaces the cache entry, so a later loadData for this path returns it
		// without rereading the file.
		ResourceManager.getInstance().setFileModel(filePath.toString(), fileModel);
		return true;
	}

	@Override
	public boolean delete() {
		try {
			// For a missing file Files.delete throws NoSuchFileException, an IOException, so that
			// case is also reported as a failed delete.
			Files.delete(filePath);
		}catch (IOException e){
			String headWord = "ファイルの削除に失敗";
			String message = fileName + "の削除に失敗しました";
			String dealWith = fileName + "へのアクセス権限を変更してください";
			ResourceManager.getInstance().setError(headWord, filePath.toString(), message, dealWith);
			e.printStackTrace();
			return false;
		}
		
		return true;
	}

}
