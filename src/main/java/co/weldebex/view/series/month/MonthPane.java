/*
 * Builds the JavaFX pane for one series, which lists its month entries in a filterable tree and
 * lets the user add folders, add month files and delete entries. The constructor lays out a series
 * accordion, a breadcrumb, a search field, the tree and the action buttons. The tree structure is
 * loaded from and saved back through MonthTreeDAO. Each month's contents are written through
 * MonthDAO to a ".month" file under the series path's "month" folder. modelRoot is shared state:
 * additions and deletions edit it in place and then save the whole tree, while refresh replaces it
 * with a fresh load.
 */
package co.weldebex.view.series.month;

import co.weldebex.constant.FileType;
import co.weldebex.constant.ResourceType;
import co.weldebex.dao.series.month.MonthDAO;
import co.weldebex.dao.series.month.MonthModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.CreatePaneArg;
import co.weldebex.view.CreatePaneManage;
import co.weldebex.view.IViewPane;
import co.weldebex.view.SeriesButtonPane;
import co.weldebex.view.series.month.dao.MonthTreeDAO;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Accordion;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar.ButtonData;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.stage.Modality;
import javafx.util.Callback;

import utility.Utility;
import utility.node.editor.EditorArgs;
import utility.node.tree.FilterableTreeItem;
import utility.node.tree.SearchText;
import utility.node.tree.TreeItemPredicate;
import utility.tooltip.TooltipBehavior;

public class MonthPane extends AnchorPane  implements IViewPane {
	
	/**	シリーズ名 */
	private String seriesName;

	/** 	シリーズパス */
	private Path scenarioPath;
	
	/**	検索ボックス */
	private TextField filterField;
	
	/** ツリービュー */
	private TreeView<MonthCellModel> treeView;
	
	/** ツリーアイテムルート */
	private FilterableTreeItem<MonthCellModel> modelRoot;
	
	/** 	月ツリーダオ */
	private MonthTreeDAO treeDao;

	/** セルモデルキャッシュ */
	private Map<String, MonthCellModel> cache = new HashMap<String, MonthCellModel>();
	
	/**
	 * 
	 * @param seriesName
	 */
	public MonthPane(String seriesName) {

		// seriesName has to be stored before any create* call, because every builder below reads
		// it.
		this.seriesName = seriesName;
		
		// The outer row is anchored 10px from every edge so it fills the pane; the accordion sits
		// on the left and the vertical column takes the rest.
		HBox hbox = new HBox();
		hbox.setSpacing(10);
		AnchorPane.setTopAnchor(hbox, 10d);
		AnchorPane.setLeftAnchor(hbox, 10d);
		AnchorPane.setRightAnchor(hbox, 10d);
		AnchorPane.setBottomAnchor(hbox, 10d);
		this.getChildren().add(hbox);
		{
			hbox.getChildren().add(createCategoryButton());
			
			VBox vbox = new VBox();
			vbox.setSpacing(10);
			hbox.getChildren().add(vbox);
			// ALWAYS lets the column absorb all leftover width, so the accordion keeps only its
			// preferred width.
			HBox.setHgrow(vbox, Priority.ALWAYS);
			{
				vbox.getChildren().add(createPankuzu());
				// The filter has to be built before the tree, because createTreeView binds the
				// root's predicate to filterField.textProperty(); with the order swapped that call
				// would throw a NullPointerException.
				vbox.getChildren().add(createFileter());
				vbox.getChildren().add(createTreeView());
				vbox.getChildren().add(createActionButton());
			}
		}
	}

	private Node createCategoryButton() {

		Accordion accordion = new Accordion(); 

		// Only one pane is added and it is expanded straight away, so the series buttons are
		// visible without a click.
		SeriesButtonPane seriesButtonPane = new SeriesButtonPane(seriesName);
		accordion.getPanes().add(seriesButtonPane);
		accordion.setExpandedPane(seriesButtonPane);
		
		return accordion;
	}
	
