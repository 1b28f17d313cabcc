/*
 * Callbacks through which a list node syncs its items with an editor.
 */
package utility.node.listNode;

public interface IListNodeObserver<T> {

	public T getModification();

	public void updateModel(T obj);

	public T createModel();

	public void fireDirty();

}
