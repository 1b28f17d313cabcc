/*
 * Tree-cell data item for the chart box popup: keeps an id, which getID returns, and a name, which
 * toString returns for display.
 */
package co.weldebex.editor.scenario.routechart.popup;

import utility.node.tree.ResourceCellModel;

/**
 * チャートボックスツリー用セルのモデル
 */
public class ChartBoxCellModel extends ResourceCellModel {
	private String uuid;
	private String name;
	
	public ChartBoxCellModel(String uid, String name) {
		this.uuid = uid;
		this.name = name;
	}
	
	@Override
	public String getID() {
		return this.uuid;
	}
	
	@Override
	public String toString() {
		return this.name;
	}
}
