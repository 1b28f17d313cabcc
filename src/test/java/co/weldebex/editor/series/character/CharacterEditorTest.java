/*
 * Runs the character editor and the list panes around it through the steps a user takes. These are
 * adding items with the add button and its dialog, typing into pages, linking entries through
 * search popups, saving, and reloading the file with the DAO. The first test covers the plain
 * pages and a chronology entry's link to a happening. The second covers a life stage's faces,
 * abilities and relation diagram. The third deletes a folder in a title's cast pane and in the
 * character pane, using the private helpers at the end to find tree items, tabs, toggles and popup
 * rows.
 */
package co.weldebex.editor.series.character;

import static co.weldebex.FxTestSupport.addEntry;
import static co.weldebex.FxTestSupport.answer;
import static co.weldebex.FxTestSupport.clearLink;
import static co.weldebex.FxTestSupport.clickAt;
import static co.weldebex.FxTestSupport.closeLater;
import static co.weldebex.FxTestSupport.fireLater;
import static co.weldebex.FxTestSupport.forget;
import static co.weldebex.FxTestSupport.imageButton;
import static co.weldebex.FxTestSupport.mainWindow;
import static co.weldebex.FxTestSupport.onFx;
import static co.weldebex.FxTestSupport.openEditor;
import static co.weldebex.FxTestSupport.page;
import static co.weldebex.FxTestSupport.pickLink;
import static co.weldebex.FxTestSupport.runFx;
import static co.weldebex.FxTestSupport.type;
import static co.weldebex.FxTestSupport.waitDialog;
import static co.weldebex.FxTestSupport.waitWindow;
import static co.weldebex.FxTestSupport.workspace;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.weldebex.FxTestSupport;
import co.weldebex.dao.series.character.CharAgeModel;
import co.weldebex.dao.series.character.CharRelationModel;
import co.weldebex.dao.series.character.CharacterDAO;
import co.weldebex.dao.series.character.CharacterModel;
import co.weldebex.dao.series.happening.HappeningDAO;
import co.weldebex.dao.series.happening.HappeningModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.series.ability.AbilityPane;
import co.weldebex.view.series.character.CharacterPane;
import co.weldebex.view.series.happening.HappeningPane;
import co.weldebex.view.series.title.CreateTitle;
import co.weldebex.view.title.character.TitleCharacterPane;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.control.DialogPane;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Slider;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.TreeView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.stage.Popup;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import utility.node.datapane.org.FamilyDataPane;
import utility.node.editor.EditorArgs;
import utility.node.tree.ResourceCellModel;
import utility.node.editor.IWindow;
import utility.node.shape.character.CharShape;
import utility.node.shape.character.dao.CharShapeModel;
import utility.node.shape.dao.LineShapeModel;
import utility.node.shape.org.FamilyShape;

class CharacterEditorTest {

	@BeforeAll
	static void fx() {
		FxTestSupport.startFx();
	}

