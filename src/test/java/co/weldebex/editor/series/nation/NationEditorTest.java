/*
 * Tests a nation's reign, policies and organisation canvas through its editor. A nation and an
 * organisation are created through their panes and dialogs, and the organisation gives the canvas
 * search something to pick at index 0. The test adds one reign with two policies. It then places a
 * category at 50,60 and an organisation at 400,70 on the canvas and saves. Next it saves after
 * each single change: adding a policy, deleting it, setting the ruler, then setting the start
 * year. A second editor must open on the same file. A new NationDAO then reads the nation back,
 * and its policies, ruler, year and canvas positions are compared with what was set.
 */
package co.weldebex.editor.series.nation;

import static co.weldebex.FxTestSupport.answer;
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
import static co.weldebex.FxTestSupport.tool;
import static co.weldebex.FxTestSupport.type;
import static co.weldebex.FxTestSupport.waitDialog;
import static co.weldebex.FxTestSupport.workspace;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.weldebex.FxTestSupport;
import co.weldebex.dao.series.nation.NationDAO;
import co.weldebex.dao.series.nation.NationModel;
import co.weldebex.dao.series.nation.NationPolicyModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.series.nation.NationPane;
import co.weldebex.view.series.org.OrgPane;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.Pane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import utility.node.canvas.dao.NationOrgCanvasModel;
import utility.node.editor.EditorArgs;
import utility.node.editor.IWindow;

class NationEditorTest {

	@BeforeAll
	static void fx() {
		FxTestSupport.startFx();
	}

