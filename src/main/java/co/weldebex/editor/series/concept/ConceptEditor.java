/*
 * Editor window for a series' concept data. init loads copies of the series model and the concept
 * model by series name, and createPages builds six pages, fills them from those models, wires
 * their dirty listeners and adds a reference menu. createPages uses the models, so init must run
 * first. doSaveAs gathers each page's edits into the concept model and writes both models,
 * importFile swaps in a concept model read from another file, and exportFile saves and then writes
 * the model to a chosen path.
 */
package co.weldebex.editor.series.concept;

import co.weldebex.dao.series.SeriesDAO;
import co.weldebex.dao.series.SeriesModel;
import co.weldebex.dao.series.concept.ConceptDAO;
import co.weldebex.dao.series.concept.ConceptModel;
import co.weldebex.editor.common.AttachPage;
import co.weldebex.editor.common.NotePage;
import co.weldebex.view.refrence.TagView;

import java.nio.file.Path;
import java.text.MessageFormat;

import javafx.event.ActionEvent;
import javafx.scene.control.Alert;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.stage.FileChooser;

import utility.Utility;
import utility.node.editor.EditorArgs;
import utility.node.editor.EditorWindow;

public class ConceptEditor extends EditorWindow
{
	/**
	 * Identifier passed to the EditorWindow constructor.
	 */
	public static final String ID = "co.weldebex.editor.series.concept.ConceptEditor";

	public static final String EDITOR_NAME = "コンセプト";

	private ConceptModel conceptModel;
	private SeriesModel seriesModel;

	private ConceptOverViewPage conceptOverViewPage;
	private ConceptPage conceptPage;
	private ConceptConflictPage conceptConflictPage;
	private ConceptMarketingPage conceptMarketingPage;
	private NotePage notePage;
	private AttachPage attachPage;

	public ConceptEditor()
	{
		super(ConceptEditor.ID);
	}

	@Override
	public void init(EditorArgs args)
	{
		seriesName = args.seriesName;

		try
		{
			// The pages edit clones, not the objects the DAOs return.
			seriesModel = new SeriesDAO(seriesName).loadData().clone();
			conceptModel = new ConceptDAO(seriesName).loadData().clone();
			textName = ConceptEditor.EDITOR_NAME;
		}
		catch (Exception ex)
		{
			// On a load failure the user is shown the path of the concept file under the series
			// folder, and then exit is called.
			ex.printStackTrace();

			String seriesPath = Utility.getSeriesPath(seriesName).toString();
			Path path = Utility.getPath(seriesPath, "concept", "concept.cpt");
			Alert alert = new Alert(Alert.AlertType.ERROR);
			alert.setTitle("エラー");
			alert.setHeaderText(null);
			alert.setContentText(path + " が存在しないか、アクセスできません。");
			alert.showAndWait();

			exit();
		}

		// For a series named "A" the title reads "コンセプト：A".
		setWindowTitle(MessageFormat.format("{0}：{1}", ConceptEditor.EDITOR_NAME, seriesName));
	}

	@Override
	protected void createPages()
	{
		// The stylesheet is looked up relative to this class's package.
		scene.getStylesheets().add(getClass().getResource("building.css").toExternalForm());

		// ページ作成
		conceptOverViewPage = new ConceptOverViewPage(this);
		addPage("概要", conceptOverViewPage.initial());

		conceptPage = new ConceptPage(this);
		addPage("コンセプト", conceptPage.initial());

		conceptConflictPage = new ConceptConflictPage(this);
		addPage("競合比較", conceptConflictPage.initial());

		conceptMarketingPage = new ConceptMarketingPage(this);
		addPage("マーケティング", conceptMarketingPage.initial());

		notePage = new NotePage(this);
		addPage("ノート", notePage.initial());

		attachPage = new AttachPage(this);
		addPage("添付ファイル", attachPage.initial());

		// データをロード
		conceptOverViewPage.load(conceptModel, seriesModel);
		conceptPage.load(conceptModel);
		conceptConflictPage.load(conceptModel);
		conceptMarketingPage.load(conceptModel);
		notePage.load(conceptModel.getNoteModelItemList());
		attachPage.load(conceptModel.getAttachModelItemList());

		// ダーティリスナー設定
		conceptOverViewPage.setDirtyListener();
		// Listeners are attached only after every page has loaded, so filling the pages with saved
		// data does not mark the editor dirty.
		conceptPage.setDirtyListener();
		conceptConflictPage.setDirtyListener();
		conceptMarketingPage.setDirtyListener();
		notePage.setDirtyListener();
		attachPage.setDirtyListener();

		//メニュー作成
		Menu menu = new Menu("参照データ");
		addMenu(menu);

		MenuItem menuItem = new MenuItem("カテゴリータグ");
		menuItem.setStyle("-fx-pref-width: 100");
		menu.getItems().add(menuItem);
		// Each click builds a new TagView on this editor's scene.
		menuItem.setOnAction((ActionEvent event) -> new TagView().createView(scene));
	}

	@Override
	public boolean doSaveAs()
	{
		// Each page writes into conceptModel first, and the note and attachment lists are replaced
		// by the pages' lists, so both saves below see the current edits.
		conceptOverViewPage.save();
		conceptPage.save();
		conceptConflictPage.save();
		conceptMarketingPage.save();
		conceptModel.setNoteModelItemList(notePage.getModel());
		conceptModel.setAttachModelItemList(attachPage.getModel());

		try
		{
			// The series model is written before the concept model. A false result from the
			// concept save or any exception returns false before doneDirty, so a failed save
			// leaves the editor marked dirty.
			new SeriesDAO(seriesName).saveData(seriesModel);
			if (!new ConceptDAO(seriesName).saveData(conceptModel))
			{
				return false;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return false;
		}

		doneDirty();

		return true;
	}

	@Override
	protected void importFile(String filePath) throws Exception
	{
		// The file is read before any page changes, so if reading throws, neither the pages nor
		// conceptModel are touched.
		ConceptModel model = new ConceptDAO(filePath, false).loadData().clone();
		conceptOverViewPage.load(model, seriesModel);
		conceptPage.load(model);
		conceptConflictPage.load(model);
		conceptMarketingPage.load(model);
		notePage.load(model.getNoteModelItemList());
		attachPage.load(model.getAttachModelItemList());

		conceptModel = model;
		// The imported content has not been saved yet, so dirty is fired even though the page
		// loads may already have fired it.
		fireDirty();
	}

	@Override
	protected void exportFile(String filePath) throws Exception
	{
		// The series data is saved first, and its result is not checked; then conceptModel is
		// written to the chosen path.
		doSaveAs();
		new ConceptDAO(filePath, true).saveData(conceptModel);
	}

	@Override
	protected String getExportFileName()
	{
		// For a series named "Foo" the suggested file name is "Foo.scpt".
		return seriesModel.getSeriesName() + "." + "scpt";
	}

	@Override
	protected FileChooser.ExtensionFilter getExtensionFilter()
	{
		return new FileChooser.ExtensionFilter(EDITOR_NAME + " files (*.scpt)", "*.scpt");
	}
}
