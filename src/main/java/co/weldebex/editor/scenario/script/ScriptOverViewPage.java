/*
 * Shows and edits a manuscript's metadata: its name, an edit type label, the last update time, a
 * short comment and a memo held by HTML2TextEditor. load copies a ManuscriptModel into the
 * widgets, and save copies them back into that same model and stamps a new update time. Tab moves
 * focus from the title to the comment to the memo, and the memo's observer sends focus back to the
 * title.
 */
package co.weldebex.editor.scenario.script;

import co.weldebex.dao.scenario.script.ManuscriptModel;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.GridPane;

import utility.node.common.HTML2TextEditor;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;

public class ScriptOverViewPage extends EditorPage {

    /**
     * Set by load, and save writes into this same object, so load must run before save.
     */
    private ManuscriptModel manuscriptModel;

    private TextField title_field;

    private Label editing_label;

    private Label lastUpdatedTime_label;

    private TextArea commentTextArea;

    private HTML2TextEditor htmlEditor;

    public ScriptOverViewPage( IWindow parent ) {
        super( parent );
    }

    public Node initial() {

        ScrollPane scrollPane = new ScrollPane();

        GridPane grid = new GridPane();
        scrollPane.setContent( grid );
        grid.setPadding( new Insets(10, 10, 10, 10) );
        grid.setPrefWidth( 1150 );
        grid.setPrefHeight( 770 );
        grid.setHgap( 10 );
        grid.setVgap( 10 );

        grid.add( new Label("原稿名："), 0, 0 );

        title_field = new TextField();
        grid.add( title_field, 1, 0, 5, 1 );
        // Tab is consumed so the field does not act on it itself, and runLater moves focus only
        // after the current key event has finished.
        title_field.setOnKeyPressed( event -> {
            if ( event.getCode() == KeyCode.TAB ) {
                Platform.runLater(() -> commentTextArea.requestFocus() );
                event.consume();
            }
        });

        editing_label = new Label("最終更新日：");
        grid.add( editing_label, 0, 1 );

        lastUpdatedTime_label = new Label();
        lastUpdatedTime_label.setMaxWidth( 300 );
        grid.add( lastUpdatedTime_label, 1, 1 );

        grid.add( new Label("概要："), 0, 2 );

        commentTextArea = new TextArea();
        commentTextArea.setWrapText(true);
        commentTextArea.setPrefHeight( 80 );
        commentTextArea.setMinHeight( 80 );
        commentTextArea.setMaxHeight( 80 );

        grid.add( commentTextArea, 1, 2, 5, 1 );

        // Consuming Tab here stops the text area from inserting a tab character into the comment.
        commentTextArea.setOnKeyPressed( event -> {
            if ( event.getCode() == KeyCode.TAB ) {
                Platform.runLater(() -> htmlEditor.requestFocus() );
                event.consume();
            }
        });

        grid.add( new Label("メモ："), 0, 3 );

        // dirtyListener is handed over at construction so the memo editor can report its own
        // edits; its listener setup waits until setDirtyListener.
        htmlEditor = new HTML2TextEditor( dirtyListener );
        grid.add( htmlEditor.getNode(), 1, 3, 5, 1 );
        // This observer closes the focus cycle by returning focus to the title field.
        htmlEditor.addObserver(() -> Platform.runLater(() -> title_field.requestFocus() ));

        return scrollPane;
    }

    /**
     * Text changes after this point call fireDirty. ScriptEditor attaches these listeners only
     * after the first load.
     */
    public void setDirtyListener() {
        title_field.textProperty().addListener((observable, oldValue, newValue) -> {
            fireDirty();
        });

        commentTextArea.textProperty().addListener((observable, oldValue, newValue) -> {
            fireDirty();
        });

        htmlEditor.setDirtyListener();
    }

    public void load( ManuscriptModel manuscriptModel ) {
        setEnable( false );
        this.manuscriptModel = manuscriptModel;
        title_field.setText( manuscriptModel.getTextName() );
        editing_label.setText( manuscriptModel.getEditType() );
        lastUpdatedTime_label.setText( manuscriptModel.getUpdateTime() );
        commentTextArea.setText( manuscriptModel.getTxtComment() );
        try {
            // A failure while loading the memo is only printed; the other fields stay filled and
            // setEnable(true) still runs.
            htmlEditor.load( manuscriptModel.getHtmlFlag(), manuscriptModel.getOverview() );
        } catch (Exception e) {
            e.printStackTrace();
        }
        setEnable( true );
    }

    public void save() {
        manuscriptModel.setTextName( title_field.getText() );
        editing_label.setText( manuscriptModel.getEditType() );
        LocalDateTime time = LocalDateTime.now();
        // The update time is the moment of saving at minute precision, with a four-digit year
        // first.
        manuscriptModel.setUpdateTime( DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm").format( time ) );
        manuscriptModel.setTxtComment( commentTextArea.getText() );
        // The flag and the text are stored together so that load can pass both back to the memo
        // editor.
        manuscriptModel.setHtmlFlag( htmlEditor.getFlag() );
        manuscriptModel.setOverview( htmlEditor.getText() );
    }
}
