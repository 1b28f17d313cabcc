/*
 * Fixed relative names for the project's on-disk layout: per-level configuration files, one
 * directory per kind of data, a matching .tree file for most of those directories, and a few
 * single-purpose files for attachments, concepts, characters, route charts and tags. The class
 * holds only String constants. Callers such as TagsDAO join these names onto a series, title or
 * scenario path to reach the actual file.
 */
package co.weldebex.constant;

public class PathConstantList {
	/**
	 * Configuration file names, one for each of the series, title and scenario levels.
	 */
	public static final String SERIES_FILE = "series.conf";
	public static final String TITLE_FILE = "title.conf";
	public static final String SCENARIO_FILE = "scenario.conf";
	
	/**
	 * Attachment data directory; its manager file is ATTACH_MANAGER_FILE.
	 */
	public static final String ATTACH_DIR = "attach";
	
	/**
	 * Concept directories; CONCEPT_DIR has no matching .tree constant.
	 */
	public static final String CONCEPT_DIR = "concept";
	public static final String TARGET_DIR = "target";
	public static final String THEME_DIR = "theme";
	public static final String PRODUCTION_DIR = "production";
	
	/**
	 * Timeline directories; EPOCHS_DIR is plural, while ExtensionList.EPOCH_EXT is singular.
	 */
	public static final String ERA_DIR = "era";
	public static final String EPOCHS_DIR = "epochs";
	public static final String MONTH_DIR = "month";
	public static final String WEEK_DIR = "week";
	public static final String HOLIDAY_DIR = "holiday";
	
	/**
	 * World-building directories; each has a .tree constant further down.
	 */
	public static final String WORLD_DIR = "world";
	public static final String AREA_DIR = "area";
	public static final String NATION_DIR = "nation";
	public static final String CITY_DIR = "city";
	public static final String BUILDING_DIR = "building";
	public static final String ORG_DIR = "org";
	public static final String PLACE_DIR = "place";
	public static final String TRIBE_DIR = "tribe";
	public static final String ABILITY_DIR = "ability";
	public static final String GADGETRY_DIR = "gadgetry";
	public static final String IDEOLOGY_DIR = "ideology";
	public static final String BATTLE_DIR = "battle";
	
	public static final String CHARACTER_DIR = "character";
	
	public static final String HAPPENING_DIR = "happening";
	
	public static final String FORESHADOW_DIR = "foreshadow";
	public static final String SERIESPLOT_DIR = "seriesplot";
	public static final String NOTE_DIR = "note";
	
	/**
	 * Title-level directories, including per-title characters and character relations.
	 */
	public static final String TITLE_DIR = "title";
	public static final String TITLE_CHARA_DIR = "titlechara";
	public static final String CHARA_RELATION_DIR = "chararelation";
	public static final String MAINPLOT_DIR = "mainplot";
	public static final String SUBPLOT_DIR = "subplot";
	public static final String BACKPLOT_DIR = "backplot";
	public static final String ENEMYPLOT_DIR = "enemyplot";
	public static final String EPISODE_DIR = "episode";
	public static final String FLAG_DIR = "flag";
	
	/**
	 * Scenario-level directories; CHART_DIR is the only one here without a .tree constant.
	 */
	public static final String SCENARIO_DIR = "scenario";
	public static final String CHART_DIR = "chart";
	public static final String ROUTE_DIR = "route";
	public static final String SCENE_DIR = "scene";
	public static final String MAPSERIF_DIR = "mapserif";
	public static final String MANUSCRIPT_DIR = "manuscript";
	public static final String FINAL_DRAFT_DIR = "finaldraft";
	
	/**
	 * Each tree name is the matching *_DIR value with ".tree" appended, for example TARGET_DIR
	 * "target" gives "target.tree"; concept, attach and chart have no tree entry.
	 */
	public static final String TARGET_TREE = "target.tree";
	public static final String THEME_TREE = "theme.tree";
	public static final String PRODUCTION_TREE = "production.tree";
	
