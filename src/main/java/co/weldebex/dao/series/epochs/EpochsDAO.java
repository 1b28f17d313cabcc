/*
 * Stores one EpochsModel as an XML file and reads it back from a path fixed at construction,
 * either from a bare file name or from a series folder plus an epochs folder. Loaded and saved
 * models are registered with ResourceManager under the path string. loadData returns that
 * registered instance before touching disk, and saveData keeps it current. Failures are not
 * thrown: each one is printed, usually reported through ResourceManager.setError with a message
 * and a hint, and signalled by a null or false result.
 */
package co.weldebex.dao.series.epochs;

import co.weldebex.dao.DAO;
import co.weldebex.fantasia.ResourceManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.AccessDeniedException;
import java.nio.file.Files;
import java.nio.file.Path;

import utility.Utility;
import utility.XmlResourceManager;

public class EpochsDAO implements DAO<EpochsModel> {
    /**
     * Resolved once in a constructor and used both as the file location and as the registry key;
     * no setter exists, so it never changes.
     */
    private Path filePath;
    /**
     * After construction this appears only in error messages and hints.
     */
    private String fileName;


    public EpochsDAO(String fileName) {
        this.fileName = fileName;
        filePath = Utility.getPath(fileName);
    }

    /**
     * Passes the series folder, the "epochs" folder name and the file name to Utility.getPath, so
     * the file lives under the series' epochs folder.
     */
    public EpochsDAO(String seriesName, String fileName) {
        this.fileName = fileName;
        String seriesPath = Utility.getSeriesPath(seriesName).toString();
        filePath = Utility.getPath(seriesPath,"epochs", fileName);
    }

    //////////////////////////////// 基本操作 ////////////////////////////////
    @Override
    public boolean existsFile() {
        return Files.exists(filePath);
    }

    @Override
    public EpochsModel create() {
        // A default model gets a placeholder text name and an empty description, then follows the
        // same path as a caller-supplied model.
        EpochsModel model = new EpochsModel();
        model.setTextName("新しいファイル");
        model.setDescription("");
        return create(model);
    }

