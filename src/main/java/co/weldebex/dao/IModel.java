/*
 * Model contract exposing a UUID and display label; also Cloneable.
 */
package co.weldebex.dao;

public interface IModel extends Cloneable {
	public String getUuid();
	public String getLabelName();
}
