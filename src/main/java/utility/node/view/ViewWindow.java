/*
 * Builds a secondary JavaFX window that holds a keyword tree, a clipboard preview box and
 * add/delete buttons, and leaves storing the keywords to subclasses. createView must be called
 * first, because it creates stage, scene and treeView, which the button handlers and displayDialog
 * read later. Subclasses fill the tree through initTreeView and report whether an edit worked
 * through addKeyword and deleteKeyword; a false return shows a modal error alert. Clicking a tree
 * row copies its text to the system clipboard and shows it in the preview label.
 */
package utility.node.view;

import java.util.Optional;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Font;
import javafx.stage.Modality;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.util.Callback;

public abstract class ViewWindow  {

    /**
     * Initial scene size in pixels; hight may be lowered in createView when the screen is shorter.
     */
    private int width   = 300;
    private int hight   = 800;
    protected Scene scene;
    protected Stage stage;
    private BorderPane parent;

    // クリップボードの値が表示されるラベル
    private Label clipLabel;
    protected TreeView<String> treeView;
    protected TreeItem<String> rootItem;

    /**
     * Opens the window, owned by parScene's window, and returns the shown stage. The subclass's
     * initTreeView runs after the tree root exists but before the stage is shown.
     */
    public Stage createView (Scene parScene) {
        stage = new Stage();
        stage.initOwner(parScene.getWindow());
        stage.setTitle("Window");

        Rectangle2D primaryScreenBounds = Screen.getPrimary().getVisualBounds();
        // Places the window against the right edge of the primary screen's usable area with a 10
        // pixel margin; for example, a 1920-wide area gives x = 1920 - 300 - 10 = 1610.
        stage.setX(primaryScreenBounds.getWidth() - width - 10);
        stage.setY(10);

        parent = new BorderPane();

        // 画面が小さかったらサイズ変更
        if (hight > primaryScreenBounds.getHeight()) hight = (int)(primaryScreenBounds.getHeight() - 200);

        // With a visual height of 700, hight 800 exceeds it and becomes 500 before the scene is
        // built; the lowered value stays in the field.
        scene = new Scene(parent, width, hight);

        HBox menuBar = new HBox();
        menuBar.setSpacing(3);
        menuBar.setPadding(new Insets(3, 3, 3, 3));
        parent.setTop(menuBar);

        Button btnAdd = new Button("キーワード追加");
        menuBar.getChildren().add(btnAdd);
        // A cancelled dialog or an empty name does nothing; only a non-empty name reaches
        // addKeyword.
        btnAdd.setOnAction(e -> {
            Optional<DialogData> result = displayDialog();
            if( result.isPresent() && result.get().getName().length() > 0) {
                if( !addKeyword(result.get().getName())) {
                    Alert alert = new Alert(Alert.AlertType.ERROR);
                    // Alerts are placed 200 pixels left of the window when that x stays positive,
                    // and 300 pixels below its top.
                    if( stage.getX()-200 > 0) alert.setX(stage.getX()-200);
                    alert.setY(stage.getY()+300);
                    alert.initOwner(scene.getWindow());
                    alert.initModality(Modality.WINDOW_MODAL);
                    alert.setTitle("エラー");
                    alert.setHeaderText(null);
                    alert.setContentText("追加できませんでした。");

                    alert.showAndWait();
                }
            }
        });

        Button btnDelete = new Button("キーワード削除");
        menuBar.getChildren().add(btnDelete);
        btnDelete.setOnAction(e -> {
            // Nothing happens without a selected row; the confirmation alert blocks until it is
            // closed, and deletion runs only when OK was chosen.
            if( treeView.getSelectionModel().getSelectedItem() != null) {
                Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                if( stage.getX()-200 > 0) alert.setX(stage.getX()-200);
                alert.setY(stage.getY()+300);
                alert.initOwner(scene.getWindow());
                alert.initModality(Modality.WINDOW_MODAL);
                alert.setTitle("削除確認");
                alert.setContentText("本当に削除してよろしいですか？");

                Optional<ButtonType> res = alert.showAndWait();
                if( res.get() == ButtonType.OK) {
                    // The selection is read again after the confirmation closes, and its text is
                    // passed to deleteKeyword.
                    if( !deleteKeyword(treeView.getSelectionModel().getSelectedItem().getValue())) {
                        Alert alertError = new Alert(Alert.AlertType.ERROR);
                        if( stage.getX()-200 > 0) alertError.setX(stage.getX()-200);
                        alertError.setY(stage.getY()+300);
                        alertError.initOwner(scene.getWindow());
                        alertError.initModality(Modality.WINDOW_MODAL);
                        alertError.setTitle("エラー");
                        alertError.setHeaderText(null);
                        alertError.setContentText("削除できませんでした。");

                        alertError.showAndWait();
                    }
                }
            }
        });

        VBox workView = new VBox();
        workView.setSpacing(10);
        workView.setPadding(new Insets(10, 10, 10, 10));
        parent.setCenter(workView);

        Group clipGroup = new Group();
        workView.getChildren().add(clipGroup);

        // The preview is a fixed 280 by 100 rectangle with the header and wrapping label drawn
        // over it inside a Group, so their layout positions are absolute coordinates within the
        // rectangle.
        Rectangle clipRectangle = new Rectangle(280, 100);
        clipRectangle.setFill(Color.WHITE);
        clipRectangle.setStroke(Color.BLACK);
        clipGroup.getChildren().add(clipRectangle);

        Label clipHeader = new Label("クリップボード：");
        clipHeader.setFont(new Font(16));
        clipHeader.setLayoutX(3);
        clipHeader.setLayoutY(3);
        clipGroup.getChildren().add(clipHeader);

        clipLabel = new Label();
        clipLabel.setFont(new Font(20));
        clipLabel.setLayoutX(20);
        clipLabel.setLayoutY(25);
        clipLabel.setWrapText(true);
        clipLabel.setPrefWidth(250);
        clipGroup.getChildren().add(clipLabel);

        treeView = new TreeView<>();
        workView.getChildren().add(treeView);
        treeView.setPrefHeight(800);
        // With the root hidden, items the subclass adds under rootItem appear as top-level rows.
        treeView.setShowRoot(false);
        // Every click with a selection, even a repeat click on the same row, overwrites the system
        // clipboard; the label then shows the string read back from the clipboard.
        treeView.setOnMouseClicked((MouseEvent event) -> {
            if(treeView.getSelectionModel().getSelectedItem() != null) {
                String selectItem = treeView.getSelectionModel().getSelectedItem().getValue();
                Clipboard clipboard = Clipboard.getSystemClipboard();
                ClipboardContent content = new ClipboardContent();
                content.putString(selectItem);
                clipboard.setContent(content);

                clipLabel.setText(clipboard.getString());
            }
        });

        rootItem = new TreeItem<> ("Root Node");
        rootItem .setExpanded(true);
        treeView.setRoot(rootItem);

        initTreeView(rootItem);

        stage.setScene(scene);
        stage.show();

        return stage;
    }

