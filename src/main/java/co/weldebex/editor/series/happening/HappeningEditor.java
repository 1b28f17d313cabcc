/*
 * Edits one happening file in a window with nine tab pages. init loads the file through
 * HappeningDAO and keeps a clone that the pages share. createPages builds the pages, loads each
 * one from that model, and only then attaches dirty listeners. doSaveAs gathers every page back
 * into the model, writes the file, and records the happening's tags in the series tag store.
 * Import fills the pages from an external .hap file while keeping this file's name and title.
 * Export saves first and then writes a copy.
 */
package co.weldebex.editor.series.happening;

import co.weldebex.dao.TagsDAO;
import co.weldebex.dao.series.happening.HappeningDAO;
import co.weldebex.dao.series.happening.HappeningModel;
import co.weldebex.editor.common.AttachPage;
import co.weldebex.editor.common.DramaPage;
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
 * 出来事の編集画面です。
 */
public class HappeningEditor extends EditorWindow{

	public static final String ID = "co.weldebex.editor.series.happening.HappeningEditor";
	public static final String EDITOR_NAME = "出来事";
	private HappeningModel happeningModel;
	
	private HappeningOverViewPage happeningOverViewPage;
	private HappeningChancePage happeningChancePage;
	private HappeningPage happeningPage;
	private HappeningResultPage happeningResultPage;
	private DramaPage dramaPage;
	private ProblemPage problemPage;
	private HapEpisodePage hapEpisodePage;
	private NotePage notePage;
	private AttachPage attachPage;
	
	public HappeningEditor() {
		super(ID);
	}

	@Override
	public void init(EditorArgs editorArgs) {
		// The pages edit a clone of the loaded model. If loading fails, an alert shows the
		// expected path, the window exits, and the method returns before the title is set.
		seriesName = editorArgs.seriesName;
		fileName = editorArgs.fileName;
		try {
			happeningModel = new HappeningDAO(seriesName, fileName).loadData().clone();
			textName = happeningModel.getTextName();
		} catch (Exception e) {
			e.printStackTrace();
			String seriesPath = Utility.getSeriesPath(seriesName).toString();
			var path = Utility.getPath(seriesPath, "happening", fileName);
			var alert = new Alert(Alert.AlertType.ERROR);
			alert.setTitle("エラー");
			alert.setHeaderText(null);
			alert.setContentText(path + " が存在しないか、アクセスできません。");
			alert.showAndWait();
			exit();
			return;
		}
		setWindowTitle("出来事：" + happeningModel.getTextName());
	}
	
	@Override
	protected void createPages() {
		/**
		 * 編集画面のCSS設定開始
		 */
		scene.getStylesheets().add(getClass().getResource("building.css").toExternalForm());
		
		happeningOverViewPage = new HappeningOverViewPage(this);
		addPage("概要", happeningOverViewPage.initial());
		
		happeningChancePage = new HappeningChancePage(this);
		addPage("きっかけ", happeningChancePage.initial());
		
		happeningPage = new HappeningPage(this);
		addPage("出来事", happeningPage.initial());
		
		happeningResultPage = new HappeningResultPage(this);
		addPage("結果", happeningResultPage.initial());
		
		dramaPage = new DramaPage(this);
		addPage("ドラマ", dramaPage.initial());
		
		problemPage = new ProblemPage(this);
		addPage("What If", problemPage.initial());
		
		hapEpisodePage = new HapEpisodePage(this);
		addPage("エピソード", hapEpisodePage.initial());
		
		notePage = new NotePage(this);
		addPage("ノート", notePage.initial());
		
		attachPage = new AttachPage(this);
		addPage("添付ファイル", attachPage.initial());
		
		// Pages are loaded before their dirty listeners are attached, so setting the loaded values
		// does not mark the window dirty.
		happeningOverViewPage.load(happeningModel);
		happeningChancePage.load(happeningModel);
		happeningPage.load(happeningModel);
		happeningResultPage.load(happeningModel);
		dramaPage.load(happeningModel.getDramaModelItemList());
		problemPage.load(happeningModel);
		hapEpisodePage.load(happeningModel);
		notePage.load(happeningModel.getNoteModelItemList());
		attachPage.load(happeningModel.getAttachModelItemList());
		
		happeningOverViewPage.setDirtyListener();
		happeningChancePage.setDirtyListener();
		happeningPage.setDirtyListener();
		happeningResultPage.setDirtyListener();
		dramaPage.setDirtyListener();
		problemPage.setDirtyListener();
		hapEpisodePage.setDirtyListener();
		notePage.setDirtyListener();
		attachPage.setDirtyListener();
	}

