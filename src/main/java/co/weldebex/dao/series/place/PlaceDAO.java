/*
 * Reads, writes, creates and deletes one place record stored as an XML file, and maps PlaceModel
 * to and from that file through XmlResourceManager. The file path is fixed when the object is
 * built. It is also the key into the ResourceManager singleton's model cache: loadData checks that
 * cache before touching the disk, and both a successful load and a successful save store the model
 * there. Failures are not thrown to callers. They are printed, reported through
 * ResourceManager.setError with a message and a suggested remedy, and signalled by a null or false
 * return.
 */
package co.weldebex.dao.series.place;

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
 * filePath is the value every file and cache operation works from, while fileName only feeds the
 * user-facing error texts.
 */
public class PlaceDAO implements DAO<PlaceModel> {

    //ファイルのフルパス
    private Path filePath;

    //ファイル名
    private String fileName;

    /**
     * Resolves the path from the file name alone through Utility.getPath, with no series or
     * "place" folder part.
     */
    public PlaceDAO(String fileName){
        this.fileName = fileName;
        this.filePath = Utility.getPath(fileName);
    }

    /**
     * Builds the path from three parts: the series folder from Utility.getSeriesPath, a fixed
     * "place" subfolder, and the file name.
     */
    public PlaceDAO(String seriesName, String fileName){
        this.fileName = fileName;
        String seriesPath = Utility.getSeriesPath(seriesName).toString();
        this.filePath = Utility.getPath(seriesPath, "place", fileName);
    }

    //ファイルの存在チェック
    @Override
    public boolean existsFile(){
        // Checks the disk only and ignores the ResourceManager cache that loadData reads first.
        return Files.exists(filePath);
    }

    //=============================================================
    // CRUD (Create Read Update Delete )
    //=============================================================

    //データの新規作成（UIへの処理）
    //サンプルのオブジェクトを生成する
    @Override
    public PlaceModel create(){
        // Builds a default record with the fixed new-file display name and an empty description,
        // then hands it to create(PlaceModel). The result is that model once written, or null if
        // the file could not be made or written.
        PlaceModel model = new PlaceModel();
        model.setTextName("新しいファイル");
        model.setDescription("");
        return create(model);
    }

