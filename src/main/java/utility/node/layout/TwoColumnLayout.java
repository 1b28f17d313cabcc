/*
 * A split pane holding two vertical boxes, left then right, each spacing its children 5 px apart.
 * addLeftContent and addRightContent append a child to one side. The no-argument constructor
 * passes 0.333 and 0.666 to the main constructor, which hands both positions to
 * setDividerPositions.
 */
package utility.node.layout;

import javafx.scene.Node;
import javafx.scene.control.SplitPane;
import javafx.scene.layout.VBox;

public class TwoColumnLayout extends SplitPane {
	
	private VBox leftBox = new VBox();
	
	private VBox rightBox;

    public TwoColumnLayout(){
    	
    	this(0.333, 0.666);
    }
	
	public TwoColumnLayout(double firstDividerPosition, double secondDividerPosition){
		leftBox.setSpacing(5);
		rightBox = new VBox();
		rightBox.setSpacing(5);
		this.getItems().add(leftBox);
 		this.getItems().add(rightBox);
 		this.setDividerPositions(new double[]{firstDividerPosition,secondDividerPosition});
	}	
	
	public void addLeftContent(Node node){
		leftBox.getChildren().add(node);
	}
	
	public void addRightContent(Node node){
		rightBox.getChildren().add(node);
	}
}
