/*
 * Binds one holiday XML file on disk to HolidayModel objects and creates, loads, saves and deletes
 * that file. Every read and write goes through XmlResourceManager, and the result is kept in the
 * shared ResourceManager cache under the file path string. A second DAO on the same path therefore
 * gets the cached object instead of reading the file again. Failures never throw. They are
 * printed, sometimes recorded as a user-facing error through ResourceManager.setError, and then
 * signalled by a null or false return. create makes the file if it is absent and then saves into
 * it, so saveData alone works only once the file exists or can be opened.
 */
package co.weldebex.dao.series.holiday;

import co.weldebex.dao.DAO;
import co.weldebex.fantasia.ResourceManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.AccessDeniedException;
import java.nio.file.Files;
import java.nio.file.Path;

import utility.Utility;
import utility.XmlResourceManager;

public class HolidayDAO implements DAO<HolidayModel>
{
    /**
     * ファイルのパス
     */
	private Path filePath;

    /**
     * ファイル名
     */
	private String fileName;
    
    /**
     * コンストラクタ
     * @param fileName ファイル名
     */
    public HolidayDAO(String fileName)
    {
    	//ファイル名
    	this.fileName = fileName;

        // ファイルのパス
        this.filePath = Utility.getPath(fileName);
    }

    /**
     * コンストラクタ
     * @param seriesName シリーズ名
     * @param fileName ファイル名
     */
    public HolidayDAO(String seriesName,String fileName)
    {
    	//ファイル名
    	this.fileName = fileName;
    	
        // ファイルのパス
        String seriesPath = Utility.getSeriesPath(seriesName).toString();
        // The path is the series folder, then a fixed "holiday" subfolder, then the file name. For
        // series "S" and file "h.xml", that gives S's series path followed by holiday/h.xml.
        this.filePath = Utility.getPath(seriesPath,"holiday",fileName);
    }
    
    /**
     * ファイルの存在確認
     * @return 存在確認の結果
     */
	@Override
    public boolean existsFile()
    {
        return Files.exists(filePath);
    }
    
    /**
     * ファイルの生成（モデル生成）
     */
	@Override
    public HolidayModel create()
    {
    	// The default model gets the title meaning "new file" and an empty description. Its other
    	// fields keep HolidayModel's empty defaults.
    	HolidayModel model = new HolidayModel();
        model.setTextName("新しいファイル");
        model.setDescription("");
        return create(model);
    }
    
    /**
     * ファイルの生成
     * @param model ファイルモデル
     */
	@Override
    public HolidayModel create(HolidayModel model)
    {
        // ファイルが存在しない場合のみ、「ファイル」を新規作成
        if (!Files.exists(filePath)) {
            // An existing file is not recreated; it falls through to saveData and is overwritten
            // with the given model.
            try {
                // 空ファイルが生成されるのみで、他の処理は発生していない
                Files.createFile(filePath);
            }
            catch(AccessDeniedException exp){
                exp.printStackTrace();

                String message = fileName + "へのアクセス権限がありません";
                ResourceManager.getInstance().setError("ファイルの生成に失敗",filePath.toString(),message,"フォルダのアクセス権限を変更してください");

                // Only a permission failure records a user-visible error; the null return tells
                // the caller nothing was created.
                return null;
            }
            catch(IOException exp)
            {
                exp.printStackTrace();

                // Other I/O failures, such as a missing parent folder, are only printed; no error
                // is recorded before null is returned.
                return null;
            }
        }

        // saveData writes the model and also puts it into the cache, so a following loadData
        // returns this same object.
        if (saveData(model)) {
            return model;
        }
        return null;
    }
    
