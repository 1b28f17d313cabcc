package co.weldebex.view;

/**
 * 画面中央にセットされるパネルのインタフェース
 *
 */
public interface IViewPane {

	/**
	 * 画面の更新
	 */
	public void refresh();

}
