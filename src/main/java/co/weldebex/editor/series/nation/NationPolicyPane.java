/*
 * Edits an ordered list of nation policies in a collapsible pane: a list on the left, and on the
 * right a name field and three tabbed text areas for the selected policy. load fills indexItems
 * from a LinkedHashMap and keeps that map; choosing a row copies its fields into the editors
 * through update. Clicking the list, adding a row or calling save copies the editor text back into
 * the current model. getModel then refills the same map from the list, keyed by UUID. The field
 * policyModel is the policy being edited and is shared by every handler. update mutes dirty
 * notification while it fills the editors, so only user edits reach the IWindow.
 */
package co.weldebex.editor.series.nation;

import co.weldebex.dao.series.nation.NationPolicyModel;

import java.util.LinkedHashMap;
import java.util.Map;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.stage.Modality;
import javafx.util.Callback;

import utility.Utility;
import utility.node.editor.IWindow;
import utility.node.layout.TwoColumnLayout;

public class NationPolicyPane extends TitledPane {
    /**
     * Gets fireDirty on edits, and noFireDirty/setFireDirty around the editor fills done by
     * update.
     */
    private IWindow dirtyListener;

    private VBox content;

    private ListView<NationPolicyModel> indexList;
    /**
     * Backing list of the ListView; its order is the order getModel writes back into the map.
     */
    private ObservableList<NationPolicyModel> indexItems = FXCollections.observableArrayList();
    /**
     * Policy whose fields are shown in the editors; null means no policy is shown and the editors
     * are read-only.
     */
    private NationPolicyModel policyModel;
    private TextField policyName;

    private TextArea policyTextArea;
    private TextArea meritTextArea;
    private TextArea demeritTextArea;
    private Button attachAddButton;
    private Button attachDeletButton;
    /**
     * Map passed to load; getModel clears and refills this same instance, so the caller's map is
     * changed in place.
     */
    private LinkedHashMap<String, NationPolicyModel> policyListModel;

