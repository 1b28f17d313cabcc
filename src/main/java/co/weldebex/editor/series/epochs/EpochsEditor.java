/*
 * Opens one epoch data file of a series in an editor window, spreads its contents over four pages
 * and writes them back through EpochsDAO. init must run first: it loads and clones the model, or
 * shows an error and exits when loading fails. createPages builds the overview, feature, note and
 * attachment pages, fills each from the same model and only then attaches dirty listeners, so
 * filling the widgets is not seen as an edit. doSaveAs copies page contents into the model, saves
 * the file, then records the epoch's tags in the series tag data under its file name. Import and
 * export reuse the same DAO with an explicit path.
 */
package co.weldebex.editor.series.epochs;

import co.weldebex.dao.TagsDAO;
import co.weldebex.dao.TagsModel;
import co.weldebex.dao.series.epochs.EpochsDAO;
import co.weldebex.dao.series.epochs.EpochsModel;
import co.weldebex.editor.common.AttachPage;
import co.weldebex.editor.common.NotePage;
import co.weldebex.fantasia.ResourceManager;

import java.nio.file.Files;
import java.nio.file.Path;

import javafx.scene.control.Alert;
import javafx.stage.FileChooser;

import utility.Utility;
import utility.node.editor.EditorArgs;
import utility.node.editor.EditorWindow;

/**
 * 時代区分エデイタ
 */
public class EpochsEditor extends EditorWindow {

	// ===============================================================
	// クラス定数

	public static final String ID = "co.weldebex.editor.series.epochs.EpochsEditor";

	public static final String EDITOR_NAME = "時代区分";

	// ===============================================================
	// インスタンス変数

	// データモデル
	private EpochsModel epochsModel;

	// EditorPage

	private EpochsOverViewPage epochsOverViewPage;

	private EpochsSpecialPage epochsSpecialPage;

	private NotePage notePage;

	private AttachPage attachPage;

	// ===============================================================
	// コンストラクタ

	/**
	 * 時代区分エディタ
	 */
	public EpochsEditor() {
		super(ID);
	}

	/**
	 * このエディタのパラメータを指定して初期化する
	 * 
	 * @param args
	 *            EditorArgs
	 */
	@Override
	public void init(EditorArgs args) {
		this.seriesName = args.seriesName;
		this.fileName = args.fileName;
		try {
			// The pages edit the result of clone(), not the object loadData returned.
			this.epochsModel = new EpochsDAO(this.seriesName, this.fileName).loadData().clone();
			this.textName = epochsModel.getTextName();
		} catch (Exception e) {
			e.printStackTrace();
			// On any load failure, the path is rebuilt from the series path, "epochs" and the file
			// name, and is used only in the error message.
			String seriesPath = Utility.getSeriesPath(this.seriesName).toString();
			Path path = Utility.getPath(seriesPath, "epochs", this.fileName);
			Alert alert = new Alert(Alert.AlertType.ERROR);
			alert.setTitle("エラー");
			alert.setHeaderText(null);
			alert.setContentText(path + " が存在しないか、アクセスできません。");
			alert.showAndWait();
			// Returning here skips the title line, which reads epochsModel, and that may still be
			// null after a failed load.
			exit();
			return;
		}
		setWindowTitle("時代区分：" + this.epochsModel.getTextName());
	}

	/**
	 * エデイタで使用するページを作成する
	 */
	@Override
	protected void createPages() {
		// building.css is resolved relative to this class's package.
		this.scene.getStylesheets().add(getClass().getResource("building.css").toExternalForm());
		this.epochsOverViewPage = new EpochsOverViewPage(this, this.seriesName);
		addPage("概要", this.epochsOverViewPage.initial());
		this.epochsSpecialPage = new EpochsSpecialPage(this);
		addPage("区分特徴", this.epochsSpecialPage.initial());
		this.notePage = new NotePage(this);
		addPage("ノート", this.notePage.initial());
		this.attachPage = new AttachPage(this);
		addPage("添付ファイル", this.attachPage.initial());
		// Pages are filled only after all four are added, and they all share the one epochsModel.
		this.epochsOverViewPage.load(this.epochsModel);
		this.epochsSpecialPage.load(this.epochsModel);
		this.notePage.load(this.epochsModel.getNoteModelItemList());
		this.attachPage.load(this.epochsModel.getAttachModelItemList());
		// Listeners are attached after every load call, so setting the initial widget values does
		// not mark the editor dirty.
		this.epochsOverViewPage.setDirtyListener();
		this.epochsSpecialPage.setDirtyListener();
		this.notePage.setDirtyListener();
		this.attachPage.setDirtyListener();
	}

