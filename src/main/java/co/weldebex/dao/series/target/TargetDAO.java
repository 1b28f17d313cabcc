/*
 * Reads, creates, saves and deletes one XML file that holds a TargetModel, using a path fixed at
 * construction. Loads and saves go through XmlResourceManager. The ResourceManager singleton acts
 * as a cache keyed by the path string: loadData checks it first and fills it after a successful
 * read, and saveData refreshes it after each successful write. Failures are reported by returning
 * null or false and printing the stack trace. Most failure branches also post an error to
 * ResourceManager with a title, the path, a message and a remedy.
 */
package co.weldebex.dao.series.target;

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
 * 対象の情報を読み込み/保存/削除するクラス
 *
 */
public class TargetDAO implements DAO<TargetModel> {

    /** 対象ファイル */
    private Path filePath;

    /** 対象のファイル名 */
    private String fileName;

    /**
     * 任意ファイルからデータの読み込みをサポートするコンストラクタ
     *
     * @param fileName 対象ファイル名
     */
    public TargetDAO(String fileName) {
        this.fileName = fileName;
        // fileName keeps the name as passed, for error messages, while filePath is what every file
        // operation and cache key uses.
        this.filePath = Utility.getPath(fileName);
    }

    /**
     * シリーズデータからデータの読み込みをサポートするコンストラクタ
     *
     * @param seriesName シリーズ名
     * @param fileName 対象ファイル名
     */
    public TargetDAO(String seriesName, String fileName) {
        this.fileName = fileName;
        String seriesPath = Utility.getSeriesPath(seriesName).toString();
        // The path is built from the series folder, a "target" subfolder and the file name, so
        // equal file names in different series get separate files and separate cache keys.
        this.filePath = Utility.getPath(seriesPath, "target", fileName);
    }

    /**
     * ファイルが存在するかチェックします。
     * @return 確認結果
     */
    @Override
    public boolean existsFile() {
        return Files.exists(filePath);
    }

    /**
     * データを生成します。
     * @return データモデル
     */
    @Override
    public TargetModel create() {
        // The model gets a default text name and an empty description, then create(model) writes
        // it to disk and caches it like any other.
        TargetModel model = new TargetModel();
        model.setTextName("新しいファイル");
        model.setDescription("");

        return create(model);
    }

