/*
 * Opens the settings of one work title in a window with three tabs, then saves them. init loads a
 * TitleModel through TitleDAO. createPages builds the overview and logline pages, which both work
 * on that one shared model. doSaveAs first lets each page write into the model, then persists the
 * model with TitleDAO and refreshes the view pane.
 */
package co.weldebex.editor.title;

import co.weldebex.dao.title.TitleDAO;
import co.weldebex.dao.title.TitleModel;
import co.weldebex.fantasia.ResourceManager;

import java.nio.file.Files;
import java.nio.file.Path;

import javafx.scene.control.Alert;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.stage.FileChooser;

import utility.Utility;
import utility.node.editor.EditorArgs;
import utility.node.editor.EditorWindow;

public class TitleEditor extends EditorWindow {

	public static final String ID = "co.weldebex.editor.title.TitleEditor";
	public static final String EDITOR_NAME = "タイトル設定";

	private TitleModel titleModel;

	private TitleOverViewPage titleOverViewPage;
	private TitleLoglinePage titleLoglinePage;

	/*
	 * 以下エディターの基本設定
	 */

	public TitleEditor() {
		super(ID);
	}

	@Override
	public void init(EditorArgs args) {
		// The series and title names copied here are used later by TitleDAO, the page
		// constructors, the window title and the save paths.
		this.seriesName = args.seriesName;
		this.titleName = args.titleName;
		this.fileName = args.fileName;

		try {
			titleModel = new TitleDAO(seriesName, titleName).loadData();

			this.textName = EDITOR_NAME;
		} catch( Exception e ) {
			e.printStackTrace();

			String seriesPath = Utility.getSeriesPath(seriesName).toString();

			Path themePath = Utility.getPath(seriesPath,"theme",fileName);
			Alert alert = new Alert(Alert.AlertType.ERROR);
			alert.setTitle("エラー");
			alert.setHeaderText(null);
			alert.setContentText(themePath+" が存在しないか、アクセスできません。");
			alert.showAndWait();

			this.exit();
		}

		this.setWindowTitle("作品タイトル："+titleName);
	}

	@Override
	protected void createPages() {
		// CSS読み込み
		this.scene.getStylesheets().add(this.getClass().getResource("building.css").toExternalForm());

		// Each page's initial() builds its controls before load fills them; tabs appear in the
		// order addPage is called.
		titleOverViewPage = new TitleOverViewPage(this,seriesName,titleName);
		this.addPage("概要",titleOverViewPage.initial());

		titleLoglinePage = new TitleLoglinePage(this);
		this.addPage("ログライン",titleLoglinePage.initial());

		// 関連世界と出来事（仮ページ）
		BorderPane tmpBorderPane = new BorderPane();
		tmpBorderPane.setCenter(new Label("たちつてと"));
		this.addPage("関連世界と出来事",tmpBorderPane);



		// Both pages receive the same titleModel object, so their save() calls write into the
		// instance that doSaveAs persists.
		titleOverViewPage.load(titleModel);
		titleLoglinePage.load(titleModel);

		// Only the overview page gets listeners here; the logline page reports its changes through
		// its plot-link observer instead.
		this.titleOverViewPage.setDirtyListener();

	}

	@Override
	protected void importFile(String filePath) throws Exception {

	}

	@Override
	protected void exportFile(String filePath) throws Exception {

	}

	/*
	 * 以下ボタンの実装
	 */

	@Override
	protected String getExportFileName() {
		return null;
	}

	@Override
	protected FileChooser.ExtensionFilter getExtensionFilter() {
		return null;
	}

	@Override
	public boolean doSaveAs() {
		// The pages copy their values into titleModel before the title.conf check, so the
		// in-memory model holds them even if the save stops.
		titleOverViewPage.save();
		titleLoglinePage.save();

		String titlePath = Utility.getTitlePath(seriesName,titleName).toString();
		Path confPath = Utility.getPath(titlePath, "title.conf");
		// If title.conf is missing, an error is shown, the dirty flag is cleared and false is
		// returned without writing anything.
		if( Files.notExists(confPath) ) {
			Alert alert = new Alert(Alert.AlertType.ERROR);
			alert.setTitle("エラー");
			alert.setHeaderText(null);
			alert.setContentText(confPath.toString()+" が存在しないため保存できません。終了してください。");
			alert.showAndWait();
			this.doneDirty();
			return false;
		}

		try {
			new TitleDAO(seriesName,titleName).saveData(titleModel);
		} catch( Exception e ) {
			// If the write fails, the stack trace is printed and false is returned; the dirty flag
			// is not cleared.
			e.printStackTrace();
			return false;
		}

		// ビューペインを更新
		ResourceManager.getInstance().refreshViewPane();

		// The dirty flag is cleared only after a successful write and a view-pane refresh.
		this.doneDirty();
		return true;
	}

}
