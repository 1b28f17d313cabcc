/*
 * Declares identity, selection reset and deletion for script shapes.
 */
package utility.node.shape.script;

public interface IScriptShape {

    public String getId();

    public void cancelSelect();

    public void deleteShape();

}
