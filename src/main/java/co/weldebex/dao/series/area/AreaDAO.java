/*
 * Reads, writes, creates and deletes one area data file that holds an AreaModel as XML. The path
 * is fixed when the object is built. Every load and save goes through XmlResourceManager and
 * shares a model cache in ResourceManager keyed by the path string. Failures are reported by
 * passing a title, the path, a message and a remedy to ResourceManager's setError, and the method
 * then returns null or false instead of throwing. create(AreaModel) depends on saveData, and
 * loadData checks the cache before the disk.
 */
package co.weldebex.dao.series.area;

import co.weldebex.dao.DAO;
import co.weldebex.fantasia.ResourceManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.AccessDeniedException;
import java.nio.file.Files;
import java.nio.file.Path;

import utility.Utility;
import utility.XmlResourceManager;

public class AreaDAO implements DAO<AreaModel> {

    /**
     * The path actually touched on disk; its toString also serves as the cache key and the path
     * shown in error reports.
     */
    private Path filePath;
    /**
     * The string given to the constructor, used only inside error messages; with the two-argument
     * constructor it is just the name within the area folder, not a full path.
     */
    private String fileName;

    /**
     * Takes the path string as given and resolves it through Utility.getPath.
     */
    public AreaDAO(String filePathString) {
        fileName = filePathString;
        filePath = Utility.getPath(filePathString);
    }

    //第一引数は、シリーズフォルダ名
    //第二引数は、シリーズフォルダの中のareaフォルダの中のファイル名
    public AreaDAO(String seriesName, String filePathString) {
        fileName = filePathString;
        String seriesFilePath = Utility.getSeriesPath(seriesName).toString();
        // Resolves to the series folder, then area, then the file name; for example, series "s1"
        // and file "a.xml" give the series path of "s1" followed by area and a.xml.
        filePath = Utility.getPath(seriesFilePath, "area", filePathString);
    }

    @Override
    public boolean existsFile() {
        // True only if something exists at the path right now; it says nothing about whether the
        // file parses.
        return (Files.exists(filePath));
    }

    /**
     * Builds a default model with a fixed title and an empty description and hands it to
     * create(AreaModel), so the same null-on-failure result applies.
     */
    @Override
    public AreaModel create() {

        //タイトル名
        String name = "新しいファイル";
        AreaModel model = new AreaModel();
        model.setTextName(name);

        //説明は空
        String description = "";
        model.setDescription(description);

        return create(model);
    }

    @Override
    public AreaModel create(AreaModel model) {

        // An existing file is not recreated, but the model is still written to it by saveData
        // below.
        if (!Files.exists(filePath)) {
            try {
                Files.createFile(filePath);
            } catch (AccessDeniedException e) {
                // This catch must come before the IOException catch because AccessDeniedException
                // is a subclass of it; only this case reports an error, while other IO failures
                // just print the trace.
                e.printStackTrace();
                //アクセス権なし
                String errorMessages = fileName + "へのアクセス権限がありません";
                ResourceManager.getInstance().setError("ファイルの生成に失敗", filePath.toString(), errorMessages, "フォルダのアクセス権限を変更してください");
                return null;
            } catch (IOException e) {
                e.printStackTrace();

                return null;
            }
        }

        // Returns the same model instance on success, or null if the save fails.
        return saveData(model) ? model : null;
    }