	@Test
	void savedCharacterReopensWithItsValues() throws Exception {
		Path dir = workspace("Saga").resolve("Saga/character");
		mainWindow();
		// The happening tree lies beside the character folder, hence the ../happening path. The
		// happening's description is set through the DAO so that linking it later shows a known
		// text.
		String file = add(new CharacterPane("Saga"), "Hero", dir.resolve("character.tree"));
		String fight = add(new HappeningPane("Saga"), "Fight", dir.resolve("../happening/happening.tree"));
		HappeningModel clash = new HappeningDAO("Saga", fight).loadData();
		clash.setDescription("A clash");
		new HappeningDAO("Saga", fight).saveData(clash);

		IWindow editor = openEditor(new EditorArgs(CharacterEditor.ID, "Saga", file));
		Node overview = page(editor, "概要");
		// Index 1 is the overview's second text field, which the reload below reads as the serif
		// name.
		type(overview, ".text-field", 1, "Heroic");
		type(overview, ".text-area", 0, "A farm boy");
		type(page(editor, "内面"), ".text-area", 0, "Brave");
		Node greed = page(editor, "性格");
		// The slider is set directly to 4, which reloads as the double 4.0.
		runFx(() -> ((Slider) greed.lookup(".slider")).setValue(4));
		type(greed, ".text-area", 0, "Gold");
		addEntry(editor, "年表", "First battle");
		// the entry's happening linked, saved, then cleared with クリア: the overview empties and the editor is changed
		Node chronology = page(editor, "年表");
		// pickLink with index 0 links Fight, the only happening in the series, and the entry's
		// text area then shows its description.
		pickLink(imageButton(chronology, "search"), 0);
		assertEquals("A clash", onFx(() -> ((TextArea) chronology.lookup(".text-area")).getText()));
		// Saving here gives the link something to clear, so the dirty flag checked after clearLink
		// can only come from the clearing.
		assertTrue(onFx(editor::doSave));
		clearLink(chronology);
		assertTrue(onFx(editor::isDirty));
		assertEquals("", onFx(() -> ((TextArea) chronology.lookup(".text-area")).getText()));
		addEntry(editor, "ノート", "Backstory");
		assertTrue(onFx(editor::doSave));
		closeLater(editor);
		assertFalse(onFx(editor.getStage()::isShowing));

		forget(dir.resolve(file));
		CharacterModel saved = new CharacterDAO("Saga", file).loadData();
		assertEquals("Hero", saved.getTextName());
		assertEquals("Heroic", saved.getSerifName());
		assertEquals("A farm boy", saved.getDescription());
		assertEquals("Brave", saved.getAttitude_01());
		assertEquals(4.0, saved.getAcquisitionSlider());
		assertEquals("Gold", saved.getAcquisitionTextArea());
		// Each list is read by its first value, since one entry of each kind was added.
		assertEquals("First battle", saved.getCharChronologyList().values().iterator().next().getHappeningName());
		assertEquals("Backstory", saved.getNoteModelItemList().values().iterator().next().getNoteName());
	}

	@Test
	void lifeStageKeepsItsFaceAbilityAndRelations() throws Exception {
		Path dir = workspace("Saga").resolve("Saga");
		mainWindow();
		// Friend is added before Hero with the same pane, so Friend is the character tree's first
		// row, which the relation search picks later.
		String ability = add(new AbilityPane("Saga"), "Fireball", dir.resolve("ability/ability.tree"));
		CharacterPane characters = onFx(() -> new CharacterPane("Saga"));
		String friend = add(characters, "Friend", dir.resolve("character/character.tree"));
		String hero = add(characters, "Hero", dir.resolve("character/character.tree"));

		IWindow editor = openEditor(new EditorArgs(CharacterEditor.ID, "Saga", hero));
		addEntry(editor, "ライフステージ", "Youth");
		Node stage = page(editor, "ライフステージ");

		Node faces = inner(stage, "外見");
		clickAt(imageButton(faces, "plus"), 3, 3);
		type(faces, ".text-field", 0, "Smile");

		Node abilities = inner(stage, "特技");
		clickAt(imageButton(abilities, "plus"), 3, 3);
		// Fireball is the only ability, so it is the popup's first row, and its file name is what
		// the stage saves.
		pick();

		Node relations = inner(stage, "関係図");
		// Shapes are placed on the scroll pane's content pane, and the clicks below use that
		// pane's local coordinates.
		Pane canvas = onFx(() -> (Pane) ((ScrollPane) relations.lookup(".scroll-pane")).getContent());
		// With キャラ on, a canvas click at (100, 100) adds a character shape, which the search and
		// pick then link to Friend. With カテゴリ on, a click at (500, 100) adds a category shape, and
		// the text field of its FamilyDataPane takes the name Clan.
		toggle(relations, "キャラ");
		clickAt(canvas, 100, 100);
		clickAt(imageButton(relations, "search"), 3, 3);
		pick();
		toggle(relations, "カテゴリ");
		clickAt(canvas, 500, 100);
		type(onFx(() -> relations.lookupAll(".titled-pane").stream().filter(p -> p instanceof FamilyDataPane).findFirst().get()),
				".text-field", 0, "Clan");
		toggle(relations, "直線");
		// The canvas is expected to hold category shapes in its first group and character shapes
		// in its second. Each line end is clicked at its shape's centre, found as the layout
		// position plus half of getWidth or getHight. The line is drawn from the character to the
		// category, which is the source and target order checked after the reload.
		CharShape from = onFx(() -> (CharShape) ((Group) canvas.getChildren().get(1)).getChildren().get(0));
		FamilyShape to = onFx(() -> (FamilyShape) ((Group) canvas.getChildren().get(0)).getChildren().get(0));
		clickAt(canvas, from.getLayoutX() + from.getWidth() / 2, from.getLayoutY() + from.getHight() / 2);
		clickAt(canvas, to.getLayoutX() + to.getWidth() / 2, to.getLayoutY() + to.getHight() / 2);
		// Youth's category selected, then another stage added: its pane closes, so no text typed there reaches Youth
		clickAt(to, 5, 5);
		Node clanPane = onFx(() -> relations.lookupAll(".titled-pane").stream().filter(p -> p instanceof FamilyDataPane).findFirst().get());
		assertTrue(onFx(clanPane::isVisible));
		addEntry(editor, "ライフステージ", "Age");
		assertFalse(onFx(clanPane::isVisible));
		assertTrue(onFx(editor::doSave));
		closeLater(editor);
		assertFalse(onFx(editor.getStage()::isShowing));

		forget(dir.resolve("character").resolve(hero));
		// The check expects Youth to come first among the stages, ahead of Age.
		CharAgeModel youth = new CharacterDAO("Saga", hero).loadData().getCharAgeList().values().iterator().next();
		assertEquals("Youth", youth.getStageName());
		assertEquals("Smile", youth.getCharFacesModel().getStandPictItemList().values().iterator().next().getPictureName());
		assertEquals(ability, youth.getCharAbilityModel().getAbilityItemList().values().iterator().next().getAbilityFileName());
		CharRelationModel relation = youth.getCharRelationModel();
		CharShapeModel person = relation.getCharItemList().values().iterator().next();
		assertEquals(friend, person.getCharFileName());
		assertEquals("Clan", relation.getFamilyItemList().values().iterator().next().getNoteName());
		LineShapeModel line = relation.getLineItemList().values().iterator().next();
		// The line's source is the person shape's uuid and its target is the category's key,
		// matching the order in which the line was drawn.
		assertEquals(List.of(person.getUuid(), relation.getFamilyItemList().keySet().iterator().next()),
				List.of(line.getSourceShapeID(), line.getTargetShapeID()));
	}

