/*
 * Reads, writes, creates and deletes one organization XML file holding an OrgModel, reporting
 * failures through ResourceManager.setError and returning null or false rather than throwing. The
 * path is fixed by the constructor, and its string form is the key under which models are looked
 * up from and registered with ResourceManager. create makes the file if it is absent and then
 * delegates to saveData; loadData asks ResourceManager first and parses the XML only when nothing
 * comes back.
 */
package co.weldebex.dao.series.org;

import co.weldebex.dao.DAO;
import co.weldebex.fantasia.ResourceManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.AccessDeniedException;
import java.nio.file.Files;
import java.nio.file.Path;

import utility.Utility;
import utility.XmlResourceManager;

public class OrgDAO implements DAO<OrgModel> {
    /**
     * Used for every file operation; its string form is also the ResourceManager key and the
     * location shown in error reports.
     */
    private Path filePath;

    /**
     * Used only to build error messages, not to locate the file.
     */
    private String fileName;

    public OrgDAO(String fileName) {
        this.fileName = fileName;
        this.filePath = Utility.getPath(fileName);
    }

    public OrgDAO(String seriesName, String fileName) {
        this.fileName = fileName;
        // The series path, the literal "org" folder and the file name are joined by
        // Utility.getPath.
        String strPath = Utility.getSeriesPath(seriesName).toString();
        this.filePath = Utility.getPath(strPath, "org", fileName);
    }

    @Override
    public boolean existsFile(){
        return Files.exists(filePath);
    }

    @Override
    public OrgModel create(){
        // The defaults are a placeholder display name and an empty description.
        OrgModel model = new OrgModel();
        model.setTextName("新しいファイル");
        model.setDescription("");

        return create(model);
    }

    @Override
    public OrgModel create(OrgModel model) {
        if (!Files.exists(filePath)) {
            try {
                Files.createFile(filePath);
            } catch (AccessDeniedException e) {
                e.printStackTrace();
                String message = fileName + "へのアクセス権限がありません";
                ResourceManager.getInstance().setError("ファイルの生成に失敗", filePath.toString(),
                        message, "フォルダのアクセス権限を変更してください");
                return null; // パスにアクセスできない
            } catch (IOException e) {
                e.printStackTrace();
                return null; // 予期しない例外
            }
        }
        if (saveData(model)) {
            return model;
        }
        return null;
    }