    public NationPolicyPane(IWindow dirtyListener) {
        this.dirtyListener = dirtyListener;
        HBox graphic = new HBox();
        graphic.getStyleClass().add("titleHBox");
        setGraphic(graphic);
        Label label = new Label("施策");
        label.getStyleClass().add("titlePaneLabel");
        graphic.getChildren().addAll(label);

        content = new VBox();
        content.getStyleClass().add("content");
        TwoColumnLayout twoColumnLayout = new TwoColumnLayout();
        twoColumnLayout.setPrefHeight(1000);
        content.getChildren().add(twoColumnLayout);

        BorderPane bolderPane = new BorderPane();
        twoColumnLayout.addLeftContent(bolderPane);
        bolderPane.setStyle("-fx-background-color: white;");
        Label topLabel = new Label("施策");
        topLabel.setPadding(new Insets(5, 5, 3, 5));
        topLabel.setFont(new Font(14));
        bolderPane.setTop(topLabel);
        indexList = new ListView<>();
        indexList.setPrefHeight(1000);
        indexList.setPrefWidth(1000);
        indexList.setItems(indexItems);
        bolderPane.setCenter(indexList);
        // Cells show getLabelName and blank text for empty rows, so a reused cell does not keep
        // the label of its previous item.
        indexList.setCellFactory(new Callback<ListView<NationPolicyModel>, ListCell<NationPolicyModel>>() {
            @Override
            public ListCell<NationPolicyModel> call(ListView<NationPolicyModel> param) {
                return new ListCell<NationPolicyModel>() {
                    @Override
                    protected void updateItem(NationPolicyModel item, boolean empty) {
                        super.updateItem(item, empty);
                        if (item == null || empty) {
                            setText("");
                        } else {
                            if (item != null) {
                                setText(item.getLabelName());
                            }
                        }
                    }
                };
            }
        });
        // Runs on any click in the list, including empty space below the rows; the selection may
        // then be null, and the editors are cleared.
        indexList.setOnMouseClicked(event -> {
            // keep the edits of the current policy before switching to the selected one
            if (policyModel != null) {
                policyModel.setPolicyName(policyName.getText());
                policyModel.setProgram(policyTextArea.getText());
                policyModel.setMerit(meritTextArea.getText());
                policyModel.setDemerit(demeritTextArea.getText());
                // The row is matched by uuid and set back in place; the replace change on the
                // observable list makes the ListView redraw that row with the edited name.
                for (int i = 0; i < indexItems.size(); i++) {
                    if (indexItems.get(i).getUuid().equals(policyModel.getUuid())) {
                        indexItems.set(i, policyModel);
                        break;
                    }
                }
            }
            // Selection is read only after the previous policy has been written back, so switching
            // rows never loses typed text.
            NationPolicyModel model = indexList.getSelectionModel().getSelectedItem();
            if (model != null) {
                update(model);
            } else {
                update(null);
            }
        });
        VBox vBox = new VBox();
        bolderPane.setRight(vBox);
        vBox.setStyle("-fx-padding: 3 3 3 3; -fx-spacing: 3;");
        attachAddButton = new Button();
        Image plusImage = new Image(this.getClass().getResource("/assets/image/common/plus.png").toString());
        attachAddButton.setGraphic(new ImageView(plusImage));
        attachAddButton.setStyle("-fx-padding: 3 3 3 3;");
        vBox.getChildren().add(attachAddButton);
        attachAddButton.setOnMouseClicked(event -> {
            Alert alert;
            // without a registered license the number of items is limited
            if(!Utility.isProductVersion(indexItems.size())){
                alert = new Alert(Alert.AlertType.INFORMATION);
                alert.initOwner(getScene().getWindow());
                alert.initModality(Modality.WINDOW_MODAL);
                alert.setTitle("確認");
                alert.setContentText("ライセンスキーが登録されていないため制限がかかっています");
                alert.showAndWait();
                return;
            }
            // Pending edits to the current policy are stored first, because update below replaces
            // policyModel without saving it.
            save();
            NationPolicyModel model = new NationPolicyModel();
            // The uuid is the key getModel uses in the map, so two policies with the same uuid
            // would collapse into one entry.
            model.setUuid(Utility.getUUID(5));
            model.setPolicyName("施策");
            indexItems.add(model);
            // The new row is selected and shown at once; dirty is fired explicitly because update
            // mutes notifications while it fills the editors.
            indexList.getSelectionModel().select(model);
            update(model);
            dirtyListener.fireDirty();
        });
        attachDeletButton = new Button();
        Image deletImage = new Image(this.getClass().getResource("/assets/image/common/delete.png").toString());
        attachDeletButton.setGraphic(new ImageView(deletImage));
        attachDeletButton.setStyle("-fx-padding: 3 3 3 3;");
        vBox.getChildren().add(attachDeletButton);
        // Removes only the selected policy; update(null) then drops policyModel without saving, so
        // unsaved text for the deleted policy is discarded.
        attachDeletButton.setOnAction(event -> {
            NationPolicyModel model = indexList.getSelectionModel().getSelectedItem();
            if (model != null) {
                indexItems.remove(model);
                indexList.getSelectionModel().clearSelection();
                update(null);
                dirtyListener.fireDirty();
            }
        });

        HBox policyNameBox = new HBox();
        policyNameBox.setAlignment(Pos.CENTER_LEFT);
        policyNameBox.setSpacing(3);
        Label policyNameLabel = new Label("施策名：");
        policyNameLabel.setWrapText(true);
        policyName = new TextField();
        HBox.setHgrow(policyName, Priority.ALWAYS);
        // Every text change marks the window dirty; changes made by update are muted by its
        // noFireDirty call.
        policyName.textProperty().addListener((observable, oldValue, newValue) -> dirtyListener.fireDirty());
        policyNameBox.getChildren().addAll(policyNameLabel, policyName);
        twoColumnLayout.addRightContent(policyNameBox);

        TabPane tabPane = new TabPane();
        twoColumnLayout.addRightContent(tabPane);
        Tab kenkyu = new Tab("施策内容");
        tabPane.getTabs().add(kenkyu);
        kenkyu.setId("施策内容");
        kenkyu.setClosable(false);
        policyTextArea = new TextArea();
        policyTextArea.setWrapText(true);
        policyTextArea.textProperty().addListener((observable, oldValue, newValue) -> dirtyListener.fireDirty());
        kenkyu.setContent(policyTextArea);
        Tab merit = new Tab("メリット");
        tabPane.getTabs().add(merit);
        merit.setId("メリット");
        merit.setClosable(false);
        meritTextArea = new TextArea();
        meritTextArea.setWrapText(true);
        meritTextArea.textProperty().addListener((observable, oldValue, newValue) -> dirtyListener.fireDirty());
        merit.setContent(meritTextArea);
        Tab demerit = new Tab("デメリット");
        tabPane.getTabs().add(demerit);
        demerit.setId("デメリット");
        demerit.setClosable(false);
        demeritTextArea = new TextArea();
        demeritTextArea.setWrapText(true);
        demeritTextArea.textProperty().addListener((observable, oldValue, newValue) -> dirtyListener.fireDirty());
        demerit.setContent(demeritTextArea);

        // Editors start read-only until a policy is selected through update.
        policyName.setEditable(false);
        policyTextArea.setEditable(false);
        meritTextArea.setEditable(false);
        demeritTextArea.setEditable(false);

        setContent(content);
    }

