/*
 * Edits a list of attachment entries. A ListNode on the left holds the entries in a string-keyed
 * map, and the right side shows the selected entry as a name field, an AttachBox and a memo area.
 * The overridden updateModel fills or clears those controls, getModification reads them back into
 * a new AttachPageModel, and createModel starts a fresh entry. The uuid field ties the controls to
 * the entry on screen and is null while no entry is shown.
 */
package co.weldebex.editor.common;

import co.weldebex.dao.common.AttachPageModel;

import java.util.LinkedHashMap;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import utility.Utility;
import utility.node.common.AttachBox;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;
import utility.node.layout.TwoColumnLayout;
import utility.node.listNode.IListNodeObserver;
import utility.node.listNode.ListNode;

public class AttachPage extends EditorPage implements IListNodeObserver<AttachPageModel> {

    /**
     * Holds every entry of the page, and both load and getModel go through it.
     */
    private ListNode<AttachPageModel> listNode;
    private AttachPageModel currentModel;
    /**
     * Key of the entry now in the controls. It is set only by updateModel, and while it is null or
     * empty getModification returns null.
     */
    private String uuid;
    private TextField titleField;
    private AttachBox attachBox;
    private TextArea memoArea;

    public AttachPage(IWindow window) {
        super(window);
    }

    @Override
    public Node initial() {
        TwoColumnLayout parent = new TwoColumnLayout(0.2, 0.8);
        parent.setPadding(new Insets(10, 15, 10, 15));

        // Passing this makes the page the list's observer, and init is called before the label is
        // set and the node is placed.
        this.listNode = new ListNode<>(this);
        this.listNode.init();
        this.listNode.setLabel("添付ファイル");
        parent.addLeftContent(this.listNode);

        VBox vBox = new VBox();
        vBox.setPadding(new Insets(10, 5, 5, 10));
        vBox.setSpacing(10);
        parent.addRightContent(vBox);

        HBox titleHBox = new HBox();
        titleHBox.setAlignment(Pos.CENTER_LEFT);
        vBox.getChildren().add(titleHBox);
        {
            titleField = new TextField();
            HBox.setHgrow(titleField, Priority.ALWAYS);
            titleHBox.getChildren().addAll(new Label("添付名："), titleField);
            // Tab in the name field jumps to the memo area. runLater defers the focus request
            // until the current key event has been handled, and consume stops the default Tab
            // handling.
            titleField.setOnKeyPressed(event -> {
                if(event.getCode() == KeyCode.TAB){
                    Platform.runLater(()->{
                        memoArea.requestFocus();
                    });
                    event.consume();
                }
            });
        }

        // The AttachBox gets dirtyListener at construction, because setDirtyListener below only
        // watches the name and memo text.
        this.attachBox = new AttachBox(dirtyListener);
        vBox.getChildren().add(this.attachBox.getMainNode());

        memoArea = new TextArea();
        VBox.setVgrow(memoArea, Priority.ALWAYS);
        memoArea.setPrefHeight(800);
        memoArea.setWrapText(true);
        vBox.getChildren().add(memoArea);
        // Tab is consumed here and nothing else is done, so in the memo area it neither inserts a
        // tab character nor moves focus.
        memoArea.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.TAB) {
                event.consume();
            }
        });

        // 初期状態は編集不可
        titleField.setEditable(false);
        memoArea.setEditable(false);
        this.attachBox.setEditable(false);

        return parent;
    }

    @Override
    public void setDirtyListener() {
        // Any change to the name or memo text calls fireDirty, and that includes the setText calls
        // in updateModel.
        titleField.textProperty().addListener((observable, oldValue, newValue) -> {
            fireDirty();
        });
        memoArea.textProperty().addListener((observable, oldValue, newValue) -> {
            fireDirty();
        });

    }

    public void load(LinkedHashMap<String, AttachPageModel> map) {
        // The list load runs between setEnable(false) and setEnable(true).
        setEnable(false);
        this.listNode.load(map);
        setEnable(true);
    }

    public LinkedHashMap<String, AttachPageModel> getModel() {
        return listNode.getList();
    }

    @Override
    public AttachPageModel getModification() {
        // uuidが未設定の場合はnullを返す
        if (uuid != null && uuid.length() > 0) {
            // Each call builds a new model from the current control values, taking the attachment
            // files from the AttachBox map.
            AttachPageModel model = new AttachPageModel();
            model.setUuid(uuid);
            model.setAttachName(titleField.getText());
            model.setAttachFileList(attachBox.getMap());
            model.setMemo(memoArea.getText());
            return model;
        } else {
            return null;
        }
    }

    @Override
    public void updateModel(AttachPageModel model) {
        setEnable(false);
        // A null model locks all three inputs and clears them, leaving uuid null so that
        // getModification returns null afterwards.
        if(model == null) {
            // 入力不可
            titleField.setEditable(false);
            memoArea.setEditable(false);
            attachBox.setEditable(false);

            // データをクリア
            uuid = null;
            titleField.setText("");
            attachBox.load(null);
            memoArea.setText("");
        } else {
            // 入力可
            titleField.setEditable(true);
            memoArea.setEditable(true);
            attachBox.setEditable(true);

            // The shown entry's uuid is kept so that a later getModification produces a model with
            // the same key.
            uuid = model.getUuid();
            titleField.setText(model.getAttachName());
            attachBox.load(model.getAttachFileList());
            memoArea.setText(model.getMemo());
        }
        setEnable(true);
    }

    @Override
    public AttachPageModel createModel() {
        AttachPageModel attachPageModel = new AttachPageModel();
        // A new entry gets a generated uuid and a placeholder name and leaves its other fields
        // unset. fireDirty marks its creation as an unsaved change.
        attachPageModel.setUuid(Utility.getUUID(5));
        attachPageModel.setAttachName("新しい添付");
        fireDirty();
        return attachPageModel;
    }
}
