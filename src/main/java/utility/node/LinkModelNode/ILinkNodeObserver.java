/*
 * Receives each LinkNodeArg a link node sends when its linked file is chosen or cleared.
 */
package utility.node.LinkModelNode;

/****************************************************/
/*		リンクノードからの通知を受け取るObserver			*/
/****************************************************/

public interface ILinkNodeObserver {

	public void update(LinkNodeArg args);

}
