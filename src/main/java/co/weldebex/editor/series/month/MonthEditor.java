/*
 * Edits one month record of a series in a three-tab window. init reads the record through MonthDAO
 * and keeps the result of clone() as monthModel, so it must run before createPages, which fills
 * each page from that model. doSaveAs pulls edits back from the pages into the same model, writes
 * it, then stores its tags in the series-wide tags file. Import swaps in a model read from another
 * file, and export saves first and then writes the model to the chosen path.
 */
package co.weldebex.editor.series.month;

import co.weldebex.dao.TagsDAO;
import co.weldebex.dao.TagsModel;
import co.weldebex.dao.series.month.MonthDAO;
import co.weldebex.dao.series.month.MonthModel;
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

public class MonthEditor extends EditorWindow {

	public static final String ID = "co.weldebex.editor.series.month.MonthEditor";

	public static final String EDITOR_NAME = "月";

	private MonthModel monthModel;

	private MonthOverViewPage monthOverViewPage;

	private NotePage notePage;

	private AttachPage attachPage;

	public MonthEditor() {
		super(ID);
	}

	@Override
	public void init(EditorArgs args) {
		seriesName = args.seriesName;
		fileName = args.fileName;
		try {
			// Works on the result of clone() rather than the object loadData returns.
			monthModel = new MonthDAO(seriesName, fileName).loadData().clone();
			textName = monthModel.getTextName();
		} catch (Exception e) {
			e.printStackTrace();
			// The path is rebuilt from the series folder, a "month" folder and the file name, only
			// to name the record in the error alert.
			String seriesPath = Utility.getSeriesPath(seriesName).toString();
			Path path = Utility.getPath(seriesPath, "month", fileName);
			Alert alert = new Alert(Alert.AlertType.ERROR);
			alert.setTitle("エラー");
			alert.setHeaderText(null);
			alert.setContentText(path + " が存在しないか、アクセスできません。");
			alert.showAndWait();
			exit();
		}
		setWindowTitle("月：" + monthModel.getTextName());
	}

	@Override
	protected void createPages() {
		// Tab order follows the addPage calls, and each initial() builds the controls that the
		// load calls below write into.
		monthOverViewPage = new MonthOverViewPage(this);
		addPage("概要", monthOverViewPage.initial());
		notePage = new NotePage(this);
		addPage("ノート", notePage.initial());
		attachPage = new AttachPage(this);
		addPage("添付ファイル", attachPage.initial());
		monthOverViewPage.load(monthModel);
		notePage.load(monthModel.getNoteModelItemList());
		attachPage.load(monthModel.getAttachModelItemList());
		// Listeners are attached only after loading, so the setText calls made by load do not mark
		// a freshly opened editor dirty.
		monthOverViewPage.setDirtyListener();
		notePage.setDirtyListener();
		attachPage.setDirtyListener();
	}

	@Override
	public boolean doSaveAs() {
		// The page contents are copied into monthModel before the path check, so the model holds
		// the edits even when the save is refused.
		monthOverViewPage.save();
		monthModel.setNoteModelItemList(notePage.getModel());
		monthModel.setAttachModelItemList(attachPage.getModel());

		String seriesPath = Utility.getSeriesPath(seriesName).toString();
		Path path = Utility.getPath(seriesPath, "month", fileName);

		if (Files.notExists(path)) {
			Alert alert = new Alert(Alert.AlertType.ERROR);
			alert.setTitle("エラー");
			alert.setHeaderText(null);
			alert.setContentText(path.toString() + " が存在しないため保存できません。終了してください。");
			alert.showAndWait();
			// A missing file clears the dirty state and returns false without writing anything.
			doneDirty();
			return false;
		}

		try {
			// A false result from saveData returns before the tags file is touched and leaves the
			// dirty state set.
			if (!new MonthDAO(seriesName, fileName).saveData(monthModel)) {
				return false;
			}
			// Reads the series tags model and puts this month's tags text under fileName,
			// replacing any earlier entry for the same file, then writes it back.
			TagsDAO dao = new TagsDAO(seriesName);
			TagsModel model = dao.loadData();
			model.getTags().put(fileName, monthModel.getTags());
			dao.saveData(model);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// The view refresh and doneDirty run only after both writes complete without an exception.
		ResourceManager.getInstance().refreshViewPane();
		doneDirty();
		return true;
	}

	@Override
	protected void importFile(String filePath) throws Exception {
		// The imported model takes the current file name and text name, so a later save writes the
		// same record and the title field keeps its current name.
		MonthModel model = new MonthDAO(filePath).loadData().clone();
		model.setFileName(monthModel.getFileName());
		model.setTextName(monthModel.getTextName());
		monthOverViewPage.load(model);
		notePage.load(model.getNoteModelItemList());
		attachPage.load(model.getAttachModelItemList());
		// monthModel is replaced only after all three pages loaded, and fireDirty marks the import
		// as unsaved.
		monthModel = model;
		fireDirty();
	}

	@Override
	protected void exportFile(String filePath) throws Exception {
		// The export write runs whatever doSaveAs returns.
		doSaveAs();
		new MonthDAO(filePath).saveData(monthModel);
	}

	@Override
	protected String getExportFileName() {
		// A text name of "Harvest" gives "Harvest.month".
		return monthModel.getTextName() + "." + "month";
	}

	@Override
	protected FileChooser.ExtensionFilter getExtensionFilter() {
		// The filter shows "月 files (*.month)" and matches names ending in ".month".
		return new FileChooser.ExtensionFilter("月" + " files (*." + "month" +
				")", "*." + "month");
	}

}