	@Test
	void folderDeleteAsTheFirstDeleteOfAFreshPane() throws Exception {
		Path dir = workspace("Saga").resolve("Saga");
		mainWindow();
		// The title Story is created first, because the cast pane below is opened for it.
		new CreateTitle().createTitle("Saga", "Story", "2026/12/10 12:00");
		String hero = add(new CharacterPane("Saga"), "Hero", dir.resolve("character/character.tree"));

		// 登場キャラクター: the folder goes, the series keeps its character, which no longer names the title
		TitleCharacterPane cast = onFx(() -> new TitleCharacterPane("Saga", "Story"));
		runFx(() -> ResourceManager.getInstance().changeCenterContent(cast));
		fireLater(imageButton(cast, "folder_add"));
		answer(waitDialog("フォルダ"), "Cast");
		select(cast, "Cast");
		fireLater(imageButton(cast, "page_add"));
		// The cast dialog links a series character through its search button. Hero, the only one,
		// is row 0, and the dialog is then answered with null, so no text is typed.
		DialogPane choose = waitDialog("登場するキャラクター");
		pickLink(imageButton(choose, "search"), 0);
		answer(choose, null);
		// The two lines are the Cast folder and the Hero entry inside it.
		assertEquals(2, Files.readAllLines(dir.resolve("title/Story/titlechara/titlechara.tree")).size());
		// A new pane is passed, not cast, so this delete is the first one that pane performs.
		deleteFolder(new TitleCharacterPane("Saga", "Story"), "Cast");
		assertEquals(List.of(), Files.readAllLines(dir.resolve("title/Story/titlechara/titlechara.tree")));
		assertTrue(Files.exists(dir.resolve("character").resolve(hero)));
		forget(dir.resolve("character").resolve(hero));
		assertFalse(new CharacterDAO("Saga", hero).loadData().getCharProductModelList().containsKey("Story"));
		// The character tree still holds only Hero's line.
		assertEquals(1, Files.readAllLines(dir.resolve("character/character.tree")).size());

		// キャラクター: the folder's character file goes, the other stays
		CharacterPane characters = onFx(() -> new CharacterPane("Saga"));
		runFx(() -> ResourceManager.getInstance().changeCenterContent(characters));
		fireLater(imageButton(characters, "folder_add"));
		answer(waitDialog("フォルダ"), "Minor");
		select(characters, "Minor");
		// With Minor selected, add puts Extra into that folder. That is why deleting Minor below
		// removes Extra's file and brings the tree file back to Hero's single line.
		String extra = add(characters, "Extra", dir.resolve("character/character.tree"));
		deleteFolder(new CharacterPane("Saga"), "Minor");
		assertEquals(1, Files.readAllLines(dir.resolve("character/character.tree")).size());
		assertFalse(Files.exists(dir.resolve("character").resolve(extra)));
		assertTrue(Files.exists(dir.resolve("character").resolve(hero)));
	}

