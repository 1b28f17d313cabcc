/*
 * Shows the series stored as entries of the workspace directory in a list, and lets the user open,
 * add or delete them. The list is built by createModels, which loads each directory entry through
 * SeriesDAO, and refresh rebuilds it the same way. A double click replaces the main center content
 * with the title list of the chosen series. The add button asks for a name in a modal dialog
 * (displayDialog) and then creates the series on disk (createSeries). The delete button removes
 * the list entry and then deletes the series folder.
 */
package co.weldebex.view.home;

import co.weldebex.constant.ResourceType;
import co.weldebex.dao.series.SeriesDAO;
import co.weldebex.dao.series.SeriesModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.CreatePaneArg;
import co.weldebex.view.CreatePaneManage;
import co.weldebex.view.IViewPane;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Optional;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.stage.Modality;
import javafx.util.Callback;

import utility.DeleteFileVisitor;
import utility.Utility;

public class SeriesPane extends VBox implements IViewPane
{
    /**
     * Generated once per instance and returned by getUuid.
     */
    private String uuid = utility.Utility.getUUID(20);
    private ListView<SeriesCellModel> list;
    /**
     * Both button handlers read this field when they run, not when they are created, so after
     * refresh replaces it they work on the new list.
     */
    private ObservableList<SeriesCellModel> models;

