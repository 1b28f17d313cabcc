/*
 * Declares what a drawing canvas offers: resizing, edit mode, shape selection, access to its
 * window and change notification.
 */
package utility.node.canvas;

import utility.node.editor.IWindow;
import utility.node.shape.editor.IEditorShape;

public interface ICanvas {
    void setCanvasSize(double pictureWidth, double pictureHeight);

    void setEditable(boolean editable);

    void selectShape(IEditorShape selectItem);

    IWindow getWindow();

    void fireDirty();
}
