/*
 * Vertical box with 10 px padding above and below, 15 px at the sides and 10 px between children;
 * addContent appends a child below the others.
 */
package utility.node.layout;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.layout.VBox;

public class OneColumnLayout extends VBox{
	public OneColumnLayout(){
		// 余白を入れる
		this.setPadding(new Insets(10,15,10,15));
		this.setSpacing(10);
	}
	
	public void addContent(Node node){
		this.getChildren().add(node);
	}
}
