/*
 * Runs an editor window for one route record: init loads it through RouteDAO into the routeModel
 * field, createPages builds five tabs that all read from that model, and doSaveAs has every tab
 * write back into it before saving. Because the pages need routeModel, init must run before
 * createPages. A save writes the route file, then stores its tags in the scenario's shared tags
 * file under this file name, and then refreshes the resource view. Import swaps in a model read
 * from an outside path but keeps the current file and text names; export saves first and then
 * writes the model to the chosen path.
 */
package co.weldebex.editor.scenario.route;

import co.weldebex.dao.TagsDAO;
import co.weldebex.dao.TagsModel;
import co.weldebex.dao.scenario.route.RouteDAO;
import co.weldebex.dao.scenario.route.RouteModel;
import co.weldebex.editor.common.AttachPage;
import co.weldebex.editor.common.NotePage;
import co.weldebex.fantasia.ResourceManager;

import javafx.scene.control.Alert;
import javafx.stage.FileChooser;
import javafx.stage.Modality;

import utility.Utility;
import utility.node.editor.EditorArgs;
import utility.node.editor.EditorWindow;

public class RouteEditor extends EditorWindow {
	public static final String ID = "co.weldebex.editor.scenario.route.RouteEditor";
	public static final String EDITOR_NAME = "シークエンス";

	private RouteModel routeModel;
	private RouteOverViewPage routeOverViewPage;
	private RouteLoglinePage routeLoglinePage;
	private RouteScenePage routeScenePage;
	private NotePage notePage;
	private AttachPage attachPage;


	public RouteEditor() {
		super(ID);
	}

	@Override
	public void init(EditorArgs editorArgs) {
		seriesName = editorArgs.seriesName;
		titleName = editorArgs.titleName;
		scenarioName = editorArgs.scenarioName;
		fileName = editorArgs.fileName;

		try {
			RouteDAO dao = new RouteDAO(seriesName, titleName, scenarioName, fileName);
			// Pages edit the object returned by clone(), not the one that loadData returned.
			routeModel = dao.loadData().clone();
			textName = routeModel.getTextName();
		} catch (Exception e1) {
			e1.printStackTrace();
			Alert alert = new Alert(Alert.AlertType.ERROR);
			alert.setTitle("エラー");
			alert.setHeaderText(null);
			alert.setContentText("問題が発生したため終了します。\n問題の内容に関しては、アラートから確認してください");
			alert.initOwner(stage);
			alert.initModality(Modality.WINDOW_MODAL);
			alert.showAndWait();
			exit();
		}

		setWindowTitle("シークエンス" + ":" + routeModel.getTextName());
	}

	@Override
	protected void createPages() {
		// The stylesheet is looked up next to this class's package; a missing resource makes
		// getResource return null and toExternalForm throw.
		scene.getStylesheets().add(getClass().getResource("building.css").toExternalForm());

		routeOverViewPage = new RouteOverViewPage(this);
		this.addPage("概要", routeOverViewPage.initial());

		routeLoglinePage = new RouteLoglinePage(this);
		this.addPage("ログライン", routeLoglinePage.initial());

		routeScenePage = new RouteScenePage(this);
		this.addPage("シーンリスト", routeScenePage.initial());

		notePage = new NotePage(this);
		this.addPage("ノート", notePage.initial());

		attachPage = new AttachPage(this);
		this.addPage("添付ファイル", attachPage.initial());


		// Pages are filled only after all five are built; the note and attach pages get the
		// model's lists rather than the model itself.
		routeOverViewPage.load(routeModel);
		routeLoglinePage.load(routeModel);
		routeScenePage.load(routeModel);
		notePage.load(routeModel.getNoteModelItemList());
		attachPage.load(routeModel.getAttachModelItemList());

		// Listeners are added after the first load, so filling the fields above does not mark the
		// window dirty.
		routeOverViewPage.setDirtyListener();
		routeLoglinePage.setDirtyListener();
		routeScenePage.setDirtyListener();
		notePage.setDirtyListener();
		attachPage.setDirtyListener();
	}

	@Override
	public boolean doSaveAs() {

		// Each page copies its controls into routeModel; note and attachment lists are replaced as
		// a whole by the pages' lists.
		routeOverViewPage.save();
		routeLoglinePage.save();
		routeScenePage.save();
		routeModel.setNoteModelItemList(notePage.getModel());
		routeModel.setAttachModelItemList(attachPage.getModel());

		String scenarioBase = Utility.getScenarioPath(seriesName, titleName, scenarioName).toString();
		Utility.getPath(scenarioBase, "scene", fileName);

		try {
			RouteDAO dao = new RouteDAO(seriesName, titleName, scenarioName, fileName);
			// If saveData returns false, the tags file is not touched and the window stays dirty.
			if (!dao.saveData(routeModel)) return false;

			TagsDAO tagsDAO = new TagsDAO(seriesName, titleName, scenarioName);
			TagsModel tagsModel = tagsDAO.loadData();
			// put overwrites any earlier tag string for this file name, so each route keeps
			// exactly one entry, e.g. "hero,battle" under its fileName.
			tagsModel.getTags().put(fileName, routeModel.getTags());
			tagsDAO.saveData(tagsModel);

		} catch (Exception e) {
			// Any failure in either write prints the trace and returns false without clearing the
			// dirty state.
			e.printStackTrace();
			return false;
		}

		// The view is refreshed and dirty cleared only after both writes have succeeded.
		ResourceManager.getInstance().refreshViewPane();
		this.doneDirty();
		return true;
	}

	@Override
	protected void importFile(String path) throws Exception {
		RouteDAO dao = new RouteDAO(path);
		RouteModel readRouteModel = dao.loadData().clone();
		// The imported content takes on this editor's file and text names, so the next save
		// overwrites this route's file rather than the source file.
		readRouteModel.setFileName(routeModel.getFileName());
		readRouteModel.setTextName(routeModel.getTextName());
		routeOverViewPage.load(readRouteModel);
		routeLoglinePage.load(readRouteModel);
		routeScenePage.load(readRouteModel);
		notePage.load(readRouteModel.getNoteModelItemList());
		attachPage.load(readRouteModel.getAttachModelItemList());

		// The pages already hold readRouteModel through load, so the field must point to it too,
		// or later saves would write to the old model.
		routeModel = readRouteModel;

		// Imported content is not yet saved, so the window is marked dirty.
		this.fireDirty();
	}

	@Override
	protected void exportFile(String path) throws Exception {
		// Saving first copies every page into routeModel, so the exported file matches what is on
		// screen.
		this.doSaveAs();
		RouteDAO dao = new RouteDAO(path);
		dao.saveData(routeModel);
	}

	@Override
	protected String getExportFileName() {
		// A route named "Act1" is offered as "Act1.rut".
		return routeModel.getTextName() + "." + "rut";
	}

	@Override
	protected FileChooser.ExtensionFilter getExtensionFilter() {
		return new FileChooser.ExtensionFilter("シークエンス files (*.rut)", "*.rut");
	}
}
