/*
 * Label prefixes shown before a date, one for each editing mode.
 */
package co.weldebex.constant;

/**
 * 編集日の種別のタイプ
 * <ul>
 * <li>編集モード＝最終更新日、コミットモード＝コミット日</li>
 * </ul>
 *
 */
public class ScriptEditType {
	public static final String EDIT_MODE = "最終更新日：";
	public static final String COMMIT_MODE = "コミット日：";
}