    @Override
    public OrgModel loadData() {
        // すでに読み込み済みか確認
        OrgModel model = (OrgModel) ResourceManager.getInstance().getFileModel(filePath.toString());
        // A registered model short-circuits the read, so the file is not parsed again while one
        // exists for this path.
        if(model != null) return model;

        // XMLファイルからDataを取り出す
        try {
            model = ((XmlResourceManager<OrgModel>) new XmlResourceManager(OrgModel.class, filePath.toString())).load();
        } catch (Exception e) {
            e.printStackTrace();

            // Xml例外解析
            if(e.getCause() != null){
                if (e.getCause().toString().contains("java.io.FileNotFoundException")) {
                    // 削除されたファイル
                    if(e.getCause().toString().contains("指定されたファイルが見つかりません")) {
                        String message = fileName + "が見つかりません";
                        String solution = fileName + "ツリービューから削除してください";
                        ResourceManager.getInstance().setError("ファイルの読み込みに失敗",
                                filePath.toString(), message, solution);
                        System.err.println("指定されたファイルが見つかりません");
                    } else {
                        // ファイルにアクセス権限がない
                        String message = fileName + "へのアクセス権限がありません";
                        String solution = fileName + "が読み込めるようにアクセス権限を変更してください";
                        ResourceManager.getInstance().setError("ファイルの読み込みに失敗",
                                filePath.toString(), message, solution);
                        System.err.println("指定されたフィアルへのアクセス権がありません");
                    }
                } else if (e.getCause().toString().contains("org.xml.sax.SAXParseException")) {
                    // An invalid-character parse failure is reported as an encoding mismatch, and
                    // any other parse failure as a corrupt file.
                    if(e.getCause().toString().contains("無効なXML文字")) {
                        // エンコードの不一致
                        String message = fileName + "のエンコードが違います";
                        ResourceManager.getInstance().setError("ファイルの読み込みに失敗",
                                filePath.toString(), message, "のエンコードをUTF-8 BOM無しに変更してください");
                        System.err.println("ファイルのエンコードがUTF-8 BOM無しになっていません");
                    } else {
                        // ファイルが壊れている
                        String message = fileName + "が、壊れています";
                        ResourceManager.getInstance().setError("ファイルの読み込みに失敗",
                                filePath.toString(), message, "ツリービューから削除してください");
                        System.err.println("ファイルが壊れています");
                    }
                } else if (e.getCause().toString().contains("別のプロセスがファイルの一部をロックしています")) {
                    // ロックされている
                    String message = fileName + "を、別のプロセスがロックしています";
                    String solution = fileName + "のロックを解除してください";
                    ResourceManager.getInstance().setError("ファイルの読み込みに失敗",
                            filePath.toString(), message, solution);
                    System.err.println("別のプロセスがファイルをロックしています");
                } else if (e.getCause().toString().contains("com.sun.org.apache.xerces.internal.impl.io.MalformedByteSequenceException")){
                    // XML宣言で指定したCharsetが実ファイルと異なる
                    String message = fileName + "のエンコードが違います";
                    String solution = fileName + "のエンコードをUTF-8 BOM無しに変更してください";
                    ResourceManager.getInstance().setError("ファイルの読み込みに失敗",
                            filePath.toString(), message, solution);
                    System.err.println("ファイルのエンコードがUTF-8 BOM無しになっていません");
                }
            } else if(e.getMessage().toString().contains("予期しない要素")){
                // Class情報が異なる
                String message = filePath.toString() + "が、OrgModel.classのスキーマになっていません";
                ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), message,
                        "バグなので、開発者にエラーメッセージを送付してください");
                System.err.println(filePath.toString() + "が、SceneDAOの処理でSceneModel.classのスキーマになっていません");
            } else {
                // 理由不明、例外として処理
                String message = fileName + "が、壊れています";
                ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), message,
                        "ツリービューから削除してください");
                System.err.println("理由不明");
            }

            // 例外のときはnullを返す。
            return null;
        }
        // 例外以外のときは読み込まれたElementを返す。
        // モデル管理に読み込んだものを追加する
        ResourceManager.getInstance().setFileModel(filePath.toString(), model);
        // The model was just registered under the key that loadData checks first.
        return model;
    }

    @Override
    public boolean saveData(OrgModel model) {
        try {
            new XmlResourceManager<OrgModel>(OrgModel.class, filePath.toString()).save(model);
        } catch (FileNotFoundException e) {
            e.printStackTrace();

            // This is the same not-found versus permission split as in loadData, but it reads this
            // exception's own message rather than a cause.
            if(e.getMessage().toString().contains("指定されたファイルが見つかりません")) {
                // 削除されたファイル
                String message = fileName + "が見つかりません";
                String solution = fileName + "ツリービューから削除してください";
                ResourceManager.getInstance().setError("ファイルの書き込みに失敗", filePath.toString(),
                        message, solution);
                System.err.println("指定されたファイルが見つかりません");
            } else {
                // ファイルにアクセス権限がない
                String message = fileName + "へのアクセス権限がありません";
                String solution = fileName + "へ書き込めるようにアクセス権限を変更してください";
                ResourceManager.getInstance().setError("ファイルの書き込みに失敗", filePath.toString(),
                        message, solution);
                System.err.println("指定されたフィアルへのアクセス権がありません");
            }

            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // モデル管理に保存したものを追加する
        ResourceManager.getInstance().setFileModel(filePath.toString(), model);
        // Registration happens only after a successful write, so a failed save leaves any earlier
        // registration as it was.
        return true;
    }

    @Override
    public boolean delete() {
        try {
            // Files.delete throws NoSuchFileException for a missing file, so deleting a file that
            // is already gone also reports an error and returns false.
            Files.delete(filePath);
        } catch (IOException e) {
            String message = fileName + "の削除に失敗しました";
            String solution = fileName + "へのアクセス権限を変更してください";
            ResourceManager.getInstance().setError("ファイルの削除に失敗",
                    filePath.toString(), message, solution);
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
