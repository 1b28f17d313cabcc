/*
 * Opens one note file of a series in a three-tab window (overview, note items, attachments) and
 * saves it back. init loads and clones the NoteModel, and createPages spreads its parts over the
 * pages. doSaveAs gathers those parts back into the model, writes it with NoteDAO and records its
 * tags in the series tag file. Import and export read or write the same model through an external
 * .note file.
 */
package co.weldebex.editor.series.note;

import co.weldebex.dao.TagsDAO;
import co.weldebex.dao.TagsModel;
import co.weldebex.dao.series.note.NoteDAO;
import co.weldebex.dao.series.note.NoteModel;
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

public class NoteEditor extends EditorWindow {
	public static final String ID = "co.weldebex.editor.series.note.NoteEditor";
	public static final String EDITOR_NAME = "ノート";
	private NoteModel noteModel;
	private NoteOverViewPage noteOverViewPage;
	private NotePage notePage;
	private AttachPage attachPage;

	public NoteEditor() {
		super(ID);
	}

	@Override
	public void init(final EditorArgs args) {
		seriesName = args.seriesName;
		fileName = args.fileName;
		// On any load failure the user is shown the expected path under the series "note" folder,
		// and the window exits.
		try {
			final NoteDAO dao = new NoteDAO(seriesName, fileName);
			noteModel = dao.loadData().clone();
			textName = noteModel.getTextName();
		} catch (final Exception e) {
			e.printStackTrace();
			final String seriesPath = Utility.getSeriesPath(seriesName).toString();
			final Path path = Utility.getPath(seriesPath, "note", fileName);
			final Alert alert = new Alert(Alert.AlertType.ERROR);
			alert.setTitle("エラー");
			alert.setHeaderText(null);
			alert.setContentText(path + " が存在しないか、アクセスできません。");
			alert.showAndWait();
			exit();
		}
		setWindowTitle(EDITOR_NAME);
	}

	@Override
	protected void createPages() {
		noteOverViewPage = new NoteOverViewPage(this);
		addPage("概要", noteOverViewPage.initial());
		notePage = new NotePage(this);
		addPage("ノート", notePage.initial());
		attachPage = new AttachPage(this);
		addPage("添付ファイル", attachPage.initial());

		noteOverViewPage.load(noteModel);
		notePage.load(noteModel.getNoteModelItemList());
		attachPage.load(noteModel.getAttachModelItemList());

		// Listeners are attached only after the pages are loaded, so the values that load puts
		// into the controls are not reported as edits.
		noteOverViewPage.setDirtyListener();
		notePage.setDirtyListener();
		attachPage.setDirtyListener();
	}

	@Override
	public boolean doSaveAs() {
		noteOverViewPage.save();
		noteModel.setNoteModelItemList(notePage.getModel());
		noteModel.setAttachModelItemList(attachPage.getModel());

		final String seriesPath = Utility.getSeriesPath(seriesName).toString();
		final Path path = Utility.getPath(seriesPath, "note", fileName);
		// If the note file no longer exists, nothing is written, yet doneDirty clears the dirty
		// state and false is returned.
		if (Files.notExists(path)) {
			final Alert alert = new Alert(Alert.AlertType.ERROR);
			alert.setTitle("エラー");
			alert.setHeaderText(null);
			alert.setContentText(path.toString() + " が存在しないため保存できません。終了してください。");
			alert.showAndWait();
			doneDirty();
			return false;
		}

		try {
			final NoteDAO dao = new NoteDAO(seriesName, fileName);
			if (!dao.saveData(noteModel)) {
				return false;
			}

			// Series tags live in one map keyed by file name, so this note's entry is overwritten
			// with its current tags string. This step runs only after the note itself has saved.
			final TagsDAO tagsDAO = new TagsDAO(seriesName);
			final TagsModel tags = tagsDAO.loadData();
			tags.getTags().put(fileName, noteModel.getTags());
			tagsDAO.saveData(tags);
		} catch (final Exception e) {
			e.printStackTrace();
			return false;
		}
		ResourceManager.getInstance().refreshViewPane();
		doneDirty();
		return true;
	}

	@Override
	protected void importFile(final String filePath) throws Exception {
		final NoteModel model = new NoteDAO(filePath).loadData().clone();
		// The imported content keeps this note's file name and title, so an import replaces the
		// content without renaming the note. fireDirty leaves the change unsaved until the user
		// saves.
		model.setFileName(noteModel.getFileName());
		model.setTextName(noteModel.getTextName());
		noteOverViewPage.load(model);
		notePage.load(model.getNoteModelItemList());
		attachPage.load(model.getAttachModelItemList());
		noteModel = model;
		fireDirty();
	}

	@Override
	protected void exportFile(final String filePath) throws Exception {
		// doSaveAs first pushes page edits into noteModel and saves the series file; the export is
		// written whatever doSaveAs returns.
		doSaveAs();
		new NoteDAO(filePath).saveData(noteModel);
	}

	@Override
	protected String getExportFileName() {
		// For a text name "Plan" this yields "Plan.note".
		return noteModel.getTextName() + "." + "note";
	}

	@Override
	protected FileChooser.ExtensionFilter getExtensionFilter() {
		return new FileChooser.ExtensionFilter(EDITOR_NAME + " files (*.note)", "*.note");
	}
}
