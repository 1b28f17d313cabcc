/*
 * Extends the canvas with lookup of boxes and lines by uuid, queries on the active tool, and line
 * redraw requests.
 */
package utility.node.canvas;

import utility.node.shape.editor.line.ILineShape;
import utility.node.shape.editor.rect.ILineRectShape;

public interface ILineCanvas extends ICanvas {
    ILineRectShape getShape(String uuid);

    ILineShape getLine(String uuid);

    boolean isButtonSelect();

    boolean isLineDraw();

    void lineRedraw(String uuid);
}
