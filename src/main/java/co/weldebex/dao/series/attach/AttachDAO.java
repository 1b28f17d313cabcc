/*
 * Reads and writes one series' attachment list as an XML file named manage.atch in that series'
 * attach folder, using the ResourceManager singleton as a cache keyed by the file's path string.
 * The constructor writes an empty model if no file exists yet. loadData returns a cached model
 * before touching the disk and caches what it reads, and saveData caches a model only after
 * writing it. Failures are not thrown: the methods print the stack trace, often record a title,
 * path, message and hint with ResourceManager, and return null or false.
 */
package co.weldebex.dao.series.attach;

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
 * 添付リストのデータアクセスを取り扱うDAOクラス
 */
public class AttachDAO implements DAO<AttachModel>{

    /** 添付リストのファイルパス */
    private Path filePath;

    /** 添付リストのファイル名 */
    private String fileName = "manage.atch";

    /**
     * コンストラクタ
     * @param seriesName シリーズの名前
     */
    public AttachDAO(String seriesName){

        // 添付ファイル保存先ディレクトリの場所
        String seriesPath = Utility.getSeriesPath(seriesName).toString();
        // Field initialisers run before the constructor body, so fileName already holds
        // manage.atch when the path is built here.
        this.filePath = Utility.getPath(seriesPath, "attach", fileName);

        // ファイルが存在しない場合、空のデータを作成します
        if(!Files.exists(this.filePath)){
            try{
                // saveData handles its own write failures and returns false, which is ignored
                // here; on success it also puts the empty model into the cache.
                this.saveData(new AttachModel());
            }catch(Exception e){
                e.printStackTrace();
            }
        }

    }

    /**
     * このオブジェクトが表すファイル又はディレクトリが存在するかどうかをチェックします<br>
     * @return true : 存在する、false : 存在しない<br>
     */
    @Override
    public boolean existsFile(){
        return Files.exists(this.filePath);
    }

    /**
     * 空の添付リストモデルでこのオブジェクトが表すファイルを作成します<br>
     * @return AttachModel 添付リストモデル<br>
     */
    @Override
    public AttachModel create() {
        // This always passes a new empty model, and create(model) saves whether or not the file
        // existed, so calling it replaces any existing list with an empty one.
        return this.create(new AttachModel());
    }


