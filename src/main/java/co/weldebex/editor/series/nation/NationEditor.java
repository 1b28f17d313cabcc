/*
 * Opens one nation record of a series, shows it across a set of tabbed pages and writes the edits
 * back. init reads the record by series and file name, and createPages relies on the model it
 * sets. Every page gets the same NationModel: loading fills each page from it, and saving has each
 * page write its fields back before the model goes to disk. The nation's tags are also merged into
 * the series-wide tag file. Import swaps in a model read from any path but keeps the file and text
 * names, while export saves first and then writes the same model to the chosen path.
 */
package co.weldebex.editor.series.nation;

import co.weldebex.dao.TagsDAO;
import co.weldebex.dao.TagsModel;
import co.weldebex.dao.series.nation.NationDAO;
import co.weldebex.dao.series.nation.NationModel;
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

public class NationEditor extends EditorWindow {
	// =========================================================================
	// ID
	// =========================================================================
	public final static String ID = "co.weldebex.editor.series.nation.NationEditor";
	public final static String EDITOR_NAME = "国家";

	// =========================================================================
	// Private variable
	// =========================================================================
	private NationModel nationModel;

	/**
	 * Each page field is null until createPages runs, and all of them share the nationModel field
	 * through load and save.
	 */
	private NationOverViewPage nationOverViewPage;
	private NationBeginsPage nationBeginsPage;
	private NationReignPage nationReignPage;
	private NationMapPage nationMapPage;
	private NationSystemPage nationSystemPage;

	private NationHappeningPage nationHappeningPage;
	private NationNaturePage nationNaturePage;
	private NationSocietyPage nationSocietyPage;
	private NationEconomyPage nationEconomyPage;
	private NationMilitaryPage nationMilitaryPage;
	private NationDramaPage nationDramaPage;

	private NotePage notePage;
	private AttachPage attachPage;

	// =========================================================================
	// Constructor
	// =========================================================================
	public NationEditor() {
		// The ID constant passed here is this editor's identifier for the base window.
		super(ID);
	}

	// =========================================================================
	// Initializing method
	// =========================================================================
	@Override
	public void init(EditorArgs editorArgs) {
		seriesName = editorArgs.seriesName;
		fileName = editorArgs.fileName;

		// Any exception from the DAO or from reading the text name ends up in the catch below,
		// which reports the expected file path.
		try {
			// Model loading
			nationModel = new NationDAO(seriesName, fileName).loadData().clone();

			// The name of the nation becomes the text name
			textName = nationModel.getTextName();	
		} catch (Exception e) {
			e.printStackTrace();
			
			// The path is built the same way as in doSaveAs: series path, then the "nation"
			// folder, then fileName.
			String seriesPath = Utility.getSeriesPath(seriesName).toString();
			Path path = Utility.getPath(seriesPath, "nation", fileName);
			Alert alert = new Alert(Alert.AlertType.ERROR);
			alert.setTitle("エラー");
			alert.setHeaderText(null);
			alert.setContentText(path + " が存在しないか、アクセスできません。");
			alert.showAndWait();
			exit();
		}

		// The title is a fixed prefix followed by the nation's text name.
		setWindowTitle("国家：" + nationModel.getTextName());
	}

	// =========================================================================
	// Create pages
	// =========================================================================
	@Override
	protected void createPages() {
		// Set CSS file of this editor.
		scene.getStylesheets().add(getClass().getResource("building.css").toExternalForm());

		// Outline
		nationOverViewPage = new NationOverViewPage(this);
		// Each page builds its nodes in initial() before any load call, because load fills those
		// nodes; for example, NationHappeningPage.load fills the list node created in its
		// initial().
		addPage("概要", nationOverViewPage.initial());

		// Begins time
		nationBeginsPage = new NationBeginsPage(this);
		addPage("興亡史", nationBeginsPage.initial());

		// Reign time
		nationReignPage = new NationReignPage(this);
		addPage("治世", nationReignPage.initial());

		// Territory
		nationMapPage = new NationMapPage(this);
		addPage("領土", nationMapPage.initial());

		// Structure
		nationSystemPage = new NationSystemPage(this);
		addPage("組織", nationSystemPage.initial());

		// History
		nationHappeningPage = new NationHappeningPage(this);
		addPage("歴史（出来事）", nationHappeningPage.initial());

		// Nature Environment
		nationNaturePage = new NationNaturePage(this);
		addPage("自然環境", nationNaturePage.initial());

		// Social environment
		nationSocietyPage = new NationSocietyPage(this);
		addPage("社会環境", nationSocietyPage.initial());

		// Economics Technology
		nationEconomyPage = new NationEconomyPage(this);
		addPage("経済・技術", nationEconomyPage.initial());

		// Military
		nationMilitaryPage = new NationMilitaryPage(this);
		addPage("軍事", nationMilitaryPage.initial());

		// Drama
		nationDramaPage = new NationDramaPage(this);
		addPage("ドラマ", nationDramaPage.initial());

		// Note
		notePage = new NotePage(this);
		addPage("ノート", notePage.initial());

		// Attached file
		attachPage = new AttachPage(this);
		addPage("添付ファイル", attachPage.initial());

		// Load model
		nationOverViewPage.load(nationModel);
		// All pages are loaded with the one nationModel instance, so each page's later save writes
		// into the same object.
		nationBeginsPage.load(nationModel);
		nationReignPage.load(nationModel);
		nationMapPage.load(nationModel);
		nationSystemPage.load(nationModel);
		nationHappeningPage.load(nationModel);
		nationNaturePage.load(nationModel);
		nationSocietyPage.load(nationModel);
		nationEconomyPage.load(nationModel);
		nationMilitaryPage.load(nationModel);
		nationDramaPage.load(nationModel);
		notePage.load(nationModel.getNoteModelItemList());
		attachPage.load(nationModel.getAttachModelItemList());

		// Add dirtyListener
		nationOverViewPage.setDirtyListener();
		// Listeners are attached only after every page is loaded, so filling the pages at startup
		// does not mark the editor as changed.
		nationBeginsPage.setDirtyListener();
		nationReignPage.setDirtyListener();
		nationMapPage.setDirtyListener();
		nationSystemPage.setDirtyListener();
		nationHappeningPage.setDirtyListener();
		nationNaturePage.setDirtyListener();
		nationSocietyPage.setDirtyListener();
		nationEconomyPage.setDirtyListener();
		nationMilitaryPage.setDirtyListener();
		nationDramaPage.setDirtyListener();
		notePage.setDirtyListener();
		attachPage.setDirtyListener();
	}

