/*
 * Reads, writes, creates and deletes one route XML file, binding it to a RouteModel through
 * XmlResourceManager and keeping the last loaded or saved model in ResourceManager under the
 * file's path string. Each constructor fixes the path once, so every method acts on that same
 * file. Failures do not escape as exceptions: methods return null or false and print a stack
 * trace, and for most recognised causes they pass a title, the path, a problem text and a remedy
 * text to ResourceManager.setError. create writes the new model through saveData, so a successful
 * create also fills the stored entry that loadData checks first.
 */
package co.weldebex.dao.scenario.route;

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
 *
 * ルートデータ保存DAO
 *
 *
 */
public class RouteDAO implements DAO<RouteModel> {
    /** ファイルパス */
    private Path filePath;
    /** ファイル名 */
    private String fileName;

    /**
     * コンストラクタ
     * @param fileName
     */
    public RouteDAO(String fileName) {
        this.fileName = fileName;
        // The path comes from Utility.getPath with only the file name, while the four-argument
        // constructor places the file in the scenario's route folder; fileName is kept separately
        // for the message texts.
        this.filePath = Utility.getPath(fileName);

    }

    /**
     * コンストラクタ
     * @param fileName
     */
    public RouteDAO(String seriesName, String titleName, String scenarioName, String fileName) {
        this.fileName = fileName;
        String scenarioPath = Utility.getScenarioPath(seriesName, titleName, scenarioName).toString();
        // The file sits in a folder named route under the scenario path built from the series,
        // title and scenario names.
        this.filePath = Utility.getPath(scenarioPath, "route", fileName);
    }

    /**
     * ファイルの存在確認
     */
    @Override
    public boolean existsFile() {
        // Checks the path on disk only; a model held in ResourceManager does not count.
        return Files.exists(filePath);
    }

    /**
     * ファイルを新規作成
     */
    @Override
    public RouteModel create() {
        // Only the label and description are set; all other fields keep their empty-string and
        // empty-map defaults from RouteModel.
        RouteModel route = new RouteModel();
        route.setTextName("新しいファイル");
        route.setDescription("");
        return create(route);
    }

    /**
     * ファイルを新規作成
     */
    @Override
    public RouteModel create(RouteModel route) {
        // ファイルが存在しない場合
        if (!Files.exists(filePath)) {
            // An existing file is not recreated; control goes straight to saveData.
            try {
                // ファイル生成
                Files.createFile(filePath);
            } catch (AccessDeniedException e) {
                // ファイル生成失敗
                e.printStackTrace();
                String errItem = this.fileName + "へのアクセス権限がありません";
                String noticeItem = "フォルダのアクセス権限を変更してください";
                ResourceManager.getInstance().setError("ファイルの生成に失敗",
                        filePath.toString(), errItem, noticeItem);
                return null;
            } catch (IOException e) {
                // Other I/O failures return null without any ResourceManager error, so the caller
                // sees only the null.
                e.printStackTrace();
                return null;
            }
        }
        // ファイル保存
        if (saveData(route)) {
            return route;
        }
        // A save failure also returns null, and the empty file created above stays on disk.
        return null;
    }

