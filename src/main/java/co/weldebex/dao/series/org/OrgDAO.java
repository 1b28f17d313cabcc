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
    private Path filePath;

    private String fileName;

    public OrgDAO(String fileName) {
        this.fileName = fileName;
        this.filePath = Utility.getPath(fileName);
    }

    public OrgDAO(String seriesName, String fileName) {
        this.fileName = fileName;
        String strPath = Utility.getSeriesPath(seriesName).toString();
        this.filePath = Utility.getPath(strPath, "org", fileName);
    }

    @Override
    public boolean existsFile(){
        return Files.exists(filePath);
    }

    @Override
    public OrgModel create(){
        OrgModel element = new OrgModel();
        element.setTextName("新しいファイル");
        element.setDescription("");

        return create(element);
    }

    @Override
    public OrgModel create(OrgModel element) {
        if (!Files.exists(filePath)) {
            try {
                Files.createFile(filePath);
            } catch (AccessDeniedException e) {
                e.printStackTrace();
                String msg1 = fileName + "へのアクセス権限がありません";
                ResourceManager.getInstance().setError("ファイルの生成に失敗", filePath.toString(),
                        msg1, "フォルダのアクセス権限を変更してください");
                return null; // パスにアクセスできない
            } catch (IOException e) {
                e.printStackTrace();
                return null; // 予期しない例外
            }
        }
        if (saveData(element)) {
            return element;
        }
        return null;
    }

    @Override
    public OrgModel loadData() {
        // すでに読み込み済みか確認
        OrgModel elm = (OrgModel) ResourceManager.getInstance().getFileModel(filePath.toString());
        if(elm != null) return elm;

        // XMLファイルからDataを取り出す
        try {
            elm = ((XmlResourceManager<OrgModel>) new XmlResourceManager(OrgModel.class, filePath.toString())).load();
        } catch (Exception e) {
            e.printStackTrace();

            // Xml例外解析
            if(e.getCause() != null){
                if (e.getCause().toString().contains("java.io.FileNotFoundException")) {
                    // 削除されたファイル
                    if(e.getCause().toString().contains("指定されたファイルが見つかりません")) {
                        String msg1 = fileName + "が見つかりません";
                        String msg2 = fileName + "ツリービューから削除してください";
                        ResourceManager.getInstance().setError("ファイルの読み込みに失敗",
                                filePath.toString(), msg1, msg2);
                        System.err.println("指定されたファイルが見つかりません");
                    } else {
                        // ファイルにアクセス権限がない
                        String msg1 = fileName + "へのアクセス権限がありません";
                        String msg2 = fileName + "が読み込めるようにアクセス権限を変更してください";
                        ResourceManager.getInstance().setError("ファイルの読み込みに失敗",
                                filePath.toString(), msg1, msg2);
                        System.err.println("指定されたフィアルへのアクセス権がありません");
                    }
                } else if (e.getCause().toString().contains("org.xml.sax.SAXParseException")) {
                    if(e.getCause().toString().contains("無効なXML文字")) {
                        // エンコードの不一致
                        String msg1 = fileName + "のエンコードが違います";
                        ResourceManager.getInstance().setError("ファイルの読み込みに失敗",
                                filePath.toString(), msg1, "のエンコードをUTF-8 BOM無しに変更してください");
                        System.err.println("ファイルのエンコードがUTF-8 BOM無しになっていません");
                    } else {
                        // ファイルが壊れている
                        String msg1 = fileName + "が、壊れています";
                        ResourceManager.getInstance().setError("ファイルの読み込みに失敗",
                                filePath.toString(), msg1, "ツリービューから削除してください");
                        System.err.println("ファイルが壊れています");
                    }
                } else if (e.getCause().toString().contains("別のプロセスがファイルの一部をロックしています")) {
                    // ロックされている
                    String msg1 = fileName + "を、別のプロセスがロックしています";
                    String msg2 = fileName + "のロックを解除してください";
                    ResourceManager.getInstance().setError("ファイルの読み込みに失敗",
                            filePath.toString(), msg1, msg2);
                    System.err.println("別のプロセスがファイルをロックしています");
                } else if (e.getCause().toString().contains("com.sun.org.apache.xerces.internal.impl.io.MalformedByteSequenceException")){
                    // XML宣言で指定したCharsetが実ファイルと異なる
                    String msg1 = fileName + "のエンコードが違います";
                    String msg2 = fileName + "のエンコードをUTF-8 BOM無しに変更してください";
                    ResourceManager.getInstance().setError("ファイルの読み込みに失敗",
                            filePath.toString(), msg1, msg2);
                    System.err.println("ファイルのエンコードがUTF-8 BOM無しになっていません");
                }
            } else if(e.getMessage().toString().contains("予期しない要素")){
                // Class情報が異なる
                String msg1 = filePath.toString() + "が、OrgModel.classのスキーマになっていません";
                ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), msg1,
                        "バグなので、開発者にエラーメッセージを送付してください");
                System.err.println(filePath.toString() + "が、SceneDAOの処理でSceneModel.classのスキーマになっていません");
            } else {
                // 理由不明、例外として処理
                String msg1 = fileName + "が、壊れています";
                ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), msg1,
                        "ツリービューから削除してください");
                System.err.println("理由不明");
            }

            // 例外のときはnullを返す。
            return null;
        }
        // 例外以外のときは読み込まれたElementを返す。
        // モデル管理に読み込んだものを追加する
        ResourceManager.getInstance().setFileModel(filePath.toString(), elm);
        return elm;
    }

    @Override
    public boolean saveData(OrgModel element) {
        try {
            new XmlResourceManager<OrgModel>(OrgModel.class, filePath.toString()).save(element);
        } catch (FileNotFoundException e) {
            e.printStackTrace();

            if(e.getMessage().toString().contains("指定されたファイルが見つかりません")) {
                // 削除されたファイル
                String msg1 = fileName + "が見つかりません";
                String msg2 = fileName + "ツリービューから削除してください";
                ResourceManager.getInstance().setError("ファイルの書き込みに失敗", filePath.toString(),
                        msg1, msg2);
                System.err.println("指定されたファイルが見つかりません");
            } else {
                // ファイルにアクセス権限がない
                String msg1 = fileName + "へのアクセス権限がありません";
                String msg2 = fileName + "へ書き込めるようにアクセス権限を変更してください";
                ResourceManager.getInstance().setError("ファイルの書き込みに失敗", filePath.toString(),
                        msg1, msg2);
                System.err.println("指定されたフィアルへのアクセス権がありません");
            }

            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // モデル管理に保存したものを追加する
        ResourceManager.getInstance().setFileModel(filePath.toString(), element);
        return true;
    }

    @Override
    public boolean delete() {
        try {
            Files.delete(filePath);
        } catch (IOException e) {
            String msg1 = fileName + "の削除に失敗しました";
            String msg2 = fileName + "へのアクセス権限を変更してください";
            ResourceManager.getInstance().setError("ファイルの削除に失敗",
                    filePath.toString(), msg1, msg2);
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
