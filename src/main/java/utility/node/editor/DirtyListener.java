package utility.node.editor;

/**
 * 変更フラグインターフェース
 */
public interface DirtyListener {
	/**
	 * 有効の場合、フラグを立てる
	 */
	void fireDirty();

	/**
	 * フラグを無効化する
	 */
	void noFireDirty();

	/**
	 * フラグを有効化する
	 */
	void setFireDirty();

	/**
	 * Dirtyフラグを返す
	 * @return 変更されていたらtrueを返す
	 */
	boolean isDirty();

}