	/** Shows a newly opened list pane and deletes its folder there, as the pane's first delete. */
	private static void deleteFolder(Pane pane, String name) throws Exception {
		runFx(() -> ResourceManager.getInstance().changeCenterContent(pane));
		select(pane, name);
		fireLater(imageButton(pane, "delete"));
		// The confirmation dialog is answered with null, so no text is entered.
		answer(waitDialog("本当に削除してよろしいですか"), null);
	}

	/**
	 * Selects a direct child of the tree's root whose toString equals name, so only top-level
	 * items are found. get throws NoSuchElementException when nothing matches. The cast to a tree
	 * of ResourceCellModel items is unchecked.
	 */
	@SuppressWarnings("unchecked")
	private static void select(Pane pane, String name) throws Exception {
		runFx(() -> {
			TreeView<ResourceCellModel> tree = (TreeView<ResourceCellModel>) pane.lookup(".tree-view");
			tree.getSelectionModel().select(tree.getRoot().getChildren().stream()
					.filter(i -> name.equals(i.getValue().toString())).findFirst().get());
		});
	}

	/** Adds an item with the list pane's add button, as a user does, and returns its file name. */
	private static String add(Pane pane, String name, Path tree) throws Exception {
		runFx(() -> ResourceManager.getInstance().changeCenterContent(pane));
		fireLater(imageButton(pane, "page_add"));
		answer(waitDialog(""), name);
		// The new item's line is taken to be the tree file's last one, and its first comma field
		// is the file name: h.era,Heisei,root,F gives h.era.
		List<String> lines = Files.readAllLines(tree);
		return lines.get(lines.size() - 1).split(",")[0];
	}

	/** Selects the tab of the life stage's inner tab pane and returns its content. */
	private static Node inner(Node stage, String name) throws Exception {
		return onFx(() -> {
			TabPane tabs = (TabPane) stage.lookup(".tab-pane");
			tabs.getSelectionModel().select(tabs.getTabs().stream().filter(t -> name.equals(t.getText())).findFirst().get());
			// CSS and layout are run on the whole scene after the tab changes. This gives the
			// newly shown content its controls' skins and sizes before anything in it is looked up
			// or clicked.
			stage.getScene().getRoot().applyCss();
			stage.getScene().getRoot().layout();
			return tabs.getSelectionModel().getSelectedItem().getContent();
		});
	}

	/**
	 * Fires the first toggle button under root whose text equals text exactly, searching the whole
	 * node rather than a single toolbar.
	 */
	private static void toggle(Node root, String text) throws Exception {
		runFx(() -> root.lookupAll(".toggle-button").stream().map(b -> (ToggleButton) b)
				.filter(b -> text.equals(b.getText())).findFirst().get().fire());
	}

	/** Double-clicks the first item of the popup list that the search/add button opened. */
	private static void pick() throws Exception {
		// The popup is found among the open windows, and its first content node must be a
		// TreeView. Row 0 is selected, then a synthesized primary click with a click count of 2 is
		// fired on the tree, with no modifier or button-down flags set.
		Popup popup = (Popup) waitWindow(w -> w instanceof Popup);
		runFx(() -> {
			TreeView<?> tree = (TreeView<?>) popup.getContent().get(0);
			tree.getSelectionModel().select(0);
			tree.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 2,
					false, false, false, false, false, false, false, true, false, false, null));
		});
	}
}
