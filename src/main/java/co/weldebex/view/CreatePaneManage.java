/*
 * Builds the JavaFX pane for the centre display area from a CreatePaneArg, choosing the pane class
 * by the argument's resource type. A single static method switches on that type and passes the
 * pane only the names it needs: series-level types take the series name, title-level types add the
 * title name, and scenario-level types add the scenario name too. Fields of the argument that the
 * chosen case does not read are ignored. A type with no matching case yields null, so callers must
 * be ready for a null node.
 */
package co.weldebex.view;

import co.weldebex.view.scenario.completion.CompletionPane;
import co.weldebex.view.scenario.map.MapPane;
import co.weldebex.view.scenario.route.RoutePane;
import co.weldebex.view.scenario.scene.ScenePane;
import co.weldebex.view.scenario.script.ScriptPane;
import co.weldebex.view.series.ability.AbilityPane;
import co.weldebex.view.series.area.AreaPane;
import co.weldebex.view.series.battle.BattlePane;
import co.weldebex.view.series.building.BuildingPane;
import co.weldebex.view.series.character.CharacterPane;
import co.weldebex.view.series.city.CityPane;
import co.weldebex.view.series.epochs.EpochsPane;
import co.weldebex.view.series.era.EraPane;
import co.weldebex.view.series.foreshadow.ForeshadowPane;
import co.weldebex.view.series.gadgetry.GadgetryPane;
import co.weldebex.view.series.happening.HappeningPane;
import co.weldebex.view.series.holiday.HolidayPane;
import co.weldebex.view.series.ideology.IdeologyPane;
import co.weldebex.view.series.month.MonthPane;
import co.weldebex.view.series.nation.NationPane;
import co.weldebex.view.series.note.NotePane;
import co.weldebex.view.series.org.OrgPane;
import co.weldebex.view.series.place.PlacePane;
import co.weldebex.view.series.plot.SeriesplotPane;
import co.weldebex.view.series.production.ProductionPane;
import co.weldebex.view.series.target.TargetPane;
import co.weldebex.view.series.theme.ThemePane;
import co.weldebex.view.series.title.TitlePane;
import co.weldebex.view.series.tribe.TribePane;
import co.weldebex.view.series.week.WeekPane;
import co.weldebex.view.series.world.WorldPane;
import co.weldebex.view.title.character.TitleCharacterPane;
import co.weldebex.view.title.charrelation.RelationPane;
import co.weldebex.view.title.episode.EpisodePane;
import co.weldebex.view.title.flag.FlagPane;
import co.weldebex.view.title.mainplot.MainplotPane;
import co.weldebex.view.title.scenario.ScenarioPane;

import javafx.scene.Node;

/**
 * 表示エリアに配置するペインを生成するクラス
 *
 */
public class CreatePaneManage {

	/**
	 * 引数に基づいて生成したペインを返すメソッド
	 */
	public static Node createPane(CreatePaneArg arg) {

		// The node stays null unless a case assigns it, and that null is what the method returns
		// for an unmatched type.
		Node node = null;

		// A switch on an enum throws NullPointerException when the value is null, so both arg and
		// arg.resourceType must be non-null.
		switch(arg.resourceType) {

		// 設定：企画
		case TARGET:
			// Series-level panes receive only seriesName; any titleName or scenarioName set on the
			// argument is not used in these cases.
			node = new TargetPane(arg.seriesName);
			break;

		case THEME:
			node = new ThemePane(arg.seriesName);
			break;

		case PRODUCTION:
			node = new ProductionPane(arg.seriesName);
			break;

		// 設定：年表
		case ERA:
			node = new EraPane(arg.seriesName);
			break;

		case EPOCHS:
			node = new EpochsPane(arg.seriesName);
			break;

		case MONTH:
			node = new MonthPane(arg.seriesName);
			break;

		case WEEK:
			node = new WeekPane(arg.seriesName);
			break;

		case HOLIDAY:
			node = new HolidayPane(arg.seriesName);
			break;

		// 設定：事象
		case CHARACTER:
			node = new CharacterPane(arg.seriesName);
			break;

		case WORLD:
			node = new WorldPane(arg.seriesName);
			break;

		case AREA:
			node = new AreaPane(arg.seriesName);
			break;

		case NATION:
			node = new NationPane(arg.seriesName);
			break;

		case CITY:
			node = new CityPane(arg.seriesName);
			break;

		case BUILDING:
			node = new BuildingPane(arg.seriesName);
			break;

		case ORG:
			node = new OrgPane(arg.seriesName);
			break;

		case PLACE:
			node = new PlacePane(arg.seriesName);
			break;

		case TRIBE:
			node = new TribePane(arg.seriesName);
			break;

		// アイデア：術
		case ABILITY:
			node = new AbilityPane(arg.seriesName);
			break;

		// アイデア：道具
		case GADGETRY:
			node = new GadgetryPane(arg.seriesName);
			break;

		// アイデア：思想
		case IDEOLOGY:
			node = new IdeologyPane(arg.seriesName);
			break;

		// アイデア：戦闘
		case BATTLE:
			node = new BattlePane(arg.seriesName);
			break;

		// アイデア：事件
		case HAPPENING:
			node = new HappeningPane(arg.seriesName);
			break;

		// アイデア：伏線
		case FORESHADOW:
			node = new ForeshadowPane(arg.seriesName);
			break;

		// アイデア：プロット
		case SERIESPLOT:
			node = new SeriesplotPane(arg.seriesName);
			break;

		// アイデア：ノート
		case NOTE:
			node = new NotePane(arg.seriesName);
			break;

		// タイトル
		case TITLE_LIST:
			// TITLE_LIST is the one case in the title group that needs only the series name.
			node = new TitlePane(arg.seriesName);
			break;

		case TITLE_CHARA:
			// From here each pane is scoped to a title, so the argument should be built with at
			// least the three-argument constructor; with the two-argument one, titleName is null
			// and is passed on as null.
			node = new TitleCharacterPane(arg.seriesName, arg.titleName);
			break;

		case CHARA_RELATION:
			node = new RelationPane(arg.seriesName, arg.titleName);
			break;

		case MAINPLOT:
			node = new MainplotPane(arg.seriesName, arg.titleName);
			break;

		case EPISODE:
			node = new EpisodePane(arg.seriesName, arg.titleName);
			break;

		case FLAG:
			node = new FlagPane(arg.seriesName, arg.titleName);
			break;

		// シナリオ
		case SCENARIO_LIST:
			// SCENARIO_LIST needs the series and title names but not a scenario name.
			node = new ScenarioPane(arg.seriesName, arg.titleName);
			break;

		case ROUTE:
			// Scenario-level panes need all three names; ScenarioButtonPane builds its arguments
			// with the four-argument constructor for exactly these cases.
			node = new RoutePane(arg.seriesName, arg.titleName, arg.scenarioName);
			break;

		case SCENE:
			node = new ScenePane(arg.seriesName, arg.titleName, arg.scenarioName);
			break;

		case MAPSERIF:
			node = new MapPane(arg.seriesName, arg.titleName, arg.scenarioName);
			break;

		case MANUSCRIPT:
			node = new ScriptPane(arg.seriesName, arg.titleName, arg.scenarioName);
			break;

		case COMPLETION:
			node = new CompletionPane(arg.seriesName, arg.titleName, arg.scenarioName);
			break;

		// Any ResourceType without a case above lands here and the method returns null.
		default:
		}

		// Each call constructs a new pane instance; nothing is cached or reused between calls.
		return node;
	}

}
