/*
 * String constants used as file-name extensions, grouped by kind of work data: concept, timeline,
 * characters, world, world events, series plot, character relations, title plots, route charts,
 * routes and scenes. The values carry no leading dot, and no two values repeat.
 */
package co.weldebex.constant;

public class ExtensionList {
	// 作品コンセプト
	public static final String CONCEPT_EXT = "scpt";
	public static final String TARGET_EXT = "tge";
	public static final String THEME_EXT = "tem";
	public static final String PRODUCTION_EXT = "oth";
	/**
	 * Same extension as the tag.kwd file named by PathConstantList.TAG_KWD.
	 */
	public static final String KEYWORD_EXT = "kwd";

	// 時系列
	public static final String ERA_EXT = "era";
	public static final String EPOCH_EXT = "epoch";
	public static final String MONTH_EXT = "month";
	public static final String WEEK_EXT = "week";
	public static final String HOLIDAY_EXT = "holi";

	// 登場人物
	public static final String CHARACTER_EXT = "chrm";

	// 世界観
	public static final String WORLD_EXT = "wld";
	public static final String AREA_EXT = "ara";
	public static final String NATION_EXT = "nti";
	public static final String CITY_EXT = "cty";
	public static final String BUILDING_EXT = "bid";
	public static final String ORG_EXT = "onz";
	public static final String PLACE_EXT = "plc";
	public static final String TRIBE_EXT = "tri";
	public static final String ABILITY_EXT = "abi";
	public static final String GADGETRY_EXT = "gad";
	public static final String IDEOLOGY_EXT = "idg";
	public static final String BATTLE_EXT = "bte";

	// 世界イベント
	public static final String HAPPNING_EXT = "hap";
	
	// シリーズプロット
	public static final String SERIES_PLOT_EXT = "seplt";
	public static final String FORESHADOW_EXT = "fsd";
	public static final String NOTE_EXT = "note";
	
	// シリーズキャラ関係値
	public static final String CHARA_RELATION_EXT = "crel";

	// タイトル
	public static final String MAIN_PLOT_EXT = "mplt";
	public static final String SUB_PLOT_EXT = "splt";
	public static final String BACK_PLOT_EXT = "bplt";
	public static final String ENEMY_PLOT_EXT = "eplt";
	public static final String EPISODE_EXT = "epi";
	public static final String FLAG_EXT = "flg";
	
	// ルートチャート
	public static final String ROUTE_CHART_EXT = "cht";
	
	// ルート
	public static final String ROUTE_EXT = "rut";
	
	// シーン
	public static final String SCENE_EXT = "sen";
	public static final String MAPSERIF_EXT = "msf";
	public static final String MANUSCRIPT_EXT = "mns";
	public static final String FINALDRAFT_EXT = "fdt";

	
	/**
	 * The private constructor keeps this constants holder from being instantiated.
	 */
	private ExtensionList() {}
}
