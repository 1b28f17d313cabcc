/*
 * Reads, writes, creates and deletes one XML episode file whose path is fixed at construction,
 * using the shared ResourceManager singleton both as a cache of loaded models keyed by the path
 * string and as the place where user-facing errors are recorded. loadData returns the cached model
 * when one is present; otherwise it parses the file with XmlResourceManager and caches the result.
 * saveData writes the model and then refreshes the same cache entry, so a later load returns the
 * saved object. create makes an empty file when needed and then hands over to saveData. Caught
 * failures are printed, often recorded through setError, and turned into a null or false result
 * that callers must check.
 */
package co.weldebex.dao.title.mainplot;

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
 * メインプロットの個別エピソードファイルのデータアクセスオブジェクトクラス
 */
public class MainPlotDAO implements DAO<MainPlotModel>{

    //個別エピソードファイルのファイル名
    private String fileName;
    //個別エピソードファイルのパス
    private Path filePath;



    /**
     * コンストラクタ
     * ファイル名からパスを生成
     *
     */
    public MainPlotDAO(String fileName){
        // The bare name is kept apart from the path because most error messages show the name,
        // while the cache and the error records use the full path string.
        this.fileName = fileName;
        this.filePath = Utility.getPath(fileName);
    }


    /**
     * コンストラクタ
     * タイトルのmainplotディレクトリ配下のパスを生成
     *
     */
    public MainPlotDAO(String seriesName, String titleName, String fileName){
        this.fileName = fileName;
        // The file sits in a mainplot folder under the title's folder; Utility.getPath joins the
        // title path, "mainplot" and the file name.
        String titlePath = Utility.getTitlePath(seriesName, titleName).toString();
        this.filePath = Utility.getPath(titlePath, "mainplot", fileName);
    }



    @Override
    public boolean existsFile(){
        return Files.exists(filePath);
    }


    @Override
    public MainPlotModel create(){

        // A placeholder name and an empty description are set, then the overload below runs the
        // same file creation and save steps.
        MainPlotModel model = new MainPlotModel();
        model.setTextName("新しいファイル");
        model.setDescription("");
        // ファイル生成処理を実行
        return create(model);

    }



    @Override
    public MainPlotModel create(MainPlotModel model){

        // A file that already exists is not an error; it is simply written over by saveData below.
        if(!Files.exists(filePath)){
            try {
                // ファイルを生成
                Files.createFile(filePath);
            } catch (AccessDeniedException e) {
                // AccessDeniedException is a subclass of IOException, so it has to be caught
                // first; only this case records an error, while other IOExceptions are just
                // printed.
                e.printStackTrace();
                String message = fileName +"へのアクセス権限がありません";
                String messageDetail = "フォルダのアクセス権限を変更してください";

                ResourceManager.getInstance().setError("ファイルの生成に失敗", filePath.toString(), message, messageDetail);
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

        }
        // ファイルへデータを書き込み
        boolean isSuccess = saveData(model);
        // The caller gets back the same instance it passed in, which saveData has just placed in
        // the cache.
        if(isSuccess){
            return model;
        }else{
            return null;
        }

    }


    @Override
    public MainPlotModel loadData(){
        // キャッシュからファイルモデルを取得
        MainPlotModel fileModel = (MainPlotModel) ResourceManager.getInstance().getFileModel(filePath.toString());
        // On a cache hit the disk is not read, so changes made to the file on disk after the first
        // load are not seen here.
        if(fileModel != null) {
            return fileModel;
        }

        // キャッシュに該当のファイルモデルがない場合、ファイルから読み込み
        MainPlotModel model;
        try {
            model = new XmlResourceManager<MainPlotModel>(MainPlotModel.class, filePath.toString()).load();
        }catch (Exception e) {
            e.printStackTrace();

            // The kind of error is picked by searching the cause's text for exception class names
            // and message wording; a cause that matches none of the inner tests records no error
            // but still returns null.
            if(e.getCause() != null) {
                if (e.getCause().toString().contains("java.io.FileNotFoundException")) {
                    // Within FileNotFoundException, the not-found wording selects the missing-file
                    // message, and any other wording is reported as an access problem.
                    if (e.getCause().toString().contains("指定されたファイルが見つかりません")) {
                        String message = fileName + "が見つかりません";
                        String messageDetail = fileName + "ツリービューから削除してください";
                        ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), message, messageDetail);

                        System.err.println("指定されたファイルが見つかりません");

                    }else{
                        String message = fileName + "へのアクセス権限がありません";
                        String messageDetail = fileName + "が読み込めるようにアクセス権限を変更してください";
                        ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), message, messageDetail);

                        System.err.println("指定されたフィアルへのアクセス権がありません");

                    }
                }else if(e.getCause().toString().contains("org.xml.sax.SAXParseException")){
                    // An invalid-character parse error is reported as a wrong encoding, and any
                    // other parse error as a broken file.
                    if(e.getCause().toString().contains("無効なXML文字")){
                        String message = fileName + "のエンコードが違います";
                        String messageDetail = fileName + "のエンコードをUTF-8 BOM無しに変更してください";
                        ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), message, messageDetail);

