/*
 * Reads, writes, creates and deletes one era file: an EraModel stored as XML at a path fixed when
 * the object is built. Loads and saves both go through ResourceManager's model cache, keyed by the
 * path string. loadData returns a cached model before touching disk, and both saveData and a
 * successful load register the model there. create makes the empty file if needed and then saves
 * into it, so saveData is the only write path. Failures are reported through
 * ResourceManager.setError with a problem and a suggested remedy, while callers see null or false.
 */
package co.weldebex.dao.series.era;

import co.weldebex.dao.DAO;
import co.weldebex.fantasia.ResourceManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.AccessDeniedException;
import java.nio.file.Files;
import java.nio.file.Path;

import utility.Utility;
import utility.XmlResourceManager;

public class EraDAO implements DAO<EraModel>{

	// インスタンス変数
	private Path filePath = null;
	/**
	 * Kept apart from filePath so that error texts show just the name, while the path locates the
	 * file.
	 */
	private String fileName = null;

	/**
	 * コンストラクタ：ファイル名からパスを求める
	 */
	public EraDAO( String fileName ) {
		this.fileName = fileName;
		this.filePath = Utility.getPath( fileName );
	}

	/**
	 * コンストラクタ：シリーズのeraフォルダ内のパスを求める
	 */
	public EraDAO( String seriesName, String fileName ) {
		this.fileName = fileName;
		String strAcsessPath = Utility.getSeriesPath( seriesName ).toString();
		// Builds the path as the series folder, then an era subfolder, then the file name.
		this.filePath = Utility.getPath( strAcsessPath, "era", fileName );
	}

	@Override
	public boolean existsFile() {
		return ( Files.exists( this.filePath ) ) ? true : false;
	}

	/**
	 * ${fileName}を作成する
	 * @return EraModel
	 */
	@Override
	public EraModel create() {

		EraModel model = new EraModel();
		// A fresh era gets a placeholder display name and an empty description; every other field
		// keeps the EraModel default.
		model.setTextName( "新しいファイル" );
		model.setDescription( "" );
		return create( model );
	}


	@Override
	public EraModel create( EraModel model ) {

		// ${filename}がもし存在しなければ、ファイルを作成する
		if ( Files.exists( this.filePath ) == false ) {
			try {
				// This only creates an empty file; its content comes from saveData below, so a
				// failed save can leave an empty file behind.
				Files.createFile( this.filePath );
			} catch ( AccessDeniedException e ) {
				e.printStackTrace();
				String strProblem = this.fileName + "へのアクセス権限がありません";
				ResourceManager.getInstance().setError(
						"ファイルの生成に失敗", filePath.toString(), strProblem , "フォルダのアクセス権限を変更してください" );
				// Only the access-denied case records an error for the user; other IO failures
				// just print the trace and return null.
				return null;
			} catch ( IOException e ) {
				e.printStackTrace();
				return null;
			}
		}

		// データを保存する
		if ( this.saveData( model ) ) {
			return model;
		} else {
			return null;
		}
	}