    //データの新規作成（システムへの処理）
    //ファイルが無ければ空ファイルを作成し、そこにデータを保存する
    @Override
    public PlaceModel create(PlaceModel model){
        // The empty file is created only when absent; an existing file is not recreated and goes
        // straight to saveData.
        if(!Files.exists(filePath)){
            try {
                // AccessDeniedException is a subclass of IOException, so its handler must come
                // before the general one. Only the permission case gets a user-facing error; other
                // IO failures are just printed and return null.
                Files.createFile(filePath);
            } catch (AccessDeniedException e) {//ファイルの作成に失敗した場合
                e.printStackTrace();
                //アクセス権限がない旨を提示する
                String message = fileName + "へのアクセス権限がありません";
                ResourceManager.getInstance().setError("ファイルの生成に失敗",
                        filePath.toString(),
                        message, "フォルダのアクセス権限を変更してください");
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        // The model is returned only when saveData reports success, which also puts it in the
        // cache. On failure, an empty file created just above stays on disk.
        if(saveData(model)){
            return model;
        }
        return null;
    }


    //データの読み込み
    @Override
    public PlaceModel loadData(){

        //一度読み込んだデータであれば、キャッシュから取得する
        PlaceModel model = (PlaceModel) ResourceManager.getInstance().getFileModel(this.filePath.toString());

        //キャッシュからデータを取得できたなら、そのままデータを返す
        if(model != null){
            // A cache hit skips the file entirely, so while ResourceManager returns a model for
            // this path, changes made to the file on disk are not read here.
            return model;
        }

        //キャッシュからデータが取得できなければ、ファイルを読み込む
        try {
            // Any failure while building the reader or unmarshalling lands in the single catch
            // below, which sorts it by the text of its cause.
            model = (PlaceModel) new XmlResourceManager(PlaceModel.class, this.filePath.toString()).load();
        } catch (Exception e) {
            e.printStackTrace();
            // The reason is found by substring matching on the cause's toString, including
            // localized message text. A cause whose wording differs falls through to a later
            // branch, and a cause matching none of the four cases sets no error at all but still
            // returns null.
            if(e.getCause() != null) {
                if (e.getCause().toString().contains("java.io.FileNotFoundException")) {//外部からファイルを消された場合と、ファイルにアクセスできない場合
                    // Within a FileNotFoundException cause, only the not-found wording selects the
                    // missing-file message; any other wording is treated as a permission problem.
                    if (e.getCause().toString().contains("指定されたファイルが見つかりません")) {//ファイルが存在しない場合
                        //ファイルが存在しない旨、削除する旨を提示する
                        String message = fileName + "が見つかりません";
                        String solution = fileName + "ツリービューから削除してください";
                        ResourceManager.getInstance().setError("ファイルの読み込みに失敗", this.filePath.toString(), message, solution);
                        System.err.println("指定されたファイルが見つかりません");
                    } else {
                        //アクセス権限がない旨を提示する
                        String message = fileName + "へのアクセス権限がありません";
                        String solution = fileName + "が読み込めるようにアクセス権限を変更してください";
                        ResourceManager.getInstance().setError("ファイルの読み込みに失敗", this.filePath.toString(), message, solution);
                        System.err.println("指定されたフィアルへのアクセス権がありません");
                    }
                } else if (e.getCause().toString().contains("org.xml.sax.SAXParseException")) {//ファイル内容が破損した場合
                    // For an XML parse error, the invalid-character wording points at the encoding
                    // and asks for UTF-8 without BOM; every other parse error is reported as a
                    // broken file.
                    if(e.getCause().toString().contains("無効なXML文字")) {//エンコードがおかしい場合
                        String message = fileName + "のエンコードが違います";
                        ResourceManager.getInstance().setError("ファイルの読み込みに失敗", this.filePath.toString(), message, fileName + "のエンコードをUTF-8 BOM無しに変更してください");
                        System.err.println("ファイルのエンコードがUTF-8 BOM無しになっていません");
                    }else {//その他が原因で読み込みに失敗した場合
                        //ファイルが破損している旨、削除する旨を提示する
                        String message = fileName + "が、壊れています";
                        ResourceManager.getInstance().setError("ファイルの読み込みに失敗", this.filePath.toString(), message, "ツリービューから削除してください");
                        System.err.println("ファイルが壊れています");
                    }
                } else if(e.getCause().toString().contains("別のプロセスがファイルの一部をロックしています")) {//別のプロセスがファイルをロックしている場合
                    // A locked file is recognised only by this lock message text in the cause.
                    String message = fileName + "を、別のプロセスがロックしています";
                    String solution = fileName + "のロックを解除してください";
                    ResourceManager.getInstance().setError("ファイルの読み込みに失敗", this.filePath.toString(), message, solution);
                    System.err.println("別のプロセスがファイルをロックしています");
                }else if(e.getCause().toString().contains("com.sun.org.apache.xerces.internal.impl.io.MalformedByteSequenceException")){//エンコードが違う場合
                    String message = fileName + "のエンコードが違います";
                    String solution = fileName + "のエンコードをUTF-8 BOM無しに変更してください";
                    ResourceManager.getInstance().setError("ファイルの読み込みに失敗", this.filePath.toString(), message, solution);
                    System.err.println("ファイルのエンコードがUTF-8 BOM無しになっていません");
                }
            }else if(e.getMessage().toString().contains("予期しない要素")){//読み込むファイルが、クラスのスキーマになっていない場合
                //スキーマが合わない旨、開発者への連絡を提示する
                String message = this.filePath.toString() + "が、PlaceModel.class" + "のスキーマになっていません";
                // With no cause, the exception's own message is checked for the unexpected-element
                // wording, meaning the XML does not match the PlaceModel schema, and the user is
                // asked to send the error to the developer.
                ResourceManager.getInstance().setError("ファイルの読み込みに失敗", this.filePath.toString(), message, "バグなので、開発者にエラーメッセージを送付してください");
                System.err.println(this.filePath.toString() + "が、SceneDAOの処理でSceneModel.classのスキーマになっていません");
            } else {
                // Any remaining exception without a cause is reported as a broken file with delete
                // advice.
                String message = fileName + "が、壊れています";
                ResourceManager.getInstance().setError("ファイルの読み込みに失敗", this.filePath.toString(), message, "ツリービューから削除してください");
                System.err.println("理由不明");
            }

            // Every failure path ends here with null, so callers must check the result before
            // using it.
            return null;
        }

        //読み込みデータをキャッシュに保存して、読み込み結果を返す
        ResourceManager.getInstance().setFileModel(this.filePath.toString(), model);
        // Only a successfully read model is cached, so after a failed load there is no entry and
        // the next call reads the file again.
        return model;
    }


    //データの保存
    @Override
    public boolean saveData(PlaceModel model){

        // FileNotFoundException is caught first, since the general Exception handler would
        // otherwise take it.
        try {
            new XmlResourceManager(PlaceModel.class, this.filePath.toString()).save(model);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // The same wording test as in loadData decides between a missing file and a permission
            // problem.
            if(e.getMessage().toString().contains("指定されたファイルが見つかりません")){//ファイルが存在しない場合
                //ファイルが存在しない旨、削除する旨を提示する
                String message = fileName + "が見つかりません";
                String solution = fileName + "ツリービューから削除してください";
                ResourceManager.getInstance().setError("ファイルの書き込みに失敗", this.filePath.toString(), message, solution);
                System.err.println("指定されたファイルが見つかりません");
            }else{
                //アクセス権限がない旨を提示する
                String message = fileName + "へのアクセス権限がありません";
                String solution = fileName + "へ書き込めるようにアクセス権限を変更してください";
                ResourceManager.getInstance().setError("ファイルの書き込みに失敗", this.filePath.toString(), message, solution);
                System.err.println("指定されたフィアルへのアクセス権がありません");
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            // Other write failures are only printed; no error is set in ResourceManager.
            return false;
        }

        //セーブデータをキャッシュに保存する
        ResourceManager.getInstance().setFileModel(this.filePath.toString(), model);
        // The cache is updated only after the write succeeds, so this method never caches a model
        // whose save failed.
        return true;
    }


    //ファイルの削除
    @Override
    public boolean delete(){
        try {
            // Files.delete throws both when the file is absent and when it cannot be removed. Both
            // cases get the same permission advice and a false return.
            Files.delete(filePath);
        } catch (IOException e) {
            String message = fileName + "の削除に失敗しました";
            String solution = fileName + "へのアクセス権限を変更してください";
            ResourceManager.getInstance().setError("ファイルの削除に失敗", this.filePath.toString(), message, solution);
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
