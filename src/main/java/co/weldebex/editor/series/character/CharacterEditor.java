/*
 * Hosts the multi-tab editor for one character file of a series. init loads the file through
 * CharacterDAO into a cloned model, and createPages builds eight pages, loads each from that model
 * and only then attaches their change listeners. doSaveAs has every page write back into the model
 * before the DAO saves it and the series tag index is updated. importFile and exportFile swap in
 * or copy out a whole model through the same DAO, using an external path.
 */
package co.weldebex.editor.series.character;

import co.weldebex.dao.TagsDAO;
import co.weldebex.dao.TagsModel;
import co.weldebex.dao.series.character.CharacterDAO;
import co.weldebex.dao.series.character.CharacterModel;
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

public class CharacterEditor extends EditorWindow {
	public final static String ID = "co.weldebex.editor.series.character.CharacterEditor";
	public final static String EDITOR_NAME = "キャラクター";

	/**
	 * Working copy shared by all pages. It is a clone of what the DAO loaded, so edits stay in
	 * memory until doSaveAs writes them, and importFile replaces it with the imported model.
	 */
	private CharacterModel characterModel;

	private CharacterOverViewPage characterOverViewPage;
	private CharacterPersonalPage characterPersonalPage;
	private CharacterGreedViewPage characterGreedViewPage;
	private CharAgeConfPage charAgeConfPage;
	private CharChronologyPage charChronologyPage;
	private CharProductPage charProductPage;
	private NotePage notePage;
	private AttachPage attachPage;

	public CharacterEditor() {
		super(ID);
	}

	@Override
	public void init(EditorArgs args) {
		seriesName = args.seriesName;
		fileName = args.fileName;
		try {
			// The pages edit this clone, not the object returned by loadData.
			characterModel = new CharacterDAO(seriesName, fileName).loadData().clone();
			textName = characterModel.getTextName();
		} catch (Exception e) {
			e.printStackTrace();
			// The path is rebuilt only to name the file in the error message. It is the same
			// series/character/fileName path that doSaveAs checks before saving.
			String seriesPath = Utility.getSeriesPath(seriesName).toString();
			Path path = Utility.getPath(seriesPath, "character", fileName);
			// エラーを表示して強制終了
			Alert alert = new Alert(Alert.AlertType.ERROR);
			alert.setTitle("エラー");
			alert.setHeaderText(null);
			alert.setContentText(path + " が存在しないか、アクセスできません。");

			alert.showAndWait();
			exit();
		}
		setWindowTitle("キャラクター：" + characterModel.getTextName());
	}

	@Override
	protected void createPages() {
		scene.getStylesheets().add(getClass().getResource("building.css").toExternalForm());
		// 1.概要
		characterOverViewPage = new CharacterOverViewPage(this);
		addPage("概要", characterOverViewPage.initial());
		// 2.内面
		characterPersonalPage = new CharacterPersonalPage(this);
		addPage("内面", characterPersonalPage.initial());
		// 3.性格
		characterGreedViewPage = new CharacterGreedViewPage(this);
		addPage("性格", characterGreedViewPage.initial());
		// 4.ライフステージ
		charAgeConfPage = new CharAgeConfPage(this);
		addPage("ライフステージ", charAgeConfPage.initial());
		// 5.年表
		charChronologyPage = new CharChronologyPage(this);
		addPage("年表", charChronologyPage.initial());
		// 6.登場作品
		charProductPage = new CharProductPage(this);
		addPage("登場作品", charProductPage.initial());
		// 7.ノート
		notePage = new NotePage(this);
		addPage("ノート", notePage.initial());
		// 8.添付ファイル
		attachPage = new AttachPage(this);
		addPage("添付ファイル", attachPage.initial());

		//LoadModel
		characterOverViewPage.load(characterModel);
		characterPersonalPage.load(characterModel);
		charAgeConfPage.load(characterModel);
		characterGreedViewPage.load(characterModel);
		charChronologyPage.load(characterModel);
		charProductPage.load(characterModel);
		notePage.load(characterModel.getNoteModelItemList());
		attachPage.load(characterModel.getAttachModelItemList());

		// ChangeListener
		characterOverViewPage.setDirtyListener();
		characterPersonalPage.setDirtyListener();
		charAgeConfPage.setDirtyListener();
		characterGreedViewPage.setDirtyListener();
		charChronologyPage.setDirtyListener();
		charProductPage.setDirtyListener();
		notePage.setDirtyListener();
		attachPage.setDirtyListener();

	}