	/**
	 *  ${fileName}を読み込む
	 * @return EraModel
	 */
	@Override
	public EraModel loadData() {

		EraModel model = null;

		// A model already registered for this path is returned without rereading the file.
		Object fileObjectModel = ResourceManager.getInstance().getFileModel( this.filePath.toString() );
		if ( fileObjectModel != null ) {
			return (EraModel) fileObjectModel;
		}

		try {
			model = new XmlResourceManager<EraModel>( EraModel.class, this.filePath.toString() ).load();

		} catch ( Exception e ) {

			e.printStackTrace();

			// Errors are classified by searching the text of the cause, or of the message, for
			// exception class names and localized message fragments. A cause that matches none of
			// the branches below records no error and still returns null.
			if ( e.getCause() != null ) {

				// FileNotFoundException
				if ( e.getCause().toString().contains( "java.io.FileNotFoundException" ) ) {

					// FileNotFoundException：指定されたファイルが見つかりません
					if ( e.getCause().toString().contains( "指定されたファイルが見つかりません" ) ) {
						String strProblem = this.fileName + "が見つかりません";
						String strSolution = this.fileName + "ツリービューから削除してください";
						ResourceManager.getInstance().setError(
								"ファイルの読み込みに失敗", filePath.toString(), strProblem , strSolution );
						System.err.println( "指定されたファイルが見つかりません" );

					// FileNotFoundException：指定されたフィアルへのアクセス権がありません ( アクセス権だけが問題ではなく、他のエラーも含まれる. )
					} else {
						String strProblem = this.fileName + "へのアクセス権限がありません";
						String strSolution = this.fileName + "が読み込めるようにアクセス権限を変更してください";
						ResourceManager.getInstance().setError(
								"ファイルの読み込みに失敗", filePath.toString(), strProblem , strSolution );
						System.err.println( "指定されたフィアルへのアクセス権がありません" );
					}

				// SAXParseException：ファイル呼び出しエラー
				} else if ( e.getCause().toString().contains( "org.xml.sax.SAXParseException" ) ) {

					// SAXParseException：無効なXML文字
					if ( e.getCause().toString().contains( "無効なXML文字" ) ) {
						String strProblem = this.fileName + "のエンコードが違います";
						ResourceManager.getInstance().setError(
								"ファイルの読み込みに失敗", filePath.toString(), strProblem , this.fileName + "のエンコードをUTF-8 BOM無しに変更してください" );
						System.err.println( "ファイルのエンコードがUTF-8 BOM無しになっていません" );

					// SAXParseException：ファイル破損
					} else {
						String strProblem = this.fileName + "が、壊れています";
						ResourceManager.getInstance().setError(
								"ファイルの読み込みに失敗", filePath.toString(), strProblem ,  "ツリービューから削除してください" );
						System.err.println( "ファイルが壊れています" );
					}

				// 別のプロセスがファイルをロックしている場合
				} else if ( e.getCause().toString().contains( "別のプロセスがファイルの一部をロックしています" ) ) {
					String strProblem = this.fileName + "を、別のプロセスがロックしています";
					String strSolution =  this.fileName + "のロックを解除してください";
					ResourceManager.getInstance().setError(
							"ファイルの読み込みに失敗", filePath.toString(), strProblem , strSolution );
					System.err.println( "別のプロセスがファイルをロックしています" );

				// MalformedByteSequenceException：エンコード不正
				} else if ( e.getCause().toString().contains( "com.sun.org.apache.xerces.internal.impl.io.MalformedByteSequenceException" ) ) {
					String strProblem = this.fileName + "のエンコードが違います";
					String strSolution = this.fileName + "のエンコードをUTF-8 BOM無しに変更してください";
					ResourceManager.getInstance().setError(
							"ファイルの読み込みに失敗", filePath.toString(), strProblem , strSolution );
					System.err.println( "ファイルのエンコードがUTF-8 BOM無しになっていません" );
				}

			} else if ( e.getMessage().toString().contains( "予期しない要素" ) ) {
				String strProblem = this.filePath.toString() + "が、EraModel.classのスキーマになっていません";
				ResourceManager.getInstance().setError(
						"ファイルの読み込みに失敗", filePath.toString(), strProblem, "バグなので、開発者にエラーメッセージを送付してください" );
				System.err.println( filePath.toString() + "が、EraDAOの処理でEraModel.classのスキーマになっていません" );

			} else {
				String strProblem = this.fileName + "が、壊れています";
				ResourceManager.getInstance().setError(
						"ファイルの読み込みに失敗", filePath.toString(), strProblem , "ツリービューから削除してください" );
				System.err.println( "理由不明" );
			}
			// Every failure path ends here, so nothing is cached and the next call reads the file
			// again.
			return null;
		}

		// 戻す前に登録
		ResourceManager.getInstance().setFileModel( this.filePath.toString(), model );

		return model;
	}

	@Override
	public boolean saveData( EraModel model ) {

		try {
			XmlResourceManager<EraModel> xmlManager = new XmlResourceManager<EraModel>(
					EraModel.class, this.filePath.toString() );
			// Saving rewrites the whole file from the model. The FileNotFoundException branch
			// below tells a missing file from an access problem by message text alone.
			xmlManager.save( model );
		} catch ( FileNotFoundException e )  {
			e.printStackTrace();

			// java.io.FileNotFoundException：指定されたファイルが見つかりません
			if ( e.getMessage().toString().contains( "指定されたファイルが見つかりません" ) ) {
				String strProblem = this.fileName + "が見つかりません";
				String strSolution = this.fileName + "ツリービューから削除してください";
				ResourceManager.getInstance().setError(
						"ファイルの書き込みに失敗", filePath.toString(), strProblem , strSolution );
				System.err.println( "指定されたファイルが見つかりません" );

			// java.io.FileNotFoundException：指定されたファイルへのアクセス権がありません
			} else {
				String strProblem = this.fileName + "へのアクセス権限がありません";
				String strSolution = this.fileName + "へ書き込めるようにアクセス権限を変更してください";
				ResourceManager.getInstance().setError(
						"ファイルの書き込みに失敗", filePath.toString(), strProblem , strSolution );
				System.err.println( "指定されたフィアルへのアクセス権がありません" );
			}

			return false;

		} catch ( Exception e ) {
			// Any other exception prints the trace and returns false without recording an error.
			e.printStackTrace();

			return false;
		}

		// 戻す前に登録
		ResourceManager.getInstance().setFileModel( this.filePath.toString(), model );

		// The saved model has just been registered in the cache, so a later loadData on this path
		// returns it without reading the file.
		return true;
	}


	/**
	 * ${filename}を削除する
	 * @return boolean
	 */
	@Override
	public boolean delete() {
		try {
			// Files.delete throws when the file is missing, so deleting an absent file is reported
			// as a failure rather than ignored.
			Files.delete( this.filePath );
			return true;
		} catch ( IOException e ) {
			String strProblem = this.fileName + "の削除に失敗しました";
			String strSolution = this.fileName + "へのアクセス権限を変更してください";
			ResourceManager.getInstance().setError(
					"ファイルの削除に失敗", filePath.toString(), strProblem , strSolution );
			e.printStackTrace();
			return false;
		}
	}

}