	@Override
	public boolean doSaveAs() {
		// Pages with a save method write straight into happeningModel; the drama, note and attach
		// pages return their lists, which are set on the model below.
		happeningOverViewPage.save();
		happeningChancePage.save();
		happeningPage.save();
		happeningResultPage.save();
		problemPage.save();
		
		happeningModel.setDramaModelItemList(dramaPage.getModel());
		happeningModel.setNoteModelItemList(notePage.getModel());
		happeningModel.setAttachModelItemList(attachPage.getModel());
		
		String seriesPath = Utility.getSeriesPath(seriesName).toString();
		Path path = Utility.getPath(seriesPath, "happening", fileName);
		// If the file is gone, an error is shown, the dirty flag is cleared and false is returned
		// without writing anything.
		if (Files.notExists(path) == true) {
			var alert = new Alert(Alert.AlertType.ERROR);
			alert.setTitle("エラー");
			alert.setHeaderText(null);
			alert.setContentText(path + " が存在しないため、"
					+ "保存できません。終了してください。");
			alert.showAndWait();
			doneDirty();
			return false;
		}

		try {
			// A false result from saveData stops the save before the tags are touched. Tags are
			// stored per series in a map keyed by file name, and this file's entry is replaced on
			// each save.
			if (!new HappeningDAO(seriesName, fileName).saveData(happeningModel)) {
				return false;
			}

			TagsDAO tagsDAO = new TagsDAO(seriesName);
			var tagsModel = tagsDAO.loadData();
			var hashMap = tagsModel.getTags();
			hashMap.put(fileName, happeningModel.getTags());
			tagsDAO.saveData(tagsModel);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// The view is refreshed and the dirty flag cleared only after both writes succeed; any
		// exception returns false and leaves the window dirty.
		ResourceManager.getInstance().refreshViewPane();
		doneDirty();
		return true;
	}

	@Override
	protected void importFile(String filePath) throws Exception {
		// The imported model takes this file's name and text name, so a later save writes to this
		// editor's file. fireDirty marks the imported content as unsaved.
		var happeningModel = new HappeningDAO(filePath).loadData().clone();
		happeningModel.setFileName(this.happeningModel.getFileName());
		happeningModel.setTextName(this.happeningModel.getTextName());
		happeningOverViewPage.load(happeningModel);
		happeningChancePage.load(happeningModel);
		happeningPage.load(happeningModel);
		happeningResultPage.load(happeningModel);
		problemPage.load(happeningModel);
		hapEpisodePage.load(happeningModel);
		
		dramaPage.load(happeningModel.getDramaModelItemList());
		notePage.load(happeningModel.getNoteModelItemList());
		attachPage.load(happeningModel.getAttachModelItemList());
		this.happeningModel = happeningModel;
		fireDirty();
	}

	@Override
	protected void exportFile(String filePath) throws Exception {
		// The current file is saved first; the result of doSaveAs is ignored and the export is
		// written either way.
		doSaveAs();
		new HappeningDAO(filePath).saveData(happeningModel);
	}

	@Override
	protected String getExportFileName() {
		// For example, a text name of "Storm" gives "Storm.hap".
		return happeningModel.getTextName() + "." + "hap";
	}

	@Override
	protected FileChooser.ExtensionFilter getExtensionFilter() {
		return new FileChooser.ExtensionFilter(
				"出来事 files (*.hap)",
				"*.hap");
	}
}
