/*
 * Runs the theme editor window: init() loads the theme file and keeps the ThemeModel returned by
 * clone(), createPages() builds five tabs that load from that one model, and doSaveAs() gathers
 * every tab back into it before writing the file and the series tag list. The theme tab and the
 * relation-diagram tab both show the main theme, main message, anti-theme and anti-message, so
 * changePage() copies those four texts from the tab being left into the tab being opened.
 * themePageName remembers which of the two was opened last, so saving can copy from it first.
 */
package co.weldebex.editor.series.theme;

import co.weldebex.dao.TagsDAO;
import co.weldebex.dao.TagsModel;
import co.weldebex.dao.series.theme.ThemeDAO;
import co.weldebex.dao.series.theme.ThemeModel;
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

public class ThemeEditor extends EditorWindow {
	
	/**
	 * 開く際のID
	 */
	public static final String ID= "co.weldebex.editor.series.theme.ThemeEditor";
	
	/**
	 * エディタ名
	 */
	public final static String EDITOR_NAME= "テーマ";
	
	//** -------------------------------------------------- Domain --------------------------------------------------
	/**
	 * テーマモデル
	 */
	private ThemeModel themeModel;
	
	/**
	 * 概要ページ
	 */
	private ThemeOverViewPage themeOverViewPage;
	
	/**
	 * テーマページ
	 */
	private ThemePage themePage;
	
	/**
	 * テーマ関連図ページ
	 */
	private ThemeDesignPage themeDesignPage;
	
	/**
	 * ノートページ
	 */
	private NotePage notePage;
	
	/**
	 * 添付ファイルページ
	 */
	private AttachPage attachPage;
	
	/**
	 * 最後に開いたテーマページ（テーマ／テーマ関連図）
	 */
	private String themePageName;
	
	//** -------------------------------------------------- Constructor --------------------------------------------------
	
	/**
	 * テーマエディタ
	 */
	public ThemeEditor() {
		super(ID);
	}
	
	/**
	 * 初期化
	 * @param args 引数
	 */
	@Override
	public void init(EditorArgs args) {
		seriesName= args.seriesName;
		fileName= args.fileName;
		
		// テーマモデルを読み込む
		try {
			themeModel= new ThemeDAO(seriesName, fileName).loadData().clone();
			textName= themeModel.getTextName();
		}
		// 読み込めない場合はエラーダイアログを表示して中止する
		catch (Exception e) {
			e.printStackTrace();
			
			// 変数
			String seriesPath= Utility.getSeriesPath(seriesName).toString();
			// The path is rebuilt here only to name the file in the alert, in the same way
			// doSaveAs() builds it.
			Path path= Utility.getPath(seriesPath, "theme", fileName);
			
			// アラート
			Alert alert= new Alert(Alert.AlertType.ERROR);
			alert.setTitle("エラー");
			alert.setHeaderText(null);
			alert.setContentText(path + " が存在しないか、アクセスできません。");
			alert.showAndWait();
			exit();
		}
		
		setWindowTitle("テーマ：" + themeModel.getTextName());
	}
	
	//** -------------------------------------------------- Page --------------------------------------------------
	/**
	 * ページを作成する
	 */
	@Override
	protected void createPages() {
		// 各ページを生成する
		scene.getStylesheets().add(getClass().getResource("building.css").toExternalForm());
		
		// 概要
		themeOverViewPage= new ThemeOverViewPage(this);
		addPage("概要", themeOverViewPage.initial());
		
		// テーマ
		themePage= new ThemePage(this);
		addPage("テーマ", themePage.initial());
		
		// テーマ関連図
		themeDesignPage= new ThemeDesignPage(this);
		addPage("テーマ関連図", themeDesignPage.initial());
		
		// ノート
		notePage= new NotePage(this);
		addPage("ノート", notePage.initial());
		
		// 添付ファイル
		attachPage= new AttachPage(this);
		addPage("添付ファイル", attachPage.initial());
		
		// データを読み込ませる
		themeOverViewPage.load(themeModel);
		themePage.load(themeModel);
		themeDesignPage.load(themeModel);
		notePage.load(themeModel.getNoteModelItemList());
		attachPage.load(themeModel.getAttachModelItemList());
		
		// 変更チェック用リスナーをセットする
		themeOverViewPage.setDirtyListener();
		themePage.setDirtyListener();
		themeDesignPage.setDirtyListener();
		notePage.setDirtyListener();
		attachPage.setDirtyListener();
	}
	
