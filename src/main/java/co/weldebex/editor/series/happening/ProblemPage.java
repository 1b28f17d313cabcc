/*
 * Edits the list of "what if" problem entries held by a HappeningModel. A ListNode on the left
 * shows the entries, and a form on the right shows the chosen entry's title, premise, expected
 * outcome and twist. The ListNode is built with this page as its observer, so it works through
 * updateModel, getModification and createModel. load gives the happening's list to the ListNode,
 * and save copies the ListNode's list back into the model. The uuid field ties the form to the
 * entry on show. It is null while no entry is loaded, and all four fields stay read-only until an
 * entry arrives.
 */
package co.weldebex.editor.series.happening;

import co.weldebex.dao.series.happening.HappeningModel;
import co.weldebex.dao.series.happening.ProblemModel;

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
import utility.node.common.CustomTitlePane;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;
import utility.node.layout.TwoColumnLayout;
import utility.node.listNode.IListNodeObserver;
import utility.node.listNode.ListNode;

public class ProblemPage extends EditorPage implements IListNodeObserver<ProblemModel> {

    /**
     * Set by load and written by save, so save needs load to have run first.
     */
    private HappeningModel happeningModel;
    private ListNode<ProblemModel> listNode;

    /**
     * Identifier of the entry now in the form. When it is null or empty, getModification returns
     * null instead of building a model.
     */
    private String uuid;

    private TextField titleField;
    private TextArea matter1Area;
    private TextArea problemArea;
    private TextArea solutionArea;

    public ProblemPage(IWindow window) {
        super(window);
    }

