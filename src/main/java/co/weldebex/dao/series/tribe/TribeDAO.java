/*
 * Creates, reads, writes and deletes one tribe XML file at a path fixed at construction, either
 * directly under the database folder or under a series' tribe folder. create makes the file if it
 * is absent and then saves through saveData. loadData answers from a ResourceManager cache keyed
 * by the path string, and parses the XML only on a miss; saveData writes the file and refreshes
 * the same cache entry. Failures are reported through ResourceManager.setError with a cause and a
 * measure, and the methods return null or false instead of throwing.
 */
package co.weldebex.dao.series.tribe;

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
 * 種族(tribe)のファイルの作成・読み込み・保存・削除を処理するDAO
 */
public class TribeDAO implements DAO<TribeModel> {
    /**
     * Its toString value is the cache key in ResourceManager and the path shown in error reports.
     */
    private Path filePath; // ファイルパス
    /**
     * Kept only for the text of error messages.
     */
    private String fileName;

    /**
     * データベースフォルダ直下のファイルを参照したい場合のコンストラクタ
     * @param fileName ファイル名
     */
    public TribeDAO(String fileName) {
    	this.fileName = fileName;
        this.filePath = Utility.getPath(fileName);
    }

    /**
     * シリーズ内のtribeフォルダ直下のファイルを参照したい場合のコンストラクタ
     * @param seriesName シリーズ名
     * @param fileName ファイル名
     */
    public TribeDAO(String seriesName, String fileName) {
    	this.fileName = fileName;
        String seriesPath = Utility.getSeriesPath(seriesName).toString();
        this.filePath = Utility.getPath(seriesPath, "tribe", fileName); //$NON-NLS-1$
    }

    @Override
    public boolean existsFile() {
        return Files.exists(this.filePath);
    }

    @Override
    public TribeModel create() {
    	TribeModel model = new TribeModel();

    	// Default name and empty description for a new tribe; the overload below does the file
    	// work.
    	model.setTextName("新しいファイル");
    	model.setDescription(""); //$NON-NLS-1$

        return create(model);
    }

    @Override
    public TribeModel create(TribeModel model) {
        // An existing file is not an error; only an absent one is created before saving.
        if(!Files.exists(this.filePath)) {
            try {
                Files.createFile(filePath);
            } catch (AccessDeniedException e) {
                e.printStackTrace();

                String cause = fileName + "へのアクセス権限がありません";
                ResourceManager.getInstance().setError("ファイルの生成に失敗", this.filePath.toString(), cause, "フォルダのアクセス権限を変更してください"); //$NON-NLS-1$

                return null;
            } catch (IOException e) {
                e.printStackTrace();
                // Other I/O errors return null without calling setError.
                return null;
            }
        }

        // On success the same instance is returned and is also the cached one.
        if(saveData(model)) {
            return model;
        }
        else {
            return null;
        }
    }