    /**
     * データを生成します。
     * @param model データモデル
     * @return データモデル
     */
    @Override
    public TargetModel create(TargetModel model) {
        // ファイルの作成
        if(!Files.exists(filePath)) {
            try {
                // An existing file is kept and overwritten by saveData below; if the parent folder
                // is missing, createFile fails, the IOException branch runs, and null is returned
                // without a posted error.
                Files.createFile(filePath);
            } catch (AccessDeniedException e) {
                e.printStackTrace();
                String message = fileName + "へのアクセス権限がありません";
                ResourceManager.getInstance().setError("ファイルの生成に失敗", filePath.toString(), message, "フォルダのアクセス権限を変更してください");
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        // モデルの保存
        if(saveData(model)) {
            return model;
        } else {
            return null;
        }
    }

    /**
     * データを読み込みます。
     * @return データモデル
     */
    @Override
    public TargetModel loadData() {
        // キャッシュを読み込むパターン
        TargetModel fileModel = (TargetModel) ResourceManager.getInstance().getFileModel(filePath.toString());
        // On a cache hit the file is not read at all, so the result reflects the last load or save
        // on this path, not later edits to the file.
        if(fileModel != null) {
            return fileModel;
        }

        // 外部リソースから読み込むパターン
        TargetModel model;
        try {
            model = new XmlResourceManager<TargetModel>(TargetModel.class, filePath.toString()).load();
        } catch (Exception e) {
            e.printStackTrace();

            // Failures are sorted by text in the cause's string form, which is its class name plus
            // message; a message worded other than the expected Japanese text falls to the second
            // branch of each pair, so, for example, such a FileNotFoundException becomes a
            // permission error.
            if(e.getCause() != null) {
                if(e.getCause().toString().contains("java.io.FileNotFoundException")) { // データ未生成時

                    if(e.getCause().toString().contains("指定されたファイルが見つかりません")) { // ファイルが存在しない場合
                        String message = fileName + "が見つかりません";
                        String detail = fileName + "ツリービューから削除してください";
                        ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), message, detail);
                        System.err.println("指定されたファイルが見つかりません");
                    } else { // パスパーミッション不足
                        String message = fileName + "へのアクセス権限がありません";
                        String detail = fileName + "が読み込めるようにアクセス権限を変更してください";
                        ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), message, detail);
                        System.err.println("指定されたフィアルへのアクセス権がありません");
                    }

                } else if(e.getCause().toString().contains("org.xml.sax.SAXParseException")) { // XML構文が不正

                    // Only a parse error naming an invalid XML character counts as an encoding
                    // problem; every other parse error is reported as a broken file.
                    if(e.getCause().toString().contains("無効なXML文字")) {
                        String message = fileName + "のエンコードが違います";
                        ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), message, fileName + "のエンコードをUTF-8 BOM無しに変更してください");
                        System.err.println("ファイルのエンコードがUTF-8 BOM無しになっていません");
                    } else {
                        String message = fileName + "が、壊れています";
                        ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), message, "ツリービューから削除してください");
                        System.err.println("ファイルが壊れています");
                    }

                } else if(e.getCause().toString().contains("別のプロセスがファイルの一部をロックしています")) { // 既に開かれている

                    String message = fileName + "を、別のプロセスがロックしています";
                    String detail = fileName + "のロックを解除してください";
                    ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), message, detail);
                    System.err.println("別のプロセスがファイルをロックしています");

                } else if(e.getCause().toString().contains("com.sun.org.apache.xerces.internal.impl.io.MalformedByteSequenceException")) {

                    String message = fileName + "のエンコードが違います";
                    String detail = fileName + "のエンコードをUTF-8 BOM無しに変更してください";
                    ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), message, detail);
                    System.err.println("ファイルのエンコードがUTF-8 BOM無しになっていません");

                }

            } else if (e.getMessage().toString().contains("予期しない要素")) { // スキーマが一致しない
                // With no cause, the exception's own message is checked for the unexpected-element
                // wording, which is taken to mean the file does not match the TargetModel schema.
                String message = filePath.toString() + "が、TargetModel.classのスキーマになっていません";
                ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), message, "バグなので、開発者にエラーメッセージを送付してください");
                System.err.println(filePath.toString() + "が、SceneDAOの処理でSceneModel.classのスキーマになっていません");
            } else {
                String message = fileName + "が、壊れています";
                ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), message, "ツリービューから削除してください");
                System.err.println("理由不明");
            }

            // All exception paths return null; a cause matching none of the four checks posts no
            // error, and a failed read never reaches the cache write below.
            return null;
        }

        // 読み込んだデータをキャッシュに保存
        ResourceManager.getInstance().setFileModel(filePath.toString(), model);

        return model;
    }

    /**
     * データを記録します。
     * @param model データモデル
     * @return 保存結果
     */
    @Override
    public boolean saveData(TargetModel model) {
        try {
            // The cache is updated only after this write returns, so a failed save leaves any
            // previously cached model in place.
            new XmlResourceManager<TargetModel>(TargetModel.class, filePath.toString()).save(model);
        } catch (FileNotFoundException e) {
            e.printStackTrace();

            if(e.getMessage().toString().contains("指定されたファイルが見つかりません")) { // ファイルが存在しない
                String message = fileName + "が見つかりません";
                String detail = fileName + "ツリービューから削除してください";
                ResourceManager.getInstance().setError("ファイルの書き込みに失敗", filePath.toString(), message, detail);
                System.err.println("指定されたファイルが見つかりません");
            } else { // パスパーミッション不足
                String message = fileName + "へのアクセス権限がありません";
                String detail = fileName + "へ書き込めるようにアクセス権限を変更してください";
                ResourceManager.getInstance().setError("ファイルの書き込みに失敗", filePath.toString(), message, detail);
                System.err.println("指定されたフィアルへのアクセス権がありません");
            }

            return false;
        } catch (Exception e) {
            // Exceptions other than FileNotFoundException post no error and show up only as a
            // false result.
            e.printStackTrace();
            return false;
        }

        // キャッシュを更新
        ResourceManager.getInstance().setFileModel(filePath.toString(), model);
        return true;
    }

    /**
     * ファイルの削除を行います。
     * @return 削除結果
     */
    @Override
    public boolean delete() {
        try {
            // Files.delete throws for a missing file as well as for a denied one, and both get the
            // same access-rights message.
            Files.delete(filePath);
            return true;
        } catch (IOException e) {
            String message = fileName + "の削除に失敗しました";
            String detail = fileName + "へのアクセス権限を変更してください";
            ResourceManager.getInstance().setError("ファイルの削除に失敗", filePath.toString(), message, detail);
            e.printStackTrace();
            return false;
        }
    }
}
