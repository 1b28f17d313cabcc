/*
 * Editor window for one map-and-dialogue file, named by series, title, scenario and file name.
 * init loads a clone of the model through MapDAO, and createPages binds it to an overview page
 * beside two placeholder pages. Saving pushes the page fields into the shared mapModel, checks
 * that the file still exists in the scenario's "mapserif" folder, and writes it. It then stores
 * the model's tags under the file name in the scenario's tag data and refreshes the view pane.
 * Import swaps in a loaded model but keeps the current file and text names. Export saves first,
 * then writes to the chosen .msf path.
 */
package co.weldebex.editor.scenario.map;

import co.weldebex.dao.TagsDAO;
import co.weldebex.dao.TagsModel;
import co.weldebex.dao.scenario.map.MapDAO;
import co.weldebex.dao.scenario.map.MapModel;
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

/**
 * マップ＆セリフのエディタです。
 */
public class MapEditor extends EditorWindow {
	public static final String ID = "co.weldebex.editor.scenario.map.MapEditor";
	public static final String EDITOR_NAME = "マップ＆セリフ";
	private MapModel mapModel;

	private MapOverViewPage mapOverViewPage;

	public MapEditor(){
		super(ID);
	}

	@Override
	public void init(EditorArgs args) {
		//引数の設定
		seriesName = args.seriesName;
		titleName = args.titleName;
		scenarioName = args.scenarioName;
		fileName = args.fileName;
		//モデルの読み込み
		try {
			MapDAO dao = new MapDAO(seriesName, titleName, scenarioName, fileName);
			// Edits are made on the clone rather than on the object loadData returned.
			mapModel = dao.loadData().clone();
			textName = mapModel.getTextName();
		} catch (Exception e) {
			e.printStackTrace();
			//ファイルが無いときはエラーダイアログを出して閉じる
			String scenarioPath = Utility.getScenarioPath(seriesName, titleName, scenarioName).toString();
			Path path = Utility.getPath(scenarioPath, "mapserif", fileName);
			Alert alert = new Alert(Alert.AlertType.ERROR);
			alert.setTitle("エラー");
			alert.setHeaderText(null);
			alert.setContentText(path + " が存在しないか、アクセスできません。");
			alert.showAndWait();
			exit();
		}
		// The title pairs the editor name with the map's text name, e.g. "マップ＆セリフ：森".
		setWindowTitle(EDITOR_NAME + "：" + mapModel.getTextName());
	}

	@Override
	protected void createPages() {
		//概要ページの作成
		mapOverViewPage = new MapOverViewPage(this);
		addPage("概要", mapOverViewPage.initial());
		//ノート等の作成
		BorderPane notePane = new BorderPane();
		notePane.setCenter(new Label("たちてと"));
		addPage("ノート", notePane);
		//添付ファイル
		BorderPane attachmentPane = new BorderPane();
		attachmentPane.setCenter(new Label("たちてと"));
		addPage("添付フィアル", attachmentPane);

		//データのロード
		mapOverViewPage.load(mapModel);
		//イベントの設定
		mapOverViewPage.setDirtyListener();
	}

	@Override
	public boolean doSaveAs() {
		//データのセーブ
		mapOverViewPage.save();
		//ファイルの存在確認
		String scenarioPath = Utility.getScenarioPath(seriesName, titleName, scenarioName).toString();
		Path path = Utility.getPath(scenarioPath, "mapserif", fileName);
		// If the file has vanished, the dirty state is cleared and false is returned, so the save
		// is dropped and the user is told to close the editor.
		if(Files.notExists(path)){
			Alert alert = new Alert(Alert.AlertType.ERROR);
			alert.setTitle("エラー");
			alert.setHeaderText(null);
			alert.setContentText(path.toString() + " が存在しないため保存できません。終了してください。");
			alert.showAndWait();
			//ダーティを解除して保存を中止する
			doneDirty();
			return false;
		}

		//ファイルの保存
		try {
			MapDAO dao = new MapDAO(seriesName, titleName, scenarioName, fileName);
			// A failed map write returns before the tags are touched, leaving the window dirty.
			if (!dao.saveData(mapModel)) return false;
			//タグの保存
			TagsDAO tagsDAO = new TagsDAO(seriesName, titleName, scenarioName);
			TagsModel tags = tagsDAO.loadData();
			// The tag map is keyed by file name, so put replaces this file's earlier tags.
			tags.getTags().put(fileName, mapModel.getTags());
			tagsDAO.saveData(tags);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		//ViewPaneの更新
		ResourceManager.getInstance().refreshViewPane();

		// Dirty is cleared only after the map, the tags and the refresh all succeed; any exception
		// returns false with dirty still set.
		doneDirty();
		return true;
	}

	@Override
	protected void importFile(String filePath) throws Exception {
		MapDAO dao = new MapDAO(filePath);
		MapModel model = dao.loadData().clone();
		//現在作成中のファイルの情報に変換、それ以外はインポートデータを適用
		model.setFileName(mapModel.getFileName());
		model.setTextName(mapModel.getTextName());
		//モデルの置き換え
		mapOverViewPage.load(model);
		mapModel = model;
		//ダーティ
		fireDirty();
	}

	@Override
	protected void exportFile(String filePath) throws Exception {
		// Pushes the page's current edits into mapModel and saves them to the scenario file before
		// the export copy is written.
		doSaveAs();
		MapDAO dao = new MapDAO(filePath);
		dao.saveData(mapModel);
	}

	@Override
	protected String getExportFileName() {
		// A text name of "森" gives "森.msf".
		return mapModel.getTextName() + "." + "msf";
	}

	@Override
	protected FileChooser.ExtensionFilter getExtensionFilter() {
		return new FileChooser.ExtensionFilter(EDITOR_NAME + " files (*.msf)", "*.msf");
	}
}