    @Override
    public AreaModel loadData() {

        //ファイル名からファイルオブジェクトを取得して返す
        AreaModel model;

        //読み込みファイルのキャッシュ取得
        model = (AreaModel) ResourceManager.getInstance().getFileModel(filePath.toString());

        // Any non-null cached model for this path is returned as it is, without reading the file.
        if(model!=null) {
            return model;
        }

        // Failures are sorted by searching the text of the exception's cause for class names and
        // message fragments, so the order of these checks decides which error is reported.
        try {
            model = new XmlResourceManager<AreaModel>(AreaModel.class, filePath.toString()).load();
        } catch (Exception e) {
            e.printStackTrace();
            if (e.getCause() != null) {
                // A FileNotFoundException cause counts as a missing file only if its text also
                // contains the not-found message; any other such cause is reported as an access
                // problem.
                if (e.getCause().toString().contains("java.io.FileNotFoundException")) {
                    if (e.getCause().toString().contains("指定されたファイルが見つかりません")) {
                        //ファイルが存在しない場合のエラー
                        String errorMessages = fileName + "が見つかりません";
                        ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), errorMessages, fileName + "ツリービューから削除してください");
                        System.err.println("指定されたファイルが見つかりません");
                    } else {
                        //アクセス権なし
                        String errorMessages = fileName + "へのアクセス権限がありません";
                        ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), errorMessages, fileName + "が読み込めるようにアクセス権限を変更してください");
                        System.err.println("指定されたフィアルへのアクセス権がありません");
                    }
                } else if (e.getCause().toString().contains("org.xml.sax.SAXParseException")) {
                    // Parse errors split two ways: those with the invalid-character text are
                    // treated as a wrong encoding, and all others as a broken file.
                    if (e.getCause().toString().contains("無効なXML文字")) {
                        //無効なXML文字：エンコード違い
                        String errorMessages = fileName + "のエンコードが違います";
                        ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), errorMessages, "のエンコードをUTF-8 BOM無しに変更してください");
                        System.err.println("ファイルのエンコードがUTF-8 BOM無しになっていません");
                    } else {
                        //その他：ファイルが壊れた
                        String errorMessages = fileName + "が、壊れています";
                        ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), errorMessages, "ツリービューから削除してください");
                        System.err.println("ファイルが壊れています");
                    }
                } else if (e.getCause().toString().contains("別のプロセスがファイルの一部をロックしています")) {
                    //別のプロセスがロック中
                    String errorMessages = fileName + "を、別のプロセスがロックしています";
                    ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), errorMessages, fileName + "のロックを解除してください");
                    System.err.println("別のプロセスがファイルをロックしています");
                } else if (e.getCause().toString().contains("com.sun.org.apache.xerces.internal.impl.io.MalformedByteSequenceException")) {
                    //不正なバイト列：エンコード違い
                    String errorMessages = fileName + "のエンコードが違います";
                    ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), errorMessages, fileName + "のエンコードをUTF-8 BOM無しに変更してください");
                    System.err.println("ファイルのエンコードがUTF-8 BOM無しになっていません");
                }
            } else if (e.getMessage().toString().contains("予期しない要素")) {
                //スキーマ不一致
                String errorMessages = filePath.toString() + "が、CityModel.classのスキーマになっていません";
                // Reached only when the exception has no cause and its message contains the
                // unexpected-element text, which is reported as a schema mismatch.
                ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), errorMessages, "バグなので、開発者にエラーメッセージを送付してください");
                System.err.println(filePath.toString() + "が、SceneDAOの処理でSceneModel.classのスキーマになっていません");
            } else {
                //その他：ファイルが壊れた
                String errorMessages = fileName + "が、壊れています";
                ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), errorMessages, "ツリービューから削除してください");
                System.err.println("理由不明");
            }
            // Every failure returns null, including a cause that matched none of the branches
            // above, which reports no error at all.
            return null;
        }

        //読み込んだファイルをキャッシュに追加
        ResourceManager.getInstance().setFileModel(filePath.toString(), model);

        // Only a successful read reaches this point, and the model is cached under the path before
        // it is returned.
        return model;
    }

    @Override
    public boolean saveData(AreaModel model) {

        try {
            // A new XmlResourceManager is built on each call, bound to the same path string that
            // loadData uses.
            XmlResourceManager<AreaModel> xml = new XmlResourceManager<>(AreaModel.class,filePath.toString());
            xml.save(model);
        }catch(FileNotFoundException e){
            e.printStackTrace();
            // Uses the same split as loading: the not-found text means a missing file, and any
            // other FileNotFoundException is reported as denied access.
            if (e.getMessage().toString().contains("指定されたファイルが見つかりません")) {
                //ファイルが存在しない場合のエラー
                String errorMessages = fileName + "が見つかりません";
                ResourceManager.getInstance().setError("ファイルの書き込みに失敗", filePath.toString(), errorMessages, fileName + "ツリービューから削除してください");
                System.err.println("指定されたファイルが見つかりません");
            }else{
                //アクセス権なし
                String errorMessages = fileName + "へのアクセス権限がありません";
                ResourceManager.getInstance().setError("ファイルの書き込みに失敗", filePath.toString(), errorMessages, fileName + "へ書き込めるようにアクセス権限を変更してください");
                System.err.println("指定されたフィアルへのアクセス権がありません");
            }
            return false;
        } catch (Exception e) {

            e.printStackTrace();

            // Other failures only print the trace; nothing is passed to ResourceManager.
            return false;
        }

        //保存したファイルをキャッシュに追加
        ResourceManager.getInstance().setFileModel(filePath.toString(), model);

        // The cache is updated only after save returns without an exception, so later loadData
        // calls get this instance back.
        return true;
    }

    @Override
    public boolean delete() {

        try {
            // Files.delete throws NoSuchFileException, which is an IOException, when the file is
            // absent, so deleting a missing file reports an error and returns false.
            Files.delete(filePath);
        } catch (IOException e) {
            String errorMessages = fileName + "の削除に失敗しました";
            ResourceManager.getInstance().setError("ファイルの削除に失敗", filePath.toString(), errorMessages, fileName + "へのアクセス権限を変更してください");
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
