/*
 * Creates, loads, saves and deletes one character XML file, whose path is built either from a bare
 * file name or from a series directory, a "character" folder and a file name. Loads go through the
 * shared ResourceManager cache keyed by the path string: a cached model is returned as is,
 * otherwise the file is read through XmlResourceManager and the result is cached. A successful
 * save also puts the written model into that cache. Failures come back as null or false, usually
 * after a title, the path, a message and a remedy are recorded with ResourceManager.setError.
 * create() makes sure the file exists before saveData writes its content.
 */
package co.weldebex.dao.series.character;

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
 * シリーズ名\character内の、人物情報ファイルに対するCRUD操作クラス。
 */
public class CharacterDAO implements DAO<CharacterModel> {

    /** キャラクター用XMLファイルのパス */
    private Path filePath;
    /** キャラクター用XMLファイル名 */
    private String fileName;

    /**
     * 引数に任意のファイル名を渡す方法。
     */
    public CharacterDAO(String fileName) {
        // fileName is kept apart from the resolved path because every error message shows only the
        // file name.
        this.fileName = fileName;

        this.filePath = Utility.getPath(fileName);
    }

    /**
     * 引数でシリーズ名 + ファイル名を渡す方法。
     * シリーズのベースディレクトリ\character\xxx.xml のようなファイルパスとして生成する。
     * @param seriesName シリーズ名
     * @param characterFileName キャラクター用XMLファイル名
     */
    public CharacterDAO(String seriesName, String characterFileName) {
        this.fileName = characterFileName;

        // Only the string form of the series path is used, so it can be passed to Utility.getPath
        // as one segment followed by "character" and the file name.
        String seriesPathString = Utility.getSeriesPath(seriesName).toString();
        this.filePath = Utility.getPath(seriesPathString, "character", characterFileName);
    }

    /**
     * 当DAOに紐づくXMLファイルが存在するか否かを検査。
     * @return ファイルが存在する場合にtrue
     */
    @Override
    public boolean existsFile() {
        // Files.exists also returns false when existence cannot be determined, for example when
        // access is denied.
        return Files.exists(filePath);
    }

    /**
     * xmlファイルのみ作成し、初期値をセットする。
     * @return 作成時にエラーが発生した場合はnull
     */
    @Override
    public CharacterModel create() {
        // The default model gets a placeholder name and an empty description, and then takes the
        // same path as create(model), so it is also written and cached.
        CharacterModel model = new CharacterModel();
        model.setTextName("新しいファイル");
        model.setDescription("");

        return create(model);
    }

    /**
     * 任意のオブジェクトの内容で、xmlファイルを生成する。
     * @param model 書き込むオブジェクト
     * @return 作成時にエラーが発生した場合はnull
     */
    @Override
    public CharacterModel create(CharacterModel model) {
        // 新規ファイル生成
        if (!Files.exists(filePath)) {
            // The file is created only when absent, so an existing file is kept and later
            // overwritten by saveData instead of failing with FileAlreadyExistsException.
            try {
                Files.createFile(filePath);
            } catch (AccessDeniedException e) {
                e.printStackTrace();

                // リソースにエラーを保持する
                final String MESSAGE =  fileName + "へのアクセス権限がありません";
                // AccessDeniedException is caught before IOException because it is a subclass;
                // only this branch records an error for the user.
                ResourceManager.getInstance().setError("ファイルの生成に失敗", filePath.toString(), MESSAGE,
                        "フォルダのアクセス権限を変更してください");
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                // Other I/O failures print the trace and return null without recording an error.
                return null;
            }
        }

        // Xmlファイル内容を作成する
        if (this.saveData(model)) {
            return model;
        }

        return null;
    }

