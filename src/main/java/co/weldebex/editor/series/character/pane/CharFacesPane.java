/*
 * Edits the list of stand pictures for a character: the left side holds a ListView of
 * StandPictListModel entries with add and delete buttons, and the right side holds a name field,
 * the attached image file name, a file-chooser button and a preview pane. Every selection goes
 * through update(), which points currentModel at the chosen entry and fills the right side with
 * dirty notifications paused. Clicking the list first writes the name and file fields back into
 * currentModel. load() fills indexItems from a CharFacesModel, and getModel() rebuilds one from
 * indexItems in list order. setEditable() enables or disables add and delete and locks the right
 * side.
 */
package co.weldebex.editor.series.character.pane;

import co.weldebex.dao.series.character.CharFacesModel;
import co.weldebex.dao.series.character.StandPictListModel;
import co.weldebex.fantasia.FileManager;

import java.io.File;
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
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.util.Callback;

import utility.Utility;
import utility.node.editor.IWindow;

/**
 * 立ち絵用のPane
 */
public class CharFacesPane extends HBox{
	// 更新通知用
	private IWindow dirtyListener;

	// indexペイン
	private ListView<StandPictListModel> indexList;
	// indexペインアイテム
	private ObservableList<StandPictListModel> indexItems = FXCollections.observableArrayList();
	
	// 付加情報編集ペイン
	private Button attachAddButton;
	private Button attachDeletButton;
	
	// 入力ペイン
	private StandPictListModel currentModel;
	/**
	 * Read by update() when an entry is shown, to decide whether the name field can be typed in
	 * and the file button is enabled.
	 */
	private boolean editable = true;
	private TextField nameField;
	private TextField imageFileTextField;
	private Pane imageBasePane;
	private ImageView imageView;
	private Button imageButtn;
	
	/**
	 * コンストラクタ
	 * @param dirtyListener
	 */
	public CharFacesPane(IWindow dirtyListener) {
		this.dirtyListener = dirtyListener;
		setSpacing(10);
		leftPane();
		rightPane();
	}