	/**
	 * パンくずリスト.
	 * @return
	 */	
	private Node createPankuzu() {
		
		HBox hbox = new HBox();
		hbox.setPadding(new Insets(-5,0,-5,0));
		hbox.setAlignment(Pos.CENTER_LEFT);
		hbox.setSpacing(3);
		{
			Hyperlink home = new Hyperlink(seriesName);
			// Names longer than 17 characters get 4px less right padding on the link, which pulls
			// the ">" separator a little closer.
			if ( seriesName.length() > 17 ) {
				home.setPadding(new Insets(0,-4,0,0));
			}
			home.setFont(new Font(10));
			home.setMaxWidth(150);
			// Clicking the series name builds a TITLE_LIST pane for the same series and swaps it
			// into the application's center area, which leaves this month view.
			home.setOnMouseClicked(event -> {

				CreatePaneArg arg = new CreatePaneArg(ResourceType.TITLE_LIST, seriesName);
				Node node = CreatePaneManage.createPane(arg);
				
				ResourceManager.getInstance().changeCenterContent(node);
			});
			hbox.getChildren().add(home);
			Label label = new Label(">");
			label.setFont(new Font(10));
			hbox.getChildren().add(label);
			Label currentLabel = new Label("月");
			currentLabel.setFont(new Font(12));
			currentLabel.setTextFill(Color.RED);
			hbox.getChildren().add(currentLabel);
		}
		
		return hbox;
	}
	
	/**
	 * フィルター
	 * @return
	 */
	private Node createFileter() {

		HBox hbox = new HBox();
		hbox.setAlignment(Pos.CENTER);
		
		Label label = new Label("検索：");
		hbox.getChildren().add(label);
		
		// filterField is kept as a field because setSearchText writes it, and
		// searchTreeItemPredicate and noticeSearch read its current text every time the filter is
		// evaluated.
		filterField = new TextField();
		HBox.setHgrow(filterField, Priority.ALWAYS);
		hbox.getChildren().add(filterField);
		
		return hbox;
	}
	
	/**
	 * 検索文字セット.
	 * カテゴリーを選択された場合Action
	 * @param text
	 */
	public void setSearchText(String text) {
		// Setting the text fires the binding on textProperty, so the tree is filtered again at
		// once, just as if the user had typed the text.
		filterField.setText(text);
	}
	
	/**
	 * ツリーView作成.
	 * @return
	 */
	private Node createTreeView() {
		
		treeView = new TreeView<MonthCellModel>();
		// The root only groups the top-level entries and has no row of its own.
		treeView.setShowRoot(false);
		VBox.setVgrow(treeView, Priority.ALWAYS);
		{
			// ツリーの親アイテム作成
			try {
				treeDao = new MonthTreeDAO(seriesName);
				modelRoot = treeDao.loadData();
				
			} catch ( Exception e ) {
				e.printStackTrace();
				// If loading throws, the tree starts empty under a root holding null, so the
				// binding and the cell factory below still get a non-null root.
				modelRoot = new FilterableTreeItem<>(null);
			}
			
			// 検索機能設定
			modelRoot.predicateProperty().bind(Bindings.createObjectBinding(
					this::searchTreeItemPredicate, filterField.textProperty()));
				
			// ルートツリーの展開
			modelRoot.setExpanded(true);			

			// Each MonthCell receives this pane, the view, the shared cache map and the series
			// name, so every cell shares one cache.
			treeView.setRoot(modelRoot);
			treeView.setCellFactory((TreeView<MonthCellModel> view) 
							-> new MonthCell(this, view, cache, seriesName) 
			);
			treeView.setOnMouseClicked(event ->{
				
				// A primary-button click counted as two or more opens the month editor, by class
				// name, for the selected item's file. Folders do nothing on a double click, and
				// the event is consumed in every case.
				boolean doubleClick = event.getButton().equals(MouseButton.PRIMARY) &&  (event.getClickCount() >= 2);
				if(doubleClick && treeView.getSelectionModel().getSelectedItem() != null) {
					MonthCellModel model =  treeView.getSelectionModel().getSelectedItem().getValue();
					if (model.getFileType() == FileType.FILE) {
						EditorArgs arg = new EditorArgs("co.weldebex.editor.series.month.MonthEditor", seriesName, model.getFileName());
						// 月用のエディタ
						ResourceManager.getInstance().createEditor(arg);
					}
				}
				event.consume();
			});
			
		}
		
		return treeView;
	}
	
