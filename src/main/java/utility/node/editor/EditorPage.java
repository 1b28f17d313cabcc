/*
 * Base for an editor tab page that builds its content in initial and forwards edit notifications
 * to its owning window. A page-local switch can mute those notifications.
 */
package utility.node.editor;

import javafx.scene.Node;

/**
 * Editorページの基本クラス
 */
public abstract class EditorPage {
	private boolean enable = true;
	protected IWindow dirtyListener;

	public EditorPage(IWindow dirtyListener) {
		super();
		this.dirtyListener = dirtyListener;
	}

	/**
	 * 初期処理
	 * @return
	 */
	public abstract Node initial();

	/**
	 * 変更フラグを立てる
	 */
	public void fireDirty() {
		// While the page's own switch is off, an edit stops here before it reaches the window's
		// dirtyEnable check.
		if (!enable) return;
		dirtyListener.fireDirty();
	}
	/**
	 * 変更フラグをオフにする
	 */
	public void noFireDirty() {
		this.enable = false;
		dirtyListener.noFireDirty();
	}
	/**
	 * 変更フラグをオンにする
	 */
	public void setFireDirty() {
		this.enable = true;
		dirtyListener.setFireDirty();
	}

	/**
	 * Changes only the page-local switch, unlike noFireDirty and setFireDirty, which also toggle
	 * the window's switch.
	 */
	protected void setEnable(boolean enable) {
		this.enable = enable;
	}

	protected boolean isEnable() {
		return enable;
	}

	/**
	 * 変更フラグを操作するためのIFラッパーの設定
	 */
	public abstract void setDirtyListener();


}
