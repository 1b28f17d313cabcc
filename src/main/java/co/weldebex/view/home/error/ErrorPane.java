/*
 * Lists the errors that ResourceManager has collected, with one ErrorCell per entry, and offers a
 * button that clears them all. The list is a copy taken when the pane is built or refreshed, so
 * errors added to ResourceManager later only appear after refresh is called. Clearing empties both
 * this copy and the list held by ResourceManager, so the errors do not come back on the next
 * refresh.
 */
package co.weldebex.view.home.error;

import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.IViewPane;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;

import utility.Utility;

public class ErrorPane extends VBox implements IViewPane {
    /**
     * Generated once per instance and returned by getUuid.
     */
    private String uuid = Utility.getUUID(20);
    private ListView<ErrorCellModel> list;
    private ObservableList<ErrorCellModel> models;

    public ErrorPane()
    {
        super();

        setPadding(new Insets(10, 10, 10, 10));
        setSpacing(10);

        HBox header = new HBox();

        header.setSpacing(3);
        Label label = new Label("発生したエラー");
        label.setFont(new Font(12));
        header.getChildren().add(label);

        getChildren().add(header);

        list = new ListView<>();
        VBox.setVgrow(list, Priority.ALWAYS);

        this.models = createModels();
        list.setItems(models);
        list.setCellFactory(param -> new ErrorCell());

        VBox.setVgrow(list, Priority.ALWAYS);

        HBox bBox = new HBox();
        bBox.setPadding(new Insets(10, 10, 10, 10));
        bBox.setSpacing(10);

        Button clear = new Button("すべてクリア");
        clear.setAlignment(Pos.CENTER);
        clear.setPrefWidth(400);
        clear.setPrefHeight(50);
        clear.setOnAction(event -> {
            models.clear();
            // The shared list is cleared as well because createModels copies from it, and the
            // cleared errors would come back on the next refresh if only the local copy were
            // emptied.
            ResourceManager.getInstance().clearErrorList();

            event.consume();
        });

        bBox.getChildren().addAll(clear);

        setAlignment(Pos.CENTER);
        getChildren().addAll(list, bBox);
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Copies each entry of the shared error list into a new observable list, so later changes to
     * one list do not reach the other.
     */
    private ObservableList<ErrorCellModel> createModels()
    {
        ObservableList<ErrorCellModel> obs = FXCollections.observableArrayList();

        for(ErrorCellModel m : ResourceManager.getInstance().getErrorList()){
            obs.add(m);
        }

        return obs;
    }

    @Override
    public void refresh() {
        models = createModels();
        list.setItems(models);
    }
}
