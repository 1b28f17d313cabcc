/*
 * Hosts the editor window for one scene, split into nine tabbed pages. init() loads the scene's
 * SceneModel through SceneDAO and keeps a clone. createPages() relies on that model, so it comes
 * after init(). It builds every page, fills each one from the model, and only then attaches dirty
 * listeners. Every page saves into the shared sceneModel, which doSaveAs() persists along with the
 * scene's tags. Import and export move the same model to and from a standalone .sen file.
 */
package co.weldebex.editor.scenario.scene;

import co.weldebex.dao.TagsDAO;
import co.weldebex.dao.TagsModel;
import co.weldebex.dao.scenario.scene.SceneDAO;
import co.weldebex.dao.scenario.scene.SceneModel;
import co.weldebex.editor.common.AttachPage;
import co.weldebex.editor.common.NotePage;
import co.weldebex.fantasia.ResourceManager;

import javafx.scene.control.Alert;
import javafx.stage.FileChooser;
import javafx.stage.Modality;

import utility.Utility;
import utility.node.editor.EditorArgs;
import utility.node.editor.EditorWindow;

public class SceneEditor extends EditorWindow {

	public static final String ID = "co.weldebex.editor.scenario.scene.SceneEditor";
	public static final String EDITOR_NAME = "シーン";

	private SceneModel sceneModel;

	private SceneOverViewPage sceneOverViewPage;
	private SceneExpectPage sceneExpectPage;
	private SceneCharacterPage sceneCharacterPage;
	private SceneDramPage sceneDramPage;
	private SceneConflictPage sceneConflictPage;
	private SceneScriptPage sceneScriptPage;
	private SceneForeshadowPage sceneForeshadowPage;
	private NotePage notePage;
	private AttachPage attachPage;

	public SceneEditor() {
		super(ID);
	}

	@Override
	public void init(EditorArgs args) {
		seriesName = args.seriesName;
		titleName = args.titleName;
		scenarioName = args.scenarioName;
		fileName = args.fileName;
		try {
			// The pages edit a clone rather than the instance loadData() returned.
			sceneModel = new SceneDAO(seriesName, titleName, scenarioName, fileName).loadData().clone();
			textName = sceneModel.getTextName();
		} catch (Exception e) {
			// On a load failure the user sees an error, the window exits, and the early return
			// skips setWindowTitle, which would dereference a null model.
			e.printStackTrace();
			Alert alert = new Alert(Alert.AlertType.ERROR);
			alert.setTitle("エラー");
			alert.setHeaderText(null);
			alert.setContentText("問題が発生したため終了します。\n問題の内容に関しては、アラートから確認してください");
			alert.initOwner(stage);
			alert.initModality(Modality.WINDOW_MODAL);
			alert.showAndWait();
			exit();
			return;
		}
		setWindowTitle(EDITOR_NAME + ":" + sceneModel.getTextName());
	}

	@Override
	protected void createPages() {
		// The stylesheet is resolved relative to this class's package. If it is missing,
		// getResource returns null and toExternalForm throws.
		scene.getStylesheets().add(getClass().getResource("building.css").toExternalForm());

		// 概要
		sceneOverViewPage = new SceneOverViewPage(this, seriesName);
		addPage("概要", sceneOverViewPage.initial());

		// 期待効果
		sceneExpectPage = new SceneExpectPage(this);
		addPage("期待効果", sceneExpectPage.initial());

		// キャラクター
		sceneCharacterPage = new SceneCharacterPage(this);
		addPage("キャラクター", sceneCharacterPage.initial());

		// ドラマ
		sceneDramPage = new SceneDramPage(this);
		addPage("ドラマ", sceneDramPage.initial());

		// 対立構造図
		sceneConflictPage = new SceneConflictPage(this);
		addPage("対立構造図", sceneConflictPage.initial());

		// シーン原稿
		sceneScriptPage = new SceneScriptPage(this);
		addPage("シーン原稿", sceneScriptPage.initial());

		// 伏線
		sceneForeshadowPage = new SceneForeshadowPage(this);
		addPage("伏線＆謎", sceneForeshadowPage.initial());

		// ノート
		notePage = new NotePage(this);
		addPage("ノート", notePage.initial());

		// 添付ファイル
		attachPage = new AttachPage(this);
		addPage("添付ファイル", attachPage.initial());

		// データ展開
		sceneOverViewPage.load(sceneModel);
		sceneExpectPage.load(sceneModel);
		sceneCharacterPage.load(sceneModel);
		sceneDramPage.load(sceneModel);
		sceneConflictPage.load(sceneModel);
		sceneScriptPage.load(sceneModel);
		sceneForeshadowPage.load(sceneModel);
		notePage.load(sceneModel.getNoteModelItemList());
		attachPage.load(sceneModel.getAttachModelItemList());

		sceneOverViewPage.setDirtyListener();
		sceneExpectPage.setDirtyListener();
		sceneCharacterPage.setDirtyListener();
		sceneDramPage.setDirtyListener();
		sceneConflictPage.setDirtyListener();
		sceneScriptPage.setDirtyListener();
		sceneForeshadowPage.setDirtyListener();
		notePage.setDirtyListener();
		attachPage.setDirtyListener();
	}

