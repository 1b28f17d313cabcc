/*
 * Provides the editor window for one area record. init loads the record from the series' "area"
 * folder into areaModel. createPages builds nine tabs, fills each from that model, and only then
 * attaches change listeners. doSaveAs copies every page's edits back into the model, writes it,
 * stores its tags in the series tag list under the file name, refreshes the resource view and
 * clears the dirty flag. importFile swaps in a model read from another file but keeps the current
 * identity, and exportFile saves first and then writes the same model to the chosen path.
 */
package co.weldebex.editor.series.area;

import co.weldebex.dao.TagsDAO;
import co.weldebex.dao.TagsModel;
import co.weldebex.dao.series.area.AreaDAO;
import co.weldebex.dao.series.area.AreaModel;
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
 * 地域エディタ
 *
 */
public class AreaEditor extends EditorWindow {
	public static final String ID = "co.weldebex.editor.series.area.AreaEditor";
	public static final String EDITOR_NAME = "地域";

	private AreaModel areaModel;

	private AreaOverViewPage areaOverViewPage;
	private AreaMapPage areaMapPage;
	private AreaHappeningPage areaHappeningPage;

	private AreaNaturePage areaNaturePage;
	private AreaSocietyPage areaSocietyPage;
	private AreaEconomyPage areaEconomyPage;

	private AreaDramaPage areaDramaPage;

	private NotePage notePage;
	private AttachPage attachPage;

	/**
	 * コンストラクタ
	 */
	public AreaEditor() {
		super(ID);
	}

	/**
	 * 初期化
	 */
	@Override
	public void init(EditorArgs args) {
		// ファイルを読み込む
		seriesName = args.seriesName;
		fileName = args.fileName;
		try {
			areaModel = (new AreaDAO(seriesName, fileName)).loadData().clone();
			textName  = areaModel.getTextName();

		} catch (Exception e) {
			e.printStackTrace();
			// The path is rebuilt here only for the message, using the same series, "area" and
			// file-name layout that doSaveAs checks.
			String path = Utility.getSeriesPath(seriesName).toString();
			path = Utility.getPath(path, "area", fileName).toString();

			Alert alert = new Alert(Alert.AlertType.ERROR);
			alert.setTitle("エラー");
			alert.setHeaderText(null);
			alert.setContentText(path + " が存在しないか、アクセスできません。");

			alert.showAndWait();

			// The return matters: without it setWindowTitle would run with areaModel still null.
			exit();
			return;
		}

		// ウィンドウタイトルを設定する
		setWindowTitle("地域：" + areaModel.getTextName());
	}

	/**
	 * ページを生成する
	 */
	@Override
	protected void createPages() {
		// CSSを設定する
		scene.getStylesheets().add(getClass().getResource("building.css").toExternalForm());

		// 概要ページ
		areaOverViewPage = new AreaOverViewPage(this);
		addPage("概要", areaOverViewPage.initial());

		// マップページ
		areaMapPage = new AreaMapPage(this);
		addPage("マップ", areaMapPage.initial());

		// 歴史ページ
		areaHappeningPage = new AreaHappeningPage(this);
		addPage("歴史", areaHappeningPage.initial());

		// 自然環境ページ
		areaNaturePage = new AreaNaturePage(this);
		addPage("自然環境", areaNaturePage.initial());

		// 社会環境ページ
		areaSocietyPage = new AreaSocietyPage(this);
		addPage("社会環境", areaSocietyPage.initial());

		// 経済・技術ページ
		areaEconomyPage = new AreaEconomyPage(this);
		addPage("経済・技術", areaEconomyPage.initial());

		// ドラマページ
		areaDramaPage = new AreaDramaPage(this);
		addPage("ドラマ", areaDramaPage.initial());

		// ノートページ
		notePage = new NotePage(this);
		addPage("ノート", notePage.initial());

		// 添付ファイルページ
		attachPage = new AttachPage(this);
		addPage("添付ファイル", attachPage.initial());

		// データをページに読み込む
		areaOverViewPage.load(areaModel);
		areaMapPage.load(areaModel);
		areaHappeningPage.load(areaModel);
		areaNaturePage.load(areaModel);
		areaSocietyPage.load(areaModel);
		areaEconomyPage.load(areaModel);
		areaDramaPage.load(areaModel);
		// The shared note and attachment pages take only item lists, not the whole area model.
		notePage.load(areaModel.getNoteModelItemList());
		attachPage.load(areaModel.getAttachModelItemList());

		// 変更リスナを設定する
		areaOverViewPage.setDirtyListener();
		// Listeners are attached only after every page has loaded, so filling the controls from
		// the model does not mark the editor as changed.
		areaMapPage.setDirtyListener();
		areaHappeningPage.setDirtyListener();
		areaNaturePage.setDirtyListener();
		areaSocietyPage.setDirtyListener();
		areaEconomyPage.setDirtyListener();
		areaDramaPage.setDirtyListener();
		notePage.setDirtyListener();
		attachPage.setDirtyListener();
	}