    public SeriesPane()
    {
        super();

        //-- PADDING & SPACING
        setPadding(new Insets(10, 10, 10, 10));
        setSpacing(10);

        HBox header = new HBox();

        header.setSpacing(3);
        Label label = new Label("シリーズ");
        label.setFont(new Font(12));
        label.setTextFill(Color.RED);
        header.getChildren().add(label);

        getChildren().add(header);

        list = new ListView<>();
        VBox.setVgrow(list, Priority.ALWAYS);

        this.models = createModels();
        list.setItems(models);
        // Each cell gets this pane as a constructor argument.
        list.setCellFactory(param -> new SeriesCell(this));

        VBox.setVgrow(list, Priority.ALWAYS);

        list.setOnMouseClicked(event -> {
            // Double Click
            boolean doubleClick = event.getButton().equals(MouseButton.PRIMARY) && event.getClickCount() >= 2;

            if(doubleClick)
            {
                SeriesCellModel selectedItem = list.getSelectionModel().getSelectedItem();
                if(selectedItem != null)
                {
                    // The pane is built for ResourceType.TITLE_LIST, with the selected series name
                    // as its argument.
                    Node titleListPane = CreatePaneManage.createPane(new CreatePaneArg(ResourceType.TITLE_LIST, selectedItem.seriesNameProperty().get()));
                    ResourceManager.getInstance().changeCenterContent(titleListPane);
                }
            }
            // The event is consumed on every click, whether or not it was a double click.
            event.consume();
        });

        HBox bBox = new HBox();
        bBox.setPadding(new Insets(10, 10, 10, 10));
        bBox.setSpacing(10);

        Button add = new Button("シリーズ\n 追加");
        add.setAlignment(Pos.CENTER);
        add.setPrefWidth(200);
        add.setPrefHeight(50);
        add.setOnAction(event -> {
            // When Utility.isProductVersion rejects the current number of series, an information
            // alert about the missing license key is shown and no dialog is opened.
            if(!Utility.isProductVersion(models.size())){
                // ライセンスキーが登録されていないため制限
                Alert confirm = new Alert(Alert.AlertType.INFORMATION);
                confirm.initOwner(this.getScene().getWindow());
                confirm.initModality(Modality.WINDOW_MODAL);
                confirm.setTitle("確認");
                confirm.setContentText("ライセンスキーが登録されていないため制限がかかっています");
                confirm.showAndWait();
                return;
            }

            Optional<SeriesPane.DialogData> input = displayDialog();
            // A cancelled dialog gives an empty Optional, because the result converter returns
            // null, and a blank name is ignored, so neither creates anything.
            if(input.isPresent() && input.get().getName().length()>0)
            {
                SeriesCellModel s = createSeries(input.get());
                // createSeries returns null when the name already exists or creation failed, after
                // it has shown its own alert, so only a successful series is added.
                if(s != null)
                {
                    models.add(s);
                }
            }

            event.consume();
        });

        Button del = new Button("シリーズ\n 削除");
        del.setAlignment(Pos.CENTER);
        del.setPrefWidth(200);
        del.setPrefHeight(50);
        del.setOnAction(event -> {
            // Without a selection the button does nothing and no confirmation is asked for.
            if(list.getSelectionModel().isEmpty())
                return;

            Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
            alert.initOwner(this.getScene().getWindow());
            alert.initModality(Modality.WINDOW_MODAL);
            alert.setTitle("削除確認");
            alert.setContentText("本当に削除してよろしいですか？");
            Optional<ButtonType> opt = alert.showAndWait();
            if(opt.get() == ButtonType.OK)
            {
                SeriesCellModel selectedItem = list.getSelectionModel().getSelectedItem();
                // The entry leaves the list before its folder is deleted, so it stays out of the
                // list even when the deletion below fails.
                models.remove(selectedItem);

                // The folder to delete is the workspace directory joined with the series name, the
                // same path createSeries checks and creates.
                Path path = Utility.getPath(ResourceManager.getInstance().getWorkspaceDir(), selectedItem.seriesNameProperty().get());
                try
                {
                    // DeleteFileVisitor is run over the whole tree under the series folder.
                    Files.walkFileTree(path, new DeleteFileVisitor());
                }
                catch (Exception e)
                {
                    Alert errAlert = new Alert(Alert.AlertType.ERROR);
                    errAlert.initOwner(this.getScene().getWindow());
                    errAlert.initModality(Modality.WINDOW_MODAL);
                    errAlert.setTitle("エラー");
                    errAlert.setHeaderText(null);
                    errAlert.setContentText(path.toString() + " が削除できませんでした。");
                    errAlert.showAndWait();
                }

                // The selection is cleared so the next press of delete needs a new choice.
                list.getSelectionModel().clearSelection();
            }

            event.consume();
        });

        bBox.getChildren().addAll(add, del);

        setAlignment(Pos.CENTER);
        getChildren().addAll(list, bBox);
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Builds a new list from the entries of the workspace directory each time it is called, so the
     * same result comes from the constructor and from refresh.
     */
    private ObservableList<SeriesCellModel> createModels()
    {
        ObservableList<SeriesCellModel> obs = FXCollections.observableArrayList();
        final File workspaceDir = new File(ResourceManager.getInstance().getWorkspaceDir());
        String[] list = workspaceDir.list();

        for(int i = 0; i < list.length; i++){
            // The entry named customKWD is skipped and never shown as a series.
            if(list[i].equals("customKWD"))
                continue;
            try
            {
                // Any entry whose SeriesDAO load throws is printed and left out, so one unreadable
                // entry does not stop the rest from loading.
                SeriesModel m = new SeriesDAO(list[i]).loadData();
                SeriesCellModel sm = new SeriesCellModel(m.getSeriesName(), m.getUpdateTime(), m.getComment());
                obs.add(sm);

            }catch (Exception ee){
                ee.printStackTrace();
            }
        }
        return obs;
    }

    @Override
    public void refresh() {
        // The new list replaces the old one in the view, and the button handlers pick it up
        // through the field.
        models = createModels();
        list.setItems(models);
    }

    /**
     * Creates a new series on disk and returns the row model for it, or null after showing an
     * error alert.
     */
    private SeriesCellModel createSeries(DialogData dialogData)
    {
        String name = dialogData.getName();
        LocalDateTime t = LocalDateTime.now();
        // The time is formatted as year/month/day hours:minutes to minutes only, and the same
        // string goes into the row model and into CreateSeries.
        String updateTime = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm").format(t);

        SeriesCellModel model = new SeriesCellModel(name, updateTime, "新しいシリーズ");

        // An existing path with this name, file or folder, is refused before anything is written,
        // so an existing series is never overwritten.
        if(Files.exists(Utility.getPath(ResourceManager.getInstance().getWorkspaceDir(), name)))
        {
            // すでに同じシリーズ名が存在する場合
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.initOwner(this.getScene().getWindow());
            alert.initModality(Modality.WINDOW_MODAL);
            alert.setTitle("エラー");
            alert.setHeaderText(null);
            alert.setContentText(name + " が重複しているため作成できませんでした。");
            alert.showAndWait();
            return null;
        }

        try
        {
            new CreateSeries().createSeries(name, updateTime);
        }catch (Exception e){
            try
            {
                e.printStackTrace();

                // A failed creation may leave a partly written folder, so the whole tree under the
                // name is deleted before the alert asks the user to check the directory and its
                // access rights.
                Files.walkFileTree(Utility.getPath(ResourceManager.getInstance().getWorkspaceDir(), name), new DeleteFileVisitor());

                Alert alert = new Alert(Alert.AlertType.ERROR);
                alert.initOwner(this.getScene().getWindow());
                alert.initModality(Modality.WINDOW_MODAL);
                alert.setTitle("エラー");
                alert.setHeaderText(null);
                alert.setContentText(name + " が作成できませんでした。\nディレクトリが無いかアクセス権が無いか確認してください。");
                alert.showAndWait();
            }catch (Exception ee){
                Alert alert = new Alert(Alert.AlertType.ERROR);
                alert.setTitle("エラー");
                alert.initOwner(this.getScene().getWindow());
                alert.initModality(Modality.WINDOW_MODAL);
                alert.setHeaderText(null);
                alert.setContentText(name + "の作成に失敗しました。\n手動で削除してください。");
                alert.showAndWait();
            }
            return null;
        }

        return model;
    }

    /**
     * Shows a modal dialog for the series name and returns an Optional that holds the entered text
     * only when the OK button closed it.
     */
    private Optional<DialogData> displayDialog() {
        // Create the custom dialog.
        Dialog<DialogData> dialog = new Dialog<>();
        dialog.initOwner(this.getScene().getWindow());
        dialog.initModality(Modality.WINDOW_MODAL);
        // The dialog is placed at an offset of 200 and 300 from the position ResourceManager
        // reports.
        dialog.setX(ResourceManager.getInstance().getX() + 200);
        dialog.setY(ResourceManager.getInstance().getY() + 300);
        dialog.setTitle("新規シリーズ作成");
        dialog.setHeaderText("新しいシリーズを作成します。 " + "\nシリーズ名を入力してください。");
        dialog.setResizable(true);
        dialog.getDialogPane().setPrefSize(480, 320);

        GridPane grid = new GridPane();
        grid.setAlignment(Pos.CENTER);
        grid.setHgap(10);
        grid.setVgap(10);
        grid.setPadding(new Insets(20, 35, 20, 35));

        dialog.getDialogPane().setContent(grid);

        Label label1 = new Label("シリーズ名: ");
        final TextField nameField = new TextField();
        // The focus request is also queued with runLater so that it runs after the dialog is
        // shown, because the direct call below comes before the field is displayed.
        Platform.runLater(() -> {
            nameField.requestFocus();
        });

        nameField.setPrefWidth(300);
        nameField.requestFocus();

        grid.add(label1, 1, 1);
        grid.add(nameField, 2, 1);

        // Set the button types.
        ButtonType cancelButtonType = new ButtonType("キャンセル", ButtonBar.ButtonData.CANCEL_CLOSE);
        ButtonType buttonTypeOk = new ButtonType("決定", ButtonBar.ButtonData.OK_DONE);
        dialog.getDialogPane().getButtonTypes().addAll(cancelButtonType, buttonTypeOk);

        // Return the entered series name when the OK button is clicked.
        dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
            @Override
            public DialogData call(ButtonType dialogButton) {
                // Only the OK button type yields data, and cancelling or closing the window yields
                // null.
                if (dialogButton == buttonTypeOk) {
                    return new DialogData(nameField.getText());
                }
                return null;
            }
        });

        return dialog.showAndWait();
    }

    /**
     * Holds the name typed in the dialog, kept as entered and without trimming.
     */
    private class DialogData
    {
        private String name;

        DialogData(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