                        System.err.println("ファイルのエンコードがUTF-8 BOM無しになっていません");
                    }else{
                        String message = fileName + "が、壊れています";
                        String messageDetail = "ツリービューから削除してください";
                        ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), message, messageDetail);

                        System.err.println("ファイルが壊れています");
                    }

                }else if(e.getCause().toString().contains("別のプロセスがファイルの一部をロックしています")){
                    // This is matched only by the lock wording in the cause text, not by exception
                    // type.
                    String message = fileName + "を、別のプロセスがロックしています";
                    String messageDetail = fileName + "のロックを解除してください";
                    ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), message, messageDetail);

                    System.err.println("別のプロセスがファイルをロックしています");

                }else if(e.getCause().toString().contains("com.sun.org.apache.xerces.internal.impl.io.MalformedByteSequenceException")){
                    // A malformed byte sequence gets the same encoding message as an invalid XML
                    // character.
                    String message = fileName + "のエンコードが違います";
                    String messageDetail = fileName + "のエンコードをUTF-8 BOM無しに変更してください";
                    ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), message, messageDetail);

                    System.err.println("ファイルのエンコードがUTF-8 BOM無しになっていません");
                }

            }else if(e.getMessage().toString().contains("予期しない要素")){
                String message = filePath.toString()+"が、MainPlotModel.classのスキーマになっていません";
                String messageDetail = "バグなので、開発者にエラーメッセージを送付してください";
                ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), message, messageDetail);

                System.err.println(filePath.toString()+"が、SceneDAOの処理でSceneModel.classのスキーマになっていません");
            }else{
                String message = fileName + "が、壊れています";
                String messageDetail = "ツリービューから削除してください";
                ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), message, messageDetail);

                System.err.println("理由不明");
            }

            // Every failure path returns null and leaves the cache untouched.
            return null;
        }

        // ファイルからファイルモデルを読み込み後、キャッシュに格納
        ResourceManager.getInstance().setFileModel(filePath.toString(), model);

        return model;
    }


    @Override
    public boolean saveData(MainPlotModel model) {
        // 書き込み処理を実行
        try{
            new XmlResourceManager<MainPlotModel>(MainPlotModel.class, filePath.toString()).save(model);
        }catch(FileNotFoundException e) {
            e.printStackTrace();

            // The missing-file case is told apart from a permission problem only by the
            // exception's message text.
            if (e.getMessage().toString().contains("指定されたファイルが見つかりません")) {
                String message = fileName + "が見つかりません";
                String messageDetail = fileName + "ツリービューから削除してください";
                ResourceManager.getInstance().setError("ファイルの書き込みに失敗", filePath.toString(), message, messageDetail);

                System.err.println("指定されたファイルが見つかりません");

            }else{
                String message = fileName + "へのアクセス権限がありません";
                String messageDetail = fileName + "へ書き込めるようにアクセス権限を変更してください";
                ResourceManager.getInstance().setError("ファイルの書き込みに失敗", filePath.toString(), message, messageDetail);

                System.err.println("指定されたフィアルへのアクセス権がありません");

            }

            // On failure the cache is not updated, so it still holds whatever model was there
            // before.
            return false;
        }catch(Exception e) {
            e.printStackTrace();

            return false;
        }

        // 書き込み処理後、キャッシュを更新
        ResourceManager.getInstance().setFileModel(filePath.toString(), model);

        return true;
    }


    @Override
    public boolean delete(){

        try {
            // Files.delete throws when the file is missing, so deleting a missing file returns
            // false and records an error; the cached model for this path is not removed here.
            Files.delete(filePath);
            return true;
        } catch (IOException e) {
            String message = fileName + "の削除に失敗しました";
            String messageDetail = fileName + "へのアクセス権限を変更してください";
            ResourceManager.getInstance().setError("ファイルの削除に失敗", filePath.toString(), message, messageDetail);
            e.printStackTrace();
            return false;
        }

    }

}
