/*
 * Maps the fully qualified class name of an editor to the Japanese label shown for it, by exact
 * string comparison. Names outside the table give null. The table covers editors from the series,
 * title and scenario packages. The object holds no state, so one instance can serve any number of
 * lookups, and the constructor does nothing.
 */
package utility;

/**
 * エディタのクラス名からエディタ名を取得するクラス
 *
 */
public class EditorNameManager {

	public EditorNameManager() {

	}

	/**
	 * クラス名からエディタ名を取得する
	 * @param className エディタのフルパスクラス名
	 * @return エディタ名
	 */
	public String getEditorName(String className) {

		// Stays null when className matches none of the cases below, so callers must be ready for
		// null on any unlisted or misspelled name.
		String editorName = null;

		// A switch on a String compares with equals, so only the exact, case-sensitive full name
		// matches; a simple class name or a subclass name falls through to null. A null className
		// makes the switch throw NullPointerException.
		switch(className) {
			case "co.weldebex.editor.series.ability.AbilityEditor" :
				editorName = "能力";
				break;
			case "co.weldebex.editor.series.battle.BattleEditor" :
				editorName = "戦争";
				break;
			case "co.weldebex.editor.series.character.CharacterEditor" :
				editorName = "キャラクター";
				break;
			case "co.weldebex.editor.series.city.CityEditor" :
				editorName = "都市・ダンジョン";
				break;
			case "co.weldebex.editor.series.concept.ConceptEditor" :
				editorName = "コンセプト";
				break;
			case "co.weldebex.editor.series.epochs.EpochsEditor" :
				editorName = "時代区分";
				break;
			case "co.weldebex.editor.series.era.EraEditor" :
				editorName = "年号";
				break;
			case "co.weldebex.editor.series.foreshadow.ForeshadowEditor" :
				editorName = "伏線・謎";
				break;
			case "co.weldebex.editor.series.gadgetry.GadgetryEditor" :
				editorName = "道具";
				break;
			case "co.weldebex.editor.series.happening.HappeningEditor" :
				editorName = "出来事";
				break;
			case "co.weldebex.editor.series.holiday.HolidayEditor" :
				editorName = "祝日";
				break;
			case "co.weldebex.editor.series.ideology.IdeologyEditor" :
				editorName = "思想";
				break;
			case "co.weldebex.editor.series.month.MonthEditor" :
				editorName = "月";
				break;
			case "co.weldebex.editor.series.nation.NationEditor" :
				editorName = "国家";
				break;
			case "co.weldebex.editor.series.note.NoteEditor" :
				editorName = "ノート";
				break;
			case "co.weldebex.editor.series.org.OrgEditor" :
				editorName = "組織";
				break;
			case "co.weldebex.editor.series.place.PlaceEditor" :
				editorName = "場所";
				break;
			case "co.weldebex.editor.series.production.ProductionEditor" :
				editorName = "参考作品";
				break;
			case "co.weldebex.editor.series.target.TargetEditor" :
				editorName = "ターゲット";
				break;
			case "co.weldebex.editor.series.theme.ThemeEditor" :
				editorName = "テーマ";
				break;
			case "co.weldebex.editor.series.tribe.TribeEditor" :
				editorName = "種族";
				break;
			case "co.weldebex.editor.series.world.WorldEditor" :
				editorName = "世界";
				break;
			case "co.weldebex.editor.series.week.WeekEditor" :
				editorName = "週";
				break;
			// The title and scenario editors follow. TitleEditor and ScenarioEditor sit directly
			// in their packages while the others are one level deeper, so each full name has to be
			// written exactly as its class is declared.
			case "co.weldebex.editor.title.episode.EpisodeEditor" :
				editorName = "エピソード";
				break;
			case "co.weldebex.editor.title.flag.FlagEditor" :
				editorName = "フラグ";
				break;
			case "co.weldebex.editor.title.mainplot.MainplotEditor" :
				editorName = "作品のプロット";
				break;
			case "co.weldebex.editor.title.TitleEditor" :
				editorName = "タイトル設定";
				break;
			case "co.weldebex.editor.scenario.ScenarioEditor" :
				editorName = "シナリオ設定";
				break;
			case "co.weldebex.editor.scenario.route.RouteEditor" :
				editorName = "シークエンス";
				break;
			case "co.weldebex.editor.scenario.scene.SceneEditor" :
				editorName = "シーン";
				break;
			case "co.weldebex.editor.scenario.map.MapEditor" :
				editorName = "マップ＆セリフ";
				break;
			case "co.weldebex.editor.scenario.script.ScriptEditor" :
				editorName = "原稿";
				break;
			case "co.weldebex.editor.scenario.completion.CompletionEditor" :
				editorName = "完成稿";
				break;
		}

		// Exactly one case can match a given name, and each case ends with break, so the value
		// returned is the label of that single case or null.
		return editorName;
	}


}