	/**
	 * Recomputed by the binding each time the search text changes. It returns null when the text
	 * is null or empty, and otherwise returns a reference to noticeSearch, which reads the live
	 * text on each call.
	 */
	private TreeItemPredicate<MonthCellModel> searchTreeItemPredicate() {

		// 初期は検索条件なし
		TreeItemPredicate<MonthCellModel> predicate = null;

		// 検索条件あり
		if ( filterField.getText() != null && !filterField.getText().isEmpty()) {
			predicate = this::noticeSearch;
		}

		return predicate;
	}

	/**
	 * ツリーアイテム検索.
	 * @param parent
	 * @param modelData
	 * @return
	 */
	private boolean noticeSearch(TreeItem<MonthCellModel> parent, MonthCellModel modelData) {
		
		String searchStr = filterField.getText();
		// Case-insensitive substring match on the display name: searching "JAN" matches an entry
		// named "january". Only when the name fails does the search fall through to the tags.
		if ( modelData.getName().toLowerCase().contains(searchStr.toLowerCase())) {
			return true;
		} 

		// The tag search gets the text in its original case with start index 0; whatever
		// SearchText.expr decides is the final answer for this item.
		return new SearchText().expr(modelData.getTags(), filterField.getText(), 0);
	}
	
	/**
	 * アクションボタン.
	 * 月・フォルダの追加、削除
	 */
	private Node createActionButton() {
		
		HBox hbox = new HBox();
		hbox.setPadding(new Insets(10, 10, 10, 10));
		hbox.setSpacing(10);
		{
			// フォルダ追加ボタン画像セット
			Button addFolderBtn = new Button();
			// getResource yields a URL, and its string form is what the Image constructor loads
			// from.
			Image folderImage = new Image(this.getClass().getResource("/assets/image/common/folder_add.png").toString());
			addFolderBtn.setGraphic( new ImageView(folderImage) );
			addFolderBtn.setStyle("-fx-padding: 3 3 3 3;");
			new TooltipBehavior().install(addFolderBtn, new Tooltip("フォルダを追加します"));			
			addFolderBtn.setPrefWidth(200);
			addFolderBtn.setPrefHeight(50);
			addFolderBtn.setOnAction(event -> {
				
				// Empty when the dialog is cancelled or closed, because the result converter
				// returns null for every button except OK.
				Optional<DialogData> inputResult = displayDirDialog();
				
				if (inputResult.isPresent()) {
					
					createDir(inputResult.get());
				}
				event.consume();
			});
			
			// 月追加ボタン画像セット
			Button addPageBtn = new Button();
			Image pageImage = new Image(this.getClass().getResource("/assets/image/common/page_add.png").toString());
			addPageBtn.setGraphic( new ImageView(pageImage) );
			addPageBtn.setStyle("-fx-padding: 3 3 3 3;");
			new TooltipBehavior().install(addPageBtn, new Tooltip("新しい月を追加します"));
			addPageBtn.setPrefWidth(200);
			addPageBtn.setPrefHeight(50);
			// Before opening the dialog, the number of top-level children only (nested items are
			// not counted) goes to Utility.isProductVersion. On false, an informational alert is
			// shown and the handler returns before the dialog opens.
			addPageBtn.setOnAction(event -> {

				// 製品版チェック
				if (! Utility.isProductVersion(modelRoot.getChildren().size())) {
					// ダイアログ表示
					Alert alert = new Alert(AlertType.INFORMATION);
					alert.initOwner(this.getScene().getWindow());
					alert.initModality(Modality.WINDOW_MODAL);
					alert.setTitle("確認");
					alert.setContentText("ライセンスキーが登録されていないため制限がかかっています");
					alert.showAndWait();
					return;
				}

				Optional<DialogData> inputResult = displayDialog();
				
				if (inputResult.isPresent()) {
					createScene(inputResult.get());
				}
				event.consume();
			});
			
			// Deleteボタン画像セット
			Button deleteBtn = new Button();
			Image deleteImage = new Image( this.getClass().getResource("/assets/image/scenario/script/delete.png").toString());
			deleteBtn.setGraphic( new ImageView(deleteImage) );
			deleteBtn.setStyle("-fx-padding: 3 3 3 3;");
			new TooltipBehavior().install(deleteBtn, new Tooltip("月を削除します"));
			deleteBtn.setPrefWidth(200);
			deleteBtn.setPrefHeight(50);
			deleteBtn.setOnAction(event -> {
				
				// Without a selection there is nothing to delete, and deleteFile relies on a
				// selected item.
				if (treeView.getSelectionModel().isEmpty()) return;
				
				Alert alert = new Alert(AlertType.CONFIRMATION);
				alert.setTitle("削除確認");
				alert.setContentText("本当に削除してよろしいですか？");
				alert.initOwner(this.getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				Optional<ButtonType> inputResult = alert.showAndWait();
				// Only an explicit OK deletes anything; any other outcome leaves the tree and the
				// files unchanged.
				if ( inputResult.get() == ButtonType.OK ){
					
					deleteFile();
				}
				event.consume();
			});    
			
			// The bar shows the buttons in this order: add month, add folder, delete. That is not
			// the order in which they were built above.
			hbox.getChildren().addAll(addPageBtn, addFolderBtn, deleteBtn);
			
		}
		
		return hbox;
	}
	
	/**
	 * ダイアログで月名入力.
	 */
    private Optional<DialogData> displayDialog() {

		// The dialog is placed 200px right of and 300px below the position reported by
		// ResourceManager.
		Dialog<DialogData> dialog = new Dialog<>();
		dialog.setX(ResourceManager.getInstance().getX() + 200d);
		dialog.setY(ResourceManager.getInstance().getY() + 300d);
		
		dialog.setTitle("新規月の作成");
		dialog.setHeaderText("新しい月を作成します。 \n月名を入力してください。");
		dialog.setResizable(true);
		dialog.getDialogPane().setPrefSize(480, 320);		
		
		GridPane grid = new GridPane();
		grid.setAlignment(Pos.CENTER);
		grid.setHgap(10);
		grid.setVgap(10);
		grid.setPadding(new Insets(20, 35, 20, 35));
		
		dialog.getDialogPane().setContent(grid);
		
		Label label = new Label("月名: ");

		TextField nameField = new TextField("新規月");
		// Deferred with runLater so the focus request runs after the dialog is shown, not while it
		// is still being built.
		Platform.runLater(() -> nameField.requestFocus());
		nameField.setPrefWidth(300);
		
		grid.add(label, 1, 1);
		grid.add(nameField, 2, 1);
		
		// キャンセル・決定ボタン
		ButtonType cancelButtonType = new ButtonType("キャンセル", ButtonData.CANCEL_CLOSE);
		ButtonType okButtonType = new ButtonType("決定", ButtonData.OK_DONE);
		dialog.getDialogPane().getButtonTypes().addAll(cancelButtonType, okButtonType);
		// Only the OK button produces a DialogData, with the field's text unvalidated, so an empty
		// name passes through unchanged.
		dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
		
			@Override
			public DialogData call(ButtonType b) {
				
				if ( b == okButtonType ){
	
					return new DialogData(nameField.getText());
				}
				
				return null;
			}
		});
		
		
		dialog.initOwner(this.getScene().getWindow());
		dialog.initModality(Modality.WINDOW_MODAL);
		
