/*
 * Plain editor page for a manuscript's main text, with a single wrapping text area. load copies
 * the model's main text into it, and save writes it back to the model kept by load.
 */
package co.weldebex.editor.scenario.script;

import co.weldebex.dao.scenario.script.ManuscriptModel;

import javafx.scene.Node;
import javafx.scene.control.TextArea;
import javafx.scene.layout.AnchorPane;

import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;

public class ScriptPage2 extends EditorPage {

    private ManuscriptModel manuscriptModel;

    private TextArea mainTextArea;

    public ScriptPage2( IWindow parent ) {
        super( parent );
    }

    public Node initial() {
        AnchorPane anchorPane = new AnchorPane();
        mainTextArea = new TextArea();

        mainTextArea.setWrapText(true);

        // Anchoring all four sides at 0 makes the text area fill the pane as it resizes.
        AnchorPane.setTopAnchor( mainTextArea, 0.0 );
        AnchorPane.setLeftAnchor( mainTextArea, 0.0 );
        AnchorPane.setRightAnchor( mainTextArea, 0.0 );
        AnchorPane.setBottomAnchor( mainTextArea, 0.0 );
        anchorPane.getChildren().add( mainTextArea );

        return anchorPane;
    }

    public void setDirtyListener() {
        // Every text change, including the one made by a later load, calls fireDirty.
        mainTextArea.textProperty().addListener((observable, oldValue, newValue) -> {
            fireDirty();
        });
    }

    public void load( ManuscriptModel manuscriptModel ) {
        setEnable( false );
        this.manuscriptModel = manuscriptModel;
        mainTextArea.setText( manuscriptModel.getMainText() );
        setEnable( true );
    }

    public void save() {
        manuscriptModel.setMainText( mainTextArea.getText() );
    }
}