    /**
     * 指定したデータを使ってこのオブジェクトが表すファイルを作成します<br>
     * ファイルが存在しない場合は作成してから保存します<br>
     * @param model 添付リストモデル<br>
     * @return AttachModel 添付リストモデル<br>
     */
    @Override
    public AttachModel create(AttachModel model) {

        if(!Files.exists(this.filePath)){
            try {
                // createFile needs the parent folder to exist; if it does not, the
                // NoSuchFileException falls into the IOException branch, which prints it and
                // returns null without recording an error.
                Files.createFile(this.filePath);
            } catch (AccessDeniedException e) {
                e.printStackTrace();
                // 指定ファイルへのアクセス権がありません。
                String message = fileName + "へのアクセス権限がありません";
                // Only an access-denied failure records a user-facing error; this catch must stay
                // ahead of the IOException catch because AccessDeniedException is a subclass of
                // IOException.
                ResourceManager.getInstance().setError("ファイルの生成に失敗", this.filePath.toString(), message, "フォルダのアクセス権限を変更してください");
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        // On success the same instance that was passed in is returned, and saveData has made it
        // the cached model for this path.
        if(this.saveData(model)){
            return model;
        }else{
            return null;
        }
    }


    /**
     * このオブジェクトが表す添付リストモデルを読み込みます
     * @return data 添付リストモデル
     */
    @Override
    public AttachModel loadData(){

        // マネージャーに登録済みのデータを取得します
        AttachModel fileModel = (AttachModel) ResourceManager.getInstance().getFileModel(this.filePath.toString());

        // マネージャーにデータが存在した場合はそのまま返却します
        if(fileModel != null){
            // A cache hit skips the file entirely, so changes made to manage.atch on disk after it
            // was first cached are not seen here.
            return fileModel;
        }

        // ファイルの読み込み
        AttachModel model = null;
        try {
            model = (new XmlResourceManager<AttachModel>(AttachModel.class, this.filePath.toString())).load();
        } catch (Exception e) {

            e.printStackTrace();
            String title = null;
            String message = null;
            String hint = null;

            // 原因を持たない例外の場合
            if(e.getCause() == null){
                // Exceptions without a cause are sorted by their message: a message containing the
                // Japanese phrase for an unexpected element is reported as a schema mismatch, and
                // anything else as a broken file.
                if(e.getMessage().toString().contains("予期しない要素")){
                    message = this.filePath.toString() + "が、CityModel.classのスキーマになっていません";
                    title = "ファイルの読み込みに失敗";
                    ResourceManager.getInstance().setError(title, this.filePath.toString(), message, "バグなので、開発者にエラーメッセージを送付してください");
                    System.err.println(this.filePath.toString()+"が、SceneDAOの処理でSceneModel.classのスキーマになっていません");
                }else{
                    message = this.fileName + "が、壊れています";
                    title = "ファイルの読み込みに失敗";
                    ResourceManager.getInstance().setError(title, this.filePath.toString(), message, "ツリービューから削除してください");
                    System.err.println("理由不明");
                }
                return null;
            }


            // With a cause, the cause's toString is checked against four patterns in order, and
            // the first match decides the error shown; a cause matching none of them records no
            // error, though null is still returned.
            if(e.getCause().toString().contains("java.io.FileNotFoundException")){

                // 指定ファイルが見つかりません。
                if(e.getCause().toString().contains("指定されたファイルが見つかりません")){
                    message = this.fileName + "が見つかりません";
                    title = "ファイルの読み込みに失敗";
                    hint = this.fileName + "ツリービューから削除してください";
                    ResourceManager.getInstance().setError(title, this.filePath.toString(), message, hint);
                    System.err.println("指定されたファイルが見つかりません");

                // 指定ファイルへのアクセス権がありません。
                }else{
                    message = this.fileName + "へのアクセス権限がありません";
                    title = "ファイルの読み込みに失敗";
                    hint = this.fileName + "が読み込めるようにアクセス権限を変更してください";
                    ResourceManager.getInstance().setError(title, this.filePath.toString(), message, hint);
                    System.err.println("指定されたフィアルへのアクセス権がありません");
                }

            // xmlとして読み込めません。
            }else if(e.getCause().toString().contains("org.xml.sax.SAXParseException")){

                // エンコードが違います。
                if(e.getCause().toString().contains("無効なXML文字")){
                    message = this.fileName + "のエンコードが違います";
                    title = "ファイルの読み込みに失敗";
                    hint = this.fileName + "のエンコードをUTF-8 BOM無しに変更してください";
                    ResourceManager.getInstance().setError(title, this.filePath.toString(), message, hint);
                    System.err.println("ファイルのエンコードがUTF-8 BOM無しになっていません");

                // 壊れています。
                }else{
                    message = this.fileName + "が、壊れています";
                    title = "ファイルの読み込みに失敗";
                    hint = "ツリービューから削除してください";
                    ResourceManager.getInstance().setError(title, this.filePath.toString(), message, hint);
                    System.err.println("ファイルが壊れています");
                }

            // 他のプロセスがファイルをロックしています。
            }else if(e.getCause().toString().contains("別のプロセスがファイルの一部をロックしています")){
                message = this.fileName + "を、別のプロセスがロックしています";
                title = "ファイルの読み込みに失敗";
                hint = this.fileName + "のロックを解除してください";
                ResourceManager.getInstance().setError(title, this.filePath.toString(), message, hint);
                System.err.println("別のプロセスがファイルをロックしています");

            // エンコードが違います。
            }else if(e.getCause().toString().contains("com.sun.org.apache.xerces.internal.impl.io.MalformedByteSequenceException")){

                message = this.fileName + "のエンコードが違います";
                title = "ファイルの読み込みに失敗";
                hint = this.fileName + "のエンコードをUTF-8 BOM無しに変更してください";
                ResourceManager.getInstance().setError(title, this.filePath.toString(), message, hint);
                System.err.println("ファイルのエンコードがUTF-8 BOM無しになっていません");
            }
            return null;

        }

        // 読み込んだデータをマネージャーに登録します
        ResourceManager.getInstance().setFileModel(this.filePath.toString(), model);
        // The model was cached just above under the same path string that the lookup at the top of
        // this method uses, so later calls return it without reading the file.
        return model;
    }

    /**
     * このオブジェクトが表す添付リストモデルを保存します。
     * @param model 添付リストモデル
     * @return 処理の成否 true : 成功 / false : 失敗
     */
    @Override
    public boolean saveData(AttachModel model){

        // ファイルの書き込み
        try {
            (new XmlResourceManager<AttachModel>(AttachModel.class, this.filePath.toString())).save(model);
        } catch (FileNotFoundException e) {
            // A missing file is told apart from a refused write by matching the Japanese not-found
            // text in the exception message; anything without that text is reported as an access
            // problem.
            e.printStackTrace();
            String title = null;
            String message = null;
            String hint = null;

            // 指定ファイルが見つかりません。
            if(e.getMessage().toString().contains("指定されたファイルが見つかりません")){
                message = this.fileName + "が見つかりません";
                title = "ファイルの書き込みに失敗";
                hint = this.fileName + "ツリービューから削除してください";
                ResourceManager.getInstance().setError(title, this.filePath.toString(), message, hint);
                System.err.println("指定されたファイルが見つかりません");

            // 指定ファイルへのアクセス権がありません。
            }else{
                message = this.fileName + "へのアクセス権限がありません";
                title = "ファイルの書き込みに失敗";
                hint = this.fileName + "へ書き込めるようにアクセス権限を変更してください";
                ResourceManager.getInstance().setError(title, this.filePath.toString(), message, hint);
                System.err.println("指定されたフィアルへのアクセス権がありません");
            }

            return false;
        } catch (Exception e) {
            // Any other exception is only printed; no error is recorded and false is returned.
            e.printStackTrace();
            return false;
        }

        // 保存したデータをマネージャーに登録します
        ResourceManager.getInstance().setFileModel(this.filePath.toString(), model);
        // The cache is updated only after a successful write, so a failed save leaves the
        // previously cached model in place.
        return true;
    }


    /**
     * このオブジェクトが表す添付リストを削除します。
     * @return 処理の成否 true : 成功 / false : 失敗
     */
    @Override
    public boolean delete(){
        try {
            // Files.delete throws NoSuchFileException when the file is absent, so deleting a
            // missing list returns false and records the error. The cache entry for this path is
            // not removed here.
            Files.delete(this.filePath);
        } catch (IOException e) {
            String message = this.fileName + "の削除に失敗しました";
            String title = "ファイルの削除に失敗";
            String hint = this.fileName + "へのアクセス権限を変更してください";
            ResourceManager.getInstance().setError(title, this.filePath.toString(), message, hint);
            e.printStackTrace();
            return false;
        }
        return true;
    }


}