	// ===============================================================
	// 保存処理

	/**
	 * モデル（Model）のデータを保存する
	 */
	@Override
	public boolean doSaveAs() {
		// Both pages write their widget values into the shared epochsModel; notes and attachments
		// come back as lists from their pages.
		this.epochsOverViewPage.save();
		this.epochsSpecialPage.save();
		this.epochsModel.setNoteModelItemList(this.notePage.getModel());
		this.epochsModel.setAttachModelItemList(this.attachPage.getModel());
		String seriesPath = Utility.getSeriesPath(this.seriesName).toString();
		Path path = Utility.getPath(seriesPath, "epochs", this.fileName);
		// If the series file has gone, nothing is written, but the dirty state is still cleared
		// before returning false.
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
			// If the DAO reports failure, the method returns before the tag data or the dirty
			// state is touched.
			if (!new EpochsDAO(this.seriesName, this.fileName).saveData(this.epochsModel)) {
				return false;
			}
			TagsDAO dao = new TagsDAO(this.seriesName);
			TagsModel model = dao.loadData();
			// The series tag map is keyed by file name, so put replaces any earlier tag string
			// stored for this epoch.
			model.getTags().put(this.fileName, this.epochsModel.getTags());
			dao.saveData(model);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		ResourceManager.getInstance().refreshViewPane();
		doneDirty();
		return true;
	}

	/**
	 * 指定したパスからデータモデル（Model）を読み込む
	 * 
	 * @param filePath
	 *            ファイルのパス
	 */
	@Override
	protected void importFile(String filePath) throws Exception {
		// The imported model takes the current file name and text name, so a later save still
		// targets this editor's file under its existing name.
		EpochsModel model = new EpochsDAO(filePath).loadData().clone();
		model.setFileName(this.epochsModel.getFileName());
		model.setTextName(this.epochsModel.getTextName());
		this.epochsOverViewPage.load(model);
		this.epochsSpecialPage.load(model);
		this.notePage.load(model.getNoteModelItemList());
		this.attachPage.load(model.getAttachModelItemList());
		// The pages already hold the new model from their load calls, and the field is switched to
		// match. fireDirty then marks the editor changed, because the imported data is not yet
		// saved.
		this.epochsModel = model;
		fireDirty();
	}

	/**
	 * このエデイタのデータを、指定したファイルに保存する
	 * 
	 * @param filePath
	 *            ファイルのパス
	 */
	@Override
	protected void exportFile(String filePath) throws Exception {
		// doSaveAs first copies widget values into epochsModel and saves the series file; the same
		// model is then written to the chosen path.
		doSaveAs();
		new EpochsDAO(filePath).saveData(this.epochsModel);
	}

	/**
	 * データをエクスポートする時のファイル名
	 * 
	 * @return ファイル名
	 */
	@Override
	protected String getExportFileName() {
		// For example, a text name "Iron Age" gives "Iron Age.epoch", which matches the *.epoch
		// filter.
		return this.epochsModel.getTextName() + "." + "epoch";
	}

	/**
	 * データをエクスポートする時のフィルタを取得する
	 * 
	 * @return ExtensionFilter
	 */
	@Override
	protected FileChooser.ExtensionFilter getExtensionFilter() {
		return new FileChooser.ExtensionFilter("時代区分 files (*.epoch)", "*.epoch");
	}
}