    @Override
    public Node initial() {
        TwoColumnLayout twoColumnLayout = new TwoColumnLayout(0.2, 0.8);
        twoColumnLayout.setPadding(new Insets(10, 15, 10, 15));

        // Passing this page as the observer makes the ListNode call back into updateModel,
        // getModification and createModel.
        listNode = new ListNode<>(this);
        listNode.init();
        listNode.setLabel("もしも（What If）リスト");
        twoColumnLayout.addLeftContent(listNode);

        HBox topBox = new HBox();
        topBox.setPadding(new Insets(10, 5, 5, 10));
        topBox.setAlignment(Pos.CENTER_LEFT);
        twoColumnLayout.addRightContent(topBox);

        titleField = new TextField();
        HBox.setHgrow(titleField, Priority.ALWAYS);
        topBox.getChildren().addAll(new Label("もしも名："), titleField);
        // Tab is caught so focus moves to the next field in the order title, premise, expected,
        // twist, then back to title. runLater delays the focus request until the key event is
        // handled, and consume stops the default Tab handling, which in a TextArea would insert a
        // tab character.
        titleField.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> matter1Area.requestFocus());
                event.consume();
            }
        });

        CustomTitlePane mainPane = new CustomTitlePane("What If と 展開");
        twoColumnLayout.addRightContent(mainPane);

        mainPane.setDescription("もしも〇〇だったら、に対して、どんな展開が考えられますか？");

        HBox matterBox = new HBox();
        mainPane.addContent(matterBox);
        matter1Area = new TextArea();
        HBox.setHgrow(matter1Area, Priority.ALWAYS);
        matter1Area.setPrefHeight(150);
        Label label1 = new Label("もしも：");
        matterBox.getChildren().addAll(label1, matter1Area);
        matter1Area.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> problemArea.requestFocus());
                event.consume();
            }
        });

        VBox problemBox = new VBox();
        mainPane.addContent(problemBox);
        problemArea = new TextArea();
        HBox.setHgrow(problemArea, Priority.ALWAYS);
        problemArea.setPrefHeight(300);
        Label label2 = new Label("予測される展開（平均的な顧客が予測しそうなこと）");
        problemBox.getChildren().addAll(label2, problemArea);
        problemArea.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> solutionArea.requestFocus());
                event.consume();
            }
        });

        VBox solutionBox = new VBox();
        mainPane.addContent(solutionBox);
        solutionArea = new TextArea();
        HBox.setHgrow(solutionArea, Priority.ALWAYS);
        solutionArea.setPrefHeight(300);
        Label label3 = new Label("予想外の展開（予測される展開に対して、ひねり or 反転）");
        solutionBox.getChildren().addAll(label3, solutionArea);
        solutionArea.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> titleField.requestFocus());
                event.consume();
            }
        });

        // The fields start read-only and become editable only when updateModel gets a non-null
        // entry.
        titleField.setEditable(false);
        matter1Area.setEditable(false);
        problemArea.setEditable(false);
        solutionArea.setEditable(false);

        return twoColumnLayout;
    }

    @Override
    public void setDirtyListener() {
        // Every text change marks the page dirty. updateModel wraps its own setText calls between
        // noFireDirty and setFireDirty, so switching entries is kept apart from user edits.
        titleField.textProperty().addListener((observable, oldValue, newValue) -> {
            fireDirty();
        });
        matter1Area.textProperty().addListener((observable, oldValue, newValue) -> {
            fireDirty();
        });
        problemArea.textProperty().addListener((observable, oldValue, newValue) -> {
            fireDirty();
        });
        solutionArea.textProperty().addListener((observable, oldValue, newValue) -> {
            fireDirty();
        });
    }

    public void load(HappeningModel happeningModel) {
        // The ListNode load runs between setEnable(false) and setEnable(true).
        setEnable(false);
        this.happeningModel = happeningModel;
        listNode.load(happeningModel.getProblemModelItemList());
        setEnable(true);
    }

    /**
     * Empties the happening's current problem list, then sets the ListNode's list in its place.
     */
    public void save() {
        happeningModel.getProblemModelItemList().clear();
        happeningModel.setProblemModelItemList(
                listNode.getList()
        );
    }

    @Override
    public ProblemModel getModification() {
        ProblemModel problemModel = null;
        // With no entry loaded, uuid is null and the method returns null. With uuid "abc12", it
        // returns a new ProblemModel carrying "abc12" and the four field texts.
        if (uuid != null && uuid.length() > 0) {
            problemModel = new ProblemModel();
            problemModel.setUuid(uuid);
            problemModel.setProblemName(titleField.getText());
            problemModel.setMatter1(matter1Area.getText());
            problemModel.setProblemArea(problemArea.getText());
            problemModel.setSolutionArea(solutionArea.getText());
        }
        return problemModel;
    }

    @Override
    public void updateModel(ProblemModel model) {

        noFireDirty();

        // A null model clears and locks the form and drops uuid, so later getModification calls
        // return null.
        if (model == null) {
            titleField.setEditable(false);
            matter1Area.setEditable(false);
            problemArea.setEditable(false);
            solutionArea.setEditable(false);
            uuid = null;
            titleField.setText("");
            matter1Area.setText("");
            problemArea.setText("");
            solutionArea.setText("");
        } else {
            titleField.setEditable(true);
            matter1Area.setEditable(true);
            problemArea.setEditable(true);
            solutionArea.setEditable(true);
            // Keeping the entry's uuid lets getModification build a model that carries the same
            // identifier.
            uuid = model.getUuid();
            titleField.setText(model.getProblemName());
            matter1Area.setText(model.getMatter1());
            problemArea.setText(model.getProblemArea());
            solutionArea.setText(model.getSolutionArea());
        }

        setFireDirty();
    }

    @Override
    public ProblemModel createModel() {
        ProblemModel problemModel = new ProblemModel();
        // A new entry gets a fresh five-length id from Utility.getUUID and a default name, and its
        // other fields are left unset. fireDirty marks the page changed because adding an entry is
        // an edit.
        problemModel.setUuid(Utility.getUUID(5));
        problemModel.setProblemName("新しいもしも");
        fireDirty();
        return problemModel;
    }
}
