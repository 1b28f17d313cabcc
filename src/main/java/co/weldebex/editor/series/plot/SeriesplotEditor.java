/*
 * Loads a series plot from the series' seriesplot folder into a tabbed editor window and writes it
 * back. init loads the model and keeps the object returned by clone(), or shows an error and
 * exits. createPages builds six pages, loads each from that shared model, and only then attaches
 * the dirty listeners. doSaveAs has each page write back into the same model, saves it, and
 * records its tags under the file name. importFile swaps in a model read from another file but
 * keeps the current file and text names. exportFile saves first and then writes the model to the
 * chosen path.
 */
package co.weldebex.editor.series.plot;

import co.weldebex.dao.TagsDAO;
import co.weldebex.dao.TagsModel;
import co.weldebex.dao.series.plot.SeriesPlotDAO;
import co.weldebex.dao.series.plot.SeriesPlotModel;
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

public class SeriesplotEditor extends EditorWindow {
	public static final String ID = "co.weldebex.editor.series.plot.SeriesplotEditor";
	public static final String EDITOR_NAME = "シリーズのプロット";

	private SeriesPlotModel seriesPlotModel;
	private SeriesplotOverViewPage mainplotOverViewPage;
	private SeriesLoglinePage mainLoglinePage;
	private SeriesPlotLinePage mainPlotLinePage;
	private SeriesHakogakiPage mainHakogakiPage;
	private NotePage notePage;
	private AttachPage attachPage;

	public SeriesplotEditor() {
		super(ID);
	}

	@Override
	public void init(EditorArgs args) {
		seriesName = args.seriesName;
		try {
			// If this throws, for example because the file is missing, the catch shows the error
			// and exits. The return there keeps the title line from running on a model that was
			// never assigned.
			seriesPlotModel = new SeriesPlotDAO(seriesName, fileName).loadData()
					.clone();
			textName = seriesPlotModel.getTextName();
		} catch (Exception e) {
			e.printStackTrace();
			// This path is rebuilt only so the dialog can name the file that failed to load.
			String seriesPath = Utility.getSeriesPath(seriesName).toString();
			Path path = Utility.getPath(seriesPath, "seriesplot", fileName);
			Alert alert = new Alert(Alert.AlertType.ERROR);
			alert.setTitle("エラー");
			alert.setHeaderText(null);
			alert.setContentText(path + " が存在しないか、アクセスできません。");
			alert.showAndWait();
			exit();
			return;
		}
		setWindowTitle("シリーズプロット：" + seriesPlotModel.getTextName());
	}

	@Override
	protected void createPages() {
		scene.getStylesheets().add(
				getClass().getResource("building.css").toExternalForm());
		mainplotOverViewPage = new SeriesplotOverViewPage(this);
		addPage("概要", mainplotOverViewPage.initial());

		mainLoglinePage = new SeriesLoglinePage(this);
		addPage("ログライン", mainLoglinePage.initial());

		mainPlotLinePage = new SeriesPlotLinePage(this);
		addPage("プロットライン", mainPlotLinePage.initial());

		mainHakogakiPage = new SeriesHakogakiPage(this);
		addPage("ハコガキ", mainHakogakiPage.initial());

		notePage = new NotePage(this);
		addPage("ノート", notePage.initial());

		attachPage = new AttachPage(this);
		addPage("添付ファイル", attachPage.initial());

		// Loading happens after every page is built, so all of them fill from the same model
		// instance.
		mainplotOverViewPage.load(seriesPlotModel);
		mainLoglinePage.load(seriesPlotModel);
		mainPlotLinePage.load(seriesPlotModel);
		mainHakogakiPage.load(seriesPlotModel);
		notePage.load(seriesPlotModel.getNoteModelItemList());
		attachPage.load(seriesPlotModel.getAttachModelItemList());

		// The listeners are attached after load, so the setText calls that fill the fields do not
		// mark a freshly opened editor dirty.
		mainplotOverViewPage.setDirtyListener();
		mainLoglinePage.setDirtyListener();
		mainPlotLinePage.setDirtyListener();
		mainHakogakiPage.setDirtyListener();
		notePage.setDirtyListener();
		attachPage.setDirtyListener();
	}

	@Override
	public boolean doSaveAs() {
		// The four page saves write straight into seriesPlotModel's fields. The note and
		// attachment lists are read back from their pages on the next two lines.
		mainplotOverViewPage.save();
		mainLoglinePage.save();
		mainPlotLinePage.save();
		mainHakogakiPage.save();

		seriesPlotModel.setNoteModelItemList(notePage.getModel());
		seriesPlotModel.setAttachModelItemList(attachPage.getModel());
		String seriesPath = Utility.getSeriesPath(seriesName).toString();
		Path path = Utility.getPath(seriesPath, "seriesplot", fileName);
		// If the file has been removed, nothing is written. doneDirty still clears the dirty state
		// and false is returned.
		if (Files.notExists(path)) {
			Alert alert = new Alert(Alert.AlertType.ERROR);
			alert.setTitle("エラー");
			alert.setHeaderText(null);
			alert.setContentText(
					path.toString() + " が存在しないため保存できません。終了してください。");
			alert.showAndWait();
			doneDirty();
			return false;
		}
		try {
			// If saveData reports failure, the tags file is left untouched and the editor stays
			// dirty.
			if (!new SeriesPlotDAO(seriesName, fileName).saveData(seriesPlotModel)) {
				return false;
			}

			TagsDAO dao = new TagsDAO(seriesName);
			TagsModel model = dao.loadData();

			// The tags map is keyed by file name, so put replaces this plot's previous tag string.
			model.getTags().put(fileName, seriesPlotModel.getTags());
			dao.saveData(model);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// The view refresh and the dirty reset happen only after both the plot and the tags were
		// written.
		ResourceManager.getInstance().refreshViewPane();
		doneDirty();
		return true;
	}

	@Override
	protected void importFile(String filePath) throws Exception {
		SeriesPlotModel model = new SeriesPlotDAO(filePath).loadData().clone();
		// Keeping the current file and text names means a later save goes to this series file
		// under its existing name, not under the imported one.
		model.setFileName(seriesPlotModel.getFileName());
		model.setTextName(seriesPlotModel.getTextName());
		mainplotOverViewPage.load(model);
		mainLoglinePage.load(model);
		mainPlotLinePage.load(model);
		mainHakogakiPage.load(model);
		notePage.load(model.getNoteModelItemList());
		attachPage.load(model.getAttachModelItemList());
		// The shared model is replaced only after every page loaded without throwing. fireDirty
		// marks the imported content as unsaved.
		seriesPlotModel = model;
		fireDirty();
	}

	@Override
	protected void exportFile(String filePath) throws Exception {
		// Saving first pulls the current page edits into seriesPlotModel before it is written to
		// the export path.
		doSaveAs();
		new SeriesPlotDAO(filePath).saveData(seriesPlotModel);
	}

	@Override
	protected String getExportFileName() {
		// For a text name of "Arc", this gives "Arc.seplt", matching the filter below.
		return seriesPlotModel.getTextName() + "." + "seplt";
	}

	@Override
	protected FileChooser.ExtensionFilter getExtensionFilter() {
		return new FileChooser.ExtensionFilter("シリーズのプロット files (*.seplt)", "*.seplt");
	}

}
