/*
 * Edits a manuscript's main text, shows its character count and copies it to the system clipboard
 * in one of three forms chosen in a combo box. load and save move the text between the model and
 * the text area, and the listener from setDirtyListener keeps the count current and marks the
 * editor dirty. The copy forms keep everything, drop lines starting with "//", or additionally
 * drop whatever precedes the first "「" on a line.
 */
package co.weldebex.editor.scenario.script;

import co.weldebex.dao.scenario.script.ManuscriptModel;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.stage.Modality;

import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;
import utility.node.layout.OneColumnLayout;

public class ScriptPage extends EditorPage {

    private ManuscriptModel manuscriptModel;

    private ComboBox<String> scriptTypeComboBox;
    /**
     * getMainText compares the combo value against these exact strings, so the labels also act as
     * the mode keys.
     */
    private final String NO_CUT_TYPE       = "コメント：〇、セリフ名：〇";
    private final String COMMENT_NO_CUT_TYPE = "コメント：×、セリフ名：〇";
    private final String ALL_CUT_TYPE        = "コメント：×、セリフ名：×";

    private TextArea mainTextArea;

    private Label charCount;

    private Button clipButton;

    public ScriptPage( IWindow parent ) {
        super( parent );
    }

    public Node initial() {

        OneColumnLayout layout = new OneColumnLayout();

        HBox hBox = new HBox();
        hBox.setAlignment( Pos.CENTER_LEFT );
        charCount = new Label();
        hBox.getChildren().add( charCount );

        Region region = new Region();
        region.setPrefWidth( 100 );
        hBox.getChildren().add( region );

        ObservableList list = FXCollections.observableArrayList();
        list.add( NO_CUT_TYPE );
        list.add( COMMENT_NO_CUT_TYPE );
        list.add( ALL_CUT_TYPE );
        scriptTypeComboBox = new ComboBox( list );
        scriptTypeComboBox.setMinWidth(300);
        // The default mode copies the text unchanged.
        scriptTypeComboBox.setValue( NO_CUT_TYPE );
        hBox.getChildren().add( scriptTypeComboBox );

        clipButton = new Button("テキストをコピー");
        hBox.getChildren().add( clipButton );
        // Copies the filtered text from getMainText, which may differ from what the text area
        // shows, then confirms with a dialog.
        clipButton.setOnAction( event -> {
            Clipboard systemClipboard = Clipboard.getSystemClipboard();
            ClipboardContent content = new ClipboardContent();
            content.putString( getMainText() );
            systemClipboard.setContent( content );
            Alert alert = new Alert( Alert.AlertType.INFORMATION );
            alert.setTitle("確認");
            alert.setHeaderText( null );
            alert.setContentText( "クリップボードにコピーできました。\n 『 Ctrl ＋ v 』 で貼り付けできます。" );

            // The dialog is owned by and modal to this editor's window only, so other windows stay
            // usable.
            alert.initOwner( layout.getScene().getWindow() );
            alert.initModality( Modality.WINDOW_MODAL );
            alert.showAndWait();
        });

        layout.addContent( hBox );

        mainTextArea = new TextArea();
        mainTextArea.setWrapText(true);
        mainTextArea.setPrefHeight( 1800 );
        layout.addContent( mainTextArea );

        return layout;
    }

    /**
     * Builds the clipboard text for the current combo mode. In the filtered modes every kept line
     * gets a trailing "\n", and the -1 limit keeps trailing empty strings, so "a\n" yields
     * "a\n\n".
     */
    private String getMainText() {
        if ( scriptTypeComboBox.getValue().equals( NO_CUT_TYPE ) ) {
            return mainTextArea.getText();
        }

        String text = "";
        for ( String line : mainTextArea.getText().split( "\n", -1 ) ) {
            // Lines that start with "//" are dropped in both filtered modes; a "//" later in a
            // line does not count.
            if ( line.startsWith("//") ) {
                continue;
            }

            switch ( scriptTypeComboBox.getValue() ) {
                case COMMENT_NO_CUT_TYPE:
                    // コメント : ×、セリフ名 : 〇
                    text += line + "\n";
                    break;
                case ALL_CUT_TYPE:
                    // コメント : ×、セリフ名 : ×
                    if ( line.indexOf("「") > 0 ) {
                        int index = line.indexOf("「");
                        text += line.substring( index ) + "\n";
                    } else {
                        text += line + "\n";
                    }
                    break;
            }
        }

        return text;
    }

    public void setDirtyListener() {
        mainTextArea.textProperty().addListener((observable, oldValue, newValue) -> {
            // The count is refreshed on each edit as well as in load.
            mainStrCount();
            fireDirty();
        });
    }

    public void load( ManuscriptModel manuscriptModel ) {
        setEnable( false );
        this.manuscriptModel = manuscriptModel;
        mainTextArea.setText( manuscriptModel.getMainText() );
        mainStrCount();
        setEnable( true );
    }

    public void save() {
        manuscriptModel.setMainText( mainTextArea.getText() );
    }

    /**
     * Counts characters with line feeds removed, so "ab\ncd" shows "4 文字"; spaces and any "\r" are
     * still counted.
     */
    public void mainStrCount() {
        String text   = mainTextArea.getText().replaceAll("\n", "");
        String result = text.length() + " 文字";
        charCount.setText( result );
    }
}
