/*
 * Tests a value, with a tree item also passed.
 */
package utility.node.tree;

import java.util.function.Predicate;

import javafx.scene.control.TreeItem;

public interface TreeItemPredicate<S> {
    boolean test(TreeItem<S> item, S value);

    /**
     * Wraps a value-only predicate, ignoring the item argument.
     */
    static <S> TreeItemPredicate<S> create(Predicate<S> predicate) {
        return (parent, value) -> predicate.test(value);
    }
}
