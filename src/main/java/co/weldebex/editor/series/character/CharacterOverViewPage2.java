/*
 * Builds and runs the character overview editor page: a scrollable grid holding a name field, a
 * fixed-height summary area, a tags field and an HTML/text memo editor. initial() must run before
 * setDirtyListener(), load() or save(), since those use the controls it creates. load() copies a
 * CharacterModel into the controls and keeps the model reference. save() writes the control values
 * back into that same object, so load() must have been called first. The Tab key moves focus
 * through the four inputs in order and then back to the name.
 */
package co.weldebex.editor.series.character;

import co.weldebex.dao.series.character.CharacterModel;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;

import utility.node.common.HTML2TextEditor;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;

public class CharacterOverViewPage2 extends EditorPage
{
  /**
   * Model passed to the latest load(); save() mutates this same instance rather than creating a
   * new one.
   */
  private CharacterModel characterModel;

  private TextField title_field;
  private TextArea summaryTextArea;
  private TextField tags_field;
  private HTML2TextEditor htmlEditor;

  public CharacterOverViewPage2( IWindow dirtyListener )
  {
    super(dirtyListener);
  }

  /**
   * Each input sits in column 1 spanning five columns, with its label in column 0; rows 0 to 3
   * hold name, summary, tags and memo.
   */
  @Override
  public Node initial()
  {
    ScrollPane scrollPane = new ScrollPane();
    GridPane gridPane = new GridPane();
    scrollPane.setContent( gridPane );

    gridPane.setPadding(new Insets(10, 10, 10, 10));
    gridPane.setPrefWidth(1150);
    gridPane.setPrefHeight(770);
    gridPane.setHgap( 10 );
    gridPane.setVgap( 10 );

    // キャラクター名
    {
      Label label = new Label( "キャラクター名：");
      gridPane.add( label, 0, 0 );

      title_field = new TextField();
      gridPane.add( title_field, 1, 0, 5, 1 );
      // Tab is consumed so the default traversal does not run, and the focus change is deferred
      // with runLater until the key event finishes. The summary area is created below, but it
      // exists by the time a key can be pressed.
      title_field.setOnKeyPressed(event -> {
        if( event.getCode() == KeyCode.TAB ) {
          Platform.runLater( ()-> summaryTextArea.requestFocus());
          event.consume();
        }
      });
    }

    // 概要
    {
      Label label = new Label("概要：");
      gridPane.add( label, 0, 1);
      summaryTextArea = new TextArea();
      summaryTextArea.setWrapText( true );
      // Pref, min and max heights are all 80, so the grid can neither stretch nor shrink the
      // summary area.
      summaryTextArea.setPrefHeight(80);
      summaryTextArea.setMinHeight(80);
      summaryTextArea.setMaxHeight(80);
      gridPane.add( summaryTextArea, 1, 1, 5, 1 );
      // Consuming Tab here also keeps the TextArea from inserting a tab character into the
      // summary.
      summaryTextArea.setOnKeyPressed(event -> {
        if( event.getCode() == KeyCode.TAB ) {
          Platform.runLater( ()->tags_field.requestFocus());
          event.consume();
        }
      });

    }

    // タグ
    {
      Label label = new Label("タグ：");
      gridPane.add( label, 0, 2 );
      tags_field = new TextField();
      tags_field.setPrefWidth(Double.MAX_VALUE);
      gridPane.add( tags_field, 1, 2, 5, 1 );
      tags_field.setOnKeyPressed(event -> {
        if( event.getCode() == KeyCode.TAB ) {
          Platform.runLater( ()->htmlEditor.requestFocus());
          event.consume();
        }
      });
    }

    {
      Label label = new Label("メモ：");
      gridPane.add( label, 0, 3 );
      htmlEditor = new HTML2TextEditor( dirtyListener );
      gridPane.add( htmlEditor.getNode(),1, 3, 5, 1 );
      // Closes the focus cycle: the memo editor's observer sends focus back to the name field.
      htmlEditor.addObserver( ()->{
        Platform.runLater( ()->title_field.requestFocus());
      });
    }

    return scrollPane;
  }

  /**
   * Any text change in the three fields calls fireDirty, including a programmatic setText; the
   * memo editor registers its own listener.
   */
  @Override
  public void setDirtyListener()
  {
    title_field.textProperty().addListener(( observable, oldValue, newValue ) ->
    {
      fireDirty();
    });
    summaryTextArea.textProperty().addListener(( observable, oldValue, newValue ) ->
    {
      fireDirty();
    });
    tags_field.textProperty().addListener(( observable, oldValue, newValue ) ->
    {
      fireDirty();
    });
    htmlEditor.setDirtyListener();
  }

  public void load( CharacterModel characterModel )
  {
    // Controls are disabled while values are copied in and re-enabled afterwards.
    setEnable( false );

    this.characterModel = characterModel;
    title_field.setText( characterModel.getTextName() );
    summaryTextArea.setText( characterModel.getDescription() );
    tags_field.setText( characterModel.getTags() );
    // A failure while loading the memo is printed and swallowed, so the other fields stay loaded
    // and setEnable(true) still runs.
    try
    {
      htmlEditor.load( characterModel.getHtmlFlag(), characterModel.getOverview() );
    } catch( Exception e )
    {
      e.printStackTrace();
    }

    setEnable( true );
  }

  public void save()
  {
    characterModel.setTextName( title_field.getText() );
    characterModel.setDescription( summaryTextArea.getText() );
    characterModel.setTags( tags_field.getText() );
    // Flag and text both come from the memo editor, so a later load() can restore it in the same
    // mode.
    characterModel.setHtmlFlag( htmlEditor.getFlag() );
    characterModel.setOverview( htmlEditor.getText() );
  }

}