	/**
	 * 左パネルを作成する
	 */
	private void leftPane() {
		// 土台用ペイン
		BorderPane pane = new BorderPane();
		this.getChildren().add(pane);
		pane.setStyle("-fx-background-color: white;");
		
		// ラベル
		Label label = new Label("立ち絵");
		label.setPadding(new Insets(5, 5, 3, 5));
		label.setFont(new Font(14));
		pane.setTop(label);

		// リスト
		indexList = new ListView<StandPictListModel>();
		indexList.setPrefHeight(1000);
		indexList.setPrefWidth(300);
		indexList.setItems(indexItems);
		pane.setCenter(indexList);

		// セルエディット
		indexList.setCellFactory(new Callback<ListView<StandPictListModel>, ListCell<StandPictListModel>>() {

			@Override
			public ListCell<StandPictListModel> call(ListView<StandPictListModel> param) {

				// リストセルを作成
				ListCell<StandPictListModel> listCell = new ListCell<StandPictListModel>() {

					@Override
					protected void updateItem(StandPictListModel model,	boolean bln) {

						super.updateItem(model, bln);
						// Cells are reused as the list scrolls or shrinks, so an empty cell must
						// clear its text rather than keep the previous entry's label.
						if(model != null && !bln) {
							if(model != null) {
								// セルに表示
								setText(model.getLabelName());
							}
						} else {
							// 空に設定（ListViewにadd以外の処理（removeなどで）で'null'が表示されないように）
							setText("");
						}
					}
				};

				return listCell;
			}
		});
		
		// リストクリック
		indexList.setOnMouseClicked(event -> {
			
			// 編集中のモデルがあれば
			if (currentModel != null) {
				
				// 情報の更新
				currentModel.setPictureName(nameField.getText());
				// The outgoing entry is saved before the new selection is read, because update()
				// below replaces the fields with the new entry's values.
				currentModel.setPictureFileName(imageFileTextField.getText());
				
				// リストも更新
				for(int i = 0; i < indexItems.size(); i++) {
					// Entries are matched by uuid. Setting the slot again fires a replace change
					// on indexItems, so the ListView reruns updateItem and shows the edited label.
					if(indexItems.get(i).getUuid().equals(currentModel.getUuid())) {
						indexItems.set(i, currentModel);
						break;
					}
				}
			}
			
			StandPictListModel model = indexList.getSelectionModel().getSelectedItem();
			// If nothing is selected, update(null) clears and locks the right side.
			if(model != null) {
				// 更新
				update(model);
			} else {
				update(null);
			}
		});
		
		// ボタン入りの右ペイン
		VBox box = new VBox();
		pane.setRight(box);
		box.setStyle("-fx-padding: 3 3 3 3; -fx-spacing: 3;");
		
		// 追加ボタン
		attachAddButton = new Button();
		Image img = new Image(this.getClass().getResource("/assets/image/common/plus.png").toString());
		attachAddButton.setGraphic(new ImageView(img));
		attachAddButton.setStyle("-fx-padding: 3 3 3 3;");
		box.getChildren().add(attachAddButton);
		
		// 追加ボタン処理
		attachAddButton.setOnMouseClicked(event -> {
			
			// 無料版制限処理
			if (!Utility.isProductVersion(indexItems.size())) {
				// The check gets the current entry count and decides whether one more may be
				// added. If not, a modal dialog is shown over this window and the handler returns,
				// so nothing is created or marked dirty.
				Alert alert = new Alert(Alert.AlertType.INFORMATION);
				alert.initOwner(this.getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				alert.setTitle("確認");
				alert.setContentText("ライセンスキーが登録されていないため制限がかかっています");
				alert.showAndWait();
				return;
			}
			
			// モデル作成
			StandPictListModel model = new StandPictListModel();
			// ユニークコードを設定
			model.setUuid(Utility.getUUID(5));
			// 立ち絵名
			model.setPictureName("新しい立ち絵");
			
			// リストに追加
			indexItems.add(model);
			
			// 選択状態にする
			indexList.getSelectionModel().select(model);
			
			// 更新通知
			dirtyListener.fireDirty();
			
			// 詳細を更新
			update(model);
		});
		
		// 削除ボタン
		attachDeletButton = new Button();
		Image img2 = new Image(this.getClass().getResource("/assets/image/common/delete.png").toString());
		attachDeletButton.setGraphic(new ImageView(img2));
		attachDeletButton.setStyle("-fx-padding: 3 3 3 3;");
		box.getChildren().add(attachDeletButton);
		
		// 削除ボタン処理
		attachDeletButton.setOnAction(event -> {
			
			// 現在選択しているリストがあれば
			StandPictListModel listModel = indexList.getSelectionModel().getSelectedItem();
			// Only the selected entry is removed, matched by equals. Clearing the selection and
			// calling update(null) afterwards leaves currentModel unset, so a later list click
			// does not write fields back into the removed entry.
			if( listModel != null) {
				// リストからModelを削除
				indexItems.remove(listModel);
				
				// 選択を解除
				indexList.getSelectionModel().clearSelection();
				
				dirtyListener.fireDirty();
				
				// 詳細を初期化
				update(null);
			}
		});
	}
	
	/**
	 * 右ペインを作成する
	 */
	private void rightPane() {

		VBox topPane = new VBox();
		topPane.setSpacing(10);
		this.getChildren().add(topPane);
		
		HBox attachPane = new HBox();
		attachPane.setAlignment(Pos.CENTER_LEFT);
		topPane.getChildren().add(attachPane);
		
		nameField = new TextField();
		// Stays read-only until update() shows an entry and editable is true.
		nameField.setEditable(false);
		attachPane.getChildren().addAll(
				new Label("立ち絵名："),
				nameField);

		// リスナー
		nameField.textProperty().addListener((observable, oldValue, newValue) -> {
			// Every text change marks the window dirty. This includes changes made by update(),
			// which pauses notification around its own setText calls.
			dirtyListener.fireDirty();	
		});
		
		HBox imageFileUI = new HBox();
		imageFileUI.setAlignment(Pos.CENTER_LEFT);
		imageFileUI.setSpacing(10);
		topPane.getChildren().add(imageFileUI);
		
		imageFileTextField = new TextField();
		imageFileTextField.setEditable(false);
		imageFileTextField.setPrefWidth(400);
		imageButtn = new Button("ファイル");
		// Disabled until an entry is selected, so a chosen file always has a model to go into.
		imageButtn.setDisable(true);
		imageFileUI.getChildren().addAll(new Label("立ち絵画像："), imageFileTextField, imageButtn);
		
		// ボタン押下
		imageButtn.setOnAction(event -> {
			// ファイル選択
			FileChooser fileChooser = new FileChooser();
			// showOpenDialog returns null when the dialog is cancelled, and then nothing changes.
			File file = fileChooser.showOpenDialog(this.getScene().getWindow());
			
			if(file != null) {
				// ファイルを添付
				FileManager fm = dirtyListener.getFileManager();
				// The model and preview change only when attachFile reports success.
				if(fm.attachFile(file)) {
					// 選択ファイル名を反映
					if(currentModel != null) {
						// 既にファイルがある場合、アタッチされたファイルが残り続けてしまうので。
						if(imageFileTextField.getText() != null && imageFileTextField.getText().length() > 0) {
							fm.removeFile(imageFileTextField.getText());
						}
						// The typed name is copied into the model first because
						// update(currentModel) below reloads nameField from the model, and an
						// unsaved name edit would otherwise be lost.
						currentModel.setPictureName(nameField.getText());
						currentModel.setPictureFileName(file.getName());
					}
					
					// 更新
					update(currentModel);
					
					// 通知
					dirtyListener.fireDirty();
				}
			}
		});
		
		imageBasePane = new Pane();
		imageBasePane.setStyle("-fx-border-color: black");
		imageBasePane.setMaxWidth(500);
		imageBasePane.setPrefWidth(550);
		imageBasePane.setMaxHeight(720);
		imageBasePane.setPrefHeight(720);
		topPane.getChildren().add(imageBasePane);
	}
	
	/**
	 * モデルからロード
	 * @param model
	 */
	public void load(CharFacesModel model) {
		
		// 一度初期化
		indexItems.clear();
		for(Map.Entry<String, StandPictListModel> entry : model.getStandPictItemList().entrySet()) {
			indexItems.add(entry.getValue());
		}
	}
	
	/**
	 * 右のエディットペインに表示する値を更新する
	 * @param model
	 */
	private void update(StandPictListModel model) {
		
		// Pauses dirty notification while fields are filled from the model, so showing an entry
		// does not count as an edit. It is resumed at the end.
		dirtyListener.noFireDirty();
		
		// The old preview is cleared first, so an entry without a file shows an empty pane.
		imageFileTextField.setText("");
		imageView = null;
		imageBasePane.getChildren().clear();
		
		if(model != null) {
			nameField.setEditable(editable);
			imageButtn.setDisable(!editable);
			
			this.currentModel = model;
			
			nameField.setText(model.getPictureName());
			
			// 表示用イメージを作成
			if(model.getPictureFileName() != null && model.getPictureFileName().length() > 0) {
				imageFileTextField.setText(model.getPictureFileName());
				Image image = dirtyListener.getFileManager().getImage(model.getPictureFileName());
				imageView = new ImageView(image);
				
				// The smaller of the two pane-to-image ratios is used for both axes, which fits
				// the whole image while keeping its aspect ratio. Example: pane 500x720 and image
				// 1000x1000 give X 0.5 and Y 0.72, so X is smaller and the image is drawn at
				// 500x500.
				double scaleRateX = imageBasePane.getWidth() / image.getWidth();
				double scaleRateY = imageBasePane.getHeight() / image.getHeight();
				
				if (scaleRateX >= scaleRateY) {
					imageView.setScaleX(scaleRateY);
					imageView.setScaleY(scaleRateY);
				} else {
					imageView.setScaleX(scaleRateX);
					imageView.setScaleY(scaleRateX);
				}
				
				// JavaFX scales a node around its own centre, so the view is shifted by half the
				// size difference to put that centre on the pane's centre. Example: image
				// 1000x1000 in pane 500x720 gives x 250 and y 140. Translating by -250 and -140
				// puts the image centre at 250,360, the pane's centre.
				double x = image.getWidth() / 2 - imageBasePane.getWidth() / 2;
				double y = image.getHeight() / 2 - imageBasePane.getHeight() / 2;
				imageView.setTranslateX(-x);
				imageView.setTranslateY(-y);

				imageBasePane.getChildren().add(imageView);
			}
		} else {
			nameField.setEditable(false);
			imageButtn.setDisable(true);
			
			this.currentModel = null;
			
			nameField.setText("");
			imageFileTextField.setText("");
			imageView = null;
			imageBasePane.getChildren().clear();
		}
		
		// Turns dirty notification back on after the fields have been filled.
		dirtyListener.setFireDirty();
	}
	
	/**
	 * 保存時などにModelを返す
	 * @return
	 */
	public CharFacesModel getModel() {
		CharFacesModel model = new CharFacesModel();
		// The container uuid is a fixed string. The per-entry uuids are the map keys below.
		model.setUuid("charFacesModel");
		model.getStandPictItemList().clear();
		
		// 編集中の立ち絵名を反映
		if (currentModel != null) {
			// Only the name is copied back here, because the file name is written into
			// currentModel as soon as a file is attached.
			currentModel.setPictureName(nameField.getText());
		}
		
		// LinkedHashMap keeps the ListView order. If two items shared a uuid, the later item would
		// replace the earlier one but keep the earlier one's position.
		LinkedHashMap<String, StandPictListModel> map = new LinkedHashMap<>();
		for(StandPictListModel item : indexItems) {
			map.put(item.getUuid(), item);
		}
		
		model.setStandPictItemList(map);
		return model;
	}
	
	/**
	 * 編集許可
	 * @param flag
	 */
	public void setEditable(boolean flag) {
		// Stored so that later update() calls unlock the right side only when editing is allowed.
		this.editable = flag;
		// Both branches lock the name field and file button. Enabling also drops currentModel and
		// clears the right side, so the user must click an entry before editing again.
		if (flag) {
			attachAddButton.setDisable(false);
			attachDeletButton.setDisable(false);

			nameField.setEditable(false);
			imageButtn.setDisable(true);
			
			currentModel = null;
			nameField.setText("");
			imageFileTextField.setText("");
			imageView = null;
			imageBasePane.getChildren().clear();
			
		} else {
			attachAddButton.setDisable(true);
			attachDeletButton.setDisable(true);

			nameField.setEditable(false);
			imageButtn.setDisable(true);
		}
	}
}
