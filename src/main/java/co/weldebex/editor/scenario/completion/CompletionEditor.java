/*
 * Edits one final-draft file through three pages that share a single CompletionModel. init loads
 * the model by series, title, scenario and file name. createPages builds the pages, fills them
 * from the model, and only then attaches the dirty listeners. doSaveAs collects every page's edits
 * into the model and writes it either over the same file or, for a committed draft, as a new file
 * that is also inserted at the top of the scenario's draft tree. Import replaces the model from an
 * outside file, and export saves first and then writes a copy to the chosen path.
 */
package co.weldebex.editor.scenario.completion;

import co.weldebex.constant.FileType;
import co.weldebex.dao.scenario.completion.CompletionDAO;
import co.weldebex.dao.scenario.completion.CompletionModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.scenario.completion.CompletionCellModel;
import co.weldebex.view.scenario.completion.dao.CompletionTreeDAO;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import javafx.scene.control.Alert;
import javafx.stage.FileChooser;

import utility.Utility;
import utility.node.editor.EditorArgs;
import utility.node.editor.EditorWindow;
import utility.node.tree.FilterableTreeItem;

// Editor Window
public class CompletionEditor extends EditorWindow {
	public static final String ID = "co.weldebex.editor.scenario.completion.CompletionEditor";

	public static final String EDITOR_NAME = "完成稿";

	public CompletionModel completionModel;

	//各ページの作成
	private CompletionOverViewPage scriptOverViewPage;
	private CompletionPage scriptPage;
	private CompletionNonPage scriptNonPage;

	public CompletionEditor() {
		super(ID);
	}

	@Override
	public void init(EditorArgs args) {

		// 引数で渡されている場合は、そのまま代入な
		this.seriesName = args.seriesName;
		this.titleName = args.titleName;
		this.scenarioName = args.scenarioName;
		this.fileName = args.fileName;

		try {
			CompletionModel completionModel = new CompletionDAO(seriesName, titleName, scenarioName, fileName).loadData();

			// A draft whose edit type is the commit-date label is worked on through its clone(),
			// and doSaveAs later stores it under a new file name instead of writing over the
			// committed file.
			if (completionModel.getEditType().equals("コミット日：")) {
				this.completionModel = completionModel.clone();
			} else {
				this.completionModel = completionModel;
			}

			textName = this.completionModel.getTextName();


		} catch (Exception e) {
			e.printStackTrace();

			// The alert shows the path the load expected to read, built from the scenario folder,
			// the "finaldraft" subfolder and the file name.
			String path = Utility.getScenarioPath(seriesName, titleName, scenarioName).toString();
			path = Utility.getPath(path, "finaldraft", fileName).toString();

			Alert alert = new Alert(Alert.AlertType.ERROR);
			alert.setTitle("エラー");
			alert.setHeaderText(null);
			alert.setContentText(path + " が存在しないか、アクセスできません。");
			alert.showAndWait();

			exit();	//エディターを強制クローズ
			// Returning here is needed because completionModel was never set, so setWindowTitle
			// below would fail on it.
			return;
		}

		setWindowTitle("完成稿：" + this.completionModel.getTextName());
	}

	@Override
	protected void createPages() {

		// 概要
		this.scriptOverViewPage = new CompletionOverViewPage(this);
		addPage("概要", scriptOverViewPage.initial());

		//完成稿（セリフ名有り）
		this.scriptPage = new CompletionPage(this);
		addPage("完成稿(セリフ名有)", scriptPage.initial());

		//完成稿（セリフ名無し）
		this.scriptNonPage = new CompletionNonPage(this);
		addPage("完成稿(セリフ名無)", scriptNonPage.initial());

		// ページの更新
		scriptOverViewPage.load(completionModel);
		scriptPage.load(completionModel);
		scriptNonPage.load(completionModel);

		// データ変更時に保存ボタンを有効にするリスナー
		scriptOverViewPage.setDirtyListener();
		scriptPage.setDirtyListener();
		scriptNonPage.setDirtyListener();
	}