	/**
	 * 別ページを開こうとした時の処理
	 * @param pageName 次に開くページ
	 */
	@Override
	protected void changePage(String pageName) {
		// A null name or any other tab leaves the model and pages untouched.
		if (pageName != null) {
			switch (pageName) {
				case "テーマ":{
					// Opening the theme tab: the diagram is saved into the model, each of the four
					// relation items that exists is copied into its field, and the tab is
					// reloaded. For example, an item keyed "メインテーマ" with text "Hope" makes
					// getMainTheme() return "Hope"; a missing key leaves that field as it was.
					themePageName= pageName;
					themeDesignPage.save();
					
					if (themeModel.getThemeRelationModel().getThemeItemList().containsKey("メインテーマ")) {
						themeModel.setMainTheme(themeModel.getThemeRelationModel().getThemeItemList().get("メインテーマ").getThemeText());
					}
					if (themeModel.getThemeRelationModel().getThemeItemList().containsKey("メインメッセージ")) {
						themeModel.setMainMessage(themeModel.getThemeRelationModel().getThemeItemList().get("メインメッセージ").getThemeText());
					}
					if (themeModel.getThemeRelationModel().getThemeItemList().containsKey("アンチテーマ")) {
						themeModel.setAntiTheme(themeModel.getThemeRelationModel().getThemeItemList().get("アンチテーマ").getThemeText());
					}
					if (themeModel.getThemeRelationModel().getThemeItemList().containsKey("アンチメッセージ")) {
						themeModel.setAntiMessage(themeModel.getThemeRelationModel().getThemeItemList().get("アンチメッセージ").getThemeText());
					}
					
					themePage.load(themeModel);
					break;
				}
				
				case "テーマ関連図":{
					// The same copy runs the other way: the theme tab is saved first so its texts
					// reach the model, then they are pushed into whichever relation items exist
					// before the diagram reloads; no item is created for a missing key.
					themePageName= pageName;
					themePage.save();
					if (themeModel.getThemeRelationModel().getThemeItemList().containsKey("メインテーマ")) {
						themeModel.getThemeRelationModel().getThemeItemList().get("メインテーマ").setThemeText(themeModel.getMainTheme());
					}
					if (themeModel.getThemeRelationModel().getThemeItemList().containsKey("メインメッセージ")) {
						themeModel.getThemeRelationModel().getThemeItemList().get("メインメッセージ").setThemeText(themeModel.getMainMessage());
					}
					if (themeModel.getThemeRelationModel().getThemeItemList().containsKey("アンチテーマ")) {
						themeModel.getThemeRelationModel().getThemeItemList().get("アンチテーマ").setThemeText(themeModel.getAntiTheme());
					}
					if (themeModel.getThemeRelationModel().getThemeItemList().containsKey("アンチメッセージ")) {
						themeModel.getThemeRelationModel().getThemeItemList().get("アンチメッセージ").setThemeText(themeModel.getAntiMessage());
					}
					themeDesignPage.load(themeModel);
					break;
				}
				
			}
		}
	}
	
	//** -------------------------------------------------- Save --------------------------------------------------
	/**
	 * 上書き保存
	 */
	@Override
	public boolean doSaveAs() {
		// 最後に開いたテーマページの内容をもう一方へ写す
		String pageName= themePageName;
		// Nothing is copied while neither tab has been opened. If the theme tab was opened last,
		// changePage("テーマ関連図") saves it and pushes its texts into the diagram.
		if (pageName != null) {
			changePage(pageName.equals("テーマ") ? "テーマ関連図" : "テーマ");
		}
		// changePage() set themePageName to the tab it was given, so the earlier value is put
		// back.
		themePageName= pageName;
		
		// モデルに書き込み
		themeOverViewPage.save();
		themePage.save();
		themeDesignPage.save();
		themeModel.setNoteModelItemList(notePage.getModel());
		themeModel.setAttachModelItemList(attachPage.getModel());
		
		// 変数
		String seriesPath= Utility.getSeriesPath(seriesName).toString();
		Path path= Utility.getPath(seriesPath, "theme", fileName);
		
		// 削除されている場合はアラートを出す
		if (Files.notExists(path)) {
			Alert alert= new Alert(Alert.AlertType.ERROR);
			alert.setTitle("エラー");
			alert.setHeaderText(null);
			alert.setContentText(path.toString() + " が存在しないため保存できません。終了してください。");
			alert.showAndWait();
			
			// 保存中止
			doneDirty();
			return false;
		}
		
		// ファイル保存
		try {
			// A false result or any exception returns false and skips the tag update, the view
			// refresh and doneDirty().
			if (!new ThemeDAO(seriesName, fileName).saveData(themeModel)) {
				return false;
			}
			
			// タグ保存
			TagsDAO dao= new TagsDAO(seriesName);
			TagsModel model= dao.loadData();
			// The series tag list is read, given this theme's tags under its file name, and
			// written back whole.
			model.getTags().put(fileName, themeModel.getTags());
			dao.saveData(model);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		// ビューパネルを更新
		ResourceManager.getInstance().refreshViewPane();
		
		// 更新終了
		doneDirty();
		return true;
	}
	
	/**
	 * モデルを読み込ませる
	 * @param filePath 読み込むファイルパス
	 */
	@Override
	protected void importFile(String filePath) throws Exception {
		ThemeModel model= new ThemeDAO(filePath).loadData().clone();
		
		// IDとテキスト名だけ継承
		model.setFileName(themeModel.getFileName());
		model.setTextName(themeModel.getTextName());
		
		// 読み込み
		themeOverViewPage.load(model);
		themePage.load(model);
		themeDesignPage.load(model);
		notePage.load(model.getNoteModelItemList());
		attachPage.load(model.getAttachModelItemList());
		// themeModel is swapped only after every page has loaded the imported model, so the pages
		// and the editor write into the same object on the next save.
		themeModel= model;
		
		// ダーティー
		fireDirty();
	}
	
	/**
	 * ファイルをエクスポートする
	 * @param filePath エクスポート先ファイルパス
	 */
	@Override
	protected void exportFile(String filePath) throws Exception {
		// doSaveAs() copies every tab into themeModel and saves the series file first, so the
		// export writes that same content.
		doSaveAs();
		
		new ThemeDAO(filePath).saveData(themeModel);
	}
	
	/**
	 * エクスポート用ファイル名
	 * @return エクスポート用ファイル名
	 */
	@Override
	protected String getExportFileName() {
		// A theme named Hope gives "Hope.tem", matching the filter below.
		return themeModel.getTextName() + "." + "tem";
	}
	
	/**
	 * 拡張子フィルター
	 * @return 拡張子フィルター
	 */
	@Override
	protected FileChooser.ExtensionFilter getExtensionFilter() {
		return new FileChooser.ExtensionFilter("テーマ files (*.tem)", "*.tem");
	}
}