	public static final String ERA_TREE = "era.tree";
	public static final String EPOCHS_TREE = "epochs.tree";
	public static final String MONTH_TREE = "month.tree";
	public static final String WEEK_TREE = "week.tree";
	public static final String HOLIDAY_TREE = "holiday.tree";
	
	public static final String WORLD_TREE = "world.tree";
	public static final String AREA_TREE = "area.tree";
	public static final String NATION_TREE = "nation.tree";
	public static final String CITY_TREE = "city.tree";
	public static final String BUILDING_TREE = "building.tree";
	public static final String ORG_TREE = "org.tree";
	public static final String PLACE_TREE = "place.tree";
	public static final String TRIBE_TREE = "tribe.tree";
	public static final String ABILITY_TREE = "ability.tree";
	public static final String GADGETRY_TREE = "gadgetry.tree";
	public static final String IDEOLOGY_TREE = "ideology.tree";
	public static final String BATTLE_TREE = "battle.tree";
	
	public static final String CHARACTER_TREE = "character.tree";
	
	public static final String HAPPENING_TREE = "happening.tree";
	
	public static final String FORESHADOW_TREE = "foreshadow.tree";
	public static final String SERIESPLOT_TREE = "seriesplot.tree";
	public static final String NOTE_TREE = "note.tree";
	
	public static final String TITLE_TREE = "title.tree";
	public static final String TITLE_CHARA_TREE = "titlechara.tree";
	public static final String CHARA_RELATION_TREE = "chararelation.tree";
	public static final String MAINPLOT_TREE = "mainplot.tree";
	public static final String SUBPLOT_TREE = "subplot.tree";
	public static final String BACKPLOT_TREE = "backplot.tree";
	public static final String ENEMYPLOT_TREE = "enemyplot.tree";
	public static final String EPISODE_TREE = "episode.tree";
	public static final String FLAG_TREE = "flag.tree";
	
	public static final String SCENARIO_TREE = "scenario.tree";
	public static final String ROUTE_TREE = "route.tree";
	public static final String SCENE_TREE = "scene.tree";
	public static final String MAPSERIF_TREE = "mapserif.tree";
	public static final String MANUSCRIPT_TREE = "manuscript.tree";
	public static final String FINAL_DRAFT_TREE = "finaldraft.tree";
	
	/**
	 * Directory for custom keyword files.
	 */
	public static final String CUSTOM_KWD = "customKWD";
	/**
	 * Concatenated at compile time to the relative path customKWD\tag.kwd; the separator is a
	 * literal backslash in the string, not the platform separator.
	 */
	public static final String TAG_KWD = CUSTOM_KWD + "\\tag.kwd";
	
	/**
	 * Single files at fixed names; title.char and scenario.char share the .char suffix at title
	 * and scenario level.
	 */
	public static final String ATTACH_MANAGER_FILE = "manage.atch";
	public static final String CONCEPT_FILE = "concept.cpt";
	public static final String TITLE_CHAR_FILE = "title.char";
	public static final String MAINPLOT_FILE = "mainplot.mplot";
	
	public static final String SCENARIO_CHAR_FILE = "scenario.char";
	/**
	 * Both route chart files use the .cht suffix also held by ExtensionList.ROUTE_CHART_EXT.
	 */
	public static final String MAIN_ROUTE_CHART_FILE = "mainroutechart.cht";
	public static final String ROUTE_CHART_NAME_FILE = "rootname.cht";
	
	/**
	 * TagsDAO resolves these three names under the series, title and scenario path respectively,
	 * choosing by which constructor is called.
	 */
	public static final String SERIES_TAGS_FILE = "sceries.tags";
	public static final String TITLE_TAGS_FILE = "title.tags";
	public static final String SCENARIO_TAGS_FILE = "scenario.tags";
}