	/**
	 * 上書き保存
	 */
	@Override
	public boolean doSaveAs() {
		// データを保持する
		areaOverViewPage.save();
		areaMapPage.save();
		areaHappeningPage.save();
		areaNaturePage.save();
		areaSocietyPage.save();
		areaEconomyPage.save();
		areaDramaPage.save();

		// The seven area pages write into areaModel inside save(), but the note and attachment
		// pages return their lists, which must be set back here.
		areaModel.setNoteModelItemList(notePage.getModel());
		areaModel.setAttachModelItemList(attachPage.getModel());

		// ファイルがなければ保存できない
		String seriesPath = Utility.getSeriesPath(seriesName).toString();
		Path path = Utility.getPath(seriesPath, "area", fileName);
		// If the file is gone, the edits are already in areaModel but are not written, and the
		// dirty flag is cleared anyway so closing is not blocked.
		if(Files.notExists(path)) {
			Alert alert = new Alert(Alert.AlertType.ERROR);
			alert.setTitle("エラー");
			alert.setHeaderText(null);
			alert.setContentText(path + " が存在しないため保存できません。終了してください。");

			alert.showAndWait();

			// 更新をリセット
			doneDirty();

			return false;
		}

		// 保存する
		try {
			AreaDAO areaDAO = new AreaDAO(seriesName, fileName);
			// A false result stops before the tag update and leaves the editor marked as changed.
			if (!areaDAO.saveData(areaModel)) {
				return false;
			}

			// タグリストを更新する
			TagsDAO tagsDAO = new TagsDAO(seriesName);
			TagsModel tagsModel = tagsDAO.loadData();
			// This replaces or adds the entry for this file in the series-wide tag map, so tags
			// follow each save.
			tagsModel.getTags().put(fileName, areaModel.getTags());
			tagsDAO.saveData(tagsModel);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure in writing the area or the tags returns false before doneDirty, so the
			// editor stays marked as changed.
			return false;
		}

		// ResourceManagerに変更を通知する
		ResourceManager.getInstance().refreshViewPane();

		// 更新をリセット
		doneDirty();

		return true;
	}

	/**
	 * ファイルからインポートする
	 */
	@Override
	protected void importFile(String path) throws Exception {
		AreaModel model = (new AreaDAO(path)).loadData().clone();
		// The imported content takes over the current file name and display name, so a later save
		// still writes to the same file and tag key.
		model.setFileName(areaModel.getFileName());
		model.setTextName(areaModel.getTextName());

		areaOverViewPage.load(model);
		areaMapPage.load(model);
		areaHappeningPage.load(model);
		areaNaturePage.load(model);
		areaSocietyPage.load(model);
		areaEconomyPage.load(model);
		areaDramaPage.load(model);
		notePage.load(model.getNoteModelItemList());
		attachPage.load(model.getAttachModelItemList());

		// areaModel is replaced only after every page has loaded, so if a page load throws, the
		// old model stays in place.
		areaModel = model;

		// changed marker
		fireDirty();
	}

	/**
	 * ファイルにエクスポートする
	 */
	@Override
	protected void exportFile(String path) throws Exception {
		// データを保持する
		doSaveAs();

		// ファイルを保存する
		new AreaDAO(path).saveData(areaModel);
	}

	/**
	 * エクスポートファイルの名前を取得する
	 */
	@Override
	protected String getExportFileName() {
		// For example, a text name of "North" gives "North.ara", matching the filter below.
		return areaModel.getTextName() + "." + "ara";
	}

	/**
	 * ExtensionFilterを取得する
	 * @return ExtensionFilter
	 */
	@Override
	protected FileChooser.ExtensionFilter getExtensionFilter() {
		return new FileChooser.ExtensionFilter(EDITOR_NAME + " files (*.ara)", "*.ara");
	}
}
