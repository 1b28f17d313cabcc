/*
 * Configures a JavaFX tooltip to appear 100 ms after the pointer enters the node and stay visible
 * until it leaves.
 */
package utility.tooltip;

import javafx.scene.Node;
import javafx.scene.control.Tooltip;
import javafx.util.Duration;

/**
 * ツールチップの表示動作：マウスが乗るとすぐに表示し、離れるまで表示し続ける
 */
public class TooltipBehavior {

	/**
	 * ノードにツールチップを設定する
	 * @param node ノード
	 * @param tooltip ツールチップ
	 */
	public void install(Node node, Tooltip tooltip) {
		tooltip.setShowDelay(Duration.millis(100));
		tooltip.setShowDuration(Duration.INDEFINITE);
		Tooltip.install(node, tooltip);
	}
}
