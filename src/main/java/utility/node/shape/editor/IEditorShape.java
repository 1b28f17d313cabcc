/*
 * Contract for selectable, hit-testable shapes identified by a UUID string.
 */
package utility.node.shape.editor;

public interface IEditorShape {
    String getUuid();

    void setSelect(boolean isSelect);

    boolean contains(double x, double y);
}
