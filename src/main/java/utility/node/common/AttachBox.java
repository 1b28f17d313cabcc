/*
 * Builds an HBox with a list of attached files on the left and add and delete buttons on the
 * right. The list's backing ObservableList is the single store of AttachItemModel entries. Adding
 * passes the chosen file to the IWindow's file manager and appends a model, deleting removes both
 * the managed file and the model, and a double-click opens the stored file with the desktop's
 * default application. Add and delete both call fireDirty on the IWindow. load fills the list from
 * a map, and getList and getMap return fresh copies of its contents.
 */
package utility.node.common;

import co.weldebex.dao.common.AttachItemModel;

import java.awt.Desktop;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.util.Callback;

import utility.Utility;
import utility.node.editor.IWindow;

public class AttachBox {

    private IWindow dirtyListener;

    private HBox mainBox;

    private ListView<AttachItemModel> attachList;
    private ObservableList<AttachItemModel> attachItemModels = FXCollections.observableArrayList();
    private Button  attachAddButton;
    private ImageView addView;
    private Button  attachDeletButton;
    private ImageView deleteView;
    /**
     * Holds the item last picked by a click, not a position; the delete button acts on it, and it
     * is reset to null after an add or a delete.
     */
    private AttachItemModel currentAttachIndex;

    public AttachBox(IWindow dirtyListener){

        this.dirtyListener = dirtyListener;

        mainBox = new HBox();

        attachList = new ListView<>();
        attachList.setPrefHeight(100);
        attachList.setPrefWidth(500);
        attachList.setItems(attachItemModels);
        mainBox.getChildren().add(attachList);
        attachList.setCellFactory(new Callback<ListView<AttachItemModel>, ListCell<AttachItemModel>>() {
            @Override
            public ListCell<AttachItemModel> call(ListView<AttachItemModel> anAttachFileList) {
                return new ListCell<AttachItemModel>(){
                    @Override
                    protected void updateItem(AttachItemModel anItem, boolean isEmpty) {
                        super.updateItem(anItem, isEmpty);
                        // Empty or null rows get an empty string so a reused cell does not keep a
                        // previous item's label.
                        if(anItem == null || isEmpty) {
                            setText("");
                        }else{
                            if(anItem != null){
                                setText(anItem.getLabelName());
                            }
                        }
                    }
                };
            }
        });
        attachList.setOnMouseClicked(event -> {
            // A primary-button click counted two or more times opens the file; any other click
            // only records the current selection.
            boolean isDoubleClick = (event.getButton().equals(MouseButton.PRIMARY) && (event.getClickCount() >= 2));
            if(isDoubleClick) {
                currentAttachIndex = attachList.getSelectionModel().getSelectedItem();
                try {
                    // If nothing is selected, currentAttachIndex is null and getFileName throws,
                    // which lands in the catch below and shows the same error alert as a missing
                    // file.
                    File tempFile = dirtyListener.getFileManager().getFile(currentAttachIndex.getFileName());
                    if(tempFile.exists()){
                        Desktop desktop = Desktop.getDesktop();
                        desktop.open(tempFile);
                    }else{
                        Alert alert = new Alert(Alert.AlertType.ERROR);
                        alert.setTitle("エラー");
                        alert.setHeaderText(null);
                        alert.setContentText("ファイルが見つかりませんでした。\n削除して再度、登録してください。");
                        alert.initOwner(mainBox.getScene().getWindow());
                        alert.initModality(Modality.WINDOW_MODAL);
                        alert.showAndWait();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Alert alert = new Alert(Alert.AlertType.ERROR);
                    alert.setTitle("エラー");
                    alert.setHeaderText(null);
                    alert.setContentText("ファイルが見つかりませんでした。\n削除して再度、登録してください。");
                    alert.initOwner(mainBox.getScene().getWindow());
                    alert.initModality(Modality.WINDOW_MODAL);
                    alert.showAndWait();
                }
            }else{
                currentAttachIndex = attachList.getSelectionModel().getSelectedItem();
            }
        });

        VBox buttonBox = new VBox();
        mainBox.getChildren().add(buttonBox);
        buttonBox.setStyle("-fx-padding: 3 3 3 3; -fx-spacing: 3;");
        attachAddButton = new Button();
        Image addImage = new Image(getClass().getResource("/assets/image/common/plus.png").toString());
        addView = new ImageView(addImage);
        attachAddButton.setGraphic(addView);
        attachAddButton.setStyle("-fx-padding: 3 3 3 3;");
        buttonBox.getChildren().add(attachAddButton);
        attachAddButton.setOnAction(event -> {

            // When Utility.isProductVersion returns false for the current item count, an
            // information alert is shown and the file chooser never opens.
            if(!Utility.isProductVersion(attachItemModels.size())){
                Alert alert = new Alert(Alert.AlertType.INFORMATION);
                alert.initOwner(buttonBox.getScene().getWindow());
                alert.initModality(Modality.WINDOW_MODAL);
                alert.setTitle("確認");
                alert.setContentText("ライセンスキーが登録されていないため制限がかかっています");
                alert.showAndWait();
                return;
            }

            FileChooser fc = new FileChooser();
            File file = fc.showOpenDialog(buttonBox.getScene().getWindow());

            if(file != null) {
                // A model is created only when attachFile reports success; its id comes from
                // Utility.getUUID(5), and only the file's name, not its path, is stored.
                if(dirtyListener.getFileManager().attachFile(file)){
                    AttachItemModel attachItemModel = new AttachItemModel();
                    attachItemModel.setUuid(Utility.getUUID(5));
                    attachItemModel.setFileName(file.getName());
                    attachItemModels.add(attachItemModel);
                    dirtyListener.fireDirty();
                }
                // The selection is cleared whenever a file was chosen, even if attaching failed,
                // while a cancelled dialog leaves it unchanged.
                attachList.getSelectionModel().clearSelection();
                currentAttachIndex = null;
            }
        });
        attachDeletButton = new Button();
        Image deleteImage = new Image(getClass().getResource("/assets/image/common/delete.png").toString());
        deleteView = new ImageView(deleteImage);
        attachDeletButton.setGraphic(deleteView);
        attachDeletButton.setStyle("-fx-padding: 3 3 3 3;");
        buttonBox.getChildren().add(attachDeletButton);
        attachDeletButton.setOnAction(event -> {
            if(currentAttachIndex != null){
                String uuid = currentAttachIndex.getUuid();
                int removeIndex = -1;
                // The loop does not stop at the first match, so with duplicate ids the last
                // matching position is removed; for example, ids x, y, x and uuid x give
                // removeIndex 2.
                for(int i = 0 ; i < attachItemModels.size() ; i++){
                    if(uuid.equals(attachItemModels.get(i).getUuid())){
                        removeIndex = i;
                    }
                }
                if(removeIndex != -1){
                    dirtyListener.getFileManager().removeFile(attachItemModels.get(removeIndex).getFileName());
                    attachItemModels.remove(removeIndex);
                }
                attachList.getSelectionModel().clearSelection();
                currentAttachIndex = null;
                // fireDirty runs even when no entry matched the id, as long as something was
                // selected.
                dirtyListener.fireDirty();
            }
        });
    }

    public Node getMainNode(){
        return mainBox;
    }

    /**
     * Replaces the list contents with the map's values in iteration order; a null map leaves the
     * list empty, and no dirty notification is sent.
     */
    public void load(LinkedHashMap<String,AttachItemModel> attachItemModels){

        this.attachItemModels.clear();
        if(attachItemModels != null){
            for( Map.Entry<String,AttachItemModel> entry : attachItemModels.entrySet() ){
                this.attachItemModels.add(entry.getValue());
            }
        }
    }
    /**
     * Only the buttons are disabled, so double-clicking a row still opens its file when the box is
     * not editable.
     */
    public void setEditable( boolean isEditable){

        if(isEditable){
            attachAddButton.setDisable(false);
            attachDeletButton.setDisable(false);
        } else{
            attachAddButton.setDisable(true);
            attachDeletButton.setDisable(true);
        }
    }

    /**
     * Returns a new ArrayList holding the same model objects: adding or removing from it does not
     * change the shown list, but changes to a model do.
     */
    public ArrayList<AttachItemModel> getList(){

        ArrayList<AttachItemModel> attachItemModels = new ArrayList<AttachItemModel>();
        for(AttachItemModel model : this.attachItemModels){
            attachItemModels.add(model);
        }
        return attachItemModels;
    }

    /**
     * Keys are each model's uuid, so with duplicate ids a later model replaces the earlier value
     * while the key keeps its first position; for example, x1, y, x2 gives {x: x2, y}.
     */
    public LinkedHashMap<String,AttachItemModel> getMap(){

        LinkedHashMap<String,AttachItemModel> attachItemModels = new LinkedHashMap<String,AttachItemModel>();
        for(AttachItemModel model : this.attachItemModels){
            attachItemModels.put(model.getUuid(),model);
        }
        return attachItemModels;
    }
}
