/*
 * Reads, writes, creates and deletes one happening XML file, mapping it to HappeningModel through
 * XmlResourceManager. Load and save both use a cache in ResourceManager keyed by the path string,
 * so after a successful save the next load returns the saved model without reading the file.
 * Failures are not thrown. Each method prints the stack trace, usually posts a title, path,
 * message and suggested remedy through ResourceManager.setError, and returns null or false. A file
 * that does not exist yet needs create before loadData can succeed, because create makes the file
 * and writes its first content.
 */
package co.weldebex.dao.series.happening;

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
 * ハプニングのデータアクセスオブジェクトクラス
 */
public class HappeningDAO implements DAO<HappeningModel> {

    /**
     * Location for every file operation, and its string form is the cache key.
     */
    private Path filePath;
    /**
     * Name used in error messages only; with the one-argument constructor it is the whole path
     * string that was passed in.
     */
    private String fileName;

    /**
     * コンストラクタ
     *
     * ローカル変数に、パスとファイル名を格納
     *
     * @param filePath
     */
    public HappeningDAO(String filePath) {
        // The same string serves both as the display name and as the source of the path.
        this.fileName = filePath;
        this.filePath = Utility.getPath(filePath);
    }

    /**
     * コンストラクタ
     *
     * ローカル変数に、パスとファイル名を格納
     *
     * @param seriesName
     * @param fileName
     */
    public HappeningDAO(String seriesName, String fileName) {
        this.fileName = fileName;
        // The file is placed under the series directory in a "happening" folder, so the same file
        // name in two series gives two different paths and two cache keys.
        String seriesPath = Utility.getSeriesPath(seriesName).toString();
        this.filePath = Utility.getPath(
                seriesPath,
                "happening",
                fileName
        );
    }

    /**
     * ファイルが存在するかチェックする
     *
     * @return ファイルの存在チェック結果
     */
    @Override
    public boolean existsFile() {
        return Files.exists(filePath);
    }

    /**
     * 新しいハプニングを生成する
     *
     * @return 作成したハプニング
     */
    @Override
    public HappeningModel create() {
        // Only the title and description are set here; fileName stays empty, so the file's own
        // name is not stored in its content.
        HappeningModel output = new HappeningModel();
        output.setTextName("新しいファイル");
        output.setDescription("");
        return this.create(output);
    }

