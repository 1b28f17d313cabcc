/*
 * Covers the concept editor, which belongs to the series and takes no file name. The first test
 * opens it from the target pane's compass menu, fills four pages and a note, and saves. It then
 * reloads the concept file and also checks that the overview text has become the series comment.
 * The second test fires the first item of the editor's 参照データ menu and adds a keyword in the view
 * that opens. It checks where the keyword is stored and how the view's tree shows it.
 */
package co.weldebex.editor.series.concept;

import static co.weldebex.FxTestSupport.addEntry;
import static co.weldebex.FxTestSupport.answer;
import static co.weldebex.FxTestSupport.closeLater;
import static co.weldebex.FxTestSupport.fireLater;
import static co.weldebex.FxTestSupport.forget;
import static co.weldebex.FxTestSupport.imageButton;
import static co.weldebex.FxTestSupport.mainWindow;
import static co.weldebex.FxTestSupport.onFx;
import static co.weldebex.FxTestSupport.openEditor;
import static co.weldebex.FxTestSupport.page;
import static co.weldebex.FxTestSupport.runFx;
import static co.weldebex.FxTestSupport.type;
import static co.weldebex.FxTestSupport.waitDialog;
import static co.weldebex.FxTestSupport.waitWindow;
import static co.weldebex.FxTestSupport.workspace;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.weldebex.FxTestSupport;
import co.weldebex.dao.series.SeriesDAO;
import co.weldebex.dao.series.concept.ConceptDAO;
import co.weldebex.dao.series.concept.ConceptModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.series.target.TargetPane;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.TreeView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import utility.node.editor.EditorArgs;
import utility.node.editor.IWindow;

class ConceptEditorTest {

	@BeforeAll
	static void fx() {
		FxTestSupport.startFx();
	}

	@Test
	void conceptOpensFromTheSeriesMenuAndReopensWithItsValues() throws Exception {
		Path dir = workspace("Saga").resolve("Saga");
		mainWindow();
		TargetPane pane = onFx(() -> new TargetPane("Saga"));
		runFx(() -> ResourceManager.getInstance().changeCenterContent(pane));
		Button compass = imageButton(pane, "button/compass.png");
		// A synthesized single primary click, with the primary button marked as down, is fired on
		// the compass button. The menu it opens is then waited for as a ContextMenu window.
		runFx(() -> compass.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
				false, false, false, false, true, false, false, true, false, false, null)));
		ContextMenu menu = (ContextMenu) waitWindow(w -> w instanceof ContextMenu);
		runFx(() -> menu.getItems().stream().filter(i -> i.getText().contains("コンセプト")).findFirst().get().fire());
		// The menu item opens the editor itself, so the test looks it up by editor ID, series and
		// a null file instead of opening it.
		IWindow editor = onFx(() -> ResourceManager.getInstance().findEditor(new EditorArgs(ConceptEditor.ID, "Saga", null)));
		assertNotNull(editor);

		type(page(editor, "概要"), ".text-area", 0, "Two swords, one heir");
		type(page(editor, "コンセプト"), ".text-area", 0, "The swords talk");
		type(page(editor, "競合比較"), ".text-area", 0, "Old sword legends");
		type(page(editor, "マーケティング"), ".text-field", 0, "Adventure");
		addEntry(editor, "ノート", "Pitch");
		assertTrue(onFx(editor::doSave));
		closeLater(editor);
		assertFalse(onFx(editor.getStage()::isShowing));

		// The series has a single concept file, concept/concept.cpt, so its DAO takes only the
		// series name.
		forget(dir.resolve("concept/concept.cpt"));
		ConceptModel saved = new ConceptDAO("Saga").loadData();
		assertEquals("Two swords, one heir", saved.getDescription());
		assertEquals("The swords talk", saved.getOriginality());
		assertEquals("Old sword legends", saved.getImitation());
		assertEquals("Adventure", saved.getNeeds());
		assertEquals("Pitch", saved.getNoteModelItemList().values().iterator().next().getNoteName());
		// Saving the concept also writes its description into the series data as the comment.
		assertEquals("Two swords, one heir", new SeriesDAO("Saga").loadData().getComment());
	}

	@Test
	void tagViewFromTheConceptMenuKeepsKeywordsInTheWorkspaceKeywordFolder() throws Exception {
		Path ws = workspace("Saga");
		mainWindow();
		IWindow editor = openEditor(new EditorArgs(ConceptEditor.ID, "Saga", null));
		// The first item of the 参照データ menu opens a stage titled Window, which is waited for below.
		runFx(() -> ((MenuBar) editor.getStage().getScene().lookup(".menu-bar")).getMenus().stream()
				.filter(m -> m.getText().equals("参照データ")).findFirst().get().getItems().get(0).fire());
		Window view = waitWindow(w -> w instanceof Stage && "Window".equals(((Stage) w).getTitle()));
		Node root = onFx(() -> view.getScene().getRoot());
		fireLater(onFx(() -> root.lookupAll(".button").stream()
				.filter(b -> "キーワード追加".equals(((Button) b).getText())).findFirst().get()));
		answer(waitDialog("名を入力してください"), "Dragon");

		// The keyword is stored as one line in customKWD/tag.kwd under the workspace root. The
		// workspace holds nothing else besides the series folder.
		assertEquals(List.of("Dragon"), Files.readAllLines(ws.resolve("customKWD").resolve("tag.kwd")));
		try (var entries = Files.list(ws)) {
			assertEquals(Set.of("Saga", "customKWD"), entries.map(p -> p.getFileName().toString()).collect(Collectors.toSet()));
		}
		@SuppressWarnings("unchecked")
		TreeView<String> tree = onFx(() -> (TreeView<String>) root.lookup(".tree-view"));
		// In the view's tree, the keyword shows as the only child of the ユーザーキーワード node.
		assertEquals(List.of("Dragon"), onFx(() -> tree.getRoot().getChildren().stream()
				.filter(t -> "ユーザーキーワード".equals(t.getValue())).findFirst().get()
				.getChildren().stream().map(t -> t.getValue()).collect(Collectors.toList())));
		// The view and the editor are closed here on the FX thread. The editor is never saved, and
		// it is closed by its ID through the resource manager.
		runFx(() -> {
			((Stage) view).close();
			ResourceManager.getInstance().closeEditor(new EditorArgs(ConceptEditor.ID, "Saga", null).getID());
		});
	}
}
