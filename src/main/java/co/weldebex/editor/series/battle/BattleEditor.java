/*
 * Opens a battle record as an editor window: init loads and clones the model for the given series
 * and file name, and createPages hands it to the overview page. On save, the page's field values
 * are copied back into the model, the model is written to its file, and the series tag map is
 * updated. Import and export move the model between this window and an arbitrary chosen file.
 * createPages and every save, import or export path rely on battleModel having been set by a
 * successful init.
 */
package co.weldebex.editor.series.battle;

import co.weldebex.dao.TagsDAO;
import co.weldebex.dao.TagsModel;
import co.weldebex.dao.series.battle.BattleDAO;
import co.weldebex.dao.series.battle.BattleModel;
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

public class BattleEditor extends EditorWindow {
	public static final String ID = "co.weldebex.editor.series.battle.BattleEditor";
	public static final String EDITOR_NAME = "戦争";

	/**
	 * Working copy of the record, replaced wholesale by importFile.
	 */
	private BattleModel battleModel;
	/**
	 * Overview page built in createPages; save, import and export all go through it.
	 */
	private BattleOverViewPage BattleOverViewPage;

	public BattleEditor() {
		super(ID);
	}

	@Override
	public void init(EditorArgs args) {
		seriesName = args.seriesName;
		fileName = args.fileName;
		try {
			// The editor works on a clone rather than on the instance the DAO returned.
			battleModel = new BattleDAO(seriesName, fileName).loadData().clone();
			textName = battleModel.getTextName();
		} catch (Exception e) {
			// On any load failure, the expected battle path is shown, the window exits, and return
			// skips the title update that would otherwise dereference a null model.
			e.printStackTrace();
			String seriesPath = Utility.getSeriesPath(seriesName).toString();
			Path path = Utility.getPath(seriesPath, "battle", fileName);
			Alert alert = new Alert(Alert.AlertType.ERROR);
			alert.setTitle("エラー");
			alert.setHeaderText(null);
			alert.setContentText(path + " が存在しないか、アクセスできません。");
			alert.showAndWait();
			exit();
			return;
		}
		setWindowTitle("戦争：" + battleModel.getTextName());
	}

	@Override
	protected void createPages() {
		BattleOverViewPage = new BattleOverViewPage(this);
		// 概要ページ
		addPage("概要", BattleOverViewPage.initial());
		// ノート
		BorderPane notePane = new BorderPane();
		notePane.setCenter(new Label("たちつてと"));
		addPage("ノート", notePane);
		// 添付ファイル
		BorderPane attachmentPane = new BorderPane();
		attachmentPane.setCenter(new Label("たちつてと"));
		addPage("添付フィアル", attachmentPane);
		// 初期化
		BattleOverViewPage.load(battleModel);
		// Listeners are attached only after load, so filling the fields does not mark the editor
		// dirty.
		BattleOverViewPage.setDirtyListener();
	}

	@Override
	public boolean doSaveAs() {
		// Page fields are copied into battleModel before the path check.
		BattleOverViewPage.save();
		String seriesPath = Utility.getSeriesPath(seriesName).toString();
		Path path = Utility.getPath(seriesPath, "battle", fileName);
		if (Files.notExists(path)) {
			Alert alert = new Alert(Alert.AlertType.ERROR);
			alert.setTitle("エラー");
			alert.setHeaderText(null);
			alert.setContentText(path.toString() + " が存在しないため保存できません。終了してください。");
			alert.showAndWait();
			// Clears the dirty state even though nothing was written, then reports failure.
			doneDirty();
			return false;
		}
		try {
			// A false result leaves tags untouched and the dirty state set.
			if (!new BattleDAO(seriesName, fileName).saveData(battleModel)) {
				return false;
			}
			TagsDAO dao = new TagsDAO(seriesName);
			TagsModel model = dao.loadData();
			// The series tag map is keyed by file name, so this entry replaces any previous tags
			// for the same file.
			model.getTags().put(fileName, battleModel.getTags());
			dao.saveData(model);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// Runs only after both the record and the tags were written.
		ResourceManager.getInstance().refreshViewPane();
		doneDirty();
		return true;
	}

	@Override
	protected void importFile(String filePath) throws Exception {
		BattleModel model = new BattleDAO(filePath).loadData().clone();
		// The imported content keeps this editor's file and text names, so importing changes the
		// content but not which record is edited.
		model.setFileName(battleModel.getFileName());
		model.setTextName(battleModel.getTextName());
		BattleOverViewPage.load(model);
		this.battleModel = model;
		// Marks the window unsaved, since the imported data exists only in memory.
		fireDirty();
	}

	@Override
	protected void exportFile(String filePath) throws Exception {
		// Syncs the page into battleModel first; the save result is ignored, so the export still
		// runs.
		doSaveAs();
		new BattleDAO(filePath).saveData(battleModel);
	}

	@Override
	protected String getExportFileName() {
		// A text name of "X" yields "X.bte".
		return battleModel.getTextName() + "." + "bte";
	}

	@Override
	protected FileChooser.ExtensionFilter getExtensionFilter() {
		return new FileChooser.ExtensionFilter("戦争 files (*.bte)", "*.bte");
	}
}
