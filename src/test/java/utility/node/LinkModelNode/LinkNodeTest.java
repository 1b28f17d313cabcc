/*
 * Checks that each link node kind reports its matching ResourceType to observers when an item is
 * picked from its search popup. A series and title are created first so the tree directories
 * exist. For each node, pick overwrites its tree file with a single item, shows the node and
 * chooses the first popup entry. Series-level links take only the series name, while the title
 * plot link also needs the title.
 */
package utility.node.LinkModelNode;

import static co.weldebex.FxTestSupport.imageButton;
import static co.weldebex.FxTestSupport.onFx;
import static co.weldebex.FxTestSupport.pickLink;
import static co.weldebex.FxTestSupport.workspace;
import static org.junit.jupiter.api.Assertions.assertEquals;

import co.weldebex.FxTestSupport;
import co.weldebex.constant.ResourceType;
import co.weldebex.view.series.title.CreateTitle;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LinkNodeTest {

	@BeforeAll
	static void fx() {
		FxTestSupport.startFx();
	}

	@Test
	void pickedItemIsReportedAsItsOwnKind() throws Exception {
		Path series = workspace("Saga").resolve("Saga");
		new CreateTitle().createTitle("Saga", "Story", "2026/12/10 12:00");
		// Each call uses a new node instance with its own observer, so one node's report cannot
		// leak into another's check.
		pick(new OrgLinkNode(), n -> n.create("Saga"), series.resolve("org/org.tree"), ResourceType.ORG);
		pick(new SeriesPlotLinkNode(), n -> n.create("Saga"), series.resolve("seriesplot/seriesplot.tree"), ResourceType.SERIESPLOT);
		pick(new AreaLinkNode(), n -> n.create("Saga"), series.resolve("area/area.tree"), ResourceType.AREA);
		pick(new BuildingLinkNode(), n -> n.create("Saga"), series.resolve("building/building.tree"), ResourceType.BUILDING);
		pick(new CharLinkNode(), n -> n.create("Saga"), series.resolve("character/character.tree"), ResourceType.CHARACTER);
		pick(new CityLinkNode(), n -> n.create("Saga"), series.resolve("city/city.tree"), ResourceType.CITY);
		pick(new TribeLinkNode(), n -> n.create("Saga"), series.resolve("tribe/tribe.tree"), ResourceType.TRIBE);
		pick(new ForeshadowLinkNode(), n -> n.create("Saga"), series.resolve("foreshadow/foreshadow.tree"), ResourceType.FORESHADOW);
		pick(new TitlePlotLinkNode(), n -> n.create("Saga", "Story"), series.resolve("title/Story/mainplot/mainplot.tree"), ResourceType.MAINPLOT);
	}

	/** Lists one item in the tree file, picks it in the link's popup and checks the kind the observers are told. */
	private static <T extends LinkNodeDefinition> void pick(T link, Function<T, Node> create, Path tree, ResourceType kind) throws Exception {
		// Replaces the whole file, so the popup lists exactly this one item.
		Files.write(tree, List.of("item.dat,Item,root,F"));
		List<ResourceType> told = new ArrayList<>();
		link.addObserver(arg -> told.add(arg.getResourceType()));
		Node node = onFx(() -> {
			Node n = create.apply(link);
			Stage stage = new Stage();
			stage.setScene(new Scene(new StackPane(n)));
			stage.show();
			return n;
		});
		// The button is located by its "search" image, and index 0 selects the single listed item.
		pickLink(imageButton(node, "search"), 0);
		// Exactly one notification is expected, and the tree path in the message shows which kind
		// failed.
		assertEquals(List.of(kind), told, tree.toString());
	}
}