		// Blocks until the dialog closes; WINDOW_MODAL with this pane's window as owner blocks
		// input only to that window.
		return dialog.showAndWait();
	}
	
	/**
	 * ダイアログでフォルダ名入力.
	 */
    private Optional<DialogData> displayDirDialog() {

		// Same layout and result handling as displayDialog; only the titles, the label and the
		// default text differ.
		Dialog<DialogData> dialog = new Dialog<>();
		dialog.setX(ResourceManager.getInstance().getX() + 200d);
		dialog.setY(ResourceManager.getInstance().getY() + 300d);
		dialog.setTitle("フォルダの作成");
		dialog.setHeaderText("新しいフォルダを作成します。 \nフォルダ名を入力してください。");
		dialog.setResizable(true);
		dialog.getDialogPane().setPrefSize(480, 320);		
		
		GridPane grid = new GridPane();
		grid.setAlignment(Pos.CENTER);
		grid.setHgap(10);
		grid.setVgap(10);
		grid.setPadding(new Insets(20, 35, 20, 35));
		
		dialog.getDialogPane().setContent(grid);
		
		Label label = new Label("フォルダ名: ");

		TextField nameField = new TextField("新規フォルダ");
		Platform.runLater(() -> nameField.requestFocus());
		nameField.setPrefWidth(300);
		
		grid.add(label, 1, 1);
		grid.add(nameField, 2, 1);
		
		// キャンセル・決定ボタン
		ButtonType cancelButtonType = new ButtonType("キャンセル", ButtonData.CANCEL_CLOSE);
		ButtonType okButtonType = new ButtonType("決定", ButtonData.OK_DONE);
		dialog.getDialogPane().getButtonTypes().addAll(cancelButtonType, okButtonType);
		dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
		
			@Override
			public DialogData call(ButtonType b) {
				
				if ( b == okButtonType ){
	
					return new DialogData(nameField.getText());
				}
				
				return null;
			}
		});
		
		
		dialog.initOwner(this.getScene().getWindow());
		dialog.initModality(Modality.WINDOW_MODAL);
		
		return dialog.showAndWait();
	}
    
    @Override
    public void refresh() {
		try {

			// Reloads through the treeDao created in createTreeView. The predicate has to be bound
			// again because the old binding belongs to the discarded root. On failure, the error
			// is only printed and the old tree stays shown.
			modelRoot = treeDao.loadData();
			
			// 検索機能設定
			modelRoot.predicateProperty().bind(Bindings.createObjectBinding(
					this::searchTreeItemPredicate, filterField.textProperty()));
			
			treeView.setRoot(modelRoot);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    }
	
	/**
	 * Folders get a 7-character id from Utility.getUUID(7) as their file name, and no file is
	 * written to disk for them. The new item goes next to a selected file (under that file's
	 * parent), inside a selected folder, or at the top level when nothing is selected. The whole
	 * modelRoot is then saved.
	 */
	private MonthCellModel createDir(DialogData data) {
		
		String name = data.getName();
		
		// ファイル名生成
		String fileName = Utility.getUUID( 7 );
		MonthCellModel dirModel = new MonthCellModel(FileType.DIRECTORY, fileName, name);
		FilterableTreeItem<MonthCellModel> dirItem = new FilterableTreeItem<>(dirModel);
		
		// ツリーItemへ追加
		try {
			
			MonthTreeDAO treeDao = new MonthTreeDAO(seriesName);
			
			// ツリー選択がある場合
			if ( ! treeView.getSelectionModel().isEmpty() ){
				
				// The casts rely on every tree item being a FilterableTreeItem, as all items
				// created in this file are.
				FilterableTreeItem<MonthCellModel> selectedItem = (FilterableTreeItem<MonthCellModel>) treeView.getSelectionModel().getSelectedItem(); 
				if ( selectedItem.getValue().getFileType() == FileType.FILE ){
					((FilterableTreeItem<MonthCellModel>) selectedItem.getParent()).getInternalChildren().add(dirItem);
				} else {
					selectedItem.getInternalChildren().add(dirItem);
				}

			} else {
				
				modelRoot.getInternalChildren().add(dirItem);
			}
			
			treeDao.saveData(modelRoot);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Returned even when saving threw, because the error is only printed.
		return dirModel;
	}


	/**
	 * 月のファイルを作成し、ツリーに追加.
	 * @param data
	 */
	private MonthCellModel createScene(DialogData data) {
		
		String name = data.getName();

		// ファイル名生成
		String uuid = Utility.getUUID( 7 );
		// The file name is the 7-character id plus the extension, for example "abc1234.month".
		String fileName = uuid + "." + "month";
		MonthCellModel model = new MonthCellModel(FileType.FILE, fileName, name);

		String path = Utility.getSeriesPath(seriesName).toString();
		// monthPath is built as <series path>/month/<fileName>; it is the path shown in the error
		// messages and the one deleted on rollback.
		Path monthPath = Utility.getPath( path, "month",  fileName);
		
		// ファイル作成 
		try {
			
			MonthModel monthModel = new MonthModel();
			monthModel.setFileName(fileName);
			monthModel.setTextName(name);
			monthModel.setDescription("");

			MonthDAO monthDao = new MonthDAO(seriesName, fileName);
			// Writing the month file comes first. If it fails, an error is shown and null is
			// returned before the tree is touched.
			monthDao.saveData(monthModel);
			
		} catch ( Exception e ) {
			
			e.printStackTrace();
			
			Alert alert = new Alert(AlertType.ERROR);
			alert.setTitle("エラー");
			alert.setHeaderText(null);
			alert.setContentText( monthPath.toString() + " が作成できませんでした。\nディレクトリが無いかアクセス権が無いか確認してください。");
			alert.initOwner(this.getScene().getWindow());
			alert.initModality(Modality.WINDOW_MODAL);
			alert.showAndWait();
			return null;
		}
		

		// ツリーファイルに追加
		try {
			// Second step: insert into the tree using the same placement rules as createDir, then
			// save the whole tree.
			MonthTreeDAO treeDao = new MonthTreeDAO(seriesName);
			FilterableTreeItem<MonthCellModel> item = new FilterableTreeItem<MonthCellModel>(model);

			// ツリー選択がある場合
			if ( ! treeView.getSelectionModel().isEmpty() ){
				
				FilterableTreeItem<MonthCellModel> selectedItem = (FilterableTreeItem<MonthCellModel>) treeView.getSelectionModel().getSelectedItem(); 
				if ( selectedItem.getValue().getFileType() == FileType.FILE ){
					((FilterableTreeItem<MonthCellModel>) selectedItem.getParent()).getInternalChildren().add(item);
					
				} else {
					selectedItem.getInternalChildren().add(item);
				}

			} else {
				
				modelRoot.getInternalChildren().add(item);
			}
			treeDao.saveData(modelRoot);

		} catch (Exception e) {
			try {
				
				e.printStackTrace();
				
				// If the tree step fails, the month file just written is deleted so that no file
				// is left without a tree entry.
				Files.delete(monthPath);

				Alert alert = new Alert(AlertType.ERROR);
				alert.setTitle("エラー");
				alert.setHeaderText(null);
				alert.setContentText( monthPath + " が作成できませんでした。\nディレクトリが無いかアクセス権が無いか確認してください。");
				alert.initOwner(this.getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				alert.showAndWait();
				
				
			} catch (Exception e2) {
				
				e.printStackTrace();

				Alert alert = new Alert(AlertType.ERROR);
				alert.setTitle("エラー");
				alert.setHeaderText(null);
				// Reached when even the rollback delete fails, so the user is asked to remove the
				// file by hand.
				alert.setContentText( monthPath + "の作成に失敗しました。\n手動で削除してください。");
				alert.initOwner(this.getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				alert.showAndWait();
			}
		}
		
		// The model is returned even when the tree step failed and the file was rolled back.
		return model;
	}
	
	/**
	 * 選択ファイル（フォルダ）をツリーから削除し、ファイルも削除.
	 */
	public void deleteFile() {
		// deleteFile requires a selection; the delete button checks for one before calling it.
		FilterableTreeItem<MonthCellModel> dirItem = (FilterableTreeItem<MonthCellModel>) treeView.getSelectionModel().getSelectedItem();

		// The item is removed from its parent by ID before any disk work, so the tree in memory
		// has already changed even if deleting the file fails later.
		MonthCellModel delModel =  treeView.getSelectionModel().getSelectedItem().getValue();
		((FilterableTreeItem<MonthCellModel>) treeView.getSelectionModel().getSelectedItem().getParent()).deleteItem(delModel.getID());
		
		// scenarioPath is assigned here because deletTreeItem reads it; it must be set before the
		// recursion below.
		scenarioPath = Utility.getSeriesPath(seriesName);
		// ファイルの場合
		if ( delModel.getFileType() == FileType.FILE ) {
			Path path = Utility.getPath( scenarioPath, "month", delModel.getFileName()); 
			
			// ファイル削除
			if ( Files.exists(path) ){
				try {
					// The tree is saved only after the file deletion succeeds; if the delete
					// throws, only an alert is shown and the save is skipped.
					Files.delete(path);
					
					// 残ったツリーを保存する
					new MonthTreeDAO(seriesName).saveData(modelRoot);

				} catch (Exception e) {
					e.printStackTrace();
					
					Alert alert = new Alert(AlertType.ERROR);
					alert.setTitle("エラー");
					alert.setHeaderText(null);
					alert.setContentText( path + " が削除できませんでした。");
					alert.initOwner(this.getScene().getWindow());
					alert.initModality(Modality.WINDOW_MODAL);
					alert.showAndWait();
				}
				
			} else {
				// ファイルが存在しない場合そのまま削除
				
				// 残ったツリーを保存する
				try {
					// When the file is already missing, the entry is still dropped and the tree
					// saved; a failed save is only printed.
					new MonthTreeDAO(seriesName).saveData(modelRoot);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		} else {
			// フォルダの場合
			try {
				// For a folder, every month file anywhere beneath it is deleted from disk; folders
				// have no file of their own. The trimmed tree is saved afterwards.
				for (TreeItem<MonthCellModel> item : dirItem.getInternalChildren()){
					deletTreeItem( item );
				}
				
				// 残ったツリーを保存する
				new MonthTreeDAO(seriesName).saveData(modelRoot);
				
			} catch (Exception e) {
				e.printStackTrace();
				
				Alert alert = new Alert(AlertType.ERROR);
				alert.setTitle("エラー");
				alert.setHeaderText(null);
				alert.setContentText( dirItem.getValue().getName() + " が削除できませんでした。");
				alert.initOwner(this.getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				alert.showAndWait();
			}
		}
		
		// The selected item has been removed, so the selection is cleared to keep it from pointing
		// at a detached node.
		treeView.getSelectionModel().clearSelection();
	}

	/**
	 * ツリーアイテムを再帰的に呼び出し削除.
	 * @param parent
	 * @throws IOException 
	 */
	private void deletTreeItem(TreeItem<MonthCellModel> parent) throws IOException {

		// ファイルの場合
		if ( parent.getValue().getFileType() == FileType.FILE ) {
			
			// Files resolve to scenarioPath/month/<fileName>, and deleteIfExists skips missing
			// ones quietly. Folders recurse through getInternalChildren, which keeps items hidden
			// by the current filter from being left on disk.
			Path path = Utility.getPath( scenarioPath, "month", parent.getValue().getFileName()); 
			Files.deleteIfExists( path );
			
		} else {
			// フォルダの場合
			for ( TreeItem<MonthCellModel> child : ((FilterableTreeItem<MonthCellModel>) parent).getInternalChildren() ){

				deletTreeItem( child );
			}
		} 
	}
	

	/**
	 * 新規作成後の戻り値クラス.
	 */
	private class DialogData {
		
		/**
		 * Holds the name typed in either dialog, which is used as the entry's display name while a
		 * generated id serves as its file name.
		 */
		private String name;
		
		DialogData(String name) {
			
			this.name = name;
		}
		
		public String getName() {
			return name;
		}
	}
}
