/*
 * Editor window for one ability file in a series. init loads the AbilityModel through AbilityDAO,
 * and createPages builds six tab pages, fills each from that model, and only then attaches their
 * dirty listeners. doSaveAs gathers every page back into the model, refuses to save if the file no
 * longer exists, writes the file, and records the ability's tags in the series tag map under the
 * file name. Import replaces the model with one read from an .abi file, and export saves first and
 * then writes a copy to the chosen path.
 */
package co.weldebex.editor.series.ability;

import co.weldebex.dao.TagsDAO;
import co.weldebex.dao.TagsModel;
import co.weldebex.dao.series.ability.AbilityDAO;
import co.weldebex.dao.series.ability.AbilityModel;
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

public class AbilityEditor extends EditorWindow {

	// Editor用クラスID
	public static final String ID = AbilityEditor.class.getName();
	// Editorタイトル
	public static final String EDITOR_NAME = "能力";

	// Model系
	private AbilityModel abilityModel;

	// Page系
	private AbilityOverViewPage abilityOverViewPage;
	private AbilityPurposePage abilityPurposePage;
	private AbilityOriginPage abilityOriginPage;
	private AbilityDramaPage abilityDramaPage;
	private NotePage notePage;
	private AttachPage attachPage;

	public AbilityEditor() {
		super(ID);
	}

	@Override
	public void init(EditorArgs editorArgs) {

		// シリーズ名、ファイル名を取得する
		seriesName = editorArgs.seriesName;
		fileName = editorArgs.fileName;
		try {
			// Works on a clone of the loaded model. If loading fails, the user is shown the
			// expected path, the window exits, and the method returns before setWindowTitle can
			// read a null model.
			abilityModel = new AbilityDAO(seriesName, fileName).loadData().clone();
		} catch (Exception e) {
			e.printStackTrace();
			String seriesPath = Utility.getSeriesPath(seriesName).toString();
			Path path = Utility.getPath(seriesPath, "ability", fileName);
			Alert alert = new Alert(Alert.AlertType.ERROR);
			alert.setTitle("エラー");
			alert.setHeaderText(null);
			alert.setContentText(path + " が存在しないか、アクセスできません。");
			alert.showAndWait();
			exit();
			return;
		}
		setWindowTitle(EDITOR_NAME + "：" + abilityModel.getTextName());
	}

	@Override
	protected void createPages() {

		scene.getStylesheets().add(getClass().getResource("building.css").toExternalForm());

		// 概要
		abilityOverViewPage = new AbilityOverViewPage(this);
		addPage("概要", abilityOverViewPage.initial());
		// スペック
		abilityPurposePage = new AbilityPurposePage(this);
		addPage("スペック", abilityPurposePage.initial());
		// 由来
		abilityOriginPage = new AbilityOriginPage(this);
		addPage("由来", abilityOriginPage.initial());
		// ドラマ
		abilityDramaPage = new AbilityDramaPage(this);
		addPage("ドラマ", abilityDramaPage.initial());
		// ノート
		notePage = new NotePage(this);
		addPage("ノート", notePage.initial());
		// 添付ファイル
		attachPage = new AttachPage(this);
		addPage("添付ファイル", attachPage.initial());

		// Model展開
		abilityOverViewPage.load(abilityModel);
		abilityPurposePage.load(abilityModel);
		abilityOriginPage.load(abilityModel);
		abilityDramaPage.load(abilityModel);
		notePage.load(abilityModel.getNoteModelItemList());
		attachPage.load(abilityModel.getAttachModelItemList());

		// Dirtyリスナーを設定する
		abilityOverViewPage.setDirtyListener();
		abilityPurposePage.setDirtyListener();
		abilityOriginPage.setDirtyListener();
		abilityDramaPage.setDirtyListener();
		notePage.setDirtyListener();
		attachPage.setDirtyListener();
	}

	@Override
	public boolean doSaveAs() {
		// Save実施
		{
			// 1.登録内容の確定
			abilityOverViewPage.save();
			abilityPurposePage.save();
			abilityOriginPage.save();
			abilityDramaPage.save();
			abilityModel.setNoteModelItemList(notePage.getModel());
			abilityModel.setAttachModelItemList(attachPage.getModel());
			// 2.上記ファイルの存在確認
			String seriesPath = Utility.getSeriesPath(seriesName).toString();
			Path path = Utility.getPath(seriesPath, "ability", fileName);
			// If the file has been removed, the user is told, dirty is cleared, and false is
			// returned without writing anything.
			if (Files.notExists(path)) {
				// 2.1.登録ファイルがない場合
				Alert alert = new Alert(Alert.AlertType.ERROR);
				alert.setTitle("エラー");
				alert.setHeaderText(null);
				alert.setContentText(path.toString() + " が存在しないため保存できません。終了してください。");
				alert.showAndWait();
				// Dirty解除
				doneDirty();
				return false;
			} else {
				// 2.2.登録ファイルがある場合
				try {
					// A false result from saveData returns false with the dirty state left set.
					if (!new AbilityDAO(seriesName, fileName).saveData(abilityModel)) {
						return false;
					}
					// タグ保存
					TagsDAO tagsDAO = new TagsDAO(seriesName);
					TagsModel tagsModel = tagsDAO.loadData();
					tagsModel.getTags().put(fileName, abilityModel.getTags());
					tagsDAO.saveData(tagsModel);
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}
		}

		// シリーズ選択画面をリフレッシュする
		ResourceManager.getInstance().refreshViewPane();

		// Dirty解除
		doneDirty();
		return true;
	}

	@Override
	protected void importFile(String filePath) throws Exception {

		// 1.ファイルからデータを読み込み
		AbilityModel tempModel = new AbilityDAO(filePath).loadData().clone();
		// 2.項目「ファイル名」「項目名」のみは変更しない。
		tempModel.setFileName(abilityModel.getFileName());
		tempModel.setTextName(abilityModel.getTextName());
		// 3.テープ再構築
		abilityOverViewPage.load(tempModel);
		abilityPurposePage.load(tempModel);
		abilityOriginPage.load(tempModel);
		abilityDramaPage.load(tempModel);
		notePage.load(tempModel.getNoteModelItemList());
		attachPage.load(tempModel.getAttachModelItemList());
		// 4.読み込みデータを保持する
		abilityModel = tempModel;
		// セーブ適用のため、強制Dirtyを発令
		fireDirty();

	}

	@Override
	protected void exportFile(String filePath) throws Exception {
		// doSaveAs runs first so the page contents are collected into abilityModel, and that model
		// is then written to filePath.
		doSaveAs();
		new AbilityDAO(filePath).saveData(abilityModel);
	}

	@Override
	protected String getExportFileName() {
		// For example, a text name "Flame" gives "Flame.abi".
		return abilityModel.getTextName() + "." + "abi";
	}

	@Override
	protected FileChooser.ExtensionFilter getExtensionFilter() {
		return new FileChooser.ExtensionFilter(EDITOR_NAME + " files (*.abi)", "*.abi");
	}

}
