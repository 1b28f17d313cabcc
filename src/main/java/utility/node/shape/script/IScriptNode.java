/*
 * Declares the contract for script nodes that can be repositioned.
 */
package utility.node.shape.script;

public interface IScriptNode extends IScriptShape {


    public void setLocation(double x, double y);


}
