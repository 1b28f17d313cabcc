/*
 * Editor shape that connects a source and a target rectangle shape.
 */
package utility.node.shape.editor.line;

import utility.node.shape.editor.IEditorShape;
import utility.node.shape.editor.rect.ILineRectShape;

public interface ILineShape extends IEditorShape {
    void commitLine(ILineRectShape source, ILineRectShape target);
    String getSourceShapeID();
    String getTargetShapeID();
}
