/*
 * Tree value base: getID identifies items, and toString must be overridden.
 */
package utility.node.tree;

abstract public class ResourceCellModel {

    abstract public String getID();

    /**
     * Stringメソッドの強制
     */
    @Override
    abstract public String toString();
}