    @Override
    public TribeModel loadData() {
        // RMにキャッシュデータが存在するなら、それを返す
        TribeModel fileModel = (TribeModel) ResourceManager.getInstance().getFileModel(this.filePath.toString());
        if(fileModel != null) {
            return fileModel;
        }

        TribeModel model = null;
        XmlResourceManager<TribeModel> xml = null;

        try {
            // XMLからモデルを取得
            xml = new XmlResourceManager<>(TribeModel.class, this.filePath.toString());
            model = xml.load();
        } catch (Exception e) {
            e.printStackTrace();

            // Errors are sorted by substring matches on the cause's text; a cause that matches
            // none of the four branches reports nothing and still returns null.
            if(e.getCause() != null) {
                // Not-found text gives a not-found report; any other FileNotFoundException is
                // reported as missing access rights.
                if(e.getCause().toString().contains("java.io.FileNotFoundException")) { //$NON-NLS-1$
                    if(e.getCause().toString().contains("指定されたファイルが見つかりません")) { //$NON-NLS-1$
                        String cause = fileName + "が見つかりません";
                        String measure = fileName + "ツリービューから削除してください";
                        ResourceManager.getInstance().setError("ファイルの読み込みに失敗", this.filePath.toString(), cause, measure); //$NON-NLS-1$
                        System.err.println("指定されたファイルが見つかりません");
                    }
                    else {
                        String cause = fileName + "へのアクセス権限がありません";
                        String measure = fileName + "が読み込めるようにアクセス権限を変更してください";
                        ResourceManager.getInstance().setError("ファイルの読み込みに失敗", this.filePath.toString(), cause, measure); //$NON-NLS-1$
                        System.err.println("指定されたフィアルへのアクセス権がありません");
                    }
                }
                else if(e.getCause().toString().contains("org.xml.sax.SAXParseException")) { //$NON-NLS-1$
                    if(e.getCause().toString().contains("無効なXML文字")) { //$NON-NLS-1$
                        String cause = fileName + "のエンコードが違います";
                        ResourceManager.getInstance().setError("ファイルの読み込みに失敗", this.filePath.toString(), cause, "のエンコードをUTF-8 BOM無しに変更してください"); //$NON-NLS-1$
                        System.err.println("ファイルのエンコードがUTF-8 BOM無しになっていません");
                    }
                    else {
                        String cause = fileName + "が、壊れています";
                        ResourceManager.getInstance().setError("ファイルの読み込みに失敗", this.filePath.toString(), cause, "ツリービューから削除してください"); //$NON-NLS-1$
                        System.err.println("ファイルが壊れています");
                    }
                }
                else if(e.getCause().toString().contains("別のプロセスがファイルの一部をロックしています")) { //$NON-NLS-1$
                    String cause = fileName + "を、別のプロセスがロックしています";
                    String measure = fileName + "のロックを解除してください";
                    ResourceManager.getInstance().setError("ファイルの読み込みに失敗", this.filePath.toString(), cause, measure); //$NON-NLS-1$
                    System.err.println("別のプロセスがファイルをロックしています");
                }
                else if(e.getCause().toString().contains("com.sun.org.apache.xerces.internal.impl.io.MalformedByteSequenceException")) { //$NON-NLS-1$
                    String cause = fileName + "のエンコードが違います";
                    String measure = fileName + "のエンコードをUTF-8 BOM無しに変更してください";
                    ResourceManager.getInstance().setError("ファイルの読み込みに失敗", this.filePath.toString(), cause, measure); //$NON-NLS-1$
                    System.err.println("ファイルのエンコードがUTF-8 BOM無しになっていません");
                }
            }
            else if(e.getMessage().toString().contains("予期しない要素")) { //$NON-NLS-1$
                String cause = this.filePath.toString() + "が、TribeModel.classのスキーマになっていません";
                ResourceManager.getInstance().setError("ファイルの読み込みに失敗", this.filePath.toString(), cause, "バグなので、開発者にエラーメッセージを送付してください"); //$NON-NLS-1$

                System.err.println(this.filePath.toString() + "が、SceneDAOの処理でSceneModel.classのスキーマになっていません");
            }
            else {
                String cause = fileName + "が、壊れています";
                ResourceManager.getInstance().setError("ファイルの読み込みに失敗", this.filePath.toString(), cause, "ツリービューから削除してください"); //$NON-NLS-1$
                System.err.println("理由不明");
            }

            // Every failure returns null and leaves the cache unchanged.
            return null;
        }

        // RMにキャッシュとしてモデルを保持
        ResourceManager.getInstance().setFileModel(this.filePath.toString(), model);
        return model;
    }

    @Override
    public boolean saveData(TribeModel model) {
        XmlResourceManager<TribeModel> xml = null;

        try {
            // XMLとしてモデルを保存
            xml = new XmlResourceManager<>(TribeModel.class, this.filePath.toString());
            xml.save(model);
        } catch (FileNotFoundException e) {
            e.printStackTrace();

            if(e.getMessage().toString().contains("指定されたファイルが見つかりません")) { //$NON-NLS-1$
                String cause = fileName + "が見つかりません";
                String measure = fileName + "ツリービューから削除してください";
                ResourceManager.getInstance().setError("ファイルの書き込みに失敗", this.filePath.toString(), cause, measure); //$NON-NLS-1$
                System.err.println("指定されたファイルが見つかりません");
            }
            else {
                String cause = fileName + "へのアクセス権限がありません";
                String measure = fileName + "へ書き込めるようにアクセス権限を変更してください";
                ResourceManager.getInstance().setError("ファイルの書き込みに失敗", this.filePath.toString(), cause, measure); //$NON-NLS-1$
                System.err.println("指定されたフィアルへのアクセス権がありません");
            }

            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // RMにキャッシュとしてモデルを保持
        ResourceManager.getInstance().setFileModel(this.filePath.toString(), model);
        return true;
    }

    @Override
    public boolean delete() {
        try {
            // Files.delete throws NoSuchFileException for an absent file, so deleting a missing
            // file returns false and reports an error; the cache entry for this path is not
            // removed here.
            Files.delete(this.filePath);
            return true;
        } catch (IOException e) {
            String cause = fileName + "の削除に失敗しました";
            String measure = fileName + "へのアクセス権限を変更してください";
            ResourceManager.getInstance().setError("ファイルの削除に失敗", this.filePath.toString(), cause, measure); //$NON-NLS-1$
            e.printStackTrace();
            return false;
        }
    }
}
