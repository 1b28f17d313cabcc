/*
 * Edits a NoteShape's name and memo text directly in a titled pane, without reading anything from
 * a file. load copies the shape's two values into a text field and a wrapping text area. From then
 * on, every change to either control is written straight back to the shape and marks the window
 * dirty. load wraps its two setText calls in noFireDirty and setFireDirty because those calls also
 * trigger the text listeners.
 */
package utility.node.datapane.world;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import utility.node.editor.IWindow;
import utility.node.shape.world.NoteShape;

/**
 * ノートのデータクラス
 *
 */
public class NoteDataPane extends TitledPane {
    private IWindow dirtyListener;
    private Label titlePaneLabel;
    private VBox content;
    private TextField name;
    private TextArea note;

    /**
     * Null until load runs; both text listeners dereference it, so no text may change before the
     * first load.
     */
    private NoteShape noteShape;

    /**
     * コンストラクタ
     * @param dirtyListener
     */
    public NoteDataPane(IWindow dirtyListener) {
        this.dirtyListener = dirtyListener;
        // タイトル部分の作成
        HBox titleBox = new HBox();
        titleBox.getStyleClass().add("titleHBox");
        setGraphic(titleBox);

        titlePaneLabel = new Label("ノート");
        titlePaneLabel.getStyleClass().add("titlePaneLabel");
        titleBox.getChildren().addAll(titlePaneLabel);

        // 中身部分の作成
        content = new VBox();
        content.setPrefHeight(300.0);
        content.getStyleClass().add("content");

        /*
         * 名前
         */
        HBox nameBox = new HBox();
        nameBox.setAlignment(Pos.CENTER_LEFT);
        name = new TextField();
        HBox.setHgrow(name, Priority.ALWAYS);
        // Runs on every keystroke and also on the setText in load, writing the whole new text back
        // to the shape.
        name.textProperty().addListener((ov, oldtext, newText) -> {
            noteShape.setNoteName(newText);
            dirtyListener.fireDirty();
        });
        nameBox.getChildren().addAll(new Label("名前："), name);
        content.getChildren().add(nameBox);

        /*
         * メモ
         */
        HBox noteBox = new HBox();
        note = new TextArea();
        note.setWrapText(true);
        HBox.setHgrow(note, Priority.ALWAYS);
        note.setMinHeight(130.0);
        note.textProperty().addListener((ov, oldtext, newText) -> {
            noteShape.setNote(newText);
            dirtyListener.fireDirty();
        });
        noteBox.getChildren().addAll(new Label("メモ："), note);
        content.getChildren().add(noteBox);

        setContent(content);
    }

    /**
     * データの読込み
     */
    public void load(NoteShape noteShape) {
        dirtyListener.noFireDirty();
        // The shape is assigned before setText because setText fires the listeners, which write
        // into whichever shape is current at that moment.
        this.noteShape = noteShape;

        // 名前の設定
        name.setText(noteShape.getNoteName());

        // メモの設定
        note.setText(noteShape.getNote());
        dirtyListener.setFireDirty();
    }

    public void setPaneVisible(boolean bool) {
        // 表示/非表示の設定
        setManaged(bool);
        setVisible(bool);
    }
}
