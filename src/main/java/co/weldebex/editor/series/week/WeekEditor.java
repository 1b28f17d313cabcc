/*
 * Loads one week record through WeekDAO, shows it in three tabs (overview, notes, attachments) and
 * writes edits back to the series' "week" folder. init must run first, because createPages and
 * every later method read weekModel. Saving pulls each page's contents into weekModel, checks that
 * the target file still exists, and writes the record. It then stores the week's tags under its
 * file name in the series-wide tags data and refreshes the view pane. Import replaces the page
 * contents from an outside file but keeps the current file and text names; export saves first and
 * then writes the model to the chosen path.
 */
package co.weldebex.editor.series.week;

import co.weldebex.dao.TagsDAO;
import co.weldebex.dao.TagsModel;
import co.weldebex.dao.series.week.WeekDAO;
import co.weldebex.dao.series.week.WeekModel;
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

public class WeekEditor extends EditorWindow {
	public static final String ID = WeekEditor.class.getName();
	public static final String EDITOR_NAME = "週";

	/**
	 * Working record: the clone taken in init, or the model that importFile swaps in; doSaveAs
	 * fills it from the pages before writing.
	 */
	private WeekModel weekModel;

	private WeekOverViewPage weekOverViewPage;
	private NotePage notePage;
	private AttachPage attachPage;

	public WeekEditor() {
		super(ID);
	}

	@Override
	public void init(EditorArgs args) {
		this.seriesName = args.seriesName;
		this.fileName = args.fileName;

		try {
			weekModel = new WeekDAO(seriesName, fileName).loadData().clone();
			textName = weekModel.getTextName();
		} catch (Exception e) {
			e.printStackTrace();

			// 存在しないか、読み込みエラー
			String seriesPath = Utility.getSeriesPath(seriesName).toString();
			// Built the same way doSaveAs builds its target (series path, then "week", then
			// fileName), here only for the error message.
			Path path = Utility.getPath(seriesPath, "week", fileName);

	        Alert alert = new Alert(Alert.AlertType.ERROR);
	        alert.setTitle("エラー");
	        alert.setHeaderText(null);
	        alert.setContentText(path + " が存在しないか、アクセスできません。");
			alert.showAndWait();
			exit();
		}

		setWindowTitle("週：" + weekModel.getTextName());
	}

	@Override
	protected void createPages() {
		weekOverViewPage = new WeekOverViewPage(this);
		addPage("概要", weekOverViewPage.initial());
		notePage = new NotePage(this);
		addPage("ノート", notePage.initial());
		attachPage = new AttachPage(this);
		addPage("添付ファイル", attachPage.initial());

		// Pages are filled before their dirty listeners are attached, so the setText calls during
		// loading do not mark the editor as modified.
		weekOverViewPage.load(weekModel);
		notePage.load(weekModel.getNoteModelItemList());
		attachPage.load(weekModel.getAttachModelItemList());

		weekOverViewPage.setDirtyListener();
		notePage.setDirtyListener();
		attachPage.setDirtyListener();
	}

	/*
	 * 各ページを加工して保存する
	 */
	@Override
	public boolean doSaveAs() {

		// The overview page writes straight into the model it was loaded with; notes and
		// attachments come back as page models and are set on weekModel.
		weekOverViewPage.save();
		weekModel.setNoteModelItemList(notePage.getModel());
		weekModel.setAttachModelItemList(attachPage.getModel());

		String seriesPath = Utility.getSeriesPath(seriesName).toString();
		Path path = Utility.getPath(seriesPath, "week", fileName);

		// If the file was removed while the editor was open, nothing is written; doneDirty is
		// still called before returning false.
		if(Files.notExists(path)) {
	        Alert alert = new Alert(Alert.AlertType.ERROR);
	        alert.setTitle("エラー");
	        alert.setHeaderText(null);
	        alert.setContentText(path.toString() + " が存在しないため保存できません。終了してください。");
			alert.showAndWait();
			doneDirty();
			return false;
		}

		try {
			// save for file
			if (!new WeekDAO(seriesName, fileName).saveData(weekModel)) {
				// A failed week write returns here, before the tags data is touched.
				return false;
			}

			// tags
			TagsDAO dao = new TagsDAO(seriesName);
			TagsModel model = dao.loadData();
			// The tags map is keyed by file name, so put replaces this week's earlier entry rather
			// than adding a second one.
			model.getTags().put(fileName, weekModel.getTags());
			dao.saveData(model);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		// シリーズの再読込
		ResourceManager.getInstance().refreshViewPane();
		doneDirty();
		return true;
	}

	/*
	 * 各ページにデータを読み込む
	 */
	@Override
	protected void importFile(String filePath) throws Exception {

		WeekModel model = new WeekDAO(filePath).loadData().clone();

		// 以下は上書きしない
		model.setFileName(weekModel.getFileName());
		model.setTextName(weekModel.getTextName());

		weekOverViewPage.load(model);
		notePage.load(model.getNoteModelItemList());
		attachPage.load(model.getAttachModelItemList());

		// Swapped in only after all three pages loaded; fireDirty follows because the pages no
		// longer match the file on disk.
		weekModel = model;
		fireDirty();
	}

	/*
	 * ページから加工して保存する
	 */
	@Override
	protected void exportFile(String filePath) throws Exception {

		// Gathers the page contents into weekModel (and saves the series file) so that the export
		// below writes the current edits.
		doSaveAs();

		new WeekDAO(filePath).saveData(weekModel);
	}

	/*
	 * ファイル出力のデフォルトファイル名
	 */
	@Override
	protected String getExportFileName() {
		// For example, a text name of "Mon" gives "Mon.week".
		return weekModel.getTextName() + "." + "week";
	}

	/*
	 * ファイル入出力のフィルタ
	 */
	@Override
	protected FileChooser.ExtensionFilter getExtensionFilter() {
		return new FileChooser.ExtensionFilter(EDITOR_NAME + " files (*.week)", "*.week");
	}
}
