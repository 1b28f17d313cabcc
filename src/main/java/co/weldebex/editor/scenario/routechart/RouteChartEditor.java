/*
 * Hosts the scenario chart editor window. init reads the chart model for the series, title and
 * scenario through its DAO. createPages builds the chart and text pages and loads that one model
 * into both. doSaveAs has each page write its edits back before it saves the model and its tags.
 * The single routeModel field is the state the pages share, so the pages' save calls must run
 * before the DAO write. Import swaps in a newly read model but keeps the current file and text
 * names, and export saves first and then writes the same model to the chosen path.
 */
package co.weldebex.editor.scenario.routechart;

import co.weldebex.dao.TagsDAO;
import co.weldebex.dao.TagsModel;
import co.weldebex.dao.scenario.routechart.RouteChartDAO;
import co.weldebex.dao.scenario.routechart.RouteChartModel;
import co.weldebex.fantasia.ResourceManager;

import javafx.scene.control.Alert;
import javafx.stage.FileChooser;
import javafx.stage.Modality;

import utility.Utility;
import utility.node.editor.EditorArgs;
import utility.node.editor.EditorWindow;

/**
 * シナリオチャートのエディタウィンドウ
 * 
 */
public class RouteChartEditor extends EditorWindow {

	/**
	 * Editor identifier passed to the base window, in the same fully qualified class-name form
	 * that SceneBox passes in EditorArgs when it opens a scene editor.
	 */
	public static final String ID = "co.weldebex.editor.scenario.routechart.RouteChartEditor";
	public static final String EDITOR_NAME = "シナリオチャート";

	/**
	 * The model both pages load from and save into; importFile replaces it as a whole.
	 */
	private RouteChartModel routeModel;
	
	private RouteChartOverViewPage routeChartOverViewPage;
	private RouteTextPage routeTextPage;

	public RouteChartEditor() {
		super(ID);
	}

	@Override
	public void init(EditorArgs editorArgs) {
	    
		seriesName = editorArgs.seriesName;
		titleName = editorArgs.titleName;
		scenarioName = editorArgs.scenarioName;
		
		// Fixed chart file name; doSaveAs also uses it as the key for this chart's entry in the
		// tags model.
		fileName = "mainroutechart.cht";
		
		/* データベース読込 */
		try {
			RouteChartDAO routeChartDAO = new RouteChartDAO(seriesName, titleName, scenarioName);
			// The cloned model becomes routeModel and receives all page edits; nothing reaches
			// storage until doSaveAs.
			routeModel = routeChartDAO.loadData().clone();
			textName = routeModel.getTextName();
			
		} catch (Exception e) {

			e.printStackTrace();

			// On any load failure the stack trace is printed, a window-modal error dialog blocks
			// until it is dismissed, and then exit() is called.
			Alert alert = new Alert(Alert.AlertType.ERROR);
			alert.setTitle("エラー");
			alert.setHeaderText(null);
			alert.setContentText("問題が発生したため終了します。\n問題の内容に関しては、アラートから確認してください");

			alert.initOwner(stage);
			alert.initModality(Modality.WINDOW_MODAL);

			alert.showAndWait();

			exit();
		}
		
		setWindowTitle("シナリオチャート:" + scenarioName);
		
	}

	@Override
	protected void createPages() {
	    
	    // getResource resolves building.css relative to this class's package; if the file is
	    // absent it returns null and toExternalForm throws.
	    scene.getStylesheets().add(getClass().getResource("building.css").toExternalForm());
	    
		// ページの作成
		routeChartOverViewPage = new RouteChartOverViewPage(this);
		addPage("チャート", routeChartOverViewPage.initial());
		
		routeTextPage = new RouteTextPage(this);
		addPage("テキスト", routeTextPage.initial());
		
		// load must follow initial(), because the panes it fills are created there.
		routeChartOverViewPage.load(routeModel);
		routeTextPage.load(routeModel);
		
		routeChartOverViewPage.setDirtyListener();
		routeTextPage.setDirtyListener();
		
	}

	@Override
	protected void changePage(String pageName) {
		if (pageName != null) {
			switch (pageName) {
			case "チャート":
				break;
			case "テキスト":
				// Switching to the text tab reloads it from routeModel, so it reflects edits the
				// chart page has already saved into the model; the chart tab is not reloaded.
				routeTextPage.load(routeModel);
				break;

			default:
				break;
			}
		}
	}

	@Override
	public boolean doSaveAs() {
		// Both pages copy their edits into routeModel first, so the saved model includes changes
		// held only in the page panes.
		routeChartOverViewPage.save();
        routeTextPage.save();
		
		String scenarioPath = Utility.getScenarioPath(seriesName, titleName, scenarioName).toString();
    	Utility.getPath(scenarioPath, "scene", fileName);
    	
	    	try {
			RouteChartDAO routeChartDAO = new RouteChartDAO(seriesName, titleName, scenarioName);
			// A false result ends the save before the tags are written, the view is refreshed or
			// the dirty state is cleared.
			if (!routeChartDAO.saveData(routeModel)) return false;
		    
			TagsDAO tagsDAO = new TagsDAO(seriesName, titleName, scenarioName);
            TagsModel tagsModel = tagsDAO.loadData();
            
            // put on the tags map replaces any earlier entry under mainroutechart.cht with the
            // chart's current tags.
            tagsModel.getTags().put(fileName, routeModel.getTags());
            tagsDAO.saveData(tagsModel);
            
			
		} catch (Exception e) {

			// An exception from either DAO returns false, and the editor stays dirty.
			e.printStackTrace();
			return false;

		}
		
		ResourceManager.getInstance().refreshViewPane();
		
		// Dirty state is cleared only after both writes and the view refresh have finished.
		doneDirty();
		
		return true;
	}

	@Override
	protected void importFile(String path) throws Exception {
		
        RouteChartDAO routeChartDAO = new RouteChartDAO(path);
        RouteChartModel tempModel = routeChartDAO.loadData().clone();

        // The imported chart takes over the current file and text names, so it is saved under this
        // scenario's names rather than the source file's.
        tempModel.setFileName(routeModel.getFileName());
        tempModel.setTextName(routeModel.getTextName());
        
        routeChartOverViewPage.load(tempModel);
        routeTextPage.load(tempModel);
        
        // routeModel is replaced only after both pages have loaded the new model; if either load
        // throws, the previous model stays in place.
        this.routeModel = tempModel;
        
        fireDirty();
        
	}

	@Override
    protected void exportFile(String path) throws Exception {
	    
	    // Saving first means the exported file holds the pages' current edits.
	    doSaveAs();
	    
        RouteChartDAO routeChartDAO = new RouteChartDAO(path);
        routeChartDAO.saveData(routeModel);
        
    }

	@Override
    protected String getExportFileName() {
        // Default export name, for example text name "main" gives "main.cht".
        return routeModel.getTextName() + "." + "cht";
	}
	
	@Override
	protected FileChooser.ExtensionFilter getExtensionFilter() {
		return new FileChooser.ExtensionFilter("シナリオチャート files (*.cht)", "*.cht");
	}
	
}
