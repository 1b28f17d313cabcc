/*
 * Edits one place entry of a series in a window of six pages. init loads the PlaceModel for
 * seriesName and fileName, and createPages builds the pages and fills them from that model.
 * doSaveAs collects every page back into the model before writing it. The four place pages hold
 * the same model object and write into it directly, while the note and attachment pages return
 * lists that are set on the model. Saving also records the entry's tags in the series-wide tag
 * store, keyed by fileName, and export saves first and then writes the model to the chosen path.
 */
package co.weldebex.editor.series.place;

import co.weldebex.dao.TagsDAO;
import co.weldebex.dao.TagsModel;
import co.weldebex.dao.series.place.PlaceDAO;
import co.weldebex.dao.series.place.PlaceModel;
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

public class PlaceEditor extends EditorWindow {
	public static final String ID = "co.weldebex.editor.series.place.PlaceEditor";
	public static final String EDITOR_NAME = "場所";

	private PlaceModel placeModel;

	private PlaceOverViewPage placeOverViewPage;
	private PlaceBackgroundPage placeBackgroundPage;
	private PlaceFunctionPage placeFunctionPage;
	private PlaceDramaPage placeDramaPage;

	private NotePage notePage;
	private AttachPage attachPage;

	public PlaceEditor() {
		super(ID);
	}

	@Override
	public void init(EditorArgs args) {
		try {
			placeModel = new PlaceDAO(seriesName, fileName).loadData().clone();
			textName = placeModel.getTextName();
		} catch (Exception e) {
			e.printStackTrace();

			// The failure message names the location the entry was expected at: the series path
			// joined with the place folder and fileName.
			String seriesPath = Utility.getSeriesPath(seriesName).toString();
			Path path = Utility.getPath(seriesPath, "place", fileName);

			Alert alert = new Alert(Alert.AlertType.ERROR);
			alert.setTitle("エラー");
			alert.setHeaderText(null);
			alert.setContentText(
					path + " が存在しないか、アクセスできません。");
			alert.showAndWait();
			exit();
		}
		setWindowTitle("場所：" + placeModel.getTextName());
	}

	@Override
	protected void createPages() {
		// css読み込み
		scene.getStylesheets().add(getClass().getResource("place.css")
				.toExternalForm());

		// サマリーページ
		placeOverViewPage = new PlaceOverViewPage(this);
		addPage("概要", placeOverViewPage.initial());

		// 背景画像ページ
		placeBackgroundPage = new PlaceBackgroundPage(this);
		addPage("背景画像", placeBackgroundPage.initial());

		// 役割ページ
		placeFunctionPage = new PlaceFunctionPage(this);
		addPage("特徴・役割", placeFunctionPage.initial());

		// ドラマページ
		placeDramaPage = new PlaceDramaPage(this);
		addPage("ドラマ", placeDramaPage.initial());

		// ノート
		notePage = new NotePage(this);
		addPage("ノート", notePage.initial());

		// 添付ファイル
		attachPage = new AttachPage(this);
		addPage("添付ファイル", attachPage.initial());

		// モデル読み込み
		placeOverViewPage.load(placeModel);
		placeBackgroundPage.load(placeModel);
		placeFunctionPage.load(placeModel);
		placeDramaPage.load(placeModel);
		notePage.load(placeModel.getNoteModelItemList());
		attachPage.load(placeModel.getAttachModelItemList());

		// 状態変化を保持
		placeOverViewPage.setDirtyListener();
		placeBackgroundPage.setDirtyListener();
		placeFunctionPage.setDirtyListener();
		placeDramaPage.setDirtyListener();
		notePage.setDirtyListener();
		attachPage.setDirtyListener();
	}

	@Override
	public boolean doSaveAs() {
		// Page contents are copied into placeModel before any check, so the edits stay in the
		// model even when the save below is refused or fails.
		placeOverViewPage.save();
		placeBackgroundPage.save();
		placeFunctionPage.save();
		placeDramaPage.save();
		placeModel.setNoteModelItemList(notePage.getModel());
		placeModel.setAttachModelItemList(attachPage.getModel());

		String seriesPath = Utility.getSeriesPath(seriesName).toString();
		Path path = Utility.getPath(seriesPath, "place", fileName);
		// If the entry file has been removed, the save is refused and the dirty state is cleared,
		// so the editor no longer reports unsaved changes.
		if (Files.notExists(path)) {
			Alert alert = new Alert(Alert.AlertType.ERROR);
			alert.setTitle("エラー");
			alert.setHeaderText(null);
			alert.setContentText(path.toString()
					+ " が存在しないため保存できません。終了してください。");
			alert.showAndWait();
			doneDirty();
			return false;
		}

		try {
			if (!new PlaceDAO(seriesName, fileName).saveData(placeModel)) {
				return false;
			}
			TagsDAO dao = new TagsDAO(seriesName);
			TagsModel model = dao.loadData();
			// The tag index maps each entry's fileName to its tag string, and putting the key
			// again replaces that entry's previous tags.
			model.getTags().put(fileName, placeModel.getTags());
			dao.saveData(model);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		// 画面更新
		ResourceManager.getInstance().refreshViewPane();
		doneDirty();
		return true;
	}

	@Override
	protected void importFile(String filePath) throws Exception {
		PlaceModel model = new PlaceDAO(filePath).loadData().clone();
		// The imported content keeps this editor's file name and display name, so a later save
		// writes to this entry rather than to the imported file's.
		model.setFileName(placeModel.getFileName());
		model.setTextName(placeModel.getTextName());
		placeOverViewPage.load(model);
		placeBackgroundPage.load(model);
		placeFunctionPage.load(model);
		placeDramaPage.load(model);
		notePage.load(model.getNoteModelItemList());
		attachPage.load(model.getAttachModelItemList());
		// The pages already show the imported model, and it becomes placeModel so that saving
		// writes it; fireDirty then marks the editor as changed by the import.
		placeModel = model;
		fireDirty();
	}

	@Override
	protected void exportFile(String filePath) throws Exception {
		// The current page contents are saved to the entry before the same model is written to the
		// export path.
		doSaveAs();
		new PlaceDAO(filePath).saveData(placeModel);
	}

	@Override
	protected String getExportFileName() {
		// For a place named Harbor this returns Harbor.plc, matching the extension filter below.
		return placeModel.getTextName() + "." + "plc";
	}

	@Override
	protected FileChooser.ExtensionFilter getExtensionFilter() {
		return new FileChooser.ExtensionFilter("場所 files (*.plc)",
				"*.plc");
	}
}
