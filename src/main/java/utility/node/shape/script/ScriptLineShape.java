/*
 * Makes a JavaFX group into a script shape whose selection and deletion do nothing.
 */
package utility.node.shape.script;

import javafx.scene.Group;

public class ScriptLineShape extends Group implements IScriptShape {

    @Override
    public void cancelSelect() {
    }

    @Override
    public void deleteShape() {
    }

}