	@Test
	void savedNationReopensWithItsPoliciesAndOrgCanvas() throws Exception {
		Path dir = workspace("Saga").resolve("Saga/nation");
		mainWindow();
		NationPane pane = onFx(() -> new NationPane("Saga"));
		runFx(() -> ResourceManager.getInstance().changeCenterContent(pane));
		fireLater(imageButton(pane, "page_add"));
		answer(waitDialog("新しい国家を作成します"), "Empire");
		// The text before the first comma on the nation tree file's first line is the nation's
		// file name; an empty file makes get(0) throw.
		String file = Files.readAllLines(dir.resolve("nation.tree")).get(0).split(",")[0];
		OrgPane orgs = onFx(() -> new OrgPane("Saga"));
		runFx(() -> ResourceManager.getInstance().changeCenterContent(orgs));
		fireLater(imageButton(orgs, "page_add"));
		answer(waitDialog("新しい組織を作成します"), "Guild");
		// The org tree file sits beside the nation folder under the same saga, and its first line
		// names the organisation the canvas must refer to.
		String org = Files.readAllLines(dir.resolveSibling("org/org.tree")).get(0).split(",")[0];

		IWindow editor = openEditor(new EditorArgs(NationEditor.ID, "Saga", file));
		type(page(editor, "概要"), ".text-area", 0, "A vast empire");
		// a reign with two policies, the first edited before the second is added
		Node reign = page(editor, "治世");
		// Plus adds one reign; the policy list inside it is the first titled pane that is a
		// NationPolicyPane.
		runFx(imageButton(reign, "plus")::fire);
		Node policies = onFx(() -> reign.lookupAll(".titled-pane").stream().filter(p -> p instanceof NationPolicyPane).findFirst().get());
		// The click on the policy plus button adds the first policy; its text field 0 and its
		// first tab's text area become Tax cut and Lower taxes.
		clickAt(imageButton(policies, "plus"), 3, 3);
		type(policies, ".text-field", 0, "Tax cut");
		runFx(() -> ((TextArea) ((TabPane) policies.lookup(".tab-pane")).getTabs().get(0).getContent()).setText("Lower taxes"));
		// A second policy is added, and text field 0 is then typed as Roads; the reload expects
		// Tax cut at index 0 and Roads at index 1.
		clickAt(imageButton(policies, "plus"), 3, 3);
		type(policies, ".text-field", 0, "Roads");
		// a category and an organisation on the organisation canvas
		Node system = page(editor, "組織");
		runFx(imageButton(system, "plus")::fire);
		// The canvas is the first scroll pane content that is a Pane with preferred width 3000;
		// get() throws if none matches.
		Pane canvas = onFx(() -> system.lookupAll(".scroll-pane").stream().map(s -> ((ScrollPane) s).getContent())
				.filter(c -> c instanceof Pane && ((Pane) c).getPrefWidth() == 3000).map(c -> (Pane) c).findFirst().get());
		// With the category tool chosen, the click at 50,60 gives the position asserted later on
		// the family item list.
		tool(system, "カテゴリ");
		clickAt(canvas, 50, 60);
		tool(system, "組織");
		// With the organisation tool chosen, the click at 400,70 gives the organisation position
		// read back after the reload.
		clickAt(canvas, 400, 70);
		// Index 0 links the canvas organisation to the Guild created above; its file name is
		// compared with org at the end.
		pickLink(imageButton(system, "search"), 0);
		assertTrue(onFx(editor::doSave));
		// adding or deleting a policy is a change
		clickAt(imageButton(policies, "plus"), 3, 3);
		assertTrue(editor.isDirty());
		assertTrue(onFx(editor::doSave));
		runFx(imageButton(policies, "delete")::fire);
		assertTrue(editor.isDirty());
		assertTrue(onFx(editor::doSave));
		// so is the reign's ruler or start date alone
		runFx(() -> field(reign, "統治者").setText("Emperor"));
		assertTrue(editor.isDirty());
		assertTrue(onFx(editor::doSave));
		// The field whose current text is 0 is the one read back as the reign's start year, 12.
		runFx(() -> field(reign, "0").setText("12"));
		assertTrue(editor.isDirty());
		assertTrue(onFx(editor::doSave));
		closeLater(editor);
		assertFalse(onFx(editor.getStage()::isShowing));
		// a reign without an end date reopens in the same session
		IWindow again = openEditor(new EditorArgs(NationEditor.ID, "Saga", file));
		// The reopened editor must be showing before it is closed again.
		assertTrue(onFx(again.getStage()::isShowing));
		closeLater(again);

		forget(dir.resolve(file));
		// A new NationDAO on the same workspace and file name reads the nation back from disk.
		NationModel saved = new NationDAO("Saga", file).loadData();
		assertEquals("A vast empire", saved.getDescription());
		assertEquals("Emperor", saved.getReignModelItemList().values().iterator().next().getKingName());
		assertEquals("12", saved.getReignModelItemList().values().iterator().next().getStartTime().getYear());
		// The policy map values are copied into a list so they can be checked by position; the
		// order checked is Tax cut then Roads.
		List<NationPolicyModel> savedPolicies = new ArrayList<>(saved.getReignModelItemList().values().iterator().next().getPolicyItemList().values());
		assertEquals(2, savedPolicies.size());
		assertEquals("Tax cut", savedPolicies.get(0).getPolicyName());
		assertEquals("Lower taxes", savedPolicies.get(0).getProgram());
		assertEquals("Roads", savedPolicies.get(1).getPolicyName());
		// One canvas, one category and one organisation were added, so each first map value is the
		// one placed; an empty map makes next() throw.
		NationOrgCanvasModel savedCanvas = saved.getNationOrgCanvasModel().values().iterator().next();
		assertEquals(50.0, savedCanvas.getFamilyItemList().values().iterator().next().getPosX());
		assertEquals(60.0, savedCanvas.getFamilyItemList().values().iterator().next().getPosY());
		assertEquals(400.0, savedCanvas.getOrgItemList().values().iterator().next().getPosX());
		assertEquals(70.0, savedCanvas.getOrgItemList().values().iterator().next().getPosY());
		assertEquals(org, savedCanvas.getOrgItemList().values().iterator().next().getOrgFileName());
	}

	/** The reign page's text field that holds the text. */
	private static TextField field(Node reign, String text) {
		// The first text field on the reign page whose current text equals the given text is
		// returned; get() throws when no field has that text.
		return reign.lookupAll(".text-field").stream().map(f -> (TextField) f).filter(f -> text.equals(f.getText())).findFirst().get();
	}
}
