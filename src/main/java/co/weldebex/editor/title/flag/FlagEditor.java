/*
 * Edits one flag record inside a title: init loads it through FlagDAO, createPages builds an
 * overview page plus two placeholder pages and fills the overview from the loaded model, and
 * doSaveAs pulls the page's fields back into that same model before writing it. The editor and its
 * overview page hold the same FlagModel object, so the page's save() is what makes on-screen edits
 * reach the DAO. Saving also records the flag's tags in the title-wide TagsDAO store and refreshes
 * the view pane. Import swaps in a model read from another file; export saves first, then writes
 * the model elsewhere.
 */
package co.weldebex.editor.title.flag;

import co.weldebex.dao.TagsDAO;
import co.weldebex.dao.TagsModel;
import co.weldebex.dao.title.flag.FlagDAO;
import co.weldebex.dao.title.flag.FlagModel;
import co.weldebex.fantasia.ResourceManager;

import java.nio.file.Files;
import java.nio.file.Path;

import javafx.scene.control.Alert;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.stage.FileChooser;

import utility.Utility;
import utility.node.editor.EditorArgs;
import utility.node.editor.EditorWindow;

public class FlagEditor extends EditorWindow {

    /**
     * Identifier handed to EditorWindow through the constructor.
     */
    public final static String ID = "co.weldebex.editor.title.flag.FlagEditor";

    // エディタ名
    public static final String EDITOR_NAME = "フラグ";

    // フラグモデル
    private FlagModel flagModel;

    // 概要ページ
    private FlagOverViewPage sceneOverViewPage;

    public FlagEditor() {
        super(ID);
    }

    /**
     * 初期化
     * @param args 引数群
     */
    public void init(EditorArgs args) {

        // 変数設定
        this.seriesName = args.seriesName;
        this.titleName = args.titleName;
        this.fileName = args.fileName;

        // DAO作成
        try {
            // The file is located by series, title and file name, and the loaded model's text name
            // becomes the editor's textName.
            flagModel = (new FlagDAO(seriesName, titleName, fileName).loadData()).clone();
            textName = flagModel.getTextName();
        } catch (Exception e) {
            e.printStackTrace();
            String titlePath = Utility.getTitlePath(seriesName, titleName).toString();
            Path path = Utility.getPath(titlePath, "flag", fileName);
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("エラー");
            alert.setHeaderText(null);
            alert.setContentText(path + " が存在しないか、アクセスできません。");
            alert.showAndWait();
            exit();
        }

        // ウィンドウタイトル
        setWindowTitle("フラグ" + "：" + flagModel.getTextName());

    }

    /**
     * ページの作成
     */
    protected void createPages() {

        // 概要
        sceneOverViewPage = new FlagOverViewPage(this);
        // The overview page must be built by initial() before load() and setDirtyListener() run,
        // because both touch the controls it creates.
        this.addPage("概要", sceneOverViewPage.initial());

        // ノート選択
        BorderPane notePane = new BorderPane();
        notePane.setCenter(new Label("たちつてと"));
        addPage("ノート", notePane);

        // 添付ファイル選択
        BorderPane attachmentPane = new BorderPane();
        attachmentPane.setCenter(new Label("たちつてと"));
        addPage("添付フィアル", attachmentPane);

        // モデル読み込み
        sceneOverViewPage.load(flagModel);
        // load runs before setDirtyListener, so filling the fields from the model happens before
        // any change listener exists and does not mark the editor dirty.
        sceneOverViewPage.setDirtyListener();

    }

    /**
     * 保存
     */
    public boolean doSaveAs() {
        // 現在抱えるデータの保存
        sceneOverViewPage.save();
        // 保存実体が存在するかチェック
        String titlePath = Utility.getTitlePath(seriesName, titleName).toString();
        Path path = Utility.getPath(titlePath, "flag", fileName);
        // If the target file is gone nothing is written: the user sees an error, doneDirty()
        // clears the dirty mark, and false is returned.
        if (Files.notExists(path)) {
        	Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("エラー");
            alert.setHeaderText(null);
            alert.setContentText(path.toString() + " が存在しないため保存できません。終了してください。");
            alert.showAndWait();
            doneDirty();
            return false;
        }
        try {
        	// DAO作成
    		if (!new FlagDAO(seriesName, titleName, fileName).saveData(flagModel)) {
    			return false;
    		}
    		// After the flag file is written, the title's tag store is reloaded, this flag's tag
    		// string is put under its file name and the store is written back; an exception in
    		// either write returns false.
    		TagsDAO dao = new TagsDAO(seriesName, titleName);
    		TagsModel model = dao.loadData();
    		model.getTags().put(fileName, flagModel.getTags());
    		dao.saveData(model);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // ビューに変更を行う
    	ResourceManager.getInstance().refreshViewPane();
        doneDirty();
        return true;
    }

    // ~~~~~~~~~~~~~~~~~~ Import / Exprt Mode ~~~~~~~~~~~~~~~~~~//

    @Override
    protected void importFile(String filePath) throws Exception {
        FlagModel model = (new FlagDAO(filePath).loadData()).clone();
        // ファイル名とテキスト名は現在のものを引き継ぐ
        model.setFileName(flagModel.getFileName());
        model.setTextName(flagModel.getTextName());
        // The page is reloaded with the new model before the field is swapped, keeping page and
        // editor on one object; fireDirty marks the import as unsaved.
        sceneOverViewPage.load(model);
        flagModel = model;
        fireDirty();
    }

    @Override
    protected void exportFile(String filePath) throws Exception {
        // The editor's own file is saved first, which also copies the page fields into flagModel,
        // and that model is then written to the chosen path.
        doSaveAs();
        new FlagDAO(filePath).saveData(flagModel);
    }

    @Override
    protected String getExportFileName() {
        // For a text name of 開始 this gives 開始.flg.
        return flagModel.getTextName() + "." + "flg";
    }

    @Override
    protected FileChooser.ExtensionFilter getExtensionFilter() {
        // Shown as "フラグ files (*.flg)" and matching the single pattern *.flg.
        return new FileChooser.ExtensionFilter(EDITOR_NAME + " files (*." + "flg" + ")", "*." + "flg");
    }

}