   /**
     * ファイルからデータを読み込む
     */
    @Override
    public RouteModel loadData() {
        // キャッシュを取得
        RouteModel retModel = (RouteModel)ResourceManager.getInstance().getFileModel(this.filePath.toString());
        // A stored model short-circuits the read, so changes made to the file on disk after the
        // first load or save are not seen here.
        if (retModel != null) {
            return retModel;
        }

        // キャッシュが無い場合、ファイルを読み込む
        try {
            // A new XmlResourceManager bound to RouteModel and this path is built for each read
            // that finds nothing stored.
            XmlResourceManager<RouteModel> xmlRM = new XmlResourceManager<RouteModel>(RouteModel.class, this.filePath.toString());
            retModel = xmlRM.load();
        } catch (Exception e) {
            e.printStackTrace();
            // Errors are sorted by matching substrings of the cause's toString or the exception's
            // message, so the branch depends on the exact text the runtime produced; a cause that
            // matches none of the four patterns reports no error at all.
            if (e.getCause() != null) {
                if (e.getCause().toString().contains("java.io.FileNotFoundException")) {
                    // A FileNotFoundException cause whose text lacks the not-found wording, for
                    // example one in another language, is reported as missing access rights.
                    if (e.getCause().toString().contains("指定されたファイルが見つかりません")) {
                        // ファイルが見つかりません。
                        String errItem = this.fileName + "が見つかりません";
                        String noticeItem = this.fileName + "ツリービューから削除してください";
                        ResourceManager.getInstance().setError("ファイルの読み込みに失敗",
                                filePath.toString(), errItem, noticeItem);
                        System.err.println("指定されたファイルが見つかりません");
                    } else {
                        // ファイルへのアクセス権限なし
                        String errItem = this.fileName + "へのアクセス権限がありません";
                        String noticeItem = this.fileName + "が読み込めるようにアクセス権限を変更してください";
                        ResourceManager.getInstance().setError("ファイルの読み込みに失敗",
                                filePath.toString(), errItem, noticeItem);
                        System.err.println("指定されたフィアルへのアクセス権がありません");
                    }
                } else if (e.getCause().toString().contains("org.xml.sax.SAXParseException")) {
                    // Within a SAX parse error, an invalid-character message is reported as a
                    // wrong encoding and every other parse error as a damaged file.
                    if (e.getCause().toString().contains("無効なXML文字")) {
                        // ファイルのエンコードがUTF-8 BOM無し以外
                        String errItem = this.fileName + "のエンコードが違います";
                        ResourceManager.getInstance().setError("ファイルの読み込みに失敗",
                                filePath.toString(), errItem, this.fileName + "のエンコードをUTF-8 BOM無しに変更してください");
                        System.err.println("ファイルのエンコードがUTF-8 BOM無しになっていません");
                    } else {
                        // ファイルが壊れている
                        String errItem = this.fileName + "が、壊れています";
                        ResourceManager.getInstance().setError("ファイルの読み込みに失敗",
                                filePath.toString(), errItem, "ツリービューから削除してください");
                        System.err.println("ファイルが壊れています");
                    }
                } else if (e.getCause().toString().contains("別のプロセスがファイルの一部をロックしています")) {
                    // ファイルが他のプロセスによってロックされている
                    String errItem = this.fileName + "を、別のプロセスがロックしています";
                    String noticeItem = this.fileName + "のロックを解除してください";
                    ResourceManager.getInstance().setError("ファイルの読み込みに失敗",
                            filePath.toString(), errItem, noticeItem);
                    System.err.println("別のプロセスがファイルをロックしています");
                }else if (e.getCause().toString().contains("com.sun.org.apache.xerces.internal.impl.io.MalformedByteSequenceException")) {
                    // ファイルのエンコードがUTF-8 BOM無し以外
                    String errItem = this.fileName + "のエンコードが違います";
                    String noticeItem = this.fileName + "のエンコードをUTF-8 BOM無しに変更してください";
                    ResourceManager.getInstance().setError("ファイルの読み込みに失敗",
                            filePath.toString(), errItem, noticeItem);
                    System.err.println("ファイルのエンコードがUTF-8 BOM無しになっていません");
                }
            } else if (e.getMessage().toString().contains("予期しない要素")) {
                // SceneModelのスキーマになっていない
                String errItem = filePath.toString() + "が、SceneModel.classのスキーマになっていません";
                // Reached only when there is no cause and the message names an unexpected element,
                // meaning the XML does not match the bound model's schema.
                ResourceManager.getInstance().setError("ファイルの読み込みに失敗",
                        filePath.toString(), errItem, "バグなので、開発者にエラーメッセージを送付してください");
                System.err.println(filePath.toString() + "が、SceneDAOの処理でSceneModel.classのスキーマになっていません");
            } else {
                // ファイルが、壊れている
                String errItem = this.fileName + "が、壊れています";
                ResourceManager.getInstance().setError("ファイルの読み込みに失敗",
                        filePath.toString(), errItem, "ツリービューから削除してください");
                System.err.println("理由不明");
            }
            // Every failure path returns null and leaves the stored model unchanged.
            return null;
        }
        // キャッシュにセット
        ResourceManager.getInstance().setFileModel(this.filePath.toString(), retModel);
        return retModel;
    }

    /**
     * ファイルに保存する。
     */
    @Override
    public boolean saveData(RouteModel model) {
        try {
            // The stored entry is replaced only after save returns without an exception, so a
            // failed save keeps the previous entry.
            XmlResourceManager<RouteModel> xmlRM = new XmlResourceManager<RouteModel>(RouteModel.class,
                    this.filePath.toString());
            xmlRM.save(model);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Only a FileNotFoundException is turned into user messages; the not-found wording
            // decides between the missing-file and access-rights texts, and any other exception
            // returns false with only a stack trace.
            if (e.getMessage().toString().contains("指定されたファイルが見つかりません")) {
                // ファイルが見つからない
                // ツリービューで削除してください
                String errItem = fileName + "が見つかりません";
                String noticeItem = fileName + "ツリービューから削除してください";
                ResourceManager.getInstance().setError("ファイルの書き込みに失敗",
                        filePath.toString(), errItem, noticeItem);
                System.err.println("指定されたファイルが見つかりません");
            } else {
                // アクセス権限がない
                // 書き込めるようにアクセス権限を変更してください
                String errItem = fileName + "へのアクセス権限がありません";
                String noticeItem = fileName + "へ書き込めるようにアクセス権限を変更してください";
                ResourceManager.getInstance().setError("ファイルの書き込みに失敗",
                        filePath.toString(), errItem, noticeItem);
                System.err.println("指定されたフィアルへのアクセス権がありません");
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // キャッシュにセット
        ResourceManager.getInstance().setFileModel(this.filePath.toString(), model);
        return true;
    }

    @Override
    public boolean delete() {
        try {
            // Files.delete throws NoSuchFileException, an IOException, when the file is already
            // gone, so deleting a missing file reports the access-rights message and returns
            // false; the model stored under this path is not removed here.
            Files.delete(this.filePath);
        } catch (IOException e) {
            // ファイル削除に失敗しました
            String errItem = this.fileName + "の削除に失敗しました";
            String noticeItem = this.fileName + "へのアクセス権限を変更してください";
            ResourceManager.getInstance().setError("ファイルの削除に失敗",
                    filePath.toString(), errItem, noticeItem);
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
