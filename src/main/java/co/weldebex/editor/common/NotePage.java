/*
 * Builds a two-column note editor: a list of notes on the left, and on the right a title field, an
 * HTML/TEXT format selector and a body area holding an HTMLEditor and a TextArea, only one of
 * which is shown at a time. initial must run first because it creates every control that the other
 * methods use. updateModel fills the controls from a selected NotePageModel, or clears and locks
 * them when given null. getModification reads the controls back into a fresh model keyed by the
 * stored uuid. setComboBoxFlag keeps the combo box value, the flag field and the visibility of the
 * two body controls in step.
 */
package co.weldebex.editor.common;

import co.weldebex.dao.common.NotePageModel;

import java.util.LinkedHashMap;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.web.HTMLEditor;

import utility.Utility;
import utility.node.common.CustomTitlePane;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;
import utility.node.layout.TwoColumnLayout;
import utility.node.listNode.IListNodeObserver;
import utility.node.listNode.ListNode;

public class NotePage extends EditorPage implements IListNodeObserver<NotePageModel> {

    /**
     * Holds the note entries, with this page registered as their observer; getModel returns its
     * map directly.
     */
    private ListNode<NotePageModel> listNode;

    /**
     * Uuid of the note now shown, or null when none is selected; while it is null or empty,
     * getModification returns null.
     */
    private String uuid;
    private TextField titleField;
    private ComboBox<String> comboBox;
    /**
     * Current body format, "HTML" or "TEXT". The combo listener reads it before it changes, to
     * learn which control held the text before a switch.
     */
    private String flag;
    private HTMLEditor htmlEditor;
    private TextArea textArea;
    private VBox vbox;

    public NotePage(final IWindow parent) { super(parent); }