    /**
     * Called once from createView to add the initial children under rootItem.
     */
    protected abstract void initTreeView(TreeItem<String> rootItem);
    /**
     * Return false to make the window show an error alert. The handler changes no tree items
     * itself, so an implementation that wants the new row shown must add it.
     */
    protected abstract boolean addKeyword(String keyword);
    /**
     * Receives the selected item's text; as with addKeyword, removing the row is left to the
     * implementation.
     */
    protected abstract boolean deleteKeyword(String keyword);

    /**
     * Shows a window-modal text input dialog and blocks until it closes. The Optional holds
     * DialogData only when the OK button closed it; cancel or closing the window gives an empty
     * Optional because the converter returns null.
     */
    private Optional<DialogData> displayDialog() {
        // Create the custom dialog.
        Dialog<DialogData> dialog = new Dialog<>();
        dialog.initOwner(scene.getWindow());
        dialog.initModality(Modality.WINDOW_MODAL);
        if( stage.getX()-200 > 0) dialog.setX(stage.getX()-200);
        dialog.setY(stage.getY()+300);
        dialog.setTitle("新規シリーズ作成");
        dialog.setHeaderText("新しいシリーズを作成します。 \nシリーズ名を入力してください。");

        dialog.setResizable(true);
        dialog.getDialogPane().setPrefSize(480, 320);
        GridPane grid = new GridPane();
        grid.setAlignment(Pos.CENTER);
        grid.setHgap(10);
        grid.setVgap(10);
        grid.setPadding(new Insets(20, 35, 20, 35));
        dialog.getDialogPane().setContent(grid);

        Label labelSeriesName = new Label("シリーズ名: ");
        TextField textFieldSeriesName = new TextField();
        // Focus is requested now and again through runLater, which can run once the dialog is
        // showing, so the field gets focus when it appears.
        Platform.runLater(() -> textFieldSeriesName.requestFocus());
        textFieldSeriesName.setPrefWidth(300);
        textFieldSeriesName.requestFocus();
        // Grid cells start at column 1, row 1, leaving row 0 and column 0 empty.
        grid.add(labelSeriesName,     1, 1);
        grid.add(textFieldSeriesName, 2, 1);

        // ボタンの設定
        ButtonType buttonTypeCancel = new ButtonType("キャンセル", ButtonBar.ButtonData.CANCEL_CLOSE);
        ButtonType buttonTypeOk     = new ButtonType("決定",      ButtonBar.ButtonData.OK_DONE);
        dialog.getDialogPane().getButtonTypes().addAll(buttonTypeCancel, buttonTypeOk);

        // Convert the result to the entered name when the OK button is clicked.
        dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
            @Override
            public DialogData call(ButtonType b) {
                // Matched by identity against the local OK type. The text is taken as entered and
                // not trimmed, so a name made only of spaces passes the caller's non-empty check.
                if (b == buttonTypeOk) {
                    return new DialogData(textFieldSeriesName.getText());
                }
                return null;
            }
        });

        return dialog.showAndWait();
    }


    /**
     * Carries the entered name out of the dialog; the name is whatever the field held, possibly
     * empty.
     */
    private class DialogData {
        private String name;
        DialogData(String name) {
            this.name = name;
        }
        public String getName() {
            return name;
        }
    }
}
