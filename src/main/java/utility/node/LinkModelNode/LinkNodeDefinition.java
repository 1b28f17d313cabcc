/*
 * Base of the link nodes: it keeps observers and calls each one's update synchronously, in the
 * order they were added.
 */
package utility.node.LinkModelNode;

import java.util.ArrayList;
import java.util.List;

public abstract class LinkNodeDefinition {
	private final List<ILinkNodeObserver> observers = new ArrayList<ILinkNodeObserver>();

	public void addObserver(ILinkNodeObserver observer) {
		observers.add(observer);
	}

	/**
	 * Observerに対してデータの変化（引数の情報など）を通知する
	 */
	public void notifyObservers(LinkNodeArg args) {
		// An observer added twice is called twice, and there is no way to remove one.
		for (ILinkNodeObserver observer : observers) {
			observer.update(args);
		}
	}

	public abstract void setFileName(String fileName);
	public abstract String getFileName();
}