	// =========================================================================
	// Save
	// =========================================================================
	@Override
	public boolean doSaveAs() {
		// Take over information in each page.
		nationOverViewPage.save();
		// Each save copies its page's fields into nationModel; for example,
		// NationHappeningPage.save replaces the history list with the list held by its list node.
		nationBeginsPage.save();
		nationReignPage.save();
		nationMapPage.save();
		nationSystemPage.save();
		nationHappeningPage.save();
		nationNaturePage.save();
		nationSocietyPage.save();
		nationEconomyPage.save();
		nationMilitaryPage.save();
		nationDramaPage.save();

		// Note, attached
		nationModel.setNoteModelItemList(notePage.getModel());
		// The note and attachment pages only return their lists, so this method stores those lists
		// on the model itself.
		nationModel.setAttachModelItemList(attachPage.getModel());

		String seriesPath = Utility.getSeriesPath(seriesName).toString();
		Path path = Utility.getPath(seriesPath, "nation", fileName);
		// The page data is already copied into nationModel at this point, but nothing is written
		// to disk when the file is missing.
		if (Files.notExists(path)) {
			Alert alert = new Alert(Alert.AlertType.ERROR);
			alert.setTitle("エラー");
			alert.setHeaderText(null);
			alert.setContentText(path.toString() + " が存在しないため保存できません。終了してください。");
			alert.showAndWait();
			// The editor ends its dirty state here even though nothing was saved.
			doneDirty();
			return false;
		}

		try {
			// Save model
			NationDAO dao = new NationDAO(seriesName, fileName);
			// A false result from the DAO returns at once, so no tags are updated, the view is not
			// refreshed and the dirty state stays as it was.
			if (!dao.saveData(nationModel)) {
				return false;
			}

			// Save tags
			TagsDAO tagsDAO = new TagsDAO(seriesName);
			// The tag file covers the whole series, keyed by file name, and put replaces any
			// earlier entry for this nation.
			TagsModel tagsModel = tagsDAO.loadData();
			tagsModel.getTags().put(fileName, nationModel.getTags());
			tagsDAO.saveData(tagsModel);
		} catch (Exception e) {
			e.printStackTrace();
			// An exception from the model or tag save also leaves the dirty state set, because
			// doneDirty is skipped.
			return false;
		}

		// Refresh the view pane
		ResourceManager.getInstance().refreshViewPane();

		// The editor clears its changed state only after both the model and the tags have been
		// saved.
		doneDirty();
		return true;
	}

	// =========================================================================
	// Import / export
	// =========================================================================
	@Override
	protected void importFile(String filePath) throws Exception {
		// This DAO is built from a full file path, not from a series and file name pair.
		NationDAO dao = new NationDAO(filePath);
		NationModel model = dao.loadData().clone();

		// Keep file names and textNames
		model.setFileName(nationModel.getFileName());
		// Copying the current file and text names keeps the next save pointed at the existing
		// series file, and keeps the export name unchanged.
		model.setTextName(nationModel.getTextName());

		// Load model
		nationOverViewPage.load(model);
		nationBeginsPage.load(model);
		nationReignPage.load(model);
		nationMapPage.load(model);
		nationSystemPage.load(model);
		nationHappeningPage.load(model);
		nationNaturePage.load(model);
		nationSocietyPage.load(model);
		nationEconomyPage.load(model);
		nationMilitaryPage.load(model);
		nationDramaPage.load(model);
		notePage.load(model.getNoteModelItemList());
		attachPage.load(model.getAttachModelItemList());
		// The field is replaced only after every page has loaded; if a load throws, nationModel
		// keeps the old record.
		nationModel = model;

		// Mark the editor as changed after importing.
		fireDirty();
	}

	@Override
	protected void exportFile(String filePath) throws Exception {
		// The full save runs first, so the page edits reach nationModel before that model is
		// written to filePath.
		doSaveAs();

		// Write file.
		NationDAO dao = new NationDAO(filePath);
		dao.saveData(nationModel);
	}

	// =========================================================================
	// Utility method implementation
	// =========================================================================
	@Override
	protected String getExportFileName() {
		// A nation whose text name is "Avalon" is exported as "Avalon.nti".
		return nationModel.getTextName() + "." + "nti";
	}

	@Override
	protected FileChooser.ExtensionFilter getExtensionFilter() {
		// The filter uses the same .nti extension as getExportFileName.
		return new FileChooser.ExtensionFilter("国家 files (*.nti)", "*.nti");
	}
}