    /**
     * The file is created only when it is missing; an existing file is overwritten by the model
     * rather than rejected. Returns the model on success or null on any failure.
     */
    @Override
    public EpochsModel create(EpochsModel model) {
        // ファイル作成
        if (!Files.exists(filePath)) {
            // Only an access-denied failure is reported through setError; other IO errors are just
            // printed, so callers get null with no reported message.
            try {
                Files.createFile(filePath);
            } catch (AccessDeniedException e) {
                e.printStackTrace();
                String message = fileName + "へのアクセス権限がありません";
                ResourceManager.getInstance().setError("ファイルの生成に失敗", filePath.toString(),
                        message, "フォルダのアクセス権限を変更してください");
                return null;

            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        // ファイル保存
        if (saveData(model)) {
            return model;
        }
        return null;
    }

    /**
     * Prefers the model already registered for this path, so changes made to that shared instance
     * are seen without rereading the file; the disk is read only when nothing is registered.
     */
    @Override
    public EpochsModel loadData() {
        // 読み込み済みのEpochsModelがあれば取得
        EpochsModel epochsModel = (EpochsModel) ResourceManager.getInstance().getFileModel(filePath.toString());
        if (epochsModel != null) {
            return epochsModel;
        }

        // 読み込みのみ
        EpochsModel resultModel;
        try {
            // Unmarshals the whole file into a new model; on an exception nothing is registered
            // and null is returned after reporting.
            resultModel = new XmlResourceManager<EpochsModel>(EpochsModel.class, filePath.toString()).load();

        } catch (Exception e) {
            e.printStackTrace();

            // Classification goes by the text of the cause, not its type: each branch checks
            // whether cause.toString() contains a class name or a Japanese message fragment. A
            // cause that matches no branch is printed but gets no setError report.
            if (e.getCause() != null) {
                // A missing file and a permission problem both surface as FileNotFoundException;
                // the not-found fragment tells them apart, and anything else in this branch is
                // reported as access denied.
                if (e.getCause().toString().contains("java.io.FileNotFoundException")) {
                    // 指定されたファイルが見つかりません
                    if (e.getCause().toString().contains("指定されたファイルが見つかりません")) {
                        String message = fileName + "が見つかりません";
                        String errorHint = fileName + "ツリービューから削除してください";
                        ResourceManager.getInstance().setError("ファイルの読み込みに失敗",
                                filePath.toString(), message, errorHint);
                        System.err.println("指定されたファイルが見つかりません");

                    } else {
                        String message =  fileName + "へのアクセス権限がありません";
                        String errorHint =  fileName + "が読み込めるようにアクセス権限を変更してください";
                        ResourceManager.getInstance().setError("ファイルの読み込みに失敗",
                                filePath.toString(), message, errorHint);
                        System.err.println("指定されたフィアルへのアクセス権がありません");
                    }


                } else if (e.getCause().toString().contains("org.xml.sax.SAXParseException")) {

                    // 無効なXML文字
                    if (e.getCause().toString().contains("無効なXML文字")) {
                        String message =  fileName + "のエンコードが違います";
                        ResourceManager.getInstance().setError("ファイルの読み込みに失敗",
                                filePath.toString(), message, fileName + "のエンコードをUTF-8 BOM無しに変更してください");
                        System.err.println("ファイルのエンコードがUTF-8 BOM無しになっていません");

                    } else {
                        String message =  fileName + "が、壊れています";
                        ResourceManager.getInstance().setError("ファイルの読み込みに失敗",
                                filePath.toString(), message, "ツリービューから削除してください");
                        System.err.println("ファイルが壊れています");
                    }


                } else if (e.getCause().toString().contains("別のプロセスがファイルの一部をロックしています")) {
                    // 別のプロセスがロック
                    String message =  fileName + "を、別のプロセスがロックしています";
                    String errorHint =  fileName + "のロックを解除してください";
                    ResourceManager.getInstance().setError("ファイルの読み込みに失敗",
                            filePath.toString(), message, errorHint);
                    System.err.println("別のプロセスがファイルをロックしています");


                } else if (e.getCause().toString().contains("com.sun.org.apache.xerces.internal.impl.io.MalformedByteSequenceException")) {
                    // MalformedByteSequenceException
                    String message =  fileName + "のエンコードが違います";
                    String errorHint =  fileName + "のエンコードをUTF-8 BOM無しに変更してください";
                    ResourceManager.getInstance().setError("ファイルの読み込みに失敗",
                            filePath.toString(), message, errorHint);
                    System.err.println("ファイルのエンコードがUTF-8 BOM無しになっていません");

                }


            } else {

                // With no cause, the exception's own message decides: an unexpected-element
                // fragment means the XML does not match the EpochsModel schema, and anything else
                // is reported as a broken file.
                if (e.getMessage().toString().contains("予期しない要素")) {
                    String message = filePath.toString() + "が、EpochsModel.classのスキーマになっていません";
                    ResourceManager.getInstance().setError("ファイルの読み込みに失敗",
                            filePath.toString(),
                            message,
                            "バグなので、開発者にエラーメッセージを送付してください");
                    System.err.println(filePath.toString() + "が、SceneDAOの処理でSceneModel.classのスキーマになっていません");

                } else {
                    String message = fileName + "が、壊れています";
                    ResourceManager.getInstance().setError("ファイルの読み込みに失敗",
                            filePath.toString(), message, "ツリービューから削除してください");
                    System.err.println("理由不明");

                }

            }

            return null;
        }

        // 読み込み済みのEpochsModelを登録
        ResourceManager.getInstance().setFileModel(filePath.toString(), resultModel);

        return resultModel;
    }

    /**
     * Serializes the model to the path, replacing what is there, and returns true only when the
     * write succeeded.
     */
    @Override
    public boolean saveData(EpochsModel model) {
        try {
            // ファイル保存
            new XmlResourceManager<EpochsModel>(EpochsModel.class, filePath.toString()).save(model);

        } catch (FileNotFoundException e) {
            e.printStackTrace();

            // アクセス権 or 存在しない
            if (e.getMessage().toString().contains("指定されたファイルが見つかりません")) {
                // 指定されたファイルが見つかりません
                String message = fileName + "が見つかりません";
                String errorHint = fileName + "ツリービューから削除してください";
                ResourceManager.getInstance().setError("ファイルの書き込みに失敗",
                        filePath.toString(), message, errorHint);
                System.err.println("指定されたファイルが見つかりません");

            } else {
                String message = fileName + "へのアクセス権限がありません";
                String errorHint = fileName + "へ書き込めるようにアクセス権限を変更してください";
                ResourceManager.getInstance().setError("ファイルの書き込みに失敗",
                        filePath.toString(), message, errorHint);
                System.err.println("指定されたフィアルへのアクセス権がありません");
            }

            return false;


        } catch (Exception e) {
            e.printStackTrace();
            // 理由不明
            return false;
        }

        // 読み込み済みのEpochsModelを登録
        ResourceManager.getInstance().setFileModel(filePath.toString(), model);

        return true;
    }

    @Override
    public boolean delete() {
        // A missing file also raises an IOException here and is reported as a deletion failure.
        // The model registered for this path stays in ResourceManager, so loadData can still
        // return it after deletion.
        try {
            Files.delete(filePath);

        } catch (IOException e) {
            String message = fileName + "の削除に失敗しました";
            String errorHint = fileName + "へのアクセス権限を変更してください";
            ResourceManager.getInstance().setError("ファイルの削除に失敗",  filePath.toString(), message, errorHint);
            e.printStackTrace();
            return false;
        }
        return true;
    }

}