    /**
     * データの読み込み
     * @return 読み込んだデータ。読み込みに失敗した場合、null
     */
	@Override
    public HolidayModel loadData()
    {
        // キャッシュ済の場合、キャッシュを返す。
        // これにより、同じファイルに対して複数の読み込みインスタンスは発生しない。
		HolidayModel cacheModel = (HolidayModel)ResourceManager.getInstance().getFileModel(filePath.toString());
        // A cache hit returns the stored object without touching the disk. Changes the file gets
        // from outside the program after the first load are not seen.
        if (cacheModel != null)
            return cacheModel;

        // 未キャッシュの場合、読み込みを実行する。
        XmlResourceManager<HolidayModel> xmlrm;
        HolidayModel result;
        try {
            // テキストの読み込みに失敗する可能性あり
            xmlrm = new XmlResourceManager<>(HolidayModel.class,filePath.toString());
            // Any exception from building the manager or from loading lands in the single catch
            // below and is sorted by its text.
            result = xmlrm.load();
        }
        catch(Exception e) {
            e.printStackTrace();

            // 例外パターン1: ファイルが存在しない場合
            if (e.getCause() != null) {
                // Sorting is done on the cause's toString, which includes the exception class name
                // and its message. The localized message text therefore decides the branch.
                if (e.getCause().toString().contains("java.io.FileNotFoundException")) {
                    // A FileNotFoundException whose text lacks the "file not found" phrase is
                    // treated as a permission problem.
                    if(e.getCause().toString().contains("指定されたファイルが見つかりません")){
                        String message = fileName + "が見つかりません";
                        String hint = fileName + "ツリービューから削除してください";
                        ResourceManager.getInstance().setError("ファイルの読み込みに失敗",filePath.toString(),message,hint);

                        System.err.println("指定されたファイルが見つかりません");
                    }
                    else{
                        String message = fileName + "へのアクセス権限がありません";
                        String hint = fileName + "が読み込めるようにアクセス権限を変更してください";
                        ResourceManager.getInstance().setError("ファイルの読み込みに失敗",filePath.toString(),message,hint);

                        System.err.println("指定されたフィアルへのアクセス権がありません");
                    }
                }
                // 例外パターン2: エンコードがUTF-8 BOM無しでない場合、またはファイルが壊れている場合
                else if (e.getCause().toString().contains("org.xml.sax.SAXParseException")) {
                    if(e.getCause().toString().contains("無効なXML文字")){
                        String message = fileName + "のエンコードが違います";
                        String hint = fileName + "のエンコードをUTF-8 BOM無しに変更してください";
                        ResourceManager.getInstance().setError("ファイルの読み込みに失敗",filePath.toString(),message,hint);

                        System.err.println("ファイルのエンコードがUTF-8 BOM無しになっていません");
                    }
                    else{
                        String message = fileName + "が、壊れています";
                        ResourceManager.getInstance().setError("ファイルの読み込みに失敗",filePath.toString(),message,"ツリービューから削除してください");

                        System.err.println("ファイルが壊れています");
                    }

                }
                // 例外パターン3: 読み込みファイルを他のプロセスがロックしている場合
                else if (e.getCause().toString().contains("別のプロセスがファイルの一部をロックしています")) {
                    String message = fileName + "を、別のプロセスがロックしています";
                    String hint = fileName + "のロックを解除してください";
                    ResourceManager.getInstance().setError("ファイルの読み込みに失敗",filePath.toString(),message,hint);

                    System.err.println("別のプロセスがファイルをロックしています");
                }
                // BOMエラー
                else if (e.getCause().toString().contains("com.sun.org.apache.xerces.internal.impl.io.MalformedByteSequenceException")) {
                    String message = fileName + "のエンコードが違います";
                    String hint = fileName + "のエンコードをUTF-8 BOM無しに変更してください";
                    ResourceManager.getInstance().setError("ファイルの読み込みに失敗",filePath.toString(),message,hint);

                    System.err.println("ファイルのエンコードがUTF-8 BOM無しになっていません");
                }
            }
            else if (e.getMessage().toString().contains("予期しない要素")) {

                String message = filePath.toString() + "が、HolidayModel.classのスキーマになっていません";
                ResourceManager.getInstance().setError("ファイルの読み込みに失敗",filePath.toString(),message,"バグなので、開発者にエラーメッセージを送付してください");

                System.err.println(filePath.toString() + "が、SceneDAOの処理でSceneModel.classのスキーマになっていません");
            }
            else {
                String message = fileName + "が、壊れています";
                ResourceManager.getInstance().setError("ファイルの読み込みに失敗",filePath.toString(),message,"ツリービューから削除してください");

                System.err.println("理由不明");
            }
            // Every failure path returns null without caching anything. A cause that matches none
            // of the patterns records no error but still ends here.
            return null;
        }

        // 読み込みに成功時、キャッシュ済データを追加する。
        ResourceManager.getInstance().setFileModel(filePath.toString(), result);

        // After a successful read the result is cached. Every later loadData for this path, from
        // any DAO, returns this exact instance.
        return result;
    }
    
    /**
     * データの保存
     */
	@Override
    public boolean saveData(HolidayModel model)
    {
    	// 保存する
        XmlResourceManager<HolidayModel> xmlrm;
        try
        {
            xmlrm = new XmlResourceManager<>(HolidayModel.class,filePath.toString());
            // save writes the whole model and replaces the file's previous content.
            xmlrm.save(model);
        }
        catch(FileNotFoundException e) {
            // Only FileNotFoundException is sorted by message and recorded as an error; the "not
            // found" phrase selects the missing-file text, anything else the permission text.
            e.printStackTrace();

            // 例外パターン1: ファイルが存在しない場合
            if(e.getMessage().toString().contains("指定されたファイルが見つかりません")){
                String message = fileName + "が見つかりません";
                String hint = fileName + "ツリービューから削除してください";
                ResourceManager.getInstance().setError("ファイルの書き込みに失敗",filePath.toString(),message,hint);

                System.err.println("指定されたファイルが見つかりません");
            }
            else{
                String message = fileName + "へのアクセス権限がありません";
                String hint = fileName + "へ書き込めるようにアクセス権限を変更してください";
                ResourceManager.getInstance().setError("ファイルの書き込みに失敗",filePath.toString(),message,hint);

                System.err.println("指定されたフィアルへのアクセス権がありません");
            }

            return false;
        }
        catch (Exception exp)
        {
            exp.printStackTrace();

            // Other save failures are only printed; the cache keeps its previous model because the
            // update below is skipped.
            return false;
        }

        // 保存成功
        // キャッシュのファイルモデルに対する最新化
        ResourceManager.getInstance().setFileModel(filePath.toString(), model);

        // The cache now holds the saved model, so in-memory readers and the file agree.
        return true;
    }

    /**
     * ファイル削除
     */
    @Override
    public boolean delete()
    {
        try {
            // Files.delete throws NoSuchFileException, an IOException, when the file is already
            // gone, so a missing file is reported as a failed delete.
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