    @Override
    public Node initial() {
        TwoColumnLayout layout = new TwoColumnLayout(0.2, 0.8);
        layout.setPadding(new Insets(10, 15, 10, 15));

        listNode = new ListNode<>(this);
        listNode.init();
        listNode.setLabel("ノート");
        layout.addLeftContent(listNode);


        HBox noteBox = new HBox();
        noteBox.setPadding(new Insets(10, 5, 5, 10));
        noteBox.setAlignment(Pos.CENTER_LEFT);
        layout.addRightContent(noteBox);

        titleField = new TextField();
        HBox.setHgrow(titleField, Priority.ALWAYS);
        noteBox.getChildren().addAll(new Label("ノート名："), titleField);
        // Tab in the title field is consumed and focus goes to whichever body control is visible,
        // instead of the default focus traversal.
        titleField.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.TAB) {
                requestFocus();
                event.consume();
            }
        });

        Region region = new Region();
        region.setPrefWidth(50);
        noteBox.getChildren().add(region);

        final ObservableList<String> options = FXCollections.observableArrayList("HTML", "TEXT");
        comboBox = new ComboBox<>(options);
        // The flag starts as "HTML", so the setComboBoxFlag call near the end of this method hides
        // the text area on first display.
        comboBox.setPromptText("HTML");
        flag = "HTML";
        noteBox.getChildren().add(comboBox);

        CustomTitlePane ctp = new CustomTitlePane("ノート内容");
        ctp.setCollapsible(false);
        layout.addRightContent(ctp);

        vbox = new VBox();
        ctp.addContent(vbox);
        vbox.setPrefWidth(Double.MAX_VALUE);

        htmlEditor = new HTMLEditor();
        vbox.getChildren().add(htmlEditor);
        // An event filter runs before the editor's own handlers, so Tab presses are consumed
        // before they reach the HTML editor.
        htmlEditor.addEventFilter(KeyEvent.KEY_PRESSED, keyEvent -> {
            if (keyEvent.getCode() == KeyCode.TAB) keyEvent.consume();
        });

        textArea = new TextArea();
        VBox.setVgrow(textArea, Priority.ALWAYS);
        textArea.setPrefHeight(800);
        textArea.setWrapText(true);
        vbox.getChildren().add(textArea);
        textArea.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.TAB) event.consume();
        });

        // The title field and body controls start locked and are unlocked only when updateModel
        // receives a non-null note.
        setComboBoxFlag(flag);
        titleField.setEditable(false);
        setEditable(false);

        return layout;
    }

    /**
     * A null flag is treated as "HTML", while any other unrecognised string, such as "XML",
     * changes nothing. setManaged(false) takes the hidden control out of layout, so the visible
     * one gets all the space.
     */
    private void setComboBoxFlag(final String flag) {
        if (flag == null) {
            comboBox.setValue("HTML");
            this.flag = "HTML";
            htmlEditor.setVisible(true);
            htmlEditor.setManaged(true);
            textArea.setVisible(false);
            textArea.setManaged(false);
        }
        else {
            if (flag.equals("HTML")) {
                comboBox.setValue("HTML");
                this.flag = "HTML";
                htmlEditor.setVisible(true);
                htmlEditor.setManaged(true);
                textArea.setVisible(false);
                textArea.setManaged(false);
            }
            else if (flag.equals("TEXT")) {
                comboBox.setValue("TEXT");
                this.flag = "TEXT";
                htmlEditor.setVisible(false);
                htmlEditor.setManaged(false);
                textArea.setVisible(true);
                textArea.setManaged(true);
            }
        }
    }

    /**
     * Covers only the combo box and the two body controls; callers set the title field's
     * editability separately.
     */
    public void setEditable(final boolean editable) {
        comboBox.setDisable(!editable);
        htmlEditor.setDisable(!editable);
        textArea.setDisable(!editable);
    }

    /**
     * Platform.runLater defers the focus request until the current event, such as the Tab press
     * that triggered it, has finished being handled.
     */
    public void requestFocus() {
        if (flag.equals("HTML")) {
            Platform.runLater(() -> htmlEditor.requestFocus());
        }
        else if (flag.equals("TEXT")) {
            Platform.runLater(() -> textArea.requestFocus());
        }
    }

    @Override
    public void setDirtyListener() {
        titleField.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
        // HTMLEditor has no observable text property, so edits are detected on key release.
        // Releasing S with Ctrl held, or releasing a bare modifier key, returns early and does not
        // mark the page dirty.
        htmlEditor.setOnKeyReleased((KeyEvent event) -> {
            if (event.isControlDown() && event.getCode() == KeyCode.S) return;

            switch (event.getCode()) {
                case ALT:
                case COMMAND:
                case CONTROL:
                case SHIFT:
                    return;
            }
            fireDirty();

        });
        textArea.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
        // Because setComboBoxFlag runs last, flag still names the old format here, and that
        // control's text is copied into the other one. For example, switching from HTML to TEXT
        // puts the getHtmlText() markup into the text area as it stands.
        comboBox.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            fireDirty();

            if (flag.equals("HTML")) {
                textArea.setText(htmlEditor.getHtmlText());
            }
            else if (flag.equals("TEXT")) {
                htmlEditor.setHtmlText(textArea.getText());
            }
            setComboBoxFlag(newValue);
        });

    }

    /**
     * The map is handed to the list between setEnable(false) and setEnable(true).
     */
    public void load(final LinkedHashMap<String, NotePageModel> data) {
        setEnable(false);
        listNode.load(data);
        setEnable(true);
    }

    public LinkedHashMap<String, NotePageModel> getModel() {
        return listNode.getList();
    }

    @Override
    public NotePageModel getModification() {
        if (uuid == null || uuid.length() <= 0) return null;

        NotePageModel model = new NotePageModel();

        model.setUuid(uuid);
        model.setNoteName(this.titleField.getText());
        // A null combo value falls back to the HTML editor's content. Any other unknown value
        // leaves the note unset.
        model.setHtmlFlag(comboBox.getValue());
        if (model.getHtmlFlag() != null) {
            if (model.getHtmlFlag().equals("HTML")) {
                model.setNote(htmlEditor.getHtmlText());
            }
            else if (model.getHtmlFlag().equals("TEXT")) {
                model.setNote(textArea.getText());
            }
        }
        else {
            model.setNote(htmlEditor.getHtmlText());
        }

        return model;
    }

    @Override
    public void updateModel(final NotePageModel model) {
        setEnable(false);

        // With no model, the uuid is dropped, the fields are emptied and editing is locked.
        if (model == null) {
            titleField.setEditable(false);
            setEditable(false);
            uuid = null;

            titleField.setText("");
            setComboBoxFlag("HTML");
            htmlEditor.setHtmlText("");
            textArea.setText("");
        }
        else {
            titleField.setEditable(true);
            setEditable(true);
            uuid = model.getUuid();

            titleField.setText(model.getNoteName());
            // Any flag other than "TEXT", including null, loads the note into the HTML editor.
            if (model.getHtmlFlag() != null) {
                if (model.getHtmlFlag().equals("TEXT")) {
                    setComboBoxFlag("TEXT");
                    textArea.setText(model.getNote());
                }
                else {
                    setComboBoxFlag("HTML");
                    htmlEditor.setHtmlText(model.getNote());
                }
            }
            else {
                setComboBoxFlag("HTML");
                htmlEditor.setHtmlText(model.getNote());
            }
        }

        setEnable(true);
    }

    @Override
    public NotePageModel createModel() {
        NotePageModel model = new NotePageModel();
        // The new model gets a fresh id from Utility.getUUID(5), a default name and the HTML
        // format. fireDirty makes the unsaved note count as a change; this method does not show
        // the note in the editor.
        model.setUuid(Utility.getUUID(5));
        model.setNoteName("新しいノート");
        model.setHtmlFlag("HTML");

        fireDirty();
        return model;
    }
}
