package utility.node.tree;

import java.lang.reflect.Field;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.scene.control.CheckBoxTreeItem;
import javafx.scene.control.TreeItem;

/**
 * Exposes a filtered view of its children. Add or remove children through getInternalChildren,
 * because the filtered list that getChildren returns cannot be modified.
 */
public class FilterableTreeItem<T extends ResourceCellModel> extends CheckBoxTreeItem<T>  {

    // needed because it is not possible to access the children filter is meant to filter other than while overriding this method. (children is private)
    private final ObservableList<TreeItem<T>> sourceList;

    // the children of this TreeItem presented to the outside
    private final FilteredList<TreeItem<T>> filteredList;

    // the filter
    private ObjectProperty<TreeItemPredicate<T>> predicate = new SimpleObjectProperty<>();

    /**
     * コンスラクタ
     * @param model ツリーモデル
     */
    public FilterableTreeItem(T model) {
        super(model);

        sourceList = FXCollections.observableArrayList();

        filteredList = new FilteredList<TreeItem<T>>(sourceList);
        // The binding depends on predicate, so setting a new predicate rebuilds it and refilters
        // this level.
        filteredList.predicateProperty()
                .bind(Bindings.createObjectBinding(() -> treeItem -> {

                    // need to set the predicate for the children of type FilterableTreeItem recursively
                    if (treeItem instanceof FilterableTreeItem) {
                        ((FilterableTreeItem<T>) treeItem).setPredicate(predicate.get());
                    }

                    // check if this node leaf and fulfills the predicate
                    if (predicate.get() == null) {
                        return true;
                    }

                    // The child's own predicate was set just above, so its children are already
                    // filtered. A branch stays while any descendant passes; an emptied branch is
                    // tested on its own value.
                    if (treeItem.getChildren().size() > 0) {
                        return true;
                    }else {
                        // The test receives this parent item, not the child, as its first
                        // argument.
                        return predicate.get().test(this, treeItem.getValue());
                    }
                }, predicate));

        // hack to access the private field "children" in TreeItem
        setHiddenFieldChildren( filteredList );
    }

    /**
     * Swaps TreeItem's private children list for the filtered one and attaches TreeItem's own
     * listener to it, so parent links and tree events follow the filtering. This depends on those
     * internal field names; a missing one surfaces as RuntimeException.
     */
    @SuppressWarnings("unchecked")
    private void setHiddenFieldChildren( ObservableList<TreeItem<T>> list ) {
        try {
            Field childField = TreeItem.class.getDeclaredField("children");
            childField.setAccessible(true);
            childField.set( this, list );

            Field childrenListenerField = TreeItem.class.getDeclaredField("childrenListener");
            childrenListenerField.setAccessible(true);
            list.addListener( (ListChangeListener)childrenListenerField.get(this) );
        } catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
            throw new RuntimeException("Could not set TreeItem.children", e);
        }
    }

    public final void setPredicate(TreeItemPredicate<T> f) {
        predicate.set(f);
    }

    /**
     * 構成子を返却
     * @return 構成子
     */
    public ObservableList<TreeItem<T>> getInternalChildren(){
        return this.sourceList;
    }

    public final ObjectProperty<TreeItemPredicate<T>> predicateProperty() {
        return predicate;
    }

    public final TreeItemPredicate<T> getPredicate() {
        return predicate.get();
    }

    /**
     * 子フォルダ、ファイルを削除する
     * @param id UUID
     */
    public void deleteItem(String id) {
        // Removes only the first direct child whose ID matches. No match does nothing.
        ObservableList<TreeItem<T>> sourceList = this.getInternalChildren();
        int deleteIdx = -1;
        for (int i = 0; i < sourceList.size(); i++) {
            if (sourceList.get(i).getValue().getID().equals(id)) {
                deleteIdx = i;
                break;
            }
        }

        if (deleteIdx > -1) {
            sourceList.remove(deleteIdx);
        }
    }

    /**
     * 次を追加する
     * @param id UUID
     * @param treeItem アイテム
     */
    public void addNextItem(String id, TreeItem<T> treeItem) {
        // Inserts right after the first matching direct child, or appends when none matches.
        ObservableList<TreeItem<T>> sourceList = this.getInternalChildren();
        int targetIdx = -1;
        for (int i = 0; i < sourceList.size(); i++) {
            if (sourceList.get(i).getValue().getID().equals(id)) {
                targetIdx = i;
                break;
            }
        }

        if (targetIdx > -1 && targetIdx < sourceList.size()) {
            sourceList.add(targetIdx + 1, treeItem);
        } else {
            sourceList.add(treeItem);
        }
    }

}
