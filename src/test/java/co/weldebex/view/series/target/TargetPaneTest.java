/*
 * Drives a shown TargetPane through its toolbar buttons, dialogs and cell context menu, and after
 * each step checks the target.tree file and the .tge item files in the series' target folder. Each
 * click is fired asynchronously, so this thread can then wait for the dialog it opens and answer
 * it. Each later check counts on the tree the earlier steps left behind, so the steps must stay in
 * this order. A search filter is set part way through to show that adds and deletes also reach
 * rows the filter hides.
 */
package co.weldebex.view.series.target;

import static co.weldebex.FxTestSupport.answer;
import static co.weldebex.FxTestSupport.fireLater;
import static co.weldebex.FxTestSupport.onFx;
import static co.weldebex.FxTestSupport.runFx;
import static co.weldebex.FxTestSupport.waitDialog;
import static co.weldebex.FxTestSupport.workspace;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.weldebex.FxTestSupport;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.ImageView;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TargetPaneTest {

	@BeforeAll
	static void fx() {
		FxTestSupport.startFx();
	}

	@Test
	@SuppressWarnings("unchecked")
	void addRenameAndDeleteChangeTheTreeFileAndItemFiles() throws Exception {
		// workspace prepares the series folder; every later file check reads target.tree and the
		// item files from this folder.
		Path dir = workspace("Saga").resolve("Saga").resolve("target");
		TargetPane pane = onFx(() -> {
			TargetPane p = new TargetPane("Saga");
			Stage stage = new Stage();
			stage.setScene(new Scene(p, 900, 700));
			stage.show();
			return p;
		});
		// The tree is found by its style class, and the generic cast is why the method suppresses
		// unchecked warnings.
		TreeView<TargetCellModel> tree = onFx(() -> (TreeView<TargetCellModel>) pane.lookup(".tree-view"));

		fireLater(button(pane, "page_add"));
		answer(waitDialog("新しいターゲットを作成します"), "Goal");
		fireLater(button(pane, "folder_add"));
		answer(waitDialog("新しいフォルダを作成します"), "Box");
		// One line per tree entry, in creation order: the target first, the folder second.
		List<String> lines = Files.readAllLines(dir.resolve("target.tree"));
		assertEquals(2, lines.size());
		// Comma-separated fields: a generated file name, which ends in .tge for the target, then
		// the display name, the parent, and F for the target line or D for the folder line.
		assertTrue(lines.get(0).matches("[^,]+\\.tge,Goal,root,F"), lines.get(0));
		assertTrue(lines.get(1).matches("[^,]+,Box,root,D"), lines.get(1));
		Path item = dir.resolve(lines.get(0).split(",")[0]);
		assertTrue(Files.exists(item));

		// Empty cells have null items, so they are filtered out before the names are compared.
		TargetCell cell = onFx(() -> {
			// セルは次のレイアウトで作られる
			pane.applyCss();
			pane.layout();
			return pane.lookupAll(".tree-cell").stream().map(c -> (TargetCell) c)
					.filter(c -> c.getItem() != null && "Box".equals(c.getItem().getName())).findFirst().get();
		});
		// The first context-menu entry opens the rename dialog answered next; the rename rewrites
		// the name field in place, and the line keeps its position.
		fireLater(cell.getContextMenu().getItems().get(0));
		answer(waitDialog("フォルダ名を変更します"), "Crate");
		assertTrue(Files.readAllLines(dir.resolve("target.tree")).get(1).endsWith(",Crate,root,D"));

		// Goal is still the first root child, so selecting it makes the delete button remove the
		// target and its .tge file.
		runFx(() -> {
			TreeItem<TargetCellModel> goal = tree.getRoot().getChildren().get(0);
			tree.getSelectionModel().select(goal);
		});
		fireLater(button(pane, "script/delete"));
		answer(waitDialog("本当に削除してよろしいですか"), null);
		assertFalse(Files.exists(item));
		lines = Files.readAllLines(dir.resolve("target.tree"));
		assertEquals(1, lines.size());
		assertTrue(lines.get(0).endsWith(",Crate,root,D"));

		// 検索中に追加しても、隠れた行はツリーファイルに残る
		runFx(() -> tree.getSelectionModel().select(tree.getRoot().getChildren().get(0)));
		// Crate stays selected from the line above, so Red and Blue are created inside that
		// folder.
		for (String name : List.of("Red", "Blue")) {
			fireLater(button(pane, "page_add"));
			answer(waitDialog("新しいターゲットを作成します"), name);
		}
		runFx(() -> tree.getSelectionModel().clearSelection());
		fireLater(button(pane, "page_add"));
		answer(waitDialog("新しいターゲットを作成します"), "One");
		// Typing into the search field filters the tree, which hides Crate, Red and Blue before
		// Three is added.
		runFx(() -> ((TextField) pane.lookup(".text-field")).setText("One"));
		fireLater(button(pane, "page_add"));
		answer(waitDialog("新しいターゲットを作成します"), "Three");
		lines = Files.readAllLines(dir.resolve("target.tree"));
		// Crate, Red, Blue, One and Three make five lines: the filtered-out rows are written back
		// along with the visible ones.
		assertEquals(5, lines.size(), lines.toString());

		// フォルダの削除は中のファイルだけを消す
		runFx(() -> {
			((TextField) pane.lookup(".text-field")).setText("");
			tree.getSelectionModel().select(tree.getRoot().getChildren().get(0));
		});
		fireLater(button(pane, "script/delete"));
		answer(waitDialog("本当に削除してよろしいですか"), null);
		lines = Files.readAllLines(dir.resolve("target.tree"));
		// Deleting Crate removes its line and those of Red and Blue, so five lines become two: One
		// and Three.
		assertEquals(2, lines.size(), lines.toString());
		assertTrue(lines.stream().allMatch(l -> Files.exists(dir.resolve(l.split(",")[0]))));
		// Only the .tge files of One and Three are left; Red's and Blue's files went with their
		// folder.
		assertEquals(2, Files.list(dir).filter(f -> f.toString().endsWith(".tge")).count());

		// 検索で隠れた入れ子フォルダの中のファイルも消える（無料版は直下2件まで追加できる）
		runFx(() -> tree.getSelectionModel().select(item(tree.getRoot(), "One")));
		fireLater(button(pane, "script/delete"));
		answer(waitDialog("本当に削除してよろしいですか"), null);
		fireLater(button(pane, "folder_add"));
		answer(waitDialog("新しいフォルダを作成します"), "Outer");
		runFx(() -> tree.getSelectionModel().select(item(tree.getRoot(), "Outer")));
		fireLater(button(pane, "folder_add"));
		answer(waitDialog("新しいフォルダを作成します"), "Inner");
		runFx(() -> tree.getSelectionModel().select(item(tree.getRoot(), "Outer")));
		fireLater(button(pane, "page_add"));
		answer(waitDialog("新しいターゲットを作成します"), "Ymatch");
		// Xhidden is created inside Inner, two levels down, and will not match the later search
		// for Ymatch.
		runFx(() -> tree.getSelectionModel().select(item(item(tree.getRoot(), "Outer"), "Inner")));
		fireLater(button(pane, "page_add"));
		answer(waitDialog("新しいターゲットを作成します"), "Xhidden");
		// Three, Ymatch and Xhidden each have a .tge file at this point.
		assertEquals(3, Files.list(dir).filter(f -> f.toString().endsWith(".tge")).count());
		runFx(() -> {
			((TextField) pane.lookup(".text-field")).setText("Ymatch");
			tree.getSelectionModel().select(item(tree.getRoot(), "Outer"));
		});
		fireLater(button(pane, "script/delete"));
		answer(waitDialog("本当に削除してよろしいですか"), null);
		// With the filter on Ymatch, Inner and Xhidden are hidden, yet deleting Outer still
		// removes them, so only Three's line and file remain.
		assertEquals(1, Files.readAllLines(dir.resolve("target.tree")).size());
		assertEquals(1, Files.list(dir).filter(f -> f.toString().endsWith(".tge")).count());

		// 名前のカンマは読み直しても名前に残る
		runFx(() -> ((TextField) pane.lookup(".text-field")).setText(""));
		fireLater(button(pane, "folder_add"));
		answer(waitDialog("新しいフォルダを作成します"), "Act 1, Part 2");
		runFx(() -> tree.getSelectionModel().select(item(tree.getRoot(), "Act 1, Part 2")));
		fireLater(button(pane, "page_add"));
		answer(waitDialog("新しいターゲットを作成します"), "Hero, young");
		// A fresh pane that is never shown reads target.tree again, so names with commas are
		// checked after a full write and read.
		TreeItem<TargetCellModel> reread = onFx(() -> ((TreeView<TargetCellModel>) new TargetPane("Saga").lookup(".tree-view")).getRoot());
		assertEquals("Hero, young", item(item(reread, "Act 1, Part 2"), "Hero, young").getValue().getName());
	}

	/**
	 * Searches only the direct children; get() throws if no child has that name, and that fails
	 * the test.
	 */
	private static TreeItem<TargetCellModel> item(TreeItem<TargetCellModel> parent, String name) {
		return parent.getChildren().stream().filter(i -> name.equals(i.getValue().getName())).findFirst().get();
	}

	/**
	 * Toolbar buttons are told apart by the URL of their icon image, so the name passed is a
	 * fragment of that URL.
	 */
	private static Node button(TargetPane pane, String image) throws Exception {
		return onFx(() -> pane.lookupAll(".button").stream()
				.filter(b -> ((Button) b).getGraphic() instanceof ImageView
						&& ((ImageView) ((Button) b).getGraphic()).getImage().getUrl().contains(image))
				.findFirst().get());
	}
}