	@Override
	protected void changePage(String pageName) {
		// A null page name must be caught here, because a switch on a null String throws
		// NullPointerException.
		if (pageName == null) return;
		switch (pageName) {
			case "対立構造図":
				// Only the conflict diagram is refreshed when its tab is shown.
				sceneConflictPage.refresh();
				break;
		}
	}

	@Override
	public boolean doSaveAs() {
		// Each page first writes its controls into sceneModel; the note and attachment lists are
		// taken from their pages.
		sceneOverViewPage.save();
		sceneExpectPage.save();
		sceneCharacterPage.save();
		sceneDramPage.save();
		sceneConflictPage.save();
		sceneScriptPage.save();
		sceneForeshadowPage.save();
		sceneModel.setNoteModelItemList(notePage.getModel());
		sceneModel.setAttachModelItemList(attachPage.getModel());
		String path = Utility.getScenarioPath(seriesName, titleName, scenarioName).toString();
		Utility.getPath(path, "scene", fileName);

		try {
			// If the scene write reports failure, the tag index, view refresh and dirty state are
			// left untouched.
			if (!new SceneDAO(seriesName, titleName, scenarioName, fileName).saveData(sceneModel)) return false;

			TagsDAO dao = new TagsDAO(seriesName, titleName, scenarioName);
			TagsModel model = dao.loadData();
			// The tag index is keyed by the scene's file name, so saving again replaces this
			// scene's earlier tag entry.
			model.getTags().put(fileName, sceneModel.getTags());
			dao.saveData(model);
		} catch (Exception e) {
			// Any exception from either DAO also returns false, with the editor still dirty.
			e.printStackTrace();
			return false;
		}

		ResourceManager.getInstance().refreshViewPane();
		doneDirty();
		return true;
	}

	@Override
	protected void importFile(String path) throws Exception {
		// If reading the file throws, the pages and sceneModel keep their current content.
		SceneModel model = new SceneDAO(path).loadData().clone();
		// The imported content takes the current scene's file name and display name, so it
		// replaces this scene rather than creating another one.
		model.setFileName(sceneModel.getFileName());
		model.setTextName(sceneModel.getTextName());
		sceneOverViewPage.load(model);
		sceneExpectPage.load(model);
		sceneCharacterPage.load(model);
		sceneDramPage.load(model);
		sceneConflictPage.load(model);
		sceneScriptPage.load(model);
		sceneForeshadowPage.load(model);
		notePage.load(model.getNoteModelItemList());
		attachPage.load(model.getAttachModelItemList());

		// The pages now save into the imported model, which becomes the object doSaveAs() writes.
		sceneModel = model;

		// The imported content exists only in memory, so the editor is marked dirty.
		fireDirty();
	}

	@Override
	protected void exportFile(String path) throws Exception {
		// Collects the page values into sceneModel, which also saves the scene to its project
		// file. The same model is then written to the chosen path.
		doSaveAs();
		new SceneDAO(path).saveData(sceneModel);
	}

	@Override
	protected String getExportFileName() {
		// For example, a scene named "Opening" is exported as "Opening.sen".
		return sceneModel.getTextName() + "." + "sen";
	}

	@Override
	protected FileChooser.ExtensionFilter getExtensionFilter() {
		return new FileChooser.ExtensionFilter("シーン files (*.sen)", "*.sen");
	}

}