    /**
     * The map reference is kept for getModel. update(null) runs first so a policyModel from
     * earlier data is not written into the new list by a later save. Rows follow the map's
     * insertion order; a null map leaves the list empty.
     */
    public void load(LinkedHashMap<String, NationPolicyModel> itemList) {
        this.policyListModel = itemList;
        indexItems.clear();
        update(null);
        if (itemList == null) {
            indexItems.clear();
            indexList.setItems(indexItems);
        } else {
            for (Map.Entry<String, NationPolicyModel> entry : itemList.entrySet()) {
                indexItems.add(entry.getValue());
            }
            indexList.setItems(indexItems);
        }
    }

    /**
     * Fills the editors between noFireDirty and setFireDirty, so these setText calls do not mark
     * the window dirty. A null model clears the four editors and makes them read-only.
     */
    private void update(NationPolicyModel model) {
        dirtyListener.noFireDirty();
        policyModel = model;
        if (policyModel != null) {
            policyName.setEditable(true);
            policyTextArea.setEditable(true);
            meritTextArea.setEditable(true);
            demeritTextArea.setEditable(true);
            policyName.setText(policyModel.getPolicyName());
            policyTextArea.setText(policyModel.getProgram());
            meritTextArea.setText(policyModel.getMerit());
            demeritTextArea.setText(policyModel.getDemerit());
        } else {
            policyName.setEditable(false);
            policyTextArea.setEditable(false);
            meritTextArea.setEditable(false);
            demeritTextArea.setEditable(false);
            policyName.setText("");
            policyTextArea.setText("");
            meritTextArea.setText("");
            demeritTextArea.setText("");
        }
        dirtyListener.setFireDirty();
    }

    /**
     * Stores the current editor text first, then rebuilds the map from the list in list order. For
     * example, rows A (uuid x) and B (uuid y) give {x=A, y=B}; if two rows shared a uuid, the
     * later one would replace the earlier one.
     */
    public LinkedHashMap<String, NationPolicyModel> getModel() {
        save();
        policyListModel.clear();
        for (NationPolicyModel model : indexItems) {
            policyListModel.put(model.getUuid(), model);
        }
        return policyListModel;
    }

    /**
     * Copies the editor text into policyModel and sets it back into the list at the row with the
     * same uuid; it does nothing when no policy is selected.
     */
    public void save() {
        if (policyModel != null) {
            policyModel.setPolicyName(policyName.getText());
            policyModel.setProgram(policyTextArea.getText());
            policyModel.setMerit(meritTextArea.getText());
            policyModel.setDemerit(demeritTextArea.getText());
            for (int i = 0; i < indexItems.size(); i++) {
                if (indexItems.get(i).getUuid().equals(policyModel.getUuid())) {
                    indexItems.set(i, policyModel);
                    break;
                }
            }
        }
    }

    /**
     * Toggles the four editors and both buttons together. It does not check whether a policy is
     * selected; the next update sets editor editability again from the selection.
     */
    public void setEditable(boolean bool) {
        policyName.setEditable(bool);
        policyTextArea.setEditable(bool);
        meritTextArea.setEditable(bool);
        demeritTextArea.setEditable(bool);
        if (bool) {
            attachAddButton.setDisable(false);
            attachDeletButton.setDisable(false);
        } else {
            attachAddButton.setDisable(true);
            attachDeletButton.setDisable(true);
        }
    }
}