    /**
     * 作成されているxmlリソースから読み込む
     * @return 読み込みに失敗した場合、nullを返す
     */
    @Override
    public CharacterModel loadData() {
        // リソースにオブジェクトが存在しているか否かを判定
        CharacterModel fileModel = (CharacterModel) ResourceManager.getInstance().getFileModel(filePath.toString());

        // オブジェクトがリソースに存在している場合
        if (fileModel != null) {
            // A cached instance is returned without touching the disk, so changes made to the file
            // outside this DAO after caching are not seen.
            return fileModel;
        }

        CharacterModel model = null;

        try {
            // ファイルから読み込む
            model = new XmlResourceManager<>(CharacterModel.class, filePath.toString()).load();

        } catch (Exception e) {
            // The branches below choose an error by searching the cause's toString text, which
            // holds the exception class name and its message, so the class name and the wording of
            // the message decide which error is recorded.
            e.printStackTrace();

            // ファイルに問題があるため、読み取れない
            if (e.getCause() != null) {

                // ファイルが存在していない、ファイルにアクセス権限が無い
                if (e.getCause().toString().contains("java.io.FileNotFoundException")) {

                    // ファイルが存在しない
                    if (e.getCause().toString().contains("指定されたファイルが見つかりません")) {

                        // リソースにエラーを保持する
                        final String MESSAGE =  fileName + "が見つかりません";
                        final String DETAIL = fileName + "ツリービューから削除してください";
                        ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(),
                                MESSAGE, DETAIL);
                        // A FileNotFoundException whose text lacks the not-found wording is
                        // treated as a permission problem in the else branch.
                        System.err.println("指定されたファイルが見つかりません");

                    // ファイルにアクセスする権限がない
                    } else {
                        // リソースにエラーを保持する
                        final String MESSAGE = fileName + "へのアクセス権限がありません";
                        final String DETAIL = fileName + "が読み込めるようにアクセス権限を変更してください";
                        ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(),
                                MESSAGE, DETAIL);
                        System.err.println("指定されたフィアルへのアクセス権がありません");
                    }

                // XMLの解析に失敗した
                } else if (e.getCause().toString().contains("org.xml.sax.SAXParseException")) {

                    // ファイルの文字コードがUTF-8 BOM無し以外である
                    if (e.getCause().toString().contains("無効なXML文字")) {

                        // リソースにエラーを保持する
                        final String MESSAGE = fileName + "のエンコードが違います";
                        ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), MESSAGE,
                                fileName + "のエンコードをUTF-8 BOM無しに変更してください");
                        // An invalid XML character at parse time is reported as a wrong encoding,
                        // while any other parse error is reported as a broken file.
                        System.err.println("ファイルのエンコードがUTF-8 BOM無しになっていません");

                        // ファイルの内容が壊れている
                    } else {
                        // リソースにエラーを保持する
                        final String MESSAGE = fileName + "が、壊れています";
                        ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(),
                                MESSAGE, "ツリービューから削除してください");
                        System.err.println("ファイルが壊れています");
                    }

                // このファイルを別のプロセスが掴んでいるためアクセス権が無い
                } else if (e.getCause().toString().contains("別のプロセスがファイルの一部をロックしています")) {
                    // リソースにエラーを保持する
                    final String MESSAGE = fileName + "を、別のプロセスがロックしています";
                    final String DETAIL = fileName + "のロックを解除してください";
                    ResourceManager.getInstance().setError("ファイルの読み込みに失敗",
                            filePath.toString(), MESSAGE, DETAIL);
                    // A lock held by another process is checked only after the
                    // FileNotFoundException and parse-error texts have failed to match.
                    System.err.println("別のプロセスがファイルをロックしています");

                    // ファイルの文字コードがUTF-8 BOM無し以外
                } else if (e.getCause().toString()
                        .contains("com.sun.org.apache.xerces.internal.impl.io.MalformedByteSequenceException")) {

                    // リソースにエラーを保持する
                    final String MESSAGE = fileName + "のエンコードが違います";
                    final String DETAIL = fileName + "のエンコードをUTF-8 BOM無しに変更してください";
                    // A malformed byte sequence from the built-in Xerces parser gets the same
                    // encoding message as the invalid-character case.
                    ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), MESSAGE, DETAIL);
                    System.err.println("ファイルのエンコードがUTF-8 BOM無しになっていません");
                }

                // ファイルの内容がスキーマと一致しない
            } else if (e.getMessage().toString().contains("予期しない要素")) {

                // リソースにエラーを保持する
                final String MESSAGE = filePath.toString()
                        + "が、CharacterModel.classのスキーマになっていません";
                // With no cause, a message about an unexpected element is taken to mean the XML
                // does not match the CharacterModel schema.
                ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), MESSAGE,
                        "バグなので、開発者にエラーメッセージを送付してください");
                System.err.println(filePath.toString()
                        + "が、SceneDAOの処理でSceneModel.classのスキーマになっていません");

                // その他のエラー
            } else {
                // リソースにエラーを保持する
                final String MESSAGE = fileName + "が、壊れています";
                ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), MESSAGE,
                        "ツリービューから削除してください");
                System.err.println("理由不明");
            }
            // Every failure returns null, but when a cause matches none of the four checked texts,
            // no error is recorded.
            return null;
        }


        // オブジェクトをリソースに追加する
        ResourceManager.getInstance().setFileModel(filePath.toString(), model);

        // The model is cached only after a successful read, so a failed load leaves the cache
        // unchanged for this path.
        return model;
    }

    /**
     * 引数のオブジェクトの内容をXMLファイルに書き込む。
     * @return 保存に成功した場合にtrue
     */
    @Override
    public boolean saveData(CharacterModel model) {
        // ファイル出力
        try {
            // A new XmlResourceManager is built for each save, bound to the same path string that
            // loadData uses.
            final XmlResourceManager<CharacterModel> xmlResourceManager = new XmlResourceManager<>(
                    CharacterModel.class, filePath.toString());
            xmlResourceManager.save(model);
        } catch (FileNotFoundException e) {
            // The message text separates a missing file from a permission problem, in the same way
            // as the FileNotFoundException branch in loadData.
            e.printStackTrace();

            // ファイルが無いために保存失敗
            if (e.getMessage().toString().contains("指定されたファイルが見つかりません")) {
                // リソースにエラーを保持する
                final String MESSAGE = fileName + "が見つかりません";
                final String DETAIL = fileName + "ツリービューから削除してください";
                ResourceManager.getInstance().setError("ファイルの書き込みに失敗", filePath.toString(), MESSAGE, DETAIL);
                System.err.println("指定されたファイルが見つかりません");

                // ファイルにアクセスする権限がないために保存失敗
            } else {
                // リソースにエラーを保持する
                final String MESSAGE = fileName + "へのアクセス権限がありません";
                final String DETAIL = fileName + "へ書き込めるようにアクセス権限を変更してください";
                ResourceManager.getInstance().setError("ファイルの書き込みに失敗", filePath.toString(), MESSAGE, DETAIL);
                System.err.println("指定されたフィアルへのアクセス権がありません");
            }
            return false;

        } catch (Exception e) {
            e.printStackTrace();
            // Any other exception only prints its trace and returns false without recording an
            // error.
            return false;
        }

        // オブジェクトをリソースに追加する
        ResourceManager.getInstance().setFileModel(filePath.toString(), model);

        // The cache is updated only after the write succeeds, so a cached model has been written
        // to disk through this DAO at least once.
        return true;
    }

    /**
     * XMLファイルを削除する。
     * @return 削除に成功した場合にtrue
     */
    @Override
    public boolean delete() {
        try {
            // Files.delete throws NoSuchFileException when the file is absent, so deleting a
            // missing file also records an error and returns false.
            Files.delete(filePath);
            return true;
        } catch (IOException e) {
            final String MESSAGE = fileName + "の削除に失敗しました";
            final String DETAIL = fileName + "へのアクセス権限を変更してください";
            ResourceManager.getInstance().setError("ファイルの削除に失敗", filePath.toString(), MESSAGE, DETAIL);
            e.printStackTrace();
            return false;
        }
    }
}