	//ボタン共通
	@Override
	public boolean doSaveAs() {

		try {
			// 各ページからデータを回収
			scriptOverViewPage.save();
			scriptNonPage.save();
			scriptPage.save();

			// Only the two edit types write to disk. For any other value, the page data is still
			// copied into the model, nothing is saved, and the method still clears dirty and
			// returns true.
			if (completionModel.getEditType().equals("最終更新日：")) {
				// 完成稿の保存処理
				new CompletionDAO(seriesName, titleName, scenarioName, fileName).saveData(completionModel);
			}else if(completionModel.getEditType().equals("コミット日：")) {
				// 完成稿の保存処理

				// UUIDの取得
				String uuid = Utility.getUUID(7);

				// ファイル名の設定
				fileName = uuid + "." + "fdt";
				completionModel.setFileName(fileName);

				// The edit type is switched and the new name is kept in fileName, so the next save
				// from this editor takes the first branch and overwrites this new file.
				completionModel.setEditType("最終更新日：");
				LocalDateTime date = LocalDateTime.now();
				completionModel.setUpdateTime(DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm").format(date));

				// 完成稿の保存処理
				new CompletionDAO(seriesName, titleName, scenarioName, fileName).saveData(completionModel);

				// スクリプトのツリーの取得
				CompletionTreeDAO scriptTreeDAO = new CompletionTreeDAO(seriesName, titleName, scenarioName);
				FilterableTreeItem<CompletionCellModel> rootItem = scriptTreeDAO.loadData();

				// ノードの生成
				CompletionCellModel cellModel = new CompletionCellModel(FileType.FILE, fileName, completionModel.getTextName());

				FilterableTreeItem<CompletionCellModel> newItem = new FilterableTreeItem<CompletionCellModel>(cellModel);

				// Inserting at index 0 puts the new draft first among the root's children.
				rootItem.getInternalChildren().add(0, newItem);

				// ツリーの保存
				scriptTreeDAO.saveData(rootItem);
			}

		} catch (Exception e) {
			e.printStackTrace();
			// On failure the view is not refreshed and the dirty state remains, so the user can
			// save again.
			return false;
		}

		// ViewPaneのリフレッシュ
		ResourceManager.getInstance().refreshViewPane();

		// dirty状態のエディタを解消
		doneDirty();

		return true;
	}

	@Override
	public String getSeriesName() {
		return seriesName;
	}

	@Override
	public String getTitleName() {
		return titleName;
	}

	@Override
	public String getScenarioName() {
		return scenarioName;
	}

	@Override
	protected void importFile(String filePath) throws Exception {
		CompletionDAO scenarioScriptDAO = new CompletionDAO(filePath);
		// The imported model takes the current file name and text name, so a later save writes to
		// this editor's file and not under the imported file's names.
		CompletionModel completionModel = scenarioScriptDAO.loadData().clone();
		completionModel.setFileName(this.completionModel.getFileName());
		completionModel.setTextName(this.completionModel.getTextName());

		//ページ更新
		scriptOverViewPage.load(completionModel);
		scriptPage.load(completionModel);
		scriptNonPage.load(completionModel);

		this.completionModel = completionModel;

		// The editor is marked unsaved because the imported content exists only in memory until
		// doSaveAs runs.
		fireDirty();
	}

	@Override
	protected void exportFile(String filePath) throws Exception {
		// Saving first copies every page's edits into completionModel, so the exported file
		// matches what the pages show.
		doSaveAs();

		new CompletionDAO(filePath).saveData(completionModel);
	}

	@Override
	protected String getExportFileName() {
		// The export name is the draft's text name plus ".fdt"; for example, "Chapter1" becomes
		// "Chapter1.fdt".
		String fileName = completionModel.getTextName();
		fileName += "." + "fdt";
		return fileName;
	}

	@Override
	protected FileChooser.ExtensionFilter getExtensionFilter() {
		return new FileChooser.ExtensionFilter("完成稿 files (*.fdt)", "*.fdt");
	}

}
