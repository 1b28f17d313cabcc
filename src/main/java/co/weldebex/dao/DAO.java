/*
 * Generic contract for creating, loading, saving, deleting one persisted item.
 */
package co.weldebex.dao;

public interface DAO<T> {
	T create();
	T create(T item);
	boolean delete();
	T loadData();
	boolean saveData(T item);
	boolean existsFile();
}