    @Override
    public HappeningModel create(HappeningModel data) {

        // Only a missing file is created, and it starts empty. An existing file is not recreated
        // and goes straight to saveData.
        if (!Files.exists(this.filePath)) {
            try {
                Files.createFile(this.filePath);
            } catch (AccessDeniedException e) {
                e.printStackTrace();
                String errMsg = this.fileName + "へのアクセス権限がありません";
                ResourceManager.getInstance().setError("ファイルの生成に失敗",
                        this.filePath.toString(), errMsg, "フォルダのアクセス権限を変更してください");
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        // ファイルにデータを書き込む
        if (saveData(data)) {
            // Returns the same instance that was passed in, which saveData has just placed in the
            // cache for this path.
            return data;
        }
        return null;
    }

    /**
     * ファイルからデータを読み込む（キャッシュがあればそれを返す）
     *
     * @return 読み込んだデータ、失敗時はnull
     */
    @Override
    public HappeningModel loadData() {

        // キャッシュからデータを取得
        final HappeningModel fileCache;
        // On a cache hit the method returns at once, so changes made to the file on disk after
        // caching are not read.
        fileCache = (HappeningModel) ResourceManager.getInstance().getFileModel(this.filePath.toString());
        if (fileCache != null) {
            return fileCache;
        }

        // データの読み込み
        final HappeningModel output;
        try {
            final XmlResourceManager<HappeningModel> saxManager;
            saxManager = new XmlResourceManager<>(HappeningModel.class, this.filePath.toString());
            output = saxManager.load();
        } catch (Exception e) {

            // エラーハンドリング
            e.printStackTrace();
            // The kind of failure is found by matching text in the cause's toString, checked in
            // this order, so the result depends on the exact wording of the underlying messages. A
            // cause that matches none of the four checks reaches the null return without any error
            // being posted.
            if (e.getCause() != null) {

                // ファイルが見つからない場合
                if (e.getCause().toString().contains("java.io.FileNotFoundException")) {
                    // A FileNotFoundException whose text lacks the not-found wording is reported
                    // as a missing read permission.
                    if (e.getCause().toString().contains("指定されたファイルが見つかりません")) {
                        String errMsg = this.fileName + "が見つかりません";
                        String solution = this.fileName + "ツリービューから削除してください";
                        ResourceManager.getInstance().setError("ファイルの読み込みに失敗",
                                this.filePath.toString(), errMsg, solution);
                        System.err.println("指定されたファイルが見つかりません");
                    }
                    // アクセス不可能の場合
                    else {
                        String errMsg = this.fileName + "へのアクセス権限がありません";
                        String solution = this.fileName + "が読み込めるようにアクセス権限を変更してください";
                        ResourceManager.getInstance().setError("ファイルの読み込みに失敗",
                                this.filePath.toString(), errMsg, solution);
                        System.err.println("指定されたフィアルへのアクセス権がありません");
                    }
                }
                // XMLの解析に失敗した場合
                else if (e.getCause().toString().contains("org.xml.sax.SAXParseException")) {
                    // エンコードがUTF-8 BOM無しでない場合
                    if (e.getCause().toString().contains("無効なXML文字")) {
                        String errMsg = this.fileName + "のエンコードが違います";
                        ResourceManager.getInstance().setError("ファイルの読み込みに失敗",
                                this.filePath.toString(), errMsg, this.fileName + "のエンコードをUTF-8 BOM無しに変更してください");
                        System.err.println("ファイルのエンコードがUTF-8 BOM無しになっていません");
                    } else {
                        String errMsg = this.fileName + "が、壊れています";
                        ResourceManager.getInstance().setError("ファイルの読み込みに失敗",
                                this.filePath.toString(), errMsg, "ツリービューから削除してください");
                        System.err.println("ファイルが壊れています");
                    }
                }
                // 別プロセスでロックされている場合
                else if (e.getCause().toString().contains("別のプロセスがファイルの一部をロックしています")) {
                    String errMsg = this.fileName + "を、別のプロセスがロックしています";
                    String solution = this.fileName + "のロックを解除してください";
                    ResourceManager.getInstance().setError("ファイルの読み込みに失敗",
                            this.filePath.toString(), errMsg, solution);
                    System.err.println("別のプロセスがファイルをロックしています");
                }
                // エンコードが間違っている場合
                else if (e.getCause().toString()
                        .contains("com.sun.org.apache.xerces.internal.impl.io.MalformedByteSequenceException")) {
                    String errMsg = this.fileName + "のエンコードが違います";
                    String solution = this.fileName + "のエンコードをUTF-8 BOM無しに変更してください";
                    ResourceManager.getInstance().setError("ファイルの読み込みに失敗",
                            this.filePath.toString(), errMsg, solution);
                    System.err.println("ファイルのエンコードがUTF-8 BOM無しになっていません");
                }
            } else if (e.getMessage().toString().contains("予期しない要素")) {
                String errMsg = this.filePath.toString() + "が、HappeningModel.classのスキーマになっていません";
                ResourceManager.getInstance().setError("ファイルの読み込みに失敗",
                        this.filePath.toString(), errMsg, "バグなので、開発者にエラーメッセージを送付してください");
                System.err.println(this.filePath.toString() + "が、SceneDAOの処理でSceneModel.classのスキーマになっていません");
            } else {
                String errMsg = this.fileName + "が、壊れています";
                ResourceManager.getInstance().setError("ファイルの読み込みに失敗",
                        this.filePath.toString(), errMsg, "ツリービューから削除してください");
                System.err.println("理由不明");
            }

            // エラーを検出したら処理を終了
            return null;
        }

        // 取得したデータをキャッシュにセット
        ResourceManager.getInstance().setFileModel(this.filePath.toString(), output);

        // The loaded model has just been cached; failed loads return before that point, so nothing
        // is cached for them.
        return output;
    }

    /**
     *
     * ファイルに保存する
     *
     * @return 成功可否
     */
    @Override
    public boolean saveData(HappeningModel updateData) {
        try {
            final XmlResourceManager<HappeningModel> saxManager;
            saxManager = new XmlResourceManager<>(HappeningModel.class, this.filePath.toString());
            // The whole model is written to the path, and the cache is updated only after this
            // returns without an exception.
            saxManager.save(updateData);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // As in loadData, a FileNotFoundException without the not-found wording is reported as
            // a missing write permission.
            if (e.getMessage().toString().contains("指定されたファイルが見つかりません")) {
                String errMsg = this.fileName + "が見つかりません";
                String solution = this.fileName + "ツリービューから削除してください";
                ResourceManager.getInstance().setError("ファイルの書き込みに失敗",
                        this.filePath.toString(), errMsg, solution);
                System.err.println("指定されたファイルが見つかりません");
            } else {
                String errMsg = this.fileName + "へのアクセス権限がありません";
                String solution = this.fileName + "へ書き込めるようにアクセス権限を変更してください";
                ResourceManager.getInstance().setError("ファイルの書き込みに失敗",
                        this.filePath.toString(), errMsg, solution);
                System.err.println("指定されたフィアルへのアクセス権がありません");
            }
            return false;
        } catch (Exception e) {
            // Any other exception is only printed and posts no user-facing error, but it still
            // returns false and leaves the cache unchanged.
            e.printStackTrace();
            return false;
        }

        // 保存したデータをキャッシュにセット
        ResourceManager.getInstance().setFileModel(this.filePath.toString(), updateData);

        return true;
    }

    /**
     * ファイルを削除する
     *
     * @return 成功可否
     */
    @Override
    public boolean delete() {
        try {
            // Files.delete throws for a missing file as well as for a lack of permission. Both end
            // in the same permission-themed error and false.
            Files.delete(this.filePath);
        } catch (IOException e) {
            String errMsg = this.fileName + "の削除に失敗しました";
            String solution = this.fileName + "へのアクセス権限を変更してください";
            ResourceManager.getInstance().setError("ファイルの削除に失敗",
                    this.filePath.toString(), errMsg, solution);
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
