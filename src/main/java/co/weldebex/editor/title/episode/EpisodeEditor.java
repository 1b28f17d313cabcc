/*
 * Opens one episode file as an editor window with six tabbed pages, all sharing one EpisodeModel.
 * init must load that model before createPages builds the pages, fills each from it and only then
 * attaches dirty listeners. doSaveAs gathers page input back into the model, writes the episode
 * and its tags, and clears the dirty flag. importFile and exportFile reuse the same model to read
 * from or write to any .epi path.
 */
package co.weldebex.editor.title.episode;

import co.weldebex.dao.TagsDAO;
import co.weldebex.dao.TagsModel;
import co.weldebex.dao.title.episode.EpisodeDAO;
import co.weldebex.dao.title.episode.EpisodeModel;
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

//@formatter:on
public class EpisodeEditor extends EditorWindow {
	public static final String ID = "co.weldebex.editor.title.episode.EpisodeEditor";
	public static final String EDITOR_NAME = "エピソード";

	/**
	 * Working copy shared by all pages: init stores a clone of what the DAO loaded, and importFile
	 * replaces it.
	 */
	private EpisodeModel episodeModel;
	private EpisodeOverViewPage episodeOverViewPage;
	private EpisodeLoglinePage episodeLoglinePage;
	private EpisodeHakoPage episodeHakoPage;
	private EpisodeScenePage episodeScenePage;
	private NotePage notePage;
	private AttachPage attachPage;

	public EpisodeEditor() {
		super(ID);
	}

	@Override
	public void init(EditorArgs args) {
		seriesName = args.seriesName;
		titleName = args.titleName;
		fileName = args.fileName;

		try {
			// Any load failure lands in the catch below, which shows the expected episode path,
			// calls exit() and returns before a window title is set.
			episodeModel = new EpisodeDAO(seriesName, titleName, fileName).loadData().clone();
			textName = episodeModel.getTextName();
		} catch (Exception e) {
			e.printStackTrace();
			String titlePath = Utility.getTitlePath(seriesName, titleName).toString();
			Path path = Utility.getPath(titlePath, "episode", fileName);
			Alert alert = new Alert(Alert.AlertType.ERROR);
			alert.setTitle("エラー");
			alert.setHeaderText(null);
			alert.setContentText(path + " が存在しないか、アクセスできません。");
			alert.showAndWait();
			exit();
			return;
		}

		//@formatter:off
		setWindowTitle(EpisodeEditor.EDITOR_NAME
				+ "：" + episodeModel.getTextName());
		//@formatter:on
	}

	@Override
	protected void createPages() {
		scene.getStylesheets().add(getClass().getResource("building.css").toExternalForm());

		episodeOverViewPage = new EpisodeOverViewPage(this);
		this.addPage("概要", episodeOverViewPage.initial());
		episodeLoglinePage = new EpisodeLoglinePage(this);
		this.addPage("ログライン", episodeLoglinePage.initial());
		episodeHakoPage = new EpisodeHakoPage(this);
		this.addPage("ハコガキ", episodeHakoPage.initial());
		episodeScenePage = new EpisodeScenePage(this);
		this.addPage("シーン", episodeScenePage.initial());
		notePage = new NotePage(this);
		this.addPage("ノート", notePage.initial());
		attachPage = new AttachPage(this);
		this.addPage("添付ファイル", attachPage.initial());

		// Pages are filled before their dirty listeners are attached, so this initial fill does
		// not mark the newly opened editor as changed.
		episodeOverViewPage.load(episodeModel);
		episodeLoglinePage.load(episodeModel);
		episodeHakoPage.load(episodeModel);
		episodeScenePage.load(episodeModel);
		notePage.load(episodeModel.getNoteModelItemList());
		attachPage.load(episodeModel.getAttachModelItemList());

		episodeOverViewPage.setDirtyListener();
		episodeLoglinePage.setDirtyListener();
		episodeHakoPage.setDirtyListener();
		episodeScenePage.setDirtyListener();
		notePage.setDirtyListener();
		attachPage.setDirtyListener();
	}

	@Override
	public boolean doSaveAs() {
		// 保存のために各ページの入力内容をモデルへ集める
		episodeOverViewPage.save();
		episodeLoglinePage.save();
		episodeHakoPage.save();
		episodeModel.setNoteModelItemList(notePage.getModel());
		episodeModel.setAttachModelItemList(attachPage.getModel());

		// エピソードファイルが存在しなかった場合はエラーを表示する
		String titlePath = Utility.getTitlePath(seriesName, titleName).toString();
		Path path = Utility.getPath(titlePath, "episode", fileName);
		// If the episode file is gone, nothing is written, but the dirty flag is still cleared and
		// false is returned.
		if (Files.notExists(path)) {
			// 存在しなかった場合、保存をさせない
			Alert alert = new Alert(Alert.AlertType.ERROR);
			alert.setTitle("エラー");
			alert.setHeaderText(null);
			alert.setContentText(path.toString() + " が存在しないため保存できません。終了してください。");
			alert.showAndWait();
			doneDirty();
			return false;
		}

		// モデルを保存する
		try {
			// The episode file is written first. Tags then go into the title-wide tag file, keyed
			// by this episode's file name, replacing any earlier entry. A failure at either step
			// returns false and leaves the dirty flag set.
			if (!new EpisodeDAO(seriesName, titleName, fileName).saveData(episodeModel)) {
				return false;
			}
			
			// タグを保存する
			TagsDAO dao = new TagsDAO(seriesName, titleName);
			TagsModel model = dao.loadData();
			model.getTags().put(fileName, episodeModel.getTags());
			dao.saveData(model);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		ResourceManager.getInstance().refreshViewPane();
		doneDirty();

		return true;
	}

	@Override
	protected void importFile(String filePath) throws Exception {
		// プロパティを取ってくる
		EpisodeModel model = new EpisodeDAO(filePath).loadData().clone();
		// The imported file supplies the content, but the open episode keeps its own file name and
		// display name.
		model.setFileName(episodeModel.getFileName());
		model.setTextName(episodeModel.getTextName());

		// nodeに読み込ませる
		episodeOverViewPage.load(model);
		episodeLoglinePage.load(model);
		episodeHakoPage.load(model);
		episodeScenePage.load(model);
		notePage.load(model.getNoteModelItemList());
		attachPage.load(model.getAttachModelItemList());

		// データセットする
		episodeModel = model;

		// フラグを立てる
		fireDirty();
	}

	@Override
	protected void exportFile(String filePath) throws Exception {
		// Current edits are first saved to the project file. The same model is then written to the
		// chosen path even if that save returned false.
		doSaveAs();
		new EpisodeDAO(filePath).saveData(episodeModel);
	}

	@Override
	protected String getExportFileName() {
		// For example, a text name of Pilot gives Pilot.epi.
		return episodeModel.getTextName() + "." + "epi";
	}

	@Override
	protected FileChooser.ExtensionFilter getExtensionFilter() {
		return new FileChooser.ExtensionFilter("エピソード files (*.epi)", "*.epi");
	}
}
