/*
 * Shows a two-row grid describing a line between two shapes, with one note per direction, and
 * writes edits straight back into the LineShape given to load. Row one reads source ⇒ target with
 * the s2t note, and row two reads target ⇒ source with the t2s note. Each note edit calls
 * fireDirty, while load sets all fields between noFireDirty and setFireDirty.
 */
package utility.node.datapane;

import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

import utility.node.editor.IWindow;
import utility.node.shape.editor.line.LineShape;

public class LineDataPane extends TitledPane {

	private IWindow dirtyListener;

    private Label titlePaneLabel;

	private GridPane content;

	private Label sourceLabel_1;

	private Label targetLabel_1;

	private TextField s2tNote;

	private Label targetLabel_2;

	private Label sourceLabel_2;

	private TextField t2sNote;

	/**
	 * Set by load. The note listeners write into it, so load must run before either note field
	 * changes.
	 */
	private LineShape lineShape;

    public LineDataPane(IWindow dirtyListener) {

    	this.dirtyListener = dirtyListener;

        HBox titleHBox = new HBox();
        titleHBox.getStyleClass().add("titleHBox");
        this.setGraphic(titleHBox);

        titlePaneLabel = new Label("関係性");
        titlePaneLabel.getStyleClass().add("titlePaneLabel");
        titleHBox.getChildren().addAll(titlePaneLabel);

        content = new GridPane();
        this.setContent(content);
        content.setPrefWidth(3000d);
        content.setPrefHeight(250d);
        content.getStyleClass().add("content");

        content.setHgap(5);
        content.setVgap(5);

        // Five columns: the four label columns keep their natural size and only the fifth, holding
        // the note fields, grows with the pane.
        ColumnConstraints cc1 = new ColumnConstraints();
        ColumnConstraints cc2 = new ColumnConstraints();
        ColumnConstraints cc3 = new ColumnConstraints();
        ColumnConstraints cc4 = new ColumnConstraints();
        ColumnConstraints cc5 = new ColumnConstraints();
        cc5.setHgrow(Priority.ALWAYS);

        content.getColumnConstraints().addAll(cc1,cc2,cc3,cc4,cc5);

        {
        	sourceLabel_1 = new Label();
            content.add(sourceLabel_1, 0, 0);
        }

        {
        	Label allowLabel = new Label(" ⇒ ");
            content.add(allowLabel, 1, 0);
        }

        {
        	targetLabel_1 = new Label();
            content.add(targetLabel_1, 2, 0);
        }

        {
        	Label koron = new Label("：");
            content.add(koron, 3, 0);
        }

        {
        	s2tNote = new TextField();
        	// Every change is copied into the shape at once, so this pane has no separate save
        	// step.
        	s2tNote.textProperty().addListener((obs, oldText, newText) -> {
        		lineShape.setS2tNote(newText);
    	    	dirtyListener.fireDirty();
        	});
        	content.add(s2tNote, 4, 0);
        }

        {
        	// The second row puts the target first, so its note describes the target-to-source
        	// direction.
        	targetLabel_2 = new Label();
            content.add(targetLabel_2, 0, 1);
        }

        {
        	Label allowLabel = new Label(" ⇒ ");
            content.add(allowLabel, 1, 1);
        }

        {
        	sourceLabel_2 = new Label();
            content.add(sourceLabel_2, 2, 1);
        }

        {
        	Label koron = new Label("：");
            content.add(koron, 3, 1);
        }

        {
        	t2sNote = new TextField();
        	t2sNote.textProperty().addListener((obs, oldText, newText) -> {
        		lineShape.setT2sNote(newText);
    	    	dirtyListener.fireDirty();
        	});

        	content.add(t2sNote, 4, 1);
        }
    }

    /**
     * Setting the note fields here triggers their listeners, which write the same values back into
     * the shape and call fireDirty. This happens inside the noFireDirty/setFireDirty bracket.
     */
    public void load(LineShape lineShape) {
    	dirtyListener.noFireDirty();
        this.lineShape = lineShape;

        sourceLabel_1.setText(lineShape.getSourceShapeLabel());
        targetLabel_1.setText(lineShape.getTargetShapeLabel());
        s2tNote.setText(lineShape.getS2tNote());

        sourceLabel_2.setText(lineShape.getSourceShapeLabel());
        targetLabel_2.setText(lineShape.getTargetShapeLabel());
        t2sNote.setText(lineShape.getT2sNote());

    	dirtyListener.setFireDirty();
    }

    /**
     * Managed is cleared along with visible, so a hidden pane also gives up its layout space.
     */
    public void setPaneVisible(boolean visible) {
    	this.setManaged(visible);
    	this.setVisible(visible);
    }
}