	@Override
	protected void changePage(String pageName) {
		// when pageChanged,refresh
		if (pageName != null) {
			switch (pageName) {
				case "登場作品":
					charProductPage.refresh();
					break;
			}
		}

	}

	@Override
	public boolean doSaveAs() {
		// Save changed data.
		characterOverViewPage.save();
		characterPersonalPage.save();
		charAgeConfPage.save();
		characterGreedViewPage.save();
		charChronologyPage.save();
		charProductPage.save();
		characterModel.setNoteModelItemList(notePage.getModel());
		characterModel.setAttachModelItemList(attachPage.getModel());


		String seriesPath = Utility.getSeriesPath(seriesName).toString();
		Path path = Utility.getPath(seriesPath, "character", fileName);

		// If the target file has vanished, nothing is written. The dirty flag is still cleared and
		// false is returned.
		if (Files.notExists(path)) {
			// 保存先がない場合、エラーになる
			Alert alert = new Alert(Alert.AlertType.ERROR);
			alert.setTitle("エラー");
			alert.setHeaderText(null);
			alert.setContentText(path.toString() + " が存在しないため保存できません。終了してください。");

			alert.showAndWait();
			doneDirty();
			return false;
		} else {
			try {
				// save character file
				if (!new CharacterDAO(seriesName, fileName).saveData(characterModel)) {
					return false;
				}
				// update tags
				TagsDAO dao = new TagsDAO(seriesName);
				TagsModel model = dao.loadData();
				// The series-wide tag map is keyed by this character's file name, so put replaces
				// any earlier entry for it with the current tags string.
				model.getTags().put(fileName, characterModel.getTags());
				dao.saveData(model);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		// The view pane is refreshed only after both the character file and the tag index have
		// been written.
		ResourceManager.getInstance().refreshViewPane();

		doneDirty();
		return true;
	}

	@Override
	protected void importFile(String filePath) throws Exception {
		// The imported file's own file name and text name are replaced with the current ones, so
		// the next save still targets this character's file under its existing name.
		CharacterModel model = new CharacterDAO(filePath).loadData().clone();
		// keep file name and text name
		model.setFileName(characterModel.getFileName());
		model.setTextName(characterModel.getTextName());
		// refresh page
		characterOverViewPage.load(model);
		characterPersonalPage.load(model);
		characterGreedViewPage.load(model);
		charAgeConfPage.load(model);
		charChronologyPage.load(model);
		charProductPage.load(model);
		notePage.load(model.getNoteModelItemList());
		attachPage.load(model.getAttachModelItemList());
		// reset characterModel
		characterModel = model;
		fireDirty();
	}

	@Override
	protected void exportFile(String filePath) throws Exception {
		// The current edits are first saved to the series file, and the same model is then written
		// to the chosen path.
		doSaveAs();
		new CharacterDAO(filePath).saveData(characterModel);
	}

	@Override
	protected String getExportFileName() {
		// For a text name of Alice this yields Alice.chrm, which matches the filter below.
		return characterModel.getTextName() + "." + "chrm";
	}

	@Override
	protected FileChooser.ExtensionFilter getExtensionFilter() {
		return new FileChooser.ExtensionFilter(EDITOR_NAME + " files (*.chrm)",
				"*.chrm");
	}
}
